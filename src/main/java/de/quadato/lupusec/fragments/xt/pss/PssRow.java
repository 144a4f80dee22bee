/*
 * Defines the base view for one sensor row: a 70 dp tappable header above a details panel that
 * stays hidden until the row is expanded. The constructor lets a subclass fill both parts through
 * init, adds them, then pushes the initial sensor data through updateView and the description's
 * update callbacks. PssRowDescription owns the expanded flag and switches the details visibility
 * and header background together. A single tap on the header toggles the row, which notifies the
 * expand listener on expand. Static binding adapters format thermostat readings and a
 * colour-temperature picker. Navigation goes to a listener or, when none is set, to an EventBus
 * event.
 */
package de.quadato.lupusec.fragments.xt.pss;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.databinding.BindingAdapter;

import de.quadato.common.Strings;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.events.FragmentInteractionEvent;
import de.quadato.common.types.HueColor;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.views.kelvinpickerview.KelvinPickerView;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public abstract class PssRow extends LinearLayoutCompat {

    /**
     * Copied from the sensor at construction and fixed for the row's life.
     */
    public final int type;
    public final PssRowDescription description;
    @NonNull
    public final String sensorId;

    /**
     * Both unset by default; without a gotoListener, navigation falls back to EventBus.
     */
    public OnExpandListener expandListener;
    public OnGotoSensorListener gotoListener;

    @BindingAdapter(requireAll = true, value = {"temperature", "setpoint", "sensor"})
    public static void SetSetpointTextColor(CustomTextView view, Float temperature, Float setpoint, ISensorData sensor) {

        // The bound temperature and setpoint only trigger the call; both are overwritten below
        // with fresh values read from sensor.
        if (view != null && sensor != null) {
            final int currentColor = view.getCurrentTextColor();
            int newColor = ContextCompat.getColor(view.getContext(), R.color.default_status);

            temperature = sensor.getTemperature();
            setpoint = sensor.getSetpoint();
            // Colouring applies only when temperature is non-null and non-zero and setpoint is
            // non-null and not -1; otherwise the default status colour set above is kept.
            if (temperature != null && temperature != 0 && setpoint != null && setpoint != -1f) {
                // For example, 22.5 against a setpoint of 21 takes this first branch, 20 against
                // 21 the second, and 21 against 21 the last.
                if (temperature > setpoint) {
                    // Temperature higher than setpoint > zu warm
                    newColor = Color.parseColor("#20ABDE");
                } else if (temperature < setpoint) {
                    // Temperature lower than setpoint > zu kalt
                    newColor = Color.parseColor("#D8253B");
                } else {
                    // Temperature equals setpoint > optimal
                    newColor = Color.parseColor("#A0F860");
                }
            }
            // The colour is written only when it differs from the current one.
            if (newColor != currentColor) {
                view.setTextColor(newColor);
            }
        }
    }

    @BindingAdapter(requireAll = false, value = {"autoValue", "scheduleValue", "valveValue", "statusValue", "sensor"})
    public static void SetThermostatStatus(CustomTextView view, @Nullable Boolean autoValue, @Nullable Boolean scheduleValue, @Nullable Integer valveValue, @Nullable String statusValue, ISensorData sensor) {

        // requireAll is false, so any argument may arrive null. Without both the auto and schedule
        // flags, the raw status text is shown, or an empty string when that is null.
        if (view != null && sensor != null) {
            String newValue;

            if (autoValue == null || scheduleValue == null) {
                newValue = MiscUtil.GetValueOrDefault(statusValue, "");
            } else {
                // The mode reads off when auto is false, otherwise auto or manual depending on
                // schedule; the valve part below is appended in all three cases.
                if (!autoValue) {
                    newValue = Strings.Get(R.string.thermo_off);
                } else {
                    newValue = Strings.Get(scheduleValue ? R.string.thermo_auto : R.string.thermo_manual);
                }

                if (valveValue != null) {
                    if (valveValue >= 80) newValue += " " + Strings.Get(R.string.thermo_boost);
                    // Percentage is round((valve - 5) * 100 / 75): valve 5 gives 0%, 20 gives 20%,
                    // and 80 gives 100% plus the boost label added from 80 up. Locale.ROOT keeps
                    // the digits independent of the device locale.
                    newValue += String.format(Locale.ROOT, " %d%%", Math.round(((valveValue - 5f) * 100) / 75f));
                }
            }
            MiscUtil.UpdateText(view, newValue);
        }
    }

    @UiThread
    public abstract void updateView(@NonNull ISensorData sensor);

    @SuppressLint("ClickableViewAccessibility")
    public PssRow(@NonNull Context context, @NonNull ISensorData sensor) {
        // init and updateView run from this constructor, before a subclass's own field
        // initializers and constructor body, so they must not rely on subclass fields. init gets
        // the description before its views are added, and updateView and the description callbacks
        // run only after init and the additions, so they see the finished views.
        super(context);

        setOrientation(LinearLayoutCompat.VERTICAL);

        this.sensorId = sensor.getSensorId();
        this.type = sensor.getType();

        setTag(sensor);

        description = new PssRowDescription(this);
        init(context, sensor, description);

        // The header is 70 dp high; the details fill the width with a 1 dp gap above them.
        addView(description.getContainer(), LinearLayoutCompat.LayoutParams.MATCH_PARENT, ViewUtil.DpToPx(context, 70));
        final LayoutParams detailsLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        detailsLayout.setMargins(0, ViewUtil.DpToPx(context, 1), 0, 0);

        addView(description.getDetails(), detailsLayout);

        updateView(sensor);
        description.update(sensor);

        // Runs last so that views added by init also get ids.
        ViewUtil.AutoGenerateViewIds(this);
    }

    @NonNull
    public final String getSensorId() {
        return sensorId;
    }

    public final int getType() {
        return type;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public abstract void init(@NonNull Context context, @NonNull ISensorData sensor, @NonNull PssRowDescription description);

    /**
     * The listener is notified even when expanding did nothing, for example when the row has no
     * details or is already expanded.
     */
    public void expand() {
        description.expand();
        if (expandListener != null) {
            expandListener.onExpand(this);
        }
    }

    /**
     * Unlike expand, collapsing does not notify the expand listener.
     */
    public void collapse() {
        description.collapse();
    }

    public void toggle() {
        if (isExpanded()) {
            collapse();
        } else {
            expand();
        }
    }

    public boolean isExpanded() {
        return description.isExpanded();
    }

    /**
     * Same test as PssRowDescription.hasDetails: a row with no detail children cannot expand.
     */
    public boolean canExpand() {
        return PssRowDescription.detailsOf(description).getChildCount() > 0;
    }


    /**
     * This method and gotoSensorEdit call the same listener method with only the id, so a listener
     * cannot tell them apart; only the EventBus fallback carries distinct event names.
     */
    public void gotoSensor() {
        if (gotoListener != null) {
            gotoListener.onGotoSensor(sensorId);
        } else {
            EventBus.getDefault().post(new FragmentInteractionEvent("GotoSensorStatus", sensorId));
        }
    }

    public void gotoSensorEdit() {
        if (gotoListener != null) {
            gotoListener.onGotoSensor(sensorId);
        } else {
            EventBus.getDefault().post(new FragmentInteractionEvent("GotoSensorEdit", sensorId));
        }
    }

    public void setExpandListener(OnExpandListener listener) {
        this.expandListener = listener;
    }

    public void setGotoSensorListener(OnGotoSensorListener listener) {
        this.gotoListener = listener;
    }

    @BindingAdapter("showCurrentValueIfAvailable")
    public static void ShowCurrentValueIfAvailable(KelvinPickerView view, @Nullable HueColor color) {
        if (view != null) {
            // The current value is shown only for a non-null, non-empty colour that either is a
            // colour temperature or converts to a Kelvin value.
            view.setShowCurrentValue(color != null && !color.isEmpty() && (color.isColorTemperature() || MiscUtil.GetKelvinFromColor(color.getColor()) != null));
        }
    }

    public interface OnGotoSensorListener {
        void onGotoSensor(@NonNull String sensorId);
    }

    public interface OnExpandListener {
        void onExpand(@NonNull final PssRow row);
    }

    /**
     * Holds the header container, the details panel and the expanded flag for one row, and turns a
     * single tap on the header into a toggle of that row.
     */
    public static class PssRowDescription implements View.OnTouchListener, GestureDetector.OnGestureListener {
        public final LinearLayoutCompat container;
        @NonNull
        public final ConcurrentArrayList<de.quadato.common.threading.Runnable<ISensorData>> updateCallbacks;
        public final PssRow row;
        public final LinearLayoutCompat details;
        public final GestureDetectorCompat gestureDetector;
        public boolean expanded = false;

        @SuppressLint("ClickableViewAccessibility")
        public PssRowDescription(@NonNull final PssRow row) {
            this.row = row;

            container = new LinearLayoutCompat(row.getContext());
            container.setOrientation(VERTICAL);
            container.setBackgroundResource(R.drawable.view_background_no_padding);
            container.setClickable(true);
            container.setFocusable(true);
            container.setFocusableInTouchMode(true);
            // Touches reach the gesture detector first. Because onDown returns false, the down
            // event is not consumed here, and the clickable container handles it itself and keeps
            // receiving the rest of the gesture. The detector therefore still sees the up event
            // that fires onSingleTapUp.
            container.setOnTouchListener(this);

            details = new LinearLayoutCompat(row.getContext());
            details.setOrientation(VERTICAL);
            details.setClipChildren(false);
            details.setClipToPadding(false);
            details.setBackgroundResource(R.drawable.view_background_selected_no_padding);
            details.setPadding(0, ViewUtil.DpToPx(details.getContext(), 20), 0, 0);
            // Details start hidden, matching expanded being false; updateState keeps the two in
            // step afterwards.
            details.setVisibility(GONE);

            gestureDetector = new GestureDetectorCompat(row.getContext(), this);
            updateCallbacks = new ConcurrentArrayList<>();
        }

        public void update(@NonNull ISensorData sensorData) {
            for (de.quadato.common.threading.Runnable<ISensorData> updateCallback : updateCallbacks) {
                if (updateCallback != null) {
                    updateCallback.run(sensorData);
                }
            }
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector != null && gestureDetector.onTouchEvent(event);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Toggles the whole row rather than only this description, so an expand by tap also
            // notifies the row's expand listener.
            if (row != null) {
                row.toggle();
                return true;
            }

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        public LinearLayoutCompat getContainer() {
            return container;
        }

        public LinearLayoutCompat getDetails() {
            return details;
        }

        public boolean hasDetails() {
            return details.getChildCount() > 0;
        }

        public boolean isExpanded() {
            return expanded;
        }

        public void collapse() {
            if (expanded) {
                expanded = false;
                updateState();
            }
        }

        /**
         * Expanding requires at least one detail child. Both expand and collapse are no-ops when
         * the state would not change.
         */
        public void expand() {
            if (!expanded && hasDetails()) {
                expanded = true;
                updateState();
            }
        }

        /**
         * Details are shown only while expanded, and in that state the header takes the same
         * selected background the details panel uses.
         */
        public final void updateState() {
            MiscUtil.UpdateVisibility(details, expanded);
            container.setBackgroundResource(expanded ? R.drawable.view_background_selected_no_padding : R.drawable.view_background_no_padding);
        }

        /**
         * Static accessor returning the same panel as getDetails; canExpand uses it.
         */
        public static LinearLayoutCompat detailsOf(final PssRowDescription description) {
            return description.details;
        }
    }
}
