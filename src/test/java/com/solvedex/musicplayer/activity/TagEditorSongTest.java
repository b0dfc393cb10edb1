/*
 * Drives the song tag editor end to end under Robolectric. Each test starts the program, plays a
 * song from the test library, opens the editor from the now-playing info dialog, fills its ten
 * fields and taps the save button. It then checks the result in three places: the file's tags read
 * back with jaudiotagger, the MediaStore row of the current audio id, and the main screen's lists
 * after it resumes. FIELDS and KEYS are parallel arrays, and both fields and save walk FIELDS in
 * the same order, so a value list's index i always means the same field. The failure tests strip
 * tags or delete the file before the editor acts, then check the toasts and that the library keeps
 * its old values.
 */
package com.solvedex.musicplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Media;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.mp3music.music.player.R;
import com.solvedex.musicplayer.Start;
import com.solvedex.musicplayer.TestLibrary;
import com.solvedex.musicplayer.Ui;
import com.solvedex.musicplayer.player.MusicPlayer;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The song tag editor, opened from the playing song's info dialog. */
@RunWith(RobolectricTestRunner.class)
public class TagEditorSongTest {

    /**
     * Order used by every value list in this class: title, album, artist, album artist, comment,
     * country, language, year, track, genre.
     */
    private static final int[] FIELDS = {R.id.title_tageditorsong, R.id.album_tageditorsong, R.id.artist_tageditorsong,
            R.id.album_artist_tageditorsong, R.id.comment_tageditorsong, R.id.country_tageditorsong,
            R.id.language_tageditorsong, R.id.year_tageditorsong, R.id.track_tageditorsong, R.id.genre_tageditorsong};
    /**
     * Must line up with FIELDS index for index, because the first test compares edit[i] with
     * tag.getFirst(KEYS[i]); reordering one array without the other breaks that check.
     */
    private static final FieldKey[] KEYS = {FieldKey.TITLE, FieldKey.ALBUM, FieldKey.ARTIST, FieldKey.ALBUM_ARTIST,
            FieldKey.COMMENT, FieldKey.COUNTRY, FieldKey.LANGUAGE, FieldKey.YEAR, FieldKey.TRACK, FieldKey.GENRE};

