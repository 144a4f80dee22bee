package de.quadato.common.views.colortextview;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view whose text is put together from parts of different colours: clearText, then
 * addTextColor for each part, then apply shows them one after the other.
 */
public class ColorTextView extends AppCompatTextView {

    /**
     * The parts added since the last clearText, shown by the next apply.
     */
    public final SpannableStringBuilder parts = new SpannableStringBuilder();

    public ColorTextView(Context context) {
        super(context);
    }

    public ColorTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Appends text in the given colour; it shows with the next {@link #apply()}. A null text adds
     * nothing.
     */
    public void addTextColor(@Nullable String text, @ColorInt int color) {
        if (text != null && !text.isEmpty()) {
            final int start = parts.length();
            parts.append(text);
            parts.setSpan(new ForegroundColorSpan(color), start, parts.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Shows the parts added since the last clearText.
     */
    public void apply() {
        setText(new SpannableStringBuilder(parts));
    }

    /**
     * Drops the added parts and empties the shown text.
     */
    public void clearText() {
        parts.clear();
        parts.clearSpans();
        setText("");
    }
}
