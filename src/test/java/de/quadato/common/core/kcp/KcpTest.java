/*
 * Runs two Kcp ends over real UDP sockets on the loopback address. Each end sends through a
 * LossyOutput that drops a datagram whenever random.nextInt(5) is 0, data and acknowledgements
 * alike. pump drives both ends with the wall clock and feeds each one the datagrams that reached
 * its socket. The tests queue all their data on a first, then loop pump and drain b until
 * everything is back or 30 seconds have passed, and finally compare what arrived with what was
 * sent.
 */
package de.quadato.common.core.kcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Two Kcp ends on UDP sockets on 127.0.0.1 whose outputs drop one datagram in five at random
 * (acknowledgements included): the data must still arrive whole and in order.
 */
public class KcpTest {

	/**
	 * Both ends must use the same conversation id for each to accept the other's segments.
	 */
	private static final int CONV = 0x1234;
	/**
	 * Seed 42 fixes the sizes and contents of the data sent; the same generator also decides which
	 * datagrams are dropped.
	 */
	private final Random random = new Random(42);
	private DatagramSocket socketA, socketB;
	private Kcp a, b;

	@Before
	public void setUp() throws Exception {
		socketA = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		socketB = new DatagramSocket(0, InetAddress.getLoopbackAddress());
		// A 1 ms receive timeout lets deliver return as soon as a socket has nothing queued,
		// instead of blocking the pump loop.
		socketA.setSoTimeout(1);
		socketB.setSoTimeout(1);
		// Each Kcp writes to its own socket and addresses the other end's socket.
		a = new Kcp(new LossyOutput(socketA), (InetSocketAddress) socketB.getLocalSocketAddress());
		b = new Kcp(new LossyOutput(socketB), (InetSocketAddress) socketA.getLocalSocketAddress());
		a.setConv(CONV);
		b.setConv(CONV);
	}

	@After
	public void tearDown() {
		socketA.close();
		socketB.close();
	}

	/** Message mode with the app's settings (KcpClient24Implementation): whole messages, in order. */
	@Test
	public void messagesArriveWholeAndInOrderDespiteLoss() throws Exception {
		for (Kcp kcp : new Kcp[] { a, b }) {
			kcp.setMtu(1024);
			// noDelay(0, 40, 0, 0): nodelay off, a 40 ms update interval, no fast resend and
			// congestion control left on.
			kcp.setWindowSize(128, 128);
			kcp.noDelay(0, 40, 0, 0);
		}
		List<byte[]> sent = new ArrayList<>();
		for (int i = 0; i < 30; i++) {
			// sizes from one byte up to several fragments
			byte[] message = new byte[1 + random.nextInt(3000)];
			random.nextBytes(message);
			// The first byte is the send index, which marks each message's place in the expected
			// order.
			message[0] = (byte) i;
			sent.add(message);
			// All 30 messages are queued before any pumping, so send must accept a backlog larger
			// than one window's worth of segments; 0 means accepted.
			assertEquals(0, a.send(Unpooled.wrappedBuffer(message)));
		}
		List<byte[]> received = new ArrayList<>();
		long deadline = System.currentTimeMillis() + 30000;
		while (received.size() < sent.size() && System.currentTimeMillis() < deadline) {
			pump();
			// peekSize is positive only when a whole message is ready, and the inner loop drains
			// every ready message in each round.
			for (int size; (size = b.peekSize()) > 0; ) {
				ByteBuf buf = Unpooled.buffer(size);
				assertEquals(size, b.receive(buf));
				byte[] bytes = new byte[size];
				buf.readBytes(bytes);
				received.add(bytes);
			}
		}
		assertEquals(sent.size(), received.size());
		for (int i = 0; i < sent.size(); i++) {
			assertArrayEquals("message " + i, sent.get(i), received.get(i));
		}
	}

	/** Stream mode with no-delay and fast resend: the bytes come out as one ordered stream. */
	@Test
	public void streamModeDeliversTheBytesInOrderDespiteLoss() throws Exception {
		for (Kcp kcp : new Kcp[] { a, b }) {
			kcp.setStream(true);
			kcp.setMtu(512);
			// noDelay(1, 10, 2, 1): nodelay on, a 10 ms interval, fast resend after 2 skipped
			// acknowledgements and congestion control off.
			kcp.noDelay(1, 10, 2, 1);
		}
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		for (int i = 0; i < 300; i++) {
			byte[] chunk = new byte[1 + random.nextInt(700)];
			random.nextBytes(chunk);
			sent.write(chunk);
			assertEquals(0, a.send(Unpooled.wrappedBuffer(chunk)));
		}
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		long deadline = System.currentTimeMillis() + 30000;
		while (received.size() < sent.size() && System.currentTimeMillis() < deadline) {
			pump();
			for (int size; (size = b.peekSize()) > 0; ) {
				// stream mode never hands out more than one segment at a time
				assertTrue(size <= 512 - Kcp.OVERHEAD);
				ByteBuf buf = Unpooled.buffer(size);
				b.receive(buf);
				buf.readBytes(received, size);
			}
		}
		// Stream mode may split or merge the chunks, so only the concatenated bytes are compared.
		assertArrayEquals(sent.toByteArray(), received.toByteArray());
	}

	/** One round: both ends update, then read what reached their sockets. */
	private void pump() throws Exception {
		// Both ends get the same wall-clock timestamp, so their retransmit timers run in real time
		// against the 30-second deadline.
		long now = System.currentTimeMillis();
		a.update(now);
		b.update(now);
		deliver(socketA, a);
		deliver(socketB, b);
	}

	private static void deliver(DatagramSocket socket, Kcp kcp) throws Exception {
		byte[] buffer = new byte[2048];
		while (true) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(packet);
			} catch (SocketTimeoutException e) {
				return;
			}
			// Each received datagram is wrapped over just its received length, and input must
			// return 0 for every one of them.
			assertEquals(0, kcp.input(Unpooled.wrappedBuffer(buffer, 0, packet.getLength())));
		}
	}

	private class LossyOutput implements Output {
		private final DatagramSocket socket;

		LossyOutput(DatagramSocket socket) {
			this.socket = socket;
		}

		@Override
		public void out(ByteBuf data, Kcp kcp, InetSocketAddress socketAddress) {
			try {
				// nextInt(5) is 0 one time in five, and such a datagram is silently dropped.
				if (random.nextInt(5) != 0) {
					// getBytes with an explicit index copies the readable bytes without moving
					// readerIndex.
					byte[] bytes = new byte[data.readableBytes()];
					data.getBytes(data.readerIndex(), bytes);
					socket.send(new DatagramPacket(bytes, bytes.length, socketAddress));
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				// out releases data on every path: sent, dropped or failed.
				data.release();
			}
		}
	}
}
