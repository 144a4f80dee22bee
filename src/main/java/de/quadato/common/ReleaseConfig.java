/*
 * Compile-time feature switches and build flags for the app, plus a few values computed once at
 * class initialization: the installed version name and whether the TestFairy SDK is on the
 * classpath. Several flags are derived from others, so changing one switch can flip its
 * dependents.
 */
package de.quadato.common;

import android.content.pm.PackageManager;

import androidx.annotation.Nullable;

import de.quadato.common.util.MiscUtil;

@SuppressWarnings({"ConstantConditions", "SameReturnValue", "StaticInitializerReferencesSubClass"})
public class ReleaseConfig {

    public static final boolean LE201 = true;

    public static final boolean LE202 = true;

    public static final boolean LE203 = true;

    public static final boolean LE204 = true;

    public static final boolean LE221 = false;

    public static final boolean LE224 = false;

    public static final boolean LE228 = false;

    public static final boolean LE232 = false;

    public static final boolean LE281 = false;

    public static final boolean FOS = false;

    public static final boolean XT1 = false;

    public static final boolean XT1Plus = false;

    public static final boolean XT2 = true;

    public static final boolean XT2Plus = true;

    public static final boolean XT3 = false;

    public static final boolean XT4 = true;

    public static final boolean XT_P2P = true;

    // Follows FOS, so it is false while FOS is false.
    public static final boolean HUNT = true == FOS;

    public static final boolean Recorder = true;

    public static final boolean MultiView = false;

    public static final boolean AllowModalPlayer = true;

    public static final boolean AlwaysTryToShowRating = false;

    // Read when the class initializes, so ApplicationContextProvider must already supply a
    // context. Otherwise getVersionName prints the error and returns null, which goes to
    // MiscUtil.GetValueOrDefault with "" as the default.
    public static final String VERSION_NAME = MiscUtil.GetValueOrDefault(getVersionName(), "");

    // With the current switches this is false || (true && !true) = false.
    public static final boolean DEBUG = false || LE204 && !AllowModalPlayer;

    // Set at class load from whether the TestFairy class can be found; it feeds
    // WRITE_LOGCAT_ON_LEAVE, WRITE_UNHANDLED_EXCEPTION_FILE and AllowDowngrade.
    public static final boolean BETA = isTestFairyPresent();

    public static final boolean XMPP_DEBUG = false;

    public static final boolean WRITE_IPC_DEBUG_FILE = false;

    public static final boolean SIMULATE_EXTERNAL_CONNECTION = false;

    public static final boolean WRITE_LOGCAT_ON_LEAVE = false | BETA; // Also turns on WRITE_UNHANDLED_EXCEPTION_FILE if BETA is set

    public static final boolean WRITE_UNHANDLED_EXCEPTION_FILE = false | WRITE_LOGCAT_ON_LEAVE;

    public static final boolean DEBUG_XT_P2P_WEB_FILES = false;

    public static final boolean AllowUpgradeIpProfile = false;

    public static final boolean AllowDowngrade = false | BETA;

    @Nullable
    public static String getVersionName() {
        try {
            // Any failure, including a missing context, is caught and yields null.
            return ApplicationContextProvider.GetContext().getPackageManager().getPackageInfo(ApplicationContextProvider.GetContext().getPackageName(), 0).versionName;
        } catch (final PackageManager.NameNotFoundException nnf) {
            nnf.printStackTrace();
        } catch (final Throwable t) {
            t.printStackTrace();
        }

        return null;
    }

    public static boolean isTestFairyPresent() {
        try {
            Class.forName("com.testfairy.TestFairy");
            return true;
        } catch (final ClassNotFoundException ignored) {
            return false;
        }
    }
}
