package com.brirotix.music;

import java.util.ArrayList;
import java.util.List;

import unnamed.MusicController.Track;

/** An album's tracks: by the "album" name and, when given, the "artist", or by the "albumId" argument. */
public class AlbumFragment extends TrackListFragment {

    @Override
    protected List<Track> loadTracks() {
        String album = getStringArg("album");
        String artist = getStringArg("artist");
        long albumId = getLongArg("albumId", Long.MIN_VALUE);
        List<Track> tracks = new ArrayList<>();
        for (Track track : MusicLibrary.tracks()) {
            boolean matches = album != null
                    ? album.equals(track.getAlbum()) && (artist == null || artist.equals(track.getArtist()))
                    : albumId == track.getAlbumId();
            if (matches) {
                tracks.add(track);
            }
        }
        return tracks;
    }
}
