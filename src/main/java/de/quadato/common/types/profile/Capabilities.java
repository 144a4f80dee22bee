/*
 * Holds a device's feature flags and numeric limits as public fields with plain getters, all
 * starting at false or zero. Identity comes from a per-instance hash assigned lazily from a static
 * counter. Two instances are equal only when they are the same object or carry the same hash
 * value, never merely because their fields match. clone returns a ReadOnlyCapabilities built from
 * this object, not a copy of the same class.
 */
package de.quadato.common.types.profile;

import androidx.annotation.NonNull;

import java.io.Serializable;

@SuppressWarnings({ "WeakerAccess", "unused" }) public abstract class Capabilities implements Cloneable, Serializable
{
	private static final long	serialVersionUID	= -83465254876431L;
	public boolean				canPresetPoints		= false;
	public boolean				canSearchRecordings	= false;
	public boolean				canSmartMotionDetection	= false;
	public boolean				canTour				= false;
	public boolean				canTourSpeed		= false;
	public int					extraStreams		= 0;
	public int					hasFlash			= 0;
	// Zero means no hash has been assigned yet. The field is serialized, so a deserialized copy
	// keeps the hash and still equals its source.
	public int					hash				= 0;
	// Static, so one counter is shared by every instance of every subclass.
	public static int			hashCounter			= 0;
	public int					installedHDDs		= 0;
	public int					numAlarmInChannels	= 0;
	public int					numAlarmOutChannels	= 0;
	public int					numChannels			= 0;
	public int					numPresetPoints		= 0;
	public int					numTours			= 0;
	public int					panSpeedMax			= 0;
	public int					panSpeedMin			= 0;
	public int					playbackSpeedControl = 0;
	public int					presetPointOffset	= 0;
	public boolean				canPtz				= false;
	public int					schedule			= 0;
	public int					tileSpeedMax		= 0;
	public int					tileSpeedMin		= 0;
	public int					timeOffset			= 0;
	public int					tourOffset			= 0;
	public int					videoMatrix			= 0;
	public boolean				pan					= false;
	public boolean				tilt				= false;
	public boolean				zoom				= false;
	
	public Capabilities()
	{
		//intentionally empty...
	}
	
	@Override public int hashCode()
	{
		if (this.hash == 0)
		{
			Capabilities.hashCounter++;
			// Example: if this is the first instance hashed after the class loads, the counter is
			// 1 and the hash is the class name's hash plus 336; the next instance hashed adds 672.
			this.hash = this.getClass().getName().hashCode() + (336 * Capabilities.hashCounter);
		}
		return this.hash;
	}
	
	@NonNull @Override public Object clone()
	{
		return new ReadOnlyCapabilities(this);
	}
	
	@Override public boolean equals(Object othr)
	{
		// Evaluates as this == othr || (instanceof && same hash). Calling it assigns hashes to
		// both objects if they have none yet.
		return this == othr || othr instanceof Capabilities && othr.hashCode() == this.hashCode();
	}
	
	public boolean getCanPresetPoints()
	{
		return this.canPresetPoints;
	}
	
	public boolean getCanSearchRecordings()
	{
		return this.canSearchRecordings;
	}
	
	public boolean getCanSmartMotionDetection()
	{
		return this.canSmartMotionDetection;
	}
	
	public boolean getCanTour()
	{
		return this.canTour;
	}
	
	public boolean getCanTourSpeed()
	{
		return this.canTourSpeed;
	}
	
	public int getExtraStreams()
	{
		return this.extraStreams;
	}
	
	public int getHasFlash()
	{
		return this.hasFlash;
	}
	
	public int getInstalledHDDs()
	{
		return this.installedHDDs;
	}
	
	public int getNumAlarmInChannels()
	{
		return this.numAlarmInChannels;
	}
	
	public int getNumAlarmOutChannels()
	{
		return this.numAlarmOutChannels;
	}
	
	public int getNumChannels()
	{
		return this.numChannels;
	}
	
	public int getNumPresetPoints()
	{
		return this.numPresetPoints;
	}
	
	public int getNumTours()
	{
		return this.numTours;
	}
	
	public boolean getPan()
	{
		return this.pan;
	}
	
	public int getPanSpeedMax()
	{
		return this.panSpeedMax;
	}
	
	public int getPanSpeedMin()
	{
		return this.panSpeedMin;
	}
	
	public int getPlaybackSpeedControl()
	{
		return this.playbackSpeedControl;
	}
	
	public int getPresetPointOffset()
	{
		return this.presetPointOffset;
	}
	
	public boolean getPtz()
	{
		return this.canPtz;
	}
	
	public int getSchedule()
	{
		return this.schedule;
	}
	
	public boolean getTilt()
	{
		return this.tilt;
	}
	
	public int getTimeOffset()
	{
		return this.timeOffset;
	}
	
	public int getTourOffset()
	{
		return this.tourOffset;
	}
	
	public int getVideoMatrix()
	{
		return this.videoMatrix;
	}
	
	public boolean getZoom()
	{
		return this.zoom;
	}
}
