/*
 * Parses object rectangles from IVS frames while the view is playing, and forwards each one
 * through send with its channel, object type and orientation. Only frames of type 21 are parsed.
 * The single ivsRect instance is reused for every item, so a receiver that keeps a rectangle must
 * copy it.
 */
package de.quadato.dahua.camera.recorder;

import android.graphics.RectF;

import de.quadato.common.ReleaseConfig;
import de.quadato.common.types.BitConverter;
import de.quadato.dahua.sdk.DahuaCamView;

import java.util.Locale;

class Recorder_IVSCallback extends DahuaCamView.IVSCallback {
    public static final String LOG_TAG = Recorder_IVSCallback.class.getSimpleName();
    public final RectF ivsRect = new RectF();

    public Recorder_IVSCallback(DahuaCamView view) {
        super(view);
    }

    @Override
    public void invoke(byte[] data, int size, int type, int channel, long streamFlow) {
        if (isPlaying()) {
            if (ReleaseConfig.DEBUG) {String.format(Locale.ROOT, "IVS FRAME: %d", channel);}
            if (type == 21) {
                int offset = 8;
                int i = 0;
                try {
                    // After an 8-byte header each item takes 20 bytes: a 32-bit type, four 16-bit
                    // coordinates at offsets 4 to 10, and a 32-bit orientation at 12. For example,
                    // size 48 yields 2 items, and any trailing remainder is ignored.
                    int numItems = (size - 8) / 20;
                    for(i = 0; i < numItems; ++i) {
                        int objectType = (int)BitConverter.ToUInt32(data, offset);
                        int x = BitConverter.ToUInt16(data, offset+4);
                        int y = BitConverter.ToUInt16(data, offset+6);
                        int x2 = BitConverter.ToUInt16(data, offset+8);
                        int y2 = BitConverter.ToUInt16(data, offset+10);
                        int orientation = (int)BitConverter.ToUInt32(data, offset+12);
                        // Each coordinate is divided by 8192, so a raw 4096 becomes 0.5.
                        ivsRect.set(x / 8192f, y / 8192f, x2 / 8192f, y2 / 8192f);
                        send(channel, objectType, ivsRect, orientation); // orientation = 1:vertical; 0:horizontal
                        if (ReleaseConfig.DEBUG) {String.format(Locale.ROOT, "Loop %d Type = %s; %02d - RECT[ %04d, %04d, %04d, %04d ]", i, orientation == 1 ? "V" : "H", objectType, x, y, x2, y2);}
                        offset += 20;
                    }
                } catch (Throwable throwable) {
                    if (ReleaseConfig.DEBUG) {String.format(Locale.ROOT, "Loop %d failed!", i);}
                    throwable.printStackTrace();
                }


            } else if (ReleaseConfig.DEBUG && type == 5) {
                byte[] temp = new byte[size];
                System.arraycopy(data, 0, temp, 0, size);
                try {
                    if (ReleaseConfig.DEBUG) {String.format(Locale.ROOT, "Type: %d; %s", type, new String(temp));}
                } catch (Throwable ignore) {

                }
            }
        }
    }
}
