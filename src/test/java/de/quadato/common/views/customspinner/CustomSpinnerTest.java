/*
 * Builds a CustomSpinner in an AppCompat-themed context and counts calls to its inverse binding
 * listener. SetIndexSilently moves the selection to 2 without a call, while setSelectedIndex(1)
 * makes exactly one. The dropdown adapter leaves out the selected item, and getItems keeps all of
 * them. A second test checks that an index of -1 survives a new item list.
 */
package de.quadato.common.views.customspinner;

import static org.junit.Assert.assertEquals;

import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.quadato.common.views.nicespinner.SpinnerBaseAdapter;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/** Two-way binding of the selected index, and the dropdown leaving out the selected item. */
@RunWith(RobolectricTestRunner.class)
public class CustomSpinnerTest {

    @Test
    public void indexChangesReachTheBindingUnlessSetSilently() {
        final CustomSpinner spinner = new CustomSpinner(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light));
        spinner.setItems(new String[]{"none", "alarm", "status"});
        final AtomicInteger changes = new AtomicInteger();
        // Each call reports a change to the binding; the counter stands for how often the binding
        // would read the index.
        CustomSpinner.SetInverseBindingListener(spinner, changes::incrementAndGet);

        CustomSpinner.SetIndexSilently(spinner, 2);
        assertEquals(2, CustomSpinner.GetIndex(spinner));
        assertEquals(0, changes.get());

        spinner.setSelectedIndex(1);
        assertEquals(1, changes.get());
        // The dropdown's omission does not change the spinner's own list.
        assertEquals(Arrays.asList("none", "alarm", "status"), spinner.getItems());

        final SpinnerBaseAdapter<?> dropDown = (SpinnerBaseAdapter<?>) spinner.getAdapter();
        // With "alarm" selected at index 1, the dropdown shows the other two, in order.
        assertEquals(2, dropDown.getCount());
        assertEquals("none", dropDown.getItem(0));
        assertEquals("status", dropDown.getItem(1));
    }

    @Test
    public void newItemsLeaveASpinnerWithNothingSelectedUnselected() {
        final CustomSpinner spinner = new CustomSpinner(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light));
        spinner.setItems(new String[]{"none", "alarm"});
        spinner.setSelectedIndex(-1);
        // The new list must not select its first item on a spinner that had nothing selected.
        spinner.setItems(new String[]{"none", "alarm", "status"});
        assertEquals(-1, CustomSpinner.GetIndex(spinner));
    }
}
