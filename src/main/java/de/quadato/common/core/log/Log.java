package de.quadato.common.core.log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ReleaseConfig;
import de.quadato.common.collections.concurrency.ConcurrentLinkedHashMap;
import de.quadato.common.collections.concurrency.CopyOnWriteArrayList;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Provides conditional logging functionality
 */
public final class Log
{
    /**
     * All registries are static and keyed by weak references, so registering an object does not
     * keep it alive. Lookups compare referents by identity.
     */
    public static final Map<WeakReference<Object>, String> tagsByObject                = new ConcurrentLinkedHashMap<WeakReference<Object>, String>();
    public static final Map<WeakReference<Object>, LogLevel> levelsByObject            = new ConcurrentLinkedHashMap<WeakReference<Object>, LogLevel>();
    public static final Map<String, LogLevel> levelsByGroup                            = Collections.synchronizedMap(new HashMap<String, LogLevel>());
    /**
     * These lists hold owners whose getLogLevel or setLogLevel call is still running, so a call
     * back into Log from that owner does not recurse.
     */
    public static final List<Object> levelOwnersInGetLevel                             = new CopyOnWriteArrayList<Object>();
    public static final List<Object> levelOwnersInSetLevel                             = new CopyOnWriteArrayList<Object>();


    /**
     * Start times in milliseconds per key. Starting the same key again replaces the earlier time.
     */
    public static final Map<String, Long> measureStartTimes                            = new HashMap<>();

    /**
     * Starts measuring the time of the event with the specified key.
     *
     * @param key The key of the measured event
     */
    public static void StartMeasure(@Nullable String key)
    {
        // Only recorded in debug builds, and a null key is ignored.
        if (ReleaseConfig.DEBUG && key != null)
            measureStartTimes.put(key, System.currentTimeMillis());
    }

    /**
     * Logs the measurement for the specified key.
     *
     * @param key The key of the measured event
     */
    public static void LogMeasurement(final String key)
    {
        LogMeasurement(key, null);
    }

    /**
     * Logs the measurement for the specified key and the optional context.
     *
     * @param key The key of the measured event
     * @param context An optional description appended to the measurement
     */
    public static void LogMeasurement(final String key, @Nullable String context)
    {
        if (ReleaseConfig.DEBUG && key != null)
        {
            long endTime            = System.currentTimeMillis();
            // A key that was never started reports nothing. The start time stays stored, so
            // several measurements can be taken from one start.
            Long startTime          = measureStartTimes.get(key);

            if (startTime != null)
            {
                // Elapsed wall-clock time, e.g. a start of 1000 and an end of 1250 give 250 ms.
                TimeSpan elapsedTime    = TimeSpan.FromMilliseconds(endTime - startTime);

                if (context == null)
                {
                    new StringBuilder().append(key).append(" took ").append(elapsedTime.toString());
                }
                else
                {
                    new StringBuilder().append(key).append(" took ").append(elapsedTime.toString())
                            .append(" for: ").append(context);
                }
            }
        }
    }

    /**
     * Returns the key whose referent is the same instance as obj (identity, not equals), scanning
     * the whole map in linear time. Synchronized so that scans run one at a time.
     */
    public static synchronized @Nullable WeakReference<?> findReference(Map<WeakReference<Object>, ?> curMap,
                                                                        @NonNull Object obj)
    {
        for (WeakReference<?> ref : curMap.keySet())
        {
            Object target   = ref.get();

            // A key whose referent was collected is removed from tagsByObject and cleared,
            // whichever map is being scanned.
            if (target == null)
            {
                tagsByObject.remove(ref);
                ref.clear();
            }
            else
            {
                if (obj == target)
                {
                    return ref;
                }
            }
        }
        return null;
    }

    /**
     * Level stored for this exact instance by setLevel, or null if there is none.
     */
    public static @Nullable LogLevel getObjectLevel(@NonNull Object obj)
    {
        Map<WeakReference<Object>, LogLevel> curMap = levelsByObject;
        WeakReference<?> key = findReference(curMap, obj);

        if (key != null)
        {
            return curMap.get(key);
        }
        return null;
    }

    /**
     * Tag stored for this exact instance by register, or null if there is none.
     */
    public static @Nullable String getTag(@NonNull Object obj)
    {
        Map<WeakReference<Object>, String> curMap = tagsByObject;
        WeakReference<?> key = findReference(curMap, obj);

        if (key != null)
        {
            return curMap.get(key);
        }
        return null;
    }

