/*
 * Loads, shows and saves one recorder channel's shelter configuration (a CFG_SHELTER_INFO): an
 * enable switch, event-handler switches, record and alarm-output channel selections with latch
 * pickers, and six time slots for each of seven days. onResume starts a LoginTask, which waits for
 * or performs the device login, builds the channel lists and then calls queryChannel. queryChannel
 * runs a QueryDataTask that fetches the channel's info; applyShelterInfo then copies it into the
 * views and builds a ShelterSettings snapshot. Leaving the screen, switching channel or pressing
 * save consults that snapshot and the save dialog, whose confirm path runs a SaveDataTask and then
 * reloads a channel. The queryRunning flag, shared with QueryDataTask, allows one query at a time,
 * and the listeners are static nested classes that are handed the fragment instead of capturing
 * it.
 */
package de.quadato.dahua.fragments.recorder.shelterdetection;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.company.NetSDK.CFG_SHELTER_INFO;

import de.quadato.common.FragmentInteraction;
import de.quadato.common.LupusFragment;
import de.quadato.common.Strings;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.events.ToastEvent;
import de.quadato.common.threading.Predicate;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.view.WeakCompoundButtonOnCheckedChangeListener;
import de.quadato.common.threading.weak.view.WeakFillListViewSelectionChangedListener;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.threading.weak.view.WeakOnTitlebarClickListener;
import de.quadato.common.types.DisposableClass;
import de.quadato.common.types.profile.Capabilities;
import de.quadato.common.types.profile.DeviceLogin;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.commondialogview.CommonDialogView;
import de.quadato.common.views.commondialogview.WeakCommonDialogSaveListener;
import de.quadato.common.views.customspinner.CustomSpinner;
import de.quadato.common.views.filllistview.FillListView;
import de.quadato.common.views.scrollnumberpicker.ScrollNumberPicker;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.switchview.Switch;
import de.quadato.common.views.titlebarview.TitleBarView;
import de.quadato.dahua.R;
import de.quadato.dahua.devicelogin.recorder.DahuaRecorderLogin;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.dahua.types.AlarmChannel;
import de.quadato.dahua.types.RecorderChannel;
import de.quadato.dahua.types.SchedulesDataSet;
import de.quadato.dahua.views.SimpleScheduleRow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class RecorderShelterFragment extends LupusFragment implements FragmentInteraction.OnFragmentInteractionInterceptionListener {

    public BusyLayout        busyLayout;
    public RelativeLayout    shelterLayout, normalLayout, recordLayout, alarmLayout, scheduleLayout;
    public SnapScrollView    scrollView;
    public CommonDialogView  saveDialog;
    public TextView          channelText, dayText;
    public ImageButton       channelUpButton, channelDownButton;
    public CustomSpinner     channelSpinner;
    public ProgressBar       queryProgress;
    /**
     * All of these are filled only by applyShelterInfo and read back from the views when the
     * settings are saved.
     */
    public   Switch                         shelterSwitch, buzzerSwitch, uploadSwitch, emailSwitch, logEntrySwitch, snapshotSwitch, alarmSwitch, recordSwitch;
    public ScrollNumberPicker               alarmLatchPicker, recordLatchPicker;
    public View                             mainTile, shelterContainer, alarmContainer, recordContainer;
    public FillListView                     recordChannelList, alarmChannelList;
    public LinearLayout                     schedulesContainer;
    /**
     * Cleared by the task's own runOnMainThread, and cancelled with its reference dropped in
     * onPause or when a "Login" action is intercepted.
     */
    public LoginTask                        loginTask;
    /**
     * Replaced on every accepted queryChannel call; cancelled in onPause and on the "Login"
     * action.
     */
    public QueryDataTask                    queryDataTask;
    /**
     * Snapshot of the loaded channel, built in applyShelterInfo; its hasChanges(this) decides
     * whether a save prompt appears. It is null before the first load, after a failed load and
     * after edits are saved or discarded, and every schedule method dereferences it without a
     * check.
     */
    public ShelterSettings                  shelterSettings;
    /**
     * Set once by LoginTask; each entry is built with its position as channel number, so list
     * position and channel number agree.
     */
    public RecorderChannel[]                recorderChannels;
    public AlarmChannel[]                   alarmChannels;
    /**
     * One predicate per device channel, position equals channel index; filled by LoginTask and
     * used as spinner items and for the channel label.
     */
    public ChannelPredicate[]               channelPredicates;
    public ChannelSelectedListener          channelSelectedListener;
    /**
     * Last queried configuration of the current channel; queryChannel sets it to null at the start
     * of every query, and LoginTask re-queries while it is null.
     */
    public CFG_SHELTER_INFO                 shelterInfo;
    /**
     * currentDay stays within 0 to 6 through the wrap in ScheduleDayClickListener; channelIndex is
     * the requested channel, which can differ from shelterSettings.getIndex() while the save
     * dialog is open, and is set to -1 just before leaving after a save or discard.
     */
    public int                              currentDay, channelIndex;
    /**
     * editingSchedule is true while the schedule editor replaces the normal layout; hasFlash is
     * copied from the device capabilities by LoginTask.
     */
    public boolean                          editingSchedule, hasFlash;
    public ChannelUpDownClickListener       channelUpDownListener;
    public ChannelClickListener             channelClickListener;
    public SwitchShelterListener            switchShelterListener;
    public SwitchAlarmListener              switchAlarmListener;
    public SwitchRecordListener             switchRecordListener;
    public SelectionChangedListener         selectionChangedListener;
    public EditScheduleClickListener        editScheduleListener;
    public ScheduleDayClickListener         scheduleDayListener;
    public SaveDialogListener               saveDialogListener;
    public TitleBarClickListener            titleBarClickListener;
    public TitleBarView                     titleBar;
    public ScheduleRowOnClickListener       scheduleRowListener;
    public static final String              TAG            = RecorderShelterFragment.class.getSimpleName();
    /**
     * Set when back navigation triggered the save dialog, so that a successful save or a discard
     * leaves the screen instead of reloading a channel.
     */
    public       boolean                    goBackAfterSave= false;
    /**
     * Shared with each QueryDataTask, which sets it back to false when it finishes or is
     * cancelled.
     */
    public final AtomicBoolean              queryRunning   = new AtomicBoolean(false);

    /**
     * Attaches an empty argument bundle; the fragment takes all its data from the login and
     * queries.
     */
    public static RecorderShelterFragment newInstance() {
        RecorderShelterFragment fragment = new RecorderShelterFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * channelIndex is stored before the change check so that after the save dialog the save and
     * discard paths load the newly requested channel. Example: editing channel 2 with changes,
     * pressing up stores 3 and opens the dialog; confirming saves channel 2 and then loads channel
     * 3.
     */
    public final void selectChannel(final int index) {
        channelIndex = index;
        if (shelterSettings != null && shelterSettings.hasChanges(this)) {
            showSaveDialog();
        } else {
            // Dropping the snapshot first keeps the old channel's settings from triggering a
            // prompt while the new channel loads.
            shelterSettings = null;
            if (channelText != null) {
                // Needs channelPredicates loaded and channelIndex within its range; the label is
                // not touched while the dialog is pending.
                channelText.setText(channelPredicates[channelIndex].toString());
            }
            // If a query is already running, queryChannel returns without doing anything.
            queryChannel(index);
        }
    }

    /**
     * Writes every schedule row back into the shown day's data set, row position i going to slot
     * i, then empties the container and restores the normal layout and save button. Without this
     * write-back, edits on the last shown day would be lost; earlier days were already written by
     * showScheduleForDay.
     */
    public final void finishScheduleEdit() {
        if (editingSchedule) {
            if(schedulesContainer!=null) {
                // shelterSettings is non-null here because enterScheduleEdit only sets
                // editingSchedule when a snapshot exists.
                SchedulesDataSet set = shelterSettings.getSchedules()[currentDay];
                for (int i = 0; i < schedulesContainer.getChildCount(); i++) {
                    View v = schedulesContainer.getChildAt(i);
                    if (v instanceof SimpleScheduleRow) {
                        boolean enabled     = v.isEnabled();
                        int     newStartHour= ((SimpleScheduleRow) v).getHourFrom();
                        int     newStartMin = ((SimpleScheduleRow) v).getMinuteFrom();
                        set.setStartHour(i, newStartHour);
                        set.setStartMin(i, newStartMin);
                        int newEndHour = ((SimpleScheduleRow) v).getHourTo();
                        int newEndMin = ((SimpleScheduleRow) v).getMinuteTo();
                        // 00:00 as end time is stored as 24:00
                        if (newEndHour == 0 && newEndMin == 0) {
                            newEndHour = 24;
                            newEndMin = 0;
                        }
                        set.setEnabled(i, enabled);
                        set.setEndHour(i, newEndHour);
                        set.setEndMin(i, newEndMin);
                    }
                }
                // The rows are rebuilt by showScheduleForDay the next time the editor opens.
                schedulesContainer.removeAllViews();
            }
            editingSchedule = false;
            if (normalLayout != null) {
                normalLayout.setVisibility(View.VISIBLE);
            }
            if (scheduleLayout != null) {
                scheduleLayout.setVisibility(View.GONE);
            }
            if (titleBar != null) {
                titleBar.setSaveButtonVisible(true);
            }
        }
    }

    /**
     * Rebuilds the list of stop views for the snap scroll view and shows or hides the record and
     * alarm channel containers. Views are collected only while the shelter switch is on, in page
     * order: main tile, record section, record channel rows when recording is on, alarm section,
     * alarm channel rows when alarm output is on. With the switch off an empty array is passed.
     * shelterSwitch must be non-null, as it is read without a check.
     */
    public final void updateShelterViews() {
        final List<View> disabledViews = new ArrayList<>();
        if (shelterSwitch.isChecked()) {
            if(mainTile!=null) {
                disabledViews.add(mainTile);
            }
            if(recordLayout!=null) {
                disabledViews.add(recordLayout);
            }
            if (recordSwitch!=null && recordSwitch.isChecked()) {
                if(recordContainer!=null) {
                    recordContainer.setVisibility(View.VISIBLE);
                }
                if(recordChannelList!=null) {
                    disabledViews.addAll(Arrays.asList(recordChannelList.getRows()));
                }
            } else {
                if(recordContainer!=null) {
                    recordContainer.setVisibility(View.GONE);
                }
            }
            if(alarmLayout!=null) {
                disabledViews.add(alarmLayout);
            }
            if (alarmSwitch!=null && alarmSwitch.isChecked()) {
                if(alarmContainer!=null) {
                    alarmContainer.setVisibility(View.VISIBLE);
                }
                if(alarmChannelList!=null) {
                    disabledViews.addAll(Arrays.asList(alarmChannelList.getRows()));
                }
            } else {
                if(alarmContainer!=null) {
                    alarmContainer.setVisibility(View.GONE);
                }
            }
        }
        if(scrollView!=null) {
            // requestLayout makes the scroll view lay out again with the new stop views and the
            // containers just shown or hidden.
            scrollView.setStopViews(disabledViews.toArray(new View[0]));
            scrollView.requestLayout();
        }
        if(saveDialog!=null) {
            // The GONE step makes this a real visibility change, so the dialog view is re-laid out
            // over the changed content; it always ends VISIBLE.
            saveDialog.setVisibility(View.GONE);
            saveDialog.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches the schedule editor to another day in two ordered steps: the rows on screen are
     * written into the data set of the old currentDay, and only then is currentDay replaced and
     * the rows rebuilt. Swapping the order would write the old day's edits into the new day.
     * Example: on day 6, right arrow gives 7, which wraps to 0; day 6 is saved, day 0 is shown.
     */
    public final void showScheduleForDay(final int day) {
        if(schedulesContainer!=null) {
            // The child position is used as the slot index, which holds because the container only
            // ever receives the six rows added below.
            SchedulesDataSet set_old= shelterSettings.getSchedules()[currentDay];
            for(int i=0;i<schedulesContainer.getChildCount();i++) {
                View v= schedulesContainer.getChildAt(i);
                if(v instanceof SimpleScheduleRow) {
                    int newStartHour = ((SimpleScheduleRow) v).getHourFrom();
                    int newStartMin = ((SimpleScheduleRow) v).getMinuteFrom();
                    set_old.setStartHour(i, newStartHour);
                    set_old.setStartMin(i, newStartMin);
                    int newEndHour = ((SimpleScheduleRow) v).getHourTo();
                    int newEndMin = ((SimpleScheduleRow) v).getMinuteTo();
                    // 00:00 as end time is stored as 24:00
                    if (newEndHour == 0 && newEndMin == 0) {
                        newEndHour = 24;
                        newEndMin = 0;
                    }
                    set_old.setEnabled(i, v.isEnabled());
                    set_old.setEndHour(i, newEndHour);
                    set_old.setEndMin(i, newEndMin);
                }
            }
        }
        // From here on currentDay names the day being shown, and finishScheduleEdit writes into
        // it.
        currentDay= day;
        if(dayText!=null) {
            dayText.setText(Strings.GetDayOfWeek(day));
        }
        if(schedulesContainer!=null) {
            schedulesContainer.removeAllViews();
            SchedulesDataSet set = shelterSettings.getSchedules()[currentDay];
            // Each day has exactly six slots, 0 to 5, matching the slot indices written back by
            // the save loops.
            for (int i = 0; i < 6; i++) {
                SimpleScheduleRow row = new SimpleScheduleRow(getContext(), set.getStartHour(i),
                                                              set.getStartMin(i), set.getEndHour(i),
                                                              set.getEndMin(i));
                row.setEnabled(set.getEnabled(i));
                // Rows share one listener, which expands the tapped row and collapses the rest.
                row.setOnClickListener(scheduleRowListener);
                schedulesContainer.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        // Rebuilding the rows changes the content height, so the enclosing snap scroll view, if
        // any, is marked for a new layout.
        final SnapScrollView parentScrollView= ViewUtil.GetParentViewInheriting(SnapScrollView.class, schedulesContainer);
        if(parentScrollView!=null) {
            parentScrollView.forceLayout();
        }
     }

    public final void showSaveDialog() {
        if(saveDialog!=null) {
            saveDialog.showSaveDialog();
        }
    }

    /**
     * Opens the schedule editor on day 1 and hides the title bar save button until
     * finishScheduleEdit restores it. Ignored while already editing or when no settings are
     * loaded, so every schedule method afterwards can rely on shelterSettings.
     */
    public final void enterScheduleEdit() {
        if (!editingSchedule && shelterSettings != null) {
            editingSchedule = true;
            if (normalLayout != null) {
                normalLayout.setVisibility(View.GONE);
            }
            // The container is empty at this point, either never filled or cleared by
            // finishScheduleEdit, so the write-back at the start of showScheduleForDay writes
            // nothing.
            currentDay = 1;
            showScheduleForDay(1);
            if (scheduleLayout != null) {
                scheduleLayout.setVisibility(View.VISIBLE);
            }
            if (titleBar != null) {
                titleBar.setSaveButtonVisible(false);
            }
        }
    }

    /**
     * Starts loading one channel's settings only if no query is running; compareAndSet claims the
     * flag atomically, and the QueryDataTask clears it at the end. The label and spinner follow
     * the index, and channel navigation stays disabled until the task re-enables it.
     */
    public final void queryChannel(final int index) {
        if (queryRunning.compareAndSet(false, true)) {
            channelIndex = index;
            if (channelText != null && channelPredicates!=null) {
                channelText.setText(channelPredicates[index].toString());
            }
            if (channelSpinner != null) {
                channelSpinner.setSelectedIndex(index);
            }
            if (channelDownButton != null) {
                channelDownButton.setEnabled(false);
            }
            if (channelUpButton != null) {
                channelUpButton.setEnabled(false);
            }
            if (channelText != null) {
                channelText.setEnabled(false);
            }
            // Clearing the old data here means that if the query is cancelled or fails, LoginTask
            // sees no data and queries again on the next resume.
            shelterInfo = null;
            queryDataTask = new QueryDataTask(this, queryRunning);
            // The channel index is the task's single parameter; QueryDataTask rejects anything
            // other than exactly one non-null value.
            queryDataTask.executeOnExecutor(Executors.ASYNC_EXECUTOR, index);
        }
    }

    /**
     * Copies shelterInfo into the switches, channel selections and latch pickers, then builds the
     * ShelterSettings snapshot that later edits are compared against. With no info the snapshot is
     * cleared, so no save prompt can appear. In both cases the section visibility and scroll stop
     * views are then recomputed from the shelter switch.
     */
    public final void applyShelterInfo() {
        if (shelterInfo != null) {
            if(shelterSwitch!=null) {
                shelterSwitch.setEnabled(true);
                shelterSwitch.setCheckedSilently(shelterInfo.bEnable);
            }
            // The enable flag alone decides whether the detail sections are shown.
            int visibility= shelterInfo.bEnable? View.VISIBLE:View.GONE;
            if(shelterContainer!=null) {
                shelterContainer.setVisibility(visibility);
            }
            if(recordLayout!=null) {
                recordLayout.setVisibility(visibility);
            }
            if(alarmLayout!=null) {
                alarmLayout.setVisibility(visibility);
            }
            if(buzzerSwitch!=null) {
                buzzerSwitch.setCheckedSilently(shelterInfo.stuEventHandler.bBeepEnable);
            }
            if(uploadSwitch!=null) {
                uploadSwitch.setCheckedSilently(shelterInfo.stuEventHandler.bMessageEnable);
            }
            if(snapshotSwitch!=null) {
                snapshotSwitch.setCheckedSilently(shelterInfo.stuEventHandler.bSnapshotEn);
            }
            if(emailSwitch!=null) {
                emailSwitch.setCheckedSilently(shelterInfo.stuEventHandler.bMailEnable);
            }
            if(logEntrySwitch!=null) {
                // abLogEnable decides whether the log entry switch can be used at all; bLogEnable
                // then sets its checked state.
                if(shelterInfo.stuEventHandler.abLogEnable) {
                    if(!logEntrySwitch.isEnabled()) {
                        logEntrySwitch.setEnabled(true);
                    }
                } else {
                    if(logEntrySwitch.isEnabled()) {
                        logEntrySwitch.setEnabled(false);
                    }
                }
                logEntrySwitch.setCheckedSilently(shelterInfo.stuEventHandler.bLogEnable);
            }
            if(recordSwitch!=null) {
                recordSwitch.setCheckedSilently(shelterInfo.stuEventHandler.bRecordEnable);
            }
            if(recordChannelList!=null) {
                // Position channelNum in the item list is treated as channel number channelNum. So
                // channels taken from the record mask at or above the number of listed recorder
                // channels are skipped.
                List<Object> recorderChannels= recordChannelList.getItems();
                // List positions are used as channel numbers, which matches the order LoginTask
                // builds the items in.
                List<Object> checkedRecorderChannels= new ArrayList<>();
                // maskToChannels turns the record mask into channel numbers, which are then looked
                // up as list positions.
                int[] channelNums= ShelterSettings.maskToChannels(shelterInfo.stuEventHandler.dwRecordMask);
                for (int channelNum : channelNums) {
                    if (channelNum < recorderChannels.size()) {
                        checkedRecorderChannels.add((RecorderChannel) recorderChannels.get(channelNum));
                    }
                }
                recordChannelList.setSelection(checkedRecorderChannels);
            }
            if(recordLatchPicker!=null) {
                recordLatchPicker.setValue(shelterInfo.stuEventHandler.nRecordLatch);
            }
            if(alarmSwitch!=null) {
                alarmSwitch.setCheckedSilently(shelterInfo.stuEventHandler.bAlarmOutEn);
            }
            if(alarmChannelList!=null) {
                // Same position lookup as for record channels, but channels the device does not
                // list are also removed from the stored mask below.
                List<Object> alarmChannels= alarmChannelList.getItems();
                List<AlarmChannel> checkedAlarmChannels= new ArrayList<>();
                List<Integer> checkedNums= new ArrayList<>();
                int[] channelNums= ShelterSettings.maskToChannels(shelterInfo.stuEventHandler.dwAlarmOutMask);
                for(int checkedChannel : channelNums) {
                    if(checkedChannel < alarmChannels.size()) {
                        checkedAlarmChannels.add((AlarmChannel) alarmChannels.get(checkedChannel));
                        checkedNums.add(checkedChannel);
                    }
                }
                // drop channels from the mask that the device does not have
                if(checkedNums.size()!=channelNums.length) {
                    // Example: if maskToChannels yields 0, 2 and 5 and the list holds 4 alarm
                    // outputs, 5 is dropped and the mask is rebuilt from 0 and 2. This happens
                    // before the snapshot is built from shelterInfo, so the snapshot receives the
                    // cleaned mask.
                    List<AlarmChannel> checkedSortedAlarmChannels= CollectionsUtil.Sort(checkedAlarmChannels, AlarmChannel.GetComparator());
                    int[] sortedChannelNums= new int[checkedSortedAlarmChannels.size()];
                    for(int i=0;i<sortedChannelNums.length;i++) {
                        sortedChannelNums[i]= checkedSortedAlarmChannels.get(i).getChannel();
                    }
                    shelterInfo.stuEventHandler.dwAlarmOutMask= ShelterSettings.channelsToMask(sortedChannelNums);
                }
                // Only in-range channels are selected, so the selection agrees with the possibly
                // rewritten mask.
                alarmChannelList.setSelection(checkedAlarmChannels);
            }
            if(alarmLatchPicker!=null) {
                alarmLatchPicker.setValue(shelterInfo.stuEventHandler.nAlarmOutLatch);
            }
            // With the switch present its checked state equals bEnable here, so this repeats the
            // visibility set above from the view's point of view.
            if (shelterSwitch!=null && shelterSwitch.isChecked()) {
                if(recordLayout!=null) {
                    recordLayout.setVisibility(View.VISIBLE);
                }
                if(alarmLayout!=null) {
                    alarmLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if(recordLayout!=null) {
                    recordLayout.setVisibility(View.GONE);
                }
                if(alarmLayout!=null) {
                    alarmLayout.setVisibility(View.GONE);
                }
            }

            // Latch bounds for the snapshot are the overlap of both pickers' ranges; example:
            // alarm 0 to 300 and record 10 to 600 give 10 to 300. If either picker is missing the
            // bounds stay at the full int range.
            int alarmLatchMin= Integer.MIN_VALUE, alarmLatchMax= Integer.MAX_VALUE;
            if(alarmLatchPicker!=null && recordLatchPicker!=null) {
                alarmLatchMin= Math.max(alarmLatchPicker.getMinValue(), recordLatchPicker.getMinValue());
                alarmLatchMax= Math.min(alarmLatchPicker.getMaxValue(), recordLatchPicker.getMaxValue());
            }
            // The snapshot records which channel it belongs to; the save path later writes to that
            // index, not to channelIndex.
            shelterSettings = new ShelterSettings(channelIndex, shelterInfo, alarmLatchMin, alarmLatchMax);
        } else {
            shelterSettings = null;
        }
        updateShelterViews();
        // shelterSwitch is dereferenced without a check here and in updateShelterViews, so the
        // layout must provide it.
        int visibility= shelterSwitch.isChecked()? View.VISIBLE:View.GONE;
        if(shelterContainer!=null) {
            shelterContainer.setVisibility(visibility);
        }
        if(recordLayout!=null) {
            recordLayout.setVisibility(visibility);
        }
        if(alarmLayout!=null) {
            alarmLayout.setVisibility(visibility);
        }
        if(saveDialog!=null) {
            saveDialog.setVisibility(View.GONE);
            saveDialog.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Predicate that matches a single channel index; its text is the visible label for that
     * channel.
     */
    public static class ChannelPredicate implements Predicate<Integer> {
        public final int channelIndex;

        public ChannelPredicate(final int channelIndex) {
            this.channelIndex= channelIndex;
        }

        @Override
        public boolean evaluate(final Integer value) {
            // A null value never matches; otherwise the Integer is unboxed and compared with the
            // stored index.
            return value != null
                   && channelIndex== value;
        }

        @NonNull
        @Override
        public String toString() {
            // The label counts from 1: index 0 shows as the localized prefix followed by 1.
            return Strings.Get(R.string.channel_)+(channelIndex + 1);
        }
    }

    /**
     * Receives spinner selections and holds the fragment through an explicit WeakReference, which
     * dispose clears; after that every selection is ignored.
     */
    public static class ChannelSelectedListener extends DisposableClass
                                                 implements CustomSpinner.OnItemSelectedListener<ChannelPredicate>
    {
        public WeakReference<RecorderShelterFragment> fragmentRef;

        public ChannelSelectedListener(final RecorderShelterFragment fragment) {
            this.fragmentRef= new WeakReference<>(fragment);
        }

        @Override
        public void dispose() {
            if(this.fragmentRef!=null) {
                this.fragmentRef.clear();
                this.fragmentRef= null;
            }
            super.dispose();
        }

        @Override
        public void onItemSelected(CustomSpinner spinner, int position, long id, ChannelPredicate item) {
            final RecorderShelterFragment fragment= getFragment();
            if(fragment!=null) {
                // The spinner items are channelPredicates in index order, so the position is the
                // channel index.
                fragment.selectChannel(position);
            }
        }

        public final RecorderShelterFragment getFragment() {
            return (fragmentRef == null)? null:fragmentRef.get();
        }
    }

    /**
     * Tapping the channel label opens the channel spinner.
     */
    public static class ChannelClickListener extends WeakOnClickListener<RecorderShelterFragment> {
        public ChannelClickListener(final RecorderShelterFragment fragment) {
            super(fragment);
        }

        @Override
        public void onClick(@NonNull View v, @Nullable RecorderShelterFragment fragment) {
            if(fragment!=null) {
                if(fragment.channelSpinner!=null) {
                    fragment.channelSpinner.expand();
                }
            }
        }
    }

    /**
     * Steps the channel index by one with wrap-around and hands it to selectChannel, which may
     * open the save dialog first. Example with 4 channels: up from 3 gives 4, which wraps to 0;
     * down from 0 gives -1, which wraps to 3.
     */
    public static class ChannelUpDownClickListener extends WeakOnClickListener<RecorderShelterFragment> {
        public ChannelUpDownClickListener(final RecorderShelterFragment fragment) {
            super(fragment);
        }

        @Override
        public void onClick(@NonNull View v, @Nullable RecorderShelterFragment fragment) {
            if(fragment!=null) {
                int newChannelIndex= fragment.channelIndex;
                // Any other view id leaves the index unchanged, which reselects and so reloads the
                // current channel.
                if (v.getId() == R.id.imbChannelDown) {
                    newChannelIndex--;
                } else if (v.getId() == R.id.imbChannelUp) {
                    newChannelIndex++;
                }
                // Before LoginTask has delivered the channel list the click does nothing.
                if(fragment.channelPredicates!=null) {
                    if (newChannelIndex < 0) {
                        newChannelIndex = fragment.channelPredicates.length - 1;
                    } else if (newChannelIndex >= fragment.channelPredicates.length) {
                        newChannelIndex = 0;
                    }
                    fragment.selectChannel(newChannelIndex);
                }
            }
        }
    }

    /**
     * Shows or hides all shelter detail sections when the enable switch is toggled, then
     * recomputes the stop views, which depend on the same switch.
     */
    public static class SwitchShelterListener extends WeakCompoundButtonOnCheckedChangeListener<RecorderShelterFragment> {
        public SwitchShelterListener(final RecorderShelterFragment fragment) {
            super(fragment);
        }

        @Override
        public void onCheckedChanged(@NonNull RecorderShelterFragment fragment, @NonNull CompoundButton buttonView, boolean isChecked) {
            final int visibility= isChecked? View.VISIBLE:View.GONE;
            if(fragment.shelterContainer!=null) {
                fragment.shelterContainer.setVisibility(visibility);
            }
            if(fragment.recordLayout!=null) {
                fragment.recordLayout.setVisibility(visibility);
            }
            if(fragment.alarmLayout!=null) {
                fragment.alarmLayout.setVisibility(visibility);
            }
            fragment.updateShelterViews();
            if(fragment.saveDialog!=null) {
                fragment.saveDialog.setVisibility(View.GONE);
                fragment.saveDialog.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows or hides the alarm channel container; the stop views are only recomputed when that
     * container exists.
     */
    public static class SwitchAlarmListener extends WeakCompoundButtonOnCheckedChangeListener<RecorderShelterFragment> {
        public SwitchAlarmListener(final RecorderShelterFragment fragment) {
            super(fragment);
        }

        @Override
        public void onCheckedChanged(@NonNull RecorderShelterFragment fragment, @NonNull CompoundButton buttonView, boolean isChecked) {
            final int visibility= isChecked? View.VISIBLE:View.GONE;
            if(fragment.alarmContainer!=null) {
                fragment.alarmContainer.setVisibility(visibility);
                fragment.updateShelterViews();
            }
        }
    }

    /**
     * Record counterpart of SwitchAlarmListener, toggling the record channel container.
     */
    public static class SwitchRecordListener extends WeakCompoundButtonOnCheckedChangeListener<RecorderShelterFragment> {
        public SwitchRecordListener(final RecorderShelterFragment fragment) {
            super(fragment);
        }

        @Override
        public void onCheckedChanged(@NonNull RecorderShelterFragment fragment, @NonNull CompoundButton buttonView, boolean isChecked) {
            final int visibility= isChecked? View.VISIBLE:View.GONE;
            if(fragment.recordContainer!=null) {
                fragment.recordContainer.setVisibility(visibility);
                fragment.updateShelterViews();
            }
        }
    }

    /**
     * A change of record or alarm channel selection recomputes the stop views, which include the
     * rows of both lists; skipped when the page has no scroll view.
     */
    public static class SelectionChangedListener extends WeakFillListViewSelectionChangedListener<RecorderShelterFragment> {
        public SelectionChangedListener(final RecorderShelterFragment fragment) {
            super(fragment);
        }

        @Override
        public void onSelectionChanged(@NonNull View view, @NonNull RecorderShelterFragment fragment, @NonNull List<Object> newSelection, @NonNull List<Object> oldSelection) {
            if(fragment.scrollView!=null) {
                fragment.updateShelterViews();
            }
        }
    }

    /**
     * Opens the schedule editor; enterScheduleEdit ignores the click when no settings are loaded.
     */
    public static class EditScheduleClickListener extends WeakOnClickListener<RecorderShelterFragment> {
        public EditScheduleClickListener(final RecorderShelterFragment fragment) {
            super(fragment);
        }

        @Override
        public void onClick(@NonNull View v, @Nullable RecorderShelterFragment fragment) {
            if(fragment!=null) {
                fragment.enterScheduleEdit();
            }
        }
    }

    /**
     * Moves the schedule editor one day left or right with wrap-around, so day 0 goes left to 6
     * and day 6 goes right to 0.
     */
    public static class ScheduleDayClickListener extends WeakOnClickListener<RecorderShelterFragment> {
        public ScheduleDayClickListener(final RecorderShelterFragment fragment) {
            super(fragment);
        }

        @Override
        public void onClick(@NonNull View v, @Nullable RecorderShelterFragment fragment) {
            if(fragment!=null) {
                int newDay = fragment.currentDay;
                if (v.getId() == R.id.imbLeftDay) {
                    newDay--;
                } else if (v.getId() == R.id.imbRightDay) {
                    newDay++;
                }
                // After the wrap newDay is always within 0 to 6, the index range of the schedules
                // array used by showScheduleForDay.
                if (newDay > 6) {
                    newDay = 0;
                } else if (newDay < 0) {
                    newDay = 6;
                }
                fragment.showScheduleForDay(newDay);
            }
        }
    }

    /**
     * Makes the schedule rows behave as an accordion: at most one row is expanded after a tap.
     */
    public static class ScheduleRowOnClickListener extends WeakOnClickListener<RecorderShelterFragment> {
        public ScheduleRowOnClickListener(final RecorderShelterFragment fragment) {
            super(fragment);
        }

        @Override
        public void onClick(@NonNull View v, @Nullable RecorderShelterFragment fragment) {
            // Tapping the expanded row only collapses it; this runs even when the fragment is no
            // longer available.
            if(v instanceof SimpleScheduleRow) {
                if (((SimpleScheduleRow) v).isExpanded()) {
                    ((SimpleScheduleRow) v).collapse();
                    return;
                }
            }
            // Expands the tapped row and collapses every other row; schedulesContainer must exist,
            // as it is read without a check.
            if(fragment!=null) {
                for (int i = 0; i < fragment.schedulesContainer.getChildCount(); i++) {
                    View aView = fragment.schedulesContainer.getChildAt(i);
                    if (aView instanceof SimpleScheduleRow) {
                        if (aView == v) {
                            ((SimpleScheduleRow) aView).expand();
                        } else {
                            ((SimpleScheduleRow) aView).collapse();
                        }
                    }
                }
                // Expanding and collapsing change the height, so the enclosing snap scroll view is
                // marked for a new layout.
                SnapScrollView parentScrollView= ViewUtil.GetParentViewInheriting(SnapScrollView.class, fragment.schedulesContainer);
                if(parentScrollView!=null) {
                    parentScrollView.forceLayout();
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.recorder_shelter_screen, container, false);
    }

    /**
     * On a "Login" action, stops both tasks and tears down the current device login, cancelling
     * one in progress and logging out one that is active. Returns false for every action.
     */
    @Override
    public boolean intercept(@NonNull String action, @Nullable String data) {
        switch(action) {
            case "Login": {
                if(this.queryDataTask!=null) {
                    this.queryDataTask.cancel(false);
                    this.queryDataTask= null;
                }
                if(this.loginTask!=null) {
                    this.loginTask.cancel(false);
                    this.loginTask= null;
                }
                // GetLogin is called with false, as in every other call in this class.
                DahuaRecorderLogin recorderLogin = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
                if(recorderLogin!=null) {
                    if (recorderLogin.isLoggingIn()) {
                        recorderLogin.cancelLogin();
                    }
                    if (recorderLogin.isLoggedIn()) {
                        recorderLogin.logOut();
                    }
                }
                break;
            }
        }
        return false;
    }

    /**
     * Resolves back in priority order: close the schedule editor, close an open save dialog and
     * clear any pending back request, prompt for unsaved changes with a pending back request, and
     * otherwise navigate back. Every branch returns true.
     */
    @Override
    public boolean onBackKeyPressed() {
        if (editingSchedule) {
            finishScheduleEdit();
            return true;
        } else if (saveDialog!=null && saveDialog.isSaveDialogShown()) {
            saveDialog.hideSaveDialog();
            goBackAfterSave= false;
            return true;
        } else if (shelterSettings != null && shelterSettings.hasChanges(this)) {
            goBackAfterSave= true;
            showSaveDialog();
            return true;
        }
        // Reached only with no editor open, no dialog shown and no unsaved changes.
        invokeAction("GoBackwards");
        return true;
    }

    /**
     * Disposes the listeners created in onViewCreated and drops the references before the view
     * goes away.
     */
    @Override
    public void onDestroyView() {
        if(this.titleBarClickListener!=null) {
            this.titleBarClickListener.dispose();
            this.titleBarClickListener= null;
        }
        if(this.channelClickListener!=null) {
            this.channelClickListener.dispose();
            this.channelClickListener= null;
        }
        if(this.channelUpDownListener!=null) {
            this.channelUpDownListener.dispose();
            this.channelUpDownListener= null;
        }
        if(this.switchShelterListener!=null) {
            this.switchShelterListener.dispose();
            this.switchShelterListener= null;
        }
        if(this.switchRecordListener!=null) {
            this.switchRecordListener.dispose();
            this.switchRecordListener= null;
        }
        if(this.switchAlarmListener!=null) {
            this.switchAlarmListener.dispose();
            this.switchAlarmListener= null;
        }
        if(this.selectionChangedListener!=null) {
            this.selectionChangedListener.dispose();
            this.selectionChangedListener= null;
        }
        if(this.editScheduleListener!=null) {
            this.editScheduleListener.dispose();
            this.editScheduleListener= null;
        }
        if(this.scheduleDayListener!=null) {
            this.scheduleDayListener.dispose();
            this.scheduleDayListener= null;
        }
        if(this.saveDialogListener!=null) {
            this.saveDialogListener.dispose();
            this.saveDialogListener= null;
        }
        super.onDestroyView();
    }

    /**
     * Hides the save dialog and cancels the running tasks; the dialog check runs both before and
     * after the cancels. QueryDataTask resets queryRunning in its onCancelled(Boolean) override,
     * which lets the next queryChannel start.
     */
    @Override
    public void onPause() {
        if(saveDialog!=null && saveDialog.isSaveDialogShown()) {
            this.saveDialog.hideSaveDialog();
        }
        if(this.queryDataTask!=null) {
            this.queryDataTask.cancel(false);
            this.queryDataTask= null;
        }
        if(this.loginTask!=null) {
            this.loginTask.cancel(false);
            this.loginTask= null;
        }
        if(saveDialog!=null && saveDialog.isSaveDialogShown()) {
            this.saveDialog.hideSaveDialog();
        }
        super.onPause();
    }

    /**
     * A new LoginTask starts on every resume, so returning to the screen waits for or redoes the
     * login and reloads the channel when needed.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.loginTask= new LoginTask(this);
        this.loginTask.executeOnExecutor(Executors.ASYNC_EXECUTOR);
    }

    /**
     * Looks up the views and attaches the listeners. The shelter container and record and alarm
     * sections start hidden, and the channel label and arrows start disabled with a "requesting"
     * text, until LoginTask and QueryDataTask deliver data.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleBar= (TitleBarView) findViewById(R.id.titleBar);
        if(titleBar!=null) {
            titleBarClickListener = new TitleBarClickListener(this);
            titleBar.setTitlebarCallback(titleBarClickListener);
        }
        busyLayout= (BusyLayout) findViewById(R.id.bulLogin);

        saveDialog= (CommonDialogView) findViewById(R.id.cdvDialog);
        if(saveDialog!=null) {
            saveDialogListener = new SaveDialogListener(this);
            saveDialog.setSaveListener(saveDialogListener);
        }

        normalLayout= (RelativeLayout) findViewById(R.id.normalLayout);

        scrollView= (SnapScrollView) findViewById(R.id.ssvShelter);

        mainTile= findViewById(R.id.mainTile);
        shelterLayout= (RelativeLayout) findViewById(R.id.shelterLayout);
        shelterContainer= findViewById(R.id.shelterContainer);
        // Hidden until a query shows the channel's shelter as enabled.
        if(shelterContainer!=null) {
            shelterContainer.setVisibility(View.GONE);
        }
        shelterSwitch= (Switch) findViewById(R.id.swiShelter);
        if(shelterSwitch!=null) {
            switchShelterListener = new SwitchShelterListener(this);
            shelterSwitch.setOnCheckedChangeListener(switchShelterListener);
        }

        buzzerSwitch = (Switch) findViewById(R.id.swiBuzzer);
        uploadSwitch = (Switch) findViewById(R.id.swiUpload);
        emailSwitch = (Switch) findViewById(R.id.swiEMail);
        logEntrySwitch = (Switch) findViewById(R.id.swiLogEntry);
        snapshotSwitch = (Switch) findViewById(R.id.swiSnapshot);

        recordLayout= (RelativeLayout) findViewById(R.id.recordLayout);
        if(recordLayout!=null) {
            recordLayout.setVisibility(View.GONE);
        }
        recordContainer= findViewById(R.id.recordContainer);
        recordSwitch = (Switch) findViewById(R.id.swiRecord);
        recordLatchPicker = (ScrollNumberPicker) findViewById(R.id.nupRecord);
        if(recordSwitch!=null) {
            switchRecordListener = new SwitchRecordListener(this);
            recordSwitch.setOnCheckedChangeListener(switchRecordListener);
        }
        recordChannelList = (FillListView) findViewById(R.id.fllRecordChannels);
        if(recordChannelList!=null) {
            selectionChangedListener = new SelectionChangedListener(this);
            recordChannelList.setSelectionChangedListener(selectionChangedListener);
        }

        alarmContainer= findViewById(R.id.alarmContainer);

        alarmLayout= (RelativeLayout) findViewById(R.id.alarmLayout);
        if(alarmLayout!=null) {
            alarmLayout.setVisibility(View.GONE);
        }
        alarmLatchPicker = (ScrollNumberPicker) findViewById(R.id.nupAlarm);
        alarmSwitch = (Switch) findViewById(R.id.swiAlarm);
        if(alarmSwitch!=null) {
            switchAlarmListener = new SwitchAlarmListener(this);
            alarmSwitch.setOnCheckedChangeListener(switchAlarmListener);
        }
        alarmChannelList = (FillListView) findViewById(R.id.fllAlarmChannels);
        if(alarmChannelList!=null) {
            selectionChangedListener = new SelectionChangedListener(this);
            alarmChannelList.setSelectionChangedListener(selectionChangedListener);
        }

        final ImageButton editScheduleButton= (ImageButton) findViewById(R.id.imbEditSchedule);
        if(editScheduleButton!=null) {
            editScheduleListener = new EditScheduleClickListener(this);
            editScheduleButton.setOnClickListener(editScheduleListener);
        }

        scheduleLayout = (RelativeLayout) findViewById(R.id.scheduleLayout);
        schedulesContainer = (LinearLayout) findViewById(R.id.schedulesContainerLayout);
        dayText = (TextView) findViewById(R.id.txtDay);
        // Created here so that rows built later by showScheduleForDay can attach it.
        scheduleRowListener= new ScheduleRowOnClickListener(this);
        scheduleDayListener = new ScheduleDayClickListener(this);
        final ImageButton leftDayButton= (ImageButton) findViewById(R.id.imbLeftDay);
        if(leftDayButton!=null) {
            leftDayButton.setOnClickListener(scheduleDayListener);
        }
        final ImageButton rightDayButton= (ImageButton) findViewById(R.id.imbRightDay);
        if(rightDayButton!=null) {
            rightDayButton.setOnClickListener(scheduleDayListener);
        }
        // Shown by QueryDataTask while a channel is loading and hidden when it ends.
        queryProgress= (ProgressBar) findViewById(R.id.prbQueryData);
        channelText= (TextView) findViewById(R.id.txtChannel);
        if(channelText!=null) {
            channelText.setEnabled(false);
            channelText.setText(Strings.Get(R.string.requesting));
            channelClickListener= new ChannelClickListener(this);
            channelText.setOnClickListener(channelClickListener);
        }
        channelSpinner= (CustomSpinner) findViewById(R.id.spnChannel);
        channelUpDownListener = new ChannelUpDownClickListener(this);
        channelUpButton = (ImageButton) findViewById(R.id.imbChannelUp);
        if(channelUpButton!=null) {
            channelUpButton.setEnabled(false);
            channelUpButton.setOnClickListener(channelUpDownListener);
        }
        channelDownButton = (ImageButton) findViewById(R.id.imbChannelDown);
        if(channelDownButton!=null) {
            channelDownButton.setEnabled(false);
            channelDownButton.setOnClickListener(channelUpDownListener);
        }

        ViewUtil.AutoGenerateViewIds(view);
    }

    /**
     * Title bar actions; back follows the same order as onBackKeyPressed except that it has no
     * branch for an already open save dialog.
     */
    public static class TitleBarClickListener extends WeakOnTitlebarClickListener<RecorderShelterFragment> {
        public TitleBarClickListener(final RecorderShelterFragment fragment) {
            super(fragment);
        }

        @Override
        public void onBackClick(@NonNull View v, @Nullable RecorderShelterFragment fragment) {
            if(fragment!=null) {
                // An open schedule editor is closed first, so back never leaves the screen
                // straight from the editor.
                if(fragment.editingSchedule) {
                    fragment.finishScheduleEdit();
                } else if(fragment.shelterSettings!=null && fragment.shelterSettings.hasChanges(fragment)) {
                    fragment.goBackAfterSave = true;
                    fragment.showSaveDialog();
                } else {
                    fragment.invokeAction("GoBackwards");
                }
            }
        }

        @Override
        public void onSaveClick(@NonNull View v, @Nullable RecorderShelterFragment fragment) {
            if(fragment!=null) {
                // Save always opens the dialog, even with no changes, and a successful save stays
                // on the screen.
                fragment.goBackAfterSave = false;
                fragment.showSaveDialog();
            }
        }
    }

    /**
     * Makes sure the device is logged in and builds the channel lists once, in the background,
     * then hands them to the fragment on the main thread. The arrays are built only while the
     * fragment's own copies are null, so on later resumes they stay null and no new items are
     * installed.
     */
    public static class LoginTask extends SimpleAsyncTask<RecorderShelterFragment, Void> {
        public ChannelPredicate[]                        channelPredicates   = null;
        public RecorderChannel[]                         recorderChannels    = null;
        public AlarmChannel[]                            alarmChannels       = null;
        public boolean                                   hasFlash            = false;
        public DahuaRecorderLogin                        login;

        public LoginTask(final RecorderShelterFragment fragment) {
            super(fragment);
        }

        @Override
        public boolean initialize(@Nullable RecorderShelterFragment fragment) {
            if(fragment!=null) {
                if (fragment.busyLayout != null) {
                    fragment.busyLayout.setBusy(true);
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean runInBackground(@Nullable RecorderShelterFragment fragment, @NonNull Void... voids) {
            if(fragment!=null) {
                // GetLogin can return null, in which case the task reports failure.
                login = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
                if (login != null) {
                    if (!login.isLoggedIn() && !isCancelled()) {
                        // Polls every 100 ms until a pending login ends or the task is cancelled,
                        // then logs in only if still not logged in.
                        while (login.isLoggingIn() && !isCancelled()) { // don't send another, already pending
                            SystemClock.sleep(100);
                        }
                        if (!login.isLoggedIn() && !isCancelled()) {
                            login.logIn();
                        }
                    }
                    if (login.isLoggedIn() && !isCancelled()) {
                        // ensure we have the supplementary data
                        if (fragment.channelPredicates == null) {
                            // One predicate per device channel, numbered from 0 in order.
                            channelPredicates = new ChannelPredicate[login.getNumChannels()];
                            for (int i = 0; i < login.getNumChannels(); i++) {
                                channelPredicates[i] = new ChannelPredicate(i);
                            }
                        }
                        if (fragment.recorderChannels == null) {
                            recorderChannels = new RecorderChannel[login.getNumChannels()];
                            for (int i = 0; i < login.getNumChannels(); i++) {
                                recorderChannels[i] = new RecorderChannel(i);
                            }
                        }
                        if (fragment.alarmChannels == null) {
                            int count = login.getCapabilities().getNumAlarmOutChannels();
                            alarmChannels = new AlarmChannel[count];
                            for (int i = 0; i < count; i++) {
                                alarmChannels[i] = new AlarmChannel(i);
                            }
                        }
                        // hasFlash keeps its default false when no capabilities are reported.
                        Capabilities capabilities = login.getCapabilities();
                        if (capabilities != null) {
                            hasFlash = capabilities.getHasFlash() != 0;
                        }
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void runOnMainThread(boolean result, @Nullable RecorderShelterFragment fragment) {
            if(fragment!=null) {
                if (fragment.busyLayout != null) {
                    fragment.busyLayout.setBusy(false);
                }
                // Results are installed only after a successful login that was not cancelled; the
                // busy overlay is cleared in every case.
                if (result && !isCancelled()) {
                    fragment.hasFlash = hasFlash;
                    if (channelPredicates != null) {
                        fragment.channelPredicates = channelPredicates;
                        if (fragment.channelSpinner != null) {
                            fragment.channelSelectedListener = new ChannelSelectedListener(fragment);
                            fragment.channelSpinner.setOnItemSelectedListener(fragment.channelSelectedListener);
                            fragment.channelSpinner.setItems(this.channelPredicates);
                            fragment.channelSpinner.setSelectedIndex(fragment.channelIndex);
                        }
                    }
                    if (recorderChannels != null) {
                        fragment.recorderChannels = recorderChannels;
                        if (fragment.recordChannelList != null) {
                            fragment.recordChannelList.setItems(Arrays.asList(this.recorderChannels), RecorderChannel.GetComparator());
                            fragment.recordChannelList.setBusy(false);
                        }
                    }
                    if (alarmChannels != null) {
                        fragment.alarmChannels = alarmChannels;
                        if (fragment.alarmChannelList != null) {
                            fragment.alarmChannelList.setItems(Arrays.asList(this.alarmChannels), AlarmChannel.GetComparator());
                            fragment.alarmChannelList.setBusy(false);
                        }
                    }
                    if (fragment.channelText != null && fragment.channelPredicates != null) {
                        fragment.channelText.setText(fragment.channelPredicates[fragment.channelIndex].toString());
                        fragment.channelText.setEnabled(true);
                    }
                    if (fragment.shelterLayout != null) {
                        fragment.shelterLayout.setVisibility(View.VISIBLE);
                    }
                    // Re-queries when anything new was installed or no channel data is loaded.
                    // Example: on a later resume with the lists already set and data still loaded,
                    // nothing is queried; if the last query was cancelled in onPause, shelterInfo
                    // is still null and the channel loads again.
                    if (this.channelPredicates != null || this.recorderChannels != null ||
                        this.alarmChannels != null || fragment.shelterInfo == null) {
                        fragment.queryChannel(fragment.channelIndex);
                    }
                }
                // Cleared in every case once a fragment is available, so onPause and intercept do
                // not cancel a finished task.
                fragment.loginTask = null;
            }
        }

        /**
         * Also stops a login this task found or started that is still in progress.
         */
        @Override
        public void onCancelled() {
            if(this.login!=null) {
                final DahuaRecorderLogin deviceLogin= this.login;
                if(deviceLogin.isLoggingIn()) {
                    deviceLogin.cancelLogin();
                }
            }
            super.onCancelled();
        }
    }

    /**
     * Fetches the shelter info for one channel in the background and applies it on the main
     * thread. runningFlag is the fragment's queryRunning; it is set back to false at the end of
     * runOnMainThread, even without a fragment, or in onCancelled, which frees queryChannel for
     * the next request.
     */
    public static class QueryDataTask extends SimpleAsyncTask<RecorderShelterFragment, Integer> {
        public CFG_SHELTER_INFO                  queriedInfo         = null;
        public final AtomicBoolean               runningFlag;

        public QueryDataTask(final RecorderShelterFragment fragment, final AtomicBoolean runningFlag) {
            super(fragment);
            this.runningFlag= runningFlag;
        }

        @Override
        public boolean initialize(@Nullable RecorderShelterFragment fragment) {
            if(fragment!=null) {
                if (fragment.queryProgress != null) {
                    fragment.queryProgress.setVisibility(View.VISIBLE);
                }
                if(fragment.shelterSwitch!=null) {
                    fragment.shelterSwitch.setVisibility(View.INVISIBLE);
                }
                if(fragment.shelterContainer!=null) {
                    fragment.shelterContainer.setVisibility(View.GONE);
                }
                if(fragment.recordLayout!=null) {
                    fragment.recordLayout.setVisibility(View.GONE);
                }
                if(fragment.alarmLayout!=null) {
                    fragment.alarmLayout.setVisibility(View.GONE);
                }
                return true;
            }
            return false;
        }

        @Override
        public void onCancelled(Boolean result) {
            // Without this reset a cancelled query would leave the flag set and block every later
            // queryChannel.
            this.runningFlag.set(false);
            super.onCancelled(result);
        }

        @Override
        public boolean runInBackground(@Nullable RecorderShelterFragment fragment, @NonNull Integer... integers) {
            if(fragment!=null) {
                // Requires exactly one non-null channel index; anything else fails without
                // touching the device.
                if (integers.length == 1 && integers[0] != null) {
                    DahuaRecorderLogin login = (DahuaRecorderLogin) DahuaSdk.GetLogin(false);
                    if (login != null && login.isLoggedIn() && !isCancelled()) {
                        queriedInfo = DahuaSdk.GetShelterInfo(login, integers[0]);
                    }
                    // A query that returned nothing or was cancelled counts as a failure.
                    return (queriedInfo != null && !isCancelled());
                }
            }
            return false;
        }

        @Override
        public void runOnMainThread(boolean result, @Nullable RecorderShelterFragment fragment) {
            if(fragment!=null) {
                if (result) {
                    // A successful result that arrives after cancellation is dropped without
                    // applying it or showing an error.
                    if (!isCancelled()) {
                        fragment.shelterInfo = queriedInfo;
                        if (fragment.shelterSwitch != null) {
                            fragment.shelterSwitch.setVisibility(View.VISIBLE);
                        }
                        fragment.applyShelterInfo();
                    }
                } else {
                    // On failure the enable switch is shown unchecked and disabled, so the
                    // sections cannot be opened without data.
                    if (fragment.shelterSwitch != null) {
                        fragment.shelterSwitch.setVisibility(View.VISIBLE);
                        fragment.shelterSwitch.setCheckedSilently(false);
                        fragment.shelterSwitch.setEnabled(false);
                    }
                    EventBus.getDefault().post(ToastEvent.CreateError(Strings.Get(R.string.querying_error)));
                }
                // Runs for success, failure and late cancellation alike: hide the progress and
                // re-enable channel navigation.
                if (fragment.queryProgress != null) {
                    fragment.queryProgress.setVisibility(View.GONE);
                }
                if (fragment.channelDownButton != null) {
                    fragment.channelDownButton.setEnabled(true);
                }
                if (fragment.channelUpButton != null) {
                    fragment.channelUpButton.setEnabled(true);
                }
                if (fragment.channelText != null) {
                    fragment.channelText.setEnabled(true);
                }
            }
            // Cleared last, after the views are updated, so a new query cannot start while this
            // one is still applying its result.
            this.runningFlag.set(false);
        }
    }

    /**
     * Writes one channel's configuration to the device; channel is fixed at creation from the
     * snapshot's index, so it targets the edited channel even after the user moved to another.
     */
    public static class SaveDataTask extends SimpleAsyncTask<RecorderShelterFragment, CFG_SHELTER_INFO> {
        public CFG_SHELTER_INFO        savedInfo   = null;
        public final int               channel;

        public SaveDataTask(final RecorderShelterFragment fragment, final int channel) {
            super(fragment);
            this.channel= channel;
        }

        @Override
        public boolean runInBackground(@Nullable RecorderShelterFragment fragment, @NonNull CFG_SHELTER_INFO... params) {
            boolean result= false;
            DahuaRecorderLogin login= (DahuaRecorderLogin)DahuaSdk.GetLogin(false);
            // Saves only while logged in and not logging out, with exactly one non-null info;
            // otherwise the task fails.
            if(login!=null && login.isLoggedIn() && !login.isLoggingOut()) {
                if(params.length==1 && params[0]!=null) {
                    savedInfo= params[0];
                    result= DahuaSdk.SetShelterInfo(login, channel, savedInfo);
                }
            }
            return result;
        }

        @Override
        public void runOnMainThread(boolean result, @Nullable RecorderShelterFragment fragment) {
            // The error toast is posted even when the fragment is already gone.
            if(!result) {
                EventBus.getDefault().post(ToastEvent.CreateError(R.string.send_failed));
            }

            if(fragment!=null) {
                if (result) {
                    // A save started from back navigation leaves the screen through an event
                    // instead of reloading.
                    if (fragment.goBackAfterSave) {
                        fragment.channelIndex = -1;
                        fragment.goBackAfterSave = false;
                        EventBus.getDefault().post(new FragmentInteractionEvent("GoBackwards"));
                    } else {
                        // confirmSave already cleared shelterSettings, so this goes straight to a
                        // query of channelIndex, which selectChannel may have moved to a new
                        // channel before the dialog opened.
                        fragment.selectChannel(fragment.channelIndex);
                    }
                } else {
                    // After a failed save the snapshot is already gone, so this reload replaces
                    // the unsaved edits with the device's current values.
                    fragment.selectChannel(fragment.channelIndex);
                }
            }
        }
    }

    /**
     * Handles the three answers of the save dialog: cancel keeps the edits, confirm sends them,
     * decline drops them.
     */
    public static class SaveDialogListener extends WeakCommonDialogSaveListener<RecorderShelterFragment> {
        public SaveDialogListener(final RecorderShelterFragment fragment) {
            super(fragment);
        }

        @Override
        public void cancelSave(@NonNull CommonDialogView dialogView, @Nullable RecorderShelterFragment fragment, @NonNull CommonDialogView.SavePurpose savePurpose) {
            // Closes the dialog, clears the back request and goes back to the edited channel.
            // shelterSettings is kept, so the edits stay pending.
            dialogView.hideSaveDialog();
            if(fragment!=null) {
                fragment.goBackAfterSave = false;
                if(fragment.shelterSettings!=null) {
                    // selectChannel had already stored the requested channel; resetting it keeps
                    // later arrow steps and saves on the channel still shown.
                    fragment.channelIndex = fragment.shelterSettings.getIndex();
                }
            }
            super.cancelSave(dialogView, fragment, savePurpose);
        }

        @Override
        public void confirmSave(@NonNull CommonDialogView dialogView, @Nullable RecorderShelterFragment fragment, @NonNull CommonDialogView.SavePurpose savePurpose) {
            if(fragment!=null && fragment.shelterSettings!=null) {
                // The task is built before shelterSettings is cleared, because its channel comes
                // from the snapshot.
                SaveDataTask saveDataTask = new SaveDataTask(fragment, fragment.shelterSettings.getIndex());
                CFG_SHELTER_INFO info= fragment.shelterSettings.applyFragment(fragment);
                // Cleared before the task runs, so the reload after saving does not find changes
                // and prompt again.
                fragment.shelterSettings = null;
                saveDataTask.executeOnExecutor(Executors.ASYNC_EXECUTOR, info);
            }
            dialogView.hideSaveDialog();
        }

        @Override
        public void declineSave(@NonNull CommonDialogView dialogView, @Nullable RecorderShelterFragment fragment, @NonNull CommonDialogView.SavePurpose savePurpose) {
            if(fragment!=null) {
                fragment.shelterSettings = null;
                // Discarding with a pending back request leaves at once; otherwise the requested
                // channel loads without a prompt, since the snapshot was just dropped.
                if (fragment.goBackAfterSave) {
                    fragment.channelIndex = -1;
                    fragment.invokeAction("GoBackwards");
                } else {
                    fragment.selectChannel(fragment.channelIndex);
                }
            }
            dialogView.hideSaveDialog();
        }
    }
}
