/*
 * Collects one SDP media block: the values of its m= line, the single-valued attributes as
 * nullable fields, and the repeatable ones (formats, rtpmaps, candidates, ssrc lines) in
 * insertion-ordered collections. The parser creates it from an m= line, links it to its session,
 * then feeds it the following attributes through the setters and add methods. addRtpMap keeps the
 * format list and the rtpmap map in step, and setFormatParameters relies on the rtpmap having been
 * added first. toString rebuilds the whole block into a buffer kept on the instance.
 */
package de.quadato.common.core.sdp.attributes.fields;

import androidx.annotation.NonNull;

import de.quadato.common.core.sdp.SdpField;
import de.quadato.common.core.sdp.SessionDescription;
import de.quadato.common.core.sdp.attributes.ConnectionModeAttribute;
import de.quadato.common.core.sdp.attributes.FormatParameterAttribute;
import de.quadato.common.core.sdp.attributes.MaxPacketTimeAttribute;
import de.quadato.common.core.sdp.attributes.PacketTimeAttribute;
import de.quadato.common.core.sdp.attributes.RtpMapAttribute;
import de.quadato.common.core.sdp.attributes.SsrcAttribute;
import de.quadato.common.core.sdp.attributes.dtls.FingerprintAttribute;
import de.quadato.common.core.sdp.attributes.dtls.SetupAttribute;
import de.quadato.common.core.sdp.attributes.ice.CandidateAttribute;
import de.quadato.common.core.sdp.attributes.ice.IcePwdAttribute;
import de.quadato.common.core.sdp.attributes.ice.IceUfragAttribute;
import de.quadato.common.core.sdp.attributes.rtcp.RtcpAttribute;
import de.quadato.common.core.sdp.attributes.rtcp.RtcpMuxAttribute;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One media description: the "m=media port protocol formats" line and the lines that follow it
 * up to the next "m=" line. toString writes the whole block, lines joined by CRLF; attributes that
 * are not set are left out.
 */
public class MediaDescriptionField implements SdpField {
  public static final char FIELD_TYPE = 'm';
  public static final String BEGIN = FIELD_TYPE + "=";
  /**
   * Starts as "m=", which toString keeps by cutting back to prefixLength; prefixLength must equal
   * the 2 characters of BEGIN, or the prefix is cut or doubled.
   */
  public final StringBuilder buffer = new StringBuilder(BEGIN); // Reused stringbuilder object
  public static final int prefixLength = 2;
  public String media;
  public int port;
  public String protocol;
  /**
   * Payload types in the order the m= line listed them, followed by any that addRtpMap adds later;
   * addFormat does not check for duplicates.
   */
  public final List<Integer> formats = new ArrayList<>();
  /**
   * Keyed by payload type; LinkedHashMap keeps first-insertion order, so a second rtpmap for the
   * same payload type replaces the first without moving it.
   */
  public final Map<Integer, RtpMapAttribute> rtpMaps = new LinkedHashMap<>();
  public final List<CandidateAttribute> candidates = new ArrayList<>();
  public final List<SsrcAttribute> ssrcs = new ArrayList<>();
  public ConnectionField connection;
  public ConnectionModeAttribute connectionMode;
  public PacketTimeAttribute ptime;
  public MaxPacketTimeAttribute maxptime;
  public RtcpAttribute rtcp;
  public RtcpMuxAttribute rtcpMux;
  public IceUfragAttribute iceUfrag;
  public IcePwdAttribute icePwd;
  public SetupAttribute setup;
  public FingerprintAttribute fingerprint;
  /**
   * Back-reference set by the parser when it opens the block; stays null for blocks added by hand
   * unless setSession is called.
   */
  public SessionDescription session;

  public MediaDescriptionField() {
    this(null, 0, null);
  }

  public MediaDescriptionField(String media, int port, String protocol) {
    this.media = media;
    this.port = port;
    this.protocol = protocol;
  }

  @Override
  @NonNull
  public String toString() {
    // Each call rebuilds the block from scratch after the kept prefix, e.g. "m=audio 9
    // UDP/TLS/RTP/SAVPF 111 0" for media audio, port 9 and formats 111 and 0.
    buffer.setLength(prefixLength); // reset string
    buffer.append(media).append(" ").append(port).append(" ").append(protocol);
    for (Integer format : formats) {
      buffer.append(" ").append(format);
    }
    // Attribute lines follow in this fixed order, whatever order they were parsed in; each is
    // prefixed by CRLF, so the block has no trailing line end and SessionDescription adds it.
    appendLine(connection);
    appendLine(rtcp);
    appendLine(rtcpMux);
    appendLine(iceUfrag);
    appendLine(icePwd);
    appendLine(setup);
    appendLine(fingerprint);
    appendLine(connectionMode);
    appendLine(ptime);
    appendLine(maxptime);
    // Each rtpmap may carry its fmtp, so fmtp lines appear right after their rtpmap.
    for (RtpMapAttribute rtpMap : rtpMaps.values()) {
      appendLine(rtpMap);
    }
    for (SsrcAttribute ssrc : ssrcs) {
      appendLine(ssrc);
    }
    for (CandidateAttribute candidate : candidates) {
      appendLine(candidate);
    }
    return buffer.toString();
  }

