/*
 * Gives fixed answers for any module registrar: isEnabled always returns true, and resetModules
 * does nothing.
 */
package de.quadato.lupusec;

import de.quadato.common.ModuleRegistrar;

public final class ModuleRegistrarHelper {

    public static boolean isEnabled(final ModuleRegistrar instance) {
        return true;
    }

    public static void resetModules(final ModuleRegistrar instance) {
    }
}
