/*
 * Plays a list of audio files in order through a single MediaPlayer held by a process-wide
 * instance, and tells registered listeners after every change of track, play state or player
 * screen flag. play replaces any previous player, and each track's completion starts the next one
 * until the list ends, when playback is paused. A track that fails to open leaves no player and
 * playback off.
 */
package unnamed;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The music player: plays the playlist's tracks one after another through Android's MediaPlayer. */
public final class MusicController implements ChangeSource {

    private static MusicController instance;

    private final CopyOnWriteArrayList<ChangeSource.Listener> listeners = new CopyOnWriteArrayList<>();
    private List<Track> playlist;
    private int current;
    private boolean playing;
    private boolean playerScreenOpen;
    private MediaPlayer player;

    /**
     * The instance is created lazily under the class lock, so concurrent first calls share one
     * controller; the context is not used.
     */
    public static synchronized MusicController get(Context context) {
        if (instance == null) {
            instance = new MusicController();
        }
        return instance;
    }

    public void addListener(ChangeSource.Listener listener) {
        // The copy-on-write list lets a listener add or remove itself while being notified, and
        // addIfAbsent keeps a listener from being called twice per change.
        listeners.addIfAbsent(listener);
    }

    public void removeListener(ChangeSource.Listener listener) {
        listeners.remove(listener);
    }

    private void changed() {
        for (ChangeSource.Listener l : listeners) {
            l.onControllerChanged(this);
        }
    }

    public void play(List<Track> tracks, int index) {
        playlist = tracks;
        current = index;
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        player.setOnCompletionListener(mp -> {
            // With 3 tracks, finishing index 1 plays index 2, and finishing index 2 finds 3 < 3
            // false and stops.
            if (current + 1 < playlist.size()) {
                play(playlist, current + 1);
            } else {
                setPlaying(false);
            }
        });
        try {
            player.setDataSource(tracks.get(index).getPath());
            // prepare blocks the calling thread until the file is ready.
            player.prepare();
            player.start();
            playing = true;
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.w("MusicController", "Cannot play " + tracks.get(index).getPath(), e);
            player.release();
            // The playlist and index stay set, so getCurrentTrack still returns the track that
            // failed.
            player = null;
            playing = false;
        }
        changed();
    }

    public void setPlaying(boolean playing) {
        if (player != null) {
            if (playing) {
                player.start();
            } else {
                player.pause();
            }
        }
        // Without a player, playing is false whatever was asked.
        this.playing = playing && player != null;
        changed();
    }

    public void setPlayerScreenOpen(boolean open) {
        playerScreenOpen = open;
        changed();
    }

    public List<Track> getPlaylist() {
        return playlist;
    }

    public Track getCurrentTrack() {
        // Null until the first play.
        return playlist != null ? playlist.get(current) : null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPlayerScreenOpen() {
        return playerScreenOpen;
    }

    public static final class Track {
        private final String path;
        private final String title;
        private final String album;
        private final String artist;
        private final long albumId;

        public Track(String path, String title, String album, String artist, long albumId) {
            this.path = path;
            this.title = title;
            this.album = album;
            this.artist = artist;
            this.albumId = albumId;
        }

        public String getPath() {
            return path;
        }

        public String getTitle() {
            return title;
        }

        public String getAlbum() {
            return album;
        }

        public String getArtist() {
            return artist;
        }

        public long getAlbumId() {
            return albumId;
        }
    }
}
