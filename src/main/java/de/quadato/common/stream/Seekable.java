/*
 * Declares seeking to an offset, optionally relative to a SeekOrigin of the start, the current
 * position or the end.
 */
package de.quadato.common.stream;

import java.io.IOException;

public interface Seekable {
    long seek(long offset) throws IOException;
    long seek(long offset, SeekOrigin seekOrigin) throws IOException;
    enum SeekOrigin
    {
        Begin(0),
        Current(1),
        End(-1);

        private int value;
        SeekOrigin(int i) {
            this.value = i;
        }
    }
}
