/*
 * Registers objects with the shared Log under a named group, removes them again, and reads or sets
 * a LogLevelOwner's level through Log. The register and unregister paths check their arguments
 * first and throw IllegalArgumentException on null, so Log never receives a null instance or group
 * from them.
 */
package de.quadato.lupusec;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.log.Log;
import de.quadato.common.core.log.LogLevel;
import de.quadato.common.core.log.LogLevelOwner;

public final class LogGroupUtil {

    public static void joinGroup(LogLevelOwner logLevelOwner, String group) {
        if (group == null)
            throw new IllegalArgumentException("group is null");

        // The cast selects the Object overload, which adds the instance null check and performs
        // the registration; without it this call would resolve to this same method and recurse.
        joinGroup((Object)logLevelOwner, group);
    }

    public static void joinGroup(Object instance, String group) {
        if (instance == null)
            throw new IllegalArgumentException("instance is null");
        if (group == null)
            throw new IllegalArgumentException("group is null");

        Log.register(instance, group);
    }

    /**
     * A null instance throws IllegalArgumentException; Log.unregister never sees it.
     */
    public static void leave(Object instance) {
        if (instance == null)
            throw new IllegalArgumentException("instance is null");

        Log.unregister(instance);
    }

    @CallSuper
    @NonNull
    public static LogLevel getLogLevel(LogLevelOwner logLevelOwner) {
        return Log.getLevel(logLevelOwner);
    }

    @CallSuper
    public static void setLogLevel(LogLevelOwner logLevelOwner, @Nullable LogLevel level) {
        Log.setLevel(logLevelOwner, level);
    }

    public static void leaveOwner(LogLevelOwner logLevelOwner) {
        // Goes through leave, so a null owner throws before reaching Log.
        leave(logLevelOwner);
    }
}
