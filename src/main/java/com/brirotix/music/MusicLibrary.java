/*
 * Walks the shared Music folder recursively and turns every file with a listed audio extension
 * into a Track. Title, album and artist are read from its tags, and the file name without its
 * extension is the fallback title. tracks() builds a fresh list on each call and sorts it by path.
 * Nothing is cached between calls.
 */
package com.brirotix.music;

import android.media.MediaMetadataRetriever;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.MusicController.Track;

/** The device's music: each audio file under the shared Music folder is a track, sorted by path. */
public final class MusicLibrary {

    /**
     * Matched against the lower-cased file name, so "SONG.MP3" counts as audio.
     */
    private static final String[] AUDIO_EXTENSIONS = {".mp3", ".m4a", ".aac", ".ogg", ".wav", ".flac"};

    private MusicLibrary() {
    }

    public static List<Track> tracks() {
        List<Track> tracks = new ArrayList<>();
        collect(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC), tracks);
        // String.compareTo orders by UTF-16 code units. Upper case sorts before lower case, so
        // "/Music/B.mp3" precedes "/Music/a.mp3".
        tracks.sort((a, b) -> a.getPath().compareTo(b.getPath()));
        return tracks;
    }

    private static void collect(File dir, List<Track> tracks) {
        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a readable directory. A missing Music folder
        // therefore gives an empty list instead of an exception.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Directories are entered depth first; only non-directories are tested as audio.
            if (file.isDirectory()) {
                collect(file, tracks);
            } else if (isAudio(file.getName())) {
                tracks.add(read(file));
            }
        }
    }

    private static boolean isAudio(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String extension : AUDIO_EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    private static Track read(File file) {
        String title = null;
        String album = null;
        String artist = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // setDataSource throws IllegalArgumentException for a file it cannot open. The catch
            // below leaves all three tags null.
            retriever.setDataSource(file.getPath());
            title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        } catch (IllegalArgumentException unreadable) {
            // A file without readable tags is still a track.
        } finally {
            // Release runs in finally, so the retriever is freed whether or not the tags were
            // read.
            try {
                retriever.release();
            } catch (IOException ignored) {
                // Nothing is held once released.
            }
        }
        if (title == null) {
            String name = file.getName();
            // isAudio already required a name ending in a dotted extension, so lastIndexOf finds a
            // dot. For example, "song.mp3" becomes "song", and ".mp3" becomes an empty title.
            title = name.substring(0, name.lastIndexOf('.'));
        }
        return new Track(file.getPath(), title, album, artist, Long.MIN_VALUE);
    }
}
