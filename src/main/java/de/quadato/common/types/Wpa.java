package de.quadato.common.types;

/**
 * Implementations report only which WPA version they use.
 */
public interface Wpa {
    int getWpaVersion();
}
