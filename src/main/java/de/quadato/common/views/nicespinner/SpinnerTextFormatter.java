package de.quadato.common.views.nicespinner;

import de.quadato.common.views.popup.AdapterTextFormatter;

/**
 * Turns a spinner item into the text shown for it, in the spinner and in its dropdown rows.
 */
public interface SpinnerTextFormatter<T> extends AdapterTextFormatter<T> {
}
