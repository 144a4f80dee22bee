package de.quadato.common.types;

/**
 * Implemented by types that can report a Uid string.
 */
public interface UidCapable
	{
	/**
	 * @return The Uid.
	 */
	String getUid();
	}
