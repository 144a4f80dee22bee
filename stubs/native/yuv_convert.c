/*
 * Stand-in for the native converter libraries that com.obnonor.ffmpeg.FfmpegChangeDataFormat
 * loads (libffmpeg and libYuvToRGBLibrary, not to be had here). Built by build.sh into both
 * names. Converts a decoded I420 frame (a width*height Y plane, then U and V planes of a quarter
 * of that each, one chroma sample per 2x2 block) into RGB_565 pixels with the full-range BT.601
 * coefficients of the class's own Java converter:
 *   I420ToRGB returns the pixels as bytes in memory order (little-endian 16-bit words), ready for
 *   Bitmap.copyPixelsFromBuffer; YuvToRGB returns them as one short per pixel.
 * ARGBToI420 is not built: nothing in the app calls decode_ARGB.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

static inline int clamp255(int v) { return v < 0 ? 0 : (v > 255 ? 255 : v); }

/* Writes width*height RGB_565 pixels; returns 0, or -1 when the frame is too short. */
static int i420_to_rgb565(const uint8_t *frame, jsize length, int width, int height, uint16_t *out)
{
    if (width <= 0 || height <= 0) return -1;
    const long frameSize = (long)width * height;
    const int chromaWidth = (width + 1) / 2;
    const long chromaSize = (long)chromaWidth * ((height + 1) / 2);
    if ((long)length < frameSize + 2 * chromaSize) return -1;
    const uint8_t *yPlane = frame;
    const uint8_t *uPlane = frame + frameSize;
    const uint8_t *vPlane = uPlane + chromaSize;
    for (int row = 0; row < height; row++) {
        const uint8_t *uRow = uPlane + (long)(row / 2) * chromaWidth;
        const uint8_t *vRow = vPlane + (long)(row / 2) * chromaWidth;
        for (int col = 0; col < width; col++) {
            const int y = yPlane[(long)row * width + col];
            const int u = uRow[col / 2] - 128;
            const int v = vRow[col / 2] - 128;
            /* 16.16 fixed point: 1.4075, 0.3455, 0.7169, 1.779 */
            const int r = clamp255(y + ((92242 * v) >> 16));
            const int g = clamp255(y - ((22643 * u + 46983 * v) >> 16));
            const int b = clamp255(y + ((116589 * u) >> 16));
            out[(long)row * width + col] = (uint16_t)(((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3));
        }
    }
    return 0;
}

JNIEXPORT jbyteArray JNICALL
Java_com_obnonor_ffmpeg_FfmpegChangeDataFormat_I420ToRGB(JNIEnv *env, jclass clazz, jbyteArray frame, jint width, jint height)
{
    (void)clazz;
    if (frame == NULL || width <= 0 || height <= 0) return NULL;
    const long pixels = (long)width * height;
    uint16_t *rgb = malloc(pixels * sizeof(uint16_t));
    if (rgb == NULL) return NULL;
    jbyte *in = (*env)->GetByteArrayElements(env, frame, NULL);
    const int rc = in != NULL ? i420_to_rgb565((const uint8_t *)in, (*env)->GetArrayLength(env, frame), width, height, rgb) : -1;
    if (in != NULL) (*env)->ReleaseByteArrayElements(env, frame, in, JNI_ABORT);
    jbyteArray result = NULL;
    if (rc == 0) {
        uint8_t *bytes = malloc(pixels * 2);
        if (bytes != NULL) {
            for (long i = 0; i < pixels; i++) {
                bytes[2 * i] = (uint8_t)(rgb[i] & 0xFF);
                bytes[2 * i + 1] = (uint8_t)(rgb[i] >> 8);
            }
            result = (*env)->NewByteArray(env, (jsize)(pixels * 2));
            if (result != NULL) (*env)->SetByteArrayRegion(env, result, 0, (jsize)(pixels * 2), (const jbyte *)bytes);
            free(bytes);
        }
    }
    free(rgb);
    return result;
}

JNIEXPORT jshortArray JNICALL
Java_com_obnonor_ffmpeg_FfmpegChangeDataFormat_YuvToRGB(JNIEnv *env, jclass clazz, jbyteArray frame, jint width, jint height)
{
    (void)clazz;
    if (frame == NULL || width <= 0 || height <= 0) return NULL;
    const long pixels = (long)width * height;
    uint16_t *rgb = malloc(pixels * sizeof(uint16_t));
    if (rgb == NULL) return NULL;
    jbyte *in = (*env)->GetByteArrayElements(env, frame, NULL);
    const int rc = in != NULL ? i420_to_rgb565((const uint8_t *)in, (*env)->GetArrayLength(env, frame), width, height, rgb) : -1;
    if (in != NULL) (*env)->ReleaseByteArrayElements(env, frame, in, JNI_ABORT);
    jshortArray result = NULL;
    if (rc == 0) {
        result = (*env)->NewShortArray(env, (jsize)pixels);
        if (result != NULL) (*env)->SetShortArrayRegion(env, result, 0, (jsize)pixels, (const jshort *)rgb);
    }
    free(rgb);
    return result;
}
