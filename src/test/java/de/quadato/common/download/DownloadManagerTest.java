/*
 * Checks that finalizing a download manager returns even when a download's file cannot be deleted.
 * The test makes that file a non-empty directory and runs finalize on its own daemon thread. It
 * fails if that thread is still alive after five seconds. The finally block then empties and
 * removes the directory and joins again, so a finalizer that is still looping can end.
 */
package de.quadato.common.download;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The manager's clean-up when it is finalized. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @Test
    public void finalizeReturnsWhenADownloadsFileCannotBeDeleted() throws Exception {
        DownloadManager manager = new DownloadManager.DownloadManagerImplementation();
        Download download = manager.create("undeletable.bin");
        assertNotNull(download);
        // A directory that is not empty is a file that delete() refuses.
        File file = download.getFile();
        File inside = new File(file, "inside");
        // The file must not exist yet, so the directory made next is the only thing keeping
        // delete() from succeeding.
        assertFalse(file.exists());
        file.mkdirs();
        inside.createNewFile();

        Thread finalizer = new Thread(() -> {
            try {
                manager.finalize();
            } catch (Throwable ignored) {
            }
        });
        // As a daemon, a finalizer that never returns cannot keep the JVM alive after the test
        // ends.
        finalizer.setDaemon(true);
        try {
            finalizer.start();
            finalizer.join(5000);
            assertFalse("finalize still running", finalizer.isAlive());
        } finally {
            inside.delete();
            file.delete();
            finalizer.join(5000);
        }
    }
}
