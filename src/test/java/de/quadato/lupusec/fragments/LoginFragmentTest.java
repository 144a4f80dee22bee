/*
 * Drives LoginFragment inside a minimal AppCompat host against a local PanelServer that accepts
 * the user admin with the password secret. Each test adds a profile pointing at the server's port
 * and adds the fragment to the host. It then pumps the main looper until the host has recorded a
 * fragment action or the error text shows. After each test, stopPanel tears down the activity,
 * stops sensor polling, resets the active profile, and removes both the profile and the server,
 * because ProfilesManager and SensorDataProvider keep their state between tests.
 */
package de.quadato.lupusec.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import de.quadato.common.FragmentInteraction;
import de.quadato.common.ModuleLoader;
import de.quadato.common.Strings;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.lupusec.R;
import de.quadato.lupusec.XTModuleRegistrar;
import de.quadato.lupusec.core.SensorDataProvider;
import standin.panel.PanelServer;

/**
 * The login screen against the panel stand-in: a good login goes on to the module's home screen,
 * a wrong password shows the panel's refusal and logs nobody in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

	/**
	 * Records every action the fragment reports, so the tests can see whether a login went on to
	 * home. login(profile) deliberately does nothing.
	 */
	public static class HostActivity extends AppCompatActivity implements FragmentInteraction.OnFragmentInteractionListener {
		/**
		 * A copy-on-write list lets the test read the actions while the fragment adds to them.
		 */
		final List<String> actions = new CopyOnWriteArrayList<>();

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
			super.onCreate(savedInstanceState);
			FrameLayout frame = new FrameLayout(this);
			// The frame gets android.R.id.custom so that open() can add the fragment into it by
			// that id.
			frame.setId(android.R.id.custom);
			setContentView(frame);
		}

		@Override
		public boolean canGoBack() {
			return false;
		}

		@Override
		public void onFragmentInteraction(String action) {
			actions.add(action);
		}

		@Override
		public void onFragmentInteraction(String action, String data) {
			actions.add(action);
		}

		@Override
		public void login(UserProfile profile) {
		}
	}

	private PanelServer panel;
	private UserProfile profile;
	private ActivityController<HostActivity> controller;
	private LoginFragment fragment;

	@Before
	public void startPanel() throws IOException {
		// Port 0 is passed, and the port actually used is read back with getPort() when the
		// profile is built.
		panel = PanelServer.start(0, "admin", "secret");
		// The XT3 module is registered only if it is not registered yet, because registration
		// outlives a single test.
		if (!ModuleLoader.IsRegistered(DeviceType.XT3))
			new XTModuleRegistrar();
	}

	@After
	public void stopPanel() {
		if (controller != null)
			controller.pause().stop().destroy();
		if (SensorDataProvider.HasInstance() && SensorDataProvider.GetInstance().isStarted())
			SensorDataProvider.GetInstance().stop();
		// The active profile is reset before the test's profile is removed from the manager.
		ProfilesManager.SetActiveProfile(-1);
		ProfilesManager.GetInstance().remove(profile);
		panel.stop();
	}

	@Test
	public void goodLoginGoesOnToHome() {
		open("secret", "GotoHome");

		// A login only counts as done once the host has recorded an action. waitFor keeps running
		// posted work until that happens.
		waitFor(() -> !controller.get().actions.isEmpty());
		assertEquals("GotoHome", controller.get().actions.get(0));
		assertTrue(ProfilesManager.IsLoggedIn());
		assertEquals(profile.getUId(), ProfilesManager.GetActiveUser().getUId());
		assertEquals(View.GONE, errorText().getVisibility());
	}

	@Test
	public void wrongPasswordShowsTheRefusalAndStays() {
		open("wrong", "GotoHome");

		waitFor(() -> errorText().getVisibility() == View.VISIBLE);
		assertEquals(Strings.Get(R.string.unauthorized), errorText().getText().toString());
		assertFalse(ProfilesManager.IsLoggedIn());
		// No recorded action means the fragment did not navigate anywhere after the refusal.
		assertTrue(controller.get().actions.isEmpty());
	}

	@Test
	public void aLoginCutOffWithTheViewRunsAgainWhenTheViewReturns() {
		open("secret", "GotoHome");
		// Detaching drops the fragment's view while the login may still be running. Reattaching
		// builds a new view, and the login must run again and still reach GotoHome.
		controller.get().getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
		controller.get().getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();

		waitFor(() -> !controller.get().actions.isEmpty());
		assertEquals("GotoHome", controller.get().actions.get(0));
	}

	private void open(String password, String action) {
		profile = new UserProfile("Panel", "127.0.0.1", panel.getPort(), "admin", password, DeviceType.XT3, false, false);
		ProfilesManager.GetInstance().add(profile);

		controller = Robolectric.buildActivity(HostActivity.class).setup();
		fragment = LoginFragment.newInstance(profile, action, "");
		controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.custom, fragment).commitNow();
	}

	private TextView errorText() {
		return fragment.requireView().findViewById(R.id.errorText);
	}

	/**
	 * Each round idles the main looper so posted callbacks run, then checks the condition, then
	 * sleeps 20 ms. After 30 s it throws an AssertionError, and an interrupt during the sleep also
	 * becomes an AssertionError.
	 */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
