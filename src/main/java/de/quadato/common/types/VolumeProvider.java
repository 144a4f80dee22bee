package de.quadato.common.types;

/**
 * Reads and sets a float volume. setVolume returns a boolean result.
 */
public interface VolumeProvider
	{

	/**
	 * @return The current volume.
	 */
	float getVolume();

	/**
	 * Sets the volume.
	 * @param value The volume to be set.
	 */
	boolean setVolume(float value);
	}