  /**
   * Skips null lines; a non-null one is written through its own toString.
   */
  private void appendLine(Object line) {
    if (line != null) {
      buffer.append("\r\n").append(line);
    }
  }

  public void addCandidate(CandidateAttribute candidate) {
    candidates.add(candidate);
  }

  public void addFormat(int format) {
    formats.add(format);
  }

  /**
   * Registers the payload type of the rtpmap as a format too, if the m-line did not list it.
   */
  public void addRtpMap(RtpMapAttribute rtpMap) {
    // Example: the m= line listed 111, then an rtpmap for 0 arrives, so the map gains key 0 and
    // formats becomes [111, 0]; an rtpmap for 111 only fills the map.
    rtpMaps.put(rtpMap.getPayloadType(), rtpMap);
    if (!formats.contains(rtpMap.getPayloadType())) {
      formats.add(rtpMap.getPayloadType());
    }
  }

  public void addSsrc(SsrcAttribute ssrc) {
    ssrcs.add(ssrc);
  }

  public List<CandidateAttribute> getCandidates() {
    return candidates;
  }

  public ConnectionField getConnection() {
    return connection;
  }

  public ConnectionModeAttribute getConnectionMode() {
    return connectionMode;
  }

  @Override
  public char getFieldType() {
    return FIELD_TYPE;
  }

  public FingerprintAttribute getFingerprint() {
    return fingerprint;
  }

  /**
   * Returns the list itself, so an addition through it skips the rtpmap bookkeeping of addRtpMap.
   */
  public List<Integer> getFormats() {
    return formats;
  }

  public IcePwdAttribute getIcePwd() {
    return icePwd;
  }

  public IceUfragAttribute getIceUfrag() {
    return iceUfrag;
  }

  public MaxPacketTimeAttribute getMaxptime() {
    return maxptime;
  }

  public String getMedia() {
    return media;
  }

  public int getPort() {
    return port;
  }

  public String getProtocol() {
    return protocol;
  }

  public PacketTimeAttribute getPtime() {
    return ptime;
  }

  public RtcpAttribute getRtcp() {
    return rtcp;
  }

  public RtcpMuxAttribute getRtcpMux() {
    return rtcpMux;
  }

  /**
   * Null when no rtpmap for that payload type was added.
   */
  public RtpMapAttribute getRtpMap(int payloadType) {
    return rtpMaps.get(payloadType);
  }

  public SessionDescription getSession() {
    return session;
  }

  public SetupAttribute getSetup() {
    return setup;
  }

  public List<SsrcAttribute> getSsrcs() {
    return ssrcs;
  }

  public void setConnection(ConnectionField connection) {
    this.connection = connection;
  }

  public void setConnectionMode(ConnectionModeAttribute connectionMode) {
    this.connectionMode = connectionMode;
  }

  public void setFingerprint(FingerprintAttribute fingerprint) {
    this.fingerprint = fingerprint;
  }

  /**
   * The parameters go to the rtpmap of the same payload type; without one they are dropped.
   */
  public void setFormatParameters(FormatParameterAttribute parameters) {
    // Looks up by the fmtp's format number, so an fmtp for 111 reaches the rtpmap of 111 only if
    // addRtpMap ran for it first.
    RtpMapAttribute rtpMap = rtpMaps.get(parameters.getFormat());
    if (rtpMap != null) {
      rtpMap.setParameters(parameters);
    }
  }

  public void setIcePwd(IcePwdAttribute icePwd) {
    this.icePwd = icePwd;
  }

  public void setIceUfrag(IceUfragAttribute iceUfrag) {
    this.iceUfrag = iceUfrag;
  }

  public void setMaxptime(MaxPacketTimeAttribute maxptime) {
    this.maxptime = maxptime;
  }

  public void setMedia(String media) {
    this.media = media;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public void setProtocol(String protocol) {
    this.protocol = protocol;
  }

  public void setPtime(PacketTimeAttribute ptime) {
    this.ptime = ptime;
  }

  public void setRtcp(RtcpAttribute rtcp) {
    this.rtcp = rtcp;
  }

  public void setRtcpMux(RtcpMuxAttribute rtcpMux) {
    this.rtcpMux = rtcpMux;
  }

  public void setSession(SessionDescription session) {
    this.session = session;
  }

  public void setSetup(SetupAttribute setup) {
    this.setup = setup;
  }
}
