/*
 * Builds the AdapterFactory for IFirmwareCheckAdapter, registering
 * FirmwareCheckAdapterAdapter_2_18N as its only class through the inherited registerClass call.
 */
package de.quadato.lupusec.core.adapter;

import de.quadato.lupusec.core.adapter.firmwareCheck.FirmwareCheckAdapterAdapter_2_18N;
import de.quadato.lupusec.core.adapter.firmwareCheck.IFirmwareCheckAdapter;

class FirmwareCheckAdapterFactory extends AdapterFactory<IFirmwareCheckAdapter> {

    public FirmwareCheckAdapterFactory() {
        registerClass(FirmwareCheckAdapterAdapter_2_18N.class);
    }

}
