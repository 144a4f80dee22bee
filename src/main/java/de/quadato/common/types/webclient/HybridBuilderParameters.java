package de.quadato.common.types.webclient;

import androidx.annotation.NonNull;

public interface HybridBuilderParameters<T> extends BuilderParameters<T> {
	/**
	 * Enables the cache bypass flag
	 * @param bypass <code>true</code> to enable; else <code>false</code>
	 * @return The <code>this</code> instance for chaining
	 */
	@NonNull HybridBuilderParameters<T> setBypassCache(boolean bypass);
}
