/*
 * Data-binding adapters that draw sensor rows. They set an icon for each sensor type and build an
 * extended status line from a sensor's status info and alarm status. They also keep the row's
 * selected state and show or hide two blinking overlays. SetExtendedStatusByStatusInfo ignores its
 * string arguments and reads the sensor from the view's tag, so that tag must hold an ISensorData
 * when binding runs. The alarm overlay blinks on tamper, on the "{WEB_MSG_OOO}" condition or on a
 * non-empty status outside the seven listed ones. The warn overlay blinks only for a listed status
 * when neither tamper nor that condition applies.
 */
package de.quadato.lupusec.fragments.xt.sensors;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import androidx.databinding.BindingAdapter;

import de.quadato.common.Strings;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.ISensorData;
import de.quadato.lupusec.types.SensorType;

public class SensorsFragmentBindingAdapter {

    @BindingAdapter("sensorImage")
    public static void SetSensorIcon(CustomImageView imageView, ISensorData sensor)
    {
        if (imageView != null && sensor != null) {
            imageView.setImageResource(SensorType.GetImageResource(sensor));
        }
    }

    /**
     * The two bound strings act only as triggers: a change to either reruns this adapter, which
     * rebuilds the text from the tagged sensor. If the tag is not an ISensorData, nothing happens.
     */
    @BindingAdapter(value = {"statusInfo", "alarmInfo"}, requireAll = false)
    public static void SetExtendedStatusByStatusInfo(CustomTextView view, String statusInfo, String alarmInfo)
    {
        if (view != null && view.getTag() instanceof ISensorData)
            SetExtendedStatus(view, (ISensorData) view.getTag());
    }

    public static void SetExtendedStatus(CustomTextView view, ISensorData sensor)
    {
        if (view == null || sensor == null)
            return;

        String extStatusInfo = sensor.getStatusInfo();

        // Out of range takes priority. With blank status info and a signal strength of zero or
        // below, the text is just the out-of-range string and the alarm status is ignored. For
        // example, info "", strength 0 and alarm "ARM" gives only the out-of-range text.
        if (StringUtil.IsNullOrWhitespace(extStatusInfo) && sensor.getSignalStrength() <= 0)
            extStatusInfo = Strings.Get(R.string.sensor_out_of_range);
       else if (!StringUtil.IsNullOrEmpty(sensor.getAlarmStatus()))
       {
           // Existing info gets a " | " separator. Null info becomes "" so the appended text does
           // not start with "null". For example, info "Open" with alarm "DISARM" gives "Open | "
           // followed by the disarmed string.
           if (!StringUtil.IsNullOrEmpty(extStatusInfo))
               extStatusInfo += " | ";
           else
               extStatusInfo = "";

           switch (sensor.getAlarmStatus())
           {
               case "ARM":
                   extStatusInfo += Strings.Get(R.string.alarmstatus_armed);
                   break;
               case "DISARM":
                   extStatusInfo += Strings.Get(R.string.alarmstatus_disarmed);
                   break;
               case "ARM_FAIL":
                   extStatusInfo += Strings.Get(R.string.alarmstatus_arm_failed);
                   break;
               case "DISARM_FAIL":
                   extStatusInfo += Strings.Get(R.string.alarmstatus_disarm_failed);
                   break;
               case "HOME":
                   extStatusInfo += Strings.Get(R.string.alarmstatus_home);
                   break;
               case "HOME_FAIL":
                   extStatusInfo += Strings.Get(R.string.alarmstatus_home_failed);
                   break;
               case "DOORBELL":
                   extStatusInfo += Strings.Get(R.string.alarmstatus_doorbell);
                   break;
               // Any other non-empty alarm status shows the generic alarm string.
               default:
                   extStatusInfo += Strings.Get(R.string.alarmstatus_alarm);
                   break;
           }
       }

        // The view is redrawn only when MiscUtil.UpdateText reports true.
        if (MiscUtil.UpdateText(view, extStatusInfo))
            view.postInvalidate();
    }

    @BindingAdapter("isSelected")
    public static void SetSelection(RelativeLayout layout, boolean selected)
    {
        // Does nothing when the state already matches, so repeated binds cause no extra redraws.
        if (layout != null && layout.isSelected() != selected) {
            layout.setSelected(selected);
            layout.postInvalidate();
        }
    }

    @BindingAdapter(value = {"animateOnAlarm", "animateOnTamper", "animateOnCondition"}, requireAll = true)
    public static void SetAlarmAnimation(RelativeLayout layout, String status, boolean tamper, String condition) {

        // A null status leaves the overlay's current animation and visibility untouched.
        if (layout == null || status == null)
            return;

        boolean changeAnimation = false;

        switch (status) {
            case "ARM_FAIL":
            case "ARM":
            case "HOME":
            case "DISARM_FAIL":
            case "HOME_FAIL":
            case "DOORBELL":
            case "DISARM":
                changeAnimation = false;
                break;

            default:
                // An empty status keeps changeAnimation false, so the overlay is hidden unless
                // tamper or the condition applies.
                if (!status.isEmpty()) {
                    changeAnimation  = true;
                }
                break;
        }

            if (tamper || condition.equals("{WEB_MSG_OOO}") || changeAnimation) {

                // A running blink is left alone, so rebinding with the same result does not
                // restart it. clearAnimation in the else branch resets the overlay for the next
                // start.
                if (layout.getAnimation() == null) {
                    // Fades between fully transparent and half opaque, 500 ms each way, reversing
                    // forever.
                    AlphaAnimation animation = new AlphaAnimation(0.0f, 0.5f);
                    animation.setDuration(500);
                    animation.setRepeatMode(AlphaAnimation.REVERSE);
                    animation.setRepeatCount(Animation.INFINITE);

                    layout.setVisibility(View.VISIBLE);
                    layout.startAnimation(animation);
                }
            } else {
                layout.clearAnimation();
                layout.setVisibility(View.GONE);
            }
    }

    @BindingAdapter(value = {"animateOnWarn", "animateOnTamper", "animateOnCondition"}, requireAll = true)
    public static void SetWarnAnimation(RelativeLayout layout, String status, boolean tamper, String condition) {
        if (layout == null || status == null)
            return;

        boolean changeAnimation = false;

        // There is no default branch, so any other status, including empty, leaves changeAnimation
        // false and hides the warn overlay.
        switch (status) {
            case "ARM_FAIL":
            case "ARM":
            case "HOME":
            case "DISARM_FAIL":
            case "HOME_FAIL":
            case "DOORBELL":
            case "DISARM":
                changeAnimation = true;
                break;
        }

            // Tamper or the "{WEB_MSG_OOO}" condition suppresses the warn blink; SetAlarmAnimation
            // blinks for these same cases.
            if (!tamper && !condition.equals("{WEB_MSG_OOO}") && changeAnimation) {
                if (layout.getAnimation() == null) {

                    AlphaAnimation animation = new AlphaAnimation(0.0f, 0.5f);
                    animation.setDuration(500);
                    animation.setRepeatMode(AlphaAnimation.REVERSE);
                    animation.setRepeatCount(Animation.INFINITE);

                    layout.setVisibility(View.VISIBLE);
                    layout.startAnimation(animation);
                }
            } else {
                layout.clearAnimation();
                layout.setVisibility(View.GONE);
            }
    }
}
