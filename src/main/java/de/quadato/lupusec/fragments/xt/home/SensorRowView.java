/*
 * Renders one sensor as a list row, or, when built without sensor data, a special "add sensor"
 * row. The data constructor inflates the row layout in init and then paints it through updateView,
 * which formats the status line and feeds the icon, signal bars and tamper, battery and condition
 * indicators. Each setter caches the value it last painted and skips work when nothing changed.
 * While attached to a window, the row listens on the default EventBus and repaints itself from
 * SensorDataChangedEvent entries that match its sensorId. Row and settings button taps are passed
 * to the two callback interfaces as the sensor id.
 */
package de.quadato.lupusec.fragments.xt.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.Strings;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.buttonlayout.RelativeButtonLayout;
import de.quadato.common.views.cliplayout.ClipLayout;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorData;
import de.quadato.lupusec.core.SensorDataChangedEvent;
import de.quadato.lupusec.core.adapter.sensor.SensorReader;
import de.quadato.lupusec.types.PolicyManager;
import de.quadato.lupusec.types.SensorType;
import de.quadato.lupusec.types.XTPolicy;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The constructors take a context plus sensor data instead of the standard AttributeSet signature,
 * so the view cannot be inflated from XML; the lint warning about that is suppressed.
 */
@SuppressLint("ViewConstructor")
public class SensorRowView extends LinearLayoutCompat implements View.OnClickListener {

    /**
     * Sentinel used both as sensorId and as the view tag of the add row; init, isSelected and
     * setSelected branch on it.
     */
    public static final String ADDSENSOR = "Add";
    /**
     * Fixed at construction and assigned before init runs, because init chooses the layout from
     * it; also used to filter change events and as the id handed to click callbacks.
     */
    public final String sensorId;

    public OnClick rowClickListener;
    public OnEditClick editClickListener;

    /**
     * These view references stay null in the add row, and for any id the inflated layout lacks,
     * which is why every setter checks them for null.
     */
    public View selectableLayout;
    public RelativeButtonLayout rowButton;
    public LinearButtonLayout settingsButton;
    public TextView nameText;
    public TextView statusText;
    /**
     * Bound only in debuggable builds; otherwise they stay null and updateView leaves area and
     * zone out.
     */
    public TextView areaText;
    public TextView zoneText;
    public ImageView sensorSymbol;

    public View stateRssi;
    public View rssi1;
    public View rssi2;
    public View rssi3;
    public View rssi4;
    public View stateRect;
    public View stateTamper;
    public View stateBattery;

    /**
     * Boxed caches of the last painted indicator states; they start null, so the first setter call
     * never matches and always paints.
     */
    public Boolean batteryOk;
    public Boolean conditionOk;
    public Boolean bypassed;
    public Boolean tamperOk;
    public Boolean tamperBypassed;
    /**
     * Computed only once, by the first setType call that finds an icon view, and never recomputed
     * afterwards.
     */
    public Boolean isNukiLock = null;

    /**
     * Last type whose icon was loaded; setType reloads the image only when the sensor reports a
     * different type.
     */
    public int sensorType = 0;
    /**
     * Starts at Integer.MIN_VALUE so the first setRssi call differs from the reading, including a
     * null one, and paints all bars.
     */
    public Integer rssi = Integer.MIN_VALUE;
    public boolean configEnabled = true;
    public boolean rowEnabled = true;

    /**
     * Builds the add row: no sensor data, the add layout, and the sentinel as tag.
     */
    public SensorRowView(Context context) {
        super(context);

        sensorId = ADDSENSOR;
        init(context);
        setTag(ADDSENSOR);
    }

    /**
     * init must run before updateView, because updateView writes into the views that init binds.
     */
    public SensorRowView(Context context, ISensorData sensorData) {
        super(context);

        sensorId = sensorData.getSensorId();
        init(context);
        setTag(sensorData);
        updateView(sensorData);
    }

    public String getSensorId() {
        return sensorId;
    }

    public boolean isConfigEnabled() {
        return configEnabled;
    }

    public boolean isRowEnabled() {
        return rowEnabled;
    }

    @Override
    public boolean isSelected() {
        // The add row never reports itself as selected, whatever the superclass state is.
        return !ADDSENSOR.equals(sensorId) && super.isSelected();
    }

    public void setName(String name) {
        MiscUtil.UpdateText(nameText, name);
    }

    public void setOnClickListener(@Nullable OnEditClick clickListener) {
        this.editClickListener = clickListener;
    }

    public void setOnEditListener(@Nullable OnClick clickListener) {
        this.rowClickListener = clickListener;
    }

    public void setStatus(String status) {
        // A null status is shown as an empty string.
        MiscUtil.UpdateText(statusText, MiscUtil.GetValueOrDefault(status, ""));
    }

