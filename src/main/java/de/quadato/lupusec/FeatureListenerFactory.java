/*
 * Groups static factory methods that each take a FeaturesFactory and a CamView, plus
 * feature-specific settings, and are typed to produce a camera feature object. Every method
 * returns null without reading any of its arguments, and each is marked @Nullable, so every caller
 * must check the result before using it.
 */
package de.quadato.lupusec;

import androidx.annotation.Nullable;

import de.quadato.common.types.InfraredMode;
import de.quadato.common.types.PresetPointsListener;
import de.quadato.common.types.camera.CamView;
import de.quadato.common.types.camera.FeaturesFactory;
import de.quadato.common.types.camera.features.InfraredListener;
import de.quadato.common.types.camera.features.LightingListener;
import de.quadato.common.types.camera.features.OverrideMotionListener;
import de.quadato.common.types.camera.features.OverrideNotificationListener;
import de.quadato.common.types.camera.features.PTZListener;
import de.quadato.common.types.presetpoint.PresetPointList;
import de.quadato.common.types.tour.TourList;

public final class FeatureListenerFactory {

    @Nullable
    public static FeaturesFactory.TestTask createTestTask(FeaturesFactory thisCreator, CamView camView, de.quadato.common.threading.Runnable callback) {
        return null;
    }

    @Nullable
    public static InfraredListener createInfraredListener(FeaturesFactory f, CamView camView, InfraredMode mode) {
        return null;
    }

    @Nullable
    public static LightingListener createLightingListener(FeaturesFactory f, CamView camView) {
        return null;
    }

    @Nullable
    public static OverrideMotionListener createOverrideMotionListener(FeaturesFactory f, CamView camView, boolean isEnabled) {
        return null;
    }

    @Nullable
    public static OverrideNotificationListener createOverrideNotificationListener(FeaturesFactory f, CamView camView, boolean isEnabled) {
        return null;
    }

    @Nullable
    public static PresetPointsListener createPresetPointsListener(FeaturesFactory f, CamView camView, PresetPointList presetPoints, TourList tours, int tourSupport, int tourEnabled, Boolean quickStartTour, Integer version) {
        return null;
    }

    @Nullable
    public static FeaturesFactory.TestTask createRunnableTestTask(FeaturesFactory thisCreator, CamView camView, de.quadato.common.threading.Runnable callback) {
        return null;
    }

    @Nullable
    public static PTZListener createPTZListener(FeaturesFactory f, CamView camView) {
        return null;
    }
}
