package de.quadato.common.types;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.util.StringUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.util.EnumSet;
import java.util.Locale;

/**
 * This class holds a <b>mutable</b> value-range for Left, Top, Right and Bottom.
 */
public final class Thickness_NEW implements Serializable, Cloneable
	{

	/**
	 * Keep this value fixed, or instances serialized earlier will fail to deserialize.
	 */
	private static final long			 serialVersionUID	= 62956652346L;
	/**
	 * Each side is its own mutable UnitValue. The setters change it in place instead of replacing
	 * it.
	 */
	private UnitValue	 left, top, right, bottom;

	/**
	 * Constructor.
	 */
	public Thickness_NEW()
		{
		left = UnitValue.zero();
		top = UnitValue.zero();
		right = UnitValue.zero();
		bottom = UnitValue.zero();
		}

	/**
	 * Constructor.
	 */
	public Thickness_NEW(UnitValue leftValue, UnitValue topValue, UnitValue rightValue, UnitValue bottomValue)
		{
		// The given instances are stored as they are, so a UnitValue passed to two sides, or kept
		// by the caller, is changed by any setter on those sides.
		left = leftValue;
		top = topValue;
		right = rightValue;
		bottom = bottomValue;
		}

	/**
	 * Constructor.
	 */
	public Thickness_NEW(int value)
		{
		// A negative input is clamped to 0. Every side gets a separate pixel UnitValue.
		left = new UnitValue(Math.max(0, value));
		top = new UnitValue(Math.max(0, value));
		right = new UnitValue(Math.max(0, value));
		bottom = new UnitValue(Math.max(0, value));
		}

	/**
	 * Constructor.
	 */
	public Thickness_NEW(@NonNull Unit unit, float leftValue, float topValue, float rightValue, float bottomValue)
		{
		// @NonNull is not enforced at runtime, so a null unit is rejected here before any side is
		// built.
		if (unit == null)
			throw new IllegalArgumentException("unit");

		left = new UnitValue(leftValue, unit);
		top = new UnitValue(topValue, unit);
		right = new UnitValue(rightValue, unit);
		bottom = new UnitValue(bottomValue, unit);
		}

	/**
	 * Constructor.
	 */
	public Thickness_NEW(float leftValue, Unit leftUnit, float topValue, Unit topUnit, float rightValue, Unit rightUnit, float bottomValue, Unit bottomUnit)
		{
		// No clamping and no null check happen here, so negative values and per-side units are
		// kept as given.
		left = new UnitValue(leftValue, leftUnit);
		top = new UnitValue(topValue, topUnit);
		right = new UnitValue(rightValue, rightUnit);
		bottom = new UnitValue(bottomValue, bottomUnit);
		}

	/**
	 * Constructor.
	 * @param origin The {@link Thickness_NEW} that should be cloned.
	 */
	public Thickness_NEW(final Thickness_NEW origin)
		{
		// A null origin gives four zero pixel sides instead of throwing.
		if (origin == null)
			{
			left = UnitValue.zero();
			top = UnitValue.zero();
			right = UnitValue.zero();
			bottom = UnitValue.zero();
			}
		else
			{
			// Value and unit are copied into fresh instances so that later setters on the copy do
			// not reach the origin.
			this.left = new UnitValue(UnitValue.getValue(origin.left), UnitValue.getUnit(origin.left));
			this.top = new UnitValue(UnitValue.getValue(origin.top), UnitValue.getUnit(origin.top));
			this.right = new UnitValue(UnitValue.getValue(origin.right), UnitValue.getUnit(origin.right));
			this.bottom = new UnitValue(UnitValue.getValue(origin.bottom), UnitValue.getUnit(origin.bottom));
			}
		}

	/**
	 * Parses a {@link Thickness_NEW} from the given valid XML-Thickness_NEW-string.<br/>
	 * <br/>
	 * <b>Examples:</b><br/>
	 * <i>10,15,5,20</i> (= 10px left, 15px right, 5px top, 20px bottom)<br/>
	 * <i>10dp,15dp</i> (= 10dp left and right, 15dp top and bottom)<br/>
	 * <br/>
	 * Allowed separators are spaces, commas and semicolons.
	 * @param input The input-string.
	 * @return The {@link Thickness_NEW}.
	 * @throws ParseException
	 */
	@NonNull
	public static Thickness_NEW Parse(final String input) throws ParseException
		{
		// Null or blank input, and any token count other than 1, 2 or 4, ends in the
		// ParseException below with error offset 0.
		if (!StringUtil.IsNullOrWhitespace(input))
			{
			// Spaces, commas and semicolons all act as separators.
			String[] split = StringUtil.SplitMany(input, true, " ", ",", ";");

			//handle left/top pair and right/bottom pair (only two values)
			if (split.length == 2)
				{
				split[0] = StringUtil.Trim(split[0]);
				split[1] = StringUtil.Trim(split[1]);

				UnitValue left = UnitValue.parse(split[0]);
				// The same token is parsed twice so that left and right get separate mutable
				// instances rather than one shared instance.
				UnitValue right = UnitValue.parse(split[0]);
				UnitValue top = UnitValue.parse(split[1]);
				UnitValue bottom = UnitValue.parse(split[1]);

				if (left != null && top != null && right != null && bottom != null)
					return new Thickness_NEW(left, top, right, bottom);
				}

			//handle four different Values for left/top/right/bottom
			else if (split.length == 4)
				{
				// Four tokens are read in the order left, right, top, bottom.
				UnitValue left = UnitValue.parse(split[0]);
				UnitValue right = UnitValue.parse(split[1]);
				UnitValue top = UnitValue.parse(split[2]);
				UnitValue bottom = UnitValue.parse(split[3]);

				if (left != null && top != null && right != null && bottom != null)
					return new Thickness_NEW(left, top, right, bottom);
				}

			//handle general values to be applied to left/top/right/bottom
			else if (split.length == 1)
				{
				split[0] = StringUtil.Trim(split[0]);

				// Each side parses its own instance so that setting one side leaves the others
				// unchanged.
				UnitValue left = UnitValue.parse(split[0]);
				UnitValue right = UnitValue.parse(split[0]);
				UnitValue top = UnitValue.parse(split[0]);
				UnitValue bottom = UnitValue.parse(split[0]);

				if (left != null && top != null && right != null && bottom != null)
					return new Thickness_NEW(left, top, right, bottom);
				}
			}

		throw new ParseException("Invalid format: " + input, 0);
		}

	/**
	 * Tries to parse a {@link Thickness_NEW}.
	 * @param input The input-string.
	 * @return The parsed {@link Thickness_NEW} or <b>null</b>, if the parsing failed.
	 * @see #Parse(String)
	 */
	@Nullable
	public static Thickness_NEW TryParse(final String input)
		{
		// Any exception becomes null, including runtime errors from parsing a token. The stack
		// trace is printed only in debuggable builds.
		try
			{
			return Parse(input);
			}
		catch (Exception e)
			{
			if (ApplicationContextProvider.IsDebugable())
				e.printStackTrace();
			return null;
			}
		}

	/**
	 * This uses the copy constructor instead of super.clone(), so the clone owns its own
	 * UnitValues.
	 */
	@Override
	public Object clone()
		{
		return new Thickness_NEW(this);
		}

	/**
	 * @return The current Bottom-value.
	 */
	public float getBottom()
		{
		// The getters without a parent value throw for Fraction sides. DensityPixel sides fall
		// back to the current activity.
		return bottom.resolve(null, null);
		}

	/**
	 * @return The current Left-value.
	 */
	public float getLeft()
		{
		return left.resolve(null, null);
		}

	/**
	 * @return The current Right-value.
	 */
	public float getRight()
		{
		return right.resolve(null, null);
		}

	/**
	 * @return The current Top-value.
	 */
	public float getTop()
		{
		return top.resolve(null, null);
		}

	/**
	 * Sets all four values to the same given value (0 for negative input-value).
	 * @param value The value to be set as Left, Top, Right and Bottom (if positive).
	 */
	public void set(final int value)
		{
		// This also resets every unit to Pixel, so earlier dp or fraction units are dropped. For
		// example, -3 gives 0px on all sides.
		final float newValue = Math.max(0, value);
		UnitValue.assignValue(bottom, newValue);
		UnitValue.assignValue(right, newValue);
		UnitValue.assignValue(top, newValue);
		UnitValue.assignValue(left, newValue);
		UnitValue.assignUnit(bottom, Unit.Pixel);
		UnitValue.assignUnit(right, Unit.Pixel);
		UnitValue.assignUnit(top, Unit.Pixel);
		UnitValue.assignUnit(left, Unit.Pixel);
		}

	/**
	 * @param value The Bottom-value to be set (if positive).
	 */
	public void setBottom(final float value)
		{
		// Only the value changes and the unit stays as it was. Negative input is clamped to 0.
		bottom.setValue(Math.max(0, value));
		}

	/**
	 * @param value The Left-value to be set (if positive).
	 */
	public void setLeft(final float value)
		{
		left.setValue(Math.max(0, value));
		}

	/**
	 * @param value The Right-value to be set (if positive).
	 */
	public void setRight(final float value)
		{
		right.setValue(Math.max(0, value));
		}

	/**
	 * @param value The Top-value to be set (if positive).
	 */
	public void setTop(final float value)
		{
		top.setValue(Math.max(0, value));
		}

	/**
	 * @param parentScaleStart only used if the represented unit was a fraction.
	 * @return The current Bottom-value.
	 */
	public float getBottom(final Float parentScaleStart)
		{
		return bottom.resolve(null, parentScaleStart);
		}

	/**
	 * @param parentScaleStart only used if the represented unit was a fraction.
	 * @return The current Left-value.
	 */
	public float getLeft(final Float parentScaleStart)
		{
		return left.resolve(null, parentScaleStart);
		}

	/**
	 * @param parentScaleStart only used if the represented unit was a fraction.
	 * @return The current Right-value.
	 */
	public float getRight(final Float parentScaleStart)
		{
		return right.resolve(null, parentScaleStart);
		}

	/**
	 * @param parentScaleStart only used if the represented unit was a fraction.
	 * @return The current Top-value.
	 */
	public float getTop(final Float parentScaleStart)
		{
		return top.resolve(null, parentScaleStart);
		}

	/**
	 * Sets the Bottom-value ahd unit.
	 * @param value The Bottom-value to be set. No negative input allowed.
	 * @param valueUnit The Unit to be set.
	 */
	public void setBottom(final float value, final Unit valueUnit)
		{
		// The unit is checked before anything is written, so a rejected call leaves the side
		// unchanged.
		if (valueUnit == null)
			throw new IllegalArgumentException("unit");

		bottom.setValue(Math.max(0, value));
		bottom.setUnit(valueUnit);
		}

	/**
	 * Sets the Left-value ahd unit.
	 * @param value The Left-value to be set. No negative input allowed.
	 * @param valueUnit The Unit to be set.
	 */
	public void setLeft(final float value, final Unit valueUnit)
		{
		if (valueUnit == null)
			throw new IllegalArgumentException("unit");

		left.setValue(Math.max(0, value));
		left.setUnit(valueUnit);
		}

	/**
	 * Sets the Right-value ahd unit.
	 * @param value The Right-value to be set. No negative input allowed.
	 * @param valueUnit The Unit to be set.
	 */
	public void setRight(final float value, final Unit valueUnit)
		{
		if (valueUnit == null)
			throw new IllegalArgumentException("unit");

		right.setValue(Math.max(0, value));
		right.setUnit(valueUnit);
		}

	/**
	 * Sets the Top-value ahd unit.
	 * @param value The Top-value to be set. No negative input allowed.
	 * @param valueUnit The Unit to be set.
	 */
	public void setTop(final float value, final Unit valueUnit)
		{
		if (valueUnit == null)
			throw new IllegalArgumentException("unit");

		top.setValue(Math.max(0, value));
		top.setUnit(valueUnit);
		}

	/**
	 * @param context The {@link Context} to resolve density-independent pixels.
	 * @return The current Bottom-value.
	 */
	public float getBottom(final Context context)
		{
		return bottom.resolve(context, null);
		}

	/**
	 * @param context The {@link Context} to resolve density-independent pixels.
	 * @return The current Left-value.
	 */
	public float getLeft(final Context context)
		{
		return left.resolve(context, null);
		}

	/**
	 * @param context The {@link Context} to resolve density-independent pixels.
	 * @return The current Right-value.
	 */
	public float getRight(final Context context)
		{
		return right.resolve(context, null);
		}

	/**
	 * @param context The {@link Context} to resolve density-independent pixels.
	 * @return The current Top-value.
	 */
	public float getTop(final Context context)
		{
		return top.resolve(context, null);
		}

	/**
	 * Sets all four values to the same given value (0 for negative input-value).
	 * @param value The value to be set as Left, Top, Right and Bottom (if positive).
	 * @param valueUnit The {@link Unit} to be set.
	 */
	public void set(final float value, @NonNull final Unit valueUnit)
		{
		// The unit is validated before the first assignment, so a failure never leaves some sides
		// updated and others not.
		if (valueUnit == null)
			throw new IllegalArgumentException("unit");

		final float newValue = Math.max(0, value);
		UnitValue.assignValue(bottom, newValue);
		UnitValue.assignValue(right, newValue);
		UnitValue.assignValue(top, newValue);
		UnitValue.assignValue(left, newValue);
		UnitValue.assignUnit(bottom, valueUnit);
		UnitValue.assignUnit(right, valueUnit);
		UnitValue.assignUnit(top, valueUnit);
		UnitValue.assignUnit(left, valueUnit);
		}

	/**
	 * @param context The {@link Context} to resolve density-independent pixels.
	 * @param parentScaleStart only used if the represented unit was a fraction.
	 * @return The current Bottom-value.
	 */
	public float getBottom(final Context context, final Float parentScaleStart)
		{
		return bottom.resolve(context, parentScaleStart);
		}

	/**
	 * @param context The {@link Context} to resolve density-independent pixels.
	 * @param parentScaleStart only used if the represented unit was a fraction.
	 * @return The current Left-value.
	 */
	public float getLeft(final Context context, final Float parentScaleStart)
		{
		return left.resolve(context, parentScaleStart);
		}

	/**
	 * @param context The {@link Context} to resolve density-independent pixels.
	 * @param parentScaleStart only used if the represented unit was a fraction.
	 * @return The current Right-value.
	 */
	public float getRight(final Context context, final Float parentScaleStart)
		{
		return right.resolve(context, parentScaleStart);
		}

	/**
	 * @param context The {@link Context} to resolve density-independent pixels.
	 * @param parentScaleStart only used if the represented unit was a fraction.
	 * @return The current Top-value.
	 */
	public float getTop(final Context context, final Float parentScaleStart)
		{
		return top.resolve(context, parentScaleStart);
		}

	@Override
	public String toString()
		{
		// Locale.ROOT keeps '.' as the decimal separator whatever the device locale is.
		return String.format(Locale.ROOT, "Thickness (%s, %s, %s, %s)", left.toString(), top.toString(), right.toString(), bottom.toString());
		}

	public enum Unit
		{
		/**
		 * The unit is density-independent.
		 */
		DensityPixel("dp"),
		/**
		 * The unit is pixels.
		 */
		Pixel("px"),
		/**
		 * The unit is a fraction, e.g. 0.33 for one third.
		 */
		Fraction("%");

		private static final long	  serialVersionUID	= 62956652334546L;
		/**
		 * The unit-string, e.g. "dp".
		 */
		@NonNull private final String unit;

		Unit(@NonNull final String unit)
			{
			this.unit = unit;
			}

		/**
		 * Parses a {@link Unit}.
		 * @param unitString The unit-describing {@linkplain String}.
		 * @return The {@link Unit} or <b>null</b>.
		 */
		public static @Nullable Unit Parse(@Nullable final String unitString)
			{
			// Null input returns null. Matching is case-insensitive and by suffix, checked in
			// declaration order, so "10DP" gives DensityPixel and "50%" gives Fraction.
			if (unitString != null)
				{
				final String unit = StringUtil.Trim(unitString.toLowerCase());

				for (final Unit enumValue : EnumSet.allOf(Unit.class))
					{
					if (unit.endsWith(enumValue.toString()))
						return enumValue;
					}
				}

			return null;
			}

		@Override
		@NonNull
		public String toString()
			{
			// UnitValue.parse matches these suffixes, so changing one changes which inputs parse.
			return unit;
			}
		}

	/**
	 * This class holds a single value with a specific {@link Unit}. The value may be negative.
	 */
	public static class UnitValue implements Serializable
		{
		private static final long serialVersionUID = 62956652846354346L;
		/**
		 * TrimStart strips these leading characters to leave the unit suffix. For example,
		 * "12.5dp" leaves "dp", and the number part is "12.5".
		 */
		public static final char[] digits           = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.'};

		private float value;
		@NonNull private Unit  unit;

		/**
		 * Constructor.
		 * @param value
		 */
		public UnitValue(final int value)
			{
			// An int value with no unit is taken as pixels.
			this.value = value;
			unit = Unit.Pixel;
			}

		/**
		 * Constructor.
		 * @param value
		 * @param unit
		 */
		public UnitValue(final float value, @NonNull final Unit unit)
			{
			this.value = value;
			this.unit = unit;
			}

		/**
		 * Gets the represented {@link Unit}.
		 * @param instance The {@link UnitValue}.
		 * @return The {@link Unit}.
		 * @see #getValue(UnitValue)
		 */
		@NonNull
		public static Unit getUnit(final UnitValue instance)
			{
			return instance.unit;
			}

		/**
		 * Gets the represented value.
		 * @param instance The {@link UnitValue}.
		 * @return The value.
		 * @see #getUnit(UnitValue)
		 */
		public static float getValue(final UnitValue instance)
			{
			return instance.value;
			}

		/**
		 * Assigns a new {@link Unit} to the given {@link UnitValue}.
		 * @param instance The {@link UnitValue}.
		 * @param newValue The {@link Unit} to be assigned.
		 * @see #assignValue(UnitValue, float)
		 */
		public static void assignUnit(@NonNull final UnitValue instance, @NonNull final Unit newValue)
			{
			instance.unit = newValue;
			}

		/**
		 * Assigns a new value to the given {@link UnitValue}.
		 * @param instance The {@link UnitValue}.
		 * @param newValue The value to be assigned.
		 * @see #assignUnit(UnitValue, Unit)
		 */
		public static void assignValue(@NonNull final UnitValue instance, final float newValue)
			{
			instance.value = newValue;
			}

		/**
		 * Creates an own instance, containing a 0pt (0px).
		 * @return A new instance.
		 */
		@NonNull
		public static UnitValue zero()
			{
			return new UnitValue(0);
			}

		public void setUnit(@NonNull final Unit unit)
			{
			this.unit = unit;
			}

		public void setValue(final float value)
			{
			this.value = value;
			}

		/**
		 * Parses a {@link UnitValue} from the given {@linkplain String}.
		 * @param input The {@linkplain String} to be parsed.
		 * @return The parsed {@link UnitValue} or <b>null</b>.
		 */
		@Nullable
		public static UnitValue parse(final String input)
			{
			final String unitStr = StringUtil.TrimStart(input, digits);
			// Removing the suffix leaves the numeric text. A parse failure yields NaN, which is
			// turned into null.
			float v = StringUtil.TryParse(input.replace(unitStr, ""), Float.NaN);
			if (Float.isNaN(v))
				return null;
			// Without a suffix the value is truncated to whole pixels, so "12.7" gives 12px.
			if (StringUtil.IsNullOrWhitespace(unitStr))
				return new UnitValue((int) v);

			// An unknown suffix makes the whole value null rather than falling back to pixels.
			Unit unit = Unit.Parse(unitStr);
			if (unit == null)
				return null;
			return new UnitValue(v, unit);
			}

		/**
		 * Gets the value for the given {@link Context} and {@code parentScaleStartValue}.
		 * @param context The {@link Context} (only used if the represented {@link Unit} is
		 *   {@link Unit#DensityPixel}). If <b>null</b>, the current activity is
		 *   attempted to be used.
		 * @param parentScaleStartValue The parent scale start value (only used if the represented
		 *   {@link Unit} is {@link Unit#Fraction}).
		 * @return The calculated value.
		 */
		public float resolve(@Nullable final Context context,
																@Nullable final Float parentScaleStartValue)
			{
			// Fraction multiplies without truncating, so 0.25 with parent 400 gives 100.0. Pixel
			// and DensityPixel results are cut to whole numbers toward zero.
			switch (getUnit(this))
				{
				case Fraction:
					{
					if (parentScaleStartValue == null)
						throw new RuntimeException("This unit represents a Fraction, but 'baseValue' was null.");

					return UnitValue.getValue(this) * parentScaleStartValue;
					}

				default:
				// A unit without its own case is handled like Pixel.
				case Pixel:
					return (int) UnitValue.getValue(this);

				case DensityPixel:
					{
					// A null context falls back to the current activity. If there is none, this
					// throws instead of guessing a density.
					final Context validContext =
						(context == null)
						? ApplicationContextProvider.GetCurrentActivity()
						: context;

					if (validContext == null)
						throw new RuntimeException("This unit represents a DensityPixels, but 'context' was null.");

					DisplayMetrics metrics = validContext.getResources().getDisplayMetrics();
					float dip = getValue(this);
					// The value is multiplied by the display density and truncated, so 10dp at
					// density 2.625 gives 26.25, which becomes 26.
					return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics);
					}
				}
			}

		@Override
		@NonNull
		public String toString()
			{
			// Pixels print as whole numbers, like "12px". Other units use two decimals, like
			// "1.50dp" or "0.33%".
			if (getUnit(this) == Unit.Pixel)
				return String.format(Locale.ROOT, "%d", (int) getValue(this)) + getUnit(this).toString();
			else
				return String.format(Locale.ROOT, "%.2f", getValue(this)) + getUnit(this).toString();
			}
		}

	}
