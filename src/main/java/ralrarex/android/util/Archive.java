package ralrarex.android.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Named files packed in one record: a ZIP archive.
 */
public final class Archive {
	private HashMap<String, byte[]> files = new HashMap<String, byte[]>();

	public Archive(byte[] zip) {
		try {
			ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				files.put(e.getName(), StreamUtil.readAll(in));
			}
			in.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The file's bytes, or null if the archive has no such file. */
	public byte[] readFile(String name) {
		return files.get(name);
	}

	/** The file's length, or -1 if the archive has no such file. */
	public int size(String name) {
		byte[] b = files.get(name);
		return b == null ? -1 : b.length;
	}

	public InputStream open(String name) throws IOException {
		byte[] b = files.get(name);
		if (b == null) {
			throw new FileNotFoundException(name);
		}
		return new ByteArrayInputStream(b);
	}

	public void close() {
		files.clear();
	}

	/** Packs the files names[i] = data[i] into one archive. */
	public static byte[] pack(String[] names, byte[][] data) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(bytes);
		for (int i = 0; i < names.length; i++) {
			out.putNextEntry(new ZipEntry(names[i]));
			out.write(data[i]);
			out.closeEntry();
		}
		out.close();
		return bytes.toByteArray();
	}
}
