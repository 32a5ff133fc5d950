/*
 * Every public call first passes its params through sign, which copies them and appends the sign
 * pair; GET puts them in the query, POST in a form body, and upload in multipart text parts ahead
 * of the file. All three open a connection through open, which sets the base URL, timeouts and no
 * caching, and finish in read, which checks the status, decodes the body as UTF-8 and always
 * disconnects. The class keeps no state between calls.
 */
package cn.com.solletia.net;

import cn.com.solletia.bbs.AppConfig;
import cn.com.solletia.util.Md5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends the app's requests to AppConfig.SERVER_URL + path and returns the response body (UTF-8).
 * Every request carries "sign", the MD5 of its sorted params plus a local salt. Any status but 200
 * is an IOException.
 */
public class BaseRequest {

	/**
	 * Appended to the joined pairs before hashing; the server has to use the same value, or every
	 * sign check fails.
	 */
	private static final String SIGN_SALT = "bbs-client";
	/**
	 * Both in milliseconds: 15 s to connect and 30 s of silence while reading; either limit raises
	 * SocketTimeoutException, which is an IOException.
	 */
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/** Upload progress: bytes sent since the last call, and the share of the file sent (0-100). */
	public interface OnUploadListener {
		void onUploading(long bytes, float percent);
	}

	/** GET path?params&sign=.. */
	public String getSignRequest(List<NameValuePair> params, String path) throws IOException, HttpException {
		// The hash is taken over raw values while the URL carries them encoded, e.g. a value "a b"
		// is hashed as "a b" and sent as "a+b".
		String query = encode(sign(params));
		return read(open(path + (query.length() == 0 ? "" : "?" + query)));
	}

	/** POST path with the params and sign as an urlencoded body. */
	public String postSignRequest(List<NameValuePair> params, String path) throws IOException, TimeoutException {
		return post(sign(params), path);
	}

	/** As above, with extra (the user's free text) sent after the others and left out of the sign. */
	public String postSignRequest(List<NameValuePair> params, List<NameValuePair> extra, String path)
			throws IOException, TimeoutException, HttpException {
		// Signing comes before extra is added, so extra travels in the body but is outside the
		// hash, and the sign pair sits between the params and extra.
		List<NameValuePair> all = sign(params);
		all.addAll(extra);
		return post(all, path);
	}

	/**
	 * multipart/form-data POST: a text part per param and sign, then the file localFile as the
	 * part "file" with the file name fileName. listener, if not null, hears of each block sent.
	 */
	public String uploadFile(String path, String localFile, List<NameValuePair> params, OnUploadListener listener,
			String fileName) throws IOException {
		File file = new File(localFile);
		try (InputStream in = new FileInputStream(file)) {
			// A random boundary per upload, with the UUID's dashes removed, so a fixed string does
			// not have to be kept out of the file's bytes.
			String boundary = "----bbs" + UUID.randomUUID().toString().replace("-", "");
			// The text parts and the file's part header are built in memory first because their
			// exact byte count is needed for the fixed length.
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			for (NameValuePair p : sign(params)) {
				head.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getName() + "\"\r\n\r\n"
						+ value(p) + "\r\n").getBytes(StandardCharsets.UTF_8));
			}
			// A quote in the name becomes %22, so it cannot end the filename attribute early.
			head.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ fileName.replace("\"", "%22") + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes(StandardCharsets.UTF_8));
			byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
			long size = file.length();

			HttpURLConnection conn = open(path);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Declared length is head plus file plus tail, e.g. a 300-byte head, a 10000-byte file
			// and a 50-byte tail give 10350; writing more or fewer bytes than this makes the
			// connection throw IOException.
			conn.setFixedLengthStreamingMode(head.size() + size + tail.length);
			// Closing the output stream finishes the body before the reply is read.
			try (OutputStream out = conn.getOutputStream()) {
				head.writeTo(out);
				byte[] buffer = new byte[8192];
				long sent = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					sent += n;
					if (listener != null) {
						// percent is the running share while bytes is just this block: after 8192
						// of 16384 bytes it is 50 with bytes 8192; an empty file sends no block,
						// so the listener is never called.
						listener.onUploading(n, size == 0 ? 100f : sent * 100f / size);
					}
				}
				out.write(tail);
			}
			return read(conn);
		}
	}

	/** A copy of params plus "sign" = md5 of "k1=v1&k2=v2..." (sorted by name, then value) + salt. */
	private static List<NameValuePair> sign(List<NameValuePair> params) {
		// signed keeps the caller's order for sending and sorted is a separate copy for the hash,
		// so the caller's list is never modified.
		List<NameValuePair> signed = new ArrayList<NameValuePair>(params);
		List<NameValuePair> sorted = new ArrayList<NameValuePair>(params);
		// Sorting by name, then value, gives one order even for repeated names: b=2, a=1, a=0 is
		// hashed as a=0&a=1&b=2.
		sorted.sort(Comparator.comparing(NameValuePair::getName).thenComparing(BaseRequest::value));
		StringBuilder text = new StringBuilder();
		for (NameValuePair p : sorted) {
			// Joined from raw, unencoded values, with a null value hashed as an empty one, as in
			// k=.
			text.append(text.length() == 0 ? "" : "&").append(p.getName()).append('=').append(value(p));
		}
		// The salt follows the last pair with no separator between them.
		signed.add(new BasicNameValuePair("sign", Md5Util.getMD5Str(text.append(SIGN_SALT).toString())));
		return signed;
	}

	private static String value(NameValuePair p) {
		return p.getValue() == null ? "" : p.getValue();
	}

	private static String encode(List<NameValuePair> params) {
		StringBuilder text = new StringBuilder();
		for (NameValuePair p : params) {
			// Names and values are both form-encoded as UTF-8, so a space becomes + and an &
			// inside a value becomes %26 and cannot split a pair.
			text.append(text.length() == 0 ? "" : "&").append(URLEncoder.encode(p.getName(), StandardCharsets.UTF_8))
					.append('=').append(URLEncoder.encode(value(p), StandardCharsets.UTF_8));
		}
		return text.toString();
	}

	private static HttpURLConnection open(String path) throws IOException {
		// path is joined to SERVER_URL with no separator added between them.
		HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.SERVER_URL + path).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setUseCaches(false);
		return conn;
	}

	private static String post(List<NameValuePair> params, String path) throws IOException {
		byte[] body = encode(params).getBytes(StandardCharsets.UTF_8);
		HttpURLConnection conn = open(path);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		// The length comes from the encoded body, which is plain ASCII after encoding, so its byte
		// count equals its character count.
		conn.setFixedLengthStreamingMode(body.length);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body);
		}
		return read(conn);
	}

	/** The body of a 200 response; any other status is an IOException. */
	private static String read(HttpURLConnection conn) throws IOException {
		try {
			// getResponseCode sends the request if it has not been sent yet, and throws
			// IOException when the server cannot be reached.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// Error bodies are never read; only the status and the URL go into the message.
				throw new IOException("HTTP " + code + " from " + conn.getURL());
			}
			try (InputStream in = conn.getInputStream()) {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					body.write(buffer, 0, n);
				}
				// Decoded as UTF-8 whatever charset the response declares.
				return body.toString(StandardCharsets.UTF_8.name());
			}
		} finally {
			// Runs on the throw too, so a non-200 reply still releases the connection.
			conn.disconnect();
		}
	}
}
