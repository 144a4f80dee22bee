/*
 * Tests single bits of a PTZ abilities mask: bit 0 for pan, bit 1 for tilt, bit 2 for zoom. A mask
 * of 5 means pan and zoom but not tilt.
 */
package de.quadato.lupusec;

import de.quadato.common.types.camera.CamView;

public final class PtzAbilityChecks
{
    public static boolean isPanSupported(CamView.PTZ ptz)
    {
        return (ptz.getPtzAbilities() & 1) != 0;
    }

    public static boolean isTiltSupported(CamView.PTZ ptz)
    {
        return (ptz.getPtzAbilities() & 2) != 0;
    }

    public static boolean isZoomSupported(CamView.PTZ ptz)
    {
        return (ptz.getPtzAbilities() & 4) != 0;
    }
}
