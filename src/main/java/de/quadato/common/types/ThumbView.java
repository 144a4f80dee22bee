/*
 * Lets a view report whether its thumb is shown and toggle it.
 */
package de.quadato.common.types;

public interface ThumbView
	{
	boolean isThumbShown ();
	void setShowThumb(final boolean show);
	}
