/*
 * Subtype of ICellConfig that declares no members of its own.
 */
package de.quadato.common.types.profile.settings;

@SuppressWarnings("unused")
public interface ISensorConfig extends ICellConfig {
}
