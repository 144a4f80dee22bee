package de.quadato.common.collections.databinding;

import androidx.databinding.ObservableField;

/**
 * A text that data binding observes.
 */
public class ObservableString extends ObservableField<String> {
	public ObservableString() {
		super();
	}

	public ObservableString(String value) {
		super(value);
	}
}
