/*
 * Turns incoming push messages into Android notifications, alarm screens and widget updates for a
 * security app. onCreate first calls prepare, which sets up the two notification channels and
 * wraps them with the system manager; onHandleWork then passes each intent to the subclass's
 * processGCMIntent, which is expected to call one of the send methods. sendXTNotification sends
 * alarm codes to an alarm activity, an event-bus event or an urgent notification, and sends status
 * and mode codes to plain notifications. sendDahuaNotification parses camera events.
 * sendGenericPushNotification can fetch a picture in the background first. Every posted
 * notification uses the current millisecond time, cast to int, as its id.
 */
package de.quadato.lupusec;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.LupusJobIntentService;
import androidx.core.app.NotificationCompat;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.Strings;
import de.quadato.common.events.GcmAlarmEvent;
import de.quadato.common.gcm.GCMHelper;
import de.quadato.common.threading.AutoDisposeHandler;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.web.HttpRequestFactory;
import de.quadato.common.types.web.HttpResponse;
import de.quadato.common.util.ImageUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.common.widget.armstate.ArmStateWidgetProviderBase;
import de.quadato.lupusec.core.IntentBuilder;

import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

@Keep
public abstract class GCMIntentServiceBase extends LupusJobIntentService
{
	/**
	 * Text code that makes sendXTNotification run the mode text through ParseMessage before
	 * showing it.
	 */
	private static final int EVENT_PARSE_MESSAGE = 999;
	
	private static final String TAG = GCMIntentServiceBase.class.getSimpleName();
	public static final String IPC_MESSAGE_KEY = "msg";
	public static final String XT_MESSAGE_KEY = "message";
	public static final String GENERIC_MESSAGE_KEY = "text";
	
	private static final String ALARM = "ALARM";
	/**
	 * The two separators inside the first field of a camera message; which one appears decides the
	 * ipcBased flag in sendDahuaNotification.
	 */
	private static final String IpcSeperator = "<~>";
	private static final String RecorderSeperator = "<^>";
	private static final int icon = R.drawable.ic_notification;
	/**
	 * Standard Android vibration pattern: wait 0 ms, vibrate 1000 ms, pause 200 ms, vibrate 300
	 * ms.
	 */
	private static final long[] vibrate = new long[] { 0, 1000, 200, 300 };
	/**
	 * Filled lazily by prepare from a string resource; the alarm id is always the normal id plus "
	 * ALARM".
	 */
	private static String NORMAL_CHANNEL_ID = null, ALARM_CHANNEL_ID = null;
	private static final String CHANNEL_NAME = "eesec".toUpperCase();
	
	/**
	 * Fault codes read from the "c=" value of each segment in ParseMessage; codes 14 to 18 refer
	 * to a single device and can carry a device name.
	 */
	private static final int ALARM_FAULT_CODE_AC_FAIL = 1;
	private static final int ALARM_FAULT_CODE_BATTERY_HB = 2;
	private static final int ALARM_FAULT_CODE_BATTERY_LB = 3;
	private static final int ALARM_FAULT_CODE_TAMPER = 4;
	private static final int ALARM_FAULT_CODE_JAMMING = 5;
	private static final int ALARM_FAULT_CODE_SIM_NOT_INSERT = 6;
	private static final int ALARM_FAULT_CODE_SIM_SMS_FULL = 7;
	private static final int ALARM_FAULT_CODE_GSM_NO_SIGNAL = 8;
	private static final int ALARM_FAULT_CODE_NET_CABLE_UNPLUG = 9;
	private static final int ALARM_FAULT_CODE_RF51_NOT_READY = 10;
	private static final int ALARM_FAULT_CODE_GSM_NOT_READY = 11;
	private static final int ALARM_FAULT_CODE_ZB_NOT_READY = 12;
	private static final int ALARM_FAULT_CODE_ZW_NOT_READY = 13;
	private static final int ALARM_FAULT_CODE_DEV_TAMPER = 14;
	private static final int ALARM_FAULT_CODE_DEV_LB = 15;
	private static final int ALARM_FAULT_CODE_DEV_NOT_FOUND = 16;
	private static final int ALARM_FAULT_CODE_DEV_OOO = 17;
	private static final int ALARM_FAULT_CODE_DEV_DC_OPEN = 18;
	
	/**
	 * Boolean key in MainActivity's private preferences file; prepare wakes the screen when it is
	 * true.
	 */
	private static final String SCREEN_PREFERENCE = "turn_screen_on";
	
	/**
	 * Passed to stopSelf after every handled work item.
	 */
	public static int JOB_ID = 1000;
	
	/**
	 * Created in onCreate; posts StartAlarmRunnable when the alarm activity is started directly.
	 */
	private AutoDisposeHandler handler;
	/**
	 * Wrapper returned by prepare, holding the system manager plus the alarm channel and the
	 * secondary channel; both channels are null before API 26.
	 */
	private NotificationManager notificationManager;
	
	/** called to process intent */
	public abstract void processGCMIntent(@NonNull Intent intent);
	