    /**
     * Handles a debug message if the level of the object allows debug output.
     *
     * @param obj It can be String or an object. If it's an object, the tag is the tag registered
     *            for it with {@link #register(Object, String)}, or else its simple class name.
     * @param format The format string, or the string if there are no arguments.
     * @param args   The array of arguments to insert into the format string. If formatting fails,
     *               the arguments are appended after the string instead.
     */
    public static void debug(final Object obj, final @Nullable String format, final @Nullable Object... args)
    {
        // Debug output passes at the Debug and Verbose levels.
        if (getLevel(obj).value >= LogLevel.Debug.value)
        {
            String tag      = null;

            // A String is used as the tag directly. Any other object uses its registered tag, or
            // else its simple class name.
            if (obj != null)
            {
                if (!(obj instanceof String))
                {
                    tag             = MiscUtil.GetValueOrDefault(getTag(obj), obj.getClass().getSimpleName());
                }
                else
                {
                    tag             = (String) obj;
                }
            }

            if (format == null)
                return;

            // Formatting is only tried when arguments are given. Without them the format string is
            // the message itself.
            if (args != null && args.length != 0)
            {
                try
                {
                    String.format(Locale.ROOT, format, args);
                }
                catch (Throwable e)
                {
                    //Formatting errors must not escape from a logging function, so fall back to
                    //appending the arguments after the string.
                    new StringBuilder().append(format).append(" -> [ ").append(StringUtil.Join(", ", args))
                            .append(" ]");
                }
            }
        }
    }

    /**
     * Handles an error message for the specified throwable.
     *
     * @param obj It can be String or an object. If it's an object, the tag is the tag registered
     *            for it with {@link #register(Object, String)}, or else its simple class name.
     * @param throwable The throwable to log. Nothing happens if it is null.
     */
    public static void error(Object obj, Throwable throwable)
    {
        // The throwable text goes in as an argument, not as the format, so percent signs in it are
        // not read as format specifiers.
        if (throwable != null)
            error(obj, "%s", throwable.toString());
    }

    /**
     * Handles an error message regardless of the log level.
     *
     * @param obj It can be String or an object. If it's an object, the tag is the tag registered
     *            for it with {@link #register(Object, String)}, or else its simple class name.
     * @param format The format string, or the string if there are no arguments.
     * @param args   The array of arguments to insert into the format string. If formatting fails,
     *               the arguments are appended after the string instead.
     */
    public static void error(final Object obj, final @Nullable String format, final @Nullable Object... args)
    {
        // Errors are handled at every level, so no level check comes first.
        String tag      = null;

        if (obj != null)
        {
            if (!(obj instanceof String))
            {
                tag             = MiscUtil.GetValueOrDefault(getTag(obj), obj.getClass().getSimpleName());
            }
            else
            {
                tag             = (String) obj;
            }
        }

        if (format == null)
            return;

        if (args != null && args.length != 0)
        {
            try
            {
                String.format(Locale.ROOT, format, args);
            }
            catch (Throwable e)
            {
                new StringBuilder().append(format).append(" -> [ ").append(StringUtil.Join(", ", args)).append(" ]");
            }
        }
    }

    /**
     * Gets the log level for the specified log group
     *
     * @param group The group whose level is going to be got. If null, the global level is returned
     * @return The log level for the specified group
     */
    public static LogLevel getGroupLevel(final String group)
    {
        // A group without an explicit level follows the global level at the time of the call, so
        // changing the global level changes it too.
        if (group != null)
        {
            LogLevel level = levelsByGroup.get(group);
            return MiscUtil.GetValueOrDefault(level, LogLevel.Get());
        }
        else
            return LogLevel.Get();
    }

    /**
     * Registers the specified object with the specified group
     *
     * @param obj The object to be registered. Must not be null
     * @param tag The group to use for the object. Must not be null
     */
    public static void register(final Object obj, final String tag)
    {
        if (obj == null)
            throw new IllegalArgumentException("object is null");
        if (tag == null)
            throw new IllegalArgumentException("tag is null");

        // A group's level is only set when its tag is first seen. Later registrations with the
        // same tag leave that level as it is.
        if (!levelsByGroup.containsKey(tag))
        {
            LogLevel level          = null;

            if (obj instanceof LogLevelOwner)
            {
                level               = ((LogLevelOwner) obj).getLogLevel();
                levelsByGroup.put(tag, level);
            }
            else
                levelsByGroup.put(tag, LogLevel.Get());
        }
        @SuppressWarnings("unchecked")
        WeakReference<Object> curRef    = (WeakReference<Object>) findReference(tagsByObject, obj);
        tagsByObject.put(curRef != null ? curRef : new WeakReference<Object>(obj), tag);
    }

