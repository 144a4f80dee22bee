/*
 * Forwards the cipher-suite queries and each of the five createSocket overloads to a wrapped
 * SSLSocketFactory. Every socket created through these overloads is passed through the subclass's
 * configureSocket before it reaches the caller. The wrapped factory is fixed at construction, so a
 * wrapper stays tied to the context it was built from.
 */
package de.quadato.common.core.ssl;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * Delegates to a wrapped factory and lets subclasses configure every created socket.
 */
abstract class SSLSocketFactoryWrapper extends SSLSocketFactory {

    public final SSLSocketFactory wrappedFactory;

    public SSLSocketFactoryWrapper(final SSLSocketFactory wrappedFactory) {
        this.wrappedFactory = wrappedFactory;
    }

    /**
     * Receives the socket created by the wrapped factory and returns the socket to hand to the
     * caller. An IOException thrown here propagates out of createSocket.
     */
    public abstract Socket configureSocket(@NonNull final Socket socket) throws IOException;

    @Override
    public String[] getDefaultCipherSuites() {
        return wrappedFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return wrappedFactory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // The layered form (socket over an existing connection) is configured in the same way as
        // freshly opened sockets.
        return configureSocket(wrappedFactory.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return configureSocket(wrappedFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
        return configureSocket(wrappedFactory.createSocket(host, port, localAddress, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return configureSocket(wrappedFactory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return configureSocket(wrappedFactory.createSocket(address, port, localAddress, localPort));
    }
}