	/**
	 * Catches every exception from the subclass so that a malformed message is only printed and
	 * cannot crash the service, then stops with JOB_ID in either case.
	 */
	@Override
	public void onHandleWork(@NonNull Intent intent)
	{
		try
		{
			processGCMIntent(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		stopSelf(JOB_ID);
	}
	
	/**
	 * Splits the message on ";" and turns each segment into readable text, then joins the results
	 * with " | ". Example: "a=1&z=3&c=15&n=Door;c=1" gives a device low-battery text naming
	 * "Door", followed by the AC-failure text. A segment whose code is unknown or does not parse
	 * (TryParse falls back to 0) is kept as raw text.
	 */
	private static String ParseMessage(@NonNull final String message)
	{
		String[] parsed;
		
		String msg = message;
		
		String temp;
		
		final String[] sep = StringUtil.Split(msg, ";");
		// An empty split result returns the input unchanged.
		if (sep.length == 0)
			return msg;
		
		parsed = new String[sep.length];
		
		for (int i = 0; i < sep.length; i++)
		{
			msg = sep[i];
			
			// The a and z numbers default to 0 and are only used by the unnamed device texts.
			temp = StringUtil.Intermediate(msg, "a=", "&");
			final int a = StringUtil.TryParse(temp, 0);
			
			temp = StringUtil.Intermediate(msg, "z=", "&");
			final int z = StringUtil.TryParse(temp, 0);
			
			// Everything after "c=" is the code; when it contains "&n=", the text after it becomes
			// the device name and the text before it is what gets parsed as the code.
			temp = StringUtil.AfterFirst(msg, "c=");
			String info = "";
			if (temp != null && temp.contains("&n="))
			{
				info = StringUtil.Trim(StringUtil.AfterFirst(temp, "&n="));
				temp = StringUtil.BeforeFirst(temp, "&n=");
			}
			
			final int evCode = StringUtil.TryParse(temp, 0);
			switch (evCode)
			{
				// System Connect Events
				case ALARM_FAULT_CODE_AC_FAIL:
				{
					parsed[i] = Strings.Get(R.string.gcm_ac_fail);
					break;
				}
				case ALARM_FAULT_CODE_BATTERY_HB:
				{
					parsed[i] = Strings.Get(R.string.gcm_battery_hb);
					break;
				}
				
				case ALARM_FAULT_CODE_BATTERY_LB:
				{
					parsed[i] = Strings.Get(R.string.gcm_battery_low);
					break;
				}
				case ALARM_FAULT_CODE_JAMMING:
				{
					parsed[i] = Strings.Get(R.string.gcm_jamming);
					break;
				}
				case ALARM_FAULT_CODE_TAMPER:
				{
					parsed[i] = Strings.Get(R.string.gcm_tamper_panel);
					break;
				}
				
				case ALARM_FAULT_CODE_GSM_NO_SIGNAL:
				{
					parsed[i] = Strings.Get(R.string.gcm_gsm_no_sigmal);
					break;
				}
				case ALARM_FAULT_CODE_GSM_NOT_READY:
				{
					parsed[i] = Strings.Get(R.string.gcm_gsm_not_ready);
					break;
				}
				case ALARM_FAULT_CODE_NET_CABLE_UNPLUG:
				{
					parsed[i] = Strings.Get(R.string.gsm_net_cable_unplug);
					break;
				}
				
				case ALARM_FAULT_CODE_RF51_NOT_READY:
				{
					parsed[i] = Strings.Get(R.string.gcm_rf51_not_ready);
					break;
				}
				
				case ALARM_FAULT_CODE_SIM_NOT_INSERT:
				{
					parsed[i] = Strings.Get(R.string.gcm_sim_missing);
					break;
				}
				
				case ALARM_FAULT_CODE_SIM_SMS_FULL:
				{
					parsed[i] = Strings.Get(R.string.gcm_sim_sms_full);
					break;
				}
				
				case ALARM_FAULT_CODE_ZB_NOT_READY:
				{
					parsed[i] = Strings.Get(R.string.gcm_zb_not_ready);
					break;
				}
				case ALARM_FAULT_CODE_ZW_NOT_READY:
				{
					parsed[i] = Strings.Get(R.string.gcm_zw_not_ready);
					break;
				}
				
				case ALARM_FAULT_CODE_DEV_TAMPER:
				{
					// A blank name falls back to the format that shows the a and z numbers; the
					// other device cases below follow the same rule.
					if (StringUtil.IsNullOrWhitespace(info))
						parsed[i] = Strings.Get(R.string.gcm_dev_tamper_noname_fmt, a, z);
					else
						parsed[i] = Strings.Get(R.string.gcm_dev_tamper_name_fmt, info);
					break;
				}
				case ALARM_FAULT_CODE_DEV_LB:
				{
					if (StringUtil.IsNullOrWhitespace(info))
						parsed[i] = Strings.Get(R.string.gcm_dev_battery_low_noname_fmt, a, z);
					else
						parsed[i] = Strings.Get(R.string.gcm_dev_battery_low_name_fmt, info);
					break;
				}
				
				case ALARM_FAULT_CODE_DEV_NOT_FOUND:
				{
					if (StringUtil.IsNullOrWhitespace(info))
						parsed[i] = Strings.Get(R.string.gcm_dev_not_found_noname_fmt, a, z);
					else
						parsed[i] = Strings.Get(R.string.gcm_dev_not_found_name_fmt, info);
					break;
				}
				
				case ALARM_FAULT_CODE_DEV_OOO:
				{
					if (StringUtil.IsNullOrWhitespace(info))
						parsed[i] = Strings.Get(R.string.gcm_dev_ooo_noname_fmt, a, z);
					else
						parsed[i] = Strings.Get(R.string.gcm_dev_ooo_name_fmt, info);
					break;
				}
				
				case ALARM_FAULT_CODE_DEV_DC_OPEN:
				{
					if (StringUtil.IsNullOrWhitespace(info))
						parsed[i] = Strings.Get(R.string.gcm_dev_dc_open_noname_fmt, a, z);
					else
						parsed[i] = Strings.Get(R.string.gcm_dev_dc_open_name_fmt, info);
					break;
				}
				
				// Code 0 from a failed parse also lands here, so a segment is never lost.
				default:
				{
					parsed[i] = msg;
					break;
				}
			}
		}
		// Each array slot is set by exactly one case, so the join never meets an unfilled slot.
		msg = StringUtil.Join(" | ", parsed);
		
		return msg;
	}
	
	/**
	 * Sets the shared small icon and badge type; a null builder is ignored.
	 */
	public static void SetIcon(NotificationCompat.Builder builder)
	{
		if (builder != null)
		{
			builder.setSmallIcon(icon);
			builder.setBadgeIconType(Notification.BADGE_ICON_SMALL);
		}
	}
	
	/**
	 * Runs once per service creation. It may wake the screen, and on API 26+ it makes sure both
	 * notification channels exist with settings that match the overlay permission. Because Android
	 * does not let an app change a channel's sound or vibration once it exists, the code deletes
	 * the channel and creates it again whenever those settings must change.
	 */
	@SuppressLint("InvalidWakeLockTag")
	@NonNull
	private NotificationManager prepare(Context context)
	{
		NotificationChannel secondary_channel = null, channel = null;
		
		// Reads the channel ids from resources only on the first call; the static values then
		// serve every later service instance.
		if (GCMIntentServiceBase.NORMAL_CHANNEL_ID == null)
		{
			GCMIntentServiceBase.NORMAL_CHANNEL_ID = context.getResources()
			                                                .getString(R.string.default_channel);
			GCMIntentServiceBase.ALARM_CHANNEL_ID = GCMIntentServiceBase.NORMAL_CHANNEL_ID + " ALARM";
		}
		
		if (context == null)
			context = ApplicationContextProvider.GetContext();
		
		// A missing preference counts as false, so the screen is woken only when the user opted
		// in.
		boolean turn_screen_on = false;
		SharedPreferences prefs = context.getApplicationContext()
		                                 .getSharedPreferences(MainActivity.class.getSimpleName(),
				                                 Context.MODE_PRIVATE);
		if (prefs != null)
		{
			turn_screen_on = prefs.getBoolean(SCREEN_PREFERENCE, false);
		}
		if (turn_screen_on)
		{
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			if (pm != null)
			{
				// The wake lock is taken only while the screen is off. The 15000 ms timeout
				// releases it without an explicit release call, and ON_AFTER_RELEASE keeps the
				// screen on for a short time afterwards.
				if (!pm.isScreenOn())
				{
					PowerManager.WakeLock wakelock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP
							| PowerManager.ON_AFTER_RELEASE, "LupusScreenWakeLock");
					wakelock.acquire(15000);
				}
			}
		}
		
		android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(
				Context.NOTIFICATION_SERVICE);
		
		if (notificationManager != null && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			
			// Debuggable builds always drop the normal channel so that it is rebuilt below with
			// the current settings.
			if (ApplicationContextProvider.IsDebugable())
			{
				notificationManager.deleteNotificationChannel(GCMIntentServiceBase.NORMAL_CHANNEL_ID);
			}
			
			secondary_channel = notificationManager.getNotificationChannel(
					GCMIntentServiceBase.NORMAL_CHANNEL_ID);
			if (secondary_channel == null)
			{
				secondary_channel = new NotificationChannel(GCMIntentServiceBase.NORMAL_CHANNEL_ID,
						CHANNEL_NAME,
						android.app.NotificationManager.IMPORTANCE_DEFAULT);
				
				secondary_channel.setVibrationPattern(vibrate);
				secondary_channel.setLightColor(getResources().getColor(R.color.colorAccent));
				secondary_channel.enableLights(true);
				secondary_channel.enableVibration(true);
				notificationManager.createNotificationChannel(secondary_channel);
			}
			
			// Check if ALARM Channel And it's configuration is valid!
			NotificationChannel temp = notificationManager.getNotificationChannel(
					GCMIntentServiceBase.ALARM_CHANNEL_ID);
			if (temp != null)
			{
				// The alarm channel is meant to be silent with no vibration when overlay
				// permission is granted, and to vibrate otherwise. Matching flags mean the stored
				// channel no longer fits. Example: a silent channel (length 0, so false) with no
				// overlay permission (false) compares equal and is deleted, then rebuilt with
				// sound.
				long[] vibration = temp.getVibrationPattern();
				if (vibration != null)
				{
					boolean canDrawOverlays = Settings.canDrawOverlays(context);
					boolean vibrationEnabled = vibration.length != 0;
					if (vibrationEnabled == canDrawOverlays)
					{
						notificationManager.deleteNotificationChannel(GCMIntentServiceBase.ALARM_CHANNEL_ID);
					}
				}
			}
			
			// Fetched again because the block above may have just deleted it.
			channel = notificationManager.getNotificationChannel(GCMIntentServiceBase.ALARM_CHANNEL_ID);
			if (channel == null)
			{
				channel = new NotificationChannel(GCMIntentServiceBase.ALARM_CHANNEL_ID, CHANNEL_NAME,
						android.app.NotificationManager.IMPORTANCE_HIGH);
				channel.enableLights(true);
				channel.setLightColor(context.getResources().getColor(R.color.status_red));
				channel.setBypassDnd(true);
				channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
				
				final boolean canDrawOverlay = Settings.canDrawOverlays(context);
				// With overlay permission the alarm activity can be shown directly and plays its
				// own alarm, so the channel stays silent to avoid a second sound.
				if (canDrawOverlay)
				{
					channel.setSound(null, null);
					channel.enableVibration(false);
					channel.setVibrationPattern(new long[0]);
				}
				else
				{
					channel.setVibrationPattern(vibrate);
					channel.enableVibration(true);
					
					// Points at the bundled raw alarm sound through an android.resource URI built
					// from the package name.
					final Uri rawResourceAlarm = Uri.parse(
							"android.resource://" + context.getPackageName() + "/" + R.raw.alarm);
					if (rawResourceAlarm != null)
						channel.setSound(rawResourceAlarm,
								new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
								                             .build());
				}
				notificationManager.createNotificationChannel(channel);
			}
		}
		
		// On pre-O devices, or when the system service is missing, both channels are null. The
		// builders only read channel ids on API 26+, where the branch above has set them.
		return new NotificationManager(notificationManager, channel, secondary_channel);
	}
	
	/**
	 * Builds a high-priority, auto-cancelling big-text notification for camera events. Before API
	 * 26 there are no channels, so vibration, red lights (1000 ms on, 500 ms off) and the default
	 * sound are set on the builder itself.
	 */
	private static Notification BuildDahuaNotification(Context context, String title,
	                                                   String tickerText, NotificationChannel channel,
	                                                   PendingIntent contentIntent)
	{
		Notification notification;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContentTitle(
				title).setContentText(tickerText).setStyle(new NotificationCompat.BigTextStyle().bigText(tickerText));
		
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			builder.setChannelId(channel.getId());
		}
		else
		{
			builder.setVibrate(vibrate);
			builder.setLights(0xFFFF0000, 1000, 500);
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		
		builder.setPriority(Notification.PRIORITY_HIGH);
		builder.setAutoCancel(true);
		builder.setContentIntent(contentIntent);
		
		SetIcon(builder);
		
		notification = builder.build();
		return notification;
	}
	
	/**
	 * Builds the status-code notification, set up the same way as the camera notification: high
	 * priority, auto-cancel, and the tap intent supplied by the caller.
	 */
	private static Notification BuildXTStatusNotification(Context context, String title,
	                                                      String tickerText,
	                                                      NotificationChannel channel,
	                                                      PendingIntent contentIntent)
	{
		Notification notification;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContentTitle(
				title).setContentText(tickerText).setStyle(new NotificationCompat.BigTextStyle().bigText(tickerText));
		
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			builder.setChannelId(channel.getId());
		}
		else
		{
			builder.setVibrate(vibrate);
			builder.setLights(0xFFFF0000, 1000, 500);
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		
		builder.setPriority(Notification.PRIORITY_HIGH);
		builder.setAutoCancel(true);
		builder.setContentIntent(contentIntent);
		
		SetIcon(builder);
		
		notification = builder.build();
		return notification;
	}
	
	/**
	 * Builds the mode-code notification at maximum priority. When parseText is set, the fault
	 * string is first turned into readable text by ParseMessage.
	 */
	private static Notification BuildXTModeNotification(Context context, String title,
	                                                    String tickerText, boolean parseText,
	                                                    NotificationChannel channel,
	                                                    PendingIntent contentIntent)
	{
		Notification notification;
		if (parseText)
		{
			tickerText = ParseMessage(tickerText);
		}
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContentTitle(
				title).setContentText(tickerText).setStyle(new NotificationCompat.BigTextStyle().bigText(tickerText));
		
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			builder.setChannelId(channel.getId());
		}
		else
		{
			builder.setLights(0xFFFF0000, 1000, 500);
			builder.setDefaults(Notification.DEFAULT_SOUND);
			builder.setVibrate(vibrate);
		}
		
		builder.setPriority(Notification.PRIORITY_MAX);
		builder.setAutoCancel(true);
		builder.setContentIntent(contentIntent);
		
		SetIcon(builder);
		
		notification = builder.build();
		return notification;
	}
	
