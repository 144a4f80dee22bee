/*
 * Recorder playback view that adds getters and setters for the channel and stream fields inherited
 * from IPCPlaybackView.
 */
package de.quadato.dahua.camera.recorder;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.dahua.camera.ipc.IPCPlaybackView;

@Keep
public class RecorderPlaybackView extends IPCPlaybackView {
    public RecorderPlaybackView(@NonNull final Context context) {
        super(context);
    }

    public RecorderPlaybackView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
    }

    public RecorderPlaybackView(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getChannel(){
        return this.channel;
    }

    public int getStream(){
        return this.stream;
    }

    /**
     * Both setters only store the value; nothing here restarts playback.
     */
    public void setChannel(final int nChannel){
        this.channel = nChannel;
    }

    public void setStream(final int stream) {
        this.stream = stream;
    }
}
