// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: the devices the
// stand-in answers for, kept in memory: an IP camera and a recorder on this machine. Settings
// (system properties): netsdk.host (127.0.0.1), netsdk.camera.port (37777), netsdk.recorder.port
// (37778), netsdk.recorder.channels (4), netsdk.user (admin), netsdk.password (admin),
// netsdk.wlan (Wi-Fi names the camera sees, comma separated), netsdk.camera.model (LE201: the model
// the camera names, read on each ask, so that it can be the one a chosen device type expects),
// netsdk.recorder.model (XVR: the type the recorder names, read on each ask; the app searches the
// records of the types it lists with recording search).
// Each device listens on its address and port and names itself to each connection, so that a
// login through the cloud relay's local port (stubs/native/touproxy.c) finds the device behind it.
package com.company.NetSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Device {
    /** A user of the device; group 1 is "admin" with every right, 2 is "user". */
    static final class User {
        String password;
        final int group;

        User(String password, int group) {
            this.password = password;
            this.group = group;
        }
    }

    static final class LogEntry {
        final long time;
        final String operator;
        final String operation;
        final String detail;

        LogEntry(long time, String operator, String operation, String detail) {
            this.time = time;
            this.operator = operator;
            this.operation = operation;
            this.detail = detail;
        }
    }

    /** Length of one record file; every hour starts with a snapshot. */
    static final long SEGMENT_MS = 30 * 60 * 1000L;
    /** Rights: 1 live view, 2 playback, 3 PTZ, 4 config, 5 user admin, 6 system. */
    static final String[] RIGHTS = {"Monitor", "Replay", "PTZ", "Config", "UserAdmin", "System"};

    static final List<Device> all = new ArrayList<>();

    final boolean recorder;
    final String host;
    final int port;
    final int channels;
    final int alarmIn;
    final int alarmOut;
    final String serial;
    String version;
    /** Recording runs from here on, so the records end now. */
    final long recordingSince;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Object> configs = new HashMap<>();
    final List<LogEntry> logs = new ArrayList<>();
    final short[] alarmOutState;
    final int[] light;
    final int[] siren;
    final int[] tour;
    long clockOffset;
    String playingAudio;
    final List<String> wlanSeen = new ArrayList<>();

    static {
        String host = System.getProperty("netsdk.host", "127.0.0.1");
        all.add(new Device(false, host, Integer.getInteger("netsdk.camera.port", 37777), 1));
        all.add(new Device(true, host, Integer.getInteger("netsdk.recorder.port", 37778),
                           Integer.getInteger("netsdk.recorder.channels", 4)));
        for (Device d : all)
            d.listen();
    }

    /** Listens on the device's address and names itself (its serial) to each connection, so that a
     *  login at a relay's local port finds the device behind it (see through). */
    private void listen() {
        final ServerSocket server;
        try {
            server = new ServerSocket(port, 50, InetAddress.getByName(host));
        } catch (IOException inUse) {
            return; // another run on this machine listens here and answers the same way
        }
        Thread t = new Thread(() -> {
            while (true) {
                try (Socket s = server.accept()) {
                    s.getOutputStream().write((serial + "\n").getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    if (server.isClosed())
                        return;
                }
            }
        }, "NetSDK-device-" + port);
        t.setDaemon(true);
        t.start();
    }

    /** The device that answers at this address, e.g. behind a relay's local port, or null. */
    static Device through(String host, int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(host, port), 2000);
            s.setSoTimeout(2000);
            String serial = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
            for (Device d : all)
                if (d.serial.equals(serial))
                    return d;
        } catch (IOException | IllegalArgumentException e) {
            // nothing answers there
        }
        return null;
    }

    Device(boolean recorder, String host, int port, int channels) {
        this.recorder = recorder;
        this.host = host;
        this.port = port;
        this.channels = channels;
        this.alarmIn = recorder ? 4 : 1;
        this.alarmOut = recorder ? 2 : 1;
        this.serial = String.format("%s%012d", recorder ? "NVR" : "IPC", port); // 15 characters, as the app expects of a device id
        this.version = "2.800.0000000.12.R.210101";
        Calendar c = new GregorianCalendar();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, -2);
        this.recordingSince = c.getTimeInMillis();
        users.put(System.getProperty("netsdk.user", "admin"),
                  new User(System.getProperty("netsdk.password", "admin"), 1));
        alarmOutState = new short[alarmOut];
        Arrays.fill(alarmOutState, (short) 1); // every output off (ALARM_CONTROL: 1 is off)
        light = new int[channels];
        siren = new int[channels];
        tour = new int[channels];
        Arrays.fill(light, 2);
        Arrays.fill(siren, 2);
        Arrays.fill(tour, -1);
        if (!recorder)
            for (String s : System.getProperty("netsdk.wlan", "StandIn-WLAN").split(","))
                if (!s.trim().isEmpty())
                    wlanSeen.add(s.trim());
    }

    /** The model the device names. */
    String type() {
        return recorder ? System.getProperty("netsdk.recorder.model", "XVR")
                        : System.getProperty("netsdk.camera.model", "LE201");
    }

    static Device at(String host, int port) {
        for (Device d : all)
            if (d.host.equals(host) && d.port == port)
                return d;
        return null;
    }

    long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    synchronized void log(String operator, String operation, String detail) {
        logs.add(new LogEntry(now(), operator, operation, detail));
    }

    // ---- configs, by name, in JSON; per-channel configs hold one entry per channel ----

    private static final List<String> PER_CHANNEL = Arrays.asList(
        "MotionDetect", "BlindDetect", "LossDetect", "RecordMode", "Record", "SmartMotionDetect",
        "PtzPreset", "PtzTour", "ChannelTitle", "Encode", "AudioDetect", "VideoAnalyseGlobal",
        "RecordStoragePoint", "NAS", "SFTP", "VideoColor", "Snap");

    boolean perChannel(String name) {
        return PER_CHANNEL.contains(name);
    }

    /** The stored value of a config (created from its factory state), or null if it has none. */
    synchronized Object config(String name, int channel) throws JSONException {
        Object all = configs.get(name);
        if (all == null) {
            if (perChannel(name)) {
                JSONArray a = new JSONArray();
                for (int c = 0; c < channels; c++)
                    a.put(factory(name, c));
                all = a;
            } else {
                all = factory(name, -1);
            }
            configs.put(name, all);
        }
        if (perChannel(name) && channel >= 0)
            return channel < channels ? ((JSONArray) all).get(channel) : null;
        return all;
    }

    synchronized boolean setConfig(String name, int channel, Object value) throws JSONException {
        if (perChannel(name) && channel >= 0) {
            if (channel >= channels)
                return false;
            ((JSONArray) config(name, -1)).put(channel, value);
        } else {
            configs.put(name, value);
        }
        return true;
    }

    synchronized void restore(String name) {
        configs.remove(name);
    }

    /** Factory state of a config: its struct's fields, or an empty table. */
    private Object factory(String name, int channel) throws JSONException {
        switch (name) {
            case "MotionDetect": {
                CFG_MOTION_INFO m = new CFG_MOTION_INFO();
                m.abDetectRegion = true;
                m.nRegionCount = m.stuRegion.length;
                for (CFG_MOTION_WINDOW w : m.stuRegion) {
                    w.nMotionRow = w.byRegion.length;
                    w.nMotionCol = w.byRegion[0].length;
                    w.nSenseLevel = 3;
                    w.nThreshold = 50;
                }
                handler(m.stuEventHandler);
                fullDays(m.stuTimeSection);
                return Structs.toJson(m);
            }
            case "BlindDetect": {
                CFG_SHELTER_INFO s = new CFG_SHELTER_INFO();
                handler(s.stuEventHandler);
                fullDays(s.stuTimeSection);
                return Structs.toJson(s);
            }
            case "LossDetect": {
                CFG_VIDEOLOST_INFO v = new CFG_VIDEOLOST_INFO();
                handler(v.stuEventHandler);
                fullDays(v.stuTimeSection);
                return Structs.toJson(v);
            }
            case "Record": {
                CFG_RECORD_INFO r = new CFG_RECORD_INFO();
                fullDays(r.stuTimeSection);
                return Structs.toJson(r);
            }
            case "RecordMode":
                return Structs.toJson(new AV_CFG_RecordMode());
            case "Email": {
                CFG_EMAIL_INFO e = new CFG_EMAIL_INFO();
                e.bEnable = true; // the app has no switch for it: mail is on, sent once a server is set
                e.abHealthReport = true;
                e.nPort = 25;
                return Structs.toJson(e);
            }
            case "WLan":
                return new JSONObject().put("eth2", Structs.toJson(new CFG_WLAN_INFO()));
            case "PtzPreset":
                return new JSONArray().put(new JSONArray());
            case "PtzTour":
            case "SmartMotionDetect":
            case "AudioDetect":
            case "VideoAnalyseGlobal":
                return new JSONArray();
            case "ChannelTitle":
                return new JSONObject().put("Name", "Channel " + (channel + 1));
            default:
                return new JSONObject();
        }
    }

    private static void handler(CFG_ALARM_MSG_HANDLE h) {
        h.abLogEnable = true;
        h.abAlarmOutEn = true;
        h.bLogEnable = true;
        h.nRecordLatch = 10;
        h.nAlarmOutLatch = 10;
        h.nEventLatch = 5;
    }

    private static void fullDays(CFG_TIME_SECTION[][] days) {
        for (CFG_TIME_SECTION[] day : days) {
            day[0].dwRecordMask = 1;
            day[0].nEndHour = 23;
            day[0].nEndMin = 59;
            day[0].nEndSec = 59;
        }
    }

    // ---- records: every channel records in SEGMENT_MS files since recordingSince; every third
    // file holds a motion event, every hour starts with a snapshot ----

    static final class Record {
        final int channel;
        final long start;
        final long end;
        final boolean picture;
        final boolean motion;

        Record(int channel, long start, long end, boolean picture, boolean motion) {
            this.channel = channel;
            this.start = start;
            this.end = end;
            this.picture = picture;
            this.motion = motion;
        }

        int sizeKb() {
            return picture ? 1 : (int) ((end - start) / 1000 + 1) * Stream.FRAME_BYTES / 1024;
        }

        String path() {
            return String.format(java.util.Locale.ROOT, "/mnt/sd/%d/%d.%s", channel, start / 1000,
                                 picture ? "jpg" : "dav");
        }
    }

    /** Records of a channel (all when channel < 0) between two times, oldest first. */
    List<Record> records(int channel, long from, long to, boolean pictures) {
        List<Record> list = new ArrayList<>();
        long end = Math.min(to, now());
        long step = pictures ? 2 * SEGMENT_MS : SEGMENT_MS;
        long first = Math.max(recordingSince, recordingSince + (from - recordingSince) / step * step);
        for (long t = first; t <= end; t += step) {
            long segEnd = pictures ? t : Math.min(t + step - 1000, now());
            if (segEnd < from)
                continue;
            long n = (t - recordingSince) / step;
            for (int c = 0; c < channels; c++)
                if (channel < 0 || channel == c)
                    list.add(new Record(c, t, segEnd, pictures, !pictures && n % 3 == 1));
        }
        return list;
    }

    static long millis(NET_TIME t) {
        return new GregorianCalendar(t.dwYear, t.dwMonth - 1, t.dwDay, t.dwHour, t.dwMinute,
                                     t.dwSecond).getTimeInMillis();
    }

    static void time(long millis, NET_TIME t) {
        Calendar c = new GregorianCalendar();
        c.setTimeInMillis(millis);
        t.dwYear = c.get(Calendar.YEAR);
        t.dwMonth = c.get(Calendar.MONTH) + 1;
        t.dwDay = c.get(Calendar.DAY_OF_MONTH);
        t.dwHour = c.get(Calendar.HOUR_OF_DAY);
        t.dwMinute = c.get(Calendar.MINUTE);
        t.dwSecond = c.get(Calendar.SECOND);
    }
}
