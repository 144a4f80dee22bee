/*
 * Declares a readable and writable pressed state.
 */
package de.quadato.common.types;

public interface Pressable {
	boolean isPressed();

	void setPressed(boolean pressed);
}
