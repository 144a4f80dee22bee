/*
 * Data-binding adapters that show arm state on the home screen. SetDrawable redraws a box's shield
 * icon and label from the bound "armstate" and "error" values. SetTint highlights the image button
 * whose String tag parses to the current state. getArmStateText and SetText turn an ArmState into
 * a localized label. These adapters keep state in view tags: the icon's tag remembers the last
 * ArmState drawn, and each button's tag names the state that button stands for.
 */
package de.quadato.lupusec.fragments.xt.home;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.databinding.BindingAdapter;

import de.quadato.common.Strings;
import de.quadato.common.types.ArmState;
import de.quadato.common.util.ImageUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.SensorDataProvider;

import java.util.Objects;

public class HomeFragmentBindingAdapter {

    /**
     * With requireAll false, the adapter runs even when only one attribute is bound, and the
     * unbound one arrives as null.
     */
    @BindingAdapter(requireAll = false, value = {"armstate", "error"})
    public static void SetDrawable(LinearButtonLayout btlBox, ArmState armState, Boolean hasError) {
        if (btlBox != null) {
            CustomImageView imgArmState = btlBox.findViewById(R.id.imgArmState);
            CustomTextView txtArmState = btlBox.findViewById(R.id.txtArmState);

            // An error flag or an unknown state shows the plain shield with the unknown text. The
            // icon tag is cleared so that the next valid state is drawn again.
            if ((hasError == Boolean.TRUE) || (armState == null)) {
                if (imgArmState != null) {
                    imgArmState.setImageResource(R.drawable.icon_shield);
                    imgArmState.setTag(null);
                }

                MiscUtil.UpdateText(txtArmState, getArmStateText(null));
                return;
            }

            int tintColor = ContextCompat.getColor(btlBox.getContext(), armState.getColor());
            int mDrawable = armState.toImageResource();

            // The tag acts as a cache: if Arm is bound twice in a row, the second call skips
            // building and tinting the drawable.
            if (imgArmState != null && !Objects.equals(imgArmState.getTag(), armState)) {
                imgArmState.setTag(armState);
                imgArmState.setImageDrawable(ImageUtil.GetTintedDrawable(btlBox.getContext(), mDrawable, tintColor));
                imgArmState.postInvalidate();
            }

            // The label text is read from SensorDataProvider.GetArea1State(). If that returns
            // null, SetText leaves the label as it is.
            SetText(txtArmState, SensorDataProvider.GetArea1State());
        }
    }

    @BindingAdapter(value = {"armstate"})
    public static void SetTint(AppCompatImageButton imgButton, ArmState armState) {
        // Only buttons whose tag is a String take part, because that string is parsed as the state
        // the button represents.
        if (imgButton == null || armState == null || !(imgButton.getTag() instanceof String)) return;

        // Any tint list is cleared first, so the highlight below comes only from the tint applied
        // to the drawable.
        ImageViewCompat.setImageTintList(imgButton, null);
        ArmState imgButtonArmState = ArmState.Parse((String) imgButton.getTag());

        if (imgButtonArmState != null && imgButtonArmState == armState) {
            Drawable drawable = imgButton.getDrawable();

            if (drawable != null) {
                // mutate() gives this button its own drawable state, so the tint does not spread
                // to other views that share the same drawable.
                drawable = drawable.mutate();

                DrawableCompat.setTint(drawable, ContextCompat.getColor(imgButton.getContext(), imgButtonArmState.getColor()));

                imgButton.setImageDrawable(drawable);
            }

            imgButton.setActivated(true);
            // The active button is disabled unless it is Disarm, so a mode that is already on
            // cannot be chosen again, while Disarm stays clickable.
            imgButton.setEnabled(imgButtonArmState == ArmState.Disarm);
        } else {
            // Buttons that do not match are reset to inactive and enabled, which removes an
            // earlier highlight.
            imgButton.setActivated(false);
            imgButton.setEnabled(true);
        }
    }

    /**
     * A null state gives the "unknown" string, and any enum constant not listed below gives an
     * empty string.
     */
    public static String getArmStateText(ArmState armState) {
        String result;

        if (armState == null) return Strings.Get(R.string.unknown);

        switch (armState) {
            case Disarm:
                result = Strings.Get(R.string.armstate_disarm);
                break;
            case Arm:
                result = Strings.Get(R.string.armstate_arm);
                break;
            case Home1:
                result = Strings.Get(R.string.armstate_home1);
                break;
            case Home2:
                result = Strings.Get(R.string.armstate_home2);
                break;
            case Home3:
                result = Strings.Get(R.string.armstate_home3);
                break;
            default:
                result = "";
        }

        return result;
    }

    @BindingAdapter(value = {"text"})
    public static void SetText(TextView text, ArmState armState) {
        // A null view or state leaves the current text unchanged.
        if (text == null || armState == null) return;

        MiscUtil.UpdateText(text, getArmStateText(armState));
    }
}
