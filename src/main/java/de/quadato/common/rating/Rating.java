package de.quadato.common.rating;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import de.quadato.common.R;
import de.quadato.common.events.ToastEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.TimeUnit;

/**
 * The rate prompt. Launches and the day counting started are kept in the preferences file
 * {@link #PrefsName}; once the configured days have passed or the configured launches are
 * reached, the prompt is posted as a sticky rate {@link ToastEvent}, which BaseActivity shows in
 * its rate layout. "Later" starts the counting again, "never" and "rate" end it.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public final class Rating {

    public static final String PrefsName = "Rating";
    public static final String KeyStartDate = "start_date";
    public static final String KeyLaunchTimes = "launch_times";
    public static final String KeyOptOut = "opt_out";

    public static Config config = new Config(7, 10);
    public static long startDate;
    public static int launchTimes;
    public static boolean optOut;

    public static final class Config {
        public final int days;
        public final int launches;
        @StringRes
        public int titleId = R.string.rating_title;
        @StringRes
        public int messageId = R.string.rating_message;

        public Config(int days, int launches) {
            this.days = days;
            this.launches = launches;
        }

        public void setTitle(@StringRes int titleId) {
            this.titleId = titleId;
        }

        public void setMessage(@StringRes int messageId) {
            this.messageId = messageId;
        }
    }

    public static void init(@NonNull Config value) {
        config = value;
    }

    /**
     * Counts a launch; the first one also starts the day counting.
     */
    public static void onCreate(@NonNull Context context) {
        final SharedPreferences preferences = getPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        if (preferences.getLong(KeyStartDate, 0) == 0) {
            editor.putLong(KeyStartDate, System.currentTimeMillis());
        }
        editor.putInt(KeyLaunchTimes, preferences.getInt(KeyLaunchTimes, 0) + 1);
        editor.apply();
        load(preferences);
    }

    public static boolean ShouldShowRateDialog() {
        if (optOut) {
            return false;
        }
        return launchTimes >= config.launches
                || System.currentTimeMillis() - startDate >= TimeUnit.DAYS.toMillis(config.days);
    }

    /**
     * Posts the prompt when it is due.
     *
     * @return true when the prompt was posted.
     */
    public static boolean ShowRateDialogIfNeeded(@NonNull Context context) {
        if (!ShouldShowRateDialog()) {
            return false;
        }
        EventBus.getDefault().postSticky(ToastEvent.CreateRate(context.getString(config.messageId)));
        return true;
    }

    /**
     * The user does not want to be asked again.
     */
    public static void StopRateDialog(@NonNull Context context) {
        getPreferences(context).edit().putBoolean(KeyOptOut, true).apply();
        optOut = true;
    }

    /**
     * Opens the app's store page; the prompt is not shown again.
     */
    public static void Rate(@NonNull Context context) {
        StopRateDialog(context);
        final String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    /**
     * Starts counting days and launches again from now.
     */
    public static void RateLater(@NonNull Context context) {
        final SharedPreferences preferences = getPreferences(context);
        preferences.edit().putLong(KeyStartDate, System.currentTimeMillis()).putInt(KeyLaunchTimes, 0).apply();
        load(preferences);
    }

    /**
     * Forgets all counting and the user's choice.
     */
    public static void Reset(@NonNull Context context) {
        final SharedPreferences preferences = getPreferences(context);
        preferences.edit().clear().apply();
        load(preferences);
    }

    public static void load(@NonNull SharedPreferences preferences) {
        startDate = preferences.getLong(KeyStartDate, 0);
        launchTimes = preferences.getInt(KeyLaunchTimes, 0);
        optOut = preferences.getBoolean(KeyOptOut, false);
    }

    @NonNull
    public static SharedPreferences getPreferences(@NonNull Context context) {
        return context.getApplicationContext().getSharedPreferences(PrefsName, Context.MODE_PRIVATE);
    }
}
