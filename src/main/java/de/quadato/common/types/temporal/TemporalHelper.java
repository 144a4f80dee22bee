/*
 * Public entry points to the static group methods of the package-private TemporalBase, for code
 * outside this package.
 */
package de.quadato.common.types.temporal;

public final class TemporalHelper {
    public static boolean hasTemporalValues(String... groups) {
        return TemporalBase.HasTemporalValues(groups);
    }

    public static void initGroups() {
        TemporalBase.initSharedGroups();
    }

    public static void resetGroups(String... groups) {
        TemporalBase.resetGroups(groups);
    }
}
