/*
 * Displays and edits the app's settings on two pager pages. One page holds the lock password, idle
 * timeout and feature switches; the other holds a drag-reorderable list of user profiles.
 * bindSettingViews fills the widgets from InitialSettings and PersistentSettings, with saved
 * instance state taking precedence, and setupProfileList builds the grid rows in the order kept in
 * profileOrder. Saving runs from the save dialog through trySave, which validates, asks for
 * authentication when a password is already stored, and ends in saveSettings; awaitingAuth and
 * pendingBack carry that flow across callbacks. Unsaved changes are found by comparing a
 * FragmentData built from the widgets with one read from persistence, and each listener field is
 * disposed in onDestroyView.
 */
package de.quadato.lupusec.fragments.appsettings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.InitialSettings;
import de.quadato.common.LupusFragment;
import de.quadato.common.ReleaseConfig;
import de.quadato.common.Strings;
import de.quadato.common.dragdrop.FeedbackListener;
import de.quadato.common.events.AuthentificateUserEvent;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.threading.weak.view.WeakOnEditorActionListener;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.PersistentSettings;
import de.quadato.common.types.ProfileOrderFiller;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.commondialogview.WeakCommonDialogSaveListener;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.gridlayout.CellView;
import de.quadato.common.views.gridlayout.Grid;
import de.quadato.common.views.gridlayout.GridLayout;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.staticviewpager.StaticViewPager;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.common.views.textbox.PasswordBox;
import de.quadato.common.views.textbox.TextBox;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.dialogs.ReceiveImportantPushDisclaimerFragment;
import de.quadato.lupusec.dialogs.ReleaseNotesDialogFragment;
import de.quadato.lupusec.views.SliderView;
import de.quadato.lupusec.views.shutterbar.ShutterBar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

public class AppSettingsFragment extends LupusFragment implements Grid.OnCellPositionsChanged {
    public static final String simpleName = AppSettingsFragment.class.getSimpleName();
    public SwitchButton fingerprintSwitch;
    public SwitchButton showPasswordsSwitch;
    public SwitchButton inactivityLockSwitch;
    public SwitchButton screenOnSwitch;
    public SwitchButton adjustVolumeSwitch;
    public SwitchButton analyticsSwitch;
    public SwitchButton downgradeSwitch;
    public SwitchButton importantPushSwitch;
    public SwitchButton p2pSwitch;
    public SwitchButton preferIpv4Switch;
    public ShutterBar idleShutterBar;
    public CustomTextView idleTimeText;
    public CustomTextView subtitleView;
    public PasswordBox passwordBox;
    public PasswordBox confirmPasswordBox;
    public CommonDialogView saveDialog;
    public View passLayoutView;
    public LinearButtonLayout prevButtonLayout;
    public LinearButtonLayout nextButtonLayout;
    public StaticViewPager screenPager;
    /**
     * Indexed by the pager's current item: 0 is the app settings page and 1 the profile list, as
     * filled in onViewCreated.
     */
    public String[] pageTitles;
    /**
     * Profile UIDs in display order; list index i is grid row i, because the grid has one column.
     * Swaps in the grid are mirrored here by onCellsSwapped, and persistProfileOrder writes it
     * out.
     */
    public List<UUID> profileOrder;
    public GridLayout profileList;
    public SnapScrollView scrollView;
    /**
     * Set by trySave before saving or requesting authentication. onAuthenticated saves only while
     * it is true, and saveSettings clears it once settings are written.
     */
    public boolean awaitingAuth;
    /**
     * Set when a back request meets unsaved changes and the save dialog is shown. After the save
     * succeeds or is declined the fragment navigates back, while cancelSave clears it so the user
     * stays here.
     */
    public boolean pendingBack;
    public SaveClickListener saveListener;
    public TitleBarClickListener titleBarListener;
    public ListFeedbackListener listFeedbackListener;
    public ChangeSettingsPageClickListener pageClickListener;
    public EditorActionListener editorActionListener;
    public ReAuthenticationSliderListener sliderListener;
    public PasswordTextChangeListener passwordTextListener;
    public ReleaseNotesClickListener releaseNotesListener;
    public AllowPushClickListener allowPushListener;
    /**
     * Holds the persisted settings as of the last onResume, replaced with the widget state after
     * the user confirms the save dialog.
     */
    public FragmentData savedData;

