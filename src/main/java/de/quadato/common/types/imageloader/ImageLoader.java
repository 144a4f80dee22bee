/*
 * Loads bitmaps for image views and direct callers, trying a memory cache, then a per-profile file
 * cache, then the network. For the network it either sends an XMPP download command that returns
 * base64 data, or makes an HTTP request with basic auth. displayImage records each view's latest
 * URL and serves a memory hit at once; on a miss it shows a placeholder and hands a LoaderRunnable
 * to a five-thread pool. The runnable calls getImage and loadImage, stores the bitmap in the
 * thumbnail or full-size cache, and posts a BitmapDisplayer to the main looper. AwaiterMap lets
 * one thread download a given URL while others wait. dispose stops new work, empties the memory
 * caches and awaiters, and shuts the pool down.
 */
package de.quadato.common.types.imageloader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Looper;
import android.widget.ImageView;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import de.quadato.common.R;
import de.quadato.common.collections.concurrency.ConcurrentDoubleLinkedHashMap;
import de.quadato.common.p2p.xmpp.XMPPAdapter;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.ManualResetEvent;
import de.quadato.common.threading.weak.WeakHandler;
import de.quadato.common.types.DisposableClass;
import de.quadato.common.types.cache.Cache;
import de.quadato.common.types.cache.FileCache;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.profile.XmppProfile;
import de.quadato.common.types.web.AuthMethod;
import de.quadato.common.types.web.HttpRequestFactory;
import de.quadato.common.types.web.HttpResponse;
import de.quadato.common.types.web.Uri;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.lupusec.AwaiterUtils;
import de.quadato.lupusec.HttpResponses;
import de.quadato.lupusec.UrlPathEncoder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.bouncycastle.util.encoders.Base64;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class ImageLoader extends DisposableClass implements Cache {

    /**
     * Disposal also runs on garbage collection; dispose checks the disposed flag, so an earlier
     * explicit dispose only leads to super.dispose being repeated here.
     */
    @Override
    public void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

    /**
     * Keeps one event per URL while a download of it is in progress, shared by all threads of one
     * loader.
     */
    public static class AwaiterMap extends DisposableClass {


        // region finals

        public final ConcurrentDoubleLinkedHashMap<String, ManualResetEvent> events = new ConcurrentDoubleLinkedHashMap<>();

        // endregion


        @Override
        public synchronized void dispose() {
            // Iterates over an array snapshot so disposing events does not walk the live
            // concurrent map.
            for (ManualResetEvent e : events.values().toArray(new ManualResetEvent[0])) {
                if (e != null)
                    e.dispose();
            }
            super.dispose();
        }

        /**
         * Returns true to the first caller for a URL, which must load it and then call endLoad;
         * later callers block on the existing event and get false. The lookup and insert share one
         * lock, so two threads cannot both see no event and both start a download.
         */
        public boolean beginLoad(String url) {
            ManualResetEvent event;
            synchronized (events.getSynchronizingObject()) {
                event = events.get(url);
                if (event == null) {
                    // add
                    events.put(url, new ManualResetEvent(false));
                    logTag.getClass();
                    return true;
                }
            }
            logTag.getClass();
            // The wait happens outside the lock, so other URLs can still begin and the owner can
            // reach endLoad.
            AwaiterUtils.awaitForever(event);
            logTag.getClass();
            return false;
        }

        /**
         * Removes the URL's entry and disposes the event that callers of beginLoad are blocked on.
         */
        public void endLoad(String url) {
            ManualResetEvent event = events.remove(url);
            if (event != null) {
                logTag.getClass();
                event.dispose();
            }
        }
    }

    // region statics

    public static final String logTag = ImageLoader.class.getSimpleName();

    /**
     * Shared by every loader instance, so each XMPP download gets a distinct request UID, for
     * example "IMG1" for the first request.
     */
    public static final AtomicInteger requestCounter = new AtomicInteger(0);
    public static final int placeholderResId = R.drawable.img_placeholder;

    /**
     * Wipes all caches off of a device - for given context and UID
     *
     * @param context The current Activity, Service, etc.
     * @param uid     The ProfileUID
     */
    @WorkerThread
    public static void WipeCache(Context context, UUID uid) {
        // Uses the same FileCache(context, uid string) construction as the constructor, so passing
        // a profile's UID clears that profile's image files. After the argument checks, any
        // failure is printed and swallowed.
        if (context == null)
            throw new IllegalArgumentException("context is null");
        if (uid == null)
            throw new IllegalArgumentException("uid is null");

        try {
            FileCache fc = new FileCache(context, uid.toString());
            fc.clear();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns all UUIDs from the cache data directory.
     *
     * @param context The current Activity, Service, etc.
     * @return Returns a list of ProfileUIDs that have cache data on the device available for the given context.
     */
    @NonNull
    @SuppressLint("ObsoleteSdkInt")
    @WorkerThread
    @SuppressWarnings("ConstantConditions")
    public static List<UUID> ListCacheVersions(Context context) {
        // Takes the no-backup files directory on API 21 and later, and the plain files directory
        // below that.
        if (context == null)
            throw new IllegalArgumentException("context is null");

        // check all child dirs of the absolute dir and add them to result list if they are UUIDs
        List<UUID> result = new ArrayList<>();

        try {
            File cacheDir;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cacheDir = context.getNoBackupFilesDir();
            } else {
                cacheDir = context.getFilesDir();
            }

            if (cacheDir.exists()) {
                for (File itemDir : Objects.requireNonNull(cacheDir.listFiles())) {
                    // Accepts directories, plus entries that no longer exist; existing plain files
                    // are skipped.
                    if (itemDir.isDirectory() || !itemDir.exists()) {
                        String itemName = itemDir.getName();

                        try {
                            // Names that are not UUIDs throw and are skipped, so a folder named
                            // "tmp" is left out.
                            UUID itemUUID = UUID.fromString(itemName);
                            if (itemUUID != null && !result.contains(itemUUID)) result.add(itemUUID);
                        } catch (IllegalArgumentException ignored) {
                        }

                    }
                }
            }

        } catch (Exception ignored) {
        }

        // Any exception, including a null listing rejected by requireNonNull, is swallowed and
        // leaves the entries found so far.
        return CollectionsUtil.GetReadOnlyList(result);
    }

    /**
     * Decodes an image from bytes, which must be non-null; only IOException is caught, and it
     * yields null. With a target size, the first pass reads only the bounds. The loop then doubles
     * the sample size while both halved sides stay at least the target. Example with 640x480 and
     * 70: 320x240 gives scale 2, 160x120 gives scale 4, then 60 < 70 stops, so the image decodes
     * at about 160x120. A null size decodes at full resolution.
     */
    @Nullable
    public static Bitmap decodeBitmap(byte[] data, Integer mThumbnailSize) {
        Bitmap result = null;
        try {
            if (mThumbnailSize != null) {
                //decode image size
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                ByteArrayInputStream bis = new ByteArrayInputStream(data);
                BitmapFactory.decodeStream(bis, null, o);
                bis.close();

                //Find the correct scale value. It should be the power of 2.
                int width_tmp = o.outWidth, height_tmp = o.outHeight;
                int scale = 1;


                while (true) {
                    if (width_tmp / 2 < mThumbnailSize || height_tmp / 2 < mThumbnailSize)
                        break;
                    width_tmp /= 2;
                    height_tmp /= 2;
                    scale *= 2;
                }

                //decode with inSampleSize
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                o2.inSampleSize = scale;
                bis = new ByteArrayInputStream(data);
                result = BitmapFactory.decodeStream(bis, null, o2);
                bis.close();
            } else {
                ByteArrayInputStream b = new ByteArrayInputStream(data);
                result = BitmapFactory.decodeStream(b);
                b.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Static accessors used by the nested runnables to reach the loader's state.
     */
    public static BitmapCache getBitmapCache(ImageLoader loader) {
        return loader.bitmapCache;
    }

    public static boolean isDisposed(ImageLoader loader) {
        return loader.disposed;
    }

    public static WeakHandler getHandler(ImageLoader loader) {
        return loader.handler;
    }

    public static BitmapCache getThumbnailCache(ImageLoader loader) {
        return loader.thumbnailCache;
    }

    public static int getPlaceholderResId() {
        return placeholderResId;
    }

    public static String getLogTag() {
        return logTag;
    }

    // endregion

    //region finals

    public final FileCache fileCache;
    public final BitmapCache bitmapCache;
    public final BitmapCache thumbnailCache;

    /**
     * Weak keys let collected views drop out. The value is the URL most recently requested for
     * that view, which BitmapDisplayer checks so a reused view never receives an older image.
     */
    public final Map<ImageView, String> viewUrls;
    /**
     * Five worker threads carry out every queued load.
     */
    public final ExecutorService executor;
    /**
     * Posts display work onto the main looper.
     */
    public final WeakHandler handler;

    public final AwaiterMap awaiterMap;
    /**
     * Target edge in pixels for thumbnail decoding, as used by decodeBitmap.
     */
    public final int maxThumbnailSize;

    public final UserProfile profile;

    /**
     * Once set, displayImage ignores requests and LoaderRunnable exits before loading.
     */
    public boolean disposed = false;

    //endregion

    public ImageLoader(Context context, XmppProfile profile, @Nullable Integer maxThumbnailSize) {

        if (context == null)
            throw new IllegalArgumentException("context");

        if (profile == null)
            throw new IllegalArgumentException("profile");

        // A null size means the default of 70 pixels.
        this.maxThumbnailSize = maxThumbnailSize == null ? 70 : maxThumbnailSize;

        handler = new WeakHandler(Looper.getMainLooper());

        viewUrls = Collections.synchronizedMap(new WeakHashMap<>());

        executor = Executors.newFixedThreadPool(5);

        bitmapCache = new BitmapCache();
        thumbnailCache = new BitmapCache();

        this.profile = UserProfile.Clone(profile);

        String profileUid = profile.getUId().toString();
        // Files are kept per profile UID, the same key that WipeCache and ListCacheVersions use.
        fileCache = new FileCache(context, profileUid);

        awaiterMap = new AwaiterMap();

        logTag.getClass();
    }

    /**
     * Empties both memory caches and the on-disk files for this profile.
     */
    @AnyThread
    public void clearCache() {
        bitmapCache.clear();
        thumbnailCache.clear();

        fileCache.clear();
    }

    /**
     * Must run on the UI thread, because it sets the view directly.
     */
    @UiThread
    public void displayImage(String urlString, ImageView imageView, boolean isThumbnail) {
        if (urlString == null)
            throw new IllegalArgumentException("url is null");

        if (imageView == null)
            throw new IllegalArgumentException("imageView is null");

        // The URL is parsed only to reject malformed input; the parsed value is discarded.
        try {
            Uri.Parse(urlString);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("url is invalid", e);
        }

        // A disposed loader returns silently, but only after the argument checks, so bad arguments
        // still throw.
        if (viewUrls == null || disposed)
            return;

        logTag.getClass();

        // Recording the URL before the lookup makes any older load still in flight for this view
        // be ignored by BitmapDisplayer.
        viewUrls.put(imageView, urlString);
        BitmapCache cache = isThumbnail ? thumbnailCache : bitmapCache;
        Bitmap bmp = cache.get(urlString);
        if (bmp != null) {
            // The tag holds the bitmap on a hit and the URL on a miss.
            imageView.setTag(bmp);
            imageView.setImageBitmap(bmp);
            imageView.postInvalidate();
        } else {
            // The bitmap displayer is posted to the main looper, which is busy running this
            // method. It therefore always runs after the placeholder below is set, and the
            // placeholder cannot overwrite a loaded bitmap.
            executor.submit(new LoaderRunnable(this, new ImageEntry(urlString, imageView, isThumbnail)));
            imageView.setImageResource(placeholderResId);
            imageView.setTag(urlString);
        }
    }


    /**
     * Only the first call releases resources; shutdownNow interrupts running loaders and drops
     * queued ones. super.dispose runs on every call.
     */
    @Override
    public void dispose() {
        if (!disposed) {
            disposed = true;

            if (viewUrls != null) viewUrls.clear();
            if (bitmapCache != null) bitmapCache.dispose();
            if (thumbnailCache != null) thumbnailCache.dispose();
            if (awaiterMap != null) awaiterMap.dispose();

            executor.shutdownNow();
        }

        super.dispose();
    }

    @AnyThread
    public Bitmap getImage(String urlString, boolean isThumbnail) {
        if (urlString == null)
            throw new IllegalArgumentException("url is null");

        try {
            Uri.Parse(urlString);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("url is invalid", e);
        }

        // A one-element array lets the lambda hand back its result. The value is read right after
        // EnsureAsync returns, so the result depends on the fetch having finished by then.
        final Bitmap[] result = new Bitmap[]{null};
        Async.EnsureAsync(() -> fetchInto(result, urlString, isThumbnail));

        return result[0];
    }

    /**
     * Queues a full-size load without recording the view in viewUrls. BitmapDisplayer then shows
     * it only if displayImage already registered the same URL for that view.
     */
    public final void queueImageLoad(String url, ImageView imageView) {
        ImageLoader.ImageEntry p = new ImageLoader.ImageEntry(url, imageView);
        executor.submit(new LoaderRunnable(this, p));
    }

    /**
     * Blocks on disk, network and other loaders' downloads, so it must run on a worker thread.
     */
    @Nullable
    @WorkerThread
    public final Bitmap loadImage(String urlString, boolean isThumbnail) {
        Bitmap b = null;
        // The file cache is tried first, and it holds the raw bytes, so the same file serves both
        // thumbnail and full-size decodes.
        byte[] data = fileCache.get(urlString);
        if (data != null) {
            b = decodeBitmap(data, isThumbnail ? maxThumbnailSize : null);
            if (b != null) logTag.getClass();
        }

        // The network is used only when the file cache missed or failed to decode, and only by the
        // thread that wins beginLoad. Threads that lose wait and then take the else branch.
        if (b == null && awaiterMap.beginLoad(urlString)) {
            logTag.getClass();
            try {
                if (profile.isP2P()) {
                    Uri uri = Uri.Parse(urlString);

                    // Example: the third download in the process sends the UID "IMG3".
                    int requestId = requestCounter.incrementAndGet();
                    String requestUid = "IMG" + requestId;

                    JSONObject json = new JSONObject();
                    json.put("UID", requestUid);
                    json.put("action", "jcmd/download");
                    json.put("source", uri.getPath());
                    json.put("token", XMPPAdapter.VerifyToken());

                    byte[] responseBytes = null;
                    // A null reply, for example after the timeout, leaves the result null.
                    String jsonResponse = XMPPAdapter.TrySend(profile, json, false, XMPPAdapter.DEFAULT_TIMEOUT);
                    if (jsonResponse != null) {
                        String base64Encoded = new JSONObject(jsonResponse).optString("data");
                        // optString gives an empty string when "data" is missing, so that case is
                        // skipped.
                        if (base64Encoded.length() != 0) {
                            //from base64
                            responseBytes = Base64.decode(base64Encoded);
                            if (responseBytes != null) {
                                b = decodeBitmap(responseBytes, isThumbnail ? maxThumbnailSize : null);
                            }
                            // Bytes go to the file cache only if they decoded, so waiting threads
                            // reread usable data.
                            if (b != null) {
                                fileCache.put(urlString, responseBytes);
                            }
                        }
                    }
                } else {
                    Uri uri = Uri.Parse(urlString);
                    // Credentials come from ProfilesManager, not from the URL.
                    uri.getAuthorization().setAuthMethod(AuthMethod.Basic);
                    uri.getAuthorization().setUsername(ProfilesManager.GetUser());
                    uri.getAuthorization().setPassword(ProfilesManager.GetPass());

                    HttpResponse response = HttpRequestFactory.newRequest(uri).getResponse();

                    // Both the transport result and the HTTP status must pass before the body is
                    // used.
                    if (response.wasSuccessful() && HttpResponses.isSuccessOrRedirect(response)) {

                        data = response.getContent();
                        if (data != null) {
                            b = decodeBitmap(data, isThumbnail ? maxThumbnailSize : null);
                        }
                        if (b != null) {
                            fileCache.put(urlString, data);
                        }
                    }
                }
            } catch (Exception e) {
                logTag.getClass();
            } finally {
                // Runs on success and on failure, so threads waiting in beginLoad for this URL are
                // released.
                awaiterMap.endLoad(urlString);
            }
        } else {
            // Reached when another thread owned the download, and also when the first file read
            // already decoded. In both cases the file is read and decoded again.
            data = fileCache.get(urlString);
            // If the file has gone since, the earlier result is returned; this is null when
            // waiting on another thread.
            if (data == null)
                return b;
            b = decodeBitmap(data, isThumbnail ? maxThumbnailSize : null);
        }
        return b;
    }

    private void fetchInto(final Bitmap[] img, String url, boolean isThumbnail) {
        img[0] = loadImage(url, isThumbnail);
    }

    /**
     * Cache keys are URLs normalised through UrlPathEncoder.
     */
    @Override
    public String GetUniqueId(String object) {
        return UrlPathEncoder.encodePath(this, object);
    }

    @NonNull
    public UserProfile getProfile() {
        return profile;
    }

    /**
     * Applies a loaded bitmap on the main thread.
     */
    public static class BitmapDisplayer implements Runnable {

        public final Bitmap bitmap;
        public final ImageEntry entry;
        private final ImageLoader imageLoader;

        public BitmapDisplayer(ImageLoader imageLoader, Bitmap bitmap, ImageEntry entry) {
            this.imageLoader = imageLoader;
            this.bitmap = bitmap;
            this.entry = entry;
        }

        @Override
        public void run() {
            ImageView view = entry.getView();
            // Applies the bitmap only if the view still exists and its latest requested URL is
            // this entry's URL; otherwise the result is stale and dropped.
            if (view != null && ImageEntry.getUrl(entry).equals(imageLoader.viewUrls.get(view))) {
                if (bitmap != null) {
                    view.setImageBitmap(bitmap);
                } else {
                    // LoaderRunnable only posts non-null bitmaps, so this placeholder path is
                    // reached only by other callers.
                    view.setImageResource(ImageLoader.getPlaceholderResId());
                }
            }
        }
    }

    /**
     * Memory LRU cache: the access-ordered map iterates from the least recently read entry, and
     * sizes plus currentSize track allocated bytes per key.
     */
    public static class BitmapCache extends DisposableClass implements Cache {

        public static final String logTag = BitmapCache.class.getSimpleName();

        // region finals

        public final Map<String, Bitmap> bitmaps = Collections.synchronizedMap(new LinkedHashMap<>(10, 1.5f, true));
        /**
         * Byte count per normalised key, used to keep currentSize in step when entries are
         * replaced or evicted.
         */
        public final Map<String, Long> sizes = new ConcurrentDoubleLinkedHashMap<>();

        // endregion

        public void clear() {
            // Holds the map's lock so a concurrent put or trim never sees the map emptied but the
            // size not yet reset.
            try {
                // Drops the references only; the bitmaps may still be shown in views, so they are
                // left to the garbage collector instead of being recycled.
                synchronized (bitmaps) {
                    bitmaps.clear();
                    currentSize = 0L;
                    sizes.clear();
                }
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }

        /**
         * containsKey does not count as an access, so checking does not move an entry in LRU
         * order.
         */
        public boolean contains(String key) {
            if (key != null) {
                String normalized = GetUniqueId(key);
                if (normalized != null) {
                    return bitmaps.containsKey(normalized);
                }
            }
            return false;
        }

        @Override
        public void dispose() {
            clear();
            super.dispose();
        }

        @Override
        public String GetUniqueId(String object) {
            return UrlPathEncoder.encodePath(this, object);
        }

        // region statics

        public static void recycleAll(Bitmap[] array) {
            // Skips null and already recycled bitmaps and ignores any error from recycle.
            for (Bitmap b : array) {
                if (b != null && !b.isRecycled()) {
                    try {
                        b.recycle();
                    } catch (Throwable e) {
                        // ignore
                    }
                }
            }
        }

        // endregion

        public long currentSize = 0;
        /**
         * The constructor replaces this with a quarter of the maximum heap, for example 64 MB on a
         * 256 MB heap.
         */
        public long maxSize = 10 * 1024 * 1024; // 10 MB

        public BitmapCache() {
            setLimit(Runtime.getRuntime().maxMemory() / 4);
        }

        public void setLimit(long maxByte) {
            maxSize = maxByte;
        }

        /**
         * Evicts from the least recently used end. Example with a 100-byte limit and A=40, B=50,
         * C=30 (total 120): removing A leaves 80, and eviction stops there. A single entry larger
         * than the limit evicts itself.
         */
        public void trimToSize() {
            logTag.getClass();
            // Evicted bitmaps are removed but not recycled, because a view may still draw them,
            // and eviction stops as soon as the total is back within maxSize.
            synchronized (bitmaps) {
                if (currentSize > maxSize) {
                    Iterator<Map.Entry<String, Bitmap>> iterator = bitmaps.entrySet().iterator();
                    // evict least recently used entries until the size limit is met
                    while (iterator.hasNext()) {
                        Map.Entry<String, Bitmap> entry = iterator.next();

                        Long size = sizes.get(entry.getKey());
                        if (size != null)
                            currentSize -= size;

                        iterator.remove();
                        if (currentSize <= maxSize)
                            break;
                    }
                    logTag.getClass();
                }
            }
        }

        /**
         * Returns null for a null key or a miss; a hit moves the entry to the most recently used
         * end.
         */
        @Nullable
        public Bitmap get(String id) {
            if (id != null) {
                String normalized = GetUniqueId(id);
                if (normalized != null) {
                    try {
                        if (bitmaps.containsKey(normalized))
                            return bitmaps.get(normalized);
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            return null;
        }

        /**
         * Replacing a key subtracts its old size first, so each key is counted once in
         * currentSize. Example: a 100x100 ARGB_8888 bitmap adds 40,000 bytes, and the trim then
         * runs under the same lock.
         */
        public void put(String id, Bitmap bitmap) {
            if (id != null) {
                String normalized = GetUniqueId(id);
                if (normalized != null) {
                    synchronized (bitmaps) {
                        try {
                            if (bitmaps.containsKey(normalized)) {
                                Long rSize = sizes.get(normalized);
                                if (rSize != null)
                                    currentSize -= rSize;
                            }
                            if (bitmap != null) {
                                long newSize = bitmap.getAllocationByteCount();
                                sizes.put(normalized, newSize);
                                bitmaps.put(normalized, bitmap);
                                currentSize += newSize;
                                trimToSize();
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
    }

    /**
     * Holds a queued request; the weak view reference lets a queued load avoid keeping a discarded
     * view alive, and getView returns null once it is collected.
     */
    public static class ImageEntry {
        public final String url;
        public final WeakReference<ImageView> viewRef;
        public final boolean thumbnail;

        public ImageEntry(String urlString, ImageView imageView, boolean isThumbnail) {
            this.url = urlString;
            viewRef = new WeakReference<>(imageView);
            thumbnail = isThumbnail;
        }

        public ImageEntry(String url, ImageView imageView) {
            this(url, imageView, false);
        }

        public static boolean isThumbnail(ImageEntry v) {
            return v.thumbnail;
        }

        public static String getUrl(ImageEntry v) {
            return v.url;
        }

        public ImageView getView() {
            return viewRef.get();
        }
    }

    public static class LoaderRunnable implements Runnable {

        // region finals

        public final ImageLoader imageLoader;
        public final ImageEntry entry;

        // endregion

        public LoaderRunnable(ImageLoader imageLoader, ImageEntry entry) {
            this.imageLoader = imageLoader;
            this.entry = entry;
        }

        /**
         * Loads on a worker thread, caches the bitmap, and posts it for display; every error is
         * printed and swallowed.
         */
        @Override
        public void run() {
            try {
                // Skips the work if the loader was disposed while this task waited in the queue.
                if (isDisposed(imageLoader))
                    return;

                Bitmap bmp = imageLoader.getImage(ImageEntry.getUrl(entry), ImageEntry.isThumbnail(entry));
                if (bmp != null) {
                    if (ImageEntry.isThumbnail(entry)) {
                        // A bitmap already cached by a concurrent load of the same URL is kept,
                        // not replaced.
                        if (!getThumbnailCache(imageLoader).contains(ImageEntry.getUrl(entry)))
                            getThumbnailCache(imageLoader).put(ImageEntry.getUrl(entry), bmp);
                    } else {
                        if (!getBitmapCache(imageLoader).contains(ImageEntry.getUrl(entry)))
                            getBitmapCache(imageLoader).put(ImageEntry.getUrl(entry), bmp);
                    }
                    BitmapDisplayer imageLoaderRunnable = new BitmapDisplayer(imageLoader, bmp, entry);
                    // The view is only touched from the main looper, through BitmapDisplayer.
                    getHandler(imageLoader).post(imageLoaderRunnable);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
