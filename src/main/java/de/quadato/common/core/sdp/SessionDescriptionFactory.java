/*
 * Builds SDP text from an ice4j Agent. CreateFromAgent creates a fresh parsing info and calls
 * fillSessionDescription, which sets the version, optional ice-options, origin, session name and
 * timing. It then adds one media description per stream, using setDefaultCandidates to fill the
 * candidates, connection and rtcp port, and finally the session-level ICE credentials. The result
 * is the string form of the session description held by that info.
 */
package de.quadato.common.core.sdp;

import androidx.annotation.NonNull;

import org.ice4j.Transport;
import org.ice4j.TransportAddress;
import org.ice4j.ice.Agent;
import org.ice4j.ice.Candidate;
import org.ice4j.ice.Component;
import org.ice4j.ice.IceMediaStream;
import org.ice4j.ice.LocalCandidate;
import de.quadato.common.core.sdp.attributes.fields.ConnectionField;
import de.quadato.common.core.sdp.attributes.fields.MediaDescriptionField;
import de.quadato.common.core.sdp.attributes.fields.OriginField;
import de.quadato.common.core.sdp.attributes.fields.SessionNameField;
import de.quadato.common.core.sdp.attributes.fields.TimingField;
import de.quadato.common.core.sdp.attributes.fields.VersionField;
import de.quadato.common.core.sdp.attributes.ice.CandidateAttribute;
import de.quadato.common.core.sdp.attributes.ice.IceOptionsAttribute;
import de.quadato.common.core.sdp.attributes.ice.IcePwdAttribute;
import de.quadato.common.core.sdp.attributes.ice.IceUfragAttribute;
import de.quadato.common.core.sdp.attributes.rtcp.RtcpAttribute;
import de.quadato.common.core.sdp.format.AVProfile;
import de.quadato.common.util.NetworkUtil;

import java.net.InetSocketAddress;
import java.util.List;

public class SessionDescriptionFactory {

    @NonNull
    public static String CreateFromAgent(Agent agent) throws SdpException {
        if (agent == null)
            throw new IllegalArgumentException("agent is null.");

        SdpParsingInfo info = new SdpParsingInfo();
        try
        {
            fillSessionDescription(agent, info);
        } catch (Exception e) {
            throw new SdpException(e);
        }
        return info.getSessionDescription().toString();
    }

    public static void setDefaultCandidates(MediaDescriptionField field, IceMediaStream stream) throws SdpException {
        // Adds all local candidates of every component, then the default
        // connection of the first component and, if needed, the rtcp port.
        Component component = null;
        try {
            // This overwrites any media value the caller set, so the stream name is what ends up
            // in the field.
            field.setMedia(stream.getName());

            // Components are visited in the order getComponents returns them. Only the first one
            // is kept in component, and it supplies the default connection below.
            for (Component c : stream.getComponents()) {
                if(component == null)
                    component = c;

                for (Candidate candidate : c.getLocalCandidates())
                {
                    CandidateAttribute candidateAttribute = new CandidateAttribute();
                    component.getDefaultCandidate().getTransportAddress();
                    candidateAttribute.setAddress(candidate.getTransportAddress().getHostAddress());
                    candidateAttribute.setPort(candidate.getTransportAddress().getPort());
                    candidateAttribute.setCandidateType(candidate.getType().toString());
                    // The ice4j component ID is narrowed to short for the candidate attribute.
                    candidateAttribute.setComponentId((short) candidate.getParentComponent().getComponentID());
                    candidateAttribute.setFoundation(candidate.getFoundation());
                    candidateAttribute.setPriority(candidate.getPriority());
                    candidateAttribute.setProtocol(candidate.getTransport().toString());
                    TransportAddress relatedAddress = candidate.getRelatedAddress();
                    // The related address and port are written only when the candidate reports a
                    // related address.
                    if(relatedAddress != null) {
                        candidateAttribute.setRelatedAddress(relatedAddress.getHostAddress());
                        candidateAttribute.setRelatedPort(relatedAddress.getPort());
                    }
                    field.addCandidate(candidateAttribute);
                }
            }

            // This exception is caught by the outer catch and wrapped again, so callers see the
            // outer message with this one as its cause.
            if(component == null)
                throw new SdpException("No components found");
            TransportAddress rtpAddr = component.getDefaultCandidate().getTransportAddress();

			/*
			 * Write the connection field from the default rtp address.
			 */
            String iptype = rtpAddr.isIPv6() ? "IP6" : "IP4";
            field.setPort(rtpAddr.getPort());
            field.setConnection(new ConnectionField("IN", iptype, rtpAddr.getHostAddress()));

			/*
			 * Write rtcp attribute if the rtcp port is not adjacent to the
			 * rtp port.
			 */
            component = stream.getComponent(2);
            if(component != null) {
                InetSocketAddress rtcpAddr = component.getDefaultCandidate().getTransportAddress();
                // With an RTP port of 5000, an RTCP port of 5001 adds nothing, while an RTCP port
                // of 5004 adds an RtcpAttribute for 5004.
                if(rtcpAddr.getPort() != rtpAddr.getPort()+1) {
                    field.setRtcp(new RtcpAttribute(rtcpAddr.getPort()));
                }
            }
        } catch (Exception e) {
            // Any exception in the body, including the SdpException above, is wrapped here with
            // the original as its cause.
            throw new SdpException("Something went wrong when setting default candidates", e);
        }
    }

