package de.quadato.common.types;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Creates the {@link ImageQuality} of one camera type.
 */
public interface ImageQualityFactory<T extends ImageQuality> {
	/**
	 * @return the quality from the values in the order the camera type defines, or null if they
	 * don't fit
	 */
	@Nullable
	T create(int... data);

	@NonNull
	T getDefault();
}
