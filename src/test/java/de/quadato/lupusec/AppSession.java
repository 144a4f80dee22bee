package de.quadato.lupusec;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.Closeable;
import java.time.Duration;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import de.quadato.common.ModuleLoader;
import de.quadato.common.ModuleRegistrar;
import de.quadato.common.ShadowEventBus;
import de.quadato.common.threading.Async;
import de.quadato.common.types.mjpg.Mjpeg;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.lupusec.core.SensorDataProvider;
import standin.panel.PanelServer;

/**
 * Test support: runs the program as it starts (the launcher activity MainActivity under the real Application
 * class), optionally against the panel stand-in with a default profile for it, and reads what the screen shows.
 * Screens are opened the way the app opens them: MainActivity.onFragmentInteraction with an action string.
 */
public final class AppSession implements Closeable {

	public static final String USER = "admin", PASSWORD = "secret";

	public final PanelServer panel;
	public final UserProfile profile;
	private ActivityController<MainActivity> controller;

	private AppSession(PanelServer panel, UserProfile profile) {
		this.panel = panel;
		this.profile = profile;
	}

	/** The first start: no profile. */
	public static AppSession fresh() {
		AppSession session = new AppSession(null, null);
		session.launch();
		return session;
	}

	/** A panel stand-in and a default profile for it; the app logs in on start and shows home. */
	public static AppSession loggedIn() throws IOException {
		AppSession session = withPanelProfile(PASSWORD);
		try {
			session.launch();
			session.waitFor(() -> ProfilesManager.IsLoggedIn() && session.activity().contentFragment != null
					&& "GotoHome".equals(session.activity().getBackstack().getCurrentEntry().getFragmentAction()));
		} catch (RuntimeException | AssertionError e) {
			session.close();
			throw e;
		}
		return session;
	}

	/** A panel stand-in and a default profile for it with the given password, not yet launched. */
	public static AppSession withPanelProfile(String password) throws IOException {
		PanelServer panel = PanelServer.start(0, USER, PASSWORD);
		UserProfile profile = new UserProfile("Panel", "127.0.0.1", panel.getPort(), USER, password, DeviceType.XT3, false, true);
		ProfilesManager.GetInstance().add(profile);
		ProfilesManager.ChangeDefaultProfile(profile);
		ProfilesManager.Save(context());
		return new AppSession(panel, profile);
	}

	/** Any device's profile (a camera or recorder on the camera SDK stand-in, say) as the default one, not yet launched. */
	public static AppSession withProfile(UserProfile profile) {
		ProfilesManager.GetInstance().add(profile);
		ProfilesManager.ChangeDefaultProfile(profile);
		ProfilesManager.Save(context());
		return new AppSession(null, profile);
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the launcher activity as the launcher does. */
	public AppSession launch() {
		ShadowEventBus.resetMainPoster();
		try {
			WorkManager.getInstance(context());
		} catch (IllegalStateException notYet) {
			// the app's manifest has the startup provider; the host runs no providers
			WorkManager.initialize(context(), new Configuration.Builder().build());
		}
		// The host makes a new Application for each test while the app's statics stay, and ModuleLoader registers the
		// registrars' activity lifecycle callbacks on the first one only: they go on this one as at the program's start,
		// once (taken off first, as the first one has them). One registrar a class: a later Application's start
		// constructs each again, and the new one replaces the old for its first type only (its second Register throws).
		Map<Class<?>, ModuleRegistrar> loaded = new LinkedHashMap<>();
		for (ModuleRegistrar registrar : ModuleLoader.registrars.values())
			loaded.putIfAbsent(registrar.getClass(), registrar);
		for (ModuleRegistrar registrar : loaded.values())
			if (registrar.getActivityLifecycle() != null) {
				RuntimeEnvironment.getApplication().unregisterActivityLifecycleCallbacks(registrar.getActivityLifecycle());
				RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(registrar.getActivityLifecycle());
			}
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context().getPackageName());
		controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		idle();
		return this;
	}

	public MainActivity activity() {
		return controller.get();
	}

