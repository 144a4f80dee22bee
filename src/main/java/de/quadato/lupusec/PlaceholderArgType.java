/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package de.quadato.lupusec;

public final class PlaceholderArgType {}
