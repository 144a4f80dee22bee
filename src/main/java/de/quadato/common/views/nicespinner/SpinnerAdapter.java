/*
 * Hands the caller's item list and the row display settings straight to SpinnerBaseAdapter, which
 * hides the selected item from the dropdown rows and pads each row's text.
 */
package de.quadato.common.views.nicespinner;

import android.content.Context;

import de.quadato.common.views.popup.PopUpTextAlignment;

import java.util.List;

/**
 * Dropdown adapter over a list of items given to {@link NiceSpinner#setItems(List)}.
 */
public class SpinnerAdapter<T> extends SpinnerBaseAdapter<T> {

    public SpinnerAdapter(Context context, List<T> items, int textColor, int backgroundSelector,
                          SpinnerTextFormatter formatter, PopUpTextAlignment alignment, int itemHeight,
                          int itemPaddingLeft, int itemPaddingTop, int itemPaddingRight, int itemPaddingBottom) {
        // SpinnerBaseAdapter keeps the four padding values and applies them to each row's text
        // view in getView; the other settings go on to PopupArrayAdapter.
        super(items, textColor, backgroundSelector, formatter, alignment, itemHeight,
                itemPaddingLeft, itemPaddingTop, itemPaddingRight, itemPaddingBottom);
    }
}
