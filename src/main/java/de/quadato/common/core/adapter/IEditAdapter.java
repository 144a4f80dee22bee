/*
 * Adapter that also exposes a non-null sensor id and a value group.
 */
package de.quadato.common.core.adapter;

import androidx.annotation.NonNull;

public interface IEditAdapter extends IAdapter
{
	//region Public methods
	@NonNull
	String getSensorId();

	String getValueGroup();
	//endregion
}
