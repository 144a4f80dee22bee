package de.quadato.common.types.mjpg;

import de.quadato.common.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Properties;

/**
 * Properties parser for frame headers that stores all keys in lower case.
 */
public class MjpgInputStreamProperties extends Properties {
    /**
     * Parses all logical lines into key/value pairs.
     */
    public final void loadLines(LineReader lr) throws IOException {
        // Scratch buffer reused across lines by unescape; a key or value longer than 1024 chars
        // gets a larger buffer inside unescape, and this one stays the same.
        char[] convtBuf = new char[1024];
        int limit;
        int keyLen;
        int valueStart;
        char c;
        boolean hasSep;
        boolean precedingBackslash;

        // readLine puts the next logical line in lr.lineBuf and returns its length, or -1 at the
        // end of input.
        while ((limit = lr.readLine()) >= 0) {
            c = 0;
            keyLen = 0;
            // Starting at limit gives a line made only of a key an empty value.
            valueStart = limit;
            hasSep = false;

            precedingBackslash = false;
            // The key ends at the first unescaped '=', ':' or whitespace. Example: in
            // "Content-Length: 5000" the loop stops at ':' with keyLen 14, valueStart 15 and
            // hasSep true.
            while (keyLen < limit) {
                c = lr.lineBuf[keyLen];
                //need check if escaped.
                if ((c == '=' || c == ':') && !precedingBackslash) {
                    valueStart = keyLen + 1;
                    hasSep = true;
                    break;
                } else if (Character.isWhitespace(c) && !precedingBackslash) {
                    valueStart = keyLen + 1;
                    break;
                }
                if (c == '\\') {
                    precedingBackslash = !precedingBackslash;
                } else {
                    precedingBackslash = false;
                }
                keyLen++;
            }
            // Skips whitespace after the key and accepts one separator if the key ended at
            // whitespace. Example: for "a = b" the key stops at the space (valueStart 2), '=' is
            // taken as the separator, the next space is skipped, and the value "b" starts at 4.
            while (valueStart < limit) {
                c = lr.lineBuf[valueStart];
                if (!Character.isWhitespace(c)) {
                    if (!hasSep && (c == '=' || c == ':')) {
                        hasSep = true;
                    } else {
                        break;
                    }
                }
                valueStart++;
            }
            String key = unescape(lr.lineBuf, 0, keyLen, convtBuf);

            // Keys are lower-cased so lookups such as "content-length" match whatever case the
            // header used.
            if (!StringUtil.IsNullOrEmpty(key)) {
                key = key.toLowerCase();
            }

            String value = unescape(lr.lineBuf, valueStart, limit - valueStart,
                    convtBuf);
            // A later line with the same key overwrites the earlier value.
            put(key, value);
        }
    }

