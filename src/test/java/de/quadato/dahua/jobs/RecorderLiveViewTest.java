/*
 * Two tests launch the recorder profile and check live pictures by walking the view tree. One
 * waits until four multiview channel views show a bitmap and checks the picture's shape. The other
 * opens a channel full screen, waits for its picture, taps it and waits until the screenshot
 * button is enabled. recorder() and logOut() are shared with other test classes; logOut ends the
 * SDK login only when it exists and is still logged in.
 */
package de.quadato.dahua.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.profile.DeviceLogin;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.views.videocontainer.DefaultVideoContainer;
import de.quadato.dahua.R;
import de.quadato.dahua.camera.recorder.RecorderMultiView;
import de.quadato.dahua.fragments.recorder.camera.RecorderCameraFragment;
import de.quadato.dahua.fragments.recorder.multiview.RecorderMultiViewFragment;
import de.quadato.dahua.sdk.DahuaSdk;
import de.quadato.lupusec.AppSession;

/**
 * The recorder's multiview shows each channel's frames; a channel opened from it (as a double tap does)
 * shows its frames full screen, and a tap on them brings its controls. The recorder of the camera SDK stand-in has four
 * channels.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderLiveViewTest {

	@Test
	public void multiviewShowsTheFramesOfAllFourChannels() throws Exception {
		try (AppSession app = recorder()) {
			try {
				// Rebuilds the list from the decor view on each poll, because frames reach the
				// channel views over time; the wait needs exactly four.
				app.waitFor(() -> frames(app.activity().getWindow().getDecorView(), new ArrayList<>()).size() == 4);
				// Index 3 is the fourth frame in the depth-first order in which frames collects
				// them.
				Bitmap frame = frames(app.activity().getWindow().getDecorView(), new ArrayList<>()).get(3);
				// Compares width/height with 16/9 by cross-multiplying, which avoids integer
				// division: 640x360 gives 5760 on both sides.
				assertEquals("the picture has the stream's size", frame.getWidth() * 9, frame.getHeight() * 16);
			} finally {
				logOut();
			}
		}
	}

	@Test
	public void aChannelOpenedFromTheMultiviewShowsItsFrames() throws Exception {
		try (AppSession app = recorder()) {
			try {
				app.waitFor(() -> app.activity().contentFragment instanceof RecorderMultiViewFragment);
				app.open("GotoRecorderCamera", "2");
				assertTrue(app.activity().contentFragment instanceof RecorderCameraFragment);
				app.waitFor(() -> frame(((DefaultVideoContainer) app.activity().findViewById(R.id.fullscreenVideoContainer)).getCamView()) != null);
				// one tap on the picture brings its controls, ready to use
				View picture = (View) ((DefaultVideoContainer) app.activity().findViewById(R.id.fullscreenVideoContainer)).getCamView();
				// Down and up share one time and one point with no move between them, so the pair
				// forms a plain tap.
				long now = SystemClock.uptimeMillis();
				picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
				picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
				// The enabled screenshot button is what marks the controls as ready.
				app.waitFor(() -> app.activity().findViewById(R.id.btnScreenshot).isEnabled());
			} finally {
				logOut();
			}
		}
	}

	static AppSession recorder() {
		return AppSession.withProfile(new UserProfile("Recorder", "127.0.0.1", 37778, "admin", "admin", DeviceType.Recorder, false, true)).launch();
	}

	/** The frames the multiview's channel views show. */
	private static List<Bitmap> frames(View view, List<Bitmap> out) {
		// Only RecorderMultiView views that already hold a bitmap are added; views of any type are
		// still searched for children.
		if (view instanceof RecorderMultiView && frame((CamView) view) != null)
			out.add(frame((CamView) view));
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				frames(((ViewGroup) view).getChildAt(i), out);
		return out;
	}

	/**
	 * Null unless the view is an ImageView whose drawable is a BitmapDrawable, so a view still
	 * without a picture counts as showing none.
	 */
	private static Bitmap frame(CamView view) {
		if (!(view instanceof ImageView))
			return null;
		return ((ImageView) view).getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap() : null;
	}

	static void logOut() {
		DeviceLogin login = DahuaSdk.GetLogin(false);
		if (login != null && login.isLoggedIn())
			login.logOut();
	}
}
