/*
 * Converts video frames between pixel formats. The static block picks a conversion path once and
 * stores it in usage. It first tries the FFmpeg libraries, then a single software library; if both
 * fail, usage is ERROR. Decode_I420ToRGB follows that path to fill an RGB_565 Bitmap, and falls
 * back to the pure-Java YuvToRGB converter when the native path is unavailable, returns null or
 * throws. decode_ARGB goes the other way: native ARGB to I420 at the target size, then a vertical
 * flip, then an optional interleave to NV12.
 */
package com.obnonor.ffmpeg;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

public class FfmpegChangeDataFormat
{
  public static final Usage usage;

  static
  {
    // If any of the six loads throws, the loads after it are skipped and the software library is
    // tried instead.
    Usage selectedUsage = Usage.USEBUILDINLIBRARY;
    try
    {
      System.loadLibrary("avutil-56");
      System.loadLibrary("avcodec-58");
      System.loadLibrary("avformat-58");
      System.loadLibrary("swresample-3");
      System.loadLibrary("swscale-5");
      System.loadLibrary("ffmpeg");
    }
    catch (UnsatisfiedLinkError ffmpegError)
    {
      selectedUsage = Usage.USESOFTWARE;
      try
      {
        System.loadLibrary("YuvToRGBLibrary");
      }
      catch (UnsatisfiedLinkError fallbackError)
      {
        selectedUsage = Usage.ERROR;
      }
    }
    usage = selectedUsage;
  }

  public static Bitmap Decode_I420ToRGB(byte[] frame, int width, int height)
  {
    Bitmap bitmap = null;
    Object buffer = null;
    // buffer holds either a ByteBuffer or a ShortBuffer; both are treated only as a Buffer when
    // the bitmap is filled.
    if (usage == Usage.USEBUILDINLIBRARY)
    {
      byte[] rgbBytes = I420ToRGB(frame, width, height);
      buffer = null;
      if (rgbBytes != null) {
        buffer = ByteBuffer.wrap(rgbBytes);
      }
    }
    // The break makes this loop run at most once. Any Throwable from the native call leaves buffer
    // null, which triggers the Java fallback below.
    while (usage == Usage.USESOFTWARE)
    {
      try
      {
        short[] rgbPixels = YuvToRGB(frame, width, height);
        buffer = null;
        if (rgbPixels != null) {
          buffer = ShortBuffer.wrap(rgbPixels);
        }
      }
      catch (Throwable error)
      {
        new StringBuilder("Exception: ").append(error.getMessage());
        buffer = null;
      }
      break;
    }
    // Also runs when a native path produced nothing, so a frame is still converted when native
    // code fails.
    if ((usage == Usage.ERROR) || (buffer == null))
    {
      short[] rgbPixels = YuvToRGB.convertYuvToRgb565(frame, width, height);
      buffer = null;
      if (rgbPixels != null) {
        buffer = ShortBuffer.wrap(rgbPixels);
      }
    }
    if (buffer != null)
    {
      bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
      // The buffer must hold at least width*height pixels at 2 bytes each for RGB_565;
      // copyPixelsFromBuffer throws if it holds less.
      bitmap.copyPixelsFromBuffer((Buffer)buffer);
    }
    return bitmap;
  }

  public static byte[] convertI420ToNv12(byte[] frame, int width, int height)
  {
    // Input is I420: a Y plane of width*height bytes, then a U quarter, then a V quarter. For 4x2,
    // U bytes 8-9 go to 8 and 10, and V bytes 10-11 go to 9 and 11.
    int frameSize = width * height;
    byte[] result = new byte[3 * frameSize / 2];
    int quarterSize = frameSize / 4;
    System.arraycopy(frame, 0, result, 0, frameSize);
    for (int index = 0; index < quarterSize; index++) {
      result[(frameSize + index * 2)] = frame[(frameSize + index)];
    }
    for (int index = 0; index < quarterSize; index++) {
      result[(frameSize + index * 2 + 1)] = frame[(frameSize + quarterSize + index)];
    }
    return result;
  }

  public static byte[] decode_ARGB(byte[] argb, int srcWidth, int srcHeight, int dstWidth, int dstHeight, boolean toNv12)
  {
    // Order matters: the flip expects planar I420, so the NV12 interleave has to come last.
    byte[] result = flipFrameVertically(ARGBToI420(argb, srcWidth, srcHeight, dstWidth, dstHeight), dstWidth, dstHeight);
    if (toNv12) {
      result = convertI420ToNv12(result, dstWidth, dstHeight);
    }
    return result;
  }

