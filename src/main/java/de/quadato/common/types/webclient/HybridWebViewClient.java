/*
 * Declares a web view client that can switch to another client on demand. An optional listener is
 * told before and after each switch, receiving the new client and the previous one as a JsiOwner.
 */
package de.quadato.common.types.webclient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.profile.Profile;

public interface HybridWebViewClient extends JsiOwner {
//region INTERFACE

    interface OnClientChangeListener {

        void onAfterClientChange(@NonNull HybridWebViewClient client, @Nullable JsiOwner prevClient);

        void onBeforeClientChange(@NonNull HybridWebViewClient client, @Nullable JsiOwner prevClient);
    }
//endregion

//region LIFECYCLE

    void changeClient();

    boolean hasToChangeClient();

    void setClientChangeListener(@Nullable OnClientChangeListener listener);

    Profile getProfile();

//endregion
}
