package ralrarex.android.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ralrarex.android.ui.IApplication;
import ralrarex.android.util.StreamUtil;

/**
 * Numbered record stores kept as files in the app's private folder: record i of store n is
 * rms/n/i.bin, records count from 0 and have no gaps. A handle holds no state, so every
 * change is on disk at once and the static close has nothing to release.
 */
public final class SaveStore {
	private static File baseDir;
	private final File dir;

	private SaveStore(File dir) {
		this.dir = dir;
	}

	/** Where rms/ lives; the app's files folder unless set (plain JVM tests). */
	public static void setBaseDir(File dir) {
		baseDir = dir;
	}

	private static File root() {
		return new File(baseDir != null ? baseDir : IApplication.getInstance().getFilesDir(), "rms");
	}

	/** Opens store n, creating it if missing. */
	public static SaveStore open(int n) {
		File dir = new File(root(), String.valueOf(n));
		dir.mkdirs();
		return new SaveStore(dir);
	}

	public static void close() {
	}

	public static byte[] readRecord(int store, int index) throws IOException {
		return open(store).getRecord(index);
	}

	/** Deletes every store. */
	public static synchronized void clearAll() {
		delete(root());
	}

	private static void delete(File f) {
		File[] files = f.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				delete(files[i]);
			}
		}
		f.delete();
	}

	/** Puts received save data into the first save slot (store 0, record 1). */
	public static void importRecord(byte[] data) throws IOException {
		open(0).setRecord(1, data);
	}

	private File file(int index) {
		return new File(dir, index + ".bin");
	}

	public int getRecordCount() {
		synchronized (SaveStore.class) {
			int n = 0;
			while (file(n).exists()) {
				n++;
			}
			return n;
		}
	}

	public int getRecordSize(int index) throws IOException {
		File f = file(index);
		if (!f.exists()) {
			throw new FileNotFoundException(f.getPath());
		}
		return (int) f.length();
	}

	public byte[] getRecord(int index) throws IOException {
		synchronized (SaveStore.class) {
			InputStream in = new FileInputStream(file(index));
			try {
				return StreamUtil.readAll(in);
			} finally {
				in.close();
			}
		}
	}

	/** Replaces record index, through a temporary file so a cut-off write leaves the old one. */
	public void setRecord(int index, byte[] data) throws IOException {
		synchronized (SaveStore.class) {
			File tmp = new File(dir, index + ".tmp");
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				out.write(data);
				out.getFD().sync();
			} finally {
				out.close();
			}
			if (!tmp.renameTo(file(index))) {
				throw new IOException("cannot write " + file(index));
			}
		}
	}

	/** Appends a record and returns its index. */
	public int write(byte[] data) throws IOException {
		synchronized (SaveStore.class) {
			int index = getRecordCount();
			setRecord(index, data);
			return index;
		}
	}

	public int addEmpty() throws IOException {
		return write(new byte[0]);
	}

	/** Removes the last record (BootForm truncates back to a resume point with it). */
	public void removeLast() throws IOException {
		synchronized (SaveStore.class) {
			int n = getRecordCount();
			if (!file(n - 1).delete()) {
				throw new IOException("cannot remove " + file(n - 1));
			}
		}
	}
}
