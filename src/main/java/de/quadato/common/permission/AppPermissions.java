/*
 * Static helpers around the Android runtime-permission APIs, each with an Activity or a Fragment
 * form. Status checks sort a permission into Granted, or, when not granted, into Ask if the
 * rationale should be shown and Denied otherwise. Request helpers first drop permissions that are
 * already granted, so the system prompt only lists what is missing. The dialog helpers return true
 * at once when access already exists; otherwise they start a request or show PermissionsDialog and
 * return false, so the real outcome arrives later in the caller's result callback under the given
 * request code. Nothing is stored between calls.
 */
package de.quadato.common.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import de.quadato.common.ModalService;
import de.quadato.common.R;
import de.quadato.common.Strings;
import de.quadato.common.dialogs.PermissionsDialog;
import de.quadato.common.threading.ParametrizedCallable;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.util.CollectionsUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * provides permission helpers
 */
public class AppPermissions
{
	//region - public constants -

	public static final int APP_HIBERNATION_REQUEST = 1157;

	/**
	 * Request codes 1151 to 1157 are all distinct, so one result handler can tell the requests
	 * apart; MODAL_OVERLAY_PERMISSION is the code the overlay settings helpers in this class pass
	 * to startActivityForResult.
	 */
	public static final int APP_PERMISSIONS_DIALOG = 1155;

	public static final int CAMERA_PERMISSION = 1153;

	public static final int INITIAL_PERMISSIONS_REQUEST = 1156;

	public static final int MODAL_OVERLAY_PERMISSION = 1154;

	public static final int RECORD_AUDIO_PERMISSION = 1152;

	public static final int WRITE_EXTERNAL_STORAGE_PERMISSION = 1151;

	//endregion

	//region - public methods -

	/**
	 * checks the status of given permission
	 */
	@NonNull
	public static PermissionResult CheckPermission(final Activity activity,
	                                               final String permission)
	{
		// check if activity is supplied
		if (activity == null)
		{
			throw new IllegalArgumentException("activity is null");
		}

		// checkSelfPermission reports either granted or denied, so any non-granted result is then
		// split further by the rationale check.
		if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
		{
			// shouldShowRequestPermissionRationale is true after the user has denied a request
			// once, and false both before the first request and after "don't ask again".
			if (ActivityCompat
					.shouldShowRequestPermissionRationale(activity, permission))
			{
				return new PermissionResult(permission, PermissionStatus.Ask);
			}

			// A permission that was never requested also lands here, because its rationale flag is
			// still false.
			return new PermissionResult(permission, PermissionStatus.Denied);
		}

		return new PermissionResult(permission, PermissionStatus.Granted);
	}

	/**
	 * checks the status of given permissions
	 */
	@NonNull
	public static PermissionResult[] CheckPermissions(final Activity activity,
	                                                  final String... permissions)
	{
		// check if activity is supplied
		if (activity == null)
		{
			throw new IllegalArgumentException("activity is null");
		}

		// Results keep the input order, one entry per argument, so duplicates give duplicate
		// entries and an empty argument list gives an empty array.
		final List<PermissionResult> items = new ArrayList<>();

		for (final String permission : permissions)
		{
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
			{
				if (ActivityCompat
						.shouldShowRequestPermissionRationale(activity, permission))
				{
					items.add(new PermissionResult(permission, PermissionStatus.Ask));
				}
				else
				{
					items.add(new PermissionResult(permission, PermissionStatus.Denied));
				}
			}
			else
			{
				items.add(new PermissionResult(permission, PermissionStatus.Granted));
			}
		}

		return items.toArray(new PermissionResult[0]);
	}

	/**
	 * helper method to request all permissions which are not granted yet
	 */
	public static void ForcedRequestPermissions(final Fragment fragment, final int requestCode, final String... permissions)
	{
		// check if fragment is supplied
		if (fragment == null)
		{
			throw new IllegalArgumentException("fragment is null");
		}

		// A fragment that is not attached has no activity; the method then returns without
		// requesting anything.
		final FragmentActivity context = fragment.getActivity();

		if (context != null)
		{
			final List<String> perms = new ArrayList<>();
			for (final String permission : permissions)
			{
				// Unlike RequestPermissions, there is no rationale filter here, so every
				// non-granted permission is requested, including ones never asked before.
				if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
				{
					perms.add(permission);
				}
			}

			// When everything is already granted, no request is sent and no result callback
			// follows.
			if (perms.size() > 0)
			{
				fragment.requestPermissions(perms.toArray(new String[0]), requestCode);
			}
		}
	}

