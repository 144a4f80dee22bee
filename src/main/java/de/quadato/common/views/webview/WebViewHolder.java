/*
 * Lets an owner expose its CustomWebView, which may be null.
 */
package de.quadato.common.views.webview;

import androidx.annotation.Nullable;

public interface WebViewHolder {
	@Nullable
	CustomWebView getWebView();
}
