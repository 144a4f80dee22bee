/*
 * Drives home-screen widgets that show and change the arm state of an alarm system, per profile
 * and area. Drawing comes in two speeds. FAST redraws from the arm state cached in
 * PersistentSettings. SLOW downloads the state over HTTP or an XMPP flow, then hands it to
 * FastUpdateOfAllRelevantWidgetsWithAlarmStateChanged, which stores it and redraws every widget of
 * the same profile and area. Each tap carries a PendingIntent to AuthenticationActivity with the
 * widget id and a button id; HandleWidgetClick, given those ids, shows a spinner, sends the new
 * state and redraws. A one-shot five-minute alarm, guarded by alarmLock and the shared
 * alarmIntent, is set again after each firing.
 */
package de.quadato.common.widget.armstate;

import android.accounts.NetworkErrorException;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.R;
import de.quadato.common.Strings;
import de.quadato.common.core.ssl.CertificatePinningException;
import de.quadato.common.core.ssl.CertificatePinningProvider;
import de.quadato.common.core.ssl.ProfileSecuritySettings;
import de.quadato.common.core.ssl.SSLContextProvider;
import de.quadato.common.p2p.xmpp.RequestState;
import de.quadato.common.p2p.xmpp.XmppRequestFlow;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.ArmState;
import de.quadato.common.types.PersistentSettings;
import de.quadato.common.types.StatusColor;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.web.AuthMethod;
import de.quadato.common.util.ImageUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.NetworkUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.widget.AuthenticationActivity;
import de.quadato.common.widget.WidgetConfig;
import de.quadato.common.widget.WidgetProviderBase;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of App Widget functionality.
 */
public class ArmStateWidgetProviderBase extends WidgetProviderBase
{
    public static final String TAG = ArmStateWidgetProviderBase.class.getSimpleName();
    /**
     * Supplies request codes for click PendingIntents. It starts from the current time cut to an
     * int and is incremented on each use, so each intent made in this process gets its own code.
     */
    public static final AtomicInteger requestCodeCounter = new AtomicInteger((int) new Date().getTime());

    /**
     * Selects how UpdateAppWidget gets the state. SLOW downloads it, FAST reads the cached value,
     * and FASTANDDELAYED draws the cached value first and then queues a SLOW pass for the same
     * widget.
     */
    public enum UpdateMode
    {
        SLOW,
        FAST,
        FASTANDDELAYED
    }

    /**
     * Extra key under which createClickIntent stores the pressed button id (0, 1 or 2) next to the
     * widget id.
     */
    public static String BUTTON_ID = "BUTTON_ID";

    /**
     * Guards alarmIntent in scheduleAutomaticUpdate and in AutomaticWidgetUpdateReceiver, so a
     * check-then-set on the alarm is not interleaved with the receiver clearing it.
     */
    public static final Object alarmLock = new Object();
    /**
     * The broadcast intent of the pending automatic update; null means no alarm is known to be
     * pending.
     */
    public static PendingIntent alarmIntent = null;

    /**
     * Sends the requested state and redraws the affected widgets. When the send reports success,
     * the requested state is stored and drawn. When it fails, the widgets are redrawn with a null
     * state only if the cache already holds the requested state. A null state shows the "unknown"
     * text and gray icons (see setArmStateText and getStatusColor).
     */
    public static void triggerArmStateChange(Context context, int appWidgetId, final @NonNull UserProfile profile, final int area, final ArmState state)
    {
        // A one-element array lets the lambda hand its boolean result back, since a captured local
        // must be effectively final.
        final boolean success[] = new boolean[]{false};
        Async.EnsureAsync(() -> sendArmStateInto(success, context, profile, state, area));
        if (success[0] == true)
        {
            FastUpdateOfAllRelevantWidgetsWithAlarmStateChanged(context, profile, area, state);
        }
        else
        {
            ArmState currentState = PersistentSettings.GetWidgetArmState(profile.getUId(), area);
            if (state == currentState)
            {
                // not updated yet -> implicitely report an error
                FastUpdateOfAllRelevantWidgetsWithAlarmStateChanged(context, profile, area, null);
            }
        }
    }

    /**
     * SLOW triggers one network refresh per profile and area. FAST redraws each id from the cache.
     * FASTANDDELAYED does the FAST pass first so the widgets show something at once, then starts
     * the per-area refresh.
     */
    public static void updateWidgetsByMode(Context context, AppWidgetManager appWidgetManager, int[] ids, UpdateMode mode)
    {
        switch (mode)
        {
            case SLOW:
                updateWidgetsPerArea(context, appWidgetManager, ids);
                break;

            case FASTANDDELAYED:
            case FAST:
            {
                for (int i = 0; i < ids.length; i++)
                    UpdateAppWidget(context, appWidgetManager, ids[i], UpdateMode.FAST);

                if (mode == UpdateMode.FASTANDDELAYED)
                    updateWidgetsPerArea(context, appWidgetManager, ids);

                break;
            }
        }
    }

