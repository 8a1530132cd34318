/*
 * Wraps an HTTP response body in one of two forms. The first is a live InputStream with its
 * charset, encoding, content type, status code, length and headers; the second is text that has
 * already been read. The InputStream methods pass through to the wrapped stream and act as an
 * empty stream when only text was given. readText turns the stream into a cached string and closes
 * the stream, so later stream reads hit a closed stream.
 */
package com.melmevio.waka.common.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

public class HttpResponse extends InputStream {
	private InputStream stream;
	private String charset;
	private String encoding;
	private String contentType;
	private String text;
	private int statusCode;
	private long contentLength;
	private Map<String, List<String>> headers;

	public HttpResponse(InputStream stream, String charset, String encoding, String contentType, int statusCode, long contentLength, Map<String, List<String>> headers) {
		if (stream == null) {
			throw new IllegalArgumentException("baseResponse may not be null");
		} else {
			this.stream = stream;
			this.charset = charset;
			this.encoding = encoding;
			this.contentType = contentType;
			this.statusCode = statusCode;
			this.contentLength = contentLength;
			this.headers = headers;
		}
	}

	/**
	 * Text-only form: stream, charset and the metadata fields keep their defaults (null or 0), so
	 * read returns -1 and available returns 0.
	 */
	public HttpResponse(String text) {
		if (text == null) {
			throw new IllegalArgumentException("result may not be null");
		} else {
			this.text = text;
		}
	}

	public String getEncoding() {
		return this.encoding;
	}

	/**
	 * Package-private, so only code in this package can change the content type after
	 * construction.
	 */
	void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public int available() throws IOException {
		return this.stream == null ? 0 : this.stream.available();
	}

	public String getContentType() {
		return this.contentType;
	}

	public InputStream getStream() {
		return this.stream;
	}

	public void close() throws IOException {
		if (this.stream != null) {
			this.stream.close();
		}

	}

	public int getStatusCode() {
		return this.statusCode;
	}

	/**
	 * The first call reads the whole stream and stores it in text; later calls, and responses
	 * built from text, return that stored string without touching the stream.
	 */
	public String readText() {
		try {
			if (this.text != null) {
				return this.text;
			} else if (this.stream == null) {
				return null;
			} else {
				try {
					StringBuilder builder = new StringBuilder();
					BufferedReader reader = new BufferedReader(new InputStreamReader(this.stream, this.charset));

					String line;
					// readLine strips line terminators and none are added back, so a body of
					// "a\nb" comes back as "ab".
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}

					this.text = builder.toString();
					return this.text;
				} finally {
					try {
						this.stream.close();
					} catch (IOException closeException) {
						throw closeException;
					}

				}
			}
		} catch (Throwable t) {
			// IOException and other checked failures are rethrown unchanged but undeclared, so
			// callers of readText must not count on a throws clause to see them.
			throw sneakyThrow(t);
		}
	}

	public Map<String, List<String>> getHeaders() {
		return this.headers;
	}

	public long getContentLength() {
		return this.contentLength;
	}

	/**
	 * markSupported is not overridden, so it reports false from InputStream even when the wrapped
	 * stream supports marking.
	 */
	public void mark(int readlimit) {
		if (this.stream != null) {
			this.stream.mark(readlimit);
		}

	}

	public int read() throws IOException {
		return this.stream == null ? -1 : this.stream.read();
	}

	public int read(byte[] buffer) throws IOException {
		return this.stream == null ? -1 : this.stream.read(buffer);
	}

	public int read(byte[] buffer, int offset, int length) throws IOException {
		return this.stream == null ? -1 : this.stream.read(buffer, offset, length);
	}

	public synchronized void reset() throws IOException {
		if (this.stream != null) {
			this.stream.reset();
		}

	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to the type variable is erased, so the original throwable propagates as is; the
		// RuntimeException return type only lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}
}
