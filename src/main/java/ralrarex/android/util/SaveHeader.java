package ralrarex.android.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The summary at the head of a save record: s8 type, then the ints (date), the longs (money)
 * and the texts (names) in StreamUtil encoding, zero-filled to size bytes; the game body
 * follows at offset size.
 */
public final class SaveHeader {
	private final int type;
	private final int size;
	public int[] date;
	public long[] money;
	public String[] names;

	public SaveHeader(int type, int ints, int longs, int texts, int size) {
		this.type = type;
		this.size = size;
		date = new int[ints];
		money = new long[longs];
		names = new String[texts];
	}

	public void parse(byte[] record) {
		ByteArrayInputStream in = new ByteArrayInputStream(record, 0, size);
		if (StreamUtil.readByte(in) != (byte) type) {
			throw new IllegalStateException("not a save record");
		}
		for (int i = 0; i < date.length; i++) {
			date[i] = StreamUtil.readInt(in);
		}
		for (int i = 0; i < money.length; i++) {
			money[i] = StreamUtil.readLong(in);
		}
		for (int i = 0; i < names.length; i++) {
			names[i] = StreamUtil.readString(in);
		}
	}

	/** Writes exactly size bytes. */
	public void write(OutputStream os) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StreamUtil.writeByte(out, type);
		for (int i = 0; i < date.length; i++) {
			StreamUtil.writeInt(out, date[i]);
		}
		for (int i = 0; i < money.length; i++) {
			StreamUtil.writeLong(out, money[i]);
		}
		for (int i = 0; i < names.length; i++) {
			StreamUtil.writeString(out, names[i]);
		}
		if (out.size() > size) {
			throw new IOException("save header over " + size + " bytes");
		}
		while (out.size() < size) {
			out.write(0);
		}
		out.writeTo(os);
	}
}
