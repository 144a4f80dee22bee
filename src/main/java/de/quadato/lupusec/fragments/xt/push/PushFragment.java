/*
 * Drives the screen for push notification settings: a master switch, a filter list of contact-ID
 * codes, and this account's push registrations. The push adapter is fetched in onStart, refreshed
 * in onResume, and reports back through PushGetListener and PushPostListener. Those listeners call
 * refreshView, which copies the adapter's entry for this device into the switch, the filter
 * spinner and the checked rows, then snapshots the state in FragmentData. onBackKeyPressed
 * compares that snapshot with the current state to decide whether to offer the save dialog, and
 * saveChanges writes the state back through the adapter. Restriction checks run in a background
 * task and are applied on the main thread.
 */
package de.quadato.lupusec.fragments.xt.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.AndroidSettings;
import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.core.json.WeakOnGetListener;
import de.quadato.common.core.json.WeakOnPostListener;
import de.quadato.common.core.push.PushType;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.gcm.GCMHelper;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.threading.weak.view.WeakOnItemSelectedListener;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.commondialogview.WeakCommonDialogSaveListener;
import de.quadato.common.views.customspinner.CustomSpinner;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ContactID;
import de.quadato.lupusec.core.adapter.AdapterManager;
import de.quadato.lupusec.core.adapter.push.IPushAdapter;
import de.quadato.lupusec.core.adapter.push.IPushEntry;
import de.quadato.lupusec.core.adapter.push.PushEntry_2_18N;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringTokenizer;

import org.greenrobot.eventbus.EventBus;

/**
 * Every callback is a static nested class given this fragment as owner, so no listener holds an
 * implicit outer-class reference. They reach private fields and methods directly, and all of them
 * are disposed in onDestroyView.
 */
public class PushFragment extends LupusFragment {
    private View availableLayout;
    private View noPushAvailableLayout;
    private View restrictedLayout;
    private View eventsLayout;
    /**
     * Holds one ContactIdRow per ContactID.CODE entry; rows are found again with findViewWithTag
     * using the integer code as the tag.
     */
    private ViewGroup filterListContainer;
    private View queryingLayout;
    private Button settingsButton;
    private Button deleteListButton;
    private TextView restrictionsText;
    private TextView restrictionsTitle;
    private LinearLayout registrationsContainer;
    private CustomSpinner filterSpinner;
    private TextView currentFilterView;
    private SwitchButton pushSwitch;
    /**
     * Save/decline/cancel dialog used both by the title bar save button and by the back-key path.
     */
    private CommonDialogView dialogView;

    /**
     * Replaced in onStart from AdapterManager and set to null in onDestroyView; every use checks
     * it for null first.
     */
    private IPushAdapter pushAdapter;
    private PushGetListener getListener;
    private PushPostListener postListener;
    private TitlebarClickListener titlebarListener;
    private SaveClickListener saveListener;
    private DeleteSingleRegistrationClickListener deleteRegistrationListener;
    private TogglePushListener togglePushListener;
    private FilterChangedListener filterChangedListener;
    private FilterClickListener filterClickListener;
    private RestrictionsButtonClickListener restrictionsButtonListener;

    /**
     * At most one restriction check is kept here; updateRestrictions cancels the previous task
     * before starting a new one.
     */
    private UpdateRestrictionsTask restrictionsTask;

    /**
     * Index into the three spinner items: 0 shows all codes, 1 shows codes below 300, 2 shows
     * codes from 300 up. saveChanges and refreshView translate it to and from the adapter's push
     * level.
     */
    private int filterIndex;
    /**
     * Stays null until refreshView has run once; while null, going back never asks to save.
     */
    private FragmentData initialData = null;
    /**
     * Set only when the back key triggers the save dialog, so that confirming or declining then
     * also navigates back.
     */
    private boolean goBackPending = false;

