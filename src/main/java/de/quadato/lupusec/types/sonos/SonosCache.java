package de.quadato.lupusec.types.sonos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.collections.concurrency.ConcurrentDoubleLinkedHashMap;
import de.quadato.common.core.adapter.sensor.MusicTitle;
import de.quadato.common.threading.AutoResetEvent;
import de.quadato.common.threading.Awaiter;
import de.quadato.common.types.DisposableClass;
import de.quadato.common.types.profile.FirmwareVersion;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.ImageUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.lupusec.R;
import de.quadato.lupusec.core.adapter.sonos.Playlist;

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
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Memory and file cache for Sonos album and playlist art.
 */
public class SonosCache extends DisposableClass {

  public static final String TAG = SonosCache.class.getSimpleName();

  @Nullable public MemoryCache memoryCache;
  public FileCache fileCache;
  public final ConcurrentDoubleLinkedHashMap<String, AutoResetEvent> locks = new ConcurrentDoubleLinkedHashMap<>();
  @Nullable public static Drawable errorDrawable, loadingDrawable;
  public static int instanceCount = 0;
  public boolean disposed = false;

  /**
   * SonosCache
   *
   * @param context Context used for the drawables and the cache folder
   */
  public SonosCache(@NonNull final Context context) {
    StringBuilder builder = new StringBuilder();
    builder.append("New(), Instances=").append(++SonosCache.instanceCount);

    // The error and loading drawables are static, so they are loaded by the first instance and
    // shared by every later one.
    if (SonosCache.errorDrawable == null) {
      final Drawable d = AppCompatResources.getDrawable(context, R.drawable.sonos_thumbnail_error);
      assert d != null;

      // mutate gives this drawable its own state, so tinting it does not change other users of the
      // same resource.
      SonosCache.errorDrawable = d.mutate();
    }

    if (SonosCache.loadingDrawable == null) {
      final Drawable d = AppCompatResources.getDrawable(context, R.drawable.sonos_thumbnail_loading);
      assert d != null;

      SonosCache.loadingDrawable = d.mutate();
      // This tint is an opaque grey in ARGB.
      DrawableCompat.setTint(SonosCache.loadingDrawable, 0xff999999);
    }

    // 150 * 1024 * 1024 = 157,286,400 bytes. This is compared against the summed encoded lengths,
    // not against decoded bitmap size.
    this.memoryCache = new MemoryCache(150 * 1024 * 1024);
    this.fileCache = new FileCache(context, TAG);
  }

