/*
 * Read-only view of a scene: its number, display name and emptiness flag.
 */
package de.quadato.lupusec.core.adapter.szenes;

import androidx.annotation.NonNull;

public interface IScenesEntry {
	@NonNull	String getName();

	int getNum();

	boolean isEmpty();
}
