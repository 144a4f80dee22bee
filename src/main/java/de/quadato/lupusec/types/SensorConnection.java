package de.quadato.lupusec.types;

import androidx.annotation.NonNull;

/**
 * Auflistung der verschiedenen Verbindungsarten von Sensoren.
 *
 * ZW - ZWave
 * ZB - Zigbee Extended
 * ZS - Zigbee Simple
 * RF - RF
 * RE - RF dongle
 * VF - SENSORVISION (DECT)
 * XF - CLX
 * BT - Bluetooth
 * NE - NETATMO
 * NK - NUKI
 * EX - XT3 IO
 */
public enum SensorConnection {

    ZigBee_XT2("ZB"),
    ZigBee("ZS"),
    RF("RF"),
    RF_Dongle("RE"),
    DECT("VF"),
    ZWave("ZW"),
    Climax("XF"),
    Bluetooth("BT"),
    NetAtmo("NE"),
    Nuki("NK"),
    XT3IO("EX");
    
    private final String value;
    
    SensorConnection(final String value) {
        this.value = value;
    }
    
    /**
     * Returns the two-letter code, not the constant name. For example, ZigBee_XT2 gives "ZB", so
     * callers needing the name must use name().
     */
    @NonNull
    @Override
    public String toString() {
        return value;
    }
}
