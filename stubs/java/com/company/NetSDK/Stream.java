// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: the media the
// stand-in devices send. No video is encoded: each frame is a packet that announces its picture
// size and time, which the PlaySDK stand-in reads. Packet (little endian): "STF1", width (2),
// height (2), year (2), month, day, hour, minute, second (1 each), sequence (4), payload
// length (4), payload (zeros) - FRAME_BYTES in all.
package com.company.NetSDK;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class Stream {
    static final int FRAME_BYTES = 1024;
    static final int HEADER = 23;

    private Stream() {
    }

    static int width(int streamType) {
        return streamType == 0 ? 1280 : 640;
    }

    static int height(int streamType) {
        return streamType == 0 ? 720 : 360;
    }

    static byte[] frame(int width, int height, long millis, int seq) {
        NET_TIME t = new NET_TIME();
        Device.time(millis, t);
        ByteBuffer b = ByteBuffer.allocate(FRAME_BYTES).order(ByteOrder.LITTLE_ENDIAN);
        b.put(new byte[]{'S', 'T', 'F', '1'});
        b.putShort((short) width).putShort((short) height);
        b.putShort((short) t.dwYear);
        b.put((byte) t.dwMonth).put((byte) t.dwDay).put((byte) t.dwHour).put((byte) t.dwMinute)
         .put((byte) t.dwSecond);
        b.putInt(seq).putInt(FRAME_BYTES - HEADER);
        return b.array();
    }

    /** A JPEG of the given size in one grey, its shade taken from the time. */
    static byte[] jpeg(int width, int height, long millis) {
        try {
            BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            int grey = (int) (millis / 1000 % 200) + 30;
            int rgb = grey << 16 | grey << 8 | grey;
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++)
                    img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "jpg", out);
            return out.toByteArray();
        } catch (Throwable e) {
            return new byte[0];
        }
    }
}
