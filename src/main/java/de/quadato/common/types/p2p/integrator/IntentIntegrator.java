/*
 * Wraps the embedded scanner library's own IntentIntegrator. Both constructors and
 * forSupportFragment fix its request code. The setters pass options on either through the
 * library's setters or as scan intent extras, and createScanIntent builds the intent from all of
 * them. The caller starts that intent and later hands the activity result to parseActivityResult,
 * which checks the request code before unpacking the contents.
 */
package de.quadato.common.types.p2p.integrator;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.quadato.common.types.p2p.QRCode;

import java.util.Collection;
import java.util.Collections;

/**
 * Builds the scan intent for the scanner of com.journeyapps:zxing-android-embedded and reads its
 * result. Requests use {@link QRCode#SCAN_REQUESTCODE}. Settings the scanner library has no setter
 * for travel as the scan intent extras named below.
 */
public final class IntentIntegrator {

    public static final Collection<String> QR_CODE_TYPES =
            Collections.singletonList(com.google.zxing.integration.android.IntentIntegrator.QR_CODE);
    /**
     * Keys under which the setters below store their values in the scan intent's extras.
     */
    public static final String RESULT_DISPLAY_DURATION_MS = "RESULT_DISPLAY_DURATION_MS";
    public static final String SCAN_WIDTH = "SCAN_WIDTH";
    public static final String SCAN_HEIGHT = "SCAN_HEIGHT";
    public static final String SCAN_ORIENTATION = "SCAN_ORIENTATION";

    @NonNull
    public final com.google.zxing.integration.android.IntentIntegrator integrator;

    public IntentIntegrator(@NonNull Activity activity) {
        this(new com.google.zxing.integration.android.IntentIntegrator(activity));
    }

    public IntentIntegrator(@NonNull com.google.zxing.integration.android.IntentIntegrator integrator) {
        this.integrator = integrator;
        // Every wrapper, from either constructor or forSupportFragment, starts scans with the
        // request code that parseActivityResult accepts.
        integrator.setRequestCode(QRCode.SCAN_REQUESTCODE);
    }

    @NonNull
    public static IntentIntegrator forSupportFragment(@NonNull Fragment fragment) {
        // Goes through the constructor above, so the request code is set here too.
        return new IntentIntegrator(com.google.zxing.integration.android.IntentIntegrator.forSupportFragment(fragment));
    }

    public void setPrompt(@Nullable String prompt) {
        integrator.setPrompt(prompt);
    }

    public void setResultDisplayDuration(long milliseconds) {
        // Stored as a long extra without any check, so zero or negative durations pass through as
        // given.
        integrator.addExtra(RESULT_DISPLAY_DURATION_MS, milliseconds);
    }

    public void setScanningRectangle(int width, int height) {
        // Both sizes go in as int extras exactly as given. Nothing checks that they are positive.
        integrator.addExtra(SCAN_WIDTH, width);
        integrator.addExtra(SCAN_HEIGHT, height);
    }

    public void setDesiredBarcodeFormats(@Nullable Collection<String> formats) {
        integrator.setDesiredBarcodeFormats(formats);
    }

    public void setBeepOnScan(boolean beep) {
        integrator.setBeepEnabled(beep);
    }

    /**
     * @param orientation a Configuration.ORIENTATION_* value
     */
    public void setOrientation(int orientation) {
        // Stored as an int extra without any check that it is one of the Configuration values.
        integrator.addExtra(SCAN_ORIENTATION, orientation);
    }

    public void setOrientationLocked(boolean locked) {
        integrator.setOrientationLocked(locked);
    }

    @NonNull
    public Intent createScanIntent() {
        return integrator.createScanIntent();
    }

    /**
     * @return the result of a scan started with {@link QRCode#SCAN_REQUESTCODE}, else null.
     */
    @Nullable
    public static IntentResult parseActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        // A result for any other request gives null rather than an empty IntentResult, so callers
        // can tell a result meant for someone else from a scan without contents.
        if (requestCode != QRCode.SCAN_REQUESTCODE) {
            return null;
        }
        final com.google.zxing.integration.android.IntentResult result =
                com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(resultCode, intent);
        // A null library result and a result without contents both end as an IntentResult whose
        // contents are null.
        return new IntentResult(result == null ? null : result.getContents());
    }
}
