package de.quadato.common.types.webclient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.ConnectionMode;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.profile.Profile;

/**
 * Picks the {@link WebClient} for a profile and connection mode; the hybrid client asks it on
 * every load whether its current client is still the right one.
 */
public abstract class WebClientSelector implements Disposable {

    @Nullable
    public WebClientSelectorTarget target;

    public WebClientSelector(@NonNull WebClientSelectorTarget target) {
        if (target == null) {
            throw new IllegalArgumentException("target is null");
        }
        this.target = target;
    }

    public abstract WebClient evaluate(@NonNull Profile profile, @NonNull ConnectionMode connectionMode);

    @Override
    public void dispose() {
        target = null;
    }
}
