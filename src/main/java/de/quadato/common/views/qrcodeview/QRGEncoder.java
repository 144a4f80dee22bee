/*
 * Stores the text and a side length in final fields. getBitmap encodes the text with ZXing's
 * QRCodeWriter under a UTF-8 hint and copies the resulting BitMatrix into an ARGB_8888 bitmap, one
 * pixel per matrix cell.
 */
package de.quadato.common.views.qrcodeview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Encodes text as a square QR code bitmap, black modules on white. Only the text type is
 * encoded; the bundle of other content types is not used.
 */
public class QRGEncoder {

    public final String data;
    @Nullable
    public final Bundle bundle;
    public final String type;
    public final int dimension;

    public QRGEncoder(String data, @Nullable Bundle bundle, String type, int dimension) {
        this.data = data;
        this.bundle = bundle;
        this.type = type;
        this.dimension = dimension;
    }

    @NonNull
    public Bitmap getBitmap() throws WriterException {
        final Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // Without this hint ZXing picks its own default character set, which may not cover every
        // character in data.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Asks for a dimension by dimension matrix; encode throws WriterException for content it
        // cannot encode.
        final BitMatrix matrix = new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, dimension, dimension, hints);
        // Width and height come from the matrix, not from dimension, because ZXing returns a
        // larger matrix when the code needs more room than dimension allows.
        final int width = matrix.getWidth();
        final int height = matrix.getHeight();
        // Row-major layout: cell (x, y) goes to index y * width + x. For example, x 3 and y 2 in a
        // width of 100 give index 203.
        final int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals width because the array has no gap between rows.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
