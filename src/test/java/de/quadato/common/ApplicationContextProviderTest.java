package de.quadato.common;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The application keeps a list of the activities it has created, as weak references: an activity collected while
 * still listed is dropped from it, and the other activities stay listed and follow their lifecycle. An activity
 * also stops when the network initialization failed before it made its connection pool.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationContextProviderTest {

	@Test
	public void activitiesCollectedWhileListedLeaveTheOthersListedAndStarting() throws Exception {
		ApplicationContextProvider application = (ApplicationContextProvider) RuntimeEnvironment.getApplication();
		List<WeakReference<Activity>> collected = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			Activity activity = new Activity();
			application.onActivityCreated(activity, null); // listed as a new activity is, and never ended
			collected.add(new WeakReference<>(activity));
		}
		ActivityController<Activity> live = Robolectric.buildActivity(Activity.class).create();
		for (long end = System.currentTimeMillis() + 10000; collected.stream().anyMatch(activity -> activity.get() != null); Thread.sleep(20)) {
			assertTrue("the activities were not collected in 10 s", System.currentTimeMillis() < end);
			System.gc();
		}
		live.start().resume();
		assertTrue(ApplicationContextProvider.GetActivities().contains(live.get()));
		live.pause().stop().destroy();
	}

	@Test
	public void activitiesCreatedWhileAnotherThreadAsksForTheBackgroundAllStayListed() throws Exception {
		ApplicationContextProvider application = (ApplicationContextProvider) RuntimeEnvironment.getApplication();
		AtomicBoolean done = new AtomicBoolean();
		AtomicReference<Throwable> failure = new AtomicReference<>();
		Thread asker = new Thread(() -> { // as the cloud connection's pause check asks from its own thread
			try {
				while (!done.get())
					ApplicationContextProvider.IsInBackground();
			} catch (Throwable t) {
				failure.set(t);
			}
		});
		asker.start();
		List<Activity> created = new ArrayList<>();
		for (int i = 0; i < 2000; i++) {
			created.add(new Activity());
			application.onActivityCreated(created.get(i), null);
		}
		done.set(true);
		asker.join();
		assertNull(failure.get());
		assertTrue(created.stream().allMatch(ApplicationContextProvider.GetActivities()::contains));
	}

	@Test
	public void anActivityStopsWhenTheNetworkInitializationFailed() throws Exception {
		Field pool = ApplicationContextProvider.class.getDeclaredField("connectionPool");
		pool.setAccessible(true);
		Object initialized = pool.get(null);
		pool.set(null, null); // as onCreate leaves it when the initialization throws before the pool is made
		try {
			Robolectric.buildActivity(Activity.class).create().start().resume().pause().stop().destroy();
		} finally {
			pool.set(null, initialized);
		}
	}
}
