package com.solvedex.musicplayer.util;

import static com.solvedex.musicplayer.util.TagWriterTest.copy;
import static com.solvedex.musicplayer.util.TagWriterTest.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;

import java.lang.reflect.Method;

import org.jaudiotagger.audio.flac.metadatablock.MetadataBlockDataPicture;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.reference.PictureTypes;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The per-file steps the album-wide cover update runs on the album's other tracks: the new cover
 * (mode 2) is embedded, or every cover is stripped (mode 1). The MediaStore query that picks the
 * tracks (updateAlbumTagsAsync, rescanAlbumAsync) needs the album in the media library; not run here.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioFileUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    private void call(String name, Object... args) throws Exception {
        Class<?>[] types = args.length == 3
                ? new Class<?>[]{Context.class, String.class, Object.class}
                : new Class<?>[]{Context.class, String.class};
        Method method = AudioFileUtils.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        method.invoke(null, args);
    }

    @Test
    public void albumCoverIsEmbeddedInAndStrippedFromOtherTracks() throws Exception {
        Bitmap cover = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        Object mp3Cover = AudioFileUtils.createArtwork(cover);
        byte[] jpeg = AudioFileUtils.createArtwork(cover).getBinaryData();
        // What TagWriter hands on for a FLAC track: the FLAC picture field.
        Object flacCover = new MetadataBlockDataPicture(jpeg, PictureTypes.DEFAULT_ID, "image/jpeg",
                "null", 8, 8, 24, 0);

        String[] names = {"Jazz/blue_harbor.mp3", "Jazz/amber_lights.mp3", "Jazz/slow_tide.flac"};
        for (String name : names) {
            String path = copy(folder, name);
            call("writeTagByExtension", context, path, name.endsWith("flac") ? flacCover : mp3Cover);
            assertEquals(name, 1, read(path).getArtworkList().size());
            assertArrayEquals(name, jpeg, read(path).getFirstArtwork().getBinaryData());

            call("removeTagsByExtension", context, path);
            assertEquals(name, 0, read(path).getArtworkList().size());
            assertEquals(name, "Harbor Nights", read(path).getFirst(FieldKey.ALBUM));
        }
    }
}
