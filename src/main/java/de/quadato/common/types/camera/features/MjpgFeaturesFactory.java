package de.quadato.common.types.camera.features;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.camera.FeaturesFactory;
import de.quadato.common.types.camera.ICameraEntry;
import de.quadato.common.views.mjpgcamview.MjpegCamView;

/**
 * Factory for creating camera features
 *
 * @param <T> type of the MJPEG camera view
 */
public interface MjpgFeaturesFactory<T extends MjpegCamView> extends FeaturesFactory {

	@Nullable
	String getCamUrl();

	@Nullable
	ICameraEntry getCameraEntry();

	@Nullable
	String buildUri(@NonNull String camUri);

	@Nullable
	String getBaseAddress();

	@Nullable
	Boolean useProxy();
}
