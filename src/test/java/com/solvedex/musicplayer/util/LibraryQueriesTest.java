/*
 * Checks the library's song, artist, album, genre and folder lists, their searches and their
 * detail queries against the sample music that scan() indexes before every test. Each test changes
 * a sort order through Preferences and re-queries to check the new order. The static helpers turn
 * each result list into one comma-joined string, so a single assertEquals checks both the content
 * and the order. The album id test writes straight into the media library to check that album ids
 * too large for an int survive.
 */
package com.solvedex.musicplayer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

import com.solvedex.musicplayer.TestLibrary;
import com.solvedex.musicplayer.loader.GenreSongsLoader;
import com.solvedex.musicplayer.model.Album;
import com.solvedex.musicplayer.model.Genre;
import com.solvedex.musicplayer.model.Artist;
import com.solvedex.musicplayer.model.Folder;
import com.solvedex.musicplayer.model.Song;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The library lists, searches and details, read from the scanned sample music. */
@RunWith(RobolectricTestRunner.class)
public class LibraryQueriesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private File music;

    @Before
    public void scan() throws Exception {
        // Runs before each test so every test starts from a freshly scanned library; music is the
        // scanned root, used to build expected paths.
        music = TestLibrary.scan(tmp.getRoot());
    }

    @Test
    public void songsFollowTheChosenSortOrder() {
        // With no sort order set, songs come back in alphabetical title order.
        assertEquals("Amber Lights,Blue Harbor,Morning Road,Night Train,Paper Sky,Slow Tide",
                titles(MusicQueries.getAllSongs(context)));
        Preferences.getInstance(context).setSongSortOrder("duration DESC");
        assertEquals("Amber Lights,Blue Harbor,Night Train,Morning Road,Paper Sky,Slow Tide",
                titles(MusicQueries.getAllSongs(context)));
        Preferences.getInstance(context).setSongSortOrder("_data ASC");
        // Path order groups by folder: the three Jazz/ files (amber_lights, blue_harbor,
        // slow_tide) sort before the three Rock/ files.
        assertEquals("Amber Lights,Blue Harbor,Slow Tide,Morning Road,Night Train,Paper Sky",
                titles(MusicQueries.getAllSongs(context)));
        Preferences.getInstance(context).setSongSortOrder("title_key DESC");
        assertEquals("Slow Tide,Paper Sky,Night Train,Morning Road,Blue Harbor,Amber Lights",
                titles(MusicQueries.getAllSongs(context)));
    }

    @Test
    public void artistsAlbumsAndGenresWithTheirCountsSortOrdersAndSongs() {
        // Each entry is "name albums/songs", so Mira Stone has 1 album and 3 songs, and The
        // Lanterns 2 albums and 3 songs.
        assertEquals("Mira Stone 1/3,The Lanterns 2/3", artists(MusicQueries.getAllArtists(context)));
        Preferences.getInstance(context).setArtistSortOrder("number_of_albums DESC");
        // Sorting by album count descending puts The Lanterns (2) before Mira Stone (1).
        assertEquals("The Lanterns 2/3,Mira Stone 1/3", artists(MusicQueries.getAllArtists(context)));

        assertEquals("First Light,Harbor Nights,Second Wind", albums(AlbumQuery.queryAlbums(context)));
        Preferences.getInstance(context).setAlbumSortOrder("minyear DESC");
        // With minyear DESC, Harbor Nights (year 2020) sorts first.
        assertEquals("Harbor Nights,Second Wind,First Light", albums(AlbumQuery.queryAlbums(context)));

        List<Genre> genres = MusicQueries.getAllGenres(context);
        assertEquals("Jazz 3,Rock 3", genres(genres));
        // The default genre order is by name, so index 1 is Rock, whose songs are the three Rock
        // tracks.
        assertEquals("Morning Road,Night Train,Paper Sky",
                titles(new GenreSongsLoader(context, genres.get(1).id).loadInBackground()));
        Preferences.getInstance(context).setGenreSortOrder("name DESC");
        assertEquals("Rock 3,Jazz 3", genres(MusicQueries.getAllGenres(context)));
    }

    @Test
    public void anArtistsSongsAndAlbumsAndAnAlbumsSongs() throws Exception {
        long lanterns = MusicQueries.searchArtists(context, "Lanterns").get(0).getId();
        assertEquals("Morning Road,Night Train,Paper Sky", titles(MusicQueries.getSongsByArtist(context, lanterns)));
        assertEquals("First Light,Second Wind", albums(MusicQueries.getAlbumsByArtist(context, lanterns)));

        long harborNights = AlbumQuery.searchAlbums(context, "Harbor").get(0).getId();
        Album album = AlbumQuery.getAlbum(context, harborNights);
        // Title, artist, song count and year are joined into one string so a single assertion
        // checks all four.
        assertEquals("Harbor Nights Mira Stone 3 2020",
                album.getTitle() + " " + album.getArtistName() + " " + album.getSongCount() + " " + album.getYear());
        ArrayList<Song> songs = AlbumQuery.getSongsForAlbum(context, harborNights);
        assertEquals("Blue Harbor,Slow Tide,Amber Lights", titles(songs));
        // Slow Tide is the second song of this album. Its stored path is compared in canonical
        // form, so a symbolic link in the temporary folder's location does not break the match.
        assertEquals(new File(music, "Jazz/slow_tide.flac").getCanonicalPath(), songs.get(1).path);
    }

    @Test
    public void anArtistsSongsKeepAnAlbumIdPastTheIntRange() {
        long lanterns = MusicQueries.searchArtists(context, "Lanterns").get(0).getId();
        ContentValues values = new ContentValues();
        // 1L << 33 is 8589934592, beyond Integer.MAX_VALUE (2147483647), so the value would not
        // survive narrowing to int.
        values.put(MediaStore.Audio.Media.ALBUM_ID, 1L << 33);
        // A null selection updates every audio row, so the artist's first song is sure to carry
        // the large id.
        context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values, null, null);
        assertEquals(1L << 33, MusicQueries.getSongsByArtist(context, lanterns).get(0).albumId);
    }

    @Test
    public void foldersWithTheirCountsAndSongs() throws Exception {
        List<Folder> folders = MusicQueries.getFolders(context);
        StringBuilder out = new StringBuilder();
        for (Folder folder : folders) {
            out.append(folder.getName()).append(" ").append(folder.getSongCount()).append(" ").append(folder.getPath()).append(";");
        }
        // Folder paths end with a slash, and the expected strings must match that.
        String jazz = new File(music, "Jazz").getCanonicalPath() + "/";
        String rock = new File(music, "Rock").getCanonicalPath() + "/";
        assertEquals(2, folders.size());
        // contains is used because the order of the folder list is not asserted; the message shows
        // the whole list if the check fails.
        assertTrue(out.toString(), out.toString().contains("Jazz 3 " + jazz + ";"));
        assertTrue(out.toString(), out.toString().contains("Rock 3 " + rock + ";"));
        // getSongsInFolder takes the same slash-terminated path that getFolders reports.
        assertEquals(3, MusicQueries.getSongsInFolder(rock, context).size());
    }

    @Test
    public void searchFindsSongsAlbumsAndArtists() {
        // Matching is a case-insensitive substring match: "b" finds "Amber" and "Blue" but no
        // other title.
        assertEquals("Amber Lights,Blue Harbor", titles(MusicQueries.searchSongs(context, "b")));
        // "n" matches "Nights" and "Wind" but nothing in "First Light".
        assertEquals("Harbor Nights,Second Wind", albums(AlbumQuery.searchAlbums(context, "n")));
        assertEquals("Mira Stone 1/3", artists(MusicQueries.searchArtists(context, "mira")));
        // "jazz" appears only as a genre and folder name, so it matches no song.
        assertEquals(0, MusicQueries.searchSongs(context, "jazz").size());
    }

    /**
     * Package-private rather than private so it can be used outside this class.
     */
    static String titles(List<Song> songs) {
        StringBuilder out = new StringBuilder();
        // A comma is added before every title except the first, because the builder is still empty
        // at that point.
        for (Song song : songs) out.append(out.length() > 0 ? "," : "").append(song.title);
        return out.toString();
    }

    private static String albums(List<Album> albums) {
        StringBuilder out = new StringBuilder();
        for (Album album : albums) out.append(out.length() > 0 ? "," : "").append(album.getTitle());
        return out.toString();
    }

    private static String artists(List<Artist> artists) {
        StringBuilder out = new StringBuilder();
        // Album count and song count are joined with "/", giving strings such as "Mira Stone 1/3".
        for (Artist a : artists) out.append(out.length() > 0 ? "," : "").append(a.getName()).append(" ")
                .append(a.getAlbumCount()).append("/").append(a.getSongCount());
        return out.toString();
    }

    private static String genres(List<Genre> genres) {
        StringBuilder out = new StringBuilder();
        for (Genre genre : genres) out.append(out.length() > 0 ? "," : "").append(genre.name).append(" ").append(genre.songCount);
        return out.toString();
    }
}
