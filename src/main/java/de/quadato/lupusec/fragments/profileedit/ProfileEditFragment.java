/*
 * Runs the screen for creating or editing one device profile. onCreate loads a working copy into
 * ProfileEditFragmentData. It also takes a FragmentData snapshot as the baseline that
 * hasUnsavedChanges compares against. Back navigation, the title bar and the save and delete
 * dialogs all meet in the shared pendingSave and saveSucceeded flags. A save runs validateAndSave
 * inside SaveProfileTask, then re-baselines the snapshot and may navigate away. QR scanning goes
 * from the scan button through the camera permission check to onActivityResult, which checks the
 * code against the selected device type before writing it into the form. Each listener holds the
 * fragment weakly and is disposed in onDestroyView.
 */
package de.quadato.lupusec.fragments.profileedit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.LupusFragment;
import de.quadato.common.ModuleLoader;
import de.quadato.common.Strings;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.permission.AppPermissions;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.threading.weak.view.WeakAdapterViewOnItemSelectedListener;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.threading.weak.view.WeakOnTouchListener;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.p2p.QRCode;
import de.quadato.common.types.p2p.integrator.IntentIntegrator;
import de.quadato.common.types.p2p.integrator.IntentResult;
import de.quadato.common.types.profile.AggregateDefinition;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfileSelection;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.commondialogview.WeakCommonDialogSaveListener;
import de.quadato.common.widget.WidgetProviderBase;
import de.quadato.lupusec.R;
import de.quadato.lupusec.databinding.ProfileEditScreenBinding;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/**
 * The view-dependent members need onCreate and onCreateView to have run first, because binding and
 * profileData are null until then.
 */
public class ProfileEditFragment extends LupusFragment {

    public static final String logTag = ProfileEditFragment.class.getSimpleName();

    /**
     * Argument key for the profile id. An empty string means a new profile is being created; any
     * other value must be UUID text.
     */
    private static final String PROFILE_ID_ARG = "PROFILE_ID";

    /**
     * The cast picks the UUID overload, which stores an empty id, so onCreate enters create mode.
     */
    public static ProfileEditFragment newInstance() {
        return newInstance((UUID) null);
    }

    public static ProfileEditFragment newInstance(UUID id) {

        // A null id becomes an empty string rather than a missing argument, so onCreate always
        // finds the key.
        return newInstance(id == null
                ? ""
                : id.toString());
    }

