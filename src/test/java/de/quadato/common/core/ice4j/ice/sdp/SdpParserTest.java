/*
 * Tests SdpParser against ice4j agents. GetString writes an agent's ufrag, password and local
 * candidates as SDP, SessionDescriptionParser reads that text back field by field for comparison,
 * and Parse loads it into a second agent's stream as remote data. A refusal test feeds
 * hand-written SDP that lacks a matching stream, a valid candidate or credentials, and expects
 * false with no remote candidate added. A third test runs full connectivity checks between two
 * agents that have exchanged each other's SDP. Agents live in fields so that tearDown frees them
 * even when an assertion fails.
 */
package de.quadato.common.core.ice4j.ice.sdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.quadato.common.core.sdp.SessionDescription;
import de.quadato.common.core.sdp.SessionDescriptionParser;
import de.quadato.common.core.sdp.attributes.fields.MediaDescriptionField;
import de.quadato.common.core.sdp.attributes.ice.CandidateAttribute;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.ice4j.Transport;
import org.ice4j.ice.Agent;
import org.ice4j.ice.CandidatePair;
import org.ice4j.ice.Component;
import org.ice4j.ice.IceMediaStream;
import org.ice4j.ice.IceProcessingState;
import org.ice4j.ice.LocalCandidate;
import org.ice4j.ice.NominationStrategy;
import org.ice4j.ice.RemoteCandidate;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The SDP that IceConnectorImplementation.negotiate sends and reads: written from an ice4j agent,
 * read back field by field, and two agents on this machine that exchange it get connected. ice4j's
 * host harvester skips the loopback interface, so the agents use this machine's own interface
 * address, which the kernel delivers locally.
 */
public class SdpParserTest {

	/**
	 * Each stays null until a test creates it; tearDown skips nulls because the refusal test
	 * builds only an answerer.
	 */
	private Agent offerer, answerer;

	/**
	 * Runs once before any Agent in this class is built, so the properties are already set when
	 * the agents are created.
	 */
	@BeforeClass
	public static void iceProperties() throws Exception {
		// as ICE4J sets them
		System.setProperty("org.ice4j.ipv6.DISABLED", "true");
		System.setProperty("org.ice4j.ice.USE_COMPONENT_SOCKET", "true");
	}

	@After
	public void tearDown() {
		for (Agent agent : new Agent[] { offerer, answerer }) {
			if (agent != null) {
				agent.free();
			}
		}
	}

	/**
	 * Builds an agent with one UDP component that prefers the given port within port to port +
	 * 100; for 42000 that is 42000 to 42100. The tests use port bases 200 apart, so no two agents'
	 * ranges overlap. Trickling is off, so candidates are gathered up front and can all be written
	 * into one SDP text.
	 */
	private static Agent createAgent(boolean controlling, int port) throws Exception {
		Agent agent = new Agent();
		agent.setControlling(controlling);
		agent.setTrickling(false);
		agent.setNominationStrategy(NominationStrategy.NOMINATE_FIRST_HOST_OR_REFLEXIVE_VALID);
		IceMediaStream stream = agent.createMediaStream("audio");
		agent.createComponent(stream, Transport.UDP, port, port, port + 100);
		return agent;
	}

	@Test
	public void sdpWrittenFromAnAgentParsesBackIntoTheOtherAgent() throws Exception {
		offerer = createAgent(true, 42000);
		answerer = createAgent(false, 42200);
		String sdp = SdpParser.GetString(offerer);
		assertNotNull(sdp);

		SessionDescription description = SessionDescriptionParser.Parse(sdp);
		// The session-level ice-ufrag and ice-pwd must carry the offerer's credentials unchanged.
		assertEquals(offerer.getLocalUfrag(), description.getIceUfrag().getUfrag());
		assertEquals(offerer.getLocalPassword(), description.getIcePwd().getPassword());
		MediaDescriptionField media = description.getMediaDescription("audio");
		Component component = offerer.getStream("audio").getComponent(1);
		List<LocalCandidate> locals = component.getLocalCandidates();
		// Candidates are compared index by index, so the written order must follow the order of
		// getLocalCandidates.
		assertEquals(locals.size(), media.getCandidates().size());
		for (int i = 0; i < locals.size(); i++) {
			LocalCandidate local = locals.get(i);
			CandidateAttribute written = media.getCandidates().get(i);
			assertEquals(local.getTransportAddress().getHostAddress(), written.getAddress());
			assertEquals(local.getTransportAddress().getPort(), written.getPort());
			assertEquals(local.getPriority(), written.getPriority());
			assertEquals(local.getFoundation(), written.getFoundation());
			assertEquals(local.getType().toString(), written.getCandidateType());
		}
		// The port on the m= line and the address on the c= line must both come from the
		// component's default candidate.
		assertEquals(component.getDefaultCandidate().getTransportAddress().getPort(), media.getPort());
		assertEquals(component.getDefaultCandidate().getTransportAddress().getHostAddress(), media.getConnection().getAddress());

		// Parse returns true once the answerer's "audio" stream has taken the offer; the
		// credentials then show up as that stream's remote ufrag and password.
		assertTrue(SdpParser.Parse(answerer, sdp));
		IceMediaStream answererStream = answerer.getStream("audio");
		assertEquals(offerer.getLocalUfrag(), answererStream.getRemoteUfrag());
		assertEquals(offerer.getLocalPassword(), answererStream.getRemotePassword());
		List<RemoteCandidate> remotes = answererStream.getComponent(1).getRemoteCandidates();
		assertEquals(locals.size(), remotes.size());
		assertEquals(locals.get(0).getTransportAddress(), remotes.get(0).getTransportAddress());
	}

