/*
 * Declares the adapter contract for listing entries, looking one up by id and sending commands
 * such as dimmer levels, switch states, shutter positions, lock actions, colours and triggers to
 * the device described by an ISensorDataSetter. The entry list is exposed as a read-only
 * collection, and the versioned sub-interfaces add further commands on top of these.
 */
package de.quadato.lupusec.core.adapter.pss;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.types.TimeSpan;
import de.quadato.lupusec.core.ISensorDataSetter;
import de.quadato.lupusec.types.DoorlockAction;

public interface IPSSAdapter extends IAdapter {

    /**
     * Constant int values shared by every implementer; nothing here states their unit or enforces
     * any order between them.
     */
    int MIN_DELAY = 500;
    int SEND_DELAY = 200;
    int DEFAULT_PSS_DELAY = 3500;
    int DOORLOCK_DELAY = 30000;
    int EXTENDED_PSS_DELAY = 7250;

    ReadOnlyCollection<? extends IPSSEntry> getList();
    IPSSEntry getEntryById(String id);

    void sendDimmer(ISensorDataSetter data, int value);
    void sendSwitch(ISensorDataSetter data, boolean onOff, @Nullable TimeSpan timeOut);
    void sendSwitch(ISensorDataSetter data, boolean onOff);
    void sendShutter(ISensorDataSetter data, int value);
    void sendShutter(ISensorDataSetter data, boolean open);
    void sendToggle(ISensorDataSetter data, @Nullable TimeSpan timeOut);
    void sendToggle(ISensorDataSetter data);
    void sendLockState(ISensorDataSetter data, DoorlockAction action);
    void sendShutterStop(ISensorDataSetter data);
    void sendColor(ISensorDataSetter data, @ColorInt int color);
    void sendColorTemperature(ISensorDataSetter data, int value);
    void sendTrigger(ISensorDataSetter data);
}
