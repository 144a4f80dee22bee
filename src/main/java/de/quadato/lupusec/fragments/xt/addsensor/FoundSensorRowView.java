/*
 * Builds one list row for a sensor found while learning, from a LearnEntry: the sensor type as
 * text and icon, the time it was found and four signal bars. The constructor stores the entry as
 * the tag, inflates the layout and binds it; nothing refreshes it afterwards. The add button is
 * wired to the row itself, and a click is passed to the OnAddClickListener with the entry's id
 * when the row is enabled.
 */
package de.quadato.lupusec.fragments.xt.addsensor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.util.DateUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.cliplayout.ClipLayout;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.adapter.learnlist.LearnEntry;
import de.quadato.lupusec.types.SensorType;

import java.util.Date;

/**
 * Created only in code, since the constructor needs a LearnEntry.
 */
@SuppressLint("ViewConstructor")
public class FoundSensorRowView extends LinearLayout implements View.OnClickListener {

    public View rssi2;
    public View rssi3;
    public View rssi4;
    public View rssi1;
    public View stateRssi;
    public TextView typeText;
    public TextView findDateText;
    public ImageView sensorIcon;

    public interface OnAddClickListener {
        void onAddClick(@NonNull View row, @NonNull String sensorId);
    }

    public OnAddClickListener addListener;
    /**
     * Set from entry.getId() and handed to the add listener on click.
     */
    public final String sensorId;

    public FoundSensorRowView(Context context, LearnEntry entry) {
        super(context);
        this.sensorId = entry.getId();
        this.setTag(entry);
        initViews(context);
        bind(entry);
    }

    /**
     * The time is in seconds and multiplied by 1000, so "60" becomes 60000 ms; the format is
     * dd.MM.yyyy HH:mm:ss, longer than the existing-sensor row's. A non-numeric time clears the
     * text.
     */
    private void setFoundDate(LearnEntry entry) {
        if (findDateText == null || entry == null)
            return;

        String status = "";
        if (StringUtil.IsNumeric(entry.getTime())) {
            long dateNum = StringUtil.TryParse(entry.getTime(), Long.valueOf(0)) * 1000;
            status = DateUtil.ToString(new Date(dateNum), "dd.MM.yyyy HH:mm:ss");
        }
        findDateText.setText(status);
    }

    /**
     * The row itself is the add button's click listener, so onClick below only ever sees that
     * button's id.
     */
    public final void initViews(Context context) {
        ClipLayout layout = (ClipLayout) LayoutInflater.from(context).inflate(
                R.layout.list_row_sensor_found, null, false);

        this.typeText = (TextView) layout.findViewById(R.id.txtType);
        this.findDateText = (TextView) layout.findViewById(R.id.txtFindDate);
        this.sensorIcon = (ImageView) layout.findViewById(R.id.imgSensorSymbol);
        stateRssi = layout.findViewById(R.id.stateRssi);
        rssi1 = layout.findViewById(R.id.rssi1);
        rssi2 = layout.findViewById(R.id.rssi2);
        rssi3 = layout.findViewById(R.id.rssi3);
        rssi4 = layout.findViewById(R.id.rssi4);

        LinearButtonLayout addButton = (LinearButtonLayout) layout.findViewById(R.id.btlAdd);
        if (addButton != null) {
            addButton.setOnClickListener(this);
        }

        this.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Each step returns early or skips work when its view is missing.
     */
    public void bind(@NonNull LearnEntry entry) {
        this.setTypeName(entry);
        this.setTypeImage(entry);
        this.setFoundDate(entry);
        this.setRssi(entry.getRssi());
    }

    /**
     * The click is dropped when no listener is set or the row is disabled.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btlAdd:
                if (addListener != null && isEnabled())
                    addListener.onAddClick(this, this.sensorId);
                break;
            default:
                break;
        }
    }

    public String getSensorId() {
        return this.sensorId;
    }

    /**
     * Nothing happens when the value or any of the five views is null, so the earlier colors stay.
     * An empty string paints all five 0xFF373737, but a whitespace-only value goes on to the digit
     * parse.
     */
    public void setRssi(String value) {
        if (value != null &&
                stateRssi != null &&
                rssi1 != null &&
                rssi2 != null &&
                rssi3 != null &&
                rssi4 != null) {
            if (value.isEmpty()) {
                stateRssi.setBackgroundColor(0xFF373737);
                rssi4.setBackgroundColor(0xFF373737);
                rssi3.setBackgroundColor(0xFF373737);
                rssi2.setBackgroundColor(0xFF373737);
                rssi1.setBackgroundColor(0xFF373737);
            } else {
                // the signal level is the last digit of the value
                int signalStrength = !value.equals("{WEB_MSG_NA}") ? Integer.valueOf(value.substring(value.length() - 1)) : -1;

                // Same scale as the existing-sensor row: the NA marker gives -1 and all views
                // 0xFFD8253B, 0 to 2 lights one bar, 3 to 5 two, 6 and 7 three, 8 and 9 four. For
                // example "25" reads as 5 and colors rssi1 and rssi2 0xFFFFA827.
                if (signalStrength < 0) {
                    stateRssi.setBackgroundColor(0xFFD8253B);
                    rssi4.setBackgroundColor(0xFFD8253B);
                    rssi3.setBackgroundColor(0xFFD8253B);
                    rssi2.setBackgroundColor(0xFFD8253B);
                    rssi1.setBackgroundColor(0xFFD8253B);
                } else {
                    stateRssi.setBackgroundColor(0xFF373737);
                    if (signalStrength < 3) {
                        rssi4.setBackgroundColor(0xFF212121);
                        rssi3.setBackgroundColor(0xFF212121);
                        rssi2.setBackgroundColor(0xFF212121);
                        rssi1.setBackgroundColor(0xFFD8253B);
                    } else {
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

            rssi1.postInvalidate();
            rssi2.postInvalidate();
            rssi3.postInvalidate();
            rssi4.postInvalidate();
            stateRssi.postInvalidate();
        }
    }

    public void setTypeImage(LearnEntry data) {
        if (this.sensorIcon != null && data != null) {
            this.sensorIcon.setImageResource(SensorType.GetImageResource(data));
        }
    }

    /**
     * The entry's integer type is converted to a SensorType.Type, whose toString becomes the type
     * text.
     */
    public void setTypeName(LearnEntry data) {
        if (this.typeText != null && data != null) {
            SensorType.Type type = SensorType.Type.FromInteger(data.getType());
            this.typeText.setText(type.toString());
        }
    }

    /**
     * Passing null removes the listener, after which add clicks do nothing.
     */
    public void setOnSensorAddListener(@Nullable OnAddClickListener listener) {
        addListener = listener;
    }
}
