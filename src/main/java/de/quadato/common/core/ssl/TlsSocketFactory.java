/*
 * Lazily created singleton SSLSocketFactory that delegates to the factory
 * SSLContextProvider.GetSocketFactory() returns when the instance is constructed, and restricts
 * SSL sockets to TLS 1.2 and 1.1. The delegate is captured once, so a later reset of the shared
 * context does not reach sockets created here. Each socket is first configured by
 * DefaultSocketFactoryWrapper and then has its protocols set again by configureSocket.
 */
package de.quadato.common.core.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.TlsVersion;

public class TlsSocketFactory extends SSLSocketFactory {

	public static final String[] enabledProtocols = new String[]{
		TlsVersion.TLS_1_2.javaName(),
		TlsVersion.TLS_1_1.javaName()
	};

	public static TlsSocketFactory instance;
	
	public final SSLSocketFactory socketFactory;

	public TlsSocketFactory() {
		// Calling this triggers SSLContextProvider.Get(), so a RuntimeException from there
		// propagates out of the constructor.
		socketFactory = SSLContextProvider.GetSocketFactory();
	}
	
	public static SSLSocketFactory GetInstance() {
		// Once created, the instance is kept for the life of the process; nothing here clears it.
		if (instance == null) {
			instance = new TlsSocketFactory();
		}

		return instance;
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return socketFactory.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return socketFactory.getSupportedCipherSuites();
	}

	/**
	 * Declared final so subclasses cannot change the protocol restriction; sockets that are not
	 * SSLSockets are returned unchanged.
	 */
	public final Socket configureSocket(Socket socket) {
		if (socket instanceof SSLSocket) {
			((SSLSocket) socket).setEnabledProtocols(enabledProtocols);
		}

		return socket;
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return configureSocket(socketFactory.createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return configureSocket(socketFactory.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return configureSocket(socketFactory.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return configureSocket(socketFactory.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return configureSocket(socketFactory.createSocket(address, port, localAddress, localPort));
	}
}
