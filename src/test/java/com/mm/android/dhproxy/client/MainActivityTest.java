/*
 * Drives MainActivity through Robolectric's setup, which creates, starts and resumes it. One test
 * checks that the activity is not finishing, and the other checks that onCreateOptionsMenu returns
 * true for a fake menu.
 */
package com.mm.android.dhproxy.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/** The relay client's activity starts: its content view is a layout, and its options menu inflates. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void theActivityStarts() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		assertFalse(controller.get().isFinishing());
		// Runs the remaining lifecycle callbacks so that their teardown code also executes in the
		// test.
		controller.pause().stop().destroy();
	}

	@Test
	public void theOptionsMenuIsCreated() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(controller.get().onCreateOptionsMenu(new RoboMenu(controller.get())));
		controller.pause().stop().destroy();
	}
}
