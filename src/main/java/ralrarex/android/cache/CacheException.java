package ralrarex.android.cache;

import java.io.IOException;

/**
 * A failed transfer; getDetail tells the last failure's detail (status and server answer).
 */
public final class CacheException extends IOException {
	private static String detail;

	public CacheException(String message, String detail) {
		super(message);
		CacheException.detail = detail;
	}

	public static String getDetail() {
		return detail;
	}
}
