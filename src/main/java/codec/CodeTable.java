/*
 * Holds symbol tables plus [key, value] pairs whose values are summed over the added tables.
 * addTable appends a table, adds its row value to each pair, then sorts pairs by value, largest
 * first, with tie-breaks. read and write move every field through a stream in one shared order.
 * count marks how many table slots are filled, apart from the array length.
 */
package codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.util.StreamUtil;

/** シンボル表の配列と、キーと値のペアの表 */
public final class CodeTable {

  public SymbolRows[] tables = new SymbolRows[0];

  // 値が同数のときに優先されるキー
  static final char RESERVE = 0;
  /**
   * Each pair is [key, value]: the key is looked up as a row's first element, and the value
   * accumulates that row's second element.
   */
  public int[][] pairs = new int[0][];

  public int count;

  /**
   * Counts the first count tables that hold key at row index position. A missing key gives -1, which
   * never matches.
   */
  private int countMatches(int key, int position) {
    int matches = 0;
    for (int k = 0; k < count; k++) {
      int row = tables[k].indexOf(key);
      if (row == position) {
        matches++;
      }
    }
    return matches;
  }

  /** テーブルの参照
   * @param index 取得したいテーブルの番号
   * @return テーブル、範囲外ならnull */
  public final SymbolRows getTable(int index) {
    // Only indices at or past count give null, so filled-looking slots beyond count are never
    // returned.
    return count <= index ? null : tables[index];
  }

  /** シンボル表を追加する */
  public final void addTable(SymbolRows table) {
    // テーブルを追加
    tables[count] = table;
    count++;
    // ペアテーブルの値を更新
    for (int n = 0; n < pairs.length; n++) {
      int[] pair = pairs[n];
      // findRow returns null when table has no row for the key, so every pair key must be present
      // in table.
      pair[1] += table.findRow(pair[0])[1];
    }

    // ペアテーブルのソート(値が大きい順)
    for (int m = 0; m < pairs.length - 1; m++) {
      // Bubble sort: each inner pass walks from the end toward m, swapping neighbours when the
      // upper one ranks lower.
      for (int n = pairs.length - 1; n > m; n--) {
        int p1 = pairs[n - 1][1];
        int p2 = pairs[n][1];
        if (p1 == p2) {
          // Example: [[3,5],[0,5]] tie at 5, the RESERVE key bumps p2 to 6, and the swap below
          // puts [0,5] first; two RESERVE keys both bump and stay tied.
          if (pairs[n - 1][0] == RESERVE || pairs[n][0] == RESERVE) {
            // 同数ならキー0の方を上にする
            if (pairs[n - 1][0] == RESERVE) {
              p1++;
            }
            if (pairs[n][0] == RESERVE) {
              p2++;
            }
          }
        }

        // 値が同じだったら各行位置で一致するテーブル数で比較
        for (int k = 0; k < pairs.length && p1 == p2; k++) {
          // Still tied: at each row position k, the key found there in more tables ranks first,
          // and the first k that differs decides.
          p1 = countMatches(pairs[n - 1][0], k);
          p2 = countMatches(pairs[n][0], k);
        }
        // それも同じだったらキー順
        if (p1 == p2) {
          // Last resort: the larger key ranks first, because the swap below lifts the bigger
          // value.
          p1 = pairs[n - 1][0];
          p2 = pairs[n][0];
        }

        if (p1 < p2) {
          int[] swp;
          swp = pairs[n];
          pairs[n] = pairs[n - 1];
          pairs[n - 1] = swp;
        }
      }
    }
  }

  /** Reads in the order write produces. */
  public final void read(InputStream is) {
    // Every length, row cell, pair cell and count takes one byte; only the third key column is an
    // int, matching write.
    tables = new SymbolRows[StreamUtil.readByte(is)];
    for (int i = 0; i < tables.length; i++) {
      tables[i] = new SymbolRows();
      tables[i].rows = new int[StreamUtil.readByte(is)][3];
      for (int j = 0; j < tables[i].rows.length; j++) {
        tables[i].rows[j][0] = StreamUtil.readByte(is);
        tables[i].rows[j][1] = StreamUtil.readByte(is);
        tables[i].rows[j][2] = StreamUtil.readByte(is);
      }
      tables[i].keys = new int[StreamUtil.readByte(is)][3];
      for (int j = 0; j < tables[i].keys.length; j++) {
        tables[i].keys[j][0] = StreamUtil.readByte(is);
        tables[i].keys[j][1] = StreamUtil.readByte(is);
        tables[i].keys[j][2] = StreamUtil.readInt(is);
      }
    }
    pairs = new int[StreamUtil.readByte(is)][2];
    for (int i = 0; i < pairs.length; i++) {
      for (int j = 0; j < pairs[i].length; j++) {
        pairs[i][j] = StreamUtil.readByte(is);
      }
    }
    count = StreamUtil.readByte(is);
  }

  public final void write(OutputStream os) throws IOException {
    // The (byte) casts keep only the low 8 bits of each length and value.
    StreamUtil.writeByte(os, (byte) tables.length);
    for (int i = 0; i < tables.length; i++) {
      StreamUtil.writeByte(os, (byte) tables[i].rows.length);
      for (int j = 0; j < tables[i].rows.length; j++) {
        StreamUtil.writeByte(os, (byte) tables[i].rows[j][0]);
        StreamUtil.writeByte(os, (byte) tables[i].rows[j][1]);
        StreamUtil.writeByte(os, (byte) tables[i].rows[j][2]);
      }
      StreamUtil.writeByte(os, (byte) tables[i].keys.length);
      for (int j = 0; j < tables[i].keys.length; j++) {
        StreamUtil.writeByte(os, (byte) tables[i].keys[j][0]);
        StreamUtil.writeByte(os, (byte) tables[i].keys[j][1]);
        StreamUtil.writeInt(os, tables[i].keys[j][2]);
      }
    }
    StreamUtil.writeByte(os, (byte) pairs.length);
    for (int i = 0; i < pairs.length; i++) {
      for (int j = 0; j < pairs[i].length; j++) {
        StreamUtil.writeByte(os, (byte) pairs[i][j]);
      }
    }
    StreamUtil.writeByte(os, (byte) count);
  }
}
