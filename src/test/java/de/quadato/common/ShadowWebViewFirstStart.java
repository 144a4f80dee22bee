package de.quadato.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Host adaptation: Android's WebView.restoreState(null) returns null (the fragments pass the null state of a first
 * start); Robolectric's shadow dereferences it. And WebView.getHandler() gives the UI thread's handler (the page
 * bridge's callbacks post through it); Robolectric's web view provider gives none.
 */
@Implements(WebView.class)
public class ShadowWebViewFirstStart extends ShadowWebView {
	@Implementation
	@Override
	protected WebBackForwardList restoreState(Bundle inState) {
		return inState == null ? null : super.restoreState(inState);
	}

	@Implementation
	protected Handler getHandler() {
		return new Handler(Looper.getMainLooper());
	}
}
