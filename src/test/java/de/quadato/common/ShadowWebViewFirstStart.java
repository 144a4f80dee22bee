package de.quadato.common;

import android.os.Bundle;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Host adaptation: Android's WebView.restoreState(null) returns null (the fragments pass the null state of a first
 * start); Robolectric's shadow dereferences it.
 */
@Implements(WebView.class)
public class ShadowWebViewFirstStart extends ShadowWebView {
	@Implementation
	@Override
	protected WebBackForwardList restoreState(Bundle inState) {
		return inState == null ? null : super.restoreState(inState);
	}
}
