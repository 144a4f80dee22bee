package de.quadato.common.types;

import java.io.Serializable;

/**
 * Picture settings of a camera. An implementation implements the nested interfaces of the
 * settings its camera has.
 */
public interface ImageQuality extends Serializable {
	interface Brightness {
		int getBrightness();

		void setBrightness(int brightness);
	}

	interface Contrast {
		int getContrast();

		void setContrast(int contrast);
	}

	interface Saturation {
		int getSaturation();

		void setSaturation(int saturation);
	}

	interface Hue {
		int getHue();

		void setHue(int hue);
	}

	interface Sharpness {
		int getSharpness();

		void setSharpness(int sharpness);
	}
}
