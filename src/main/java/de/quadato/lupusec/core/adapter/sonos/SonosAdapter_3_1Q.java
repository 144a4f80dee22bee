/*
 * Polls one Sonos speaker's position info through /action/sonosPost and turns it into a current
 * title, a master/slave state and a set of saved playlists. The speaker's ip, port and uuid come
 * from the device list at /action/sonosGet, which RetrieveDataTask fetches over XMPP or HTTP. That
 * task updates the base class's speaker registry and then runs a callback, so browsing, song
 * selection and polling wait for it whenever the address is still unknown. InternalAdapter sends
 * the Browse requests and fills the shared playlists map. The retriving flag keeps more than one
 * task from fetching at a time.
 */
package de.quadato.lupusec.core.adapter.sonos;

import android.os.AsyncTask;
import android.text.Html;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.collections.concurrency.ConcurrentDoubleLinkedHashMap;
import de.quadato.common.core.adapter.GeneralAdapter;
import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.core.adapter.sensor.CurrentMusicTitle;
import de.quadato.common.core.adapter.sensor.MusicTitle;
import de.quadato.common.core.json.JSONAdapter;
import de.quadato.common.p2p.xmpp.XMPPAdapter;
import de.quadato.common.threading.ICancelable;
import de.quadato.common.threading.executors.Executors;
import de.quadato.common.types.TimeSpan;
import de.quadato.common.types.profile.ProfilesManager;
import de.quadato.common.types.profile.UserProfile;
import de.quadato.common.types.web.AuthMethod;
import de.quadato.common.types.web.HttpMethod;
import de.quadato.common.types.web.HttpRequest;
import de.quadato.common.types.web.HttpRequestFactory;
import de.quadato.common.types.web.HttpResponse;
import de.quadato.common.types.web.Uri;
import de.quadato.common.util.CollectionsUtil;
import de.quadato.common.util.MiscUtil;
import de.quadato.common.util.StringUtil;
import de.quadato.lupusec.HttpResponses;
import de.quadato.lupusec.core.adapter.MinimumXT2Firmware;
import de.quadato.lupusec.core.adapter.MinimumXT3Firmware;
import de.quadato.lupusec.core.adapter.language.LanguageAdapter;
import de.quadato.lupusec.fragments.xt.sensorstatus.SonosDataChangedEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
@Keep
@MinimumXT2Firmware("0.0.3.1Q")
@MinimumXT3Firmware("0.1.3.1Q")
public class SonosAdapter_3_1Q extends SonosAdapterBase implements ISonosAdapter, IAdapter.OnGetListener, IAdapter.OnErrorListener {

	/**
	 * A second GeneralAdapter on the same post path that sends only Browse requests and parses
	 * them into the owner's playlists map; the outer constructor registers the owner as its get
	 * and error listener.
	 */
	private static final class InternalAdapter extends GeneralAdapter {
		private final SonosAdapter_3_1Q owner;
		/**
		 * Reset at the start of each processData call and read by onPostProcessData; some false
		 * returns leave it null.
		 */
		Exception error;

		private InternalAdapter(SonosAdapter_3_1Q owner) {
			super();
			this.owner = owner;
			setGetPath("/action/sonosPost");
			setNotifying(false);
		}

		@Override
		public boolean equals(Object o) {
			return super.equals(o);
		}

		@Override
		public int hashCode() {
			return super.hashCode();
		}

		@Override
		public void onPostProcessData(boolean success) {
			// On failure without a recorded error, for example a NumberReturned mismatch, an
			// IllegalStateException is dispatched instead.
			if (success) {
				EventBus.getDefault().post(new SonosDataChangedEvent());
				dispatchOnDataChanged();
			}
			else
				dispatchProcessingFailed(MiscUtil.GetValueOrDefault(error, new IllegalStateException()));
		}

