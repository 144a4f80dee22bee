/*
 * Provides data-binding adapters for two view attributes. "sequenceText" turns an index into the
 * duration table into "switch on for" text, choosing seconds, minutes or hours. "albumCover" loads
 * a music title's album art in the background. It uses a cache from the nearest ancestor
 * SonosCacheHolder when one exists, and skips reloading when the view already shows that title.
 */
package de.quadato.lupusec.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.BindingAdapter;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANResponse;

import de.quadato.common.Strings;
import de.quadato.common.core.adapter.sensor.MusicTitle;
import de.quadato.common.threading.weak.SimpleAsyncTask;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.util.ImageUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.ViewUtil;
import de.quadato.common.views.customimageview.CustomImageView;
import de.quadato.common.views.customtextview.CustomTextView;
import de.quadato.lupusec.R;
import de.quadato.lupusec.types.sonos.SonosCache;
import de.quadato.lupusec.types.sonos.SonosCacheHolder;

import java.util.Objects;

public class XTDefaultBindingAdapters {
    /**
     * Switch-on durations in seconds, addressed by index. There are 23 entries from 0 s to 8 h;
     * for example, index 13 is 600 s and index 21 is 4 h.
     */
    public static final int[] sequenceSeconds = {0, 5, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 300, 600, 900, 1200, 1500,
            1800, 3600, 2 * 3600, 3 * 3600, 4 * 3600, 8 * 3600};

    /**
     * An out-of-range index gives the minus text. Otherwise the unit is hours when getHours()
     * exceeds 3, minutes above 100 s, and seconds below that. For example, index 5 (40 s) gives 40
     * seconds, index 11 (100 s) stays 100 seconds, and index 13 (600 s) gives 10 minutes.
     */
    public static String GetSequenceText(int index) {
        String ret;
        if (index < 0 || index >= sequenceSeconds.length) {
            ret = Strings.Get(R.string.switch_on_for_minus);
        }
        else {
            int seconds = sequenceSeconds[index];
            TimeSpan time = TimeSpan.FromSeconds(seconds);
            String unit = Strings.Get(R.string.unit_seconds);
            if (time.getHours() > 3) {
                unit = Strings.Get(R.string.unit_hours);
                seconds = (int) time.getTotalHours();
            }
            else if (seconds > 100) {
                unit = Strings.Get(R.string.unit_minutes);
                seconds = (int) time.getTotalMinutes();
            }
            // Index 0 (zero seconds) is shown with "-" in the format, not as a duration.
            if (index == 0) {
                ret = Strings.Get(R.string.switch_on_for_fmt, "-");
            }
            else {
                ret = Strings.Get(R.string.switch_on_for_fmt, seconds + " " + unit);
            }
        }
        return ret;
    }

    /**
     * Same unit choice as GetSequenceText, but indexes at or below 0 show the plain minus text. An
     * index past the table end leaves the text unchanged.
     */
    @BindingAdapter({"sequenceText"})
    public static void SetSequenceText(CustomTextView view, int index) {
        if (view != null) {
            if (index <= 0) {
                MiscUtil.UpdateText(view, Strings.Get(R.string.switch_on_for_minus));
            }
            else if (index < sequenceSeconds.length) {
                int seconds = sequenceSeconds[index];
                TimeSpan time = TimeSpan.FromSeconds(seconds);
                String unit = Strings.Get(R.string.unit_seconds);
                if (time.getHours() > 3) {
                    unit = Strings.Get(R.string.unit_hours);
                    seconds = (int) time.getTotalHours();
                }
                else if (seconds > 100) {
                    unit = Strings.Get(R.string.unit_minutes);
                    seconds = (int) time.getTotalMinutes();
                }
                if (seconds == 0) {
                    MiscUtil.UpdateText(view, Strings.Get(R.string.switch_on_for_fmt, "-"));
                }
                else {
                    MiscUtil.UpdateText(view, Strings.Get(R.string.switch_on_for_fmt, seconds + " " + unit));
                }
            }
        }
    }

    /**
     * A null title shows the placeholder and clears the tag. The view's tag holds the last loaded
     * title, so a new task is started only when the bound title differs from it.
     */
    @BindingAdapter({"albumCover"})
    public static void SetAlbumCover(CustomImageView view, MusicTitle title) {
        if (view != null) {
            if (title == null) {
                view.setImageResource(R.drawable.img_placeholder);
                view.setTag(null);
            }
            else {
                MusicTitle lastTitle = view.getTag() instanceof MusicTitle ? (MusicTitle) view.getTag() : null;
                if (!Objects.equals(lastTitle, title)) {
                    SonosCacheHolder holder = ViewUtil.GetParentViewInheriting(SonosCacheHolder.class, view);
                    new RequestImageTask(view, holder != null ? holder.getCache() : null).execute(title);
                }
            }
        }
    }

    /**
     * Loads one album cover off the main thread. title and drawable carry the result from
     * runInBackground to runOnMainThread.
     */
    public static class RequestImageTask extends SimpleAsyncTask<CustomImageView, MusicTitle> {
        public MusicTitle title;
        public Drawable drawable;
        public final SonosCache cache;

        public RequestImageTask(CustomImageView view, @Nullable SonosCache cache) {
            super(view);
            this.cache = cache;
        }

        @Override
        public boolean initialize(@Nullable CustomImageView view) {
            if (view != null) {
                // Shows the loading drawable until the download or cache lookup completes.
                view.setImageDrawable(SonosCache.GetLoadingDrawable());
                view.postInvalidate();
            }
            return true;
        }

        @Override
        public boolean runInBackground(@Nullable CustomImageView view, @NonNull MusicTitle... params) {
            boolean ret = false;
            if (view != null && params.length == 1 && params[0] != null) {
                title = params[0];
                if (cache != null) {
                    Drawable cached = cache.get(title);
                    if (cached != null) {
                        try {
                            drawable = cached;
                            ret = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if(!ret) {
                    ANResponse<Bitmap> res = AndroidNetworking.get(title.getAlbumArtUrl())
                            .setBitmapConfig(Bitmap.Config.RGB_565).build().executeForBitmap();
                    if (res.isSuccess()) {
                        Bitmap bitmap = res.getResult();
                        if (bitmap != null) {
                            if (cache != null) {
                                // When the cache accepts the compressed bytes, the bitmap is
                                // recycled and the drawable is read back from the cache. Otherwise
                                // the bitmap itself is wrapped.
                                if (cache.put(title, ImageUtil.Bitmap2Bytes(bitmap))) {
                                    bitmap.recycle();
                                    drawable = cache.get(title);
                                } else {
                                    drawable = new BitmapDrawable(bitmap);
                                }
                            } else {
                                drawable = new BitmapDrawable(bitmap);
                            }
                            ret = true;
                        }
                    }
                }
            }
            return ret;
        }

        @Override
        public void runOnMainThread(boolean success, @Nullable CustomImageView view) {
            if (view != null) {
                // The tag is set even on failure, so binding the same title again does not retry
                // the download.
                view.setTag(title);
                if (success) {
                    if (drawable != null) {
                        view.setImageDrawable(drawable);
                    }
                    else {
                        view.setImageDrawable(SonosCache.GetErrorDrawable());
                    }
                }
                else {
                    view.setImageDrawable(SonosCache.GetErrorDrawable());
                }
            }
            // Releases the task's view reference after the result is applied.
            dispose();
        }
    }
}
