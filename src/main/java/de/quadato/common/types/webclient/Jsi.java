package de.quadato.common.types.webclient;

/**
 * Marker type whose only member is the constant Name.
 */
public interface Jsi {
    String Name = "JSI";
}
