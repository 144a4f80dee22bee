/*
 * Resolves which Skill values a sensor has. It is a read-only collection of Skill that also gives
 * its profile groups, and its getSkills overloads take more inputs step by step: a CID, a base
 * type, global type codes and a display device type. Each overload is annotated non-null.
 */
package de.quadato.lupusec.core;

import androidx.annotation.NonNull;

import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.types.ISensor;

public interface Skills extends ReadOnlyCollection<Skill> {
    @NonNull
    public ReadOnlyCollection<ProfileGroup> getDeviceGroups();

    @NonNull
    public SensorProfile getSkills(ISensor device);

    @NonNull
    public SensorProfile getSkills(ISensor device, int cid);

    @NonNull
    public SensorProfile getSkills(ISensor device, int cid, int baseType);

    @NonNull
    public SensorProfile getSkills(ISensor device, int cid, int baseType, int[] globalTypes);

    @NonNull
    public SensorProfile getSkills(ISensor device, int cid, int baseType, int[] globalTypes, int displayDeviceType);
}
