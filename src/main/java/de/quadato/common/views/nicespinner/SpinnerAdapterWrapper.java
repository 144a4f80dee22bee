/*
 * Copies the items of a ListAdapter into a new list and passes that list, with the row settings,
 * to SpinnerBaseAdapter. From then on, the dropdown and the selected index work on the copy.
 */
package de.quadato.common.views.nicespinner;

import android.content.Context;
import android.widget.ListAdapter;

import de.quadato.common.views.popup.PopUpTextAlignment;

import java.util.ArrayList;
import java.util.List;

/**
 * Dropdown adapter over the items of a {@link ListAdapter} given to
 * {@link NiceSpinner#setAdapter(ListAdapter)}; the items are read once, when it is created.
 */
public class SpinnerAdapterWrapper extends SpinnerBaseAdapter<Object> {

    public SpinnerAdapterWrapper(Context context, ListAdapter adapter, int textColor, int backgroundSelector,
                                 SpinnerTextFormatter formatter, PopUpTextAlignment alignment, int itemHeight,
                                 int itemPaddingLeft, int itemPaddingTop, int itemPaddingRight, int itemPaddingBottom) {
        // itemsOf runs inside the super call because nothing may run before super in a
        // constructor; it is static since the instance is not yet set up.
        super(itemsOf(adapter), textColor, backgroundSelector, formatter, alignment, itemHeight,
                itemPaddingLeft, itemPaddingTop, itemPaddingRight, itemPaddingBottom);
    }

    /**
     * Reads getItem(i) for i from 0 upward. An adapter with 3 items gives its items 0, 1 and 2 in
     * that order, and one with 0 items gives an empty list.
     */
    private static List<Object> itemsOf(ListAdapter adapter) {
        final List<Object> items = new ArrayList<>(adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }
}
