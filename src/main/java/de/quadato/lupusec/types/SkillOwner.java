/*
 * Marks a sensor that can supply its non-null SensorProfile of skills.
 */
package de.quadato.lupusec.types;

import androidx.annotation.NonNull;

import de.quadato.common.types.ISensor;
import de.quadato.lupusec.core.SensorProfile;

public interface SkillOwner extends ISensor {
    @NonNull SensorProfile getSkills();
}
