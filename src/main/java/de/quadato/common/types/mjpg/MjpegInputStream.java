/*
 * Reads MJPEG frames from a buffered stream in which each frame is a text header followed by JPEG
 * bytes. Each frame read marks the current position, scans ahead for a JPEG marker, resets, and
 * then consumes exactly the bytes it measured. The frame length comes from the header's
 * content-length, parsed by MjpgInputStreamProperties, or, when that fails, from the distance to
 * the end-of-image marker. close also disconnects an attached HTTP connection.
 */
package de.quadato.common.types.mjpg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.ApplicationContextProvider;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class MjpegInputStream extends BufferedInputStream {
    public final static String TAG = MjpegInputStream.class.getSimpleName();
    public static final byte[] SOI_MARKER = {(byte) 0xFF, (byte) 0xD8};// Start Of Image
    public static final byte[] SOS_MARKER = {(byte) 0xFF, (byte) 0xDA};// Start Of Scan
    public static final byte[] EOI_MARKER = {(byte) 0xFF, (byte) 0xD9};// End Of Image
    public static final byte[] HEADER_END = "\r\n\r\n".getBytes();
    // upper bound of bytes that are marked or scanned while searching a frame
    private static final int FRAME_MAX_LENGTH = 250200;
    // size of the stream buffer and upper bound of an announced frame length
    private static final int STREAM_BUFFER_SIZE = 1251000;
    /**
     * Set from outside; close disconnects it once and then clears it.
     */
    public HttpURLConnection httpURLConnection;
    /**
     * Byte length of the last frame measured, -1 before the first.
     */
    public int contentLength = -1;

    public MjpegInputStream(InputStream inputStream) {
        super(inputStream, STREAM_BUFFER_SIZE);
    }

    /**
     * Reads from the stream until the target byte array has been found.
     *
     * @return number of bytes read up to and including the target bytes, -1 if not found
     */
    public final int findMarker(InputStream input, byte[] targetBytes) throws IOException {
        // Returns the number of bytes consumed through the end of the match. Example: target FF D8
        // and input 00 FF D8 returns 3. On a mismatch the match restarts at 1 if the byte equals
        // the first target byte, otherwise at 0. The search gives -1 after FRAME_MAX_LENGTH bytes,
        // and end of stream throws EOFException.
        int sourcePosition = 0;//pos
        int targetPosition = 0;
        while (sourcePosition++ < FRAME_MAX_LENGTH) {
            final byte current = (byte) readByte(input);
            if (current != targetBytes[targetPosition]) {
                targetPosition = (current == targetBytes[0]) ? 1 : 0;
            } else if (++targetPosition == targetBytes.length) {
                return sourcePosition;
            }
        }
        return -1;
    }

    public final int findMarkerStart(InputStream input, byte[] targetBytes) throws IOException {
        final int pos = findMarker(input, targetBytes);
        // Turns the count after the match into the number of bytes before the marker; in the
        // example above, 3 - 2 = 1 header byte before SOI.
        return (pos < 0) ? -1 : pos - targetBytes.length;
    }

    /**
     * Keys are stored in lower case, so a Content-Length header is found. A missing key makes
     * parseInt throw NumberFormatException; that, the range check and a malformed escape are all
     * IllegalArgumentExceptions and all become IOException here.
     */
    public final int parseContentLength(byte[] headerBytes) throws IOException, NumberFormatException {
        try {
            ByteArrayInputStream headerIn = new ByteArrayInputStream(headerBytes);
            MjpgInputStreamProperties props = new MjpgInputStreamProperties();
            props.load(headerIn);
            final int length = Integer.parseInt(props.getProperty("content-length"));
            if (length > STREAM_BUFFER_SIZE) {
                throw new NumberFormatException("content-length out of range: " + length);
            }
            return length;
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    @Override
    public void close() throws IOException {
        if (httpURLConnection != null) {
            try {
                httpURLConnection.disconnect();
            } catch (Exception e) {
                if (ApplicationContextProvider.IsDebugable()) {
                    e.printStackTrace();
                }
            } finally {
                httpURLConnection = null;
            }
        }
        super.close();
    }

    /**
     * Turns end of stream into EOFException; otherwise -1 cast to a byte would equal the 0xFF that
     * starts every marker.
     */
    public final int readByte(InputStream is) throws IOException {
        final int b = read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    /**
     * Treats everything from the current position through the first end-of-image marker as one
     * frame and decodes it; when no marker lies within the scan limit, the stream is rewound and
     * null is returned.
     */
    public @Nullable
    Bitmap readFirstMjpegFrame() throws IOException {
        @Nullable
        Bitmap bitmap = null;
        try {
            mark(FRAME_MAX_LENGTH);
            int endMarkerPos = findMarker(this, EOI_MARKER);
            if (endMarkerPos < 0) {
                reset();
                return null;
            }
            reset();
            // The length includes the two EOI bytes, because findMarker counts through the match.
            contentLength = endMarkerPos;
            byte[] regularImageBytes = new byte[contentLength];
            readFully(regularImageBytes);
            bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(regularImageBytes));
            return bitmap;
        } catch (NegativeArraySizeException ex) {
            reset();
        }
        return bitmap;
    }

    public final void readFully(byte[] dst) throws IOException {
        int readByte;
        int bytesRead = 0;
        int len = dst.length;
        while (bytesRead < len) {
            readByte = read();
            if (readByte < 0) {
                throw new EOFException();
            } else {
                dst[bytesRead++] = (byte) readByte;
            }
        }
    }

    /**
     * Example: a 60-byte header with content-length 5000 leads to a rewind, a skip of 60 and a
     * read of 5000 bytes, which are then decoded. If the header gives no usable length, the length
     * is measured from SOI through EOI instead.
     */
    public @NonNull
    Bitmap readMjpegFrame() throws IOException {
        try {
            mark(FRAME_MAX_LENGTH);
            int headerLen = findMarkerStart(this, SOI_MARKER); // find SOI (Start Of Image)
            // Rewinds so the header is read from its first byte.
            reset();
            if (headerLen < 0) {
                throw new NegativeArraySizeException();
            }

            byte[] header = new byte[headerLen];
            readFully(header);
            try {
                contentLength = parseContentLength(header);
            } catch (NumberFormatException | IOException nfe) {
                // Rewinds and skips the header so the EOI scan starts at SOI; the count then
                // covers the image including its end marker.
                reset();
                skipBytes(headerLen);
                contentLength = findMarker(this, EOI_MARKER);
            }

            if (contentLength < 0) {
                throw new IOException(new NegativeArraySizeException());
            }
            // Rewinds once more to the frame start; the header is skipped, not read, so frameData
            // holds only image bytes.
            reset();

            new StringBuilder().append("contentLength:").append(contentLength);
            final byte[] frameData = new byte[contentLength];
            skipBytes(headerLen);
            readFully(frameData);
            return BitmapFactory.decodeStream(new ByteArrayInputStream(frameData));
        } catch (NegativeArraySizeException ex) {
            throw new IOException(ex);
        }
    }

    /**
     * Same steps as readMjpegFrame, but returns the JPEG bytes without decoding them.
     */
    public @NonNull
    byte[] readMjpegFrameData() throws IOException {
        try {
            mark(FRAME_MAX_LENGTH);
            int headerLen = findMarkerStart(this, SOI_MARKER); // find SOI (Start Of Image)
            reset();
            if (headerLen < 0) {
                throw new NegativeArraySizeException();
            }

            byte[] header = new byte[headerLen];
            readFully(header);
            try {
                contentLength = parseContentLength(header);
            } catch (NumberFormatException | IOException nfe) {
                reset();
                skipBytes(headerLen);
                contentLength = findMarker(this, EOI_MARKER);
            }

            if (contentLength < 0) {
                throw new IOException(new NegativeArraySizeException());
            }
            reset();

            final byte[] frameData = new byte[contentLength];
            skipBytes(headerLen);
            readFully(frameData);
            return frameData;
        } catch (NegativeArraySizeException ex) {
            throw new IOException(ex);
        }
    }

    /**
     * Loops because skip may skip fewer bytes than asked, and stops when skip returns 0, so fewer
     * bytes may be skipped without an error.
     */
    public final void skipBytes(int bytesToSkip) throws IOException {
        int totalBytesSkipped = 0;
        while (totalBytesSkipped < bytesToSkip) {
            int skipped = (int) skip(bytesToSkip - totalBytesSkipped);
            if (skipped == 0) {
                break;
            }
            totalBytesSkipped += skipped;
        }
    }

}
