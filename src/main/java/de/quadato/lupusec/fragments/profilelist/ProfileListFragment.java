/*
 * Shows the saved user profiles as tappable rows in a snap-scrolling list, followed by an
 * add-profile row, and rebuilds that list on every resume, either in the persisted order or in the
 * manager's own order. Each static listener class gets the fragment back as a nullable argument or
 * reference. It finds the UserProfile stored as the row's tag and then logs in, opens the profile
 * editor, or changes the default profile. The listeners are created in onViewCreated before
 * onResume builds rows that use them, and they are disposed in onDestroyView. Debug builds also
 * show the device ABIs and a button that wipes the WebView and image caches on a background
 * executor.
 */
package de.quadato.lupusec.fragments.profilelist;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.LupusFragment;
import de.quadato.common.ReleaseConfig;
import de.quadato.common.Strings;
import de.quadato.common.core.ssl.CertificatePinningProvider;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.p2p.IceConnectionManager;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.PersistentSettings;
import de.quadato.common.types.ProfileOrderFiller;
import de.quadato.common.types.imageloader.ImageLoader;
import de.quadato.common.types.profile.FirmwareVersion;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.profile.settings.MenuConfig;
import de.quadato.common.types.webclient.WebViewCache;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.bottommenu.BottomMenuView;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.dialogs.ReceiveImportantPushDisclaimerFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class ProfileListFragment extends LupusFragment
{
	public static final String TAG = ProfileListFragment.class.getSimpleName();

	public BottomMenuView bottomMenuView;

	/**
	 * Every construction resets the logged-in flag, including newInstance and any re-creation
	 * through this no-argument constructor, so landing on this list counts as logged out.
	 */
	public ProfileListFragment()
	{
		ProfilesManager.SetLoggedIn(false);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// The root is inflated without attaching it, so the fragment machinery adds it to the
		// container.
		return inflater.inflate(R.layout.profilelist_screen, container, false);
	}

	//region ButtonListeners
	public static class ChangeDefaultProfileClickListener extends WeakOnClickListener<ProfileListFragment>
	{
		public ChangeDefaultProfileClickListener(ProfileListFragment context)
		{
			super(context);
		}

		@Override
		public void onClick(@NonNull View view, @Nullable ProfileListFragment context)
		{
			if(context != null)
			{
				// The row's LinearLayout is reached from the clicked view and must carry the
				// UserProfile tag that createProfileRow set on the row; any other tag makes the
				// click a no-op.
				LinearLayout profileLayout = ViewUtil.GetParentViewOfType(LinearLayout.class, view);
				if(profileLayout != null && profileLayout.getTag() instanceof UserProfile)
				{
					UserProfile profile = (UserProfile)profileLayout.getTag();
					if(profile != null)
					{
						// The previous default is read before ChangeDefaultProfile runs so that
						// both rows get refreshed; otherwise the old row would keep its check mark
						// next to the new one.
						UserProfile oldDefaultProfil = ProfilesManager.GetDefaultProfile();
						ProfilesManager.ChangeDefaultProfile(profile);

						if(oldDefaultProfil != null)
							refreshDefaultProfileIcon(context, oldDefaultProfil);

						refreshDefaultProfileIcon(context, profile);
					}
				}
			}
		}
	}

	public static class ProfileClickListener extends WeakOnClickListener<ProfileListFragment>
	{
		public ProfileClickListener(ProfileListFragment context)
		{
			super(context);
		}

		@Override
		public void onClick(@NonNull View view, @Nullable ProfileListFragment context)
		{
			LinearLayout profileListRow = ViewUtil.GetParentViewOfType(LinearLayout.class, view);
			if(profileListRow != null && profileListRow.getTag() instanceof UserProfile)
			{
				UserProfile profile = (UserProfile)profileListRow.getTag();
				// Unlike the default-profile listener, the row lookup runs even when the fragment
				// is already gone; only the login call is skipped.
				if(context != null && profile != null)
					loginProfile(context, profile);
			}
		}
	}

	public static class ProfileConfigClickListener extends WeakOnClickListener<ProfileListFragment>
	{
		public ProfileConfigClickListener(ProfileListFragment context)
		{
			super(context);
		}

		@Override
		public void onClick(@NonNull View view, @Nullable ProfileListFragment context)
		{
			LinearLayout profileListRow = ViewUtil.GetParentViewOfType(LinearLayout.class, view);
			if(profileListRow != null && profileListRow.getTag() instanceof UserProfile)
			{
				UserProfile profile = (UserProfile)profileListRow.getTag();
				if(context != null && profile != null)
					onProfileConfigClicked(context, profile);
			}
		}
	}

	public static class AddProfileClickListener extends WeakOnClickListener<ProfileListFragment>
	{
		public AddProfileClickListener(ProfileListFragment context)
		{
			super(context);
		}

		@Override
		public void onClick(@NonNull View view, @Nullable ProfileListFragment context)
		{
			// Navigation goes through the named action handled by invokeAction rather than through
			// a direct fragment transaction.
			if(context != null)
				context.invokeAction("GotoNewProfile");
		}
	}
	//endregion

	public static class OnTopChangedListener extends DisposableCallback<ProfileListFragment> implements SnapScrollView.OnTopChangedListener
	{
		public OnTopChangedListener(ProfileListFragment context)
		{
			super(context);
		}

		@Override
		public void onTopChanged(boolean isOnTop)
		{
			// Shows the bottom menu only while the list is scrolled to the top and hides it at any
			// other scroll position; nothing happens once the reference is gone.
			ProfileListFragment parent = getReference();
			if(parent != null)
			{
				if(isOnTop && getBottomMenuView(parent) != null)
					getBottomMenuView(parent).show();
				else if(getBottomMenuView(parent) != null)
					getBottomMenuView(parent).hide();
			}
		}
	}

	public SnapScrollView snapScrollView;
	public ViewGroup profileContainer;
	public ChangeDefaultProfileClickListener changeDefaultProfileClickListener;
	public ProfileClickListener profileClickListener;
	public ProfileConfigClickListener profileConfigClickListener;
	public AddProfileClickListener addProfileClickListener;
	public OnTopChangedListener onTopChangedListener;

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// All listeners must exist before onResume, because createProfileRow attaches these exact
		// instances to every row it inflates.
		onTopChangedListener = new OnTopChangedListener(this);
		profileClickListener = new ProfileClickListener(this);
		profileConfigClickListener = new ProfileConfigClickListener(this);
		addProfileClickListener = new AddProfileClickListener(this);
		changeDefaultProfileClickListener = new ChangeDefaultProfileClickListener(this);
		profileContainer = findViewById(R.id.profilesScrollContent);

		snapScrollView = findViewById(R.id.ssvProfiles);
		snapScrollView.setScrolledToTopListener(onTopChangedListener);

		TextView versionView = findViewById(R.id.versionCode);
		// The ABI line is filled only in debuggable builds.
		if(ApplicationContextProvider.IsDebugable())
		{
			TextView abiView = findViewById(R.id.txtOsAbi);
			if(abiView != null)
			{
				// SUPPORTED_ABIS exists from API 21 on; older devices fall back to the two legacy
				// CPU_ABI fields.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					abiView.setText(StringUtil.Join(", ", Build.SUPPORTED_ABIS));
				else
					abiView.setText(StringUtil.Join(", ", Build.CPU_ABI, Build.CPU_ABI2));
			}
		}

		if(versionView != null)
			versionView.setText(ReleaseConfig.VERSION_NAME);

		bottomMenuView = findViewById(R.id.bottomMenuView);
		if(bottomMenuView != null)
			bottomMenuView.setConfig(new MenuConfig());

		if(ApplicationContextProvider.IsDebugable())
		{
			clearCacheButton = findViewById(R.id.btnClearCache);
			if(clearCacheButton != null)
			{
				// A listener left over from an earlier view is reused, but onDestroyView nulls it,
				// so each new view normally gets a fresh one.
				if(clearCacheClickListener == null)
					clearCacheClickListener = new ClearCacheClickListener(this);

				clearCacheButton.setOnClickListener(clearCacheClickListener);
				clearCacheButton.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Turns off forced portrait for this screen each time it starts.
		setForcePortrait(false);
	}

	public final void addProfileRow(@NonNull UserProfile profile, @NonNull List<View> clickableViews, @NonNull LinearLayout.LayoutParams layoutParams, boolean isLastRow)
	{
		View profileRow = createProfileRow(profile);
		if(profileRow != null)
		{
			// Only the final profile row hides its separator, so no divider appears between the
			// last profile and the add-profile row.
			if(isLastRow)
			{
				View seperatorView = profileRow.findViewById(R.id.seperator);
				seperatorView.setVisibility(View.GONE);
			}

			profileContainer.addView(profileRow, layoutParams);
			// Each added row is also collected as a snap stop for the scroll view.
			clickableViews.add(profileRow);
		}
	}

	public final View createProfileRow(@NonNull UserProfile profile)
	{
		// Inflated without a parent, so the row has no layout params until addProfileRow supplies
		// them.
		View row = LayoutInflater.from(getContext()).inflate(R.layout.list_row_userprofile, null, false);
		if(row == null)
			return null;

		row.setTag(profile);
		TextView txtViewName = row.findViewById(R.id.txtProfileName);
		if(txtViewName != null)
			txtViewName.setText(profile.getName());

		TextView txtView = row.findViewById(R.id.txtProfileDetails);
		if(txtView != null)
		{
			String deviceDetails;
			// Picks the second line by device type. In the first group the port is omitted for P2P
			// profiles. In the second group it is shown only when positive: port 0 gives just the
			// host, port 443 gives host:443. Imported profiles show a fixed string, and any other
			// type shows its display name.
			switch(profile.getDeviceType())
			{
				case XT1Plus:
				case XT2Plus:
				case XT3:
				case XT4:
				case LE200:
					if(profile.isP2P())
						deviceDetails = profile.getHost();
					else
						deviceDetails = profile.getHost() + ":" + profile.getPort();
					break;
				case XT1:
				case XT2:
				case NETHD:
				case Recorder:
				case LE201:
				case LE202:
				case LE203:
				case LE204:
				case LE221:
				case LE228:
				case LE232:
				case LE224:
				case LE281:
					if(profile.getPort() > 0)
						deviceDetails = profile.getHost() + ":" + profile.getPort();
					else
						deviceDetails = profile.getHost();
					break;
				case Lupusec:
					deviceDetails = Strings.Get(R.string.imported_profile);
					break;
				default:
					deviceDetails = profile.getDeviceType().getDisplayName();
					break;
			}
			txtView.setText(deviceDetails);
		}

		ImageView imgDeviceType = row.findViewById(R.id.imgProfile);
		if(imgDeviceType != null)
			imgDeviceType.setImageDrawable(profile.getDeviceType().getDrawable(getContext()));

		LinearButtonLayout editClickableLayout = row.findViewById(R.id.mainLayout);
		if(editClickableLayout != null)
			editClickableLayout.setOnClickListener(profileClickListener);

		LinearButtonLayout defaultClickableLayout = row.findViewById(R.id.btlDefaultProfile);
		if(defaultClickableLayout != null)
			defaultClickableLayout.setOnClickListener(changeDefaultProfileClickListener);

		ImageView checkboxView = row.findViewById(R.id.imgDefaultProfile);
		if(checkboxView != null)
		{
			// An auto-login profile is drawn as the default with a check. Otherwise the unchecked
			// icon is mutated before tinting, so the grey tint stays on this copy and not on the
			// drawable's shared state.
			if(profile.isAutoLogin())
			{
				checkboxView.setImageResource(R.drawable.menu_check);
			}
			else
			{
				Drawable icon = ContextCompat.getDrawable(checkboxView.getContext(), R.drawable.menu_uncheck);
				if(icon != null)
				{
					icon = icon.mutate();
					DrawableCompat.setTint(icon, 0xFF979797);
				}
				checkboxView.setImageDrawable(icon);
			}
		}

		LinearButtonLayout settingsClickableLayout = row.findViewById(R.id.btlSettings);
		if(settingsClickableLayout != null)
			settingsClickableLayout.setOnClickListener(profileConfigClickListener);
		return row;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if(ApplicationContextProvider.IsDebugable())
			IceConnectionManager.Log();

		// The disclaimer dialog comes back on every resume until the setting has been stored.
		if(!PersistentSettings.HasReceiveImportantPushs())
		{
			ReceiveImportantPushDisclaimerFragment.ShowDialog();
		}

		List<View> clickableViews = new ArrayList<>();

		ImageView topSymbol = findViewById(R.id.imgTopSymbol);
		if(topSymbol != null)
			clickableViews.add(topSymbol);

		if(profileContainer != null)
		{
			// Profiles are loaded lazily, right before the first time they are read.
			if(!ProfilesManager.IsLoaded())
				ProfilesManager.Load(requireActivity());

			// The whole list is rebuilt on each resume; without clearing it, rows would pile up on
			// every return to this screen.
			profileContainer.removeAllViews();

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ProfilesManager profilesManager = ProfilesManager.GetInstance();

			List<UUID> persistedSorting = ProfileOrderFiller.GetUpdatedProfileOrderFromPersistence(profilesManager);
			if(persistedSorting.size() > 0)
			{
				// The count starts at the list size and is decremented only when a profile row is
				// actually added. With three resolvable UUIDs the checks see 2, 1, 0, so only the
				// third row is flagged as last.
				int count = persistedSorting.size();
				for(UUID profileUUID : persistedSorting)
				{
					UserProfile profile = ProfilesManager.GetByUId(profileUUID);
					if(profile == null)
						continue;

					addProfileRow(profile, clickableViews, layoutParams, --count == 0);
				}
			}
			else
			{
				// Without a persisted order, the manager's own order is used, and a row is last
				// when its index plus one equals the count. With two profiles, indexes 0 and 1
				// give false, then true.
				for(UserProfile profile : profilesManager)
				{
					int profilePosition = ProfilesManager.GetInstance().indexOf(profile);
					addProfileRow(profile, clickableViews, layoutParams, ProfilesManager.GetCount() == profilePosition + 1);
				}
			}

			// The add-profile row always comes after every profile row.
			NewProfileRow newProfileView = new NewProfileRow(getContext());
			if(profileContainer != null)
			{
				newProfileView.setOnClickListener(addProfileClickListener);
				profileContainer.addView(newProfileView, layoutParams);
				clickableViews.add(newProfileView);
			}
		}

		if(snapScrollView != null)
		{
			// The stop views are the top symbol, then each profile row, then the add-profile row,
			// in the order they appear on screen.
			snapScrollView.setStopViews(clickableViews.toArray(new View[0]));
			snapScrollView.forceLayout();
		}
	}

	@Override
	public boolean onBackKeyPressed()
	{
		return false;
	}

	public final void gotoProfileEdit(@Nullable UserProfile profile)
	{
		// The editor receives the profile's UUID as a string, or null when no profile is given.
		invokeAction("GotoProfileEdit", profile != null ? profile.getUId().toString() : null);
	}

	public static void updateDefaultProfileIcon(@Nullable ProfileListFragment context, @Nullable UserProfile profile)
	{
		if(context != null && profile != null && context.getView() != null)
		{
			// findViewWithTag compares tags with equals, so the row tagged with this profile in
			// createProfileRow is found; the icon logic mirrors createProfileRow.
			View profileRow = context.getView().findViewWithTag(profile);
			if(profileRow != null)
			{
				ImageView checkboxView = profileRow.findViewById(R.id.imgDefaultProfile);
				if(checkboxView != null)
				{
					if(profile.isAutoLogin())
					{
						checkboxView.setImageResource(R.drawable.menu_check);
					}
					else
					{
						Drawable icon = ContextCompat.getDrawable(checkboxView.getContext(), R.drawable.menu_uncheck);
						if(icon != null)
						{
							icon = icon.mutate();
							DrawableCompat.setTint(icon, 0xFF979797);
						}
						checkboxView.setImageDrawable(icon);
					}
				}
			}
		}
	}

	public static ProfileListFragment newInstance()
	{
		ProfileListFragment fragment = new ProfileListFragment();
		// The arguments are an empty Bundle, so the fragment carries no startup parameters.
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// After a rotation or other configuration change, the bottom menu and the snap layout are
		// recomputed for the new dimensions.
		if(bottomMenuView != null)
			bottomMenuView.recalculate();

		if(snapScrollView != null)
			snapScrollView.forceLayout();
	}

	//region ClearCache
	public Button clearCacheButton;
	public ClearCacheClickListener clearCacheClickListener;

	@Override
	public void onDestroyView()
	{
		// Each listener is disposed and nulled before super runs, so a click or scroll callback
		// that arrives late no longer reaches this fragment.
		if(clearCacheClickListener != null)
		{
			clearCacheClickListener.dispose();
			clearCacheClickListener = null;
		}
		if(addProfileClickListener != null)
		{
			addProfileClickListener.dispose();
			addProfileClickListener = null;
		}
		if(profileClickListener != null)
		{
			profileClickListener.dispose();
			profileClickListener = null;
		}
		if(profileConfigClickListener != null)
		{
			profileConfigClickListener.dispose();
			profileConfigClickListener = null;
		}
		if(changeDefaultProfileClickListener != null)
		{
			changeDefaultProfileClickListener.dispose();
			changeDefaultProfileClickListener = null;
		}
		if(onTopChangedListener != null)
		{
			onTopChangedListener.dispose();
			onTopChangedListener = null;
		}
		super.onDestroyView();
	}

	public static class ClearCacheClickListener extends WeakOnClickListener<ProfileListFragment>
	{
		public ClearCacheClickListener(ProfileListFragment fragment)
		{
			super(fragment);
		}

		@Override
		public void onClick(@NonNull View view, @Nullable ProfileListFragment fragment)
		{
			if(fragment != null)
			{
				// Pinned certificates are cleared right away on the main thread; only the cache
				// wipe goes to the background, with the activity passed as its Context.
				CertificatePinningProvider.Clear();
				new ClearCacheTask(fragment).executeOnExecutor(Executors.ASYNC_EXECUTOR, fragment.getActivity());
			}
		}
	}

	public static class ClearCacheTask extends SimpleAsyncTask<ProfileListFragment, Context>
	{
		public ClearCacheTask(ProfileListFragment reference)
		{
			super(reference);
		}

		@Override
		public boolean initialize(@Nullable ProfileListFragment reference)
		{
			// Disables the button while the wipe runs so it cannot be started twice; returns false
			// when the fragment is gone.
			if(reference != null)
			{
				if(getClearCacheButton(reference) != null)
					getClearCacheButton(reference).setEnabled(false);
				return true;
			}
			return false;
		}

		@Override
		public boolean runInBackground(@Nullable ProfileListFragment context, @NonNull Context... args)
		{
			// Needs exactly one non-null Context argument; otherwise the task reports failure
			// without touching any cache.
			if(context == null || args.length != 1 || args[0] == null)
				return false;

			Context appContext = args[0];
			// Every listed WebView cache version is wiped first, then every listed image cache
			// version.
			for(FirmwareVersion lngCacheId : WebViewCache.ListCacheVersions(appContext))
				WebViewCache.WipeCache(appContext, lngCacheId);

			for(UUID guidCacheId : ImageLoader.ListCacheVersions(appContext))
				ImageLoader.WipeCache(appContext, guidCacheId);

			return true;
		}

		@Override
		public void runOnMainThread(boolean isSuccess, @Nullable ProfileListFragment context)
		{
			// The toast goes out through the EventBus even if the fragment no longer exists; the
			// button is re-enabled only when it still does.
			if(isSuccess)
				EventBus.getDefault().post(ToastEvent.Create("Cache cleared successfully."));
			else
				EventBus.getDefault().post(ToastEvent.CreateError("Clearing cache failed."));

			if(context != null && getClearCacheButton(context) != null)
				getClearCacheButton(context).setEnabled(true);
		}
	}

	/**
	 * Used by the nested static classes, which get the fragment only as a parameter.
	 */
	public static Button getClearCacheButton(ProfileListFragment context)
	{
		return context.clearCacheButton;
	}

	public static BottomMenuView getBottomMenuView(ProfileListFragment context)
	{
		return context.bottomMenuView;
	}
	// endregion

	public static void refreshDefaultProfileIcon(ProfileListFragment context, UserProfile profile)
	{
		// Called by ChangeDefaultProfileClickListener for both the old and the new default
		// profile.
		updateDefaultProfileIcon(context, profile);
	}

	public static void onProfileConfigClicked(ProfileListFragment context, UserProfile profile)
	{
		// Opens the editor for the profile whose settings button was tapped.
		context.gotoProfileEdit(profile);
	}

	public static void loginProfile(ProfileListFragment context, UserProfile profile)
	{
		// Login itself is left to invokeLogin in the base fragment.
		context.invokeLogin(profile);
	}
}
