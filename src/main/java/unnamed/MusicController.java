package unnamed;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The music player's state: the playlist (null until one is played), the current track, playing,
 * and whether the player screen is open. Listeners hear of each change.
 */
public final class MusicController implements ChangeSource {

    private static MusicController instance;

    private final CopyOnWriteArrayList<ChangeSource.Listener> listeners = new CopyOnWriteArrayList<>();
    private List<Track> playlist;
    private int current;
    private boolean playing;
    private boolean playerScreenOpen;

    public static synchronized MusicController get(Context context) {
        if (instance == null) {
            instance = new MusicController();
        }
        return instance;
    }

    public void addListener(ChangeSource.Listener listener) {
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
        playing = true;
        changed();
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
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
        return playlist != null ? playlist.get(current) : null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPlayerScreenOpen() {
        return playerScreenOpen;
    }

    /** A track; a missing album id is Long.MIN_VALUE. */
    public static final class Track {
        private final String title;
        private final String album;
        private final String artist;
        private final long albumId;

        public Track(String title, String album, String artist, long albumId) {
            this.title = title;
            this.album = album;
            this.artist = artist;
            this.albumId = albumId;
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
