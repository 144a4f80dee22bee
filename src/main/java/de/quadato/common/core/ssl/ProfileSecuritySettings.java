/*
 * Security settings tied to a profile that is identified by a non-null UUID.
 */
package de.quadato.common.core.ssl;

import androidx.annotation.NonNull;

import java.util.UUID;

public interface ProfileSecuritySettings extends SecuritySettings {
    @NonNull
    UUID getProfileUid();
}
