package de.quadato.dahua.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.views.textbox.TextBox;
import de.quadato.dahua.R;
import de.quadato.dahua.fragments.recorder.emailconfiguration.EmailConfig;

/**
 * The recorder's e-mail screen binds its EmailConfig both ways. A TextBox takes text only once it is attached to a
 * window (before that it posts the change to itself), so the binding is shown in an activity, as on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderEmailConfigurationScreenBindingTest {

	@Test
	public void emailConfigReachesTheBoxesAndEditsComeBack() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ContextThemeWrapper context = new ContextThemeWrapper(activity, androidx.appcompat.R.style.Theme_AppCompat_Light);
		RecorderEmailConfigurationScreenBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.recorder_email_configuration_screen, new FrameLayout(context), false);
		activity.setContentView(binding.getRoot());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(binding instanceof RecorderEmailConfigurationScreenBindingImpl);
		assertNotNull(binding.cdvDialog);
		assertNotNull(binding.rcvRecipients);

		EmailConfig config = new EmailConfig(DeviceType.Recorder);
		config.setSmtpServer("smtp.example.test");
		binding.setEmaildata(config);
		binding.executePendingBindings();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("smtp.example.test", TextBox.GetText(binding.edtSmtpServer));

		binding.edtSmtpServer.setText("mail.example.test");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("mail.example.test", config.getSmtpServer());
	}
}
