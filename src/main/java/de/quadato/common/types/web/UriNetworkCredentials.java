/*
 * Adds an authentication method to NetworkCredentials and includes it in equality and hashing.
 */
package de.quadato.common.types.web;

import androidx.annotation.NonNull;

import de.quadato.common.util.MiscUtil;

import java.util.Objects;

public class UriNetworkCredentials extends NetworkCredentials {
	public AuthMethod authMethod;

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof UriNetworkCredentials)) {
			return false;
		}
		final UriNetworkCredentials cred = (UriNetworkCredentials) obj;
		if (getAuthMethod() != cred.getAuthMethod()) {
			return false;
		}
		return super.equals(cred);
	}

	/**
	 *
	 * @return The authentication method or {@link AuthMethod#Unknown}
	 */
	@NonNull
	public AuthMethod getAuthMethod() {
		AuthMethod result = authMethod;
		if (result == null) {
			// An unset method is derived: None while the credentials are empty, otherwise Unknown.
			result = isEmpty() ? AuthMethod.None : AuthMethod.Unknown;
		}
		return result;
	}

	public void setAuthMethod(AuthMethod authMethod) {
		// Null becomes Unknown. None blanks name and password, so a None method never keeps
		// credentials.
		this.authMethod = MiscUtil.GetValueOrDefault(authMethod, AuthMethod.Unknown);
		if (UriNetworkCredentials.this.authMethod == AuthMethod.None) {
			setUsername("");
			setPassword("");
		}
	}

    @Override
    public int hashCode() {
        // Hashes only the effective method, which equal objects always share.
        return Objects.hash(getAuthMethod());
    }
}
