/*
 * Shows and edits a camera's weekly recording schedule, which is read from and written back to the
 * device as its "Record" configuration. On resume a LoginTask waits for or performs the active
 * user's login. QueryDataTask then fetches the configuration into m_recordInfo, and loadRecordInfo
 * wraps it in a ScheduleSettings and draws one plan per weekday. Tapping a weekday opens a six-row
 * day editor; leaving it copies the rows into every checked day and redraws the plans. Saving
 * builds a configuration from the settings, writes it in SaveDataTask and then either goes back or
 * queries again.
 */
package de.quadato.dahua.fragments.ipc.schedule;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;

import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.commondialogview.WeakCommonDialogSaveListener;
import de.quadato.common.views.dayview.DayView;
import de.quadato.common.views.scrollnumberpicker.ScrollNumberPicker;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.dahua.R;
import de.quadato.dahua.devicelogin.ipc.DahuaIPCLogin;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.types.ExtendedSchedulesDataSet;
import de.quadato.dahua.types.RecordingPeriod;
import de.quadato.dahua.types.RecordingPlan;
import de.quadato.dahua.views.RecordPlanView;
import de.quadato.dahua.views.RecordScheduleRow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class IpcScheduleFragment extends LupusFragment implements FragmentInteraction.OnFragmentInteractionInterceptionListener {
    public final UserProfile m_activeUser;
    /**
     * Set to -1 just before a GoBackwards event is posted after a save or a declined save; it
     * starts at 0.
     */
    public int m_navigationState = 0;
    public View m_normalLayout = null;
    public View m_scheduleLayout = null;
    public View m_planViewsLayout = null;
    public RecordPlanView[] m_planViews = null;
    public ScrollNumberPicker m_preAlarmPicker = null;
    public BusyLayout m_loginBusyLayout = null;
    public LinearLayout m_schedulesContainer = null;
    public SnapScrollView m_scheduleScrollView = null;
    public TitleBarView m_titleBarView = null;
    public DayView[] m_dayViews = null;
    /**
     * True while the day editor layout is shown; enterDayEditor and exitDayEditor do nothing if it
     * is already in the state they would set.
     */
    public boolean m_editing = false;
    /**
     * Set when the save dialog was opened by going back, so that a finished or declined save
     * leaves the screen instead of reloading the data.
     */
    public boolean m_exitAfterSave = false;
    public CommonDialogView m_dialogView = null;
    /**
     * Last configuration read from the device. Null means nothing is loaded: LoginTask then starts
     * a query, and the title-bar back button leaves without asking to save.
     */
    public CFG_RECORD_INFO m_recordInfo = null;
    /**
     * Holds the edited per-day schedule sets built from m_recordInfo; loadRecordInfo replaces it
     * on each load, so a reload drops unsaved edits.
     */
    public ScheduleSettings m_scheduleSettings = null;
    /**
     * Shared with each QueryDataTask, which clears it when it finishes or is cancelled.
     */
    public final AtomicBoolean m_queryRunning = new AtomicBoolean(false);
    public IpcScheduleFragment.LoginTask m_loginTask = null;
    public IpcScheduleFragment.QueryDataTask m_queryDataTask = null;
    public IpcScheduleFragment.TitleBarClickListener m_titleBarListener = null;
    public IpcScheduleFragment.ScheduleRowOnClickListener m_scheduleRowListener = null;
    public IpcScheduleFragment.PlanViewClickListener m_planViewListener = null;
    public IpcScheduleFragment.SaveDialogClickListener m_saveDialogListener = null;
    public IpcScheduleFragment.DeleteDialogClickListener m_deleteDialogListener = null;
    public LinearButtonLayout[] m_planButtons = null;
    
    public IpcScheduleFragment() {
        // The profile is read once here. Every login lookup in the tasks and in intercept uses
        // this final field, so a later change of active user does not reach an existing fragment.
        m_activeUser = ProfilesManager.GetActiveUser();
    }
    
    public static IpcScheduleFragment newInstance() {
        IpcScheduleFragment myFragment = new IpcScheduleFragment();
        // The fragment takes no arguments; the bundle is created empty.
        Bundle args = new Bundle();
        myFragment.setArguments(args);
        return myFragment;
    }
    
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ipc_schedule_screen, container, false);
    }
    
    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        m_titleBarView = findViewById(R.id.titleBar);
        if (m_titleBarView != null) {
            m_titleBarListener = new IpcScheduleFragment.TitleBarClickListener(this);
            m_titleBarView.setTitlebarCallback(m_titleBarListener);
        }
        m_normalLayout = findViewById(R.id.normalLayout);
        m_scheduleLayout = findViewById(R.id.scheduleLayout);
        m_planViewsLayout = findViewById(R.id.planViewsLayout);
        // Every seven-element view array here is indexed 0 = Sunday through 6 = Saturday. The same
        // index selects the edited set and the device time sections for that day.
        m_planViews = new RecordPlanView[7];
        m_planViews[0] = findViewById(R.id.repSunday);
        m_planViews[1] = findViewById(R.id.repMonday);
        m_planViews[2] = findViewById(R.id.repTuesday);
        m_planViews[3] = findViewById(R.id.repWednesday);
        m_planViews[4] = findViewById(R.id.repThursday);
        m_planViews[5] = findViewById(R.id.repFriday);
        m_planViews[6] = findViewById(R.id.repSaturday);
        m_preAlarmPicker = findViewById(R.id.nupPreAlarm);
        m_loginBusyLayout = findViewById(R.id.bulLogin);
        m_schedulesContainer = findViewById(R.id.schedulesContainerLayout);
        m_planViewListener = new IpcScheduleFragment.PlanViewClickListener(this);
        m_planButtons = new LinearButtonLayout[7];
        m_planButtons[0] = findViewById(R.id.btlSunday);
        if (m_planButtons[0] != null) {
            // Each button's tag is its day index; PlanViewClickListener reads it back to pick the
            // day to edit.
            m_planButtons[0].setTag(0);
            m_planButtons[0].setOnClickListener(m_planViewListener);
        }
        m_planButtons[1] = findViewById(R.id.btlMonday);
        if (m_planButtons[1] != null) {
            m_planButtons[1].setTag(1);
            m_planButtons[1].setOnClickListener(m_planViewListener);
        }
        m_planButtons[2] = findViewById(R.id.btlTuesday);
        if (m_planButtons[2] != null) {
            m_planButtons[2].setTag(2);
            m_planButtons[2].setOnClickListener(m_planViewListener);
        }
        m_planButtons[3] = findViewById(R.id.btlWednesday);
        if (m_planButtons[3] != null) {
            m_planButtons[3].setTag(3);
            m_planButtons[3].setOnClickListener(m_planViewListener);
        }
        m_planButtons[4] = findViewById(R.id.btlThursday);
        if (m_planButtons[4] != null) {
            m_planButtons[4].setTag(4);
            m_planButtons[4].setOnClickListener(m_planViewListener);
        }
        m_planButtons[5] = findViewById(R.id.btlFriday);
        if (m_planButtons[5] != null) {
            m_planButtons[5].setTag(5);
            m_planButtons[5].setOnClickListener(m_planViewListener);
        }
        m_planButtons[6] = findViewById(R.id.btlSaturday);
        if (m_planButtons[6] != null) {
            m_planButtons[6].setTag(6);
            m_planButtons[6].setOnClickListener(m_planViewListener);
        }
        // In the editor the day views act as checkboxes. Every checked day receives the edited
        // rows in applyRowsToSettings.
        m_dayViews = new DayView[7];
        m_dayViews[0] = findViewById(R.id.davSunday);
        m_dayViews[1] = findViewById(R.id.davMonday);
        m_dayViews[2] = findViewById(R.id.davTuesday);
        m_dayViews[3] = findViewById(R.id.davWednesday);
        m_dayViews[4] = findViewById(R.id.davThursday);
        m_dayViews[5] = findViewById(R.id.davFriday);
        m_dayViews[6] = findViewById(R.id.davSaturday);
        m_scheduleRowListener = new IpcScheduleFragment.ScheduleRowOnClickListener(this);
        m_dialogView = findViewById(R.id.cdvDialog);
        if (m_dialogView != null) {
            // Both dialog listeners are created only when the dialog view exists, so the dialog
            // handling below is skipped if it is missing.
            m_saveDialogListener = new IpcScheduleFragment.SaveDialogClickListener(this);
            m_dialogView.setSaveListener(m_saveDialogListener);
            m_deleteDialogListener = new IpcScheduleFragment.DeleteDialogClickListener(this);
            m_dialogView.setDeleteListener(m_deleteDialogListener);
        }
        m_scheduleScrollView = findViewById(R.id.ssvSchedule);
        if (m_scheduleScrollView != null) {
            m_scheduleScrollView.forceLayout();
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // A new login task starts on every resume. It skips the query when a configuration is
        // already loaded, so edits held in m_scheduleSettings survive a pause and resume.
        m_loginTask = new IpcScheduleFragment.LoginTask(this);
        m_loginTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
    }
    
    @Override
    public void onPause() {
        // Open dialogs are closed on pause, so none is still showing when the fragment resumes.
        if (m_dialogView != null) {
            if (m_dialogView.isSaveDialogShown()) {
                m_dialogView.hideSaveDialog();
            }
            if (m_dialogView.isDeleteDialogShown()) {
                m_dialogView.hideDeleteDialog();
            }
        }
        if (m_queryDataTask != null) {
            // cancel(false) does not interrupt a running background step, which is why each task
            // checks isCancelled between its own steps. Dropping the reference lets
            // queryDeviceData and the next resume start new tasks.
            m_queryDataTask.cancel(false);
            m_queryDataTask = null;
        }
        if (m_loginTask != null) {
            m_loginTask.cancel(false);
            m_loginTask = null;
        }
        super.onPause();
    }
    
    @Override
    public void onDestroyView() {
        // Each listener is disposed and released together with the views it was attached to.
        if (m_titleBarListener != null) {
            m_titleBarListener.dispose();
            m_titleBarListener = null;
        }
        if (m_scheduleRowListener != null) {
            m_scheduleRowListener.dispose();
            m_scheduleRowListener = null;
        }
        if (m_planViewListener != null) {
            m_planViewListener.dispose();
            m_planViewListener = null;
        }
        if (m_saveDialogListener != null) {
            m_saveDialogListener.dispose();
            m_saveDialogListener = null;
        }
        if (m_deleteDialogListener != null) {
            m_deleteDialogListener.dispose();
            m_deleteDialogListener = null;
        }
        super.onDestroyView();
    }
    
    @Override
    public boolean onBackKeyPressed() {
        // The order matters. An open dialog is closed first; next an open day editor is left with
        // its rows applied; only then do unsaved changes prompt a save dialog, and otherwise the
        // fragment goes back. Every path returns true, so the key is always consumed here.
        if (m_dialogView != null) {
            if (m_dialogView.isSaveDialogShown()) {
                // Closing the save dialog with back cancels a pending exit, so a later save stays
                // on this screen.
                m_exitAfterSave = false;
                m_dialogView.hideSaveDialog();
                return true;
            }
            if (m_dialogView.isDeleteDialogShown()) {
                m_dialogView.hideDeleteDialog();
                return true;
            }
        }
        if (m_editing) {
            saveAndExitDayEditor();
        } else {
            if (m_scheduleSettings != null && m_scheduleSettings.hasChanges(this)) {
                m_exitAfterSave = true;
                showSaveDialog();
            } else {
                invokeAction("GoBackwards");
            }
        }
        return true;
    }
    
    @Override
    public boolean intercept(@NonNull final String action, @Nullable final String data) {
        // A "Login" action cancels both tasks and then cancels or logs out the current device
        // login. Returning false lets the action carry on.
        switch (action) {
            case "Login":
                if (m_queryDataTask != null) {
                    m_queryDataTask.cancel(false);
                    m_queryDataTask = null;
                }
                if (m_loginTask != null) {
                    m_loginTask.cancel(false);
                    m_loginTask = null;
                }
                final DahuaIPCLogin login = (DahuaIPCLogin) DahuaSdk.GetLogin(m_activeUser, false);
                if (login != null) {
                    if (login.isLoggingIn()) {
                        login.cancelLogin();
                    }
                    if (login.isLoggedIn()) {
                        login.logOut();
                    }
                }
                break;
        }
        return false;
    }

    // *** helper methods ***
    public final void showDeleteDialog() {
        if (m_dialogView != null) {
            m_dialogView.showDeleteDialog();
        }
    }
    
    public final void showSaveDialog() {
        if (m_dialogView != null) {
            m_dialogView.showSaveDialog();
        }
    }
    
    public final void saveAndExitDayEditor() {
        // Back and the title-bar back button both come here and apply the rows; only the delete
        // dialog's cancel path leaves the editor without them.
        exitDayEditor(true);
    }

    public final void enterDayEditor(final int day) {
        // Rows are built from the chosen day before the layouts switch. The chosen day is checked
        // and disabled, so it always stays a target of applyRowsToSettings. The other days start
        // unchecked and enabled, so the user can tick them to receive the same rows.
        if (!m_editing) {
            m_editing = true;
            populateRows(day);
            for (int i = 0; i < 7; ++i) {
                final DayView curDayView = m_dayViews[i];
                if (curDayView != null) {
                    if (i == day) {
                        curDayView.setChecked(true);
                        curDayView.setEnabled(false);
                    } else {
                        curDayView.setChecked(false);
                        curDayView.setEnabled(true);
                    }
                }
            }
            if (m_normalLayout != null) {
                m_normalLayout.setVisibility(View.GONE);
            }
            if (m_scheduleLayout != null) {
                m_scheduleLayout.setVisibility(View.VISIBLE);
            }
            if (m_titleBarView != null) {
                // While editing, the title bar shows delete instead of save; exitDayEditor
                // switches them back.
                m_titleBarView.setDeleteButtonVisible(true);
                m_titleBarView.setSaveButtonVisible(false);
            }
        }
    }

    public final void clearScheduleRows() {
        if (m_schedulesContainer != null) {
            // Every child is cast to RecordScheduleRow, which matches what populateRows adds.
            // Clearing changes only the rows; the settings change only when the editor is left
            // with updatePlan true.
            final int childCount = m_schedulesContainer.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                final RecordScheduleRow curRow = (RecordScheduleRow) m_schedulesContainer.getChildAt(i);
                if (curRow != null) {
                    curRow.clear();
                }
            }
        }
    }

    public final void exitDayEditor(final boolean updatePlan) {
        if (m_editing) {
            if (m_titleBarView != null) {
                m_titleBarView.setDeleteButtonVisible(false);
                m_titleBarView.setSaveButtonVisible(true);
            }
            // With updatePlan false, used by the delete dialog's cancel path, the edited sets stay
            // untouched and the row changes are dropped.
            if (updatePlan) {
                applyRowsToSettings();
            }
            // All seven plans are redrawn from the edited sets, not just the edited day, because
            // applyRowsToSettings may have written several days.
            if (m_planViews != null && m_scheduleSettings != null) {
                for (int i = 0; i < m_planViews.length; ++i) {
                    final ExtendedSchedulesDataSet[] dataSet = m_scheduleSettings.getEditedSets();
                    final List<RecordingPeriod> periods = new ArrayList<>();
                    // Each day has six slots, the same count as the editor rows.
                    for (int s = 0; s < 6; ++s) {
                        // plan mask bits: 1 = nonstop, 2 = motion, 4 = alarm, 8 = motion alarm
                        int mask = 0;
                        if (dataSet[i].getMotion(s)) {
                            mask |= 2;
                        }
                        if (dataSet[i].getAlarm(s)) {
                            mask |= 4;
                        }
                        if (dataSet[i].getNonstop(s)) {
                            mask |= 1;
                        }
                        if (dataSet[i].getMotionAlarm(s)) {
                            mask |= 8;
                        }
                        // Slots with no recording type are left out. Example: a slot with motion
                        // and alarm from 08:30 to 24:00 gives mask 2 | 4 = 6 and minutes 510 to
                        // 1440.
                        if (mask != 0) {
                            periods.add(new RecordingPeriod(mask,
                                                            dataSet[i].getStartHour(s) * 60 +
                                                            dataSet[i].getStartMin(s),
                                                            dataSet[i].getEndHour(s) * 60 +
                                                            dataSet[i].getEndMin(s)));
                        }
                    }
                    final RecordingPlan myPlan = RecordingPlan.FromRecordingPeriodArray(periods.toArray(new RecordingPeriod[0]));
                    m_planViews[i].setRecordingPlan(myPlan);
                }
            }
            if (m_scheduleLayout != null) {
                m_scheduleLayout.setVisibility(View.GONE);
            }
            if (m_normalLayout != null) {
                m_normalLayout.setVisibility(View.VISIBLE);
            }
            m_editing = false;
        }
    }

    public final void populateRows(final int day) {
        if (m_schedulesContainer != null && m_scheduleSettings != null) {
            // Old rows are removed first, so the container holds exactly six rows, with row i
            // standing for slot i of the day.
            m_schedulesContainer.removeAllViews();
            final ExtendedSchedulesDataSet data = m_scheduleSettings.getEditedSets()[day];
            final View[] viewArray = new View[6];
            for (int i = 0; i < 6; ++i) {
                final RecordScheduleRow curRow = new RecordScheduleRow(getContext(),
                                                                       data.getStartHour(i),
                                                                       data.getStartMin(i),
                                                                       data.getEndHour(i),
                                                                       data.getEndMin(i),
                                                                       data.getMask(i));
                // Every row shares the one accordion listener, which expands the tapped row and
                // collapses the others.
                curRow.setOnClickListener(m_scheduleRowListener);
                m_schedulesContainer.addView(curRow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                viewArray[i] = curRow;
            }
            if (m_scheduleScrollView != null) {
                // The rows become the scroll view's stop views, and a relayout is forced so the
                // view measures the new content.
                m_scheduleScrollView.setStopViews(viewArray);
                m_scheduleScrollView.forceLayout();
            }
        }
    }

    public final void applyRowsToSettings() {
        // Every checked day gets the same values, so the edited day's rows are copied to each
        // extra day the user ticked. Row index equals slot index, as in populateRows.
        final List<Integer> dirtyDays = new ArrayList<>();
        if (m_dayViews != null) {
            for (int i = 0; i < m_dayViews.length; ++i) {
                if (m_dayViews[i].isChecked()) {
                    dirtyDays.add(i);
                }
            }
            if (m_schedulesContainer != null && m_scheduleSettings != null) {
                for (final Integer curDay : dirtyDays) {
                    final ExtendedSchedulesDataSet data = m_scheduleSettings.getEditedSets()[curDay];
                    for (int curRowIdx = 0; curRowIdx < m_schedulesContainer.getChildCount(); ++curRowIdx) {
                        final View curRow = m_schedulesContainer.getChildAt(curRowIdx);
                        if (curRow instanceof RecordScheduleRow) {
                            final RecordScheduleRow curScheduleRow = (RecordScheduleRow) curRow;
                            final int startHour = curScheduleRow.getHourFrom();
                            final int startMin = curScheduleRow.getMinuteFrom();
                            data.setStartHour(curRowIdx, startHour);
                            data.setStartMin(curRowIdx, startMin);
                            int endHour = curScheduleRow.getHourTo();
                            int endMin = curScheduleRow.getMinuteTo();
                            // An end of 00:00 is stored as 24:00, so a period running to midnight
                            // ends at the end of the day. For example, 22:00 to 00:00 becomes
                            // 22:00 to 24:00, which is 1320 to 1440 minutes in the plan.
                            if (endHour == 0 && endMin == 0) {
                                endHour = 24;
                            }
                            data.setEndHour(curRowIdx, endHour);
                            data.setEndMin(curRowIdx, endMin);
                            // The four recording flags are copied as they are; exitDayEditor later
                            // builds the plan mask from them.
                            data.setNonstop(curRowIdx, curScheduleRow.getNonstop());
                            data.setMotion(curRowIdx, curScheduleRow.getMotion());
                            data.setAlarm(curRowIdx, curScheduleRow.getAlarm());
                            data.setMotionAlarm(curRowIdx, curScheduleRow.getMotionAlarm());
                        }
                    }
                }
            }
        }
    }

    public final void queryDeviceData() {
        // Only one query runs at a time. The flag is cleared in QueryDataTask.runOnMainThread or
        // onCancelled, and later calls do nothing while it is set, unless the last task was
        // cancelled and released, which leaves m_queryDataTask null.
        if (m_queryRunning.compareAndSet(false, true) || m_queryDataTask == null) {
            m_queryDataTask = new IpcScheduleFragment.QueryDataTask(this, m_queryRunning);
            m_queryDataTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
        }
    }

    public final void loadRecordInfo() {
        if (m_recordInfo != null) {
            // A fresh ScheduleSettings replaces any earlier one, so each load drops unsaved edits.
            m_scheduleSettings = new ScheduleSettings(m_recordInfo);
            if (m_preAlarmPicker != null) {
                // The picker shows the device's pre-record time from the loaded configuration.
                m_preAlarmPicker.setValue(m_recordInfo.nPreRecTime);
            }
            if (m_planViews != null) {
                for (int i = 0; i < m_planViews.length; ++i) {
                    final List<RecordingPeriod> periods = new ArrayList<>();
                    // The device sections in stuTimeSection[i] are drawn into plan view i, using
                    // the same day index as the other arrays.
                    for (final CFG_TIME_SECTION curSection : m_recordInfo.stuTimeSection[i]) {
                        // translate the device record mask into the plan mask
                        int mask = 0;
                        // Device bits map to plan bits as follows: 1 to 2, 2 to 4, 4 to 1 and 8 to
                        // 8. For example, a device mask of 5 becomes 2 | 1 = 3.
                        if ((curSection.dwRecordMask & 1) != 0) {
                            mask |= 2;
                        }
                        if ((curSection.dwRecordMask & 2) != 0) {
                            mask |= 4;
                        }
                        if ((curSection.dwRecordMask & 4) != 0) {
                            mask |= 1;
                        }
                        if ((curSection.dwRecordMask & 8) != 0) {
                            mask |= 8;
                        }
                        if (mask != 0) {
                            // Times become minutes since midnight; for example, 07:15 to 18:00
                            // gives 435 to 1080.
                            periods.add(new RecordingPeriod(mask, curSection.nBeginHour * 60 + curSection.nBeginMin, curSection.nEndHour * 60 + curSection.nEndMin));
                        }
                    }
                    final RecordingPlan myPlan = RecordingPlan.FromRecordingPeriodArray(periods.toArray(new RecordingPeriod[0]));
                    m_planViews[i].setRecordingPlan(myPlan);
                }
            }
            // QueryDataTask.initialize hides the plan views, and they are shown again here once
            // the data is drawn.
            if (m_planViewsLayout != null) {
                m_planViewsLayout.setVisibility(View.VISIBLE);
            }
            if (m_planButtons != null) {
                for (final LinearButtonLayout curBtlLayout : m_planButtons) {
                    if (curBtlLayout != null) {
                        curBtlLayout.setEnabled(true);
                    }
                }
            }
        } else {
            // Without data the day buttons are disabled, so the editor cannot be opened from them
            // while no settings exist.
            m_scheduleSettings = null;
            if (m_planButtons != null) {
                for (final LinearButtonLayout curBtlLayout : m_planButtons) {
                    if (curBtlLayout != null) {
                        curBtlLayout.setEnabled(false);
                    }
                }
            }
        }
    }

    // *** classes ***
    public static class DeleteDialogClickListener extends DisposableCallback<IpcScheduleFragment> implements CommonDialogView.OnDeleteDialogResultListener {
        /**
         * Handles the three outcomes of the delete dialog. Cancel leaves the day editor without
         * applying its rows, confirm clears the rows but stays in the editor, and decline only
         * closes the dialog.
         */
        public DeleteDialogClickListener(final IpcScheduleFragment fragment) {
            super(fragment);
        }
        
        @Override
        public void cancelDelete(@NonNull CommonDialogView sender) {
            final IpcScheduleFragment parent = getReference();
            if (parent != null) {
                triggerExitDayEditor(parent, false);
            }
            sender.hideDeleteDialog();
        }
        
        @Override
        public void confirmDelete(@NonNull CommonDialogView sender) {
            final IpcScheduleFragment parent = getReference();
            if (parent != null) {
                triggerClearScheduleRows(parent);
            }
            sender.hideDeleteDialog();
        }
        
        @Override
        public void declineDelete(@NonNull final CommonDialogView sender) {
            sender.hideDeleteDialog();
        }
    }

    public static class SaveDialogClickListener extends WeakCommonDialogSaveListener<IpcScheduleFragment> {
        public SaveDialogClickListener(final IpcScheduleFragment fragment) {
            super(fragment);
        }
        
        @Override
        public void cancelSave(@NonNull CommonDialogView sender, @Nullable final IpcScheduleFragment parent, @NonNull final CommonDialogView.SavePurpose purpose) {
            if (parent != null) {
                parent.m_exitAfterSave = false;
            }
            // Clearing the pending exit before the base handling means a later save stays on this
            // screen.
            super.cancelSave(sender, parent, purpose);
        }
        
        @Override
        public void confirmSave(@NonNull CommonDialogView sender, @Nullable final IpcScheduleFragment parent, @NonNull final CommonDialogView.SavePurpose purpose) {
            // The dialog closes first, and a save starts only when data and settings are loaded.
            // The configuration is built on the main thread from the settings and the fragment.
            // Clearing both fields afterwards makes the query after the save reload everything;
            // until then, going back finds no settings and leaves without asking.
            sender.hideSaveDialog();
            if (parent != null && parent.m_recordInfo != null && parent.m_scheduleSettings != null) {
                final SaveDataTask saveDataTask = new SaveDataTask(parent);
                final CFG_RECORD_INFO data = parent.m_scheduleSettings.applyFragment(parent);
                // The configuration is passed as the single task argument that runInBackground
                // requires.
                saveDataTask.executeOnExecutor(Executors.ASYNC_EXECUTOR, data);
                parent.m_recordInfo = null;
                parent.m_scheduleSettings = null;
            }
        }
        
        @Override
        public void declineSave(@NonNull CommonDialogView sender, @Nullable final IpcScheduleFragment parent, @NonNull final CommonDialogView.SavePurpose purpose) {
            if (parent != null) {
                // Declining throws the edits away. If an exit is pending the fragment leaves;
                // otherwise the device is queried again, and loadRecordInfo rebuilds the settings
                // from the fresh configuration.
                parent.m_recordInfo = null;
                if (parent.m_exitAfterSave) {
                    parent.m_navigationState = -1;
                    EventBus.getDefault().post(new FragmentInteractionEvent("GoBackwards"));
                } else {
                    triggerQueryDeviceData(parent);
                }
            }
            sender.hideSaveDialog();
        }
    }

    public static class TitleBarClickListener extends WeakOnTitlebarClickListener<IpcScheduleFragment> {
        public TitleBarClickListener(final IpcScheduleFragment fragment) {
            super(fragment);
        }
        
        @Override
        public void onBackClick(@NonNull View sender, @Nullable final IpcScheduleFragment parent) {
            // Makes the same choice as onBackKeyPressed, except that open dialogs are not checked
            // and unsaved changes count only while a configuration is loaded.
            if (parent != null) {
                if (parent.m_editing) {
                    triggerSaveAndExit(parent);
                } else {
                    if (parent.m_recordInfo != null && parent.m_scheduleSettings != null && parent.m_scheduleSettings.hasChanges(parent)) {
                        parent.m_exitAfterSave = true;
                        triggerShowSaveDialog(parent);
                    } else {
                        parent.invokeAction("GoBackwards");
                    }
                }
            }
        }

        @Override
        public void onSaveClick(@NonNull View sender, @Nullable IpcScheduleFragment parent) {
            if (parent != null) {
                // A save started from the title bar keeps the screen open, so a successful save
                // reloads the data instead of going back.
                parent.m_exitAfterSave = false;
                triggerShowSaveDialog(parent);
            }
        }
        
        @Override
        public void onDeleteClick(@NonNull View sender, @Nullable final IpcScheduleFragment parent) {
            if (parent != null) {
                triggerShowDeleteDialog(parent);
            }
        }
    }

    public static class SaveDataTask extends SimpleAsyncTask<IpcScheduleFragment, CFG_RECORD_INFO> {
        public final int m_slot;

        public SaveDataTask(final IpcScheduleFragment fragment) {
            super(fragment);
            m_slot = 0;
        }

        @Override
        public boolean runInBackground(@Nullable final IpcScheduleFragment parent, @NonNull final CFG_RECORD_INFO... data) {
            // Exactly one non-null configuration and a live parent are required; anything else
            // counts as a failed save.
            if (data.length != 1 || data[0] == null || parent == null) {
                return false;
            }

            final CFG_RECORD_INFO buffer = data[0];
            final DahuaIPCLogin loginBase = (DahuaIPCLogin) DahuaSdk.GetLogin(getActiveUser(parent), false);
            if (loginBase == null) {
                return false;
            }

            // A write is tried only on a logged-in connection with a non-zero handle;
            // GetValueOrDefault turns a null handle into 0.
            if (!loginBase.isLoggedIn() || MiscUtil.GetValueOrDefault(loginBase.getLoginHandle(), (long) 0) == 0) {
                return false;
            }
            // Uses the same "Record" name and the same arguments, 0 and 4096, that QueryDataTask
            // reads with.
            return loginBase.setDeviceConfig("Record", data[0], 0, 4096);
        }

        @Override
        public void runOnMainThread(final boolean result, @Nullable final IpcScheduleFragment parent) {
            if (parent != null) {
                // A success with a pending exit leaves the screen. A success without one, and
                // every failure, reload the device data; a failure also shows an error toast
                // first.
                if (result) {
                    if (parent.m_exitAfterSave) {
                        parent.m_exitAfterSave = false;
                        parent.m_navigationState = -1;
                        EventBus.getDefault().post(new FragmentInteractionEvent("GoBackwards"));
                    } else {
                        parent.m_recordInfo = null;
                        triggerQueryDeviceData(parent);
                    }
                } else {
                    EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.send_failed)));
                    parent.m_recordInfo = null;
                    triggerQueryDeviceData(parent);
                }
            }
        }
    }

    public static class PlanViewClickListener extends WeakOnClickListener<IpcScheduleFragment> {
        public PlanViewClickListener(final IpcScheduleFragment parent) {
            super(parent);
        }

        @Override
        public void onClick(@NonNull View sender, @Nullable final IpcScheduleFragment parent) {
            // Only button layouts carrying an Integer tag, set in onViewCreated, open the editor,
            // and the tag gives the day index.
            if (sender instanceof LinearButtonLayout && sender.getTag() instanceof Integer) {
                if (parent != null) {
                    triggerEnterDayEditor(parent, (Integer) sender.getTag());
                }
            }
        }
    }

    public static class LoginTask extends SimpleAsyncTask<IpcScheduleFragment, Void> {
        /**
         * Kept so that onCancelled can stop a login that is still in progress.
         */
        public DahuaIPCLogin m_login;
        
        public LoginTask(final IpcScheduleFragment parentFragment) {
            super(parentFragment);
        }

        @Override
        public boolean initialize(@Nullable final IpcScheduleFragment parent) {
            if (parent != null) {
                final BusyLayout loginBusy = getLoginBusyLayout(parent);
                if (loginBusy != null) {
                    // The busy indicator is shown before the background login starts.
                    loginBusy.setBusy(true);
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean runInBackground(@Nullable final IpcScheduleFragment parent, @NonNull final Void... data) {
            boolean result = false;
            if(parent != null) {
                m_login = (DahuaIPCLogin) DahuaSdk.GetLogin(getActiveUser(parent), false);
                if (m_login != null) {
                    // If another caller is already logging in, this waits in 100 ms steps until
                    // that attempt ends. It then logs in itself only if that attempt did not
                    // succeed, and checks cancellation before each step.
                    if (!m_login.isLoggedIn() && !isCancelled()) {
                        while (m_login.isLoggingIn() && !isCancelled()) {
                            SystemClock.sleep(100);
                        }
                        if (!m_login.isLoggedIn() && !isCancelled()) {
                            m_login.logIn();
                        }
                    }
                    if (m_login.isLoggedIn() && !isCancelled()) {
                        result = true;
                    }
                }
            }
            return result;
        }

        @Override
        public void runOnMainThread(final boolean result, @Nullable final IpcScheduleFragment parent) {
            if (parent != null) {
                // A query runs only when no configuration is loaded yet, so resuming with loaded
                // data keeps the current edits. In that case the busy indicator stays on until
                // QueryDataTask clears it; in every other case it is cleared here.
                if (result && !isCancelled() && getRecordInfo(parent) == null) {
                    triggerQueryDeviceData(parent);
                } else {
                    getLoginBusyLayout(parent).setBusy(false);
                }
            }
        }
        
        @Override
        public void onCancelled() {
            // m_login is still null if the background step never reached the lookup; otherwise a
            // login still running on it is cancelled.
            if (m_login != null) {
                if (m_login.isLoggingIn()) {
                    m_login.cancelLogin();
                }
            }
            super.onCancelled();
        }
    }

    public static class QueryDataTask extends SimpleAsyncTask<IpcScheduleFragment, Void> {
        public final AtomicBoolean m_runningFlag;
        /**
         * Set only after a successful read, and the main-thread step uses it only when the result
         * is true.
         */
        public CFG_RECORD_INFO m_fetchedData = null;

        public QueryDataTask(final IpcScheduleFragment fragment, final AtomicBoolean runningFlag) {
            super(fragment);
            m_runningFlag = runningFlag;
        }

        @Override
        public boolean initialize(@Nullable final IpcScheduleFragment parent) {
            // The plan views are hidden while loading, and loadRecordInfo shows them again on
            // success.
            if(parent != null && !isCancelled()) {
                final BusyLayout loginBusy = getLoginBusyLayout(parent);
                if (loginBusy != null) {
                    loginBusy.setBusy(true);
                }
                final View miscSettingsLayout = getPlanViewsLayout(parent);
                if (miscSettingsLayout != null) {
                    miscSettingsLayout.setVisibility(View.GONE);
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean runInBackground(@Nullable final IpcScheduleFragment parent, @NonNull final Void... data) {
            if (parent == null || isCancelled()) {
                return false;
            }
            final DahuaIPCLogin login = (DahuaIPCLogin) DahuaSdk.GetLogin(getActiveUser(parent), false);
            // Applies the same connection checks as SaveDataTask before any device call.
            if (login == null || !login.isLoggedIn() || MiscUtil.GetValueOrDefault(login.getLoginHandle(), (long) 0) == 0 || isCancelled()) {
                return false;
            }
            
            // The read goes into a fresh object, so a failed or cancelled read never touches
            // m_recordInfo.
            final CFG_RECORD_INFO buffer = new CFG_RECORD_INFO();
            if (!login.getDeviceConfig("Record", buffer, 0, 4096) || isCancelled()) {
                return false;
            }

            m_fetchedData = buffer;
            // A cancellation that arrives after the read still discards the data.
            return !isCancelled();
        }

        @Override
        public void runOnMainThread(final boolean result, @Nullable final IpcScheduleFragment parent) {
            if (parent != null) {
                if (!isCancelled()) {
                    if (result) {
                        setRecordInfo(parent, m_fetchedData);
                        triggerLoadRecordInfo(parent);
                    } else {
                        if (!isCancelled()) {
                            EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.querying_error)));
                        }
                    }
                }

                // The busy indicator is cleared whether or not the load worked.
                final BusyLayout loginBusy = getLoginBusyLayout(parent);
                if (loginBusy != null) {
                    loginBusy.setBusy(false);
                }
            }
            // The flag is cleared even when the fragment is gone, so a later queryDeviceData is
            // not blocked.
            m_runningFlag.set(false);
        }

        @Override
        public void onCancelled() {
            // Cancellation clears the flag too, because runOnMainThread may not be the step that
            // ends a cancelled task.
            m_runningFlag.set(false);
            super.onCancelled();
        }
    }

    // *** inline helpers ***
    public static ScheduleSettings getScheduleSettings(final IpcScheduleFragment parent) {
        // These static accessors and trigger wrappers let the nested listeners and tasks read and
        // change the fragment through the parent they are handed.
        return parent.m_scheduleSettings;
    }

    public static void setNavigationState(final IpcScheduleFragment parent, final int navigationState) {
        parent.m_navigationState = navigationState;
    }

    public static boolean isEditing(final IpcScheduleFragment parent) {
        return parent.m_editing;
    }

    public static View getPlanViewsLayout(final IpcScheduleFragment parent) {
        return parent.m_planViewsLayout;
    }

    public static BusyLayout getLoginBusyLayout(final IpcScheduleFragment parent) {
        return parent.m_loginBusyLayout;
    }

    public static CFG_RECORD_INFO getRecordInfo(final IpcScheduleFragment parent) {
        return parent.m_recordInfo;
    }

    public static void setRecordInfo(final IpcScheduleFragment parent, final CFG_RECORD_INFO value) {
        parent.m_recordInfo = value;
    }

    public static UserProfile getActiveUser(final IpcScheduleFragment parent) {
        return parent.m_activeUser;
    }

    public static boolean isExitAfterSave(final IpcScheduleFragment parent) {
        return parent.m_exitAfterSave;
    }

    public static void setExitAfterSave(final IpcScheduleFragment parent, final boolean value) {
        parent.m_exitAfterSave = value;
    }

    public static void setScheduleSettings(final IpcScheduleFragment parent, final ScheduleSettings value) {
        parent.m_scheduleSettings = value;
    }

    public static SnapScrollView getScheduleScrollView(final IpcScheduleFragment parent) {
        return parent.m_scheduleScrollView;
    }

    public static LinearLayout getSchedulesContainer(final IpcScheduleFragment parent) {
        return parent.m_schedulesContainer;
    }

    public static void triggerLoadRecordInfo(final IpcScheduleFragment parent) {
        parent.loadRecordInfo();
    }

    public static void triggerQueryDeviceData(final IpcScheduleFragment parent) {
        parent.queryDeviceData();
    }

    public static void triggerEnterDayEditor(final IpcScheduleFragment parent, final int day) {
        parent.enterDayEditor(day);
    }

    public static void triggerShowSaveDialog(final IpcScheduleFragment parent) {
        parent.showSaveDialog();
    }

    public static void triggerShowDeleteDialog(final IpcScheduleFragment parent) {
        parent.showDeleteDialog();
    }

    public static void triggerSaveAndExit(final IpcScheduleFragment parent) {
        parent.saveAndExitDayEditor();
    }

    public static void triggerExitDayEditor(final IpcScheduleFragment parent, final boolean updatePlan) {
        parent.exitDayEditor(updatePlan);
    }

    public static void triggerClearScheduleRows(final IpcScheduleFragment parent) {
        parent.clearScheduleRows();
    }

    public static class ScheduleRowOnClickListener extends WeakOnClickListener<IpcScheduleFragment> {
        /**
         * Makes the schedule rows behave as an accordion. Tapping an expanded row collapses it;
         * tapping any other row expands it and collapses the rest.
         */
        public ScheduleRowOnClickListener(final IpcScheduleFragment fragment) {
            super(fragment);
        }
        
        @Override
        public void onClick(@NonNull final View sender, @Nullable final IpcScheduleFragment parent) {
            if (sender instanceof RecordScheduleRow && parent != null) {
                final RecordScheduleRow curRow = (RecordScheduleRow) sender;
                if (curRow.isExpanded()) {
                    curRow.collapse();
                    if (getScheduleScrollView(parent) != null) {
                        // A relayout is forced after the rows change state, so the snap scroll
                        // view measures them again.
                        getScheduleScrollView(parent).forceLayout();
                    }
                    return;
                }
            }
            if (parent != null) {
                // If the sender is not one of the rows, nothing matches and every row collapses.
                for (int i = 0; i < getSchedulesContainer(parent).getChildCount(); ++i) {
                    final View curRow = getSchedulesContainer(parent).getChildAt(i);
                    if (curRow instanceof RecordScheduleRow) {
                        if (curRow == sender) {
                            ((RecordScheduleRow) curRow).expand();
                        } else {
                            ((RecordScheduleRow) curRow).collapse();
                        }
                    }
                }
                if (getScheduleScrollView(parent) != null) {
                    getScheduleScrollView(parent).forceLayout();
                }
            }
        }
    }
}
