/*
 * Contract for reading the installed and newest firmware versions, whether an update exists, and
 * starting one; either version may be null.
 */
package de.quadato.lupusec.core.adapter.firmwareCheck;

import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.types.profile.FirmwareVersion;

public interface IFirmwareCheckAdapter extends IAdapter {
    @Nullable FirmwareVersion getNewestFirmware();

    @Nullable FirmwareVersion getCurrentFirmware();

    boolean isNewFirmwareAvailable();

    void startUpdate();
}
