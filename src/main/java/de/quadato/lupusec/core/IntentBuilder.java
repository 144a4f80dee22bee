/*
 * Builds the intents, extras bundles and pending intents that open MainActivity, another given
 * activity or the home screen. Alarm and website intents carry a boolean marker extra (ALARM or
 * WEBSITE) plus a nested Bundle under ALARMBUNDLE or WEBSITEBUNDLE, whose keys are the constants
 * in AlarmBundle and WebsiteBundle, so the receiving side must read with these same constants. The
 * two pending-intent methods wrap the login and website intents with FLAG_UPDATE_CURRENT, adding
 * FLAG_IMMUTABLE only on API levels above R.
 */
package de.quadato.lupusec.core;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.Strings;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.MainActivity;
import de.quadato.lupusec.R;

public final class IntentBuilder {
    /**
     * Boolean extra that marks an intent built by BuildAlarmIntent; the alarm data itself sits in
     * the bundle under ALARMBUNDLE.
     */
    public static final String ALARM = "ALARM";

    /**
     * Keys inside the alarm bundle, not on the intent itself; PROFILE is stored in the same bundle
     * next to them.
     */
    public static class AlarmBundle {
        public static final String CID_CODE = "CID_CODE";
        public static final String MESSAGE = "MESSAGE";
        public static final String TIME = "TIME";
    }

    public static final String ALARMBUNDLE = "ALARMBUNDLE";

    /**
     * Always targets MainActivity and, unlike CreateHomePress and the login intent, carries no
     * FLAG_ACTIVITY_NEW_TASK.
     */
    @NonNull
    public static Intent CreateBringActivityToFront(@NonNull final Context context) {
        Intent intent = new android.content.Intent(context, MainActivity.class);

        //noinspection WrongConstant
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        return intent;
    }

    @Nullable
    public static Intent CreateBringActivityToFront(@NonNull final Context context, final Class<? extends Activity> activityClass) {
        Intent intent = null;

        if (activityClass != null) {
            intent = new android.content.Intent(context, activityClass);

            //noinspection WrongConstant
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }

        return intent;
    }

    @NonNull
    public static Intent CreateHomePress() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addCategory(Intent.CATEGORY_HOME);

        return intent;
    }

    @NonNull
    public static Intent CreateLogIntoProfileIntent(@NonNull final Context context, final int profile) {
        Intent mainActivityIntent = new Intent(context, MainActivity.class);
        // setFlags replaces any earlier flags; NEW_TASK with CLEAR_TASK clears the existing task
        // so MainActivity starts as its only activity.
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // A profile of -1 leaves the PROFILE extra out entirely, so the reader finds no key rather
        // than -1.
        if (profile != -1) {
            mainActivityIntent.putExtra(PROFILE, profile);
        }

        return mainActivityIntent;
    }

    @NonNull
    public static Bundle CreateAlarmBundle(final int profile, final int cidCode, final long time, @Nullable final String message) {
        Bundle parcel = new Bundle();
        parcel.putInt(PROFILE, profile);
        parcel.putInt(AlarmBundle.CID_CODE, cidCode);
        parcel.putLong(AlarmBundle.TIME, time);
        parcel.putString(AlarmBundle.MESSAGE, MiscUtil.GetValueOrDefault(message, Strings.Get(R.string.push_event_alarm)));

        return parcel;
    }

    /**
     * Used both as a direct extra on the login intent and as a key inside the alarm bundle.
     */
    public static final String PROFILE = "PROFILE";

    public static final String WEBSITE = "WEBSITE";

    public static class WebsiteBundle {
        public static final String URL = "URL";

    }

    public static final String WEBSITEBUNDLE = "WEBSITEBUNDLE";

    @NonNull
    public static Intent BuildAlarmIntent(@NonNull final Context context, final int profile, final int cidCode, final long time, final String message) {
        android.content.Intent mainActivityIntent = new android.content.Intent(context, MainActivity.class);
        //noinspection WrongConstant
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_USER_ACTION
        );

        mainActivityIntent.setAction(Intent.ACTION_MAIN);
        mainActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        mainActivityIntent.putExtra(ALARM, true);
        // The alarm data is nested, so the reader needs getBundleExtra(ALARMBUNDLE) before reading
        // CID_CODE, TIME, MESSAGE or PROFILE.
        mainActivityIntent.putExtra(ALARMBUNDLE, CreateAlarmBundle(profile, cidCode, time, message));

        return mainActivityIntent;
    }

    @NonNull
    public static Intent BuildWebsiteIntent(@NonNull final Context context, String url) {
        android.content.Intent mainActivityIntent = new android.content.Intent(context, MainActivity.class);
        //noinspection WrongConstant
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_USER_ACTION
        );

        mainActivityIntent.setAction(Intent.ACTION_MAIN);
        mainActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        mainActivityIntent.putExtra(WEBSITE, true);
        mainActivityIntent.putExtra(WEBSITEBUNDLE, CreateWebsiteBundle(url));

        return mainActivityIntent;
    }

    @NonNull
    public static Bundle CreateWebsiteBundle(String url) {
        Bundle parcel = new Bundle();
        parcel.putString(WebsiteBundle.URL, MiscUtil.GetValueOrDefault(url, ""));

        return parcel;
    }

    @NonNull
    public static PendingIntent CreatePendingLogIntoProfileIntent(@NonNull final Context context, final int profile) {
        // SDK_INT above R means API 31 or newer, where FLAG_IMMUTABLE is added; on API 30 the
        // flags are just FLAG_UPDATE_CURRENT.
        int flag = Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? PendingIntent.FLAG_IMMUTABLE : 0;

        // Request code 0 with FLAG_UPDATE_CURRENT: intents differing only in extras match, so a
        // call for profile 2 after one for profile 1 reuses the same pending intent and overwrites
        // its PROFILE extra.
        return PendingIntent.getActivity(context, 0, CreateLogIntoProfileIntent(context, profile), flag | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Nullable
    public static PendingIntent CreatePendingWebsiteIntent(@NonNull final Context context, String url) {
        // A null or empty url yields null instead of a pending intent.
        if (!StringUtil.IsNullOrEmpty(url)) {
            int flag = Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? PendingIntent.FLAG_IMMUTABLE : 0;

            // Uses the url's hash as request code so each link keeps its own pending intent. It
            // stays separate from the login pending intent because this intent carries an action
            // and a category.
            return PendingIntent.getActivity(context, url.hashCode(), BuildWebsiteIntent(context, url), PendingIntent.FLAG_UPDATE_CURRENT | flag);
        }

        return null;
    }
}