    /**
     * Fills the info's session in a fixed order: version, ice-options, origin, session name,
     * timing, one media line per stream, then the ufrag and pwd.
     */
    public static void fillSessionDescription(@NonNull Agent agent, @NonNull SdpParsingInfo sdpParsingInfo)
    {
        SessionDescription sdp = sdpParsingInfo.getSessionDescription();
        sdp.setVersion(new VersionField());

        StringBuilder optionset = new StringBuilder();
        // When the agent trickles, "trickle " is trimmed to "trickle". Otherwise options is empty
        // and no ice-options attribute is set.
        if(agent.isTrickling())
            optionset.append("trickle").append(" ");
        String options = optionset.toString().trim();
        try {
            if(options.length() > 0) {
                IceOptionsAttribute iceOptionsAttribute = new IceOptionsAttribute(options);
                sdp.setIceOptions(iceOptionsAttribute);
            }

            // Only the first stream's component 1 sets the origin address. With no streams, get(0)
            // throws IndexOutOfBoundsException, which skips the SdpException catch and is wrapped
            // by CreateFromAgent.
            LocalCandidate defaultCandidate = agent.getStreams().get(0).getComponent(1).getDefaultCandidate();
            String iptype = "IP4";
            TransportAddress defaultTransportAddress;

            if(defaultCandidate != null) {
                defaultTransportAddress = agent.getStreams().get(0).getComponent(1).getDefaultCandidate().getTransportAddress();
                if(defaultTransportAddress.isIPv6()) {
                    iptype = "IP6";
                }
            } else {
                // No default candidate: fall back to the first local IPv4 address.
                defaultTransportAddress = new TransportAddress(NetworkUtil.GetLocalV4Addresses().get(0), 0, Transport.UDP);
            }

            //add an o= line
            OriginField originField = sdp.getOrigin();
            // A missing origin, or one whose username is "user", is replaced with a new origin
            // with session id "0". Any other origin is kept, and only its address and address type
            // are updated.
            if(originField == null || "user".equals(originField.getUsername())) {
                originField = new OriginField("vendor.example", String.valueOf(0), "IN" ,iptype,  defaultTransportAddress.getHostAddress());
            } else {
                originField.setAddress(defaultTransportAddress.getHostAddress());
                originField.setAddressType(iptype);
            }
            sdp.setOrigin(originField);

            //add a session name line
            sdp.setSessionName(new SessionNameField("ice"));

            //add a t (timing) line
            sdp.setTiming(new TimingField());

            //add mline and candidate lines for all streams
            List<IceMediaStream> streams = agent.getStreams();
            for (IceMediaStream stream : streams) {
                // Each stream starts as an RTP/AVP audio line. setDefaultCandidates then replaces
                // the media value with the stream name.
                MediaDescriptionField field = new MediaDescriptionField();
                field.setProtocol("RTP/AVP");
                field.setMedia(AVProfile.AUDIO.toString());
                setDefaultCandidates(field, stream);
                // The field is stored in the info, added to the session, and linked back to that
                // session. After the loop the info holds the last stream's field.
                sdpParsingInfo.setMediaDescriptionField(field);
                sdpParsingInfo.getSessionDescription().addMediaDescription(sdpParsingInfo.getMediaDescriptionField());
                sdpParsingInfo.getMediaDescriptionField().setSession(sdpParsingInfo.getSessionDescription());
            }
        } catch (SdpException e) {
            // An SdpException from the ice-options attribute or from setDefaultCandidates is
            // rewrapped here. CreateFromAgent then wraps it once more as an SdpException.
            throw new IllegalArgumentException("Something went wrong when setting ICE options.", e);
        }

        // The credentials are set after the media lines and outside the try, at the session level,
        // not per media line.
        setIceCredentials(sdpParsingInfo, agent.getLocalUfrag(), agent.getLocalPassword());
    }

    /**
     * Replaces the session-level ufrag and pwd attributes of the info's session. It can be called
     * on its own to refresh the credentials of an info that is already filled.
     */
    public static void setIceCredentials(SdpParsingInfo sdpParsingInfo, String ufrag, String pwd) {
        //add ICE ufrag and pwd attributes
        sdpParsingInfo.getSessionDescription().setIceUfrag(new IceUfragAttribute(ufrag));
        sdpParsingInfo.getSessionDescription().setIcePwd(new IcePwdAttribute(pwd));
    }
}
