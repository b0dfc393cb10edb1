/*
 * Registers MediaProvider under the "media" authority, fills it by scanning a copy of the sample
 * music, and then runs the same kinds of content resolver queries the app uses. The queries cover
 * songs, an artist's albums, genres and genre members, rescanning a file, building a playlist and
 * reading album art. Several steps feed ids from one query into the next, so their order matters.
 * column() reduces each cursor to one comma-joined string and closes it.
 */
package mediaprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

/** The media stand-in, filled from the sample music, answers the queries the app makes. */
@RunWith(RobolectricTestRunner.class)
public class MediaProviderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void scansTheSampleMusicAndAnswersTheAppsQueries() throws Exception {
        // The provider must be registered before any query through the resolver, and MediaStore
        // URIs use the "media" authority.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Path from = Paths.get(getClass().getResource("/music").toURI());
        Path to = tmp.getRoot().toPath().resolve("music");
        try (Stream<Path> paths = Files.walk(from)) {
            // Files.walk lists a directory before its contents. The first path is from itself,
            // whose relative path is empty, so it creates the to directory. Copying a directory
            // creates an empty one, so every file's parent exists before the file is copied.
            for (Path p : (Iterable<Path>) paths::iterator) Files.copy(p, to.resolve(from.relativize(p).toString()));
        }
        MediaProvider.scanFolder(RuntimeEnvironment.getApplication(), to.toFile());
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        assertEquals("Amber Lights,Blue Harbor,Morning Road,Night Train,Paper Sky,Slow Tide",
                column(resolver.query(Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"title"},
                        "is_music=1 AND title != ''", null, "title_key")));
        // Exactly one artist matches here, so the joined string is a single id that parseLong
        // accepts.
        String lanterns = column(resolver.query(Audio.Artists.EXTERNAL_CONTENT_URI, new String[]{"_id"},
                "artist LIKE ?", new String[]{"%Lanterns%"}, "number_of_albums DESC"));
        assertEquals("First Light,Second Wind", column(resolver.query(Audio.Artists.Albums.getContentUri(
                "external", Long.parseLong(lanterns)), new String[]{"album"}, null, null, "album_key")));
        String jazz = column(resolver.query(Audio.Genres.EXTERNAL_CONTENT_URI, new String[]{"_id"},
                "name != ''", new String[0], "name")).split(",")[0];
        // Members are ordered by path, so the two Jazz MP3s come before slow_tide.flac.
        assertEquals("amber_lights.mp3,blue_harbor.mp3,slow_tide.flac", column(resolver.query(
                Audio.Genres.Members.getContentUri("external", Long.parseLong(jazz)),
                new String[]{"_display_name"}, null, null, "_data")));

        Uri song = MediaStore.scanFile(resolver, to.resolve("Rock/paper_sky.mp3").toFile());
        // Scanning the same file again returns the same URI instead of adding a row.
        assertEquals(song, MediaStore.scanFile(resolver, to.resolve("Rock/paper_sky.mp3").toFile()));
        ContentValues values = new ContentValues();
        values.put("name", "Mix");
        Uri members = Audio.Playlists.Members.getContentUri("external",
                ContentUris.parseId(resolver.insert(Audio.Playlists.EXTERNAL_CONTENT_URI, values)));
        values = new ContentValues();
        values.put("audio_id", ContentUris.parseId(song));
        values.put("play_order", 0);
        resolver.bulkInsert(members, new ContentValues[]{values});
        // The member row holds only audio_id and play_order, so the title comes from the linked
        // song.
        assertEquals("Paper Sky", column(resolver.query(members, new String[]{"title"}, null, null, "play_order")));

        String firstLight = column(resolver.query(Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{"_id"},
                "album=?", new String[]{"First Light"}, null));
        // The album art URI is built from the album id, and reading at least one byte shows the
        // provider serves art for the album.
        try (InputStream art = resolver.openInputStream(Uri.parse("content://media/external/audio/albumart/" + firstLight))) {
            assertTrue(art.read() >= 0);
        }
    }

    /** The first column of every row, joined with commas. */
    private static String column(Cursor cursor) {
        StringBuilder out = new StringBuilder();
        while (cursor.moveToNext()) out.append(out.length() > 0 ? "," : "").append(cursor.getString(0));
        // The cursor is closed here, so callers can pass a query result directly.
        cursor.close();
        return out.toString();
    }
}
