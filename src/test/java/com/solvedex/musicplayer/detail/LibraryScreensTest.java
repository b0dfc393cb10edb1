/*
 * Exercises the library's detail screens and the row menus against the six-song test library. Most
 * tests start the program, switch to a tab of the main pager, tap a row or open its menu, and
 * compare the joined texts of the shown screen with an expected string. queue() and ids() compare
 * the play queue with song ids in a given order, so queue order is checked exactly. The helpers at
 * the end do the navigation: open taps a row on a tab, show adds a fragment the way MainActivity
 * opens detail screens, and menu and albumMenu pick an item from a row's popup. album, genre and
 * playlist read ids and titles straight from MediaStore and the playlist loaders, so results are
 * checked apart from the screens.
 */
package com.solvedex.musicplayer.detail;

import static com.solvedex.musicplayer.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Genres;
import android.provider.MediaStore.Audio.Media;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mp3music.music.player.R;
import com.solvedex.musicplayer.PlayHistoryCache;
import com.solvedex.musicplayer.Start;
import com.solvedex.musicplayer.TestLibrary;
import com.solvedex.musicplayer.activity.MainActivity;
import com.solvedex.musicplayer.activity.PlaylistDetailActivity;
import com.solvedex.musicplayer.activity.TagEditorAlbum;
import com.solvedex.musicplayer.fragment.PlaylistFragment;
import com.solvedex.musicplayer.loader.PlaylistLoader;
import com.solvedex.musicplayer.model.Playlist;
import com.solvedex.musicplayer.model.Song;
import com.solvedex.musicplayer.player.MusicPlayer;
import com.solvedex.musicplayer.player.MusicPlayerUtils;
import com.solvedex.musicplayer.query.PlaylistSongsQuery;
import com.solvedex.musicplayer.util.AlbumQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** The album, artist, genre, folder and playlist screens, and the song and album menus. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryScreensTest {

    @Test
    public void anAlbumShowsItsHeaderAndTracksAndPlaysShuffledOrFromATrack() throws Exception {
        // Tab 2 is the albums page.
        Activity main = open(2, "First Light");
        View album = detail(main);
        // Texts are joined with " | ": title, year line, song count, then duration, title and
        // artist for each track.
        assertEquals("First Light |  - 2015 | 2 Songs | 0:03 | Morning Road | The Lanterns | 0:02 | Paper Sky | The Lanterns", texts(album));
        assertTrue("the cover", showsColor(album.findViewById(R.id.album_art), COVER));
        // The fab puts the album's songs in the queue, turns shuffle mode to 1 and starts
        // playback.
        album.findViewById(R.id.fab).performClick();
        Start.idle(150);
        assertEquals(ids("Morning Road", "Paper Sky"), queue());
        assertEquals(1, MusicPlayer.getShuffleMode());
        assertTrue(MusicPlayer.isPlaying());
        // Tapping a track keeps the queue as it is and moves playback to that track.
        row(list(album), "Paper Sky").performClick();
        Start.idle(150);
        assertEquals(ids("Morning Road", "Paper Sky"), queue());
        assertEquals("Paper Sky", MusicPlayer.getSongTitle());
    }

    @Test
    public void anArtistShowsTheirAlbumsThenSongsAndPlaysFromASongOrOpensAnAlbum() throws Exception {
        Activity main = open(1, "The Lanterns");
        RecyclerView artist = list(detail(main));
        // The artist list's first child is a header holding a nested list of the artist's albums.
        RecyclerView albums = artist.getChildAt(0).findViewById(R.id.artistdetail_album_recyclerview);
        // A regex because the one-song count may carry extra spaces; " +" accepts one or more.
        assertTrue(rows(albums), rows(albums).matches("First Light \\| 2 Songs, Second Wind \\| 1 +Song"));
        // endsWith, because the song rows follow the album header row.
        assertTrue(rows(artist), rows(artist).endsWith("Morning Road | The Lanterns, Night Train | The Lanterns, Paper Sky | The Lanterns"));
        row(artist, "Night Train").performClick();
        Start.idle(150);
        // Tapping one of the artist's songs queues all of them in the order shown and plays the
        // tapped one.
        assertEquals(ids("Morning Road", "Night Train", "Paper Sky"), queue());
        assertEquals("Night Train", MusicPlayer.getSongTitle());
        // The nested album list opens the same album screen as the albums page.
        row(albums, "Second Wind").performClick();
        settle();
        assertEquals("Second Wind |  - 2018 | 1 Song | 0:04 | Night Train | The Lanterns", texts(detail(main)));
    }

    @Test
    public void aGenreAndAFolderListTheirSongsAndAGenreShowsItsReload() throws Exception {
        Activity main = open(3, "Rock");
        assertEquals("Rock | 0:03 | Morning Road | The Lanterns | 0:04 | Night Train | The Lanterns | 0:02 | Paper Sky | The Lanterns",
                texts(detail(main)));
        // a song deleted: the genre screen reloads with its own loader, so the reload shows
        main.getContentResolver().delete(Media.EXTERNAL_CONTENT_URI, Media.TITLE + "=?", new String[]{"Night Train"});
        ((MainActivity) main).refreshFragments();
        settle();
        // Night Train is gone after the reload; the duration and song rows shrink from three to
        // two.
        assertEquals("Rock | 0:03 | Morning Road | The Lanterns | 0:02 | Paper Sky | The Lanterns", texts(detail(main)));
        main.onBackPressed();
        // Tab 4 lists folders; here the row is a folder named Jazz.
        tab(main, 4);
        row(page(main), "Jazz").performClick();
        settle();
        assertEquals("Jazz | 0:06 | Amber Lights | Mira Stone | 0:05 | Blue Harbor | Mira Stone | 0:01 | Slow Tide | Mira Stone",
                texts(detail(main)));
    }

    @Test
    public void thePlaylistPageListsTheSmartListsAndTheLibrarysPlaylistsAndOpensThem() throws Exception {
        Activity main = Start.launch(null)[1];
        // createPlaylist returns the new playlist's id, which addToPlaylist then fills.
        MusicPlayerUtils.addToPlaylist(main, TestLibrary.ids("Paper Sky", "Amber Lights"), MusicPlayerUtils.createPlaylist(main, "Mix"));
        tab(main, 5);
        // The three smart lists always come first, followed by the library's playlists.
        assertEquals("Recently added, Favourites, Top tracks, Mix", rows(page(main)));
        row(page(main), "Mix").performClick();
        settle();
        assertEquals("Mix | 0:02 | Paper Sky | The Lanterns | 0:06 | Amber Lights | Mira Stone", texts(detail(main)));
        row(list(detail(main)), "Amber Lights").performClick();
        Start.idle(150);
        // A song tapped in a playlist queues the playlist in its own order, not the library's.
        assertEquals(ids("Paper Sky", "Amber Lights"), queue());
        assertEquals("Amber Lights", MusicPlayer.getSongTitle());

        // Plays are recorded for Amber Lights with false and for Night Train with true; the
        // expectations below show Night Train heading Favourites and Amber Lights heading Top
        // tracks.
        PlayHistoryCache.getInstance().recordPlay(main, false);
        TestLibrary.play("Night Train");
        PlayHistoryCache.getInstance().recordPlay(main, true);
        String[][] smartLists = {{"Recently added", "6"}, {"Favourites", "Night Train"}, {"Top tracks", "Amber Lights"}};
        for (String[] smart : smartLists) {
            main.onBackPressed();
            row(page(main), smart[0]).performClick();
            settle();
            RecyclerView songs = list(detail(main));
            // "Recently added" holds all six songs, so its child count is compared as text; the
            // other two compare the first row's title.
            assertEquals(smart[0], smart[1], smart[0].startsWith("Recent") ? "" + songs.getChildCount() : texts(songs.getChildAt(0).findViewById(R.id.song_title)));
        }
    }

    @Test
    public void thePlaylistScreenListsThePlaylistsSongs() throws Exception {
        Activity main = Start.launch(null)[1];
        long mix = MusicPlayerUtils.createPlaylist(main, "Mix");
        MusicPlayerUtils.addToPlaylist(main, TestLibrary.ids("Paper Sky", "Amber Lights"), mix);
        // Opened directly with the "playlistId" extra rather than through the playlist page.
        Activity playlist = Robolectric.buildActivity(PlaylistDetailActivity.class,
                new Intent(main, PlaylistDetailActivity.class).putExtra("playlistId", mix)).setup().get();
        settle();
        assertEquals("0:02 | Paper Sky | The Lanterns, 0:06 | Amber Lights | Mira Stone", rows(list(playlist.findViewById(R.id.pda_sliding_layout))));
    }

    @Test
    public void aSongsMenuPlaysQueuesAddsToPlaylistsAndGoesToItsAlbumOrArtist() throws Exception {
        Activity main = Start.launch(null)[1];
        menu(page(main), "Morning Road", "Play");
        // "Play" from a song's menu queues the whole songs page in its alphabetical order.
        assertEquals(ids("Amber Lights", "Blue Harbor", "Morning Road", "Night Train", "Paper Sky", "Slow Tide"), queue());
        menu(page(main), "Slow Tide", "Play next");
        menu(page(main), "Amber Lights", "Add to queue");
        // "Play next" put Slow Tide right after the playing Morning Road, and "Add to queue"
        // appended Amber Lights; both songs are now in the queue twice.
        assertEquals(ids("Amber Lights", "Blue Harbor", "Morning Road", "Slow Tide", "Night Train", "Paper Sky", "Slow Tide", "Amber Lights"), queue());

        menu(page(main), "Blue Harbor", "Add to playlist");
        // With no playlists yet the dialog shows only its title and "Create new".
        assertEquals("Add to playlist | Create new", shown());
        pick("Create new");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().setText("Road trip");
        pick("Ok");
        menu(page(main), "Paper Sky", "Add to playlist");
        assertEquals("Add to playlist | Create new | Road trip", shown());
        pick("Road trip");
        // Read back through the loaders: titles come in the order the songs were added.
        assertEquals("[Blue Harbor, Paper Sky]", playlist(main, "Road trip"));

        menu(page(main), "Night Train", "Go to album");
        assertTrue(texts(detail(main)), texts(detail(main)).startsWith("Second Wind |  - 2018"));
        main.onBackPressed();
        menu(page(main), "Night Train", "Go to artist");
        assertTrue(texts(detail(main)), texts(detail(main)).startsWith("The Lanterns | First Light"));
    }

    @Test
    public void aPlaylistCreatedFromASongsMenuShowsOnThePlaylistPageReachedFromSongs() throws Exception {
        Activity main = Start.launch(null)[1];
        // The playlist page is shown once before the playlist is made from the songs page, so the
        // final check is of a page that was already built.
        tab(main, 5);
        tab(main, 0);
        menu(page(main), "Blue Harbor", "Add to playlist");
        pick("Create new");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText().setText("Night drive");
        pick("Ok");
        tab(main, 5);
        assertEquals("Recently added, Favourites, Top tracks, Night drive", rows(page(main)));
    }

    @Test
    public void theSongMenusOfTheAlbumAndArtistScreensGoToTheSongsAlbumAndArtist() throws Exception {
        Activity main = open(2, "Harbor Nights");
        String[][] steps = {{"Blue Harbor", "Go to album", "Harbor Nights |  - 2020"}, {"Blue Harbor", "Go to artist", "Mira Stone | Harbor Nights"},
                {"Slow Tide", "Go to artist", "Mira Stone | Harbor Nights"}, {"Slow Tide", "Go to album", "Harbor Nights |  - 2020"}};
        // The back stack count shows that each menu item opens exactly one new screen on top of
        // the last.
        FragmentManager screens = ((FragmentActivity) main).getSupportFragmentManager();
        for (String[] step : steps) {
            int opened = screens.getBackStackEntryCount();
            menu(list(detail(main)), step[0], step[1]);
            assertEquals(step[1], opened + 1, screens.getBackStackEntryCount());
            assertTrue(texts(detail(main)), texts(detail(main)).startsWith(step[2]));
        }
    }

    @Test
    public void anAlbumsMenuPlaysQueuesAddsToAPlaylistAndOpensTheTagEditor() throws Exception {
        Activity main = Start.launch(null)[1];
        // Made first so the album's "Add to playlist" dialog has Mix to pick.
        MusicPlayerUtils.createPlaylist(main, "Mix");
        tab(main, 2);
        albumMenu(main, "Harbor Nights", "Play all");
        assertEquals(ids("Blue Harbor", "Slow Tide", "Amber Lights"), queue());
        assertTrue(MusicPlayer.isPlaying());
        albumMenu(main, "First Light", "Add to queue");
        // "Add to queue" appends the album's songs after the current queue.
        assertEquals(ids("Blue Harbor", "Slow Tide", "Amber Lights", "Morning Road", "Paper Sky"), queue());
        albumMenu(main, "First Light", "Add to playlist");
        pick("Mix");
        assertEquals("[Morning Road, Paper Sky]", playlist(main, "Mix"));
        albumMenu(main, "Second Wind", "Edit tags");
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(TagEditorAlbum.class.getName(), editor.getComponent().getClassName());
        // The editor receives the album as "album_id"; the check looks up that album's first song,
        // which proves the id belongs to Second Wind.
        assertEquals("Night Train", AlbumQuery.getSongsForAlbum(main, editor.getLongExtra("album_id", -1)).get(0).title);
    }

    /** The album screens read the cover's colours on another thread; the screen may be gone when they come. */
    @Test
    public void anAlbumScreenLeftBeforeItsCoversColoursAreReadGoesAwayCleanly() throws Exception {
        Activity main = Start.launch(null)[1];
        tab(main, 2);
        List<Runnable> later = new ArrayList<>();
        // Tasks meant for other threads are collected into later instead of running, so the
        // screens can be closed before their results come.
        ShadowPausedAsyncTask.overrideExecutor(later::add); // work on other threads waits until let through
        // First Light's album id, found through one of its songs.
        long firstLight = album(main, "Morning Road");
        ((MainActivity) main).openAlbumDetail(firstLight, false);
        settle();
        main.onBackPressed();
        // the other album screen, which nothing in the program opens, shown the same way
        show(main, com.solvedex.musicplayer.detailfragment.AlbumDetailFragment.newInstance(firstLight, false));
        main.onBackPressed();
        settle();
        while (!later.isEmpty()) later.remove(0).run(); // the colours come now
        settle();
        // Running the late tasks after both screens are gone leaves the albums page intact with
        // all three albums.
        assertEquals("First Light | The Lanterns | 2 Songs, Harbor Nights | Mira Stone | 3 Songs, Second Wind | The Lanterns | 1 Song",
                rows(page(main)));
    }

    /** The other genre screen, which nothing in the program opens, shown as MainActivity shows the first. */
    @Test
    public void aSecondGenreScreenShowsItsOwnSongs() throws Exception {
        Activity main = Start.launch(null)[1];
        // Both screens stay stacked, and detail reads the top one, Jazz.
        for (String genre : new String[]{"Rock", "Jazz"}) {
            show(main, com.solvedex.musicplayer.detailfragment.GenreDetailFragment.newInstance(genre(main, genre), genre));
        }
        // Only Jazz's three songs show, none of Rock's.
        assertEquals("0:06 | Amber Lights | Mira Stone, 0:05 | Blue Harbor | Mira Stone, 0:01 | Slow Tide | Mira Stone",
                rows(list(detail(main))));
    }

    @Test
    public void aPlaylistTappedWhileThePageChangesOpensWithTheNextTap() throws Exception {
        Activity main = Start.launch(null)[1];
        MusicPlayerUtils.createPlaylist(main, "Mix");
        tab(main, 5);
        ViewPager pager = main.findViewById(R.id.viewpager_main);
        // instantiateItem returns the fragment already at position 5 rather than a new one.
        PlaylistFragment playlists = (PlaylistFragment) pager.getAdapter().instantiateItem(pager, 5);
        // Adding a playlist changes the list's data, and the tap right after it hits rows that
        // have not been laid out again.
        playlists.onPlaylistCreated(MusicPlayerUtils.createPlaylist(main, "Road trip"));
        row(page(main), "Mix").performClick(); // the rows are not laid out again yet
        settle();
        // Only this second tap is checked: it must open Mix.
        row(page(main), "Mix").performClick();
        settle();
        assertTrue(texts(detail(main)), texts(detail(main)).startsWith("Mix"));
    }

    /** Starts the program and taps the row with this text on the page at this tab. */
    private static Activity open(int tab, String item) throws Exception {
        Activity main = Start.launch(null)[1];
        tab(main, tab);
        row(page(main), item).performClick();
        settle();
        return main;
    }

    /** Shows a screen over the main screen, as MainActivity opens its detail screens. */
    private static void show(Activity main, Fragment screen) throws InterruptedException {
        ((FragmentActivity) main).getSupportFragmentManager().beginTransaction()
                .add(R.id.main_content_layout, screen).addToBackStack(null).commit();
        settle();
    }

    /** The album id of the song with this title. */
    private static long album(Activity main, String title) {
        // Selects by title; if several songs share it, the first row's album is returned.
        try (Cursor c = main.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[]{Media.ALBUM_ID},
                Media.TITLE + "=?", new String[]{title}, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    private static long genre(Activity main, String name) {
        // The genre id comes from MediaStore's genre table, looked up by name.
        try (Cursor c = main.getContentResolver().query(Genres.EXTERNAL_CONTENT_URI, new String[]{Genres._ID},
                Genres.NAME + "=?", new String[]{name}, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    private static void menu(RecyclerView list, String song, String item) throws Exception {
        View row = row(list, song);
        (row.findViewById(R.id.popup_menu) != null ? row.findViewById(R.id.popup_menu) : row.findViewById(R.id.artistdetail_popup_menu)).performClick();
        pick(item);
    }

    private static void albumMenu(Activity main, String album, String item) throws Exception {
        // album_more is the album row's menu button.
        row(page(main), album).findViewById(R.id.album_more).performClick();
        pick(item);
    }

    private static String playlist(Activity main, String name) {
        List<String> titles = new ArrayList<>();
        // Collects titles from every playlist with this name, so duplicate names are merged;
        // returns "[]" when none matches.
        for (Playlist playlist : PlaylistLoader.loadPlaylists(main)) {
            if (playlist.getName().equals(name)) {
                for (Song song : PlaylistSongsQuery.queryPlaylistSongs(main, playlist.getId())) titles.add(song.title);
            }
        }
        return titles.toString();
    }
}
