/*
 * Edits a per-day on/off schedule plus an alternative on/off rhythm for one schedule adapter,
 * looked up by the name passed in, and writes the result back through that adapter. The
 * constructor inflates the layout, binds the controls and asks the adapter to fetch. The adapter's
 * callbacks lock the controls while it loads, then post an OnDataReceivedRunnable that picks
 * today's day, activates the mode button matching the adapter state and stores a ViewPartData
 * snapshot in partData. save() copies the editor state into the adapter according to the current
 * mode and sends it. The outcome is reported through the save callback, and a successful send
 * starts a fresh fetch.
 */
package de.quadato.lupusec.fragments.xt.sensorstatus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.Strings;
import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.events.RedrawEvent;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.ISaveable;
import de.quadato.common.types.Interval;
import de.quadato.common.types.ScheduleBitSet;
import de.quadato.common.util.DateUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.buttonlayout.RelativeButtonLayout;
import de.quadato.common.views.colortextview.ColorTextView;
import de.quadato.common.views.dayview.DayView;
import de.quadato.common.views.scrollnumberpicker.ScrollNumberPicker;
import de.quadato.common.views.snapscrollview.SnapScrollView;
import de.quadato.common.views.switchview.Switch;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.adapter.AdapterManager;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;
import de.quadato.lupusec.core.adapter.schedulepss.ISchedulePssAdapter;
import de.quadato.lupusec.types.PolicyManager;
import de.quadato.lupusec.types.XTPolicy;
import de.quadato.lupusec.views.scheduleview.ScheduleView;

import java.util.Calendar;
import java.util.Objects;

import me.drakeet.support.toast.ToastCompat;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as the adapter's get, post and error listener, as the schedule view's data, selection and
 * tracking listener, and as the click listener for every button it binds, so all UI and network
 * events meet in this one object.
 */