    /**
     * Sets the log level for this specific instance.
     * If the object has a registered tag, the level of that tag's group is set instead. A
     * {@link LogLevelOwner LogLevelOwner} is asked to set its own level; the level is only stored
     * for the instance if it is no owner or if the owner calls back from its setLogLevel method.
     * @param obj The object to set the log level to. Must not be null
     * @param level The log level to set. Setting this to null means removing this object from
     *              levels. Member log settings set via {@link #register(Object, String)} remains
     *              unaffected by this assignment.
     */
    public static void setLevel(@NonNull Object obj, @Nullable LogLevel level)
    {
        // Null only removes a level stored for this instance. Group levels and tags stay as they
        // are.
        if (level == null)
        {
            Map<WeakReference<Object>, LogLevel> curMap = levelsByObject;
            WeakReference<?> curRef = findReference(curMap, obj);

            if (curRef != null)
            {
                curMap.remove(curRef);
            }
        }
        else
        {
            // A registered tag takes precedence: the level of the whole group changes, and with it
            // every object that shares the tag.
            String tag      = findTag(obj);

            if (tag != null)
                setGroupLevel(tag, level);
            else if (obj instanceof LogLevelOwner)
            {
                List<Object> objs = levelOwnersInSetLevel;

                // On the first entry the owner decides how to store its level. If it calls
                // setLevel on itself from setLogLevel, it is already listed, and the level is
                // stored for the instance.
                if (!objs.contains(obj))
                {
                    objs.add(obj);

                    try
                    {
                        ((LogLevelOwner)obj).setLogLevel(level);
                    }
                    finally
                    {
                        // Removed in finally, so an exception from the owner does not leave it
                        // marked as in progress.
                        levelOwnersInSetLevel.remove(obj);
                    }
                }
                else
                    putObjectLevel(obj, level);
            }
            else
                putObjectLevel(obj, level);
        }
    }

    /**
     * Stores the level for this exact instance, replacing a level already stored for it.
     */
    @SuppressWarnings("unchecked")
    private static void putObjectLevel(@NonNull Object obj, @NonNull LogLevel level)
    {
        WeakReference<Object> curRef = (WeakReference<Object>) findReference(levelsByObject, obj);
        levelsByObject.put(curRef != null ? curRef : new WeakReference<Object>(obj), level);
    }

    /**
     * Handles a warning message unless logging is disabled for the object.
     *
     * @param obj It can be String or an object. If it's an object, the tag is the tag registered
     *            for it with {@link #register(Object, String)}, or else its simple class name.
     * @param format The format string, or the string if there are no arguments.
     * @param args   The array of arguments to insert into the format string. If formatting fails,
     *               the arguments are appended after the string instead.
     */
    public static void warn(final Object obj, final @Nullable String format, final @Nullable Object... args)
    {
        // Warnings pass at every level except None.
        if (getLevel(obj) != LogLevel.None)
        {
            String tag      = null;

            if (obj != null)
            {
                if (!(obj instanceof String))
                {
                    tag             = MiscUtil.GetValueOrDefault(getTag(obj), obj.getClass().getSimpleName());
                }
                else
                {
                    tag             = (String) obj;
                }
            }

            if (format == null)
                return;

            if (args != null && args.length != 0)
            {
                try
                {
                    String.format(Locale.ROOT, format, args);
                }
                catch (Throwable e)
                {
                    new StringBuilder().append(format).append(" -> [ ").append(StringUtil.Join(", ", args))
                            .append(" ]");
                }
            }
        }
    }

    /**
     * Handles an information message if the level of the object allows information output.
     *
     * @param obj It can be String or an object. If it's an object, the tag is the tag registered
     *            for it with {@link #register(Object, String)}, or else its simple class name.
     * @param format The format string, or the string if there are no arguments.
     * @param args   The array of arguments to insert into the format string. If formatting fails,
     *               the arguments are appended after the string instead.
     */
    public static void info(Object obj, @Nullable String format, final @Nullable Object... args)
    {
        // Information passes at the Info and Verbose levels.
        if (getLevel(obj).value >= LogLevel.Info.value)
        {
            String tag      = null;

            if (obj != null)
            {
                if (!(obj instanceof String))
                {
                    tag             = MiscUtil.GetValueOrDefault(getTag(obj), obj.getClass().getSimpleName());
                }
                else
                    tag             = (String) obj;
            }

            if (format == null)
                return;

            if (args != null && args.length != 0)
            {
                try
                {
                    String.format(Locale.ROOT, format, args);
                }
                catch (Throwable e)
                {
                    new StringBuilder().append(format).append(" -> [ ").append(StringUtil.Join(", ", args))
                            .append(" ]");
                }
            }
        }
    }

