/*
 * Stores named byte arrays as files in the app's no-backup directory, or the files directory
 * before Lollipop, optionally inside a subfolder. Each name becomes a filename through
 * GetUniqueId, which calls UrlPathEncoder.encodePath. Reads take the read lock, while writes,
 * deletes and clearing take the write lock of one shared ReentrantReadWriteLock, and the public
 * calls hand that work to Async.EnsureAsync. Iteration lists the directory once and returns
 * entries that load their bytes lazily under the same read lock.
 */
package de.quadato.common.types.cache;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.threading.Async;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.UrlPathEncoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FileCache implements Cache, Iterable<FileCache.FileCacheEntry> {

    /**
     * Fixed at construction; it is created in the background by ensureDirectory and created again
     * by writeFile when missing.
     */
    public final File directory;
    public final String prefix;
    /**
     * Both locks come from one ReentrantReadWriteLock, so readers can run together but a writer
     * excludes them all; entries and iterators share this read lock.
     */
    public final ReentrantReadWriteLock.ReadLock readLock;
    public final ReentrantReadWriteLock.WriteLock writeLock;

    public FileCache(Context ctx, @Nullable String _subfolder) {
        ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
        this.readLock = readWriteLock.readLock();
        this.writeLock = readWriteLock.writeLock();
        if (ctx == null) {
            throw new IllegalArgumentException("context is null");
        } else {
            this.prefix = _subfolder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.directory = _subfolder == null ? ctx.getNoBackupFilesDir() : new File(ctx.getNoBackupFilesDir(), _subfolder);
            } else {
                this.directory = _subfolder == null ? ctx.getFilesDir() : new File(ctx.getFilesDir(), _subfolder);
            }
            // Directory creation is handed to Async.Start; writeFile also creates the directory,
            // so a put issued before this finishes still has a place to write.
            Async.Start(this::ensureDirectory);
        }
    }

    private void clearDirectory() {
        writeLock.lock();
        try {
            // Deletes only direct children; File.delete leaves non-empty subdirectories in place,
            // and the directory itself is removed only once it is empty. A later put creates it
            // again via mkdirs.
            if (directory != null) {
                File[] files = directory.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f != null && f.exists()) {
                            f.delete();
                        }
                    }
                }
                directory.delete();
            }
        } finally {
            writeLock.unlock();
        }
    }

    private void ensureDirectory() {
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // Checked after mkdirs because mkdirs can fail or a plain file may already occupy the
        // path; either case throws.
        if (!(directory.isDirectory() && directory.exists())) {
            throw new RuntimeException("Creating filecache failed!");
        }
    }

    @Nullable
    public final File getFile(String name) {
        // A null id means the name has no file, and every caller then skips its operation.
        String filename = GetUniqueId(name);
        if (filename != null) {
            return new File(directory, filename);
        } else {
            return null;
        }
    }

    @Nullable
    public byte[] get(String name) {
        if (name == null) {
            throw new IllegalArgumentException("name is null");
        } else {
            // The one-element array lets the lambda hand the bytes back. data[0] is read right
            // after EnsureAsync returns, so it only holds the contents if readFile has finished by
            // then. An empty name or a missing file gives null.
            final byte[][] data = {null};
            if (!name.isEmpty())
                Async.EnsureAsync(() -> readFile(name, data));
            return data[0];
        }
    }

    public void put(String name, byte[] data) {
        if (name == null) {
            throw new IllegalArgumentException("name is null");
        }

        if (data == null) {
            throw new IllegalArgumentException("data is null");
        }

        // Nothing is returned and write errors are only printed, so callers cannot tell whether
        // the put succeeded.
        Async.EnsureAsync(() -> writeFile(name, data));
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void writeFile(String name, byte[] data) {
        writeLock.lock();
        try {
            // Creates the directory again if clear() removed it or ensureDirectory has not run
            // yet.
            if (!directory.exists() || !directory.isDirectory()) {
                directory.mkdirs();
            }
            File file = getFile(name);
            if (file != null) {
                FileOutputStream stream = null;
                try {
                    // Append is false, so an existing file for the same name is overwritten.
                    stream = new FileOutputStream(file, false);
                    stream.write(data);
                    stream.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            //Nothing we can do here
                        }
                    }
                }
            }
        } finally {
            writeLock.unlock();
        }
    }

    @SuppressWarnings({"ResultOfMethodCallIgnored", "SameParameterValue"})
    private void readFile(String name, byte[][] data) {
        readLock.lock();
        try {
            File file = getFile(name);
            if (file != null && file.exists()) {
                FileInputStream stream = null;
                try {
                    stream = new FileInputStream(file);

                    // The buffer is sized to the file length, and the loop repeats because read
                    // may return fewer bytes than asked, e.g. a 10000-byte file might arrive as
                    // 8192 and then 1808 bytes.
                    int fileLength = (int) file.length();
                    data[0] = new byte[fileLength];
                    int offset = 0;
                    do {
                        offset += stream.read(data[0], offset, fileLength - offset);
                    } while (offset < fileLength);
                } catch (IOException e) {
                    if (ApplicationContextProvider.IsDebugable()) {
                        e.printStackTrace();
                    }
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            //Nothing we can do here
                        }
                    }
                }
            }
        } finally {
            readLock.unlock();
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void deleteFile(String name) {
        writeLock.lock();
        try {
            // Skips the lookup when the directory is gone, e.g. after clear().
            if (directory.exists() && directory.isDirectory()) {
                File file = getFile(name);
                if (file != null) {
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        } finally {
            writeLock.unlock();
        }
    }

    public void remove(String name) {
        // Null or empty names are ignored, as in get, which never reads for an empty name.
        if (!(StringUtil.IsNullOrEmpty(name))) {
            Async.EnsureAsync(() -> deleteFile(name));
        }
    }

    @Override
    public String GetUniqueId(String name) {
        // get, put and remove reach the same file only because each passes the name through this
        // one mapping.
        return UrlPathEncoder.encodePath(this, name);
    }

    public void clear() {
        // Runs under the write lock, so it waits for reads in progress and holds off new ones
        // until all files are gone.
        Async.EnsureAsync(this::clearDirectory);
    }

    @Nullable
    public String getPrefix() {
        return this.prefix;
    }

    @NonNull
    @Override
    public Iterator<FileCacheEntry> iterator() {
        // Each call lists the directory again; files added later are not seen, and files removed
        // later give entries whose getData returns null.
        return new FileCacheEntryIterator(directory, readLock);
    }

    /**
     * One cached file whose bytes are read on the first getData call and then kept in data.
     */
    static public class FileCacheEntry {

        public final File file;
        public final ReentrantReadWriteLock.ReadLock readLock;
        public byte[] data;

        public FileCacheEntry(@NonNull final File file, ReentrantReadWriteLock.ReadLock readLock) {
            this.readLock = readLock;
            this.file = file;
        }

        /**
         * Same read loop as readFile, but on IOException data[0] is reset to null so a partly
         * filled buffer is never kept.
         */
        private void loadData(byte[][] data) {
            readLock.lock();
            try {

                FileInputStream stream = null;
                try {
                    stream = new FileInputStream(file);

                    int fileLength = (int) file.length();
                    data[0] = new byte[fileLength];
                    int offset = 0;
                    do {
                        offset += stream.read(data[0], offset, fileLength - offset);
                    } while (offset < fileLength);
                } catch (IOException e) {
                    data[0] = null;
                    if (ApplicationContextProvider.IsDebugable()) {
                        e.printStackTrace();
                    }
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            //Nothing we can do here
                        }
                    }
                }
            } finally {
                readLock.unlock();
            }
        }

        @Nullable
        public byte[] getData() {
            // Loads only when nothing is cached and the file exists; a failed load leaves data
            // null, so the next call tries again.
            if (data == null && file.exists()) {
                final byte[][] _data = {null};
                Async.EnsureAsync(() -> loadData(_data));
                data = _data[0];
            }
            return data;
        }

        @NonNull
        public String getFilename() {
            return file.getName();
        }

        @NonNull
        @Override
        public String toString() {
            return file.getName();
        }
    }

    /**
     * Walks the listing taken in the constructor, with index pointing at the last returned file.
     * For three files lastIndex is 2, hasNext is true at index -1, 0 and 1, and next returns files
     * 0, 1 and 2.
     */
    public static class FileCacheEntryIterator implements Iterator<FileCacheEntry> {

        public final File[] files;
        public final ReentrantReadWriteLock.ReadLock readLock;
        public final int lastIndex;
        public int index = -1;

        public FileCacheEntryIterator(@NonNull File directory, ReentrantReadWriteLock.ReadLock readLock) {
            super();
            this.readLock = readLock;
            this.files = directory.listFiles();
            if (files != null) {
                this.lastIndex = files.length - 1;
            } else {
                // no listing available: iterate over nothing
                this.lastIndex = -1;
            }
        }

        @Override
        public FileCacheEntry next() {
            // Increments first, so the first call returns files[0]; callers check hasNext before
            // each call.
            return new FileCacheEntry(files[++index], readLock);
        }

        @Override
        public boolean hasNext() {
            return index < lastIndex;
        }

        @NonNull
        @Override
        public String toString() {
            // Shows how many entries have been returned, e.g. after two next calls on three files:
            // FileCacheEntryIterator, 2 of 3.
            return String.format(Locale.ROOT, this.getClass().getSimpleName() + ", %d of %d", index + 1, files == null ? 0 : files.length);
        }
    }
}
