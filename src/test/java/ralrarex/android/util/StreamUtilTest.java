/*
 * Round-trips values through the StreamUtil writers and readers on one byte stream, with a
 * CodeTable written in between, so each reader must consume exactly what its writer produced; then
 * checks that a SaveHeader parses back from a record and leaves its body at the offset given as
 * the header size.
 */
package ralrarex.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import codec.CodeTable;
import codec.SymbolRows;

public class StreamUtilTest {
	/** Values and a CodeTable written on one stream read back in order (callers interleave them). */
	@Test
	public void interleavedRecordsReadBack() throws Exception {
		CodeTable table = new CodeTable();
		SymbolRows rows = new SymbolRows();
		rows.rows = new int[][] { { 3, -4, 0 } };
		// 100000 does not fit in 16 bits, so the keys must be stored wider than a short to come
		// back intact.
		rows.keys = new int[][] { { 1, 2, 100000 } };
		table.tables = new SymbolRows[] { rows };
		table.pairs = new int[][] { { 5, 6 } };
		table.count = 1;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StreamUtil.writeShort(out, -2);
		table.write(out);
		StreamUtil.writeFloat(out, 1.5f);
		StreamUtil.writeString(out, "チーム");
		// A null array written with the flag true reads back as null, not as an empty array.
		StreamUtil.writeBytes(out, null, true);
		StreamUtil.writeLong(out, -7L << 40);
		StreamUtil.writeBoolean(out, true);

		ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
		assertEquals(-2, StreamUtil.readShort(in));
		CodeTable back = new CodeTable();
		back.read(in);
		assertEquals(100000, back.tables[0].keys[0][2]);
		assertEquals(-4, back.tables[0].rows[0][1]);
		assertArrayEquals(new int[] { 5, 6 }, back.pairs[0]);
		assertEquals(1, back.count);
		assertEquals(1.5f, StreamUtil.readFloat(in), 0f);
		assertEquals("チーム", StreamUtil.readString(in));
		assertNull(StreamUtil.readBytes(in));
		assertEquals(-7L << 40, StreamUtil.readLong(in));
		assertEquals(true, StreamUtil.readBoolean(in));
		// The stream is now fully read: one more byte throws IllegalStateException instead of
		// returning -1.
		try {
			StreamUtil.readByte(in);
			fail("read past the end");
		} catch (IllegalStateException expected) {
		}
	}

	/** The header GameData writes at the head of a save record parses back, body at offset size. */
	@Test
	public void saveHeaderRoundTrip() throws Exception {
		SaveHeader h = new SaveHeader(7, 3, 1, 1, 64);
		h.date = new int[] { 1, 11, 3 };
		h.money = new long[] { 123456789012L };
		h.names = new String[] { "Team" };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		h.write(out);
		StreamUtil.writeInt(out, 42);
		byte[] record = out.toByteArray();

		SaveHeader back = new SaveHeader(7, 3, 1, 1, 64);
		back.parse(record);
		assertArrayEquals(h.date, back.date);
		assertEquals(123456789012L, back.money[0]);
		assertEquals("Team", back.names[0]);
		// The int written after the header is read at offset 64, the last constructor argument, so
		// the header fills exactly that many bytes.
		assertEquals(42, StreamUtil.readInt(new ByteArrayInputStream(record, 64, 4)));
	}
}
