/*
 * Static feature queries over a FeaturesFactory.FeatureTestResult that never read their argument.
 * Each support check returns false, the feature collection is null and the infrared mode is
 * InfraredMode.None. Callers therefore see every feature as unavailable, whatever result is passed
 * in, including null.
 */
package de.quadato.lupusec;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.ReadOnlyCollection;
import de.quadato.common.types.InfraredMode;
import de.quadato.common.types.camera.FeaturesFactory;

public final class FeatureTestHelper {
    public static boolean isMotionDetectionSupported(FeaturesFactory.FeatureTestResult featureTestResult) {
        return false;
    }

    public static boolean isNightVisionSupported(FeaturesFactory.FeatureTestResult featureTestResult) {
        return false;
    }

    public static boolean isFaceDetectionSupported(FeaturesFactory.FeatureTestResult featureTestResult) {
        return false;
    }

    @Nullable
    public static ReadOnlyCollection getFeatureCollection(FeaturesFactory.FeatureTestResult featureTestResult) {
        return null;
    }

    @NonNull
    public static InfraredMode getInfraredMode(FeaturesFactory.FeatureTestResult featureTestResult) {
        return InfraredMode.None;
    }
}
