/*
 * Recorder channel view that also implements CamView.Projection. It delegates video size queries
 * and conversion between Point and PointF coordinates to the inherited implementation. Both
 * constructors pass straight through to RecorderMultiView, so event forwarding and lifecycle
 * behave the same as there.
 */
package de.quadato.dahua.camera.recorder;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.camera.CamView;

public class RecorderSettingsView extends RecorderMultiView implements CamView.Projection {
    public RecorderSettingsView(@NonNull final Context context) {
        super(context);
    }

    public RecorderSettingsView(@NonNull final Context context, final int nChannel) {
        super(context, nChannel);
    }

    @Override
    public int getOriginalVideoHeight() {
        return super.getOriginalVideoHeight();
    }

    @Override
    public int getOriginalVideoWidth() {
        return super.getOriginalVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return super.getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return super.getVideoWidth();
    }

    @Nullable
    @Override
    public PointF project(int x, int y) {
        // May return null, as the annotation states; callers must check before using the point.
        return super.project(x,y);
    }

    @Nullable
    @Override
    public Point unproject(PointF point) {
        // Also nullable, so callers must check the result.
        return super.unproject(point);
    }
}
