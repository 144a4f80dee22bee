package de.quadato.common.stream;

import java.io.IOException;
import java.io.OutputStream;

public abstract class AutoClosableOutputStream extends OutputStream implements AutoCloseable {

    /**
     * Wraps any OutputStream. The single-byte write, flush and close are forwarded, so bulk writes
     * reach the wrapped stream one byte at a time through OutputStream's defaults.
     */
    public static AutoClosableOutputStream From(OutputStream stream) {
        return new InternalAutoClosableOutputStream(stream);
    }

    public static class InternalAutoClosableOutputStream extends AutoClosableOutputStream {

        public final OutputStream stream;

        public InternalAutoClosableOutputStream(OutputStream stream) {
            this.stream = stream;
        }

        @Override
        public void write(int b) throws IOException {
            stream.write(b);
        }

        @Override
        public void flush() throws IOException {
            stream.flush();
        }

        @Override
        public void close() throws IOException {
            stream.close();
        }
    }
}
