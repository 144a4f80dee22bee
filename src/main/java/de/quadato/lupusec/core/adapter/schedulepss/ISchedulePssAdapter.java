/*
 * Contract for reading and editing a sensor's schedule: bit sets indexed by day, an active flag, a
 * weekly mode and two rhythm settings, each a flag with a minute count, with send pushing the
 * edited state out.
 */
package de.quadato.lupusec.core.adapter.schedulepss;

import androidx.annotation.NonNull;

import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.types.ScheduleBitSet;

public interface ISchedulePssAdapter extends IAdapter {

    ScheduleBitSet getDay(int index);

    boolean getRythmOff();

    int getRythmOffMinutes();

    boolean getRythmOn();

    int getRythmOnMinutes();

    @NonNull
    String getSensorId();

    boolean isActive();

    boolean isWeekly();

    void send();

    void setActive(boolean active);

    void setDay(int day, ScheduleBitSet bits);

    void setRythmOff(boolean timing);

    void setRythmOffMinutes(int minutes);

    void setRythmOn(boolean timing);

    void setRythmOnMinutes(int minutes);

    void setWeekly(boolean mode);
}
