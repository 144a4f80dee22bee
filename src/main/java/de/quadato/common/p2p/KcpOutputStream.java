/*
 * Turns OutputStream writes into calls to the owning client's send. Writes are rejected once the
 * client reports closed, and the byte range is validated first; zero-length writes send nothing.
 */
package de.quadato.common.p2p;

import androidx.annotation.NonNull;

import de.quadato.common.stream.AutoClosableOutputStream;

import java.io.IOException;

/**
 * {@link AutoClosableOutputStream} for stream-connections.
 */
class KcpOutputStream extends AutoClosableOutputStream implements ChannelKeyOwner {
    @SuppressWarnings("unused")
    public final static String TAG = KcpOutputStream.class.getSimpleName();

    public final KcpStreamClient client;

    public KcpOutputStream(final KcpStreamClient client) {
        this.client = client;
    }

    @Override
    public void write(@NonNull byte[] buffer)
            throws IOException, NullPointerException, IndexOutOfBoundsException {
        this.write(buffer, 0, buffer.length);
    }

    @Override
    public void write(int oneByte)
            throws IOException, NullPointerException, IndexOutOfBoundsException {
        if (this.client.isClosed()) {
            throw new IOException("This stream is already closed.");
        }
        // Only the low 8 bits are sent, e.g. 0x1FF becomes 0xFF.
        this.write(new byte[]{(byte) (oneByte & 0xFF)}, 0, 1);
    }

    @Override
    public void write(byte[] buffer, int offset, int count)
            throws IOException, NullPointerException, IndexOutOfBoundsException {
        if (this.client.isClosed()) {
            throw new IOException("This stream is already closed.");
        }
        //noinspection ConstantConditions
        if (buffer == null) {
            throw new NullPointerException();
        }
        // offset + count < 0 catches int overflow that would otherwise pass the upper-bound check.
        if (offset < 0 || offset > buffer.length || count < 0 || offset + count > buffer.length
                || offset + count < 0) {
            throw new IndexOutOfBoundsException();
        }
        if (count == 0) {
            return;
        }
        this.client.send(buffer, offset, count);
    }

    @NonNull
    @Override
    public ChannelKey getKey() {
        return this.client.getKey();
    }
}
