package de.quadato.common.views.customspinner;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;

import de.quadato.common.views.nicespinner.NiceSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A {@link NiceSpinner} that reports the picked item with its index, and whose selected index can
 * be bound two-way: {@link #GetIndex}, {@link #SetIndexSilently} and
 * {@link #SetInverseBindingListener}.
 */
public class CustomSpinner extends NiceSpinner {

    public interface OnItemSelectedListener<T> {
        /**
         * Called when the user picks an item from the dropdown.
         *
         * @param spinner  This spinner.
         * @param position Index of the picked item.
         * @param id       Row id of the clicked row.
         * @param item     The picked item.
         */
        void onItemSelected(CustomSpinner spinner, int position, long id, T item);
    }

    /**
     * Told whenever the selected index changes, except through setSelectedIndexSilently.
     */
    @Nullable
    public InverseBindingListener inverseBindingListener;

    public CustomSpinner(Context context) {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static int GetIndex(@NonNull CustomSpinner spinner) {
        return spinner.getSelectedIndex();
    }

    public static void SetIndexSilently(@NonNull CustomSpinner spinner, int index) {
        spinner.setSelectedIndexSilently(index);
    }

    public static void SetInverseBindingListener(@NonNull CustomSpinner spinner, @Nullable InverseBindingListener listener) {
        spinner.inverseBindingListener = listener;
    }

    @Override
    public void dispatchSelectedIndexChanged(int oldIndex, int newIndex) {
        super.dispatchSelectedIndexChanged(oldIndex, newIndex);
        if (inverseBindingListener != null) {
            inverseBindingListener.onChange();
        }
    }

    /**
     * Opens the dropdown.
     */
    public void expand() {
        showDropDown();
    }

    /**
     * Returns the items as they are shown, one text for each item.
     */
    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public List<String> getItems() {
        final List<String> texts = new ArrayList<>();
        if (items != null) {
            for (Object item : items) {
                texts.add(formatItem(item));
            }
        }
        return texts;
    }

    public <T> void setItems(@NonNull T[] items) {
        setItems(Arrays.asList(items));
    }

    @SuppressWarnings("unchecked")
    public void setOnItemSelectedListener(@Nullable OnItemSelectedListener listener) {
        setOnSpinnerItemSelectedListener(listener == null ? null
                : (parent, view, position, id) -> listener.onItemSelected(this, position, id, getItemAtPosition(position)));
    }
}
