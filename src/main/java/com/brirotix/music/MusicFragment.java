package com.brirotix.music;

import java.util.List;

import unnamed.MusicController.Track;

/** The music section: the device's tracks. */
public class MusicFragment extends TrackListFragment {

    @Override
    protected List<Track> loadTracks() {
        return MusicLibrary.tracks();
    }
}
