package widget;

import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;

/** 項目とリスナーの設定 */
public final class ItemBinder {
  /** 項目番号を設定してリスナーに渡す 引数が不正なら何もしない
   * @param listener リスナー
   * @param item 項目
   * @param n 項目番号 */
  public static void bind(Graphics listener, Font item, int n) {
    if (item == null || listener == null || n < 0) {
      return;
    }
    // The index is set before the item reaches the listener.
    item.setSize(n);
    listener.setFont(item);
  }
}
