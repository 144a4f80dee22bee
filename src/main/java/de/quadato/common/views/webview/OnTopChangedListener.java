/*
 * Callback receiving a CustomWebView together with its on-top flag.
 */
package de.quadato.common.views.webview;

import androidx.annotation.NonNull;

public interface OnTopChangedListener {
	void onTopChanged(@NonNull CustomWebView webView, boolean isOnTop);
}
