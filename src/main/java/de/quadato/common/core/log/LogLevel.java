package de.quadato.common.core.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ReleaseConfig;
import de.quadato.common.util.MiscUtil;

/**
 * Levels are ordered by value from 0 to 3. Level checks compare these values, so the order of the
 * constants matters.
 */
public enum LogLevel
{
    /**
     * Disables all logging except errors.
     */
    None(0),
    /**
     * Logs warnings and debug messages.
     */
    Debug(1),
    /**
     * Will log information messages as well as debug messages.
     */
    Info(2),
    /**
     * Will log everything.
     */
    Verbose(3);

    /**
     * The starting global level is Debug in debug builds and None otherwise.
     */
    public static LogLevel globalLevel = ReleaseConfig.DEBUG ? LogLevel.Debug :
            LogLevel.None;

    /**
     * Gets the log level for the specified log group
     * @param group The group whose level is going to be got. Must not be null
     * @return The log level for the specified group
     */
    @NonNull
    public static LogLevel GetGroupLevel(String group)
    {
        // Unlike Log.getGroupLevel, a null group is rejected here instead of giving the global
        // level.
        if (group == null)
            throw new IllegalArgumentException("group is null");
        return Log.getGroupLevel(group);
    }

    /**
     * Sets the log level for the specified log group
     * @param group The group name to associate the log level with. Must not be null
     * @param level The log level to assign to the specified group.
     *              <ul>
     *              <li>Passing null will disable logging for this group.</li>
     *              <li>Passing a specific log level enables you to customize the log level.</li>
     *              </ul>
     */
    public static void SetGroupLevel(String group, final @Nullable LogLevel level)
    {
        if (group == null)
            throw new IllegalArgumentException("group is null");

        Log.setGroupLevel(group, level);
    }

    /**
     * Sets the global log level
     * @param level The log level to set
     */
    public static void Set(LogLevel level)
    {
        // Null falls back to None, so a level set here is never null.
        globalLevel = MiscUtil.GetValueOrDefault(level, None);
    }

    public final int value;
    @NonNull
    public static LogLevel Get()
    {
        return globalLevel;
    }
    private LogLevel(int value)
    {
        this.value = value;
    }
}
