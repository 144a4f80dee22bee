package de.quadato.common.views.nicespinner;

import android.text.Spannable;
import android.text.SpannableString;

/**
 * Shows each item by its toString(), without styling.
 */
public class SimpleSpinnerTextFormatter implements SpinnerTextFormatter<Object> {

    @Override
    public Spannable format(Object item) {
        return new SpannableString(String.valueOf(item));
    }
}
