/*
 * Draws fast-login home-screen widgets. For each widget id it reads the stored WidgetConfig,
 * builds RemoteViews that show the profile name, and wires the start button to a PendingIntent
 * that opens ClickFastStartActivity with that id. onUpdate redraws every id it is given, and an
 * options change redraws a single one. Any failure is caught and printed, so one broken widget
 * does not stop the rest of the loop.
 */
package de.quadato.common.widget.fastlogin;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.R;
import de.quadato.common.types.PersistentSettings;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.widget.WidgetConfig;
import de.quadato.common.widget.WidgetProviderBase;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public class FastLoginWidgetProvider extends WidgetProviderBase
{
    public static final String logTag = FastLoginWidgetProvider.class.getSimpleName();

    /**
     * Seeded from the current time and increased for each pending intent. Each intent therefore
     * gets its own request code, and FLAG_UPDATE_CURRENT cannot merge the intents of different
     * widgets into one.
     */
    public static final AtomicInteger requestCodes = new AtomicInteger((int) new Date().getTime());

    public static PendingIntent createStartPendingIntent(Context context, int appWidgetId)
    {
        Intent intent = new Intent(context, ClickFastStartActivity.class);

        intent.setAction(Intent.ACTION_SEND);
        // ClickFastStartActivity reads the widget id back under this same extra key.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // SDK_INT > R means API 31 and later, where a mutability flag is mandatory. Earlier
        // versions get only FLAG_UPDATE_CURRENT.
        int flags = (Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? PendingIntent.FLAG_IMMUTABLE : 0) | PendingIntent.FLAG_UPDATE_CURRENT;
        return PendingIntent.getActivity(context, requestCodes.incrementAndGet(), intent, flags);
    }

    public static void setStartClickListener(Context context, RemoteViews views, int viewId, int appWidgetId)
    {
        // Without a context or views, the button is simply left without a click handler.
        if (context == null || views == null)
            return;

        views.setOnClickPendingIntent(viewId, createStartPendingIntent(context, appWidgetId));
    }

    public static void UpdateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
    {
        try
        {
            WidgetConfig config = PersistentSettings.GetWidgetConfig(appWidgetId);

            // Only FASTLOGIN configs that have a uuid are drawn. Any other config, or no config at
            // all, leaves the widget as it was.
            if (config != null && config.uuid != null && config.functionality != WidgetConfig.Functionality.ERROR.getValue()
                    && config.functionality == WidgetConfig.Functionality.FASTLOGIN.getValue())
            {
                RemoteViews views = CreateRemoteViews(context, config.functionality);

                UserProfile profile = config.profile;

                // Without a profile, no profile text is set on the views.
                if (profile != null)
                    SetProfileText(views, profile.getName());

                setStartClickListener(context, views, R.id.wid_btnStart, appWidgetId);

                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions)
    {
        // The widget is redrawn before the base class handles the new options.
        UpdateAppWidget(context, appWidgetManager, appWidgetId);

        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds)
            UpdateAppWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public void onEnabled(Context context)
    {
    }

    @Override
    public void onDisabled(Context context)
    {
    }
}
