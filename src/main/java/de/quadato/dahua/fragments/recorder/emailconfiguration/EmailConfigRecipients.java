/*
 * Exposes the shared recipient list to data binding as a read-only observable view, together with
 * an item binding for each row, and forwards a row selection to a single OnClick listener.
 */
package de.quadato.dahua.fragments.recorder.emailconfiguration;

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
	public final ItemBinding<String> itemBinding;
	public OnClick clickListener;

	public EmailConfigRecipients(DiffObservableList<String> recipients) {
		items = CollectionsUtil.GetReadOnlyObservableList(recipients);
		// Each row gets its recipient string and, as an extra variable, this model, so a row can
		// call select.
		itemBinding = ItemBinding.<String>of(BR.recipient, R.layout.recorder_email_configuration_recipient_row).bindExtra(BR.recipients, this);
	}

	public void select(String recipient) {
		// Does nothing if no listener is set or the recipient is null; otherwise the listener
		// decides what a click does, and EmailConfig removes that entry.
		if(clickListener != null && recipient != null) {
			clickListener.onStatusClick(recipient);
		}
	}

	@Override
	public boolean areItemsTheSame(String oldItem, String newItem) {
		return Objects.equals(oldItem, newItem);
	}

	@Override
	public boolean areContentsTheSame(String oldItem, String newItem) {
		// An identical reference or equal text counts as the same content.
		return oldItem == newItem || oldItem.equals(newItem);
	}

	@Bindable
	@NonNull
	public ItemBinding<String> getItemBinding() {
		return itemBinding;
	}

	@Bindable
	@NonNull
	public ReadOnlyObservableList<String> getItems() {
		return items;
	}

	/**
	 * Holds a single listener, so a later call replaces the earlier one; passing null turns off
	 * select.
	 */
	public void setOnClickListener(OnClick listener) {
		this.clickListener = listener;
	}

	public interface OnClick {
		void onStatusClick(@NonNull String name);
	}
}
