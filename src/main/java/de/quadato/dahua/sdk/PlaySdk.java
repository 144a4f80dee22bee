/*
 * Extends the vendor play SDK with static wrappers that turn its integer status codes into
 * booleans, where any nonzero result counts as success. It also adds callback interfaces that pair
 * each native decode, display or IVS callback with Disposable. Callers register these per port,
 * then adjust scale, translation, volume and identity through the wrappers.
 */
package de.quadato.dahua.sdk;

import android.os.Build;

import com.company.PlaySDK.IPlaySDK;
import com.company.PlaySDK.IPlaySDKCallBack;

import de.quadato.common.types.Disposable;

public final class PlaySdk extends IPlaySDK {
    static {
        String release = Build.VERSION.RELEASE;
    }

    public interface DecodeCallback extends IPlaySDKCallBack.fCBDecode, Disposable {
        @Override
        void invoke(int nPort, IPlaySDKCallBack.FRAME_DECODE_INFO fInfo, IPlaySDKCallBack.FRAME_INFO_EX frameInfo, long pUserData);
        @Override
        void dispose();
    }
    public interface DisplayCallback extends IPlaySDKCallBack.fDisplayCBFun, Disposable {
        @Override
        void invoke(int nPort, byte[] pData, int nDataLen, int nWidth, int nHeight, int nStamp, int nType, long nUser);
        @Override
        void dispose();
    }
    public interface IVSCallback extends IPlaySDKCallBack.fIVSInfoCallback, Disposable {
        @Override
        void invoke(byte[] pData, int nSize, int nReserver, int nPort, long nUser);
        @Override
        void dispose();
    }
    /**
     * Empty subclasses expose the SDK's rect and media info types under this class.
     */
    public static final class CUSTOMRECT extends IPlaySDK.CUSTOMRECT {
    }
    public static final class MEDIA_INFO extends IPlaySDK.MEDIA_INFO {}

    public static boolean isSuccess(int result) {
        // Nonzero means success, so a native result of 1 gives true and 0 gives false.
        return result != 0;
    }

    //region extensions

    public static boolean SetDecodeCallback(int nPort, DecodeCallback fcbDecode, long pUser) {
        return isSuccess(PLAYSetDecodeCallBack(nPort, fcbDecode, pUser));
    }
    public static boolean SetDisplayCallback(int nPort, DisplayCallback fDisplayCBFun, long pUser) {
        return isSuccess(PLAYSetDisplayCallBack(nPort, fDisplayCBFun, pUser));
    }
    public static boolean SetIVSCallback(int nPort, IVSCallback fCallback, long pUser) {
        return isSuccess(PLAYSetIVSCallBack(nPort, fCallback, pUser));
    }
    public static boolean Scale(int nPort, float pScaleFactor, int pDescPos) {
        // An exact factor of 1 skips the native call entirely and reports success.
        if (pScaleFactor == 1f) {
            return true;
        }
        return isSuccess(PLAYScale(nPort, pScaleFactor, pDescPos));
    }

    public static boolean Translate(int nPort, float fTransX, float fTransY, int nOption) {
        return isSuccess(PLAYTranslate(nPort, fTransX, fTransY, nOption));
    }
    public static boolean SetVolume(int nPort, int nVolume) {
        // Clamps the volume into the range 0 to 127 before the native call. For example, 200
        // becomes 127 and -5 becomes 0.
        if (nVolume > 127) nVolume = 127;
        if (nVolume < 0) nVolume = 0;
        return isSuccess(PLAYSetVolume(nPort, nVolume));
    }
    public static int GetVolume(int nPort) {
        // Returns the raw native value unchanged, without passing it through isSuccess.
        return PLAYGetVolume(nPort);
    }
    public static boolean SetIdentity(int nPort, int nIdentity) {
        return isSuccess(PLAYSetIdentity(nPort, nIdentity));
    }
    public static void UnInitSurface(int nNum) {
        UinitSurface(nNum);
    }

    //endregion extensions

}
