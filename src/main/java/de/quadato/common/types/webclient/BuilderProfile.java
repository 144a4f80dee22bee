package de.quadato.common.types.webclient;

import androidx.annotation.NonNull;

public interface BuilderProfile {
	/**
	 * Gets the built {@link WebProfile}
	 * @return The built {@link WebProfile}
	 */
	@NonNull WebProfile getProfile();
}