    /**
     * Starts a slow update for only one widget per profile and area; that update
     * refreshes all widgets of the same area.
     */
    public static void updateWidgetsPerArea(Context context, AppWidgetManager appWidgetManager, int[] ids)
    {
        // Keyed as "<profile uid>_AREA<area>", so widgets sharing profile and area collapse into
        // one entry. With ids 5 and 9 both on area 1 of the same profile, put overwrites and 9
        // stays. Widgets without config, profile or area are skipped.
        Map<String, Integer> uniqueUpdateIds = new HashMap<>();
        for (int i = 0; i < ids.length; i++)
        {
            WidgetConfig config = PersistentSettings.GetWidgetConfig(ids[i]);
            if (config != null)
            {
                UserProfile profile = config.profile;
                if (profile != null)
                {
                    Integer area = config.getArea();
                    if (area != null)
                    {
                        uniqueUpdateIds.put(profile.getUId().toString() + "_AREA" + area, ids[i]);
                    }
                }
            }
        }

        // Each SLOW update runs off the calling thread, because it does network I/O. A
        // WeakRunnable holds the context, so a queued task does not keep it alive on its own.
        for (int widgetId : uniqueUpdateIds.values())
        {
            Async.Start(new WeakRunnable<Context>(context)
            {
                @Override
                public void run(@NonNull Context item)
                {
                    UpdateAppWidget(item, AppWidgetManager.getInstance(item), widgetId, UpdateMode.SLOW);
                }
            });
        }
    }

    /**
     * Button ids 0, 1 and 2 map to the Arm, Home1 and Disarm buttons; any other id changes
     * nothing. While enabled, the progress bar gets the same click intent as the button it covers,
     * so a tap on the spinner still sends that button id. The button is made INVISIBLE rather than
     * GONE, so it keeps its place in the layout.
     */
    public static void show3in1Progress(RemoteViews views, Context context, int appWidgetId, boolean enable, int buttonId)
    {
        if(enable)
        {
            switch (buttonId)
            {
                case 0:
                {
                    views.setViewVisibility(R.id.wid_ProgressBarArm, View.VISIBLE);
                    setButtonClickIntent(context, views, R.id.wid_ProgressBarArm, appWidgetId, 0);
                    views.setViewVisibility(R.id.wid_btnArm, View.INVISIBLE);
                    break;
                }

                case 1:
                {
                    views.setViewVisibility(R.id.wid_ProgressBarHome1, View.VISIBLE);
                    setButtonClickIntent(context, views, R.id.wid_ProgressBarHome1, appWidgetId, 1);
                    views.setViewVisibility(R.id.wid_btnHome1, View.INVISIBLE);
                    break;
                }

                case 2:
                {
                    views.setViewVisibility(R.id.wid_ProgressBarDisarm, View.VISIBLE);
                    setButtonClickIntent(context, views, R.id.wid_ProgressBarDisarm, appWidgetId, 2);
                    views.setViewVisibility(R.id.wid_btnDisarm, View.INVISIBLE);
                    break;
                }
            }

        }
        else
        {
            switch (buttonId)
            {
                case 0:
                {
                    views.setViewVisibility(R.id.wid_ProgressBarArm, View.GONE);
                    views.setViewVisibility(R.id.wid_btnArm, View.VISIBLE);
                    break;
                }

                case 1:
                {
                    views.setViewVisibility(R.id.wid_ProgressBarHome1, View.GONE);
                    views.setViewVisibility(R.id.wid_btnHome1, View.VISIBLE);
                    break;
                }

                case 2:
                {
                    views.setViewVisibility(R.id.wid_ProgressBarDisarm, View.GONE);
                    views.setViewVisibility(R.id.wid_btnDisarm, View.VISIBLE);
                    break;
                }
            }
        }
    }