  // Mirrors the rows of every plane; the chroma plane stored last in the input is written first.
  public static byte[] flipFrameVertically(byte[] frame, int width, int height)
  {
    // For 4x2, Y rows 4-7 then 0-3 fill bytes 0-7, source bytes 10-11 go to 8-9, and source bytes
    // 8-9 go to 10-11; width and height are assumed even.
    int frameSize = width * height;
    byte[] result = new byte[3 * frameSize / 2];
    int outIndex = 0;
    for (int row = height - 1; row >= 0; row--)
    {
      int rowStart = row * width;
      for (int col = 0; col < width; col++)
      {
        result[outIndex] = frame[(rowStart + col)];
        outIndex++;
      }
    }
    int halfWidth = width / 2;
    int lastChromaRow = height / 2 - 1;
    for (int row = lastChromaRow; row >= 0; row--)
    {
      int rowStart = width * 5 * height / 4 + row * halfWidth;
      for (int col = 0; col < halfWidth; col++)
      {
        result[outIndex] = frame[(rowStart + col)];
        outIndex++;
      }
    }
    // lastChromaRow still holds height/2-1 here, because the previous loop counted down a separate
    // row variable.
    for (; lastChromaRow >= 0; lastChromaRow--)
    {
      int rowStart = lastChromaRow * halfWidth + frameSize;
      for (int col = 0; col < halfWidth; col++)
      {
        result[outIndex] = frame[(rowStart + col)];
        outIndex++;
      }
    }
    return result;
  }

  private static native byte[] I420ToRGB(byte[] frame, int width, int height);

  private static native short[] YuvToRGB(byte[] frame, int width, int height);

  private static native byte[] ARGBToI420(byte[] argb, int srcWidth, int srcHeight, int dstWidth, int dstHeight);

  public static class YuvToRGB
  {
    public static short[] convertYuvToRgb565(byte[] frame, int width, int height)
    {
      int frameSize = width * height;
      int vOffset = frameSize + frameSize / 4;
      // Only the first frameSize entries are written; the rest stay zero.
      short[] pixels = new short[frameSize * 2];
      for (int row = 0; row < height; row++)
      {
        int rowStart = row * width;
        // One chroma sample covers a 2x2 pixel block. For width 4, pixel (row 3, col 2) reads
        // chroma index 1*2+1 = 3 in each chroma plane.
        int chromaRowStart = row / 2 * (width / 2);
        for (int col = 0; col < width; col++)
        {
          int chromaCol = col / 2;
          byte luma = frame[(rowStart + col)];
          // The mask reads each byte as 0-255 before 128 is subtracted, so chroma becomes a signed
          // offset from -128 to 127.
          int u = (0xFF & frame[(frameSize + chromaRowStart + chromaCol)]) - 128;
          int v = (0xFF & frame[(chromaRowStart + (vOffset + chromaCol))]) - 128;
          float y = luma & 0xFF;
          // With u = v = 0, red, green and blue all equal y; for example y=100 gives grey
          // 100,100,100.
          float vScaled = 1.4075F * v;
          int rawRed = (int)(y + vScaled);
          int rawGreen = (int)(y - 0.3455F * u - 0.7169F * v);
          float uValue = u;
          float uScaled = 1.779F * uValue;
          int rawBlue = (int)(y + uScaled);
          int red;
          // Clamping to 0-255 keeps the shifts below from spilling into a neighbouring colour
          // field.
          if (rawRed < 0) {
            red = 0;
          } else if (rawRed > 255) {
            red = 255;
          } else {
            red = rawRed;
          }
          int green;
          if (rawGreen < 0) {
            green = 0;
          } else if (rawGreen > 255) {
            green = 255;
          } else {
            green = rawGreen;
          }
          int blue;
          if (rawBlue < 0) {
            blue = 0;
          } else if (rawBlue > 255) {
            blue = 255;
          } else {
            blue = rawBlue;
          }
          // The shifts bind before & and |, so red fills bits 11-15, green bits 5-10 and blue bits
          // 0-4. Grey 100 packs as 12<<11 | 25<<5 | 12 = 25388.
          pixels[(rowStart + col)] = ((short)(0xF800 & red >>> 3 << 11 | 0x7E0 & green >>> 2 << 5 | 0x1F & blue >>> 3));
        }
      }
      return pixels;
    }
  }

  /**
   * Set once in the static block: USEBUILDINLIBRARY when the FFmpeg libraries load, USESOFTWARE
   * when only the fallback loads, and ERROR when neither loads.
   */
  public static enum Usage
  {
    USESOFTWARE,
    USEBUILDINLIBRARY,
    ERROR;

    private Usage() {}
  }
}
