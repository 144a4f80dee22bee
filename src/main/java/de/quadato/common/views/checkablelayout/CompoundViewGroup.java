/*
 * Contract for checkable containers that a parent can query, set, identify by id and observe
 * through a dedicated widget listener.
 */
package de.quadato.common.views.checkablelayout;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

@SuppressWarnings("unused")
public interface CompoundViewGroup {
	
	boolean isChecked();

	void setChecked(boolean checked);

	@IdRes
	int getId();

	void setOnCheckedChangeWidgetListener(@Nullable OnCheckedChangeListener onCheckedChangeListener);
}
