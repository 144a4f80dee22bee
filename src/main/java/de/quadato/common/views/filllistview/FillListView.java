/*
 * A vertical view that lets the user pick a subset of a set of items, with one row for each picked
 * item. It keeps three lists: allItems holds every choosable item, unselectedItems holds those not
 * yet picked (both sorted by a comparator), and selectedItems holds the picks in the order they
 * were made. The methods that change these lists do so inside a block synchronized on the selected
 * list's synchronizing object. Each row is a FillListViewRow placed in contentLayout at the same
 * index as its item in selectedItems, and it reports deletions and value swaps back through
 * onDeleted and valueChanged. Changes made through the add button, a row or setSelection are
 * reported to the OnSelectionChangedListener with the selection before and after.
 */
package de.quadato.common.views.filllistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.R;
import de.quadato.common.collections.Comparators;
import de.quadato.common.collections.SortedList;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.collections.concurrency.LockableList;
import de.quadato.common.threading.Predicate;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.DebugUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.views.busylayout.BusyLayout;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * A view, that allows adding elements to a list and eventually removing it.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class FillListView extends LinearLayout implements FillListViewRow.OnItemChanged, View.OnClickListener {
    /**
     * Abstract interface, that is called, when the selection of an item is changed.
     */
    public interface OnSelectionChangedListener {
        /**
         * Method, called when the selection of items changed.
         * @param view The FillListView itself.
         * @param before All elements, that have been selected before.
         * @param after All elements, that are selected now.
         */
        void onSelectionChanged(@NonNull FillListView view, @NonNull List<Object> before, @NonNull List<Object> after);
    }

    // Adapts a typed comparator to the Object lists by casting both arguments to T without a
    // check, so the lists must hold only elements of T.
    @SuppressWarnings({"WeakerAccess", "unused"}) // Intended to be public api
    public static class GenericComparator<T> implements Comparator<Object> {
        public final Comparator<T> comparator;

        public GenericComparator(Comparator<T> comparator) {
            this.comparator = comparator;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return comparator.compare((T) o1, (T) o2);
        }
    }

    // Default ordering: it compares the toString texts of both objects with the string comparator
    // and treats null as an empty string, so distinct objects with equal text compare as equal.
    public static class FallbackComparator implements Comparator<Object> {
        @Override
        public int compare(Object o1, Object o2) {
            String s1 = "";
            String s2 = "";
            if (o1 != null)
                s1 = o1.toString();
            if (o2 != null)
                s2 = o2.toString();
            return Comparators.StringComparator.compare(s1, s2);
        }
    }
    public View addRowLayout;
    public BusyLayout busyLayout;
    @SuppressWarnings("FieldCanBeLocal")
    public boolean busy = true;
    public LinearLayout contentLayout;
    public TextView addItemText;

    @SuppressWarnings("unchecked") // User has to take care.
    public static final Comparator<Object> DEFAULT_COMPARATOR = new FallbackComparator();
    @SuppressWarnings("unchecked")
    public SortedList<Object> allItems;
    // The picked items in pick order. An item's index here is also the index of its row in
    // contentLayout, and this list's synchronizing object guards all three lists.
    public LockableList<Object> selectedItems;
    // Items of allItems that are not currently selected. Each row receives this list to fill its
    // spinner.
    public SortedList<Object> unselectedItems;

    public OnSelectionChangedListener selectionChangedListener;

    public FillListView(Context context) {
        this(context, null);
    }

    public FillListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FillListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);

        // initViews must come before readAttributes, because the text attribute is written into
        // addItemText, which only exists after inflating.
        initViews(context);
        readAttributes(context, attrs);
    }

    /**
     * Tries to add the first unselected object to the list of selected objects.
     * @return true, if an object could successfully be added to the list.
     */
    public boolean addItemToSelection() {
        boolean result = false;
        // Nothing happens when every item is already selected or the set is empty.
        if (allItems.size() > 0 && unselectedItems.size() > 0) {
            Object o;
            synchronized (selectedItems.getSynchronizingObject()) {
                // Takes the first element of the sorted unselected list, which is the lowest by
                // the comparator. It is appended to the selection and its row is added at the end,
                // so row index and selection index stay equal.
                o = unselectedItems.get(0);
                if (unselectedItems.remove(o)) {
                    selectedItems.add(o);
                    addRow(o);
                    refreshLayout();
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Method, that adds a new row for the corresponding object to the layout.
     * @param item The item, to be added to the view.
     */
    public final void addRow(Object item) {
        FillListViewRow row = new FillListViewRow(getContext(), item, unselectedItems);
        row.setItemChangedListener(this);
        contentLayout.addView(row);
    }

    public final void onAddButtonClicked() {
        synchronized (selectedItems.getSynchronizingObject()) {
            // Taken before the change and under the same lock. The listener runs only when an item
            // was actually added, and it runs while the lock is held.
            List<Object> before = CollectionsUtil.GetReadOnlyList(this.selectedItems);
            if (this.addItemToSelection() && this.selectionChangedListener != null) {
                List<Object> after = CollectionsUtil.GetReadOnlyList(this.selectedItems);
                this.selectionChangedListener.onSelectionChanged(this, before, after);
            }
        }
        refreshLayout();
        postInvalidate();
    }

    public final void replaceSelectedItem(Object oldItem, Object newItem) {
        synchronized (selectedItems.getSynchronizingObject()) {
            // Both checks use equals, but the replacement below needs the very instance passed as
            // oldItem.
            if (unselectedItems.contains(newItem) && selectedItems.contains(oldItem)) {
                List<Object> before = CollectionsUtil.GetReadOnlyList(selectedItems);
                if (unselectedItems.remove(newItem)) {
                    int index = indexOfInstance(oldItem);
                    // Only the same instance as oldItem, not just an equal one, is replaced.
                    // Otherwise newItem goes back to the unselected list.
                    if (index == -1) {
                        unselectedItems.add(newItem);
                    } else {
                        // Replaced in place at the same index, so the row that reported the change
                        // stays aligned. That row updates its own item and text after this call
                        // returns.
                        selectedItems.remove(index);
                        selectedItems.add(index, newItem);
                        unselectedItems.add(oldItem);

                        if (this.selectionChangedListener != null) {
                            List<Object> after = CollectionsUtil.GetReadOnlyList(this.selectedItems);
                            this.selectionChangedListener.onSelectionChanged(this, before, after);
                        }
                    }
                }
            }
        }
        refreshLayout();
        postInvalidate();
    }

    public final void deselectItem(Object item) {
        synchronized (selectedItems.getSynchronizingObject()) {
            // The listener fires only when removeItemFromSelection actually removed an item.
            List<Object> before = CollectionsUtil.GetReadOnlyList(selectedItems);
            if (removeItemFromSelection(item) && this.selectionChangedListener != null) {
                List<Object> after = CollectionsUtil.GetReadOnlyList(selectedItems);
                this.selectionChangedListener.onSelectionChanged(this, before, after);
            }
        }
        refreshLayout();
        postInvalidate();
    }

    /* Getters */

    /**
     * Method to retrieve all elements, that are able to be selected.
     * @param <T> The type of elements, to be retrieved.
     * @return All possible elements.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getItems() {
        // toList supplies the sorted items. The cast to List<T> is unchecked and does not check
        // individual elements.
        return CollectionsUtil.GetReadOnlyList((List<T>) allItems.toList());
    }

    /**
     * Method to retrieve all selected elements.
     * @return The elements, that are currently selected.
     */
    public List<?> getSelected() {
        return CollectionsUtil.GetReadOnlyList(selectedItems);
    }

    @SuppressWarnings("unchecked")
    public final void initViews(Context context) {
        this.allItems = new SortedList<>(DEFAULT_COMPARATOR);
        this.unselectedItems = new SortedList<>(DEFAULT_COMPARATOR);
        this.selectedItems = new ConcurrentArrayList<>();

        // Inflates the layout into this view. findViewById returns null for ids the layout lacks,
        // so the button is null-checked before use.
        inflate(context, R.layout.filllistview, this);

        this.busyLayout = findViewById(R.id.bulView);
        this.contentLayout = findViewById(R.id.content);
        this.addItemText = findViewById(R.id.txtAddItemText);
        this.addRowLayout = findViewById(R.id.addRowLayout);

        LinearButtonLayout buttonLayout = findViewById(R.id.btlAdd);
        if (buttonLayout != null) {
            buttonLayout.setOnClickListener(this);
        }
    }

    public boolean isBusy() {
        return this.busy;
    }

    public boolean isEmpty() {
        // False when allItems is null, and true only for a list that exists but has no items.
        return this.allItems != null && this.allItems.size() == 0;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the view is disabled.
        if (v.getId() == R.id.btlAdd && this.isEnabled()) {
            this.onAddButtonClicked();
        }
    }

    @Override
    public void onDeleted(@NonNull FillListViewRow shiftChangeRow, @NonNull Object oldValue) {
        // A deleted row's item goes back to the unselected list through the normal deselect path,
        // so the listener is notified.
        this.deselectItem(oldValue);
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FillListView);

        try {
            String text = array.getString(R.styleable.FillListView_android_text);
            if (text != null) {
                this.setText(text);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        } finally {
            array.recycle();
        }
    }

    public boolean removeItemFromSelection(Object obj) {
        boolean result = false;
        // Membership is checked with equals in allItems, but removal needs the same instance in
        // selectedItems. An equal but different object makes this return false.
        if (obj != null && this.allItems.contains(obj)) {
            synchronized (this.selectedItems.getSynchronizingObject()) {
                int index = indexOfInstance(obj);
                if (index != -1) {
                    this.selectedItems.remove(index);
                    this.unselectedItems.add(obj);
                    // Relies on the row at this index belonging to the selected item at the same
                    // index. addItemToSelection, replaceSelectedItem and refreshRows keep that
                    // match.
                    contentLayout.removeViewAt(index);
                    refreshLayout();
                    result = true;
                }
            }
        }
        return result;
    }

    // Identity search: it uses == rather than equals, so equal but distinct objects are told
    // apart. Returns -1 when the object is absent.
    private int indexOfInstance(Object obj) {
        for (int i = 0; i < this.selectedItems.size(); i++) {
            if (this.selectedItems.get(i) == obj) {
                return i;
            }
        }
        return -1;
    }

    @UiThread
    public View[] getRows() {
        int childCount = this.contentLayout.getChildCount();
        View[] result = new View[childCount];
        for (int i = 0; i < childCount; i++) {
            result[i] = this.contentLayout.getChildAt(i);
        }
        return result;
    }

    @UiThread
    public final void refreshRows() {
        synchronized (selectedItems.getSynchronizingObject()) {
            // Rebuilds every row from selectedItems in order, which restores the index match
            // between rows and items.
            contentLayout.removeAllViews();
            for (Object obj : selectedItems) {
                addRow(obj);
            }
        }
        refreshLayout();
        postInvalidate();
    }

    public final void refreshLayout() {
        if (addRowLayout != null) {
            // The add row shows only when an item is left to add and the view is not busy. For
            // example, 3 items that are all selected give GONE.
            if (this.allItems.size() > 0 && this.unselectedItems.size() > 0 && !this.isBusy()) {
                this.addRowLayout.setVisibility(VISIBLE);
            } else {
                this.addRowLayout.setVisibility(GONE);
            }
        }

        if (ApplicationContextProvider.IsDebugable()) {
            DebugUtil.LogArray(this.selectedItems.toArray(), "Selected");
        }

        this.busyLayout.setVisibility(GONE);
        // Setting the same layout params again makes contentLayout request a new layout.
        // busyLayout is hidden during that call and is left VISIBLE afterwards.
        this.contentLayout.setLayoutParams(this.contentLayout.getLayoutParams());
        this.busyLayout.setVisibility(VISIBLE);
    }

    public void setBusy(boolean value) {
        if (this.busyLayout != null) {
            this.busyLayout.setBusy(value);
        }
        // The flag is stored after busyLayout has been told, and refreshLayout then re-evaluates
        // the add row's visibility with the new flag.
        this.busy = value;
        this.refreshLayout();
    }

    public <T> void setItems(List<T> value, @Nullable final Comparator<T> comparator) {
        Objects.requireNonNull(value, "value");
        // Copies the elements into an Object array so they can feed the Object-typed sorted lists.
        Object[] filtered = new Object[value.size()];
        for (int i = 0; i < filtered.length; ++i) {
            filtered[i] = value.get(i);
        }
        List<Object> filteredList = Arrays.asList(filtered);
        // Without a comparator, the copy goes to setItems with the default ordering.
        if (comparator == null)
            this.setItems(filteredList);
        else {
            synchronized (this.selectedItems.getSynchronizingObject()) {
                this.allItems = new SortedList<>(filtered, new GenericComparator<>(comparator));
                this.unselectedItems = new SortedList<>(filtered, new GenericComparator<>(comparator));
                this.selectedItems.clear();
            }
        }
    }

    /**
     * Method for setting all elements, that are able to be selected.
     * @param value The elements, that are able to be selected.
     */
    public void setItems(List<Object> value) {
        Objects.requireNonNull(value, "value");
        synchronized (this.selectedItems.getSynchronizingObject()) {
            // Both sorted lists are built from the same input and the selection is emptied, so
            // after this call every item counts as unselected.
            this.allItems = new SortedList<>(value, DEFAULT_COMPARATOR);
            this.unselectedItems = new SortedList<>(value, DEFAULT_COMPARATOR);
            this.selectedItems.clear();
        }
    }

    public void setSelection(List<?> items) {
        if (items != null) {
            // Taken before the lock. The listener is called only after the lock is released and
            // the rows are rebuilt.
            final List<Object> before = CollectionsUtil.GetReadOnlyList(this.selectedItems);
            synchronized (this.selectedItems.getSynchronizingObject()) {
                // Starts from a full reset, with every item unselected and none selected.
                unselectedItems.clear();
                unselectedItems.addAll(allItems.toList());
                selectedItems.clear();

                // Null entries, duplicates and items not in allItems are dropped. For example, the
                // input [a, a, null, x] with x unknown selects only a.
                for (Object obj : CollectionsUtil.Where(CollectionsUtil.Distinct(items), new Predicate<Object>() {
                    @Override
                    public boolean evaluate(Object object) {
                        return object != null && allItems.contains(object);
                    }
                })) {
                    if (allItems.contains(obj)) {
                        // The remove call guards once more against selecting the same item twice.
                        if (unselectedItems.remove(obj)) {
                            selectedItems.add(obj);
                        }
                    }
                }
            }
            // The whole selection may have changed, so every row is rebuilt. refreshRows is marked
            // for the UI thread, which makes this call a UI-thread call as well.
            this.refreshRows();

            // Fire event
            if (this.selectionChangedListener != null) {
                List<Object> after = CollectionsUtil.GetReadOnlyList(this.selectedItems);
                this.selectionChangedListener.onSelectionChanged(this, before, after);
            }
        }
    }

    /**
     * Method to declare the text, that'll be displayed inside the add item button/
     * @param value The new text.
     */
    public void setText(String value) {
        if (this.addItemText != null) {
            this.addItemText.setText(MiscUtil.GetValueOrDefault(value, ""));
        }
    }

    /**
     * Method for setting the {@link OnSelectionChangedListener}.
     * @param listener The listener, that should be set.
     */
    public void setSelectionChangedListener(OnSelectionChangedListener listener) {
        this.selectionChangedListener = listener;
    }

    @Override
    public void valueChanged(@NonNull FillListViewRow shiftChangeRow, @NonNull Object oldValue, @NonNull Object newValue) {
        // A row picked a new value, and it is swapped into the selection at the old item's
        // position. Picking the row's current item again changes nothing, because that item is not
        // in the unselected list.
        this.replaceSelectedItem(oldValue, newValue);
    }
}