    /** Info on the now-playing panel, then the dialog's Edit. */
    private static TagEditorSong openEditor(Activity main) {
        main.findViewById(R.id.musicplayer_info).performClick();
        Ui.press(AlertDialog.BUTTON_NEGATIVE);
        // The editor is built from the intent the main activity recorded as started, so it gets
        // whatever extras the program put in that intent.
        TagEditorSong editor = Robolectric.buildActivity(TagEditorSong.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Start.idle(200);
        return editor;
    }

    private static List<String> fields(Activity editor) {
        List<String> shown = new ArrayList<>();
        // Returns one string per entry of FIELDS, in that order; a blank field comes back as "",
        // as the expected lists show for album artist, comment, country and language.
        for (int id : FIELDS) shown.add(Ui.text(editor.findViewById(id)));
        return shown;
    }

    private static void save(TagEditorSong editor, String... values) {
        // Every field is overwritten, so values needs at least FIELDS.length entries or this
        // throws ArrayIndexOutOfBoundsException; tests that change one field pass back
        // fields(editor) with that entry replaced.
        for (int i = 0; i < FIELDS.length; i++) ((TextView) editor.findViewById(FIELDS[i])).setText(values[i]);
        // The floating action button saves; the idle after it lets the save finish before the
        // tests read the file and the library.
        editor.findViewById(R.id.floatingActionButton).performClick();
        Start.idle(200);
    }

    @Test
    public void savingWritesTheEditedTagsIntoTheFileAndTheLibraryAndTheListShowsThem() throws Exception {
        Activity main = Start.launch(null)[1];
        // The same ten values are saved into both songs and only the title changes between rounds,
        // so the final list check can find "Dawn" and "Dusk" as two distinct songs.
        String[] edit = {"Dawn", "Harbour", "Mira S", "Various", "live take", "Norway", "nor", "2001", "7", "Blues"};
        for (String song : new String[]{"Amber Lights", "Slow Tide"}) {
            TestLibrary.play(song);
            TagEditorSong editor = openEditor(main);
            assertEquals(song, ((androidx.appcompat.widget.Toolbar) editor.findViewById(R.id.toolbar_tageditorsong)).getTitle());
            // The test library leaves album artist, comment, country and language empty; only the
            // track differs, 2 for Slow Tide and 3 for Amber Lights.
            assertEquals(Arrays.asList(song, "Harbor Nights", "Mira Stone", "", "", "", "", "2020",
                    song.equals("Slow Tide") ? "2" : "3", "Jazz"), fields(editor));

            save(editor, edit);
            // A successful save closes the editor and shows no toast at all.
            assertTrue(editor.isFinishing());
            assertEquals(0, ShadowToast.shownToastCount());
            Tag tag = AudioFileIO.read(new File(MusicPlayer.getCurrentPath())).getTag();
            // The message joins the song and the key, so a failure names which round and which
            // field went wrong.
            for (int i = 0; i < KEYS.length; i++) assertEquals(song + " " + KEYS[i], edit[i], tag.getFirst(KEYS[i]));
            try (Cursor row = main.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                    new String[]{Media.TITLE, Media.ALBUM, Media.ARTIST, Media.YEAR, Media.TRACK},
                    Media._ID + "=" + MusicPlayer.getCurrentAudioId(), null, null)) {
                row.moveToFirst();
                // Only these five MediaStore columns are compared; edit[0] is read here because
                // the title changes in the second round, and year and track come back as strings.
                assertEquals(Arrays.asList(edit[0], "Harbour", "Mira S", "2001", "7"), Arrays.asList(row.getString(0),
                        row.getString(1), row.getString(2), row.getString(3), row.getString(4)));
            }
            edit[0] = "Dusk";
        }

        // back on the main screen, the songs page reloads
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        Ui.settle();
        // containsAll ignores order and the other songs, so the check holds wherever the renamed
        // songs sort in the list.
        List<String> shown = SearchActivityTest.texts(main.findViewById(R.id.recyclerview_songslist), new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Dawn", "Dusk")));
    }

    @Test
    public void anEditedSongIsFiledUnderItsNewArtistAndAlbum() throws Exception {
        Activity main = Start.launch(null)[1];
        TestLibrary.play("Paper Sky");
        TagEditorSong editor = openEditor(main);
        // Starts from the values the editor shows so that only album (index 1) and artist (index
        // 2) change.
        List<String> edit = fields(editor);
        edit.set(1, "Night Roads");
        edit.set(2, "Ada Finch");
        save(editor, edit.toArray(new String[0]));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        Ui.settle();
        Ui.row(Ui.page(main), "Paper Sky").findViewById(R.id.popup_menu).performClick();
        Ui.pick("Go to artist");
        // The artist screen's texts begin with the new artist and then the new album, so the song
        // was filed under both.
        assertTrue(Ui.texts(Ui.detail(main)), Ui.texts(Ui.detail(main)).startsWith("Ada Finch | Night Roads"));
        main.onBackPressed();
        Ui.tab(main, 2);
        // Albums page, sorted by name: First Light drops from two songs to one, and Night Roads
        // appears with the moved song.
        assertEquals("First Light | The Lanterns | 1 Song, Harbor Nights | Mira Stone | 3 Songs, Night Roads | Ada Finch | 1 Song, "
                + "Second Wind | The Lanterns | 1 Song", Ui.rows(Ui.page(main)));
    }

    @Test
    public void aFieldTheFilesTagCannotHoldSaysSoInItsToastAndTheOthersAreSaved() throws Exception {
        Activity main = Start.launch(null)[1];
        TestLibrary.play("Amber Lights");
        MP3File mp3 = (MP3File) AudioFileIO.read(new File(MusicPlayer.getCurrentPath()));
        // jaudiotagger's delete removes the ID3v2 tag from the file itself; ID3v1 has slots for
        // title, artist, album, year, comment, track and genre, but none for album artist, country
        // or language.
        mp3.delete(mp3.getID3v2Tag()); // left with its ID3v1 tag only
        TagEditorSong editor = openEditor(main);
        assertEquals(Arrays.asList("Amber Lights", "Harbor Nights", "Mira Stone", "", "", "", "", "2020", "3", "Jazz"), fields(editor));

        // Same as the shown values except the title, the comment and the three fields ID3v1 cannot
        // hold.
        save(editor, "Dawn", "Harbor Nights", "Mira Stone", "Various", "live take", "Norway", "nor", "2020", "3", "Jazz");
        assertTrue(editor.isFinishing());
        // Exactly one toast per field without a slot in ID3v1; the editor still closes because the
        // other fields were written.
        assertEquals(3, ShadowToast.shownToastCount());
        for (String field : new String[]{"Album artist", "Country", "Language"}) {
            assertTrue(field, ShadowToast.showedToast(field + " cannot be saved for this song"));
        }
        Tag tag = AudioFileIO.read(new File(MusicPlayer.getCurrentPath())).getTag();
        // Title and comment both have ID3v1 slots, so they are in the file even though other
        // fields failed.
        assertEquals("Dawn", tag.getFirst(FieldKey.TITLE));
        assertEquals("live take", tag.getFirst(FieldKey.COMMENT));
    }

    /**
     * Reads the TITLE of the playing song's MediaStore row; it assumes the row exists, since
     * getString on an empty cursor throws.
     */
    private static String libraryTitle(Activity main) {
        try (Cursor row = main.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[]{Media.TITLE},
                Media._ID + "=" + MusicPlayer.getCurrentAudioId(), null, null)) {
            row.moveToFirst();
            return row.getString(0);
        }
    }

