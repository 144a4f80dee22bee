package de.quadato.common.core.ice4j.ice.sdp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.sdp.SdpException;
import de.quadato.common.core.sdp.SessionDescription;
import de.quadato.common.core.sdp.SessionDescriptionFactory;
import de.quadato.common.core.sdp.SessionDescriptionParser;
import de.quadato.common.core.sdp.attributes.fields.MediaDescriptionField;
import de.quadato.common.core.sdp.attributes.ice.CandidateAttribute;
import de.quadato.common.core.sdp.attributes.ice.IcePwdAttribute;
import de.quadato.common.core.sdp.attributes.ice.IceUfragAttribute;

import org.ice4j.Transport;
import org.ice4j.TransportAddress;
import org.ice4j.ice.Agent;
import org.ice4j.ice.CandidateType;
import org.ice4j.ice.Component;
import org.ice4j.ice.IceMediaStream;
import org.ice4j.ice.RemoteCandidate;

/**
 * Moves an ICE agent's side of the negotiation in and out of SDP text: GetString writes the local
 * streams, candidates and credentials, Parse hands the peer's credentials and candidates to the
 * agent's streams of the same name.
 */
public final class SdpParser {

    private SdpParser() {
    }

    /**
     * The agent's local description, or null when it can't be written (e.g. no stream with
     * components yet).
     */
    @Nullable
    public static String GetString(@NonNull Agent agent) {
        try {
            return SessionDescriptionFactory.CreateFromAgent(agent);
        } catch (SdpException | RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sets the remote ufrag and password (media level before session level) and adds the remote
     * candidates to the matching components. Media descriptions without a stream of their name,
     * or without credentials, are skipped. True when at least one remote candidate was added.
     */
    public static boolean Parse(@NonNull Agent agent, @Nullable String sdp) {
        if (sdp == null) {
            return false;
        }
        int added = 0;
        try {
            SessionDescription description = SessionDescriptionParser.Parse(sdp);
            for (MediaDescriptionField media : description.getMediaDescriptions()) {
                IceMediaStream stream = agent.getStream(media.getMedia());
                IceUfragAttribute ufrag = media.getIceUfrag() != null ? media.getIceUfrag() : description.getIceUfrag();
                IcePwdAttribute pwd = media.getIcePwd() != null ? media.getIcePwd() : description.getIcePwd();
                if (stream == null || ufrag == null || pwd == null) {
                    continue;
                }
                stream.setRemoteUfrag(ufrag.getUfrag());
                stream.setRemotePassword(pwd.getPassword());
                for (CandidateAttribute candidate : media.getCandidates()) {
                    Component component = stream.getComponent(candidate.getComponentId());
                    if (component == null) {
                        continue;
                    }
                    Transport transport = Transport.parse(candidate.getProtocol().toLowerCase());
                    RemoteCandidate related = null;
                    if (candidate.getRelatedAddress() != null) {
                        related = component.findRemoteCandidate(new TransportAddress(
                                candidate.getRelatedAddress(), candidate.getRelatedPort(), transport));
                    }
                    component.addRemoteCandidate(new RemoteCandidate(
                            new TransportAddress(candidate.getAddress(), candidate.getPort(), transport),
                            component,
                            CandidateType.parse(candidate.getCandidateType()),
                            candidate.getFoundation(),
                            candidate.getPriority(),
                            related));
                    added++;
                }
            }
        } catch (SdpException | RuntimeException e) {
            e.printStackTrace();
            return false;
        }
        return added > 0;
    }
}
