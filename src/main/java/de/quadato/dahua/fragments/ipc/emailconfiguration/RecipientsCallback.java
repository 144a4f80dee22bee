/*
 * Supplies one shared, stateless diff callback that treats two recipient strings as the same item
 * when they are equal, with nulls handled.
 */
package de.quadato.dahua.fragments.ipc.emailconfiguration;

import de.quadato.common.collections.databinding.DiffObservableList;

import java.util.Objects;

class RecipientsCallback implements DiffObservableList.Callback<String> {
	public final static DiffObservableList.Callback<String> CALLBACK;

	static {
		CALLBACK = new RecipientsCallback();
	}

	public RecipientsCallback() {}

	@Override
	public boolean areItemsTheSame(final String oldItem, final String newItem) {
		return Objects.equals(oldItem, newItem);
	}

	@Override
	public boolean areContentsTheSame(final String oldItem, final String newItem) {
		// Returns true because items already matched by equality have no further content to
		// compare.
		return true;
	}
}
