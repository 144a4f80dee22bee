/*
 * Holds one SDP session: the session-level lines in single-valued fields and the media blocks in a
 * list kept in the order they were added. SessionDescriptionParser fills it through the setters
 * and addMediaDescription, and each MediaDescriptionField it holds keeps a reference back to it.
 * toString writes each set session line followed by CRLF, then each media block followed by CRLF,
 * so the text ends with CRLF unless it is empty.
 */
package de.quadato.common.core.sdp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.sdp.attributes.ConnectionModeAttribute;
import de.quadato.common.core.sdp.attributes.dtls.FingerprintAttribute;
import de.quadato.common.core.sdp.attributes.dtls.SetupAttribute;
import de.quadato.common.core.sdp.attributes.fields.ConnectionField;
import de.quadato.common.core.sdp.attributes.fields.MediaDescriptionField;
import de.quadato.common.core.sdp.attributes.fields.OriginField;
import de.quadato.common.core.sdp.attributes.fields.SessionNameField;
import de.quadato.common.core.sdp.attributes.fields.TimingField;
import de.quadato.common.core.sdp.attributes.fields.VersionField;
import de.quadato.common.core.sdp.attributes.ice.IceLiteAttribute;
import de.quadato.common.core.sdp.attributes.ice.IceOptionsAttribute;
import de.quadato.common.core.sdp.attributes.ice.IcePwdAttribute;
import de.quadato.common.core.sdp.attributes.ice.IceUfragAttribute;

import java.util.ArrayList;
import java.util.List;

/**
 * A whole SDP (RFC 4566): the session-level fields and attributes and the media descriptions in
 * the order they were added. toString writes the lines in the order the RFC gives them
 * (v, o, s, c, t, session attributes, media), joined by CRLF; unset lines are left out.
 */
public class SessionDescription {

	/**
	 * Ends every line written by toString, the last one included; media blocks join their own
	 * inner lines with the same CRLF.
	 */
	public static final String LINE_SEPARATOR = "\r\n";

	/**
	 * Each of these fields is null until set, and toString skips null ones, so setting a field
	 * back to null removes its line from the output.
	 */
	public VersionField version;
	public OriginField origin;
	public SessionNameField sessionName;
	public ConnectionField connection;
	public TimingField timing;
	public IceLiteAttribute iceLite;
	public IceOptionsAttribute iceOptions;
	public IceUfragAttribute iceUfrag;
	public IcePwdAttribute icePwd;
	public SetupAttribute setup;
	public FingerprintAttribute fingerprint;
	public ConnectionModeAttribute connectionMode;
	/**
	 * Final and handed out as-is by getMediaDescriptions, so code that changes the returned list
	 * changes what toString writes.
	 */
	public final List<MediaDescriptionField> mediaDescriptions = new ArrayList<>();

	@Override
	@NonNull
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// The array fixes the output order: v, o, s, c, t, then the ICE, DTLS and direction
		// attributes; reordering it reorders the text. Each element is written through its own
		// toString.
		for (Object line : new Object[] { version, origin, sessionName, connection, timing,
				iceLite, iceOptions, iceUfrag, icePwd, setup, fingerprint, connectionMode }) {
			if (line != null) {
				builder.append(line).append(LINE_SEPARATOR);
			}
		}
		// Each media block's toString already holds its m= line and all its attribute lines, so
		// only the trailing CRLF is added here.
		for (MediaDescriptionField media : mediaDescriptions) {
			builder.append(media).append(LINE_SEPARATOR);
		}
		return builder.toString();
	}

	/**
	 * Appends at the end without checking for duplicates; unlike the parser's path, it does not
	 * set the block's back-reference to this session.
	 */
	public void addMediaDescription(MediaDescriptionField media) {
		mediaDescriptions.add(media);
	}

	/**
	 * The first media description of the given media type, e.g. "audio", or null.
	 */
	@Nullable
	public MediaDescriptionField getMediaDescription(String media) {
		// Scans in insertion order, so with two "audio" blocks the first added wins; blocks whose
		// media type is null are passed over instead of failing.
		for (MediaDescriptionField field : mediaDescriptions) {
			if (field.getMedia() != null && field.getMedia().equals(media)) {
				return field;
			}
		}
		return null;
	}

	@NonNull
	public List<MediaDescriptionField> getMediaDescriptions() {
		return mediaDescriptions;
	}

	public ConnectionField getConnection() {
		return connection;
	}

	public IcePwdAttribute getIcePwd() {
		return icePwd;
	}

	public IceUfragAttribute getIceUfrag() {
		return iceUfrag;
	}

	public OriginField getOrigin() {
		return origin;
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

	public void setIceLite(IceLiteAttribute iceLite) {
		this.iceLite = iceLite;
	}

	public void setIceOptions(IceOptionsAttribute iceOptions) {
		this.iceOptions = iceOptions;
	}

	public void setIcePwd(IcePwdAttribute icePwd) {
		this.icePwd = icePwd;
	}

	public void setIceUfrag(IceUfragAttribute iceUfrag) {
		this.iceUfrag = iceUfrag;
	}

	public void setOrigin(OriginField origin) {
		this.origin = origin;
	}

	public void setSessionName(SessionNameField sessionName) {
		this.sessionName = sessionName;
	}

	public void setSetup(SetupAttribute setup) {
		this.setup = setup;
	}

	public void setTiming(TimingField timing) {
		this.timing = timing;
	}

	public void setVersion(VersionField version) {
		this.version = version;
	}
}
