package de.quadato.common.types;

/**
 * Marks the wireless settings of a device; what they hold is told by {@link Wep}, {@link Wpa} or
 * {@link Psk}.
 */
public interface IWifiSettings {
}
