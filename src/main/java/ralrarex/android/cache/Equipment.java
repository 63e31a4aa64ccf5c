package ralrarex.android.cache;

import java.io.IOException;
import java.io.InputStream;

import ralrarex.android.ui.IApplication;
import ralrarex.android.util.StreamUtil;

/**
 * Reads a file packaged with the app (its assets) by name.
 */
public final class Equipment {
	private Equipment() {
	}

	/** The asset's bytes, or null if there is none by that name. */
	public static byte[] readBytes(String name) {
		try {
			InputStream in = IApplication.getInstance().getAssets().open(name);
			try {
				return StreamUtil.readAll(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