		@Override
		public boolean processData(JSONObject data) {
			this.error = null;
			try {
				String soap_body = data.optString("soap_body", "");
				// An empty body is reported with the response's message field passed through
				// LanguageAdapter, or with "Unknown Exception" and the raw JSON.
				if (StringUtil.IsNullOrEmpty(soap_body)) {
					this.error = new Exception(LanguageAdapter.Parse( data.optString("message","Unknown Exception: " + data.toString()) ));
					return false;
				}
				// A response without BrowseResponse is accepted as success without touching any
				// playlist.
				if (soap_body.contains("u:BrowseResponse")) {
					String result = StringUtil.Intermediate(soap_body, "<Result>", "</Result>");
					if (result != null) {
						// The Result payload arrives entity-escaped, so it is unescaped before any
						// tag search.
						result = Html.fromHtml(result).toString();
						// A parentID of SQ: marks the root listing of saved queues; any other
						// parent means the response lists the items of one playlist.
						if (result.contains("parentID=\"SQ:\"")) {
							List<PlaylistImplementation> readPlaylists = new ArrayList<PlaylistImplementation>();
							while (result.contains("<container ")) {
								String container = StringUtil.Intermediate(result, "<container ", "</container>", true);
								if (container != null) {
									// Cutting each found container out of result lets the next
									// pass find the following one; duplicates by equals are
									// dropped.
									result = result.replace(container, "");
									PlaylistImplementation playlist = PlaylistImplementation.parse(container, owner.ip, owner.port);
									if (!readPlaylists.contains(playlist))
										readPlaylists.add(playlist);
								}
							}
							// A response is applied only when the parsed count matches
							// NumberReturned: 3 parsed and "3" passes, while a dropped duplicate
							// gives 2 against "3" and leaves the map unchanged.
							String expected = StringUtil.Intermediate(soap_body, "<NumberReturned>", "</NumberReturned>");
							if (!String.valueOf(readPlaylists.size()).equals(expected))
								return false;

							// Keys are copied to an array first so entries can be removed while
							// looping.
							String[] deletedKeys = owner.playlists.keySet().toArray(new String[0]);
							for (String key : deletedKeys) {
								if (!CollectionsUtil.Any(readPlaylists, current -> isPlaylistWithId(key, current)))
									owner.playlists.remove(key);
							}
							for (PlaylistImplementation readPlaylist : readPlaylists) {
								String id = readPlaylist.getId();
								// New ids are inserted and unequal existing ones are replaced by
								// copyTitles of the new and stored entry; requireNonNull throws on
								// null, which the catch below turns into a failure.
								if (!owner.playlists.containsKey(id))
									owner.playlists.put(readPlaylist.getId(), readPlaylist);
								else if (!readPlaylist.equals(owner.playlists.get(id)))
									owner.playlists.put(id, Objects.requireNonNull(PlaylistImplementation.copyTitles(readPlaylist, owner.playlists.get(id))));
							}
							return true;
						}
						else {
							// The playlist is found by the first parentID in the result, so a
							// container browse only succeeds after the root listing has stored
							// that id.
							String key = StringUtil.Intermediate(result, "parentID=\"", "\"");
							if (key == null)
								return false;

							PlaylistImplementation playlist = owner.playlists.get(key);
							if (playlist == null)
								return false;

							java.util.ArrayList<MusicTitleImplementation> titles = new ArrayList<>();
							int start = result.indexOf("<item ");
							while (start >= 0) {
								String item = StringUtil.Intermediate( result.substring(start), "<item ", "</item>", true);
								if (item != null) {
									MusicTitleImplementation title = (MusicTitleImplementation) MusicTitleImplementation.parseMetadata(item, owner.ip, owner.port);
									titles.add(title);
									// The next search starts after the item just parsed, so each
									// item is read once.
									start = result.indexOf("<item ", start + item.length());
								}
							}
							// Titles are set on the stored playlist object, which stays in the
							// map.
							playlist.setTitles(titles);
						}
					}
				}
				return true;
			} catch (Exception e) {
				this.error = e;
				return false;
			}
		}

		/**
		 * Matches by id only, so a renamed playlist with the same id is kept rather than removed.
		 */
		private static boolean isPlaylistWithId(String key, PlaylistImplementation current) {
			return current != null && StringUtil.Equals(current.getId(), key);
		}