	/**
	 * Builds the XT alarm notification with a picture style. With setPendingIntent false it only
	 * informs: there is no tap action, no alarm sound and no insistent flag, which fits the case
	 * where the alarm screen is already showing. With true, a tap opens the alarm activity, the
	 * bundled alarm sound plays, and FLAG_INSISTENT repeats the sound until the user reacts.
	 */
	private static Notification BuildXTAlarmNotification(Context context, String text,
	                                                     NotificationChannel channel,
	                                                     boolean setPendingIntent,
	                                                     int profileIndex, int faultCode, long time)
	{
		Notification notification;
		
		Bitmap imgBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_widget_panel_alarm_crop);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContentTitle(
				"XT Alarm")
		                                                                          .setContentText(
				                                                                          text)
		                                                                          .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(
				                                                                          imgBitmap));
		
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			builder.setChannelId(channel.getId());
		}
		
		builder.setAutoCancel(true);
		builder.setVibrate(vibrate);
		builder.setPriority(Notification.PRIORITY_MAX);
		SetIcon(builder);
		
		if (setPendingIntent)
		{
			// Build Intent
			PendingIntent pendingIntent;
			// API 31 and later require an explicit mutability flag on a PendingIntent. SDK_INT >
			// Build.VERSION_CODES.R selects exactly those versions.
			if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.R)
			{
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so a newer
				// alarm replaces the extras of an older one still in the shade.
				pendingIntent = PendingIntent.getActivity(context, 0,
						IntentBuilder.BuildAlarmIntent(context, profileIndex, faultCode, time, text),
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			}
			else
			{
				pendingIntent = PendingIntent.getActivity(context, 0,
						IntentBuilder.BuildAlarmIntent(context, profileIndex, faultCode, time, text),
						PendingIntent.FLAG_UPDATE_CURRENT);
			}
			
			builder.setContentIntent(pendingIntent);
			
			Uri alarmRaw = Uri.parse(
					"android.resource://" + context.getPackageName() + "/" + R.raw.alarm);
			builder.setSound(alarmRaw);
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
			{
				builder.setCategory(Notification.CATEGORY_ALARM);
				builder.setOngoing(true);
			}
		}
		
		notification = builder.build();
		// Adds default lights and sound after build, on top of the builder settings.
		notification.defaults |= Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
		if (setPendingIntent)
		{
			notification.flags |= Notification.FLAG_INSISTENT;
		}
		
		return notification;
	}
	
	/**
	 * Used when the device is locked and activities cannot be started from the background. The
	 * full-screen intent lets the system open the alarm activity over the lock screen. The
	 * notification is ongoing with a chronometer, and the caller posts it through startForeground.
	 */
	private static Notification BuildXTAlarmNotificationWithPendingIntent(Context context,
	                                                                      String text,
	                                                                      NotificationChannel channel,
	                                                                      int profileIndex,
	                                                                      int faultCode, long time)
	{
		Notification notification;
		Bitmap imgBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_widget_panel_alarm_crop);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContentTitle(
				"XT Alarm")
		                                                                          .setContentText(
				                                                                          text)
		                                                                          .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(
				                                                                          imgBitmap));
		
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			builder.setChannelId(channel.getId());
		}
		
		builder.setPriority(Notification.PRIORITY_MAX);
		builder.setCategory(Notification.CATEGORY_ALARM);
		builder.setColorized(true);
		builder.setBadgeIconType(Notification.BADGE_ICON_LARGE);
		builder.setOngoing(true);
		builder.setColorized(true);
		builder.setUsesChronometer(true);
		builder.setAutoCancel(true);
		
		SetIcon(builder);
		
		// Build Intent
		PendingIntent pendingIntent;
		// Same version split and mutability flags as in BuildXTAlarmNotification.
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.R)
		{
			pendingIntent = PendingIntent.getActivity(context, 0,
					IntentBuilder.BuildAlarmIntent(context, profileIndex, faultCode, time, text),
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}
		else
		{
			pendingIntent = PendingIntent.getActivity(context, 0,
					IntentBuilder.BuildAlarmIntent(context, profileIndex, faultCode, time, text),
					PendingIntent.FLAG_UPDATE_CURRENT);
		}
		builder.setFullScreenIntent(pendingIntent, true);
		
		notification = builder.build();
		notification.defaults |= Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
		return notification;
	}
	
	/**
	 * Refreshes the arm-state widgets, but only for the listed codes and only when every step
	 * succeeds. A non-numeric code stays 0 and is ignored; the profile id must parse and resolve
	 * to a profile; and the text between "Area" and "User" in the message must parse to 1 or 2,
	 * which is then passed on as the mode.
	 */
	public void notifyArmStateWidgets(String codeString, String message, String profile_index)
	{
		int code = 0;
		
		try
		{
			code = Integer.parseInt(codeString);
		}
		catch (NumberFormatException e)
		{
		}
		
		if (code != 400 && code != 401 && code != 407 && code != 408 && code != 456)
			return;
		
		int profileId = StringUtil.TryParse(profile_index, -1);
		if (profileId == -1)
			return;
		
		Profile profile = GCMHelper.GetProfile(this, profileId);
		if (profile == null)
			return;
		
		String modeString = StringUtil.Intermediate(message, "Area", "User");
		if (StringUtil.IsNullOrEmpty(modeString))
			return;
		
		int mode = StringUtil.TryParse(modeString, 0);
		if (mode != 1 && mode != 2)
			return;
		
		if (ApplicationContextProvider.IsDebugable())
			;
		
		ArmStateWidgetProviderBase.UpdateWidgetsSlow(this, profile, mode);
	}
	
	/**
	 * Chooses how an XT event is shown based on its numeric text code: below 300 it is an alarm,
	 * 300 to 399 a status, and 400 or more a mode event. A text id that does not parse stays 0 and
	 * is treated as an alarm. A missing profile index leaves profileIndex at -1, but an index that
	 * is given and does not resolve drops the message.
	 */
	public void sendXTNotification(String title, String tickerText, String textId,
	                               String profile_index)
	{
		long time = System.currentTimeMillis();
		
		int textCodeId = 0;
		
		try
		{
			textCodeId = Integer.parseInt(textId);
		}
		catch (NumberFormatException e)
		{
		}
		int profileId = StringUtil.TryParse(profile_index, -1);
		int profileIndex = -1;
		if (profileId != -1)
		{
			profileIndex = GCMHelper.GetProfileIndex(this, profileId);
			if (profileIndex == -1)
				return;
		}
		
		if (textCodeId < 300)
		{
			Notification notification;
			
			// Try to open MainActivity
			Activity cur_activity = ApplicationContextProvider.GetCurrentActivity();
			// When MainActivity is in front, it handles the alarm itself. If an alarm dialog is
			// already open, only an informational notification is added; otherwise the dialog is
			// opened by posting GcmAlarmEvent on the default EventBus, which MainActivity is
			// expected to receive.
			if (cur_activity instanceof MainActivity)
			{
				MainActivity activity = (MainActivity) cur_activity;
				if (activity.isAlarmShowing())
				{
					// if alarm is showing, so just create notification!
					notification = BuildXTAlarmNotification(this, tickerText,
							notificationManager.getChannel(), false, 0, 0, 0);
					notificationManager.notify((int) time, notification);
				}
				else
				{ // Otherwise start alarm dialog
					GcmAlarmEvent event = new GcmAlarmEvent(
							IntentBuilder.CreateAlarmBundle(profileIndex, textCodeId, time,
									tickerText));
					
					EventBus.getDefault().post(event);
				}
			}
			else
			{
				// From API 29, background activity starts need the overlay permission. Without it,
				// a locked device gets the full-screen-intent notification as a foreground
				// notification, and an unlocked device gets the insistent alarm notification.
				if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.P && !Settings.canDrawOverlays(this))
				{
					if (MiscUtil.IsDeviceLocked(this))
					{
						notification = BuildXTAlarmNotificationWithPendingIntent(this, tickerText,
								notificationManager.getChannel(), profileIndex, textCodeId,
								time);
						startForeground((int) time, notification);
					}
					else
					{
						notification = BuildXTAlarmNotification(this, tickerText,
								notificationManager.getChannel(), true, profileIndex, textCodeId, time);
						notificationManager.notify((int) time, notification);
					}
				}
				else
				{ // Do try to directly start Activity
					// With overlay permission, or below API 29, the alarm activity is started
					// directly through the handler.
					handler.post(new StartAlarmRunnable(this, textCodeId, profileIndex, time,
							tickerText));
				}
			}
			
		}
		else if (textCodeId < 400)
		{// Status Code
			Notification notification = BuildXTStatusNotification(this, title, tickerText,
					notificationManager.getSecondaryChannel(),
					IntentBuilder.CreatePendingLogIntoProfileIntent(this, profileIndex));
			notificationManager.notify((int) time, notification);
		}
		else
		{
			// Only code 999 has its text parsed; every other code of 400 or more is shown as it
			// arrives.
			Notification notification = BuildXTModeNotification(this, title, tickerText,
					textCodeId == EVENT_PARSE_MESSAGE, notificationManager.getSecondaryChannel(),
					IntentBuilder.CreatePendingLogIntoProfileIntent(this, profileIndex));
			notificationManager.notify((int) time, notification);
		}
	}
	
	/**
	 * Builds a high-priority big-text notification that becomes a picture notification when a
	 * bitmap is given. On API 31+ the picture also shows when collapsed. Below that, the picture
	 * is used as the large icon, and bigLargeIcon(null) hides that icon while the notification is
	 * expanded. The tap intent is set only when one is given.
	 */
	private static Notification BuildGenericNotification(Context context, String title,
	                                                     String tickerText,
	                                                     NotificationChannel channel,
	                                                     @Nullable Bitmap imgBitmap,
	                                                     @Nullable PendingIntent pIntent)
	{
		Notification notification;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContentTitle(
				title).setContentText(tickerText).setStyle(new NotificationCompat.BigTextStyle().bigText(tickerText));
		
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			builder.setChannelId(channel.getId());
			builder.setLights(context.getResources().getColor(R.color.colorAccent), 1000, 500);
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		else
		{
			builder.setLights(context.getResources().getColor(R.color.colorAccent), 1000, 500);
			builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		
		builder.setPriority(Notification.PRIORITY_HIGH);
		builder.setAutoCancel(true);
		SetIcon(builder);
		
		if (pIntent != null)
		{
			builder.setContentIntent(pIntent);
		}
		
		if (imgBitmap != null)
		{
			NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle().bigPicture(
					imgBitmap);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
			{
				style.showBigPictureWhenCollapsed(true);
			}
			else
			{
				style.bigLargeIcon(null);
				builder.setLargeIcon(imgBitmap);
			}
			builder.setStyle(style);
		}
		
		notification = builder.build();
		return notification;
	}
	
	/**
	 * Posts a free-text notification. A null title or text drops it. When openUrl is set, a tap
	 * opens that website. When url is set, the picture is first downloaded on the async executor
	 * and DownloadAndSendTask posts the notification later under the same time-based id.
	 */
	public void sendGenericPushNotification(String title, String tickerText, @Nullable String url,
	                                        @Nullable String openUrl)
	{
		if (title == null || tickerText == null)
			return;
		
		long time = System.currentTimeMillis();
		PendingIntent urlClickIntent = null;
		if (openUrl != null)
		{
			urlClickIntent = IntentBuilder.CreatePendingWebsiteIntent(this, openUrl);
		}
		if (url == null)
		{
			Notification notification = BuildGenericNotification(this, title, tickerText,
					notificationManager.getSecondaryChannel(), null, urlClickIntent);
			notificationManager.notify((int) time, notification);
		}
		else
		{
			new DownloadAndSendTask(this, time, title, tickerText,
					notificationManager.getSecondaryChannel(), urlClickIntent).executeOnExecutor(
					Executors.ASYNC_EXECUTOR, url);
		}
		
	}
	
	/**
	 * Parses a camera event of the form "id-and-cloud-id::device name::channel::event
	 * type::index"; messages that do not have exactly five "::" fields are ignored. The first
	 * field is split on either separator into an id and a cloud id. Example:
	 * "uuid<^>cloud::Cam::0::VideoMotion::2" sets ipcBased to true and shows the motion text,
	 * source and "channel 1". An unknown event type or a profile that cannot be found posts
	 * nothing.
	 */
	public void sendDahuaNotification(String deviceMessage)
	{
		long time = System.currentTimeMillis();
		
		String[] initialSplit = deviceMessage.split("::");
		if (initialSplit.length == 5)
		{
			int pindex = -1;
			boolean ipcBased = true;
			String uuidString = "";
			String profileCloudId = "";
			initialSplit[0] = initialSplit[0].trim();
			if (initialSplit[0].contains(RecorderSeperator) || initialSplit[0].contains(
					IpcSeperator))
			{
				// ipcBased is true only for the recorder separator, and it decides whether the
				// device name or the channel line is shown.
				ipcBased = initialSplit[0].contains(RecorderSeperator);
				String[] temp = StringUtil.SplitMany(initialSplit[0], RecorderSeperator,
						IpcSeperator);
				if (temp.length == 2)
				{
					uuidString = temp[0];
					profileCloudId = temp[1];
				}
			}
			
			// The id is tried as a UUID first. If parsing fails, a non-blank id is tried as a
			// numeric device id. pindex stays -1 when neither finds a profile.
			try
			{
				UUID uuid = UUID.fromString(uuidString);
				pindex = GCMHelper.GetProfileIndex(this, uuid);
			}
			catch (Exception e)
			{
				if (!StringUtil.IsNullOrWhitespace(uuidString))
				{
					int deviceid = StringUtil.TryParse(uuidString, -1);
					if (deviceid != -1)
						pindex = GCMHelper.GetProfileIndex(this, deviceid);
				}
			}
			
			if (pindex == -1)
				return;
			// The name falls back from the stored profile name to the cloud id, and then to a
			// localized placeholder when it is blank.
			String profileName = profileCloudId;
			
			// Profiles are loaded on demand, because this can run in a fresh process where nothing
			// has loaded them yet.
			if (!ProfilesManager.IsLoaded())
			{
				ProfilesManager.Load(getApplicationContext());
			}
			if (ProfilesManager.IsLoaded())
			{
				Profile profile = ProfilesManager.GetProfile(pindex);
				if (profile != null)
				{
					profileName = profile.getName();
				}
			}
			if (StringUtil.IsNullOrWhitespace(profileName))
			{
				profileName = Strings.Get(R.string.push_event_no_profilename);
			}
			
			final String deviceName = initialSplit[1];
			final String channelIndex = initialSplit[2];
			final String eventType = initialSplit[3];
			final String index = initialSplit[4];
			
			String title;
			String tickerText;
			final String unknown = Strings.Get(R.string.push_event_unknown);
			final String unknownMessage = Strings.Get(R.string.push_event_unknown_message_fmt, index,
					eventType);
			// Several audio event types share one text; any type not listed returns without a
			// notification.
			switch (eventType)
			{
				case "AlarmInputSourceSignal":
					title = Strings.Get(R.string.push_event_alarminput);
					tickerText = Strings.Get(R.string.push_event_alarminput_message_fmt, index);
					break;
				case "AlarmLocal":
					title = Strings.Get(R.string.push_event_alarm);
					tickerText = Strings.Get(R.string.push_event_alarm_message_fmt, index);
					break;
				case "AudioDetect":
				case "AudioAnomaly":
				case "AudioMutation":
					title = Strings.Get(R.string.push_event_audio);
					tickerText = Strings.Get(R.string.push_event_audio_message_fmt, index);
					break;
				case "CrossLineDetection":
					title = Strings.Get(R.string.push_event_ivs_fence);
					tickerText = Strings.Get(R.string.push_event_ivs_fence_message_fmt, index);
					break;
				case "CrossRegionDetection":
					title = Strings.Get(R.string.push_event_ivs_region);
					tickerText = Strings.Get(R.string.push_event_ivs_region_message_fmt, index);
					break;
				case "SmartMotionHuman":
					title = Strings.Get(R.string.push_event_human);
					tickerText = Strings.Get(R.string.push_event_human_message_fmt, index);
					break;
				case "SmartMotionVehicle":
					title = Strings.Get(R.string.push_event_vehicle);
					tickerText = Strings.Get(R.string.push_event_vehicle_message_fmt, index);
					break;
				case "StorageFailure":
					title = Strings.Get(R.string.push_event_storagefailure);
					tickerText = Strings.Get(R.string.push_event_storagefailure_message_fmt, index);
					break;
				case "VideoBlind":
					title = Strings.Get(R.string.push_event_videoblind);
					tickerText = Strings.Get(R.string.push_event_videoblind_mesage_fmt, index);
					break;
				case "VideoMotion":
					title = Strings.Get(R.string.push_event_motion);
					tickerText = Strings.Get(R.string.push_event_motion_message_fmt, index);
					break;
				default:
					return;
			}
			
			final boolean hasChannelIndex =
					ipcBased && !StringUtil.IsNullOrWhitespace(channelIndex);
			tickerText += "\r\n";
			String deviceNameString = ipcBased ? "" : "(" + deviceName + ")";
			tickerText += Strings.Get(R.string.push_event_source_fmt, profileName, deviceNameString);
			if (hasChannelIndex)
			{
				tickerText += "\r\n";
				// The channel is shown one-based: "0" appears as 1. A channel that does not parse
				// adds only the line break.
				int channelIndexNumber = StringUtil.TryParse(channelIndex, -1);
				if (channelIndexNumber != -1)
				{
					tickerText += Strings.Get(R.string.push_event_channel_fmt,
							String.valueOf(channelIndexNumber + 1));
				}
			}
			
			Notification notification = BuildDahuaNotification(this, title, tickerText,
					notificationManager.getSecondaryChannel(),
					IntentBuilder.CreatePendingLogIntoProfileIntent(this, pindex));
			notificationManager.notify((int) time, notification);
		}
	}
	
	/**
	 * prepare runs before super.onCreate, so the manager wrapper and the handler exist before any
	 * work reaches onHandleWork.
	 */
	@Override
	public void onCreate()
	{
		notificationManager = prepare(this);
		handler = new AutoDisposeHandler();
		super.onCreate();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
	}
	
	/**
	 * Starts the alarm activity from the Context held by WeakRunnable. run receives that context
	 * as non-null, and a null message is stored as an empty string so the intent always carries
	 * text.
	 */
	public static class StartAlarmRunnable extends WeakRunnable<Context>
	{
		public final int profileIndex;
		public final int eventCode;
		public final long time;
		public final String message;
		
		public StartAlarmRunnable(Context value, int eventCode, int profileIndex, long time,
		                          String message)
		{
			super(value);
			this.profileIndex = profileIndex;
			this.eventCode = eventCode;
			this.time = time;
			this.message = MiscUtil.GetValueOrDefault(message, "");
		}
		
		@Override
		public void run(@NonNull Context context)
		{
			context.startActivity(
					IntentBuilder.BuildAlarmIntent(context, profileIndex, eventCode, time, message));
		}
		
	}
	
	/**
	 * Downloads the notification picture in the background, then posts the generic notification on
	 * the main thread using the service's notification wrapper. Any download error is swallowed,
	 * so a notification is still posted, only without a picture; nothing is posted when no service
	 * is handed in.
	 */
	public static class DownloadAndSendTask
			extends SimpleAsyncTask<GCMIntentServiceBase, String>
	{
		public final long notificationId;
		public Bitmap imgBitmap;
		public final String title;
		public final String message;
		public final NotificationChannel channel;
		public PendingIntent intent;
		
		public DownloadAndSendTask(GCMIntentServiceBase context, long notificationId, String title,
		                           String message, NotificationChannel channel,
		                           PendingIntent clickIntent)
		{
			super(context);
			this.title = title;
			this.message = message;
			this.channel = channel;
			this.intent = clickIntent;
			this.notificationId = notificationId;
		}
		
		@Override
		public boolean runInBackground(@Nullable GCMIntentServiceBase context,
		                               @NonNull String... strings)
		{
			// Only a single non-null URL is handled; anything else reports failure without a
			// request.
			if (strings.length == 1 && strings[0] != null)
			{
				String url = strings[0];
				
				try
				{
					HttpResponse response = HttpRequestFactory.createGetRequest(url)
					                                          .getResponse();
					if (response.wasSuccessful() && HttpResponses.isSuccessOrRedirect(response))
					{
						imgBitmap = ImageUtil.Bytes2Bitmap(response.getContent());
					}
				}
				catch (Exception e)
				{
				}
				// The result only reports whether a picture was decoded; runOnMainThread posts the
				// notification either way.
				return imgBitmap != null;
			}
			return false;
		}
		
		@Override
		public void runOnMainThread(boolean result, @Nullable GCMIntentServiceBase context)
		{
			if (context != null)
			{
				Notification notification = BuildGenericNotification(context, title, message,
						channel, imgBitmap, intent);
				NotificationManager manager = context.notificationManager;
				// The notification id is the time captured in sendGenericPushNotification, cast to
				// int as in the other send paths.
				manager.notify((int) notificationId, notification);
			}
		}
		
		@Override
		public void dispose()
		{
			// Clears the tap intent before the base class disposes the task.
			intent = null;
			super.dispose();
		}
	}
	
}
