package de.quadato.lupusec.core.adapter.sonos;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.quadato.common.core.adapter.IAdapter;
import de.quadato.common.core.adapter.IEditAdapter;
import de.quadato.common.core.adapter.sensor.CurrentMusicTitle;

import java.util.List;

/**
 * Adapter for Sonos speakers
 */
public interface ISonosAdapter extends IEditAdapter, IAdapter {

	/**
	 * Add all relevant playlist data to target playlist
	 *
	 * @param target The target playlist
	 */
	void fillPlaylist(Playlist target);


	/**
	 * Returns the list of IDs of all available speakers
	 *
	 * @return The all speakers list
	 */
	@NonNull
	List<String> getAllSpeakers();


	/**
	 * Get the current title.
	 * A call to {@link #retrievePlaylists()} is needed to get the latest and correct version.
	 *
	 * @return The current selected title
	 */
	@Nullable
	CurrentMusicTitle getCurrentTitle();


	/**
	 * Returns the list of IDs of all direct attached speakers
	 *
	 * @return The direct speakers list
	 */
	@NonNull
	List<String> getDirectSpeakers();


	/**
	 * Get the ID of the master speaker
	 *
	 * @return The master ID or null
	 */
	@Nullable
	String getMaster();


	/**
	 * List of IDs of all masters
	 *
	 * @return The master speakers list
	 */
	@NonNull
	List<String> getMasterSpeakers();


	/**
	 * Get all playlists
	 *
	 * @return The list of available playlists
	 */
	@NonNull
	List<Playlist> getPlayLists();


	/**
	 * Get the audio url for music titles
	 *
	 * @return The URL-String to get music titles from or null
	 */
	@Nullable
	String getUrl();


	/**
	 * Get the ids of all slaves
	 *
	 * @return The list of slave IDs
	 */
	@NonNull
	List<String> getSlaves();


	/**
	 * Returns true if the active speaker is a slave
	 *
	 * @return True if it's a slave
	 */
	boolean isSlave();


	/**
	 * Retrieve all playlists from the server
	 *
	 * @return True if the process was successful
	 */
	boolean retrievePlaylists();


	/**
	 * Select a new song by its ID
	 *
	 * @param songId     The song ID to select
	 * @param playlistId The playlist ID to use
	 */
	void selectSong(@NonNull String songId, int playlistId);


	/**
	 * Set the selected speaker to slave.
	 *
	 * @param masterId The ID of the master speaker
	 */
	void setToSlave(@NonNull String masterId);


	/**
	 * Set the selected speaker to master
	 */
	void setToMaster();


	/**
	 * Get the master ID for a specified slave
	 *
	 * @param slaveId The slave ID to search
	 * @return The according master ID to the slave ID or null
	 */
	@Nullable
	String getMasterFor(@NonNull String slaveId);
}
