package de.quadato.dahua.fragments.recorder.emailconfiguration;

import de.quadato.common.collections.databinding.DiffObservableList;

import java.util.Objects;

class RecipientsCallback implements DiffObservableList.Callback<String> {
	/**
	 * Holds no state, so one shared instance serves every list.
	 */
	public static final DiffObservableList.Callback<String> callback = new RecipientsCallback();

	public RecipientsCallback() {
	}

	@Override
	public boolean areItemsTheSame(String oldItem, String newItem) {
		return Objects.equals(oldItem, newItem);
	}

	/**
	 * Once two items are the same string, their contents already match, so this always returns
	 * true.
	 */
	@Override
	public boolean areContentsTheSame(String oldItem, String newItem) {
		// As the item itself is a string, the items determine the contents is the same
		return true;
	}
}
