package de.quadato.common.types;

/**
 * Receives the progress of an {@link AutoDiscovery}: its start, each device found, its end.
 */
public interface DiscoveryCallback {
	void onDiscoveryStarted(AutoDiscovery discovery);

	void onDeviceDiscovered(AutoDiscovery discovery, DiscoveryNode node);

	void onDiscoveryEnded(AutoDiscovery discovery);
}
