/*
 * Holds one "a=rtpmap:" mapping from a payload type to codec name, clock rate and an optional
 * third number, plus the fmtp for the same payload type. MediaDescriptionField keys its rtpmaps by
 * payloadType and attaches the fmtp here, so toString may return two lines.
 */
package de.quadato.common.core.sdp.attributes;

import androidx.annotation.NonNull;

import de.quadato.common.core.sdp.attributes.fields.AttributeField;

/**
 * Renders "a=rtpmap:payload codec/clockrate[/channels]" and, on the next line, the format
 * parameters of the same payload type when they are set.
 */
public class RtpMapAttribute extends AttributeField {
  public static final String ATTRIBUTE_TYPE = "rtpmap";
  public int payloadType;
  public String codec;
  public int clockRate;
  public int codecParams;
  public FormatParameterAttribute parameters;

  public RtpMapAttribute() {
    this(0, null, 0, 0);
  }

  public RtpMapAttribute(int payloadType, String codec, int clockRate, int codecParams) {
    super(ATTRIBUTE_TYPE);
    this.payloadType = payloadType;
    this.codec = codec;
    this.clockRate = clockRate;
    this.codecParams = codecParams;
  }

  @Override
  @NonNull
  public String toString() {
    builder.setLength(0);
    builder.append(BEGIN).append(ATTRIBUTE_TYPE).append(ATTRIBUTE_SEPARATOR)
        .append(payloadType).append(" ").append(codec).append("/").append(clockRate);
    // codecParams 0 means not given (e.g. the channel count of audio codecs)
    if (codecParams > 0) {
      // Example: payloadType 111, codec "opus", clockRate 48000 and codecParams 2 give
      // "a=rtpmap:111 opus/48000/2"; with codecParams 0 or below the text ends at "/48000".
      builder.append("/").append(codecParams);
    }
    if (parameters != null) {
      // The fmtp line follows directly after a CRLF, so the caller gets both lines in one string
      // and must not write the fmtp separately.
      builder.append("\r\n").append(parameters);
    }
    return builder.toString();
  }

  public int getClockRate() {
    return clockRate;
  }

  public String getCodec() {
    return codec;
  }

  public int getCodecParams() {
    return codecParams;
  }

  public FormatParameterAttribute getParameters() {
    return parameters;
  }

  public int getPayloadType() {
    return payloadType;
  }

  public void setClockRate(int clockRate) {
    this.clockRate = clockRate;
  }

  public void setCodec(String codec) {
    this.codec = codec;
  }

  public void setCodecParams(int codecParams) {
    this.codecParams = codecParams;
  }

  public void setParameters(FormatParameterAttribute parameters) {
    this.parameters = parameters;
  }

  public void setPayloadType(int payloadType) {
    this.payloadType = payloadType;
  }
}
