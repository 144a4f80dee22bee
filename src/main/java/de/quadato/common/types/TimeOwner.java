/*
 * Exposes one long time value that each implementer supplies.
 */
package de.quadato.common.types;

public interface TimeOwner
	{
	long getTime();
	}
