/*
 * Shows one sensor in a selectable list, in one of three forms chosen by constructor: an
 * add-sensor row, a row for a sensor id with no data (tagged Deleted), or a row filled from
 * ISensorData. init inflates the layout and caches the child views that the setters later paint,
 * and updateView drives those setters from sensor data. While attached, the view is registered on
 * the default EventBus and repaints itself when a SensorDataChangedEvent reports a change for its
 * sensorId. Clicks on the check button toggle the checked flag.
 */
package de.quadato.lupusec.fragments.xt.appconfig;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import de.quadato.common.core.adapter.sensor.ISensorEntry;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.cliplayout.ClipLayout;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.SensorData;
import de.quadato.lupusec.core.SensorDataChangedEvent;
import de.quadato.lupusec.core.adapter.sensor.SensorReader;
import de.quadato.lupusec.types.SensorType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ViewConstructor")
public class SensorRowView extends LinearLayoutCompat implements View.OnClickListener {
    /**
     * Tag value that marks a row for a sensor id without data; init compares the tag against it to
     * choose its layout branch.
     */
    public static final String DELETEDSENSOR = "Deleted";
    /**
     * Serves as both the sensor id and the tag of the add-sensor row; init recognizes that row by
     * the id.
     */
    public static final String ADDSENSOR = "Add";
    public final String sensorId;
    public ImageView symbolView;
    public TextView nameView;
    public ImageView selectedImage;
    public View rssiState;
    public View rssiBar1;
    public View rssiBar2;
    public View rssiBar3;
    public View rssiBar4;
    public View rectState;
    public View tamperState;
    public View batteryState;
    public TextView statusView;
    public boolean checked;

    public SensorRowView(Context context) {
        super(context);
        sensorId = ADDSENSOR;
        setTag(ADDSENSOR);
        init(context);
    }

    public SensorRowView(Context context, String sensorId) {
        super(context);
        this.sensorId = sensorId;
        // The tag must be set before init, since init reads it to pick its branch.
        setTag(DELETEDSENSOR);
        init(context);
    }

    public SensorRowView(Context context, ISensorData sensorData) {
        super(context);
        sensorId = sensorData.getSensorId();
        // init runs with no tag set, so it takes the selectable-layout branch; updateView then
        // needs those child views already bound.
        init(context);
        updateView(sensorData);
    }

    /**
     * The view argument is not read; posting the event alone asks a listener to navigate to adding
     * a sensor.
     */
    public static void gotoAddSensor(View v) {
        EventBus.getDefault().post(new FragmentInteractionEvent("GotoAddSensor"));
    }

    private void setBattery(boolean ok) {
        if (batteryState != null) {
            // Two fixed color values: the first when the battery is reported ok, the second
            // otherwise.
            batteryState.setBackgroundColor(ok ? -6293408 : -22489);
        }
    }

    public final void setConditionState(boolean ok, boolean bypassed) {
        if (rectState != null) {
            // Bypass wins over the ok flag: bypassed gives -22489 even when ok is true; otherwise
            // ok gives -6293408 and not ok gives -2611909.
            rectState.setBackgroundColor(bypassed ? -22489 : ok ? -6293408 : -2611909);
        }

    }

    public final void setTamperState(boolean ok, boolean bypass) {
        if (tamperState != null) {
            tamperState.setBackgroundColor(bypass ? -22489 : ok ? -6293408 : -2611909);
        }
    }

