/*
 * Configures the fast-login widget: every profile qualifies and no password is asked. Choosing a
 * profile stores a FASTLOGIN WidgetConfig and redraws the widget through FastLoginWidgetProvider.
 */
package de.quadato.common.widget.fastlogin;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.widget.WidgetConfig;
import de.quadato.common.widget.WidgetConfigActivityBase;

public class FastLoginWidgetConfigActivity extends WidgetConfigActivityBase
{
    @Override
    public boolean supportsWidget(UserProfile profile)
    {
        return true;
    }

    @Override
    public boolean needsPassword()
    {
        return false;
    }

    @Override
    public void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId)
    {
        FastLoginWidgetProvider.UpdateAppWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public void handleProfileClick()
    {
        // UpdateAppWidget in FastLoginWidgetProvider draws a widget only when its config carries
        // this FASTLOGIN value.
        WidgetConfig config = new WidgetConfig(chosenProfile, WidgetConfig.Functionality.FASTLOGIN.getValue());

        showStoreAndUpdateAppWidget(config);
    }
}
