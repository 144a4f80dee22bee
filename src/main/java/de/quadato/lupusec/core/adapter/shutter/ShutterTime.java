package de.quadato.lupusec.core.adapter.shutter;

/**
 * Interface for the up and down times of a shutter.
 */
public interface ShutterTime {

	/**
	 * In seconds
	 *
	 * @return The time to close in seconds
	 */
	float getDownTime();


	/**
	 * In seconds
	 *
	 * @return The time to open in seconds
	 */
	float getUpTime();
}
