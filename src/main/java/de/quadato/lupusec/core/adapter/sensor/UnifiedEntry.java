/*
 * Declares one entry type that combines several versioned sensor-entry interfaces with SkillOwner
 * and exposes readings as nullable wrappers, where null means the entry carries no such value;
 * SensorReader tries these getters first and parses status text only on null.
 */
package de.quadato.lupusec.core.adapter.sensor;

import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.sensor.ISensorEntry;
import de.quadato.lupusec.types.SkillOwner;

public interface UnifiedEntry extends ISensorEntry, ISensorEntry_2_18_N, ISensorEntry_3_1Q, ISensorEntry_3_2G, ISensorEntry_3_3A, ISensorEntry_3_4L, SkillOwner {
    boolean isGroup(int i);

    @Nullable
    Boolean getAutoTemperature();
    @Nullable
    Boolean getAutoTemperatureScheduleEnabled();
    @Nullable
    Float getEnergy();
    @Nullable
    boolean[] getGroups();
    @Nullable
    Integer getHumidity();
    @Nullable
    Integer getLuxLevel();
    @Nullable
    Boolean getOnOff();
    @Nullable
    Boolean getOpenClose();
    @Nullable
    Float getPower();
    @Nullable
    Float getSetpoint();
    @Nullable
    Float getTemperature();
    @Nullable
    Integer getValve();
}
