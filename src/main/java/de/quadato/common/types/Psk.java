/*
 * Declares a getter and setter for a single string property, psk.
 */
package de.quadato.common.types;

public interface Psk {
    String getPsk();
    void setPsk(String value);
}