    /**
     * Shows either the alarm or the doorbell layout and pulses it. The seven listed statuses count
     * as non-alarm; every other status string counts as an alarm.
     */
    public void setAlarmAnimation(ISensorData sensorData) {

        boolean isAlarm;

        switch (sensorData.getAlarmStatus()) {
            case "DOORBELL":
            case "DISARM":
            case "HOME":
            case "ARM":
            case "HOME_FAIL":
            case "DISARM_FAIL":
            case "ARM_FAIL":
                isAlarm = false;
                break;

            default:
                isAlarm = true;
                break;
        }

        // A bypassed tamper counts as OK: isTamperOk false with getBypassTamper true still passes,
        // unless getCond equals the out-of-order key.
        boolean isOK = (sensorData.isTamperOk() || sensorData.getBypassTamper()) && !sensorData.getCond().equals("{WEB_MSG_OOO}");

        // A tampered or out-of-order sensor always shows the alarm layout
        if (!isOK) {
            isAlarm = true;
        }

        // The alarm layout is the default; it is swapped for the doorbell layout only when no
        // alarm was found.
        int shownLayoutId = R.id.alarmLayout;
        int hiddenLayoutId = R.id.doorbellLayout;

        if (!isAlarm) {
            shownLayoutId = R.id.doorbellLayout;
            hiddenLayoutId = R.id.alarmLayout;
        }

        RelativeLayout shownLayout = this.findViewById(shownLayoutId);
        RelativeLayout hiddenLayout = this.findViewById(hiddenLayoutId);
        // Fades from fully transparent to half opacity in 500 ms and reverses forever, so each
        // pulse lasts one second.
        Animation anim = new AlphaAnimation(0.0f, 0.5f);
        anim.setDuration(500);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        // The hidden layout's animation is cleared so that only one of the two layouts pulses
        // after a switch.
        hiddenLayout.clearAnimation();
        hiddenLayout.setVisibility(GONE);
        shownLayout.setVisibility(VISIBLE);
        shownLayout.startAnimation(anim);
    }

    public void setConfigEnabled(boolean enabled) {

        // The flag is stored even when there is no settings button, because onClick also checks
        // it.
        configEnabled = enabled;

        if (settingsButton != null) {
            settingsButton.setEnabled(enabled);
        }
    }

    public void setRowEnabled(boolean enabled) {

        // Only a change is applied; rowEnabled starts true, so an early setRowEnabled(true) leaves
        // rowButton untouched.
        if (enabled != rowEnabled) {
            rowEnabled = enabled;
            if (rowButton != null) {
                rowButton.setEnabled(enabled);
            }
        }
    }

