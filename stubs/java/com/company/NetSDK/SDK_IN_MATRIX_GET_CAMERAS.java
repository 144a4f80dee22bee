// Stand-in for the vendor's camera SDK (com.company.NetSDK) and its native code: input of MatrixGetCameras.
package com.company.NetSDK;

public class SDK_IN_MATRIX_GET_CAMERAS {
}
