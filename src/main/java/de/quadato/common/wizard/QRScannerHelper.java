/*
 * Runs a camera QR scan for a fragment that it holds only weakly. requestScanner asks for the
 * camera permission and starts the scan, and the host then forwards onActivityResult or
 * onRequestPermissionsResult. Subclasses decide through validate and processScanResult what a
 * scanned value means. Both result callbacks dispose the helper at their end, so each instance
 * serves a single scan round and getFragment returns null afterwards.
 */
package de.quadato.common.wizard;

import android.Manifest;
import android.content.Intent;

import androidx.annotation.NonNull;

import de.quadato.common.ApplicationContextProvider;
import de.quadato.common.LupusFragment;
import de.quadato.common.R;
import de.quadato.common.permission.AppPermissions;
import de.quadato.common.threading.weak.WeakRunnable;
import de.quadato.common.types.DisposableClass;
import de.quadato.common.types.p2p.QRCode;
import de.quadato.common.types.p2p.integrator.IntentIntegrator;
import de.quadato.common.types.p2p.integrator.IntentResult;
import de.quadato.common.types.profile.DeviceType;
import de.quadato.common.util.StringUtil;

import java.lang.ref.WeakReference;

public abstract class QRScannerHelper<T extends LupusFragment> extends DisposableClass
{
    public static final String logTag = QRScannerHelper.class.getSimpleName();

    /**
     * Held weakly so that a pending scan does not keep a closed fragment alive. dispose clears it.
     */
    public WeakReference<T> fragmentRef;
    public DeviceType deviceType;

    public QRScannerHelper(T fragment, DeviceType deviceType)
    {
        fragmentRef = new WeakReference<>(fragment);
        this.deviceType = deviceType;
    }

    @Override
    public void dispose()
    {
        if (fragmentRef != null)
        {
            fragmentRef.clear();
            fragmentRef = null;
        }

        super.dispose();
    }

    public abstract void performClick();

    public abstract void processScanResult(String value);

    public abstract boolean validate(@NonNull T fragment, @NonNull String result, @NonNull DeviceType type);

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (scanResult != null)
        {
            if (scanResult.getContents() != null)
            {
                String scanValue = scanResult.getContents().trim();

                if (!StringUtil.IsNullOrWhitespace(scanValue))
                {
                    // A value of the form u=... keeps only the text between the prefix and the
                    // first semicolon. For example, u=AB12;v=3 becomes AB12, and u=AB12 with no
                    // semicolon also becomes AB12.
                    if (scanValue.startsWith("u="))
                    {
                        int endIndex = scanValue.indexOf(";");
                        if (endIndex < 0)
                            endIndex = scanValue.length();
                        scanValue = scanValue.substring(2, endIndex);
                    }

                    final T fragment = getFragment();

                    DeviceType type = getType();

                    // The value is processed only while the fragment is alive, a device type is
                    // set and the subclass accepts the value.
                    if (type != null && fragment != null && validate(fragment, scanValue, type))
                        processScanResult(scanValue);
                }
            }
        }

        // Runs even when the scan was cancelled or could not be parsed, which ends this helper's
        // round.
        dispose();
    }

    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults)
    {
        final T fragment = getFragment();

        // The request code must match the one used in requestScanner. The scan is retried only when
        // the camera was granted and the fragment implements Runnable.
        if (fragment != null && requestCode == AppPermissions.CAMERA_PERMISSION && AppPermissions.HasPermission(fragment, Manifest.permission.CAMERA)
                && fragment instanceof Runnable)
        {
            fragment.postSafe(new WeakRunnable<QRScannerHelper>(this)
            {
                @Override
                public void run(@NonNull QRScannerHelper target)
                {
                    target.performClick();
                }
            });
        }

        dispose();
    }

    public void requestScanner()
    {
        final T fragment = getFragment();

        if (fragment != null && AppPermissions.RequestPermissionsWithDialog(fragment, Manifest.permission.CAMERA, R.string.permission_camera, AppPermissions.CAMERA_PERMISSION))
            QRCode.Scan(fragment);
    }

    public T getFragment()
    {
        return fragmentRef == null ? null : fragmentRef.get();
    }

    public final DeviceType getType()
    {
        return deviceType;
    }
}
