package de.quadato.common.types.profile;

/**
 * Integer constants: CUSTOM is -1, DEFAULT is 0, and FOUR, SIX and NINE equal their names.
 */
@SuppressWarnings("ClassNamingConvention") public final class CameraView
{
	public static final int	CUSTOM	= -1;
	public static final int	DEFAULT	= 0;
	public static final int	FOUR	= 4;
	public static final int	NINE	= 9;
	public static final int	SIX		= 6;
}
