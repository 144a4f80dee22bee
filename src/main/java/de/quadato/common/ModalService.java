/*
 * Runs a floating camera preview as a system overlay window. The service adds an inflated layout
 * through WindowManager, places a camera view inside it, and lets the user drag, pinch, swipe and
 * tap the window between placements kept in one shared ModalPosition. Static helpers start and
 * stop the service only on API 23 and higher with overlay permission, and they track instances
 * through runningInstances and serviceStarting. Placement changes come from gestures, inset
 * changes and orientation changes; they pass through applyPosition, postAnimateTo and animateTo,
 * which drive a ValueAnimator whose AnimationListener writes each interpolated frame into the
 * window params. Most UI work is posted to a main-looper WeakHandler, and onDestroy tears the
 * nested helpers down while the handler still exists.
 */
package de.quadato.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.animation.AccelerateDecelerateInterpolator;
import androidx.core.animation.Animator;
import androidx.core.animation.BounceInterpolator;
import androidx.core.animation.DecelerateInterpolator;
import androidx.core.animation.Interpolator;
import androidx.core.animation.OvershootInterpolator;
import androidx.core.animation.ValueAnimator;
import androidx.core.content.ContextCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import de.quadato.common.gesture.GenericGestureListener;
import de.quadato.common.threading.weak.SelfDisposingWeakRunnable;
import de.quadato.common.threading.weak.WeakHandler;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.threading.weak.view.WeakOnClickListener;
import de.quadato.common.types.Disposable;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.profile.Profile;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.settings.SettingsManager;
import de.quadato.common.types.profile.settings.appconfigs.IPCAppConfig;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.views.cliplayout.ClipLayout;
import de.quadato.common.views.videocontainer.DefaultVideoContainer;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint("RtlHardcoded") public class ModalService extends Service implements CamView.CamEventListener, CamView.ConfigChangedListener {
	/**
	 * Animator of the window move in progress. Each animateTo cancels a running one and replaces
	 * it, and CamTouchListener cancels it when a drag or pinch takes over.
	 */
	@Nullable public ValueAnimator animator;
	public final static String logTag = ModalService.class.getSimpleName();
	/**
	 * Incremented in the constructor and decremented at the end of onDestroy.
	 * StartServiceIfAppropriate starts a new service only while it reads 0.
	 */
	public final static AtomicInteger runningInstances = new AtomicInteger(0);
	/**
	 * Set to true by StartServiceIfAppropriate before the start request. It goes back to false
	 * when the permission check fails or when a new instance is constructed, so it covers the gap
	 * until the system creates the service.
	 */
	public final static AtomicBoolean serviceStarting = new AtomicBoolean(false);
	/**
	 * Target placement of the window. The object itself never changes and is updated in place by
	 * copyFrom and setAspectRatio, so every nested helper sees the latest value through
	 * getPosition.
	 */
	@NonNull public final ModalPosition position = new ModalPosition();
	/**
	 * Both values are fixed in the constructor and used for the LayoutParams built in onCreate.
	 */
	public final int windowFlags, windowType;
	
	/**
	 * Root view of the overlay window. It is null before onCreate has added it, and again after
	 * the close button or onDestroy has removed it.
	 */
	@Nullable public ClipLayout layout;
	@Nullable public CamTouchListener touchListener;
	@Nullable public ButtonClickListener buttonClickListener;
	@Nullable public AnimationListener animationListener;
	@Nullable public ApplyInsetsCallback insetsCallback;
	/**
	 * Cleared by the return button so that going back to the app skips ModuleLoader.CleanUp in
	 * onDestroy.
	 */
	public boolean cleanUpOnDestroy = true;
	@Nullable public StartCamRunnable startCamRunnable;
	/**
	 * Main-looper handler created in onCreate. postAnimateTo, updateLayout and several cam
	 * callbacks skip their work while it is null.
	 */
	@Nullable public WeakHandler handler;
	/**
	 * Hides the close, return and profile views. It is posted with a 2000 ms delay after a tap on
	 * a shown window or after a successful connect.
	 */
	@Nullable public HideRunnable hideRunnable;
	/**
	 * Watches the device sensor and schedules refreshAspect once the display rotation has caught
	 * up with a physical turn.
	 */
	@Nullable public ServiceOrientationEventListener orientationListener;
	
	/**
	 * Initial aspect ratio applied to new instances.
	 */
	public static Float initialAspect = null;
	
	/**
	 * Checks if the provided service is currently running.
	 * @param service the service to check for.
	 * @return true if running, false otherwise.
	 */
	public static boolean isServiceRunningFor(Class<?> service) {
		// Asks ActivityManager for its running services and compares the given class's fully
		// qualified name with each entry's component class name. Returns false when the system
		// service is unavailable.
		ActivityManager activityManager = ContextCompat.getSystemService(ApplicationContextProvider.GetContext(), ActivityManager.class);
		if(activityManager != null) {
			for(ActivityManager.RunningServiceInfo serviceInfo: activityManager.getRunningServices(Integer.MAX_VALUE)) {
				if(service.getName().equals(serviceInfo.service.getClassName())) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Start service (only available after {@link Build.VERSION_CODES#M API 23 / Android 6.0}) if permitted
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public static void startServiceIfPermitted() {
		// A failed permission check means no start was requested, so the starting flag raised by
		// StartServiceIfAppropriate is lowered here instead of in the constructor.
		if(!tryStartService()) {
			serviceStarting.set(false);
		}
	}
	
	public static void returnToLastActivity() {
		// Relaunches the last activity recorded by ApplicationContextProvider from the application
		// context, then stops this service if the system still lists it.
		Intent lastActivityIntent = createLaunchIntent(ApplicationContextProvider.GetContext(), ApplicationContextProvider.GetLastActivityClass());
		ApplicationContextProvider.GetContext().startActivity(lastActivityIntent);
		StopServiceIfRunning();
	}
	
	public static void startService() {
		Context appContext = ApplicationContextProvider.GetContext();
		// Without an application context the start request is dropped.
		if(appContext != null) {
			appContext.startService(createServiceIntent());
		}
	}
	
	public static void stopService() {
		Context appContext = ApplicationContextProvider.GetContext();
		if(appContext != null) {
			appContext.stopService(createServiceIntent());
		}
	}
	
	public static boolean HasPermission() {
		// IsAllowed is evaluated first, so Settings.canDrawOverlays, which exists from API 23, is
		// reached only on API 23 and higher.
		return IsAllowed() && Settings.canDrawOverlays(ApplicationContextProvider.GetContext());
	}
	
	/**
	 * Call this method to start the service if given SDK is permitted, permission is granted and the service is not already running.
	 */
	public static void StartServiceIfAppropriate() {
		// Three guards apply: API 23 or higher, no ModalService in the system's running list, and
		// no live instance counted in this process.
		if(IsAllowed() && !IsServiceRunning() && runningInstances.get() == 0) {
			// The flag is raised before the request, so IsServiceStarting reports true until the
			// constructor or a failed permission check lowers it.
			serviceStarting.set(true);
			startServiceIfPermitted();
		}
	}
	
	public static void StopServiceIfRunning() {
		// Consults the system's running-service list rather than runningInstances before sending
		// the stop intent. Below API 23 nothing is stopped.
		if(IsAllowed() && isServiceRunningFor(ModalService.class)) {
			stopService();
		}
	}
	
	public static boolean tryStartService() {
		// Returns whether a start was requested. When the permission is missing it neither starts
		// the service nor asks for the permission.
		if(HasPermission()) {
			startService();
			return true;
		} else {
			return false;
		}
	}
	
	@NonNull public static Intent createLaunchIntent(@NonNull Context context, Class<? extends Activity> activity) {
		Intent launchIntent = new Intent(context, activity);
		// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context such
		// as the application context. The other flags bring an existing task forward without a
		// transition and reset it if needed.
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		return launchIntent;
	}
	
	public ModalService() {
		// The shared initialAspect is read at construction, so SetInitialAspect only affects
		// instances created afterwards.
		if(initialAspect != null) {
			position.setAspectRatio(initialAspect);
		}
		
		// Counted here rather than in onCreate, so the count also includes an instance whose
		// onCreate returns early.
		runningInstances.incrementAndGet();
		serviceStarting.set(false);
		
		// TYPE_APPLICATION_OVERLAY is the overlay type apps must use from API 26. Older releases
		// use the deprecated TYPE_PHONE instead.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			windowType =  WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			//noinspection deprecation
			windowType = WindowManager.LayoutParams.TYPE_PHONE;
		}
		// NOT_TOUCH_MODAL passes touches outside the window to the windows behind it, and
		// NOT_FOCUSABLE leaves key input to other windows. LAYOUT_NO_LIMITS lets the frame extend
		// beyond the screen, and WATCH_OUTSIDE_TOUCH reports outside touches as ACTION_OUTSIDE.
		windowFlags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
	}
	
	public final void postAnimateTo(@NonNull ModalPosition position, @NonNull final Interpolator interpolator, final int animationDuration) {
		// Defers animateTo to the main looper; without a handler the request is dropped. The
		// runnable keeps the position object itself, not a copy, so it animates to whatever state
		// that object has when the runnable runs.
		if (handler != null) {
			final ModalPosition newPosition = position;
			handler.post(new SelfDisposingWeakRunnable<ModalService>(this) {
				@Override
				public void run(@NonNull ModalService service) {
					ModalService.animateToStatic(service, newPosition, interpolator, animationDuration);
				}
			});
		}
	}
	
	/**
	 * A duration of 0 derives the duration from the distance, a negative one additionally divides it by (-duration / 1000).
	 */
	@UiThread
	public final void animateTo(@NonNull ModalPosition position, @NonNull Interpolator interpolator, int animationDuration) {
		// A hidden target hides the overlay controls before the move begins.
		if(position.isHidden()) {
			MiscUtil.UpdateVisibility(layout.findViewById(R.id.imbClose), false);
			MiscUtil.UpdateVisibility(layout.findViewById(R.id.imbReturn), false);
			MiscUtil.UpdateVisibility(layout.findViewById(R.id.txtProfile), false);
		}
		
		// Cancelling fires onAnimationCancel on the previous listener. That marks it cancelled, so
		// its onAnimationEnd skips the deferred resize and keep-aspect work.
		if(animator != null && (animator.isRunning() || animator.isStarted())) {
			animator.cancel();
		}
		
		if(layout != null) {
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) layout.getLayoutParams();
			// The start frame is read from the window's live params, not from position, so a move
			// that interrupts a drag or another animation continues from where the window actually
			// is.
			Rect start = new Rect(params.x, params.y, params.x + params.width, params.y + params.height);
			Rect end = position.refreshRect(this);
			int startW = start.width(), startH = start.height(), startX = start.left, startY = start.top, endW = end.width(), endH = end.height(), endX = end.left, endY = end.top;
			// Deltas are end minus start per component. AnimationListener adds the animated
			// fraction times each delta to the start values.
			int dx = endX - startX, dy = endY - startY, dW = endW - startW, dH = endH - startH;
			
			// Worked example of the distance rule: dx 300 and dy -100 give max 300 and round(0.5 +
			// 150) = 151, which passes the 100 ms floor. Duration 0 yields 151 ms; -500 divides by
			// 0.5 and yields 302 ms; -2000 divides by 2 and yields 75 ms. The floor is applied
			// before the division, so the result can fall below 100.
			if(animationDuration <= 0) {
				int absX = Math.abs(dx), absY = Math.abs(dy);
				// Only the larger of the two axis distances counts; changes in width or height do
				// not lengthen the move.
				int distanceDuration = Math.max(100, Math.round(0.5F + (Math.max(absX, absY) * 0.5F)));
				animationDuration = (int) (distanceDuration / (animationDuration < 0? (-0.001F * animationDuration): 1.0F));
			}
			
			// A fresh listener per run holds the start values and deltas. It is also stored in the
			// field so ApplyInsetsCallback can request a resize for the end of this run.
			animationListener = new AnimationListener(this, this.layout, params, startX, startY, startW, startH, dx, dy, dW, dH);
			
			// The value range does not matter, because the listener reads getAnimatedFraction,
			// which already has the interpolator applied.
			animator = ValueAnimator.ofFloat(0.0f, animationDuration);
			animator.setInterpolator(interpolator);
			animator.addUpdateListener(animationListener);
			animator.addListener(animationListener);
			animator.setDuration(animationDuration);
			animator.start();
		}
	}
	
	public static Intent createServiceIntent() {
		return new Intent(ApplicationContextProvider.GetContext(), ModalService.class);
	}
	
	@Nullable public final CamView getCamView() {
		// Resolved through getVideoContainer on each call, so it becomes null once layout has been
		// cleared.
		DefaultVideoContainer videoContainer = getVideoContainer();
		return videoContainer != null? videoContainer.getCamView(): null;
	}
	
	@Nullable public final DefaultVideoContainer getVideoContainer() {
		// Looked up by id in the inflated layout on each call.
		return layout != null? (DefaultVideoContainer) layout.findViewById(R.id.videoContainer): null;
	}
	
	@Nullable public final ModalPosition getCurrentPosition() {
		Rect rect = getCurrentRect();
		// Converts the window's live frame back into a placement through position.fromRect;
		// gestures use it when a drag or pinch ends.
		return rect != null? position.fromRect(rect): null;
	}
	
	@Nullable public final Rect getCurrentRect() {
		if(layout != null) {
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) layout.getLayoutParams();
			// Screen frame built from the params origin and size. This matches the TOP|LEFT
			// gravity set wherever these params are written.
			return new Rect(params.x, params.y, params.x + params.width, params.y + params.height);
		} else {
			return null;
		}
	}
	
	@SuppressWarnings("WrongConstant")
	public int getRotation() {
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Falls back to ROTATION_0 when no WindowManager is available.
		return (windowManager != null? windowManager.getDefaultDisplay().getRotation(): Surface.ROTATION_0);
	}
	
	@Nullable public View getView() {
		return layout;
	}
	
	@Nullable public final TextView getStatusText() {
		return layout != null? (TextView) layout.findViewById(R.id.txtCamStatus): null;
	}
	
	public final boolean isPortrait() {
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		int orientation = Surface.ROTATION_0;
		if (windowManager != null) {
			orientation = windowManager.getDefaultDisplay().getRotation();
		}
		// Rotations 0 and 180 count as portrait. This follows the display rotation, so on a device
		// whose natural orientation is landscape the result is the reverse of the visible shape.
		return (orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180);
	}
	
	public final void refreshAspect() {
		DefaultVideoContainer container = getVideoContainer();
		// The aspect ratio is taken from the camera view only when the view exposes one, the
		// window is shown and the value differs. In every case a full relayout with size applied
		// is queued.
		if(container != null && container.getCamView() instanceof CamView.AspectRatio && !position.isHidden() && ((CamView.AspectRatio) container.getCamView()).getAspectRatio() != position.getAspectRatio()) {
			position.setAspectRatio(((CamView.AspectRatio) container.getCamView()).getAspectRatio());
		}
		updateLayout(true);
	}
	
	public final void applyPosition(final ModalPosition newPosition, @Nullable Interpolator interpolator, @IntRange(from = 0) int duration) {
		// A null placement is ignored. A new placement is copied into position and then animated,
		// or applied at once when no interpolator is given. An unchanged placement whose computed
		// frame differs from the live window is animated back to it. Otherwise a plain relayout is
		// queued.
		if(newPosition != null) {
			if(!position.equals(newPosition)) {
				// updateLayoutImmediate reads this.position and later gestures compare against it,
				// so the copy must come before either path.
				position.copyFrom(newPosition);
				if(interpolator != null) {
					postAnimateTo(newPosition, interpolator, duration);
				} else {
					updateLayoutImmediate();
				}
			} else {
				Rect rect = getCurrentRect();
				// rectFor without size application gives the frame for the stored placement.
				// Comparing it with the live frame catches a window left off its slot, for example
				// after a drag.
				if(!position.rectFor(this, false).equals(rect)) {
					postAnimateTo(position, interpolator, duration);
				} else {
					updateLayoutImmediate();
				}
			}
		}
	}
	
	public final void updateLayoutImmediate() {
		// With applySize false, the window is rewritten only when the computed frame differs from
		// the live one.
		updateLayout(false);
	}
	
	public final void updateLayout(final boolean applySize) {
		if (handler != null) {
			// applySize is captured now, while position and layout are read when the runnable runs
			// on the main looper.
			handler.post(new SelfDisposingWeakRunnable<ModalService>(this) {
				@Override
				@UiThread
				public void run(@NonNull ModalService service) {
					// A hidden placement hides the controls again, as animateTo does.
					if(service.position.isHidden()) {
						MiscUtil.UpdateVisibility(layout.findViewById(R.id.imbClose), false);
						MiscUtil.UpdateVisibility(layout.findViewById(R.id.imbReturn), false);
						MiscUtil.UpdateVisibility(layout.findViewById(R.id.txtProfile), false);
					}
					
					WindowManager windowManager = ContextCompat.getSystemService(service, WindowManager.class);
					if (windowManager != null && layout != null) {
						if (service.orientationListener != null) {
							// Example of the mapping: display rotation 1 (ROTATION_90) gives (1 +
							// 6) % 4 = 3, and rotation 0 gives 2. The orientation listener
							// refreshes once the sensor leaves that quadrant and the display
							// reports the same value.
							service.orientationListener.setTriggeringOrientation(((windowManager.getDefaultDisplay().getRotation() + 6) % 4));
						}
						
						Rect rect = service.position.rectFor(service, applySize);
						WindowManager.LayoutParams params = (WindowManager.LayoutParams) layout.getLayoutParams();
						// With applySize the params are always rewritten and pushed; otherwise
						// only when origin or size differ, which avoids redundant window updates.
						if (applySize || params.x != rect.left || params.y != rect.top || params.width != rect.width() || params.height != rect.height()) {
							// Gravity TOP|LEFT makes x and y absolute screen offsets, which every
							// other reader of params.x and params.y assumes.
							params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
							params.gravity = Gravity.TOP | Gravity.LEFT;
							params.x = rect.left;
							params.y = rect.top;
							params.width = rect.width();
							params.height = rect.height();
							windowManager.updateViewLayout(layout, params);
						}
					}
				}
			});
		}
	}
	
	@Override
	@Nullable
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound; returning null refuses binding.
		return null;
	}
	
	@Override
	@SuppressLint("InflateParams")
	public void onCreate() {
		super.onCreate();
		try {
			Profile activeUser = ProfilesManager.GetActiveUser();
			// Without an active profile or a WindowManager, onCreate returns with layout, handler
			// and every helper still null, so nothing is shown.
			if(activeUser == null) return;
			
			WindowManager windowManager = ContextCompat.getSystemService(this, WindowManager.class);
			if (windowManager == null) return;
			
			// Created before any helper, so the helpers and the posted StartCamRunnable find it.
			handler = new WeakHandler(getMainLooper());
			startCamRunnable = new StartCamRunnable(this, activeUser);
			buttonClickListener = new ButtonClickListener(this);
			touchListener = new CamTouchListener(this);
			hideRunnable = new HideRunnable(this);
			insetsCallback = new ApplyInsetsCallback(this);
			
			// Inflated without a parent because the root becomes a window of its own through
			// addView.
			layout = (ClipLayout) View.inflate(this, R.layout.camera_modal_view, null);
            // Both buttons share one listener, which tells them apart by view id.
            Button imbClose = layout.findViewById(R.id.imbClose);
			if (imbClose != null) {
				imbClose.setOnClickListener(buttonClickListener);
			}
            Button imbReturn = layout.findViewById(R.id.imbReturn);
			if (imbReturn != null) {
				imbReturn.setOnClickListener(buttonClickListener);
			}
			MiscUtil.UpdateText(layout.findViewById(R.id.txtProfile), activeUser.getName());
			
			// The first frame is computed without applying size; StartCamRunnable later queues
			// updateLayout(true).
			Rect initialRect = position.rectFor(this, false);
			// The size passed here is set again below, together with x, y and gravity, the same
			// fields updateLayout writes.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(initialRect.width(), initialRect.height(), 0, 0, windowType, windowFlags, PixelFormat.TRANSPARENT);
			params.setTitle(Strings.Get(R.string.app_name));
			params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			params.gravity = Gravity.TOP | Gravity.LEFT;
			params.x = initialRect.left;
			params.y = initialRect.top;
			params.width = initialRect.width();
			params.height = initialRect.height();
			
			// Any exception thrown in this try block, before or after the view is added, lands in
			// the catch, which prints the trace and stops the service.
			windowManager.addView(layout, params);
			
			// The listener's trigger is derived from the current display rotation right after
			// creation.
			orientationListener = new ServiceOrientationEventListener(this);
			// The display rotation goes through the same +2 mod 4 mapping as elsewhere.
			orientationListener.setTriggeringOrientation(((getRotation() + 6) % 4));
			
			// Inset changes from here on are debounced by ApplyInsetsCallback.
			ViewCompat.setOnApplyWindowInsetsListener(layout, insetsCallback);
			// Camera setup is queued on the main looper, so it runs after onCreate has returned.
			handler.post(startCamRunnable);
		} catch(Throwable e) {
			e.printStackTrace();
			// Stopping makes the system destroy the service. onDestroy skips each helper that is
			// still null.
			stopService();
		}
	}
	
	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(handler != null) {
			// refreshAspect runs 50 ms later. Each change posts its own runnable and none is
			// removed, so quick successive changes lead to several refreshes.
			handler.postDelayed(new SelfDisposingWeakRunnable<ModalService>(this) {
				@Override
				public void run(@NonNull ModalService service) {
					ModalService.refreshAspectOf(service);
				}
			}, 50);
		}
	}
	
	@Override
	public void onCamConnectSuccess() {
		if (handler != null) {
			// Shows the requesting-stream text and schedules hideRunnable after 2000 ms. That
			// runnable hides the close, return and profile views but not the status text, which
			// stays until ResizeRunnable hides it on the first picture.
			handler.post(new SelfDisposingWeakRunnable<ModalService>(this) {
                @Override
                public void run(@NonNull ModalService service) {
                    MiscUtil.UpdateText(ModalService.getStatusTextOf(service), Strings.Get(R.string.camera_requesting_stream_ddd));
                    MiscUtil.UpdateVisibility(ModalService.getStatusTextOf(service), true);
                    if (handler != null && hideRunnable != null) {
                        handler.postDelayed(hideRunnable, 2000);
                    }
                }
            });
		}
	}
	
	@Override
	public void onCamRequestStart() {
		// The status update is posted so it touches the view on the main looper.
		handler.post(new SelfDisposingWeakRunnable<ModalService>(this) {
			@Override
			public void run(@NonNull ModalService service) {
				MiscUtil.UpdateText(ModalService.getStatusTextOf(service), Strings.Get(R.string.camera_connecting_ddd));
				MiscUtil.UpdateVisibility(ModalService.getStatusTextOf(service), true);
			}
		});
	}
	
	@Override
	public void onCamConnectFailed() {
		handler.post(new SelfDisposingWeakRunnable<ModalService>(this) {
			@Override
			public void run(@NonNull ModalService service) {
				MiscUtil.UpdateText(ModalService.getStatusTextOf(service), Strings.Get(R.string.camera_connection_failed));
				MiscUtil.UpdateVisibility(ModalService.getStatusTextOf(service), true);
			}
		});
	}
	
	@Override
	public void onCamConnectionLost() {
		if (handler != null) {
			handler.post(new SelfDisposingWeakRunnable<ModalService>(this) {
				@Override
				public void run(@NonNull ModalService service) {
					// Shows the status text again with whatever message it last held.
					MiscUtil.UpdateVisibility(ModalService.getStatusTextOf(service), true);
				}
			});
		}
	}
	
	@Override
	public void onCamFirstPictureReceived() {
		if(handler != null) {
			// A zero delay still queues ResizeRunnable behind work already waiting on the main
			// looper.
			handler.postDelayed(new ResizeRunnable(this), 0);
		}
	}
	
	@Override
	public void onCamLoginFailed() {
		// Unlike the other status callbacks, this one updates the view on the calling thread
		// without posting.
		MiscUtil.UpdateText(getStatusTextOf(this), Strings.Get(R.string.camera_invalid_credentials));
		MiscUtil.UpdateVisibility(getStatusTextOf(this), true);
	}
	
	@Override
	public void onConfigChanged(@NonNull CamView camView) {
		if(handler != null) {
			// Applying the image quality is deferred to EnableFeaturesRunnable on the main looper.
			handler.postDelayed(new EnableFeaturesRunnable(this), 0);
		}
	}
	
	public static boolean IsAllowed() {
		// API 23 is the floor for the overlay permission check used by HasPermission.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
	
	public static boolean IsServiceRunning() {
		return IsAllowed() && isServiceRunningFor(ModalService.class);
	}
	
	public static boolean IsServiceStarting() {
		return serviceStarting.get();
	}
	
	public static int RunningInstances() {
		return runningInstances.get();
	}
	
	@Override
	public void onDestroy() {
		// The inset callback is released first. The animator is cancelled next, while handler
		// still exists, because onAnimationCancel may post a keep-aspect restore through
		// getHandler.
		if(insetsCallback != null) {
			insetsCallback.dispose();
			insetsCallback = null;
		}
		
		if(animator != null) {
			animator.cancel();
			animator = null;
		}
		
		DefaultVideoContainer container = getVideoContainer();
		if(container != null) {
			CamView camView = container.getCamView();
			if(camView != null) {
				// The camera is stopped before its window is removed.
				camView.stop();
			}
		}
		
		if(layout != null) {
			try {
				WindowManager windowManager = ContextCompat.getSystemService(this, WindowManager.class);
				if (windowManager != null) {
					// Any exception from removeView is ignored, and layout is cleared regardless.
					windowManager.removeView(layout);
				}
			} catch(Exception e) { /* Ignore */ }
			layout = null;
		}
		
		if(touchListener != null) {
			touchListener.dispose();
			touchListener = null;
		}
		
		if(buttonClickListener != null) {
			buttonClickListener.dispose();
			buttonClickListener = null;
		}
		
		if(startCamRunnable != null) {
			startCamRunnable.dispose();
			startCamRunnable = null;
		}
		
		if(handler != null) {
			// The pending hide is removed before the handler is disposed.
			handler.removeCallbacks(hideRunnable);
			handler.dispose();
			handler = null;
		}
		if(hideRunnable != null) {
			hideRunnable.dispose();
			hideRunnable = null;
		}
		if(orientationListener != null) {
			orientationListener.dispose();
			orientationListener = null;
		}
		
		super.onDestroy();
		
		// Decremented after super.onDestroy, so StartServiceIfAppropriate can start a new instance
		// only from this point on.
		runningInstances.decrementAndGet();
		
		// Skipped when the return button has cleared cleanUpOnDestroy.
		if(cleanUpOnDestroy && ModuleLoader.CanCleanUp()) {
			ModuleLoader.CleanUp();
		}
	}
	
	public static class EnableFeaturesRunnable extends SelfDisposingWeakRunnable<ModalService> {
		public EnableFeaturesRunnable(ModalService modalService) {
			super(modalService);
		}
		
		@Override
		public void run(@NonNull ModalService service) {
			// Reads the image quality from the active app config and applies it when the camera
			// view reports hasQuality, casting the view to CamView.Quality.
			DefaultVideoContainer videoContainer = ModalService.getVideoContainerOf(service);
			if(videoContainer != null) {
				CamView camView = videoContainer.getCamView();
				IPCAppConfig appConfig = (IPCAppConfig) SettingsManager.GetActiveAppConfig();
				if(appConfig != null && (camView.hasQuality())) {
                    ((CamView.Quality) camView).setQuality(appConfig.getImageQuality());
                }
			}
		}
	}
	
	public static class HideRunnable extends WeakRunnable<ModalService> {
		public HideRunnable(ModalService service) {
			super(service);
		}
		
		@Override
		public void run(@NonNull ModalService service) {
			// A hide that fires after the window was closed finds no layout and does nothing.
			if(ModalService.getLayout(service) != null) {
                MiscUtil.UpdateVisibility(ModalService.getLayout(service).findViewById(R.id.imbClose), false);
                MiscUtil.UpdateVisibility(ModalService.getLayout(service).findViewById(R.id.imbReturn), false);
                MiscUtil.UpdateVisibility(ModalService.getLayout(service).findViewById(R.id.txtProfile), false);
            }
		}
	}
	
	public static class ResizeRunnable extends SelfDisposingWeakRunnable<ModalService> {
		
		public ResizeRunnable(ModalService modalService) {
			super(modalService);
		}
		
		@Override
		public void run(@NonNull ModalService service) {
			// The first picture hides the status text.
			MiscUtil.UpdateVisibility(ModalService.getStatusTextOf(service), false);
			DefaultVideoContainer videoContainer = ModalService.getVideoContainerOf(service);
			// The relayout with size applied runs only when setAspectRatio returns true, so the
			// window takes the stream's shape only on a reported change.
			if(videoContainer != null && videoContainer.getCamView() instanceof CamView.AspectRatio && ModalService.getPosition(service).setAspectRatio((((CamView.AspectRatio) videoContainer.getCamView()).getAspectRatio()))) {
				ModalService.updateLayoutOf(service, true);
			}
		}
	}
	
	public static class ServiceOrientationEventListener extends OrientationEventListener implements Runnable, Disposable {
		/**
		 * Last sensor quadrant seen, from 0 to 3, or ORIENTATION_UNKNOWN before the first update.
		 */
		public int currentOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
		/**
		 * Quadrant whose departure schedules refreshAspect, once the display rotation equals it.
		 * It is reset to ORIENTATION_UNKNOWN after each trigger and set again by onCreate,
		 * updateLayout and applyPositionFromInsets.
		 */
		public int triggeringOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
		public final WeakReference<ModalService> serviceRef;
		
		public ServiceOrientationEventListener(ModalService modalService) {
			// Updates arrive at the normal sensor rate. The listener enables itself only when
			// canDetectOrientation is true; otherwise it never triggers a refresh.
			super(modalService, SensorManager.SENSOR_DELAY_NORMAL);
			serviceRef = new WeakReference<>(modalService);
			if (canDetectOrientation()) {
				enable();
			}
		}
		
		/**
		 * Sets the Orientation (SENSOR ONLY!) which should be triggered for application of orientation-settings.
		 *
		 * @param toLookFor provide an Integer e.g. {@link Surface#ROTATION_0} or {@link #ORIENTATION_UNKNOWN} for applying
		 *                  the changes immediately.
		 */
		public void setTriggeringOrientation(int toLookFor) {
			if (triggeringOrientation != toLookFor) {
				triggeringOrientation = toLookFor;
			}
		}
		
		@Override
		public void dispose() {
			// Stops sensor callbacks and drops the service reference.
			disable();
			if(serviceRef != null) {
				serviceRef.clear();
			}
		}
		
		@Nullable public final ModalService getService() {
			return serviceRef != null? serviceRef.get(): null;
		}
		
		@Override
		public void onOrientationChanged(int orientation) {
			ModalService service = getService();
			if(service != null && orientation != ORIENTATION_UNKNOWN) {
				try {
					/* normalize the orientation to a multiple of 90 */
					orientation = (orientation + 45) / 90 % 4;
					if (orientation != currentOrientation) {
						// Leaving the trigger quadrant counts only once the display reports that
						// same rotation. Until then currentOrientation keeps the trigger value, so
						// each later reading retries the check.
						if (currentOrientation == triggeringOrientation) {
							/* Ok we might want to apply new values, let's check if we aren't too early */
							WindowManager windowManager = ContextCompat.getSystemService(service, WindowManager.class);
							if (windowManager != null) {
								int deliveredOrientation = windowManager.getDefaultDisplay().getRotation();
								if (deliveredOrientation == triggeringOrientation) {
									if (deliveredOrientation == triggeringOrientation) {
										currentOrientation = orientation;
										triggeringOrientation = ORIENTATION_UNKNOWN;
										if (service.handler != null) {
											// Removing before posting keeps at most one pending
											// refresh, 50 ms after the latest trigger.
											service.handler.removeCallbacks(this);
											service.handler.postDelayed(this, 50);
										}
									}
								}
							}
						} else {
							currentOrientation = orientation;
						}
					}
				} catch (Exception e) { /* Ignored */ }
			}
		}
		
		@Override
		@SuppressWarnings("WrongConstant")
		public void run() {
			// Runs on the handler and does nothing once the service reference is gone.
			final ModalService service = getService();
			if(service != null) {
				ModalService.refreshAspectOf(service);
			}
		}
	}
	
	public static class CamTouchListener extends GenericGestureListener implements Disposable {
		/**
		 * Set once a gesture has produced its action, so the remaining callbacks of the same touch
		 * sequence do nothing; onDown resets it.
		 */
		public boolean consumed;
		/**
		 * Screen rectangle captured in onDown. It clamps vertical drags of a hidden window and
		 * caps pinch scaling.
		 */
		public final Rect bounds = new Rect();
		/**
		 * dragging is set by onMove and onEndScale; scaling is set between onBeginScale and
		 * onEndScale.
		 */
		public boolean scaling, dragging;
		public WeakReference<ModalService> serviceRef;
		
		public CamTouchListener(@NonNull ModalService modalService) {
			super(modalService, 3, true);
			serviceRef = new WeakReference<>(modalService);
			setMinimumFlingVelocity(3.0F);
			setMaximumFlingVelocity(6.0F);
		}
		
		@Override
		public void dispose() {
			if(serviceRef != null) {
				serviceRef.clear();
				serviceRef = null;
			}
		}
		
		@Override
		public void finalize() throws Throwable {
			// Drops the weak reference if the listener is collected without dispose having been
			// called.
			dispose();
			super.finalize();
		}
		
		public final void moveToWithDefaultDuration(ModalPosition position, @Nullable Interpolator interpolator) {
			// Default move duration of 400 ms.
			moveTo(position, interpolator, 400);
		}
		
		public final void moveTo(ModalPosition position, @Nullable Interpolator interpolator, @IntRange(from = 0) int duration) {
			ModalService service = getService();
			if(service != null) {
				// Goes through applyPosition, which copies the target into the service's position
				// and then animates or jumps there.
				ModalService.applyPositionOf(service, position, interpolator, duration);
			}
		}
		
		@Nullable
		public final ModalService getService() {
			return serviceRef != null? serviceRef.get(): null;
		}
		
		@Override
		public void onBeginScale(@NonNull View forView, @NonNull ScaleGestureDetector gestureDetector) {
			ModalService service = getService();
			
			// A pinch starts scaling only for a shown, uncentered window that is already being
			// dragged and whose touch sequence has produced no action yet.
			if(service != null && !ModalService.getPosition(service).isHidden() && !ModalService.getPosition(service).isCentered() && dragging && !consumed) {
				// The running animation is cancelled so the pinch works from the window's live
				// frame.
				if(ModalService.getAnimator(service) != null && (ModalService.getAnimator(service).isRunning() || ModalService.getAnimator(service).isStarted())) {
					// Stop the current animation
					ModalService.getAnimator(service).cancel();
				}
				scaling = true;
			}
		}
		
		@Override
		public void onCancel(@NonNull View forView) {
			// A cancelled touch snaps the window back to its stored placement with a bounce, and
			// consumed keeps onUp from snapping again.
			dragging = scaling = false;
			consumed = true;
			ModalService service = getService();
			if(service != null && ModalService.getLayout(service) != null) {
				moveToWithDefaultDuration(ModalService.getPosition(service), new BounceInterpolator());
			}
		}
		
		@Override public void onDown(@NonNull View forView, float downX, float downY) {
			ModalService service = getService();
			if(service != null && ModalService.getLayout(service) != null) {
				// Bounds and flags are refreshed at the start of every touch sequence.
				bounds.set(ModalService.getPosition(service).getScreenRect());
			}
			consumed = scaling = dragging = false;
		}
		
		@Override
		public void onEndScale(@NonNull View forView, @NonNull ScaleGestureDetector gestureDetector) {
			scaling = false;
			// After a pinch ends, the sequence counts as a drag, so onUp snaps the window to the
			// placement derived from its new frame.
			dragging = true;
		}
		
		@Override
		public void onDoubleTap(@NonNull View forView) {
			ModalService service = getService();
			
			// Double tap toggles the centered placement, only in portrait, only while shown, and
			// at most once per touch sequence.
			if(service != null && !ModalService.getPosition(service).isHidden() && ModalService.isPortraitOf(service) && !consumed) {
				if(ModalService.getPosition(service).isCentered()) {
					moveTo(ModalService.getPosition(service).withUncentered(), new OvershootInterpolator(1.0F), 400);
					consumed = true;
				} else {
					moveTo(ModalService.getPosition(service).withCentered(), new OvershootInterpolator(2.0F), 400);
					consumed = true;
				}
			}
		}
		
		@Override
		public void onMove(@NonNull View forView, float fromX, float fromY, float distanceX, float distanceY) {
			ModalService service = getService();
			
			// Moves follow the finger directly through updateViewLayout with no animation. Any
			// running animation is cancelled first so the two do not both write the params.
			if(service != null && ModalService.getLayout(service) != null && !scaling && !consumed) {
				dragging = true;
				if(ModalService.getAnimator(service) != null && (ModalService.getAnimator(service).isRunning() || ModalService.getAnimator(service).isStarted())) {
					// Stop the current animation
					ModalService.getAnimator(service).cancel();
				}
				
				WindowManager.LayoutParams params = (WindowManager.LayoutParams) ModalService.getLayout(service).getLayoutParams();
				int x;
				int y;
				// A hidden window keeps its x and slides only vertically, clamped between
				// bounds.top and bounds.height() minus half its height. With bounds height 2000
				// and window height 300, y stays at most 1850.
				if (ModalService.getPosition(service).isHidden()) {
					x = params.x;
					y = (int) Math.min(bounds.height() - (params.height * 0.5F), Math.max(bounds.top, params.y + distanceY));
				} else {
					x = (int) (params.x + distanceX);
					y = (int) (params.y + distanceY);
				}
				// Skips the window update when truncation leaves the origin unchanged.
				if (params.x != x || params.y != y) {
					params.x = x;
					params.y = y;
					WindowManager windowManager = ContextCompat.getSystemService(service, WindowManager.class);
					if (windowManager != null) {
						windowManager.updateViewLayout(ModalService.getLayout(service), params);
					}
				}
			}
		}
		
		@Override
		public void onTap(@NonNull View forView) {
			ModalService service = getService();
			// A tap on a hidden window brings it back in 200 ms. On a shown window it reveals the
			// controls and restarts the 2000 ms hide timer, removing any pending hide first.
			if(service != null && !consumed) {
				consumed = true;
				if (ModalService.getPosition(service).isHidden()) {
					moveTo(ModalService.getPosition(service).withShown(), new AccelerateDecelerateInterpolator(), 200);
				} else {
					MiscUtil.UpdateVisibility(ModalService.getLayout(service).findViewById(R.id.imbClose), true);
					MiscUtil.UpdateVisibility(ModalService.getLayout(service).findViewById(R.id.imbReturn), true);
					MiscUtil.UpdateVisibility(ModalService.getLayout(service).findViewById(R.id.txtProfile), true);
					if (ModalService.getHideRunnable(service) != null && ModalService.getHandler(service) != null) {
						ModalService.getHandler(service).removeCallbacks(ModalService.getHideRunnable(service));
						ModalService.getHandler(service).postDelayed(ModalService.getHideRunnable(service), 2000);
					}
				}
			}
		}
		
		@Override
		public void onUp(@NonNull View forView) {
			ModalService service = getService();
			// On release, only a drag or pinch that no other callback has acted on is snapped to a
			// placement.
			if(service != null && !consumed && (dragging || scaling)) {
				if(ModalService.getPosition(service).isHidden()) {
					// The null interpolator makes applyPosition jump without animation through
					// updateLayoutImmediate when the placement changed.
					moveToWithDefaultDuration(ModalService.getCurrentPositionOf(service), null);
					consumed = true;
				} else {
					// Duration 0 lets animateTo derive the duration from the distance, with a
					// floor of 100 ms.
					moveTo(ModalService.getCurrentPositionOf(service), new DecelerateInterpolator(), 0);
					consumed = true;
				}
			}
		}
		
		@Override
		public void onScale(@NonNull View forView, final @NonNull ScaleGestureDetector gestureDetector) {
			if(scaling) {
				ModalService service = getService();
				// getScaleFactor is the change since the previous scale event, so the clamp below
				// applies to each step relative to the current width.
				if(service != null && !ModalService.getPosition(service).isHidden() && ModalService.getLayout(service) != null && (gestureDetector.getScaleFactor() != 1.0f)) {
					float aspect = service.position.getAspectRatio();
					boolean portrait = ModalService.isPortraitOf(service);
					WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) service.layout.getLayoutParams();
					float targetScale = gestureDetector.getScaleFactor();
					// In portrait the caps keep the new width at most 85% of the bounds width; in
					// landscape they keep the new height at most 85% of the bounds height. The
					// lower cap is 0.35 times that. Example: width 400 in bounds width 1000 gives
					// maxScale 0.85 * 2.5 = 2.125 and minScale 0.74375, so a step of 0.5 is raised
					// to 0.74375 and the width becomes 297.
					float maxScale = 0.85f * (portrait ? (bounds.width() / (float) layoutParams.width) :
							(bounds.height() / (float) layoutParams.height));
					float minScale = 0.35f * maxScale;
					float scaleFactor = gestureDetector.getScaleFactor() > 1.0f ?
							Math.min(targetScale, maxScale) :
							Math.max(targetScale, minScale);
					
					// The screen rect's left and top bound the shifted origin.
					Rect rect = service.position.getScreenRect();
					
					if(scaleFactor != 1.0f) {
						// Half of the size difference, so the window keeps its center while scaling
						float newWidth = layoutParams.width * scaleFactor,
								dWidth = (layoutParams.width - newWidth) / 2.0f,
								dHeight = dWidth / aspect;
						
						// Example with width 400, factor 1.1 and aspect 16/9: newWidth is 440 and
						// dWidth is -20, so x moves 20 to the left. dHeight is -11.25 and is added
						// to y before truncation. Neither x nor y goes past the rect's left or top
						// edge, and the height becomes 247.
						layoutParams.x = (int) Math.max(rect.left, layoutParams.x + dWidth);
						layoutParams.y = (int) Math.max(rect.top, layoutParams.y + dHeight);
						layoutParams.width = (int) (newWidth);
						layoutParams.height = (int) (newWidth / aspect);
						
						WindowManager windowManager = ContextCompat.getSystemService(service, WindowManager.class);
						if(windowManager != null) {
							windowManager.updateViewLayout(ModalService.getLayout(service), layoutParams);
						}
					}
				}
			}
		}
		
		@Override
		public void onSwipe(@NonNull View forView, int direction, @IntRange(from = 1) int velocity) {
			ModalService service = getService();
			if(service != null) {
				// direction: ±1 horizontal, ±2 vertical
				switch(direction) {
					// Each swipe acts at most once per touch sequence, and consumed is set only
					// when a move is requested.
					case SwipeDirection.SWIPE_TOP:
						if(!ModalService.getPosition(service).isVerticalEnd() && !ModalService.getPosition(service).isHidden()) {
							// Duration 0 again selects the distance-based duration.
							moveTo(ModalService.getPosition(service).withVerticalEnd(), new OvershootInterpolator(1), 0);
							consumed = true;
						}
						break;
					
					case SwipeDirection.SWIPE_BOTTOM:
						if(!ModalService.getPosition(service).isVerticalStart() && !ModalService.getPosition(service).isHidden()) {
							moveTo(ModalService.getPosition(service).withVerticalStart(), new OvershootInterpolator(1), 0);
							consumed = true;
						}
						break;
					
					case SwipeDirection.SWIPE_LEFT:
						// Swiping left on a shown, uncentered right-side window hides it, starting
						// from its live frame. Swiping left on a hidden left-side window shows it.
						// Otherwise a left-side or centered window moves to the right placement.
						if(ModalService.getPosition(service).isRight() && !ModalService.getPosition(service).isHidden() && !ModalService.getPosition(service).isCentered()) {
							Rect fromRect = null;
							if (ModalService.getLayout(service) != null) {
								WindowManager.LayoutParams params = (WindowManager.LayoutParams) ModalService.getLayout(service).getLayoutParams();
								// The live frame is passed to hideAt; without a layout, null is
								// passed.
								fromRect = new Rect(params.x, params.y, params.x + params.width, params.y + params.height);
							}
							moveTo(ModalService.getPosition(service).hideAt(fromRect), new OvershootInterpolator(), 200);
							consumed = true;
						} else if(ModalService.getPosition(service).isHidden() && ModalService.getPosition(service).isLeft()) {
							moveTo(ModalService.getPosition(service).withShown(), new BounceInterpolator(), 200);
							consumed = true;
						} else if(ModalService.getPosition(service).isLeft() || ModalService.getPosition(service).isCentered()) {
							moveTo(ModalService.getPosition(service).withRightPosition(), new OvershootInterpolator(1), 0);
							consumed = true;
						}
						break;
					
					case SwipeDirection.SWIPE_RIGHT:
						// Same branches as the left swipe, with the sides swapped.
						if(ModalService.getPosition(service).isLeft() && !ModalService.getPosition(service).isHidden() && !ModalService.getPosition(service).isCentered()) {
							Rect fromRect = null;
							if (ModalService.getLayout(service) != null) {
								WindowManager.LayoutParams params = (WindowManager.LayoutParams) ModalService.getLayout(service).getLayoutParams();
								fromRect = new Rect(params.x, params.y, params.x + params.width, params.y + params.height);
							}
							moveTo(ModalService.getPosition(service).hideAt(fromRect), new OvershootInterpolator(), 200);
							consumed = true;
						} else if(ModalService.getPosition(service).isHidden() && ModalService.getPosition(service).isRight()) {
							moveTo(ModalService.getPosition(service).withShown(), new BounceInterpolator(), 200);
							consumed = true;
						} else if(ModalService.getPosition(service).isRight() || ModalService.getPosition(service).isCentered()) {
							moveTo(ModalService.getPosition(service).withLeftPosition(), new OvershootInterpolator(1), 0);
							consumed = true;
						}
						break;
				}
			}
		}
	}
	
	public static class StartCamRunnable extends WeakRunnable<ModalService> {
		public final Profile activeUser;
		
		public StartCamRunnable(ModalService modalService, Profile profile) {
			super(modalService);
			activeUser = profile;
		}
		
		@Override
		@SuppressLint("ClickableViewAccessibility")
		public void run(@NonNull ModalService service) {
			// A full relayout with size applied is queued before the camera view is created.
			ModalService.updateLayoutOf(service, true);
			
			// The camera view comes from ModuleLoader for the profile's device type. When none is
			// returned, the window stays without video.
			CamView camView = ModuleLoader.GetMultiCamView(service, activeUser.getDeviceType());
			if (camView != null) {
				camView.setCamEventListener(service);
				IPCAppConfig appConfig = (IPCAppConfig) SettingsManager.GetActiveAppConfig();
				
				// Each capability is configured only when the view implements the matching CamView
				// interface. With no active app config, both sub stream and keep aspect default to
				// true.
				if(camView instanceof CamView.Init) {
					((CamView.Init) camView).onInit(null, 0, null, null, activeUser);
				}
				
				if(camView instanceof CamView.Scalable.Allow) {
					((CamView.Scalable.Allow) camView).allowScale(false);
				}
				
				if(camView instanceof CamView.MultipleStreams) {
					boolean subStream = appConfig == null || appConfig.getSubstream();
					((CamView.MultipleStreams) camView).setSubStream(subStream);
				}
				
				if(camView instanceof CamView.AspectRatio) {
					boolean keepAspect = appConfig == null || appConfig.getKeepAspect();
					((CamView.AspectRatio) camView).setKeepAspect(keepAspect);
				}
				
				DefaultVideoContainer container = ModalService.getVideoContainerOf(service);
				if(container != null) {
					// The camera view fills the container and receives the gesture listener, so
					// drag, pinch, tap and swipe handling start from touches on the video.
					container.addView(camView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					camView.setOnTouchListener(ModalService.getTouchListener(service));
				}
				// Both listeners are set before start, so events from the start onward reach the
				// service.
				camView.setConfigChangedListener(service);
				
				camView.start();
			}
		}
	}
	
	public static class ButtonClickListener extends WeakOnClickListener<ModalService> {
		public ButtonClickListener(ModalService modalService) {
			super(modalService);
		}
		
		/**
		 * Called when a view has been clicked.
		 *
		 * @param v The view that was clicked.
		 */
		@Override
		public void onClick(@NonNull View v, @Nullable ModalService reference) {
			int id = v.getId();
			
			if(reference != null) {
				if(id == R.id.imbClose) {
					// Close stops the camera and removes the window, then posts
					// StopServiceIfRunning, which runs after the click handler has returned.
					closeAndRun(reference, ModalService::StopServiceIfRunning);
				} else if(id == R.id.imbReturn) {
					// Return first disables module clean-up for the coming onDestroy, then
					// relaunches the last activity, which also stops the service.
					ModalService.setCleanUpOnDestroy(reference, false);
					closeAndRun(reference, ButtonClickListener::returnToApp);
				}
			}
		}
		
		public final void closeAndRun(@NonNull ModalService reference, @NonNull final Runnable toRun) {
			// Removing the window here leaves layout null, so onDestroy later skips removeView.
			if (ModalService.getLayout(reference) != null) {
				DefaultVideoContainer container = ModalService.getVideoContainerOf(reference);
				if(container != null) {
					CamView camView = container.getCamView();
					if(camView != null) {
						camView.stop();
					}
				}
				
				WindowManager windowManager = ContextCompat.getSystemService(reference, WindowManager.class);
				if (windowManager != null) {
					windowManager.removeView(ModalService.getLayout(reference));
					ModalService.setLayout(reference, null);
				}
			}
			
			if (ModalService.getHandler(reference) != null) {
				// Without a handler, the action is never run.
				ModalService.getHandler(reference).postDelayed(toRun, 0);
			}
		}
		
		public static void returnToApp() {
			ModalService.returnToLastActivityStatic();
		}
	}
	
	public static class AnimationListener extends DisposableCallback<ModalService> implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
		/**
		 * The view and WindowManager are held weakly, and dispose clears both.
		 */
		public final WeakReference<View> viewRef;
		public final WeakReference<WindowManager> managerRef;
		/**
		 * The window's params object at build time. Each frame copies it and overrides only origin
		 * and size.
		 */
		public final WindowManager.LayoutParams startParams;
		public final int startX, startY, startWidth, startHeight, deltaX, deltaY, deltaWidth, deltaHeight;
		/**
		 * cancelled blocks the end-of-run work. resizeAfterEnd is set through requestResize by
		 * ApplyInsetsCallback.
		 */
		public boolean cancelled, resizeAfterEnd;
		
		public AnimationListener(ModalService reference, View view, WindowManager.LayoutParams startParams, int startX, int startY, int startWidth, int startHeight, int deltaX, int deltaY, int deltaWidth, int deltaHeight) {
			super(reference);
			this.startParams = startParams;
			this.startX = startX;
			this.startY = startY;
			this.startWidth = startWidth;
			this.startHeight = startHeight;
			this.deltaX = deltaX;
			this.deltaY = deltaY;
			this.deltaWidth = deltaWidth;
			this.deltaHeight = deltaHeight;
			this.viewRef = new WeakReference<>(view);
			this.managerRef = new WeakReference<>(ContextCompat.getSystemService(reference, WindowManager.class));
		}

		@Override
		public void onAnimationCancel(@NonNull Animator animation) {
			// A cancelled run restores the configured keep-aspect setting for a shown window with
			// aspect below 1 (taller than wide), undoing what onAnimationStart switched off before
			// a hide. It does no resize and no relayout.
			cancelled = true;
			ModalService service = getReference();
			
			if(service != null && ModalService.getPosition(service).getAspectRatio() < 1 && !ModalService.getPosition(service).isHidden()) {
				DefaultVideoContainer container = ModalService.getVideoContainerOf(service);
				
				if(container != null) {
					CamView camView = container.getCamView();
					IPCAppConfig appConfig = (IPCAppConfig) SettingsManager.GetActiveAppConfig();
					
					if(appConfig != null && (camView instanceof CamView.AspectRatio) && (appConfig.getKeepAspect() != ((CamView.AspectRatio) camView).getKeepAspect())) {
						boolean keepAspect = appConfig.getKeepAspect();
						
						// The restore is posted to the main looper and reads the camera view again
						// when it runs.
						ModalService.getHandler(service).post(new WeakRunnable<ModalService>(service) {
							@Override
							public void run(@NonNull ModalService service) {
								CamView camView = ModalService.getCamViewOf(service);
								if(camView instanceof CamView.AspectRatio) {
									((CamView.AspectRatio) camView).setKeepAspect(keepAspect);
								}
							}
						});
					}
				}
			}
		}
		
		@Override
		public void onAnimationEnd(@NonNull Animator animation) {
			ModalService service = getReference();
			if(service != null && !cancelled) {
				// resizeAfterEnd is set by ApplyInsetsCallback when insets change during the
				// animation. It is acted on once the animation ends, after any keep-aspect restore.
				final boolean applySize = resizeAfterEnd;
				// When a restore is posted, it also performs the requested resize or a plain
				// relayout afterwards, and the direct resize below is skipped so the work does not
				// run twice.
				boolean restoring = false;

				if(service.position.getAspectRatio() < 1 && !service.position.isHidden()) {
					DefaultVideoContainer container = ModalService.getVideoContainerOf(service);
					
					if(container != null) {
						CamView camView = container.getCamView();
						IPCAppConfig appConfig = (IPCAppConfig) SettingsManager.GetActiveAppConfig();
						
						if(appConfig != null && (camView instanceof CamView.AspectRatio) && (appConfig.getKeepAspect() != ((CamView.AspectRatio) camView).getKeepAspect())) {
							boolean keepAspect = appConfig.getKeepAspect();
							restoring = true;
							
							// The posted runnable applies the inset resize if one was requested;
							// otherwise it runs updateLayoutImmediate.
							ModalService.getHandler(service).post(new WeakRunnable<ModalService>(service) {
								@Override
								public void run(@NonNull ModalService service) {
									CamView camView = ModalService.getCamViewOf(service);
									if(camView instanceof CamView.AspectRatio) {
										((CamView.AspectRatio) camView).setKeepAspect(keepAspect);
									}
									
									if(applySize && ModalService.getInsetsCallback(service) != null) {
										ApplyInsetsCallback.applyNow(ModalService.getInsetsCallback(service));
									} else {
										ModalService.updateLayoutImmediateOf(service);
									}
								}
							});
						}
					}
				}
				if(applySize && !restoring && ModalService.getInsetsCallback(service) != null) {
					ApplyInsetsCallback.applyNow(ModalService.getInsetsCallback(service));
				}
				
			}
			// Reached after both ended and cancelled runs, because the Animator contract calls
			// onAnimationEnd after onAnimationCancel.
			dispose();
			
		}
		
		@Override
		public void onAnimationUpdate(@NonNull final Animator animation) {
			ValueAnimator valueAnimator = (ValueAnimator) animation;
			// The fraction already has the interpolator applied, so an overshoot interpolator can
			// push it above 1 and move the window briefly past its target.
			final float fraction = valueAnimator.getAnimatedFraction();

			// Example: startX 100, deltaX 201 and fraction 0.5 give 100 + (int) 100.5 = 200. The
			// cast truncates toward zero, so the value never overshoots in the direction of
			// travel.
			final int animatedX = startX + ((int) (deltaX * fraction));
			final int animatedY = startY + ((int) (deltaY * fraction));
			final int animatedWidth = startWidth + ((int) (deltaWidth * fraction));
			final int animatedHeight = startHeight + ((int) (deltaHeight * fraction));
			
			// Skips the window update when the frame equals startParams, as at fraction 0.
			if (animatedX != startParams.x || animatedY != startParams.y || animatedHeight != startParams.height || animatedWidth != startParams.width) {
				// A new params object per frame leaves startParams untouched for the next frame's
				// copy.
				WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
				layoutParams.copyFrom(startParams);
				layoutParams.x = animatedX;
				layoutParams.y = animatedY;
				layoutParams.width = animatedWidth;
				layoutParams.height = animatedHeight;
				
				if (managerRef != null && viewRef != null) {
					View view = viewRef.get();
					WindowManager manager = managerRef.get();
					if ((manager != null && view != null)) {
						try {
							// Exceptions from updateViewLayout are ignored, and the next frame
							// tries again.
							manager.updateViewLayout(view, layoutParams);
						} catch (Exception e) { /* Ignored */ }
					}
				}
			}
		}
		
		@Override
		public void dispose() {
			ModalService service = getReference();
			
			if (managerRef != null) {
				managerRef.clear();
			}
			if (viewRef != null) {
				viewRef.clear();
			}
			
			super.dispose();
		}
		
		public final void requestResize() {
			// Acted on only in onAnimationEnd, and only for a run that was not cancelled.
			resizeAfterEnd = true;
		}
		
		public static void requestResizeOf(AnimationListener object) {
			object.requestResize();
		}
		
		/**
		 * Notifies the start of the animation.
		 *
		 * @param animation The started animation.
		 */
		@Override
		public void onAnimationStart(@NonNull Animator animation) {
			ModalService service = getReference();
			
			// Before a window with aspect below 1 animates into hiding, keep-aspect is switched
			// off at the front of the main queue. The end and cancel handlers turn it back on from
			// the app config once the window is shown.
			if(service != null && ModalService.getPosition(service).getAspectRatio() < 1 && ModalService.getPosition(service).isHidden()) {
				DefaultVideoContainer container = ModalService.getVideoContainerOf(service);
				
				if(container != null) {
					CamView camView = container.getCamView();
					
					if((camView instanceof CamView.AspectRatio) && ((CamView.AspectRatio) camView).getKeepAspect()) {
						ModalService.getHandler(service).postAtFrontOfQueue(new WeakRunnable<CamView.AspectRatio>((CamView.AspectRatio) camView) {
							@Override
							public void run(@NonNull CamView.AspectRatio aspectRatio) {
								aspectRatio.setKeepAspect(false);
							}
						});
					}
				}
			}
		}
		
		/**
		 * Notifies the repetition of the animation.
		 *
		 * @param animation The repeated animation.
		 */
		@Override
		public void onAnimationRepeat(@NonNull Animator animation) {
			// Ignored
		}
	}
	
	public static class ApplyInsetsCallback extends DisposableCallback<ModalService> implements OnApplyWindowInsetsListener, Runnable {
		public ApplyInsetsCallback(ModalService ms) {
			super(ms);
		}
		
		public static void applyNow(ApplyInsetsCallback object) {
			object.applyPositionFromInsets();
		}
		
		public final void applyPositionFromInsets() {
			ModalService service = getReference();
			// Acts only when position reports that the screen rect changed. It then recomputes the
			// frame with size applied, converts it to a placement and slides there in 400 ms with
			// deceleration.
			if(service != null && ModalService.getPosition(service).screenRectChanged(service)) {
				WindowManager windowManager = ContextCompat.getSystemService(service, WindowManager.class);
				if(windowManager != null && ModalService.getLayout(service) != null) {
					if(service.orientationListener != null) {
						// Re-arms the orientation trigger for the current display rotation, as
						// updateLayout does.
						service.orientationListener.setTriggeringOrientation((windowManager.getDefaultDisplay().getRotation() + 6) % 4);
					}
					
					ModalPosition newPosition = service.position.fromRect(ModalService.getPosition(service).rectFor(service, true));
					ModalService.slideTo(service, newPosition);
				}
			}
		}
		
		@Override
		public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
			ModalService service = getReference();
			if(service != null) {
				// Each inset change replaces the pending run, so run happens 100 ms after the last
				// change in a burst.
				ModalService.getHandler(service).removeCallbacks(this);
				ModalService.getHandler(service).postDelayed(this, 100);
			}
			// Returning CONSUMED stops the insets from reaching the layout's children.
			return WindowInsetsCompat.CONSUMED;
		}

		@Override
		public void run() {
			ModalService service = getReference();

			/* maybe the service is being destroyed already */
			if(service == null) {
				return;
			}
			/* exit if the screen rect did not change */
			else if(!ModalService.getPosition(service).screenRectChanged(service)) {
				return;
			}

			// A started but not yet running animator counts as running too.
			boolean isAnimationRunning = (ModalService.getAnimator(service) != null) && (ModalService.getAnimator(service).isStarted() || ModalService.getAnimator(service).isRunning());
			
			if(isAnimationRunning) {
				/*
				 * We cannot apply directly, the animation would be broken.
				 * We need to wait for it to be done and afterwards
				 * apply the new state immediately.
				 */
				AnimationListener listener = ModalService.getAnimationListener(service);
				if(listener != null) {
					// The resize is handed to onAnimationEnd of the move in progress.
					AnimationListener.requestResizeOf(listener);
				}
			} else {
				/*
				 * Animation isn't running so we can start off applying
				 * the new state right now.
				 */
				if(ModalService.getHandler(service) != null) {
					// Queued at the front, so it runs before other work pending on the main
					// looper.
					ModalService.getHandler(service).postAtFrontOfQueue(() -> applyPositionFromInsets());
				}
			}
		}
	}
	
	public static void SetInitialAspect(Float aspect) {
		// Read only by the constructor.
		ModalService.initialAspect = aspect;
	}
	
	@Nullable
	public static AnimationListener getAnimationListener(ModalService service) {
		// The static accessors below return fields or call methods of the given service as they
		// are. Callers such as the nested helpers check the results for null.
		return service.animationListener;
	}
	
	@Nullable
	public static ValueAnimator getAnimator(ModalService service) {
		return service.animator;
	}
	
	@Nullable
	public static ApplyInsetsCallback getInsetsCallback(ModalService service) {
		return service.insetsCallback;
	}
	
	@Nullable
	public static CamTouchListener getTouchListener(ModalService service) {
		return service.touchListener;
	}
	
	@Nullable
	public static WeakHandler getHandler(ModalService service) {
		return service.handler;
	}
	
	@Nullable
	public static HideRunnable getHideRunnable(ModalService service) {
		return service.hideRunnable;
	}
	
	@Nullable
	public static ServiceOrientationEventListener getOrientationListener(ModalService service) {
		return service.orientationListener;
	}
	
	public static ModalPosition getPosition(ModalService service) {
		return service.position;
	}
	
	@Nullable
	public static ClipLayout getLayout(ModalService service) {
		return service.layout;
	}
	
	public static void setCleanUpOnDestroy(@NonNull ModalService service, boolean cleanUpOnDestroy) {
		service.cleanUpOnDestroy = cleanUpOnDestroy;
	}
	
	public static void setLayout(ModalService service, ClipLayout layout) {
		service.layout = layout;
	}
	
	public static void slideTo(ModalService service, ModalPosition position) {
		// slideTo, animateToStatic and applyPositionOf forward their arguments unchanged to the
		// instance methods.
		service.slideToDecelerated(position);
	}
	
	public static void animateToStatic(ModalService service, ModalPosition position, Interpolator interpolator, int duration) {
		service.animateTo(position, interpolator, duration);
	}
	
	@Nullable
	public static CamView getCamViewOf(ModalService service) {
		return service.getCamView();
	}
	
	@Nullable public static DefaultVideoContainer getVideoContainerOf(ModalService service) {
		return service.getVideoContainer();
	}
	
	@Nullable public static ModalPosition getCurrentPositionOf(ModalService service) {
		return service.getCurrentPosition();
	}
	
	@Nullable
	public static TextView getStatusTextOf(ModalService service) {
		return service.getStatusText();
	}
	
	public static boolean isPortraitOf(ModalService service) {
		return service.isPortrait();
	}
	
	public static void refreshAspectOf(ModalService service) {
		service.refreshAspect();
	}
	
	public static void applyPositionOf(ModalService service, ModalPosition position, Interpolator interpolator, int duration) {
		service.applyPosition(position, interpolator, duration);
	}
	
	public static void updateLayoutImmediateOf(ModalService service) {
		service.updateLayoutImmediate();
	}
	
	public static void updateLayoutOf(ModalService service, boolean immediate) {
		// The flag is forwarded to updateLayout as applySize.
		service.updateLayout(immediate);
	}
	
	public static String getLogTag() {
		return logTag;
	}
	
	public static void returnToLastActivityStatic() {
		returnToLastActivity();
	}
	
	public final void slideToDecelerated(ModalPosition position) {
		// Fixed 400 ms move with a DecelerateInterpolator, queued through postAnimateTo, so
		// nothing happens without a handler.
		postAnimateTo(position, new DecelerateInterpolator(), 400);
	}
}
