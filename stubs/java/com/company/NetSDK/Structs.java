// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: helpers of the stand-in
// that the native side did for the structs: pre-allocated arrays, fixed-size text fields, the
// overwrite of java.lang.Integer results, and the struct <-> JSON conversion of ParseData and
// PacketData. A field's JSON key is its name without the lower-case type prefix (bEnable ->
// "Enable", szAddress -> "Address", stuTimeSection -> "TimeSection"); a prefix is kept where two
// fields would share a key (abLogEnable beside bLogEnable).
package com.company.NetSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Structs {
    private Structs() {
    }

    /** A filled array of new structs, e.g. array(CFG_TIME_SECTION.class, 7, 6). */
    @SuppressWarnings("unchecked")
    static <T> T array(Class<?> type, int... dims) {
        Object a = Array.newInstance(type, dims);
        fill(a, type);
        return (T) a;
    }

    private static void fill(Object a, Class<?> type) {
        for (int i = 0; i < Array.getLength(a); i++) {
            Object e = Array.get(a, i);
            if (e != null && e.getClass().isArray())
                fill(e, type);
            else
                Array.set(a, i, newInstance(type));
        }
    }

    static Object newInstance(Class<?> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- java.lang.Integer results ----

    private static Field integerValue;

    /**
     * Writes a result into an Integer the caller passed, as the native side does. Boxes that
     * Integer.valueOf shares (its cache) are left alone, since changing one would change that
     * number for the whole program.
     */
    static void set(Integer target, int value) {
        if (target == null)
            return;
        int old = target.intValue();
        if (old >= -128 && old <= 127 && target == Integer.valueOf(old))
            return;
        try {
            if (integerValue == null) {
                Field f = Integer.class.getDeclaredField("value");
                f.setAccessible(true);
                integerValue = f;
            }
            integerValue.setInt(target, value);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // java.base not opened to this code (--add-opens java.base/java.lang=ALL-UNNAMED)
        }
    }

    // ---- text fields ----

    static String text(byte[] b) {
        if (b == null)
            return "";
        int n = 0;
        while (n < b.length && b[n] != 0)
            n++;
        return new String(b, 0, n, StandardCharsets.UTF_8);
    }

    static String text(char[] c) {
        if (c == null)
            return "";
        int n = 0;
        while (n < c.length && c[n] != 0)
            n++;
        return new String(c, 0, n);
    }

    /** Writes s zero-padded into b, cut to leave one zero at the end. */
    static void put(byte[] b, String s) {
        java.util.Arrays.fill(b, (byte) 0);
        byte[] src = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        System.arraycopy(src, 0, b, 0, Math.min(src.length, b.length - 1));
    }

    static void put(char[] c, String s) {
        java.util.Arrays.fill(c, (char) 0);
        String t = s == null ? "" : s;
        t.getChars(0, Math.min(t.length(), c.length - 1), c, 0);
    }

    /** Writes text into a caller's buffer; false when it does not fit. */
    static boolean write(char[] buffer, int size, String text) {
        int max = Math.min(buffer.length, size);
        if (text.length() >= max)
            return false;
        java.util.Arrays.fill(buffer, 0, max, (char) 0);
        text.getChars(0, text.length(), buffer, 0);
        return true;
    }

    static void copy(NET_TIME from, NET_TIME to) {
        to.dwYear = from.dwYear;
        to.dwMonth = from.dwMonth;
        to.dwDay = from.dwDay;
        to.dwHour = from.dwHour;
        to.dwMinute = from.dwMinute;
        to.dwSecond = from.dwSecond;
    }

    // ---- struct <-> JSON ----

    private static final Map<Class<?>, Map<String, Field>> keys = new HashMap<>();

    private static synchronized Map<String, Field> keysOf(Class<?> type) {
        Map<String, Field> m = keys.get(type);
        if (m != null)
            return m;
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            if (!c.getName().startsWith("com.company."))
                continue;
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || !Modifier.isPublic(f.getModifiers()))
                    continue;
                fields.add(f);
            }
        }
        Map<String, Integer> uses = new HashMap<>();
        for (Field f : fields)
            uses.merge(key(f.getName()), 1, Integer::sum);
        m = new LinkedHashMap<>();
        for (Field f : fields) {
            String k = key(f.getName());
            // of two fields with one key, the one with the longer prefix keeps its whole name
            if (uses.get(k) > 1 && f.getName().length() - k.length() > 1 && f.getName().startsWith("ab"))
                k = f.getName();
            m.put(k, f);
        }
        keys.put(type, m);
        return m;
    }

    private static String key(String field) {
        int i = 0;
        while (i < field.length() && Character.isLowerCase(field.charAt(i)))
            i++;
        return i > 0 && i < field.length() ? field.substring(i) : field;
    }

    static JSONObject toJson(Object struct) {
        JSONObject o = new JSONObject();
        try {
            for (Map.Entry<String, Field> e : keysOf(struct.getClass()).entrySet()) {
                Field f = e.getValue();
                Object v = f.get(struct);
                if (v != null)
                    o.put(e.getKey(), value(v, f.getName()));
            }
        } catch (IllegalAccessException | JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private static Object value(Object v, String name) throws JSONException {
        if (v instanceof byte[])
            return text((byte[]) v);
        if (v instanceof char[])
            return text((char[]) v);
        if (v instanceof Boolean || v instanceof Number || v instanceof String)
            return v;
        if (v instanceof byte[][] && !name.startsWith("sz") && !name.startsWith("s")) {
            JSONArray rows = new JSONArray();
            for (byte[] row : (byte[][]) v) {
                JSONArray r = new JSONArray();
                for (byte b : row)
                    r.put(b);
                rows.put(r);
            }
            return rows;
        }
        if (v.getClass().isArray()) {
            JSONArray a = new JSONArray();
            for (int i = 0; i < Array.getLength(v); i++)
                a.put(value(Array.get(v, i), name));
            return a;
        }
        return toJson(v);
    }

    /** Fills struct from o; keys the JSON lacks leave their fields as they are. */
    static void fromJson(JSONObject o, Object struct) {
        Map<String, Field> m = keysOf(struct.getClass());
        try {
            // an object of named entries (e.g. per interface) fills a struct's only array
            if (m.size() == 1 && m.values().iterator().next().getType().isArray()
                && !o.has(m.keySet().iterator().next())) {
                Field f = m.values().iterator().next();
                JSONArray a = new JSONArray();
                for (Iterator<String> it = o.keys(); it.hasNext(); )
                    a.put(o.get(it.next()));
                f.set(struct, read(a, f.get(struct), f.getType(), f.getName()));
                return;
            }
            for (Map.Entry<String, Field> e : m.entrySet()) {
                if (!o.has(e.getKey()))
                    continue;
                Field f = e.getValue();
                f.set(struct, read(o.get(e.getKey()), f.get(struct), f.getType(), f.getName()));
            }
        } catch (IllegalAccessException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object read(Object j, Object old, Class<?> type, String name) throws JSONException {
        if (type == boolean.class)
            return j instanceof Boolean ? j : ((Number) j).intValue() != 0;
        if (type == int.class)
            return j instanceof Boolean ? ((Boolean) j ? 1 : 0) : ((Number) j).intValue();
        if (type == short.class)
            return ((Number) j).shortValue();
        if (type == byte.class)
            return ((Number) j).byteValue();
        if (type == long.class)
            return ((Number) j).longValue();
        if (type == String.class)
            return String.valueOf(j);
        if (type == byte[].class) {
            byte[] b = old != null ? (byte[]) old : new byte[256];
            if (j instanceof JSONArray) {
                JSONArray a = (JSONArray) j;
                for (int i = 0; i < Math.min(a.length(), b.length); i++)
                    b[i] = (byte) a.getInt(i);
                return b;
            }
            put(b, String.valueOf(j));
            return b;
        }
        if (type == char[].class) {
            char[] c = old != null ? (char[]) old : new char[256];
            put(c, String.valueOf(j));
            return c;
        }
        if (type.isArray()) {
            JSONArray a = (JSONArray) j;
            Class<?> ct = type.getComponentType();
            Object arr = old != null ? old : Array.newInstance(ct, a.length());
            for (int i = 0; i < Math.min(a.length(), Array.getLength(arr)); i++)
                Array.set(arr, i, read(a.get(i), Array.get(arr, i), ct, name));
            return arr;
        }
        Object s = old != null ? old : newInstance(type);
        fromJson((JSONObject) j, s);
        return s;
    }
}
