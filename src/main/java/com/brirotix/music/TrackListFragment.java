/*
 * Subclasses supply the tracks through loadTracks. onCreateView keeps them in a field, makes one
 * text row per track and shows them in a plain ListView. A tap passes that same list and the
 * tapped position to the MusicController, so row positions are playback indices.
 */
package com.brirotix.music;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppFragment;
import unnamed.MusicController;
import unnamed.MusicController.Track;

/** A list of tracks; a tap plays the list from that track. */
public abstract class TrackListFragment extends AppFragment {

    private List<Track> tracks;

    protected abstract List<Track> loadTracks();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called on every view creation, so the list reflects the source at that moment.
        tracks = loadTracks();
        List<String> rows = new ArrayList<>();
        for (Track track : tracks) {
            // A row reads "Title - Artist", such as "Song - Band", or just the title when the
            // artist is null.
            rows.add(track.getArtist() != null ? track.getTitle() + " - " + track.getArtist() : track.getTitle());
        }
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, rows));
        // Plays the list kept in the field, so a tapped row and the played track share one
        // position.
        list.setOnItemClickListener((parent, view, position, id) ->
                MusicController.get(requireContext()).play(tracks, position));
        return list;
    }
}
