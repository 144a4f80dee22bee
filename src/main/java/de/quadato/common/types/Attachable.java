/*
 * Notification pair, onAttach and onDetach, for objects that can be attached and detached.
 */
package de.quadato.common.types;

public interface Attachable {

    void onAttach();

    void onDetach();

}
