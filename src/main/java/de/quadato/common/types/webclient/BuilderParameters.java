package de.quadato.common.types.webclient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.ConnectionMode;

import java.util.List;

public interface BuilderParameters<T> {
	/**
	 * Sets the local host which should not be filtered
	 * @param localHost The host
	 * @return The <code>this</code> instance for chaining
	 */
	@NonNull BuilderParameters<T> setLocalHost(String localHost);

	/**
	 * Sets a list of entries which should not be filtered
	 * @param excludes The list of entries
	 * @return The <code>this</code> instance for chaining
	 */
	@NonNull BuilderParameters<T> setExcludes(@Nullable List<String> excludes);

	/**
	 * Sets a list of entries which will be whitelisted
	 * @param whiteList The list of entries
	 * @return The <code>this</code> instance for chaining
	 */
	@NonNull BuilderParameters<T> setWhiteList(List<String> whiteList);

	/**
	 * Sets a custom {@link Jsi}
	 * @param jsi The {@link Jsi}
	 * @return The <code>this</code> instance for chaining
	 */
	@NonNull BuilderParameters<T> setJsi(@Nullable Jsi jsi);

	/**
	 * Sets the default ignore list flag
	 * @param defaultIgnoreList The flag
	 * @return The <code>this</code> instance for chaining
	 */
	@NonNull BuilderParameters<T> setDefaultIgnoreList(boolean defaultIgnoreList);

	/**
	 * Sets a custom implemetation of {@link CustomWebViewClientCallbacks}
	 * @param callback The implemented {@link CustomWebViewClientCallbacks}
	 * @return The <code>this</code> instance for chaining
	 */
	@NonNull BuilderParameters<T> setCustomCallback(CustomWebViewClientCallbacks<T> callback);

	/**
	 * Sets a custom ignore list
	 * @param customIgnoreList The ignore list
	 * @return The <code>this</code> instance for chaining
	 */
	@NonNull BuilderParameters<T> setCustomIgnoreList(List<String> customIgnoreList);

	/**
	 * Sets the flag, if non-local requests are filtered
	 * @param filter <code>true</code> if only the host and local calls are allowed; else <code>false</code>
	 * @return The <code>this</code> instance for chaining
	 */
	@NonNull BuilderParameters<T> setFilterNonLocalRequests(boolean filter);

	/**
	 * Overrides the connection mode
	 * @param connectionMode The connection mode to use
	 * @return The <code>this</code> instance for chaining
	 */
	@NonNull BuilderParameters<T> overrideConnectionMode(ConnectionMode connectionMode);

	/**
	 * Enables the force locale flag
	 * @param forceLocale <code>true</code> to enable; else <code>false</code>
	 * @return The <code>this</code> instance for chaining
	 */
	@NonNull BuilderParameters<T> setForceLocale(boolean forceLocale);

	/**
	 * Enables the token intercept flag
	 * @param intercept <code>true</code> to enable; else <code>false</code>
	 * @return The <code>this</code> instance for chaining
	 */
	@NonNull BuilderParameters<T> setInterceptToken(boolean intercept);

}
