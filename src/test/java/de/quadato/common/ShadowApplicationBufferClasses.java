package de.quadato.common;

import android.app.Application;
import android.graphics.Bitmap;

import java.nio.ShortBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

/**
 * Host adaptation: Robolectric's native graphics look up the NIO buffer classes the first time a bitmap is filled from
 * a buffer, and that first look-up fails when several threads make it at once (the recorder's channels converting
 * their first frames together, FfmpegChangeDataFormat): the JVM aborts with "JniConstants: Class not found:
 * java/nio/ShortBuffer". Android's runtime has them from its start. One fill on the main thread at Application start
 * makes the look-up first.
 */
@Implements(Application.class)
public class ShadowApplicationBufferClasses extends ShadowApplication {
	@Implementation
	protected void onCreate() {
		Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565).copyPixelsFromBuffer(ShortBuffer.allocate(1));
	}
}
