package ralrarex.android.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Big-endian binary codec, read straight from the stream one byte at a time (no read-ahead),
 * so callers may mix it with their own reads on one stream. Reads throw no checked exception:
 * the end of the stream throws IllegalStateException, a stream failure UncheckedIOException.
 * Strings and byte arrays are an s32 length (-1 = null) followed by the bytes (UTF-8 for text).
 */
public final class StreamUtil {
	private StreamUtil() {
	}

	private static int next(InputStream is) {
		int b;
		try {
			b = is.read();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		if (b < 0) {
			throw new IllegalStateException("EOF");
		}
		return b;
	}

	public static byte readByte(InputStream is) {
		return (byte) next(is);
	}

	public static boolean readBoolean(InputStream is) {
		return next(is) != 0;
	}

	public static short readShort(InputStream is) {
		return (short) ((next(is) << 8) | next(is));
	}

	public static int readInt(InputStream is) {
		return (next(is) << 24) | (next(is) << 16) | (next(is) << 8) | next(is);
	}

	public static long readLong(InputStream is) {
		return ((long) readInt(is) << 32) | (readInt(is) & 0xffffffffL);
	}

	public static float readFloat(InputStream is) {
		return Float.intBitsToFloat(readInt(is));
	}

	public static byte[] readBytes(InputStream is) {
		int len = readInt(is);
		if (len < 0) {
			return null;
		}
		byte[] b = new byte[len];
		for (int i = 0; i < len; i++) {
			b[i] = (byte) next(is);
		}
		return b;
	}

	public static String readString(InputStream is) {
		byte[] b = readBytes(is);
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}

	/** Reads everything left in the stream. */
	public static byte[] readAll(InputStream is) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		try {
			for (int n; (n = is.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	public static void writeByte(OutputStream os, int v) throws IOException {
		os.write(v);
	}

	public static void writeBoolean(OutputStream os, boolean v) throws IOException {
		os.write(v ? 1 : 0);
	}

	public static void writeShort(OutputStream os, int v) throws IOException {
		os.write(v >>> 8);
		os.write(v);
	}

	public static void writeInt(OutputStream os, int v) throws IOException {
		os.write(v >>> 24);
		os.write(v >>> 16);
		os.write(v >>> 8);
		os.write(v);
	}

	public static void writeLong(OutputStream os, long v) throws IOException {
		writeInt(os, (int) (v >>> 32));
		writeInt(os, (int) v);
	}

	public static void writeFloat(OutputStream os, float v) throws IOException {
		writeInt(os, Float.floatToIntBits(v));
	}

	/** withLength false writes the bytes alone, true prefixes the s32 length (-1 for null). */
	public static void writeBytes(OutputStream os, byte[] b, boolean withLength) throws IOException {
		if (withLength) {
			writeInt(os, b == null ? -1 : b.length);
		}
		if (b != null) {
			os.write(b);
		}
	}

	public static void writeString(OutputStream os, String s) throws IOException {
		writeBytes(os, s == null ? null : s.getBytes(StandardCharsets.UTF_8), true);
	}
}
