/*
 * Stores app-wide settings in the private SharedPreferences file named by Key, with one boxed
 * static field per setting acting as an in-memory cache. A getter reads the stored value only
 * while its field is still null, falls back to a default if reading throws, and returns the cached
 * value on every later call. A setter writes through an editor and updates the field. Because the
 * fields are public, assigning one directly changes what the getters return without saving it.
 */
package de.quadato.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import de.quadato.common.util.MiscUtil;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class InitialSettings {
    public static final String Key = "InitialSettings";

    // The cache is updated even when the write throws, so GetUseAuth can return a value that was
    // never saved.
    @SuppressLint("ApplySharedPref")
    public static void SetUseAuth(boolean useAuth) {
            try {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("USE_AUTH", useAuth);
                editor.commit();
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
            InitialSettings.useAuth = useAuth;
    }
    // null means the value is not loaded yet. GetUseAuth fills it from USE_AUTH, with false as the
    // default.
    public static Boolean useAuth;

    public static boolean SetMaxIdleTime(long timeInMillis) {
        // Clamps the value to between one and ten minutes. For example, 30000 becomes 60000,
        // 900000 becomes 600000, and 120000 is kept as is.
        if(timeInMillis < 60000)
            timeInMillis = 60000;
        else if(timeInMillis > 600000)
            timeInMillis = 600000;
        try
        {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("MAX_IDLE_TIME", timeInMillis);
            editor.apply();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
        // This is reached only after a successful write, so a false return leaves the cache
        // unchanged.
        InitialSettings.maxIdleTime = timeInMillis;
        return true;
    }
    public static Long maxIdleTime;

    public static long GetMaxIdleTime() {
        if(maxIdleTime == null) {
            try {
                // The default is 180000 ms (three minutes) when nothing is stored. A stored value
                // is returned as is, without the clamp that SetMaxIdleTime applies.
                maxIdleTime = preferences.getLong("MAX_IDLE_TIME", 180000);
            } catch (Exception e) {
                e.printStackTrace();
                maxIdleTime = 180000L;
            }
        }
        return maxIdleTime;
    }

    public static void SetLastRunVersion(String version) {
        // null is saved and cached as an empty string, so GetLastRunVersion returns "" rather than
        // null after this call.
        if(version == null)
            version = "";
        try
        {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("LASTRUNVERSION", MiscUtil.GetValueOrDefault(version, ""));
            editor.apply();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Unlike SetPassword, this updates the cache even if the write failed, and it reports
        // nothing to the caller.
        InitialSettings.lastRunVersion = version;
    }
    public static String lastRunVersion;

    public static String GetLastRunVersion() {
        if(lastRunVersion == null) {
            try {
                lastRunVersion = preferences.getString("LASTRUNVERSION", "");
            } catch (Exception e) {
                e.printStackTrace();
                lastRunVersion = "";
            }
        }

        return lastRunVersion;
    }

    // A null password is saved as an empty string. If the editor throws, the method returns false
    // and leaves the cached password untouched.
    public static boolean SetPassword(String password) {
        if(password == null)
            password = "";
        try
        {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("PASSWORD", MiscUtil.GetValueOrDefault(password, ""));
            editor.apply();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
        InitialSettings.password = password;
        return true;
    }
    public static String password;

    public static String GetPassword() {
        if(password == null) {
            try {
                password = preferences.getString("PASSWORD", "");
            } catch (Exception e) {
                e.printStackTrace();
                password = "";
            }
        }

        return password;
    }

    public static void SetShowPasswords(boolean showPasswords) {
        try
        {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("SHOW_PASSWORDS", showPasswords);
            editor.apply();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // The cache is updated whether or not the write succeeded.
        InitialSettings.showPasswords = showPasswords;
    }
    public static Boolean showPasswords;

    public static boolean GetShowPasswords() {
        if(showPasswords == null) {
            try {
                showPasswords = preferences.getBoolean("SHOW_PASSWORDS", false);
            } catch (Exception e) {
                e.printStackTrace();
                showPasswords = false;
            }
        }
        return showPasswords;
    }

    // This follows the same pattern as SetMaxIdleTime: it returns true only after the write, and
    // only then changes the cache.
    public static boolean SetUseFingerprint(boolean useFingerprint) {
        try
        {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("USE_FINGERPRINT", useFingerprint);
            editor.apply();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
        InitialSettings.useFingerprint = useFingerprint;
        return true;
    }
    public static Boolean useFingerprint;

    // The default is false. A read failure also yields false and caches it, so the preferences are
    // not read again until a setter runs.
    public static boolean GetUseFingerPrint() {
        if(useFingerprint == null) {
            try {
                useFingerprint = preferences.getBoolean("USE_FINGERPRINT", false);
            } catch (Exception e) {
                e.printStackTrace();
                useFingerprint = false;
            }
        }

        return useFingerprint;
    }

    // USE_AUTH is read here and written by SetUseAuth, so both must keep the same key text.
    public static boolean GetUseAuth() {
        if(useAuth == null) {
            try {
                useAuth = preferences.getBoolean("USE_AUTH", false);
            } catch (Exception e) {
                e.printStackTrace();
                useAuth = false;
            }
        }
        return useAuth;
    }

    // The field is initialized when the class loads, so
    // ApplicationContextProvider must already hold a context before any member here is first used.
    @NonNull
    public static final SharedPreferences preferences = ApplicationContextProvider.GetContext().getSharedPreferences(Key, Context.MODE_PRIVATE);
}
