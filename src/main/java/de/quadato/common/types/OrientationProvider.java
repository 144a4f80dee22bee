/*
 * Declares orientation and device-class queries plus a settable force-portrait flag.
 */
package de.quadato.common.types;

public interface OrientationProvider {
	boolean isForcePortrait();

	void setForcePortrait(boolean forcePortrait);

	boolean isDefaultLandscape();

	boolean isPortrait();

	boolean isLandscape();

	boolean isMobile();
}
