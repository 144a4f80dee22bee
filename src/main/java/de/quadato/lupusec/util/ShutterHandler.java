package de.quadato.lupusec.util;

import android.widget.ImageButton;
import android.widget.TextView;

import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.core.adapterevents.SensorPssShutterEvent;
import de.quadato.lupusec.core.adapterevents.SensorPssShutterPercentageEvent;
import de.quadato.lupusec.views.shutterbar.CurvedShutterBar;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public final class ShutterHandler extends SliderViewHandler {
    /**
     * A null text is treated as empty. setText is skipped when the trimmed current text already
     * matches.
     */
    public static void setTextIfChanged(TextView view, String text) {
        if (view != null) {
            text = MiscUtil.GetValueOrDefault(text, "");

            String oldText = view.getText().toString().trim();
            if (!StringUtil.Equals(oldText, text)) {
                view.setText(text);
            }
        }
    }

    /**
     * Only user changes update the label and post a percentage event. Always returns true.
     */
    public static boolean onValueChanged(TextView textView, String sensorId, int value, boolean fromUser) {
        if (fromUser) {
            setTextIfChanged(
                    textView,
                    String.format(Locale.ROOT, "%d%%", value));

            EventBus.getDefault().post(new SensorPssShutterPercentageEvent(sensorId, value));
        }
        return true;
    }

    /**
     * Updates the view and it's children
     *
     * @param sensorData Sensor data
     * @param tvLevel    Text view for current level. Can be null
     * @param btnUp      Button for shutter up. Can be null
     * @param btnDown    Button for shutter down. Can be null
     */
    public static void updateView(ISensorData sensorData, TextView tvLevel, ImageButton btnUp, ImageButton btnDown) {
        // With enable null, the buttons stay enabled unless the level blocks them.
        updateView(sensorData, tvLevel, btnUp, btnDown, null, null, null);
    }

    /**
     * Updates the view and it's children
     *
     * @param sensorData Sensor data
     * @param tvLevel    Text view for current level. Can be null
     * @param btnUp      Button for shutter up. Can be null
     * @param btnDown    Button for shutter down. Can be null
     * @param shutterBar Shutter control. Not used
     * @param tvSlat     Text view for slat positions. Not used
     * @param enable     Enabled or disabled state for the buttons
     */
    public static void updateView(ISensorData sensorData, TextView tvLevel, ImageButton btnUp, ImageButton btnDown, CurvedShutterBar shutterBar, TextView tvSlat, Boolean enable) {
        // A null enable means enabled.
        boolean enabled = enable != null ? enable : true;
        if (tvLevel != null) {
            // A missing or negative level shows an empty label.
            setTextIfChanged(
                    tvLevel,
                    MiscUtil.GetValueOrDefault(sensorData.getLevel(), -1) >= 0 ? String.format(Locale.ROOT, "%d%%", sensorData.getLevel()) : ""
            );
        }
        if (btnUp != null) {
            // Up is disabled at level 0 and down at 100. An unknown level (-1) leaves both
            // enabled.
            btnUp.setEnabled(enabled && MiscUtil.GetValueOrDefault(sensorData.getLevel(), -1) != 0);
        }
        if (btnDown != null) {
            btnDown.setEnabled(enabled && MiscUtil.GetValueOrDefault(sensorData.getLevel(), -1) != 100);
        }
    }

    public static void onClickShutterDown(String sensorId) {
        EventBus.getDefault().post(new SensorPssShutterEvent(sensorId, SensorPssShutterEvent.Action.Down));
    }

    public static void onClickShutterStop(String sensorId) {
        EventBus.getDefault().post(new SensorPssShutterEvent(sensorId, SensorPssShutterEvent.Action.Stop));
    }

    public static void onClickShutterUp(String sensorId) {
        EventBus.getDefault().post(new SensorPssShutterEvent(sensorId, SensorPssShutterEvent.Action.Up));
    }

    public static void onTracking(int percentage, TextView tvPercentage) {
        setTextIfChanged(
                tvPercentage,
                String.format(Locale.ROOT, "%d%%", percentage));
    }
}
