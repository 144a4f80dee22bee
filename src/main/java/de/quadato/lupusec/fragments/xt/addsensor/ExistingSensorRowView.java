/*
 * Builds one list row for a sensor that is already registered, from a WalkTestEntry plus the live
 * sensor data looked up through SensorDataProvider. The constructor inflates the row layout and
 * binds the entry. bindData fills the name, a time and status line, the type icon, three state
 * tiles and four signal bars. While the row is attached it holds click listeners for the row and
 * the delete button and is registered on the default EventBus. A SensorDataChangedEvent for its
 * sensorId re-runs bindData on the UI thread with fresh data, row clicks post a GotoSensorEdit
 * event, and delete clicks go to the OnRemoveClickListener.
 */
package de.quadato.lupusec.fragments.xt.addsensor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.core.adapter.sensor.ISensorEntry;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.util.DateUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.cliplayout.ClipLayout;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorData;
import de.quadato.lupusec.core.SensorDataChangedEvent;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;
import de.quadato.lupusec.core.adapter.walktestlist.WalkTestEntry;
import de.quadato.lupusec.types.SensorType;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The lint suppression is needed because the only constructor takes a WalkTestEntry, so the row
 * cannot be inflated from XML and is always created in code.
 */
@SuppressLint("ViewConstructor")
public class ExistingSensorRowView extends LinearLayout {

    /**
     * Four signal bars and the tile beside them, all colored by setRssi; that method uses them
     * without null checks, so list_row_sensor_existing must contain all five ids.
     */
    public View rssi2;
    public View rssi3;
    public View rssi4;
    public View rssi1;
    public View stateRssi;
    /**
     * Both listeners are rebuilt on every attach and disposed and set to null on detach.
     */
    public EditClickListener editListener;
    public RowClickListener rowListener;
    /**
     * Taken from entry.getData() in the constructor before initViews runs, so the first
     * RowClickListener already gets the real id; it is also the key for matching change events and
     * for the refresh lookup.
     */
    public final String sensorId;
    public TextView nameText;
    public TextView statusText;
    public ImageView sensorIcon;
    public LinearButtonLayout deleteButton;
    public LinearButtonLayout wholeRow;
    public View stateRect;
    public View stateTamper;
    public View stateBattery;

    /**
     * Receives delete-button clicks through EditClickListener; while it is null those clicks are
     * ignored.
     */
    public OnRemoveClickListener removeListener;

    public interface OnRemoveClickListener
    {
        void onRemoveClick(@NonNull View row, @NonNull String deviceId);
    }

    public void setOnRemoveListener(OnRemoveClickListener listener)
    {
        removeListener = listener;
    }

    public final String placeholder = null;

    public ExistingSensorRowView(Context context, WalkTestEntry entry)
    {
        super(context);
        sensorId = entry.getData();
        initViews(context);
        bind(entry);
    }

    /**
     * The tile gets 0xFF9FF860 when the battery is fine and 0xFFFFA827 otherwise, and is skipped
     * if the layout lacks it.
     */
    private void setBattery(boolean batteryOk) {
        if (stateBattery != null) {
            stateBattery.setBackgroundColor(batteryOk ? (0xFF9FF860) : (0xFFFFA827));
        }
    }

