package de.quadato.common.permission;

/**
 * contains results for checkPermission
 */
public class PermissionResult
{
	//region - fields -

	/**
	 * the permission to check
	 */
	public final String permission;

	/**
	 * the status of the permission
	 */
	public final PermissionStatus status;

	//endregion

	//region - system methods -

	/**
	 * ctor
	 */
	public PermissionResult(final String permission, final PermissionStatus status)
	{
		// Both fields are final. status is Denied, Granted or Ask as set by AppPermissions.
		this.permission = permission;
		this.status = status;
	}

	//endregion

	//region - public methods -


	public String getPermission()
	{
		return permission;
	}

	public PermissionStatus getStatus()
	{
		return status;
	}

	//endregion
}
