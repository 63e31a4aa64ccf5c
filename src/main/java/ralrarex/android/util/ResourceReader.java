package ralrarex.android.util;

import java.io.ByteArrayInputStream;

/**
 * A sequential reader over a loaded resource, read with StreamUtil; close throws nothing.
 */
public final class ResourceReader extends ByteArrayInputStream {
	public ResourceReader(byte[] data) {
		super(data);
	}

	@Override
	public void close() {
	}
}
