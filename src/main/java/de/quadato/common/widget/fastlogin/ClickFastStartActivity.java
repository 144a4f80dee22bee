/*
 * Forwards a tap on the fast-login widget. The pending intent from FastLoginWidgetProvider opens
 * this activity with the widget id. onResume then looks up that widget's stored WidgetConfig and
 * either posts a missing-profile notification or relaunches the app's own launch activity with the
 * profile's list index. The activity finishes straight afterwards, so it never shows a screen of
 * its own.
 */
package de.quadato.common.widget.fastlogin;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.R;
import de.quadato.common.Strings;
import de.quadato.common.types.PersistentSettings;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.widget.WidgetConfig;
import de.quadato.common.widget.WidgetProviderBase;

public class ClickFastStartActivity extends AppCompatActivity
{
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ActionBar bar = getSupportActionBar();

        if (bar != null)
            bar.hide();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        try
        {
            Intent intent = getIntent();

            int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

            if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
            {
                finish();
                return;
            }

            WidgetConfig config = PersistentSettings.GetWidgetConfig(widgetId);

            if (config == null || config.profile == null)
                WidgetProviderBase.ShowNotificationError(this, Strings.Get(R.string.widget_notification_error_title_profile_missing), Strings.Get(R.string.widget_notification_error_message_profile_missing));
            else
                openApp(ApplicationContextProvider.GetContext(), config.profile);

            finish();
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }
    }

    public void openApp(Context context, UserProfile profile)
    {
        PackageManager manager = context.getPackageManager();
        Intent intent = manager.getLaunchIntentForPackage(context.getPackageName());

        // When the package has no launcher entry, the fallback is an intent whose action is the
        // package name.
        if (intent == null)
        {
            intent = new Intent(context.getPackageName());
        }

        // NEW_TASK is needed because the start can come from the application context rather than
        // an activity. CLEAR_TASK replaces any task the app already has open.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (!ProfilesManager.IsLoaded())
            ProfilesManager.Load(context);

        // The profile is passed as its position in the loaded list, so index 2 becomes PROFILE=2.
        // A profile that is not found gives -1, and the app then starts without the extra.
        int index = ProfilesManager.GetInstance().indexOf(profile);

        if (index >= 0)
            intent.putExtra("PROFILE", index);

        context.startActivity(intent);
    }
}
