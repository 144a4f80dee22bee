/*
 * Marker interface with no members; implementing types only become Serializable.
 */
package de.quadato.dahua.types;

import java.io.Serializable;

public interface IRight extends Serializable {
}
