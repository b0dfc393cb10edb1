/*
 * Checks the playlist loaders and the smart lists built from MediaStore and play history over the
 * scanned test library. The scan runs before each test; some tests bind the player and play songs
 * so that PlayHistoryCache records plays for the current song. SongQuery keeps its result in a
 * static cursor, so a query is built first and getCursor read after. Favourites are also checked
 * through new PlayHistoryCache instances, which read them back from storage.
 */
package com.solvedex.musicplayer.query;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore.Audio.Media;

import com.solvedex.musicplayer.PlayHistoryCache;
import com.solvedex.musicplayer.TestLibrary;
import com.solvedex.musicplayer.loader.PlaylistLoader;
import com.solvedex.musicplayer.loader.PlaylistSongsLoader;
import com.solvedex.musicplayer.model.Playlist;
import com.solvedex.musicplayer.model.Song;
import com.solvedex.musicplayer.player.MusicPlayer;
import com.solvedex.musicplayer.player.MusicPlayerUtils;
import com.solvedex.musicplayer.util.MusicQueries;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Playlists and the smart lists (recently added, top tracks, favourites most played first), and the queue. */
@RunWith(RobolectricTestRunner.class)
public class SmartListsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The Robolectric application is the context for content resolver queries and history files.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void scan() throws Exception {
        TestLibrary.scan(tmp.getRoot());
    }

    @Test
    public void playlistsAndTheirSongsInPlayOrder() {
        long mix = MusicPlayerUtils.createPlaylist(context, "Mix");
        // Songs are added in this order, Paper Sky before Amber Lights, which is the order both
        // readers below must return.
        MusicPlayerUtils.addToPlaylist(context, TestLibrary.ids("Paper Sky", "Amber Lights"), mix);

        StringBuilder page = new StringBuilder();
        for (Playlist playlist : PlaylistLoader.loadPlaylists(context)) {
            page.append(playlist.getName()).append(" ").append(playlist.getSongCount()).append(",");
        }
        // The three built-in lists come first with -1, -2 and -3 where the song count goes,
        // followed by Mix with its two songs.
        assertEquals("Recently added -1,Favourites -2,Top tracks -3,Mix 2,", page.toString());
        assertTrue(PlaylistLoader.canReload());
        assertEquals("Paper Sky,Amber Lights", titles(PlaylistSongsQuery.queryPlaylistSongs(context, mix)));
        // The direct query and the loader must agree on the same order.
        assertEquals("Paper Sky,Amber Lights", titles(new PlaylistSongsLoader(context, mix).loadInBackground()));
    }

    @Test
    public void recentSongsAreTheLastAdded() {
        long[] ids = TestLibrary.ids("Slow Tide", "Paper Sky");
        for (int i = 0; i < ids.length; i++) {
            ContentValues values = new ContentValues();
            // Slow Tide gets 2000000000 and Paper Sky one less, so these two are expected at the
            // head of the recent list in that order.
            values.put(Media.DATE_ADDED, 2000000000L - i);
            context.getContentResolver().update(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, ids[i]), values, null, null);
        }
        // The constructor runs the query and stores its cursor, which getCursor returns on the
        // next line.
        new SongQuery(context, SongQuery.SongQueryType.RecentSongs);
        List<Song> songs = MusicQueries.cursorToSongs(SongQuery.getCursor());
        // The recent list still holds all six songs; only the first two are fixed.
        assertEquals(6, songs.size());
        assertEquals("Slow Tide,Paper Sky", titles(songs.subList(0, 2)));
    }

    @Test
    public void topTracksAndFavouritesComeFromRecordedPlays() {
        TestLibrary.bindPlayer();
        PlayHistoryCache history = PlayHistoryCache.getInstance();
        TestLibrary.play("Night Train");
        // Night Train gets three plays; Slow Tide one favourite record; Blue Harbor one play and
        // one favourite record.
        for (int i = 0; i < 3; i++) history.recordPlay(context, false);
        TestLibrary.play("Slow Tide");
        history.recordPlay(context, true);
        TestLibrary.play("Blue Harbor");
        history.recordPlay(context, false);
        history.recordPlay(context, true);

        new SongQuery(context, SongQuery.SongQueryType.TopTracks);
        // Top tracks hold the songs with plays, most first: Night Train with 3, Blue Harbor with
        // 1; Slow Tide, with a favourite record only, is left out.
        assertEquals("Night Train,Blue Harbor", titles(MusicQueries.cursorToSongs(SongQuery.getCursor())));
        // Most played among favourites: Blue Harbor, with two records, comes before Slow Tide with
        // one.
        assertEquals("Blue Harbor,Slow Tide", titles(new MostPlayedQuery().queryMostPlayed(context)));

        // a new instance reads the favourites back from their file
        PlayHistoryCache fresh = new PlayHistoryCache();
        // The current song is still Blue Harbor, and a new instance reads it back as a favourite.
        assertTrue(fresh.isFavorite(context));
        long[] favourites = fresh.getPlayedTrackIds(context, true);
        // Both arrays are sorted, so the comparison ignores the stored order.
        Arrays.sort(favourites);
        long[] expected = TestLibrary.ids("Blue Harbor", "Slow Tide");
        Arrays.sort(expected);
        assertArrayEquals(expected, favourites);
        fresh.recordPlay(context, true);
        // A second favourite record for the current song turns it off, as another new instance
        // shows.
        assertFalse(new PlayHistoryCache().isFavorite(context));
    }

    @Test
    public void theQueueInPlayOrder() {
        TestLibrary.bindPlayer();
        // Three songs are played as a queue in this order, and the loader must give them back
        // unchanged.
        TestLibrary.play("Paper Sky", "Amber Lights", "Morning Road");
        assertTrue(MusicPlayer.isPlaying());
        List<Song> queue = MusicQueries.getSongsFromLoader(context);
        assertEquals("Paper Sky,Amber Lights,Morning Road", titles(queue));
        // Queue item 1 is Amber Lights, which carries its artist, album and track number from the
        // library.
        assertEquals("Mira Stone Harbor Nights 3", queue.get(1).artistName + " " + queue.get(1).albumName + " " + queue.get(1).trackNumber);
    }

    private static String titles(List<Song> songs) {
        StringBuilder out = new StringBuilder();
        // The separator is added only when text is already there, so the result has no leading
        // comma and is empty for no songs.
        for (Song song : songs) out.append(out.length() > 0 ? "," : "").append(song.title);
        return out.toString();
    }
}
