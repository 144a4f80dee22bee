/*
 * One row of FillListView, showing a selected item together with a switch button and a delete
 * button. The delete button reports the row's item through OnItemChanged.onDeleted. The switch
 * button fills the spinner with the row's item followed by the shared unselected list and
 * preselects the current item. After two short delays it reattaches the selection listener and
 * clicks the spinner. A choice in the spinner is reported through valueChanged with the old and
 * new values before the row stores the new item and updates its text.
 */
package de.quadato.common.views.filllistview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.R;
import de.quadato.common.collections.SortedList;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.views.buttonlayout.LinearButtonLayout;
import de.quadato.common.views.spinner.Spinner;

import java.util.List;

/**
 * View, that represents an entry inside the {@link FillListView}.
 */
@SuppressLint("ViewConstructor")
class FillListViewRow extends LinearLayoutCompat implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    public ImageButton deleteButton;
    public TextView itemText;
    /**
     * Gets called, when a change occurs, which effects the whole View.
     */
    public interface OnItemChanged {
        /**
         * Callback method to retrieve changes.
         * @param shiftChangeRow The row, where the value has been changed.
         * @param oldValue The old, previously selected value.
         * @param newValue The newly selected value.
         */
        void valueChanged(@NonNull FillListViewRow shiftChangeRow, @NonNull Object oldValue, @NonNull Object newValue);

        /**
         * Callback method, that is called, when an item has been deleted.
         * @param shiftChangeRow The row, where the value has been changed.
         * @param oldValue The previously selected value.
         */
        void onDeleted(@NonNull FillListViewRow shiftChangeRow, @NonNull Object oldValue);
    }
    public OnItemChanged itemChangedListener;
    public Object item;
    /**
     * The owning view's unselected list, stored as the same reference. updateSpinner reads it each
     * time the spinner is rebuilt.
     */
    public final SortedList<Object> otherItems;
    public Spinner spinner;

    /**
     * The items behind the spinner positions, so position n maps to spinnerItems.get(n). Null
     * until the spinner is first filled.
     */
    public List<Object> spinnerItems;


    public FillListViewRow(Context context, Object item, SortedList<Object> otherItems) {
        super(context);
        this.setOrientation(VERTICAL);
        this.setLayoutParams(new LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT));

        this.item = item;
        this.otherItems = otherItems;

        // init needs item to be set already, because it writes the item's text.
        this.init(context);
    }

    /* Event handlers */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btlSwitch) {
            this.updateSpinner();
        } else if (v.getId() == this.deleteButton.getId()) {
            if (this.itemChangedListener != null) {
                this.itemChangedListener.onDeleted(this, this.item);
            }
        }
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (this.spinner != null) {
            Object oldValue = this.item;
            Object newValue = this.spinnerItems.get(position);
            if (this.itemChangedListener != null) {
                // The listener runs first, while this.item still holds the old value. FillListView
                // swaps the items in its own lists there.
                this.itemChangedListener.valueChanged(this, oldValue, newValue);
            }
            // For example, if the row shows a and the list holds b and c, picking position 2
            // reports (a, c) and the row then shows c.
            this.item = newValue;
            String text = "";
            if (this.item != null) {
                text = this.item.toString();
            }
            if (this.itemText != null) {
                this.itemText.setText(text);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Not implement, not interesting.
    }

    public final void updateSpinner() {
        if (this.spinner != null && this.otherItems != null) {
            List<String> items = null;
            int initialSelected = -1;
            try {
                this.spinnerItems = new ConcurrentArrayList<>();
                // The current item goes first, so indexOf normally finds it at position 0 and the
                // spinner opens on it.
                this.spinnerItems.add(this.item);
                this.spinnerItems.addAll(this.otherItems.toList(Object.class));

                initialSelected = this.spinnerItems.indexOf(this.item);

                // String.valueOf turns a null item into the text "null".
                items = CollectionsUtil.Select(this.spinnerItems, String::valueOf);
            } catch (Exception ex) {
                if (ApplicationContextProvider.IsDebugable()) {
                    ex.printStackTrace();
                }
            }
            // If building the list failed, the spinner is left as it was.
            if (items != null && initialSelected != -1) {
                // Detached so that setAdapter and setSelection do not reach onItemSelected and are
                // not reported as a user choice.
                this.spinner.setOnItemSelectedListener(null); // Remove current listener.

                ArrayAdapter<String> adapter = new ArrayAdapter<>(this.getContext(), R.layout.simple_spinner_item, items);
                adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                this.spinner.setAdapter(adapter);
                this.spinner.setSelection(initialSelected);

                // Re-attach the listener and open the dropdown once the selection has been applied.
                this.postDelayed(new SelfDisposingWeakRunnable<FillListViewRow>(this) {
                    @Override
                    public void run(@NonNull FillListViewRow target) {
                        Spinner spinner = target.spinner;
                        if (spinner != null) {
                            spinner.setOnItemSelectedListener(target);
                            spinner.postDelayed(new SelfDisposingWeakRunnable<Spinner>(target.spinner) {
                                @Override
                                public void run(@NonNull Spinner target) {
                                    // Simulates a click on the spinner once the listener is back
                                    // in place.
                                    target.performClick();
                                }
                            }, 100);
                        }
                    }
                }, 100);

            }
        }
    }

    public final void init(Context context) {
        // Inflated with attachToRoot true, so findViewById below searches the row's own children.
        LayoutInflater.from(context).inflate(R.layout.filllistview_row, this, true);
        this.setClipChildren(true);
        this.itemText = findViewById(R.id.txtItem);
        if (this.itemText != null) {
            this.itemText.setText(this.item == null ? "" : this.item.toString());
        }
        LinearButtonLayout modifyButton = findViewById(R.id.btlSwitch);
        if (modifyButton != null) {
            modifyButton.setOnClickListener(this);
        }
        this.deleteButton = findViewById(R.id.imbDelete);
        if (this.deleteButton != null) {
            this.deleteButton.setOnClickListener(this);
        }
        // May be null when the layout has no spinner. updateSpinner and onItemSelected then do
        // nothing.
        this.spinner = findViewById(R.id.spnSpinner);
    }

    /**
     * Method to register a new listener for changes on the field.
     * @param listener The listener, that should be added.
     */
    public void setItemChangedListener(OnItemChanged listener) {
        this.itemChangedListener = listener;
    }
}
