package de.quadato.common.views.nicespinner;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import de.quadato.common.views.popup.PopUpTextAlignment;
import de.quadato.common.views.popup.PopupArrayAdapter;

import java.util.List;

/**
 * The dropdown list of a {@link NiceSpinner}. It lists every item except the selected one, which
 * the spinner itself shows: with item 2 of 5 selected, rows 0 to 3 show items 0, 1, 3 and 4.
 * {@link #getItemInDataset(int)} reads the full list.
 */
public abstract class SpinnerBaseAdapter<T> extends PopupArrayAdapter<T> {

    public final int itemPaddingLeft, itemPaddingTop, itemPaddingRight, itemPaddingBottom;

    /**
     * Index of the selected item in the full list, or -1 when nothing is selected.
     */
    public int selectedIndex = NiceSpinner.NOTHING_SELECTED;

    public SpinnerBaseAdapter(List<T> items, int textColor, int backgroundSelector, SpinnerTextFormatter formatter,
                              PopUpTextAlignment alignment, int itemHeight, int itemPaddingLeft, int itemPaddingTop,
                              int itemPaddingRight, int itemPaddingBottom) {
        super(items, textColor, backgroundSelector, formatter, alignment, itemHeight);
        this.itemPaddingLeft = itemPaddingLeft;
        this.itemPaddingTop = itemPaddingTop;
        this.itemPaddingRight = itemPaddingRight;
        this.itemPaddingBottom = itemPaddingBottom;
    }

    @Override
    public int getCount() {
        final int count = items.size();
        return selectedIndex >= 0 && selectedIndex < count ? count - 1 : count;
    }

    @Override
    public T getItem(int position) {
        return items.get(selectedIndex >= 0 && position >= selectedIndex ? position + 1 : position);
    }

    public T getItemInDataset(int index) {
        return items.get(index);
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = super.getView(position, convertView, parent);
        ((ViewHolder) view.getTag()).textView.setPadding(itemPaddingLeft, itemPaddingTop, itemPaddingRight, itemPaddingBottom);
        return view;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    /**
     * @param textSize The text size of the rows in pixels.
     */
    public void setTextSize(float textSize) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }
}
