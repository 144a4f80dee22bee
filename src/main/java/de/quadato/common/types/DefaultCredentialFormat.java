/*
 * Offers one shared instance whose two character lists are built once in the constructor. Each
 * check tests null or empty first, then the length limits, then that every character is in the
 * allowed list.
 */
package de.quadato.common.types;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.StringUtil;

import java.util.List;

/**
 * The format of device types that set no rules of their own: 1 to 255 printable ASCII characters,
 * without spaces in the user name.
 */
public final class DefaultCredentialFormat implements CredentialFormat {
	private static final DefaultCredentialFormat Instance = new DefaultCredentialFormat();

	private final List<Character> usernameChars;
	private final List<Character> passwordChars;

	private DefaultCredentialFormat() {
		// '~' (126) minus ' ' (32) plus one gives 95 slots, one per code from space to tilde.
		// Index c - ' ' puts the space at slot 0.
		final char[] printable = new char['~' - ' ' + 1];
		for (char c = ' '; c <= '~'; c++) printable[c - ' '] = c;
		this.passwordChars = CollectionsUtil.GetReadOnlyList(printable);
		// Starting at offset 1 drops the space in slot 0, so user names get the 94 characters from
		// '!' to '~' while passwords keep all 95.
		this.usernameChars = CollectionsUtil.GetReadOnlyList(new String(printable, 1, printable.length - 1).toCharArray());
	}

	@NonNull
	public static DefaultCredentialFormat getInstance() {
		return Instance;
	}

	@Override
	public int getMinUsernameLength() {
		return 1;
	}

	@Override
	public int getMaxUsernameLength() {
		return 255;
	}

	@Override
	public int getMinPasswordLength() {
		return 1;
	}

	@Override
	public int getMaxPasswordLength() {
		return 255;
	}

	@NonNull
	@Override
	public List<Character> getValidUsernameChars() {
		return usernameChars;
	}

	@NonNull
	@Override
	public List<Character> getValidPasswordChars() {
		return passwordChars;
	}

	@Override
	public boolean isValidUsername(@Nullable String username) {
		// The empty check comes first so that length() is never called on null. With a minimum of
		// 1, the minimum-length test can only fail for values this check has already rejected.
		return !StringUtil.IsNullOrEmpty(username) && username.length() >= getMinUsernameLength() &&
				username.length() <= getMaxUsernameLength() && StringUtil.ContainsOnly(username, usernameChars);
	}

	@Override
	public boolean isValidPassword(@Nullable String password) {
		return !StringUtil.IsNullOrEmpty(password) && password.length() >= getMinPasswordLength() &&
				password.length() <= getMaxPasswordLength() && StringUtil.ContainsOnly(password, passwordChars);
	}

	@Override
	public boolean isCredentialValid(@Nullable String username, @Nullable String password) {
		// The password is checked only when the user name passes.
		return isValidUsername(username) && isValidPassword(password);
	}
}
