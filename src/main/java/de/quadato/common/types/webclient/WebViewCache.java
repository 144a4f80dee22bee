/*
 * Caches web resource bytes in two tiers: an in-memory LRU map bounded by a byte budget, and a
 * directory of files on disk for one firmware version. Both tiers key entries by the URL-encoded
 * path of the URL, so the host and query are ignored, and a disk file name equals its memory key.
 * get looks in memory first, then on disk, and copies disk hits into memory. put writes to memory
 * and, unless disk writes were disabled, to the file as well. Each tier guards itself with its own
 * read/write lock, and after dispose get and put do nothing while files on disk stay.
 */
package de.quadato.common.types.webclient;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.types.DisposableClass;
import de.quadato.common.types.ICache;
import de.quadato.common.types.profile.FirmwareVersion;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class WebViewCache extends DisposableClass implements ICache {
    public static final String TAG = WebViewCache.class.getSimpleName();

    /**
     * Counts live instances. Every constructor path raises it through the three-argument
     * constructor, and finalize lowers it, both under the class lock so concurrent updates are not
     * lost.
     */
    public static int instanceCount = 0;
    /**
     * Controls only whether put also writes the file tier; reads and clears still reach the disk.
     */
    public final boolean diskWriteEnabled;
    public MemoryCache memoryCache;
    public FileCache fileCache;

    /**
     * Convenience form with disk writes enabled.
     */
    public WebViewCache(Context context, FirmwareVersion firmwareVersion) {
        this(context, firmwareVersion, false);
    }

    /**
     * When preloadCache is set, copies every non-empty file on disk into memory right after
     * construction.
     */
    public WebViewCache(Context context, FirmwareVersion firmwareVersion, boolean preloadCache, boolean disableLogging) {
        this(context, firmwareVersion, false);
        if (preloadCache) {
            try {
                // Fill the memory cache with everything stored on disk
                for (ICacheEntry cacheEntry : fileCache) {
                    if (cacheEntry != null) {
                        String key = cacheEntry.getKey();
                        byte[] data = cacheEntry.getData();
                        if (data != null && data.length != 0) {
                            // File names are already cache keys, so entries go in through putByKey
                            // rather than put, which would encode them a second time. The memory
                            // limit still applies, so a preload larger than the budget evicts the
                            // earliest loaded entries.
                            this.memoryCache.putByKey(key, data);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure stops preloading but leaves the partly filled cache usable.
                e.printStackTrace();
            }
        }
    }

    public WebViewCache(Context context, FirmwareVersion firmwareVersion, boolean disableDiskWrite) {
        synchronized (WebViewCache.class) {
            instanceCount++;
        }

        if (firmwareVersion == null) {
            throw new IllegalArgumentException("firmwareVersion is null");
        } else {
            // Memory budget is 10485760 bytes, i.e. 10 × 1024 × 1024 = 10 MiB, whatever the heap
            // size.
            this.memoryCache = new MemoryCache(10485760L);
            // Creates or reuses the version's directory and throws if it cannot be made, so
            // construction fails rather than running without a disk tier.
            this.fileCache = new FileCache(context, firmwareVersion);
            this.diskWriteEnabled = !disableDiskWrite;
        }
    }

    public static String toCacheKey(String url) {
        return GetUniqueId(url);
    }

    @Nullable
    public static String GetUniqueId(String url) {
        String retVal = null;
        try {
            retVal = URLEncoder.encode(Uri.parse(url).getPath(), "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }

        return retVal;
    }

    /**
     * Scans the same base directory FileCache uses (no-backup files on API 21 and later, plain
     * files before) and keeps each distinct name that FirmwareVersion.Parse accepts. Any exception
     * ends the scan, and whatever was found so far is returned as a read-only list.
     */
    @NonNull
    @WorkerThread
    public static List<FirmwareVersion> ListCacheVersions(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        } else {
            List<FirmwareVersion> retVal = new ArrayList<>();

            try {
                File datadir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? context.getNoBackupFilesDir() : context.getFilesDir();
                if (datadir.exists()) {
                    File[] files = datadir.listFiles();
                    // A null listing throws here and is swallowed below, which gives an empty
                    // result.
                    Objects.requireNonNull(files);

                    for (File itm :
                            files) {
                        if (itm.isDirectory() || !itm.exists()) {
                            FirmwareVersion itmRet = FirmwareVersion.Parse(itm.getName());
                            // contains relies on FirmwareVersion equality to drop duplicate
                            // versions.
                            if (itmRet != null && !retVal.contains(itmRet)) {
                                retVal.add(itmRet);
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }

            return CollectionsUtil.GetReadOnlyList(retVal);
        }
    }

    /**
     * Opening a cache for the version creates its directory if needed, and clear(true) then
     * deletes the files and the directory. Errors are printed, and the temporary instance is
     * disposed in finally whenever it was created.
     */
    @WorkerThread
    public static void WipeCache(Context context, FirmwareVersion firmware) {
        WebViewCache cache = null;

        try {
            cache = new WebViewCache(context, firmware);
            cache.clear(true);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cache != null) {
                cache.dispose();
            }

        }

    }

    /**
     * With clearDisk false the files stay, so a later get fills memory again from disk.
     */
    public void clear(boolean clearDisk) {
        if (memoryCache != null) {
            memoryCache.clear();
        }
        if (clearDisk && fileCache != null){
            fileCache.clear();
        }
    }

    /**
     * Iterates the memory tier only; walking the entries on disk goes through fileCache.
     */
    @Override
    @NonNull
    public Iterator<ICacheEntry> iterator() {
        return memoryCache.iterator();
    }

    /**
     * The interface form evicts from memory only; the file remains and is reloaded on the next
     * get.
     */
    @Override
    public void clear(String url) {
        clear(url, false);
    }

    public void clear(String url, boolean clearDisk) {
        if (memoryCache != null) {
            this.memoryCache.clear(url);
        }

        if (clearDisk && fileCache != null){
            this.fileCache.clear(url);
        }

    }

    /**
     * A memory hit returns at once. A disk hit is copied into memory, which may evict older
     * entries, before it is returned. Exceptions from either tier are swallowed and reported as a
     * miss, as is any call after dispose.
     */
    @Override
    @AnyThread
    @Nullable
    public byte[] get(String url) {
        if (memoryCache != null){
            try {
                byte[] memBuffer = this.memoryCache.get(url);
                if (memBuffer != null) {
                    return memBuffer;
                }

                byte[] fsBuffer = this.fileCache.get(url);
                if (fsBuffer != null) {
                    this.memoryCache.put(url, fsBuffer);
                    return fsBuffer;
                }
            } catch (Exception ex) {
                ;
            }
        }

        return null;
    }

    /**
     * Memory is written first, and the file only while diskWriteEnabled is true. Nothing happens
     * after dispose, since memoryCache is null then.
     */
    @Override
    public void put(String url, byte[] data) {
        if (memoryCache != null) {
            this.memoryCache.put(url, data);
            if (fileCache != null && this.diskWriteEnabled) {
                this.fileCache.put(url, data);
            }
        }
    }

    @Override
    public void finalize() throws Throwable {
        synchronized (WebViewCache.class) {
            instanceCount--;
        }

        super.finalize();
    }

    @Override
    public void dispose() {
        if (memoryCache != null) {
            memoryCache.dispose();
            memoryCache = null;
        }

        fileCache = null;
        super.dispose();
    }

    /**
     * Stores one file per key in a directory named after the firmware version. get and entry
     * loading share the read lock, while put and both clears take the write lock.
     */
    public static class FileCache extends DisposableClass implements ICache {
        public final File cacheDir;
        public final ReentrantReadWriteLock.ReadLock readLock;
        public final ReentrantReadWriteLock.WriteLock writeLock;

        public FileCache(Context context, FirmwareVersion firmwareVersion) {
            ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
            this.readLock = lock.readLock();
            this.writeLock = lock.writeLock();
            if (context == null) {
                throw new IllegalArgumentException("context is null");
            } else if (firmwareVersion == null) {
                throw new IllegalArgumentException("version is null");
            } else {
                boolean failed = true;
                StrictMode.ThreadPolicy policy = StrictMode.getThreadPolicy();
                // StrictMode is loosened to allow disk reads and writes while the directory is
                // resolved and created, then restored in finally even if that throws.
                StrictMode.setThreadPolicy((new StrictMode.ThreadPolicy.Builder()).detectAll().permitDiskReads().permitDiskWrites().penaltyFlashScreen().build());

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        this.cacheDir = new File(context.getNoBackupFilesDir(), firmwareVersion.toString());
                    } else {
                        this.cacheDir = new File(context.getFilesDir(), firmwareVersion.toString());
                    }

                    if (!this.cacheDir.exists()) {
                        this.cacheDir.mkdirs();
                    }

                    // failed stays true unless the path ends up as an existing directory, for
                    // example when a plain file of that name blocks mkdirs.
                    if (this.cacheDir.isDirectory() && this.cacheDir.exists()) {
                        failed = false;
                    }
                } finally {
                    StrictMode.setThreadPolicy(policy);
                }

                if (failed) {
                    throw new RuntimeException("Creating fileCache failed!");
                }
            }
        }

        @Override
        public void clear(String url) {
            this.writeLock.lock();

            try {
                if (this.cacheDir.exists() && this.cacheDir.isDirectory()) {
                    File file = this.getFileForKey(url);
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                }
            } finally {
                this.writeLock.unlock();
            }

        }

        @Nullable
        @Override
        public byte[] get(String url) {
            this.readLock.lock();

            try {
                // Null or empty URLs never touch the disk.
                if (StringUtil.IsNullOrEmpty(url)) {
                    return null;
                }

                File file = this.getFileForKey(url);
                if (file == null || !file.exists()) {
                    return null;
                }

                FileInputStream fs = null;
                byte[] data = null;

                try {
                    fs = new FileInputStream(file);
                    // The array is sized from the file length up front. The loop repeats because
                    // read may return fewer bytes than asked.
                    int size = (int) file.length();
                    data = new byte[size];

                    for (int readBytes = 0; readBytes < size; ) {
                        int read = fs.read(data, readBytes, size - readBytes);
                        // Reaching the end of the stream before size bytes, for example because
                        // the file shrank meanwhile, turns the result into a miss.
                        if (read < 0) {
                            data = null;
                            break;
                        }
                        readBytes += read;
                    }
                } catch (IOException e) {
                    if (ApplicationContextProvider.IsDebugable()) {
                        e.printStackTrace();
                    }
                } finally {
                    if (fs != null) {
                        try {
                            fs.close();
                        } catch (IOException ignored) {
                        }
                    }

                }

                return data;
            } finally {
                this.readLock.unlock();
            }
        }

        /**
         * Returns null when the URL yields no key. Otherwise the file name is exactly the memory
         * tier's key, which preloading relies on.
         */
        @Nullable
        public final File getFileForKey(String url) {
            String key = WebViewCache.toCacheKey(url);
            return key != null ? new File(this.cacheDir, key) : null;
        }

        @Override
        public void put(String url, byte[] data) {
            this.writeLock.lock();

            try {
                // Recreates the directory after clear() has removed it, so the cache stays
                // writable after a wipe.
                if (!this.cacheDir.exists() || !this.cacheDir.isDirectory()) {
                    //noinspection ResultOfMethodCallIgnored
                    this.cacheDir.mkdirs();
                }
                File file = this.getFileForKey(url);
                if (file != null) {
                    FileOutputStream fs = null;

                    try {
                        // append false overwrites any older content for the same key.
                        fs = new FileOutputStream(file, false);
                        fs.write(data);
                        fs.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fs != null) {
                            try {
                                fs.close();
                            } catch (IOException ignored) {
                            }
                        }

                    }
                }
            } finally {
                this.writeLock.unlock();
            }

        }

        /**
         * Deletes every entry and then the directory itself; the next put recreates the directory.
         */
        public void clear() {
            this.writeLock.lock();

            try {
                if (this.cacheDir != null) {
                    File[] itms = this.cacheDir.listFiles();
                    if (itms != null) {
                        for (File itm : itms) {
                            if (itm != null) {
                                if (itm.exists()) {
                                    itm.delete();
                                }
                            }
                        }
                    }

                    this.cacheDir.delete();
                }
            } finally {
                this.writeLock.unlock();
            }

        }

        @Override
        @NonNull
        public Iterator<ICacheEntry> iterator() {
            // The directory is listed once when the iterator is created, so files added later are
            // not visited.
            return new FileCacheEntryIterator(this.cacheDir, this.readLock);
        }

        /**
         * position starts at -1 and next pre-increments it. With three files lastIndex is 2, and
         * hasNext is true at positions -1, 0 and 1. When listFiles returns null, lastIndex is -1
         * and the iterator is empty.
         */
        public static class FileCacheEntryIterator implements Iterator<ICacheEntry> {
            public final File[] files;
            public final int lastIndex;
            public final ReentrantReadWriteLock.ReadLock readLock;
            public int position = -1;

            public FileCacheEntryIterator(@NonNull File cacheDirectory, ReentrantReadWriteLock.ReadLock readLock) {
                this.readLock = readLock;
                this.files = cacheDirectory.listFiles();
                this.lastIndex = this.files == null ? -1 : this.files.length - 1;
            }

            @Override
            public boolean hasNext() {
                return position < lastIndex;
            }

            /**
             * Calling next past the end throws from the array access. No file is read until
             * getData.
             */
            @Override
            public FileCacheEntry next() {
                return new FileCacheEntry(this.files[++position], this.readLock);
            }

            @NonNull
            @Override
            public String toString() {
                return String.format(Locale.ROOT, this.getClass().getSimpleName() + ", %d of %d", position + 1, files.length);
            }
        }

        /**
         * Loads the file lazily on the first getData and keeps the bytes, so later calls return
         * the same array without reading the file again. getKey is the file name, which is the
         * cache key.
         */
        public static class FileCacheEntry implements ICacheEntry {
            public final File file;
            public final ReentrantReadWriteLock.ReadLock readLock;
            public byte[] data;

            public FileCacheEntry(@NonNull File thisFile, ReentrantReadWriteLock.ReadLock readLock) {
                this.readLock = readLock;
                this.file = thisFile;
            }

            @Override
            @Nullable
            public byte[] getData() {
                if (this.data == null) {
                    if (this.file.exists()) {
                        // The shared read lock lets several entries load at once while it blocks
                        // put and clear on the owning FileCache.
                        this.readLock.lock();

                        try {
                            FileInputStream fs = null;

                            try {
                                fs = new FileInputStream(this.file);
                                int size = (int) this.file.length();
                                this.data = new byte[size];

                                for (int readBytes = 0; readBytes < size; readBytes += fs.read(this.data, readBytes, size - readBytes)) {
                                    ;
                                }
                            } catch (IOException e) {
                                // A failed read returns null, and the next call tries again
                                // because data is still null.
                                this.data = null;
                                if (ApplicationContextProvider.IsDebugable()) {
                                    e.printStackTrace();
                                }
                            } finally {
                                if (fs != null) {
                                    try {
                                        fs.close();
                                    } catch (IOException ignored) {
                                    }
                                }

                            }
                        } finally {
                            this.readLock.unlock();
                        }
                    }
                }

                return this.data;
            }

            @Override
            @NonNull
            public String getKey() {
                return this.file.getName();
            }

            @NonNull
            @Override
            public String toString() {
                return this.file.getName();
            }
        }
    }

    /**
     * Keeps byte arrays in an access-ordered LinkedHashMap, so iteration starts at the least
     * recently used key. currentSize tracks the summed length of all values against sizeLimit.
     */
    public static class MemoryCache extends DisposableClass implements ICache {

        public static final String TAG = MemoryCache.class.getSimpleName();
        public final Map<String, byte[]> cacheMap;
        public final ReentrantReadWriteLock.ReadLock readLock;
        public final ReentrantReadWriteLock.WriteLock writeLock;
        /**
         * Sum of the lengths of the stored values, kept in step by putByKey and both clears.
         */
        public long currentSize;
        public long sizeLimit;

        public MemoryCache() {
            this.currentSize = 0L;

            // Placeholder that setLimit overwrites below. The effective limit is a quarter of the
            // maximum heap, e.g. 64 MiB for a 256 MiB heap.
            this.sizeLimit = 2000000L;
            // accessOrder true makes get move a key to the end. The map is synchronized because
            // get does that reordering while holding only the shared read lock.
            this.cacheMap = Collections.synchronizedMap(new LinkedHashMap<>(10, 1.5F, true));
            ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
            this.readLock = lock.readLock();
            this.writeLock = lock.writeLock();
            this.setLimit(Runtime.getRuntime().maxMemory() / 4L);
        }

        public MemoryCache(long sizeLimit) {
            this.currentSize = 0L;

            this.sizeLimit = 2000000L;
            this.cacheMap = Collections.synchronizedMap(new LinkedHashMap<>(10, 1.5F, true));
            ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
            this.readLock = lock.readLock();
            this.writeLock = lock.writeLock();
            this.setLimit(sizeLimit);
        }

        /**
         * Does not evict anything; a lower limit takes effect on the next put.
         */
        public void setLimit(long newLimit) {
            this.sizeLimit = newLimit;
        }

        @Override
        @Nullable
        public byte[] get(String id) {
            byte[] retVal = null;
            String key = WebViewCache.toCacheKey(id);
            this.readLock.lock();

            try {
                // containsKey leaves the access order alone, and the get that follows marks the
                // entry as recently used.
                if (this.cacheMap.containsKey(key)) {
                    retVal = this.cacheMap.get(key);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } finally {
                this.readLock.unlock();
            }

            return retVal;
        }

        @Override
        public void put(String id, byte[] data) {
            putByKey(WebViewCache.toCacheKey(id), data);
        }

        /**
         * Replacing a key first subtracts the old length, so currentSize stays the sum of stored
         * lengths. Removing and re-adding also moves the key to the most recently used end.
         * Example: limit 10, putting A(4) and then B(4) gives 8, and putting A(5) then gives 4 + 5
         * = 9 with the order B, A.
         */
        private void putByKey(String key, byte[] data) {
            this.writeLock.lock();

            try {
                byte[] existing = this.cacheMap.remove(key);
                if (existing != null) {
                    this.currentSize -= existing.length;
                }

                long dataSize = data.length;
                this.cacheMap.put(key, data);
                this.currentSize += dataSize;
                // Runs while the write lock is held, which is what lets trimToLimit take the read
                // and write locks reentrantly without blocking.
                this.trimToLimit();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                this.writeLock.unlock();
            }

        }

        public void clear() {
            this.writeLock.lock();

            try {
                this.cacheMap.clear();
                this.currentSize = 0L;
            } catch (NullPointerException e) {
                e.printStackTrace();
            } finally {
                this.writeLock.unlock();
            }

        }

        @Override
        public void clear(String id) {
            String key = WebViewCache.toCacheKey(id);
            this.writeLock.lock();

            try {
                if (this.cacheMap.containsKey(key)) {
                    byte[] existing = this.cacheMap.remove(key);
                    if (existing != null) {
                        this.currentSize -= existing.length;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                this.writeLock.unlock();
            }

        }

        // Evicts least recently used entries (access-ordered map) until the size limit is met
        public final void trimToLimit() {

            // Example: limit 10 with A(4), B(4) and C(4) gives 12, so A is removed and 8 ≤ 10
            // stops the loop. Removal goes through the entry iterator, the only structural change
            // allowed during iteration.
            if (this.currentSize > this.sizeLimit) {
                this.readLock.lock();

                try {
                    Iterator<Map.Entry<String, byte[]>> iterator = this.cacheMap.entrySet().iterator();

                    while (iterator.hasNext()) {
                        Map.Entry<String, byte[]> item = iterator.next();

                        this.currentSize -= item.getValue().length;
                        this.writeLock.lock();

                        try {
                            iterator.remove();
                        } finally {
                            this.writeLock.unlock();
                        }

                        if (this.currentSize <= this.sizeLimit) {
                            break;
                        }
                    }
                } finally {
                    this.readLock.unlock();
                }
            }

        }

        /**
         * Drops all entries before the base disposal.
         */
        @Override
        public void dispose() {
            this.clear();
            super.dispose();
        }

        @Override
        @NonNull
        public Iterator<ICacheEntry> iterator() {
            // Wraps the live map, not a copy, and takes no lock, so the entries it returns reflect
            // later changes.
            return new MemoryCacheIterator(this.cacheMap);
        }

        public static class MemoryCacheIterator implements Iterator<ICacheEntry> {
            public final Iterator<Map.Entry<String, byte[]>> entryIterator;

            public MemoryCacheIterator(Map<String, byte[]> cacheMap) {
                this.entryIterator = cacheMap.entrySet().iterator();
            }

            @Override
            public boolean hasNext() {
                return this.entryIterator.hasNext();
            }

            @Override
            public MemoryCacheEntry next() {
                return new MemoryCacheEntry(this.entryIterator.next());
            }
        }

        /**
         * Reads through to the map entry, so getData returns the stored array itself.
         */
        public static class MemoryCacheEntry implements ICacheEntry {
            public final Map.Entry<String, byte[]> entry;

            public MemoryCacheEntry(Map.Entry<String, byte[]> item) {
                this.entry = item;
            }

            @Override
            @Nullable
            public byte[] getData() {
                return this.entry.getValue();
            }

            @Override
            @NonNull
            public String getKey() {
                return this.entry.getKey();
            }
        }
    }
}
