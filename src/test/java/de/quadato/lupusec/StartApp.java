package de.quadato.lupusec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;

import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.profile.DeviceType;
import standin.panel.PanelServer;

/**
 * The program's start (README): under Robolectric, with the real Application class, it launches the launcher
 * activity that the manifest names and writes what the screen shows to target/start/screen.txt (its visible text)
 * and target/start/screen.png. Not part of the test run; started by name:
 * <pre>mvn -B test -Dtest=StartApp [-Dstart.panel=true] [-Dstart.seconds=15]</pre>
 * With start.panel=true it starts the panel stand-in on this machine (port panel.port, user panel.user, password
 * panel.password; 0 = a free port) and gives the app a default profile for it (host 127.0.0.1), which it logs in to.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PanelServer panel = null;
		if (Boolean.getBoolean("start.panel")) {
			panel = PanelServer.start(Integer.getInteger("panel.port", 0),
					System.getProperty("panel.user", "admin"), System.getProperty("panel.password", "secret"));
			UserProfile profile = new UserProfile("Panel", "127.0.0.1", panel.getPort(), panel.getUser(),
					panel.getPassword(), DeviceType.XT3, false, true);
			ProfilesManager.GetInstance().add(profile);
			ProfilesManager.ChangeDefaultProfile(profile);
			ProfilesManager.Save(context);
		}
		try {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
			List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launcher, 0);
			@SuppressWarnings("unchecked")
			Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
			Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();

			long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 15);
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			write(activity.getWindow().getDecorView());
		} finally {
			if (panel != null)
				panel.stop();
		}
	}

	private static void write(View root) throws Exception {
		File dir = new File("target/start");
		dir.mkdirs();
		try (PrintWriter out = new PrintWriter(new File(dir, "screen.txt"), StandardCharsets.UTF_8)) {
			text(root, out);
		}
		int width = root.getWidth() > 0 ? root.getWidth() : 480, height = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream png = new FileOutputStream(new File(dir, "screen.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Screen written to " + dir.getAbsolutePath() + " (screen.txt, screen.png)");
	}

	private static void text(View view, PrintWriter out) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0)
				out.println(text.toString().trim());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				text(group.getChildAt(i), out);
		}
	}
}
