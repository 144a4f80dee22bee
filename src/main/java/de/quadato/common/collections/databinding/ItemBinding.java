package de.quadato.common.collections.databinding;

import android.util.SparseArray;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

/**
 * Tells a list adapter which layout shows an item and which binding variables receive the item
 * and any extra values, e.g. {@code ItemBinding.<Item>of(BR.item, R.layout.row).bindExtra(BR.owner, this)}.
 */
public final class ItemBinding<T> {
	private final int variableId;
	@LayoutRes
	private final int layoutRes;
	private final SparseArray<Object> extras = new SparseArray<>();

	private ItemBinding(int variableId, @LayoutRes int layoutRes) {
		this.variableId = variableId;
		this.layoutRes = layoutRes;
	}

	@NonNull
	public static <T> ItemBinding<T> of(int variableId, @LayoutRes int layoutRes) {
		return new ItemBinding<>(variableId, layoutRes);
	}

	/**
	 * Binds the value to the variable in every item's layout as well.
	 */
	@NonNull
	public ItemBinding<T> bindExtra(int variableId, Object value) {
		extras.put(variableId, value);
		return this;
	}

	public int variableId() {
		return variableId;
	}

	@LayoutRes
	public int layoutRes() {
		return layoutRes;
	}

	/**
	 * The same binding in the form the adapters of bindingcollectionadapter2 take.
	 */
	@NonNull
	public me.tatarka.bindingcollectionadapter2.ItemBinding<T> toAdapterBinding() {
		final me.tatarka.bindingcollectionadapter2.ItemBinding<T> binding =
				me.tatarka.bindingcollectionadapter2.ItemBinding.of(variableId, layoutRes);
		for (int i = 0; i < extras.size(); i++) {
			binding.bindExtra(extras.keyAt(i), extras.valueAt(i));
		}
		return binding;
	}
}
