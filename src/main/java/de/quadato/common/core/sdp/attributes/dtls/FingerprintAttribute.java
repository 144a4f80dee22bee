/*
 * Holds one fingerprint attribute, a hash function name and a fingerprint value, and renders it as
 * a single line in the form "a=fingerprint:<hash> <fingerprint>". The type string "fingerprint" is
 * passed to the parent constructor and reused in the rendered prefix.
 */
package de.quadato.common.core.sdp.attributes.dtls;

import androidx.annotation.NonNull;

import de.quadato.common.core.sdp.attributes.fields.AttributeField;

public class FingerprintAttribute extends AttributeField {
  public static final String ATTRIBUTE_TYPE = "fingerprint";
  public String hashFunction;
  public String fingerprint;

  public FingerprintAttribute() {
    // Both values start null, so toString() gives "a=fingerprint:null null" until the setters are
    // called.
    this(null, null);
  }

  @Override
  @NonNull
  public String toString() {
    // The inherited builder is emptied first, so text from an earlier call never stays in the
    // result.
    builder.setLength(0);
    builder.append("a=").append(ATTRIBUTE_TYPE).append(":");
    builder.append(hashFunction).append(" ").append(fingerprint);
    return builder.toString();
  }

  public FingerprintAttribute(String hashFunction, String fingerprint) {
    super(ATTRIBUTE_TYPE);
    this.hashFunction = hashFunction;
    this.fingerprint = fingerprint;
  }

  public String getFingerprint() {
    return fingerprint;
  }

  public String getHashFunction() {
    return hashFunction;
  }

  public void setFingerprint(String fingerprint) {
    this.fingerprint = fingerprint;
  }

  public void setHashFunction(String hashFunction) {
    this.hashFunction = hashFunction;
  }
}