    /**
     * A non-empty id is later parsed with UUID.fromString, which throws IllegalArgumentException
     * for text that is not a UUID.
     */
    public static ProfileEditFragment newInstance(@NonNull String id) {
        ProfileEditFragment fragment = new ProfileEditFragment();
        Bundle args = new Bundle();
        args.putString(PROFILE_ID_ARG, id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * These static helpers post an error toast on the EventBus. onActivityResult passes them as
     * method references to postSafeDelayed.
     */
    public static void showInvalidCodeLengthError() {
        EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.invalid_qr_code_length)));
    }

    public static void showInvalidQrError() {
        EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.invalid_qr_code_length)));
    }

    public static void showWrongModelError() {
        EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.wrongModel)));
    }

    public static void showInvalidLengthError() {
        EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.invalid_qr_code_length)));
    }

    /**
     * Assigned in onCreateView; clearInputFocus and the listeners dereference it without a null
     * check.
     */
    public ProfileEditScreenBinding binding;
    /**
     * Working form state bound to the layout. Saving reads its fields, and the spinner and QR scan
     * write into it.
     */
    public ProfileEditFragmentData profileData;
    /**
     * Snapshot of the form at load time or at the last successful save. hasUnsavedChanges and the
     * widget rename check both compare against it.
     */
    public FragmentData initialData;

    /**
     * True when the save dialog was opened by leaving the screen, so confirming or declining also
     * navigates away. False when it was opened by the title bar save button, so a confirmed save
     * stays on the screen.
     */
    public boolean pendingSave;
    /**
     * When true, buildFragmentData forces ssl to false. In that case hasPortField also keeps the
     * optional port only for types with a positive QR code port.
     */
    public boolean isLocked;
    /**
     * Set by SaveProfileTask on the main thread. Once true, leaving the screen goes to the profile
     * list instead of simply going back.
     */
    public boolean saveSucceeded;

    /**
     * Password taken from a scanned XT-family QR code. The next successful save writes it into the
     * profile and clears it. While set, a Lupus build counts it as an unsaved change.
     */
    public String pendingXmppPass = null;

    /**
     * Listeners are kept in fields only so onDestroyView can dispose them and release their
     * fragment references.
     */
    public TitleBarClickListener titleBarListener;
    public SaveClickListener saveListener;
    public DeleteClickListener deleteListener;
    public FocusCatcherTouchListener focusCatcherListener;
    public DeviceTypeSpinnerSelectionListener deviceTypeListener;
    public ScanButtonClickListener scanButtonListener;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // A null result means this activity result is not a scan, and it is ignored.
        final IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if (scanResult != null) {

            if (scanResult.getContents() != null) {

                // The text is trimmed before any checks, so surrounding whitespace never affects
                // length validation.
                String scannedCode = scanResult.getContents().trim();
                if (!StringUtil.IsNullOrWhitespace(scannedCode)) {

                    String code = scannedCode;
                    // For a "u=" prefixed payload, the code is the text between index 2 and the
                    // first ';', or the end if there is none. For example, "u=ABC;x=1" and "u=ABC"
                    // both yield "ABC".
                    if (scannedCode.startsWith("u=")) {

                        int separatorIndex = scannedCode.indexOf(";");
                        code = scannedCode.substring(2, separatorIndex < 0 ? scannedCode.length() : separatorIndex);
                    }

                    if (ApplicationContextProvider.IsDebugable()) {
                        new StringBuilder().append("Scanned code: ").append(scannedCode.trim());
                    }

                    // Validation depends on the device type already chosen in the form, so the
                    // type must be set before scanning.
                    final DeviceType deviceType = profileData.getType();
                    switch (deviceType) {

                        // XT-family codes are parsed as a full user profile instead of being used
                        // raw. The uid comes from the parsed host, and the case returns early so
                        // the raw code is never written.
                        case XT1Plus:
                        case XT2Plus:
                        case XT3:
                        case XT4: {

                            UserProfile userProfile = null;
                            try {

                                // Any parse exception is only printed; the null check below turns
                                // it into the invalid QR toast.
                                userProfile = UserProfile.FromQrCode(code);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (userProfile == null) {
                                // Error toasts are posted through postSafeDelayed with a 200 ms
                                // delay, and the uid field keeps its previous value.
                                postSafeDelayed(ProfileEditFragment::showInvalidQrError, 200);
                            }
                            else {

                                // A code for a different model than the one selected is rejected
                                // rather than switching the form's type.
                                if (userProfile.getDeviceType() != profileData.getType()) {
                                    postSafeDelayed(ProfileEditFragment::showWrongModelError, 200);
                                }
                                else {

                                    // An empty password in the code does not overwrite one already
                                    // held from an earlier scan.
                                    if (!StringUtil.IsNullOrEmpty(userProfile.getXmppPass())) {
                                        pendingXmppPass = userProfile.getXmppPass();
                                    }

                                    profileData.setUid(userProfile.getHost());
                                }
                            }

                            return;
                        }

                        // LE200 needs more than 16 characters: a 16-character code is rejected and
                        // a 17-character one is accepted.
                        case LE200: {

                            if (code.length() <= 16) {
                                postSafeDelayed(ProfileEditFragment::showInvalidCodeLengthError, 200);
                                return;
                            }

                            break;
                        }

                        // These types need exactly 15 characters, so both 14 and 16 are rejected.
                        case LE201:
                        case Recorder:

                        case LE202:

                        case LE221:
                        case LE224:
                        case LE232:
                        case LE203:
                        case LE204:
                        case LE281:
                        case LE228: {

                            if (code.length() != 15) {
                                postSafeDelayed(ProfileEditFragment::showInvalidLengthError, 200);
                                return;
                            }

                            break;
                        }
                    }

                    // Reached for LE codes that passed their length check and for any type not
                    // listed in the switch, which takes the code unchecked.
                    profileData.setUid(code);
                }
            }
            else {

                ApplicationContextProvider.IsDebugable();
            }
        }
    }

    @Override
    public boolean onBackKeyPressed() {

        // An open save dialog is closed first, so back never stacks navigation on top of a visible
        // dialog.
        if (binding.cdvDialog.isSaveDialogShown()) {
            binding.cdvDialog.hideSaveDialog();
            return true;
        }

        final boolean needsSave = hasUnsavedChanges();
        // Unsaved edits turn back into a save prompt. pendingSave makes the dialog's answer leave
        // the screen afterwards.
        if (needsSave) {
            pendingSave = true;
            clearInputFocus();
            binding.cdvDialog.showSaveDialog();
            return true;
        }

        // After a save on this screen, back goes to the profile list rather than to the previous
        // screen.
        if (saveSucceeded) {

            invokeAction("GotoProfileList");
            return true;
        }

        return super.onBackKeyPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String profileId = null;
        Bundle args = getArguments();
        if (args != null) {
            profileId = args.getString(PROFILE_ID_ARG);
        }

        // Creating a new one
        if (StringUtil.IsNullOrEmpty(profileId)) {
            profileData = new ProfileEditFragmentData();
        }
        // Actually editing one
        else {
            // The profile manager is looked up by the parsed id, and the form is built from
            // UserProfile.Clone of that entry.
            UUID id = UUID.fromString(profileId);
            profileData = new ProfileEditFragmentData(UserProfile.Clone(ProfilesManager.GetByUId(id)));
        }

        // The baseline is taken after profileData is filled, so a freshly opened form reports no
        // unsaved changes.
        initialData = this.buildFragmentData();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching, as onCreateView requires. profileData from onCreate is bound
        // as the layout's data.
        binding = DataBindingUtil.inflate(inflater, R.layout.profile_edit_screen, container, false);
        binding.setData(profileData);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {

        // Each listener is disposed and nulled before super.onDestroyView so none keeps acting on
        // the destroyed view.
        if (deviceTypeListener != null) {
            deviceTypeListener.dispose();
            deviceTypeListener = null;
        }

        if (focusCatcherListener != null) {
            focusCatcherListener.dispose();
            focusCatcherListener = null;
        }

        if (saveListener != null) {
            saveListener.dispose();
            saveListener = null;
        }

        if (deleteListener != null) {
            deleteListener.dispose();
            deleteListener = null;
        }

        if (titleBarListener != null) {
            titleBarListener.dispose();
            titleBarListener = null;
        }

        if (scanButtonListener != null) {
            scanButtonListener.dispose();
            scanButtonListener = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Hides the keyboard for any focused field before the screen goes to the background.
        clearInputFocus();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {


        // Once the camera permission is held, the scan button is clicked again through postSafe,
        // so the scan the user asked for resumes.
        if (requestCode == AppPermissions.CAMERA_PERMISSION) {

            if (AppPermissions.HasPermission(this, Manifest.permission.CAMERA)) {

                postSafe(new WeakRunnable<ProfileEditFragment>(this) {

                    @Override
                    public void run(@NonNull ProfileEditFragment reference) {

                        // The view may be gone by the time the posted runnable runs, so binding is
                        // checked first.
                        if (reference.binding != null) {
                            reference.binding.btnScanUID.performClick();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {

        // FragmentData is Serializable, so the baseline snapshot can go straight into the state
        // bundle.
        if (initialData != null) {

            savedInstanceState.putSerializable("InitialData", initialData);
        }

        super.onSaveInstanceState(savedInstanceState);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The delete button is only offered when editing, since a new profile has nothing stored
        // to delete.
        titleBarListener = new TitleBarClickListener(this);
        binding.titleBar.setTitlebarCallback(titleBarListener);

        boolean isEditing = profileData.getIsEdit();
        binding.titleBar.setDeleteButtonVisible(isEditing);
        binding.titleBar.setText(Strings.Get(isEditing
                ? R.string.profil_edit_title_edit
                : R.string.profil_edit_title_create));

        saveListener = new SaveClickListener(this);
        binding.cdvDialog.setSaveListener(saveListener);

        deleteListener = new DeleteClickListener(this);
        binding.cdvDialog.setDeleteListener(deleteListener);

        focusCatcherListener = new FocusCatcherTouchListener(this);
        binding.ssvProfiles.setOnTouchListener(focusCatcherListener);

        // A Lupusec profile keeps its type fixed. The spinner, P2P, SSL and port controls are
        // disabled, and the Lupusec note is shown.
        if (profileData.getType() == DeviceType.Lupusec) {

            binding.spnType.setEnabled(false);

            MiscUtil.UpdateVisibility(findViewById(R.id.txtLupusec), true);
            MiscUtil.UpdateEnabled(findViewById(R.id.chkP2P), false);
            MiscUtil.UpdateEnabled(findViewById(R.id.useSSL), false);
            MiscUtil.UpdateEnabled(findViewById(R.id.edtPort), false);
        }
        else {

            // The spinner lists the display names of the registered device types without Unknown.
            // DeviceTypeSpinnerSelectionListener parses the chosen name back with
            // DeviceType.Parse.
            List<String> deviceTypes = CollectionsUtil.Select(ModuleLoader.GetRegisteredDeviceTypes(), DeviceType::getDisplayName);
            deviceTypes.remove(DeviceType.Unknown.getDisplayName());

            final int initialDeviceType = deviceTypes.indexOf(profileData.getType().getDisplayName());

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getContext(), R.layout.simple_spinner_item, deviceTypes);
            dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            binding.spnType.setAdapter(dataAdapter);
            binding.spnType.setOnTouchListener(focusCatcherListener);
            // indexOf gives -1 when the current type is not listed, and Math.max turns that into
            // 0, the first entry.
            binding.spnType.setSelection(Math.max(initialDeviceType, 0));

            deviceTypeListener = new DeviceTypeSpinnerSelectionListener(this);
            // The selection listener is attached only after the initial setSelection call.
            binding.spnType.setOnItemSelectedListener(deviceTypeListener);
        }

        final boolean hasCamera = MiscUtil.HasCamera(getContext());
        // The scan button is hidden on devices without a camera, but its click listener is still
        // attached.
        MiscUtil.UpdateVisibility(binding.btnScanUID, hasCamera);

        scanButtonListener = new ScanButtonClickListener(this);
        binding.btnScanUID.setOnClickListener(scanButtonListener);

        ViewUtil.AutoGenerateViewIds(view);
    }

    /**
     * Called from SaveProfileTask.runInBackground. It returns true after a save, or when the
     * edited profile no longer exists. It returns false when there is no activity or validation
     * fails, and a failed validation also posts one toast listing every problem.
     */
    public final boolean validateAndSave() {

        clearInputFocus();

        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }

        // The default profile is read before any change, because the auto-login decision compares
        // against its current state.
        final Profile defaultProfile = ProfilesManager.GetDefaultProfile();

        UserProfile targetProfile = null;
        // When editing, the stored profile from the manager is the target and the setters below
        // change it directly. A new profile starts empty.
        if (profileData.getIsEdit()) {
            targetProfile = ProfilesManager.GetByUId(profileData.getUuid());
        }
        else {
            targetProfile = new UserProfile();
        }

        // The edited profile no longer exists, so there is nothing to save
        if (targetProfile == null) {
            return true;
        }

        final DeviceType type = profileData.getType();
        final String name = profileData.getName();

        // Each failed check appends its text. The "semicolon" variants are used once message is
        // non-empty, so an empty name plus a bad host gives validation_name followed by
        // validation_semicolon_host.
        String message = "";
        boolean isValid = true;
        if (StringUtil.IsNullOrEmpty(name)) {
            message = message + Strings.Get(R.string.validation_name);
            isValid = false;
        }

        int port = 0;
        String user = null;
        String pass = null;
        String uid = null;
        String aggregationString = null;
        boolean ssl = false;

        Boolean doAutoLogin = profileData.getAuto();
        // doAutoLogin stays non-null only for a new profile with auto-login on, or when this is
        // the default profile and its flag changed. For example, editing a non-default profile and
        // ticking auto-login leaves the default alone. Unticking it on the current default updates
        // the flag and calls ChangeDefaultProfile.
        if ((profileData.getIsEdit() || !doAutoLogin)
                && (defaultProfile == null
                || !Objects.equals(defaultProfile.getUId(), profileData.getUuid())
                || doAutoLogin == defaultProfile.isAutoLogin())) {
            doAutoLogin = null;
        }

        // Special handling for aggregation
        if (type == DeviceType.Aggregation
                && profileData.getProfiles() != null) {

            // Only ticked entries are used, each passed through UserProfile.Clone before building
            // the aggregate definition.
            final List<Profile> profiles = new ArrayList<>();
            for (ProfileSelection profile : profileData.getProfiles()) {

                if (profile.getIsSelected()) {

                    profiles.add(UserProfile.Clone(profile));
                }
            }

            // Validate
            if (profiles.size() < 2) {

                message = message + (message.isEmpty() ? "" : "; ")
                        + Strings.Get(R.string.aggregation_min_profiles_short_message);
                isValid = false;
            }
            else {

                final AggregateDefinition profileDefinition = AggregateDefinition.FromProfiles(profiles
                        .toArray(new Profile[0]));

                // FromProfiles may return null, in which case the profile is saved with a null
                // aggregate string.
                aggregationString = profileDefinition != null
                        ? profileDefinition.toString()
                        : null;
            }
        }
        // General handling
        else {

            // In P2P mode the address is the UID field, otherwise the host field. A P2P UID must
            // pass IsQRCode, while a host must be a domain or an IP address.
            uid = profileData.getP2p()
                    ? profileData.getUid()
                    : profileData.getHost();
            uid = uid.trim();

            final boolean isValidDomainName = StringUtil.IsDomainString(uid);
            final boolean isValidIpAddress = StringUtil.IsIpString(uid);
            final boolean isValidAddressFormat = !profileData.getP2p()
                            ? !StringUtil.IsNullOrEmpty(uid) && (isValidDomainName || isValidIpAddress)
                            : !StringUtil.IsNullOrEmpty(uid) && StringUtil.IsQRCode(uid);

            if (!isValidAddressFormat) {

                String hostMessage = message.isEmpty()
                        ? Strings.Get(R.string.validation_host)
                        : Strings.Get(R.string.validation_semicolon_host);

                isValid = false;
                message = message + hostMessage;
            }

            if (hasPortField(type)) {

                port = profileData.getPort();

                // A negative port always fails. Zero fails only without P2P, so a P2P profile with
                // port 0 is accepted. When hasPortField is false, port stays 0.
                if (port < 0 || !profileData.getP2p() && port == 0) {

                    String portMessage = message.isEmpty()
                            ? Strings.Get(R.string.validation_port)
                            : Strings.Get(R.string.validation_semicolon_port);

                    isValid = false;
                    message = message + portMessage;
                }
            }

            // The user name is required after trimming. The password is trimmed but may be empty.
            user = profileData.getUser();
            user = user.trim();

            if (StringUtil.IsNullOrEmpty(user)) {

                String userMessage = message.isEmpty()
                        ? Strings.Get(R.string.validation_username)
                        : Strings.Get(R.string.validation_semicolon_username);

                isValid = false;
                message = message + userMessage;
            }

            pass = profileData.getPass();
            pass = pass.trim();

            // SSL is taken only when the form reports that the type supports it; otherwise false
            // is saved.
            if (profileData.getHasSsl()) {
                ssl = profileData.getSsl();
            }
        }

        if (isValid) {

            // All fields are written in both branches. The aggregation branch leaves host, user
            // and password null with port 0, and the general branch leaves the aggregate string
            // null.
            targetProfile.setDeviceType(type);
            targetProfile.setName(profileData.getName());
            targetProfile.setAggregateString(aggregationString);
            targetProfile.setHost(uid);
            targetProfile.setPort(port);
            targetProfile.setUser(user);
            targetProfile.setPass(pass);
            targetProfile.setSsl(ssl);

            // The scanned password is written once and cleared, so a later save without a new scan
            // keeps the stored value.
            if (pendingXmppPass != null) {
                targetProfile.setXmppPass(pendingXmppPass);
                pendingXmppPass = null;
            }

            final boolean isExisting = ProfilesManager.GetByUId(targetProfile.getUId()) != null;
            // Only a new profile is added. An edited profile is already in the manager and has
            // been updated in place. The form keeps the new profile's id, so a later save on the
            // same screen edits it and delete removes it.
            if (!isExisting) {
                ProfilesManager.GetInstance().add(targetProfile);
                profileData.uuid = targetProfile.getUId();
                profileData.isEdit = true;
            }

            // Non-null only in the cases chosen earlier. This profile then takes the auto-login
            // flag and becomes the default profile.
            if (doAutoLogin != null) {

                targetProfile.setAutoLogin(doAutoLogin);

                // Switch to new default profile
                ProfilesManager.ChangeDefaultProfile(targetProfile);
            }

            // Saving needs the activity, which is why the method returns false at the start when
            // there is none.
            ProfilesManager.Save(activity);

            // Compared against the name at the last baseline. name is non-empty here, because an
            // empty name fails validation.
            if (!name.equals(initialData.name)) {

                WidgetProviderBase.FastUpdateOfAllRelevantWidgetsWithProfileName(getContext(),
                        targetProfile);
            }

            // Now to the new state
            this.initialData = this.buildFragmentData();

            return true;
        }
        else {

            // The collected message is inserted into the validation_message_needed_fmt format
            // string.
            if (!StringUtil.IsNullOrEmpty(message)) {

                EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.validation_message_needed_fmt, message)));
            }
        }

        return false;
    }

    public final void deleteProfile() {

        final FragmentActivity activity = getActivity();

        // Does nothing when the form has no id, the profile has already left the manager, or the
        // fragment is detached.
        if (profileData.getUuid() == null
                || ProfilesManager.GetByUId(profileData.getUuid()) == null
                || activity == null) {

            return;
        }

        final Profile profile = ProfilesManager.GetByUId(profileData.getUuid());

        // The profile is removed by its index in the manager, and the list is then saved through
        // the activity.
        final int position = ProfilesManager.GetInstance().indexOf(profile);
        ProfilesManager.RemoveAt(position);

        ProfilesManager.Save(activity);
    }

    /**
     * Builds a comparable snapshot of the form, with fields that the type hides set to fixed
     * values. Aggregations get host "", types without a port get "0", and types without
     * credentials get empty user and password. SSL is false when locked or unsupported, so hidden
     * leftovers never count as changes.
     */
    public final FragmentData buildFragmentData() {

        final FragmentData data = new FragmentData();

        final DeviceType deviceType = profileData.getType();

        data.type = deviceType.toString();
        data.name = profileData.getName();

        if (deviceType != DeviceType.Aggregation) {

            // P2P and host mode store their address in different fields, and the snapshot takes
            // whichever one the form currently uses.
            data.host = profileData.getP2p()
                    ? profileData.getUid()
                    : profileData.getHost();

        }
        else {

            data.host = "";
        }

        if (hasPortField(deviceType)) {

            data.port = String.valueOf(profileData.getPort());
        }
        else {

            data.port = "0";
        }

        if (hasCredentials(deviceType)) {

            data.user = profileData.getUser();
            data.pass = profileData.getPass();
        }
        else {

            data.user = "";
            data.pass = "";
        }

        if (isLocked || !deviceType.hasSsl()) {
            data.ssl = false;
        }
        else {
            data.ssl = profileData.getSsl();
        }

        data.autoLogin = profileData.getAuto();
        // The aggregate string is rebuilt from the ticked entries, so changing the selection
        // counts as a change.
        if (deviceType == DeviceType.Aggregation) {

            //noinspection unchecked
            final AggregateDefinition profileDefinition = AggregateDefinition.FromProfiles(CollectionsUtil.Where(profileData.getProfiles(), ProfileSelection::getIsSelected)
                    .toArray(new Profile[0]));

            data.aggregationString = profileDefinition != null
                    ? profileDefinition.toString()
                    : null;
        }
        else {

            data.aggregationString = null;
        }

        return data;
    }

    /**
     * true saves in the background and goes to the profile list only after a successful save.
     * false leaves at once through GoBackwards, discarding edits.
     */
    public final void saveOrExit(boolean save) {

        if (save) {

            final WeakRunnable onSaved = new WeakRunnable<ProfileEditFragment>(this) {

                @Override
                public void run(@NonNull ProfileEditFragment reference) {

                    if (reference.saveSucceeded) {

                        reference.invokeAction("GotoProfileList");
                    }
                }
            };

            // The save runs on Executors.ASYNC_EXECUTOR. onSaved runs only if SaveProfileTask
            // reports success.
            new SaveProfileTask(this, onSaved).executeOnExecutor(Executors.ASYNC_EXECUTOR);
        }
        else {

            invokeAction("GoBackwards");
        }
    }

    public final boolean hasUnsavedChanges() {

        boolean needsSave = false;
        // No baseline, or a form that reports itself not enabled, never counts as changed.
        if (initialData != null && profileData.getEnabled()) {

            final FragmentData currentData = this.buildFragmentData();
            needsSave = !this.initialData.equals(currentData);

            // A scanned but unsaved XMPP password counts as a change only in a Lupus build, even
            // when every field matches the baseline.
            final boolean hasPendingChanges = MiscUtil.IsLupus()
                    && pendingXmppPass != null;

            if (!needsSave && hasPendingChanges) {
                needsSave = true;
            }
        }

        return needsSave;
    }

    /**
     * Hides the keyboard for whichever text field holds focus. The password box only has its focus
     * cleared.
     */
    public final void clearInputFocus() {

        if (binding.edtName.hasFocus()) {
            hideKeyboard(binding.edtName);
        }
        if (binding.edtHost.hasFocus()) {
            hideKeyboard(binding.edtHost);
        }
        if (binding.edtUID.hasFocus()) {
            hideKeyboard(binding.edtUID);
        }
        if (binding.edtPort.hasFocus()) {
            hideKeyboard(binding.edtPort);
        }
        if (binding.edtUser.hasFocus()) {
            hideKeyboard(binding.edtUser);
        }

        if (binding.pwbPass.hasFocus()) {
            binding.pwbPass.clearFocus();
        }
    }

    /**
     * Only aggregations have no user name or password, and buildFragmentData blanks them for that
     * type.
     */
    public final boolean hasCredentials(DeviceType type) {
        return type != DeviceType.Aggregation;
    }

    /**
     * Used by both validation and the snapshot, so the two agree on whether port counts for a
     * type.
     */
    public final boolean hasPortField(DeviceType type) {

        switch (type) {

            case Aggregation:
                return false;

            // Optional
            case LE200:
            case XT1Plus:
            case XT2Plus:
            case XT3:
            case XT4:
                // For these types the port is optional. It is shown unless the form is locked and
                // the type has no positive QR code port; for example, locked with getQRCodePort()
                // 0 gives false.
                return !isLocked || type.getQRCodePort() > 0;

            //mandatory
            default:
                return true;
        }
    }

    /**
     * Title bar actions. Each one ignores the click when the fragment reference is gone.
     */
    public static class TitleBarClickListener extends WeakOnTitlebarClickListener<ProfileEditFragment> {

        public TitleBarClickListener(ProfileEditFragment reference) {
            super(reference);
        }

        @Override
        public void onBackClick(@NonNull View v, @Nullable ProfileEditFragment reference) {

            if (reference != null) {

                final boolean hasUnsavedChanges = reference.hasUnsavedChanges();
                if (hasUnsavedChanges) {

                    reference.pendingSave = true;

                    reference.clearInputFocus();

                    reference.binding.cdvDialog.showSaveDialog();
                } else if (reference.saveSucceeded) {

                    reference.invokeAction("GotoProfileList");
                }
                else {

                    reference.invokeAction("GoBackwards");
                }
            }
        }

        @Override
        public void onDeleteClick(@NonNull View v, @Nullable ProfileEditFragment reference) {

            if (reference != null) {

                reference.clearInputFocus();

                reference.binding.cdvDialog.showDeleteDialog();
            }
        }

        @Override
        public void onSaveClick(@NonNull View v, @Nullable ProfileEditFragment reference) {

            if (reference != null) {

                reference.pendingSave = false;

                reference.clearInputFocus();

                reference.binding.cdvDialog.showSaveDialog();
            }

        }
    }

    /**
     * Answers from the delete confirmation dialog. Only a confirmed delete touches the profile.
     */
    public static class DeleteClickListener extends DisposableCallback<ProfileEditFragment> implements CommonDialogView.OnDeleteDialogResultListener {

        public DeleteClickListener(ProfileEditFragment reference) {
            super(reference);
        }


        @Override
        public void cancelDelete(@NonNull CommonDialogView dialogView) {
            dialogView.hideDeleteDialog();
        }

        @Override
        public void confirmDelete(@NonNull CommonDialogView dialogView) {

            dialogView.hideDeleteDialog();

            ProfileEditFragment reference = getReference();
            if (reference != null) {

                reference.deleteProfile();
                reference.saveOrExit(false);
            }
        }

        @Override
        public void declineDelete(@NonNull CommonDialogView dialogView) {
            dialogView.hideDeleteDialog();
        }
    }

    /**
     * Answers from the save dialog. pendingSave decides whether the answer also leaves the screen.
     */
    public static class SaveClickListener extends WeakCommonDialogSaveListener<ProfileEditFragment> {

        public SaveClickListener(ProfileEditFragment reference) {
            super(reference);
        }


        @Override
        public void cancelSave(@NonNull CommonDialogView dialogView, @Nullable ProfileEditFragment reference, @NonNull CommonDialogView.SavePurpose purpose) {

            if (reference != null) {

                reference.pendingSave = false;
            }

            super.cancelSave(dialogView, reference, purpose);
        }

        @Override
        public void confirmSave(@NonNull CommonDialogView dialogView, @Nullable ProfileEditFragment reference, @NonNull CommonDialogView.SavePurpose purpose) {

            dialogView.hideSaveDialog();
            if (reference != null) {

                // A dialog opened on the way out saves and then goes to the profile list.
                if (reference.pendingSave) {
                    reference.pendingSave = false;
                    reference.saveOrExit(true);
                }
                else {

                    // A save from the title bar stays on the screen. On success it re-baselines
                    // the form and shows delete, because the profile now exists in the manager.
                    final WeakRunnable onSaved = new WeakRunnable<ProfileEditFragment>(reference) {

                        @Override
                        public void run(@NonNull ProfileEditFragment reference) {
                            if (reference.saveSucceeded) {

                                reference.initialData = reference.buildFragmentData();

                                reference.binding.titleBar.setDeleteButtonVisible(true);
                            }
                        }
                    };

                    new SaveProfileTask(reference, onSaved).executeOnExecutor(Executors.ASYNC_EXECUTOR);
                }
            }
        }

        @Override
        public void declineSave(@NonNull CommonDialogView dialogView, @Nullable ProfileEditFragment reference, @NonNull CommonDialogView.SavePurpose purpose) {

            if (reference != null && reference.pendingSave) {
                reference.pendingSave = false;
                reference.saveOrExit(false);
            }

            dialogView.hideSaveDialog();
        }
    }

    /**
     * Clears input focus on touch for the scroll view and the type spinner.
     */
    public static class FocusCatcherTouchListener extends WeakOnTouchListener<ProfileEditFragment> {

        public FocusCatcherTouchListener(ProfileEditFragment reference) {
            super(reference);
        }

        @Override
        public boolean onTouch(@NonNull View v, @NonNull MotionEvent event, @Nullable ProfileEditFragment reference) {

            if (reference != null) {
                reference.clearInputFocus();
            }

            // Returning false lets the touched view still handle the event, so scrolling and
            // opening the spinner keep working.
            return false;
        }
    }

    public static class DeviceTypeSpinnerSelectionListener extends WeakAdapterViewOnItemSelectedListener<ProfileEditFragment> {

        public DeviceTypeSpinnerSelectionListener(ProfileEditFragment reference) {
            super(reference);
        }

        @Override
        public void onItemSelected(@NonNull AdapterView<?> parent, @NonNull View view, int position, long id, @Nullable ProfileEditFragment reference) {

            if (reference != null) {

                final String selectedItem = (String) reference.binding.spnType.getSelectedItem();
                if (selectedItem != null) {

                    final DeviceType newDeviceType = DeviceType.Parse(selectedItem);
                    reference.profileData.setType(newDeviceType);

                    if (DeviceType.Aggregation == newDeviceType) {

                        if (reference.profileData.getProfiles() != null
                                && reference.profileData.getProfiles().size() < 2) {

                            EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.aggregation_minimum_profiles_message)));
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts a QR scan for the UID field after the camera permission check.
     */
    public static class ScanButtonClickListener extends WeakOnClickListener<ProfileEditFragment> {

        public ScanButtonClickListener(ProfileEditFragment reference) {
            super(reference);
        }

        @Override
        public void onClick(@NonNull View v, @Nullable ProfileEditFragment reference) {

            if (reference != null) {

                // The scan starts at once only when this call reports the permission granted.
                // Otherwise onRequestPermissionsResult clicks the button again once the camera
                // permission is held.
                final boolean permissionsGranted = AppPermissions.RequestPermissionsWithDialog(reference,
                        Manifest.permission.CAMERA,
                        R.string.permission_camera,
                        AppPermissions.CAMERA_PERMISSION);

                if (permissionsGranted) {
                    QRCode.Scan(reference);
                }
            }
        }
    }

    /**
     * Value snapshot of the form, built only by buildFragmentData. Port is stored as text so it
     * can be compared like the other fields.
     */
    public static class FragmentData implements Serializable {

        public String host;
        public String user;
        public String pass;
        public String port;
        public String name;
        public String aggregationString;
        public String type;
        public boolean ssl;
        public boolean autoLogin;

        private FragmentData() {
        }

        /**
         * Compares every field with StringUtil.Equals. SSL matters only when this snapshot's port
         * is not "0", so two snapshots with port "0" and different SSL flags are equal.
         */
        @Override
        public boolean equals(Object o) {

            if(this == o)
                return true;

            if(!(o instanceof FragmentData))
                return false;

            final FragmentData other = (FragmentData) o;
            if(this.autoLogin != other.autoLogin)
                return false;

            if(!StringUtil.Equals(this.aggregationString, other.aggregationString))
                return false;

            if(!StringUtil.Equals(this.name, other.name))
                return false;

            if(!StringUtil.Equals(this.host, other.host))
                return false;

            if(!StringUtil.Equals(this.port, other.port))
                return false;

            if(!StringUtil.Equals(this.user, other.user))
                return false;

            if(!StringUtil.Equals(this.pass, other.pass))
                return false;

            if(!StringUtil.Equals(this.type, other.type))
                return false;

            return !(!StringUtil.Equals("0", this.port) && this.ssl != other.ssl);
        }

        @Override
        public int hashCode() {

            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + (host != null ? host.hashCode() : 0);
            result = 31 * result + (aggregationString != null ? aggregationString.hashCode()
                                                              : 0);
            result = 31 * result + (user != null ? user.hashCode() : 0);
            result = 31 * result + (pass != null ? pass.hashCode() : 0);
            result = 31 * result + (port != null ? port.hashCode() : 0);
            result = 31 * result + (type != null ? type.hashCode() : 0);
            result = 31 * result + (ssl ? 1 : 0);
            result = 31 * result + (autoLogin ? 1 : 0);

            return result;
        }
    }

    /**
     * Runs validateAndSave off the main thread and shows the saving indicator while it works. It
     * stores the outcome in saveSucceeded and runs the callback only on success.
     */
    public static class SaveProfileTask extends SimpleAsyncTask<ProfileEditFragment, Void> {

        public final Runnable onComplete;

        public SaveProfileTask(ProfileEditFragment reference,
                               @Nullable Runnable onComplete) {
            super(reference);
            this.onComplete = onComplete;
        }

        @Override
        public void dispose() {

            // When the callback is Disposable, such as a WeakRunnable, disposing the task disposes
            // it too.
            if (onComplete instanceof Disposable) {
                ((Disposable) onComplete).dispose();
            }

            super.dispose();
        }

        @Override
        public boolean initialize(@Nullable ProfileEditFragment reference) {

            // Shows the busy indicator. It returns false when the fragment reference is already
            // gone.
            if (reference != null) {

                MiscUtil.UpdateBusy(reference.binding.bulSaving, true);
                return true;
            }

            return false;
        }

        @Override
        public void runOnMainThread(boolean success,
                                    @Nullable ProfileEditFragment reference) {

            if (reference != null) {

                // The indicator is cleared and the result stored before the callback runs, because
                // the callbacks read saveSucceeded.
                MiscUtil.UpdateBusy(reference.binding.bulSaving, false);

                reference.saveSucceeded = success;
                if (reference.saveSucceeded) {
                    if (onComplete != null) {
                        onComplete.run();
                    }
                }
            }
        }

        @Override
        public boolean runInBackground(@Nullable ProfileEditFragment reference,
                                       @NonNull Void... par) {

            // With no fragment left, the save reports failure, so no callback runs.
            if (reference != null) {
                return reference.validateAndSave();
            }

            return false;
        }
    }
}
