package de.quadato.common.types.webclient;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface CustomWebViewClientCallbacks<T> {
	/**
	 * Handles a requested request of {@link CustomWebViewClient}
	 * @param webViewClient The custom webviewclient
	 * @param parent The parent object
	 * @param view The {@link WebView}
	 * @param url The request url
	 * @param startPos The start position of the request
	 * @return The response
	 */
	@Nullable WebResourceResponse onHandleRequest(@NonNull CustomWebViewClient<T> webViewClient, @Nullable T parent, @NonNull WebView view, @NonNull String url, long startPos);

	/**
	 * Checks, if the custom {@link CustomWebViewClientCallbacks} should handle the url
	 * @param webViewClient The {@link CustomWebViewClient}
	 * @param parent The parent object
	 * @param view The webview
	 * @param url The url
	 * @return <code>null</code> if the {@link CustomWebViewClient} should choose, <code>true</code> if the custom {@link CustomWebViewClientCallbacks} should handle the url; else <code>false</code>
	 */
	@Nullable Boolean onShouldHandleRequest(@NonNull CustomWebViewClient<T> webViewClient, @Nullable T parent, @NonNull WebView view, @NonNull String url);

	/**
	 * Creates a generic response
	 * @param mimeType The mime type for the response
	 * @param content The content of the response
	 * @param charset The encoding for the content to return as a response by the client
	 * @return The built response
	 */
	@Nullable WebResourceResponse createResponse(String mimeType, byte[] content, @Nullable String charset);

	/**
	 * Creates a generic json response
	 * @param mimeType The mime type for the response
	 * @param charset The encoding for the content to return as a response by the client
	 * @return The built response
	 */
	@Nullable WebResourceResponse createJsonResponse(String mimeType, @Nullable String charset);

	/**
	 * Creates a generic json response
	 * @param content The content of the response
	 * @return The built response
	 */
	@Nullable WebResourceResponse createJsonResponse(byte[] content);

	/**
	 * Creates a generic error response
	 * @param code The http code
	 * @param message The error message
	 * @return The created {@link WebResourceResponse} for an error
	 */
	@NonNull WebResourceResponse createErrorResponse(int code, String message);

	/**
	 * Creates a generic response
	 * @param mimeType The mime type for the response
	 * @param content The content of the response
	 * @return The created {@link WebResourceResponse}
	 */
	@Nullable WebResourceResponse createResponse(String mimeType, byte[] content);
}
