/*
 * Receives IVS frames for a camera view and turns object records into bounding boxes. Frames of
 * type 0x15 are read as 20-byte records after an 8-byte header; each record with a non-zero id is
 * scaled to floats and sent with the frame's fcc. In debug builds, frames of type 0x5 are logged
 * as text. Frames arriving while the view is not playing are ignored.
 */
package de.quadato.dahua.camera.ipc;

import android.graphics.RectF;

import de.quadato.common.ReleaseConfig;
import de.quadato.common.core.log.Log;
import de.quadato.common.types.BitConverter;
import de.quadato.dahua.sdk.DahuaCamView;

class IPC_IVSCallback extends DahuaCamView.IVSCallback {
    /**
     * One RectF is reused for every object in every frame; its values are overwritten before each
     * send.
     */
    public final RectF bounds = new RectF();

    public IPC_IVSCallback(DahuaCamView camView) {
        super(camView);
    }

    @Override
    public void invoke(final byte[] data, final int dataLen, final int type, final int fcc, final long tt) {
        if (!isPlaying())
            return;
        final boolean debug = ReleaseConfig.DEBUG;
        if (debug)
            Log.v(this, "IVS FRAME: %d", fcc);

        // object data: 20-byte structures starting at offset 8
        if (type == 0x15) {
            int iEvent = 0;
            try {
                // Record count is integer division, e.g. dataLen 68 gives len 60 and three
                // records; a trailing partial record is skipped, and a dataLen below 28 gives no
                // iterations.
                final int len = dataLen - 8;
                final int loopSize = 20;
                // loop over all object structures
                iEvent = 0;
                for (iEvent = 0; iEvent < len / loopSize; iEvent++) {
                    // offsets into the structures
                    final int offData1 = 8 + iEvent * loopSize;

                    // Record layout: uint32 id at offset 0, uint16 x1, y1, x2, y2 at offsets 4 to
                    // 10, uint32 type at 12; bytes 16 to 19 are not read.
                    final long objId = BitConverter.ToUInt32(data, offData1);
                    // skip empty object slots
                    if (objId != 0) {
                        final int x1 = BitConverter.ToUInt16(data, offData1 + 4);
                        final int y1 = BitConverter.ToUInt16(data, offData1 + 6);
                        final int x2 = BitConverter.ToUInt16(data, offData1 + 8);
                        final int y2 = BitConverter.ToUInt16(data, offData1 + 10);
                        final int objType = (int) BitConverter.ToUInt32(data, offData1 + 12);
                        // Each coordinate is multiplied by 1/8192, e.g. a raw x1 of 4096 becomes
                        // 0.5.
                        final float scale = (float)(1d / 8192);
                        bounds.set(x1 * scale, y1 * scale, x2 * scale, y2 * scale);
                        send(fcc, (int)objId, bounds, objType);
                    }
                }
            } catch (Throwable t) {
                // A failure anywhere in the loop is logged with the index of the record that
                // failed; records before it have already been sent, and later ones are skipped.
                Log.w(this, "Loop %d failed!", iEvent);
                t.printStackTrace();
            }
        } else if (debug && type == 0x5) {
            // Only the first dataLen bytes are copied, so the logged text ignores anything past
            // the reported length; new String decodes with the platform default charset.
            final byte[] tmp = new byte[dataLen];
            System.arraycopy(data, 0, tmp, 0, dataLen);
            try {
                Log.i(this, "Type: %d; %s", type, new String(tmp));
            } catch (Throwable t) {
                // ignored
            }
        }
    }
}
