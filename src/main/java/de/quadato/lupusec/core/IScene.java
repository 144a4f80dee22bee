/*
 * Contract for a runnable scene identified by a name and an index.
 */
package de.quadato.lupusec.core;

import androidx.annotation.NonNull;

public interface IScene {
    void execute();

    @NonNull
    String getName();

    int getIndex();
}
