/*
 * Runs a name-entry form with a prompt, a text field, and OK and back buttons. runEdit waits until
 * the select key is released, then keeps updating the form until onPressed sets done. OK checks
 * the text for width, forbidden characters and emptiness, showing a message and staying open on
 * failure. Accepted text gets a trailing backspace mark unless it is unchanged, and runEdit strips
 * that mark. Back yields null.
 */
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
  private UiManager uiManager;
  private boolean done;
  private Label promptLabel;
  private TextField nameField;
  private Button okButton, cancelButton;

  public NameEditor() {}

  public NameEditor(String prompt, String defText) {
    defaultName = defText;
    maxLength = 14;
    promptLabel = new Label(prompt);
    nameField = new TextField(defText);
    okButton = new Button("決定");
    cancelButton = new Button("戻る");
    // Read from the field after construction and compared on OK to tell whether the text was
    // changed.
    initialText = nameField.text;
    add(promptLabel);
    add(nameField);
    add(okButton);
    add(cancelButton);
  }

  /** メインループ */
  public final String runEdit(UiManager manager) throws IOException, InterruptedException {
    // 状態フラグKEY_SELECTが落ちるまで待つ
    while ((manager.getState() & UiManager.KEY_SELECT) != 0) {
      // An interrupt is swallowed and polling goes on.
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {}
    }
    uiManager = manager;
    done = false;
    while (!done) {
      super.update();
      IApplication.sleep(1);
    }
    // The end mark stays in the editor: both name entries get the name without it.
    return result != null && result.endsWith("\b") ? result.substring(0, result.length() - 1) : result;
  }

  @Override
  public final void onPressed(Component widget, int type) {
    if (type == 1) {
      if (widget == okButton) {
        // Newlines become spaces before counting, so each costs one column.
        String res = nameField.text.replace('\n', ' '); // 改行は半角スペース
        int overLength = 0;
        // 桁数チェック
        int length = 0;
        for (int i = 0; i < res.length(); ++i) {
          char chr = res.charAt(i);
          // Printable ASCII and half-width katakana (U+FF61 to U+FF9F) count one column and
          // everything else two; "ABｱ" is 3 columns and two kanji are 4, so a limit of 14 allows
          // 14 ASCII or 7 kanji.
          if (chr >= ' ' && chr < '\u007f' || chr > '\uff60' && chr <= '\uff9f') {
            ++length;
          } else {
            length += 2;
          }
        }
        if (length > maxLength) {
          overLength = 1;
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

        // Empty input overrides everything, and a forbidden character overrides an over-length
        // name.
        int problem = 0;
        if (!invalidWord) {
          if (overLength == 0) {
            problem = 0;
          } else {
            problem = 1;
          }
        } else {
          problem = 2;
        }
        if (noInput) {
          problem = 3;
        }

        if (problem == 0) {
          result = res;
          // Unchanged text returns defaultName without the mark, so runEdit hands it back
          // untouched.
          if (result.equals(initialText)) {
            result = defaultName;
          } else {
            result += '\b'; // バックスペースは最後
          }
          // done is set only on acceptance or back, so every failure leaves runEdit's loop
          // running.
          done = true;
        } else if (problem == 1) {
          int maxLen = maxLength;
          // The Japanese message counts full-width characters, two columns each, so 14 becomes 7.
          if (TextLocale.isJapanese()) {
            maxLen /= 2;
          }
          MessageDialog w = new MessageDialog(1, "ﾒｯｾｰｼﾞ");
          w.setMessage(TextUtil.replaceArg(TextLocale.translate("全角<0>文字以内にして下さい"), String.valueOf(maxLen)));
          w.show();
        } else if (problem == 2) {
          MessageDialog w = new MessageDialog(1, "ﾒｯｾｰｼﾞ");
          w.setMessage("システムの都合上 / | < > \\ は使えません");
          w.show();
        } else if (problem == 3) {
          MessageDialog w = new MessageDialog(1, "ﾒｯｾｰｼﾞ");
          w.setMessage("名前を入力して下さい");
          w.show();
        }
      } else {
        // Any type 1 press not on OK, back included, ends editing with null.
        result = null;
        done = true;
      }
    }
  }
}
