/*
 * Data-binding adapters for the sensor status screen turn raw sensor fields into text, colours,
 * icons, visibility, layout and pressability on custom views. Alarm-state strings pass through
 * isUnknownAlarmState, which is shared by the text-view and image-view visibility adapters and by
 * the icon adapter, so the label and the icon show in opposite cases. computePressable holds the
 * button-enable rule apart from its ImageButton adapter. isGone serves the status-text fallback
 * that inspects sibling views.
 */
package de.quadato.lupusec.fragments.xt.sensorstatus;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.IntRange;
import androidx.core.content.ContextCompat;
import androidx.databinding.BindingAdapter;

import de.quadato.common.Strings;
import de.quadato.common.core.observable.ArrayParameter;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.common.views.imagebutton.ImageButton;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;
import de.quadato.lupusec.views.shutterbar.ShutterBar;

import java.util.Locale;
import java.util.Objects;

public class SensorStatusFragmentBindingAdapter {
    /**
     * Eight compass labels clockwise from north, one per 45-degree slice; the strings are resolved
     * once, when the class is initialised.
     */
    public static final String[] WIND_DIRECTIONS = {
        Strings.Get(R.string.nord),
        Strings.Get(R.string.nordeast),
        Strings.Get(R.string.east),
        Strings.Get(R.string.southeast),
        Strings.Get(R.string.south),
        Strings.Get(R.string.southwest),
        Strings.Get(R.string.west),
        Strings.Get(R.string.nordwest)
    };

