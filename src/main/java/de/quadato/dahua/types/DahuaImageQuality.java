/*
 * Mutable set of four image settings (brightness, contrast, saturation and hue), each 64 until
 * set, exposed through the ImageQuality aspect interfaces. From converts any ImageQuality, and
 * clone and the four-argument constructor copy one. equals, hashCode and toString cover all four
 * values.
 */
package de.quadato.dahua.types;

import androidx.annotation.NonNull;

import de.quadato.common.types.ImageQuality;

import java.util.Locale;
import java.util.Objects;

public final class DahuaImageQuality implements ImageQuality, ImageQuality.Brightness, ImageQuality.Contrast, ImageQuality.Hue, ImageQuality.Saturation, Cloneable {
	private static final long serialVersionUID = 87265841787543L;

	/**
	 * Copies only the aspects the source implements, so the missing ones stay 64. A null source
	 * matches no instanceof check and yields all defaults.
	 */
	public static DahuaImageQuality From(final ImageQuality quality) {
		final var result = new DahuaImageQuality();
		if (quality instanceof Brightness)
			result.brightness = ((Brightness) quality).getBrightness();
		if (quality instanceof Contrast)
			result.contrast = ((Contrast) quality).getContrast();
		if (quality instanceof Saturation)
			result.saturation = ((Saturation) quality).getSaturation();
		if (quality instanceof Hue)
			result.hue = ((Hue) quality).getHue();
		return result;
	}

	private int saturation = 64;

	private int brightness = 64;

	private int contrast = 64;

	private int hue = 64;

	public DahuaImageQuality() {}

	/**
	 * Argument order is brightness, contrast, saturation, hue, which differs from the field order;
	 * clone and DahuaImageQualityFactory.create both depend on it.
	 */
	public DahuaImageQuality(final int brightness, final int contrast, final int saturation, final int hue) {
		this.saturation = saturation;
		this.brightness = brightness;
		this.contrast = contrast;
		this.hue = hue;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj instanceof final DahuaImageQuality other)
			return Objects.equals(saturation, other.saturation) && Objects.equals(brightness, other.brightness) && Objects.equals(hue, other.hue) && Objects.equals(contrast, other.contrast);
		else
			return false;
	}

	@NonNull
	@Override
	public DahuaImageQuality clone() {
		// Builds a new instance instead of calling super.clone, so no CloneNotSupportedException
		// can occur. All fields are primitives, so the copy is fully independent.
		return new DahuaImageQuality(brightness, contrast, saturation, hue);
	}

	@Override
	public int getBrightness() {
		return brightness;
	}

	@Override
	public int getContrast() {
		return contrast;
	}

	@Override
	public int getHue() {
		return hue;
	}

	@Override
	public int getSaturation() {
		return saturation;
	}

	@Override
	public int hashCode() {
		return Objects.hash(saturation, brightness, hue, contrast);
	}

	@Override
	public void setBrightness(final int brightness) {
		this.brightness = brightness;
	}

	@Override
	public void setContrast(final int contrast) {
		this.contrast = contrast;
	}

	@Override
	public void setHue(final int hue) {
		this.hue = hue;
	}

	@Override
	public void setSaturation(final int saturation) {
		this.saturation = saturation;
	}

	@NonNull
	@Override
	public String toString() {
		// Locale.ROOT keeps plain digits; for example, the defaults give "B:64, C:64, S:64, H:64".
		return String.format(Locale.ROOT, "B:%d, C:%d, S:%d, H:%d", brightness, contrast, saturation, hue);
	}
}