  /**
   * SonosCache
   *
   * @param context Context used for the drawables and the cache folder
   * @param preload If set true, all cached files are loaded into the memory cache
   */
  public SonosCache(@NonNull final Context context, boolean preload) {
    this(context);

    if (preload) {
      try {
        // File names are the keys that put stored, so each file can be loaded back under its own
        // key. Any exception stops the rest of the preload.
        for (FileCacheEntry entry : this.fileCache) {
          if (entry != null) {
            String key = entry.getName();
            byte[] data = entry.readData();

            // Empty or unreadable files are skipped, so they never reach the decoder.
            if (data != null && data.length != 0) {
              this.memoryCache.put(key, data);
            }
          }
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Get error drawable
   *
   * @return error drawable or null
   */
  @Nullable
  public static Drawable GetErrorDrawable() {
    return SonosCache.errorDrawable;
  }

  /**
   * Get loading drawable
   *
   * @return loading drawable or null
   */
  @Nullable
  public static Drawable GetLoadingDrawable() {
    return SonosCache.loadingDrawable;
  }

  /**
   * Wipe lupusec sonos cache
   *
   * @param context Application context
   */
  @SuppressWarnings("TryFinallyCanBeTryWithResources")
  public static void WipeCache(@NonNull final Context context) {
    SonosCache cache = null;

    try {
      cache = new SonosCache(context);
      // The instance exists only to reach the folder. Constructing it creates the folder if it is
      // missing, and clear(true) then deletes it.
      cache.clear(true);
    }
    catch (Throwable t) {
      t.printStackTrace();
    }
    finally {
      if (cache != null) {
        cache.dispose();
      }
    }
  }

  /**
   * Dispose
   */
  @Override
  public void dispose() {
    // The flag is set first, so get, put and contains return early before the caches are set to
    // null.
    this.disposed = true;

    if (this.memoryCache != null) {
      this.memoryCache.dispose();
      this.memoryCache = null;
    }

    // Files stay on disk for the next instance. Only WipeCache or clear(true) deletes them.
    this.fileCache = null;

    super.dispose();
  }

  /**
   * Finalize
   *
   * @throws Throwable
   */
  @Override
  public void finalize() throws Throwable {
    StringBuilder builder = new StringBuilder();
    builder.append("finalize(), Instances=").append(--SonosCache.instanceCount);

    dispose();

    super.finalize();
  }

  /**
   * Make key
   *
   * @param title music title
   * @return name
   */
  @Nullable
  public static String makeKey(@NonNull final MusicTitle title) {
    String t = null;

    try {
      // A missing creator or album is replaced by "UNKNOWN", so all titles with the same creator
      // and album share one key, one file and one lock.
      t = MiscUtil.GetValueOrDefault(title.getCreator(), "UNKNOWN") + "o_o" + MiscUtil.GetValueOrDefault(title.getAlbum(), "UNKNOWN");
      // The whole text is encoded, so '?', '#' and ':' stay part of the key.
      // URLEncoder turns '/' into %2F and spaces into '+', so the key is always one file name with
      // no separators. For example, creator "AC/DC" and album "Back" give "AC/DCo_oBack", which
      // becomes "AC%2FDCo_oBack".
      return URLEncoder.encode(t, "UTF-8");
    }
    catch (Exception e) {
      StringBuilder builder = new StringBuilder();
      builder.append("Identifier:").append(MiscUtil.GetValueOrDefault(t, "<null>")).append("\r\n").append(e);
      return null;
    }
  }

  /**
   * Make playlist key
   *
   * @param playlist Playlist
   * @param index    playlist art index
   * @return name
   */
  @Nullable
  public static String makePlaylistKey(@NonNull final Playlist playlist, int index) {
    if (playlist != null) {
      try {
        String[] arr = playlist.getArtUrls();
        if (arr.length > index) {
          // Only the query part of the art URL becomes the key, so two URLs with the same query
          // share one cache entry.
          String query = Uri.parse(arr[index]).getQuery();
          if (query != null) {
            return URLEncoder.encode(query, "UTF-8");
          }
        }
      }
      catch (UnsupportedEncodingException ignored) {
      }
    }

    return null;
  }

  /**
   * Contains
   *
   * @param title music title
   * @return true if item is in cache, false if not
   */
  public synchronized boolean contains(@NonNull final MusicTitle title) {
    if (!this.disposed) {
      final String key = makeKey(title);
      return this.memoryCache != null && this.memoryCache.contains(key);
    }

    return false;
  }

  /**
   * Contains
   *
   * @param playlist playlist object
   * @param index    image index
   * @return true if item is in cache, false if not
   */
  public synchronized boolean contains(@NonNull final Playlist playlist, int index) {
    if (!this.disposed) {
      final String key = makePlaylistKey(playlist, index);
      return this.memoryCache != null && this.memoryCache.contains(key);
    }

    return false;
  }

  /**
   * Get back from cache or null if not in cache
   *
   * @param title music title
   * @return drawable or null
   */
  @AnyThread
  @Nullable
  public Drawable get(@NonNull final MusicTitle title) {
    if (!this.disposed && this.memoryCache != null) {
      final String key = makeKey(title);

      if (key == null) {
        ApplicationContextProvider.IsDebugable();

        return null;
      }

      try {
        Bitmap bitmap = this.memoryCache.getBitmap(key);
        if (bitmap != null) {
          return new BitmapDrawable(bitmap);
        }

        byte[] data = this.fileCache.get(key);
        if (data != null) {
          this.memoryCache.put(key, data);

          // The bitmap is read back rather than decoded locally, because put may fail to decode or
          // trim may evict the new entry. In either case null is returned.
          bitmap = this.memoryCache.getBitmap(key);
          if (bitmap != null) {
            return new BitmapDrawable(bitmap);
          }
        }
      }
      catch (Exception ignored) {
      }
    }

    return null;
  }

  /**
   * Get back from cache or null if not in cache
   *
   * @param playlist playlist object
   * @return drawable or null
   */
  @AnyThread
  @Nullable
  public Drawable get(@NonNull final Playlist playlist) {
    return get(playlist, 0);
  }

  /**
   * Get back from cache or null if not in cache
   *
   * @param playlist Playlist
   * @param index    image index
   * @return drawable or null
   */
  @AnyThread
  @Nullable
  public Drawable get(@NonNull final Playlist playlist, int index) {
    if (!this.disposed && this.memoryCache != null) {
      final String key = makePlaylistKey(playlist, index);

      if (key == null) {
        ApplicationContextProvider.IsDebugable();

        return null;
      }

      try {
        Bitmap bitmap = this.memoryCache.getBitmap(key);

        if (bitmap != null) {
          return new BitmapDrawable(bitmap);
        }

        byte[] data = this.fileCache.get(key);

        if (data != null) {
          this.memoryCache.put(key, data);

          bitmap = this.memoryCache.getBitmap(key);
          if (bitmap != null) {
            return new BitmapDrawable(bitmap);
          }
        }
      }
      catch (Exception ignored) {
      }
    }

    return null;
  }

  /**
   * Put bytes into cache
   *
   * @param title music title
   * @param data  art data
   * @return true on success, false on failure
   */
  public boolean put(@NonNull MusicTitle title, @NonNull byte[] data) {
    if (!this.disposed && this.memoryCache != null) {
      final String key = makeKey(title);

      if (key != null) {
        this.memoryCache.put(key, data);

        // The memory copy is stored before the file check. True means a file write was attempted,
        // because FileCache.put swallows its own IOExceptions.
        if (this.fileCache != null) {
          this.fileCache.put(key, data);
          return true;
        }
      }

      ApplicationContextProvider.IsDebugable();
    }

    return false;
  }

  /**
   * Put bytes into cache
   *
   * @param playlist playlist object
   * @param data     art data
   * @return true on success, false on failure
   */
  public boolean put(@NonNull Playlist playlist, @NonNull byte[] data) {
    return put(playlist, data, 0);
  }

  /**
   * Put bytes into cache
   *
   * @param playlist Playlist
   * @param data     art data
   * @param index    image index
   * @return true on success, false on failure
   */
  public boolean put(@NonNull Playlist playlist, @NonNull byte[] data, int index) {
    if (!this.disposed && this.memoryCache != null) {
      final String key = makePlaylistKey(playlist, index);

      if (key != null) {
        this.memoryCache.put(key, data);

        if (this.fileCache != null) {
          this.fileCache.put(key, data);
          return true;
        }
      }

      ApplicationContextProvider.IsDebugable();
    }

    return false;
  }

  /**
   * Clear cache
   *
   * @param deleteFiles If set true, files will be deleted too.
   */
  public void clear(boolean deleteFiles) {
    if (!this.disposed) {
      if (this.memoryCache != null) {
        this.memoryCache.clear();
      }

      if (deleteFiles && this.fileCache != null) {
        this.fileCache.clear();
      }
    }
  }

  /**
   * List the firmware versions that have a folder in the cache location
   *
   * @param context Application context
   * @return read-only list of firmware versions
   */
  @NonNull
  public static List<FirmwareVersion> listCacheVersions(@NonNull final Context context) {
    if (context == null) {
      throw new IllegalArgumentException("context");
    }

    final List<FirmwareVersion> result = new ArrayList<>();

    try {
      File file;
      // This is the same root folder FileCache uses: the no-backup folder from Lollipop on, so
      // cached art is left out of backups.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        file = context.getNoBackupFilesDir();
      }
      else {
        file = context.getFilesDir();
      }

      if (file.exists()) {
        File[] arr = file.listFiles();

        assert arr != null;

        for (File child : arr) {
          if (child.isDirectory() || !child.exists()) {
            FirmwareVersion ver = FirmwareVersion.Parse(child.getName());

            if (ver != null && !result.contains(ver)) {
              result.add(ver);
            }
          }
        }
      }
    }
    catch (Exception ignored) {
    }

    return CollectionsUtil.GetReadOnlyList(result);
  }

  /**
   * Acquire lock
   *
   * @param title Title
   * @return true if the lock was acquired, false if it is already held or no key could be made
   */
  public boolean acquireLock(@NonNull final MusicTitle title) {
    // The check and the insert happen under the map's own monitor, so for each key only the first
    // caller gets true. Later callers are meant to wait on getAwaiter.
    synchronized (this.locks.getSynchronizingObject()) {
      String key = makeKey(title);

      if (key != null && !this.locks.containsKey(key)) {
        this.locks.put(key, new AutoResetEvent(false, false));
        return true;
      }

      return false;
    }
  }

  /**
   * Release lock and wake all waiters
   *
   * @param title Title
   */
  public void releaseLock(@NonNull final MusicTitle title) {
    synchronized (this.locks.getSynchronizingObject()) {
      String key = makeKey(title);

      if (key != null) {
        // The event is removed before it is signalled, so a thread woken by setAll can acquire the
        // key again straight away.
        AutoResetEvent event = this.locks.remove(key);

        if (event != null) {
          event.setAll();
        }
      }
    }
  }

  /**
   * Get awaiter
   *
   * @param title Title
   * @return awaiter of the held lock or null
   */
  @Nullable
  public Awaiter getAwaiter(@NonNull final MusicTitle title) {
    synchronized (this.locks.getSynchronizingObject()) {
      String key = makeKey(title);

      return key != null ? this.locks.get(key) : null;
    }
  }

  /**
   * An in-memory LRU cache of decoded bitmaps, bounded by the summed encoded sizes of the entries.
   */
  public static class MemoryCache extends DisposableClass {

    public static final String TAG = MemoryCache.class.getSimpleName();

    public Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));//Last argument true for LRU ordering
    /**
     * Holds the encoded byte length for each key. currentSize is the sum of these, so the limit is
     * measured in compressed image bytes, not in decoded bitmap memory.
     */
    public Map<String, Long> sizes = new ConcurrentDoubleLinkedHashMap<>();
    public long currentSize = 0;
    public long limit = 1000000; // 1MB
    private final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    public final ReentrantReadWriteLock.ReadLock readLock = readWriteLock.readLock();
    public final ReentrantReadWriteLock.WriteLock writeLock = readWriteLock.writeLock();

    /**
     * Memory cache
     */
    public MemoryCache() {
      //use 25% of available heap size
      setLimit(Runtime.getRuntime().maxMemory() / 4);
    }

    /**
     * Memory cache
     *
     * @param limit size limit in bytes
     */
    public MemoryCache(long limit) {
      setLimit(limit);
    }

    /**
     * Set cache size limit
     *
     * @param new_limit size limit in bytes
     */
    public void setLimit(long new_limit) {
      this.limit = new_limit;
      StringBuilder b = new StringBuilder();
      b.append("MemoryCache will use up to ").append(this.limit / 1024. / 1024.).append("MB");
    }

    /**
     * Get bitmap
     *
     * @param key cache key
     * @return bitmap or null
     */
    @Nullable
    public Bitmap getBitmap(@NonNull final String key) {
      this.readLock.lock();
      try {
        if (this.cache.containsKey(key)) {
          return this.cache.get(key);
        }
      }
      catch (NullPointerException ex) {
        ex.printStackTrace();
      }
      finally {
        this.readLock.unlock();
      }
      return null;
    }

    /**
     * Check if cache contains bitmap
     *
     * @param key cache key
     * @return true if the key is cached
     */
    public synchronized boolean contains(@NonNull final String key) {
      this.readLock.lock();
      try {
        return this.cache.containsKey(key);
      }
      catch (Exception ignored) {
      }
      finally {
        this.readLock.unlock();
      }

      return false;
    }

    /**
     * Put bitmap
     *
     * @param key  cache key
     * @param data encoded image data
     */
    public void put(@NonNull final String key, @NonNull final byte[] data) {
      this.writeLock.lock();
      try {
        if (this.cache.containsKey(key)) {
          Bitmap b = this.cache.get(key);

          // The old size is subtracted before sizes.put below overwrites it, so currentSize keeps
          // matching the bitmaps still in the map.
          if (b != null && !b.isRecycled()) {
            currentSize -= this.sizes.get(key);
          }
          this.cache.remove(key);
        }

        final long size = data.length;
        this.sizes.put(key, size);

        Bitmap bitmap = ImageUtil.Bytes2Bitmap(data);
        if (bitmap != null) {
          this.cache.put(key, bitmap);
          this.currentSize += size;
          trimToLimit();
        }
      }
      catch (Throwable e) {
        e.printStackTrace();
      }
      finally {
        this.writeLock.unlock();
      }
    }

    /**
     * Trim tmp size to cache limit
     */
    public final void trimToLimit() {
      StringBuilder builder = new StringBuilder();
      builder.append("cache size=").append(this.currentSize).append(" length=").append(this.cache.size());

      // This runs inside put while the write lock is held. A ReentrantReadWriteLock lets the
      // writing thread also take the read lock and take the write lock again, so the nested
      // locking below does not block.
      if (this.currentSize > this.limit) {
        this.readLock.lock();

        try {
          Iterator<Map.Entry<String, Bitmap>> iter = this.cache.entrySet().iterator();//least recently accessed item will be the first one iterated

          while (iter.hasNext()) {
            Map.Entry<String, Bitmap> entry = iter.next();
            this.currentSize -= this.sizes.get(entry.getKey());

            // The bitmap is not recycled here, because a BitmapDrawable returned earlier by get may
            // still draw it. It is freed once nothing uses it.

            this.writeLock.lock();
            try {
              iter.remove();
            }
            finally {
              this.writeLock.unlock();
            }

            // Entries are evicted oldest first until the total fits. The entry just put is the
            // most recent and is reached last, so an entry larger than the whole limit is removed
            // too, and the next getBitmap for it returns null.
            if (this.currentSize <= this.limit) break;
          }
        }
        finally {
          this.readLock.unlock();
        }

        builder = new StringBuilder();
        builder.append("Clean cache. New size ").append(this.cache.size());
      }
    }

    /**
     * Clear memory cache
     */
    public void clear() {
      this.writeLock.lock();

      try {
        for (Bitmap b : this.cache.values()) {
          if (b != null && !b.isRecycled()) {
            b.recycle();
          }
        }

        this.cache.clear();
        // currentSize and sizes are reset together with the map, so later subtractions start from
        // zero.
        this.currentSize = 0;
        this.sizes.clear();
      }
      catch (NullPointerException ex) {
        ex.printStackTrace();
      }
      finally {
        this.writeLock.unlock();
      }
    }

    /**
     * Dispose
     */
    @Override
    public void dispose() {
      clear();
      super.dispose();
    }
  }

  /**
   * A folder-backed store with one file per key, guarded by a read/write lock.
   */
  public static class FileCache implements Iterable<FileCacheEntry> {

    private final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    public final ReentrantReadWriteLock.ReadLock readLock = readWriteLock.readLock();
    public final ReentrantReadWriteLock.WriteLock writeLock = readWriteLock.writeLock();

    public final File directory;

    /**
     * File cache
     *
     * @param context Context
     * @param folder  cache folder name
     */
    public FileCache(@NonNull final Context context, @NonNull final String folder) {
      if (context == null) {
        throw new IllegalArgumentException("context is null");
      }

      if (folder == null) {
        throw new IllegalArgumentException("folder is null");
      }

      // An empty name would make the directory the files folder itself, and clear would then
      // delete every file in that folder.
      if (folder.length() == 0) {
        throw new IllegalArgumentException("folder is null");
      }

      // Disk reads and writes are allowed only while the folder is set up, because the constructor
      // may run on the main thread. Other violations still flash the screen.
      final StrictMode.ThreadPolicy original = StrictMode.getThreadPolicy();
      StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().permitDiskReads().permitDiskWrites().penaltyFlashScreen().build());
      boolean hasError = false;

      try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          this.directory = new File(context.getNoBackupFilesDir(), folder);
        }
        else {
          this.directory = new File(context.getFilesDir(), folder);
        }

        if (!this.directory.exists()) {
          this.directory.mkdirs();
        }

        if (!this.directory.isDirectory() || !this.directory.exists()) {
          hasError = true;
        }
      }
      finally {
        // The caller's policy is restored even if creating the directory throws.
        StrictMode.setThreadPolicy(original);
      }