		private void browseContainer(String id) {
			// One request for up to 999 entries starting at 0; the id is appended without
			// encoding.
			update( "id="+owner.getSensorId()+"&action=Browse&objectId=" + id + "&startindex=0&limit=999");
		}

		private void browseRoot() {
			update( "id=" + owner.getSensorId() + "&action=Browse&objectId=SQ:&startindex=0&limit=999");
		}

		/**
		 * Static forwarders used by the outer class's lambdas.
		 */
		private static void browsePlaylist(InternalAdapter adapter, String id) {
			adapter.browseContainer(id);
		}
		private static void browseRoot(InternalAdapter adapter) {
			adapter.browseRoot();
		}
	}

	/**
	 * Because this is true, the constructor turns notifying off.
	 */
	private static final boolean KEEP_ALIVE = true;
	private static final String TAG = SonosAdapter_3_1Q.class.getSimpleName();
	private CurrentMusicTitleImplementation currentTitle;
	/**
	 * Keyed by playlist id; written by InternalAdapter.processData and cleared when this speaker
	 * turns into a slave.
	 */
	private final ConcurrentDoubleLinkedHashMap<String, PlaylistImplementation> playlists;
	private final SonosMusicCollection collection;
	private final InternalAdapter internalAdapter = new InternalAdapter(this);
	/**
	 * Cleared by update(), set by processData when the body differs, and read by onPostProcessData
	 * to choose between the changed and unchanged dispatch.
	 */
	public boolean changed;
	/**
	 * Last accepted position body; cleared on an exception so the next response is treated as new.
	 */
	public String oldResultString;
	/**
	 * Shared by every RetrieveDataTask of this adapter; only the task that flips it from false to
	 * true fetches.
	 */
	private final AtomicBoolean retriving = new AtomicBoolean(false);
	/**
	 * The last device list parsed for this adapter. When a response equals it, the speakers are
	 * not rebuilt and ip, port and uuid are not reassigned.
	 */
	private volatile String lastResponse = null;
	public Exception processingException;
	/**
	 * This speaker's address and uuid, copied from the device data; getUrl and the browse calls
	 * need ip and port.
	 */
	private String uuid, ip, port;
	/**
	 * Null until the first position response; isSlave() reports unknown as slave, while
	 * fillPlaylist and retrievePlaylists treat it as not slave.
	 */
	private Boolean isSlave = null;

	/**
	 * ip and port are still null here, so the final retrievePlaylists call fetches the device list
	 * first and then browses the root.
	 */
	public SonosAdapter_3_1Q(@NonNull String sensorId) {
		super(sensorId);
		internalAdapter.setOnGetListener(this);
		internalAdapter.setOnErrorListener(this);
		setGetPath("/action/sonosPost");
		setGetParam("id=" + getSensorId() + "&action=GetPositionInfo");
		collection = new SonosMusicCollection();
		playlists = new ConcurrentDoubleLinkedHashMap<>();
		setNotifying(!KEEP_ALIVE);
		retrievePlaylists();
	}

	/**
	 * Sends commands one at a time and passes itself to SilentSender as the callback, so each
	 * command follows the previous send; after the last one the event is posted and onFinished
	 * runs, and with onFinished null nothing more happens.
	 */
	private static class SelectSongRunnable implements Runnable {
		private int index = 0;
		private final String[] commands;
		private final @Nullable Runnable onFinished;
		private final SonosAdapter_3_1Q adapter;

		private SelectSongRunnable(SonosAdapter_3_1Q adapter, List<String> commands, @Nullable Runnable onFinished) {
			this.adapter = adapter;
			this.commands = commands.toArray(new String[0]);
			this.onFinished = onFinished;
		}

		@Override
		public void run() {
			if (index < commands.length) {
				// With 6 commands, run is called 7 times and the seventh call finds index equal to
				// 6.
				String cmd = commands[index++];
				SilentSender.send(adapter, adapter.getProfile(), "/action/sonosPost", cmd, this);
			}
			else if (onFinished != null) {
				EventBus.getDefault().post(new SonosDataChangedEvent());
				onFinished.run();
			}
		}
	}

