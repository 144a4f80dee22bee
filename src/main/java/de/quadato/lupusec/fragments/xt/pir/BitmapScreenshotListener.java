/*
 * Saves bitmaps handed over by a fragment as PNG files, either one screenshot or a whole series.
 * The fragment comes from getReference of DisposableCallback. Each handler first requests
 * write-storage permission through a dialog helper and continues only when that returns true. The
 * writing runs off the caller's thread via Async.Start with a WeakRunnable, which passes the
 * fragment into run. Files are named from the current time and created through
 * FileSystemUtil.CreateFile, and the outcome is reported with toasts on the fragment.
 */
package de.quadato.lupusec.fragments.xt.pir;

import android.Manifest;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import de.quadato.common.LupusFragment;
import de.quadato.common.permission.AppPermissions;
import de.quadato.common.threading.Async;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.DisposableCallback;
import de.quadato.common.util.FileSystemUtil;
import de.quadato.lupusec.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

public class BitmapScreenshotListener extends DisposableCallback<LupusFragment> implements OnScreenshotClickListener {

    public BitmapScreenshotListener(LupusFragment fragment) {
        super(fragment);
    }

    @Override
    public void onBitmapScreenshot(Bitmap bitmap) {
        // When getReference yields null the call ends without any toast.
        final LupusFragment fragment = getReference();
        if (fragment == null)
            return;

        // If the permission call returns false, a fail toast is shown and the bitmap is not kept,
        // so saving needs a new call after permission is granted.
        if (AppPermissions.RequestPermissionsWithDialog(fragment,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                R.string.permission_write_storage, AppPermissions.WRITE_EXTERNAL_STORAGE_PERMISSION)) {
            // A null bitmap passes the permission step but writes nothing and shows no toast.
            if(bitmap != null) {
                final Bitmap finalBitmap = bitmap;
                Async.Start(new WeakRunnable<LupusFragment>(fragment) {
                    @Override
                    public void run(@NonNull LupusFragment fragment) {
                        Date date = new Date(System.currentTimeMillis());
                        // getMonth is zero-based and getYear counts from 1900, hence the +1 and
                        // +1900. %02d pads to two digits, so day 7 in month index 0 starts the
                        // name with "07.01.". Saves within the same second produce the same name.
                        String dateStr = String.format(Locale.ROOT, "%02d.%02d.%4d, %02d-%02d-%02d",
                                date.getDate(), date.getMonth() + 1, date.getYear() + 1900, date.getHours(), date.getMinutes(), date.getSeconds()) + ".png";

                        FileSystemUtil.IntelliFile file = null;
                        try {
                            // A null file skips writing; the finally block then reports failure.
                            file = FileSystemUtil.CreateFile(2, dateStr);
                            if (file != null) {
                                FileOutputStream stream = file.openWrite();
                                try {
                                    // PNG is lossless, so the quality value 100 does not change
                                    // the output.
                                    finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                    stream.flush();
                                } finally {
                                    // Closing in an inner finally releases the stream even when
                                    // compress or flush throws.
                                    stream.close();
                                }
                            }
                        } catch (IOException e) {
                            fragment.showToast(R.string.fail);
                        } finally {
                            // Runs after the catch too, so an IOException can produce two fail
                            // toasts. A file that is null, missing or zero-length counts as
                            // failure; anything else counts as saved.
                            if (file == null || !file.exists() || file.length() == 0)
                                fragment.showToast(R.string.fail);
                            else
                                fragment.showToast(R.string.screenshot_saved);
                        }
                    }
                });
            }

        } else {
            fragment.showToast(R.string.fail);
        }
    }

    @Override
    public void onDownloadBitmapSeries(Bitmap[] bitmapSeries) {
        final LupusFragment fragment = getReference();
        if (fragment == null)
            return;

        if (AppPermissions.RequestPermissionsWithDialog(fragment,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                R.string.permission_write_storage, AppPermissions.WRITE_EXTERNAL_STORAGE_PERMISSION)) {
            if(bitmapSeries != null) {
                final Bitmap[] finalBitmaps = bitmapSeries;
                Async.Start(new WeakRunnable<LupusFragment>(fragment) {
                    @Override
                    public void run(@NonNull LupusFragment fragment) {
                        // Becomes true once any frame writes a file with a non-zero length.
                        boolean saved = false;
                        // Each frame gets its own timestamp name, so frames written within the
                        // same second share a name.
                        for(int i=0; i < finalBitmaps.length; i++) {
                            Date date = new Date(System.currentTimeMillis());
                            String dateStr = String.format(Locale.ROOT, "%02d.%02d.%4d, %02d-%02d-%02d",
                                            date.getDate(), date.getMonth() + 1, date.getYear() + 1900, date.getHours(), date.getMinutes(), date.getSeconds()) + ".png";

                            FileSystemUtil.IntelliFile file = null;
                            try {
                                file = FileSystemUtil.CreateFile(2, dateStr);
                                if (file != null) {
                                    FileOutputStream stream = file.openWrite();
                                    try {
                                        finalBitmaps[i].compress(Bitmap.CompressFormat.PNG, 100, stream);
                                        stream.flush();
                                    } finally {
                                        stream.close();
                                    }
                                    // Success is judged by file length only, checked right after
                                    // the stream closes.
                                    if (file.length() > 0)
                                        saved = true;
                                }
                            } catch (IOException e) {
                                fragment.showToast(R.string.fail);
                            } finally {
                                // A per-frame fail toast appears for a null file or an existing
                                // empty one. Unlike the single save, a file that does not exist is
                                // not reported here.
                                if (file == null || (file.exists() && file.length() == 0))
                                    fragment.showToast(R.string.fail);
                            }
                        }

                        // This summary toast is shown after the loop once at least one frame was
                        // saved.
                        if (saved)
                            fragment.showToast(R.string.screenshots_saved);

                    }
                });
            }

        } else {
            // Permission was not granted, so nothing is written.
            fragment.showToast(R.string.fail);
        }
    }
}
