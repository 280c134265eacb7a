/*
 * Tests the music player and the discover section under Robolectric. Before each test, two MP3
 * files with hand-built ID3 tags are written to the emulated Music folder and registered with a
 * metadata shadow. ShadowMediaPlayer reports every source as 1000ms long, so playback ends on its
 * own as the looper clock advances. The tests open sidebar sections and play tracks through the
 * controller. They check the player bar, the player screen, the playlist's album navigation and
 * the single discover row.
 */
package com.brirotix.music;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirotix.ShadowMediaMetadata;
import com.brirotix.gallery.R;
import com.brirotix.music.player.MusicPlayerActivity_;
import com.brirotix.ui.sidebar.SidebarActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import unnamed.MusicController;
import unnamed.SettingsNavigator;
import unnamed.SidebarSection;

@RunWith(RobolectricTestRunner.class)
public class MusicAndDiscoverTest {

    /**
     * Obtained once from the application; setUp marks the player screen closed before each test.
     */
    final MusicController controller = MusicController.get(RuntimeEnvironment.getApplication());
    File first;
    File second;

    @Before
    public void putSongsOnDevice() throws Exception {
        // Every source reports a length of 1000ms and no preparation delay, so a track ends after
        // one second of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
        first = new File(music, "a.mp3");
        second = new File(music, "b.mp3");
        tag(first, "First", "Album", "Artist");
        // The second song has no artist frame, which the player shows as title and album.
        tag(second, "Second", "Album", null);
        controller.setPlayerScreenOpen(false);
    }

    /** A song whose ID3v2.3 tag has these texts (a null one left out), as the device's metadata reader reads it. */
    static void tag(File file, String title, String album, String artist) throws Exception {
        // Each text present becomes a frame. The frame holds a four-letter id, then a four-byte
        // size: the text length plus one for the encoding byte. After the size come two flag bytes
        // and encoding byte 0, then the text. Example: title First gives TIT2, 0 0 0 6, 0 0 0,
        // First.
        StringBuilder frames = new StringBuilder();
        for (String[] frame : new String[][] {{"TIT2", title}, {"TALB", album}, {"TPE1", artist}}) {
            if (frame[1] != null) {
                frames.append(frame[0]).append("\0\0\0").append((char) (frame[1].length() + 1)).append("\0\0\0").append(frame[1]);
            }
        }
        // The header is ID3, version 3, revision 0 and flags 0, then a size whose last byte alone
        // holds the frames' length. All frames together must stay below 128 bytes to fit that one
        // seven-bit size byte.
        Files.write(file.toPath(), ("ID3\3\0\0\0\0\0" + (char) frames.length() + frames).getBytes(StandardCharsets.ISO_8859_1));
        // Lets the metadata shadow read this file's tags.
        ShadowMediaMetadata.register(file);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SidebarActivity openSection(SidebarSection section) {
        SidebarActivity a = Robolectric.buildActivity(SidebarActivity.class).setup().get();
        // Navigates the sidebar's content straight to the section's root fragment.
        a.contentFragment.navigateRoot(SettingsNavigator.sectionTag(section), SettingsNavigator.section(section, false));
        idle();
        return a;
    }

    @Test
    public void aTrackPlayedFromTheMusicSectionShowsTheBarWhoseTapOpensThePlayer() {
        SidebarActivity a = openSection(SidebarSection.music);
        ListView list = (ListView) a.contentFragment.getCurrentFragment().getView();
        // Each row reads title - artist.
        assertEquals("First - Artist", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        list.performItemClick(null, 0, 0);
        idle();
        assertTrue(controller.isPlaying());
        assertEquals(first.getPath(), controller.getCurrentTrack().getPath());
        assertEquals(View.VISIBLE, a.musicPlayerBar.getVisibility());
        a.musicPlayerBar.performClick();
        assertEquals(MusicPlayerActivity_.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLastTrackEndingStopsAndTheNextOneFollowsOn() {
        List<MusicController.Track> tracks = MusicLibrary.tracks();
        controller.play(tracks, 0);
        // Two seconds of looper time pass the first 1000ms track, and the controller has moved on
        // to the second.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(second.getPath(), controller.getCurrentTrack().getPath());
        // Another two seconds end the last track; nothing follows it, so playback stops.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse(controller.isPlaying());
    }

    @Test
    public void thePlayerScreenPausesAndPlays() {
        controller.play(MusicLibrary.tracks(), 1);
        MusicPlayerActivity_ player = Robolectric.buildActivity(MusicPlayerActivity_.class).setup().get();
        Button play = player.findViewById(R.id.music_player_play);
        // A track without an artist.
        assertEquals("Second - Album", ((TextView) ((ViewGroup) play.getParent()).getChildAt(0)).getText().toString());
        // While a track plays, the button offers Pause; each click toggles both the controller and
        // the label.
        assertEquals("Pause", play.getText().toString());
        play.performClick();
        assertFalse(controller.isPlaying());
        assertEquals("Play", play.getText().toString());
        play.performClick();
        assertTrue(controller.isPlaying());
    }

    @Test
    public void aPhoneReopensThePlayerOnceWhenItWasLeftPlaying() {
        SidebarActivity a = openSection(SidebarSection.music);
        controller.play(MusicLibrary.tracks(), 0);
        // Opening and then leaving the player screen while a track plays starts the player
        // activity from the section. A later setPlaying(true) starts nothing more.
        controller.setPlayerScreenOpen(true);
        controller.setPlayerScreenOpen(false);
        assertEquals(MusicPlayerActivity_.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        controller.setPlaying(true);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void aTabletPlaylistClickOpensTheAlbumByNameAndArtistThenByName() {
        SidebarActivity a = openSection(SidebarSection.music);
        List<MusicController.Track> tracks = MusicLibrary.tracks();
        controller.play(tracks, 0);
        // On a wide screen, the playlist button opens an album fragment. Track 0 has an artist, so
        // its album is matched by name and artist and lists one song. Track 1 has none, so
        // matching by name alone lists both songs.
        a.musicPlayerBar.findViewById(R.id.music_player_playlist).performClick();
        idle();
        AlbumFragment album = (AlbumFragment) a.contentFragment.getCurrentFragment();
        assertEquals("Artist", album.getStringArg("artist"));
        assertEquals(1, ((ListView) album.getView()).getCount());
        controller.play(tracks, 1);
        a.musicPlayerBar.findViewById(R.id.music_player_playlist).performClick();
        idle();
        album = (AlbumFragment) a.contentFragment.getCurrentFragment();
        assertNull(album.getStringArg("artist"));
        assertEquals(2, ((ListView) album.getView()).getCount());
    }

    @Test
    public void discoverListsTheTagsPlaceholderRow() {
        SidebarActivity a = openSection(SidebarSection.discover);
        RecyclerView list = (RecyclerView) a.contentFragment.getCurrentFragment().getView();
        // With no tags, the list has only the placeholder row, whose item id is its view type
        // negated.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(R.id.discover_view_type_tags_placeholder, list.getAdapter().getItemViewType(0));
        assertEquals(-R.id.discover_view_type_tags_placeholder, list.getAdapter().getItemId(0));
    }
}
