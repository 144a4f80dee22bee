package de.quadato.common.views.nicespinner;

import android.view.View;

/**
 * Told when the user picks an item from the dropdown of a {@link NiceSpinner}.
 */
public interface OnSpinnerItemSelectedListener {

    /**
     * @param parent   The spinner.
     * @param view     The clicked row of the dropdown.
     * @param position The index of the picked item in the spinner's items.
     * @param id       The row id of the clicked row.
     */
    void onItemSelected(NiceSpinner parent, View view, int position, long id);
}