    /**
     * Arguments start as an empty bundle; nothing is read from them in this class.
     */
    public static AppSettingsFragment newInstance() {
        AppSettingsFragment fragment = new AppSettingsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public AppSettingsFragment() {
        setAllowStateLoss(false);
        // Starts empty, which setupProfileList takes as the cue to load the order from persistence
        // on a fresh start.
        profileOrder = new ArrayList<>();
    }

    /**
     * Matches the switch's checked-change callback shape. It climbs two levels from the switch and
     * shows or hides the settingsLayout found under the grandparent; a missing parent at either
     * level leaves everything unchanged.
     */
    public static void updateSettingsLayoutVisibility(SwitchButton button, boolean state) {
        if (button != null) {
            View parent = (View)button.getParent();
            if (parent != null) {
                View parentParent = (View)parent.getParent();
                if (parentParent != null) {
                    MiscUtil.UpdateVisibility(parentParent.findViewById(R.id.settingsLayout), state);
                }
            }
        }
    }

    /**
     * The separator is hidden on the last row in display order. index is the grid row the view is
     * placed in.
     */
    public final void addProfileRow(UserProfile profile, int index) {
        View row = createProfileRow(profile);
        if (row != null) {
            // The last profile's row has no separator: with three profiles, index 2 satisfies 3 ==
            // 2 + 1 and its separator is set to GONE.
            if (ProfilesManager.GetCount() == index + 1) {
                row.findViewById(R.id.seperator).setVisibility(View.GONE);
            }
            // Placed in column 0 at row index, so the grid row matches the profile's position in
            // profileOrder.
            profileList.addView(row, new GridLayout.LayoutParams(GridLayout.LayoutParams.MATCH_PARENT, GridLayout.LayoutParams.MATCH_PARENT, 0, index));
        }
    }

    public final void bindSettingViews(View v, Bundle savedInstanceState) {
        // Stored idle time is in milliseconds and the slider works in whole minutes: 180000 ms
        // gives 3, and 150000 ms gives 2.5, which rounds to 3.
        int idleTimeMinutes = Math.round(InitialSettings.GetMaxIdleTime() / 60000.0f);
        boolean useAuth = InitialSettings.GetUseAuth();
        boolean showPasswords = InitialSettings.GetShowPasswords();
        boolean useFingerprint = InitialSettings.GetUseFingerPrint();
        boolean receiveImportantPushs = PersistentSettings.GetReceiveImportantPushs();
        boolean enableAnalytics = PersistentSettings.GetAnalyticsEnabled();
        boolean allowP2P = PersistentSettings.GetAllowP2P();
        boolean preferIpv4 = PersistentSettings.GetPreferIpv4();
        String password = InitialSettings.GetPassword();
        boolean keepScreenOn = PersistentSettings.GetScreenPreference();
        boolean adjustVolume = PersistentSettings.GetAdjustVolume();
        boolean downgrade = PersistentSettings.GetDowngrade();
        // Each restored value uses the persisted value as its default, so a key absent from the
        // bundle keeps the stored setting.
        if (savedInstanceState != null) {
            useAuth = savedInstanceState.getBoolean("USE_AUTH", useAuth);
            useFingerprint = savedInstanceState.getBoolean("USE_FINGERPRINT", useFingerprint);
            showPasswords = savedInstanceState.getBoolean("SHOW_PASSWORDS", showPasswords);
            // IDLE_TIME is saved in minutes by onSaveInstanceState_AppSettings, the same unit as
            // idleTimeMinutes.
            idleTimeMinutes = savedInstanceState.getInt("IDLE_TIME", idleTimeMinutes);
            password = savedInstanceState.getString("AUTH_PASSWORD", password);
            receiveImportantPushs = savedInstanceState.getBoolean("RECEIVE_IMPORTANT_PUSH", receiveImportantPushs);
            enableAnalytics = savedInstanceState.getBoolean("ENABLE_ANALYTICS", enableAnalytics);
            allowP2P = savedInstanceState.getBoolean("ALLOW_P2P", allowP2P);
            preferIpv4 = savedInstanceState.getBoolean("PREFER_IPV4", preferIpv4);
            keepScreenOn = savedInstanceState.getBoolean("KEEP_SCREEN_ON", keepScreenOn);
            adjustVolume = savedInstanceState.getBoolean("ADJUST_VOLUME", adjustVolume);
            downgrade = savedInstanceState.getBoolean("DOWNGRADE", downgrade);
        }

        passLayoutView = v.findViewById(R.id.passLayout2);
        idleTimeText = v.findViewById(R.id.txtSetTime);
        editorActionListener = new EditorActionListener(this);
        passwordBox = v.findViewById(R.id.edtPass);
        if (passwordBox != null) {
            passwordBox.setText(password);
            passwordBox.setOnEditorActionListener(editorActionListener);
            passwordTextListener = new PasswordTextChangeListener(this);
            passwordBox.setOnTextChangedListener(passwordTextListener);
        }

        // The confirmation box always starts blank with its value hidden, so after a restore the
        // user must type the password again. validatePassword only compares it while the box is
        // visible.
        confirmPasswordBox = v.findViewById(R.id.edtPass2);
        if (confirmPasswordBox != null) {
            confirmPasswordBox.setForceShowPasswordValue(PasswordBox.OverrideShowPassword.Hide);
            confirmPasswordBox.setText("");
            confirmPasswordBox.setOnEditorActionListener(editorActionListener);
        }

        fingerprintSwitch = v.findViewById(R.id.swbFingerprint);
        if (fingerprintSwitch != null) {
            fingerprintSwitch.setChecked(useFingerprint);
        }

        showPasswordsSwitch = v.findViewById(R.id.swbShowPasswords);
        if (showPasswordsSwitch != null) {
            showPasswordsSwitch.setChecked(showPasswords);
        }

        inactivityLockSwitch = v.findViewById(R.id.swbInactivityLock);
        if (inactivityLockSwitch != null) {
            // The listener is attached before the initial value is applied, so the checked state
            // can already drive the visibility of the settings layout.
            inactivityLockSwitch.setOnCheckedChangeListener(AppSettingsFragment::updateSettingsLayoutVisibility);
            inactivityLockSwitch.setChecked(useAuth);
        }

        screenOnSwitch = v.findViewById(R.id.swbScreenOn);
        if (screenOnSwitch != null) {
            screenOnSwitch.setChecked(keepScreenOn);
        }

        adjustVolumeSwitch = v.findViewById(R.id.swbAdjustAlarmVolume);
        if (adjustVolumeSwitch != null) {
            adjustVolumeSwitch.setChecked(adjustVolume);
        }

        View linearLayout = v.findViewById(R.id.infoPushLayout);
        if (linearLayout != null) {
            // Only Lupus builds show the push section. Elsewhere importantPushSwitch stays null,
            // which saveSettings stores as false and FragmentData leaves at false.
            if (MiscUtil.IsLupus()) {
                linearLayout.setVisibility(View.VISIBLE);
                importantPushSwitch = v.findViewById(R.id.swbImportantPushs);
                if (importantPushSwitch != null) {
                    importantPushSwitch.setVisibility(View.VISIBLE);
                    importantPushSwitch.setChecked(receiveImportantPushs);
                }
            }
            else {
                linearLayout.setVisibility(View.GONE);
            }
        }

        analyticsSwitch = v.findViewById(R.id.swbAnalytics);
        if (analyticsSwitch != null) {
            analyticsSwitch.setCheckedSilently(enableAnalytics);
        }

        idleShutterBar = v.findViewById(R.id.shbShutter);
        if (idleShutterBar != null) {
            sliderListener = new ReAuthenticationSliderListener(this);
            idleShutterBar.setOnValueChangedListener(sliderListener);
            // The idle timeout runs from 1 to 10 minutes; the bounds are set before the value so
            // the restored minutes land in that range.
            idleShutterBar.setMinValue(1);
            idleShutterBar.setMaxValue(10);
            idleShutterBar.setValue(idleTimeMinutes);
        }

        downgradeSwitch = v.findViewById(R.id.swbDowngrade);
        if (downgradeSwitch != null) {
            downgradeSwitch.setChecked(downgrade);
        }

        p2pSwitch = v.findViewById(R.id.swbAllowP2P);
        if (p2pSwitch != null) {
            p2pSwitch.setChecked(allowP2P);
        }

        preferIpv4Switch = v.findViewById(R.id.swbPreferIpv4);
        if (preferIpv4Switch != null) {
            preferIpv4Switch.setChecked(preferIpv4);
        }

        Button releaseNotesButton = v.findViewById(R.id.btnReleaseNotes);
        if (releaseNotesButton != null) {
            releaseNotesListener = new ReleaseNotesClickListener(this);
            releaseNotesButton.setOnClickListener(releaseNotesListener);
        }
    }

    /**
     * Builds one profile row without attaching it. The profile is kept as the row's tag, and the
     * details line depends on the device type.
     */
    public final View createProfileRow(UserProfile userProfile) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View row = inflater.inflate(R.layout.list_row_swap_userprofile, null, false);
        if (row != null) {
            row.setTag(userProfile);
            TextView profileName = row.findViewById(R.id.txtProfileName);
            if (profileName != null) {
                profileName.setText(userProfile.getName());
            }
            TextView details = row.findViewById(R.id.txtProfileDetails);
            if (details != null) {
                String text;
                switch (userProfile.getDeviceType()) {
                    case LE200:
                        // LE200 rows show the bare host when P2P is used. Otherwise they show host
                        // and port, for example host "alarm" with port 8080 gives "alarm:8080".
                        if (userProfile.isP2P()) {
                            text = userProfile.getHost();
                        }
                        else {
                            text = userProfile.getHost() + ":" + userProfile.getPort();
                        }
                        break;

                    case Lupusec:
                        text = Strings.Get(R.string.imported_profile);
                        break;

                    case LE201:
                    case LE202:
                    case LE203:
                    case LE204:
                    case LE221:
                    case LE224:
                    case LE228:
                    case LE281:

                    case XT1:
                    case XT1Plus:
                    case XT2:
                    case XT2Plus:
                    case XT3:
                    case NETHD:
                    case Recorder:
                        // The port is appended only when positive: port 0 shows just the host,
                        // while port 443 gives "host:443".
                        text = userProfile.getHost() + (userProfile.getPort() > 0 ? ":" + userProfile.getPort() : "");
                        break;
                    default:
                        // Device types not listed above fall back to the type's display name.
                        text = userProfile.getDeviceType().getDisplayName();
                        break;
                }
                details.setText(text);
            }
            TextView separator = row.findViewById(R.id.txtSeperator);
            if (separator == null || MiscUtil.GetText(details).length() <= 0 || MiscUtil.GetText(profileName).length() <= 0) {
                MiscUtil.UpdateText(profileName, "");
            }
            ImageView iconImageView = row.findViewById(R.id.imgProfile);
            if (iconImageView != null) {
                iconImageView.setImageDrawable(userProfile.getDeviceType().getDrawable(getContext()));
            }
            LinearButtonLayout rowLayout = row.findViewById(R.id.mainLayout);
        }
        return row;
    }

