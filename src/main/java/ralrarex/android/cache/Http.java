/*
 * Sends one GET or POST through HttpURLConnection and returns the whole response body. A non-2xx
 * status throws CacheException with the detail "status:body". lastUrl and lastStatus are static,
 * shared by every call, and describe the latest request.
 */
package ralrarex.android.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ralrarex.android.util.StreamUtil;

/**
 * Plain HTTP GET/POST returning the response body; a status other than 2xx throws CacheException.
 */
public final class Http {
	private static String lastUrl;
	private static int lastStatus;

	private Http() {
	}

	/** body is sent as the request body when post is true. */
	public static byte[] request(String url, byte[] body, boolean post) throws IOException {
		lastUrl = url;
		// Reset to -1, so a failure before any response, such as a refused connection or a failed
		// write, leaves getLastStatus at -1.
		lastStatus = -1;
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setConnectTimeout(15000);
			con.setReadTimeout(30000);
			if (post) {
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/octet-stream");
				// A null body is sent as zero bytes with a fixed length of 0.
				byte[] data = body == null ? new byte[0] : body;
				con.setFixedLengthStreamingMode(data.length);
				OutputStream out = con.getOutputStream();
				out.write(data);
				out.close();
			}
			lastStatus = con.getResponseCode();
			// For example, 404 / 100 is 4, so the error stream is read. It may be null, which
			// gives an empty body.
			InputStream in = lastStatus / 100 == 2 ? con.getInputStream() : con.getErrorStream();
			byte[] res = in == null ? new byte[0] : StreamUtil.readAll(in);
			if (in != null) {
				in.close();
			}
			if (lastStatus / 100 != 2) {
				// A status of 500 with the body "x" gives the detail "500:x".
				throw new CacheException("HTTP " + lastStatus, lastStatus + ":" + new String(res, "UTF-8"));
			}
			return res;
		} finally {
			con.disconnect();
		}
	}

	public static String getLastUrl() {
		return lastUrl;
	}

	public static int getLastStatus() {
		return lastStatus;
	}
}