    /**
     * Maps the signal reading onto four bars and a state view. Null paints everything 0xFF373737;
     * 0 or less paints everything 0xFFD8253B; 1 to 3 lights only bar 1; 4 lights bars 1 and 2; 5
     * lights bars 1 to 3; 6 or more lights all four. Unlit bars get 0xFF212121. For example, a
     * reading of 4 fails rssi <= 3, passes rssi < 5, and colours bars 1 and 2 0xFFFFA827.
     */
    public void setRssi(ISensorData sensorData) {
        Integer current = SensorReader.GetSignalStrength(sensorData);
        if (!Objects.equals(rssi, current)) {
            rssi = current;
            if (rssi == null) {
                stateRssi.setBackgroundColor(0xFF373737);
                rssi4.setBackgroundColor(0xFF373737);
                rssi3.setBackgroundColor(0xFF373737);
                rssi2.setBackgroundColor(0xFF373737);
                rssi1.setBackgroundColor(0xFF373737);
            } else if (rssi <= 0) {
                stateRssi.setBackgroundColor(0xFFD8253B);
                rssi4.setBackgroundColor(0xFFD8253B);
                rssi3.setBackgroundColor(0xFFD8253B);
                rssi2.setBackgroundColor(0xFFD8253B);
                rssi1.setBackgroundColor(0xFFD8253B);
            } else {
                // For a positive reading the state view returns to 0xFF373737 and only the bars
                // show strength.
                stateRssi.setBackgroundColor(0xFF373737);
                if (rssi <= 3) {
                    rssi4.setBackgroundColor(0xFF212121);
                    rssi3.setBackgroundColor(0xFF212121);
                    rssi2.setBackgroundColor(0xFF212121);
                    rssi1.setBackgroundColor(0xFFD8253B);
                } else if (rssi < 5) {
                    rssi4.setBackgroundColor(0xFF212121);
                    rssi3.setBackgroundColor(0xFF212121);
                    rssi2.setBackgroundColor(0xFFFFA827);
                    rssi1.setBackgroundColor(0xFFFFA827);
                } else if (rssi < 6) {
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
            // postInvalidate requests the redraw through the view's message queue, which also
            // works when the call is not on the UI thread.
            rssi1.postInvalidate();
            rssi2.postInvalidate();
            rssi3.postInvalidate();
            rssi4.postInvalidate();
            stateRssi.postInvalidate();
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // The add row ignores selection entirely, so neither it nor the superclass ever becomes
        // selected.
        if (ADDSENSOR.equals(sensorId)) {
            return;
        }

        if (selectableLayout != null) {
            // The selected state is mirrored onto the inner layout, so that layout's
            // selected-state drawables follow the row.
            selectableLayout.setSelected(selected);
        }
        super.setSelected(selected);
    }

    public void setType(ISensorData sensorData) {
        if (sensorData.getType() != sensorType) {
            sensorType = sensorData.getType();
            if (sensorSymbol != null) {
                // This local shadows the sensorType field; it holds the enum, while the field
                // holds the int code.
                SensorType.Type sensorType = SensorType.Type.From(sensorData);
                if (isNukiLock == null) {
                    isNukiLock = sensorType == SensorType.Type.NukiLock;
                }
                sensorSymbol.setImageResource(SensorType.GetImageResource(sensorData));
            }
        }
    }

    public void updateView(ISensorData sensorData) {
        // Builds "statusInfo | alarm text". For example, status info "Door open" with alarm status
        // "ARM" yields "Door open | " plus the armed string; with no status info it is just the
        // armed string; with an empty alarm status only the status info is shown.
        String status = MiscUtil.GetValueOrDefault(sensorData.getStatusInfo(), "");

        if (!StringUtil.IsNullOrEmpty(sensorData.getAlarmStatus())) {
            if (!StringUtil.IsNullOrEmpty(status)) {
                status += " | ";
            }
            switch (sensorData.getAlarmStatus()) {
                case "DOORBELL":
                    status += Strings.Get(R.string.alarmstatus_doorbell);
                    break;

                case "DISARM":
                    status += Strings.Get(R.string.alarmstatus_disarmed);
                    break;

                case "HOME":
                    status += Strings.Get(R.string.alarmstatus_home);
                    break;

                case "ARM":
                    status += Strings.Get(R.string.alarmstatus_armed);
                    break;

                case "HOME_FAIL":
                    status += Strings.Get(R.string.alarmstatus_home_failed);
                    break;

                case "DISARM_FAIL":
                    status += Strings.Get(R.string.alarmstatus_disarm_failed);
                    break;

                case "ARM_FAIL":
                    status += Strings.Get(R.string.alarmstatus_arm_failed);
                    break;

                // Any alarm status not listed above, including unknown values, gets the generic
                // alarm text.
                default:
                    status += Strings.Get(R.string.alarmstatus_alarm);
                    break;
            }
        }

        // Each setter below skips unchanged values, so calling updateView again with the same data
        // does almost no view work.
        setName(sensorData.getDisplayedName());
        setStatus(status);
        setType(sensorData);
        setRssi(sensorData);

        setTamper(sensorData.isTamperOk(), sensorData.getBypassTamper());
        setBattery(sensorData.isBatteryOk());
        setCondition(sensorData.isConditionOk(), sensorData.isBypassed());

        if (areaText != null) {
            areaText.setText(String.valueOf(sensorData.getArea()));
        }
        if (zoneText != null) {
            zoneText.setText(String.valueOf(sensorData.getZone()));
        }
    }

    /**
     * Static so that it can be used as a method reference without a row instance; it navigates
     * only when the admin policy check passes.
     */
    public static void onAddSensorClick(View v) {
        if (PolicyManager.CheckPolicy(XTPolicy.Admin)) {
            EventBus.getDefault().post(new FragmentInteractionEvent("GotoAddSensor"));
        }
    }

    public final void init(Context context) {

        // The add row inflates straight into this view and binds only its add button. Data rows
        // inflate into a separate ClipLayout root, bind every field from it, and then add it as
        // the only child.
        if (ADDSENSOR.equals(sensorId)) {
            LayoutInflater.from(context).inflate(R.layout.list_row_sensor_add, this, true);
            final LinearButtonLayout btnAdd = (LinearButtonLayout) findViewById(R.id.btlAddSensor);
            if (btnAdd != null) {
                btnAdd.setOnClickListener(SensorRowView::onAddSensorClick);
            }
        } else {
            // Inflated without a parent, so the root's XML layout params are not applied; addView
            // below supplies full width and content height instead.
            @SuppressLint("InflateParams")
            ClipLayout root = (ClipLayout) LayoutInflater.from(context).inflate(R.layout.list_row_sensor, null, false);
            rowButton = root.findViewById(R.id.btlRow);
            if (rowButton != null) {
                // Row taps come back to onClick; the settings button gets its listener only in
                // onAttachedToWindow.
                rowButton.setOnClickListener(this);
            }

            selectableLayout = root.findViewById(R.id.selectableLayout);
            nameText = root.findViewById(R.id.txtName);
            statusText = root.findViewById(R.id.txtStatus);

            if (ApplicationContextProvider.IsDebugable()) {
                areaText = root.findViewById(R.id.txtArea);
                zoneText = root.findViewById(R.id.txtZone);
            }

            sensorSymbol = root.findViewById(R.id.imgSensorSymbol);

            stateRssi = root.findViewById(R.id.stateRssi);
            rssi1 = root.findViewById(R.id.rssi1);
            rssi2 = root.findViewById(R.id.rssi2);
            rssi3 = root.findViewById(R.id.rssi3);
            rssi4 = root.findViewById(R.id.rssi4);

            settingsButton = root.findViewById(R.id.btlSettings);
            stateRect = root.findViewById(R.id.stateRect);
            stateTamper = root.findViewById(R.id.stateTamper);
            stateBattery = root.findViewById(R.id.stateBattery);

            addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The settings listener is attached here and removed again in onDetachedFromWindow, so
        // settings taps are only handled while the row is attached.
        if (settingsButton != null) {
            settingsButton.setOnClickListener(this);
        }

        // The isRegistered check is needed because EventBus throws when an already registered
        // subscriber is registered again, as can happen when a row is attached more than once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Tells the two buttons apart by view id; each tap reaches its callback only if the
        // matching enabled flag is set and a listener exists, and passes this row's sensorId.
        if (v.getId() == R.id.btlRow) {
            if (rowEnabled && rowClickListener != null) {
                rowClickListener.onClick(sensorId);
            }
        } else if (v.getId() == R.id.btlSettings) {
            if (configEnabled && editClickListener != null) {
                editClickListener.onEditClick(sensorId);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {

        // Removes the settings listener and unregisters from EventBus before the superclass
        // detach, so a detached row stops repainting from events.
        if (settingsButton != null) {
            settingsButton.setOnClickListener(null);
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    public final void setCondition(boolean conditionOk, boolean bypassed) {

        // Returns early when neither value changed; the boxed fields start null, so the first call
        // always paints.
        if (Objects.equals(conditionOk, this.conditionOk) && Objects.equals(bypassed, this.bypassed)) {
            return;
        }

        this.conditionOk = conditionOk;
        this.bypassed = bypassed;

        if (stateRect != null) {
            // Bypass takes priority: bypassed gives 0xFFFFA827 whatever the condition is,
            // otherwise 0xFF9FF860 for OK and 0xFFD8253B for not OK.
            stateRect.setBackgroundColor(bypassed ? 0xFFFFA827 : (conditionOk ? 0xFF9FF860 : 0xFFD8253B));
        }
    }

    public final void setTamper(boolean tamperOk, boolean bypassed) {

        if (Objects.equals(tamperOk, this.tamperOk) && Objects.equals(bypassed, this.tamperBypassed)) {
            return;
        }

        this.tamperOk = tamperOk;
        this.tamperBypassed = bypassed;

        if (stateTamper != null) {
            // Same priority as for the condition: a tamper bypass overrides the tamper state.
            stateTamper.setBackgroundColor(bypassed ? 0xFFFFA827 : (tamperOk ? 0xFF9FF860 : 0xFFD8253B));
        }
    }

    private void setBattery(boolean batteryOk) {

        if (Objects.equals(batteryOk, this.batteryOk)) {
            return;
        }

        this.batteryOk = batteryOk;

        if (stateBattery != null) {
            // Two states only: 0xFF9FF860 when the battery is OK, 0xFFFFA827 when it is not.
            stateBattery.setBackgroundColor(batteryOk ? 0xFF9FF860 : 0xFFFFA827);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Keep
    public void onSensorDataChanged(@NonNull SensorDataChangedEvent event) {

        // Disabled rows ignore updates, and so does every row whose id the event does not mark as
        // changed.
        if (!isEnabled() || !event.hasChanged(sensorId)) {
            return;
        }
        SensorData sensorData = event.getSensorData(sensorId);
        if (sensorData != null) {
            updateView(sensorData);
        }
    }

    /**
     * Called with the row's sensorId when the settings button is tapped while config is enabled.
     */
    public interface OnEditClick {

        void onEditClick(@NonNull String id);
    }

    /**
     * Called with the row's sensorId when the row is tapped while the row is enabled.
     */
    public interface OnClick {

        void onClick(@NonNull String id);
    }
}