    @BindingAdapter("height")
    public static void SetHeight(View view, int height) {
        if (view == null || view.getContext() == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The bound height is in dp and is converted to pixels for the view's context.
        layoutParams.height = ViewUtil.DpToPx(view.getContext(), height);
        view.setLayoutParams(layoutParams);
        // Asks for layout only when no pass is running or already pending, so no redundant request
        // is queued.
        if (!view.isInLayout() && !view.isLayoutRequested()) {
            view.requestLayout();
        }
    }

    @BindingAdapter("text")
    public static void SetSensorStatus(CustomTextView view, ArrayParameter<?> parameters) {
        if (view == null || parameters == null) {
            return;
        }

        String status = "";

        if (parameters.length() == 3 && parameters.get(0) instanceof String && parameters.get(1) instanceof String && parameters.get(2) instanceof String) {
            String protocol = (String) parameters.get(0);
            String type = (String) parameters.get(1);
            String temperatureStatus = (String) parameters.get(2);

            if (!StringUtil.IsNullOrEmpty(protocol)) {
                status = LanguageAdapter.Parse(protocol);
            } else if (!StringUtil.IsNullOrEmpty(type)) {
                // A type outside these seven names leaves the status empty, so the view is hidden.
                switch (type) {
                    case "ARM":
                        status = Strings.Get(R.string.alarmstatus_armed);
                        break;
                    case "DISARM":
                        status = Strings.Get(R.string.alarmstatus_disarmed);
                        break;
                    case "HOME":
                        status = Strings.Get(R.string.alarmstatus_home);
                        break;
                    case "ARM_FAIL":
                        status = Strings.Get(R.string.alarmstatus_arm_failed);
                        break;
                    case "DISARM_FAIL":
                        status = Strings.Get(R.string.alarmstatus_disarm_failed);
                        break;
                    case "HOME_FAIL":
                        status = Strings.Get(R.string.alarmstatus_home_failed);
                        break;
                    case "DOORBELL":
                        status = Strings.Get(R.string.alarmstatus_doorbell);
                        break;
                }
            } else if (!StringUtil.IsNullOrEmpty(temperatureStatus)) {
                status = LanguageAdapter.Parse(temperatureStatus);
            } else {
                // With all three inputs empty, the no-status text is shown only when every other
                // child of the nearest LinearLayout ancestor is gone, so an otherwise blank row
                // still says something.
                LinearLayout parentView = ViewUtil.GetParentViewOfType(LinearLayout.class, view);
                if (parentView != null && CollectionsUtil.All(CollectionsUtil.Except(ViewUtil.GetChildren(parentView), view), SensorStatusFragmentBindingAdapter::isGone)) {
                    status = Strings.Get(R.string.sensor_no_status);
                }
            }
        }

        MiscUtil.UpdateText(view, status);
        // Visibility follows the text: an empty status hides the view.
        MiscUtil.UpdateVisibility(view, !StringUtil.IsNullOrEmpty(status));
    }

    @BindingAdapter({"textColor"})
    public static void SetSensorStatusText(CustomTextView view, ArrayParameter<?> parameters) {
        if (view == null || parameters == null) {
            return;
        }
        // Expects [compareWith, compareTo] as Floats.
        Float compareWith = (Float) parameters.get(0);
        Float compareTo = (Float) parameters.get(1);
        int actualColor = view.getCurrentTextColor();
        int newColor = ContextCompat.getColor(view.getContext(), R.color.default_status);
        // Example: 21.5 against 20.0 gives blue, 19.0 against 20.0 gives red, and equal values
        // give green. A null value or another length keeps the default status colour.
        if (parameters.length() == 2 && compareWith != null && compareTo != null) {
            newColor = Color.parseColor(compareWith > compareTo ? "#20ABDE" : (compareWith < compareTo ? "#D8253B" : "#A0F860")); //blue : red : green
        }
        // The colour is set only when it changes, avoiding a needless redraw.
        if (newColor != actualColor) {
            view.setTextColor(newColor);
        }
    }

    @BindingAdapter("visibility")
    public static void SetVisibilityByAlarm(CustomTextView view, String alarmStatus) {
        if (view != null) {
            // The text view is shown for the seven known states and for a null or empty state. It
            // is hidden for anything else, which is the reverse of the image-view overload.
            view.setVisibility(isUnknownAlarmState(alarmStatus) ? View.GONE : View.VISIBLE);
        }
    }

    @BindingAdapter("windAngle")
    public static void SetWindAngle(CustomTextView view, Integer windAngle) {
        if (view == null || windAngle == null) {
            return;
        }
        String wind;
        int windAngleCopy = windAngle;
        final String[] windDirections = WIND_DIRECTIONS;
        // shift by half a slice so that each direction is centred on its angle
        int index = (int) ((180.0f / windDirections.length + windAngleCopy) / (360.0f / windDirections.length)) % windDirections.length;

        wind = windDirections[index];
        MiscUtil.UpdateText(view, wind);
    }

    public static boolean computePressable(SensorDataProvider dataProvider, Boolean isHorizontallyMoving, Integer snLevel, Integer snTracking,
                                     Integer additionalComparer, Boolean invertComparer, Boolean optionalAdditionalComparer, Boolean precondition, Boolean negatePressable) {
        // Only an explicit FALSE blocks. A null precondition counts as met.
        Boolean conditionMet = !Objects.equals(precondition, Boolean.FALSE);
        if (conditionMet) {
            // A provider reporting an error makes the button not pressable before any value is
            // checked.
            if (dataProvider != null && dataProvider.getError()) {
                conditionMet = false;
            } else {
                // A tracking value takes priority over the level. If both are null, the result is
                // not pressable.
                int trackingValue = MiscUtil.GetValueOrDefault(snTracking, -1);
                if (trackingValue == -1) {
                    trackingValue = MiscUtil.GetValueOrDefault(snLevel, -1);
                }
                if (trackingValue == -1) {
                    conditionMet = false;
                } else {
                    // Without a comparer the value is compared to Integer.MAX_VALUE. Example:
                    // tracking null, level 2, comparer 2 is equal, so pressable. With
                    // invertComparer true the result becomes not pressable.
                    int restrictor = MiscUtil.GetValueOrDefault(additionalComparer, Integer.MAX_VALUE);
                    boolean equalic = restrictor == trackingValue;
                    if (invertComparer) {
                        equalic = !equalic;
                    }
                    conditionMet = equalic;
                }
            }
        }

        // Negation is applied last, even after a failed precondition or a provider error. Example:
        // precondition FALSE with negatePressable true returns true.
        if (MiscUtil.GetValueOrDefault(negatePressable, false)) {
            conditionMet = !conditionMet;
        }
        return conditionMet;
    }

    @BindingAdapter({"visibility"})
    public static void SetVisibilityByAlarm(CustomImageView view, String alarmStatus) {
        if (view != null) {
            view.setVisibility(isUnknownAlarmState(alarmStatus) ? View.VISIBLE : View.GONE);
        }
    }

    public static boolean isUnknownAlarmState(String state) {
        // A null or empty state counts as known, so it shows the text view and hides the image
        // view.
        if (StringUtil.IsNullOrEmpty(state)) {
            return false;
        }
        boolean _X;
        // Only these exact seven names are known. Any other string, including a different case, is
        // unknown.
        switch (state) {
            case "ARM":
            case "DISARM":
            case "HOME":
            case "ARM_FAIL":
            case "HOME_FAIL":
            case "DOORBELL":
            case "DISARM_FAIL":
                _X = false;
                break;
            default:
                _X = true;
        }
        return _X;
    }

    @BindingAdapter("alarmImage")
    public static void SetAlarmImageDrawable(CustomImageView view, String alarmStatus) {
        if (view != null) {
            int drawableRes;
            // An unknown state shows the alarm drawable. A known or empty state shows the bell.
            if (isUnknownAlarmState(alarmStatus)) {
                drawableRes = R.drawable.alarm;
            } else {
                drawableRes = R.drawable.icon_bell;
            }
            view.setImageDrawable(ContextCompat.getDrawable(view.getContext(), drawableRes));
        }
    }

    /**
     * With requireAll false, any attribute left out of the layout arrives here as null.
     */
    @BindingAdapter(value = {"provider", "moving", "level", "tracking", "comparer", "invertComparer", "additional", "precondition", "invertResult"}, requireAll = false)
    public static void SetPressable(ImageButton view, SensorDataProvider dataProvider, Boolean isHorizontallyMoving, Integer snLevel, Integer snTracking,
                                    Integer additionalComparer, Boolean invertComparer, Boolean optionalAdditionalComparer, Boolean precondition, Boolean negatePressable) {
        if (view != null) {
            view.setPressable(computePressable(dataProvider, isHorizontallyMoving, snLevel, snTracking, additionalComparer, invertComparer,
                    optionalAdditionalComparer, precondition, negatePressable));
        }
    }

    @BindingAdapter("valve")
    public static void SetValveText(CustomTextView view, int valve) {
        // -1 means there is no reading, and the current text is left as it is.
        if (view == null || valve == -1) {
            return;
        }
        // Positions of 80 and up show BOOST. Otherwise the position minus 5 is scaled over 75
        // steps to a percentage. Example: 42 gives 100*37/75 = 49.3, shown as 49%.
        String text = valve >= 80 ? "BOOST"
                : String.format(Locale.ROOT, "%d%%", Math.round(100.0f * (valve - 5.0f) / 75.0f));
        MiscUtil.UpdateText(view, text);
    }

    public static boolean isGone(View view) {
        // A null view counts as not gone.
        return view != null && view.getVisibility() == View.GONE;
    }

    @BindingAdapter({"orientation"})
    public static void SetOrientation(LinearLayout view, @IntRange(from = LinearLayout.HORIZONTAL, to = LinearLayout.VERTICAL) int orientation) {
        // The orientation is changed and layout requested only when it differs from the current
        // one.
        if (view != null && view.getOrientation() != orientation) {
            view.setOrientation(orientation);
            view.requestLayout();
        }
    }

    @BindingAdapter({"setpointValue"})
    public static void SetShutterBarSetpoint(ShutterBar view, Float setpointValue) {
        if(view == null || setpointValue == null) return;
        final float minBarValue = 5.0f;
        // The bar counts half steps from 5. Example: setpoint 21.5 gives (21.5-5)*2 = 33.
        view.setValueSilently(Math.round((setpointValue - minBarValue) * 2.0f));
    }
}
