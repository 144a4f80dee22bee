package de.quadato.common.types.webclient;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.ConnectionMode;
import de.quadato.common.threading.ManualResetEvent;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.UserProfile;

class CustomHybridWebViewClient<T> extends CustomWebViewClient<T> implements HybridWebViewClient {

	/**
	 * The {@link WebClient}
	 */
	public WebClient client;

	/**
	 * The used {@link WebViewClientDelegate}
	 */
	public final WebViewClientDelegate<T> delegate = new WebViewClientDelegateImplementation<>(this);

	/**
	 * Set when a client change has finished
	 */
	public final ManualResetEvent clientChangeEvent = new ManualResetEvent(false);

	/**
	 * The {@link WebClientSelector}
	 */
	public WebClientSelector clientSelector;

	/**
	 * The client change listener
	 */
	public HybridWebViewClient.OnClientChangeListener clientChangeListener;

	/**
	 * The implementation of the {@link WebClientSelectorTarget}
	 */
	public HybridWebClientSelectorTargetImplementation<T> selectorTarget;

	/**
	 * Initializes a new instance of {@link CustomHybridWebViewClient}
	 * @param parent The parent object
	 * @param profile The {@link UserProfile}
	 */
	public CustomHybridWebViewClient(T parent, UserProfile profile) {
		super(parent, profile);
		selectorTarget = new HybridWebClientSelectorTargetImplementation<>(this);
	}

	/**
	 * Initializes a new instance of {@link CustomHybridWebViewClient}
	 * @param parent The parent object
	 * @param profile The {@link UserProfile}
	 * @param bypassCache <code>true</code> to enable bypassing the cache; else <code>false</code>
	 */
	public CustomHybridWebViewClient(T parent, UserProfile profile, boolean bypassCache) {
		super(parent, profile, bypassCache);
		selectorTarget = new HybridWebClientSelectorTargetImplementation<>(this);
	}

	/**
	 * Sets the new client
	 * @param value The new client
	 * @throws IllegalArgumentException if the client is <code>null</code>
	 */
	public final void setClient(WebClient value) {
		if(value == null) {
			throw new IllegalArgumentException("value is null");
		}
		if(clientChangeEvent.isSet()) {
			clientChangeEvent.reset();
		}
		try {
			final HybridWebViewClient.OnClientChangeListener clientChangeListener = this.clientChangeListener;
			if(clientChangeListener != null) {
				clientChangeListener.onBeforeClientChange(this, client);
			}
			if(client instanceof WebClientInternals) {
				((WebClientInternals)client).setDelegate(null);
			}
			client = value;
			if(client instanceof WebClientInternals) {
				((WebClientInternals)client).setDelegate(delegate);
			}
			final HybridWebViewClient.OnClientChangeListener afterChangeListener = this.clientChangeListener;
			if(afterChangeListener != null) {
				afterChangeListener.onAfterClientChange(this, client);
			}
		}
		finally {
			clientChangeEvent.set();
		}
	}

	/**
	 * Gets the {@link WebClientSelectorTarget}
	 * @return The instance of {@link WebClientSelectorTarget}
	 */
	public @NonNull WebClientSelectorTarget getClientSelectorTarget() {
		return this.selectorTarget;
	}

	/**
	 * Sets the {@link WebClientSelector}
	 * @param value The instance of {@link WebClientSelector}
	 * @throws IllegalArgumentException If the value is <code>null</code>
	 */
	public void setClientSelector(WebClientSelector value) {
		if (value == null) {
			throw new IllegalArgumentException("value is null");
		}
		if (clientSelector != null) {
			clientSelector.dispose();
			clientSelector = null;
		}
		clientSelector = value;
	}

	/**
	 * Sets a custom listener which is notified on client changes
	 * @param value The listener
	 */
	@Override
	public void setClientChangeListener(@Nullable OnClientChangeListener value) {
		clientChangeListener = value;
	}

	/**
	 * Determines, if the client has to be switched or not
	 * @return <code>true</code> if the client is changed or is null; else <code>false</code>
	 */
	@Override
	public boolean hasToChangeClient() {
		return client == null || client != clientSelector.evaluate(getProfile(), getProfile().isP2P() ? ConnectionMode.P2P : ConnectionMode.IP);
	}

	/**
	 * Changes the {@link WebClient} to the selected {@link WebClientSelector}
	 */
	@Override
	public synchronized void changeClient() {
		try {
			setClient(clientSelector.evaluate(getProfile(), getProfile().isP2P() ? ConnectionMode.P2P : ConnectionMode.IP));
		}
		catch(Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("client change failed", e);
		}
	}

	/**
	 * Gets the {@link Jsi} of the selected client
	 * @return The {@link Jsi} of the selected client or <code>null</code>
	 */
	@Override
	public @Nullable Jsi getJsi() {
		if(client != null)
			return client.getJsi();
		else
			return super.getJsi();
	}

