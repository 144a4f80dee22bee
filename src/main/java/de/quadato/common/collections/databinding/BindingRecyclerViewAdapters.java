package de.quadato.common.collections.databinding;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.AsyncDifferConfig;
import androidx.recyclerview.widget.RecyclerView;

import me.tatarka.bindingcollectionadapter2.BindingRecyclerViewAdapter;

import java.util.List;

/**
 * Binding adapters that show a list in a RecyclerView, one bound layout per item.
 */
public class BindingRecyclerViewAdapters {
	/**
	 * Sets or updates the adapter of the RecyclerView so it shows the items as the item binding
	 * says; a null binding leaves the view without an adapter.
	 */
	public static <T> void setAdapter(RecyclerView recyclerView, @Nullable ItemBinding<T> itemBinding, @Nullable List<T> items,
									  @Nullable BindingRecyclerViewAdapter<T> adapter,
									  @Nullable BindingRecyclerViewAdapter.ItemIds<? super T> itemIds,
									  @Nullable BindingRecyclerViewAdapter.ViewHolderFactory viewHolderFactory,
									  @Nullable AsyncDifferConfig<T> diffConfig) {
		if (itemBinding == null) {
			recyclerView.setAdapter(null);
			return;
		}
		me.tatarka.bindingcollectionadapter2.BindingRecyclerViewAdapters.setAdapter(recyclerView, itemBinding.toAdapterBinding(),
				items, adapter, itemIds, viewHolderFactory, diffConfig);
	}
}
