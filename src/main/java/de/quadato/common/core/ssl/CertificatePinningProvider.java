package de.quadato.common.core.ssl;

import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.PersistentSettings;
import de.quadato.common.types.profile.Profile;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps one pinned certificate per profile. The first certificate a profile's host presents is
 * pinned (trust on first use); a different one later is a mismatch that only the registered
 * {@link DynamicPinningCallback} can accept. Pins are stored in the default preferences of
 * {@link PersistentSettings} under the profile's UUID followed by {@link #PinKeySuffix}.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class CertificatePinningProvider {

    public static final String PinKeySuffix = "PINNEDCERTIFICATE";
    public static final Object lock = new Object();
    /**
     * Pins read or written so far; a profile without an entry is looked up in the preferences.
     */
    public static final Map<UUID, X509Certificate> pinnedCertificates = new HashMap<>();

    public static volatile boolean mandatory = false;
    public static volatile boolean dynamicPinningEnabled = false;
    @Nullable
    public static volatile Profile profile;
    @Nullable
    public static volatile DynamicPinningCallback dynamicPinningCallback;

    public static void Enable() {
        if (!mandatory) {
            mandatory = true;
            SSLContextProvider.resetSslContext();
        }
    }

    public static boolean IsMandatory() {
        return mandatory;
    }

    public static boolean IsDynamicPinningEnabled() {
        return dynamicPinningEnabled;
    }

    public static void SetDynamicPinningEnabled(boolean enabled) {
        if (dynamicPinningEnabled != enabled) {
            dynamicPinningEnabled = enabled;
            SSLContextProvider.resetSslContext();
        }
    }

    /**
     * Sets the profile whose pin the dynamic checks use; null when no profile is active.
     */
    public static void SetProfile(@Nullable Profile value) {
        profile = value;
    }

    @Nullable
    public static Profile GetProfile() {
        return profile;
    }

    /**
     * Forgets the pin of the given profile, and the profile itself when it is the current one.
     */
    public static void RemoveProfile(@NonNull Profile value) {
        final UUID uid = value.getUId();
        synchronized (lock) {
            pinnedCertificates.remove(uid);
            final SharedPreferences preferences = PersistentSettings.getDefaultPreferences();
            if (preferences != null) {
                preferences.edit().remove(uid + PinKeySuffix).apply();
            }
        }
        final Profile current = profile;
        if (current != null && uid.equals(current.getUId())) {
            profile = null;
        }
    }

    /**
     * Forgets the pins of all profiles.
     */
    public static void Clear() {
        synchronized (lock) {
            pinnedCertificates.clear();
            final SharedPreferences preferences = PersistentSettings.getDefaultPreferences();
            if (preferences != null) {
                final List<String> keys = new ArrayList<>();
                for (String key : preferences.getAll().keySet()) {
                    if (key.endsWith(PinKeySuffix)) {
                        keys.add(key);
                    }
                }
                final SharedPreferences.Editor editor = preferences.edit();
                for (String key : keys) {
                    editor.remove(key);
                }
                editor.apply();
            }
        }
    }

    public static void SetDynamicPinningCallback(@Nullable DynamicPinningCallback callback) {
        dynamicPinningCallback = callback;
    }

    /**
     * Removes the callback only while it is still the registered one.
     */
    public static void RemoveDynamicPinningCallback(@Nullable DynamicPinningCallback callback) {
        synchronized (lock) {
            if (dynamicPinningCallback == callback) {
                dynamicPinningCallback = null;
            }
        }
    }

    public static boolean hasPinnedProfile() {
        return profile != null;
    }

    public static boolean hasPinnedCertificate(@NonNull UUID profileUid) {
        return getPinnedCertificate(profileUid) != null;
    }

    /**
     * Whether the current profile has a pinned certificate.
     */
    public static boolean isCertificatePinned() {
        final Profile current = profile;
        return current != null && hasPinnedCertificate(current.getUId());
    }

    /**
     * Whether the certificate is the one pinned for the current profile.
     */
    public static boolean isPinnedCertificate(@NonNull X509Certificate certificate) {
        final Profile current = profile;
        return current != null && isPinnedCertificateForProfile(current.getUId(), certificate);
    }

    public static boolean isPinnedCertificateForProfile(@NonNull UUID profileUid, @NonNull X509Certificate certificate) {
        final X509Certificate pinned = getPinnedCertificate(profileUid);
        return pinned != null && pinned.equals(certificate);
    }

    /**
     * Decides whether the certificate a host presents may be pinned for the current profile: true
     * when the profile has no pin yet or the pin is this certificate; on a mismatch the callback's
     * answer (null when another request already decided), false without callback or profile.
     */
    @Nullable
    public static Boolean matchesHostname(@NonNull String host, @NonNull X509Certificate certificate) {
        final Profile current = profile;
        if (current == null) {
            return Boolean.FALSE;
        }
        final X509Certificate pinned = getPinnedCertificate(current.getUId());
        if (pinned == null || pinned.equals(certificate)) {
            return Boolean.TRUE;
        }
        final DynamicPinningCallback callback = dynamicPinningCallback;
        if (callback == null) {
            return Boolean.FALSE;
        }
        return callback.onCertificateMismatch(host, certificate);
    }

    /**
     * Pins the certificate for the current profile, replacing an earlier pin.
     */
    public static void pinCertificate(@NonNull X509Certificate certificate) throws CertificateException {
        final Profile current = profile;
        if (current == null) {
            throw new CertificatePinningException("No profile is currently pinned.");
        }
        final UUID uid = current.getUId();
        final String encoded = Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP);
        final boolean changed;
        synchronized (lock) {
            changed = !certificate.equals(getPinnedCertificate(uid));
            pinnedCertificates.put(uid, certificate);
            final SharedPreferences preferences = PersistentSettings.getDefaultPreferences();
            if (preferences != null) {
                preferences.edit().putString(uid + PinKeySuffix, encoded).apply();
            }
        }
        final DynamicPinningCallback callback = dynamicPinningCallback;
        if (changed && callback != null) {
            callback.onNewCertificatePinned(certificate);
        }
    }

    @Nullable
    public static X509Certificate getPinnedCertificate(@NonNull UUID profileUid) {
        synchronized (lock) {
            X509Certificate pinned = pinnedCertificates.get(profileUid);
            if (pinned == null) {
                final SharedPreferences preferences = PersistentSettings.getDefaultPreferences();
                final String encoded = preferences == null ? null : preferences.getString(profileUid + PinKeySuffix, null);
                if (encoded != null) {
                    try {
                        pinned = (X509Certificate) CertificateFactory.getInstance("X.509")
                                .generateCertificate(new ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP)));
                        pinnedCertificates.put(profileUid, pinned);
                    }
                    catch (CertificateException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
            return pinned;
        }
    }
}
