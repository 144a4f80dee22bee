package de.quadato.common.util;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {

	/**
	 * Copies at most length bytes in 4096-byte chunks and returns how many were copied. The result
	 * is smaller than length if the stream ends first or an IOException is caught; the exception
	 * is printed, not rethrown. A length of 0 or less copies nothing and returns 0.
	 */
	public static int CopyTo(InputStream stream, OutputStream outStream, int length) {
		int inputlen, toCopy = 4096;
		byte[] buffer = new byte[toCopy];
		int rest = length;
		try {
			while (rest >= toCopy) {
				inputlen = stream.read(buffer, 0, toCopy);
				if (inputlen < 0)
					break; // End of stream reached
				outStream.write(buffer, 0, inputlen);
				rest -= inputlen;
			}
			// The tail loop asks only for the remaining bytes, so nothing past length is consumed.
			// For example, 10000 with full reads gives 4096, 4096, then 1808.
			while (rest > 0) {
				inputlen = stream.read(buffer, 0, rest);
				if (inputlen < 0)
					break; // End of stream reached
				outStream.write(buffer, 0, inputlen);
				rest -= inputlen;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return length - rest;
	}

	/**
	 * Loops because one read may return fewer bytes than asked for. Returns false if the stream
	 * ends part way. Throws IOException if the stream is already at its end and length is
	 * positive.
	 */
	public static boolean Read(InputStream stream, byte[] buffer, int length) throws IOException {
		try {
			int inputlen = stream.read(buffer, 0, length);
			if (inputlen < 0)
				throw new IOException();
			while (inputlen < length) {
				int read = stream.read(buffer, inputlen, length - inputlen);
				if (read == -1)
					break; // End of stream reached
				inputlen += read;
			}
			return inputlen == length;
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return false;
	}

	@NonNull
	public static byte[] ReadToEnd(InputStream stream) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int toCopy = 4096;
		byte[] buffer = new byte[toCopy];
		while (true) {
			int inputlen = stream.read(buffer, 0, toCopy);
			if (inputlen == -1)
				break; // End of stream reached
			bos.write(buffer, 0, inputlen);
		}
		return bos.toByteArray();
	}

	/**
	 * Reads whole 1024-byte blocks, then the remainder. For example, 2500 gives 1024, 1024, then
	 * 452. The result of Read is not checked here.
	 */
	public static void Skip(InputStream stream, int length) throws IOException {
		int skipCount = 1024;
		byte[] buffer = new byte[skipCount];
		while (length > skipCount) {
			Read(stream, buffer, skipCount);
			length -= skipCount;
		}
		Read(stream, buffer, length);
	}

	@IntRange(from = -1L)
	public static int SkipUntilTag(InputStream stream, byte[] finishTag) throws IOException {
		int read;
		int count = 0;
		do {
			int i = 0;
			do {
				read = stream.read();
				// A stream that ends before the tag gives -1, so not found differs from found.
				if (read == -1)
					return -1;
				count++;
				// The cast lets the unsigned read value (0..255) be compared with the signed tag
				// bytes. A byte that breaks a partial match may still continue a shorter one.
				if ((byte) read != finishTag[i]) {
					i = MatchedAfter(finishTag, i, (byte) read);
					if (i == 0)
						break;
					continue;
				}
				if (++i == finishTag.length)
					return count;
			} while (true);
		} while (true);
	}

	@SuppressWarnings("unused")
	@NonNull
	public static String ToString(InputStream stream) throws IOException {
		return ToString(stream, null);
	}

	/**
	 * Fills the whole buffer if the stream allows. Returns the byte count, which is short only at
	 * end of stream. Returns -1 if no byte was left.
	 */
	public static int TryRead(InputStream inputStream, byte[] buffer) throws IOException {
		if (inputStream == null) {
			throw new IllegalArgumentException("inputStream is null");
		}
		if (buffer == null) {
			throw new IllegalArgumentException("buffer is null");
		}
		if (buffer.length == 0) {
			throw new IllegalArgumentException("buffer has zero length");
		}
		try {
			int inputlen = inputStream.read(buffer, 0, buffer.length);
			if (inputlen < 0)
				return -1;
			while (inputlen < buffer.length) {
				int read = inputStream.read(buffer, inputlen, buffer.length - inputlen);
				if (read == -1)
					break; // End of stream reached
				inputlen += read;
			}
			return inputlen;
		} catch (NullPointerException ignored) {
		}
		return 0;
	}

	@NonNull
	public static String ToString(InputStream stream, @Nullable String encoding) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int toCopy = 4096;
		byte[] buffer = new byte[toCopy];
		while (true) {
			int inputlen = stream.read(buffer, 0, toCopy);
			if (inputlen == -1)
				break; // End of stream reached
			bos.write(buffer, 0, inputlen);
		}
		// A null encoding falls back to UTF-8.
		return bos.toString(MiscUtil.GetValueOrDefault(encoding, "UTF-8"));
	}

	@IntRange(from = -1L)
	public static int SkipUntilTag(InputStream stream, byte[] finishTag, @IntRange(from = 1L) int maximum) {
		int read;
		int count = 0;
		do {
			int i = 0;
			do {
				try {
					read = stream.read();
				} catch (IOException e) {
					e.printStackTrace();
					return count;
				}
				if (read == -1)
					return -1;
				count++;
				if (count == maximum)
					return -1;
				if ((byte) read != finishTag[i]) {
					i = MatchedAfter(finishTag, i, (byte) read);
					if (i == 0)
						break;
					continue;
				}
				if (++i == finishTag.length)
					return count;
			} while (true);
		} while (true);
	}

	/**
	 * How many tag bytes stay matched when the byte read after the first matched bytes of the tag
	 * is not the next one: the longest start of the tag that those bytes and read end with. For
	 * example, "aab" after "aa" and then 'a' keeps "aa" matched, so "aaab" still holds the tag.
	 */
	private static int MatchedAfter(byte[] tag, int matched, byte read) {
		for (int length = matched; length > 0; length--) {
			int i = 0;
			while (i < length - 1 && tag[i] == tag[matched - length + 1 + i])
				i++;
			if (i == length - 1 && tag[length - 1] == read)
				return length;
		}
		return 0;
	}

}