    @Test
    public void aFileThatCannotBeSavedIsToldAndTheLibraryKeepsItsValues() throws Exception {
        Activity main = Start.launch(null)[1];
        TestLibrary.play("Amber Lights");
        TagEditorSong editor = openEditor(main);
        List<String> edit = fields(editor);
        edit.set(0, "Dawn");
        // The editor has already read the file, so only the write fails.
        new File(MusicPlayer.getCurrentPath()).delete(); // the card is taken out
        save(editor, edit.toArray(new String[0]));
        // A failed write keeps the editor open so the edit can be retried, and the library row
        // stays unchanged.
        assertFalse(editor.isFinishing());
        assertTrue(ShadowToast.showedToast("Please try again"));
        assertEquals("Amber Lights", libraryTitle(main));
    }

    @Test
    public void aSongWhoseTagsCannotBeReadIsToldAndTheEditorCloses() throws Exception {
        Activity main = Start.launch(null)[1];
        TestLibrary.play("Amber Lights");
        MP3File mp3 = (MP3File) AudioFileIO.read(new File(MusicPlayer.getCurrentPath()));
        mp3.delete(mp3.getID3v2Tag());
        // With both tags gone, the editor finishes as soon as it opens, shows the same toast, and
        // leaves the library title unchanged.
        mp3.delete(mp3.getID3v1Tag()); // a file with no tags
        TagEditorSong editor = openEditor(main);
        assertTrue(editor.isFinishing());
        assertTrue(ShadowToast.showedToast("Please try again"));
        assertEquals("Amber Lights", libraryTitle(main));
    }

    @Test
    public void aNewGenreMovesOnlyThisSong() throws Exception {
        Activity main = Start.launch(null)[1];
        TestLibrary.play("Amber Lights");
        TagEditorSong editor = openEditor(main);
        List<String> edit = fields(editor);
        // Index 9 is the genre.
        edit.set(9, "Blues");
        save(editor, edit.toArray(new String[0]));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        Ui.settle();
        Ui.tab(main, 3);
        // Genres page: Amber Lights moves from Jazz (three songs down to two) to a new Blues
        // entry, and Rock keeps its three; the double space is how this page renders its count.
        assertEquals("Blues | 1  Song, Jazz | 2  Song, Rock | 3  Song", Ui.rows(Ui.page(main)));
    }
}