	/**
	 * Gets the token from the webcfg
	 * @return The token from the client
	 * @throws IllegalStateException If the client is <code>null</code>
	 */
	@Override
	public @Nullable String onGetToken() throws IllegalStateException {
		if(client != null)
			return client.onGetToken();
		else
			throw new IllegalStateException("client is null!");
	}

	/**
	 * Gets the webcfg from the web application
	 * @return The webcfg from the web application
	 * @throws IllegalStateException If the client is <code>null</code>
	 */
	@Override
	public @Nullable String onGetWebCfg() throws IllegalStateException {
		if(client != null)
			return client.onGetWebCfg();
		else
			throw new IllegalStateException("client is null!");
	}

	/**
	 * Forwards the auth request to the selected client
	 * @throws IllegalStateException If the client is <code>null</code>
	 */
	@Override
	public boolean onAuthRequest(@NonNull WebView webView, @NonNull AuthRequestResponse response) throws IllegalStateException {
		if(client != null)
			return client.onAuthRequest(webView, response);
		else
			throw new IllegalStateException("client is null!");
	}

	/**
	 * Forwards the cache bypass to the selected client
	 * @throws IllegalStateException If the client is <code>null</code>
	 */
	@Override
	public @Nullable WebResourceResponse onBypassCache(@NonNull String url) throws IllegalStateException {
		if(client != null)
			return client.onBypassCache(url);
		else
			throw new IllegalStateException("client is null!");
	}

	/**
	 * Gets the empty response of the selected client
	 * @throws IllegalStateException If the client is <code>null</code>
	 */
	@Override
	public @Nullable WebResourceResponse onEmptyResponse() throws IllegalStateException {
		if(client != null)
			return client.onEmptyResponse();
		else
			throw new IllegalStateException("client is null!");
	}

	/**
	 * Gets the failure response of the selected client
	 * @throws IllegalStateException If the client is <code>null</code>
	 */
	@Override
	public @Nullable WebResourceResponse onFailure(@NonNull String url) throws IllegalStateException {
		if(client != null)
			return client.onFailure(url);
		else
			throw new IllegalStateException("client is null!");
	}

	/**
	 * Gets a cachable file from the selected client
	 * @throws IllegalStateException If the client is <code>null</code>
	 */
	@Override
	public @Nullable byte[] onGetCachableFile(@NonNull String url) throws IllegalStateException {
		if(client != null)
			return client.onGetCachableFile(url);
		else
			throw new IllegalStateException("client is null!");
	}

	/**
	 * Gets a data file from the selected client
	 * @throws IllegalStateException If the client is <code>null</code>
	 */
	@Override
	public @Nullable String onGetDataFile(@NonNull String url) throws IllegalStateException {
		if(client != null)
			return client.onGetDataFile(url);
		else
			throw new IllegalStateException("client is null!");
	}

	/**
	 * Disposes all objects used in the {@link CustomHybridWebViewClient}
	 */
	@Override
	public void dispose() {

		if (clientSelector != null) {
			clientSelector.dispose();
			clientSelector = null;
		}

		if (selectorTarget != null) {
			selectorTarget.dispose();
			selectorTarget = null;
		}

		if (clientChangeEvent != null) {
			clientChangeEvent.dispose();
		}

		super.dispose();
	}

	/**
	 * An implementation of {@link WebClientSelectorTarget} for the {@link CustomHybridWebViewClient}
	 * @param <T> The parent object of the {@link CustomHybridWebViewClient}
	 */
	public static class HybridWebClientSelectorTargetImplementation<T> extends DisposableCallback<CustomHybridWebViewClient<T>> implements WebClientSelectorTarget {

		/**
		 * Initializes a new instance of {@link HybridWebClientSelectorTargetImplementation}
		 * @param value The parent {@link CustomHybridWebViewClient}
		 */
		public HybridWebClientSelectorTargetImplementation(CustomHybridWebViewClient<T> value) {
			super(value);
		}

		/**
		 * Sets the new {@link WebClient}
		 * @param webClient The new {@link WebClient}
		 */
		@Override
		public void selectClient(WebClient webClient) {
			if(webClient == null) {
				throw new IllegalArgumentException("client is null");
			}
			CustomHybridWebViewClient<T> client = getReference();
			if(client != null) {
				applyClient(client, webClient);
			}
		}

		/**
		 * Gets the instance of {@link Profile}
		 * @return The instance of {@link Profile}
		 */
		@Override
		public Profile getProfile() {
			CustomHybridWebViewClient<T> client = getReference();
			if(client != null) {
				return client.getProfile();
			}
			else {
				return null;
			}
		}
	}

	/**
	 * Applies the new {@link WebClient}
	 * @param value The parent object
	 * @param client The client to add
	 */
	public static void applyClient(CustomHybridWebViewClient value, WebClient client) {
		value.setClient(client);
	}
}
