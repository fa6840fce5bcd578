/*
 * Sends one multipart/form-data POST and reads back its status and body. execute writes each
 * string param as a UTF-8 text part, then each file as a binary part streamed from disk, each
 * opened by writePart with its headers, and ends with the closing boundary. The reply, or the
 * error stream for statuses of 400 and up, is read whole into an HttpResponse; an I/O failure
 * becomes status -1 with a null body.
 */
package com.alibaba.tcms.request;

import com.alibaba.tcms.util.TcmsLog;
import com.alibaba.wxlib.util.http.mime.Header;
import com.alibaba.wxlib.util.http.mime.HeaderGroup;
import com.alibaba.wxlib.util.http.mime.MimeConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * An HTTP request of the push service, a POST: its string params and files go as
 * multipart/form-data (one part each, its headers in a HeaderGroup).
 */
public class HttpRequest {

	private static final String TAG = "HttpRequest";
	private static final String CRLF = "\r\n";

	private final String url;
	/**
	 * Must not be null, since execute iterates it without a check; files may be null.
	 */
	private final Map<String, String> params;
	private final Map<String, RequestFile> files;

	/** method is POST (HttpMethod), the one method the push service sends. */
	public HttpRequest(String url, Map<String, String> params, Map<String, RequestFile> files, HttpMethod method) {
		this.url = url;
		this.params = params;
		this.files = files;
	}

	public HttpResponse execute() {
		HttpURLConnection connection = null;
		try {
			// 32 hex characters from a random UUID; the same boundary opens every part and, with a
			// trailing "--", ends the body.
			String boundary = UUID.randomUUID().toString().replace("-", "");
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty(MimeConstants.contentTypeHeader, "multipart/form-data; boundary=" + boundary);
			OutputStream out = connection.getOutputStream();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				HeaderGroup headers = new HeaderGroup();
				headers.add(new Header(MimeConstants.contentDispositionHeader, "form-data; name=\"" + entry.getKey() + "\""));
				headers.add(new Header(MimeConstants.contentTypeHeader, "text/plain; charset=UTF-8"));
				headers.add(new Header(MimeConstants.contentTransferEncodingHeader, MimeConstants.encoding8Bit));
				writePart(out, boundary, headers);
				out.write(entry.getValue().getBytes("UTF-8"));
				// The CRLF ends the part's content so the next boundary starts on its own line.
				out.write(CRLF.getBytes("UTF-8"));
			}
			if (files != null) {
				for (Map.Entry<String, RequestFile> entry : files.entrySet()) {
					File file = entry.getValue().file;
					HeaderGroup headers = new HeaderGroup();
					headers.add(new Header(MimeConstants.contentDispositionHeader, "form-data; name=\"" + entry.getKey()
							+ "\"; filename=\"" + file.getName() + "\""));
					headers.add(new Header(MimeConstants.contentTypeHeader, "application/octet-stream"));
					headers.add(new Header(MimeConstants.contentTransferEncodingHeader, MimeConstants.encodingBinary));
					writePart(out, boundary, headers);
					InputStream in = new FileInputStream(file);
					try {
						copy(in, out);
					} finally {
						in.close();
					}
					out.write(CRLF.getBytes("UTF-8"));
				}
			}
			// The trailing "--" after the boundary tells the server that no parts follow.
			out.write(("--" + boundary + "--" + CRLF).getBytes("UTF-8"));
			out.close();
			int status = connection.getResponseCode();
			// getErrorStream can return null, hence the check below; the body is then empty.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				copy(in, body);
				in.close();
			}
			return new HttpResponse(status, body.toByteArray());
		} catch (IOException e) {
			TcmsLog.warnWithThrowable(TAG, "request to " + url + " failed", e);
			// -1 is not an HTTP status, so isSuccess is false for it.
			return new HttpResponse(-1, null);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Writes "--boundary", one "name: value" line per header (Header.toString), then a blank line;
	 * the caller writes the content right after.
	 */
	private static void writePart(OutputStream out, String boundary, HeaderGroup headers) throws IOException {
		StringBuilder head = new StringBuilder("--").append(boundary).append(CRLF);
		for (Header header : headers) {
			head.append(header).append(CRLF);
		}
		head.append(CRLF);
		out.write(head.toString().getBytes("UTF-8"));
	}

	/**
	 * Copies in 8 KB chunks until end of stream; it closes neither stream, so the caller must.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
