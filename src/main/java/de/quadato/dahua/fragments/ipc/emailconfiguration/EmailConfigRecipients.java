/*
 * Exposes the recipient list to a data-bound row layout and turns a row tap into a call on a
 * registered OnClick listener. The list is a read-only view over the DiffObservableList given to
 * the constructor, so changes come only from the owner of that list.
 */
package de.quadato.dahua.fragments.ipc.emailconfiguration;

import androidx.annotation.NonNull;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import de.quadato.common.collections.databinding.DiffObservableList;
import de.quadato.common.collections.databinding.ItemBinding;
import de.quadato.common.collections.databinding.itembindings.ReadOnlyObservableList;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.dahua.BR;
import de.quadato.dahua.R;

import java.util.Objects;

public class EmailConfigRecipients extends BaseObservable implements DiffObservableList.Callback<String> {
	public final ReadOnlyObservableList<String> items;
	public final ItemBinding<String>            itemBinding;
	public OnClick listener;

	public EmailConfigRecipients(final DiffObservableList<String> recipients) {
		this.items       = CollectionsUtil.GetReadOnlyObservableList(recipients);
		// bindExtra passes this object to every row as the recipients variable, which lets a row
		// call select with its own address.
		this.itemBinding = ItemBinding.<String>of(BR.recipient, R.layout.ipc_email_configuration_recipient_row)
				.bindExtra(BR.recipients, this);
	}

	@Override
	public boolean areContentsTheSame(final String oldItem, final String newItem) {
		return oldItem == newItem || oldItem.equals(newItem);
	}

	@Override
	public boolean areItemsTheSame(final String oldItem, final String newItem) {
		return Objects.equals(oldItem, newItem);
	}

	/**
	 * Registers the click listener
	 */
	public void setOnClickListener(final OnClick listener) {
		this.listener = listener;
	}

	/**
	 * Binding: invoke click listener
	 */
	public void select(final String item) {
		// Taps before a listener is registered, or with a null item, are ignored.
		if(this.listener != null && item != null) {
			this.listener.onStatusClick(item);
		}
	}

	@NonNull
	@Bindable
	public ReadOnlyObservableList<String> getItems() {
		return this.items;
	}

	@NonNull
	@Bindable
	public ItemBinding<String> getItemBinding() {
		return this.itemBinding;
	}

	public interface OnClick {
		void onStatusClick(@NonNull final String recipient);
	}
}