@SuppressLint("ViewConstructor")
class SchedulePartView extends LinearLayout
        implements IAdapter.OnGetListener, IAdapter.OnPostListener, IAdapter.OnErrorListener, View.OnClickListener,
        ScheduleView.OnDataChangedListener, ScheduleView.OnSelectionChangedListener, ScheduleView.OnTrackingListener, ISaveable {

    /**
     * Ordered Sunday first, so array index 0 is Sunday. This matches the day indexes passed to the
     * adapter's setDay/getDay and the Calendar-derived value of selectedDay.
     */
    public static final int[] dayViewIds = {
            R.id.davSunday,
            R.id.davMonday,
            R.id.davTuesDay,
            R.id.davWednesDay,
            R.id.davThursday,
            R.id.davFriday,
            R.id.davSaturday
    };
    /**
     * Key for AdapterManager.GetSchedulePssAdapter; it is assigned before initViews runs because
     * initViews uses it.
     */
    public final String adapterName;
    public Button wholeDayButton;
    public ImageButton nextDayButton;
    public ImageButton previousDayButton;
    public ISchedulePssAdapter pssAdapter;
    public ScheduleView scheduleView;
    public TextView dayText;
    public ColorTextView trackingText;
    public ImageView deletingImage;
    public DayView[] dayViews;
    public BusyLayout scheduleFetchBusyLayout;
    public RelativeLayout weeklyLayout;
    public RelativeLayout alternateLayout;
    public LinearButtonLayout offButtonLayout;
    public LinearButtonLayout weeklyButtonLayout;
    public LinearButtonLayout alternativeButtonLayout;
    public Switch onTimeSwitch;
    public Switch offTimeSwitch;
    public ScrollNumberPicker onTimePicker;
    public ScrollNumberPicker offTimePicker;
    /**
     * The mode button currently shown as activated; onClick deactivates it before activating the
     * newly clicked one, so at most one mode button is activated.
     */
    public LinearButtonLayout selectedButtonLayout;
    public BusyLayout scheduleBusyLayout;
    /**
     * Index of the day shown in the schedule view, 0 (Sunday) to 6 (Saturday); the day buttons in
     * onClick wrap it around at both ends.
     */
    public int selectedDay;
    /**
     * 0 = off, 1 = weekly, 2 = alternative, as set by the mode buttons in onClick; applyToAdapter
     * and ViewPartData branch on it, and any other value falls into the off branch.
     */
    public int mode = 0;
    /**
     * Snapshot taken each time fetched data has been applied. applyToAdapter and ViewPartData read
     * from it the fields that the current mode does not edit.
     */
    public ViewPartData partData;
    public OnSaveCallback saveCallback;
    /**
     * Created lazily, on attach or on the first data callback, and disposed and nulled on detach.
     */
    public OnDataReceivedRunnable dataReceivedRunnable;

    public SchedulePartView(Context context, String adapterName) {
        super(context);
        this.adapterName = adapterName;
        initViews(context);
    }

    /**
     * Builds a new snapshot of the current editor state each call, including unsaved edits of the
     * shown day; it can be compared with partData through ViewPartData.equals. Returns null until
     * an adapter was found.
     */
    @Override
    public Object getData() {
        if (pssAdapter != null) {
            return new ViewPartData(this);
        }
        return null;
    }

    @Override
    public void onAttachedToWindow() {
        // onDetachedFromWindow nulls the runnable, so a view that is attached again needs a new
        // one here.
        super.onAttachedToWindow();
        if (dataReceivedRunnable == null) {
            dataReceivedRunnable = new OnDataReceivedRunnable(this);
        }
    }

    /**
     * Locks the editor while the adapter fetches. Clearing the activated state of all mode buttons
     * matters: selectMode only clicks a button that is not activated, so after each fetch the
     * matching mode is clicked again and its layout rebuilt.
     */
    @Override
    public void onBeforeGet() {
        if (scheduleView != null) {
            scheduleView.setEnabled(false);
        }
        if (scheduleBusyLayout != null) {
            scheduleBusyLayout.setBusy(true);
        }
        if (scheduleFetchBusyLayout != null) {
            scheduleFetchBusyLayout.setVisibility(View.VISIBLE);
        }
        if (offButtonLayout != null) {
            offButtonLayout.setActivated(false);
            offButtonLayout.setEnabled(false);
        }
        if (weeklyButtonLayout != null) {
            weeklyButtonLayout.setActivated(false);
            weeklyButtonLayout.setEnabled(false);
        }
        if (weeklyButtonLayout != null) {
            alternativeButtonLayout.setActivated(false);
            alternativeButtonLayout.setEnabled(false);
        }
    }

    /**
     * Only the schedule area shows busy while sending; onPostFinished or onPostFailed clears it.
     */
    @Override
    public void onBeforePost() {
        if (scheduleBusyLayout != null) {
            scheduleBusyLayout.setBusy(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The overlay is only made visible when the Expert policy is missing; it swallows the
        // click and shows the policy error instead.
        if (v.getId() == R.id.readOnlyOverlay) {
            PolicyManager.ShowError();

            return;
        }
        // Mode buttons: switch the activated button, set mode, then show or hide the weekly and
        // alternative layouts.
        if (v instanceof LinearButtonLayout) {
            if (selectedButtonLayout != null) {
                selectedButtonLayout.setActivated(false);
            }
            selectedButtonLayout = (LinearButtonLayout) v;
            v.setActivated(true);
            // Off keeps the weekly layout visible but disables the schedule, the day views and the
            // day arrows, so the schedule stays readable and cannot be edited.
            if (v.getId() == R.id.btlOff) {
                mode = 0;
                if (weeklyLayout != null) {
                    weeklyLayout.setVisibility(VISIBLE);
                    if (scheduleView != null) {
                        scheduleView.setEnabled(false);
                    }
                    if (wholeDayButton != null) {
                        wholeDayButton.setVisibility(GONE);
                    }
                    if (trackingText != null) {
                        trackingText.clearText();
                    }
                    if (dayViews != null) {
                        for (int i = 0; i < 7; i++) {
                            if (dayViews[i] != null) {
                                dayViews[i].setEnabled(false);
                            }
                        }
                    }
                    if (previousDayButton != null) {
                        previousDayButton.setEnabled(false);
                    }
                    if (nextDayButton != null) {
                        nextDayButton.setEnabled(false);
                    }
                }
                if (alternateLayout != null) {
                    alternateLayout.setVisibility(GONE);
                }
            } else if (v.getId() == R.id.btlWeekly) {
                mode = 1;
                if (previousDayButton != null) {
                    previousDayButton.setEnabled(true);
                }
                if (nextDayButton != null) {
                    nextDayButton.setEnabled(true);
                }
                // The selected day stays disabled, because showDay keeps it checked and locked;
                // every other day can be ticked as an extra target for the shown schedule.
                if (dayViews != null) {
                    for (int i = 0; i < 7; i++) {
                        if (dayViews[i] != null) {
                            dayViews[i].setEnabled(selectedDay != i);
                        }
                    }
                }
                if (weeklyLayout != null) {
                    weeklyLayout.setVisibility(VISIBLE);
                    if (scheduleView != null) {
                        scheduleView.setEnabled(true);
                    }
                }
                if (alternateLayout != null) {
                    alternateLayout.setVisibility(GONE);
                }
            } else if (v.getId() == R.id.btlAlernative) {
                mode = 2;
                if (weeklyLayout != null) {
                    weeklyLayout.setVisibility(GONE);
                }
                if (alternateLayout != null) {
                    alternateLayout.setVisibility(VISIBLE);
                }
            }
            // Re-applying the same layout params and forcing layout makes the parents measure the
            // new height after layouts appear or vanish, and the RedrawEvent asks listeners on the
            // default bus to redraw.
            setLayoutParams(getLayoutParams());
            forceLayout();
            EventBus.getDefault().post(new RedrawEvent());
        } else if (v.getId() == R.id.imbLeftDay) {
            // Writes the edits of the shown day into the adapter before the index changes;
            // otherwise showDay would reload the day from the adapter and drop them. Example:
            // selectedDay 0 (Sunday) goes to -1 and wraps to 6 (Saturday).
            saveCurrentDays();
            if (--selectedDay < 0) {
                selectedDay = 6;
            }
            showDay();
        } else if (v.getId() == R.id.imbRightDay) {
            // Same save-then-move step forward; 6 (Saturday) goes to 7 and wraps to 0 (Sunday).
            saveCurrentDays();
            if (++selectedDay > 6) {
                selectedDay = 0;
            }
            showDay();
        } else if (v.getId() == R.id.btnWholeDay) {
            if (scheduleView != null) {
                scheduleView.setWholeDay();
            }
        }
    }

    /**
     * The UI refresh runs through the runnable 200 ms later on the view's message queue, not
     * inside the adapter callback.
     */
    @Override
    public void onDataChange() {
        if (dataReceivedRunnable == null) {
            dataReceivedRunnable = new OnDataReceivedRunnable(this);
        }
        postDelayed(dataReceivedRunnable, 200);
    }

    /**
     * The whole-day shortcut is offered only while the shown day has no interval.
     */
    @Override
    public void onDataChanged(ScheduleView view) {
        if (view != null) {
            if (wholeDayButton != null) {
                wholeDayButton.setVisibility(view.isEmpty() ? VISIBLE : GONE);
            }
        }
    }

    /**
     * Takes the same refresh path as a change, so the busy indicators are cleared and the mode
     * buttons re-enabled even when the fetched data did not change.
     */
    @Override
    public void onDataUnchanged() {
        onDataChange();
    }

    @Override
    public void onDeselected(ScheduleView view) {
        if (trackingText != null) {
            trackingText.setVisibility(GONE);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Disposes the pending runnable and drops it so that no refresh is left bound to this
        // detached view; the next attach or data callback creates a new one.
        if (dataReceivedRunnable != null) {
            dataReceivedRunnable.dispose();
            dataReceivedRunnable = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onGetFailed(int errorCode, @NonNull String htmlResult, @Nullable String errorMessage, @Nullable String errorResult) {
        if (scheduleBusyLayout != null) {
            scheduleBusyLayout.setBusy(false);
        }
        // Shows errorMessage, passing "result:" plus the code to GetValueOrDefault as the fallback
        // text.
        ToastCompat.makeText(getContext(), MiscUtil.GetValueOrDefault(errorMessage, "result:" + errorCode), Toast.LENGTH_LONG).show();
    }

    /**
     * A sendResult of 1 counts as success and any other value as failure. On success the adapter
     * fetches again, which reruns onBeforeGet and the data refresh so the view shows what was
     * stored; the listener was only registered when pssAdapter was non-null.
     */
    @Override
    public void onPostFinished(int sendResult, String response) {
        if (saveCallback != null) {
            if (sendResult == 1) {
                saveCallback.onSave(true, getClass().getSimpleName());
                pssAdapter.update();
            } else {
                // The server response, or an empty string by default, is passed through
                // LanguageAdapter.Parse before it reaches the callback as the failure text.
                saveCallback.onSave(false, LanguageAdapter.Parse(MiscUtil.GetValueOrDefault(response, "")));
            }
        }
        if (scheduleBusyLayout != null) {
            scheduleBusyLayout.setBusy(false);
        }
    }

    /**
     * Reports the failure through the save callback only; unlike a failed fetch, no toast is
     * shown.
     */
    @Override
    public void onPostFailed(int errorCode, @NonNull String htmlResult, @Nullable String errorMessage, @Nullable String errorResult) {
        if (saveCallback != null) {
            saveCallback.onSave(false, MiscUtil.GetValueOrDefault(errorMessage, "result:" + errorCode));
        }
        if (scheduleBusyLayout != null) {
            scheduleBusyLayout.setBusy(false);
        }
    }

    @Override
    public void onProcessingFailed(Exception ex) {
        if (scheduleBusyLayout != null) {
            scheduleBusyLayout.setBusy(false);
        }
        // The toast uses the exception message, with ex.toString() passed as the default, prefixed
        // with "result:".
        ToastCompat.makeText(getContext(), "result:" + MiscUtil.GetValueOrDefault(ex.getMessage(), ex.toString()), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSelectionChanged(ScheduleView view, Interval selectedInterval) {
        if (trackingText != null) {
            if (selectedInterval != null) {
                // Shows the selected interval as "start - end" in short time format; with no
                // selection the text is hidden.
                String start = DateUtil.ToShortTimeString(selectedInterval.getStartDate());
                String end = DateUtil.ToShortTimeString(selectedInterval.getEndDate());
                trackingText.setText(start + " - " + end);
                trackingText.setVisibility(VISIBLE);
            } else {
                trackingText.setVisibility(GONE);
            }
        }
        // Toggle the visibility to force a redraw
        setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only height changes matter: the enclosing SnapScrollView, if there is one, is told to
        // lay out again so its scroll range follows this view's new height.
        if (h != oldh) {
            SnapScrollView svsScroll = ViewUtil.GetParentViewOfType(SnapScrollView.class, this);
            if (svsScroll != null) {
                svsScroll.forceLayout();
            }
        }
    }

    @Override
    public void onStartTracking(ScheduleView view, Interval interval, boolean isStartSelected) {
        if (interval != null) {
            if (deletingImage != null) {
                // The deleting image is shown only while the dragged interval has equal start and
                // end times; the tracking text is hidden in that case.
                deletingImage.setVisibility(interval.getEndTime() == interval.getStartTime() ? VISIBLE : GONE);
            }
            if (trackingText != null) {
                // The separator is always attached to the white part. Start selected: "08:00 - "
                // is white and "10:00" is the accent colour; end selected: "08:00" is the accent
                // colour and " - 10:00" is white.
                String start = DateUtil.ToShortTimeString(interval.getStartDate()) + (isStartSelected ? " - " : "");
                String end = (isStartSelected ? "" : " - ") + DateUtil.ToShortTimeString(interval.getEndDate());
                trackingText.clearText();
                trackingText.setVisibility(interval.getEndTime() == interval.getStartTime() ? GONE : VISIBLE);
                trackingText.addTextColor(start, isStartSelected ? getResources().getColor(R.color.white) : getResources().getColor(R.color.colorAccent));
                trackingText.addTextColor(end, isStartSelected ? getResources().getColor(R.color.colorAccent) : getResources().getColor(R.color.white));
                trackingText.apply();
            }
            // Hidden while an interval is being dragged; onStopTracking shows it again if the day
            // ends up empty.
            if (wholeDayButton != null) {
                wholeDayButton.setVisibility(GONE);
            }
        }
    }

    /**
     * Ends a drag by hiding the deleting image and showing the view's resulting selection, if any,
     * in plain text. The whole-day button comes back only when the day is empty.
     */
    @Override
    public void onStopTracking(ScheduleView view) {
        if (deletingImage != null) {
            deletingImage.setVisibility(GONE);
        }
        if (trackingText != null) {
            trackingText.clearText();
            Interval internal = view.getSelected();
            if (internal != null) {
                String start = DateUtil.ToShortTimeString(internal.getStartDate());
                String end = DateUtil.ToShortTimeString(internal.getEndDate());
                trackingText.setText(start + " - " + end);
                trackingText.setVisibility(VISIBLE);
            } else {
                trackingText.setVisibility(GONE);
            }
        }
        if (wholeDayButton != null && scheduleView != null) {
            wholeDayButton.setVisibility(scheduleView.isEmpty() ? VISIBLE : GONE);
        }
    }

    @Override
    public void onTracking(ScheduleView view, Interval interval, boolean isStartSelected) {
        if (interval != null) {
            if (deletingImage != null) {
                deletingImage.setVisibility(interval.getEndTime() == interval.getStartTime() ? VISIBLE : GONE);
            }
            if (trackingText != null) {
                String start = DateUtil.ToShortTimeString(interval.getStartDate()) + (isStartSelected ? " - " : "");
                String end = (isStartSelected ? "" : " - ") + DateUtil.ToShortTimeString(interval.getEndDate());
                trackingText.clearText();
                trackingText.setVisibility(interval.getEndTime() == interval.getStartTime() ? GONE : VISIBLE);
                trackingText.addTextColor(start, isStartSelected ? getResources().getColor(R.color.white) : getResources().getColor(R.color.colorAccent));
                trackingText.addTextColor(end, isStartSelected ? getResources().getColor(R.color.colorAccent) : getResources().getColor(R.color.white));
                trackingText.apply();
            }
        }
    }

    /**
     * The adapter is looked up and update() is called last, after every control field is bound,
     * because the adapter's callbacks and the refresh runnable read those fields. The view ids
     * must all exist in sensor_status_schedule_view; each lookup that can miss is null-checked
     * before use.
     */
    public final void initViews(Context context) {
        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundResource(R.drawable.view_background_no_padding);

        LayoutInflater.from(context).inflate(R.layout.sensor_status_schedule_view, this, true);

        // Without the Expert policy the overlay is shown and takes the clicks, so the editor
        // underneath acts as read-only.
        if (!PolicyManager.CheckPolicy(XTPolicy.Expert)) {
            @SuppressLint("CutPasteId") RelativeButtonLayout overlay = findViewById(R.id.readOnlyOverlay);
            if (overlay != null) {
                overlay.setVisibility(View.VISIBLE);
                overlay.setOnClickListener(this);
            }
        }
        scheduleView = findViewById(R.id.schCurrentDay);
        if (scheduleView != null) {
            scheduleView.setOnDataChangedListener(this);
            scheduleView.setOnSelectionChangedListener(this);
            scheduleView.setOnTrackingListener(this);
        }
        trackingText = findViewById(R.id.ctvTracking);
        deletingImage = findViewById(R.id.imgDeleting);
        wholeDayButton = findViewById(R.id.btnWholeDay);
        if (wholeDayButton != null) {
            wholeDayButton.setOnClickListener(this);
        }
        dayText = findViewById(R.id.txtDay);
        previousDayButton = findViewById(R.id.imbLeftDay);
        if (previousDayButton != null) {
            previousDayButton.setOnClickListener(this);
        }
        nextDayButton = findViewById(R.id.imbRightDay);
        if (nextDayButton != null) {
            nextDayButton.setOnClickListener(this);
        }
        // Filled in dayViewIds order, so dayViews[i] is the day with adapter index i.
        dayViews = new DayView[7];
        for (int i = 0; i < 7; i++) {
            dayViews[i] = findViewById(dayViewIds[i]);
        }
        scheduleBusyLayout = findViewById(R.id.bulSchedule);
        scheduleFetchBusyLayout = findViewById(R.id.bulGetSchedule);

        offButtonLayout = findViewById(R.id.btlOff);
        if (offButtonLayout != null) {
            offButtonLayout.setOnClickListener(this);
        }
        weeklyButtonLayout = findViewById(R.id.btlWeekly);
        if (weeklyButtonLayout != null) {
            weeklyButtonLayout.setOnClickListener(this);
        }
        alternativeButtonLayout = findViewById(R.id.btlAlernative);
        if (alternativeButtonLayout != null) {
            alternativeButtonLayout.setOnClickListener(this);
        }
        onTimeSwitch = findViewById(R.id.swiOnTime);
        offTimeSwitch = findViewById(R.id.swiOffTime);
        onTimePicker = findViewById(R.id.nupOnTime);
        offTimePicker = findViewById(R.id.nupOffTime);
        weeklyLayout = findViewById(R.id.weeklyLayout);
        alternateLayout = findViewById(R.id.alternateLayout);
        // When no adapter is registered under adapterName, no listeners are set and no fetch is
        // started, so the refresh never runs and getData returns null.
        pssAdapter = AdapterManager.GetSchedulePssAdapter(adapterName);
        if (pssAdapter != null) {
            pssAdapter.setOnPostListener(this);
            pssAdapter.setOnErrorListener(this);
            pssAdapter.setOnGetListener(this);
            pssAdapter.update();
        }
    }

    /**
     * The editor state is always copied into the adapter, but it is only sent with the Expert
     * policy. Without it nothing is posted and the save callback is never called from here.
     */
    @Override
    public void save() {
        applyToAdapter();
        if (PolicyManager.CheckPolicy(XTPolicy.Expert)) {
            if (pssAdapter != null) {
                pssAdapter.send();
            }
        }
    }

    @Override
    public void setOnSaveCallback(@Nullable OnSaveCallback callback) {
        saveCallback = callback;
    }

    /**
     * Copies the editor into the adapter according to mode; nothing happens without both the
     * schedule view and the adapter.
     */
    public final void applyToAdapter() {
        if (scheduleView != null) {
            if (pssAdapter != null) {
                switch (mode) {
                    // Alternative mode writes the on and off rhythm from the switches and pickers;
                    // the adapter's day schedules are not written here.
                    case 2:
                        pssAdapter.setActive(true);
                        pssAdapter.setWeekly(false);
                        pssAdapter.setRythmOn(onTimeSwitch.isChecked());
                        pssAdapter.setRythmOff(offTimeSwitch.isChecked());
                        pssAdapter.setRythmOnMinutes(onTimePicker.getValue());
                        pssAdapter.setRythmOffMinutes(offTimePicker.getValue());
                        break;
                    // Weekly mode writes the shown day's bitset to every checked day. Example:
                    // Monday (1) is shown and Wednesday (3) is also ticked, so both get the same
                    // schedule. The rhythm values are restored from the snapshot.
                    case 1:
                        pssAdapter.setActive(true);
                        pssAdapter.setWeekly(true);
                        ScheduleBitSet data = scheduleView.getData();
                        for (int i = 0; i < 7; i++) {
                            DayView dayView = dayViews[i];
                            if (dayView != null && dayView.isChecked()) {
                                pssAdapter.setDay(i, data);
                            }
                        }
                        if (partData != null) {
                            pssAdapter.setRythmOn(partData.rythmOn);
                            pssAdapter.setRythmOff(partData.rythmOff);
                            pssAdapter.setRythmOnMinutes(partData.rythmOnMinutes);
                            pssAdapter.setRythmOffMinutes(partData.rythmOffMinutes);
                        }
                        break;
                    // Off mode marks the adapter inactive and restores everything else from the
                    // snapshot, parsing each day's string back into a ScheduleBitSet. Any edits
                    // made before switching to off are replaced, and the weekly flag is taken from
                    // the snapshot's mode.
                    case 0:
                    default:
                        pssAdapter.setActive(false);
                        if (partData != null) {
                            pssAdapter.setWeekly(partData.mode == 1);
                            pssAdapter.setRythmOn(partData.rythmOn);
                            pssAdapter.setRythmOff(partData.rythmOff);
                            pssAdapter.setRythmOnMinutes(partData.rythmOnMinutes);
                            pssAdapter.setRythmOffMinutes(partData.rythmOffMinutes);
                            pssAdapter.setDay(0, ScheduleBitSet.Parse(partData.sundaySchedule));
                            pssAdapter.setDay(1, ScheduleBitSet.Parse(partData.mondaySchedule));
                            pssAdapter.setDay(2, ScheduleBitSet.Parse(partData.tuesdaySchedule));
                            pssAdapter.setDay(3, ScheduleBitSet.Parse(partData.wednesdaySchedule));
                            pssAdapter.setDay(4, ScheduleBitSet.Parse(partData.thursdaySchedule));
                            pssAdapter.setDay(5, ScheduleBitSet.Parse(partData.fridaySchedule));
                            pssAdapter.setDay(6, ScheduleBitSet.Parse(partData.saturdaySchedule));
                        }
                        break;
                }
            }
        }
    }

    /**
     * Same multi-day copy as the weekly branch of applyToAdapter, but without the mode check; it
     * is called before the shown day changes.
     */
    public final void saveCurrentDays() {
        ScheduleBitSet data = scheduleView.getData();
        for (int i = 0; i < 7; i++) {
            DayView dayView = dayViews[i];
            if (dayView != null && dayView.isChecked()) {
                pssAdapter.setDay(i, data);
            }
        }
    }

    /**
     * Loads the adapter's schedule for selectedDay into the editor and re-enables it. The rhythm
     * switches are set silently and each picker is enabled only while its switch is off.
     */
    public final void showDay() {
        if (dayText != null) {
            dayText.setText(Strings.GetDayOfWeek(selectedDay));
        }
        if (scheduleView != null) {
            scheduleView.setData(pssAdapter.getDay(selectedDay));
            scheduleView.setEnabled(true);
            if (wholeDayButton != null) {
                wholeDayButton.setVisibility(scheduleView.isEmpty() ? VISIBLE : GONE);
            }
        }
        if (trackingText != null) {
            trackingText.clearText();
        }
        if (onTimeSwitch != null) {
            onTimeSwitch.setCheckedSilently(pssAdapter.getRythmOn());
            if (onTimePicker != null) {
                onTimePicker.setValue(pssAdapter.getRythmOnMinutes());
                onTimePicker.setEnabled(!pssAdapter.getRythmOn());
            }
        }
        if (offTimeSwitch != null) {
            offTimeSwitch.setCheckedSilently(pssAdapter.getRythmOff());
            if (offTimePicker != null) {
                offTimePicker.setValue(pssAdapter.getRythmOffMinutes());
                offTimePicker.setEnabled(!pssAdapter.getRythmOff());
            }
        }
        // Resets the extra target days on every day change: only the shown day stays checked, and
        // it is locked so it cannot be unticked.
        for (int i = 0; i < 7; i++) {
            DayView dayView = dayViews[i];
            if (dayView != null) {
                if (i == selectedDay) {
                    dayView.setChecked(true);
                    dayView.setEnabled(false);
                } else {
                    dayView.setChecked(false);
                    dayView.setEnabled(true);
                }
            }
        }
        setLayoutParams(getLayoutParams());
        forceLayout();
        EventBus.getDefault().post(new RedrawEvent());
    }

    /**
     * showDay runs first so the editor holds adapter data before a mode click adjusts it. The
     * button clicked is chosen from the adapter: off if it is inactive, weekly if it is weekly,
     * otherwise alternative. performClick goes through onClick, which sets mode and the layouts.
     */
    public final void selectMode() {
        if (pssAdapter != null) {
            showDay();

            if (!pssAdapter.isActive() && offButtonLayout != null && !offButtonLayout.isActivated()) {
                offButtonLayout.performClick();
            } else if (pssAdapter.isWeekly() && weeklyButtonLayout != null && !weeklyButtonLayout.isActivated()) {
                weeklyButtonLayout.performClick();
            } else if (alternativeButtonLayout != null && !alternativeButtonLayout.isActivated()) {
                alternativeButtonLayout.performClick();
            }
        }
        setLayoutParams(getLayoutParams());
        forceLayout();
        EventBus.getDefault().post(new RedrawEvent());
    }

    /**
     * Value snapshot of the editor: mode, both rhythm flags and minute values, and each day's
     * schedule as the ScheduleBitSet string form that applyToAdapter parses back. Fields left
     * unset stay 0, false or null.
     */
    public static class ViewPartData {
        public int mode;
        public boolean rythmOn;
        public boolean rythmOff;
        public int rythmOnMinutes;
        public int rythmOffMinutes;
        public String sundaySchedule;
        public String mondaySchedule;
        public String tuesdaySchedule;
        public String wednesdaySchedule;
        public String thursdaySchedule;
        public String fridaySchedule;
        public String saturdaySchedule;

        /**
         * Each mode takes the values it edits from the live controls and the rest from the
         * previous snapshot, or from the adapter when there is none yet. With a null view or no
         * adapter every field keeps its default.
         */
        public ViewPartData(SchedulePartView partView) {
            if (partView != null) {
                if (partView.pssAdapter != null) {
                    mode = partView.mode;
                    switch (mode) {
                        case 2:
                            if (partView.onTimeSwitch != null) {
                                this.rythmOn = partView.onTimeSwitch.isChecked();
                            }
                            if (partView.offTimeSwitch != null) {
                                this.rythmOff = partView.offTimeSwitch.isChecked();
                            }
                            if (partView.onTimePicker != null) {
                                this.rythmOnMinutes = partView.onTimePicker.getValue();
                            }
                            if (partView.offTimePicker != null) {
                                this.rythmOffMinutes = partView.offTimePicker.getValue();
                            }
                            if (partView.partData != null) {
                                this.sundaySchedule = partView.partData.sundaySchedule;
                                this.mondaySchedule = partView.partData.mondaySchedule;
                                this.tuesdaySchedule = partView.partData.tuesdaySchedule;
                                this.wednesdaySchedule = partView.partData.wednesdaySchedule;
                                this.thursdaySchedule = partView.partData.thursdaySchedule;
                                this.fridaySchedule = partView.partData.fridaySchedule;
                                this.saturdaySchedule = partView.partData.saturdaySchedule;
                            } else {
                                this.sundaySchedule = partView.pssAdapter.getDay(0).toString();
                                this.mondaySchedule = partView.pssAdapter.getDay(1).toString();
                                this.tuesdaySchedule = partView.pssAdapter.getDay(2).toString();
                                this.wednesdaySchedule = partView.pssAdapter.getDay(3).toString();
                                this.thursdaySchedule = partView.pssAdapter.getDay(4).toString();
                                this.fridaySchedule = partView.pssAdapter.getDay(5).toString();
                                this.saturdaySchedule = partView.pssAdapter.getDay(6).toString();
                            }
                            break;
                        case 1:
                            if (partView.scheduleView != null) {
                                // Only the shown day comes from the editor, so its unsaved edits
                                // are included; the other days come from the adapter as last
                                // written by saveCurrentDays or fetched.
                                ScheduleBitSet[] daysData = new ScheduleBitSet[7];
                                for (int i = 0; i < 7; i++) {
                                    daysData[i] = partView.selectedDay == i ? partView.scheduleView.getData() : partView.pssAdapter.getDay(i);
                                }
                                // A day the adapter returns as null keeps a null string here.
                                if (daysData[0] != null) {
                                    this.sundaySchedule = daysData[0].toString();
                                }
                                if (daysData[1] != null) {
                                    this.mondaySchedule = daysData[1].toString();
                                }
                                if (daysData[2] != null) {
                                    this.tuesdaySchedule = daysData[2].toString();
                                }
                                if (daysData[3] != null) {
                                    this.wednesdaySchedule = daysData[3].toString();
                                }
                                if (daysData[4] != null) {
                                    this.thursdaySchedule = daysData[4].toString();
                                }
                                if (daysData[5] != null) {
                                    this.fridaySchedule = daysData[5].toString();
                                }
                                if (daysData[6] != null) {
                                    this.saturdaySchedule = daysData[6].toString();
                                }
                            }
                            if (partView.partData != null) {
                                this.rythmOn = partView.partData.rythmOn;
                                this.rythmOff = partView.partData.rythmOff;
                                this.rythmOnMinutes = partView.partData.rythmOnMinutes;
                                this.rythmOffMinutes = partView.partData.rythmOffMinutes;
                            } else {
                                this.rythmOn = partView.pssAdapter.getRythmOn();
                                this.rythmOff = partView.pssAdapter.getRythmOff();
                                this.rythmOnMinutes = partView.pssAdapter.getRythmOnMinutes();
                                this.rythmOffMinutes = partView.pssAdapter.getRythmOffMinutes();
                            }
                            break;
                        case 0:
                        default:
                            if (partView.partData != null) {
                                this.sundaySchedule = partView.partData.sundaySchedule;
                                this.mondaySchedule = partView.partData.mondaySchedule;
                                this.tuesdaySchedule = partView.partData.tuesdaySchedule;
                                this.wednesdaySchedule = partView.partData.wednesdaySchedule;
                                this.thursdaySchedule = partView.partData.thursdaySchedule;
                                this.fridaySchedule = partView.partData.fridaySchedule;
                                this.saturdaySchedule = partView.partData.saturdaySchedule;
                                this.rythmOn = partView.partData.rythmOn;
                                this.rythmOff = partView.partData.rythmOff;
                                this.rythmOnMinutes = partView.partData.rythmOnMinutes;
                                this.rythmOffMinutes = partView.partData.rythmOffMinutes;
                            } else {
                                this.sundaySchedule = partView.pssAdapter.getDay(0).toString();
                                this.mondaySchedule = partView.pssAdapter.getDay(1).toString();
                                this.tuesdaySchedule = partView.pssAdapter.getDay(2).toString();
                                this.wednesdaySchedule = partView.pssAdapter.getDay(3).toString();
                                this.thursdaySchedule = partView.pssAdapter.getDay(4).toString();
                                this.fridaySchedule = partView.pssAdapter.getDay(5).toString();
                                this.saturdaySchedule = partView.pssAdapter.getDay(6).toString();
                                this.rythmOn = partView.pssAdapter.getRythmOn();
                                this.rythmOff = partView.pssAdapter.getRythmOff();
                                this.rythmOnMinutes = partView.pssAdapter.getRythmOnMinutes();
                                this.rythmOffMinutes = partView.pssAdapter.getRythmOffMinutes();
                            }
                            break;
                    }
                }
            }
        }

        /**
         * Equal when all twelve fields match; day strings are compared with Objects.equals, so two
         * null strings count as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else {
                if (o instanceof ViewPartData) {
                    ViewPartData pd2 = (ViewPartData) o;
                    return this.mode == pd2.mode &&
                            this.rythmOnMinutes == pd2.rythmOnMinutes &&
                            this.rythmOffMinutes == pd2.rythmOffMinutes &&
                            this.rythmOn == pd2.rythmOn &&
                            this.rythmOff == pd2.rythmOff &&
                            Objects.equals(this.sundaySchedule, pd2.sundaySchedule) &&
                            Objects.equals(this.mondaySchedule, pd2.mondaySchedule) &&
                            Objects.equals(this.tuesdaySchedule, pd2.tuesdaySchedule) &&
                            Objects.equals(this.wednesdaySchedule, pd2.wednesdaySchedule) &&
                            Objects.equals(this.thursdaySchedule, pd2.thursdaySchedule) &&
                            Objects.equals(this.fridaySchedule, pd2.fridaySchedule) &&
                            Objects.equals(this.saturdaySchedule, pd2.saturdaySchedule);
                } else {
                    return false;
                }
            }
        }

        /**
         * Hashes the same twelve fields that equals compares, so equal snapshots produce equal
         * hashes.
         */
        @Override
        public int hashCode() {
            return Objects.hash(sundaySchedule, mondaySchedule, tuesdaySchedule, wednesdaySchedule, thursdaySchedule, fridaySchedule, saturdaySchedule, mode, rythmOnMinutes, rythmOffMinutes, rythmOn, rythmOff);
        }
    }

    /**
     * Deferred refresh posted by onDataChange; the base class passes the owner given to the
     * constructor to run.
     */
    public static class OnDataReceivedRunnable extends WeakRunnable<SchedulePartView> {

        public OnDataReceivedRunnable(@NonNull SchedulePartView owner) {
            super(owner);
        }

        @Override
        public void run(@NonNull SchedulePartView owner) {
            // Re-enables the mode buttons that onBeforeGet disabled.
            if (owner.offButtonLayout != null) {
                owner.offButtonLayout.setEnabled(true);
            }
            if (owner.weeklyButtonLayout != null) {
                owner.weeklyButtonLayout.setEnabled(true);
            }
            if (owner.weeklyButtonLayout != null) {
                owner.alternativeButtonLayout.setEnabled(true);
            }
            if (owner.scheduleView != null && owner.pssAdapter != null) {
                // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1
                // gives the 0 to 6 index used by dayViewIds; for example Tuesday = 3 becomes 2.
                owner.selectedDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
                if (owner.selectedDay < 0) {
                    owner.selectedDay += 7;
                }
                owner.selectMode();
            }
            // Built after selectMode, while partData still holds the previous snapshot, so in the
            // branches that read partData those fields carry over from the previous snapshot
            // instead of being re-read from the adapter.
            owner.partData = new ViewPartData(owner);
            if (owner.scheduleBusyLayout != null) {
                owner.scheduleBusyLayout.setBusy(false);
            }
            if (owner.scheduleFetchBusyLayout != null) {
                owner.scheduleFetchBusyLayout.setVisibility(GONE);
            }
            // Passes the new snapshot to the callback once the editor is usable again.
            if (owner.saveCallback != null) {
                owner.saveCallback.onDataReady(owner, owner.partData);
            }
        }
    }
}
