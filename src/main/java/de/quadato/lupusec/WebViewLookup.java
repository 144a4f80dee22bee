/*
 * Looks up the CustomWebView for a WebViewHolder through CustomWebView.GetWebView; the result may
 * be null.
 */
package de.quadato.lupusec;

import androidx.annotation.Nullable;

import de.quadato.common.views.webview.CustomWebView;
import de.quadato.common.views.webview.WebViewHolder;

public final class WebViewLookup {

    @Nullable
    public static CustomWebView getWebView(WebViewHolder webViewHolder) {
        return CustomWebView.GetWebView(webViewHolder);
    }
}
