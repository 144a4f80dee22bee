/*
 * Base for the widget configuration screens: a paged activity whose first page lists the user
 * profiles. onResume reads the widget id, presets a cancelled result, creates the click listener
 * and rebuilds the list. Clicking an eligible row stores its profile in chosenProfile and calls
 * handleProfileClick. A subclass completes the flow by passing a WidgetConfig to
 * showStoreAndUpdateAppWidget, which stores it, refreshes the widget and returns RESULT_OK; back
 * navigation steps down one page and cancels on the first.
 */
package de.quadato.common.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.R;
import de.quadato.common.ReleaseConfig;
import de.quadato.common.Strings;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.permission.AppPermissions;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.types.PersistentSettings;
import de.quadato.common.types.ProfileOrderFiller;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.staticviewpager.StaticViewPager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public abstract class WidgetConfigActivityBase extends AppCompatActivity {

    /**
     * Click handler for profile rows. It does nothing once obj is null; otherwise it finds the
     * nearest LinearLayout ancestor through ViewUtil and acts only when that view's tag is a
     * UserProfile, the kind of tag createProfileRow sets.
     */
    public static class ProfileClickListener extends WeakOnClickListener<WidgetConfigActivityBase> {
        public ProfileClickListener(WidgetConfigActivityBase obj) { super(obj); }

        @Override
        public void onClick(@NonNull View view, @Nullable WidgetConfigActivityBase obj) {
            // no need to continue if obj is null
            if (obj == null) return;

            LinearLayout mainLayout = ViewUtil.GetParentViewOfType(LinearLayout.class, view);
            if (mainLayout != null) {
                if (mainLayout.getTag() instanceof UserProfile) {
                    obj.chosenProfile = (UserProfile) mainLayout.getTag();
                    obj.handleProfileClick();
                }
            }
        }
    }

    /**
     * Goes back one page; on the first page sets the activity result (RESULT_CANCELED) and finishes
     */
	@Override
    public void onBackPressed() {
		if (viewPager.getCurrentItem() == 0) {
			// Returning RESULT_CANCELED with the widget id tells the widget host that
			// configuration was aborted, so the host does not keep the new widget.
			setResult(RESULT_CANCELED, appWidgetId);
			finish();
		} else {
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
		}
    }

    /**
     * Recreated in each onResume and disposed in onStop; loadProfileList rebuilds the rows so they
     * use the current instance.
     */
    public ProfileClickListener profileClickListener;
    public StaticViewPager    viewPager;
    public ViewGroup       profilesContainer;
    public SnapScrollView  profilesScrollView;
	/**
	 * Read from the launching intent in onResume; every result this activity sets carries this id.
	 */
	public int appWidgetId;

    /**
     * Set by ProfileClickListener; null until an eligible row is clicked.
     */
    public UserProfile chosenProfile = null;

    public final void addProfileRow(@NonNull UserProfile profile, @NonNull List<View> stopViews, @NonNull LinearLayout.LayoutParams layoutParams) {
        View profileRow = createProfileRow(profile);
        if (profileRow != null) {
            // Hides the separator on the profile that is last in ProfilesManager order, for
            // example the one at index 2 when there are 3 profiles. This uses the manager index,
            // not the position in the displayed list.
            int profileNumber = ProfilesManager.GetInstance().indexOf(profile);
            if (ProfilesManager.GetCount() == profileNumber + 1) {
                profileRow.findViewById(R.id.seperator).setVisibility(View.GONE);
            }
            profilesContainer.addView(profileRow, layoutParams);
            // Each added row also becomes a snap stop for the scroll view.
            stopViews.add(profileRow);
        }
    }

    public final View createProfileRow(@NonNull UserProfile profile) {
        // Inflated without a parent, so the row gets its sizing from the layout params later
        // passed to addView.
        View profileRow = LayoutInflater.from(getApplicationContext()).inflate(R.layout.widget_configuration_list_row_userprofile, null, false);
        if (profileRow != null) {
            profileRow.setTag(profile);

            CustomTextView txtProfileName = profileRow.findViewById(R.id.txtProfileName);
            if (txtProfileName != null)
                txtProfileName.setText(profile.getName());

            CustomTextView txtDevice = profileRow.findViewById(R.id.txtProfileDetails);
            if (txtDevice != null)
                txtDevice.setText(profile.getDetailedInfo());

            CustomImageView iv = profileRow.findViewById(R.id.imgProfile);
            if (iv != null) iv.setImageDrawable(profile.getDeviceType().getDrawable(getApplicationContext()));

            LinearButtonLayout mainLayout = profileRow.findViewById(R.id.mainLayout);
            CustomTextView txtWarning = profileRow.findViewById(R.id.txtWarningMessage);

            // Only rows that pass both checks get the click listener; the others show a warning
            // and stay inert. Support is checked first, so an unsupported profile shows
            // widget_no_support even if it also lacks a password.
            if (!supportsWidget(profile)) {
                if (txtWarning != null)
                    txtWarning.setText(Strings.Get(R.string.widget_no_support));
            } else if (needsPassword() && !profile.hasPassword()) {
                if (txtWarning != null)
                    txtWarning.setText(Strings.Get(R.string.widget_no_password));
            } else {
                // profileClickListener must already exist here, which is why onResume creates it
                // before calling loadProfileList.
                if (mainLayout != null) mainLayout.setOnClickListener(profileClickListener);
            }
        }
        return profileRow;
    }

    public final void loadProfileList() {
        List<View> stopViews = new ArrayList<>();

        CustomImageView imgTopSymbol = findViewById(R.id.imgTopSymbol);
        // The top symbol becomes the first snap stop, ahead of all profile rows.
        if (imgTopSymbol != null) stopViews.add(imgTopSymbol);

        if (profilesContainer != null) {
            // Loads profiles on demand before any lookup if they are not loaded yet.
            if (!ProfilesManager.IsLoaded()) {
                ProfilesManager.Load(getApplicationContext());
            }
            // Clearing first lets every onResume rebuild the list without duplicate rows.
            profilesContainer.removeAllViews();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ProfilesManager manager = ProfilesManager.GetInstance();
            // Profiles are shown in the persisted order; any UUID with no matching profile is
            // skipped.
            List<UUID> orderedUuids = ProfileOrderFiller.GetUpdatedProfileOrderFromPersistence(manager);
            if (orderedUuids.size() > 0) {
                for (UUID uuid : orderedUuids) {
                    UserProfile profile = ProfilesManager.GetByUId(uuid);
                    if (profile != null) {
                        addProfileRow(profile, stopViews, layoutParams);
                    }
                }
            } else {  // fallback: if orderedUuids is empty, we do it without ordering...
                Iterator<UserProfile> iterator = manager.iterator();
                while (iterator.hasNext()) {
                    addProfileRow(iterator.next(), stopViews, layoutParams);
                }
            }
        }

        if (profilesScrollView != null) {
            // Set after all rows are added, so the scroll view snaps to the top symbol and to each
            // row in display order.
            profilesScrollView.setStopViews(stopViews.toArray(new View[0]));
            profilesScrollView.forceLayout();
        }
    }

    @CallSuper
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_configuration_viewpager);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.hide();

        viewPager       = findViewById(R.id.staticViewPager);
        profilesContainer     = findViewById(R.id.profilesScrollContent);
        profilesScrollView    = findViewById(R.id.ssvProfiles);

        CustomTextView versionCode = findViewById(R.id.versionCode);
        // Only debuggable builds show the device ABIs. API 21 and later use SUPPORTED_ABIS; older
        // versions use the two legacy CPU_ABI fields.
        if (ApplicationContextProvider.IsDebugable()) {
            TextView txtOsAbi = findViewById(R.id.txtOsAbi);
            if (txtOsAbi != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    txtOsAbi.setText(StringUtil.Join(", ", Build.SUPPORTED_ABIS));
                } else {
                    txtOsAbi.setText(StringUtil.Join(", ", Build.CPU_ABI, Build.CPU_ABI2));
                }
            }
        }
        MiscUtil.UpdateText(versionCode, ReleaseConfig.VERSION_NAME);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // request codes of the storage and audio permission requests
        switch (requestCode) {
            case AppPermissions.WRITE_EXTERNAL_STORAGE_PERMISSION: {
                // A denied permission ends here without feedback. A granted one posts an
                // access-granted ToastEvent on EventBus from a task started with Async.Start.
                if (!AppPermissions.HasPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) return;

                Async.Start(new WeakRunnable<WidgetConfigActivityBase>(this) {
                    @Override
                    public void run(@NonNull WidgetConfigActivityBase mainActivity) {
                        EventBus.getDefault().post(ToastEvent.Create(Strings.Get(R.string.access_granted)));
                    }
                });
                break;
            }
            // Handled the same way as storage; as the last case it needs no break.
            case AppPermissions.RECORD_AUDIO_PERMISSION: {
                if (!AppPermissions.HasPermission(this, android.Manifest.permission.RECORD_AUDIO)) return;
                Async.Start(new WeakRunnable<WidgetConfigActivityBase>(this) {
                    @Override
                    public void run(@NonNull WidgetConfigActivityBase mainActivity) {
                        EventBus.getDefault().post(ToastEvent.Create(Strings.Get(R.string.access_granted)));
                    }
                });
            }
        }
    }

    @CallSuper
    @Override
    public void onResume()
    {
        super.onResume();
        // Created before loadProfileList, which attaches it to the eligible rows.
        profileClickListener = new ProfileClickListener(this);
        appWidgetId = getWidgetIdFromIntent();
        // Presetting a cancelled result means that any exit other than showStoreAndUpdateAppWidget
        // reports cancellation for this widget id.
        setResult(RESULT_CANCELED, appWidgetId);
        loadProfileList();
    }

	@Override
    public void onStop()
    {
        super.onStop();
        // Released on stop; onResume creates a new one and rebuilds the rows that use it.
        if (profileClickListener != null) {
            profileClickListener.dispose();
            profileClickListener = null;
        }
    }

	/**
	 * Subclass hooks. supportsWidget and needsPassword decide which rows are clickable,
	 * handleProfileClick reacts to the chosen profile, and updateWidget redraws the widget after
	 * its config is stored.
	 */
	public abstract boolean supportsWidget(UserProfile profile);
    public abstract boolean needsPassword();
    public abstract void handleProfileClick();
	public abstract void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

    /**
     * Wraps the widget id as EXTRA_APPWIDGET_ID in the result intent, the form the widget host
     * reads.
     */
    public void setResult(int resultCode, int widgetId) {
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		setResult(resultCode, resultValue);
	}

	public final int getWidgetIdFromIntent() {
		Bundle extras = getIntent().getExtras();
		// With no extras the result is 0; with extras but no id key, it is INVALID_APPWIDGET_ID.
		int widgetId = 0;
		if (extras != null) {
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		return widgetId;
	}

	public void showStoreAndUpdateAppWidget(final WidgetConfig config) {
		// Without a valid id nothing is stored and the preset cancelled result stands.
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
			return;
		}
		// The config is stored before updateWidget runs, so the update can read it back through
		// PersistentSettings.
		PersistentSettings.SetWidgetConfig(appWidgetId, config);
		Context context = getApplicationContext();
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		updateWidget(context, widgetManager, appWidgetId);
		setResult(RESULT_OK, appWidgetId);
		finish();
	}

    public void setPageTo(int page) {
        viewPager.setCurrentItem(page);
    }
}
