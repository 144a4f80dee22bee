package de.quadato.common.types.web;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import de.quadato.common.util.StringUtil;

/**
 * Provides an implementation for a web-based response.<br/>
 * Enhances {@link WebResponse}.
 * 
 *
 */
abstract class WebResponseImplementation implements WebResponse {

	/**
	 *
	 * @param headers
	 * @return The parsed content-length header value or null
	 */
	@Nullable
	public static Integer parseContentLength(HttpResponseHeaderCollection headers) {
		if (headers != null) {
			final HttpResponseHeaderValue header = headers.get("Content-Length");
			if (header != null) {
				// An unparsable header falls back to -1, and any negative value counts as absent.
				final int i = StringUtil.TryParse(header.toString(), Integer.valueOf(-1));
				if (i >= 0) {
					return i;
				}
			}
		}
		return null;
	}

	public byte[] content = null;
	public Integer contentLength = null;
	public Exception exception;

	public HttpResponseHeaderCollectionImplementation headers = null;

	public String reasonPhrase = null;

	/**
	 * Stays -1 until setResponse is called.
	 */
	public int statusCode = -1;

	/**
	 * Initializes a new instance of the {@link WebResponseImplementation} class.
	 */
	public WebResponseImplementation() {
	}

	/**
	 *
	 * @return The internal content
	 */
	@Nullable
	@Override
	public byte[] getContent() {
		return content;
	}

	/**
	 * If no length is set, it is parsed from the content-length header; without that header
	 * the length of the content is returned.
	 *
	 * @return The length of the content
	 */
	@Override
	public Integer getContentLength() {
		if (contentLength == null) {
			// Only a parsed header value is cached. The buffer-length fallback is recomputed on
			// each call, e.g. 512 for 512 bytes of content without a header. With neither, null is
			// returned.
			contentLength = parseContentLength(headers);
			final byte[] buffer = getContent();
			if ((contentLength == null) && (buffer != null)) { return buffer.length; }
		}
		return contentLength;
	}

    /**
     *
     * @return The internal {@link HttpResponseHeaderCollectionImplementation}
     */
    @Nullable
    public HttpResponseHeaderCollection getHeaders() {
        return headers;
    }

    /**
	 *
	 * @return The occurred exception or null
	 */
	@Nullable
	@Override
	public Exception getException() {
		return exception;
	}

    /**
     *
     * @return The internal status-code
     */
    public int getStatusCode2() {
        return statusCode;
    }

    /**
	 *
	 * @return The reason-phrase
	 */
	@Nullable
	public String getReasonPhrase() {
		return reasonPhrase;
	}

	/**
	 *
	 * @return Whether the request was successful
	 */
	@Override
	public boolean wasSuccessful() {
		// Only the exception decides success. A status code such as 404 without an exception still
		// counts as successful.
		return exception == null;
	}

	/**
	 *
	 * @param e
	 *            The occurred exception or null
	 */
	public void setException(Exception e) {
		exception = e;
	}

	/**
	 *
	 * @param statusCode
	 * @param headers
	 * @param contentLength
	 * @param content
	 * @param exception
	 * @see #wasSuccessful()
	 * @see #headers
	 * @see #statusCode
	 * @see #contentLength
	 * @see #content
	 * @see #exception
	 */
	@CallSuper
	public void setResponse(int statusCode, @Nullable HeadersMap headers, @Nullable Integer contentLength,
			@Nullable byte[] content, @Nullable Exception exception) {
		setException(exception);
		this.statusCode = statusCode;
		this.content = content;
		this.contentLength = contentLength;
		// Headers and reason phrase are replaced only by non-empty headers, otherwise earlier
		// values stay.
		if ((headers != null) && !headers.isEmpty()) {
			this.reasonPhrase = headers.getResultString();
			this.headers = new HttpResponseHeaderCollectionImplementation(headers);
		}
	}
}
