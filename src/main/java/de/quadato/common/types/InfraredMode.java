package de.quadato.common.types;

import androidx.annotation.NonNull;

/**
 * Infrared light mode of a camera; the value is the state index of the infrared button, and None
 * (negative) means the camera has no infrared light.
 */
public enum InfraredMode {
	None(-1),
	Off(0),
	On(1),
	Auto(2);

	private final int value;

	InfraredMode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Unknown values map to None, never to null.
	 */
	@NonNull
	public static InfraredMode FromInteger(int val) {
		switch (val) {
			case 0:
				return Off;
			case 1:
				return On;
			case 2:
				return Auto;
		}
		return None;
	}
}
