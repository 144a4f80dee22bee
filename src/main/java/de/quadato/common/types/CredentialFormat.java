/*
 * Declares the length limits and allowed characters a device type sets for credentials, plus
 * checks that apply them to a user name, a password or both.
 */
package de.quadato.common.types;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/**
 * The rules a device type sets for user names and passwords.
 */
public interface CredentialFormat {
	int getMinUsernameLength();

	int getMaxUsernameLength();

	int getMinPasswordLength();

	int getMaxPasswordLength();

	@NonNull
	List<Character> getValidUsernameChars();

	@NonNull
	List<Character> getValidPasswordChars();

	boolean isValidUsername(@Nullable String username);

	boolean isValidPassword(@Nullable String password);

	/**
	 * True only when both the user name and the password pass their own checks.
	 */
	boolean isCredentialValid(@Nullable String username, @Nullable String password);
}
