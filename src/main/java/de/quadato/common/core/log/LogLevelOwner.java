package de.quadato.common.core.log;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Lets an object supply and store its own log level. Log guards both level methods against
 * reentry, so an implementation may call Log.getLevel or Log.setLevel on itself.
 */
public interface LogLevelOwner
{
    /**
     * Returns the log level for this instance.
     * Note: A tag registration of this object takes priority over this method.
     * @return The log level for this. Must not be null
     */
    @CallSuper
    @NonNull
    LogLevel getLogLevel();

    /**
     * Registers this object with a specified tag group.
     * @param registerTag The tag to register this object with. This parameter is the same tag
     *                    name used for all other objects with separate instances but the same
     *                    tag. Must not be null.
     */
    void register(String registerTag);

    /**
     * Unregisters this object from the specific tag group for logging. Queries to
     * {@link #getLogLevel() getLogLevel} will be based on this instance from now on
     */
    void unregister();

    /**
     * Sets the log level for this instance.
     * @param level The level to set.
     */
    @CallSuper
    void setLogLevel(@Nullable LogLevel level);
}
