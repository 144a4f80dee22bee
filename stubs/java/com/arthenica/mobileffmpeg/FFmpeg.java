/*
 * Stand-in for com.arthenica.mobileffmpeg.FFmpeg (mobile-ffmpeg), which no registry here serves.
 * Hands each command on to the ffmpeg program (Debian's ffmpeg package; another one through the
 * system property "ffmpeg.program"), in a process of its own: execute waits for it, executeAsync
 * runs it on a thread and reports to the callback. A cancelled run returns RETURN_CODE_CANCEL.
 * Synchronous runs are listed with id 0, asynchronous ones with ids from 3000 up.
 */
package com.arthenica.mobileffmpeg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {
    private static final long SYNC_EXECUTION_ID = 0L;
    private static final AtomicLong nextExecutionId = new AtomicLong(3000);
    private static final List<FFmpegExecution> executions = new CopyOnWriteArrayList<>();

    private FFmpeg() { }

    /** Runs ffmpeg with the given arguments and waits for its return code. */
    public static int execute(String[] arguments) {
        return run(new FFmpegExecution(SYNC_EXECUTION_ID, arguments), arguments);
    }

    /** Runs ffmpeg on a thread of its own; the callback gets the return code. Returns the execution id. */
    public static long executeAsync(final String[] arguments, final ExecuteCallback callback) {
        final long id = nextExecutionId.getAndIncrement();
        final FFmpegExecution execution = new FFmpegExecution(id, arguments);
        final Thread thread = new Thread(() -> {
            final int rc = run(execution, arguments);
            if (callback != null) callback.apply(id, rc);
        }, "ffmpeg-" + id);
        thread.setDaemon(true);
        executions.add(execution);
        thread.start();
        return id;
    }

    /** Stops the synchronous run. */
    public static void cancel() {
        cancel(SYNC_EXECUTION_ID);
    }

    /** Stops the run with this id. */
    public static void cancel(long executionId) {
        for (FFmpegExecution execution : executions) {
            if (execution.getExecutionId() == executionId) {
                execution.cancelled = true;
                final Process p = execution.process;
                if (p != null) p.destroy();
            }
        }
    }

    /** The runs that have not ended yet. */
    public static List<FFmpegExecution> listExecutions() {
        return new ArrayList<>(executions);
    }

    private static int run(FFmpegExecution execution, String[] arguments) {
        if (!executions.contains(execution)) executions.add(execution);
        try {
            final List<String> command = new ArrayList<>();
            command.add(System.getProperty("ffmpeg.program", "ffmpeg"));
            command.add("-nostdin");
            for (String a : arguments) command.add(a);
            final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            execution.process = process;
            if (execution.cancelled) process.destroy();
            final String output = readAll(process.getInputStream());
            final int rc = process.waitFor();
            Config.setLastCommandOutput(output);
            return execution.cancelled ? Config.RETURN_CODE_CANCEL : rc;
        } catch (IOException e) {
            // destroying a cancelled process closes its output stream under the reader
            Config.setLastCommandOutput(String.valueOf(e));
            return execution.cancelled ? Config.RETURN_CODE_CANCEL : 1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            final Process p = execution.process;
            if (p != null) p.destroy();
            return Config.RETURN_CODE_CANCEL;
        } finally {
            executions.remove(execution);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }
}
