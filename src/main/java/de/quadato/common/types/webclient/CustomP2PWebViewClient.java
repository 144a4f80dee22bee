/*
 * Binds the web view client base to a single P2P client: the token, web config, auth,
 * cache-bypass, empty, failure and file callbacks are all forwarded unchanged to the P2PWebClient
 * that this instance owns. Only getJsi can answer on its own, by falling back to the base class.
 */
package de.quadato.common.types.webclient;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.profile.UserProfile;

class CustomP2PWebViewClient<T> extends CustomWebViewClient<T> implements JsiOwner {
	/**
	 * Built with this instance as its owner once super(...) has returned, and never replaced
	 * afterwards.
	 */
	public final P2PWebClient<T> webClient = new P2PWebClient<T>(this);

	/**
	 * The only constructor, so every caller must choose the cache-bypass flag explicitly.
	 */
	public CustomP2PWebViewClient(T parent, UserProfile profile, boolean bypassCache) {
		super(parent, profile, bypassCache);
	}

	@Override
	public void setJsi(@Nullable Jsi value) {
		super.setJsi(value);
	}

	@Override
	public final @Nullable String onGetToken() throws IllegalStateException {
		return webClient.onGetToken();
	}

	/**
	 * Unlike onGetToken, not final, so a subclass may supply the web config another way.
	 */
	@Override
	public @Nullable String onGetWebCfg() throws IllegalStateException {
		return webClient.onGetWebCfg();
	}

	/**
	 * While the superclass constructor runs, webClient is not yet assigned, so the base class's
	 * Jsi is returned instead.
	 */
	@Override
	public @Nullable Jsi getJsi() {
		return webClient == null ? super.getJsi() : webClient.getJsi();
	}

	@Override
	public boolean onAuthRequest(@NonNull WebView webView, @NonNull AuthRequestResponse response) throws IllegalStateException {
		return webClient.onAuthRequest(webView, response);
	}

	@Override
	public @Nullable WebResourceResponse onBypassCache(@NonNull String url) throws IllegalStateException {
		return webClient.onBypassCache(url);
	}

	@Override
	public @Nullable WebResourceResponse onEmptyResponse() throws IllegalStateException {
		return webClient.onEmptyResponse();
	}

	@Override
	public @Nullable WebResourceResponse onFailure(@NonNull String url) throws IllegalStateException {
		return webClient.onFailure(url);
	}

	@Override
	public @Nullable byte[] onGetCachableFile(@NonNull String url) throws IllegalStateException {
		return webClient.onGetCachableFile(url);
	}

	@Override
	public @Nullable String onGetDataFile(@NonNull String url) throws IllegalStateException {
		return webClient.onGetDataFile(url);
	}
}