	/**
	 * returns all permissions
	 */
	@Nullable
	public static String[] GetAppPermissions(final Activity activity)
	{
		// The result is the manifest's requested permissions, or null when the activity is null or
		// the package lookup throws; PackageInfo.requestedPermissions is itself null when the
		// manifest declares none.
		PackageInfo info = null;

		if (activity != null)
		{
			try
			{
				info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
			}
			catch (final PackageManager.NameNotFoundException ex)
			{
				ex.printStackTrace();
			}
		}

		return info != null ? info.requestedPermissions : null;
	}

	/**
	 * returns all requested permissions which are known android permissions
	 */
	@Nullable
	public static String[] GetAppPermissions(final Fragment fragment)
	{
		PackageInfo info = null;
		final FragmentActivity context;

		// The assignment inside the condition reads the activity once; a null fragment or a
		// detached one leaves info null and the method returns null.
		if (fragment != null && (context = fragment.getActivity()) != null)
		{
			try
			{
				info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			}
			catch (final PackageManager.NameNotFoundException ex)
			{
				ex.printStackTrace();
			}
		}

		String[] permissions = null;
		if (info != null)
		{
			final List<String> requestedPermissions = CollectionsUtil.GetReadOnlyList(info.requestedPermissions);
			// Reflection over the public fields of Manifest.permission yields the platform
			// permission names; a field that cannot be read or cast to String maps to null instead
			// of throwing.
			final List<String> rawAppPermissions = CollectionsUtil.Select(Manifest.permission.class.getFields(), new ParametrizedCallable<String, Field>()
			{
				@Override
				public String call(final Field field)
				{
					try
					{
						return (String) field.get(null);
					}
					catch (final Throwable ignored)
					{
						return null;
					}
				}
			});
			// Only requested permissions matching a platform constant are kept, so a custom
			// permission the app declares itself, having no Manifest.permission field, is dropped
			// from the result.
			final Collection<String> appPermissions = CollectionsUtil.Where(requestedPermissions, requestedPermission -> containsPermission(rawAppPermissions, requestedPermission));
			permissions = appPermissions.toArray(new String[0]);
		}

		return permissions;
	}

	/**
	 * checks if given context has required permission
	 *
	 * @throws IllegalArgumentException when context is not supplied
	 */
	public static boolean HasPermission(final Context context, final String permission)
	{
		// check if context is supplied
		if (context == null)
		{
			throw new IllegalArgumentException("context is null");
		}

		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * helper method to request overlay permission
	 */
	public static boolean RequestOverlayPermissionWithDialog(final Activity activity,
	                                                         @StringRes final int resourceId,
	                                                         final int requestCode)
	{
		// check if activity is supplied
		if (activity == null)
		{
			throw new IllegalArgumentException("activity is null");
		}

		// When ModalService.HasPermission reports true, no dialog is shown and true is returned.
		if (ModalService.HasPermission())
		{
			return true;
		}

		// The overlay settings screen exists from API 23 (M); on older versions nothing is shown
		// and false is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// When the runnable handed to the dialog is run, it opens the overlay settings for the
			// activity given at construction.
			final WeakRunnable<Activity> finishRunnable = new WeakRunnable<Activity>(activity)
			{
				@Override
				public void run(@NonNull final Activity reference)
				{
					showOverlayPermissionActivity(reference);
				}
			};

			// The message joins three texts with blank lines (two CRLF pairs): the general
			// explanation, the caller's resourceId text, and the hint.
			PermissionsDialog.ShowDialog(activity,
										 Strings.Get(R.string.permission_dialog_title),
										 Strings.Get(R.string.permission_dialog_text) + "\r\n\r\n" + Strings
												 .Get(resourceId) + "\r\n\r\n" + Strings.Get(R.string.permission_hint),
										 finishRunnable);
		}

		// False is also returned after showing the dialog; if the settings screen is opened, its
		// outcome reaches the activity's onActivityResult under MODAL_OVERLAY_PERMISSION.
		return false;
	}

