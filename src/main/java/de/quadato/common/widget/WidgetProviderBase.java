/*
 * Static helpers for the app widgets: they collect the ids of all arm-state and fast-login
 * widgets, map a stored functionality to its RemoteViews layout, and push a profile's new name to
 * the widgets bound to it. FastUpdateOfAllRelevantWidgetsWithProfileName ties them together: it
 * reads each widget's WidgetConfig from PersistentSettings, builds the matching RemoteViews and
 * sets only the profile name text.
 */
package de.quadato.common.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

import de.quadato.common.R;
import de.quadato.common.types.PersistentSettings;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.util.SimpleNotification;
import de.quadato.common.widget.armstate.ArmState3in1WidgetProvider;
import de.quadato.common.widget.armstate.ArmStateWidgetProvider;
import de.quadato.common.widget.fastlogin.FastLoginWidgetProvider;

public class WidgetProviderBase extends AppWidgetProvider {

    public static final String simpleClassName = WidgetProviderBase.class.getSimpleName();

    public static void ShowNotificationError(Context context, String title, String message) {
        SimpleNotification sn = new SimpleNotification(context, 166, true, true, "Widget Error");
        sn.buildAndShowNotification(title, message, R.drawable.ic_notification, "err", null);
    }

    /**
     * Both arm-state variants, the normal and the 3-in-1 provider, count as arm-state widgets;
     * their ids are concatenated with the normal ones first.
     */
    public static int[] GetArmStateWidgetIds(Context context, AppWidgetManager appWidgetManager) {
        ComponentName thisWidgetNormal = new ComponentName(context, ArmStateWidgetProvider.class);
        ComponentName thisWidget3In1 = new ComponentName(context, ArmState3in1WidgetProvider.class);

        return joinIntArrays(appWidgetManager.getAppWidgetIds(thisWidgetNormal),
                appWidgetManager.getAppWidgetIds(thisWidget3In1));
    }

    public static int[] GetFastLoginWidgetIds(Context context, AppWidgetManager appWidgetManager) {
        ComponentName thisWidgetFastLogin = new ComponentName(context, FastLoginWidgetProvider.class);
        return appWidgetManager.getAppWidgetIds(thisWidgetFastLogin);
    }

    /**
     * Keeps order and duplicates: [4, 7] and [9] give [4, 7, 9], and two empty arrays give an
     * empty array.
     */
    public static int[] joinIntArrays(int[] array1, int[] array2) {
        // Copy both arrays one after the other into a new one
        int[] a = new int[array1.length + array2.length];
        int index = 0;

        for (int i = 0; i < array1.length; i++)
            a[index++] = array1[i];

        for (int i = 0; i < array2.length; i++)
            a[index++] = array2[i];

        return a;
    }

    @Nullable
    public static RemoteViews CreateRemoteViews(final Context context, int functionality) {
        // NONE, ERROR and any unknown value have no layout and return null.
        if (functionality == WidgetConfig.Functionality.ARMMODECHANGE.getValue()) {
            return new RemoteViews(context.getPackageName(), R.layout.armstate_scaleable_widget);
        } else if (functionality == WidgetConfig.Functionality.ARMMODECHANGE3IN1.getValue()) {
            return new RemoteViews(context.getPackageName(), R.layout.armstate3in1_widget);
        } else if (functionality == WidgetConfig.Functionality.FASTLOGIN.getValue()) {
            return new RemoteViews(context.getPackageName(), R.layout.fastlogin_scaleable_widget);
        } else {
            return null;
        }
    }

    @SuppressWarnings(value = {"ConstantConditions"})
    public static void SetProfileText(RemoteViews remoteViews, final String profileName) {
        // Does nothing when either argument is null.
        if (remoteViews == null || profileName == null) return;
        remoteViews.setTextViewText(R.id.wid_txtProfileName, profileName);
    }

    public static void FastUpdateOfAllRelevantWidgetsWithProfileName(final Context context, final UserProfile newProfile) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        int[] widgetIds = joinIntArrays(GetArmStateWidgetIds(context, appWidgetManager),
                GetFastLoginWidgetIds(context, appWidgetManager));

        // Widgets without a stored config or profile are skipped. The rest are matched by profile
        // UUID, not by name, so a renamed profile is still found.
        for (int appWidgetId : widgetIds) {
            WidgetConfig config = PersistentSettings.GetWidgetConfig(appWidgetId);
            if (config == null) continue;
            UserProfile widgetProfile = config.profile;
            if (widgetProfile == null) continue;
            if (widgetProfile.getUId().equals(newProfile.getUId())) {
                RemoteViews remoteViews = CreateRemoteViews(context, config.functionality);
                SetProfileText(remoteViews, newProfile.getName());
                // A partial update changes only the profile name text and leaves the rest of the
                // widget as it was.
                appWidgetManager.partiallyUpdateAppWidget(appWidgetId, remoteViews);
            }
        }
    }
}
