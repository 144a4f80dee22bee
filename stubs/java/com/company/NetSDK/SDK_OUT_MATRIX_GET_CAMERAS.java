// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: output of MatrixGetCameras.
package com.company.NetSDK;

public class SDK_OUT_MATRIX_GET_CAMERAS {
    public SDK_MATRIX_CAMERA_INFO[] pstuCameras;
    public int nMaxCameraCount;
    public int nRetCameraCount;

    public SDK_OUT_MATRIX_GET_CAMERAS(int nMaxCount) {
        nMaxCameraCount = nMaxCount;
        pstuCameras = Structs.array(SDK_MATRIX_CAMERA_INFO.class, nMaxCount);
    }
}
