/*
 * Static helpers for thermostat controls. They map slider steps to setpoints in half-degree steps
 * from 5 degrees and post setpoint, switch and schedule events on the default EventBus. They also
 * fill the temperature, setpoint, valve and switch views from sensor data, taking text colors from
 * getStatusColor. The seven-argument updateThermoView writes the valve text and then delegates to
 * the six-argument one.
 */
package de.quadato.lupusec.util;

import android.graphics.Color;
import android.widget.TextView;

import de.quadato.common.Strings;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.switchbutton.SwitchButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;
import de.quadato.lupusec.core.adapterevents.SensorPssThermoScheduleEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssThermoSetpointEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssThermoSwitchEvent;
import de.quadato.lupusec.types.profile.settings.dashboard.CellConfigHelper;
import de.quadato.lupusec.views.shutterbar.ShutterBar;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class ThermoHandler extends SliderViewHandler {
    /**
     * Type keys that onCheckedChanged compares against to choose which event to post.
     */
    public static final String SENSOR_PSS_THERMO_SWITCH_EVENT = "SensorPssThermoSwitchEvent";
    public static final String SENSOR_PSS_THERMO_SCHEDULE_EVENT = "SensorPssThermoScheduleEvent";

    /**
     * Any other type does nothing. Only the schedule path also updates the text to active or off.
     */
    public static void onCheckedChanged(String type, boolean isChecked, String sensorId, TextView tvText) {
        if (SENSOR_PSS_THERMO_SWITCH_EVENT.equals(type)) {
            EventBus.getDefault().post(new SensorPssThermoSwitchEvent(sensorId, isChecked));
        } else if (SENSOR_PSS_THERMO_SCHEDULE_EVENT.equals(type)) {
            MiscUtil.UpdateText(tvText,
                    Strings.Get(isChecked ? R.string.sensor_active : R.string.tmst_off));
            EventBus.getDefault().post(new SensorPssThermoScheduleEvent(sensorId, isChecked));
        }
    }

    public static void onTracking(ShutterBar seekBar, int val, TextView tvSetPoint, TextView tvSetPointState, float state) {
        // Example: val 30 gives 20.0, shown as "/20.0°". The state color compares the given
        // temperature with this preview value.
        float setPoint = 5f + ((float) val) / 2f;
        MiscUtil.UpdateText(tvSetPoint, String.format(Locale.ROOT, "/%2.1f\u00b0", setPoint));
        if (tvSetPointState != null) {
            String color = getStatusColor(state, setPoint);
            tvSetPointState.setTextColor(Color.parseColor(color));
        }
    }

    public static boolean onValueChanged(ShutterBar shutterBar, int progress, boolean fromUser, TextView tvSetPoint, TextView tvSetPointState, String sensorId, float currentTemperature) {
        if (fromUser) {
            // The setpoint is sent in hundredths: progress 31 gives 20.5, which is sent as 2050.
            // The displayed text is computed back from that integer.
            int value = (int) ((5f + ((float) progress) / 2f) * 100f);
            EventBus.getDefault().post(new SensorPssThermoSetpointEvent(sensorId, value));

            float setPoint = value / 100f;
            MiscUtil.UpdateText(tvSetPoint, String.format(Locale.ROOT, "/%2.1f\u00b0", setPoint));
            if (tvSetPointState != null) {
                String color = getStatusColor(currentTemperature, setPoint);
                tvSetPointState.setTextColor(Color.parseColor(color));
            }
        }
        return true;
    }

    /**
     * Returns the temperature rounded to one decimal, or -1 when item is null or the status cannot
     * be parsed.
     */
    public static float updateThermoView(ISensorData item, TextView tvState, TextView tvSetPoint, ShutterBar shutterBar, SwitchButton sbAuto, SwitchButton sbScheduler) {
        float temperature = -1;
        if (item != null) {
            float setPoint = MiscUtil.GetValueOrDefault(item.getSetpoint(), 0.0f);

            // Takes the part of the parsed status before the first " °". Example: 21.37 rounds to
            // 21.4.
            String sTemp = StringUtil.BeforeFirst(LanguageAdapter.Parse(item.getStatus()), " °");
            float parsedTemperature = StringUtil.TryParse(sTemp, -1f);
            temperature = Math.round(parsedTemperature * 10f) / 10f;

            if (sbAuto != null) {
                // A missing flag is shown as off.
                sbAuto.setCheckedSilently(MiscUtil.GetValueOrDefault(item.getAutoTemperature(), false));
            }

            if (sbScheduler != null) {
                sbScheduler.setCheckedSilently(MiscUtil.GetValueOrDefault(item.getAutoTemperatureScheduleEnabled(), false));
            }

            // -1 is the parse-failure default, so a real reading of exactly -1 is also shown as "-
            // ".
            if (parsedTemperature != -1) {
                MiscUtil.UpdateText(tvState, String.format(Locale.ROOT, "%s°", String.valueOf(temperature)));
                if (tvState != null) {
                    String color = getStatusColor(temperature, setPoint);
                    tvState.setTextColor(Color.parseColor(color));
                }
            } else {
                MiscUtil.UpdateText(tvState, "- ");
                if (tvState != null) {
                    tvState.setTextColor(tvState.getResources().getColor(R.color.activity_background));
                }
            }

            // A setpoint below 1, including a missing one that defaults to 0, is shown as "-".
            MiscUtil.UpdateText(tvSetPoint, "/" + ((((int) setPoint) == 0) ? "-" : String.format(Locale.ROOT, "%2.1f\u00b0", setPoint)));

            if (shutterBar != null) {
                // The inverse of the step mapping: 20.5 gives step 31. A setpoint of 0 or less
                // leaves the slider as it is and does not enable it.
                if (setPoint > 0) {
                    shutterBar.setEnabled(true);
                    shutterBar.setValueSilently(Math.round((setPoint - 5) * 2));
                }
            }
        }

        return temperature;
    }

    public static float updateThermoView(ISensorData item, TextView tvState, TextView tvSetPoint, ShutterBar shutterBar, SwitchButton sbAuto, SwitchButton sbScheduler, TextView tvExtra) {
        // item is used here without a null check. A valve value of -1 leaves the extra text
        // unchanged.
        if (tvExtra != null) {
            int value = MiscUtil.GetValueOrDefault(
                    CellConfigHelper.ExtractStatusValue(item.getStatus(), "{WEB_MSG_TRV_VALVE}", -1),
                    -1
            );
            if (value != -1) {
                // 80 shows the boost label. Other values are scaled: 70 gives 65 × 1.5384616 =
                // 100%, and 5 or less gives 0%.
                if (value == 80) {
                    MiscUtil.UpdateText(tvExtra, Strings.Get(R.string.thermo_boost));
                } else {
                    // Scale the valve value to a percentage
                    value = Math.round(Math.max(0f, value - 5f) * 1.5384616f);
                    MiscUtil.UpdateText(tvExtra, String.format(Locale.ROOT, "%d%%", value));
                }
            }
        }
        return updateThermoView(item, tvState, tvSetPoint, shutterBar, sbAuto, sbScheduler);
    }

    /**
     * Returns one color when the status is above the setpoint, another when below, and a third
     * only when the two floats are exactly equal.
     */
    public static String getStatusColor(float status, float setPoint) {
        if (status > setPoint) {
            return "#20ABDE";
        }
        if (status < setPoint) {
            return "#D8253B";
        }
        return "#A0F860";
    }
}