	@Test
	public void sdpWithoutUsableCandidatesIsRefused() throws Exception {
		answerer = createAgent(false, 42400);
		// The base text names its media "video", and the answerer has no stream by that name; each
		// variant below renames it to "audio" and breaks exactly one other thing.
		String video = "v=0\r\no=- 0 1 IN IP4 127.0.0.1\r\ns=ice\r\nt=0 0\r\na=ice-ufrag:abcd\r\na=ice-pwd:0123456789abcdefghijkl\r\n"
				+ "m=video 9 RTP/AVP\r\na=candidate:1 1 udp 2130706431 127.0.0.1 5000 typ host\r\n";
		// no stream of that name
		assertFalse(SdpParser.Parse(answerer, video));
		// a malformed candidate line fails the whole text
		assertFalse(SdpParser.Parse(answerer, video.replace("m=video", "m=audio").replace(" 5000 ", " port ")));
		// no credentials
		assertFalse(SdpParser.Parse(answerer, video.replace("m=video", "m=audio").replace("a=ice-pwd:0123456789abcdefghijkl\r\n", "")));
		// After all three refusals the component still has no remote candidate, so a refused text
		// adds nothing.
		assertEquals(0, answerer.getStream("audio").getComponent(1).getRemoteCandidateCount());
	}

	@Test
	public void agentPairConnectsOverTheExchangedSdp() throws Exception {
		offerer = createAgent(true, 42600);
		answerer = createAgent(false, 42800);
		assertTrue(SdpParser.Parse(answerer, SdpParser.GetString(offerer)));
		assertTrue(SdpParser.Parse(offerer, SdpParser.GetString(answerer)));

		// Counts down once per agent on COMPLETED, TERMINATED or FAILED; counting FAILED ends the
		// wait early, and the selected-pair checks below then fail instead.
		CountDownLatch done = new CountDownLatch(2);
		for (Agent agent : new Agent[] { offerer, answerer }) {
			agent.addStateChangeListener(event -> {
				if (event.getNewValue() == IceProcessingState.COMPLETED || event.getNewValue() == IceProcessingState.TERMINATED
						|| event.getNewValue() == IceProcessingState.FAILED) {
					done.countDown();
				}
			});
		}
		// The listeners are attached before either agent starts, so no state change can be missed.
		answerer.startConnectivityEstablishment();
		offerer.startConnectivityEstablishment();
		assertTrue("ICE did not finish", done.await(20, TimeUnit.SECONDS));

		CandidatePair offererPair = offerer.getStream("audio").getComponent(1).getSelectedPair();
		CandidatePair answererPair = answerer.getStream("audio").getComponent(1).getSelectedPair();
		assertNotNull(offererPair);
		assertNotNull(answererPair);
		// Each side's selected pair must mirror the other's: the local address of one is the
		// remote address of the other.
		assertEquals(answererPair.getLocalCandidate().getTransportAddress(), offererPair.getRemoteCandidate().getTransportAddress());
		assertEquals(offererPair.getLocalCandidate().getTransportAddress(), answererPair.getRemoteCandidate().getTransportAddress());
		// the app takes this socket for KCP (IceConnectionImplementation.selectAudioPair)
		assertNotNull(offererPair.getIceSocketWrapper().getUDPSocket());
	}
}
