/*
 * Helpers for P2P file transfers that dispatch on whether a transfer is an upload or a download.
 * getCallback finds the callback of either kind. failTransfer uses that callback to report an
 * error and then hands the transfer to FileTransferManager.releaseEvent. setTransferTarget stores
 * a result string by kind, and the remaining methods delegate to FileTransferManager or compare
 * transfers.
 */
package de.quadato.lupusec;

import androidx.annotation.Nullable;

import de.quadato.common.p2p.FileDownload;
import de.quadato.common.p2p.FileTransfer;
import de.quadato.common.p2p.FileTransferCallback;
import de.quadato.common.p2p.FileTransferManager;
import de.quadato.common.p2p.FileUpload;

public final class FileTransferUtils {
    @Nullable
    public static FileTransferCallback getCallback(FileTransfer fileTransfer) {
        // Returns null for a null transfer or for one that is neither an upload nor a download.
        if (fileTransfer instanceof FileUpload) {
            return ((FileUpload) fileTransfer).getFileTransferCallback();
        }
        if (fileTransfer instanceof FileDownload) {
            return ((FileDownload) fileTransfer).getFileTransferCallback();
        }
        return null;
    }

    public static void failTransfer(FileTransfer fileTransfer, Exception exc) {
        FileTransferCallback callback = getCallback(fileTransfer);
        // releaseEvent runs even when no callback exists, and after onError when one does.
        if (callback != null) {
            callback.onError(fileTransfer, exc);
        }
        FileTransferManager.releaseEvent(fileTransfer);
    }

    public static void setTransferTarget(FileTransfer fileTransfer, String str) {
        // Uploads take the string through setResult, downloads through setResultIfUnset; any other
        // kind is left unchanged.
        if (fileTransfer instanceof FileUpload) {
            ((FileUpload) fileTransfer).setResult(str);
        } else if (fileTransfer instanceof FileDownload) {
            ((FileDownload) fileTransfer).setResultIfUnset(str);
        }
    }

    public static void startTransfer(FileTransfer fileTransfer) {
        FileTransferManager.cancelTransfer(fileTransfer);
    }

    public static boolean isSameTransferPair(FileTransfer fileTransferA, FileTransfer fileTransferB, FileTransfer fileTransferC) {
        return isSameTransfer(fileTransferB, fileTransferC);
    }

    public static boolean isSameTransferObjects(FileTransfer fileTransferA, Object fileTransferB, Object fileTransferC) {
        return fileTransferA.equals((FileTransfer) fileTransferB, (FileTransfer) fileTransferC);
    }

    public static void retryTransfer(FileTransfer fileTransfer) {
        FileTransferManager.Retry(fileTransfer);
    }

    public static boolean isSameTransfer(FileTransfer fileTransferA, FileTransfer fileTransferB) {
        // Two nulls are equal; a null first transfer never matches a non-null second one.
        return fileTransferA == null && fileTransferB == null || (fileTransferA != null && fileTransferA.equals(fileTransferB));
    }
}