	/**
	 * helper method to request permission
	 */
	public static void RequestPermission(final Activity activity,
	                                     final int requestCode,
	                                     final String permission)
	{
		// check if activity is supplied
		if (activity == null)
		{
			throw new IllegalArgumentException("activity is null");
		}

		// Only a permission that is not yet granted is requested, so a granted one triggers no
		// prompt and no result callback.
		if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(activity, new String[]
													{
															permission
													}, requestCode);
		}
	}

	/**
	 * helper method to request several permissions at once
	 */
	public static void RequestPermissions(final Activity activity,
	                                      final int requestCode,
	                                      final String... permissions)
	{
		// check if activity is supplied
		if (activity == null)
		{
			throw new IllegalArgumentException("activity is null");
		}

		final List<String> perms = new ArrayList<>();
		for (final String permission : permissions)
		{
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
			{
				// Only permissions whose rationale flag is true are requested: for CAMERA never
				// asked and RECORD_AUDIO denied once, only RECORD_AUDIO is sent.
				if (ActivityCompat
						.shouldShowRequestPermissionRationale(activity, permission))
				{
					perms.add(permission);
				}
			}
		}

		if (perms.size() > 0)
		{
			ActivityCompat.requestPermissions(activity, perms.toArray(new String[0]), requestCode);
		}
	}

	/**
	 * helper method to request permission
	 */
	public static boolean RequestPermissionsWithDialog(final Activity activity,
	                                                   final String permission,
	                                                   @StringRes final int resourceId,
	                                                   final int requestCode)
	{
		// check if activity is supplied
		if (activity == null)
		{
			throw new IllegalArgumentException("activity is null");
		}

		// True only when access already exists; every other path returns false and leaves the
		// outcome to a later callback.
		if (HasPermission(activity, permission))
		{
			return true;
		}

		final PermissionResult result = CheckPermission(activity, permission);

		// Ask leads to the system prompt; Denied, which also covers a permission never requested,
		// leads to the explanatory dialog instead.
		if (result.getStatus() == PermissionStatus.Ask)
		{
			RequestPermission(activity, requestCode, permission);
		}
		else
		{
			// This ShowDialog overload gets no runnable, so closing the dialog starts no further
			// action from this code.
			PermissionsDialog.ShowDialog(activity,
										 Strings.Get(R.string.permission_dialog_title),
										 Strings.Get(R.string.permission_dialog_text) + "\r\n\r\n" + Strings
												 .Get(resourceId) + "\r\n\r\n" + Strings.Get(R.string.permission_hint));
		}

		return false;
	}

	/**
	 * opens the overlay permission settings
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public static void startOverlaySettings(final Activity reference)
	{
		// Callers must ensure API 23 or higher (see TargetApi); the dialog helpers check this
		// before the runnable can reach here.
		if (reference != null)
		{
			final String packageName = reference.getPackageName();
			final Intent intent = new Intent();
			intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
			// The "package:" URI makes the settings screen open on this app's own overlay switch
			// rather than the full list.
			intent.setData(Uri.parse("package:" + packageName));
			reference.startActivityForResult(intent, MODAL_OVERLAY_PERMISSION);
		}
	}

	/**
	 * opens the overlay permission settings
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public static void startOverlaySettingsFromFragment(final Fragment fragment)
	{
		if (fragment != null)
		{
			final Activity activity = fragment.getActivity();
			// A detached fragment has no activity and no package name to build the URI, so nothing
			// is started.
			if (activity != null)
			{
				final String packageName = activity.getPackageName();
				final Intent intent = new Intent();
				intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
				intent.setData(Uri.parse("package:" + packageName));
				// Starting through the fragment routes the result to the fragment's
				// onActivityResult rather than the activity's.
				fragment.startActivityForResult(intent, MODAL_OVERLAY_PERMISSION);
			}
		}
	}

	/**
	 * checks if given activity has required permission
	 *
	 * @throws IllegalArgumentException when activity is not supplied
	 */
	public static boolean HasPermission(final Activity activity, final String permission)
	{
		// check if activity is supplied
		if (activity == null)
		{
			throw new IllegalArgumentException("activity is null");
		}

		return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * helper method to request permission
	 */
	public static void RequestPermission(final Fragment fragment,
	                                     final int requestCode,
	                                     final String permission)
	{
		// check if fragment is supplied
		if (fragment == null)
		{
			throw new IllegalArgumentException("fragment is null");
		}

		final FragmentActivity context = fragment.getActivity();

		if (context != null && ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
		{
			fragment.requestPermissions(new String[]
											{
													permission
											}, requestCode);
		}
	}

	/**
	 * checks if given fragment has required permission
	 *
	 * @throws IllegalArgumentException when fragment is not supplied
	 */
	public static boolean HasPermission(final Fragment fragment, final String permission)
	{
		// check if fragment is supplied
		if (fragment == null)
		{
			throw new IllegalArgumentException("fragment is null");
		}

		final FragmentActivity activity = fragment.getActivity();
		// A detached fragment yields false rather than an exception, since there is no activity to
		// check against.
		return activity != null && ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * checks if given activity has all required permissions
	 */
	public static boolean HasPermission(final Activity activity, final String[] permissions)
	{
		// check if activity is supplied
		if (activity == null)
		{
			throw new IllegalArgumentException("activity is null");
		}

		// Stops at the first permission not granted; an empty array returns true.
		for (final String permission : permissions)
		{
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * helper method to request several permissions at once
	 */
	public static void RequestPermissions(final Fragment fragment,
	                                      final int requestCode,
	                                      final String... permissions)
	{
		// check if fragment is supplied
		if (fragment == null)
		{
			throw new IllegalArgumentException("fragment is null");
		}

		final FragmentActivity context = fragment.getActivity();

		if (context != null)
		{
			final List<String> perms = new ArrayList<>();
			for (final String permission : permissions)
			{
				if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
				{
					// Same rationale filter as the activity version, so permissions never
					// requested before are skipped.
					if (ActivityCompat
							.shouldShowRequestPermissionRationale(fragment.getActivity(), permission))
					{
						perms.add(permission);
					}
				}
			}

			if (perms.size() > 0)
			{
				fragment.requestPermissions(perms.toArray(new String[0]), requestCode);
			}
		}
	}

	/**
	 * helper method to request permission
	 */
	public static boolean RequestPermissionsWithDialog(final Fragment fragment,
	                                                   final String permission,
	                                                   @StringRes final int resourceId,
	                                                   final int requestCode)
	{
		// check if fragment is supplied
		if (fragment == null)
		{
			throw new IllegalArgumentException("fragment is null");
		}

		if (HasPermission(fragment, permission))
		{
			return true;
		}

		// For a detached fragment HasPermission returned false, and CheckPermission then throws
		// IllegalArgumentException because getActivity is null.
		final PermissionResult result = CheckPermission(fragment.getActivity(), permission);

		if (result.getStatus() == PermissionStatus.Ask)
		{
			RequestPermission(fragment, requestCode, permission);
		}
		else
		{
			// The dialog is built with the fragment's context, which is null when the fragment is
			// detached.
			PermissionsDialog.ShowDialog(fragment.getContext(),
										 Strings.Get(R.string.permission_dialog_title),
										 Strings.Get(R.string.permission_dialog_text) + "\r\n\r\n" + Strings
												 .Get(resourceId) + "\r\n\r\n" + Strings.Get(R.string.permission_hint));
		}

		return false;
	}

	/**
	 * helper method to request overlay permission
	 */
	public static boolean RequestOverlayPermissionWithDialog(final Fragment fragment,
	                                                         @StringRes final int resourceId,
	                                                         final int requestCode)
	{
		// check if fragment is supplied
		if (fragment == null)
		{
			throw new IllegalArgumentException("fragment is null");
		}

		if (ModalService.HasPermission())
		{
			return true;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{

			// When the runnable handed to the dialog is run, it opens the overlay settings through
			// this fragment, so the result is delivered to the fragment.
			final WeakRunnable<Fragment> finishRunnable = new WeakRunnable<Fragment>(fragment)
			{
				@Override
				public void run(@NonNull final Fragment reference)
				{
					showOverlayPermissionFragment(reference);
				}
			};

			PermissionsDialog.ShowDialog(fragment.getActivity(),
										 Strings.Get(R.string.permission_dialog_title),
										 Strings.Get(R.string.permission_dialog_text) + "\r\n\r\n" + Strings
												 .Get(resourceId) + "\r\n\r\n" + Strings.Get(R.string.permission_hint),
										 finishRunnable);
		}

		return false;
	}

	/**
	 * Called by the activity dialog runnable; it just forwards to startOverlaySettings.
	 */
	public static void showOverlayPermissionActivity(final Activity reference)
	{
		startOverlaySettings(reference);
	}

	/**
	 * Called by the fragment dialog runnable; it just forwards to
	 * startOverlaySettingsFromFragment.
	 */
	public static void showOverlayPermissionFragment(final Fragment reference)
	{
		startOverlaySettingsFromFragment(reference);
	}

	public static boolean containsPermission(final List<String> rawAppPermissions, final String requestedPermission)
	{
		// A null list or a null name gives false instead of an exception; null entries in the list
		// never match a non-null name.
		return requestedPermission != null && rawAppPermissions != null && rawAppPermissions.contains(requestedPermission);
	}

	//endregion

}