    /**
     * Arguments stay empty; the bundle is attached so getArguments is non-null for code that reads
     * it.
     */
    public static PushFragment newInstance() {
        PushFragment fragment = new PushFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passes false for attachToRoot because the fragment manager adds the returned view to the
     * container itself.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.push_screen, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every view lookup is null-checked, so the same code works with layouts that omit a
        // widget.
        TitleBarView titleBar = this.findViewById(R.id.titleBar);
        if (titleBar != null) {
            titlebarListener = new TitlebarClickListener(this);
            titleBar.setTitlebarCallback(titlebarListener);
        }
        this.dialogView = this.findViewById(R.id.cdvDialog);
        if (this.dialogView != null) {
            saveListener = new SaveClickListener(this);
            this.dialogView.setSaveListener(saveListener);
        }

        this.availableLayout = this.findViewById(R.id.push_availableLayout);
        this.noPushAvailableLayout = this.findViewById(R.id.no_push_availableLayout);
        this.restrictedLayout = this.findViewById(R.id.push_restrictedLayout);
        this.eventsLayout = this.findViewById(R.id.push_eventsLayout);
        this.filterListContainer = this.findViewById(R.id.filterListContainer);
        this.queryingLayout = this.findViewById(R.id.queryingLayout);
        this.registrationsContainer = this.findViewById(R.id.registrationsContainer);

        this.pushSwitch = this.findViewById(R.id.swiPush);
        if (this.pushSwitch != null) {
            // The thumb stays hidden until PushGetListener reports the first fetch, so the switch
            // looks inactive while data loads.
            this.pushSwitch.setShowThumb(false);
            this.togglePushListener = new TogglePushListener(this);
            this.pushSwitch.setOnCheckedChangeListener(this.togglePushListener);
        }

        this.filterSpinner = this.findViewById(R.id.spnFilter);
        if (this.filterSpinner != null) {
            // The order of these three items defines filterIndex: showFilter, FilterClickListener
            // and saveChanges all assume index 0, 1 and 2 in this order.
            this.filterSpinner.setItems(new String[]{
                Strings.Get(R.string.push_filter_none),
                Strings.Get(R.string.push_filter_alarm),
                Strings.Get(R.string.push_filter_status)
            });
            this.filterChangedListener = new FilterChangedListener(this);
            this.filterSpinner.setOnItemSelectedListener(this.filterChangedListener);
        }

        // One listener instance serves the previous and next buttons and the current-filter label;
        // FilterClickListener tells them apart by view id, and the label matches neither id, so
        // clicking it changes nothing.
        this.filterClickListener = new FilterClickListener(this);
        ImageButton button = this.findViewById(R.id.imbFilterPrev);
        if (button != null) {
            button.setOnClickListener(this.filterClickListener);
        }
        button = this.findViewById(R.id.imbFilterNext);
        if (button != null) {
            button.setOnClickListener(this.filterClickListener);
        }

        this.settingsButton = this.findViewById(R.id.btnGotoSettings);
        if (this.settingsButton != null) {
            this.restrictionsButtonListener = new RestrictionsButtonClickListener(this);
            this.settingsButton.setOnClickListener(this.restrictionsButtonListener);
        }
        this.restrictionsTitle = this.findViewById(R.id.txtRestrictionsTitle);
        this.restrictionsText = this.findViewById(R.id.txtRestrictionsText);

        this.currentFilterView = this.findViewById(R.id.txtCurrentFilter);
        if (this.currentFilterView != null) {
            this.currentFilterView.setOnClickListener(this.filterClickListener);
        }
        saveListener = new SaveClickListener(this);

        // Shared by the delete-all button and each per-registration delete button built in
        // refreshView; its onClick branches on the view id.
        this.deleteRegistrationListener = new DeleteSingleRegistrationClickListener(this);
        this.deleteListButton = this.findViewById(R.id.btnDeleteList);
        if (this.deleteListButton != null) {
            // Stays disabled until refreshView finds at least one entry in the adapter's list.
            this.deleteListButton.setEnabled(false);
            this.deleteListButton.setOnClickListener(this.deleteRegistrationListener);
        }

        // Create and add all rows for push notification filter list
        if (this.filterListContainer != null) {
            // Rows are added in the map's iteration order, and each row receives its entry so it
            // can carry the code as its tag.
            for (Map.Entry<Integer, String> entry : ContactID.CODE.entrySet()) {
                if (entry != null) {
                    ContactIdRow row = new ContactIdRow(this.getContext(), entry);
                    this.filterListContainer.addView(row, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
            }
        }
    }

    /**
     * Does nothing when the layout has no dialog view, so the back key then returns true without
     * showing anything.
     */
    private void showSaveDialog() {
        if (this.dialogView != null) {
            this.dialogView.showSaveDialog();
        }
    }

    /**
     * Updates the spinner and label first, then sets each code row's visibility; an index other
     * than 0, 1 or 2 still changes the label but leaves every row as it was.
     */
    private void showFilter(int index) {
        // Update spinner view
        if (this.filterSpinner != null && this.currentFilterView != null) {
            this.filterSpinner.setSelectedIndex(index);
            this.currentFilterView.setText(this.filterSpinner.getItems().get(index));
        }
        // Show all matching codes for given filter
        if (this.filterListContainer != null) {
            ContactIdRow row;
            // Iterates the code map, not the container's children, so each row is found by its
            // code tag.
            Iterator<Map.Entry<Integer, String>> iterator = ContactID.CODE.entrySet().iterator();

            // Example: with index 2, a code of 120 is hidden and a code of 400 is shown. Hidden
            // rows also count as not selected in getSelectedCodes.
            switch (index) {
                case 0:
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, String> entry = iterator.next();
                        row = this.filterListContainer.findViewWithTag(entry.getKey());
                        if (row != null) {
                            row.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 1:
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, String> entry = iterator.next();
                        row = this.filterListContainer.findViewWithTag(entry.getKey());
                        // The 300 boundary splits the codes between filter 1 (below) and filter 2
                        // (300 and above); case 0 shows every row.
                        if (entry.getKey() < 300) {
                            row.setVisibility(View.VISIBLE);
                        } else {
                            row.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 2:
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, String> entry = iterator.next();
                        row = this.filterListContainer.findViewWithTag(entry.getKey());
                        if (entry.getKey() >= 300) {
                            row.setVisibility(View.VISIBLE);
                        } else {
                            row.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Cancels a running check so that only the latest result is expected to reach
     * updateRestrictionsView; the new task reads settings on the async executor.
     */
    private void updateRestrictions() {
        if (this.restrictionsTask != null) {
            this.restrictionsTask.cancel();
        }
        this.restrictionsTask = new UpdateRestrictionsTask(this);
        this.restrictionsTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
    }

    /**
     * restrictions is the value read by AndroidSettings.GetRestrictions. A zero value leaves the
     * texts and button tag untouched and only hides the restricted layout.
     */
    private void updateRestrictionsView(int restrictions) {
        if (restrictions != 0) {
            // Only one restriction is presented at a time; the cases below pick title, explanation
            // and button label for flag values 1 to 64. Any other value keeps the previous texts
            // but is still stored as the button tag.
            int firstRestriction = AndroidSettings.FirstFlag(restrictions);
            switch (firstRestriction) {
                case 1:
                    MiscUtil.UpdateText(this.restrictionsTitle, Strings.Get(R.string.notifications_disabled));
                    MiscUtil.UpdateText(this.restrictionsText, Strings.Get(R.string.notifications_disabled_explanation));
                    MiscUtil.UpdateText(this.settingsButton, Strings.Get(R.string.settings_title));
                    break;
                case 2:
                    MiscUtil.UpdateText(this.restrictionsTitle, Strings.Get(R.string.backgroundtasks_not_permitted));
                    MiscUtil.UpdateText(this.restrictionsText, Strings.Get(R.string.background_restriction_explanation));
                    MiscUtil.UpdateText(this.settingsButton, Strings.Get(R.string.powermanager));
                    break;
                case 4:
                    MiscUtil.UpdateText(this.restrictionsTitle, Strings.Get(R.string.battery_optimization_enabled));
                    MiscUtil.UpdateText(this.restrictionsText, Strings.Get(R.string.battery_optimization_enabled_explanation));
                    MiscUtil.UpdateText(this.settingsButton, Strings.Get(R.string.powermanager));
                    break;
                case 8:
                    MiscUtil.UpdateText(this.restrictionsTitle, Strings.Get(R.string.notifications_disabled));
                    MiscUtil.UpdateText(this.restrictionsText, Strings.Get(R.string.notifications_disabled_explanation));
                    MiscUtil.UpdateText(this.settingsButton, Strings.Get(R.string.settings_title));
                    break;
                case 16:
                    MiscUtil.UpdateText(this.restrictionsTitle, Strings.Get(R.string.no_notification_access));
                    MiscUtil.UpdateText(this.restrictionsText, Strings.Get(R.string.no_notification_access_explanation));
                    MiscUtil.UpdateText(this.settingsButton, Strings.Get(R.string.settings_title));
                    break;
                case 32:
                    MiscUtil.UpdateText(this.restrictionsTitle, Strings.Get(R.string.no_overlay_access));
                    MiscUtil.UpdateText(this.restrictionsText, Strings.Get(R.string.no_overlay_access_explanation));
                    MiscUtil.UpdateText(this.settingsButton, Strings.Get(R.string.settings_title));
                    break;
                case 64:
                    MiscUtil.UpdateText(this.restrictionsTitle, Strings.Get(R.string.unused_apps_active));
                    MiscUtil.UpdateText(this.restrictionsText, Strings.Get(R.string.no_notification_access_explanation));
                    MiscUtil.UpdateText(this.settingsButton, Strings.Get(R.string.settings_title));
                    break;
            }
            // The tag lets RestrictionsButtonClickListener open the settings page for exactly the
            // restriction shown, without reading the restrictions again.
            this.settingsButton.setTag(firstRestriction);
        }
        // The warning is shown only when a restriction exists and push is switched on; for
        // example, restrictions 4 with the switch off keeps the layout hidden.
        MiscUtil.UpdateVisibility(this.restrictedLayout, restrictions != 0 && this.pushSwitch != null && this.pushSwitch.isChecked());
    }

    /**
     * Returns true when it consumed the key to show the save dialog; otherwise the base class
     * handles it.
     */
    @Override
    public boolean onBackKeyPressed() {
        // A fresh FragmentData is built from the current widgets and compared field by field with
        // the snapshot taken in refreshView; equal means nothing was edited.
        if (this.initialData == null || this.initialData.equals(new FragmentData(this))) {
            return super.onBackKeyPressed();
        } else {
            // Marks that navigation must continue once the dialog is confirmed or declined; cancel
            // clears it again.
            this.goBackPending = true;
            showSaveDialog();
            return true;
        }
    }

    /**
     * Runs after every successful or unchanged fetch. When the adapter, active user or context is
     * missing, the widgets are left alone, but the snapshot below is still retaken.
     */
    @SuppressLint("SetTextI18n")
    private void refreshView() {
        Context context = this.getContext();
        final UserProfile profile = ProfilesManager.GetActiveUser();

        if (this.pushAdapter != null && profile != null && context != null) {
            // The registration id for this device as stored in ProfilesManager; the code treats an
            // empty id as not registered.
            String registrationId = ProfilesManager.GetPushRegistrationId();
            // If there is a registration id, try to load matching PushEntry.
            if (!registrationId.isEmpty()) {
                IPushEntry currentEntry = null;
                // Try to get push entry for our registration id
                for (IPushEntry entry : this.pushAdapter.getList()) {
                    if (entry.getRegid().equals(registrationId)) {
                        currentEntry = entry;
                        break;
                    }
                }
                if (currentEntry != null) {
                    // The entry's profile index string is parsed with -1 passed as the fallback
                    // and resolved to a stored profile through GCMHelper.
                    Profile registeredProfile = GCMHelper.GetProfile(context, StringUtil.TryParse(currentEntry.getProfileIndex(), -1));
                    // Update registered profile for this device
                    if (registeredProfile == null || !profile.getUId().equals(registeredProfile.getUId())) {
                        int index = GCMHelper.SetProfileRegistered(context, profile, true);
                        currentEntry.setProfileIndex(String.valueOf(index));
                        this.pushAdapter.send();
                    }
                    // Update filter index to match the entry's push level
                    if (currentEntry.getPushLevel() >= 0 && currentEntry.getPushLevel() <= 3 && this.filterSpinner != null && this.currentFilterView != null) {
                        switch (currentEntry.getPushLevel()) {
                            case 0:
                                this.filterIndex = 0;
                                break;
                            case 1:
                            case 2:
                                this.filterIndex = 1;
                                break;
                            case 3:
                                this.filterIndex = 2;
                                break;
                        }
                    }
                    // The filter is applied before the codes are restored so that getSelectedCodes
                    // sees the correct rows as visible when the snapshot is taken.
                    showFilter(this.filterIndex);
                    setSelectedCodes(currentEntry.getFilter());
                } else {
                    // No server entry matches this device's id, so the local profile is marked
                    // unregistered.
                    GCMHelper.SetProfileRegistered(context, profile, false);
                }
            }
            if (this.pushSwitch != null) {
                // setCheckedSilently updates the switch without firing TogglePushListener, which
                // would otherwise register or delete a registration.
                this.pushSwitch.setCheckedSilently(profile.isPushOn());
                this.pushSwitch.setEnabled(ProfilesManager.IsGcmAvailable());
            }
            if (this.eventsLayout != null) {
                this.eventsLayout.setVisibility(profile.isPushOn() ? View.VISIBLE : View.GONE);
            }
            if (this.deleteListButton != null) {
                // Delete-all is enabled whenever the adapter lists any registration, including
                // entries with an empty regid that get no row below.
                this.deleteListButton.setEnabled(this.pushAdapter.getList().size() > 0);
            }
            if (this.registrationsContainer != null) {
                // The list is rebuilt from scratch on every refresh, so rows never duplicate
                // across fetches.
                this.registrationsContainer.removeAllViews();
                for (IPushEntry entry : this.pushAdapter.getList()) {
                    String regid = entry.getRegid();
                    // Entries with an empty regid are skipped and get no row.
                    if (!StringUtil.Equals("", regid)) {
                        View row = LayoutInflater.from(this.getContext()).inflate(R.layout.list_row_registration, null, false);
                        TextView text = row.findViewById(R.id.txtRegistrationType);
                        if (text != null) {
                            String s = Strings.Get((entry.getType() == PushType.Android) ? R.string.android : R.string.apple);
                            // The row for this device gets the this_device text appended to its
                            // platform name.
                            if (entry.getRegid().equals(registrationId)) {
                                s = s + Strings.Get(R.string.this_device);
                            }
                            text.setText(s);
                        }
                        Button button = row.findViewById(R.id.btnDelRegistration);
                        if (button != null) {
                            // The entry itself is the tag; DeleteSingleRegistrationClickListener
                            // and deleteRegistration read it back, and only PushEntry_2_18N tags
                            // are acted on.
                            button.setTag(entry);
                            button.setOnClickListener(this.deleteRegistrationListener);
                        }
                        this.registrationsContainer.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                }
            }
        }
        // Snapshot taken after all widgets are updated, so programmatic changes above never count
        // as unsaved edits.
        this.initialData = new FragmentData(this);
    }

    /**
     * Clears this device's id, marks the profile unregistered and empties the adapter's list, then
     * hides the events and turns the switch off silently. Nothing here calls send.
     */
    private void disablePush() {
        Context context = this.getContext();
        final UserProfile profile = ProfilesManager.GetActiveUser();
        if (context != null && this.pushAdapter != null && profile != null) {
            // Clearing the stored id first means later calls to refreshView and saveChanges treat
            // this device as unregistered.
            ProfilesManager.SetPushRegistrationId("");
            GCMHelper.SetProfileRegistered(context, profile, false);
            this.pushAdapter.clearList();
            if (this.eventsLayout != null) {
                this.eventsLayout.setVisibility(View.GONE);
            }
            if (this.pushSwitch != null) {
                this.pushSwitch.setCheckedSilently(false);
            }
        }
    }

    /**
     * v is a per-row delete button whose tag is the entry. The deletion is sent right away rather
     * than waiting for the save dialog.
     */
    private void deleteRegistration(View v) {
        Context context = this.getContext();
        final UserProfile profile = ProfilesManager.GetActiveUser();
        if (context != null && v != null && this.pushAdapter != null && v.getTag() != null && v.getTag() instanceof PushEntry_2_18N && profile != null) {
            PushEntry_2_18N entry = (PushEntry_2_18N) v.getTag();
            final String registrationId = ProfilesManager.GetPushRegistrationId();
            this.pushAdapter.delete(entry.getRegid(), false);
            this.pushAdapter.send();
            // The button's parent is the inflated row view added in refreshView, so this removes
            // the whole row.
            this.registrationsContainer.removeView((View) v.getParent());
            // Reads the stored id again; if the deleted entry was this device's own, local
            // registration state is cleared as in disablePush.
            if (entry.getRegid().equals(ProfilesManager.GetPushRegistrationId())) {
                ProfilesManager.SetPushRegistrationId("");
                GCMHelper.SetProfileRegistered(context, profile, false);
                if (this.eventsLayout != null) {
                    this.eventsLayout.setVisibility(View.GONE);
                }
                if (this.pushSwitch != null) {
                    this.pushSwitch.setCheckedSilently(false);
                }
            }
        }
    }

    /**
     * Returns the empty string when every row is both visible and checked, which setSelectedCodes
     * reads back as "all checked". Otherwise it returns the visible checked codes joined by
     * commas; for example, rows tagged 5, 7 and 9 with 9 hidden or unchecked give "5,7".
     */
    private String getSelectedCodes() {
        boolean selectAll = true;
        List<String> ids = new ArrayList<>();
        // With the switch off or no container, the loop is skipped, selectAll stays true and the
        // result is the empty string.
        if (this.pushSwitch != null && this.filterListContainer != null && this.pushSwitch.isChecked()) {
            for (int i = 0; i < this.filterListContainer.getChildCount(); i++) {
                ContactIdRow row = (ContactIdRow) this.filterListContainer.getChildAt(i);
                // Hidden rows and unchecked rows both make the result a list instead of the empty
                // string.
                if (row.getVisibility() == View.VISIBLE && row.isChecked()) {
                    ids.add(String.valueOf(row.getTag()));
                } else {
                    selectAll = false;
                }
            }
        }
        // The join order follows the child order, which is the order the rows were added in
        // onViewCreated.
        return selectAll ? "" : StringUtil.Join(",", ids.toArray(new String[0]));
    }

    /**
     * Reverses getSelectedCodes: an empty filter checks every row, and a comma list checks exactly
     * the codes it names.
     */
    private void setSelectedCodes(@NonNull String filter) {
        // All rows are unchecked first so that codes absent from the filter end up unchecked.
        if (!filter.isEmpty()) {
            // Clear all current selection first
            for (int i = 0; i < this.filterListContainer.getChildCount(); i++) {
                ContactIdRow row = (ContactIdRow) this.filterListContainer.getChildAt(i);
                row.setChecked(false);
            }
            StringTokenizer tokenizer = new StringTokenizer(filter, ",");
            // Restore current selection
            while (tokenizer.hasMoreTokens()) {
                try {
                    // A token that is not an integer is logged and skipped. A number with no
                    // matching row is ignored.
                    Integer code = Integer.valueOf(tokenizer.nextToken());
                    ContactIdRow check = this.filterListContainer.findViewWithTag(code);
                    if (check != null) {
                        check.setChecked(true);
                    }
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            // The empty filter means all codes are selected, so every row is checked.
            for (int i = 0; i < this.filterListContainer.getChildCount(); i++) {
                ContactIdRow row = (ContactIdRow) this.filterListContainer.getChildAt(i);
                if (row != null) {
                    row.setChecked(true);
                }
            }
        }
    }

    /**
     * Writes the edited state to the adapter and sends it. With the switch off, it instead
     * unregisters the profile and deletes this device's entry if it has an id.
     */
    private void saveChanges() {
        String registrationId = ProfilesManager.GetPushRegistrationId();
        UserProfile profile = ProfilesManager.GetActiveUser();

        if (this.pushSwitch != null && profile != null && this.pushAdapter != null) {
            if (this.pushSwitch.isChecked()) {
                String filter = this.getSelectedCodes();
                int level = 0;
                // If there is no registration id, do a new registration first.
                if (registrationId.isEmpty()) {
                    // Starts a registration when the device has no id yet; the store call below
                    // still uses the id read at the top of this method.
                    this.pushAdapter.registerForGCM();
                }
                // default is listed before case 0, so any index other than 1 or 2 falls through to
                // level 0. Index 1 maps to level 2 and index 2 to level 3.
                switch (this.filterIndex) {
                    default:
                    case 0:
                        level = 0;
                        break;
                    case 1:
                        level = 2;
                        break;
                    case 2:
                        level = 3;
                        break;
                }
                // The filter string comes from getSelectedCodes, so an empty string means every
                // code is selected.
                this.pushAdapter.store(registrationId, filter, level);
                this.pushAdapter.send();
            } else if (this.getContext() != null) {
                // The profile is marked unregistered even when there is no id to delete on the
                // server.
                GCMHelper.SetProfileRegistered(this.getContext(), profile, false);
                if (!registrationId.isEmpty()) {
                    this.pushAdapter.delete(registrationId, false);
                    this.pushAdapter.send();
                }
            } else {
                // Reached only when the switch is off and the fragment has no context.
                EventBus.getDefault().post(ToastEvent.CreateError("Error saving data"));
            }
        }
    }

    /**
     * Chooses between the unavailable layout and the normal layout on every resume. Restrictions
     * are re-checked and data refetched only when the push service is available.
     */
    @Override
    public void onResume() {
        super.onResume();
        // When the service is unavailable, no fetch starts, so refreshView never runs and
        // initialData stays as it was.
        if (!ProfilesManager.IsGcmAvailable()) {
            if (this.noPushAvailableLayout != null) {
                this.noPushAvailableLayout.setVisibility(View.VISIBLE);
            }
            if (this.availableLayout != null) {
                this.availableLayout.setVisibility(View.GONE);
            }
        } else {
            this.updateRestrictions();
            if (this.noPushAvailableLayout != null) {
                this.noPushAvailableLayout.setVisibility(View.GONE);
            }
            if (this.availableLayout != null) {
                this.availableLayout.setVisibility(View.VISIBLE);
            }
            if (this.pushAdapter != null) {
                // The adapter gets the current activity before update, which later calls back
                // through PushGetListener.
                this.pushAdapter.setContext(this.getActivity());
                this.pushAdapter.update();
            }
        }
    }

    /**
     * Gets the shared adapter and attaches fresh listeners before onResume calls update.
     */
    @Override
    public void onStart() {
        super.onStart();
        this.pushAdapter = AdapterManager.GetPushAdapter();
        if (this.pushAdapter != null) {
            this.getListener = new PushGetListener(this);
            this.postListener = new PushPostListener(this);
            this.pushAdapter.setOnGetListener(this.getListener);
            this.pushAdapter.setOnPostListener(this.postListener);
            // The get listener also handles errors until a post begins; PushPostListener then
            // installs itself as the error listener.
            this.pushAdapter.setOnErrorListener(this.getListener);
        }
    }

    /**
     * Disposes the adapter's current work and cancels any restriction task before the base class
     * stops; onStart fetches the adapter again.
     */
    @Override
    public void onStop() {
        if (this.pushAdapter != null) {
            this.pushAdapter.dispose();
        }
        if (this.restrictionsTask != null) {
            this.restrictionsTask.cancel();
            this.restrictionsTask = null;
        }
        super.onStop();
    }

    /**
     * Every listener is disposed and set to null so that callbacks arriving after the view is gone
     * find no fragment to act on.
     */
    @Override
    public void onDestroyView() {
        if (this.deleteRegistrationListener != null) {
            this.deleteRegistrationListener.dispose();
            this.deleteRegistrationListener = null;
        }
        if (this.saveListener != null) {
            this.saveListener.dispose();
            this.saveListener = null;
        }
        if (this.filterClickListener != null) {
            this.filterClickListener.dispose();
            this.filterClickListener = null;
        }
        if (this.getListener != null) {
            this.getListener.dispose();
            this.getListener = null;
        }
        if (this.postListener != null) {
            this.postListener.dispose();
            this.postListener = null;
        }
        if (this.titlebarListener != null) {
            this.titlebarListener.dispose();
            this.titlebarListener = null;
        }
        if (this.togglePushListener != null) {
            this.togglePushListener.dispose();
            this.togglePushListener = null;
        }
        if (this.filterChangedListener != null) {
            this.filterChangedListener.dispose();
            this.filterChangedListener = null;
        }
        if (this.restrictionsButtonListener != null) {
            this.restrictionsButtonListener.dispose();
            this.restrictionsButtonListener = null;
        }
        // The adapter is disposed again here because onDestroyView can run without a new onStart
        // in between.
        if (this.pushAdapter != null) {
            this.pushAdapter.dispose();
            this.pushAdapter = null;
        }
        super.onDestroyView();
    }

    /**
     * Handles fetch callbacks: it shows the querying layout while loading and, on any completed
     * fetch, refreshes the view and restrictions.
     */
    private static class PushGetListener extends WeakOnGetListener<PushFragment> {

        PushGetListener(PushFragment owner) {
            super(owner);
        }

        @Override
        public void onBeforeGet(@NonNull PushFragment owner) {
            super.onBeforeGet(owner);
            // The querying layout stays visible until one of the three result callbacks below
            // hides it.
            MiscUtil.UpdateVisibility(owner.queryingLayout, true);
        }

        @Override
        public void onDataChange(@NonNull PushFragment dataOwner) {
            MiscUtil.UpdateVisibility(dataOwner.queryingLayout, false);
            // Showing the thumb after a fetch reverses the hidden thumb set in onViewCreated.
            MiscUtil.UpdateThumb(dataOwner.pushSwitch, true);
            // refreshView runs even when the data is unchanged, because the widgets may not have
            // been filled yet.
            dataOwner.refreshView();
            dataOwner.updateRestrictions();
        }

        @Override
        public void onDataUnchanged(@NonNull PushFragment owner) {
            MiscUtil.UpdateVisibility(owner.queryingLayout, false);
            MiscUtil.UpdateThumb(owner.pushSwitch, true);
            owner.refreshView();
            owner.updateRestrictions();
        }

        @Override
        public void onConnectionFailed(@NonNull PushFragment errorOwner, int errorCode, @NonNull String errorDescription, @Nullable String url, @Nullable String details) {
            // On failure the thumb stays hidden and the widgets keep whatever they showed before.
            MiscUtil.UpdateVisibility(errorOwner.queryingLayout, false);
            MiscUtil.UpdateThumb(errorOwner.pushSwitch, false);
        }
    }

    /**
     * Handles posts made by send; each finished post triggers a fresh fetch so the screen shows
     * the server's stored state.
     */
    private static class PushPostListener extends WeakOnPostListener<PushFragment> {
        PushPostListener(PushFragment owner) {
            super(owner);
        }

        @Override
        public void onBeforePost(@NonNull PushFragment owner) {
            super.onBeforePost(owner);
            if (owner.pushAdapter != null) {
                // Errors during the post go to this listener instead of the get listener set in
                // onStart.
                owner.pushAdapter.setOnErrorListener(this);
            }
        }

        @Override
        public void onPostFinished(@NonNull PushFragment owner, int responseCode, String result) {
            if (owner.pushAdapter != null) {
                // The fetch triggered here calls PushGetListener, whose refresh retakes the
                // unsaved-changes snapshot.
                owner.pushAdapter.update();
            }
        }
    }

    /**
     * The title bar back button reuses the back-key logic, so unsaved edits bring up the save
     * dialog from either path.
     */
    private static class TitlebarClickListener extends WeakOnTitlebarClickListener<PushFragment> {
        public TitlebarClickListener(PushFragment owner) {
            super(owner);
        }

        @Override
        public void onBackClick(@NonNull View v, @Nullable final PushFragment owner) {
            if (owner != null) {
                // The returned boolean is ignored here; the base handling, or the save dialog,
                // does the work.
                owner.onBackKeyPressed();
            }
        }

        @Override
        public void onSaveClick(@NonNull View v, @Nullable PushFragment owner) {
            if (owner != null) {
                owner.showSaveDialog();
            }
        }
    }

    /**
     * Connects the save dialog's three buttons to saving, cancelling and discarding.
     */
    private static class SaveClickListener extends WeakCommonDialogSaveListener<PushFragment> {
        public SaveClickListener(PushFragment owner) {
            super(owner);
        }

        @Override
        public void confirmSave(@NonNull CommonDialogView cdv, @Nullable PushFragment owner, @NonNull CommonDialogView.SavePurpose type) {
            if (owner != null) {
                // The save is started before navigating back; the adapter sends asynchronously,
                // and the dialog is hidden either way.
                owner.saveChanges();
                // Navigation only follows a save that began from the back key, not one from the
                // title bar save button.
                if (owner.goBackPending) {
                    EventBus.getDefault().post(new FragmentInteractionEvent("GoBackwards"));
                }
            }
            cdv.hideSaveDialog();
        }

        @Override
        public void cancelSave(@NonNull CommonDialogView cdv, @Nullable PushFragment owner, @NonNull CommonDialogView.SavePurpose type) {
            if (owner != null) {
                // Cancelling keeps the user on this screen, so the pending navigation is dropped.
                owner.goBackPending = false;
            }
            super.cancelSave(cdv, owner, type);
        }

        @Override
        public void declineSave(@NonNull CommonDialogView cdv, @Nullable PushFragment owner, @NonNull CommonDialogView.SavePurpose type) {
            // Declining discards the edits; when the dialog came from the back key, navigation
            // continues without saving.
            if (owner != null && owner.goBackPending) {
                EventBus.getDefault().post(new FragmentInteractionEvent("GoBackwards"));
            }
            cdv.hideSaveDialog();
        }
    }

    /**
     * Opens the system settings page for the restriction currently shown.
     */
    private static class RestrictionsButtonClickListener extends WeakOnClickListener<PushFragment> {
        public RestrictionsButtonClickListener(PushFragment owner) {
            super(owner);
        }

        @Override
        public void onClick(@NonNull View v, @Nullable PushFragment owner) {
            if (owner != null) {
                int restriction;
                // Prefers the restriction stored as the tag in updateRestrictionsView; otherwise
                // restrictions are read synchronously and reduced to one flag the same way.
                if (v.getTag() instanceof Integer) {
                    restriction = (int) v.getTag();
                } else {
                    // If no restriction is found the value is 0, and the click does nothing.
                    restriction = AndroidSettings.FirstFlag(AndroidSettings.GetRestrictions(v.getContext()));
                }
                if (restriction != 0) {
                    AndroidSettings.GotoSettingsForPermission(owner, restriction);
                }
            }
        }
    }

    /**
     * One instance serves both the delete-all button and each row's delete button.
     */
    private static class DeleteSingleRegistrationClickListener extends WeakOnClickListener<PushFragment> {
        public DeleteSingleRegistrationClickListener(PushFragment owner) {
            super(owner);
        }

        @Override
        public void onClick(@NonNull View v, @Nullable PushFragment owner) {
            if (owner != null) {
                // The delete-all button is recognised by its id; any other view must carry a
                // PushEntry_2_18N tag to delete a single registration.
                if (v.getId() == R.id.btnDeleteList) {
                    owner.disablePush();
                } else {
                    if (v.getTag() instanceof PushEntry_2_18N) {
                        owner.deleteRegistration(v);
                    }
                }
            }
        }
    }

    /**
     * Applies switch changes immediately: turning on starts a registration, turning off clears
     * local state and deletes this device's server entry.
     */
    private static class TogglePushListener extends DisposableCallback<PushFragment> implements SwitchButton.OnCheckedChangeListener {
        public TogglePushListener(PushFragment owner) {
            super(owner);
        }

        @Override
        public void onCheckedChanged(SwitchButton cb, boolean checked) {
            // getReference yields the owner, or null after dispose, in which case the change is
            // ignored.
            PushFragment owner = this.getReference();
            if (owner != null && owner.pushAdapter != null) {
                String registrationId = ProfilesManager.GetPushRegistrationId();
                UserProfile user = ProfilesManager.GetActiveUser();
                if (user != null) {
                    // Register or de-register from PUSH notifications
                    if (checked) {
                        // Registration runs through the adapter; the switch is re-synced below
                        // from the user's isPushOn flag.
                        owner.pushAdapter.registerForGCM();
                    } else {
                        // The id read at the top of this method is still used for the delete
                        // below, after the stored id is cleared.
                        ProfilesManager.SetPushRegistrationId("");
                        GCMHelper.SetProfileRegistered(cb.getContext(), user, false);
                        // With no id there is nothing to delete, so this returns before the
                        // switch, events and filter are re-synced.
                        if (registrationId.isEmpty()) {
                            return;
                        }
                        if (owner.eventsLayout != null) {
                            owner.eventsLayout.setVisibility(View.GONE);
                            owner.pushAdapter.delete(registrationId, false);
                            owner.pushAdapter.send();
                        }
                    }
                    // The switch is set silently from the profile's push flag, so it shows the
                    // stored state rather than the raw tap and does not fire this listener again.
                    if (owner.pushSwitch != null) {
                        owner.pushSwitch.setCheckedSilently(user.isPushOn());
                        owner.pushSwitch.setShowThumb(ProfilesManager.IsGcmAvailable());
                    }
                    if (owner.eventsLayout != null) {
                        owner.eventsLayout.setVisibility(user.isPushOn() ? View.VISIBLE : View.GONE);
                    }
                    // Re-applies the current filter so row visibility stays consistent after the
                    // events layout reappears.
                    owner.showFilter(owner.filterIndex);
                    owner.updateRestrictions();
                }
            }
        }
    }

    /**
     * Keeps filterIndex in step with the spinner; the owner parameter is non-null in this
     * callback's signature.
     */
    private static class FilterChangedListener extends WeakOnItemSelectedListener<PushFragment> {
        public FilterChangedListener(PushFragment owner) {
            super(owner);
        }

        @Override
        public void onItemSelected(@NonNull CustomSpinner ac, @NonNull PushFragment owner, int position, long id, Object o) {
            // Only filterIndex and row visibility change; nothing is saved until the save dialog.
            owner.filterIndex = position;
            owner.showFilter(position);
        }
    }

    /**
     * Steps the filter forward or backward with wrap-around and keeps spinner, label and rows in
     * step.
     */
    private static class FilterClickListener extends WeakOnClickListener<PushFragment> {
        public FilterClickListener(PushFragment owner) {
            super(owner);
        }

        @Override
        public void onClick(@NonNull View v, @Nullable PushFragment owner) {
            if (owner != null && owner.filterSpinner != null) {
                // Starts from the stored index rather than the spinner, so both buttons use the
                // same source of truth.
                int index = owner.filterIndex;
                if (v.getId() == R.id.imbFilterNext) {
                    index++;
                    // With three items, next from index 2 gives 3, which wraps to 0.
                    if (index >= owner.filterSpinner.getItems().size()) {
                        index = 0;
                    }
                    if (owner.currentFilterView != null) {
                        owner.currentFilterView.setText(owner.filterSpinner.getItems().get(index));
                    }
                    if (owner.filterSpinner != null) {
                        owner.filterSpinner.setSelectedIndex(index);
                    }
                    owner.filterIndex = index;
                    owner.showFilter(index);
                } else if (v.getId() == R.id.imbFilterPrev) {
                    index--;
                    // Previous from index 0 gives -1, which wraps to the last item, index 2.
                    if (index < 0) {
                        index = owner.filterSpinner.getItems().size() - 1;
                    }
                    if (owner.currentFilterView != null) {
                        owner.currentFilterView.setText(owner.filterSpinner.getItems().get(index));
                    }
                    if (owner.filterSpinner != null) {
                        owner.filterSpinner.setSelectedIndex(index);
                    }
                    owner.filterIndex = index;
                    owner.showFilter(index);
                }
            }
        }
    }


    /**
     * Reads restrictions on a background thread and applies them on the main thread; the result is
     * kept in a field between the two steps.
     */
    private static class UpdateRestrictionsTask extends SimpleAsyncTask<PushFragment, Void> {
        /**
         * Written in runInBackground and read in runOnMainThread; stays 0 when there is no
         * fragment or context.
         */
        private int restrictions = 0;

        UpdateRestrictionsTask(PushFragment data) {
            super(data);
        }

        /**
         * Returns false without reading anything when the fragment or its context is gone.
         */
        @Override
        public boolean runInBackground(@Nullable PushFragment data, @NonNull Void... values) {
            if (data != null && data.getContext() != null) {
                // Only this call runs off the main thread; the returned flags are applied later by
                // updateRestrictionsView.
                this.restrictions = AndroidSettings.GetRestrictions(data.getContext());
                return true;
            }
            return false;
        }

        /**
         * result is not checked; a task that could not read anything applies 0 and hides the
         * restriction layout.
         */
        @Override
        public void runOnMainThread(boolean result, @Nullable PushFragment data) {
            if (data != null) {
                // A cancelled task skips the view update, so a result read before cancel never
                // overwrites a newer one.
                if (!this.isCancelled()) {
                    data.updateRestrictionsView(this.restrictions);
                }
                // The field is cleared whether or not the task was cancelled.
                data.restrictionsTask = null;
            }
        }
    }

    /**
     * Snapshot of the user-editable state, used to detect unsaved changes when leaving.
     */
    private static class FragmentData {
        /**
         * Whether the push switch was on when the snapshot was taken; false if the layout has no
         * switch.
         */
        public final boolean pushOn;
        /**
         * The getSelectedCodes result, so it is empty both when every code is selected and when
         * the switch is off.
         */
        public final String selectedCodes;
        public final int filterIndex;

        /**
         * Reads the live widgets, so it must be built after the view exists; it is called after
         * refreshView and again in onBackKeyPressed.
         */
        public FragmentData(@NonNull PushFragment data) {
            this.pushOn = data.pushSwitch != null && data.pushSwitch.isChecked();
            this.selectedCodes = data.getSelectedCodes();
            this.filterIndex = data.filterIndex;
        }

        /**
         * Two snapshots are equal when switch state, filter index and selected codes all match;
         * Objects.equals also handles a null codes string.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o instanceof FragmentData) {
                FragmentData profile = (FragmentData) o;
                return pushOn == profile.pushOn
                    && filterIndex == profile.filterIndex
                    && Objects.equals(selectedCodes, profile.selectedCodes);
            }
            return false;
        }

        /**
         * Uses the same three fields as equals, so equal snapshots always hash alike.
         */
        @Override
        public int hashCode() {
            return Objects.hash(pushOn, selectedCodes, filterIndex);
        }


    }
}
