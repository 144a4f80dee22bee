package de.quadato.common.types.webclient;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * A customized wrapper for {@link WebChromeClient}
 */
public final class CustomWebChromeClient extends WebChromeClient {

    private static final String TAG = WebViewClient.class.getSimpleName();

    private final boolean preserve;

    private final Map<String,Uri> selectedUris = new HashMap<>();

    /**
     * Initializes a new instance of {@link CustomWebChromeClient}
     */
    public CustomWebChromeClient() {
        this.preserve = false;
    }

	/**
	 * Initializes a new instance of {@link CustomWebChromeClient}
	 * @param preserve <code>true</code> if the uris should be preserved; else <code>false</code>
	 */
	public CustomWebChromeClient(boolean preserve) {
		this.preserve = preserve;
	}

	/**
	 * Gets the default video poster
	 * @return The default video poster
	 */
	@Override
	public Bitmap getDefaultVideoPoster() {
		return super.getDefaultVideoPoster();
	}

	/**
	 * Gets the video loading view
	 * @return The progress view
	 */
	@Override
	public View getVideoLoadingProgressView() {
		return super.getVideoLoadingProgressView();
	}

	/**
	 * Called when the {@link WebView} should be closed
	 * @param window The {@link WebView} to close
	 */
	@Override
	public void onCloseWindow(WebView window) {
		super.onCloseWindow(window);
	}

	/**
	 * Consumes console messages
	 * @param consoleMessage The {@link ConsoleMessage} request
	 * @return <code>true</code> always
	 */
	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		new StringBuilder().append("[CONSOLE]|").append(consoleMessage.sourceId()).append(':').append(consoleMessage.lineNumber())
				.append(" [").append(consoleMessage.messageLevel()).append("] ").append(consoleMessage.message());
		return true;
	}

	/**
	 * Called when a window should be created
	 * @param webView The {@link WebView}
	 * @param isDialog <code>true</code> if the created {@link WebView} is a dialog; else <code>false</code>
	 * @param isUserGesture <code>true</code> if the window was created by a user gesture; else <code>false</code>
	 * @param message The {@link Message}
	 * @return <code>true</code> if the window might get handled; else <code>false</code>
	 */
	@Override
	public boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
		return super.onCreateWindow(webView, isDialog, isUserGesture, message);
	}

	/**
	 * Hides the custom view
	 */
	@Override
	public void onHideCustomView() {
		super.onHideCustomView();
	}

	/**
	 * Gets the JS dialog on <code>before unload</code>
	 * @param view The current {@link WebView}
	 * @param url The URL
	 * @param message The message
	 * @param result The default {@link JsResult}
	 * @return The result of the default handling
	 */
    @Override
    public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
		return super.onJsBeforeUnload(view, url, message, result);
    }

	/**
	 * Gets the JS dialog
	 * @param view The current {@link WebView}
	 * @param url The URL
	 * @param message The message
	 * @param result The default {@link JsResult}
	 * @return The result of the default handling
	 */
	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		return super.onJsConfirm(view, url, message, result);
	}

	/**
	 * Cancels the JS alert dialog
	 * @param view The current {@link WebView}
	 * @param url The URL
	 * @param message The message
	 * @param result The default {@link JsResult}
	 * @return <code>true</code> always
	 */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		new StringBuilder().append("[ALERT] ").append(message);
        result.cancel();
        return true;
    }

	/**
	 * Keeps track of the JS prompt
	 * @param view The current {@link WebView}
	 * @param url The URL
	 * @param message The message
	 * @param defaultValue The default value
	 * @param result The {@link JsPromptResult}
	 * @return <code>true</code> if the message was consumed; else <code>false</code>
	 */
	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		new StringBuilder().append("[PROMPT] ").append(message);
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}

	/**
	 * Called on a progress change
	 * @param view The current {@link WebView}
	 * @param progress The progress
	 */
	@Override
	public void onProgressChanged(WebView view, int progress) {
		super.onProgressChanged(view, progress);
	}

	/**
	 * Called when an icon was loaded
	 * @param view The current {@link WebView}
	 * @param icon The icon
	 */
	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {
		super.onReceivedIcon(view, icon);
	}

	/**
	 * Called when the title was received
	 * @param view The current {@link WebView}
	 * @param title The title
	 */
	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
	}

	/**
	 * Called when the touch icon url was received
	 * @param view The current {@link WebView}
	 * @param url The url
	 * @param precomposed <code>true</code> if the icon is precomposed; else <code>false</code>
	 */
	@Override
	public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
		super.onReceivedTouchIconUrl(view, url, precomposed);
	}

	/**
	 * Called on focus requests
	 * @param view The current {@link WebView}
	 */
	@Override
	public void onRequestFocus(WebView view) {
		super.onRequestFocus(view);
	}

	/**
	 * Shows a custom view
	 * @param view The view
	 * @param callback The custom view callback
	 */
	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		super.onShowCustomView(view, callback);
	}

	/**
	 * Handles a file chooser request
	 * @param view The view
	 * @param callback A {@link ValueCallback}
	 * @param fileChooserParams A {@link FileChooserParams}
	 * @return The result of the default handling
	 */
	@Override
	public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
		return super.onShowFileChooser(view, callback, fileChooserParams);
	}

	/**
	 * Denies all requested resources, so no page gets the camera or the microphone
	 * @param request The {@link PermissionRequest}
	 */
	@Override
	public void onPermissionRequest(PermissionRequest request) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			request.deny();
		} else {
			super.onPermissionRequest(request);
		}
	}

	/**
	 * Called when a permission request was canceled
	 * @param request The canceled {@link PermissionRequest}
	 */
	@Override
	public void onPermissionRequestCanceled(PermissionRequest request) {
		super.onPermissionRequestCanceled(request);
	}
}
