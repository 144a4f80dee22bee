/*
 * Callback that receives the container and its new checked value.
 */
package de.quadato.common.views.checkablelayout;

@SuppressWarnings({ "unused", "WeakerAccess" })
public interface OnCheckedChangeListener {
	void onCheckedChanged(CompoundViewGroup compoundViewGroup, boolean isChecked);
}
