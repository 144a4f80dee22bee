/*
 * Picks the MJPEG feature factory for a camera. It chooses the Dahua or the Fos variant from the
 * entry's type flags or from substrings of the stream URL, and returns null when neither applies.
 */
package de.quadato.common.types.camera.features;

import androidx.annotation.Nullable;

import de.quadato.common.types.camera.ICameraEntry;
import de.quadato.common.views.mjpgcamview.MjpegCamView;

public final class MjpgFeaturesFactories<T extends MjpegCamView> {

    @Nullable
    public static <T extends MjpegCamView> MjpgFeaturesFactory<T> createForEntry(@Nullable ICameraEntry entry) {
        if (entry == null)
            return null;
        else if (entry.isDahua()) {
            return new DahuaMjpgFeaturesFactory<>(entry);
        }
        else if (isDahuaEntry(entry)) {
            return new DahuaMjpgFeaturesFactory<>(entry);
        }
        else {
            // Hunt entries get no factory, and every other remaining entry falls back to Fos
            // without any URL check.
            if (entry.isHunt())
                return null;
            return new FosMjpgFeaturesFactory<>(entry);
        }
    }

    @Nullable
    public static <T extends MjpegCamView> MjpgFeaturesFactory<T> createForUrl(@Nullable String url) {
        if (url == null)
            return null;
        else if (isDahuaSource(null, url)) {
            return new DahuaMjpgFeaturesFactory<>(url);
        }

        if (isFosStreamUrl(url))
            return new FosMjpgFeaturesFactory<>(url);

        return null;
    }

    /**
     * When an entry is given, the url argument is ignored, which is why createForUrl passes null
     * for the entry. For example, a path ending in cgi-bin/mjpg/video.cgi matches.
     */
    public static boolean isDahuaSource(@Nullable ICameraEntry entry, @Nullable String url) {
        if (entry != null) {
                return entry != null && (entry.isDahua() || entry.getMJpegUrl().contains("-bin/mjpg/video.cgi"));
        }

        if (url != null) {
            return url != null && (url.contains("-bin/mjpg/video.cgi"));
        }
        return false;
    }

    public static boolean isDahuaEntry(@Nullable ICameraEntry entry) {
        return isDahuaSource(entry, null);
    }

    /**
     * Both markers are required, so a URL containing CGIStream.cgi with a different cmd value
     * gives false.
     */
    public static boolean isFosStreamUrl(@Nullable String url) {
        return url != null && url.contains("CGIStream.cgi") && url.contains("cmd=GetMJStream");
    }
}
