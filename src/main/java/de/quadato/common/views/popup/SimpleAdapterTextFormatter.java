package de.quadato.common.views.popup;

import android.text.Spannable;
import android.text.SpannableString;

/**
 * Uses each item's toString() without styling; a null item throws NullPointerException.
 */
class SimpleAdapterTextFormatter<T> implements AdapterTextFormatter<T>
{
	public SimpleAdapterTextFormatter()
	{
	}

	@Override
	public Spannable format(Object value)
	{
		return new SpannableString(value.toString());
	}
}