    /**
     * Builds fresh RemoteViews holding only the visibility and click changes, and applies them
     * with partiallyUpdateAppWidget, so the rest of the widget's drawn state stays as it was.
     * Functionalities other than the two arm-mode kinds still get a partial update, but with no
     * changes set.
     */
    public static void updateProgressState(Context context,
                                            int appWidgetId,
                                            int functionality,
                                            boolean enable,
                                            int buttonId)
    {
        RemoteViews views = CreateRemoteViews(context, functionality);
        if(functionality == WidgetConfig.Functionality.ARMMODECHANGE.getValue())
        {
            showStateChangeProgress(views, context, appWidgetId, enable);
        }
        else if(functionality == WidgetConfig.Functionality.ARMMODECHANGE3IN1.getValue())
        {
            show3in1Progress(views, context, appWidgetId, enable, buttonId);
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
    }

    /**
     * Single-button version of show3in1Progress. The spinner sends button id 0, the only id a
     * single-button widget uses.
     */
    public static void showStateChangeProgress(RemoteViews views, Context context, int appWidgetId, boolean enable)
    {
        if(enable)
        {
            views.setViewVisibility(R.id.wid_ProgressBarStateChange, View.VISIBLE);
            setButtonClickIntent(context, views, R.id.wid_ProgressBarStateChange, appWidgetId, 0);
            views.setViewVisibility(R.id.wid_btnStateChange, View.INVISIBLE);
        }
        else
        {
            views.setViewVisibility(R.id.wid_ProgressBarStateChange, View.GONE);
            views.setViewVisibility(R.id.wid_btnStateChange, View.VISIBLE);
        }
    }

    /**
     * Writes the state, null included, to the cache first, so later FAST redraws and the failure
     * check in triggerArmStateChange read the new value. It then redraws every arm-mode widget
     * whose profile uid and area match. Widgets without an area are left as they are.
     */
    public static void FastUpdateOfAllRelevantWidgetsWithAlarmStateChanged(Context context,
                                                                            @NonNull UserProfile profile,
                                                                            int area,
                                                                            ArmState state)
    {
        PersistentSettings.SetWidgetArmState(profile.getUId(), area, state);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = GetArmStateWidgetIds(context, appWidgetManager);
        for (int i = 0; i < appWidgetIds.length; i++)
        {
            int appWidgetId = appWidgetIds[i];
            WidgetConfig config = PersistentSettings.GetWidgetConfig(appWidgetId);
            if (config != null &&
                    config.profile != null &&
                    config.profile.getUId().equals(profile.getUId()) &&
                    (config.functionality == WidgetConfig.Functionality.ARMMODECHANGE.getValue() || config.functionality == WidgetConfig.Functionality.ARMMODECHANGE3IN1.getValue()))
            {
                Integer targetArea = config.getArea();
                if (targetArea != null)
                {
                    if (targetArea != area)
                        continue;

                    // Each widget is caught on its own, so one failing redraw does not stop the
                    // remaining widgets.
                    try
                    {
                        RemoteViews views = CreateRemoteViews(context, config.functionality);
                        if (views != null)
                        {
                            updateViewsWithState(context, views, appWidgetId, config, state);
                            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
                        }
                    }
                    catch (Throwable e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Reports true when the keyguard restricts input, meaning the device is locked. A missing
     * KeyguardManager counts as unlocked.
     */
    public static boolean isKeyguardLocked(Context context)
    {
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        // if device is locked, keyguard is active
        return myKM != null && myKM.inKeyguardRestrictedInputMode();
    }

    /**
     * Uses isInteractive from API 20 (KITKAT_WATCH) on, and the deprecated isScreenOn before that.
     */
    @SuppressWarnings("deprecation")
    public static boolean isScreenOn(final Context context)
    {
        final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
            return powerManager.isInteractive();
        return powerManager.isScreenOn();
    }

    /**
     * Only arm-mode widgets react. The finally block hides the spinner again even when
     * handlePressedButton throws, so the widget is not left showing progress forever.
     */
    public static void HandleWidgetClick(Context context, int appWidgetId, int buttonId)
    {
        WidgetConfig config = PersistentSettings.GetWidgetConfig(appWidgetId);
        if (config != null &&
                (config.functionality == WidgetConfig.Functionality.ARMMODECHANGE.getValue() || config.functionality == WidgetConfig.Functionality.ARMMODECHANGE3IN1.getValue()))
        {
            updateProgressState(context, appWidgetId, config.functionality, true, buttonId);

            try
            {
                handlePressedButton(context, appWidgetId, config, buttonId);
            }
            finally
            {
                updateProgressState(context, appWidgetId, config.functionality, false, buttonId);
            }
        }
    }

    /**
     * Updates all arm state widgets with the given mode.
     */
    public static void UpdateAllWidgets(Context context, UpdateMode updateMode)
    {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = GetArmStateWidgetIds(context, appWidgetManager);
        updateWidgetsByMode(context, appWidgetManager, appWidgetIds, updateMode);
    }

    /**
     * Exits quietly if the config, its uuid or a usable functionality is missing. Every exception
     * is caught, so a broken widget cannot break the caller's loop.
     */
    public static void UpdateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, UpdateMode mode)
    {
        try
        {
            WidgetConfig config = PersistentSettings.GetWidgetConfig(appWidgetId);
            if (config == null)
                return;

            final UserProfile profile = config.profile;
            if (config.uuid == null)
                return;

            int functionality = config.functionality;
            if (functionality == WidgetConfig.Functionality.ERROR.getValue())
                return;

            if (config.functionality == WidgetConfig.Functionality.ARMMODECHANGE.getValue() ||
                    config.functionality == WidgetConfig.Functionality.ARMMODECHANGE3IN1.getValue())
            {
                Integer area = config.getArea();
                if (area != null)
                {
                    // The fast path reads the cached state keyed by config.uuid and fully replaces
                    // the widget's views with updateAppWidget.
                    if (mode == UpdateMode.FAST || mode == UpdateMode.FASTANDDELAYED)
                    {
                        ArmState state = PersistentSettings.GetWidgetArmState(config.uuid, area);
                        RemoteViews views = CreateRemoteViews(context, functionality);
                        if (views != null)
                        {
                            updateViewsWithState(context, views, appWidgetId, config, state);
                            appWidgetManager.updateAppWidget(appWidgetId, views);
                        }
                    }
                    else if (profile != null)
                    {
                        // The first download runs on the calling thread. If it returns null, the
                        // background task waits 5000 ms and tries once more. Whatever results,
                        // null included, is then stored and drawn for all widgets of that profile
                        // and area.
                        final ArmState initialState = fetchArmState(profile, area);
                        final Integer targetArea = area;
                        Async.Start(new WeakRunnable<Context>(context)
                        {
                            @Override
                            public void run(@NonNull Context item)
                            {
                                ArmState state = initialState;
                                if (state == null)
                                {
                                    SystemClock.sleep(5000);
                                    state = fetchArmState(profile, targetArea);
                                }

                                FastUpdateOfAllRelevantWidgetsWithAlarmStateChanged(item, profile, targetArea, state);
                            }
                        });
                    }
                }
            }

            // update once in another thread
            if (mode == UpdateMode.FASTANDDELAYED)
            {
                // Queues the slow pass for this one widget. Because it runs in SLOW mode, it does
                // not queue itself again.
                Async.Start(new WeakRunnable<Context>(context)
                {
                    @Override
                    public void run(@NonNull Context item)
                    {
                        UpdateAppWidget(item, AppWidgetManager.getInstance(item), appWidgetId, UpdateMode.SLOW);
                    }
                });
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Starts a slow update for the first widget matching the given profile and area.
     */
    public static void UpdateWidgetsSlow(Context context, final @NonNull Profile profile, final int area)
    {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = GetArmStateWidgetIds(context, appWidgetManager);

        int appWidgetId = 0;
        for (int i = 0; i < appWidgetIds.length; i++)
        {
            WidgetConfig config = PersistentSettings.GetWidgetConfig(appWidgetIds[i]);
            if (config == null)
                continue;

            UserProfile widgetProfile = config.profile;
            if (widgetProfile != null && widgetProfile.getUId().equals(profile.getUId()))
            {
                Integer targetArea = config.getArea();
                if (targetArea != null && targetArea == area)
                {
                    appWidgetId = appWidgetIds[i];
                    break;
                }
            }
        }

        if (appWidgetId == 0)
            return;

        final int widgetId = appWidgetId;
        final AppWidgetManager finalAppWidgetManager = appWidgetManager;
        Async.Start(new WeakRunnable<Context>(context)
        {
            @Override
            public void run(@NonNull Context item)
            {
                // The single SLOW update ends in
                // FastUpdateOfAllRelevantWidgetsWithAlarmStateChanged, which redraws every
                // matching widget, not only this one.
                UpdateAppWidget(item, finalAppWidgetManager, widgetId, UpdateMode.SLOW);
            }
        });
    }

    /**
     * Cancels the alarm through the stored intent and forgets it. scheduleAutomaticUpdate calls
     * this while holding alarmLock.
     */
    public static void cancelAutomaticUpdate(Context context)
    {
        if (alarmIntent != null)
        {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null)
            {
                alarmManager.cancel(alarmIntent);
            }

            alarmIntent = null;
        }
    }

    /**
     * The activity is started with no history, in a new task and kept out of recents. The button
     * id travels as the BUTTON_ID extra.
     */
    public static PendingIntent createClickIntent(Context context, int appWidgetId, int buttonId)
    {
        Intent intent = new Intent(context, AuthenticationActivity.class);
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra(BUTTON_ID, buttonId);
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        // This flag is ORed into the PendingIntent flags. FLAG_IMMUTABLE
        // is added only above API level R.
        int immutableFlag = android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? PendingIntent.FLAG_IMMUTABLE : 0;
        // PendingIntents that differ only in extras are treated as the same intent. A fresh
        // request code keeps each widget and button from overwriting the extras of another intent
        // through FLAG_UPDATE_CURRENT.
        int latestRequestCode = requestCodeCounter.incrementAndGet();
        return PendingIntent.getActivity(context, latestRequestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT| immutableFlag);
    }

    /**
     * Schedules the automatic widget update in five minutes, unless one is already scheduled and force is false.
     */
    public static void scheduleAutomaticUpdate(Context context, boolean force)
    {
        // Does nothing when no arm state widgets exist. force is true when the alarm itself
        // reschedules and false from onEnabled and onUpdate, which keeps a pending alarm.
        synchronized (alarmLock)
        {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = GetArmStateWidgetIds(context, appWidgetManager);
            if (appWidgetIds.length <= 0)
                return;

            // already scheduled
            if (!force && alarmIntent != null)
                return;

            // cancel already scheduled and create a new one
            cancelAutomaticUpdate(context);

            AlarmManager alarmManager;
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null)
                return;

            Intent intent = new Intent(context, AutomaticWidgetUpdateReceiver.class);
            int immutableFlag = android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.R ? PendingIntent.FLAG_IMMUTABLE : 0;
            // The fixed request code -11 gives every scheduling the same PendingIntent identity
            // for AutomaticWidgetUpdateReceiver.
            alarmIntent = PendingIntent.getBroadcast(context, -11, intent, immutableFlag);

            // The delay is 5 * 60 * 1000 = 300000 ms of elapsed realtime, so clock changes do not
            // shift it. From API 23 (M) on, setAndAllowWhileIdle lets the alarm fire during Doze
            // idle.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // ELAPSED_REALTIME_WAKEUP wakes the device to deliver the update
                alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (5 * 60 * 1000), alarmIntent);
            }
            else
            {
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (5 * 60 * 1000), alarmIntent);
            }
        }
    }

    /**
     * Despite its name, buttonId is the area: callers pass config.getArea(). Area 1 reads
     * forms.pcondform1.mode and area 2 reads forms.pcondform2.mode. Any other area, or an empty or
     * failed download, leaves -1, which ArmState.FromInteger then converts. Malformed JSON, or a
     * missing key, returns null instead.
     */
    public static ArmState fetchArmState(UserProfile profile, int buttonId)
    {
        String downloadedState = null;
        if (profile.isP2P())
        {
            // The XMPP flow gets a 25 s timeout and is closed by try-with-resources. Any exception
            // is printed and leaves downloadedState null.
            try (XmppRequestFlow flow = new GetArmStateXmppFlow())
            {
                flow.start(profile, 25 * 1000);
                flow.await();
                downloadedState = flow.getLastResult();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            ProfileSecuritySettings security = null;
            // A certificate-pinned SSL setup is built only when pinning is both mandatory and
            // dynamic. If building it fails, the method returns null without trying an unpinned
            // request.
            if (CertificatePinningProvider.IsMandatory() &&
                    CertificatePinningProvider.IsDynamicPinningEnabled())
            {
                try
                {
                    security = SSLContextProvider.GetForProfile(profile);
                }
                catch (CertificatePinningException e)
                {
                    e.printStackTrace();
                    return null;
                }
            }

            String url = profile.buildUri("/action/panelCondGet");
            String token = MiscUtil.RetrieveToken(profile);

            Map<String, String> params = new HashMap<>();
            if (token != null)
                params.put("X-Token", token);

            // The request uses Basic auth with the profile's credentials plus an X-Token header
            // when a token was found, and times out after 15 s.
            downloadedState = NetworkUtil.TryDownloadString(url, AuthMethod.Basic, profile.getUser(), profile.getPass(), params, 15 * 1000, security);
        }

        int armState = -1;
        if (!StringUtil.IsNullOrEmpty(downloadedState))
        {
            try
            {
                JSONObject stream = new JSONObject(downloadedState);
                switch (buttonId)
                {
                    case 1:
                    {
                        armState = stream
                                .getJSONObject("forms")
                                .getJSONObject("pcondform1")
                                .getInt("mode");
                        break;
                    }

                    case 2:
                    {
                        armState = stream
                                .getJSONObject("forms")
                                .getJSONObject("pcondform2")
                                .getInt("mode");
                        break;
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                return null;
            }
        }

        return ArmState.FromInteger(armState);
    }

    /**
     * Inflates the given layout off screen, tints the chosen drawable into the image view and
     * renders the whole layout to a square bitmap. The side is the widget size converted from dp
     * to px, at least 10 px, so a widget that reports size 0 still gets a drawable bitmap. Returns
     * null when the layout or view cannot be found.
     */
    @Nullable
    public static Bitmap createIconBitmap(
            Context context,
            int appWidgetId,
            int layoutId,
            int imageViewId,
            @Nullable Integer iconDrawable,
            @ColorInt int iconColor)
    {
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null, false);
        if (viewGroup == null)
            return null;

        ImageView imageView = viewGroup.findViewById(imageViewId);
        if (imageView == null)
            return null;

        if (iconDrawable != null)
            imageView.setImageDrawable(ImageUtil.GetTintedDrawable(context, iconDrawable, iconColor));

        imageView.setVisibility(View.VISIBLE);

        int size = Math.max(ViewUtil.DpToPx(context, getWidgetSize(context, appWidgetId)), 10);
        return ViewUtil.GetBitmapFromView(viewGroup, size, size, true);
    }

    /**
     * The color is GRAY unless the current state equals the button's target state. For example
     * state Arm with target Arm gives GREEN, state Disarm with target Arm gives GRAY, and any Home
     * state on its own button gives YELLOW. This highlights only the button that matches the
     * active mode.
     */
    @DrawableRes
    public static int getStatusColor(@Nullable ArmState state, @Nullable ArmState targetState)
    {
        int color = StatusColor.GRAY;
        if (state == null || state != targetState)
            return color;

        switch (state)
        {
            case Arm:
            {
                color = StatusColor.GREEN;
                break;
            }

            case Disarm:
            {
                color = StatusColor.RED;
                break;
            }

            case Home1:
            case Home2:
            case Home3:
            {
                color = StatusColor.YELLOW;
                break;
            }
        }

        return color;
    }

    /**
     * Maps each state to its shield icon. A null state, or a value not listed, keeps the plain
     * shield.
     */
    @DrawableRes
    public static int getIconResource(@Nullable ArmState state)
    {
        int iconResource = R.drawable.icon_shield;
        if (state == null)
            return iconResource;

        switch (state)
        {
            case Arm:
            {
                iconResource = R.drawable.icon_arm_shield;
                break;
            }

            case Disarm:
            {
                iconResource = R.drawable.icon_disarm_shield;
                break;
            }

            case Home1:
            {
                iconResource = R.drawable.icon_homeone_shield;
                break;
            }

            case Home2:
            {
                iconResource = R.drawable.icon_hometwo_shield;
                break;
            }

            case Home3:
            {
                iconResource = R.drawable.icon_homethree_shield;
                break;
            }
        }

        return iconResource;
    }

    /**
     * For example min width 110, max width 180, min height 100 and max height 160 give
     * max(min(180,100), min(110,160)) = 110. Missing option keys read as 0.
     */
    public static int getWidgetSize(Context context, int appWidgetId)
    {
        Bundle options = AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId);
        int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int maxWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        // the larger of the two smaller sides (min width/max height and max width/min height)
        return Math.max(Math.min(maxWidth, minHeight), Math.min(minWidth, maxHeight));
    }

    /**
     * Checks in this order: a missing profile gives a notification, a missing target state or area
     * returns silently, a profile without a password gives a notification. Only a complete config
     * sends the state.
     */
    public static void handlePressedButton(Context context, int appWidgetId, WidgetConfig config, int buttonId)
    {
        UserProfile profile = config.profile;
        Integer area = config.getArea();
        ArmState targetState = config.getPressedArmState(buttonId);
        if (profile == null)
        {
            ShowNotificationError(context,
                    Strings.Get(R.string.widget_notification_error_title_profile_missing),
                    Strings.Get(R.string.widget_notification_error_message_profile_missing));
            return;
        }

        if (targetState == null || area == null)
        {
            return;
        }

        if (!profile.hasPassword())
        {
            ShowNotificationError(context,
                    Strings.Get(R.string.widget_no_password),
                    Strings.Get(R.string.widget_notification_error_message_profile_nopassword));
        }
        else
        {
            triggerArmStateChange(context, appWidgetId, profile, area, targetState);
        }
    }

    /**
     * Skips network refreshes while the device is locked or the screen is off.
     */
    public static void onAlarmTriggered(Context context)
    {
        try
        {
            // skip the update while the device is locked or the screen is off
            if (!isKeyguardLocked(context) && isScreenOn(context))
            {
                UpdateAllWidgets(context, UpdateMode.SLOW);
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }

        // always re-schedule, even if the update was skipped
        scheduleAutomaticUpdate(context, true);
    }

    /**
     * Returns true only when no pinning error occurred, a connection was possible and the reply
     * contains WEB_MSG_SUBMIT_SUCCESS. In every other case it posts an error notification. The
     * title is the disarm title for Disarm and the arm title for every other state, the Home
     * states included.
     */
    public static boolean sendArmState(Context context,
                                        UserProfile profile,
                                        ArmState state,
                                        int area)
    {
        boolean errorOccured = false;
        boolean success = true;

        String line = null;
        if (profile != null)
        {
            if(profile.isP2P())
            {
                // A NetworkErrorException counts as "no connection". An IllegalArgumentException
                // leaves line null, which later selects the generic error text.
                try (XmppRequestFlow flow = new SendNewArmStateXmppFlow(profile, state, area))
                {
                    flow.start(profile, 25 * 1000);
                    flow.await();
                    line = flow.getLastResult();
                }
                catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                }
                catch (NetworkErrorException e)
                {
                    success = false;
                }
            }
            else
            {
                ProfileSecuritySettings security = null;
                if (CertificatePinningProvider.IsMandatory() &&
                        CertificatePinningProvider.IsDynamicPinningEnabled())
                {
                    try
                    {
                        security = SSLContextProvider.GetForProfile(profile);
                    }
                    catch (CertificatePinningException e)
                    {
                        e.printStackTrace();
                        errorOccured = true;
                    }
                }

                // After a pinning failure no request is sent. success stays true, so the generic
                // error message is chosen, not the network one.
                if (errorOccured)
                {
                    line = null;
                }
                else if (MiscUtil.CanReachWebsite(profile))
                {
                    String token = MiscUtil.RetrieveToken(profile, 15 * 1000);

                    String newArmStateUrl = profile.buildUri("/action/panelCondPost?area=" + area + "&mode=" + state.getValue());
                    Map<String, String> params = new HashMap<>();
                    if (token != null)
                        params.put("X-Token", token);

                    line = NetworkUtil.TryDownloadString(newArmStateUrl, AuthMethod.Basic, profile.getUser(), profile.getPass(), params, 15 * 1000, security);
                }
                else
                {
                    success = false;
                }
            }
        }

        // A null profile also ends here with line null, so it is reported through the generic
        // error notification.
        boolean submitSuccess = !StringUtil.IsNullOrEmpty(line) && line.contains("WEB_MSG_SUBMIT_SUCCESS");
        if (!success || !submitSuccess)
        {
            String errorMessage;
            if (!success)
            {
                // No connection at all
                errorMessage = Strings.Get(R.string.no_network_connection);
            }
            else if (!StringUtil.IsNullOrEmpty(line) && line.contains("WEB_ERR_FORBIDDEN"))
            {
                // "Wrong login/password"
                errorMessage = Strings.Get(R.string.notification_message_alarmsystem_authorization_error);
            }
            else
            {
                // unknown error at this point
                errorMessage = Strings.Get(R.string.notification_message_alarmsystem_error);
            }

            String title = state == ArmState.Disarm ? Strings.Get(R.string.widget_notification_error_title_disarm) : Strings.Get(R.string.widget_notification_error_title_arm);
            ShowNotificationError(context, title, errorMessage);
        }

        return !errorOccured && success && submitSuccess;
    }

    /**
     * The icon scale is the widget size over 64: size 128 gives 2.0, size 0 falls back to 1, and
     * size 3 gives about 0.047, which is raised to the floor of 0.1.
     */
    public static void setButtonIcon(Context context, RemoteViews views, int buttonLayout, int appWidgetId, @Nullable ArmState currentState, @Nullable ArmState targetState)
    {
        int statusColor = getStatusColor(currentState, targetState);
        int imageResource = getIconResource(targetState);
        int size = getWidgetSize(context, appWidgetId);
        float scaleXY = size > 0 ? size / 64f : 1;
        double scale = Math.max(scaleXY, 0.1f);
        setButtonBitmap(context, views, buttonLayout, imageResource, scale, statusColor);
    }

    /**
     * Draws the three fixed buttons Arm, Home1 and Disarm against the current state, so only the
     * button matching it is colored.
     */
    public static void update3in1Views(Context context, RemoteViews views, int appWidgetId, int area, @Nullable ArmState state)
    {
        views.setTextViewText(R.id.wid_txtArea, Strings.Get(R.string.area, area));
        setArmStateText(views, R.id.wid_txtArmState, state);
        setButtonIcon(context, views, R.id.wid_btnArm, appWidgetId, state, ArmState.Arm);
        setButtonIcon(context, views, R.id.wid_btnHome1, appWidgetId, state, ArmState.Home1);
        setButtonIcon(context, views, R.id.wid_btnDisarm, appWidgetId, state, ArmState.Disarm);
    }

    /**
     * The single button is drawn by rendering the scalable layout to a bitmap, while the 3-in-1
     * buttons scale the tinted drawable directly.
     */
    public static void updateStateChangeBitmap(Context context, RemoteViews views, int buttonLayout, int appWidgetId, @Nullable ArmState currentState, @Nullable ArmState targetState)
    {
        int statusColor = getStatusColor(currentState, targetState);
        int imageResource = getIconResource(targetState);
        Bitmap bitmap = createIconBitmap(context,
                appWidgetId,
                R.layout.armstate_scaleable_widget_drawing,
                R.id.wid_btnStateChange,
                imageResource,
                statusColor);
        if (bitmap != null)
        {
            views.setImageViewBitmap(buttonLayout, bitmap);
        }
    }

    /**
     * The text shows the target state this widget switches to, not the current one; only the icon
     * color reflects the current state. The background is rendered from the same layout with no
     * drawable and color 0.
     */
    public static void updateStateChangeViews(Context context, RemoteViews views, int appWidgetId, int area, @Nullable ArmState currentState, @Nullable ArmState targetState)
    {
        views.setTextViewText(R.id.wid_txtArea, Strings.Get(R.string.area, area));
        setArmStateText(views, R.id.wid_txtArmState, targetState);
        updateStateChangeBitmap(context, views, R.id.wid_btnStateChange, appWidgetId, currentState, targetState);
        Bitmap bitmap = createIconBitmap(
                context,
                appWidgetId,
                R.layout.armstate_scaleable_widget_drawing,
                R.id.wid_btnBackground,
                null,
                0);
        if (bitmap != null)
        {
            views.setImageViewBitmap(R.id.wid_btnBackground, bitmap);
        }
    }

    /**
     * A null state shows the localized "unknown" text; any other state shows its enum name.
     */
    public static void setArmStateText(RemoteViews views, int txtArmState, ArmState state)
    {
        if (state == null)
            views.setTextViewText(txtArmState, Strings.Get(R.string.unknown));
        else
            views.setTextViewText(txtArmState, state.toString());
    }

    /**
     * A single-button widget takes its target state from config.getArmState() and uses button id
     * 0. A 3-in-1 widget sends ids 0, 1 and 2, matching show3in1Progress. Without an area, or
     * without a single-button target, only the layout visibility and the profile name are set.
     */
    public static void updateViewsWithState(Context context, RemoteViews views, int appWidgetId, WidgetConfig config, @Nullable ArmState state)
    {
        views.setViewVisibility(R.id.wid_ArmStateChangeLayout, View.VISIBLE);
        UserProfile profile = config.profile;
        if (profile != null)
            SetProfileText(views, profile.getName());

        if (config.functionality == WidgetConfig.Functionality.ARMMODECHANGE.getValue())
        {
            ArmState targetState = config.getArmState();
            if (targetState != null && config.getArea() != null)
            {
                updateStateChangeViews(context, views, appWidgetId, config.getArea(), state, targetState);
                setButtonClickIntent(context, views, R.id.wid_btnStateChange, appWidgetId, 0);
            }
        }
        else if (config.functionality == WidgetConfig.Functionality.ARMMODECHANGE3IN1.getValue())
        {
            if (config.getArea() != null)
            {
                update3in1Views(context, views, appWidgetId, config.getArea(), state);
                setButtonClickIntent(context, views, R.id.wid_btnArm, appWidgetId, 0);
                setButtonClickIntent(context, views, R.id.wid_btnHome1, appWidgetId, 1);
                setButtonClickIntent(context, views, R.id.wid_btnDisarm, appWidgetId, 2);
            }
        }
    }

    /**
     * Each call makes a new PendingIntent with its own request code, so every redraw attaches
     * fresh intents.
     */
    public static void setButtonClickIntent(Context context, RemoteViews views, int layoutID, int appWidgetId, int buttonId)
    {
        views.setOnClickPendingIntent(layoutID, createClickIntent(context, appWidgetId, buttonId));
    }

    public static void setButtonBitmap(Context context,
                                        RemoteViews views,
                                        int buttonId,
                                        @DrawableRes int imageResource,
                                        double scale,
                                        @ColorInt int color)
    {
        Bitmap bitmap = ImageUtil.Drawable2Bitmap(ImageUtil.GetTintedDrawable(context, imageResource, color), scale, null);
        if (bitmap != null)
        {
            views.setImageViewBitmap(buttonId, bitmap);
        }
    }

    /**
     * A resize redraws from the cache, so the bitmaps are rebuilt at the size getWidgetSize now
     * reports.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions)
    {
        UpdateAppWidget(context, appWidgetManager, appWidgetId,UpdateMode.FAST);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * When the last widget is removed, the pending automatic update is cancelled.
     */
    @Override
    public void onDisabled(Context context)
    {
        cancelAutomaticUpdate(context);
    }

    @Override
    public void onEnabled(Context context)
    {
        scheduleAutomaticUpdate(context, false);
    }

    /**
     * Keeps any pending alarm and redraws the given ids from the cache before the background
     * refresh.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        scheduleAutomaticUpdate(context, false);

        updateWidgetsByMode(context, appWidgetManager, appWidgetIds, UpdateMode.FASTANDDELAYED);
    }

    /**
     * Runs when the automatic-update alarm fires.
     */
    public static class AutomaticWidgetUpdateReceiver extends BroadcastReceiver
    {
        public static final String TAG = AutomaticWidgetUpdateReceiver.class.getSimpleName();

        @Override
        @SuppressLint("UnsafeProtectedBroadcastReceiver")
        public void onReceive(Context context, Intent intent)
        {
            // The fired alarm is no longer pending, so the reference is cleared under the lock.
            // Otherwise it would still look scheduled.
            synchronized (alarmLock)
            {
                alarmIntent = null;
            }

            ArmStateWidgetProviderBase.onAlarmTriggered(context);

            setResultCode(Activity.RESULT_OK);
        }
    }

    /**
     * Stores the result of sendArmState in the caller's one-element array.
     */
    public static void sendArmStateInto(boolean[] success, Context context, UserProfile profile, ArmState state, int area)
    {
        success[0] = sendArmState(context, profile, state, area);
    }

    /**
     * Requests action/panelCondGet with no arguments once connected. After the base class handles
     * the response, it closes itself, so each flow makes a single request.
     */
    public static class GetArmStateXmppFlow
            extends XmppRequestFlow
    {
        public static final String TAG = GetArmStateXmppFlow.class.getSimpleName();

        @Override
        public void onConnected()
        {
            if(isConnected())
            {
                requestArmState();
            }
        }

        @Override
        public void onResponse(@NonNull RequestState state)
        {
            super.onResponse(state);
            if(isConnected())
            {
                close();
            }
        }

        public final void requestArmState()
        {
            send("action/panelCondGet", null);
        }
    }

    /**
     * Posts the new mode for one area once connected and closes after the reply. The argument
     * string matches the query of the HTTP path in sendArmState, "area=<area>&mode=<state value>".
     * The profile parameter is not stored.
     */
    public static class SendNewArmStateXmppFlow
            extends XmppRequestFlow
    {
        public static final String TAG = SendNewArmStateXmppFlow.class.getSimpleName();

        public final ArmState state;
        public final int area;

        public SendNewArmStateXmppFlow(UserProfile profile, ArmState state, int area)
        {
            this.state = state;
            this.area = area;
        }

        @Override
        public void onConnected()
        {
            if(isConnected())
            {
                sendArmStateRequest();
            }
        }

        @Override
        public void onResponse(@NonNull RequestState state)
        {
            super.onResponse(state);
            if(isConnected())
            {
                close();
            }
        }

        public final void sendArmStateRequest()
        {
            String arguments = "area=" + area + "&mode=" + state.getValue();
            send("action/panelCondPost", arguments);
        }
    }
}
