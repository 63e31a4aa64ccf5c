package ralrarex.android.cache;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * A growing byte buffer that hands out copies of parts of what was written.
 */
public final class ByteBuilder extends ByteArrayOutputStream {
	public byte[] copyRange(int off, int len) {
		return Arrays.copyOfRange(buf, off, off + len);
	}
}