	private static class RetrieveDataTask extends AsyncTask<Void, Void, Boolean> implements ICancelable {
		private SonosAdapter_3_1Q adapter;
		private final AtomicBoolean fetching;
		private final String sensorId, refreshUri, user, pass;
		private boolean shouldFetch, unchanged;

		@Override
		protected Boolean doInBackground(Void... voids) {
			// When another task already holds the flag, this one skips the network and reports
			// success, so onDone runs with the address fields as they stand.
			if (!shouldFetch) return true;
			String result = null;
			UserProfile profile = UserProfile.Clone(adapter.getProfile());

			// P2P profiles use XMPP; everything else uses an HTTP GET with basic credentials and
			// an X-Token header when a token exists.
			if (profile.isP2P()) {
				try {
					result = XMPPAdapter.TrySend(profile, "/action/sonosGet", true);
				} catch (Exception e) {
					// result stays null and is treated as a failed retrieval below
				}
			} else {
				HttpRequest req;
				Map<String, String> headers = new HashMap<>();

				// The token is refreshed first when JSONAdapter asks for it; an empty new token
				// leaves the old one in place.
				if (JSONAdapter.ShouldRefreshToken()) {
					String newToken = MiscUtil.RetrieveToken(adapter.getProfile());
					if(!StringUtil.IsNullOrEmpty(newToken)) {
						JSONAdapter.SetToken(newToken);
					}
				}

				String token = JSONAdapter.GetToken();

				if(!StringUtil.IsNullOrEmpty(token))
					headers.put("X-Token", token);

				try {
					req = HttpRequestFactory.createRequestWithHeaders(HttpMethod.Get, Uri.Parse(refreshUri), headers);
					req.getCredentials().setAuthMethod(AuthMethod.Basic);
					req.getCredentials().setUsername(user);
					req.getCredentials().setPassword(pass);
					HttpResponse httpResponse = req.getResponse();

					// The body is used only when both checks pass; otherwise result stays null and
					// the task fails.
					if (httpResponse.wasSuccessful() && HttpResponses.isSuccessOrRedirect(httpResponse))
						result = httpResponse.getBody();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (result != null) {
				// A response equal to the last one parsed sets unchanged, so onPostExecute keeps
				// ip, port and uuid as they are.
				if (StringUtil.Equals(adapter.lastResponse, result)) {
					unchanged = true;
					return true;
				}
				// Each sid in the response is struck from this copy, and what remains is removed:
				// old [A,B] and response [B,C] keep B (re-added only if its uuid changed), add C
				// and remove A.
				List<String> oldSpeakers = new ArrayList<>(adapter.getAllSpeakers());
				try {
					JSONArray rows = new JSONObject(result).optJSONArray("sonrows");
					if (rows != null) {
						int len = rows.length();
						for (int i = 0; i < len; i++) {
							JSONObject row = rows.optJSONObject(i);
							if (row == null)
								continue;
							String sid = row.optString("sid", "");
							if (!StringUtil.IsNullOrEmpty(sid)) {
								String url = row.optString("url");
								String port = row.optString("port");
								String uuid = row.optString("uuid");
								if (oldSpeakers.remove(sid)) {
									if (!StringUtil.Equals(adapter.getUuid(sid), uuid))
										adapter.addSpeaker(sid, uuid, url, port);
								} else
									adapter.addSpeaker(sid, uuid, url, port);
							}
						}
						for (String speaker : oldSpeakers) {
							adapter.removeSpeaker(speaker);
						}
						// Stored only after a response with sonrows was applied; missing sonrows
						// or a JSONException returns false.
						adapter.lastResponse = result;
						return true;
					}
				} catch (JSONException e) {
					// Do nothing;
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// A null result counts as failure.
			if (MiscUtil.GetValueOrDefault(success, false)) {
				SonosDeviceData data = adapter.getDeviceData(sensorId);
				if (data != null && !unchanged) {
					if (!StringUtil.Equals(adapter.ip, data.url))
						adapter.ip = data.url;
					if (!StringUtil.Equals(adapter.port, data.port))
						adapter.port = data.port;
					if (!StringUtil.Equals(adapter.uuid, data.uuid))
						adapter.uuid = data.uuid;
				}
				// Only the task that set the flag clears it on success, so a skipping task never
				// releases a fetch still running.
				if (shouldFetch)
					fetching.set(false);
				// A cancelled task keeps its callback from running.
				if (onDone != null && !isCancelled())
					onDone.run();
			} else {
				// Failure clears the flag whichever task owned it and reports code 0 with "Invalid
				// data".
				fetching.set(false);
				adapter.dispatchGetFailed(0, refreshUri, "Invalid data", null);
			}
			// References are dropped after completion, so a task is used once.
			onDone = null;
			adapter = null;
		}

		private Runnable onDone;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Registered as the adapter's current request before the flag is claimed.
			adapter.setGetRequest(this);
			shouldFetch = !fetching.getAndSet(true);
		}

		private RetrieveDataTask(@NonNull SonosAdapter_3_1Q adapter, Runnable onDone) {
			this.adapter = adapter;
			this.fetching = adapter.retriving;
			// URI and credentials are captured when the task is built; the profile for XMPP is
			// read later in the background.
			this.refreshUri = ProfilesManager.BuildUri( "/action/sonosGet");
			this.user = ProfilesManager.GetUser();
			this.pass = ProfilesManager.GetPass();
			this.sensorId = adapter.getSensorId();
			this.onDone = onDone;
		}

		@Override
		public void cancel() {
			// The background work is not interrupted; the flag is released only if this task
			// claimed it.
			cancel(false);
			if (shouldFetch)
				fetching.set(false);
		}
	}

	@NonNull
	@Override
	public List<String> getAllSpeakers() {
		return super.getAllSpeakers();
	}

	@Nullable
	@Override
	public CurrentMusicTitle getCurrentTitle() {
		return currentTitle;
	}

	@NonNull
	@Override
	public List<String> getDirectSpeakers() {
		return super.getDirectSpeakers();
	}

	@Nullable
	@Override
	public String getMaster() {
		return super.getMaster();
	}

	@Nullable
	@Override
	public String getMasterFor(String sid) {
		return super.getMasterFor(sid);
	}

	@NonNull
	@Override
	public List<String> getMasterSpeakers() {
		return super.getMasterSpeakers();
	}

	@NonNull
	@Override
	public List<Playlist> getPlayLists() {
		return CollectionsUtil.GetReadOnlyList(playlists.values());
	}

	@NonNull
	@Override
	public String getSensorId() {
		return super.getSensorId();
	}

	@NonNull
	@Override
	public List<String> getSlaves() {
		return super.getSlaves();
	}

	@Override
	public String getValueGroup() {
		return ISonosAdapter.class.getSimpleName();
	}

	@Override
	public boolean isSlave() {
		// Unknown state counts as slave.
		return MiscUtil.GetValueOrDefault(isSlave, true);
	}

	@Override
	public void onBeforeGet() {
	}

	@Override
	public void onDataChange() {
		dispatchOnDataChanged();
	}

	@Override
	public void onDataUnchanged() {
		dispatchDataUnchanged();
	}

	@Override
	public void onGetFailed(int errorCode, @NonNull String originUri, @Nullable String requestUri, @Nullable String errorMessage) {
		dispatchGetFailed(errorCode, originUri, requestUri, errorMessage);
	}

	@Override
	public void onPostFailed(int errorCode, @NonNull String originUri, @Nullable String postParams, @Nullable String errorMessage) {
		dispatchPostFailed(errorCode, originUri, postParams, errorMessage);
	}

	@Override
	public void onProcessingFailed(Exception e) {
		dispatchProcessingFailed(e);
	}

	@Override
	public void onPostProcessData(boolean success) {
		// Handles the polled GetPositionInfo result.
		if (success) {
			if (changed)
				dispatchOnDataChanged();
			else
				dispatchDataUnchanged();
		} else
			dispatchProcessingFailed(MiscUtil.GetValueOrDefault(processingException, new IllegalStateException()));
	}

	@Override
	public boolean processData(JSONObject data) {
		// Requires a GetPositionInfoResponse body; an unchanged body returns true and leaves
		// changed as update() set it.
		processingException = null;
		try {
			String soap_body = data.optString("soap_body", "");
			if (StringUtil.IsNullOrEmpty(soap_body) || !soap_body.contains("u:GetPositionInfoResponse")) {
				processingException = new Exception("Invalid Data. The soap_body did not contain \"u:GetPositionInfoResponse\".");
				return false;
			}
			if (!StringUtil.Equals(oldResultString, soap_body)) {
				changed = true;
				String stringMetaData = StringUtil.Intermediate( soap_body, "<TrackMetaData>", "</TrackMetaData>");
				// NOT_IMPLEMENTED metadata means this speaker plays another's stream; the TrackURI
				// text after the first colon is mapped to the master's sensor id.
				if (StringUtil.Equals("NOT_IMPLEMENTED", StringUtil.Intermediate( soap_body, "<TrackMetaData>", "</TrackMetaData>"))) {
					String uri = StringUtil.Intermediate( soap_body, "<TrackURI>", "</TrackURI>");
					if (uri != null) uri = StringUtil.AfterFirst(uri, ":");
					String sid = uri != null ? getSensorId(uri) : null;
					// Already a slave: only the master is updated and the result counts as
					// unchanged, without recording the body.
					if (MiscUtil.GetValueOrDefault(isSlave, false)) {
						if (!StringUtil.Equals(sid, getMaster()))
							setMaster(sid);
						changed = false;
						return true;
					} else {
						// Turning into a slave drops the current title and playlists; changed
						// stays true and the body is recorded.
						isSlave = true;
						currentTitle = null;
						playlists.clear();
						if (sid != null)
							setMaster(sid);
					}

				} else {
					if (MiscUtil.GetValueOrDefault(isSlave, true)) {
						isSlave = false;
					}

					// Playing its own track, so no master applies.
					setMaster(null);
					CurrentMusicTitle title = CurrentMusicTitleImplementation.findCurrent(soap_body, ip, port);

					// Same title: equal elapsed time means unchanged, otherwise the elapsed time
					// is updated and a false setElapsed fails with no recorded exception.
					if (Objects.equals(currentTitle, title)) {
						if (TimeSpan.Equals(currentTitle.getElapsed(), title.getElapsed())) {
							changed = false;
							return true;
						}
						if (!currentTitle.setElapsed(title.getElapsed()))
							return false;
					} else {
						if (title instanceof CurrentMusicTitleImplementation) {
							currentTitle = (CurrentMusicTitleImplementation) title;
						} else {
							currentTitle = (CurrentMusicTitleImplementation) CurrentMusicTitleImplementation.fromMusicTitle(title);
						}
					}
					// When the collection already holds the title, its stored instance becomes the
					// current title.
					if (!collection.add(currentTitle))
						currentTitle = (CurrentMusicTitleImplementation) collection.findTitle(title);
				}
				oldResultString = soap_body;
			}
			return true;
		} catch (Exception e) {
			// Forgetting the body makes the next identical response count as new.
			oldResultString = null;
			processingException = e;
			return false;
		}
	}

	@Override
	public void fillPlaylist(Playlist playlist) {
		// Works only for playlists held in the map and only while this speaker is not a slave;
		// other Playlist types browse with an empty id.
		if (!MiscUtil.GetValueOrDefault(isSlave, false) && playlists.containsValue(playlist)) {
			String id = playlist instanceof PlaylistImplementation ? playlist.getId() : "";
			if (ip != null && port != null)
				InternalAdapter.browsePlaylist(internalAdapter, id);
			else
				new RetrieveDataTask(this, () -> InternalAdapter.browsePlaylist(internalAdapter, id)).executeOnExecutor(Executors.ASYNC_EXECUTOR);
		}
	}

	@Override
	public boolean retrievePlaylists() {
		if (!MiscUtil.GetValueOrDefault(isSlave, false)) {
			if (ip != null && port != null)
				InternalAdapter.browseRoot(internalAdapter);
			else
				new RetrieveDataTask(this, () -> InternalAdapter.browseRoot(internalAdapter)).executeOnExecutor(Executors.ASYNC_EXECUTOR);
			// True means a browse was started or queued; a slave returns false.
			return true;
		}
		return false;
	}

	@Override
	public void selectSong(String playlistID, int index) {
		PlaylistImplementation playlist = playlists.get(playlistID);
		if (playlist != null) {
			MusicTitle title = playlist.get(index);
			String playMode;
			// A negative index plays shuffled without seeking; otherwise it becomes a 1-based
			// track number, so index 2 seeks to track 3.
			if (index < 0) {
				playMode = "SHUFFLE_NOREPEAT";
			} else {
				index += 1;
				playMode = "NORMAL";
			}
			List<String> commands = new ArrayList<>();
			// The sequence clears the queue, enqueues the playlist stream, points transport at
			// this speaker's queue, sets the mode, plays and then seeks.
			commands.add("id=" + getSensorId() + "&action=RemoveAllTracksFromQueue");
			commands.add("id=" + getSensorId() + "&action=AddURIToQueue&uri=" + playlist.getStreamUrl() + "&metadata=&desiredFirstTrackNumberEnqueued=0&enqueueAsNext=0");
			commands.add("id=" + getSensorId() + "&action=SetAVTransportURI&uri=x-rincon-queue:" + uuid + "#0");
			commands.add("id=" + getSensorId() + "&action=SetPlayMode&playMode=" + playMode);
			commands.add("id=" + getSensorId() + "&action=Play");
			if (index > 0)
				commands.add("url=" + ip + "&port=" + port + "&action=Seek&unit=TRACK_NR&value=" + index);
			// The command strings are built before the device list is refreshed, so they use the
			// uuid, ip and port known at this point.
			new RetrieveDataTask(this, new SelectSongRunnable(this, commands, null)).executeOnExecutor(Executors.ASYNC_EXECUTOR);
		}
	}

	@Override
	public void setToMaster() {
		String commands = "id=" + getSensorId() + "&action=BecomeCoordinatorOfStandaloneGroup";
		// After the command the device list is refreshed and a change event is posted.
		SilentSender.send(this, getProfile(), "/action/sonosPost", commands, () -> {
			new RetrieveDataTask(this, () -> EventBus.getDefault().post(new SonosDataChangedEvent())).executeOnExecutor(Executors.ASYNC_EXECUTOR);
		});
	}

	@Override
	public void setToSlave(String sensorId) {
		// The target's uuid comes from the speaker registry and is used as the x-rincon group
		// address.
		String master = getUuid(sensorId);
		if (sensorId != null) {
			String commands = "id=" + getSensorId() + "&action=SetAVTransportURI&uri=x-rincon:" + master;
			SilentSender.send(this, getProfile(), "/action/sonosPost", commands, () -> {
				new RetrieveDataTask(this, () -> EventBus.getDefault().post(new SonosDataChangedEvent())).executeOnExecutor(Executors.ASYNC_EXECUTOR);
			});
		}
	}

	@Override
	public void update() {
		// Polling starts only with uuid, ip and port known, taken from stored device data or from
		// a fetch that then calls the base update.
		changed = false;
		if (uuid != null && port != null && ip != null)
			super.update();
		else {
			SonosDeviceData data = getDeviceData(getSensorId());
			if (data != null) {
				uuid = data.uuid;
				port = data.port;
				ip = data.url;
				super.update();
			} else
				new RetrieveDataTask(this, super::update).executeOnExecutor(Executors.ASYNC_EXECUTOR);
		}
	}

	@Nullable
	@Override
	public String getUrl()  {
		if (ip != null && port != null)
			return "http://" + ip + ":" + port;
		else
			return null;
	}

}