    public final void setupProfileList(View v, Bundle savedInstanceState) {
        TextView tv = v.findViewById(R.id.versionCode);
        // The ABI line appears only in debuggable builds.
        if (ApplicationContextProvider.IsDebugable()) {
            TextView txtOsAbi = v.findViewById(R.id.txtOsAbi);
            if (txtOsAbi != null) {
                String abi;
                // SUPPORTED_ABIS exists from Lollipop on; older systems report just the primary
                // and secondary ABI fields.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    abi = StringUtil.Join(", ", Build.SUPPORTED_ABIS);
                }
                else {
                    abi = StringUtil.Join(", ", Build.CPU_ABI, Build.CPU_ABI2);
                }
                txtOsAbi.setText(abi);
            }
        }
        if (tv != null) {
            tv.setText(ReleaseConfig.VERSION_NAME);
        }
        FragmentActivity caller = getActivity();
        // Profiles are loaded on demand, and only while the fragment is attached to an activity.
        if (!ProfilesManager.IsLoaded() && caller != null) {
            ProfilesManager.Load(caller);
        }

        LinearLayout.LayoutParams fillAll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        profileList = v.findViewById(R.id.menuList);
        ProfilesManager profiles = ProfilesManager.GetInstance();
        if (profileList != null) {
            // A single column with one row per profile and 1.5dp cell margins. The feedback
            // listener receives the grid's drag-drop manager so its startDrag can begin a drag,
            // and this fragment hears swaps through onCellsSwapped.
            final int dragMargin = ViewUtil.DpToPx(getContext(), 1.5f);
            profileList.setCellMargins(dragMargin);
            profileList.setNumColumns(1);
            profileList.setNumRows(profiles.size());
            listFeedbackListener = new ListFeedbackListener();
            profileList.setCustomFeedbackListener(listFeedbackListener);
            listFeedbackListener.setDragDropManager(profileList.getDragDropManager());
            profileList.setDragDropEnabled(true);
            profileList.setOnCellPositionsChangedListener(this);
        }

        // The order comes from the saved bundle after a restore. On a fresh start it is loaded
        // from persistence when empty, or otherwise reconciled in place with the current profiles.
        if (savedInstanceState != null) {
            profileOrder = readProfileOrder(savedInstanceState, "PROFILEORDER");
        }
        else {
            if (profileOrder.size() <= 0) {
                profileOrder = ProfileOrderFiller.GetUpdatedProfileOrderFromPersistence(profiles);
            }
            else {
                ProfileOrderFiller.UpdateProfileOrder(profileOrder, profiles);
            }
        }