    /**
     * Handles an information message for the specified throwable.
     *
     * @param obj It can be String or an object. If it's an object, the tag is the tag registered
     *            for it with {@link #register(Object, String)}, or else its simple class name.
     * @param throwable The throwable to log. Nothing happens if it is null.
     */
    public static void info(Object obj, Throwable throwable)
    {
        // The level is checked here as well, so throwable.toString() is not computed for a message
        // that would be dropped.
        if (getLevel(obj).value >= LogLevel.Info.value && throwable != null)
            info(obj, "%s", throwable.toString());
    }

    /**
     * Unregisters an object from the logging system. From now on, the member tag of the object is
     * no longer valid and won't be queried.
     * @param obj The object to unregister. Must not be null.
     */
    public static void unregister(final Object obj)
    {
        if (obj == null)
            throw new IllegalArgumentException("object is null");

        Map<WeakReference<Object>, String> curMap = tagsByObject;
        WeakReference<?> key                      = findReference(curMap, obj);

        if (key != null)
        {
            // Only the first key that matches this instance is removed.
            String groupName = curMap.remove(key);

            // The group level is dropped once no registered object uses the tag. A later register
            // sets it afresh.
            if (!curMap.containsValue(groupName)) // Is this the last reference to this group
            {
                levelsByGroup.remove(groupName);
            }
        }
    }

    /**
     * Handles a verbose message if the level of the object allows verbose output.
     *
     * @param obj It can be String or an object. If it's an object, the tag is the tag registered
     *            for it with {@link #register(Object, String)}, or else its simple class name.
     * @param format The format string, or the string if there are no arguments.
     * @param args   The array of arguments to insert into the format string. If formatting fails,
     *               the arguments are appended after the string instead.
     */
    public static void verbose(Object obj, @Nullable String format, final @Nullable Object... args)
    {
        // Verbose output passes only at the Verbose level.
        if (getLevel(obj).value >= LogLevel.Verbose.value)
        {
            String tag = null;

            if (obj != null)
            {
                if (!(obj instanceof String))
                    tag = MiscUtil.GetValueOrDefault(getTag(obj), obj.getClass().getSimpleName());
                else
                    tag             = (String) obj;
            }

            if (format == null)
                return;

            if (args != null && args.length != 0)
            {
                try
                {
                    String.format(Locale.ROOT, format, args);
                }
                catch (Throwable e)
                {
                    new StringBuilder().append(format).append(" -> [ ").append(StringUtil.Join(", ", args))
                            .append(" ]");
                }
            }
        }
    }

    /**
     * Handles a debug message for the specified throwable.
     *
     * @param obj It can be String or an object. If it's an object, the tag is the tag registered
     *            for it with {@link #register(Object, String)}, or else its simple class name.
     * @param throwable The throwable to log. Nothing happens if it is null.
     */
    public static void debug(final Object obj, Throwable throwable)
    {
        if (getLevel(obj).value >= LogLevel.Debug.value && throwable != null)
            debug(obj, "%s", throwable.toString());
    }

    /**
     * Handles a warning message for the specified throwable.
     *
     * @param obj It can be String or an object. If it's an object, the tag is the tag registered
     *            for it with {@link #register(Object, String)}, or else its simple class name.
     * @param throwable The throwable to log. Nothing happens if it is null.
     */
    public static void warn(final Object obj, Throwable throwable)
    {
        if (getLevel(obj) != LogLevel.None && throwable != null)
            warn(obj, "%s", throwable.toString());
    }

    /**
     * Handles a verbose message for the specified throwable.
     *
     * @param obj It can be String or an object. If it's an object, the tag is the tag registered
     *            for it with {@link #register(Object, String)}, or else its simple class name.
     * @param throwable The throwable to log. Nothing happens if it is null.
     */
    public static void verbose(final Object obj, Throwable throwable)
    {
        if (getLevel(obj).value >= LogLevel.Verbose.value && throwable != null)
            verbose(obj, "%s", throwable.toString());
    }