	public ActivityController<MainActivity> controller() {
		return controller;
	}

	/** Opens a screen by its action string, as the menus and buttons do. */
	public void open(String action, String parameter) {
		activity().onFragmentInteraction(action, parameter);
		idle();
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until the condition holds (background tasks run on their own threads meanwhile). The
	 * looper's clock moves on with the time waited, so the app's delayed messages (its polling) come due.
	 */
	public void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000; // a cloud channel may wait for the set-ups before it, each one several seconds
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out on " + describe() + "; the screen shows: " + screenText());
			try {
				for (int i = 0; i < 20; i++) { // what other threads post to the main thread runs at once, as on a phone
					Thread.sleep(1);
					shadowOf(Looper.getMainLooper()).idle();
				}
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private String describe() {
		MainActivity activity = activity();
		return (activity.contentFragment == null ? "no screen" : activity.contentFragment.getClass().getSimpleName())
				+ " (" + (activity.getBackstack().isEmpty() ? "empty back stack" : activity.getBackstack().getCurrentEntry().getFragmentAction()) + ", logged in: " + ProfilesManager.IsLoggedIn() + ", profiles: " + ProfilesManager.GetCount() + ")";
	}

	public void waitForText(String text) {
		waitFor(() -> screenText().contains(text));
	}

	/** The visible text of the activity's window, one view a line. */
	public String screenText() {
		StringBuilder text = new StringBuilder();
		collect(activity().getWindow().getDecorView(), text);
		return text.toString();
	}

	/** The visible view showing exactly this text, or null. */
	public View viewWithText(String text) {
		List<View> found = new ArrayList<>();
		find(activity().getWindow().getDecorView(), text, found);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The visible views with this id, in layout order (rows that repeat one layout share their ids). */
	public <T extends View> List<T> views(int id) {
		List<View> found = new ArrayList<>();
		findById(activity().getWindow().getDecorView(), id, found);
		@SuppressWarnings("unchecked")
		List<T> typed = (List<T>) (List<?>) found;
		return typed;
	}

	public void click(String text) {
		View view = viewWithText(text);
		if (view == null)
			throw new AssertionError("no view shows \"" + text + "\"; the screen shows: " + screenText());
		view.performClick();
		idle();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0)
				out.append(text.toString().trim()).append('\n');
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}

	private static void findById(View view, int id, List<View> out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view.getId() == id)
			out.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				findById(((ViewGroup) view).getChildAt(i), id, out);
	}

	private static void find(View view, String text, List<View> out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim()))
			out.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				find(((ViewGroup) view).getChildAt(i), text, out);
	}

	/** Ends the activity, the polling and the panel, and forgets the profiles (the app's statics outlive a test). */
	@Override
	public void close() {
		try {
			if (controller != null)
				controller.pause().stop().destroy();
		} finally {
			// The launcher's stop starts the camera module's clean-up on a thread of its own (DahuaRegistrar); it turns
			// the camera logins off, so it ends here, not in the next test's launch.
			for (Thread thread : Thread.getAllStackTraces().keySet())
				if (thread.getName().startsWith("de.quadato.dahua.DahuaRegistrar$ActivityLifecycleWrapper"))
					Async.Join(thread);
			// The cloud camera reader the app keeps for its next camera screen belongs to this test's panel and channel:
			// closed later, its stop's error answer from the next test's panel fails that test's waiting cloud request
			// (README, known gaps); so it is closed here.
			Mjpeg.storeReader(null);
			if (SensorDataProvider.HasInstance() && SensorDataProvider.GetInstance().isStarted())
				SensorDataProvider.GetInstance().stop();
			ProfilesManager.SetLoggedIn(false);
			ProfilesManager.SetActiveProfile(-1);
			if (ProfilesManager.GetDefaultProfile() != null)
				ProfilesManager.ChangeDefaultProfile(ProfilesManager.GetDefaultProfile());
			while (ProfilesManager.GetCount() > 0)
				ProfilesManager.RemoveAt(0);
			if (panel != null)
				panel.stop();
		}
	}
}
