/*
 * Builds DahuaImageQuality instances either from a raw int array or with default values.
 */
package de.quadato.dahua.types;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.ImageQualityFactory;

public class DahuaImageQualityFactory implements ImageQualityFactory<DahuaImageQuality> {

	@Nullable
	@Override
	public DahuaImageQuality create(final int... data) {
		// Needs exactly four values in brightness, contrast, saturation, hue order. A null array
		// or any other length returns null instead of throwing.
		if (data == null || data.length != 4)
			return null;
		return new DahuaImageQuality(data[0], data[1], data[2], data[3]);
	}

	@NonNull
	@Override
	public DahuaImageQuality getDefault() {
		return new DahuaImageQuality(64, 64, 64, 64);
	}
}
