package de.quadato.common.core.kcp;

import androidx.annotation.NonNull;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.PooledByteBufAllocator;

import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * The KCP protocol: a reliable, ordered transport over datagrams with selective and cumulative
 * acknowledgements, retransmission on timeout and on skipped acknowledgements (fast resend), a
 * send and a receive window with window probing, and an optional congestion window.
 * <p>
 * Each segment starts with a 24-byte little-endian header: conv (4), cmd (1), frg (1), wnd (2),
 * ts (4), sn (4), una (4), len (4), followed by len bytes of data. In message mode a message is
 * cut into segments whose frg counts down to 0 on the last one, and the receiver hands out whole
 * messages; in stream mode data is packed into full segments and handed out segment by segment.
 * <p>
 * Not thread-safe: one thread feeds input, send, receive, flush and update (KcpOnUdp's update).
 * Datagrams go to the Output, which takes over each buffer.
 */
public class Kcp {

    public static final int CMD_PUSH = 81; // data
    public static final int CMD_ACK = 82; // acknowledgement of one segment
    public static final int CMD_WASK = 83; // window probe: tell me your window
    public static final int CMD_WINS = 84; // window size answer
    public static final int ASK_SEND = 1;
    public static final int ASK_TELL = 2;
    public static final int OVERHEAD = 24;
    public static final int RTO_NDL = 30;
    public static final int RTO_MIN = 100;
    public static final int RTO_DEF = 200;
    public static final int RTO_MAX = 60000;
    public static final int WND_SND = 32;
    public static final int WND_RCV = 128; // also the most fragments one message may have
    public static final int MTU_DEF = 1400;
    public static final int INTERVAL = 100;
    public static final int THRESH_INIT = 2;
    public static final int THRESH_MIN = 2;
    public static final int PROBE_INIT = 7000;
    public static final int PROBE_LIMIT = 120000;

    private final Output output;
    private final InetSocketAddress remoteAddress;

    private int conv;
    private int mtu = MTU_DEF;
    private int mss = MTU_DEF - OVERHEAD;
    private int sndUna; // oldest segment not yet acknowledged
    private int sndNxt; // next sequence number to send
    private int rcvNxt; // next sequence number expected
    private int ssthresh = THRESH_INIT;
    private int rxRttval;
    private int rxSrtt;
    private int rxRto = RTO_DEF;
    private int rxMinRto = RTO_MIN;
    private int sndWnd = WND_SND;
    private int rcvWnd = WND_RCV;
    private int rmtWnd = WND_RCV;
    private int cwnd;
    private int incr;
    private int probe;
    private int interval = INTERVAL;
    private long tsFlush = INTERVAL;
    private long tsProbe;
    private int probeWait;
    private int noDelay;
    private int fastResend;
    private int noCwnd;
    private boolean stream;
    private boolean updated;
    private long current;
    private long nextUpdate;

    private final LinkedList<Segment> sndQueue = new LinkedList<>();
    private final LinkedList<Segment> sndBuf = new LinkedList<>();
    private final LinkedList<Segment> rcvQueue = new LinkedList<>();
    private final LinkedList<Segment> rcvBuf = new LinkedList<>();
    private final ArrayDeque<int[]> ackList = new ArrayDeque<>(); // {sn, ts}

    public Kcp(@NonNull Output output, InetSocketAddress remoteAddress) {
        this.output = output;
        this.remoteAddress = remoteAddress;
    }

    /**
     * One segment: header values and its data. resendTs, rto, fastAck and xmit are the sender's
     * retransmission state.
     */
    static final class Segment {
        int conv;
        int cmd;
        int frg;
        int wnd;
        int ts;
        int sn;
        int una;
        byte[] data;
        long resendTs;
        int rto;
        int fastAck;
        int xmit;

        Segment(byte[] data) {
            this.data = data;
        }

        void encode(ByteBuf buf) {
            buf.writeIntLE(conv);
            buf.writeByte(cmd);
            buf.writeByte(frg);
            buf.writeShortLE(wnd);
            buf.writeIntLE(ts);
            buf.writeIntLE(sn);
            buf.writeIntLE(una);
            buf.writeIntLE(data.length);
            buf.writeBytes(data);
        }
    }

    /**
     * Sequence numbers and timestamps wrap around, so they are compared by their difference.
     */
    private static int diff(int later, int earlier) {
        return later - earlier;
    }

    //region - receiving

    /**
     * Size of the next whole message in the receive queue, or -1 when none is complete.
     */
    public int peekSize() {
        Segment first = rcvQueue.peekFirst();
        if (first == null) {
            return -1;
        }
        if (first.frg == 0) {
            return first.data.length;
        }
        if (rcvQueue.size() < first.frg + 1) {
            return -1;
        }
        int length = 0;
        for (Segment segment : rcvQueue) {
            length += segment.data.length;
            if (segment.frg == 0) {
                break;
            }
        }
        return length;
    }

    /**
     * Writes the next whole message into buf. Returns its length, or -1 when none is complete.
     */
    public int receive(@NonNull ByteBuf buf) {
        int size = peekSize();
        if (size < 0) {
            return -1;
        }
        boolean recover = rcvQueue.size() >= rcvWnd;
        int length = 0;
        for (Iterator<Segment> iterator = rcvQueue.iterator(); iterator.hasNext(); ) {
            Segment segment = iterator.next();
            buf.writeBytes(segment.data);
            length += segment.data.length;
            iterator.remove();
            if (segment.frg == 0) {
                break;
            }
        }
        moveReceived();
        // the window was full and has room again: tell the peer at the next flush
        if (recover && rcvQueue.size() < rcvWnd) {
            probe |= ASK_TELL;
        }
        return length;
    }

    /**
     * Moves the segments that continue the sequence from the receive buffer into the queue that
     * receive reads, while the queue has room.
     */
    private void moveReceived() {
        while (!rcvBuf.isEmpty()) {
            Segment segment = rcvBuf.peekFirst();
            if (segment.sn == rcvNxt && rcvQueue.size() < rcvWnd) {
                rcvBuf.removeFirst();
                rcvQueue.addLast(segment);
                rcvNxt++;
            } else {
                break;
            }
        }
    }

    /**
     * Reads every segment of one datagram. Returns 0, or -1 for a short datagram or another
     * conversation, -2 when a length is wrong, -3 for an unknown command.
     */
    public int input(@NonNull ByteBuf data) {
        int una = sndUna;
        int maxAck = 0;
        boolean ackSeen = false;
        if (data.readableBytes() < OVERHEAD) {
            return -1;
        }
        while (data.readableBytes() >= OVERHEAD) {
            int segConv = data.readIntLE();
            if (segConv != conv) {
                return -1;
            }
            int cmd = data.readUnsignedByte();
            int frg = data.readUnsignedByte();
            int wnd = data.readUnsignedShortLE();
            int ts = data.readIntLE();
            int sn = data.readIntLE();
            int segUna = data.readIntLE();
            int len = data.readIntLE();
            if (len < 0 || data.readableBytes() < len) {
                return -2;
            }
            if (cmd != CMD_PUSH && cmd != CMD_ACK && cmd != CMD_WASK && cmd != CMD_WINS) {
                return -3;
            }
            rmtWnd = wnd;
            parseUna(segUna);
            shrinkBuf();
            if (cmd == CMD_ACK) {
                int rtt = diff((int) current, ts);
                if (rtt >= 0) {
                    updateRtt(rtt);
                }
                parseAck(sn);
                shrinkBuf();
                if (!ackSeen || diff(sn, maxAck) > 0) {
                    ackSeen = true;
                    maxAck = sn;
                }
            } else if (cmd == CMD_PUSH) {
                if (diff(sn, rcvNxt + rcvWnd) < 0) {
                    ackList.addLast(new int[] { sn, ts });
                    byte[] bytes = new byte[len];
                    data.readBytes(bytes);
                    if (diff(sn, rcvNxt) >= 0) {
                        Segment segment = new Segment(bytes);
                        segment.conv = segConv;
                        segment.cmd = cmd;
                        segment.frg = frg;
                        segment.wnd = wnd;
                        segment.ts = ts;
                        segment.sn = sn;
                        segment.una = segUna;
                        parseData(segment);
                    }
                    continue;
                }
            } else if (cmd == CMD_WASK) {
                probe |= ASK_TELL;
            }
            data.skipBytes(len);
        }
        if (ackSeen) {
            parseFastAck(maxAck);
        }
        // grow the congestion window when the acknowledged edge moved
        if (diff(sndUna, una) > 0 && cwnd < rmtWnd) {
            if (cwnd < ssthresh) {
                cwnd++;
                incr += mss;
            } else {
                if (incr < mss) {
                    incr = mss;
                }
                incr += (mss * mss) / incr + (mss / 16);
                if ((cwnd + 1) * mss <= incr) {
                    cwnd++;
                }
            }
            if (cwnd > rmtWnd) {
                cwnd = rmtWnd;
                incr = rmtWnd * mss;
            }
        }
        return 0;
    }

    /**
     * RTT estimate and retransmission timeout as in RFC 6298.
     */
    private void updateRtt(int rtt) {
        if (rxSrtt == 0) {
            rxSrtt = rtt;
            rxRttval = rtt / 2;
        } else {
            int delta = Math.abs(rtt - rxSrtt);
            rxRttval = (3 * rxRttval + delta) / 4;
            rxSrtt = Math.max(1, (7 * rxSrtt + rtt) / 8);
        }
        int rto = rxSrtt + Math.max(interval, 4 * rxRttval);
        rxRto = Math.min(Math.max(rxMinRto, rto), RTO_MAX);
    }

    private void shrinkBuf() {
        Segment first = sndBuf.peekFirst();
        sndUna = first != null ? first.sn : sndNxt;
    }

    /**
     * Drops the acknowledged segment from the send buffer.
     */
    private void parseAck(int sn) {
        if (diff(sn, sndUna) < 0 || diff(sn, sndNxt) >= 0) {
            return;
        }
        for (Iterator<Segment> iterator = sndBuf.iterator(); iterator.hasNext(); ) {
            Segment segment = iterator.next();
            if (segment.sn == sn) {
                iterator.remove();
                break;
            }
            if (diff(sn, segment.sn) < 0) {
                break;
            }
        }
    }

    /**
     * Drops every segment before una: the peer has all of them.
     */
    private void parseUna(int una) {
        while (!sndBuf.isEmpty() && diff(una, sndBuf.peekFirst().sn) > 0) {
            sndBuf.removeFirst();
        }
    }

    /**
     * Counts, for each older segment still unacknowledged, that a later one was acknowledged.
     */
    private void parseFastAck(int sn) {
        if (diff(sn, sndUna) < 0 || diff(sn, sndNxt) >= 0) {
            return;
        }
        for (Segment segment : sndBuf) {
            if (diff(sn, segment.sn) < 0) {
                break;
            } else if (sn != segment.sn) {
                segment.fastAck++;
            }
        }
    }

    /**
     * Files a received segment into the receive buffer by sequence number, dropping duplicates.
     */
    private void parseData(Segment segment) {
        int sn = segment.sn;
        if (diff(sn, rcvNxt + rcvWnd) >= 0 || diff(sn, rcvNxt) < 0) {
            return;
        }
        ListIterator<Segment> iterator = rcvBuf.listIterator(rcvBuf.size());
        boolean repeat = false;
        while (iterator.hasPrevious()) {
            Segment other = iterator.previous();
            if (other.sn == sn) {
                repeat = true;
                break;
            }
            if (diff(sn, other.sn) > 0) {
                iterator.next();
                break;
            }
        }
        if (!repeat) {
            iterator.add(segment);
        }
        moveReceived();
    }

    //endregion

    //region - sending

    /**
     * Queues the readable bytes of buf for sending and releases buf. Returns 0, -1 for no data,
     * or -2 when a message would need more fragments than a receive window holds.
     */
    public int send(@NonNull ByteBuf buf) {
        try {
            int length = buf.readableBytes();
            if (length == 0) {
                return -1;
            }
            // stream mode fills the last queued segment up first
            if (stream && !sndQueue.isEmpty()) {
                Segment last = sndQueue.peekLast();
                if (last.data.length < mss) {
                    int extend = Math.min(length, mss - last.data.length);
                    byte[] data = new byte[last.data.length + extend];
                    System.arraycopy(last.data, 0, data, 0, last.data.length);
                    buf.readBytes(data, last.data.length, extend);
                    last.data = data;
                    length -= extend;
                    if (length == 0) {
                        return 0;
                    }
                }
            }
            int count = (length + mss - 1) / mss;
            if (count >= WND_RCV) {
                return -2;
            }
            for (int i = 0; i < count; i++) {
                byte[] data = new byte[Math.min(length, mss)];
                buf.readBytes(data);
                Segment segment = new Segment(data);
                segment.frg = stream ? 0 : count - i - 1;
                sndQueue.addLast(segment);
                length -= data.length;
            }
            return 0;
        } finally {
            if (buf.refCnt() > 0) {
                buf.release();
            }
        }
    }

    private int unusedWindow() {
        return Math.max(0, rcvWnd - rcvQueue.size());
    }

    private ByteBuf newDatagram() {
        return PooledByteBufAllocator.DEFAULT.buffer(mtu);
    }

    /**
     * Hands a full datagram to the output and returns a fresh one.
     */
    private ByteBuf emitIfFull(ByteBuf buf, int needed) {
        if (buf.readableBytes() + needed > mtu) {
            output.out(buf, this, remoteAddress);
            return newDatagram();
        }
        return buf;
    }

    /**
     * Sends pending acknowledgements, window probes and answers, new segments that the windows
     * allow, and the segments that are due again: after their timeout, or after fastResend later
     * segments were acknowledged. Does nothing before the first update.
     */
    public void flush() {
        if (!updated) {
            return;
        }
        int wnd = unusedWindow();
        ByteBuf buf = newDatagram();
        Segment header = new Segment(new byte[0]);
        header.conv = conv;
        header.wnd = wnd;
        header.una = rcvNxt;

        header.cmd = CMD_ACK;
        for (int[] ack : ackList) {
            buf = emitIfFull(buf, OVERHEAD);
            header.sn = ack[0];
            header.ts = ack[1];
            header.encode(buf);
        }
        ackList.clear();

        // the peer's window is closed: ask for it, waiting longer each time
        if (rmtWnd == 0) {
            if (probeWait == 0) {
                probeWait = PROBE_INIT;
                tsProbe = current + probeWait;
            } else if (current >= tsProbe) {
                probeWait = Math.min(PROBE_LIMIT, Math.max(PROBE_INIT, probeWait + probeWait / 2));
                tsProbe = current + probeWait;
                probe |= ASK_SEND;
            }
        } else {
            tsProbe = 0;
            probeWait = 0;
        }
        header.sn = 0;
        header.ts = 0;
        if ((probe & ASK_SEND) != 0) {
            header.cmd = CMD_WASK;
            buf = emitIfFull(buf, OVERHEAD);
            header.encode(buf);
        }
        if ((probe & ASK_TELL) != 0) {
            header.cmd = CMD_WINS;
            buf = emitIfFull(buf, OVERHEAD);
            header.encode(buf);
        }
        probe = 0;

        // move new segments into flight as far as the windows reach
        int window = Math.min(sndWnd, rmtWnd);
        if (noCwnd == 0) {
            window = Math.min(cwnd, window);
        }
        while (diff(sndNxt, sndUna + window) < 0 && !sndQueue.isEmpty()) {
            Segment segment = sndQueue.removeFirst();
            segment.conv = conv;
            segment.cmd = CMD_PUSH;
            segment.wnd = wnd;
            segment.ts = (int) current;
            segment.sn = sndNxt++;
            segment.una = rcvNxt;
            segment.resendTs = current;
            segment.rto = rxRto;
            segment.fastAck = 0;
            segment.xmit = 0;
            sndBuf.addLast(segment);
        }

        int resent = fastResend > 0 ? fastResend : Integer.MAX_VALUE;
        // without no-delay the first timeout gets an eighth of the rto on top
        int rtoMin = noDelay == 0 ? rxRto >> 3 : 0;
        boolean lost = false;
        boolean change = false;
        for (Segment segment : sndBuf) {
            boolean needSend = false;
            if (segment.xmit == 0) {
                needSend = true;
                segment.xmit++;
                segment.rto = rxRto;
                segment.resendTs = current + segment.rto + rtoMin;
            } else if (current >= segment.resendTs) {
                needSend = true;
                segment.xmit++;
                // no-delay backs off by half the rto instead of doubling it
                if (noDelay == 0) {
                    segment.rto += Math.max(segment.rto, rxRto);
                } else {
                    segment.rto += (noDelay < 2 ? segment.rto : rxRto) / 2;
                }
                segment.resendTs = current + segment.rto;
                lost = true;
            } else if (segment.fastAck >= resent) {
                needSend = true;
                segment.xmit++;
                segment.fastAck = 0;
                segment.resendTs = current + segment.rto;
                change = true;
            }
            if (needSend) {
                segment.ts = (int) current;
                segment.wnd = wnd;
                segment.una = rcvNxt;
                buf = emitIfFull(buf, OVERHEAD + segment.data.length);
                segment.encode(buf);
            }
        }

        if (buf.readableBytes() > 0) {
            output.out(buf, this, remoteAddress);
        } else {
            buf.release();
        }

        if (change) {
            int inflight = sndNxt - sndUna;
            ssthresh = Math.max(THRESH_MIN, inflight / 2);
            cwnd = ssthresh + resent;
            incr = cwnd * mss;
        }
        if (lost) {
            ssthresh = Math.max(THRESH_MIN, cwnd / 2);
            cwnd = 1;
            incr = mss;
        }
        if (cwnd < 1) {
            cwnd = 1;
            incr = mss;
        }
    }

    /**
     * Call repeatedly with the current time in milliseconds; flushes once per interval.
     */
    public void update(long current) {
        this.current = current;
        if (!updated) {
            updated = true;
            tsFlush = current;
        }
        long slap = current - tsFlush;
        if (Math.abs(slap) >= 10000) {
            tsFlush = current;
            slap = 0;
        }
        if (slap >= 0) {
            tsFlush += interval;
            if (current >= tsFlush) {
                tsFlush = current + interval;
            }
            flush();
        }
    }

    /**
     * The time (ms) at which update should run next: the next flush, or an earlier retransmission,
     * at most one interval ahead.
     */
    public long check(long current) {
        if (!updated) {
            return current;
        }
        long flushAt = tsFlush;
        if (Math.abs(current - flushAt) >= 10000) {
            flushAt = current;
        }
        if (current >= flushAt) {
            return current;
        }
        long minimal = flushAt - current;
        for (Segment segment : sndBuf) {
            if (segment.resendTs <= current) {
                return current;
            }
            minimal = Math.min(minimal, segment.resendTs - current);
        }
        return current + Math.min(minimal, interval);
    }

    //endregion

    //region - settings

    /**
     * @param noDelay       0 off; 1 no extra wait before the first timeout and a gentler back-off; 2 back-off by the rto estimate
     * @param interval      flush interval in ms, 10 to 5000
     * @param fastResend    resend a segment once this many later ones were acknowledged, 0 off
     * @param noCongestion  1 turns the congestion window off
     *                      <p>Negative values keep the current setting.
     */
    public void noDelay(int noDelay, int interval, int fastResend, int noCongestion) {
        if (noDelay >= 0) {
            this.noDelay = noDelay;
        }
        if (interval >= 0) {
            this.interval = Math.min(5000, Math.max(10, interval));
        }
        if (fastResend >= 0) {
            this.fastResend = fastResend;
        }
        if (noCongestion >= 0) {
            this.noCwnd = noCongestion;
        }
    }

    /**
     * The receive window is at least WND_RCV, so that any message that send accepts fits.
     */
    public void setWindowSize(int sendWindow, int receiveWindow) {
        if (sendWindow > 0) {
            sndWnd = sendWindow;
        }
        if (receiveWindow > 0) {
            rcvWnd = Math.max(receiveWindow, WND_RCV);
        }
    }

    public void setMtu(int mtu) {
        if (mtu > OVERHEAD) {
            this.mtu = mtu;
            this.mss = mtu - OVERHEAD;
        }
    }

    public void setMinRto(int minRto) {
        if (minRto > 0) {
            rxMinRto = minRto;
        }
    }

    /**
     * Drops everything queued or in flight.
     */
    public void close() {
        sndQueue.clear();
        sndBuf.clear();
        rcvQueue.clear();
        rcvBuf.clear();
        ackList.clear();
    }

    public int getConv() {
        return conv;
    }

    public void setConv(int conv) {
        this.conv = conv;
    }

    public int getCongestionControl() {
        return noCwnd;
    }

    public int getFastResend() {
        return fastResend;
    }

    public int getMinRto() {
        return rxMinRto;
    }

    public int getMtu() {
        return mtu;
    }

    public int getNoDelay() {
        return noDelay;
    }

    public int getReceiveWindowSize() {
        return rcvWnd;
    }

    public int getSendWindowSize() {
        return sndWnd;
    }

    public int getUpdateInterval() {
        return interval;
    }

    public boolean isStream() {
        return stream;
    }

    public void setStream(boolean stream) {
        this.stream = stream;
    }

    public long getNextUpdate() {
        return nextUpdate;
    }

    public void setNextUpdate(long nextUpdate) {
        this.nextUpdate = nextUpdate;
    }

    //endregion
}
