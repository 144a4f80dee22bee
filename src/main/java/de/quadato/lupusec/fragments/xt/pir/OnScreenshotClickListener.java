/*
 * Callback contract for saving one bitmap or a series of bitmaps.
 */
package de.quadato.lupusec.fragments.xt.pir;

import android.graphics.Bitmap;

public interface OnScreenshotClickListener {
    void onBitmapScreenshot(Bitmap bitmap);
    void onDownloadBitmapSeries(Bitmap[] bitmapSeries);
}