      // This is thrown only after the original policy has been restored.
      if (hasError) {
        throw new RuntimeException("Creating fileCache failed!");
      }
    }

    /**
     * Get
     *
     * @param key cache key
     * @return file content or null
     */
    @Nullable
    public byte[] get(@Nullable final String key) {
      this.readLock.lock();
      try {
        if (key != null) {
          byte[] result;
          File f = getFile(key);

          if (!f.exists()) {
            return null;
          }

          FileInputStream in = null;
          result = null;

          try {
            in = new FileInputStream(f);
            int size = (int) f.length();
            result = new byte[size];
            int offset = 0;

            // read may return fewer bytes than requested, so the loop continues until size bytes
            // have been read.
            do {
              offset += in.read(result, offset, size - offset);
            } while (offset < size);
          }
          catch (IOException e) {
            if (ApplicationContextProvider.IsDebugable()) {
              e.printStackTrace();
            }
          }
          finally {
            if (in != null) {
              try {
                in.close();
              }
              catch (IOException ignored) {
              }
            }
          }

          return result;
        }

        return null;
      }
      finally {
        this.readLock.unlock();
      }
    }

    /**
     * Put
     *
     * @param key  cache key
     * @param data file content
     */
    public void put(@NonNull final String key, @NonNull final byte[] data) {
      this.writeLock.lock();
      try {
        if (!this.directory.exists() || !this.directory.isDirectory()) {
          this.directory.mkdirs();
        }

        File f = getFile(key);

        if (f != null) {
          FileOutputStream os = null;
          try {
            // false truncates any existing file, so a rewrite never leaves old trailing bytes.
            os = new FileOutputStream(f, false);
            os.write(data);
            os.flush();
          }
          catch (IOException e) {
            e.printStackTrace();
          }
          finally {
            if (os != null) {
              try {
                os.close();
              }
              catch (IOException ignored) {
              }
            }
          }
        }
      }
      finally {
        this.writeLock.unlock();
      }
    }

    /**
     * Clear
     */
    public void clear() {
      this.writeLock.lock();
      try {
        if (this.directory != null) {
          //noinspection ConstantConditions
          File[] arr = this.directory.listFiles();

          if (arr != null) {
            for (File f : arr) {
              if (f != null && f.exists()) {
                f.delete();
              }
            }
          }

          // Only top-level files are deleted before the folder itself. put recreates the folder
          // with mkdirs, which is why it checks for it first.
          this.directory.delete();
        }
      }
      finally {
        this.writeLock.unlock();
      }
    }

    /**
     * Get file
     *
     * @param key cache key
     * @return file in the cache folder or null
     */
    @Nullable
    public final File getFile(@Nullable String key) {
      if (key != null) {
        return new File(this.directory, key);
      }

      return null;
    }

    /**
     * Get iterator
     *
     * @return iterator over the cached files
     */
    @NonNull
    @Override
    public Iterator<FileCacheEntry> iterator() {
      // The file list is taken once when the iterator is created. The read lock is held only while
      // a single entry reads its data.
      return new FileCacheEntryIterator(this.directory, this.readLock);
    }
  }

  /**
   * Iterates over a snapshot of the cache folder, taken when the iterator is created.
   */
  public static class FileCacheEntryIterator implements Iterator<FileCacheEntry> {

    public final ReentrantReadWriteLock.ReadLock lock;
    public final File[] files;

    /**
     * next pre-increments the index, so the first call returns files[0].
     */
    public int index = -1;
    public final int lastIndex;

    /**
     * Iterator
     *
     * @param directory cache folder
     * @param lock      ReadLock
     */
    public FileCacheEntryIterator(@NonNull final File directory, @NonNull final ReentrantReadWriteLock.ReadLock lock) {
      this.lock = lock;
      this.files = directory.listFiles();

      int last = 0;
      if (this.files != null) {
        last = this.files.length - 1;
      }

      this.lastIndex = last;
    }

    /**
     * Get next
     *
     * @return next entry
     */
    public FileCacheEntry next() {
      return new FileCacheEntry(this.files[++index], this.lock);
    }

    /**
     * Has next
     *
     * @return true if there is another entry
     */
    public boolean hasNext() {
      return index < this.lastIndex;
    }

    /**
     * To string
     *
     * @return position description
     */
    @NonNull
    @Override
    public String toString() {
      // The position is shown one-based, for example "2 of 5" after the second call to next.
      return String.format(Locale.ROOT, this.getClass().getSimpleName() + ", %d of %d", this.index + 1, this.files.length);
    }
  }

  /**
   * One cached file. Its content is read lazily and kept after the first successful read.
   */
  public static class FileCacheEntry {

    public final ReentrantReadWriteLock.ReadLock lock;
    public final File file;
    public byte[] data;

    /**
     * FileCacheEntry
     *
     * @param file cached file
     * @param lock ReadLock
     */
    public FileCacheEntry(@NonNull final File file, @NonNull final ReentrantReadWriteLock.ReadLock lock) {
      this.lock = lock;
      this.file = file;
    }

    /**
     * Get name
     */
    @NonNull
    public String getName() {
      return this.file.getName();
    }

    /**
     * Read data
     *
     * @return file content or null
     */
    @Nullable
    public byte[] readData() {
      // After the first successful read, the same array is returned without reading the file
      // again.
      if (this.data == null && this.file.exists()) {
        this.lock.lock();
        try {
          FileInputStream in = null;

          try {
            in = new FileInputStream(this.file);
            int size = (int) this.file.length();
            this.data = new byte[size];
            int offset = 0;

            do {
              offset += in.read(this.data, offset, size - offset);
            } while (offset < size);
          }
          catch (IOException e) {
            // Resetting to null lets a later call retry instead of returning a partly filled
            // array.
            this.data = null;

            if (ApplicationContextProvider.IsDebugable()) {
              e.printStackTrace();
            }
          }
          finally {
            if (in != null) {
              try {
                in.close();
              }
              catch (IOException ignored) {
              }
            }
          }
        }
        finally {
          this.lock.unlock();
        }
      }

      return this.data;
    }

    /**
     * To string
     *
     * @return file name
     */
    @NonNull
    @Override
    public String toString() {
      return this.file.getName();
    }
  }
}
