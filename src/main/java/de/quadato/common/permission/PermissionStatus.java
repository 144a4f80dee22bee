package de.quadato.common.permission;

/**
 * enumeration containing all possible permission results
 */
public enum PermissionStatus
{
	/**
	 * permission denied
	 */
	Denied,

	/**
	 * permission granted
	 */
	Granted,

	/**
	 * permission not granted, a rationale should be shown
	 */
	Ask
}