    /**
     * Finds the associated group name for the specified object.
     * @param obj The object to find the associated group name with. Null yields null
     * @return The group name for the specified object
     */
    public static @Nullable String findTag(final Object obj)
    {
        String tag = null;
        if (obj != null)
        {
            tag = getTag(obj);
        }
        return tag;
    }

    /**
     * Returns the log level for the specified object: the level of its group if it is a known
     * group name or has a registered tag, else the level reported by a {@link LogLevelOwner},
     * else the global level.
     * @param obj The object to get the level for
     * @return The LogLevel for the specified object
     */
    public static @NonNull LogLevel getLevel(final Object obj)
    {
        if (obj != null)
        {
            final String tag;

            // A String naming a known group is taken as that group. Any other String is looked up
            // by identity like any other object.
            if (obj instanceof String && levelsByGroup.containsKey(obj))
            {
                tag     = (String) obj;    //Look if it's intended to be a group name first
            }
            else //If it's not a group registration
            {
                tag     = findTag(obj); //Query the registries
            }

            // Priority order: group level, then the owner's own level, then the global level.
            if (tag != null)
            {
                return getGroupLevel(tag);
            }
            else
                if (obj instanceof LogLevelOwner)
                {
                    List<Object> objs = levelOwnersInGetLevel;

                    // Guards against recursion when the owner queries the log level itself
                    if (!objs.contains(obj))
                    {
                        objs.add(obj);

                        try
                        {
                            // The owner's answer is returned directly. If the owner calls getLevel
                            // on itself, the inner call gets its instance level or the global
                            // level.
                            LogLevel objLogLevel = ((LogLevelOwner) obj).getLogLevel();
                            return objLogLevel;
                        }
                        finally
                        {
                            // Removed in finally, so an exception from getLogLevel does not leave
                            // the owner marked as in progress.
                            levelOwnersInGetLevel.remove(obj);
                        }
                    }
                    else
                        return MiscUtil.GetValueOrDefault(getObjectLevel(obj), LogLevel.Get());
                }
        }
        // Null and unregistered plain objects use the global level.
        return LogLevel.Get();
    }

    /**
     * Sets the log level for the specified log group
     * @param group The group name to associate the log level with. Null is ignored
     * @param level The log level to assign to the specified group.
     *              <ul>
     *              <li>Passing null will disable logging for this group.</li>
     *              <li>Passing a specific log level enables you to customize the log level.</li>
     *              </ul>
     */
    public static void setGroupLevel(final String group,
                                     final LogLevel level)
    {
        if (group != null)
            levelsByGroup.put(group, MiscUtil.GetValueOrDefault(level, LogLevel.None));
    }

    /**
     * Short form of {@link #debug(Object, String, Object...)}.
     */
    public static void d(final Object obj, final @Nullable String format, final @Nullable Object... args)
    {
        debug(obj, format, args);
    }

    /**
     * Short form of {@link #debug(Object, Throwable)}.
     */
    public static void d(final Object obj, Throwable throwable)
    {
        debug(obj, throwable);
    }

    /**
     * Short form of {@link #error(Object, String, Object...)}.
     */
    public static void e(final Object obj, final @Nullable String format, final @Nullable Object... args)
    {
        error(obj, format, args);
    }

    /**
     * Short form of {@link #error(Object, Throwable)}.
     */
    public static void e(final Object obj, Throwable throwable)
    {
        error(obj, throwable);
    }

    /**
     * Short form of {@link #info(Object, String, Object...)}.
     */
    public static void i(final Object obj, final @Nullable String format, final @Nullable Object... args)
    {
        info(obj, format, args);
    }

    /**
     * Short form of {@link #info(Object, Throwable)}.
     */
    public static void i(final Object obj, Throwable throwable)
    {
        info(obj, throwable);
    }

    /**
     * Short form of {@link #verbose(Object, String, Object...)}.
     */
    public static void v(final Object obj, final @Nullable String format, final @Nullable Object... args)
    {
        verbose(obj, format, args);
    }

    /**
     * Short form of {@link #verbose(Object, Throwable)}.
     */
    public static void v(final Object obj, Throwable throwable)
    {
        verbose(obj, throwable);
    }

    /**
     * Short form of {@link #warn(Object, String, Object...)}.
     */
    public static void w(final Object obj, final @Nullable String format, final @Nullable Object... args)
    {
        warn(obj, format, args);
    }

    /**
     * Short form of {@link #warn(Object, Throwable)}.
     */
    public static void w(final Object obj, Throwable throwable)
    {
        warn(obj, throwable);
    }
}
