// Stand-in for the vendor's camera SDK player (com.company.PlaySDK) and its native code: the
// player's callback types.
package com.company.PlaySDK;

public class IPlaySDKCallBack {
    /** Receives each shown frame: its pixels (YUV 4:2:0), size, picture size and time stamp. */
    public interface fDisplayCBFun {
        void invoke(int nPort, byte[] pBuf, int nSize, int nWidth, int nHeight, int nStamp, int nType, long pUserData);
    }

    /** Receives each decoded frame. */
    public interface fCBDecode {
        void invoke(int nPort, FRAME_DECODE_INFO pFrameDecodeInfo, FRAME_INFO_EX pFrameInfo, long pUserData);
    }

    /** Receives the analysis data a stream carries. */
    public interface fIVSInfoCallback {
        void invoke(byte[] pIVSBuf, int nIVSType, int nIVSBufLen, int nFrameSeq, long pUserData);
    }

    /** Receives the microphone's audio while PLAYOpenAudioRecord runs. */
    public interface pCallFunction {
        void invoke(byte[] pDataBuffer, int nBufferLen, long pUserData);
    }

    public static class FRAME_DECODE_INFO {
    }

    public static class FRAME_INFO_EX {
        public int nFrameSeq;
    }
}
