/*
 * Stand-in for com.arthenica.mobileffmpeg.ExecuteCallback (mobile-ffmpeg), which no registry here
 * serves: told how an asynchronous FFmpeg run ended.
 */
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
