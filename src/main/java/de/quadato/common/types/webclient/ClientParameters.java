package de.quadato.common.types.webclient;

import androidx.annotation.NonNull;

public interface ClientParameters {
	/**
	 * Sets the use cache flag
	 * @param useCache <code>true</code> if the cache should be used; else <code>false</code>
	 * @return The <code>this</code> instance for chaining
	 */
	@NonNull ClientParameters useCache(boolean useCache);
}