    public final String unescape(char[] in, int offset, int length, char[] convtBuf) {
        if (convtBuf.length < length) {
            // Doubles the needed length; if doubling overflows to a negative value, it is clamped
            // to Integer.MAX_VALUE.
            int newLen = length * 2;
            if (newLen < 0) {
                newLen = Integer.MAX_VALUE;
            }
            convtBuf = new char[newLen];
        }
        char aChar;
        char[] out = convtBuf;
        int outLen = 0;
        int end = offset + length;

        while (offset < end) {
            aChar = in[offset++];
            if (aChar == '\\') {
                aChar = in[offset++];
                if (aChar == 'u') {
                    // Read the xxxx
                    int value = 0;
                    for (int i = 0; i < 4; i++) {
                        aChar = in[offset++];
                        switch (aChar) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                // Each hex digit shifts the value so far left by four bits and
                                // adds the digit's value.
                                value = (value << 4) + aChar - '0';
                                break;
                            case 'a':
                            case 'b':
                            case 'c':
                            case 'd':
                            case 'e':
                            case 'f':
                                value = (value << 4) + 10 + aChar - 'a';
                                break;
                            case 'A':
                            case 'B':
                            case 'C':
                            case 'D':
                            case 'E':
                            case 'F':
                                value = (value << 4) + 10 + aChar - 'A';
                                break;
                            default:
                                // A non-hex digit ends decoding; parseContentLength turns this
                                // exception into IOException.
                                throw new IllegalArgumentException(
                                        "Malformed \\uxxxx encoding.");
                        }
                    }
                    out[outLen++] = (char) value;
                } else {
                    if (aChar == 't')
                        aChar = '\t';
                    else if (aChar == 'r')
                        aChar = '\r';
                    else if (aChar == 'n')
                        aChar = '\n';
                    else if (aChar == 'f')
                        aChar = '\f';
                    out[outLen++] = aChar;
                }
            } else {
                out[outLen++] = aChar;
            }
        }
        return new String(out, 0, outLen);
    }

    /**
     * Sends parsing through loadLines, so keys come out in lower case; LineReader decodes bytes as
     * ISO-8859-1.
     */
    @Override
    public synchronized void load(InputStream inStream) throws IOException {
        LineReader lr = new LineReader(inStream);
        loadLines(lr);
    }

    /**
     * Reads logical lines, skipping comments and blank lines and joining continuation lines.
     */
    public static class LineReader {
        /**
         * Read only when inStream is null; the one constructor sets inStream, so the byte path is
         * the one used.
         */
        public Reader reader;
        public InputStream inStream;
        public byte[] inByteBuf;
        public char[] inCharBuf;
        public char[] lineBuf;
        /**
         * inOff..inLimit is the unread window of the input buffer; it is refilled when inOff
         * reaches inLimit.
         */
        public int inLimit = 0;
        public int inOff = 0;


        public LineReader(InputStream inStream) {
            this.inStream = inStream;
            inByteBuf = new byte[8192];
            this.lineBuf = new char[1024];
        }

        /**
         * Drops leading whitespace and skips blank lines and comment lines starting with '#' or
         * '!'. A line ending in an odd number of backslashes continues on the next line, without
         * that backslash and without the next line's leading whitespace. Example: "a=1\" followed
         * by "   2" yields "a=12" with length 4.
         */
        public int readLine() throws IOException {
            int len = 0;
            char c = 0;

            boolean skipWhiteSpace = true;
            boolean isCommentLine = false;
            boolean isNewLine = true;
            boolean appendedLineBegin = false;
            boolean precedingBackslash = false;
            boolean skipLF = false;

            while (true) {
                if (inOff >= inLimit) {
                    inLimit = (inStream == null) ? reader.read(inCharBuf) : inStream
                            .read(inByteBuf);
                    inOff = 0;
                    if (inLimit <= 0) {
                        // At end of input, an empty or comment line yields -1, and a trailing
                        // continuation backslash is dropped.
                        if (len == 0 || isCommentLine) {
                            return -1;
                        } else if (precedingBackslash) {
                            len--;
                        }
                        return len;
                    }
                }
                if (inStream != null) {
                    // The line below is equivalent to calling a
                    // ISO8859-1 decoder.
                    c = (char) (0xff & inByteBuf[inOff++]);
                } else {
                    c = inCharBuf[inOff++];
                }
                // After a continuation that ended with '\r', a following '\n' is skipped, so
                // "\r\n" counts as one break.
                if (skipLF) {
                    skipLF = false;
                    if (c == '\n') {
                        continue;
                    }
                }
                if (skipWhiteSpace) {
                    if (Character.isWhitespace(c) && c != '\r' && c != '\n')
                        continue;
                    // Blank lines before a line are skipped, but right after a continuation a line
                    // break ends the logical line.
                    if (!appendedLineBegin && (c == '\r' || c == '\n'))
                        continue;
                    skipWhiteSpace = false;
                    appendedLineBegin = false;
                }
                if (isNewLine) {
                    isNewLine = false;
                    if (c == '#' || c == '!') {
                        isCommentLine = true;
                        continue;
                    }
                }

                if (c != '\n' && c != '\r') {
                    lineBuf[len++] = c;
                    // Grows lineBuf by doubling as soon as it is full, so the next char always
                    // fits; overflow is clamped as in unescape.
                    if (len == lineBuf.length) {
                        int newLength = lineBuf.length * 2;
                        if (newLength < 0) {
                            newLength = Integer.MAX_VALUE;
                        }
                        char[] buf = new char[newLength];
                        System.arraycopy(lineBuf, 0, buf, 0, lineBuf.length);
                        lineBuf = buf;
                    }
                    // flip the preceding backslash flag
                    if (c == '\\') {
                        precedingBackslash = !precedingBackslash;
                    } else {
                        precedingBackslash = false;
                    }
                } else {
                    // reached EOL
                    if (isCommentLine || len == 0) {
                        isCommentLine = false;
                        isNewLine = true;
                        skipWhiteSpace = true;
                        len = 0;
                        continue;
                    }
                    // Refills early so that at end of input the line is returned at once, minus a
                    // trailing continuation backslash.
                    if (inOff >= inLimit) {
                        inLimit = (inStream == null) ? reader.read(inCharBuf) : inStream
                                .read(inByteBuf);
                        inOff = 0;
                        if (inLimit <= 0) {
                            if (precedingBackslash) {
                                return len - 1;
                            } else {
                                return len;
                            }
                        }
                    }
                    if (precedingBackslash) {
                        len -= 1;
                        // skip the leading whitespace characters in following line
                        skipWhiteSpace = true;
                        appendedLineBegin = true;
                        precedingBackslash = false;
                        if (c == '\r') {
                            skipLF = true;
                        }
                    } else {
                        return len;
                    }
                }
            }
        }
    }
}
