package editor;

import java.io.IOException;

import ralrarex.android.form.Button;
import ralrarex.android.form.Component;
import ralrarex.android.form.Form;
import ralrarex.android.form.Label;
import ralrarex.android.form.TextField;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.MessageDialog;
import ralrarex.android.ui.UiManager;
import ralrarex.android.util.TextLocale;
import ralrarex.android.util.TextUtil;

/** 名前入力の管理オブジェクト 半角英数記号と半角カナは1桁、それ以外は2桁として数える */
public final class NameEditor extends Form {

  /** 初期表示の名前 */
  public String defaultName;
  /** 入力可能桁数、基本14 */
  private int maxLength;
  public String initialText;
  public String result;
  private UiManager callback;
  private boolean done;
  private Label inputField;
  private TextField defaultField;
  private Button okButton, cancelButton;

  public NameEditor() {}

  public NameEditor(String initText, String defText) {
    defaultName = defText;
    maxLength = 14;
    inputField = new Label(initText);
    defaultField = new TextField(defText);
    okButton = new Button("決定");
    cancelButton = new Button("戻る");
    initialText = defaultField.text;
    add(inputField);
    add(defaultField);
    add(okButton);
    add(cancelButton);
  }

  /** メインループ */
  public final String runEdit(UiManager cal) throws IOException, InterruptedException {
    // 状態フラグ0x100000が落ちるまで待つ
    while ((cal.getState() & 0x100000) != 0) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {}
    }
    callback = cal;
    done = false;
    // Loops until onPressed sets done, either by OK with a valid name or by any other button,
    // which leaves result null.
    while (!done) {
      super.update();
      IApplication.sleep(1);
    }
    // The end mark stays in the editor: both name entries get the name without it.
    return result != null && result.endsWith("\b") ? result.substring(0, result.length() - 1) : result;
  }

  @Override
  public final void onPressed(Component widget, int c) {
    // Only event code 1 is handled.
    if (c == 1) {
      if (widget == okButton) {
        String res = defaultField.text.replace('\n', ' '); // 改行は半角スペース
        int countOfLength = 0;
        // 桁数チェック
        int length = 0;
        for (int i = 0; i < res.length(); ++i) {
          char chr = res.charAt(i);
          // Printable ASCII (0x20 to 0x7E) and halfwidth katakana (U+FF61 to U+FF9F) count one
          // column and everything else counts two, so "ｱA漢" is 1+1+2 = 4.
          if (chr >= ' ' && chr < '\u007f' || chr > '\uff60' && chr <= '\uff9f') {
            ++length;
          } else {
            length += 2;
          }
        }
        if (length > maxLength) {
          countOfLength = 1;
        }

        boolean invalidWord = false;
        if (res.indexOf("/") >= 0 || res.indexOf("|") >= 0 || res.indexOf("<") >= 0
            || res.indexOf(">") >= 0 || res.indexOf("\\") >= 0) {
          invalidWord = true;
        }
        boolean noInput = false;
        if (res.length() == 0) {
          noInput = true;
        }

        // Empty input takes priority, then a forbidden character, then the length limit. Zero
        // means the name is accepted.
        int selection = 0;
        if (!invalidWord) {
          if (countOfLength == 0) {
            selection = 0;
          } else {
            selection = 1;
          }
        } else {
          selection = 2;
        }
        if (noInput) {
          selection = 3;
        }

        if (selection == 0) {
          result = res;
          // Text left equal to the field's initial text returns defaultName with no trailing
          // backspace. Any other accepted name ends in '\b'.
          if (result.equals(initialText)) {
            result = defaultName;
          } else {
            result += '\b'; // バックスペースは最後
          }
          done = true;
        } else if (selection == 1) {
          int maxLen = maxLength;
          // The Japanese message counts full-width characters, two columns each, so 14 becomes 7.
          if (TextLocale.isJapanese()) {
            maxLen /= 2;
          }
          MessageDialog w = new MessageDialog(1, "ﾒｯｾｰｼﾞ");
          w.setMessage(TextUtil.replaceArg(TextLocale.translate("全角<0>文字以内にして下さい"), String.valueOf(maxLen)));
          w.show();
        } else if (selection == 2) {
          MessageDialog w = new MessageDialog(1, "ﾒｯｾｰｼﾞ");
          w.setMessage("システムの都合上 / | < > \\ は使えません");
          w.show();
        } else if (selection == 3) {
          MessageDialog w = new MessageDialog(1, "ﾒｯｾｰｼﾞ");
          w.setMessage("名前を入力して下さい");
          w.show();
        }
      } else {
        result = null;
        done = true;
      }
    }
  }
}
