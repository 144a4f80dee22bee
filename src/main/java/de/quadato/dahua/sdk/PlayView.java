/*
 * Defines a view that plays one camera channel and stream over a native play port. It offers
 * controls for start, pause, resume, stop, visibility, aspect ratio, tags and image quality, plus
 * a callback that reports when streaming succeeds.
 */
package de.quadato.dahua.sdk;

import android.graphics.Bitmap;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.types.camera.CamView;
import de.quadato.dahua.types.DahuaImageQuality;

public interface PlayView extends CamView.MultipleStreams {
    @Nullable Bitmap getBitmap();
    @NonNull Rect getBounds();
    Object getTag(final int position);

    int getChannel();
    void setChannel(int value);
    boolean isPlaying();
    boolean isKeepVideoAspectRatio();
    @Override
    boolean isSubStream();

    void pause();
    void resume();
    void setKeepVideoAspectRatio(boolean keepVideoAspectRatio);
    void show();
    void hide();
    void start();
    boolean invalidateStream();
    void stop();
    void setStreamingSuccessListener(StreamingSuccessCallback value);
    @Override
    void setSubStream(boolean value);
    void setStream(int value);
    void setTag(int position, Object item);
    DahuaImageQuality getImageQuality();
    boolean setImageQuality(DahuaImageQuality imageQuality);

    int getPort();
    int getStream();
    int getVideoHeight();
    int getVideoWidth();

    interface StreamingSuccessCallback  {
        /**
         * Receives the view that streamed; because the flag is a boxed Boolean, it can be null as
         * well as true or false.
         */
        void invokeResult(@NonNull PlayView playerView, Boolean invalidate);
    }

    int SUCCESS = -8190;
    int SUBSTREAM = 832026789;
}
