/*
 * Checks which system settings can stop the app from showing notifications or working in the
 * background, and opens the matching system settings screen. GetRestrictions asks each Is/Can
 * helper, limited by API level, and packs the answers into a bit mask built from the int
 * constants. FirstFlag picks one set bit in a fixed priority order, and GotoSettingsForPermission
 * maps that single bit to a Goto or Request helper. Each of those helpers has an Activity overload
 * and a Fragment overload. IsUnusedAppAllowed turns an asynchronous status query into a blocking
 * call, using an event that the runnable passed to WaitForFutureAndRun sets.
 */
package de.quadato.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.IntentCompat;
import androidx.core.content.PackageManagerCompat;
import androidx.core.content.UnusedAppRestrictionsConstants;
import androidx.core.net.ConnectivityManagerCompat;
import androidx.fragment.app.Fragment;

import com.google.common.util.concurrent.ListenableFuture;

import de.quadato.common.permission.AppPermissions;
import de.quadato.common.threading.ManualResetEvent;
import de.quadato.common.threading.ParametrizedRunnable;
import de.quadato.common.threading.executors.Executors;
import de.quadato.lupusec.AwaiterUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AndroidSettings
{
    /**
     * Marks an int that may hold several restriction bits OR-ed together; flag=true lets lint
     * accept combinations such as NOTIFICATIONS_DISABLED | DRAW_OVERLAY_DENIED.
     */
    @Retention(value= RetentionPolicy.SOURCE)
    @IntDef(flag=true,
            value={
                    NONE,
                    NOTIFICATIONS_DISABLED,
                    NOTIFICATION_POLICY_ACCESS_DENIED,
                    DRAW_OVERLAY_DENIED,
                    BATTERY_OPTIMIZATION_ENABLED,
                    BACKGROUND_DATA_OPTIMIZATION_ENABLED,
                    BACKGROUND_RESTRICTED,
                    APP_HIBERNATION_ENABLED
            })
    public @interface Restrictions
    {
    
    }
    
    /**
     * Marks an int that holds exactly one restriction value (or NONE); flag=false makes lint
     * reject combined bits here.
     */
    @Retention(value=RetentionPolicy.SOURCE)
    @IntDef(flag=false,
            value={
                    NONE,
                    NOTIFICATIONS_DISABLED,
                    NOTIFICATION_POLICY_ACCESS_DENIED,
                    DRAW_OVERLAY_DENIED,
                    BATTERY_OPTIMIZATION_ENABLED,
                    BACKGROUND_DATA_OPTIMIZATION_ENABLED,
                    BACKGROUND_RESTRICTED,
                    APP_HIBERNATION_ENABLED
            })
    public @interface Restriction
    {
    
    }
    /**
     * Every constant except NONE is a distinct power of two, so each one takes its own bit and
     * adding them in GetRestrictions acts like OR; declaration order is not numeric order (4 is
     * declared last but two).
     */
    public static final int NONE = 0;
    public static final int NOTIFICATIONS_DISABLED = 1;
    public static final int BACKGROUND_RESTRICTED = 2;
    public static final int BACKGROUND_DATA_OPTIMIZATION_ENABLED = 8;
    public static final int NOTIFICATION_POLICY_ACCESS_DENIED = 16;
    public static final int DRAW_OVERLAY_DENIED = 32;
    public static final int BATTERY_OPTIMIZATION_ENABLED = 4;
    public static final int APP_HIBERNATION_ENABLED = 64;
    
    /**
     * True only when every bit of flag is set in flags; for flag NONE the test is (flags & 0) ==
     * 0, which is true for any flags.
     */
    public static boolean HasFlag(@Restrictions int flags, @Restriction int flag)
    {
        return (flags & flag) == flag;
    }
    /**
     * Returns the highest-priority set bit in this fixed order, not the lowest numeric bit; for
     * flags 40 (8 + 32), bit 1 is clear, bit 8 is set, so 8 is returned before 32 is checked.
     * Returns NONE when no known bit is set.
     */
    @Restriction
    public static int FirstFlag(@Restrictions int flags)
    {
        if(HasFlag(flags, NOTIFICATIONS_DISABLED)) return NOTIFICATIONS_DISABLED;
        if(HasFlag(flags, BACKGROUND_DATA_OPTIMIZATION_ENABLED)) return BACKGROUND_DATA_OPTIMIZATION_ENABLED;
        if(HasFlag(flags, DRAW_OVERLAY_DENIED)) return DRAW_OVERLAY_DENIED;
        if(HasFlag(flags, BACKGROUND_RESTRICTED)) return BACKGROUND_RESTRICTED;
        if(HasFlag(flags, BATTERY_OPTIMIZATION_ENABLED)) return BATTERY_OPTIMIZATION_ENABLED;
        if(HasFlag(flags, APP_HIBERNATION_ENABLED)) return APP_HIBERNATION_ENABLED;
        if(HasFlag(flags, NOTIFICATION_POLICY_ACCESS_DENIED)) return NOTIFICATION_POLICY_ACCESS_DENIED;
        return NONE;
    }
    
    /**
     * Builds the mask by checking each setting once, so no bit is added twice; example on API 26
     * with notifications off and battery optimization on and everything else fine: 1 + 4 = 5.
     */
    @Restrictions
    public static int GetRestrictions(Context context)
    {
        // A null context is rejected here, while the single helpers below just return false for
        // null.
        if(context == null) throw new IllegalArgumentException("context is null");
        int flags = 0;
        
        
        if(!AreNotificationsEnabled(context)) flags += NOTIFICATIONS_DISABLED;

        // isBackgroundRestricted exists only from API 28, so below that the bit is never set.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            if(IsBackgroundRestricted(context)) flags += BACKGROUND_RESTRICTED;
        }
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            // The bit is added when IsBackgroundDataRestricted returns false, which happens when
            // the data-restriction status is neither DISABLED nor WHITELISTED, or when no
            // ConnectivityManager is available.
            if(!IsBackgroundDataRestricted(context)) flags += BACKGROUND_DATA_OPTIMIZATION_ENABLED;
        }
        // Each of these four checks relies on API 23 methods, so on older devices none of their
        // bits can appear.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if(!IsNotificationPolicyAccessGranted(context)) flags += NOTIFICATION_POLICY_ACCESS_DENIED;
            if(!CanDrawOverlays(context)) flags += DRAW_OVERLAY_DENIED;
            if(!IsIgnoringBatteryOptimizations(context)) flags += BATTERY_OPTIMIZATION_ENABLED;
            // IsUnusedAppAllowed blocks the calling thread until the asynchronous hibernation
            // status query has completed.
            if(!IsUnusedAppAllowed(context)) flags += APP_HIBERNATION_ENABLED;
        }
        
        return flags;
    }
    /**
     * Expects a single Restriction value, usually from FirstFlag; NONE or a combined mask matches
     * no case and nothing is started.
     */
    public static void GotoSettingsForPermission(Activity activity, @Restriction int permission)
    {
        switch (permission)
        {
            case NOTIFICATIONS_DISABLED:
                // "LUPUS" is passed as the notification channel ID, which the API 26 and later
                // branches of GotoNotificationSettings use.
                GotoNotificationSettings(activity, "LUPUS");
                break;
            case BACKGROUND_RESTRICTED:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                {
                    GotoAppDetailsSettings(activity);
                }
                break;
            case BATTERY_OPTIMIZATION_ENABLED:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    // While the app is still under battery optimization, the direct exemption
                    // request is shown; once exempt, the general battery optimization list is
                    // opened instead.
                    if(!IsIgnoringBatteryOptimizations(activity))
                    {
                        RequestIgnoreBatteryOptimization(activity);
                    }
                    else
                    {
                        GotoBatteryOptimizationSettings(activity);
                    }
                }
                break;
            case BACKGROUND_DATA_OPTIMIZATION_ENABLED:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    GotoBackgroundDataSettings(activity);
                }
                break;
            case DRAW_OVERLAY_DENIED:
                GotoOverlaySettings(activity);
                break;
            case NOTIFICATION_POLICY_ACCESS_DENIED:
                GotoNotificationPolicySettings(activity);
                break;
            case APP_HIBERNATION_ENABLED:
                GotoUnusedAppSettings(activity);
                break;
        }
    }
    
    /**
     * Same mapping as the Activity overload, but each helper is reached through the fragment, and
     * the battery check uses fragment.getContext(), which IsIgnoringBatteryOptimizations treats as
     * false when null.
     */
    public static void GotoSettingsForPermission(Fragment fragment, @Restriction int permission)
    {
        switch (permission)
        {
            case NOTIFICATIONS_DISABLED:
                GotoNotificationSettings(fragment, "LUPUS");
                break;
            case BACKGROUND_RESTRICTED:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                {
                    GotoAppDetailsSettings(fragment);
                }
                break;
            case BATTERY_OPTIMIZATION_ENABLED:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    if(!IsIgnoringBatteryOptimizations(fragment.getContext()))
                    {
                        RequestIgnoreBatteryOptimization(fragment);
                    }
                    else
                    {
                        GotoBatteryOptimizationSettings(fragment);
                    }
    
                }
                break;
            case BACKGROUND_DATA_OPTIMIZATION_ENABLED:
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    GotoBackgroundDataSettings(fragment);
                }
                break;
            case DRAW_OVERLAY_DENIED:
                GotoOverlaySettings(fragment);
                break;
            case NOTIFICATION_POLICY_ACCESS_DENIED:
                GotoNotificationPolicySettings(fragment);
                break;
            case APP_HIBERNATION_ENABLED:
                GotoUnusedAppSettings(fragment);
                break;
        }
    }
    /**
     * True when any restriction bit is set; a null context gives false instead of the exception
     * GetRestrictions would throw.
     */
    public static boolean IsPossiblyRestricted(Context context)
    {
        return context != null && GetRestrictions(context) != NONE;
    }
    
    /**
     * NotificationManagerCompat gives one answer across API levels; null context counts as
     * disabled.
     */
    public static boolean AreNotificationsEnabled(Context context)
    {
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
    
    @TargetApi(Build.VERSION_CODES.P)
    public static boolean IsBackgroundRestricted(Context context)
    {
        // Missing context or ActivityManager yields false, so no background restriction is
        // reported then.
        ActivityManager am = context != null ? (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE) : null;
        return am != null && am.isBackgroundRestricted();
    }
    
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean IsIgnoringBatteryOptimizations(Context context)
    {
        PowerManager pm = context != null ? (PowerManager) context.getSystemService(Context.POWER_SERVICE) : null;
        // Asks whether this package is exempt from battery optimization; null context or no
        // PowerManager counts as not exempt.
        return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }
    
    @SuppressLint("BatteryLife")
    @TargetApi(Build.VERSION_CODES.M)
    public static void RequestIgnoreBatteryOptimization(Activity activity)
    {
        // Builds the direct exemption request aimed at this package through a "package:" data URI;
        // the activity must not be null.
        Intent intent = new Intent();
        String packageName = activity.getPackageName();
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + packageName));
        activity.startActivity(intent);
    }
    
    @SuppressLint("BatteryLife")
    @TargetApi(Build.VERSION_CODES.M)
    public static void RequestIgnoreBatteryOptimization(Fragment fragment)
    {
        // A null fragment or a detached fragment with no activity ends the call without starting
        // anything.
        if(fragment == null) return;
        Activity activity = fragment.getActivity();
        if(activity == null) return;
        Intent intent = new Intent();
        String packageName = activity.getPackageName();
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
        intent.setData(Uri.parse("package:" + packageName));
        activity.startActivity(intent);
    }
    
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean IsNotificationPolicyAccessGranted(Context context)
    {
        // With a null context this returns false, which GetRestrictions would count as
        // NOTIFICATION_POLICY_ACCESS_DENIED.
        if(context != null)
        {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    
            return nm != null && nm.isNotificationPolicyAccessGranted();
        }
        return false;
    }
    
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean CanDrawOverlays(Context context)
    {
        // Below API 23 overlays are treated as allowed, but a null context still gives false.
        return context != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context));
    }
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean IsBackgroundDataRestricted(Context context)
    {
        ConnectivityManager cm = context != null ? (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
        if(cm != null)
        {
            // Returns true only for the DISABLED and WHITELISTED statuses; any other status, or no
            // ConnectivityManager, falls through to false.
            switch (ConnectivityManagerCompat.getRestrictBackgroundStatus(cm))
            {
                case ConnectivityManagerCompat.RESTRICT_BACKGROUND_STATUS_DISABLED:
                case ConnectivityManagerCompat.RESTRICT_BACKGROUND_STATUS_WHITELISTED:
                    return true;
                
            }
        }
        return false;
    }
    
    
    
    @SuppressLint("BatteryLife")
    @TargetApi(Build.VERSION_CODES.M)
    public static void GotoBatteryOptimizationSettings(Activity activity)
    {
        // Opens the general battery optimization list without a package URI, so the user picks the
        // app there; nothing happens without an activity or PowerManager.
        if(activity == null) return;
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if(pm == null) return;
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        activity.startActivity(intent);
    }
    @SuppressLint("BatteryLife")
    @TargetApi(Build.VERSION_CODES.M)
    public static void GotoBatteryOptimizationSettings(Fragment fragment)
    {
        // Unlike the other Fragment helpers, this one starts the screen through the fragment
        // itself once the activity and PowerManager checks pass.
        if(fragment == null) return;
        Activity activity = fragment.getActivity();
        if(activity == null) return;
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if(pm == null) return;
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        fragment.startActivity(intent);
    }
    @TargetApi(Build.VERSION_CODES.N)
    public static void GotoBackgroundDataSettings(Activity activity)
    {
        // The PowerManager lookup only serves as a gate: when it is null no screen opens;
        // otherwise the per-package background data screen is shown.
        if(activity == null) return;
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if(pm == null) return;
        String packageName = activity.getPackageName();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS);
        intent.setData(Uri.parse("package:" + packageName));
        activity.startActivity(intent);
    }
    @TargetApi(Build.VERSION_CODES.N)
    public static void GotoBackgroundDataSettings(Fragment fragment)
    {
        // Starts the screen through the host activity, so a detached fragment opens nothing.
        if(fragment == null) return;
        Activity activity = fragment.getActivity();
        if(activity == null) return;
        PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if(pm == null) return;
        String packageName = activity.getPackageName();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS);
        intent.setData(Uri.parse("package:" + packageName));
        activity.startActivity(intent);
    }
    @TargetApi(Build.VERSION_CODES.M)
    public static void GotoNotificationPolicySettings(Activity activity)
    {
        // Opens the system-wide Do Not Disturb access list, which carries no package data.
        if(activity != null) activity.startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
    }
    
    @TargetApi(Build.VERSION_CODES.M)
    public static void GotoNotificationPolicySettings(Fragment fragment)
    {
        // Started through the fragment directly; a null fragment is ignored.
        if(fragment != null) fragment.startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
    }
    
    @TargetApi(Build.VERSION_CODES.M)
    public static void GotoOverlaySettings(Activity activity)
    {
        // Opens the overlay permission screen for this package through a "package:" URI.
        if (activity == null) return;
        String packageName = activity.getPackageName();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + packageName));
        activity.startActivity(intent);
    }
    
    @TargetApi(Build.VERSION_CODES.M)
    public static void GotoOverlaySettings(Fragment fragment)
    {
        if (fragment == null) return;
        // Needs the host activity for the package name and for starting the screen; a detached
        // fragment opens nothing.
        Activity activity = fragment.getActivity();
        if(activity == null) return;
        String packageName = activity.getPackageName();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        intent.setData(Uri.parse("package:" + packageName));
        activity.startActivity(intent);
    }
    
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean IsUnusedAppAllowed(Context context)
    {
        // A one-element array lets the anonymous runnable write the status; it starts at 0 and
        // keeps that value if the query fails or yields null.
        final int[] status = {0};
        try (ManualResetEvent mre = new ManualResetEvent())
        {
            // PackageManagerCompat returns the status as a future, so the rest of this method
            // waits for it to complete.
            ListenableFuture<Integer> future = PackageManagerCompat.getUnusedAppRestrictionsStatus(context);
            ParametrizedRunnable<Integer> runnable = new ParametrizedRunnable<Integer>()
            {
                @Override
                public void run(@Nullable Integer p)
                {
                    if(p != null) status[0] = p;
                    // Setting the event after the status is stored is what lets the waiting thread
                    // read status[0] afterwards.
                    mre.set();
                }
            };
            
            // Guava runs the listener once the future has completed, so WaitForFutureAndRun's
            // get() has the result at hand; the runnable then runs on the ASYNC_EXECUTOR.
            future.addListener(() -> WaitForFutureAndRun(future, runnable), Executors.ASYNC_EXECUTOR);
            // Waits on the event with no timeout; mre is closed by the try-with-resources when the
            // block ends, and any exception lands in the catch, leaving status at its initial
            // value.
            AwaiterUtils.awaitForever(mre);
        }
        catch (Exception e)
        {
        
        }
        
        int s = status[0];
        // Returns false only when status is one of the three API-level codes; any other value,
        // including the initial one, gives true.
        return (s != UnusedAppRestrictionsConstants.API_30_BACKPORT && s != UnusedAppRestrictionsConstants.API_30 && s != UnusedAppRestrictionsConstants.API_31);
        
    }
    
    public static void WaitForFutureAndRun(ListenableFuture<Integer> future, ParametrizedRunnable<Integer> runnable)
    {
        boolean wasInterrupted = false;
        Integer result = null;
        // Retries get() only after an InterruptedException; any other exception stops the loop
        // with result still null.
        do {
            try {
                result = future.get();
                wasInterrupted = false;
            } catch (InterruptedException e) {
                wasInterrupted = true;
            } catch (Exception e)
            {
                wasInterrupted = false;
            }
        } while (wasInterrupted);
        
        // The runnable always runs, receiving null when get() failed, so a waiter blocked on the
        // runnable's signal is released either way.
        runnable.run(result);
    }
    @TargetApi(Build.VERSION_CODES.M)
    public static void GotoUnusedAppSettings(Activity activity)
    {
        // The result comes back through onActivityResult with APP_HIBERNATION_REQUEST. The Fragment
        // overload uses the same code, so callers can match either way.
        if(activity != null) activity.startActivityForResult(IntentCompat.createManageUnusedAppRestrictionsIntent(activity, activity.getPackageName()), AppPermissions.APP_HIBERNATION_REQUEST);
    }
    @TargetApi(Build.VERSION_CODES.M)
    public static void GotoUnusedAppSettings(Fragment fragment)
    {
        // Uses the fragment's context for the package and starts from the fragment; a null
        // fragment or context opens nothing.
        if(fragment == null) return;
        Context context = fragment.getContext();
        if(context == null) return;
        // Started from the fragment so that its own onActivityResult receives APP_HIBERNATION_REQUEST.
        fragment.startActivityForResult(IntentCompat.createManageUnusedAppRestrictionsIntent(context, context.getPackageName()), AppPermissions.APP_HIBERNATION_REQUEST);
    }
    public static void GotoNotificationSettings(Fragment fragment, @Nullable String channelID)
    {
        if(fragment == null) return;
        Activity act = fragment.getActivity();
        if(act == null) return;
        Intent intent = new Intent();
        String packageName = act.getPackageName();
        // Picks the intent by API level; on API 28 and later this Fragment overload always opens
        // the app-level notification screen and ignores channelID.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)// Android P or >
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)// Android O - P
        {
            // On API 26 and 27 a non-null channelID opens that channel's screen, otherwise the
            // app-level screen.
            if(channelID != null)
            {
                intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelID);
            }
            else intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
    
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)//Android L - N
        {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // On API 21 to 25 the package is passed in the "app_package" and "app_uid" extras.
            intent.putExtra("app_package", packageName);
            intent.putExtra("app_uid", act.getApplicationInfo().uid);
        }
        else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)//Android K
        {
            // On API 19 only the app details screen, addressed by a "package:" URI, is available.
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + packageName));
        }
        // The chosen intent is started through the fragment itself.
        fragment.startActivity(intent);
    }
    public static void GotoNotificationSettings(Activity act, @Nullable String channelID)
    {
        if(act == null) return;
        Intent intent = new Intent();
        String packageName = act.getPackageName();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)// Android P or >
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // On API 28 and later this Activity overload still honours channelID, so callers with
            // a channel land on that channel's screen.
            if(channelID != null)
            {
                intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelID);
            }
            else
            {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            }
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)// Android O - P
        {
            if(channelID != null)
            {
                intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelID);
            }
            else intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName);
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)//Android L - N
        {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra("app_package", packageName);
            intent.putExtra("app_uid", act.getApplicationInfo().uid);
        }
        else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)//Android K
        {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + packageName));
        }
        // Started from the activity once one of the API-level branches has filled in the intent.
        act.startActivity(intent);
    }
    
    @TargetApi(Build.VERSION_CODES.P)
    public static void GotoAppDetailsSettings(Activity activity)
    {
        // Opens the app's own details page, built with Uri.fromParts so the package forms the
        // URI's scheme-specific part.
        if(activity != null) activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null)));
    }
    
    @TargetApi(Build.VERSION_CODES.P)
    public static void GotoAppDetailsSettings(Fragment fragment)
    {
        // A null or detached fragment is ignored; otherwise the host activity starts the app
        // details screen.
        if(fragment == null) return;
        Activity activity = fragment.getActivity();
        if(activity == null) return;
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
