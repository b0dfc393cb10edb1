/*
 * Tests the album tag editor opened from an album's menu on the Albums page. The editor must show
 * the album's current tags and cover, write edits and a picked picture into every track, refresh
 * MediaStore and the Albums page, and cope with tracks that are missing or damaged. Results are
 * read three ways: MediaStore rows through tracks, each file's tags through jaudiotagger, and the
 * colour of one cover pixel through pixel. Writes into the tracks can finish after the editor
 * closes, so checks on them run inside waitFor.
 */
package com.solvedex.musicplayer.activity;

import static com.solvedex.musicplayer.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Images;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.mp3music.music.player.R;
import com.solvedex.musicplayer.Start;
import com.solvedex.musicplayer.util.AlbumArtUtils;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The album tag editor, opened from an album's menu on the Albums page. */
@RunWith(RobolectricTestRunner.class)
public class TagEditorAlbumTest {

    /** The host's part: a gallery app's content Uri for the picked picture, with its file in DATA. */
    public static class Gallery extends ContentProvider {
        /**
         * Set by the test before the provider is registered; every query returns one row holding
         * this path, whatever Uri, projection or selection it is given.
         */
        static String picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Images.Media.DATA});
            cursor.addRow(new Object[]{picture});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri is reported as PNG, matching the picture the test writes.
            return "image/png";
        }

        /**
         * Writes are not supported: insert gives null, and delete and update change no rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Red with the low four bits of each channel cleared, which is the form pixel returns for red.
     */
    private static final int RED = 0xfff00000;

    static int pixel(Bitmap bitmap) {
        // Worked number: Color.RED is 0xffff0000 and the JPEG form is 0xfffe0000; masking with
        // 0xfff0f0f0 turns both into 0xfff00000, so PNG and JPEG covers compare equal.
        return bitmap.getPixel(4, 4) & 0xfff0f0f0; // JPEG turns pure red to fe0000
    }

    static int pixel(ImageView view) {
        // Works only when the view holds a BitmapDrawable, since any other drawable fails the
        // cast.
        return pixel(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    static int albumArt(Activity activity, long albumId) throws Exception {
        // Reads the cover at the Uri that AlbumArtUtils gives for the album id, through the
        // content resolver, rather than the artwork embedded in a file's tag.
        try (InputStream in = activity.getContentResolver().openInputStream(AlbumArtUtils.getAlbumArtUri(albumId, activity))) {
            return pixel(BitmapFactory.decodeStream(in));
        }
    }

    private static Cursor tracks(Activity activity, String album) {
        return activity.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                new String[]{Media.DATA, Media.ARTIST, Media.YEAR, Media.ALBUM_ID}, Media.ALBUM + "=?", new String[]{album}, null);
    }

    private static int count(Activity activity, String album) {
        try (Cursor c = tracks(activity, album)) {
            // Serves as a waiting condition that reaches 2 once both retagged tracks show under
            // the new album name.
            return c.getCount();
        }
    }

    private static List<String> texts(View view) {
        return SearchActivityTest.texts(view, new ArrayList<>());
    }

    /** Edit tags in the menu of the Albums page's first album, First Light. */
    private static TagEditorAlbum openFirstAlbum(Activity main) throws Exception {
        ((ViewPager) main.findViewById(R.id.viewpager_main)).setCurrentItem(2);
        settle();
        ((RecyclerView) main.findViewById(R.id.albumlistfrag_recyclerview)).getChildAt(0).findViewById(R.id.album_more).performClick();
        pick("Edit tags");
        // The album's overflow menu is answered with its Edit tags entry, and the editor is then
        // built from the intent the main screen recorded.
        TagEditorAlbum editor = Robolectric.buildActivity(TagEditorAlbum.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle();
        return editor;
    }

    @Test
    public void countryAndLanguageEditsReachEveryTrack() throws Exception {
        Activity main = Start.launch(null)[1];
        TagEditorAlbum editor = openFirstAlbum(main);
        ((TextView) editor.findViewById(R.id.country_tageditoralbum)).setText("Norway");
        ((TextView) editor.findViewById(R.id.language_tageditoralbum)).setText("nor");
        editor.findViewById(R.id.floatingActionButton).performClick();
        assertTrue(editor.isFinishing());
        List<String> paths = new ArrayList<>();
        try (Cursor c = tracks(main, "First Light")) {
            while (c.moveToNext()) paths.add(c.getString(0));
        }
        // First Light has two tracks in the test library.
        assertEquals(2, paths.size());
        // the cover is written into the album's other tracks in the background: read once it is done
        waitFor(() -> paths.stream().allMatch(path -> countryAndLanguage(path).equals(Arrays.asList("Norway", "nor"))));
    }

    private static List<String> countryAndLanguage(String path) {
        try {
            Tag tag = AudioFileIO.read(new File(path)).getTag();
            return Arrays.asList(tag.getFirst(FieldKey.COUNTRY), tag.getFirst(FieldKey.LANGUAGE));
        } catch (Exception partlyWritten) {
            return Arrays.asList();
        }
    }

    @Test
    public void anAlbumWhoseFilesAreGoneOpensEmptyAndSaves() throws Exception {
        Activity main = Start.launch(null)[1];
        try (Cursor c = tracks(main, "First Light")) {
            while (c.moveToNext()) new File(c.getString(0)).delete();
        }
        // Only the files are deleted, yet the editor must still open, show an empty title and save
        // without error.
        TagEditorAlbum editor = openFirstAlbum(main);
        assertEquals("", text(editor.findViewById(R.id.title_tageditoralbum)));
        editor.findViewById(R.id.floatingActionButton).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void aTrackThatCannotBeWrittenIsToldAndTheEditorStaysOpen() throws Exception {
        Activity main = Start.launch(null)[1];
        List<String> paths = new ArrayList<>();
        try (Cursor c = tracks(main, "First Light")) {
            while (c.moveToNext()) paths.add(c.getString(0));
        }
        Files.write(new File(paths.get(0)).toPath(), new byte[]{1, 2, 3}); // a damaged file
        TagEditorAlbum editor = openFirstAlbum(main);
        ((TextView) editor.findViewById(R.id.year_tageditoralbum)).setText("2016");
        editor.findViewById(R.id.floatingActionButton).performClick();
        // The damaged first track makes saving fail: the editor stays open with a retry message.
        // The second track still gets the new year, so one bad file does not stop the others.
        assertFalse(editor.isFinishing());
        assertTrue(ShadowToast.showedToast("Please try again"));
        assertEquals("2016", AudioFileIO.read(new File(paths.get(1))).getTag().getFirst(FieldKey.YEAR));
        settle();
    }

    @Test
    public void editTagsShowsTheAlbumAndSavesTheEditsAndThePickedArtIntoEveryTrack() throws Exception {
        Activity main = Start.launch(null)[1];
        ((ViewPager) main.findViewById(R.id.viewpager_main)).setCurrentItem(2);
        settle();
        RecyclerView albums = main.findViewById(R.id.albumlistfrag_recyclerview);
        assertEquals(Arrays.asList("First Light", "The Lanterns", "2 Songs"), texts(albums.getChildAt(0)));
        int oldCover = pixel((ImageView) albums.getChildAt(0).findViewById(R.id.album_art));
        albums.getChildAt(0).findViewById(R.id.album_more).performClick();
        pick("Edit tags");

        TagEditorAlbum editor = Robolectric.buildActivity(TagEditorAlbum.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle();
        int[] fields = {R.id.title_tageditoralbum, R.id.album_artist_tageditoralbum, R.id.country_tageditoralbum,
                R.id.language_tageditoralbum, R.id.year_tageditoralbum, R.id.genre_tageditoralbum};
        List<String> shown = new ArrayList<>();
        for (int id : fields) shown.add(text(editor.findViewById(id)));
        // The editor starts from the album's tags: album artist, country and language are empty,
        // the year is 2015 and the genre is Rock.
        assertEquals(Arrays.asList("First Light", "", "", "", "2015", "Rock"), shown);
        ImageView art = editor.findViewById(R.id.albumeditor_circleImage);
        // Before any change, the editor's cover matches the one on the album row.
        assertEquals(oldCover, pixel(art));

        // the user picks a red picture in the gallery
        Bitmap red = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        File picture = new File(main.getCacheDir(), "red.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.picture = picture.getPath();
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        art.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The result carries only the content Uri, and the picture's file reaches the editor
        // through Gallery's DATA column.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/7")));
        settle();
        assertEquals(RED, pixel(art));

        // Country and language stay empty while title, album artist, year and genre change.
        String[] edit = {"Last Light", "Nova", "", "", "2016", "Blues"};
        for (int i = 0; i < fields.length; i++) ((TextView) editor.findViewById(fields[i])).setText(edit[i]);
        editor.findViewById(R.id.floatingActionButton).performClick();
        assertTrue(editor.isFinishing());
        // The tracks can show under the new name in MediaStore only after the editor closes, so
        // the test waits until both appear under Last Light.
        waitFor(() -> count(main, "Last Light") >= 2);
        settle();

        long albumId = -1;
        try (Cursor c = tracks(main, "Last Light")) {
            assertEquals(2, c.getCount());
            // Each track is checked twice: its MediaStore columns for artist and year, and its own
            // file tags and embedded cover.
            while (c.moveToNext()) {
                assertEquals("Nova", c.getString(1));
                assertEquals(2016, c.getInt(2));
                albumId = c.getLong(3);
                Tag tag = AudioFileIO.read(new File(c.getString(0))).getTag();
                assertEquals(Arrays.asList("Last Light", "Nova", "2016", "Blues"), Arrays.asList(tag.getFirst(FieldKey.ALBUM),
                        tag.getFirst(FieldKey.ARTIST), tag.getFirst(FieldKey.YEAR), tag.getFirst(FieldKey.GENRE)));
                byte[] cover = tag.getFirstArtwork().getBinaryData();
                assertEquals(RED, pixel(BitmapFactory.decodeByteArray(cover, 0, cover.length)));
            }
        }
        // The album id read from the rows also serves the stored album art, which must now be red.
        assertEquals(RED, albumArt(main, albumId));

        // back on the main screen, the Albums page reloads
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        settle();
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < albums.getChildCount(); i++) rows.add(texts(albums.getChildAt(i)));
        // The row is found by its content rather than its position, since the renamed album may
        // sort elsewhere.
        int row = rows.indexOf(Arrays.asList("Last Light", "Nova", "2 Songs"));
        assertTrue(rows.toString(), row >= 0);
        assertEquals(RED, pixel((ImageView) albums.getChildAt(row).findViewById(R.id.album_art)));
    }
}