    /**
     * The layout is inflated without a parent, so its size comes from the addView call below: full
     * width, height wrapping the content. Every later setter depends on the fields found here.
     */
    public final void initViews(Context context) {
        ClipLayout layout = (ClipLayout) LayoutInflater.from(context).inflate(
                R.layout.list_row_sensor_existing, null, false);

        wholeRow = (LinearButtonLayout) layout.findViewById(R.id.btlWholeRow);
        if (wholeRow != null) {
            // This listener is replaced in onAttachedToWindow, so it only serves clicks before the
            // first attach.
            RowClickListener listener = new RowClickListener(this, this.sensorId);
            wholeRow.setOnClickListener(listener);
        }

        this.nameText = (TextView) layout.findViewById(R.id.txtName);
        this.statusText = (TextView) layout.findViewById(R.id.txtStatus);
        this.sensorIcon = (ImageView)layout.findViewById(R.id.imgSensorSymbol);
        stateRssi = layout.findViewById(R.id.stateRssi);
        rssi1 = layout.findViewById(R.id.rssi1);
        rssi2 = layout.findViewById(R.id.rssi2);
        rssi3 = layout.findViewById(R.id.rssi3);
        rssi4 = layout.findViewById(R.id.rssi4);

        deleteButton = (LinearButtonLayout)layout.findViewById(R.id.btlDelete);
        stateRect = layout.findViewById(R.id.stateRect);
        stateTamper = layout.findViewById(R.id.stateTamper);
        stateBattery = layout.findViewById(R.id.stateBattery);

        this.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Bypass takes precedence: bypassed always gives 0xFFFFA827, otherwise ok gives 0xFF9FF860 and
     * not ok 0xFFD8253B. updateTamperColor follows the same rule.
     */
    public final void updateRectColor(boolean isConditionOk, boolean bypassed)
    {
        if (stateRect != null)
            stateRect.setBackgroundColor(bypassed ? (0xFFFFA827) : (isConditionOk ? (0xFF9FF860) : (0xFFD8253B)));
    }

    public final void updateTamperColor(boolean tamperOk, boolean bypassed) {
        if (stateTamper != null)
            stateTamper.setBackgroundColor(bypassed ? (0xFFFFA827) : (tamperOk ? (0xFF9FF860) : (0xFFD8253B)));
    }

    public void bind(@NonNull WalkTestEntry entry)
    {
        // The live data is looked up by the entry's MAC; a null result leaves the icon and state
        // tiles as they were, and only the name, status and signal bars are set.
        @Nullable ISensorData data = SensorDataProvider.GetSensorById(entry.getMac());
        bindData(entry, data);
    }

    public void bindData(@NonNull WalkTestEntry entry, @Nullable ISensorData data)
    {
        // The entry is kept as the tag so UpdateViewRunnable can later re-bind it with fresh
        // sensor data.
        this.setTag(entry);
        this.setName(StringUtil.IsNullOrWhitespace(entry.getName()) ? "<Keine Bezeichnung>" : entry.getName());

        String status = "";
        // The time is seconds since the epoch and is multiplied by 1000 for Date, so "60" becomes
        // 60000 ms; a non-numeric time leaves the status empty at this point.
        if (StringUtil.IsNumeric(entry.getTime())) {
            long dateNum = StringUtil.TryParse(entry.getTime(), Long.valueOf(0)) * 1000;
            status = DateUtil.ToString(new Date(dateNum), "d.M.yy H:mm:ss");
        }

        if (data != null) {
            // The context must be an Activity for this cast. In landscape the line grows to time,
            // status and alarm text joined by " | "; in portrait only a non-empty condition
            // replaces the time.
            if (ViewUtil.IsLandscape((Activity) this.getContext())) {
                if (!StringUtil.IsNullOrEmpty(data.getStatus()))
                    status += " | " + LanguageAdapter.Parse(data.getStatus());

                // The separator is added only if text precedes it, so with an empty time and
                // status an ARM alarm status yields just Scharfschalten. With no alarm status, a
                // non-empty condition replaces the whole line, time included.
                if (!StringUtil.IsNullOrEmpty(data.getAlarmStatus())) {
                    if (!StringUtil.IsNullOrEmpty(status))
                        status += " | ";

                    // Known alarm codes map to fixed German texts; any other non-empty code is
                    // shown as ALARM.
                    switch (data.getAlarmStatus()) {
                        case "DOORBELL":
                            status += "Tür klingelt";
                            break;
                        case "ARM":
                            status += "Scharfschalten";
                            break;
                        case "ARM_FAIL":
                            status += "Scharfschalten fehlgeschlagen";
                            break;
                        case "DISARM":
                            status += "Entschärft";
                            break;
                        case "HOME":
                            status += "Homemodus";
                            break;
                        case "HOME_FAIL":
                            status += "Homemodus fehlgeschlagen";
                            break;
                        case "DISARM_FAIL":
                            status += "Entschärfen fehlgeschlagen";
                            break;
                        default:
                            status += "ALARM";
                            break;
                    }

                } else if (!StringUtil.IsNullOrEmpty(data.getCond()))
                    status = LanguageAdapter.Parse(data.getCond());
            } else if (!StringUtil.IsNullOrEmpty(data.getCond()))
                    status = LanguageAdapter.Parse(data.getCond());
        }
        this.setStatus(status);

        // The icon and state tiles need the sensor data, while the signal bars come from the
        // walk-test entry and are always set.
        if (data != null)
        {
            this.setType(data);
            this.updateTamperColor(data.isTamperOk(), data.getBypassTamper());
            this.setBattery(data.isBatteryOk());
            this.updateRectColor(data.isConditionOk(), data.isBypassed());
        }
        this.setRssi(entry.getRssi());
    }

    /**
     * Old listeners are disposed before new ones replace them, so repeated attach cycles leave no
     * stale listener behind; the delete listener is only made when the layout has a delete button.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (deleteButton != null) {
            if (editListener != null)
            {
                editListener.dispose();
                editListener = null;
            }

            editListener = new EditClickListener(this);
            deleteButton.setOnClickListener(editListener);
        }

        if (rowListener != null)
        {
            rowListener.dispose();
            rowListener = null;
        }
        rowListener = new RowClickListener(this, this.sensorId);
        wholeRow.setOnClickListener(rowListener);

        // EventBus throws if an already registered subscriber registers again, hence the check.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * Mirrors onAttachedToWindow: dropping the listeners and unregistering stops a detached row
     * from handling clicks or sensor events until it is attached again.
     */
    @Override
    public void onDetachedFromWindow() {

        if (editListener != null)
        {
            editListener.dispose();
            editListener = null;
        }

        if (rowListener != null)
        {
            rowListener.dispose();
            rowListener = null;
        }
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * ASYNC delivers on a background thread, so the view is not touched here; only events naming
     * this row's sensorId schedule an UpdateViewRunnable on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onSensorDataChanged(SensorDataChangedEvent event) {
        if (event.hasChanged(this.sensorId)) {
            ApplicationContextProvider.RunOnUiThread(new UpdateViewRunnable(this, this.sensorId), true);
        }
    }

    public String getSensorId() {
        return this.sensorId;
    }

    public void setName(String name) {
        if (this.nameText != null) {
            this.nameText.setText(name);
        }
    }

    /**
     * A null, empty or whitespace-only value paints all five views 0xFF373737. Otherwise the NA
     * marker maps to -1, which paints every view 0xFFD8253B.
     */
    public void setRssi(String value)
    {
        if (StringUtil.IsNullOrWhitespace(value))
        {
            stateRssi.setBackgroundColor(0xFF373737);
            rssi4.setBackgroundColor(0xFF373737);
            rssi3.setBackgroundColor(0xFF373737);
            rssi2.setBackgroundColor(0xFF373737);
            rssi1.setBackgroundColor(0xFF373737);
        }
        else {
            // the signal level is the last digit of the value
            int signalStrength = !value.equals("{WEB_MSG_NA}") ? Integer.parseInt(value.substring(value.length() - 1)): -1;

            // Levels: 0 to 2 colors only rssi1 0xFFD8253B, 3 to 5 colors rssi1 and rssi2
            // 0xFFFFA827, 6 and 7 light three bars and 8 or 9 all four with 0xFF9FF860, and unlit
            // bars get 0xFF212121. A value of "17" reads as 7, and a last character that is not a
            // digit makes parseInt throw.
            if (signalStrength < 0)
            {
                stateRssi.setBackgroundColor(0xFFD8253B);
                rssi4.setBackgroundColor(0xFFD8253B);
                rssi3.setBackgroundColor(0xFFD8253B);
                rssi2.setBackgroundColor(0xFFD8253B);
                rssi1.setBackgroundColor(0xFFD8253B);
            }
            else
            {
                stateRssi.setBackgroundColor(0xFF373737);
                if (signalStrength < 3)
                {
                    rssi4.setBackgroundColor(0xFF212121);
                    rssi3.setBackgroundColor(0xFF212121);
                    rssi2.setBackgroundColor(0xFF212121);
                    rssi1.setBackgroundColor(0xFFD8253B);
                }
                else {
                    if (signalStrength < 6) {
                        rssi4.setBackgroundColor(0xFF212121);
                        rssi3.setBackgroundColor(0xFF212121);
                        rssi2.setBackgroundColor(0xFFFFA827);
                        rssi1.setBackgroundColor(0xFFFFA827);
                    } else {
                        if (signalStrength < 8) {
                            rssi4.setBackgroundColor(0xFF212121);
                            rssi3.setBackgroundColor(0xFF9FF860);
                            rssi2.setBackgroundColor(0xFF9FF860);
                            rssi1.setBackgroundColor(0xFF9FF860);
                        } else {
                            rssi4.setBackgroundColor(0xFF9FF860);
                            rssi3.setBackgroundColor(0xFF9FF860);
                            rssi2.setBackgroundColor(0xFF9FF860);
                            rssi1.setBackgroundColor(0xFF9FF860);
                        }
                    }
                }
            }
        }

        // postInvalidate requests a redraw and may be called from any thread.
        rssi1.postInvalidate();
        rssi2.postInvalidate();
        rssi3.postInvalidate();
        rssi4.postInvalidate();
        stateRssi.postInvalidate();
    }

    /**
     * Null becomes an empty string. The space before a unit is removed, so "21 °C" shows as "21°C"
     * and "40 %" as "40%"; without a statusText nothing happens.
     */
    public void setStatus(String status) {
        status = MiscUtil.GetValueOrDefault(status, "");
        if (this.statusText != null) {
            status = StringUtil.Replace(status, " Lux", "Lux");
            status = StringUtil.Replace(status, " kWh", "kWh");
            status = StringUtil.Replace(status, " °C", "°C");
            status = StringUtil.Replace(status, " %", "%");

            this.statusText.setText(status);
        }
    }

    /**
     * Shows the icon SensorType picks for the live data; the overload below does the same for an
     * ISensorEntry.
     */
    public void setType(@NonNull ISensorData data)
    {
        if (this.sensorIcon != null) {
            SensorType.Type.From(data);
            this.sensorIcon.setImageResource(SensorType.GetImageResource(data));
        }
    }

    public void setType(ISensorEntry data)
    {
        if (this.sensorIcon != null) {
            SensorType.Type.From(data);
            this.sensorIcon.setImageResource(SensorType.GetImageResource(data));
        }
    }

    /**
     * Bound to the delete button; it calls the row's remove listener with the row and its sensorId
     * only if the owner is still there, has a listener and is enabled.
     */
    public static class EditClickListener extends WeakOnClickListener<ExistingSensorRowView>
    {
        public EditClickListener(ExistingSensorRowView owner)
        {
            super(owner);
        }

        @Override
        public void onClick(@NonNull View view, @Nullable ExistingSensorRowView owner) {
            if (owner != null &&
                    ExistingSensorRowView.getRemoveListener(owner) != null &&
                    owner.isEnabled())
                ExistingSensorRowView.getRemoveListener(owner).onRemoveClick(owner, ExistingSensorRowView.getSensorIdOf(owner));
        }
    }

    /**
     * Keeps its own copy of the sensorId and, when an enabled row is clicked, posts a
     * GotoSensorEdit FragmentInteractionEvent carrying it on the default EventBus.
     */
    public static class RowClickListener extends WeakOnClickListener<ExistingSensorRowView>
    {
        public final String sensorId;
        public RowClickListener(ExistingSensorRowView owner, String sensorId)
        {
            super(owner);
            this.sensorId = sensorId;
        }

        @Override
        public void onClick(@NonNull View view, @Nullable ExistingSensorRowView owner) {

            if (owner != null &&
                    owner.isEnabled())
                EventBus.getDefault().post(new FragmentInteractionEvent(
                    "GotoSensorEdit", sensorId));
        }
    }

    /**
     * Runs on the UI thread after a matching change event. It re-reads the sensor by sensorId and,
     * if one is found, re-binds with the WalkTestEntry stored as the tag, so the name, time and
     * signal bars keep the entry's values while the status, icon and tiles reflect the fresh data.
     */
    public static class UpdateViewRunnable extends SelfDisposingWeakRunnable<ExistingSensorRowView>
    {
        public final String sensorId;

        public UpdateViewRunnable(ExistingSensorRowView row, String sensorId)
        {
            super(row);
            this.sensorId = sensorId;
        }

        @Override
        public void run(@NonNull ExistingSensorRowView row) {
            SensorData data = SensorDataProvider.GetSensorById(this.sensorId);
            if (data != null)
                row.bindData((WalkTestEntry) row.getTag(), data);
        }
    }

    /**
     * Static accessors the nested listeners use to read the owner's remove listener and id.
     */
    @Nullable
    public static OnRemoveClickListener getRemoveListener(ExistingSensorRowView owner) {
        return owner.removeListener;
    }

    public static String getSensorIdOf(ExistingSensorRowView owner) {
        return owner.sensorId;
    }
}
