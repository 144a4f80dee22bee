/*
 * Contract for keeping wizard page fields in a shared Bundle: set or read that bundle, save a
 * fragment's marked fields into it, and restore them later.
 */
package de.quadato.common.wizard.persistence;

import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

@Keep
public interface ContextManager {

    void setContext(@NonNull Bundle bundle);

    @NonNull Bundle getContext();

    void persistPageContext(@NonNull Fragment fragment);

    void loadPageContext(@NonNull Fragment fragment);
}
