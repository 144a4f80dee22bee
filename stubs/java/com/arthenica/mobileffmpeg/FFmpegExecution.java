/*
 * Stand-in for com.arthenica.mobileffmpeg.FFmpegExecution (mobile-ffmpeg), which no registry here
 * serves: one running ffmpeg program, as FFmpeg.listExecutions lists it.
 */
package com.arthenica.mobileffmpeg;

import java.util.Date;

public class FFmpegExecution {
    private final long executionId;
    private final String[] arguments;
    private final Date startTime = new Date();
    volatile Process process;
    volatile boolean cancelled;

    FFmpegExecution(long executionId, String[] arguments) {
        this.executionId = executionId;
        this.arguments = arguments;
    }

    public long getExecutionId() {
        return executionId;
    }

    public String getCommand() {
        return String.join(" ", arguments);
    }

    public Date getStartTime() {
        return startTime;
    }
}
