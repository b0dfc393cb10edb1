/*
 * Runs TagWriter edits on copies of the sample music in a temporary folder, then reads each file
 * back with jaudiotagger to see what was written. The tests cover the album fields and the
 * per-song fields on MP3 and FLAC files, ID3v1 handling, how the builder's flags and empty values
 * decide what is written, removing a cover, and editing through a temporary copy that
 * StorageHelper copies back. copy and read are package-level helpers so other tests can reuse
 * them.
 */
package com.solvedex.musicplayer.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * TagWriter saving an album edit (as TagEditorAlbum builds it) into copies of the test music.
 * Each save's scan step runs against Robolectric's own fake media provider, which has no rows.
 */
@RunWith(RobolectricTestRunner.class)
public class TagWriterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final Bitmap cover = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);

    static String copy(TemporaryFolder folder, String name) throws Exception {
        // The relative path resolves against the working directory, so the tests must run from the
        // module directory that holds src/test/resources.
        File from = new File("src/test/resources/music/" + name);
        // Only the file name is kept, so copies from different subfolders must have different
        // names or Files.copy throws because the target already exists.
        File to = new File(folder.getRoot(), from.getName());
        Files.copy(from.toPath(), to.toPath());
        return to.getPath();
    }

    static Tag read(String path) throws Exception {
        return AudioFileIO.read(new File(path)).getTag();
    }

    private TagWriter albumEdit() {
        // Every field is flagged to be written, and cover mode 2 with the 8x8 bitmap sets that
        // bitmap as the cover.
        return new TagWriter.Builder().setAlbum("Night Drive", true).setArtist("Nova", true)
                .setYear("2021", true).setGenre("Blues", true).setCoverArt(2, cover).build();
    }

    @Test
    public void albumEditReachesMp3AndFlacFiles() throws Exception {
        // The expected cover bytes come from createArtwork on the same bitmap, so the comparison
        // matches whatever encoding TagWriter uses.
        byte[] jpeg = AudioFileUtils.createArtwork(cover).getBinaryData();
        TagWriter writer = albumEdit();
        // One writer is reused for all three files, so it holds no per-file state that would
        // affect a later write.
        for (String name : new String[]{"Rock/morning_road.mp3", "Rock/night_train.flac", "Jazz/blue_harbor.mp3"}) {
            String path = copy(folder, name);
            writer.writeTags(context, path, 1);
            Tag tag = read(path);
            assertEquals(name, "Night Drive", tag.getFirst(FieldKey.ALBUM));
            assertEquals(name, "Nova", tag.getFirst(FieldKey.ARTIST));
            // Setting the artist also writes the album artist.
            assertEquals(name, "Nova", tag.getFirst(FieldKey.ALBUM_ARTIST));
            assertEquals(name, "2021", tag.getFirst(FieldKey.YEAR));
            assertEquals(name, "Blues", tag.getFirst(FieldKey.GENRE));
            // Exactly one picture must remain, so the new cover replaces any earlier one instead
            // of being added to it.
            assertEquals(name, 1, tag.getArtworkList().size());
            assertArrayEquals(name, jpeg, tag.getFirstArtwork().getBinaryData());
        }
    }

    @Test
    public void songFieldsReachMp3AndFlacFiles() throws Exception {
        TagWriter writer = new TagWriter.Builder().setTitle("Dawn", true).setTrack("7", true).setDiscNumber("2", true)
                .setComment("live take", true).setLyrics("la la", true).setComposer("Ada Finch", true).build();
        for (String name : new String[]{"Jazz/amber_lights.mp3", "Jazz/slow_tide.flac"}) {
            String path = copy(folder, name);
            writer.writeTags(context, path, 1);
            Tag tag = read(path);
            assertEquals(name, Arrays.asList("Dawn", "7", "2", "live take", "la la", "Ada Finch"), Arrays.asList(
                    tag.getFirst(FieldKey.TITLE), tag.getFirst(FieldKey.TRACK), tag.getFirst(FieldKey.DISC_NO),
                    tag.getFirst(FieldKey.COMMENT), tag.getFirst(FieldKey.LYRICS), tag.getFirst(FieldKey.COMPOSER)));
        }
    }

    @Test
    public void mp3KeepsItsId3v1TagInStepAndGetsNoNewOne() throws Exception {
        // Of the two MP3s, only amber_lights is expected to carry an ID3v1 tag.
        String withV1 = copy(folder, "Jazz/amber_lights.mp3");
        String withoutV1 = copy(folder, "Rock/paper_sky.mp3");
        albumEdit().writeTags(context, withV1, 1);
        albumEdit().writeTags(context, withoutV1, 2);

        MP3File mp3 = (MP3File) AudioFileIO.read(new File(withV1));
        assertEquals("Night Drive", mp3.getID3v2Tag().getFirst(FieldKey.ALBUM));
        assertEquals(1, mp3.getID3v2Tag().getArtworkList().size());
        // The existing ID3v1 tag is updated with the same album, artist and year as the ID3v2 tag.
        assertEquals("Night Drive", mp3.getID3v1Tag().getFirst(FieldKey.ALBUM));
        assertEquals("Nova", mp3.getID3v1Tag().getFirst(FieldKey.ARTIST));
        assertEquals("2021", mp3.getID3v1Tag().getFirst(FieldKey.YEAR));
        assertEquals("Night Drive", read(withoutV1).getFirst(FieldKey.ALBUM));
        // A file that had no ID3v1 tag gets none from the edit.
        assertFalse(((MP3File) AudioFileIO.read(new File(withoutV1))).hasID3v1Tag());
    }

    @Test
    public void builderFlagsAndDefaultsDecideWhatIsWritten() throws Exception {
        String path = copy(folder, "Jazz/slow_tide.flac");
        // An album flagged false is ignored, and flagged empty values are replaced with defaults
        // instead of being left blank.
        new TagWriter.Builder().setAlbum("Ignored", false).setArtist("", true).setYear("", true)
                .build().writeTags(context, path, 1);
        Tag tag = read(path);
        // The album keeps its original value because its flag was false.
        assertEquals("Harbor Nights", tag.getFirst(FieldKey.ALBUM));
        // An empty artist is written as "<unknown>", and an empty year as "0".
        assertEquals("<unknown>", tag.getFirst(FieldKey.ARTIST));
        assertEquals("0", tag.getFirst(FieldKey.YEAR));
        // A field the builder never set keeps the file's original value.
        assertEquals("Jazz", tag.getFirst(FieldKey.GENRE));
    }

    @Test
    public void coverArtMode1RemovesTheCover() throws Exception {
        String mp3 = copy(folder, "Rock/morning_road.mp3");
        String flac = copy(folder, "Rock/night_train.flac");
        // The FLAC file gets a cover first, so removing it later is a real change.
        albumEdit().writeTags(context, flac, 1);
        assertEquals(1, read(flac).getArtworkList().size());

        // Cover mode 1 needs no bitmap, so null is passed.
        TagWriter remove = new TagWriter.Builder().setCoverArt(1, null).build();
        remove.writeTags(context, mp3, 1);
        remove.writeTags(context, flac, 2);
        assertTrue(read(mp3).getArtworkList().isEmpty());
        assertTrue(read(flac).getArtworkList().isEmpty());
        // Removing the cover leaves the other tags, such as the album, untouched.
        assertEquals("First Light", read(mp3).getFirst(FieldKey.ALBUM));
    }

    @Test
    public void fileEditedThroughATempCopyIsCopiedBack() throws Exception {
        String path = copy(folder, "Rock/paper_sky.mp3");
        File temp = StorageHelper.copyToTempFile(context, path);
        // The temporary copy keeps the original file name, including the extension that identifies
        // the format.
        assertEquals("paper_sky.mp3", temp.getName());
        albumEdit().writeTags(context, temp.getPath(), 1);
        StorageHelper.copyBack(context, path, temp.getPath());
        assertEquals("Night Drive", read(path).getFirst(FieldKey.ALBUM));
        // After copying back, the temporary file is deleted.
        assertFalse(temp.exists());

        // With a null destination nothing is copied and the file given as the temporary copy is
        // kept.
        StorageHelper.copyBack(context, null, path);
        assertTrue(new File(path).exists());
    }
}
