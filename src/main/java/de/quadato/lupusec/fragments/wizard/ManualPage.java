/*
 * Shows one manual page of the setup wizard as described by a
 * SetupWizardFlow.ManualPageDescriptor. The constructor only inflates the layout and tags the view
 * with the descriptor. init() must be called afterwards to load the page image and add the caption
 * and text header. Images are scaled so their width equals the square root of the screen's pixel
 * count. When that bitmap runs out of memory, init falls back through several retries.
 */
package de.quadato.lupusec.fragments.wizard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.util.ImageUtil;
import de.quadato.lupusec.R;

@SuppressLint({"ValidFragment","ViewConstructor"})
public class ManualPage extends LinearLayout {

    public final SetupWizardFlow.ManualPageDescriptor descriptor;

    public ManualPage(Context context, SetupWizardFlow.ManualPageDescriptor manualPageDescriptorIn) {
        super(context, null);
        this.descriptor = manualPageDescriptorIn;
        LayoutInflater.from(getContext()).inflate(R.layout.wizard_manual, this, true);
        this.setTag(manualPageDescriptorIn);
    }

    @Nullable
    public final Bitmap loadBitmap(@DrawableRes int drawableRes) {
        Bitmap bitmap = null;
        Resources r = getResources();
        if (r != null) {
            DisplayMetrics displayMetrics = r.getDisplayMetrics();
            // Side length of a square with the screen's pixel area, e.g. 1080x1920 gives
            // sqrt(2,073,600) = 1440.
            int maxSize = (int) Math.ceil(Math.sqrt(displayMetrics.widthPixels * displayMetrics.heightPixels));
            Drawable drawable = AppCompatResources.getDrawable(getContext(),drawableRes);
            if (drawable != null) {
                // Scale that makes the drawable as wide as maxSize, e.g. intrinsic width 720 with
                // maxSize 1440 gives 2.0.
                float scale = ((float) maxSize) / (float) drawable.getIntrinsicWidth();
                bitmap = ImageUtil.Drawable2Bitmap(drawable, scale, null);
            }
        }
        return bitmap;
    }

    // Predicts the scaled size loadBitmap would use for a width x height image, keeping the aspect
    // ratio; e.g. 720x1280 on a 1080x1920 screen gives 1440x2560, and without resources the size
    // is returned unchanged.
    public Point getBitmapSize(int width, int height) {
        float scale = 1f;
        if(this.getResources() != null) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int maxSize = (int) Math.ceil(Math.sqrt(displayMetrics.widthPixels * displayMetrics.heightPixels));
            scale = maxSize / (float)width;
        }

        Point result = new Point();
        result.x = Math.round(width * scale);
        result.y = Math.round(height * scale);

        return result;
    }
    
    public void init() {
    	ImageView img = (ImageView) findViewById(R.id.imgManual);
    	if (img != null) {
    		int imgResId = this.descriptor.getImageId();
            try {
                try {
                    // The first attempt draws the full image with a hardware layer.
                    img.setLayerType(LAYER_TYPE_HARDWARE, null);
                	Bitmap bitmap = loadBitmap(imgResId);
                    if (bitmap != null) {
                        img.setImageBitmap(bitmap);
                    }
        		} catch (OutOfMemoryError err) {
        			// On OutOfMemoryError, requests garbage collection and retries the same image
        			// with a software layer.
        			ApplicationContextProvider.gc();
        			ApplicationContextProvider.gc();
                    try {
                        img.setLayerType(LAYER_TYPE_SOFTWARE, null);
                        Bitmap bitmap = loadBitmap(imgResId);
                        if (bitmap != null) {
                            img.setImageBitmap(bitmap);
                        }
                    } catch (OutOfMemoryError err2) {
                        try {
                            // As a last resort, loads the descriptor's smaller image instead.
                            Bitmap bitmap = loadBitmap(this.descriptor.getSmallImageId());
                            if (bitmap != null) {
                                img.setImageBitmap(bitmap);
                            }
                        } catch (OutOfMemoryError err3) {
                            // If even that fails, no bitmap is set and init goes on to build the
                            // header.
                            ApplicationContextProvider.gc();
                            ApplicationContextProvider.gc();
                        }
                    }
    			}
        } catch (Exception e) {
            e.printStackTrace();
        }
    	}
    	LinearLayout ll = (LinearLayout) this.findViewById(R.id.headerLayout);
        // Inflated without a parent and added below; each init call adds another header, so init
        // should run once per page.
        LinearLayout header = (LinearLayout) LayoutInflater.from(this.getContext()).inflate(R.layout.wizard_page_header, null, false);
        if(ll != null && header != null) {
        	ll.addView(header);
            //adapt title, message
        	TextView txtHeader = (TextView)header.findViewById(R.id.txtHeader);
        	if(txtHeader != null)
        		txtHeader.setText(this.descriptor.getCaptionId());
        	TextView txtHinweis = (TextView)header.findViewById(R.id.txtHinweis);
        	if(txtHinweis != null)
        		txtHinweis.setText(this.descriptor.getTextId());
        }
    }
}
