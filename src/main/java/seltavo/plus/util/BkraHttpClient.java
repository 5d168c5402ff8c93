/*
 * Sends one blocking HTTP POST with a UTF-8 text body and reads the whole reply into memory. Each
 * call opens, uses and disconnects its own connection, so calls share no state, and decoding the
 * returned bytes is left to the caller.
 */
package seltavo.plus.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a request body to the BKRA and gives back the bytes of its reply.
 */
public class BkraHttpClient {

	/**
	 * @param body          the request text, sent as UTF-8
	 * @param url           the BKRA address
	 * @param timeoutMillis connect and read time-out
	 * @return the reply body's bytes; a failed connection or an HTTP error status throws
	 */
	public static byte[] doPost(String body, String url, int timeoutMillis) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(timeoutMillis);
			conn.setReadTimeout(timeoutMillis);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
			try (OutputStream os = conn.getOutputStream()) {
				os.write(body.getBytes("UTF-8"));
			}
			// The body is fully written and its stream closed before the reply is read; opening
			// the input stream completes the exchange.
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				return out.toByteArray();
			}
		} finally {
			// Runs even when writing or reading throws.
			conn.disconnect();
		}
	}
}
