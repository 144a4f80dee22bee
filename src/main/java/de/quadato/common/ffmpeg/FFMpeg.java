/*
 * Remuxes a media file into MP4 through the mobile-ffmpeg library, copying the video stream and
 * either copying or re-encoding the audio. Each factory builds a ConvertProcessImplementation,
 * whose constructor assembles the argument array and at once starts FFmpeg.execute on another
 * thread via Async.Start. If construction throws, the factory returns null. The worker thread
 * completes the token with set() on success or cancel() on failure. Callers block in await or
 * waitForResult, which dispose the process afterwards.
 */
package de.quadato.common.ffmpeg;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.FFmpegExecution;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.CancellationToken;
import de.quadato.common.util.FileSystemUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;

import java.io.File;

public class FFMpeg {

    public static final String TAG = FFMpeg.class.getSimpleName();

    /**
     * Requests AAC audio; returns null if construction throws, as it does for a null source.
     */
    @Nullable
    public static ConvertProcess ConvertVideoFile(final File pSource)
    {
        ConvertProcess ret = null;
        try
        {
            ret = new ConvertProcessImplementation(pSource, null, "aac");
        }
        catch(Exception pE)
        {
            pE.getStackTrace();
        }

        return ret;
    }
    /**
     * Passes no codec, so the audio is copied. Construction failures are logged and yield null.
     */
    @Nullable
    public static ConvertProcess ConvertVideoFile(final File pSource, @Nullable final File pDestination)
    {
        ConvertProcess ret = null;
        try
        {
            ret = new ConvertProcessImplementation(pSource, pDestination, null);
        }
        catch(Exception pE)
        {
            Log.e(TAG, "could not create convert process", pE);
        }

        return ret;
    }
    /**
     * True selects AAC; false passes null, so the audio is copied.
     */
    public static ConvertProcess ConvertVideoFile(File pSource, @Nullable final File pDestination, boolean pIncludeAudio)
    {
        ConvertProcess ret = null;
        try
        {
            ret = new ConvertProcessImplementation(pSource, pDestination, pIncludeAudio ? "aac" : null);
        }
        catch(Exception pE)
        {
            pE.getStackTrace();
        }

        return ret;
    }
    @Nullable
    public static ConvertProcess ConvertVideoFile(File pSource, boolean pIncludeAudio)
    {
        ConvertProcess ret = null;
        try
        {
            ret = new ConvertProcessImplementation(pSource, null, pIncludeAudio ? "aac" : null);
        }
        catch(Exception pE)
        {
            pE.getStackTrace();
        }

        return ret;
    }

    /**
     * CancellationToken whose completion reports the outcome of one ffmpeg run; succeeded is
     * written by the worker thread in start and again by await.
     */
    public static class ConvertProcessImplementation extends CancellationToken implements ConvertProcess
    {
        public final File     sourceFile;
        public final File     destinationFile;
        public final String[] ffmpegArgs;

        public boolean succeeded;

        public ConvertProcessImplementation(final File pSource, final File pDestination,
                                            @Nullable final String pAudioCodec)
        {
            // A null source is rejected before any output file is created or any work is started.
            if(pSource == null)
                throw new IllegalArgumentException("input is null");

            // Without a destination, the output goes to a file from FileSystemUtil.CreateFile
            // named output.mp4.
            if(pDestination == null) destinationFile = FileSystemUtil.CreateFile(-1, "output.mp4");
            else                     destinationFile = pDestination;

            // A null codec becomes "copy", with the source audio passed through.
            final String audioCodec = MiscUtil.GetValueOrDefault(pAudioCodec, "copy");
            sourceFile = pSource;
            ffmpegArgs = new String[]{
                    /* overwrites existing file */
                    "-y",
                    /* input file path */
                    "-i", sourceFile.getPath(),
                    /* selects video channel of input file.
                       If this does not exist, the encoding will be aborted */
                    "-map", "0:v",
                    /* optionally selects audio channel of input file.
                       If this does not exist, the encoding will not be aborted*/
                    "-map", "0:a?",
                    /* copies the video stream without re-encoding */
                    "-vcodec", "copy",
                    /* converts audio by using delivered audio-codec. If audio-codec is null atm, the audio
                       channel is just copied */
                    "-acodec", audioCodec,
                    /* sets the faststart flag */
                    "-movflags", "+faststart",
                    /* sets format to mp4 */
                    "-f", "mp4",
                    /* max size of queue for muxing */
                    "-max_muxing_queue_size", "4000",
                    /* sets added output file path */
                    destinationFile.getPath()};

            // Debuggable builds log the full command line.
            if(ApplicationContextProvider.IsDebugable())
                Log.v(TAG, "invoking: ffmpeg " + StringUtil.Join(" ", ffmpegArgs));

            // Started last, after every final field is assigned, because start reads ffmpegArgs on
            // the async thread; the conversion is already running when the factory returns.
            Async.Start(this::start);
        }

