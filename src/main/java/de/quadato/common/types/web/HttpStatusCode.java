package de.quadato.common.types.web;

import androidx.annotation.NonNull;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The status code of an HTTP response. There is one instance per code, so codes compare with ==;
 * -1 stands for "no response".
 */
public final class HttpStatusCode {
	private static final ConcurrentHashMap<Integer, HttpStatusCode> Codes = new ConcurrentHashMap<>();

	public static final HttpStatusCode OK = Parse(200);

	private final int code;

	private HttpStatusCode(int code) {
		this.code = code;
	}

	@NonNull
	public static HttpStatusCode Parse(int code) {
		HttpStatusCode result = Codes.get(code);
		if (result == null) {
			final HttpStatusCode created = new HttpStatusCode(code);
			result = Codes.putIfAbsent(code, created);
			if (result == null) result = created;
		}
		return result;
	}

	/**
	 * The instance of the code; the reason phrase the server sent does not change it.
	 */
	@NonNull
	public static HttpStatusCode fromCode(int code, String reasonPhrase) {
		return Parse(code);
	}

	public int getCode() {
		return code;
	}

	@NonNull
	@Override
	public String toString() {
		return String.valueOf(code);
	}
}
