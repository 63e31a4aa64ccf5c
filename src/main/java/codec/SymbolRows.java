/*
 * Table of int rows keyed by each row's first element, found by linear scan.
 */
package codec;

/** 先頭要素をキーとする行の表 */
public final class SymbolRows {
  public int rows[][];
  public int keys[][];

  public SymbolRows() {
    rows = new int[0][];
    keys = new int[0][];
  }

  /** キーがkeyのrowを取得する 無ければnull */
  public final int[] findRow(int key) {
    int row = indexOf(key);
    return row == -1 ? null : rows[row];
  }

  /** キーがkeyのインデックスを取得する 無ければ-1 */
  public final int indexOf(int key) {
    int row = -1;
    // Stops at the first match, so with duplicate keys the earliest row wins; an empty table gives
    // -1.
    for (int i = 0; i < rows.length; i++) {
      if (rows[i][0] == key) {
        row = i;
        break;
      }
    }
    return row;
  }
}
