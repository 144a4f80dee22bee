package de.quadato.common.types;

/**
 * A scrolling view whose scrolling can be switched off, e.g. while a child takes a drag gesture.
 */
public interface EnableScrollView {
	boolean isScrollable();

	void setScrollingEnabled(boolean enabled);
}
