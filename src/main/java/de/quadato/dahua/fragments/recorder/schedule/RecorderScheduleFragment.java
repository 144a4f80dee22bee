/*
 * Shows and edits the weekly recording schedule of one recorder channel at a time. On each resume
 * a LoginTask waits for or performs a login and builds the channel list once. It then calls
 * queryChannel, whose QueryDataTask fetches the channel's CFG_RECORD_INFO, and applyRecordInfo
 * turns it into a ScheduleSettings copy and seven per-day plan views. Tapping a day opens a
 * six-row editor; leaving it writes the rows back into ScheduleSettings and redraws the plans. The
 * save dialog hands the edited config to SaveDataTask, which then reloads a channel or navigates
 * back. The queryInProgress flag lets one query run at a time, and the nested listeners and tasks
 * reach the fragment through a nullable owner and private accessors.
 */
package de.quadato.dahua.fragments.recorder.schedule;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;

import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.Predicate;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.DisposableClass;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.commondialogview.WeakCommonDialogSaveListener;
import de.quadato.common.views.customspinner.CustomSpinner;
import de.quadato.common.views.dayview.DayView;
import de.quadato.common.views.scrollnumberpicker.ScrollNumberPicker;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.switchview.Switch;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.dahua.R;
import de.quadato.dahua.devicelogin.DahuaLogin;
import de.quadato.dahua.devicelogin.recorder.DahuaRecorderLogin;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.types.ExtendedSchedulesDataSet;
import de.quadato.dahua.types.RecordingPeriod;
import de.quadato.dahua.types.RecordingPlan;
import de.quadato.dahua.views.RecordPlanView;
import de.quadato.dahua.views.RecordScheduleRow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class RecorderScheduleFragment extends LupusFragment implements FragmentInteraction.OnFragmentInteractionInterceptionListener {
    /**
     * On a "Login" action, both running tasks are cancelled and their fields cleared so a later
     * onPause does not cancel them again. The shared login is torn down as well. Returns false for
     * every action, including "Login".
     */
    @Override
    public boolean intercept(@NonNull final String action, @Nullable final String data) {
        switch (action) {
            case "Login":
                if(this.queryDataTask != null) {
                    this.queryDataTask.cancel(false);
                    this.queryDataTask = null;
                }

                if(this.loginTask != null) {
                    this.loginTask.cancel(false);
                    this.loginTask = null;
                }

                // The result is cast to DahuaRecorderLogin. A login still in progress is cancelled
                // before a finished one is logged out, and both steps are skipped when no login
                // exists.
                final DahuaRecorderLogin login = (DahuaRecorderLogin)DahuaSdk.GetLogin(false);

                if(login != null) {
                    if(login.isLoggingIn())
                        login.cancelLogin();

                    if(login.isLoggedIn())
                        login.logOut();
                }

                break;
        }

        return false;
    }

    /**
     * The arguments bundle stays empty; the fragment reads all of its state from the device after
     * it resumes.
     */
    public static RecorderScheduleFragment newInstance() {
        RecorderScheduleFragment fragment = new RecorderScheduleFragment();

        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * Index into channels of the channel being shown or requested. It starts at 0, so the first
     * load queries the first channel. It is set to -1 just before leaving through "GoBackwards"
     * after a save or a declined save.
     */
    private int channelIndex = 0;
    /**
     * True while scheduleLayout (the row editor) replaces normalLayout. While it is set, a back
     * press leaves the editor instead of the screen.
     */
    private boolean editing = false;
    /**
     * Set when the save dialog was opened by a back request. After a confirmed or declined save it
     * decides between navigating backwards and reloading channelIndex.
     */
    private boolean backAfterSave = false;

    private CommonDialogView dialogView;
    private TitleBarView titleBar;
    private BusyLayout queryBusyLayout;

    public Switch redundancySwitch;
    private CustomSpinner channelSpinner;
    private SnapScrollView scheduleScrollView;
    private ImageButton channelDownButton;
    private ImageButton channelUpButton;
    private TextView channelText;
    public ScrollNumberPicker preAlarmPicker;
    private LinearLayout scheduleContainer;
    private LinearButtonLayout[] dayButtons;
    private DayView[] dayViews;
    private RecordPlanView[] planViews;
    /**
     * Stays null until LoginTask has read the channel count. LoginTask builds the list only while
     * this is null, so later resumes keep it.
     */
    private ChannelPredicate[] channels;

    private View scheduleLayout;
    private View normalLayout;
    private View planViewsLayout;

    private LoginTask loginTask;
    private QueryDataTask queryDataTask;

    /**
     * Config last fetched for the shown channel. It is null before the first query and after a
     * save or declined save, and LoginTask re-queries only while it is null.
     */
    private CFG_RECORD_INFO recordInfo;
    /**
     * Editable copy built from recordInfo together with the channel index it was read for.
     * restoreShownChannel and confirmSave rely on that index instead of channelIndex.
     */
    private ScheduleSettings scheduleSettings;

    /**
     * Shared with QueryDataTask. queryChannel starts a task only when compareAndSet(false, true)
     * succeeds, and the task resets the flag in runOnMainThread or onCancelled.
     */
    private final AtomicBoolean queryInProgress = new AtomicBoolean(false);

    private TitleBarClickListener titleBarListener;
    private ChannelClickListener channelClickListener;
    private ChannelUpDownClickListener channelUpDownListener;
    private ChannelSelectedListener channelSelectedListener;
    private ScheduleRowOnClickListener scheduleRowListener;
    private PlanViewClickListener planViewClickListener;
    private SaveDialogClickListener saveDialogListener;
    private DeleteDialogClickListener deleteDialogListener;

    public RecorderScheduleFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.recorder_schedule_screen, container, false);
    }

    /**
     * Every lookup is null-checked before use. The channel text and the up and down buttons start
     * disabled; LoginTask and QueryDataTask enable them once data has arrived.
     */
    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.titleBar = this.findViewById(R.id.titleBar);

        if(this.titleBar != null) {
            this.titleBarListener = new TitleBarClickListener(this);
            this.titleBar.setTitlebarCallback(this.titleBarListener);
        }

        this.normalLayout = this.findViewById(R.id.normalLayout);
        this.scheduleLayout = this.findViewById(R.id.scheduleLayout);
        this.planViewsLayout = this.findViewById(R.id.planViewsLayout);

        // Day index 0 is Sunday through 6 Saturday. The same index is used for planViews,
        // dayButtons, dayViews and recordInfo.stuTimeSection.
        this.planViews = new RecordPlanView[7];
        this.planViews[0] = this.findViewById(R.id.repSunday);
        this.planViews[1] = this.findViewById(R.id.repMonday);
        this.planViews[2] = this.findViewById(R.id.repTuesday);
        this.planViews[3] = this.findViewById(R.id.repWednesday);
        this.planViews[4] = this.findViewById(R.id.repThursday);
        this.planViews[5] = this.findViewById(R.id.repFriday);
        this.planViews[6] = this.findViewById(R.id.repSaturday);
        this.preAlarmPicker = this.findViewById(R.id.nupPreAlarm);
        this.redundancySwitch = this.findViewById(R.id.swiRedundancy);
        this.queryBusyLayout = this.findViewById(R.id.bulQueryData);

        this.channelText = this.findViewById(R.id.txtChannel);

        if(this.channelText != null) {
            this.channelText.setEnabled(false);
            // Placeholder text shown until LoginTask writes the channel name.
            this.channelText.setText("Anfordern...");
            this.channelClickListener = new ChannelClickListener(this);
            this.channelText.setOnClickListener(this.channelClickListener);
        }

        this.channelSpinner = this.findViewById(R.id.spnChannel);
        // One listener serves both buttons and tells them apart by view id.
        this.channelUpDownListener = new ChannelUpDownClickListener(this);
        this.channelUpButton = this.findViewById(R.id.imbChannelUp);

        if(this.channelUpButton != null) {
            this.channelUpButton.setEnabled(false);
            this.channelUpButton.setOnClickListener(this.channelUpDownListener);
        }

        this.channelDownButton = this.findViewById(R.id.imbChannelDown);

        if(this.channelDownButton != null) {
            this.channelDownButton.setEnabled(false);
            this.channelDownButton.setOnClickListener(this.channelUpDownListener);
        }

        this.scheduleContainer = this.findViewById(R.id.schedulesContainerLayout);

        this.planViewClickListener = new PlanViewClickListener(this);
        this.dayButtons = new LinearButtonLayout[7];
        this.dayButtons[0] = this.findViewById(R.id.btlSunday);

        // The Integer tag carries the day index that PlanViewClickListener hands to
        // enterScheduleEdit. The same pattern repeats for each day below.
        if(this.dayButtons[0] != null) {
            this.dayButtons[0].setTag(0);
            this.dayButtons[0].setOnClickListener(this.planViewClickListener);
        }

        this.dayButtons[1] = this.findViewById(R.id.btlMonday);

        if(this.dayButtons[1] != null) {
            this.dayButtons[1].setTag(1);
            this.dayButtons[1].setOnClickListener(this.planViewClickListener);
        }

        this.dayButtons[2] = this.findViewById(R.id.btlTuesday);

        if(this.dayButtons[2] != null) {
            this.dayButtons[2].setTag(2);
            this.dayButtons[2].setOnClickListener(this.planViewClickListener);
        }

        this.dayButtons[3] = this.findViewById(R.id.btlWednesday);

        if(this.dayButtons[3] != null) {
            this.dayButtons[3].setTag(3);
            this.dayButtons[3].setOnClickListener(this.planViewClickListener);
        }

        this.dayButtons[4] = this.findViewById(R.id.btlThursday);

        if(this.dayButtons[4] != null) {
            this.dayButtons[4].setTag(4);
            this.dayButtons[4].setOnClickListener(this.planViewClickListener);
        }

        this.dayButtons[5] = this.findViewById(R.id.btlFriday);

        if(this.dayButtons[5] != null) {
            this.dayButtons[5].setTag(5);
            this.dayButtons[5].setOnClickListener(this.planViewClickListener);
        }

        this.dayButtons[6] = this.findViewById(R.id.btlSaturday);

        if(this.dayButtons[6] != null) {
            this.dayButtons[6].setTag(6);
            this.dayButtons[6].setOnClickListener(this.planViewClickListener);
        }

        this.dayViews = new DayView[7];
        this.dayViews[0] = this.findViewById(R.id.davSunday);
        this.dayViews[1] = this.findViewById(R.id.davMonday);
        this.dayViews[2] = this.findViewById(R.id.davTuesday);
        this.dayViews[3] = this.findViewById(R.id.davWednesday);
        this.dayViews[4] = this.findViewById(R.id.davThursday);
        this.dayViews[5] = this.findViewById(R.id.davFriday);
        this.dayViews[6] = this.findViewById(R.id.davSaturday);
        this.scheduleRowListener = new ScheduleRowOnClickListener(this);
        // One CommonDialogView hosts both the save and the delete dialog, each with its own
        // listener.
        this.dialogView = this.findViewById(R.id.cdvDialog);

        if(this.dialogView != null) {
            this.saveDialogListener = new SaveDialogClickListener(this);
            this.dialogView.setSaveListener(this.saveDialogListener);
            this.deleteDialogListener = new DeleteDialogClickListener(this);
            this.dialogView.setDeleteListener(this.deleteDialogListener);
        }

        this.scheduleScrollView = this.findViewById(R.id.ssvSchedule);

        if(this.scheduleScrollView != null)
            this.scheduleScrollView.forceLayout();
    }

    /**
     * Each resume starts a fresh LoginTask, and onPause cancels it. With a login already active,
     * the task returns quickly and only re-queries if recordInfo is null.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.loginTask = new LoginTask(this);
        this.loginTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
    }

    /**
     * An open save dialog is dropped as if cancelled: channelIndex goes back to the channel whose
     * data is still shown, so the pending switch is abandoned. Running tasks are then cancelled
     * before the superclass call.
     */
    @Override
    public void onPause() {
        if(this.dialogView != null) {
            if(this.dialogView.isSaveDialogShown()) {
                this.dialogView.hideSaveDialog();
                restoreShownChannel();
            }

            if(this.dialogView.isDeleteDialogShown())
                this.dialogView.hideDeleteDialog();
        }

        if(this.queryDataTask != null) {
            this.queryDataTask.cancel(false);
            this.queryDataTask = null;
        }

        if(this.loginTask != null) {
            this.loginTask.cancel(false);
            this.loginTask = null;
        }

        super.onPause();
    }

    // The index returns to the channel whose data is still shown.
    private void restoreShownChannel() {
        // With no settings loaded, channelIndex is left unchanged.
        if(this.scheduleSettings != null)
            this.channelIndex = this.scheduleSettings.getIndex();
    }

    /**
     * Each listener is disposed and cleared before the views go away. channelSelectedListener can
     * be null if LoginTask never reached its main-thread step.
     */
    @Override
    public void onDestroyView() {
        if(this.titleBarListener != null) {
            this.titleBarListener.dispose();
            this.titleBarListener = null;
        }

        if(this.channelClickListener != null) {
            this.channelClickListener.dispose();
            this.channelClickListener = null;
        }

        if(this.channelSelectedListener != null) {
            this.channelSelectedListener.dispose();
            this.channelSelectedListener = null;
        }

        if(this.channelUpDownListener != null) {
            this.channelUpDownListener.dispose();
            this.channelUpDownListener = null;
        }

        if(this.scheduleRowListener != null) {
            this.scheduleRowListener.dispose();
            this.scheduleRowListener = null;
        }

        if(this.planViewClickListener != null) {
            this.planViewClickListener.dispose();
            this.planViewClickListener = null;
        }

        if(this.saveDialogListener != null) {
            this.saveDialogListener.dispose();
            this.saveDialogListener = null;
        }

        if(this.deleteDialogListener != null) {
            this.deleteDialogListener.dispose();
            this.deleteDialogListener = null;
        }

        super.onDestroyView();
    }

    /**
     * Checks run in a fixed order: open dialogs first, then edit mode, then unsaved changes.
     * Returns true in every case, so each back press is handled here. For example, in the editor
     * with no dialog open, one press leaves the editor and a second press opens the save dialog if
     * anything changed.
     */
    @Override
    public boolean onBackKeyPressed() {
        if(this.dialogView != null) {
            if(this.dialogView.isSaveDialogShown()) {
                this.dialogView.hideSaveDialog();
                // A cancelled dialog also drops any pending back navigation, so a later save stays
                // on the screen.
                this.backAfterSave = false;
                restoreShownChannel();
                return true;
            }

            if(this.dialogView.isDeleteDialogShown()) {
                this.dialogView.hideDeleteDialog();
                return true;
            }
        }

        if(this.editing) {
            this.finishScheduleEdit();
            return true;
        }

        if(this.scheduleSettings != null && this.scheduleSettings.hasChanges(this)) {
            this.backAfterSave = true;
            this.showSaveDialog();
        }
        else
            this.invokeAction("GoBackwards");

        return true;
    }

    /**
     * The requested index is stored before the unsaved-changes check, so the save dialog's outcome
     * can act on it. Example: showing channel 0 with edits, the user picks channel 1, so
     * channelIndex becomes 1 and the dialog opens. Decline clears recordInfo and calls
     * selectChannel(1), which now queries channel 1. Cancel calls restoreShownChannel and returns
     * the index to 0.
     */
    private void selectChannel(final int index) {
        this.channelIndex = index;

        // Unsaved changes must be confirmed before switching the channel
        if(this.recordInfo != null && this.scheduleSettings != null && this.scheduleSettings.hasChanges(this)) {
            this.showSaveDialog();
            return;
        }

        // Clearing recordInfo first marks the shown data as stale while the new query runs.
        this.recordInfo = null;

        if(this.channelText != null)
            this.channelText.setText(this.channels[this.channelIndex].toString());

        this.queryChannel(index);
    }

    /**
     * When a query is already running, the call does nothing and the index is not stored.
     * Otherwise the channel controls are disabled until QueryDataTask.runOnMainThread enables them
     * again, whether or not the query succeeds.
     */
    private void queryChannel(final int index) {
        if(this.queryInProgress.compareAndSet(false, true)) {
            this.channelIndex = index;

            if(this.channelText != null && this.channels != null)
                this.channelText.setText(this.channels[index].toString());

            if(this.channelSpinner != null)
                this.channelSpinner.setSelectedIndex(index);

            if(this.channelDownButton != null)
                this.channelDownButton.setEnabled(false);

            if(this.channelUpButton != null)
                this.channelUpButton.setEnabled(false);

            if(this.channelText != null)
                this.channelText.setEnabled(false);

            this.queryDataTask = new QueryDataTask(this, this.queryInProgress);
            this.queryDataTask.executeOnExecutor(Executors.ASYNC_EXECUTOR, index);
        }
    }

    private void showDeleteDialog() {
        if(this.dialogView != null) {
            this.dialogView.showDeleteDialog();
        }
    }

    /**
     * Resets each row in the open editor. The changes reach the settings only later, through
     * storeRowsToSettings when the editor closes. The cast relies on buildScheduleRows adding only
     * RecordScheduleRow children.
     */
    private void clearRows() {
        if(this.scheduleContainer != null) {
            final int count = this.scheduleContainer.getChildCount();

            for(int i = 0; i < count; i++) {
                final RecordScheduleRow row = (RecordScheduleRow)this.scheduleContainer.getChildAt(i);

                if(row != null)
                    row.clear();
            }
        }
    }

    /**
     * Builds a fresh ScheduleSettings from recordInfo for the current channel. It then shows the
     * stored redundancy and pre-record values and converts each day's time sections into a
     * RecordingPlan. With no recordInfo, the settings are dropped and the day buttons are disabled
     * so the editor cannot open.
     */
    private void applyRecordInfo() {
        if(this.recordInfo != null) {
            this.scheduleSettings = new ScheduleSettings(this.recordInfo, this.channelIndex);

            if(this.redundancySwitch != null)
                this.redundancySwitch.setCheckedSilently(this.recordInfo.bRedundancyEn);

            if(this.preAlarmPicker != null)
                this.preAlarmPicker.setValue(this.recordInfo.nPreRecTime);

            if(this.planViews != null) {
                for(int day = 0; day < this.planViews.length; day++) {
                    List<RecordingPeriod> planParts = new ArrayList<>();

                    for(final CFG_TIME_SECTION section : this.recordInfo.stuTimeSection[day]) {
                        int flags = 0;

                        // Device record mask bits are mapped onto the recording period flags
                        if((section.dwRecordMask & 1) != 0)
                            flags |= 2;

                        if((section.dwRecordMask & 2) != 0)
                            flags |= 4;

                        if((section.dwRecordMask & 4) != 0)
                            flags |= 1;

                        if((section.dwRecordMask & 8) != 0)
                            flags |= 8;

                        if(flags != 0) {
                            // Times become minutes since midnight: 08:30 gives 8 * 60 + 30 = 510,
                            // and an end of 24:00 gives 1440.
                            final int start = section.nBeginHour * 60 + section.nBeginMin;
                            final int end = section.nEndHour * 60 + section.nEndMin;
                            planParts.add(new RecordingPeriod(flags, start, end));
                        }
                    }

                    final RecordingPeriod[] planPartArray = planParts.toArray(new RecordingPeriod[planParts.size()]);
                    final RecordingPlan plan = RecordingPlan.FromRecordingPeriodArray(planPartArray);
                    this.planViews[day].setRecordingPlan(plan);
                }
            }

            if(this.planViewsLayout != null)
                this.planViewsLayout.setVisibility(View.VISIBLE);

            if(this.dayButtons != null) {
                for(final LinearButtonLayout btnLayout : this.dayButtons) {
                    if(btnLayout != null)
                        btnLayout.setEnabled(true);
                }
            }
        }
        else {
            this.scheduleSettings = null;

            if(this.dayButtons != null) {
                for(final LinearButtonLayout btnLayout : this.dayButtons) {
                    if(btnLayout != null)
                        btnLayout.setEnabled(false);
                }
            }
        }
    }

    private void showSaveDialog() {
        if(this.dialogView != null) {
            this.dialogView.showSaveDialog();
        }
    }

    /**
     * Does nothing while already editing. The chosen day is checked and disabled so it always
     * takes part in storeRowsToSettings. The other days start unchecked but can be checked to copy
     * the same rows to them. The title bar swaps its save button for a delete button while the
     * editor is open.
     */
    private void enterScheduleEdit(final int day) {
        if(!this.editing) {
            this.editing = true;
            this.buildScheduleRows(day);

            for(int i = 0; i < this.dayViews.length; i++) {
                if(this.dayViews[i] != null) {
                    if(i == day) {
                        this.dayViews[i].setChecked(true);
                        this.dayViews[i].setEnabled(false);
                    }
                    else {
                        this.dayViews[i].setChecked(false);
                        this.dayViews[i].setEnabled(true);
                    }
                }
            }

            if(this.normalLayout != null)
                this.normalLayout.setVisibility(View.GONE);

            if(this.scheduleLayout != null)
                this.scheduleLayout.setVisibility(View.VISIBLE);

            if(this.titleBar != null) {
                this.titleBar.setDeleteButtonVisible(true);
                this.titleBar.setSaveButtonVisible(false);
            }
        }
    }

    /**
     * Rows are stored into the settings first, and then all seven plan views are redrawn from the
     * settings' data sets. The plans therefore reflect the edits, while recordInfo still holds the
     * fetched values. The editing flag is cleared last.
     */
    private void finishScheduleEdit() {
        if(this.editing) {
            if(this.titleBar != null) {
                this.titleBar.setDeleteButtonVisible(false);
                this.titleBar.setSaveButtonVisible(true);
            }

            this.storeRowsToSettings();

            if(this.planViews != null && this.scheduleSettings != null) {
                for(int day = 0; day < this.planViews.length; day++) {
                    final ExtendedSchedulesDataSet[] dataSets = this.scheduleSettings.getSchedules();
                    List<RecordingPeriod> planParts = new ArrayList<>();

                    // Six slots per day, matching the six rows buildScheduleRows creates. Slots
                    // with no flag set are not drawn.
                    for(int idx = 0; idx < 6; idx++) {
                        int flags = 0;

                        if(dataSets[day].getMotion(idx))
                            flags |= 2;

                        if(dataSets[day].getAlarm(idx))
                            flags |= 4;

                        if(dataSets[day].getNonstop(idx))
                            flags |= 1;

                        if(dataSets[day].getMotionAlarm(idx))
                            flags |= 8;

                        if(flags != 0) {
                            final int start = dataSets[day].getStartHour(idx) * 60 + dataSets[day].getStartMin(idx);
                            final int end = dataSets[day].getEndHour(idx) * 60 + dataSets[day].getEndMin(idx);
                            planParts.add(new RecordingPeriod(flags, start, end));
                        }
                    }

                    final RecordingPeriod[] planPartArray = planParts.toArray(new RecordingPeriod[planParts.size()]);
                    final RecordingPlan plan = RecordingPlan.FromRecordingPeriodArray(planPartArray);
                    this.planViews[day].setRecordingPlan(plan);
                }
            }

            if(this.scheduleLayout != null)
                this.scheduleLayout.setVisibility(View.GONE);

            if(this.normalLayout != null)
                this.normalLayout.setVisibility(View.VISIBLE);

            this.editing = false;
        }
    }

    /**
     * For every checked day, row idx overwrites slot idx of that day's data set. Example: editing
     * Monday with Wednesday also checked writes Monday's six rows into both Monday and Wednesday.
     * With no scheduleSettings, nothing is stored.
     */
    private void storeRowsToSettings() {
        List<Integer> checkedDays = new ArrayList<>();

        if(this.dayViews != null) {
            for(int day = 0; day < this.dayViews.length; day++) {
                if(this.dayViews[day].isChecked())
                    checkedDays.add(day);
            }

            if(this.scheduleContainer != null && this.scheduleSettings != null) {
                for(final int day : checkedDays) {
                    final ExtendedSchedulesDataSet dataSet = this.scheduleSettings.getSchedules()[day];

                    for(int idx = 0; idx < this.scheduleContainer.getChildCount(); idx++) {
                        final View child = this.scheduleContainer.getChildAt(idx);

                        if(child instanceof RecordScheduleRow) {
                            final RecordScheduleRow row = (RecordScheduleRow)child;

                            int startHour = row.getHourFrom();
                            int startMinute = row.getMinuteFrom();
                            dataSet.setStartHour(idx, startHour);
                            dataSet.setStartMin(idx, startMinute);
                            int endHour = row.getHourTo();
                            int endMinute = row.getMinuteTo();

                            // An end of 00:00 is stored as 24:00, so a row from 22:00 to 00:00
                            // becomes 1320 to 1440 minutes instead of ending before it starts.
                            if(endHour == 0 && endMinute == 0) {
                                endHour = 24;
                                endMinute = 0;
                            }

                            dataSet.setEndHour(idx, endHour);
                            dataSet.setEndMin(idx, endMinute);
                            dataSet.setNonstop(idx, row.getNonstop());
                            dataSet.setMotion(idx, row.getMotion());
                            dataSet.setAlarm(idx, row.getAlarm());
                            dataSet.setMotionAlarm(idx, row.getMotionAlarm());
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces any previous rows with six new rows built from the day's slots and their masks. The
     * same rows become the scroll view's snap stops. Nothing happens when no settings are loaded.
     */
    private void buildScheduleRows(final int day) {
        if(this.scheduleContainer != null && this.scheduleSettings != null) {
            this.scheduleContainer.removeAllViews();
            final ExtendedSchedulesDataSet dataSet = this.scheduleSettings.getSchedules()[day];
            final View[] rows = new View[6];

            for(int idx = 0; idx < 6; idx++) {
                final RecordScheduleRow row = new RecordScheduleRow(this.getContext(), dataSet.getStartHour(idx), dataSet.getStartMin(idx), dataSet.getEndHour(idx), dataSet.getEndMin(idx), dataSet.getMask(idx));
                row.setOnClickListener(this.scheduleRowListener);
                this.scheduleContainer.addView(row, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rows[idx] = row;
            }

            if(this.scheduleScrollView != null) {
                this.scheduleScrollView.setStopViews(rows);
                this.scheduleScrollView.forceLayout();
            }
        }
    }

    /**
     * Back follows the same path as onBackKeyPressed, except that open dialogs are not closed
     * here. The unsaved-changes check also requires recordInfo to be present.
     */
    private static class TitleBarClickListener extends WeakOnTitlebarClickListener<RecorderScheduleFragment> {
        TitleBarClickListener(final RecorderScheduleFragment owner) {
            super(owner);
        }

        @Override
        public void onBackClick(@NonNull final View view, @Nullable final RecorderScheduleFragment owner) {
            if(owner != null) {
                if(owner.isEditing()) {
                    owner.finishScheduleEdit();
                    return;
                }

                if(owner.getRecordInfo() != null && owner.getScheduleSettings() != null && owner.getScheduleSettings().hasChanges(owner)) {
                    owner.setBackAfterSave(true);
                    owner.showSaveDialog();
                }
                else
                    owner.invokeAction("GoBackwards");
            }
        }

        @Override
        public void onDeleteClick(@NonNull final View v, @Nullable final RecorderScheduleFragment owner) {
            if(owner != null) {
                owner.showDeleteDialog();
            }
        }

        /**
         * Clearing backAfterSave first means a successful save reloads the current channel instead
         * of leaving the screen.
         */
        @Override
        public void onSaveClick(@NonNull final View v, @Nullable final RecorderScheduleFragment owner) {
            if(owner != null) {
                owner.setBackAfterSave(false);
                owner.showSaveDialog();
            }
        }
    }

    /**
     * Tapping the channel name opens the channel spinner; choosing an item reaches selectChannel
     * through ChannelSelectedListener.
     */
    private static class ChannelClickListener extends WeakOnClickListener<RecorderScheduleFragment> {
        ChannelClickListener(final RecorderScheduleFragment owner) {
            super(owner);
        }

        @Override
        public void onClick(@NonNull final View view, @Nullable final RecorderScheduleFragment owner) {
            if(owner != null && owner.getChannelSpinner() != null) {
                owner.getChannelSpinner().expand();
            }
        }
    }

    /**
     * Moves one channel down or up by view id and wraps at both ends. With 4 channels, down from 0
     * gives 3 and up from 3 gives 0. Nothing happens before the channel list exists.
     */
    private static class ChannelUpDownClickListener extends WeakOnClickListener<RecorderScheduleFragment> {

        ChannelUpDownClickListener(final RecorderScheduleFragment owner) {
            super(owner);
        }

        @Override
        public void onClick(@NonNull final View view, @Nullable final RecorderScheduleFragment owner) {
            if(owner != null) {
                int index = owner.getChannelIndex();

                if(view.getId() == R.id.imbChannelDown)
                    index--;
                else if(view.getId() == R.id.imbChannelUp)
                    index++;

                if(owner.getChannels() != null) {
                    if(index < 0)
                        index = owner.getChannels().length - 1;
                    else if(index >= owner.getChannels().length)
                        index = 0;

                    owner.selectChannel(index);
                }
            }
        }
    }

    /**
     * Created by LoginTask once the channel list is known. It holds the fragment through a
     * WeakReference that dispose clears, so later selections are ignored.
     */
    private static class ChannelSelectedListener extends DisposableClass implements CustomSpinner.OnItemSelectedListener<ChannelPredicate> {
        private WeakReference<RecorderScheduleFragment> fragmentRef;

        ChannelSelectedListener(final RecorderScheduleFragment owner) {
            this.fragmentRef = new WeakReference<>(owner);
        }

        @Override
        public void dispose() {
            if(this.fragmentRef != null) {
                this.fragmentRef.clear();
                this.fragmentRef = null;
            }

            super.dispose();
        }

        @Override
        public void onItemSelected(final CustomSpinner parent, final int position, final long id, final ChannelPredicate value) {
            final RecorderScheduleFragment fragment = this.getFragment();

            if(fragment != null)
                fragment.selectChannel(position);
        }

        private RecorderScheduleFragment getFragment() {
            return this.fragmentRef == null ? null : this.fragmentRef.get();
        }
    }

    /**
     * Tapping an expanded row only collapses it. Tapping any other view expands the tapped row and
     * collapses all others. The scroll view is laid out again after either change, since row
     * heights change.
     */
    private static class ScheduleRowOnClickListener extends WeakOnClickListener<RecorderScheduleFragment> {

        ScheduleRowOnClickListener(final RecorderScheduleFragment owner) {
            super(owner);
        }

        @Override
        public void onClick(@NonNull final View view, @Nullable final RecorderScheduleFragment owner) {
            if(view instanceof RecordScheduleRow && owner != null) {
                final RecordScheduleRow row = (RecordScheduleRow)view;

                if(row.isExpanded()) {
                    row.collapse();

                    if(owner.getScheduleScrollView() != null)
                        owner.getScheduleScrollView().forceLayout();

                    return;
                }
            }

            if(owner != null) {
                for(int i = 0; i < owner.getScheduleContainer().getChildCount(); i++) {
                    final View child = owner.getScheduleContainer().getChildAt(i);

                    if(child instanceof RecordScheduleRow) {
                        if(child == view)
                            ((RecordScheduleRow)child).expand();
                        else
                            ((RecordScheduleRow)child).collapse();
                    }
                }

                if(owner.getScheduleScrollView() != null)
                    owner.getScheduleScrollView().forceLayout();
            }
        }
    }

    /**
     * Only LinearButtonLayout views carrying an Integer tag open the editor, and the tag is used
     * as the day index.
     */
    private static class PlanViewClickListener extends WeakOnClickListener<RecorderScheduleFragment> {

        PlanViewClickListener(final RecorderScheduleFragment owner) {
            super(owner);
        }

        @Override
        public void onClick(@NonNull final View view, @Nullable final RecorderScheduleFragment owner) {
            if(view instanceof LinearButtonLayout && view.getTag() instanceof Integer && owner != null) {
                owner.enterScheduleEdit((int)view.getTag());
            }
        }
    }

    private static class SaveDialogClickListener extends WeakCommonDialogSaveListener<RecorderScheduleFragment> {

        SaveDialogClickListener(final RecorderScheduleFragment owner) {
            super(owner);
        }

        /**
         * Cancelling keeps the current data. The index returns to the shown channel, and any
         * pending back navigation is dropped.
         */
        @Override
        public void cancelSave(@NonNull final CommonDialogView view, @Nullable final RecorderScheduleFragment owner, @NonNull final CommonDialogView.SavePurpose purpose) {
            if(owner != null) {
                owner.setBackAfterSave(false);
                owner.restoreShownChannel();
            }

            super.cancelSave(view, owner, purpose);
        }

        /**
         * The target channel comes from the settings' own index, because channelIndex may already
         * name a newly requested channel. recordInfo and settings are cleared after the task
         * starts. The reload in SaveDataTask then passes selectChannel's unsaved-changes check and
         * queries fresh data.
         */
        @Override
        public void confirmSave(@NonNull final CommonDialogView view, @Nullable final RecorderScheduleFragment owner, @NonNull final CommonDialogView.SavePurpose purpose) {
            if(owner != null) {
                if(owner.getRecordInfo() != null && owner.getScheduleSettings() != null) {
                    final SaveDataTask task = new SaveDataTask(owner, owner.getScheduleSettings().getIndex());
                    final CFG_RECORD_INFO info = owner.getScheduleSettings().applyFragment(owner);
                    task.executeOnExecutor(Executors.ASYNC_EXECUTOR, info);
                    owner.setRecordInfo(null);
                    owner.setScheduleSettings(null);
                }
            }

            view.hideSaveDialog();
        }

        /**
         * Declining discards the edits by clearing recordInfo. Then the screen either leaves with
         * channelIndex -1 or re-selects channelIndex; with recordInfo null, that re-selection
         * reaches queryChannel.
         */
        @Override
        public void declineSave(@NonNull final CommonDialogView view, @Nullable final RecorderScheduleFragment owner, @NonNull final CommonDialogView.SavePurpose purpose) {
            if(owner != null) {
                owner.setRecordInfo(null);

                if(owner.isBackAfterSave()) {
                    owner.setChannelIndex(-1);
                    owner.invokeAction("GoBackwards");
                }
                else
                    owner.selectChannel(owner.getChannelIndex());
            }

            view.hideSaveDialog();
        }
    }

    /**
     * Cancelling the delete dialog closes the whole editor, storing the rows as they are.
     * Confirming clears the rows but keeps the editor open. Declining only hides the dialog.
     */
    private static class DeleteDialogClickListener extends DisposableCallback<RecorderScheduleFragment> implements CommonDialogView.OnDeleteDialogResultListener {
        public DeleteDialogClickListener(RecorderScheduleFragment owner) {
            super(owner);
        }

        @Override
        public void cancelDelete(@NonNull final CommonDialogView view) {
            final RecorderScheduleFragment owner = this.getReference();

            if(owner != null)
                owner.finishScheduleEdit();

            view.hideDeleteDialog();
        }

        @Override
        public void confirmDelete(@NonNull final CommonDialogView view) {
            final RecorderScheduleFragment owner = this.getReference();

            if(owner != null)
                owner.clearRows();

            view.hideDeleteDialog();
        }

        @Override
        public void declineDelete(@NonNull final CommonDialogView view) {
            view.hideDeleteDialog();
        }
    }

    /**
     * Fetches one channel's config in the background while the busy layout is shown and the plan
     * views are hidden. The result is kept in a field between the background and main-thread
     * steps.
     */
    private static class QueryDataTask extends SimpleAsyncTask<RecorderScheduleFragment, Integer> {
        private CFG_RECORD_INFO result = null;
        private final AtomicBoolean queryFlag;

        QueryDataTask(final RecorderScheduleFragment owner, final AtomicBoolean queryFlag) {
            super(owner);
            this.queryFlag = queryFlag;
        }

        @Override
        public boolean initialize(@Nullable final RecorderScheduleFragment owner) {
            if(owner != null) {
                if(owner.getQueryBusyLayout() != null)
                    owner.getQueryBusyLayout().setBusy(true);

                if(owner.getPlanViewsLayout() != null)
                    owner.getPlanViewsLayout().setVisibility(View.GONE);

                return true;
            }

            return false;
        }

        @Override
        public boolean runInBackground(@Nullable final RecorderScheduleFragment owner, @NonNull final Integer... data) {
            // Succeeds only with an owner, exactly one non-null channel index and a non-null
            // result from GetRecordInfo.
            return owner != null && data.length == 1 && data[0] != null && (result = DahuaSdk.GetRecordInfo(data[0])) != null;
        }

        @Override
        public void runOnMainThread(final boolean success, @Nullable final RecorderScheduleFragment owner) {
            // On failure, an error toast is posted and the plan views stay hidden, since only
            // applyRecordInfo shows them again. The channel controls are re-enabled either way so
            // another channel can be tried.
            if(owner != null) {
                if(success) {
                    owner.setRecordInfo(result);
                    owner.applyRecordInfo();
                }
                else
                    EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.querying_error)));

                if(owner.getQueryBusyLayout() != null)
                    owner.getQueryBusyLayout().setBusy(false);

                if(owner.getChannelDownButton() != null)
                    owner.getChannelDownButton().setEnabled(true);

                if(owner.getChannelUpButton() != null)
                    owner.getChannelUpButton().setEnabled(true);

                if(owner.getChannelText() != null)
                    owner.getChannelText().setEnabled(true);
            }

            // The flag is reset even when the fragment is gone, so a later queryChannel can start.
            this.queryFlag.set(false);
        }

        /**
         * A cancelled query also releases the flag; otherwise queryChannel would ignore every
         * later request.
         */
        @Override
        public void onCancelled() {
            this.queryFlag.set(false);
            super.onCancelled();
        }
    }

    /**
     * The channel is fixed when the task is created, so later changes to channelIndex do not
     * affect which channel is written.
     */
    private static class SaveDataTask extends SimpleAsyncTask<RecorderScheduleFragment, CFG_RECORD_INFO> {
        private final int channel;

        SaveDataTask(final RecorderScheduleFragment owner, final int channel) {
            super(owner);
            this.channel = channel;
        }

        @Override
        public boolean runInBackground(@Nullable final RecorderScheduleFragment owner, @NonNull final CFG_RECORD_INFO... data) {
            // Fails unless exactly one non-null config is passed and a login with a handle exists.
            // It also fails when the SDK-wide login handle is 0. Otherwise the outcome is the
            // boolean result of setDeviceConfig for the "Record" section of the fixed channel.
            if(data.length == 1 && data[0] != null) {
                final CFG_RECORD_INFO info = data[0];
                final DahuaLogin login = (DahuaRecorderLogin)DahuaSdk.GetLogin(false);

                if(login == null || login.getLoginHandle() == null)
                    return false;

                if(DahuaSdk.GetLoginHandle() == 0)
                    return false;

                if(login.setDeviceConfig("Record", info, this.channel, 4096))
                    return true;
            }

            return false;
        }

        @Override
        public void runOnMainThread(final boolean success, @Nullable final RecorderScheduleFragment owner) {
            // After a back request, success clears the index and the flag and posts "GoBackwards"
            // through EventBus. Every other outcome, including a failed send after its toast,
            // calls selectChannel, which re-fetches the device state.
            if(owner != null) {
                if(success) {
                    if(owner.isBackAfterSave()) {
                        owner.setChannelIndex(-1);
                        owner.setBackAfterSave(false);
                        EventBus.getDefault().post(new FragmentInteractionEvent("GoBackwards"));
                    }
                    else
                        owner.selectChannel(owner.getChannelIndex());
                }
                else {
                    EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.send_failed)));
                    owner.selectChannel(owner.getChannelIndex());
                }
            }
        }
    }

    /**
     * Runs on every resume. It makes sure a login exists, reads the channel count and capabilities
     * once, and starts the first channel query.
     */
    private static class LoginTask extends SimpleAsyncTask<RecorderScheduleFragment, Void> {
        private DahuaRecorderLogin login;
        private ChannelPredicate[] channelList = null;
        private Boolean redundancyDisabled = null;

        LoginTask(RecorderScheduleFragment owner) {
            super(owner);
        }

        @Override
        public boolean initialize(@Nullable final RecorderScheduleFragment fragment) {
            if(fragment != null) {
                if(fragment.getQueryBusyLayout() != null)
                    fragment.getQueryBusyLayout().setBusy(true);

                return true;
            }

            return false;
        }

        /**
         * While another login is in progress, the task polls every 100 ms and then logs in itself
         * only if that attempt did not succeed. Cancellation is checked before each step. The task
         * succeeds only with a logged-in session.
         */
        @Override
        public boolean runInBackground(@Nullable final RecorderScheduleFragment owner, @NonNull final Void... data) {
            if(owner != null) {
                this.login = (DahuaRecorderLogin)DahuaSdk.GetLogin(false);

                if(this.login != null) {
                    if(!this.login.isLoggedIn() && !this.isCancelled()) {
                        while(this.login.isLoggingIn() && !this.isCancelled()) {
                            SystemClock.sleep(100);
                        }

                        if(!this.login.isLoggedIn() && !this.isCancelled())
                            this.login.logIn();
                    }

                    if(this.login.isLoggedIn() && !this.isCancelled()) {
                        if(owner.getChannels() == null) {
                            // Redundancy counts as disabled when bit 1 of the schedule capability
                            // is clear or fewer than two HDDs are installed. For example, a
                            // schedule value of 1 with one HDD still disables it.
                            this.redundancyDisabled = ((this.login.getCapabilities().getSchedule() & 1) == 0) || this.login.getCapabilities().getInstalledHDDs() < 2;
                            // One ChannelPredicate is created per channel, numbered from 0.
                            this.channelList = new ChannelPredicate[this.login.getNumChannels()];

                            for(int i = 0; i < this.login.getNumChannels(); i++)
                                this.channelList[i] = new ChannelPredicate(i);
                        }

                        return true;
                    }
                }
            }

            return false;
        }

        @Override
        public void runOnMainThread(final boolean success, @Nullable final RecorderScheduleFragment fragment) {
            // channelList is non-null only on the run that built it, so the channel text, spinner
            // and redundancy switch are set up once. Later resumes skip straight to the query
            // check.
            if(fragment != null && success && !this.isCancelled()) {
                if(this.channelList != null) {
                    fragment.setChannels(this.channelList);

                    if(fragment.getChannelText() != null) {
                        fragment.getChannelText().setText(fragment.getChannels()[fragment.getChannelIndex()].toString());
                        fragment.getChannelText().setEnabled(true);
                    }

                    if(fragment.getChannelSpinner() != null) {
                        fragment.setChannelSelectedListener(new ChannelSelectedListener(fragment));
                        fragment.getChannelSpinner().setOnItemSelectedListener(fragment.getChannelSelectedListener());
                        fragment.getChannelSpinner().setItems(this.channelList);
                        fragment.getChannelSpinner().setSelectedIndex(fragment.getChannelIndex());
                    }

                    if(fragment.redundancySwitch != null)
                        fragment.redundancySwitch.setEnabled(!MiscUtil.GetValueOrDefault(this.redundancyDisabled, true));
                }

                // A query starts only when no config is held. When a resume finds data already
                // loaded, the unsaved edits stay and only the busy state is cleared.
                if(fragment.getRecordInfo() == null) {
                    fragment.queryChannel(fragment.getChannelIndex());
                }
                else if(fragment.getQueryBusyLayout() != null) {
                    fragment.getQueryBusyLayout().setBusy(false);
                }
            }
        }

        /**
         * A cancelled task also cancels a login still in progress, so it does not continue after
         * the fragment has paused.
         */
        @Override
        public void onCancelled() {
            if(this.login != null && this.login.isLoggingIn())
                this.login.cancelLogin();

            super.onCancelled();
        }
    }

    /**
     * Spinner item for one zero-based channel. evaluate matches a non-null Integer equal to that
     * channel, and toString shows it one-based: channel 0 appears as the channel_ string followed
     * by 1.
     */
    private static class ChannelPredicate implements Predicate<Integer> {
        private final int channel;

        ChannelPredicate(final int channel) {
            this.channel = channel;
        }

        @Override
        public boolean evaluate(final Integer object) {
            return object != null && this.channel == object;
        }

        @NonNull
        @Override
        public String toString() {
            return Strings.Get(R.string.channel_) + (this.channel + 1);
        }
    }

    /**
     * The private accessors below let the static nested listeners and tasks read and change the
     * fragment's state through the owner they receive.
     */
    private BusyLayout getQueryBusyLayout() {
        return this.queryBusyLayout;
    }

    private CustomSpinner getChannelSpinner() {
        return this.channelSpinner;
    }

    private int getChannelIndex() {
        return this.channelIndex;
    }

    private ChannelPredicate[] getChannels() {
        return this.channels;
    }

    private void setChannels(final ChannelPredicate[] list) {
        this.channels = list;
    }

    private ChannelSelectedListener getChannelSelectedListener() {
        return this.channelSelectedListener;
    }

    private TextView getChannelText() {
        return this.channelText;
    }

    private SnapScrollView getScheduleScrollView() {
        return this.scheduleScrollView;
    }

    private ImageButton getChannelDownButton() {
        return this.channelDownButton;
    }

    private ImageButton getChannelUpButton() {
        return this.channelUpButton;
    }

    private CFG_RECORD_INFO getRecordInfo() {
        return this.recordInfo;
    }

    private void setRecordInfo(final CFG_RECORD_INFO info) {
        this.recordInfo = info;
    }

    private ScheduleSettings getScheduleSettings() {
        return this.scheduleSettings;
    }

    private void setScheduleSettings(final ScheduleSettings settings) {
        this.scheduleSettings = settings;
    }

    private LinearLayout getScheduleContainer() {
        return this.scheduleContainer;
    }

    private View getPlanViewsLayout() {
        return this.planViewsLayout;
    }

    private boolean isEditing() {
        return this.editing;
    }

    /**
     * Also used with -1 just before leaving the screen after a save or a declined save.
     */
    private void setChannelIndex(final int index) {
        this.channelIndex = index;
    }

    private boolean isBackAfterSave() {
        return this.backAfterSave;
    }

    private void setBackAfterSave(final boolean backAfterSave) {
        this.backAfterSave = backAfterSave;
    }

    private void setChannelSelectedListener(final ChannelSelectedListener channelSelectedListener) {
        this.channelSelectedListener = channelSelectedListener;
    }
}