        /**
         * True when any execution listed by FFmpeg.listExecutions reports id 0; dispose uses this
         * to decide whether to cancel.
         */
        public static boolean hasActiveExecution()
        {
            for(final FFmpegExecution execution : FFmpeg.listExecutions())
                if(execution.getExecutionId() == 0L)
                    return true;

            return false;
        }

        /**
         * Only an InterruptedException triggers another wait, using the remaining time: a 1000 ms
         * timeout interrupted after 300 ms waits about 700 ms more. A false return from waitOne
         * ends the loop at once. The process is disposed in every case before the last exception,
         * if any, is rethrown.
         */
        public final boolean waitForResult(final int pTimeoutMilliseconds) throws Exception
        {
            final long timeout = System.currentTimeMillis() + pTimeoutMilliseconds;
            boolean success = false;
            long waitTime = pTimeoutMilliseconds;
            Exception e;
            do
            {
                e = null;
                try  { success = waitOne(waitTime); if(success) break; }
                catch(Exception pException) { e = pException; }

                waitTime = timeout - System.currentTimeMillis();
            }
            while(e instanceof InterruptedException && waitTime > 0 && !isCanceled());

            dispose();
            if(e != null) throw e;

            return success;
        }
        /**
         * Runs ffmpeg synchronously on the Async thread. On success it records the flag and
         * completes the token with set(). The cancel return code only disposes. Any other code
         * prints ffmpeg's last output in debuggable builds and cancels, which leaves succeeded
         * false.
         */
        public final void start()
        {
            int retVal = FFmpeg.execute(ffmpegArgs);
            if(retVal == Config.RETURN_CODE_SUCCESS)
            {
                succeeded = true;
                set();
            }
            else if(retVal == Config.RETURN_CODE_CANCEL)
            {
                dispose();
            }
            else
            {
                if(ApplicationContextProvider.IsDebugable())
                    Config.printLastCommandOutput(Log.INFO);

                cancel();
            }
        }
        /**
         * Blocks up to 200 * 700 = 140000 ms, about 140 seconds; any Throwable from the wait is
         * printed and counts as failure.
         */
        @Override public boolean await()
        {
            try
            {
                succeeded = waitForResult(200 * 700);
            }
            catch(Throwable pThrowable)
            {
                pThrowable.printStackTrace();
                succeeded = false;
            }

            return succeeded;
        }
        /**
         * Stops the running ffmpeg command before marking the token canceled.
         */
        @Override public void cancel()
        {
            FFmpeg.cancel();
            super.cancel();
        }
        /**
         * Cancels ffmpeg only while hasActiveExecution reports one, then releases the token.
         */
        @Override public void dispose()
        {
            if(hasActiveExecution())
                FFmpeg.cancel();

            super.dispose();
        }
        @Override public boolean wasSuccessFul() { return succeeded; }
        @NonNull
        @Override public File getSourceFile() { return sourceFile; }
        @NonNull
        @Override public File getDestinationFile() { return destinationFile; }
    }

}
