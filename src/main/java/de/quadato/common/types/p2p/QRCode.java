/*
 * Reads QR-code text from a Bitmap or a ZXing LuminanceSource, and starts a camera scan through
 * IntentIntegrator from a Fragment or an Activity. Decoding wraps the input in a
 * HybridBinarizer-backed BinaryBitmap and runs MultiFormatReader with a per-call copy of the hints
 * plus the character set. The one-argument readers supply UTF-8 and the shared DefaultHint map.
 * Scanning sets a prompt, a QR-only format list and a square viewfinder sized by
 * GetViewFinderSize, then picks an orientation and starts the scanner, whose result returns under
 * SCAN_REQUESTCODE.
 */
package de.quadato.common.types.p2p;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import de.quadato.common.types.OrientationProvider;
import de.quadato.common.types.Size;
import de.quadato.common.types.p2p.integrator.IntentIntegrator;
import de.quadato.common.util.ViewUtil;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

@Keep
public final class QRCode {

    public static final int SCAN_REQUESTCODE = 0x1337;

    private static final String DefaultCharSet = "UTF-8";
    /**
     * Shared by every default read and never changed after the static block, because the readers
     * copy it before adding CHARACTER_SET; it holds an encoding hint alongside the decoding ones.
     */
    private static final Map<Object, Object> DefaultHint = new HashMap<>();
    private static final int SCAN_IMAGE_SIZE = 425;
    private static final int MIN_VIEWFINDER_SIZE = 240;
    private static final int MAX_VIEWFINDER_SIZE = 675;

    static {
        DefaultHint.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
        DefaultHint.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        DefaultHint.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
    }

    /**
     * Chooses one of the two fixed sizes by the shorter screen side, returning 240 when that side
     * is 686 or less and 675 from 687 upward. For 1080x1920, min 1080 gives |675-360| = 315
     * against |1080-240| = 840, so the result is 675; for 480x800, 515 against 240 gives 240.
     */
    private static int GetViewFinderSize(@NonNull Activity activity) {
        Size screenSize = ViewUtil.GetScreenSizeInPixels(activity);
        Objects.requireNonNull(screenSize);
        int min = Math.min(screenSize.getWidth(), screenSize.getHeight());
        return Math.abs(MAX_VIEWFINDER_SIZE - (min / 3)) > Math.abs(min - MIN_VIEWFINDER_SIZE) ? MIN_VIEWFINDER_SIZE : MAX_VIEWFINDER_SIZE;
    }

    public static String ReadQRCode(Bitmap scanBitmap) throws IOException, NotFoundException {
        return ReadQRCode(scanBitmap, DefaultCharSet, DefaultHint);
    }

    public static void Scan(Fragment context) {
        if (context == null) return;
        IntentIntegrator integrator = IntentIntegrator.forSupportFragment(context);
        integrator.setPrompt("QR-Code scannen...");
        integrator.setResultDisplayDuration(0L);
        // This default is overwritten below whenever the fragment is attached to an activity.
        integrator.setScanningRectangle(SCAN_IMAGE_SIZE, SCAN_IMAGE_SIZE);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        integrator.setBeepOnScan(false);
        FragmentActivity activity = context.getActivity();
        if(activity != null) {
            int size = GetViewFinderSize(activity);
            integrator.setScanningRectangle(size, size);
        }
        // An activity that reports its own orientation decides first; otherwise the current screen
        // orientation is used, and anything other than landscape counts as portrait.
        if (activity instanceof OrientationProvider) {
            if (((OrientationProvider) activity).isPortrait()) {
                integrator.setOrientation(Configuration.ORIENTATION_PORTRAIT);
            } else {
                integrator.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
            }
        } else if (ViewUtil.GetScreenOrientation(context.getActivity()) == Configuration.ORIENTATION_LANDSCAPE) {
            integrator.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
        } else {
            integrator.setOrientation(Configuration.ORIENTATION_PORTRAIT);
        }
        integrator.setBeepOnScan(false);
        context.startActivityForResult(integrator.createScanIntent(), SCAN_REQUESTCODE);
    }

    /**
     * Returns null for a null bitmap or for a result in another format, which the default QR-only
     * hint rules out; when no code is found, decode throws NotFoundException.
     */
    public static String ReadQRCode(Bitmap scanBitmap, String characterSet, Map hints) throws IOException, NotFoundException {
        if (scanBitmap == null) return null;
        MultiFormatReader multiFormatReader = new MultiFormatReader();

        int width = scanBitmap.getWidth();
        int height = scanBitmap.getHeight();
        // Holds one int per pixel, so a 1000x1000 bitmap needs a 1,000,000-entry array, about 4
        // MB.
        int[] pixels = new int[width * height];

        scanBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);

        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

        // Copying keeps the caller's map, and DefaultHint, free of the CHARACTER_SET entry added
        // next.
        Map decodeHints = hints == null ? new HashMap() : new HashMap(hints);
        if (characterSet != null) decodeHints.put(DecodeHintType.CHARACTER_SET, characterSet);
        Result result = multiFormatReader.decode(binaryBitmap, decodeHints);
        if (result.getBarcodeFormat() != BarcodeFormat.QR_CODE) {
            return null;
        }
        return result.getText();
    }

    public static String ReadQRCode(LuminanceSource source) throws IOException, NotFoundException {
        return ReadQRCode(source, DefaultCharSet, DefaultHint);
    }

    /**
     * Follows the same steps as the Bitmap reader without the pixel extraction, since the source
     * already supplies luminance.
     */
    public static String ReadQRCode(LuminanceSource scanBitmap, String characterSet, Map hints) throws IOException, NotFoundException {
        if (scanBitmap == null) return null;
        MultiFormatReader multiFormatReader = new MultiFormatReader();
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(scanBitmap));
        Map decodeHints = hints == null ? new HashMap() : new HashMap(hints);
        if (characterSet != null) decodeHints.put(DecodeHintType.CHARACTER_SET, characterSet);
        Result result = multiFormatReader.decode(binaryBitmap, decodeHints);
        if (result.getBarcodeFormat() != BarcodeFormat.QR_CODE) {
            return null;
        }
        return result.getText();
    }

    /**
     * Activity variant of Scan: unlike the Fragment one, it always sizes the viewfinder and locks
     * the chosen orientation.
     */
    public static void Scan(Activity preview_class) {
        if (preview_class == null) return;
        IntentIntegrator integrator = new IntentIntegrator(preview_class);
        integrator.setPrompt("QR-Code scannen...");
        integrator.setResultDisplayDuration(0L);
        integrator.setScanningRectangle(SCAN_IMAGE_SIZE, SCAN_IMAGE_SIZE);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        integrator.setBeepOnScan(false);
        int size = GetViewFinderSize(preview_class);
        integrator.setScanningRectangle(size, size);
        if (preview_class instanceof OrientationProvider) {
            if (((OrientationProvider) preview_class).isPortrait()) {
                integrator.setOrientation(Configuration.ORIENTATION_PORTRAIT);
            } else {
                integrator.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
            }
        } else if (ViewUtil.GetScreenOrientation(preview_class) == Configuration.ORIENTATION_LANDSCAPE) {
            integrator.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
        } else {
            integrator.setOrientation(Configuration.ORIENTATION_PORTRAIT);
        }
        // Keeps the scanner in the orientation chosen above instead of following device rotation.
        integrator.setOrientationLocked(true);
        preview_class.startActivityForResult(integrator.createScanIntent(), SCAN_REQUESTCODE);
    }
}
