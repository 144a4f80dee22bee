/*
 * Maps minimum firmware versions to adapter classes and instantiates the best match for a
 * requested firmware. registerAdapter reads a class's MinimumXT2Firmware and MinimumXT3Firmware
 * annotations and stores the class under each parsed version. createAdapter then picks the highest
 * stored version that is not newer than the requested one and builds that class with the given
 * code. Subclasses fill the map from their constructors, so registration happens before any
 * createAdapter call on them.
 */
package de.quadato.lupusec.core.adapter;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.collections.concurrency.ConcurrentLinkedHashMap;
import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.types.profile.FirmwareVersion;
import de.quadato.common.util.MiscUtil;

import java.lang.annotation.AnnotationFormatError;

abstract class ParametrizedAdapterFactory<T extends IAdapter> {

    /**
     * Registry keyed by parsed minimum version; one class can appear under two keys, one per
     * annotation.
     */
    public final ConcurrentLinkedHashMap<FirmwareVersion, Class<? extends T>> adapterClasses = new ConcurrentLinkedHashMap<>();

    public ParametrizedAdapterFactory() {}

    public T createAdapter(FirmwareVersion version, String code) {
        FirmwareVersion best = FirmwareVersion.Zero();
        T adapter = null;

        FirmwareVersion nearestFirmware = null;

        for (FirmwareVersion firmwareVersion : adapterClasses.keySet()) {
            // Keeps the newest key not above version; e.g. keys v1 < v2 < v3 with a request
            // between v2 and v3 yield v2.
            if (firmwareVersion.isOlderOrEquals(version) && firmwareVersion.isNewerOrEquals(best)) {
                best = firmwareVersion;

                // store the maximum compatibility
                nearestFirmware = best;
            }
        }

        // Null when every key is newer than the requested version, in which case the method
        // returns null instead of an adapter.
        if (nearestFirmware != null) {
            @SuppressWarnings("unchecked") Class<T> adapterClass = (Class<T>) adapterClasses.get(nearestFirmware);

            if (adapterClass != null) {
                adapter = MiscUtil.Instantiate(adapterClass, code);
            }
        }
        return adapter;
    }

    public final void registerAdapter(Class<? extends T> annotatedClass) {
        if (annotatedClass == null) {
            throw new IllegalArgumentException("Parameter: \"annotatedClass \" must not be <null>.");
        }

        // A class needs at least one of the two annotations; a class carrying both is stored under
        // both versions.
        if (!annotatedClass.isAnnotationPresent(MinimumXT2Firmware.class)
                && !annotatedClass.isAnnotationPresent(MinimumXT3Firmware.class)) {
            throw new IllegalArgumentException("Adapterclasses have to be annotated by at least one MinimumFirmware.");
        }
        MinimumXT2Firmware minimumFirmwareAnnotationXT2 = annotatedClass.getAnnotation(MinimumXT2Firmware.class);
        if (minimumFirmwareAnnotationXT2 != null) {
            final String firmware = minimumFirmwareAnnotationXT2.value();
            final FirmwareVersion firmwareVersion = FirmwareVersion.Parse(firmware);

            // An unparsable annotation value aborts registration with an error before anything is
            // stored.
            if (firmwareVersion == null) {
                throw new AnnotationFormatError("Invalid value specified by MinimumFirmware-annotation: " + firmware);
            }

            if (ApplicationContextProvider.IsDebugable()) {
                new StringBuilder().append("Registered class \"").append(annotatedClass.getSimpleName()).append("\" for firmware: ").append(firmware);
            }
            adapterClasses.put(firmwareVersion, annotatedClass);
        }

        MinimumXT3Firmware minimumFirmwareAnnotationXT3 = annotatedClass.getAnnotation(MinimumXT3Firmware.class);
        if (minimumFirmwareAnnotationXT3 != null) {
            final String firmware = minimumFirmwareAnnotationXT3.value();
            final FirmwareVersion firmwareVersion = FirmwareVersion.Parse(firmware);

            if (firmwareVersion == null) {
                throw new AnnotationFormatError("Invalid value specified by MinimumFirmware-annotation: " + firmware);
            }

            if (ApplicationContextProvider.IsDebugable()) {
                new StringBuilder().append("Registered class \"").append(annotatedClass.getSimpleName()).append("\" for firmware: ").append(firmware);
            }
            adapterClasses.put(firmwareVersion, annotatedClass);
        }
    }

}
