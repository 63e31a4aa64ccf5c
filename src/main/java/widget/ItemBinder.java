package widget;

import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;

/** フォントの大きさと描画先の設定 */
public final class ItemBinder {
  /** フォントの大きさを設定して描画先に渡す 引数が不正なら何もしない
   * @param g 描画先
   * @param font フォント
   * @param size 文字の大きさ */
  public static void applyFontSize(Graphics g, Font font, int size) {
    if (font == null || g == null || size < 0) {
      return;
    }
    // The size is set before the font reaches the graphics.
    font.setSize(size);
    g.setFont(font);
  }
}
