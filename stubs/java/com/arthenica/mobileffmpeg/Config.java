/*
 * Stand-in for com.arthenica.mobileffmpeg.Config (mobile-ffmpeg), which no registry here serves:
 * the return codes of an FFmpeg run and the output of the last one.
 */
package com.arthenica.mobileffmpeg;

import android.util.Log;

public class Config {
    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;
    public static final String TAG = "mobile-ffmpeg";

    private static volatile String lastCommandOutput = "";

    private Config() { }

    static void setLastCommandOutput(String output) {
        lastCommandOutput = output != null ? output : "";
    }

    public static String getLastCommandOutput() {
        return lastCommandOutput;
    }

    /** Writes the output of the last run to the log at the given priority, line by line. */
    public static void printLastCommandOutput(int logPriority) {
        for (String line : lastCommandOutput.split("\n")) {
            Log.println(logPriority, TAG, line);
        }
    }
}
