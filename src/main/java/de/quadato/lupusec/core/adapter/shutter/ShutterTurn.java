package de.quadato.lupusec.core.adapter.shutter;

/**
 * Interface for a shutters supporting turn to degree
 */
public interface ShutterTurn {

	/**
	 * The time to turn the shutter
	 *
	 * @return The turn time
	 */
	float getTurnTime();
}
