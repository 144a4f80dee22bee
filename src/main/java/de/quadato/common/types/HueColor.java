package de.quadato.common.types;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;

import java.util.Objects;

/**
 * The colour of a smart light in the form the light takes it: hue and saturation (0 to 255 each),
 * CIE x and y (0 to 65279 each, as the panel sends them) or a colour temperature in kelvin. Each
 * form also gives the RGB colour that shows it. Empty is no colour at all.
 * <p>
 * toString gives "hsv:hue,saturation", "xy:x,y", "ct:kelvin" or "empty", which FromString reads
 * back.
 */
public final class HueColor {
	private enum Mode {
		Empty,
		HSV,
		XY,
		Ambience
	}

	/**
	 * The panel sends CIE x and y as integers; MiscUtil's conversions take them divided by
	 * this factor.
	 */
	private static final float XYScale = 10000f;

	private final Mode mode;
	@ColorInt
	private final int color;
	private final int first;
	private final int second;

	private HueColor(Mode mode, @ColorInt int color, int first, int second) {
		this.mode = mode;
		this.color = color;
		this.first = first;
		this.second = second;
	}

	@NonNull
	public static HueColor Empty() {
		return new HueColor(Mode.Empty, Color.LTGRAY, 0, 0);
	}

	@NonNull
	public static HueColor CreateColorHSV(int hue, int saturation) {
		return new HueColor(Mode.HSV, MiscUtil.GetColorFromHueSaturation(hue, saturation), hue, saturation);
	}

	@NonNull
	public static HueColor CreateColorHSV(@ColorInt int color) {
		final int[] hs = MiscUtil.GetHueSaturationFromColor(color);
		return CreateColorHSV(hs[0], hs[1]);
	}

	@NonNull
	public static HueColor CreateColorXY(@NonNull Point xy) {
		return new HueColor(Mode.XY, MiscUtil.GetColorFromXY(new PointF(xy.x / XYScale, xy.y / XYScale)), xy.x, xy.y);
	}

	@NonNull
	public static HueColor CreateColorXY(@ColorInt int color) {
		final PointF xy = MiscUtil.GetXYFromColor(color);
		return CreateColorXY(new Point(Math.round(xy.x * XYScale), Math.round(xy.y * XYScale)));
	}

	@NonNull
	public static HueColor CreateAmbience(int kelvin) {
		return new HueColor(Mode.Ambience, MiscUtil.GetColorFromKelvin(kelvin), kelvin, 0);
	}

	@Nullable
	public static HueColor Clone(@Nullable HueColor color) {
		return color == null ? null : new HueColor(color.mode, color.color, color.first, color.second);
	}

	/**
	 * Reads what toString wrote; anything else gives null.
	 */
	@Nullable
	public static HueColor FromString(@Nullable String value) {
		if (value == null) return null;
		final String text = value.trim();
		if ("empty".equals(text)) return Empty();
		final String values = StringUtil.AfterFirst(text, ":");
		if (values == null) return null;
		final String[] parts = StringUtil.Split(values, ",");
		final Integer first = parts.length > 0 ? StringUtil.TryParse(parts[0]) : null;
		final Integer second = parts.length > 1 ? StringUtil.TryParse(parts[1]) : null;
		switch (StringUtil.BeforeFirst(text, ":")) {
			case "hsv":
				return parts.length == 2 && first != null && second != null ? CreateColorHSV(first, second) : null;
			case "xy":
				return parts.length == 2 && first != null && second != null ? CreateColorXY(new Point(first, second)) : null;
			case "ct":
				return parts.length == 1 && first != null ? CreateAmbience(first) : null;
			default:
				return null;
		}
	}

	@ColorInt
	public int getColor() {
		return color;
	}

	public boolean isEmpty() {
		return mode == Mode.Empty;
	}

	/**
	 * True for hue and saturation or CIE x and y.
	 */
	public boolean isColor() {
		return mode == Mode.HSV || mode == Mode.XY;
	}

	public boolean isColorTemperature() {
		return mode == Mode.Ambience;
	}

	@Nullable
	public Integer getKelvin() {
		return mode == Mode.Ambience ? first : null;
	}

	@Nullable
	public Integer getHue() {
		return mode == Mode.HSV ? first : null;
	}

	@Nullable
	public Integer getSaturation() {
		return mode == Mode.HSV ? second : null;
	}

	@Nullable
	public Integer getX() {
		return mode == Mode.XY ? first : null;
	}

	@Nullable
	public Integer getY() {
		return mode == Mode.XY ? second : null;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof HueColor)) return false;
		final HueColor other = (HueColor) o;
		return mode == other.mode && first == other.first && second == other.second;
	}

	@Override
	public int hashCode() {
		return Objects.hash(mode, first, second);
	}

	@NonNull
	@Override
	public String toString() {
		switch (mode) {
			case HSV:
				return "hsv:" + first + "," + second;
			case XY:
				return "xy:" + first + "," + second;
			case Ambience:
				return "ct:" + first;
			default:
				return "empty";
		}
	}
}
