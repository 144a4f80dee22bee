// Stand-in for the vendor's camera SDK player (com.company.PlaySDK) and its native code. It
// decodes nothing and draws nothing: it takes the stream the NetSDK stand-in sends (packets of
// "STF1", width (2), height (2), year (2), month, day, hour, minute, second (1 each), sequence (4),
// payload length (4), payload; little endian), and hands each frame to the display callback as a
// blank YUV 4:2:0 picture of the announced size. The microphone sends silence.
package com.company.PlaySDK;

import android.view.Surface;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class IPlaySDK {
    public static class CUSTOMRECT {
    }

    public static class MEDIA_INFO {
    }

    private static final int HEADER = 23;
    private static final int MAX_PORT = 500;

    private static final class Port {
        boolean open;
        boolean playing;
        boolean paused;
        IPlaySDKCallBack.fDisplayCBFun display;
        long displayUser;
        IPlaySDKCallBack.fCBDecode decode;
        long decodeUser;
        final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        byte[] picture = new byte[0];
        int width;
        int height;
        int[] time;
        int volume = 0xffff;
        final int[] color = {64, 64, 64, 64};
    }

    private static final Map<Integer, Port> ports = new ConcurrentHashMap<>();
    private static volatile AtomicBoolean recording;

    private static Port port(int nPort) {
        return ports.get(nPort);
    }

    public static synchronized int PLAYGetFreePort() {
        for (int p = 1; p <= MAX_PORT; p++) {
            if (!ports.containsKey(p)) {
                ports.put(p, new Port());
                return p;
            }
        }
        return -1;
    }

    public static int PLAYReleasePort(int nPort) {
        return ports.remove(nPort) != null ? 1 : 0;
    }

    public static int PLAYSetStreamOpenMode(int nPort, int nMode) {
        return port(nPort) != null ? 1 : 0;
    }

    public static int PLAYSetDecodeThreadNum(int nPort, int nNum) {
        return port(nPort) != null && nNum > 0 ? 1 : 0;
    }

    public static int PLAYOpenStream(int nPort, byte[] pFileHeadBuf, int nSize, int nBufPoolSize) {
        Port p = port(nPort);
        if (p == null)
            return 0;
        synchronized (p) {
            p.open = true;
            p.pending.reset();
        }
        return 1;
    }

    public static int PLAYCloseStream(int nPort) {
        Port p = port(nPort);
        if (p == null || !p.open)
            return 0;
        synchronized (p) {
            p.open = false;
            p.pending.reset();
        }
        return 1;
    }

    public static int PLAYSetDisplayCallBack(int nPort, IPlaySDKCallBack.fDisplayCBFun DisplayCBFun, long pUserData) {
        Port p = port(nPort);
        if (p == null)
            return 0;
        p.display = DisplayCBFun;
        p.displayUser = pUserData;
        return 1;
    }

    public static int PLAYSetDecodeCallBack(int nPort, IPlaySDKCallBack.fCBDecode cbDec, long pUserData) {
        Port p = port(nPort);
        if (p == null)
            return 0;
        p.decode = cbDec;
        p.decodeUser = pUserData;
        return 1;
    }

    /** The stream carries no analysis data, so this callback is kept but never called. */
    public static int PLAYSetIVSCallBack(int nPort, IPlaySDKCallBack.fIVSInfoCallback pFunc, long pUserData) {
        return port(nPort) != null ? 1 : 0;
    }

    /**
     * The view is ignored and only the port is checked, so no surface is bound; the real player
     * library attaches the port to the surface it renders to.
     */
    public static int InitSurface(int nPort, SurfaceView view) {
        return port(nPort) != null ? 1 : 0;
    }

    public static int UinitSurface(int nPort) {
        return port(nPort) != null ? 1 : 0;
    }

    /**
     * PLAYScale, PLAYTranslate and PLAYSetIdentity only check the port (PLAYScale also needs a
     * positive scale) and change nothing, whereas the real player library zooms and pans the shown
     * picture.
     */
    public static int PLAYScale(int nPort, float scale, int nRegionNum) {
        return port(nPort) != null && scale > 0 ? 1 : 0;
    }

    public static int PLAYTranslate(int nPort, float x, float y, int nRegionNum) {
        return port(nPort) != null ? 1 : 0;
    }

    public static int PLAYSetIdentity(int nPort, int nRegionNum) {
        return port(nPort) != null ? 1 : 0;
    }

    public static int PLAYSurfaceChange(int nPort, SurfaceView view) {
        return port(nPort) != null ? 1 : 0;
    }

    public static int PLAYViewResolutionChanged(int nPort, int nWidth, int nHeight, int nRegionNum) {
        return port(nPort) != null ? 1 : 0;
    }

    public static int PLAYPlay(int nPort, Surface surface) {
        return play(nPort);
    }

    public static int PLAYPlay(int nPort, SurfaceView view) {
        return play(nPort);
    }

    private static int play(int nPort) {
        Port p = port(nPort);
        if (p == null || !p.open)
            return 0;
        p.playing = true;
        p.paused = false;
        return 1;
    }

    public static int PLAYStop(int nPort) {
        Port p = port(nPort);
        if (p == null || !p.playing)
            return 0;
        p.playing = false;
        return 1;
    }

    public static int PLAYPause(int nPort, short nPause) {
        Port p = port(nPort);
        if (p == null || !p.playing)
            return 0;
        p.paused = nPause != 0;
        return 1;
    }

    /**
     * Playback speed is not changed here or in PLAYSlow. Both only report whether the port is
     * playing, while the real library steps the speed up or down.
     */
    public static int PLAYFast(int nPort) {
        return port(nPort) != null && port(nPort).playing ? 1 : 0;
    }

    public static int PLAYSlow(int nPort) {
        return port(nPort) != null && port(nPort).playing ? 1 : 0;
    }

    public static int PLAYRefreshPlay(int nPort) {
        return port(nPort) != null ? 1 : 0;
    }

    /**
     * The target time is ignored and only the pending bytes are dropped, whereas the real library
     * seeks playback to that time.
     */
    public static int PLAYSetPlayedTimeEx(int nPort, int nTime) {
        return PLAYResetSourceBuffer(nPort);
    }

    public static int PLAYResetBuffer(int nPort, int nBufType) {
        return PLAYResetSourceBuffer(nPort);
    }

    public static int PLAYResetSourceBuffer(int nPort) {
        Port p = port(nPort);
        if (p == null)
            return 0;
        synchronized (p) {
            p.pending.reset();
        }
        return 1;
    }

    /** Takes stream data; each whole frame in it goes to the display callback while playing. */
    public static int PLAYInputData(int nPort, byte[] pBuf, int nSize) {
        Port p = port(nPort);
        if (p == null || !p.open || pBuf == null)
            return 0;
        synchronized (p) {
            p.pending.write(pBuf, 0, Math.min(nSize, pBuf.length));
            byte[] data = p.pending.toByteArray();
            int at = 0;
            while (data.length - at >= HEADER) {
                ByteBuffer b = ByteBuffer.wrap(data, at, data.length - at).order(ByteOrder.LITTLE_ENDIAN);
                if (b.get() != 'S' || b.get() != 'T' || b.get() != 'F' || b.get() != '1') {
                    at++;
                    continue;
                }
                int width = b.getShort() & 0xffff;
                int height = b.getShort() & 0xffff;
                int[] time = {b.getShort(), b.get(), b.get(), b.get(), b.get(), b.get()};
                int seq = b.getInt();
                int payload = b.getInt();
                if (payload < 0 || data.length - at < HEADER + payload)
                    break;
                at += HEADER + payload;
                p.width = width;
                p.height = height;
                p.time = time;
                if (p.playing && !p.paused && p.decode != null) {
                    // The decode callback gets an empty FRAME_DECODE_INFO with only the sequence
                    // number set in FRAME_INFO_EX, unlike the real library, which passes the
                    // decoded frame's data.
                    IPlaySDKCallBack.FRAME_INFO_EX info = new IPlaySDKCallBack.FRAME_INFO_EX();
                    info.nFrameSeq = seq;
                    p.decode.invoke(nPort, new IPlaySDKCallBack.FRAME_DECODE_INFO(), info, p.decodeUser);
                }
                if (p.playing && !p.paused && p.display != null) {
                    int size = width * height * 3 / 2;
                    if (p.picture.length != size)
                        p.picture = new byte[size];
                    p.display.invoke(nPort, p.picture, size, width, height, seq, 3, p.displayUser);
                }
            }
            p.pending.reset();
            p.pending.write(data, at, data.length - at);
        }
        return 1;
    }

    /** Type 1: the time of the frame shown last, six little endian ints (year ... second). */
    public static int PLAYQueryInfo(int nPort, int cmdType, byte[] buf, int buflen, Integer returnlen) {
        Port p = port(nPort);
        if (p == null || cmdType != 1 || p.time == null || buf == null || Math.min(buflen, buf.length) < 24)
            return 0;
        ByteBuffer b = ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : p.time)
            b.putInt(v);
        set(returnlen, 24);
        return 1;
    }

    public static int PLAYGetColor(int nPort, int nRegionNum, Integer pBrightness, Integer pContrast,
                                   Integer pSaturation, Integer pHue) {
        Port p = port(nPort);
        if (p == null)
            return 0;
        set(pBrightness, p.color[0]);
        set(pContrast, p.color[1]);
        set(pSaturation, p.color[2]);
        set(pHue, p.color[3]);
        return 1;
    }

    public static int PLAYSetColor(int nPort, int nRegionNum, int nBrightness, int nContrast, int nSaturation,
                                   int nHue) {
        Port p = port(nPort);
        if (p == null)
            return 0;
        p.color[0] = nBrightness;
        p.color[1] = nContrast;
        p.color[2] = nSaturation;
        p.color[3] = nHue;
        return 1;
    }

    public static int PLAYGetVolume(int nPort) {
        Port p = port(nPort);
        return p == null ? 0 : p.volume;
    }

    /**
     * The volume is only stored for PLAYGetVolume; no audio is played at any level, unlike in the
     * real library.
     */
    public static int PLAYSetVolume(int nPort, int nVolume) {
        Port p = port(nPort);
        if (p == null)
            return 0;
        p.volume = nVolume;
        return 1;
    }

    public static int PLAYPlaySoundShare(int nPort) {
        return port(nPort) != null ? 1 : 0;
    }

    public static int PLAYStopSoundShare(int nPort) {
        return port(nPort) != null ? 1 : 0;
    }

    public static int PLAYOpenAudioRecord(IPlaySDKCallBack.pCallFunction pProc, int nBitsPerSample, int nSamplesPerSec,
                                          int nLength, long pUserData) {
        if (pProc == null || nLength <= 0 || nSamplesPerSec <= 0 || recording != null)
            return 0;
        AtomicBoolean run = new AtomicBoolean(true);
        recording = run;
        long periodMs = Math.max(1, 1000L * nLength / (nSamplesPerSec * Math.max(1, nBitsPerSample / 8)));
        Thread t = new Thread(() -> {
            byte[] silence = new byte[nLength];
            while (run.get()) {
                pProc.invoke(silence, nLength, pUserData);
                try {
                    Thread.sleep(periodMs);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "PlaySDK-microphone");
        t.setDaemon(true);
        t.start();
        return 1;
    }

    public static int PLAYCloseAudioRecord() {
        AtomicBoolean run = recording;
        if (run == null)
            return 0;
        run.set(false);
        recording = null;
        return 1;
    }

    private static Field integerValue;

    /** Writes a result into the caller's Integer, as the native side does (not into shared boxes). */
    private static void set(Integer target, int value) {
        if (target == null)
            return;
        int old = target.intValue();
        if (old >= -128 && old <= 127 && target == Integer.valueOf(old))
            return;
        try {
            if (integerValue == null) {
                Field f = Integer.class.getDeclaredField("value");
                f.setAccessible(true);
                integerValue = f;
            }
            integerValue.setInt(target, value);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // java.base not opened to this code (--add-opens java.base/java.lang=ALL-UNNAMED)
        }
    }
}