    public final void init(Context context) {
        ClipLayout sensorRowLayout;
        if (ADDSENSOR.equals(sensorId)) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // The add layout is attached straight to this view, so its params come from inflation
            // and no addView is needed; none of the selectable child fields are bound in this
            // branch, so they stay null.
            inflater.inflate(R.layout.list_row_sensor_add, this, true);
            LinearButtonLayout btnAddSensor = findViewById(R.id.btlAddSensor);
            if (btnAddSensor != null) {
                btnAddSensor.setOnClickListener(v -> gotoAddSensor(v));
            }
        } else if ((getTag() == null) || !(getTag() instanceof String) || !(DELETEDSENSOR.equals(getTag()))) {
            LayoutInflater inflater = LayoutInflater.from(context);
            sensorRowLayout = (ClipLayout) inflater.inflate(R.layout.list_row_sensor_selectable, null, false);
            nameView = sensorRowLayout.findViewById(R.id.txtName);
            statusView = sensorRowLayout.findViewById(R.id.txtStatus);
            symbolView = sensorRowLayout.findViewById(R.id.imgSensorSymbol);
            rssiState = sensorRowLayout.findViewById(R.id.stateRssi);
            rssiBar1 = sensorRowLayout.findViewById(R.id.rssi1);
            rssiBar2 = sensorRowLayout.findViewById(R.id.rssi2);
            rssiBar3 = sensorRowLayout.findViewById(R.id.rssi3);
            rssiBar4 = sensorRowLayout.findViewById(R.id.rssi4);
            LinearButtonLayout btnCheck = sensorRowLayout.findViewById(R.id.btlCheck);
            if (btnCheck != null) {
                btnCheck.setOnClickListener(this);
            }
            selectedImage = sensorRowLayout.findViewById(R.id.imgSensorSelected);
            rectState = sensorRowLayout.findViewById(R.id.stateRect);
            tamperState = sensorRowLayout.findViewById(R.id.stateTamper);
            batteryState = sensorRowLayout.findViewById(R.id.stateBattery);
            addView(sensorRowLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            sensorRowLayout = (ClipLayout) inflater.inflate(R.layout.list_row_sensor_selectable, null, false);
            nameView = sensorRowLayout.findViewById(R.id.txtName);
            statusView = sensorRowLayout.findViewById(R.id.txtStatus);
            symbolView = sensorRowLayout.findViewById(R.id.imgSensorSymbol);
            rssiState = sensorRowLayout.findViewById(R.id.stateRssi);
            rssiBar1 = sensorRowLayout.findViewById(R.id.rssi1);
            rssiBar2 = sensorRowLayout.findViewById(R.id.rssi2);
            rssiBar3 = sensorRowLayout.findViewById(R.id.rssi3);
            rssiBar4 = sensorRowLayout.findViewById(R.id.rssi4);
            LinearButtonLayout btnCheck = sensorRowLayout.findViewById(R.id.btlCheck);
            if (btnCheck != null) {
                btnCheck.setOnClickListener(this);
            }
            selectedImage = sensorRowLayout.findViewById(R.id.imgSensorSelected);
            rectState = sensorRowLayout.findViewById(R.id.stateRect);
            tamperState = sensorRowLayout.findViewById(R.id.stateTamper);
            batteryState = sensorRowLayout.findViewById(R.id.stateBattery);
            addView(sensorRowLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered check keeps a repeated attach from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDetachedFromWindow();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSensorDataChanged(SensorDataChangedEvent simple) {
        if (simple.hasChanged(sensorId)) {
            SensorData sensorData = simple.getSensorData(sensorId);
            if (sensorData != null) {
                updateView(sensorData);
            }
        }
    }

    public String getSensorId() {
        return sensorId;
    }

    public void setChecked(boolean value) {
        // Only a change repaints; a new row starts unchecked, so setChecked(false) keeps the
        // layout's image.
        if (value != checked) {
            checked = value;
            if (selectedImage != null) {
                if (value) {
                    selectedImage.setImageResource(R.drawable.menu_check);
                } else {
                    selectedImage.setImageResource(R.drawable.menu_uncheck);
                }
            }
        }
    }

    public boolean isChecked() {
        return checked;
    }

    public void setName(String name) {
        if (nameView != null) {
            nameView.setText(name);
        }
    }

    /**
     * Precondition: the five signal views must have been bound by init, because they are painted
     * here without null checks, so this suits only the selectable layouts.
     */
    public void setRssi(ISensorEntry sensor) {
        Integer rssi;

        // sensors with the "NK" id prefix are shown with full signal strength
        if (sensor != null && sensor.getSensorId().startsWith("NK"))
            rssi = 9;
        else
            rssi = SensorReader.GetSignalStrength(sensor);
        // Null is tested before any comparison because unboxing a null Integer would throw.
        // Ranges: null paints all five views -13158601; 0 or less paints all -2611909; 1 or 2
        // lights bar 1; 3 or 4 bars 1 and 2; 5 bars 1 to 3; 6 and up all four. For example rssi 4
        // gives bars 1 and 2 -22489 and bars 3 and 4 -14606047, while the forced value 9 lights
        // every bar.
        if (rssi == null) {
            rssiState.setBackgroundColor(-13158601);
            rssiBar4.setBackgroundColor(-13158601);
            rssiBar3.setBackgroundColor(-13158601);
            rssiBar2.setBackgroundColor(-13158601);
            rssiBar1.setBackgroundColor(-13158601);
        } else {
            if (rssi <= 0) {
                rssiState.setBackgroundColor(-2611909);
                rssiBar4.setBackgroundColor(-2611909);
                rssiBar3.setBackgroundColor(-2611909);
                rssiBar2.setBackgroundColor(-2611909);
                rssiBar1.setBackgroundColor(-2611909);
            } else {
                rssiState.setBackgroundColor(-13158601);
                if (rssi < 3) {
                    rssiBar4.setBackgroundColor(-14606047);
                    rssiBar3.setBackgroundColor(-14606047);
                    rssiBar2.setBackgroundColor(-14606047);
                    rssiBar1.setBackgroundColor(-2611909);
                } else if (rssi < 5) {
                    rssiBar4.setBackgroundColor(-14606047);
                    rssiBar3.setBackgroundColor(-14606047);
                    rssiBar2.setBackgroundColor(-22489);
                    rssiBar1.setBackgroundColor(-22489);
                } else if (rssi < 6) {
                    rssiBar4.setBackgroundColor(-14606047);
                    rssiBar3.setBackgroundColor(-6293408);
                    rssiBar2.setBackgroundColor(-6293408);
                    rssiBar1.setBackgroundColor(-6293408);
                } else {
                    rssiBar4.setBackgroundColor(-6293408);
                    rssiBar3.setBackgroundColor(-6293408);
                    rssiBar2.setBackgroundColor(-6293408);
                    rssiBar1.setBackgroundColor(-6293408);
                }
            }
        }
        // postInvalidate schedules a redraw of each view and may be called from any thread.
        rssiBar1.postInvalidate();
        rssiBar2.postInvalidate();
        rssiBar3.postInvalidate();
        rssiBar4.postInvalidate();
        rssiState.postInvalidate();
    }

    public void setStatus(String status) {
        // The empty default keeps a null status from reaching the replacements; each replacement
        // drops the space before a unit, so "21.5 °C" becomes "21.5°C" and "80 %" becomes "80%".
        status = MiscUtil.GetValueOrDefault(status, "");
        if (statusView != null) {
            status = StringUtil.Replace(status, " Lux", "Lux");
            status = StringUtil.Replace(status, " kWh", "kWh");
            status = StringUtil.Replace(status, " \u00b0C", "\u00b0C");
            status = StringUtil.Replace(status, " %", "%");
            statusView.setText(status);
        }
    }

    public void setType(ISensorData sensorData) {
        if (symbolView != null) {
            symbolView.setImageResource(SensorType.GetImageResource(sensorData));
        }
    }

    public void updateView(ISensorData sensor) {
        // Replacing the tag with the sensor object means a Deleted row later updated by an event
        // no longer carries the Deleted tag.
        this.setTag(sensor);
        setName(sensor.getDisplayedName());
        String status = sensor.getStatusInfo();
        String alarmIndicator = sensor.getAlarmStatus();
        // Example: status "Open" with a non-empty alarm status becomes "Open | ALARM", and a null
        // or empty status becomes just "ALARM"; the alarm text itself is never shown.
        if (!StringUtil.IsNullOrEmpty(alarmIndicator)) {
            if (!StringUtil.IsNullOrEmpty(status)) {
                status += " | ";
            } else {
                status = "";
            }
            status += "ALARM";
        }
        setStatus(status);
        // Since sensor is also passed to setRssi as an ISensorEntry, ISensorData is a subtype of
        // it, so this call resolves to the more specific ISensorData overload.
        setType(sensor);
        setRssi(sensor);
        setTamperState(sensor.isTamperOk(), sensor.getBypassTamper());
        setBattery(sensor.isBatteryOk());
        setConditionState(sensor.isConditionOk(), sensor.isBypassed());
    }
    /**
     * For callers holding only an ISensorEntry; it paints the symbol through the entry overload of
     * GetImageResource.
     */
    public void setType(ISensorEntry entry) {
        if (symbolView != null) {
            symbolView.setImageResource(SensorType.GetImageResource(entry));
        }
    }

    @Override
    public void onClick(View v) {
        setChecked(!checked);
    }
}
