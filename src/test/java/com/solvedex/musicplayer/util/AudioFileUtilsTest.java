/*
 * Runs album edits the way TagEditorAlbum saves them and checks both the audio files and the media
 * library afterwards. Each test scans the sample music, looks up one album's id through the
 * content resolver, and passes a TagWriter.Builder to processAlbumTracks. Rescans and art updates
 * finish on background threads, so the tests poll with waitFor before asserting. The second test
 * reads a single pixel of the album art the library serves to see the new cover arrive.
 */
package com.solvedex.musicplayer.util;

import static com.solvedex.musicplayer.Ui.waitFor;
import static com.solvedex.musicplayer.util.TagWriterTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;

import com.solvedex.musicplayer.TestLibrary;

import java.io.InputStream;

import org.jaudiotagger.tag.FieldKey;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An album edit as TagEditorAlbum saves it: every track's file gets the tags and the cover, and
 * MediaFileScanner brings the media library up to date.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioFileUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    private Cursor album(String name) {
        // Column order matters to callers: 0 is the path, 1 the artist, 2 the year and 3 the album
        // id. The caller is responsible for closing the cursor.
        return context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                new String[]{Media.DATA, Media.ARTIST, Media.YEAR, Media.ALBUM_ID}, Media.ALBUM + "=?", new String[]{name}, null);
    }

    @Test
    public void anAlbumEditReachesEveryTrackAndTheMediaLibrary() throws Exception {
        TestLibrary.scan(folder.getRoot());
        long albumId;
        try (Cursor c = album("Harbor Nights")) {
            c.moveToFirst();
            // The album id comes from the first track and identifies the album to edit.
            albumId = c.getLong(3);
        }

        // The builder is passed without calling build(). Cover mode 2 with a bitmap sets an 8x8
        // cover on every track.
        AudioFileUtils.processAlbumTracks(context, (int) albumId, new TagWriter.Builder()
                .setAlbum("Night Harbour", true).setArtist("Mira S", true).setYear("2021", true)
                .setGenre("Blues", true).setCoverArt(2, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));

        // each file's scan completes on a background thread
        waitFor(() -> album("Night Harbour").getCount() >= 3);
        // waitFor only shows that three rows carry the new album name. The extra second lets the
        // remaining background work finish before each row's fields are read.
        Thread.sleep(1000);
        try (Cursor c = album("Night Harbour")) {
            assertEquals(3, c.getCount());
            while (c.moveToNext()) {
                // albumId is overwritten on every row, so the art check below uses the id the
                // library reports after the rename, not the one read before the edit.
                albumId = c.getLong(3);
                assertEquals("Mira S", c.getString(1));
                // YEAR is read as an int, so the text "2021" written to the tag comes back as
                // 2021.
                assertEquals(2021, c.getInt(2));
                // The genre and the artwork are read from the file itself through
                // TagWriterTest.read, not from the library row.
                assertEquals("Blues", read(c.getString(0)).getFirst(FieldKey.GENRE));
                assertNotNull(c.getString(0), read(c.getString(0)).getFirstArtwork());
            }
        }
        assertNotNull(context.getContentResolver().openInputStream(AlbumArtUtils.getAlbumArtUri(albumId, context)));
    }

    @Test
    public void aNewCoverForAnMp3AlbumReplacesTheAlbumArtTheLibraryServes() throws Exception {
        TestLibrary.scan(folder.getRoot());
        long albumId;
        try (Cursor c = album("First Light")) {
            c.moveToFirst();
            albumId = c.getLong(3);
        }
        Uri art = AlbumArtUtils.getAlbumArtUri(albumId, context);
        // This precondition ensures the current art is not already red, so seeing red later proves
        // the new cover was applied.
        assertNotEquals(Color.RED, pixel(art));

        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        AudioFileUtils.processAlbumTracks(context, (int) albumId, new TagWriter.Builder().setCoverArt(2, red));
        // the scans and the album's art update run on background threads
        waitFor(() -> (pixel(art) | 0x00010000) == Color.RED);
        // ORing 0x00010000 sets the lowest bit of the red channel. 0xFFFE0000 from JPEG becomes
        // 0xFFFF0000, which equals Color.RED, while exact red is unchanged.
        assertEquals(Color.RED, pixel(art) | 0x00010000); // JPEG gives fe0000
    }

    /** A pixel of the album art the library serves; 0 while none can be read (a track is being written). */
    private int pixel(Uri art) {
        try (InputStream in = context.getContentResolver().openInputStream(art)) {
            // decodeStream returns null for data it cannot decode, so getPixel then throws and the
            // catch below returns 0. The point (4,4) lies inside an 8x8 cover.
            return BitmapFactory.decodeStream(in).getPixel(4, 4);
        } catch (Exception notNow) {
            return 0;
        }
    }
}
