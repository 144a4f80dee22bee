/*
 * Turns a list item into the styled text a popup row shows.
 */
package de.quadato.common.views.popup;

import android.text.Spannable;

public interface AdapterTextFormatter<T>
{
	Spannable format(T object);
}
