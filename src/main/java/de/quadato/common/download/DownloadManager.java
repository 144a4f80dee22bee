/*
 * Keeps a lazily created singleton that creates, tracks, stops and cleans up downloads. All
 * downloads live in one concurrent list guarded by a shared lock object. Creation, removal and
 * stopping all go through that lock, and downloads are matched by their local file name or by
 * identity.
 */
package de.quadato.common.download;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.collections.concurrency.ConcurrentArrayList;
import de.quadato.common.collections.concurrency.Lockable;
import de.quadato.common.collections.concurrency.SyncObj;
import de.quadato.common.util.CollectionsUtil;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public abstract class DownloadManager implements Lockable {

    public static final String TAG = "DownloadManager";

    public static DownloadManager instance;

    /**
     * Synchronized so that concurrent first calls create only one manager.
     */
    public static synchronized DownloadManager GetInstance() {

        if (instance == null) {

            instance = new DownloadManagerImplementation();
        }

        return instance;
    }

    public static Download Create(String filename) {

        return GetInstance().create(filename);
    }

    public static Download Create(int device, String filename) {

        return GetInstance().create(device, filename);
    }

    public static Download Stop(String url) {

        if (url == null) {

            return null;
        }

        String name = url.substring(url.lastIndexOf('/') + 1);

        for (DownloadImplementation download : GetInstance().downloads) {

            File file = download == null ? null : download.getFile();

            if (file != null && file.getName().equals(name)) {

                download.stopThread();
                return download;
            }
        }

        return null;
    }

    public static List<Download> GetDownloads() {

        return CollectionsUtil.GetReadOnlyList(GetInstance().getDownloadControllers());
    }

    public final SyncObj lock = new SyncObject();

    public final ConcurrentArrayList<DownloadImplementation> downloads = new ConcurrentArrayList<>();

    @Override
    public final SyncObj getSynchronizingObject() {

        return lock;
    }

    public abstract void stopAllDownloads();

    /**
     * Returns null instead of throwing when the download cannot be built, for example for a null
     * file name, and nothing is added to the list.
     */
    public final DownloadController create(String url) {

        synchronized (lock) {

            DownloadImplementation download;

            try {

                download = new DownloadImplementation(url);

            } catch (Throwable e) {

                e.printStackTrace();
                return null;
            }

            downloads.add(download);

            return download;
        }
    }

    public final DownloadController create(int device, String url) {

        synchronized (lock) {

            DownloadImplementation download;

            try {

                download = new DownloadImplementation(device, url);

            } catch (Throwable e) {

                e.printStackTrace();
                return null;
            }

            downloads.add(download);

            return download;
        }
    }

    /**
     * Returns true only for the call that actually removed the download, which stopAllDownloads
     * relies on to stop each one only once.
     */
    public boolean remove(Download download) {

        synchronized (lock) {

            return downloads.remove(download);
        }
    }

    public final List<DownloadController> getDownloadControllers() {

        return CollectionsUtil.GetReadOnlyList(downloads);
    }

    /**
     * Clears each callback before stopping so no progress reaches the UI during teardown, then
     * tries to delete every download's file, including those of completed downloads.
     */
    @Override
    public void finalize() throws Throwable {

        synchronized (lock) {

            for (DownloadImplementation download : downloads) {

                if (download == null) {

                    continue;
                }

                download.setCallback(null);
                download.stopThread();

                File file = download.getFile();

                if (file == null) {

                    continue;
                }

                // The delete is tried once; a file that cannot be deleted is left behind.
                if (file.exists()) {

                    try {

                        if (!file.delete() && ApplicationContextProvider.IsDebugable()) {

                            new StringBuilder().append("Unable to delete: ").append(file.getAbsolutePath());
                        }

                    } catch (Throwable e) {

                        e.printStackTrace();
                    }
                }
            }

            downloads.clear();
        }

        super.finalize();
    }

    /**
     * The private constructor means only DownloadManager creates the lock object.
     */
    public static class SyncObject implements SyncObj, Serializable {

        private SyncObject() {
        }
    }

    public static class DownloadManagerImplementation extends DownloadManager {

        @Override
        public void stopAllDownloads() {

            // Stops and removes every download. Only incomplete downloads have their files
            // deleted, so finished files are kept.
            synchronized (getSynchronizingObject()) {

                for (Object item : CollectionsUtil.Cast(DownloadManager.GetInstance().getDownloadControllers())) {

                    DownloadImplementation download = (DownloadImplementation) item;

                    if (download == null) {

                        continue;
                    }

                    // Removing before stopping means a download already removed elsewhere is not
                    // stopped a second time here.
                    if (remove(download)) {

                        download.stopThread();

                        if (!download.isComplete()) {

                            try {

                                File file = download.getFile();

                                if (file == null) {

                                    continue;
                                }

                                if (!file.delete() && ApplicationContextProvider.IsDebugable()) {

                                    new StringBuilder().append("Unable to delete: ").append(file.getAbsolutePath());
                                }

                            } catch (Throwable e) {

                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Extends Download with thread control, so the manager can stop downloads and check whether
     * they are running.
     */
    public interface DownloadController extends Download {

        boolean isRunning();

        void stopThread();
    }
}
