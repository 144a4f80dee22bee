package de.quadato.common.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.permission.AppPermissions;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public final class DebugUtil {
    public static final String TAG = "DebugUtil";
    /**
     * Group 1 takes only letters directly before the colon, so keys such as "Active(anon)" never
     * match. find() starts at the first letter, so "SwapCached" is read whole and never mistaken
     * for "Cached".
     */
    public static final Pattern MEM_INFO_PATTERN = Pattern.compile("([a-zA-Z]+):\\s*(\\d+)");
    /**
     * Null until IsInEditMode first runs; afterwards it keeps that value for the rest of the
     * process.
     */
    public static Boolean editModeCache;
    /**
     * Five timer slots; an index outside 0-4 throws ArrayIndexOutOfBoundsException.
     */
    public static final long[] START_TIMES = new long[5];
    /**
     * Upper bound on the bytes shown per byte[] field in LogObjectFields; changing it affects all
     * later calls.
     */
    public static int ArrayLengthToShow = 32;

    /**
     * Logging hook for info-messages; only queries whether the application is marked as debugable.
     *
     * @param tag     The component which invokes the logging-statement.
     * @param message The message.
     */
    public static void LogInfo(String tag, String message) {
        ApplicationContextProvider.IsDebugable();
    }

    public static void LogAssets() {
        LogAssets("");
    }

    public static void setStartTime(int timer) {
        START_TIMES[timer] = System.currentTimeMillis();
    }

    /**
     * A slot never set still holds 0, so the result is then the seconds since the epoch. Example:
     * set at 1000 ms, read at 3500 ms gives 2.5.
     */
    public static float getElapsedSeconds(int timer) {
        return (System.currentTimeMillis() - START_TIMES[timer]) / 1000f;
    }

    /**
     * Reads /proc/meminfo, whose figures are in kilobytes. "free" is MemFree + Buffers + Cached +
     * SwapFree, e.g. 100000 + 2000 + 50000 + 0 = 152000. If reading fails, whatever was summed so
     * far is returned, zeros if nothing was read.
     */
    @NonNull
    public static MemorySize GetMemorySize() {
        long memoryTotal = 0;
        long memoryFree = 0;
        RandomAccessFile reader;

        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");

            String line;
            while ((line = reader.readLine()) != null) {
                final Matcher m = MEM_INFO_PATTERN.matcher(line);
                if (m.find()) {
                    final String key = m.group(1);
                    final String value = MiscUtil.GetValueOrDefault(m.group(2), "0");

                    if ("MemTotal".equalsIgnoreCase(key)) {
                        memoryTotal = Long.parseLong(value);
                    } else if ("MemFree".equalsIgnoreCase(key) || "Buffers".equalsIgnoreCase(key) ||
                            "Cached".equalsIgnoreCase(key) ||
                            "SwapFree".equalsIgnoreCase(key)) {
                        // Summed rather than assigned because four different keys contribute to
                        // the free figure.
                        memoryFree += Long.parseLong(value);
                    }
                }
            }

            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new MemorySize(memoryTotal, memoryFree);
    }

    /**
     * Computed once per process and reused; the current activity is offered first, the application
     * context as the alternative.
     */
    public static boolean IsInEditMode() {
        if (editModeCache == null) {
            Context context = MiscUtil.GetValueOrDefault(ApplicationContextProvider.GetCurrentActivity(),
                    ApplicationContextProvider.GetContext());
            View view = new View(context);
            editModeCache = view.isInEditMode();
        }
        return editModeCache;
    }

    /**
     * Joins the elements of an array using the specified string delegate.<br>
     *
     * @param delegate The string delegate which will be used to join the string.
     * @param values   The set of values.
     * @return A string containing the string-representation of the initial values joined by delegate-string.
     */
    public static String JoinObjectsToString(final String delegate, final Object[] values) {
        // Both arguments are required, but null elements are allowed and shown as "<null>", e.g.
        // ", " with {1, null, "a"} gives "1, <null>, a".
        Objects.requireNonNull(values, "objects");
        Objects.requireNonNull(delegate, "separator");

        if (values.length == 0) {
            return "";
        }

        final StringBuilder sb = new StringBuilder(values[0] == null ? "<null>"
                : (values[0] instanceof String ? (String) values[0] : values[0].toString()));

        for (int i = 1; i < values.length; i++) {
            sb.append(delegate);
            sb.append(values[i] == null ? "<null>" : (values[i] instanceof String ? (String) values[i] : values[i].toString()));
        }

        return sb.toString();
    }

    /**
     * Builds the hierarchy of controls starting from the given view and moving upwards.
     *
     * @param control The control to begin the hierarchy with.
     */
    public static void LogViewTree(final @Nullable View control) {
        if (control == null) {
            return;
        }
        GetViewPath(control, control.getRootView());
    }

    /**
     * Recursively builds the hierarchy of all parents beginning from given control up until the passed stop-control.
     *
     * @param control The control to begin the hierarchy with.
     * @param stop    The stop control to end the hierarchy.
     * @return The class names of the controls, joined by " -> ".
     */
    public static String GetViewPath(final @Nullable View control, final @NonNull View stop) {
        // The stop view itself is not part of the path. Every entry is prefixed by " -> ", so a
        // button in a layout directly under the stop view gives " -> LinearLayout -> Button".
        if (control == null || control == stop) {
            return "";
        }
        // Recurses upwards first so the outermost view comes first in the string.
        return GetViewPath((View) control.getParent(), stop) + " -> " + control.getClass().getSimpleName();
    }

    public static void LogHeaders(Map<String, List<String>> headers) {
        final String tag = "HEADER";
        NewLine(tag);

        LogMessage(tag, String.format("Header: %s",
                headers == null ? "<NULL>" : String.format(Locale.ROOT, "%d elements", headers.size())));
        if (headers != null) {
            // Keys are copied into a list once so key i and its values are read by the same index.
            List<String> keys = CollectionsUtil.GetReadOnlyList(headers.keySet());

            for (int i = 0; i < headers.size(); i++) {
                LogMessage(tag, "Key " + i + ": " + (keys.get(i) == null ? "<NULL>" : keys.get(i)));

                List<String> values = headers.get(keys.get(i));
                if (values == null) {
                    LogMessage(tag, "<NULL>");
                } else {
                    for (int f = 0; f < values.size(); f++) {
                        LogMessage(tag, "" + f + ": " + (values.get(f) == null ? "<NULL>" : values.get(f)));
                    }
                }
            }

            NewLine(tag);
        }
    }

    /**
     * Passes the debug content of a Map to the logger.
     *
     * @param values The map to log.
     */
    public static void LogMap(final Map<?, ?> values) {
        LogMap(null, values);
    }

    /**
     * Passes the debug content of a Map to the logger.
     *
     * @param tag    Identification tag of the map.
     * @param values The map to log.
     */
    public static void LogMap(@Nullable String tag, final Map<?, ?> values) {
        tag = MiscUtil.GetValueOrDefault(tag, "MAP");
        NewLine(tag);

        LogMessage(tag, String.format("Map: %s",
                values == null ? "<NULL>" : String.format(Locale.ROOT, "%d elements", values.size())));
        if (values != null) {
            List<?> keys = CollectionsUtil.GetReadOnlyList(values.keySet());

            for (int i = 0; i < values.size(); i++) {
                final String key =
                        "Key " + i + ": " + (keys.get(i) == null ? "<NULL>" : (keys.get(i) instanceof String ? (String) keys.get(i)
                                : keys.get(i).toString()));
                final Object value = values.get(keys.get(i));
                final String v = key + " | Value " + i + ": " + (value == null ? "<NULL>" : (value instanceof String ? (String) value : value.toString()));
                LogMessage(tag, v);
            }
        }

        NewLine(tag);
    }

    /**
     * Passes the debug content of a Iterable to the logger.
     *
     * @param values The elements of the list.
     * @param name   Optional prefix of the identification tag.
     */
    public static void LogIterable(final Iterable<?> values, @Nullable String name) {

        String tag;
        if (name == null) {
            tag = "ITERABLE";
        } else {
            tag = name + "-ITERABLE";
        }

        NewLine(tag);

        LogMessage(tag, String.format("List: %s",
                values == null ? "<NULL>" : String.format(Locale.ROOT, "%d elements", CollectionsUtil.Count(values))));
        if (values != null) {
            List<?> list = CollectionsUtil.GetReadOnlyList(values);
            int i = 0;
            for (Object element : list) {
                LogMessage(tag, "Item " + i++ + ": "
                        + (element == null ? "<NULL>" : (element instanceof String ? (String) element : element.toString())));
            }
        }

        NewLine(tag);
    }

    /**
     * Passes the debug content of a list to the logger.
     *
     * @param values The elements of the list.
     */
    public static void LogList(final List<?> values) {
        LogList(values, null);
    }

    /**
     * Passes the debug content of a list to the logger.
     *
     * @param values The elements of the list.
     * @param tag    Identification tag of the list.
     */
    public static void LogList(final List<?> values, @Nullable String tag) {

        if (tag == null) {
            tag = "LIST";
        } else {
            // A non-null tag gets "-LIST" appended, e.g. "users" becomes "users-LIST"; LogArray
            // uses its tag unchanged.
            tag += "-LIST";
        }

        NewLine(tag);

        LogMessage(tag, String.format("List: %s",
                values == null ? "<NULL>" : String.format(Locale.ROOT, "%d elements", values.size())));
        if (values != null) {
            List<?> list = CollectionsUtil.GetReadOnlyList(values);
            for (int i = 0; i < list.size(); i++) {
                LogMessage(tag, "Item " + i + ": "
                        + (list.get(i) == null ? "<NULL>" : (list.get(i) instanceof String ? (String) list.get(i) : list.get(i).toString())));
            }
        }

        NewLine(tag);
    }

    /**
     * Passes the content of an array to the logger.
     *
     * @param data The array to output the content of.
     */
    public static void LogArray(final Object[] data) {
        LogArray(data, null);
    }

    /**
     * Passes the content of an array to the logger.
     *
     * @param data The array to output the content of.
     * @param tag  Identification tag of the array.
     */
    public static void LogArray(final Object[] data, @Nullable String tag) {

        if (tag == null) {
            tag = "ARRAY";
        }

        NewLine(tag);

        LogMessage(tag, String.format("Array: %s",
                data == null ? "<NULL>" : String.format(Locale.ROOT, "%d elements", data.length)));
        if (data != null) {
            List<Object> list = CollectionsUtil.GetReadOnlyList(data);
            for (int i = 0; i < list.size(); i++) {
                LogMessage(tag, "Item " + i + ": "
                        + (list.get(i) == null ? "<NULL>" : (list.get(i) instanceof String ? (String) list.get(i) : list.get(i).toString())));
            }
        }

        NewLine(tag);
    }

    /**
     * Passes the content of a folder of the assets to the logger.
     *
     * @param path The path of the file or folder within the assets.
     */
    public static void LogAssets(String path) {

        // Null or blank paths become "", which lists the top level of the assets.
        path = StringUtil.IsNullOrWhitespace(path) ? "" : path;
        String[] list = null;

        try {
            list = ApplicationContextProvider.GetContext().getAssets().list(path);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // If listing failed, list is still null and LogArray prints "<NULL>".
        LogArray(list, "ASSETS");
    }

    /**
     * Walks through the lines of a XML-string.
     *
     * @param xml The XML to inspect the string-structure of.
     */
    public static void LogXML(final String xml) {
        String[] lines = xml.split("\n");
        for (String line : lines) {
            if (!StringUtil.IsNullOrWhitespace(line)) {
                StringUtil.Trim(line);
            }
        }
    }

    /**
     * Passes the content of a bundle to the logger.
     *
     * @param bundle The bundle to log.
     */
    public static void LogBundle(@Nullable Bundle bundle) {
        LogBundle(bundle, null);
    }

    /**
     * Passes the content of a bundle to the logger.
     *
     * @param bundle     The bundle to log.
     * @param identifier The identification-tag of the bundle to output.
     */
    public static void LogBundle(@Nullable Bundle bundle, @Nullable String identifier) {
        identifier = MiscUtil.GetValueOrDefault(identifier, "BUNDLE");
        NewLine(identifier);
        LogBundleContents(identifier, bundle, "");
    }

    /**
     * Passes the content of a bundle to the logger.
     *
     * @param tag    The identification-tag to use.
     * @param bundle The bundle to log.
     * @param depth  String holding amount of tabs to prefix the messages.
     */
    public static void LogBundleContents(@NonNull String tag, @Nullable Bundle bundle, String depth) {
        if (bundle == null) {
            LogMessage(tag, "<null>");
            return;
        }

        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            Object data = bundle.get(key);

            // Only bundles, strings, numbers and parcelables are printed; values of any other
            // type, e.g. Boolean or arrays, are skipped without output.
            if (data instanceof Bundle) {
                LogMessage(tag, key + ": [BUNDLE]");
                LogBundleContents(tag, (Bundle) data, depth + "   ");
            } else if (data instanceof String) {
                LogMessage(tag, key + ": [STRING] " + data);
            } else if (data instanceof Number) {
                LogMessage(tag, key + ": [NUMBER] " + data);
            } else if (data instanceof Parcelable) {
                LogMessage(tag, key + ": [PARCELABLE] " + data.toString());
            }
        }
    }

    /**
     * Walks through the content of an {@link TypedArray}.
     *
     * @param tag   Identification tag of the array.
     * @param array The array to inspect the content of.
     */
    public static void LogStyledAttributes(final String tag, @NonNull TypedArray array) {
        final String identifier = MiscUtil.GetValueOrDefault(tag, TAG);

        String.format("Content of TypedArray (%d entries):", array.getIndexCount());

        // getIndexCount counts only the attributes that hold a value; getIndex maps position i to
        // that attribute's index.
        for (int i = 0; i < array.getIndexCount(); i++) {
            int masterid = array.getIndex(i);
            String message = MiscUtil.GetValueOrDefault(array.getString(masterid), "<null>");
        }
    }

    /**
     * Logging hook for debug-messages; only queries whether the application is marked as debugable.
     *
     * @param identifier The component which invokes the logging-statement for labelling the log.
     * @param message    The message to log.
     */
    public static void LogMessage(String identifier, String message) {
        ApplicationContextProvider.IsDebugable();
    }

    /**
     * Separator hook; only queries whether the application is marked as debugable.
     *
     * @param identifier The component which invokes the logging-statement.
     */
    public static void NewLine(String identifier) {
        ApplicationContextProvider.IsDebugable();
    }

    public static void NewLine() {
        ApplicationContextProvider.IsDebugable();
    }

    public static void LogFields(final Object data) {
        LogFields(data, null);
    }

    public static void LogFields(final Object data, @Nullable final String identifier) {
        LogObjectFields(data, true, identifier);
    }

    public static void LogExpression(Object data) {
        String simpleClassName = data.getClass().getSimpleName();

        // Dispatch is by simple class name only, so any class with one of these names is handled
        // alike. Other types print nothing, and a null argument throws.
        if (simpleClassName.equals("ExpressionFactor") || simpleClassName.equals("ExpressionSummand")
                || simpleClassName.equals("Expression")) {
            LogObjectFields(data, true, "operands");
        } else if (simpleClassName.equals("ExpressionValue")) {
            // Values print all fields of their own class only; the other expression types print
            // just their "operands" field, walking the class tree.
            LogObjectFields(data, false, null);
        } else if (simpleClassName.equals("ExpressionTerm")) {
            LogObjectFields(data, true, "operands");
        }
    }

    /**
     * Logs all fields of an (sub) object.<br>
     * Additionally the method can be forced to log only specific fields by using the optional argument
     * <code>fieldsToLog</code>.
     *
     * @param instance       The instance of which the field-data to log.
     * @param logSuperclass  Value indicating whether or not the logging of the super-classes of the instance should be
     *                       logged too.
     * @param identifier     The (optional) label for the resulting output or null.
     * @param fieldsToOutput Names of the fields which shall be inspected.
     */
    public static void LogObjectFields(final @Nullable Object instance, boolean logSuperclass,
                                       @Nullable String identifier, final String... fieldsToOutput) {
        String tag = MiscUtil.GetValueOrDefault(identifier, "OBJECT");

        NewLine(tag);

        if (instance == null) {
            LogMessage(tag, String.format("%s", "<NULL>"));
            return;
        }

        // add fields to output to whitelist if applicable
        List<String> whitelist = fieldsToOutput.length > 0 ? Arrays.asList(fieldsToOutput) : null;

        // retrieve TypeClass / ClassName and print header
        Class<?> clazz = instance.getClass();
        String tname = clazz.getSimpleName();
        LogMessage(tag, String.format("[%s]: %s", tname, instance.toString()));

        // loops through all fields of the class-tree
        do {
            // byte-arrays are only beautified for the fields of the instance's own class
            final boolean isInstanceClass = clazz == instance.getClass();

            // getDeclaredFields also returns static fields, so those are printed too; Field.get
            // ignores the instance for them.
            for (final Field fld : clazz.getDeclaredFields()) {
                // Synthetic fields, such as the outer-instance reference of an inner class, are
                // added by the compiler and not declared in source.
                if (fld.isSynthetic()) {
                    // ignore synthetic fields
                    continue;
                }

                final String fieldname = fld.getName();
                if (fieldname.equals("serialVersionUID")) {
                    // ignore serialVersionUID-field
                    continue;
                } else if (whitelist != null) {
                    if (!whitelist.contains(fieldname)) {
                        continue;
                    }
                }

                // Needed to read private and protected fields; if reading still fails, the
                // exception text is printed as the value instead of aborting.
                fld.setAccessible(true);
                Object fldValue;
                try {
                    fldValue = fld.get(instance);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    // if field cannot be resolved, return exception as value
                    fldValue = e.toString();
                }

                // beautify value and check for possibly existing encoding-issues
                String value;
                if (fldValue == null) {
                    value = "<null>";
                } else if (fldValue instanceof byte[] && isInstanceClass) {
                    // Byte arrays get this rendering only for fields declared by the instance's
                    // own class; in superclasses they fall through to toString().
                    byte[] data = (byte[]) fldValue;
                    // At most ArrayLengthToShow bytes are shown, e.g. a 40-byte array with the
                    // default 32 shows bytes 0-31 followed by "...".
                    final int length = Math.min(data.length, ArrayLengthToShow);

                    data = data.length == length ? data : Arrays.copyOfRange(data, 0, length);

                    try {
                        String out = new String(data, "UTF-8").trim();
                        // Text that trims to nothing is replaced by hex, so an empty or
                        // all-whitespace decoding still shows its bytes.
                        if (out.length() == 0) {
                            // string only contains a sequence of whitespaces
                            out = StringUtil.GetHexString(data);
                        }

                        // A truncated array shows only its text and "..."; an array that fits
                        // whole shows its text and its hex on the next line.
                        if (((byte[]) fldValue).length > length) {
                            out += "...";
                        } else {
                            out += "\n" + StringUtil.GetHexString(data);
                            if (((byte[]) fldValue).length > length) {
                                out += "...";
                            }
                        }
                        value = out;
                    } catch (Exception e) {
                        // Reached only if decoding fails; each byte becomes the char with the same
                        // unsigned value 0-255, as in ISO-8859-1.
                        char[] c = new char[length];
                        for (int i = 0; i < length; i++) {
                            c[i] = (char) (data[i] & 0xff);
                        }
                        String buffer;
                        try {
                            buffer = new String(c);
                        } catch (Exception e2) {
                            buffer = String.valueOf(c);
                        }
                        value = buffer;
                    }
                } else {
                    // Continuation lines are indented so multi-line values stay in the column
                    // after the padded field name.
                    value = StringUtil.Replace(fldValue.toString(), "\n", "\n                ");
                }

                LogMessage(tag, String.format(Locale.ROOT, "[%s]::%s=%s", tname,
                        StringUtil.PadRight(fieldname, 16), value));
            }

            if (logSuperclass) {
                // check for logging of log superclass,
                // prepare for iteration through super-classes ...
                if (clazz.getSuperclass() != null && clazz.getSuperclass() != Object.class) {
                    // Moves up one class per pass and stops before Object, whose fields are never
                    // printed; without logSuperclass only the runtime class is shown.
                    clazz = clazz.getSuperclass();
                    tname = clazz.getSimpleName();
                    LogMessage(tag, "-------------------------------------------------------------------------------------------");
                } else {
                    clazz = null;
                }
            } else {
                clazz = null;
            }
        } while (clazz != null);
    }

    /**
     * Retrieves the current thread's stack-trace and formats the trace as string.
     *
     * @return A string containing the stack-trace of the current thread.
     */
    public static String GetStackTrace() {
        Thread thread = Thread.currentThread();
        return GetThreadStackTrace(thread);
    }

    /**
     * Retrieves the current thread's stack-trace.
     */
    public static void PrintStackTrace() {
        GetThreadStackTrace(Thread.currentThread());
    }

    /**
     * Retrieves the current (or all) thread's stack-trace.
     *
     * @param all Marks whether to retrieve the current thread's stack-trace or all of them.
     */
    public static void PrintStackTrace(boolean all) {
        GetStackTrace(all);
    }

    /**
     * Retrieves all (or current) thread's stack-traces and concatenates them as a single string.
     *
     * @param returnAllStacks Whether to retrieve all stack-traces or only the current one.
     * @return A string containing all (or one) stack-traces of all (or the current) thread(s).
     */
    @Nullable
    public static String GetStackTrace(boolean returnAllStacks) {
        if (!returnAllStacks) {
            Thread thread = Thread.currentThread();
            return GetThreadStackTrace(thread);
        } else {
            int count, maxCount = 100;
            Thread[] threads;

            try {
                threads = new Thread[maxCount];
                // Thread.enumerate fills the array only up to its length and covers only the
                // current thread's group and its subgroups, so at most 100 threads are listed.
                count = Thread.enumerate(threads);
            } catch (Throwable e) {
                return "Error retrieving threads.";
            }

            // Keeps count within the array even if enumerate reported more.
            count = count <= maxCount ? count : maxCount;
            String[] traces = new String[count];

            for (int i = 0; i < count; i++) {
                traces[i] = String.format(Locale.ROOT, "Thread #%d:%s%s", i, "\r\n",
                        MiscUtil.GetValueOrDefault(GetThreadStackTrace(threads[i]), "ERROR"));
            }

            return StringUtil.Join("\r\n\r\n", traces);
        }
    }

    /**
     * Frames are matched by method name only, in any class. Every constructor frame and every
     * method with one of these names is left out of a trace, not only the frames of these helpers.
     */
    public static final ArrayList<String> IGNORED_FRAME_METHODS = new ArrayList<String>() {{
        /* Ignore methods for displaying stack-trace */
        add("getThreadStackTrace");
        add("getStackTrace");
        add("PrintStackTrace");
        add("GetStackTrace");

        /* Ignore Constructors  */
        add("<init>");
    }};

    /**
     * Retrieves the stack-trace of a specific thread.
     *
     * @param thread The thread to retrieve the stack-trace from.
     * @return A string containing the stack-trace of the passed thread.
     */
    @Nullable
    public static String GetThreadStackTrace(@NonNull final Thread thread) {

        final String output;

        try {

            final StackTraceElement[] elements = thread.getStackTrace();

            output = GetStackTrace(elements);
        } catch (Throwable e) {
            // Any failure reading the trace yields null; GetStackTrace(boolean) prints such a
            // thread as "ERROR".
            return null;
        }

        // The characters of the " <- " prefix that precedes every frame are passed to strip the
        // start of the trace.
        return StringUtil.TrimStart(output, " <-".toCharArray());
    }

    @NonNull
    public static String GetStackTrace(final StackTraceElement... elements) {
        final StringBuilder sb = new StringBuilder("");

        // Starts at 1, so the first element is always dropped; arrays of zero or one element give
        // "".
        for (int i = 1; i < elements.length; i++) {
            StackTraceElement e = elements[i];

            if (IGNORED_FRAME_METHODS.contains(e.getMethodName())) {
                // skip frames of the ignored methods
                continue;
            }

            // The class is shortened to the text after its last dot, e.g.
            // "de.quadato.common.util.DebugUtil" becomes "DebugUtil"; nested classes keep their "$"
            // part.
            String frame = (!e.isNativeMethod()
                    ? String.format(Locale.ROOT, "%s.%s [%s:%d]",
                    StringUtil.AfterLast(e.getClassName(), "."), e.getMethodName(), e.getFileName(),
                    e.getLineNumber())
                    : String.format(Locale.ROOT, "%s.%s [NATIVE]",
                    StringUtil.AfterLast(e.getClassName(), "."), e.getMethodName()));

            // The break depends on the raw index, skipped frames included, so a line break comes
            // before every frame at an odd index of the original array.
            sb.append((i + 1) % 2 == 0 ? "\n" : "");
            sb.append(" <- ");
            sb.append(frame);
        }

        return sb.toString();
    }

    public static void LogJson(String ServerReply, JSONArray jValues) {

    }


    public static void LogPermissions(@Nullable String package_name) {
        Application application =
                ApplicationContextProvider.GetApplication();
        Activity activity =
                ApplicationContextProvider.GetCurrentActivity();

        if (application != null) {
            PackageInfo pi = null;
            try {
                // GET_PERMISSIONS is what makes requestedPermissions get filled in.
                pi = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_PERMISSIONS);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (pi != null) {
                String[] permissions = pi.requestedPermissions;
                String permissionString = application.getPackageName() + ":";
                for (String s : permissions == null ? new String[0] : permissions) {
                    boolean isGranted = AppPermissions.HasPermission(activity, s);
                    permissionString += "\nPermission  \"" + s + "\" is " + (isGranted ? "granted." : "denied.");
                }
            }
        }
    }

    /**
     * Holds the two kilobyte figures from GetMemorySize; both are 0 when /proc/meminfo could not
     * be read.
     */
    public static class MemorySize {
        public final long total;
        public final long free;

        public MemorySize(long total, long free) {
            this.total = total;
            this.free = free;
        }
    }

    public static void DumpReferenceTable() {
        try {
            final Class<?> debugClass = Class.forName("android.os.Debug");

            final Method dumpReferenceTables = debugClass.getDeclaredMethod("dumpReferenceTables");

            // Made accessible so the constructor can be called even if it is not public.
            final Constructor<?> constructor = debugClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            final Object instance = constructor.newInstance();

            // Every failure, including the class or method being absent on the running platform,
            // is caught below.
            dumpReferenceTables.invoke(instance);
        } catch (Throwable e) {
            final String message = "exception=" + MiscUtil.GetValueOrDefault(e.getMessage(), e.toString());
        }
    }

}
