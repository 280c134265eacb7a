/*
 * Lists the MusicController's playlist, and substitutes an empty list when the controller returns
 * null.
 */
package com.brirotix.music;

import java.util.Collections;
import java.util.List;

import unnamed.MusicController;
import unnamed.MusicController.Track;

/** The player's playlist. */
public class PlaylistFragment extends TrackListFragment {

    @Override
    protected List<Track> loadTracks() {
        List<Track> playlist = MusicController.get(requireContext()).getPlaylist();
        return playlist != null ? playlist : Collections.emptyList();
    }
}