        int previousRowId = 0;
        // Rows follow profileOrder. A UID with no matching profile is skipped without using up a
        // row index, so the remaining rows stay contiguous.
        if (profileOrder.size() > 0) {
            for (UUID profileUid : profileOrder) {
                UserProfile profile = ProfilesManager.GetByUId(profileUid);
                if (profile != null) {
                    addProfileRow(profile, previousRowId ++);
                }
            }
        }
        else {
            // With no order known, profiles appear in ProfilesManager's iteration order, and that
            // order is recorded so swaps and persistence have a list to work on.
            for (UserProfile profile : profiles) {
                addProfileRow(profile, previousRowId++);
                profileOrder.add(profile.getUId());
            }
        }
        // Only a fresh start writes the order back; a restore leaves the stored order alone until
        // the user confirms a save.
        if (savedInstanceState == null) {
            persistProfileOrder();
        }

    }

    /**
     * Writes the widget values to InitialSettings and PersistentSettings. With the lock on, a
     * non-empty password is required: without one an error toast is posted and the method returns
     * early, leaving awaitingAuth and pendingBack unchanged. With the lock off, the auth settings
     * are reset to defaults.
     */
    public final void saveSettings() {
        if (inactivityLockSwitch.isChecked()) {
            String text = passwordBox != null ? MiscUtil.GetText(passwordBox) : null;
            if (!StringUtil.IsNullOrEmpty(text)) {
                InitialSettings.SetUseAuth(true);
                InitialSettings.SetPassword(text);
                InitialSettings.SetShowPasswords(showPasswordsSwitch != null && showPasswordsSwitch.isChecked());
                InitialSettings.SetUseFingerprint(fingerprintSwitch != null && fingerprintSwitch.isChecked());
                // The slider holds minutes, so 5 is stored as 5 * 60000 = 300000 ms.
                InitialSettings.SetMaxIdleTime(idleShutterBar.getValue() * 60000L);
                PersistentSettings.SetScreenPreference(screenOnSwitch != null && screenOnSwitch.isChecked());
                PersistentSettings.SetAdjustVolume(adjustVolumeSwitch != null && adjustVolumeSwitch.isChecked());
                PersistentSettings.SetReceiveImportantPushs(importantPushSwitch != null && importantPushSwitch.isChecked());
                PersistentSettings.SetDowngrade(downgradeSwitch != null && downgradeSwitch.isChecked());
                PersistentSettings.SetAnalyticsEnabled(analyticsSwitch != null && analyticsSwitch.isChecked());
                PersistentSettings.SetAllowP2P(p2pSwitch != null && p2pSwitch.isChecked());
                PersistentSettings.SetPreferIpv4(preferIpv4Switch != null && preferIpv4Switch.isChecked());
            }
            else {
                EventBus.getDefault().post(ToastEvent.CreateError(R.string.password_required));
                return;
            }
        }
        else {
            // Turning the lock off also resets the widgets to match the cleared auth settings, so
            // a later hasUnsavedChanges finds no difference.
            passwordBox.setText("");
            fingerprintSwitch.setChecked(false);
            showPasswordsSwitch.setChecked(false);
            idleShutterBar.setValue(3);
            InitialSettings.SetUseAuth(false);
            InitialSettings.SetPassword("");
            InitialSettings.SetUseFingerprint(false);
            InitialSettings.SetShowPasswords(false);
            // 180000 ms is 3 minutes, the same value the slider was just set to.
            InitialSettings.SetMaxIdleTime(180000L);
            PersistentSettings.SetScreenPreference(screenOnSwitch != null && screenOnSwitch.isChecked());
            PersistentSettings.SetAdjustVolume(adjustVolumeSwitch != null && adjustVolumeSwitch.isChecked());
            PersistentSettings.SetReceiveImportantPushs(importantPushSwitch != null && importantPushSwitch.isChecked());
            PersistentSettings.SetDowngrade(downgradeSwitch != null && downgradeSwitch.isChecked());
            PersistentSettings.SetAnalyticsEnabled(analyticsSwitch != null && analyticsSwitch.isChecked());
            PersistentSettings.SetAllowP2P(p2pSwitch != null && p2pSwitch.isChecked());
            PersistentSettings.SetPreferIpv4(preferIpv4Switch != null && preferIpv4Switch.isChecked());
        }
        awaitingAuth = false;
        // A back request that opened the save dialog completes only here, after settings have
        // actually been written.
        if (pendingBack) {
            pendingBack = false;
            invokeAction("GoBackwards");
        }
    }

    @SuppressWarnings("SameParameterValue")
    public final List<UUID> readProfileOrder(Bundle instance, String key) {
        // A missing key yields an empty list. UUID.fromString throws IllegalArgumentException for
        // a string that is not a valid UUID.
        ArrayList<String> list = instance.getStringArrayList(key);
        List<UUID> result = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            for (String item : list) {
                result.add(UUID.fromString(item));
            }
        }
        return result;
    }

    /**
     * Validates and then saves, asking for authentication first when a password is already stored.
     * Focus is cleared first so the password box's current text is what gets read.
     */
    public final void trySave() {
        if (passwordBox != null) {
            passwordBox.clearFocus();
        }
        String message = null;
        // Password rules apply only while the password section is shown.
        if (isPasswordSectionVisible()) {
            message = validatePassword();
        }

        if (message == null) {
            awaitingAuth = true;
            // With no stored password there is nothing to check, so the save happens at once.
            // Otherwise the authentication event is posted and saving continues in
            // onAuthenticated.
            if (StringUtil.IsNullOrEmpty(InitialSettings.GetPassword())) {
                saveSettings();
            }
            else {
                EventBus.getDefault().post(new AuthentificateUserEvent(true));
            }
        }
        else {
            EventBus.getDefault().post(ToastEvent.CreateError(message));
        }
    }

    @SuppressWarnings("SameParameterValue")
    public final void writeProfileOrder(@NonNull Bundle outState, List<UUID> profileOrder, String key) {
        ArrayList<String> list = new ArrayList<>();
        for (UUID uid : profileOrder) {
            list.add(uid.toString());
        }
        outState.putStringArrayList(key, list);
    }

    public final void persistProfileOrder() {
        // A null or empty order is not written, so the previously stored order remains. The value
        // is the List's toString form, for example "[uid1, uid2]".
        if (profileOrder != null && !profileOrder.isEmpty()) {
            PersistentSettings.SetProfileOrderPreference(profileOrder.toString());
        }
    }

    /**
     * Focus is cleared in both password boxes before the dialog appears, so their text is settled
     * before any save reads it.
     */
    public final void showSaveDialog() {
        if (passwordBox != null) {
            passwordBox.clearFocus();
        }
        if (confirmPasswordBox != null) {
            confirmPasswordBox.clearFocus();
        }
        if (saveDialog != null) {
            saveDialog.showSaveDialog();
        }
    }

    /**
     * Returns an error message or null when the input is acceptable. The rules apply only while
     * the lock is on. A blank or whitespace-only password, or one shorter than 4 characters such
     * as "abc", is too short; "abcd" passes, and is then compared with the confirmation only if
     * that box is visible.
     */
    public final String validatePassword() {
        if (inactivityLockSwitch != null && inactivityLockSwitch.isChecked()) {
            if (passwordBox != null) {
                String pass = MiscUtil.GetText(passwordBox);
                if (StringUtil.IsNullOrWhitespace(pass) || pass.length() < 4) {
                    return Strings.Get(R.string.password_too_short);
                }
                else if (confirmPasswordBox.getVisibility() == View.VISIBLE) {
                    String repeat = MiscUtil.GetText(confirmPasswordBox);
                    if (!StringUtil.Equals(pass, repeat)) {
                        return Strings.Get(R.string.passwords_differ);
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onAuthenticated() {
        // Authentications that this fragment did not request leave settings untouched.
        if (awaitingAuth) {
            awaitingAuth = false;
            saveSettings();
        }
    }

    @Override
    public boolean onBackKeyPressed() {
        // With unsaved changes the back press is consumed, and the dialog decides whether to
        // leave. If there is no dialog, the press still does nothing.
        if (hasUnsavedChanges()) {
            if (saveDialog != null) {
                pendingBack = true;
                showSaveDialog();
            }
            return true;
        }
        return super.onBackKeyPressed();
    }

    @Override
    public void onCellsSwapped(@NonNull Grid grid, int firstCellIndex, int secondCellIndex) {
        if (profileList != null) {
            // Cell indices equal positions in profileOrder because the grid has one column. An
            // index past the list's end leaves the order unchanged.
            if (profileOrder != null && firstCellIndex < profileOrder.size() && secondCellIndex < profileOrder.size()) {
                Collections.swap(profileOrder, firstCellIndex, secondCellIndex);
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (scrollView != null) {
            scrollView.forceLayout();
        }
    }

    @Override
    public void onDestroyView() {
        // Each listener is disposed and dropped before the view goes away.
        if (pageClickListener != null) {
            pageClickListener.dispose();
            pageClickListener = null;
        }
        if (saveListener != null) {
            saveListener.dispose();
            saveListener = null;
        }
        if (titleBarListener != null) {
            titleBarListener.dispose();
            titleBarListener = null;
        }
        if (listFeedbackListener != null) {
            listFeedbackListener.dispose();
            listFeedbackListener = null;
        }
        if (sliderListener != null) {
            sliderListener.dispose();
            sliderListener = null;
        }
        if (editorActionListener != null) {
            editorActionListener.dispose();
            editorActionListener = null;
        }
        if (passwordTextListener != null) {
            passwordTextListener.dispose();
            passwordTextListener = null;
        }
        if (releaseNotesListener != null) {
            releaseNotesListener.dispose();
            releaseNotesListener = null;
        }
        if (allowPushListener != null) {
            allowPushListener.dispose();
            allowPushListener = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The disclaimer dialog appears while no choice about important pushes has been stored
        // yet.
        if (!PersistentSettings.HasReceiveImportantPushs()) {
            ReceiveImportantPushDisclaimerFragment.ShowDialog();
        }
        // savedData now reflects the persisted settings as they stand on resume.
        savedData = FragmentData.snapshot();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The settings and profile order are written before the superclass call, using the keys
        // bindSettingViews and setupProfileList read back.
        onSaveInstanceState_AppSettings(outState);
        onSaveInstanceState_ProfileSwap(outState);
        super.onSaveInstanceState(outState);
    }

    public void onSaveInstanceState_AppSettings(@NonNull Bundle outState) {
        // The keys mirror those read in bindSettingViews; IDLE_TIME is in minutes.
        outState.putBoolean("USE_AUTH", inactivityLockSwitch.isChecked());
        outState.putBoolean("USE_FINGERPRINT", fingerprintSwitch.isChecked());
        outState.putBoolean("SHOW_PASSWORDS", showPasswordsSwitch.isChecked());
        outState.putString("AUTH_PASSWORD", MiscUtil.GetText(passwordBox));
        outState.putInt("IDLE_TIME", idleShutterBar.getValue());
        outState.putBoolean("KEEP_SCREEN_ON", screenOnSwitch.isChecked());
        outState.putBoolean("ADJUST_VOLUME", adjustVolumeSwitch != null && adjustVolumeSwitch.isChecked());
        outState.putBoolean("DOWNGRADE", downgradeSwitch != null && downgradeSwitch.isChecked());
        outState.putBoolean("ENABLE_ANALYTICS", analyticsSwitch.isChecked());
        outState.putBoolean("ALLOW_P2P", p2pSwitch.isChecked());
        outState.putBoolean("PREFER_IPV4", preferIpv4Switch.isChecked());
        // Written only for Lupus builds; elsewhere the restore falls back to the persisted value.
        if (importantPushSwitch != null && MiscUtil.IsLupus()) {
            outState.putBoolean("RECEIVE_IMPORTANT_PUSH", importantPushSwitch.isChecked());
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Titles are indexed by pager page for ChangeSettingsPageClickListener.
        pageTitles = new String[] {
            Strings.Get(R.string.appsettings),
            Strings.Get(R.string.profilelist)
        };

        TitleBarView titleBar = (TitleBarView) findViewById(R.id.titleBar);
        saveDialog = (CommonDialogView) findViewById(R.id.cdvDialog);
        if (saveDialog != null) {
            saveListener = new SaveClickListener(this);
            saveDialog.setSaveListener(saveListener);
        }
        if (titleBar != null) {
            titleBarListener = new TitleBarClickListener(this);
            titleBar.setTitlebarCallback(titleBarListener);
        }

        pageClickListener = new ChangeSettingsPageClickListener(this);
        screenPager = (StaticViewPager) findViewById(R.id.svpScreenSlider);
        if (screenPager != null) {
            // Swiping is turned off, so pages change only through the previous and next buttons,
            // which also keep the subtitle in step.
            screenPager.setSwipeable(false);
        }
        subtitleView = (CustomTextView) findViewById(R.id.subtitle);
        prevButtonLayout = (LinearButtonLayout) findViewById(R.id.btlPrevView);
        if (prevButtonLayout != null) {
            prevButtonLayout.setOnClickListener(pageClickListener);
        }
        nextButtonLayout = (LinearButtonLayout) findViewById(R.id.btlNextView);
        if (nextButtonLayout != null) {
            nextButtonLayout.setOnClickListener(pageClickListener);
        }

        // Settings widgets are bound immediately, while the profile list is built in a posted
        // runnable that receives the view it was created with.
        bindSettingViews(view, savedInstanceState);
        postSafe(new WeakRunnable<View>(view) {
            @Override
            public void run(@NonNull View reference) {
                setupProfileList(reference, savedInstanceState);
            }
        });

        if (ReleaseConfig.DEBUG) {
            MiscUtil.UpdateVisibility(findViewById(R.id.debugLayout), true);
            MiscUtil.UpdateVisibility(findViewById(R.id.debugContent), true);
        }

        allowPushListener = new AllowPushClickListener(this);
        LinearButtonLayout pushLayout = (LinearButtonLayout) findViewById(R.id.pushLayout);
        if (pushLayout != null) {
            pushLayout.setOnClickListener(allowPushListener);
        }
        // Runs last so the views set up above are included.
        ViewUtil.AutoGenerateViewIds(view);
    }

    public final FragmentData captureFragmentData() {
        return new FragmentData(this);
    }

    /**
     * Compares the current widgets against the persisted settings read fresh on each call. For
     * example, moving the slider from 3 to 5 minutes makes time differ, so this returns true.
     */
    public final boolean hasUnsavedChanges() {
        FragmentData data = FragmentData.snapshot();
        return !captureFragmentData().equals(data);
    }

    public final boolean isPasswordSectionVisible() {
        // Relies on passLayoutView having been looked up in bindSettingViews.
        return passLayoutView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent and not attached, so the fragment manager adds the returned
        // view itself.
        return inflater.inflate(R.layout.screen_slider_appsettings, null, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void onSaveInstanceState_ProfileSwap(@NonNull Bundle outState) {
        writeProfileOrder(outState, profileOrder, "PROFILEORDER");
    }

    // Five taps within a second reveal the debug section.
    public static class AllowPushClickListener extends WeakOnClickListener<AppSettingsFragment> implements Runnable {
        /**
         * Counts taps in the current one-second window; run resets it.
         */
        public final AtomicInteger clickCount;

        public AllowPushClickListener(AppSettingsFragment reference) {
            super(reference);
            clickCount = new AtomicInteger(0);
        }

        @Override
        public void onClick(@NonNull View view, @Nullable AppSettingsFragment r) {
            // The first tap schedules the reset one second later. Taps at 0, 0.2, 0.4, 0.6 and 0.8
            // s reach 5 and show the debug layout. A sixth tap in the same window does nothing,
            // and the next tap after the reset starts a new window.
            int count = clickCount.incrementAndGet();
            if (count == 5) {
                if (r != null) {
                    MiscUtil.UpdateVisibility(r.findViewById(R.id.debugLayout), true);
                }
            }
            else if (count == 1) {
                view.postDelayed(this, 1000L);
            }
        }

        @Override
        public void run() {
            clickCount.set(0);
        }
    }

    public static class PasswordTextChangeListener extends DisposableCallback<AppSettingsFragment> implements TextBox.OnTextChangedListener {
        public PasswordTextChangeListener(AppSettingsFragment reference) {
            super(reference);
        }

        @Override
        public @Nullable String onTextChanged(@NonNull TextBox view, @NonNull String text) {
            AppSettingsFragment r = getReference();
            // The confirmation section appears once the password box holds any text, and this
            // listener never hides it again.
            if (r != null && text.length() != 0 && r.passLayoutView != null && r.passLayoutView.getVisibility() != View.VISIBLE) {
                r.passLayoutView.setVisibility(View.VISIBLE);
            }
            return null;
        }
    }

    /**
     * A comparable set of settings values, built either from the widgets or from persistence, with
     * time in whole minutes in both cases.
     */
    public static class FragmentData implements Serializable {
        private List<UUID> profileOrder;
        private boolean useAuth;
        private boolean fingerprint;
        private boolean screenOn;
        private boolean showPass;
        private boolean adjust;
        private String password;
        private int time;
        private boolean receive;
        private boolean p2p;
        private boolean downgrade;
        private boolean analytics;
        private boolean ipv4;

        public FragmentData() {
        }

        /**
         * A missing view leaves its field at the default: false, 0 or null. The order is copied so
         * later swaps in the fragment do not change this record.
         */
        public FragmentData(AppSettingsFragment r) {
            if (r != null) {
                if (r.screenOnSwitch != null) {
                    screenOn = r.screenOnSwitch.isChecked();
                }
                if (r.importantPushSwitch != null) {
                    // Counts as checked only in Lupus builds.
                    receive = MiscUtil.IsLupus() && r.importantPushSwitch.isChecked();
                }
                if (r.inactivityLockSwitch != null) {
                    useAuth = r.inactivityLockSwitch.isChecked();
                }
                if (r.fingerprintSwitch != null) {
                    fingerprint = r.fingerprintSwitch.isChecked();
                }
                if (r.passwordBox != null) {
                    password = MiscUtil.GetText(r.passwordBox);
                }
                if (r.idleShutterBar != null) {
                    time = r.idleShutterBar.getValue();
                }
                if (r.showPasswordsSwitch != null) {
                    showPass = r.showPasswordsSwitch.isChecked();
                }
                if (r.adjustVolumeSwitch != null) {
                    adjust = r.adjustVolumeSwitch.isChecked();
                }
                if (r.downgradeSwitch != null) {
                    downgrade = r.downgradeSwitch.isChecked();
                }
                if (r.analyticsSwitch != null) {
                    analytics = r.analyticsSwitch.isChecked();
                }
                if (r.p2pSwitch != null) {
                    p2p = r.p2pSwitch.isChecked();
                }
                if (r.preferIpv4Switch != null) {
                    ipv4 = r.preferIpv4Switch.isChecked();
                }
                if (r.profileOrder != null) {
                    profileOrder = new ArrayList<>(r.profileOrder);
                }
            }
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof FragmentData)) return false;
            FragmentData that = (FragmentData) o;
            // Every field takes part, and password is compared null-safely.
            return profileOrder.equals(that.profileOrder)
                && p2p == that.p2p
                && analytics == that.analytics
                && receive == that.receive
                && useAuth == that.useAuth
                && fingerprint == that.fingerprint
                && screenOn == that.screenOn
                && showPass == that.showPass
                && time == that.time
                && adjust == that.adjust
                && downgrade == that.downgrade
                && ipv4 == that.ipv4
                && Objects.equals(password, that.password);
        }

        @Override
        public int hashCode() {
            // Uses the same fields as equals, so equal instances hash alike.
            return Objects.hash(profileOrder, useAuth, fingerprint, screenOn, password, showPass, time, adjust, receive, downgrade, analytics, p2p, ipv4);
        }

        public static FragmentData snapshot() {
            FragmentData data = new FragmentData();
            data.profileOrder = ProfileOrderFiller.GetProfileOrderFromPersistence();
            data.useAuth = InitialSettings.GetUseAuth();
            data.showPass = InitialSettings.GetShowPasswords();
            data.fingerprint = InitialSettings.GetUseFingerPrint();
            // Rounded the same way as in bindSettingViews, so an unchanged slider compares equal
            // to the stored milliseconds.
            data.time = Math.round(InitialSettings.GetMaxIdleTime() / 60000.0f);
            data.receive = PersistentSettings.GetReceiveImportantPushs();
            data.password = InitialSettings.GetPassword();
            data.screenOn = PersistentSettings.GetScreenPreference();
            data.adjust = PersistentSettings.GetAdjustVolume();
            data.downgrade = PersistentSettings.GetDowngrade();
            data.analytics = PersistentSettings.GetAnalyticsEnabled();
            data.p2p = PersistentSettings.GetAllowP2P();
            data.ipv4 = PersistentSettings.GetPreferIpv4();
            return data;
        }
    }

    public static class ReleaseNotesClickListener extends WeakOnClickListener<AppSettingsFragment> {
        public ReleaseNotesClickListener(AppSettingsFragment reference) {
            super(reference);
        }

        @Override
        public void onClick(@NonNull View view, @Nullable AppSettingsFragment r) {
            // Shows the release notes dialog, passing true; the fragment reference is not needed.
            ReleaseNotesDialogFragment.ShowDialog(true);
        }
    }

    public static class EditorActionListener extends WeakOnEditorActionListener<AppSettingsFragment> {
        public EditorActionListener(AppSettingsFragment reference) {
            super(reference);
        }

        @Override
        public boolean onEditorAction(@NonNull TextView view, int actionId, @Nullable KeyEvent keyEvent, @Nullable AppSettingsFragment r) {
            if (r != null) {
                // Done hides the keyboard, and clears focus from the password box when the action
                // came from inside it.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    if (ViewUtil.IsParentOf(view, r.passwordBox)) {
                        r.passwordBox.clearFocus();
                    }
                }
                else if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // The parent is checked because the edit text sits inside the PasswordBox with
                    // id edtPass. Next from there moves focus to the confirmation box.
                    View parent = (View)view.getParent();
                    if (parent.getId() == R.id.edtPass) {
                        r.confirmPasswordBox.requestFocus();
                    }
                }
            }
            // Returning false lets the default editor action handling run as well.
            return false;
        }
    }

    @SuppressLint("SetTextI18n")
    public static class ReAuthenticationSliderListener extends DisposableCallback<AppSettingsFragment> implements SliderView.OnValueChangedListener {
        /**
         * The slider value at the start of a drag, held until the drag stops.
         */
        public Integer pendingValue;

        public ReAuthenticationSliderListener(AppSettingsFragment reference) {
            super(reference);
        }

        @Override
        public void onTracking(SliderView v, int value) {
            if (v instanceof ShutterBar) {
                AppSettingsFragment f = getReference();
                if (f != null && f.idleTimeText != null) {
                    // The label follows the finger during a drag, for example "7" followed by the
                    // minutes unit.
                    f.idleTimeText.setText(value + Strings.Get(R.string.unit_min));
                }
            }
        }

        @Override
        public boolean onValueChanged(SliderView v, int value, boolean isFromUser) {
            if (v instanceof ShutterBar) {
                AppSettingsFragment f = getReference();
                if (f != null && f.idleTimeText != null) {
                    f.idleTimeText.setText(value + Strings.Get(R.string.unit_min));
                    // Reports true only when the label was updated.
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onStartTracking(SliderView v) {
            pendingValue = v.getValue();
        }

        @Override
        public void onStopTracking(SliderView v) {
            if (pendingValue != null) {
                AppSettingsFragment f = getReference();
                if (f != null && f.idleTimeText != null) {
                    // When the drag stops, the label shows the value captured when tracking began,
                    // and the stored value is then cleared.
                    f.idleTimeText.setText(Integer.toString(pendingValue) + Strings.Get(R.string.unit_min));
                }
                pendingValue = null;
            }
        }
    }

    public static class ListFeedbackListener extends FeedbackListener.SimpleFeedbackListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(@NonNull View view, @NonNull MotionEvent event) {
            // A drag starts only on a single-finger down that the base listener did not handle, on
            // a cell that allows drag-drop, and inside the swap handle's bounds relative to the
            // cell. For example, a handle at (300, 10) sized 48 by 48 accepts x from 300 to 348
            // and y from 10 to 58.
            if (!super.onTouch(view, event) && event.getAction() == MotionEvent.ACTION_DOWN && event.getPointerCount() == 1) {
                if (view instanceof CellView) {
                    CellView cellView = (CellView) view;
                    if (cellView.evaluateAllowDragDropPredicate()) {
                        View v = cellView.findViewById(R.id.btlSwapProfile);
                        if (v != null) {
                            Point p = ViewUtil.GetRelativePosition(cellView, v);
                            if (p != null && event.getX() >= p.x && event.getX() <= p.x + v.getWidth() && event.getY() >= p.y && event.getY() <= p.y + v.getHeight()) {
                                startDrag(view);
                                // Consuming the touch keeps it from also reaching the row's own
                                // click handling.
                                return true;
                            }
                        }
                    }
                }
            }
            return false;
        }
    }

    public static class TitleBarClickListener extends WeakOnTitlebarClickListener<AppSettingsFragment> {
        public TitleBarClickListener(AppSettingsFragment reference) {
            super(reference);
        }

        @Override
        public void onSaveClick(@NonNull View view, @Nullable AppSettingsFragment r) {
            if (r != null && r.saveDialog != null) {
                // The save button always goes through the dialog rather than saving directly.
                r.showSaveDialog();
            }
        }

        @Override
        public void onBackClick(@NonNull View view, @Nullable AppSettingsFragment r) {
            if (r != null) {
                // With unsaved changes, leaving waits for the dialog's outcome. Otherwise it
                // navigates back at once, skipping the back-key path.
                if (r.hasUnsavedChanges() && r.saveDialog != null) {
                    r.pendingBack = true;
                    r.showSaveDialog();
                }
                else {
                    r.invokeAction("GoBackwards");
                }
            }
        }
    }

    public static class ChangeSettingsPageClickListener extends WeakOnClickListener<AppSettingsFragment> {
        public ChangeSettingsPageClickListener(AppSettingsFragment reference) {
            super(reference);
        }

        @Override
        public void onClick(@NonNull View view, @Nullable AppSettingsFragment r) {
            if (r != null && r.screenPager != null) {
                int currentItem = r.screenPager.getCurrentItem();
                // The child count serves as the page count, so with two pages lastItem is 1.
                int lastItem = r.screenPager.getChildCount() - 1;
                boolean isLast = false;
                if (view.getId() == R.id.btlPrevView) {
                    if (currentItem > 0) {
                        // From page 1, previous moves to 0; on page 0 it does nothing.
                        r.screenPager.setCurrentItem(--currentItem);
                    }
                }
                else if (view.getId() == R.id.btlNextView && currentItem < lastItem) {
                    // From page 0 with two pages, next moves to 1. Then the previous button is
                    // enabled and the next button disabled, since 1 >= 1.
                    r.screenPager.setCurrentItem(++currentItem);
                }
                else {
                    currentItem = 0;
                }

                if (r.subtitleView != null) {
                    // The subtitle follows the page through pageTitles.
                    r.subtitleView.setText(r.pageTitles[currentItem]);
                }

                if (r.prevButtonLayout != null) {
                    r.prevButtonLayout.setEnabled(currentItem > 0);
                }
                if (r.nextButtonLayout != null && r.screenPager != null) {
                    isLast = currentItem >= r.screenPager.getChildCount() - 1;
                    r.nextButtonLayout.setEnabled(!isLast);
                }
            }
        }
    }

    public static class SaveClickListener extends WeakCommonDialogSaveListener<AppSettingsFragment> {
        public SaveClickListener(AppSettingsFragment reference) {
            super(reference);
        }

        @Override
        public void confirmSave(@NonNull CommonDialogView view, @Nullable AppSettingsFragment r, @NonNull CommonDialogView.SavePurpose purpose) {
            if (r != null) {
                // When a password is stored, trySave only requests authentication, so settings may
                // be written later in onAuthenticated. The profile order and savedData are updated
                // right away either way.
                r.trySave();
                r.persistProfileOrder();
                r.savedData = r.captureFragmentData();
            }
            // The dialog closes even when validation failed and an error toast was posted.
            view.hideSaveDialog();
        }

        @Override
        public void cancelSave(@NonNull CommonDialogView view, @Nullable AppSettingsFragment r, @NonNull CommonDialogView.SavePurpose purpose) {
            if (r != null) {
                // Cancelling keeps the user on this screen, so a later save must not navigate
                // back.
                r.pendingBack = false;
            }
            super.cancelSave(view, r, purpose);
        }

        @Override
        public void declineSave(@NonNull CommonDialogView view, @Nullable AppSettingsFragment r, @NonNull CommonDialogView.SavePurpose purpose) {
            if (r != null) {
                if (r.pendingBack) {
                    // Declining leaves without saving when the dialog was opened by a back
                    // request; otherwise it only closes.
                    r.invokeAction("GoBackwards");
                }
            }
            view.hideSaveDialog();
        }
    }
}
