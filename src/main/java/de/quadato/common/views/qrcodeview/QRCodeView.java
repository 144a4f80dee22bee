/*
 * Vertical layout whose single full-size image view shows a QR code for the view's text. The text
 * comes from the android:text attribute or from setText, and init fixes the code's pixel size from
 * the display. The bitmap is built on attach and whenever setText changes the text, then shown
 * wrapped in a drawable. It is released on detach and in finalize, and qrBitmap is the state these
 * steps share.
 */
package de.quadato.common.views.qrcodeview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.zxing.WriterException;

import de.quadato.common.R;
import de.quadato.common.util.ImageUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;

public class QRCodeView extends LinearLayoutCompat {
    public static final String TAG = QRCodeView.class.getSimpleName();

    /**
     * Side length in pixels passed to the encoder; only init assigns it.
     */
    public int qrSize;
    public String text;

    public ImageView imageView;
    public Bitmap qrBitmap;

    public QRCodeView(Context context) {
        this(context, null);
    }

    public QRCodeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public final void init(Context context, AttributeSet attrs, int defStyleAttr) {
        setOrientation(LinearLayoutCompat.VERTICAL);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        String text = null;

        // Reads android:text through the QRCodeView styleable, and the finally block recycles the
        // TypedArray even when reading throws.
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.QRCodeView);
        try {
            text = styledAttributes.getString(R.styleable.QRCodeView_android_text);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            styledAttributes.recycle();
        }
        // A missing attribute yields null, which becomes an empty string, so init leaves text
        // non-null.
        this.text = MiscUtil.GetValueOrDefault(text, "");

        final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        final Point displaySize = new Point();
        display.getSize(displaySize);
        final int width = displaySize.x;
        final int height = displaySize.y;

        // Three quarters of the shorter display side, multiplying before the integer division; on
        // a 1080 by 1920 display this gives 1080 * 3 / 4 = 810.
        qrSize = (width < height ? width : height) * 3 / 4;
    }

    public String getText() {
        return text;
    }

    public final void generateQrCode() {
        // Does not touch the image view; callers display qrBitmap themselves.
        final QRGEncoder qrgEncoder = new QRGEncoder(text, null,
                "TEXT_TYPE",
                qrSize);
        try {
            // On WriterException the previous bitmap is cleared from the view and qrBitmap becomes null.
            qrBitmap = qrgEncoder.getBitmap();
        } catch (WriterException e) {
            e.toString();
            e.printStackTrace();
            clearBitmap();
        }
    }

    /**
     * Clears the drawable before recycling so the view does not draw a recycled bitmap, and the
     * null checks let this run again after a detach.
     */
    private void clearBitmap() {
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
        if (qrBitmap != null) {
            qrBitmap.recycle();
            qrBitmap = null;
        }
    }

    @Override
    public void finalize() throws Throwable {
        clearBitmap();
        imageView = null;
        super.finalize();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Generate the QR code and show it.
        if (!StringUtil.IsNullOrEmpty(text)) {
            generateQrCode();
            if (qrBitmap != null && imageView != null) {
                imageView.setImageDrawable(ImageUtil.Bitmap2Drawable(qrBitmap));
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        clearBitmap();

        super.onDetachedFromWindow();
    }

    /**
     * Null becomes an empty string, and a new code is generated only when the value differs from
     * the old one, including a change to empty text.
     */
    public void setText(final String text) {
        final String oldText = this.text;
        this.text = MiscUtil.GetValueOrDefault(text, "");
        if (!this.text.equals(oldText)) {
            generateQrCode();
            if (qrBitmap != null && imageView != null) {
                imageView.setImageDrawable(ImageUtil.Bitmap2Drawable(qrBitmap));
            }
        }
    }
}
