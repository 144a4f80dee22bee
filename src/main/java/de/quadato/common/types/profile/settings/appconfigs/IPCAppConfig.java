/*
 * Holds the settings of a single camera view as key/value pairs in the AppConfig store, each
 * getter and setter reading or writing one fixed key such as "Mute" or "Quality". The constructor
 * writes a value for each of its nine keys so the plain getters find something stored; the
 * aggregation and recorder settings run it through super before adding their own keys. Image
 * quality is stored as the nested DefaultImageQuality, which copies up to five picture values from
 * any ImageQuality implementation.
 */
package de.quadato.common.types.profile.settings.appconfigs;

import androidx.annotation.NonNull;

import de.quadato.common.types.ImageQuality;
import de.quadato.common.types.profile.settings.AppConfig;
import de.quadato.common.util.MiscUtil;

import java.util.UUID;

public class IPCAppConfig extends AppConfig
{
    public IPCAppConfig(UUID conId)
    {
        super(conId);
        this.setLockPortrait(false);
        this.setKeepAspect(true);
        this.setSubStream(true);
        this.setMute(false);
        // Seeds "Quality" with all five picture values at 64.
        this.setImageQuality(new DefaultImageQuality());
        this.setMediaFilter(0);
        this.setSnapshotsActivated(false);
        this.setOverlayVisible(false);
        this.setUseModalPlayer(false);
    }

    @NonNull
    public ImageQuality getImageQuality()
    {
        ImageQuality imageQuality = this.getValue("Quality");
        // The fresh DefaultImageQuality is the fallback handed to MiscUtil.GetValueOrDefault,
        // which backs the @NonNull annotation on this getter.
        return MiscUtil.GetValueOrDefault(imageQuality, new DefaultImageQuality());
    }

    public boolean getKeepAspect()
    {
        // The result is unboxed to boolean, so this getter needs a non-null stored value; the
        // constructor writes one for this key and for the other plain getters of this class.
        return this.getValue("KeepAspect");
    }

    public boolean getLockPortrait()
    {
        return this.getValue("LockPortrait");
    }

    public int getMediaFilter()
    {
        return this.getValue("MediaFilter");
    }

    public boolean getMute()
    {
        return this.getValue("Mute");
    }

    public boolean getOverlayVisible()
    {
        return this.getValue("OverlayVisible");
    }

    public boolean getSnapshotsActivated()
    {
        return this.getValue("SnapshotsActivated");
    }

    public boolean getSubstream()
    {
        return this.getValue("SubStream");
    }

    public boolean getUseModalPlayer()
    {
        return this.getValue("UseModalPlayer");
    }

    public void setImageQuality(ImageQuality imageQuality)
    {
        // From creates a new object, so the caller's instance is never stored itself, and a null
        // argument stores all defaults because instanceof is false for null.
        this.setValue("Quality", DefaultImageQuality.From(imageQuality));
    }

    public void setKeepAspect(boolean keepAspect)
    {
        this.setValue("KeepAspect", keepAspect);
    }

    public void setLockPortrait(boolean lockPortrait)
    {
        this.setValue("LockPortrait", lockPortrait);
    }

    public void setMediaFilter(int mediaFilter)
    {
        this.setValue("MediaFilter", mediaFilter);
    }

    public void setMute(boolean mute)
    {
        this.setValue("Mute", mute);
    }

    public void setOverlayVisible(boolean value)
    {
        this.setValue("OverlayVisible", value);
    }

    public void setSnapshotsActivated(boolean value)
    {
        this.setValue("SnapshotsActivated", value);
    }

    public void setSubStream(boolean subStream)
    {
        this.setValue("SubStream", subStream);
    }
    public void setUseModalPlayer(boolean modalPlayer)
    {
        this.setValue("UseModalPlayer", modalPlayer);
    }

    /**
     * ImageQuality implementation carrying all five optional aspects; each field starts at 64 and
     * the setters store values without any range check.
     */
    public static class DefaultImageQuality implements ImageQuality, ImageQuality.Sharpness, ImageQuality.Hue, ImageQuality.Contrast, ImageQuality.Saturation, ImageQuality.Brightness
    {
        private static final long serialVersionUID = -533246374324463L;

        private int saturation = 64;
        private int brightness = 64;
        private int contrast = 64;
        private int hue = 64;
        private int sharpness = 64;

        /**
         * Copies each aspect the argument implements and keeps 64 for the rest; for example an
         * input implementing only Brightness with value 10 yields brightness 10 and the other four
         * at 64, and a null argument yields all five at 64.
         */
        public static DefaultImageQuality From(ImageQuality imageQuality)
        {
            DefaultImageQuality result = new DefaultImageQuality();

            if (imageQuality instanceof ImageQuality.Brightness)
            {
                result.brightness = ((Brightness) imageQuality).getBrightness();
            }

            if (imageQuality instanceof ImageQuality.Contrast)
            {
                result.contrast = ((Contrast) imageQuality).getContrast();
            }

            if (imageQuality instanceof ImageQuality.Saturation)
            {
                result.saturation = ((Saturation) imageQuality).getSaturation();
            }

            if (imageQuality instanceof ImageQuality.Hue)
            {
                result.hue = ((Hue) imageQuality).getHue();
            }

            if (imageQuality instanceof ImageQuality.Sharpness)
            {
                result.sharpness = ((Sharpness) imageQuality).getSharpness();
            }

            return result;
        }

        @Override
        public int getBrightness()
        {
            return this.brightness;
        }

        @Override
        public int getContrast()
        {
            return this.contrast;
        }

        @Override
        public int getHue()
        {
            return this.hue;
        }

        @Override
        public int getSaturation()
        {
            return this.saturation;
        }

        @Override
        public int getSharpness()
        {
            return this.sharpness;
        }

        @Override
        public void setBrightness(int brightness)
        {
            this.brightness = brightness;
        }

        @Override
        public void setContrast(int contrast)
        {
            this.contrast = contrast;
        }

        @Override
        public void setHue(int hue)
        {
            this.hue = hue;
        }

        @Override
        public void setSaturation(int saturation)
        {
            this.saturation = saturation;
        }

        @Override
        public void setSharpness(int sharpness)
        {
            this.sharpness = sharpness;
        }
    }
}
