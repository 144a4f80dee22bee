package de.quadato.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import de.quadato.common.ApplicationContextProvider;

import java.io.ByteArrayOutputStream;

public final class ImageUtil {
	private ImageUtil() {
	}

	/**
	 * The drawable of the resource, tinted in the colour; the resource's shared drawable stays
	 * untouched. Null if the resource does not exist.
	 */
	@Nullable
	public static Drawable GetTintedDrawable(@NonNull final Context context, @DrawableRes final int resId, @ColorInt final int color) {
		final Drawable drawable = ContextCompat.getDrawable(context, resId);
		if (drawable == null) return null;
		final Drawable tinted = DrawableCompat.wrap(drawable.mutate());
		DrawableCompat.setTint(tinted, color);
		return tinted;
	}

	/**
	 * The bitmap as PNG bytes; null gives null.
	 */
	@Nullable
	public static byte[] Bitmap2Bytes(@Nullable final Bitmap bitmap) {
		if (bitmap == null) return null;
		final ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}

	/**
	 * Decodes encoded image bytes (PNG, JPEG …); null or undecodable bytes give null.
	 */
	@Nullable
	public static Bitmap Bytes2Bitmap(@Nullable final byte[] data) {
		if (data == null || data.length == 0) return null;
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	@Nullable
	public static Drawable Bitmap2Drawable(@Nullable final Bitmap bitmap) {
		if (bitmap == null) return null;
		return new BitmapDrawable(ApplicationContextProvider.GetContext().getResources(), bitmap);
	}

	@Nullable
	public static Bitmap Drawable2Bitmap(@Nullable final Drawable drawable) {
		return Drawable2Bitmap(drawable, 1, null);
	}

	/**
	 * Draws the drawable at its intrinsic size times scale into a new bitmap of the config
	 * (ARGB_8888 if null). A drawable without intrinsic size is drawn at 1 x 1 pixel.
	 */
	@Nullable
	public static Bitmap Drawable2Bitmap(@Nullable final Drawable drawable, final double scale, @Nullable final Bitmap.Config config) {
		if (drawable == null) return null;
		final int width = Math.max(1, (int) Math.round(drawable.getIntrinsicWidth() * scale));
		final int height = Math.max(1, (int) Math.round(drawable.getIntrinsicHeight() * scale));
		final Bitmap bitmap = Bitmap.createBitmap(width, height, config != null ? config : Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		final android.graphics.Rect oldBounds = drawable.copyBounds();
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		drawable.setBounds(oldBounds);
		return bitmap;
	}

	/**
	 * The scale type of an android:scaleType attribute value; unknown values give FIT_CENTER,
	 * ImageView's default.
	 */
	@NonNull
	public static ImageView.ScaleType IntToScaleType(final int value) {
		switch (value) {
			case 0:
				return ImageView.ScaleType.MATRIX;
			case 1:
				return ImageView.ScaleType.FIT_XY;
			case 2:
				return ImageView.ScaleType.FIT_START;
			case 4:
				return ImageView.ScaleType.FIT_END;
			case 5:
				return ImageView.ScaleType.CENTER;
			case 6:
				return ImageView.ScaleType.CENTER_CROP;
			case 7:
				return ImageView.ScaleType.CENTER_INSIDE;
			default:
				return ImageView.ScaleType.FIT_CENTER;
		}
	}

	/**
	 * The mode of an android:tintMode attribute value; unknown values give SRC_IN, the default
	 * tint mode.
	 */
	@NonNull
	public static PorterDuff.Mode IntToTintMode(final int value) {
		switch (value) {
			case 3:
				return PorterDuff.Mode.SRC_OVER;
			case 9:
				return PorterDuff.Mode.SRC_ATOP;
			case 14:
				return PorterDuff.Mode.MULTIPLY;
			case 15:
				return PorterDuff.Mode.SCREEN;
			case 16:
				return PorterDuff.Mode.ADD;
			default:
				return PorterDuff.Mode.SRC_IN;
		}
	}
}
