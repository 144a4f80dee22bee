/*
 * Lists light features as distinct power-of-two values so that several can be combined into one
 * bit mask.
 */
package de.quadato.lupusec.types;

public enum LightCapability {
    
    Default(1),
    EnhancedHSV(2),
    ColorLoop(4),
    CieXY(8),
    ColorTemperature(16);
    
    private final int value;
    
    LightCapability(final int value) {
        this.value = value;
    }
    
    public int getValue() {
        return value;
    }
    
}
