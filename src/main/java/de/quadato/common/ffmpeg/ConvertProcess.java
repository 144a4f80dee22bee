/*
 * Contract for a running file conversion. It combines the cancel-token, await and cancel
 * interfaces with a success query and the source and destination files.
 */
package de.quadato.common.ffmpeg;

import androidx.annotation.NonNull;

import de.quadato.common.threading.Awaitable;
import de.quadato.common.threading.ICancelable;
import de.quadato.common.threading.ICancelableToken;

import java.io.File;

public interface ConvertProcess extends ICancelableToken, Awaitable, ICancelable
{
    boolean wasSuccessFul();

    @NonNull
    File getSourceFile();

    @NonNull
    File getDestinationFile();
}
