/*
 * Static builders that turn a Uri (or, for GET, a URL string) into an HttpRequestImplementation.
 * Each one rejects a null uri or method with IllegalArgumentException. It then accepts the uri
 * only when its scheme plus "://" matches the value of Schemes.Http or Schemes.Https. Any other
 * scheme, such as ftp or p2p, which Uri accepts, ends in UnsupportedOperationException.
 */
package de.quadato.common.types.web;

import androidx.annotation.Nullable;

import de.quadato.common.util.StringUtil;

import java.net.MalformedURLException;
import java.util.Map;

/**
 * Factory class to create {@link HttpRequest} without constructor usage.
 *
 */
public final class HttpRequestFactory<T extends WebResponse, C extends WebRequest.ResponseCallback<T>> {

	/**
	 *
	 * @param method
	 * @param uri
	 * @return A http-request
	 */
	public static HttpRequest createRequest(HttpMethod method, Uri uri) {
		if (uri == null) {
			throw new IllegalArgumentException("uri is null");
		}
		if (method == null) {
			throw new IllegalArgumentException("method is null");
		}
		HttpRequest r = null;
		if (StringUtil.Equals(uri.getScheme() + "://", Schemes.Http.value, true)
				|| StringUtil.Equals(uri.getScheme() + "://", Schemes.Https.value, true)) {
			r = new HttpRequestImplementation(uri);
			r.setHttpMethod(method);
		} else {
			throw new UnsupportedOperationException();
		}
		return r;
	}

	/**
	 *
	 * @param method
	 * @param uri
	 * @param additionalHeaders
	 * @return A http-request
	 */
	public static HttpRequest createRequestWithHeaders(HttpMethod method, Uri uri, @Nullable Map<String, String> additionalHeaders) {
		if (uri == null) {
			throw new IllegalArgumentException("uri is null");
		}
		if (method == null) {
			throw new IllegalArgumentException("method is null");
		}
		HttpRequest r = null;
		if (StringUtil.Equals(uri.getScheme() + "://", Schemes.Http.value, true)
				|| StringUtil.Equals(uri.getScheme() + "://", Schemes.Https.value, true)) {
			r = new HttpRequestImplementation(uri);
			r.setHttpMethod(method);
			// A null map just means no extra headers. Each entry is added through getHeaders() in
			// the map's iteration order, after the method has been set.
			if (additionalHeaders != null) {
				for (Map.Entry<String, String> entry : additionalHeaders.entrySet()) {
					r.getHeaders().add(entry.getKey(), entry.getValue());
				}
			}
		} else {
			throw new UnsupportedOperationException();
		}
		return r;
	}

	/**
	 *
	 * @param uri
	 * @return A new http-request
	 */
	public static HttpRequest newRequest(Uri uri) {
		if (uri == null) {
			throw new IllegalArgumentException("uri is null");
		}
		if (StringUtil.Equals(uri.getScheme() + "://", Schemes.Http.value, true)
				|| StringUtil.Equals(uri.getScheme() + "://", Schemes.Https.value, true)) {
			// Unlike createRequest, this never calls setHttpMethod, so the method is whatever
			// HttpRequestImplementation starts with.
			return new HttpRequestImplementation(uri);
		} else {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 *
	 * @param url
	 * @return A http-get request
	 * @throws MalformedURLException
	 */
	public static HttpRequest createGetRequest(String url) throws MalformedURLException {
		if (url == null) {
			throw new IllegalArgumentException("url is null");
		}
		// A MalformedURLException from Uri.Parse propagates unchanged, and a parsed scheme other
		// than http(s) still fails later in createRequest.
		return createRequest(HttpMethod.Get, Uri.Parse(url));
	}

}
