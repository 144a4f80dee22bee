/*
 * Stores byte arrays as files under the application cache directory and reads them back, keeping
 * the top-level files within a 5 MiB budget. cacheData and retrieveData create the static instance
 * lazily. The constructor publishes itself as instance only when the directory exists or can be
 * created, so both methods check instance again afterwards and give up if it is still null. Before
 * each write, cacheData enforces the budget by deleting files ordered by modification time or by
 * size, as the static preferDate flag selects.
 */
package de.quadato.common.types;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.collections.Comparators;
import de.quadato.common.collections.SortedMap;
import de.quadato.common.collections.concurrency.ConcurrentDoubleLinkedHashMap;
import de.quadato.common.util.FileSystemUtil;
import de.quadato.common.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

public final class CacheManager {
    public static final String TAG = "CacheManager";
    public static CacheManager instance;
    public final Map<String, File> entries = new ConcurrentDoubleLinkedHashMap<>();
    public final File cacheDir;
    /**
     * Selects the trimming strategy in cacheData: true trims by modification time, false by file
     * size.
     */
    public static boolean preferDate = true;

    public static boolean isDatePrefered() {
        return preferDate;
    }

    public static void setPreferDate(boolean preferDate) {
        CacheManager.preferDate = preferDate;
    }

    /**
     * cacheSize is the number of bytes to free, not a target size. Files are deleted one after
     * another, with each length added before deletion, until the sum reaches cacheSize. Files are
     * sorted oldest first and stored under their sorted position; reverse starts from the oldest,
     * otherwise deletion starts from the most recently modified.
     */
    public static void trimByModifiedTime(File dir, long cacheSize, boolean reverse) {
        File[] files = dir.listFiles();

        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        final SortedMap<Long, File> cacheFiles = new SortedMap<>(Comparators.LongComparator);
        for (int i = 0; i < files.length; i++) {
            cacheFiles.put((long) i, files[i]);
        }

        long dirSize = 0;

        if (reverse) {
            for (int i = 0; i < cacheFiles.size(); i++) {
                File file = cacheFiles.getValueAt(i);
                dirSize += file.length();

                file.delete();

                if (dirSize >= cacheSize) {
                    break;
                }
            }
        } else {
            for (int i = cacheFiles.size() - 1; i >= 0; i--) {
                File file = cacheFiles.getValueAt(i);
                dirSize += file.length();

                file.delete();

                if (dirSize >= cacheSize) {
                    break;
                }
            }
        }
    }

    /**
     * Works like trimByModifiedTime but orders files by length, smallest first; reverse deletes
     * the smallest files first, otherwise the largest.
     */
    public static void trimBySize(File dir, long cacheSize, boolean reverse) {
        File[] files = dir.listFiles();

        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.length(), b.length());
            }
        });
        final SortedMap<Long, File> cacheFiles = new SortedMap<>(Comparators.LongComparator);
        for (int i = 0; i < files.length; i++) {
            cacheFiles.put((long) i, files[i]);
        }

        long dirSize = 0;

        if (reverse) {
            for (int i = 0; i < cacheFiles.size(); i++) {
                File file = cacheFiles.getValueAt(i);
                dirSize += file.length();

                file.delete();

                if (dirSize >= cacheSize) {
                    break;
                }
            }
        } else {
            for (int i = cacheFiles.size() - 1; i >= 0; i--) {
                File file = cacheFiles.getValueAt(i);
                dirSize += file.length();

                file.delete();

                if (dirSize >= cacheSize) {
                    break;
                }
            }
        }
    }

    /**
     * Sums only regular files directly inside dir; subfolders and their contents are not counted.
     */
    public static long directorySize(File dir) {
        File[] files = dir.listFiles();

        final SortedMap<Long, File> cacheFiles = new SortedMap<>(Comparators.LongComparator);

        long dirSize = 0;

        for (File file : files) {
            if(file.isFile()) {
                long fl = file.length();
                cacheFiles.put(fl, file);
                dirSize += fl;
            }
        }

        return dirSize;
    }

    public CacheManager() {
        cacheDir = new File(FileSystemUtil.GetCacheDir());
        boolean success = false;
        if (cacheDir.exists()) {
            success = true;
        } else {
            try {
                if (cacheDir.mkdirs()) {
                    success = true;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (success) {
            instance = this;
        }
        if (ApplicationContextProvider.IsDebugable()) {
            new StringBuilder().append(TAG).append(": ").append(cacheDir.toString());
        }
    }

    public static void cacheData(byte[] data, String filename) throws IOException {
        if (instance == null)
            new CacheManager();

        File file;
        FileOutputStream fos;

        if (instance == null)
            return;

        if (ApplicationContextProvider.GetContext() == null)
            return;

        // Adds the incoming data to the current size before the check. For example 4.5 MiB on disk
        // plus 1 MiB of data gives 5.5 MiB, which is over the 5,242,880-byte limit, so at least
        // 524,288 bytes are freed before writing.
        long dirSize = directorySize(instance.cacheDir);

        dirSize += data.length;
        if (dirSize > (5 * 1024 * 1024)) {
            if (preferDate) {
                trimByModifiedTime(instance.cacheDir, dirSize - (5 * 1024 * 1024), false);
            } else {
                trimBySize(instance.cacheDir, dirSize - (5 * 1024 * 1024), true);
            }
        }

        // A filename with a slash needs its folder, taken with StringUtil.BeforeLast, to exist.
        // mkdirs returns false for an existing folder, so isDirectory tells that case apart from a
        // failure; a failure ends the call without writing.
        if (filename.contains("/")) {
            File subFolder = new File(instance.cacheDir, StringUtil.BeforeLast(filename, "/"));
            if (!subFolder.mkdirs() && !subFolder.isDirectory()) {
                return;
            }
        }

        file = new File(instance.cacheDir, filename);
        fos = new FileOutputStream(file);
        // The finally block flushes and closes the stream even when write throws, and the
        // exception still propagates.
        try {
            fos.write(data);
        } finally {
            fos.flush();
            fos.close();
        }
    }

    public static byte[] retrieveData(String filename) throws IOException {
        if (instance == null)
            new CacheManager();

        if (instance == null)
            return null;

        byte[] bytes = null;
        File file = new File(instance.cacheDir, filename);
        if (!file.exists())
            return null;

        // The buffer is sized from the file length. The loop repeats because read may deliver
        // fewer bytes than requested, and it stops at end of stream, leaving any unfilled tail as
        // zeros.
        bytes = new byte[(int) file.length()];

        FileInputStream fis = new FileInputStream(file);
        try {
            int off = 0;
            int n;
            while (off < bytes.length && (n = fis.read(bytes, off, bytes.length - off)) > 0) {
                off += n;
            }
        } finally {
            fis.close();
        }

        return bytes;
    }
}
