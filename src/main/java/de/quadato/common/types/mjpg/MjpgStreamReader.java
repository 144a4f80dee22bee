/*
 * Reads an MJPEG stream whose frames may be preceded by text headers, and decodes each frame into
 * a Bitmap. read() asks evaluate() for a mode, and one reader then locates the frame. Full parses
 * the header's content-length and falls back to scanning for the end marker. Header trusts the
 * header only, and Raw scans from the start marker to the end marker. Each reader marks
 * baseStream, scans ahead, resets and then reads. In Auto mode, three header successes switch to
 * Header and three failures switch to Raw.
 */
package de.quadato.common.types.mjpg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import de.quadato.common.core.log.Log;
import de.quadato.common.stream.BufferedTimeoutInputStream;
import de.quadato.common.stream.TimeoutInputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public abstract class MjpgStreamReader implements Closeable, AutoCloseable {

    public static final int DEFAULT_MAX_FRAMES = 5;
    public static final String TAG = MjpgStreamReader.class.getSimpleName();
    public static final byte[] START_MARKER = {(byte) 0xFF, (byte) 0xD8};
    public static final byte[] SOS_MARKER = {(byte) 0xFF, (byte) 0xDA};
    public static final byte[] EOI_MARKER = {(byte) 0xFF, (byte) 0xD9};
    // upper bound of bytes scanned for a marker
    private static final int MAX_FRAME_SIZE = 524488;
    /**
     * 5 × 524488 = 2622440 bytes, well above the MAX_FRAME_SIZE mark limit the readers use before
     * scanning.
     */
    private static final int BUFFER_SIZE = DEFAULT_MAX_FRAMES * MAX_FRAME_SIZE;
    public final InputStream baseStream;
    public final MjpgParserOption parserOption;
    /**
     * Mode returned by evaluate(). It starts as parserOption and changes only through
     * onParserSuccess, onParserError or resetParser.
     */
    public MjpgParserOption current;
    public boolean autoParsing;
    /**
     * contentLength is the byte length of the last frame, or -1 while unknown. findMarker, skip
     * and getEstimatedSize depend on it.
     */
    public int successCount, errorCount, contentLength = -1, parserSuccessCount, parserErrorCount;
    public boolean closed = false;

    public MjpgStreamReader(InputStream inputStream) {
        this(inputStream, 0);
    }

    public MjpgStreamReader(InputStream inputStream, MjpgParserOption parserOption) {
        this(inputStream, 0, parserOption);
    }

    public MjpgStreamReader(InputStream inputStream, @IntRange(from = 0) int maxFrames, MjpgParserOption parserOption) {
        if(inputStream == null)
            throw new IllegalArgumentException("inputStream is null");
        if(maxFrames < 0)
            throw new IllegalArgumentException("maxFrames < 0");
        if(parserOption == null)
            throw new IllegalArgumentException("parserOption is null");

        this.parserOption = parserOption;
        current = parserOption;
        autoParsing = parserOption == MjpgParserOption.Auto;

        int bufferSize = BUFFER_SIZE;
        if (inputStream instanceof TimeoutInputStream)
            this.baseStream = new BufferedTimeoutInputStream((TimeoutInputStream) inputStream, bufferSize);
        else
            this.baseStream = new BufferedInputStream(inputStream, bufferSize);
    }

    public MjpgStreamReader(InputStream inputStream, @IntRange(from = 0) int maxFrames) {
        this(inputStream, maxFrames, MjpgParserOption.Auto);
    }

    /**
     * Returns how many bytes were consumed up to and including the end of mark, or -1 if no match
     * occurs within MAX_FRAME_SIZE bytes. With a known contentLength it first skips contentLength
     * × scrollAhead bytes, which count toward the result; for example, contentLength 10000 and
     * scrollAhead 0.8 skip 8000 bytes. Reads go through readByte, so an early end of stream throws
     * EOFException.
     */
    public final int findMarker(InputStream in, byte[] mark, @FloatRange(from = 0, to = 1) float scrollAhead) throws IOException {
        int num = 0;
        if (contentLength > 0) {
            int off = (int) (contentLength * scrollAhead);
            skipBytes(off);
            num += off;
        }
        int matchCount = 0;
        while (num < MAX_FRAME_SIZE) {
            byte b = (byte) readByte(in);
            if (b == mark[matchCount]) {
                matchCount++;
                if (matchCount == mark.length) {
                    num++;
                    return num;
                }
            } else
                matchCount = b == mark[0] ? 1 : 0;

            num++;
        }
        return -1;
    }

    /**
     * Turns the consumed count into the marker's start offset. For example, two bytes followed by
     * the marker give 4 consumed and offset 2, which is also the number of header bytes before it.
     */
    public final int findMarkerOffset(InputStream in, byte[] mark) throws IOException {
        int num = findMarker(in, mark, 0f);
        if (num < 0)
            return -1;
        return num - mark.length;
    }

    public final byte[] readHeaderFrame() throws IOException {
        baseStream.mark(MAX_FRAME_SIZE);
        int startOffs = findMarkerOffset(baseStream, START_MARKER);
        // Rewinds to the mark so the header can be read from its first byte.
        baseStream.reset();

        if (startOffs < 0) {
            // No start marker was found; read() turns this into a counted IOException.
            throw new NegativeArraySizeException();
        }
        byte[] header = new byte[startOffs];

        readFully(header);
        baseStream.reset();
        try {
            // Any header failure arrives as IOException, because parseContentLength wraps
            // NumberFormatException.
            contentLength = parseContentLength(header);
            if (autoParsing) {
                parserSuccessCount++;
                onParserSuccess();
            }
        } catch (NumberFormatException | IOException e) {
            Log.d(TAG, "Parsing header failed");
            if (autoParsing) {
                parserErrorCount++;
                onParserError();
            }
            // contentLength still holds the previous frame's length, so the scan jumps 80% of it.
            // end counts from the mark; for example, end 5100 minus a 100-byte header gives a
            // 5000-byte frame from the start marker through the end marker.
            int end = findMarker(baseStream, EOI_MARKER, 0.8f);
            contentLength = end < 0 ? -1 : end - startOffs;
            baseStream.reset();
        }
        if (contentLength < 0) {
            throw new IOException(new NegativeArraySizeException());
        }
        if (contentLength > MAX_FRAME_SIZE) {
            throw new IOException("Frame size " + contentLength + " exceeds " + MAX_FRAME_SIZE);
        }
        byte[] frame = new byte[contentLength];
        skipBytes(startOffs);
        readFully(frame);
        return frame;
    }

    /**
     * Header mode takes the frame length only from content-length, with no end-marker fallback, so
     * a bad header fails the read.
     */
    public final byte[] readHeaderModeFrame() throws IOException {
        baseStream.mark(MAX_FRAME_SIZE);
        int startOffs = findMarkerOffset(baseStream, START_MARKER);
        baseStream.reset();

        if (startOffs < 0) {
            throw new NegativeArraySizeException();
        }

        // the header lies before the start marker
        byte[] header = new byte[startOffs];
        readFully(header);

        int length = parseContentLength(header);
        // Integer.parseInt accepts a sign, so a header can declare a negative length.
        if (length < 0) {
            Log.d(TAG, "Parsing header failed");
            throw new IOException(new NegativeArraySizeException());
        }
        if (length > MAX_FRAME_SIZE) {
            throw new IOException("Frame size " + length + " exceeds " + MAX_FRAME_SIZE);
        }

        Log.d(TAG, "ContentLength: %d", length);
        contentLength = length;
        byte[] frame = new byte[length];

        // Returns to the mark and skips the header again, leaving the stream at the start marker.
        baseStream.reset();
        skipBytes(startOffs);

        readFully(frame);
        return frame;
    }

    /**
     * Raw mode takes everything from the start marker through the next end marker and ignores
     * headers. It returns null if either marker is missing within the scan limit.
     */
    public final byte[] readRawFrame() throws IOException {
        baseStream.mark(MAX_FRAME_SIZE);
        int endMarkerOffs;
        int startOffs = findMarkerOffset(baseStream, START_MARKER);

        // The scan continues just past the start marker, so the count covers the body and end
        // marker but not the start marker.
        endMarkerOffs = findMarker(baseStream, EOI_MARKER, 0.8f);

        if (startOffs < 0 || endMarkerOffs < 0)
            return null;

        // Adds the start marker back; for example, 4998 counted bytes give a 5000-byte frame.
        contentLength = START_MARKER.length + endMarkerOffs;

        byte[] frame = new byte[contentLength];
        baseStream.reset();
        skipBytes(startOffs);
        readFully(frame);
        return frame;
    }

    /**
     * Returns Auto readers to Auto mode and clears all four counters; a fixed mode is kept.
     */
    public void resetParser() {
        if(parserOption == MjpgParserOption.Auto) {
            current = parserOption;
            autoParsing = true;
        }
        errorCount = parserSuccessCount = parserErrorCount = successCount = 0;
    }

    /**
     * Loads the header as properties and returns content-length. A missing key passes null to
     * parseInt. That case and a non-numeric value both raise NumberFormatException, which is an
     * IllegalArgumentException and so leaves as IOException.
     */
    public final int parseContentLength(byte[] rawHeader) throws IOException, NumberFormatException {
        try {
            ByteArrayInputStream headerIn = new ByteArrayInputStream(rawHeader);
            MjpgInputStreamProperties prop = new MjpgInputStreamProperties();
            prop.load(headerIn);
            return Integer.parseInt(prop.getProperty("content-length"));
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    /**
     * Reads the next frame from the <code>InputStream</code> and returns it as a <code>Bitmap</code>
     * object.
     *
     * @return bitmap
     * @throws IOException if image could not be read
     */
    @NonNull
    public synchronized Bitmap read() throws IOException {
        if (closed)
            throw new IOException("Stream is already closed.");

        byte[] frame;
        try {
            // evaluate() maps Auto to Full, so Auto readers begin with header parsing.
            MjpgParserOption option = evaluate();
            switch (option) {
                case Full:
                default:
                    frame = readHeaderFrame();
                    break;
                case Header:
                    frame = readHeaderModeFrame();
                    break;
                case Raw:
                    frame = readRawFrame();
                    break;
            }
            // Only readRawFrame returns null. IOExceptions thrown by the readers pass through
            // without changing the counters.
            if (frame == null) {
                ++errorCount;
                throw new IOException();
            } else
                ++successCount;

            Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(frame));
            if (bitmap == null) {
                // The frame was already counted as a success, so a decode failure moves it to the
                // errors.
                --successCount;
                ++errorCount;
                throw new IOException("Frame could not be decoded");
            }
            return bitmap;
        } catch (NegativeArraySizeException e) {
            ++errorCount;
            throw new IOException(e);
        }
    }

	/**
	 * Reads exactly b.length bytes one at a time from baseStream, throwing EOFException if the
	 * stream ends first.
	 */
	public final void readFully(byte[] b) throws IOException {
		for (int i = 0; i < b.length; ++i) {
			int n = baseStream.read();
			if (n < 0)
				throw new EOFException();
			b[i] = (byte) n;
		}
	}

	/**
	 * Stops quietly once skip returns 0, so fewer than n bytes may be skipped.
	 */
	public final void skipBytes(int n) throws IOException {
		int len = 0;
		while (len < n) {
			final long count = baseStream.skip(n - len);
			if (count == 0) {
				break;
			}
			len += (int) count;
		}
	}

    /**
     * Returns one byte from baseStream as 0..255; end of stream throws instead of returning -1.
     */
    public final int readByte(InputStream in) throws IOException {
        int n = baseStream.read();
        if (n < 0)
            throw new EOFException();
        return n;
    }

    /**
     * Estimates the whole frames already buffered as available bytes divided by the last frame
     * length; for example, 150000 / 50000 = 3. It returns 0 when closed or on error, and 1 while
     * the length is unknown.
     */
    @IntRange(from = 0)
    public int getEstimatedSize() {
        if (closed)
            return 0;
        if (contentLength != -1)
            try {
                return baseStream.available() / contentLength;
            } catch (IOException e) {
                return 0;
            }
        return 1;
    }

    public int getTotalErrors() {
        return errorCount;
    }

    public int getTotalSuccesses() {
        return successCount;
    }

    public int getParserSuccesses() {
        return parserSuccessCount;
    }

    public int getParserErrors() {
        return parserErrorCount;
    }

    public int getTotalFrames() {
        return successCount + errorCount;
    }

    /**
     * Fires only when the count equals exactly 3, so Raw is chosen once until resetParser.
     */
    public void onParserError() {
        if (parserErrorCount == 3) {
            Log.d(TAG, "Upgrading to Raw-mode");
            current = MjpgParserOption.Raw;
        }
    }

    /**
     * Switches to Header at exactly the third header success.
     */
    public void onParserSuccess() {
        if (parserSuccessCount == 3) {
            Log.d(TAG, "Upgrading to Parser-mode");
            current = MjpgParserOption.Header;
        }
    }

    public MjpgParserOption evaluate() {
        if(current == MjpgParserOption.Auto)
            return MjpgParserOption.Full;
        return current;
    }

    public boolean isConnected() {
        if(baseStream instanceof TimeoutInputStream)
            return !closed && !TimeoutInputStream.IsClosed((TimeoutInputStream) baseStream);
        return !closed;
    }

    /**
     * Advances past the next end marker, first jumping 80% of the last frame length.
     */
    public void skip() throws IOException {
        if (closed)
            throw new IOException("Stream is already closed.");

        int off = findMarker(baseStream, EOI_MARKER, 0.8f);
        if (off < 0) {
            throw new IOException(new NegativeArraySizeException());
        }
    }

    /**
     * Tries to jump frames - 1 frame lengths at once, capped by the buffered bytes, then skips to
     * the next end marker; for example, 3 frames of 40000 bytes with 200000 available jump 80000
     * first. On IOException it rewinds and skips single frames up to the estimated buffered count.
     */
    public void skip(int frames) throws IOException {
        if (closed)
            throw new IOException("Stream is already closed.");

        final int estimatedMaxFrames = Math.min(frames, getEstimatedSize());
        int availableBytes = Math.min(contentLength * (frames - 1), baseStream.available());

        try {
            baseStream.mark(availableBytes);
            baseStream.skip(availableBytes);
            skip();
        } catch (IOException e) {
            baseStream.reset();
            for (int i = 0; i < estimatedMaxFrames; i++)
                skip();
        }
    }

    /**
     * Calling this again has no effect. It sets closed first and ignores errors from closing the
     * stream.
     */
    @Override
    public synchronized void close() throws IOException {
        if (!closed) {
            closed = true;
            try {
                baseStream.close();
            }
            catch (Exception ignored) {
            }
        }
    }
}
