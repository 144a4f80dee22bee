/*
 * Converts a float into dp, px or sp from a source unit code, with one nested class per target
 * unit. Conversions other than identity go through ViewUtil with the application context from
 * ApplicationContextProvider. Source retention means the annotation only marks unit parameters at
 * compile time.
 */
package de.quadato.common.types;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.util.ViewUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

// unit values: 0 = pixels, 1 = density-independent pixels, 2 = scale-independent pixels
@Retention(RetentionPolicy.SOURCE)
public @interface ValidUnit
	{

	public static class DP
		{

		public static float Get(@ValidUnit final int unit, final float value)
			{
			switch (unit)
				{
				case 0:
					// A pixel input is rounded to a whole pixel before it is converted.
					return ViewUtil.PxToDp(ApplicationContextProvider.GetContext(), Math.round(value));
				case 1:
					return value;
				case 2:
					// A scale-independent input is converted to pixels first, then to dp.
					return ViewUtil.PxToDp(ApplicationContextProvider.GetContext(),
						ViewUtil.SpToPx(ApplicationContextProvider.GetContext(), value));
				}
			// An unknown code truncates the value to an int here, while SP returns it unchanged.
			return (int) value;
			}
		}

	public static class PX
		{

		public static int Get(@ValidUnit final int unit, final float value)
			{
			switch (unit)
				{
				case 0:
					return (int) value;
				case 1:
					return ViewUtil.DpToPx(ApplicationContextProvider.GetContext(), value);
				case 2:
					return ViewUtil.SpToPx(ApplicationContextProvider.GetContext(), value);
				}
			return (int) value;
			}
		}

	public static class SP
		{

		public static float Get(@ValidUnit final int unit, final float value)
			{
			switch (unit)
				{
				case 0:
					return ViewUtil.PxToSp(ApplicationContextProvider.GetContext(), Math.round(value));
				case 1:
					return ViewUtil.PxToSp(ApplicationContextProvider.GetContext(),
						ViewUtil.DpToPx(ApplicationContextProvider.GetContext(), value));
				case 2:
					return value;
				}
			return value;
			}
		}
	}
