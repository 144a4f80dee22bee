/*
 * Shows a password strength rating as a label with a tinted background. setPassword stores the
 * text and runs updateStrength through ApplicationContextProvider.EnsureUiThread. updateStrength
 * turns StringUtil's rating into a level and picks the label, text color and background for it.
 * The background color a caller sets is kept in backgroundColor and is only drawn while no rating
 * from 1 to 4 is shown. This works because updateStrength paints through super.setBackgroundColor,
 * and the override holds back the caller's color during a rating.
 */
package de.quadato.common.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.R;
import de.quadato.common.Strings;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;

import java.util.regex.Pattern;

@SuppressLint("AppCompatCustomView")
public class PasswordStrengthView extends TextView {

    public static final String TAG = PasswordStrengthView.class.getSimpleName();
    public static final Pattern UPPERCASE_PATTERN = Pattern.compile(".*[A-Z].*");
    public static final Pattern LOWERCASE_PATTERN = Pattern.compile(".*[a-z].*");
    public static final Pattern DIGIT_PATTERN = Pattern.compile(".*[0-9].*");
    /**
     * A level of 0 shows the watermark, and levels 1 to 4 each select a rating style in
     * updateStrength.
     */
    public int strengthLevel = 0;
    public int backgroundColor = 0x00ffffff;
    public String password = "";


    public PasswordStrengthView(Context context) {
        super(context);
    }

    public PasswordStrengthView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasswordStrengthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void updateStrength(String value) {
        // Null or empty input gives level 0 without asking StringUtil.EvaluatePasswordStrength.
        if ((StringUtil.IsNullOrEmpty(value) ||
                UPPERCASE_PATTERN == null || LOWERCASE_PATTERN == null || DIGIT_PATTERN == null))
            strengthLevel = 0;
        else
            strengthLevel = StringUtil.EvaluatePasswordStrength(value).getValue();
        switch (strengthLevel) {
            case 1:
                // Rating colors use alpha 0x66, about 40 percent opacity. They call super directly
                // so that backgroundColor keeps the caller's color.
                super.setBackgroundColor(0x66cc0000);
                setText(Strings.Get(R.string.strength_very_weak));
                setTextColor(Color.WHITE);
                break;
            case 2:
                super.setBackgroundColor(0x66cc6600);
                setText(Strings.Get(R.string.strength_weak));
                setTextColor(Color.GRAY);
                break;
            case 3:
                super.setBackgroundColor(0x66cccc00);
                setText(Strings.Get(R.string.strength_medium));
                setTextColor(Color.GRAY);
                break;
            case 4:
                super.setBackgroundColor(0x6600cc00);
                setText(Strings.Get(R.string.strength_strong));
                setTextColor(Color.WHITE);
                break;
            default:
                //case 0 and codes > 4
                super.setBackgroundColor(backgroundColor);
                setText(Strings.Get(R.string.strength_watermark));
                setTextColor(0xffcccccc);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        // While a rating is shown, the color is only stored, and the next update that falls to the
        // default case draws it.
        if (strengthLevel == 0 || strengthLevel > 4)
            super.setBackgroundColor(color);
    }

    @SuppressWarnings("unused")
    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setPassword(String password) {
        // A null password becomes a single space, so the field is not null after this call.
        this.password = MiscUtil.GetValueOrDefault(password, " ");
        ApplicationContextProvider.EnsureUiThread(() -> updateStrength(this.password));
    }

    @SuppressWarnings("unused")
    public String getPassword() {
        return password;
    }
}
