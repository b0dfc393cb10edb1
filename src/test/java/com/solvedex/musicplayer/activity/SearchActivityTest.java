/*
 * Tests the search screen opened from the main screen's menu against the scanned test library. The
 * helpers share the search field: openSearchFromTheMenu or a direct build sets it, type sets the
 * toolbar SearchView's query, and rows flattens each visible result into its texts joined by " /
 * ". Headings therefore read as one word and items as "title / subtitle". Taps and popup menus on
 * those rows are then checked through MusicPlayer's state and the intents the screen starts.
 */
package com.solvedex.musicplayer.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.mp3music.music.player.R;
import com.solvedex.musicplayer.Start;
import com.solvedex.musicplayer.TestLibrary;
import com.solvedex.musicplayer.player.MusicPlayer;
import com.solvedex.musicplayer.provider.SearchHistory;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mediaprovider.MediaProvider;

/** Search, from the main screen's menu: typing lists songs, albums and artists; a row's tap or menu acts on it. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private SearchActivity search;

    /** The visible text of a view and its children, in layout order. */
    static List<String> texts(View view, List<String> out) {
        // Empty TextViews are skipped and the rest are trimmed, so a row yields only the words a
        // user sees, in depth-first child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    private Activity openSearchFromTheMenu() throws Exception {
        Activity main = Start.launch(null)[1];
        shadowOf(main).clickMenuItem(R.id.action_search);
        // The menu click only records the intent; building SearchActivity from it sets the search
        // field that the other helpers read.
        search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Start.idle(500);
        return main;
    }

    private void type(String text, boolean submit) {
        Toolbar toolbar = search.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery(text, submit);
        Start.idle(500);
    }

    private RecyclerView results() {
        return search.findViewById(R.id.recyclerview);
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Only attached children are read, so this lists what is laid out on screen rather than
        // every adapter item; the cap test counts adapter items instead.
        for (int i = 0; i < results().getChildCount(); i++) rows.add(String.join(" / ", texts(results().getChildAt(i), new ArrayList<>())));
        return rows;
    }

    @Test
    public void typingListsEachGroupUnderItsHeadingABlankQueryNoneAndSubmitKeepsTheQuery() throws Exception {
        openSearchFromTheMenu();
        type("o", false);
        assertEquals(Arrays.asList("Songs", "Blue Harbor / Mira Stone", "Morning Road / The Lanterns", "Slow Tide / Mira Stone",
                "Albums", "Harbor Nights / Mira Stone", "Second Wind / The Lanterns", "Artists", "Mira Stone / 1 album · 3 songs"), rows());

        type("  ", false);
        // A query of spaces gives an empty adapter, not headings without rows.
        assertEquals(0, results().getAdapter().getItemCount());

        type("lanterns", true);
        assertEquals(Arrays.asList("Artists", "The Lanterns / 2 albums · 3 songs"), rows());
        // The submitted query must be the newest entry in the search history.
        assertEquals("lanterns", SearchHistory.getInstance(search).getRecentSearches().get(0));
    }

    @Test
    public void tappingASongPlaysItAnAlbumOrArtistOpensItsDetailOnTheMainScreen() throws Exception {
        openSearchFromTheMenu();
        type("o", false);
        // Index 1 is the first song under the Songs heading, Blue Harbor; in the list above, index
        // 5 is the album Harbor Nights and index 8 is the artist Mira Stone.
        results().getChildAt(1).performClick();
        Start.idle(200);
        assertEquals("Blue Harbor", MusicPlayer.getSongTitle());

        results().getChildAt(5).performClick();
        Activity album = Robolectric.buildActivity(MainActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        Start.idle(1000);
        List<String> shown = texts(album.findViewById(R.id.main_content_layout), new ArrayList<>());
        // The album detail starts with its title, year and song count.
        assertEquals(Arrays.asList("Harbor Nights", "- 2020", "3 Songs"), shown.subList(0, 3));

        results().getChildAt(8).performClick();
        Activity artist = Robolectric.buildActivity(MainActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        Start.idle(1000);
        shown = texts(artist.findViewById(R.id.main_content_layout), new ArrayList<>());
        // Mira Stone's detail lists her songs but not Morning Road, which belongs to The Lanterns.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Harbor Nights", "Amber Lights", "Blue Harbor", "Slow Tide")));
        assertTrue(shown.toString(), !shown.contains("Morning Road"));
    }

    @Test
    public void aSongsMenuActsOnThatSong() throws Exception {
        openSearchFromTheMenu();
        TestLibrary.play("Slow Tide");
        type("o", false);
        results().getChildAt(1).findViewById(R.id.popup_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's items are fired through the listener held by the shadow, without showing the
        // menu.
        PopupMenu.OnMenuItemClickListener listener = shadowOf(menu).getOnMenuItemClickListener();

        listener.onMenuItemClick(menu.getMenu().findItem(R.id.menu_popup_song_play_next));
        // With Slow Tide playing, play next puts Blue Harbor right after it.
        assertArrayEquals(TestLibrary.ids("Slow Tide", "Blue Harbor"), MusicPlayer.getQueue());
        listener.onMenuItemClick(menu.getMenu().findItem(R.id.menu_popup_song_goto_artist));
        Intent open = shadowOf(search).getNextStartedActivity();
        // Go to artist starts an activity with the navigate_artist action and leaves playback
        // alone.
        assertEquals("navigate_artist", open.getAction());
        listener.onMenuItemClick(menu.getMenu().findItem(R.id.menu_popup_song_play));
        Start.idle(200);
        assertEquals("Blue Harbor", MusicPlayer.getSongTitle());
    }

    @Test
    public void atMostTenSongsSevenAlbumsAndSevenArtistsAreShown() throws Exception {
        File music = TestLibrary.scan(temp.getRoot());
        File more = temp.newFolder("more");
        // Twelve copies of one song, each with its own title, album and artist that all contain an
        // x, give more matches than any cap allows.
        for (int i = 0; i < 12; i++) {
            File copy = new File(more, "mix" + i + ".mp3");
            Files.copy(new File(music, "Rock/morning_road.mp3").toPath(), copy.toPath());
            AudioFile file = AudioFileIO.read(copy);
            file.getTag().setField(FieldKey.TITLE, "Mix " + i);
            file.getTag().setField(FieldKey.ALBUM, "Box " + i);
            file.getTag().setField(FieldKey.ARTIST, "Rex " + i);
            file.commit();
        }
        MediaProvider.scanFolder(RuntimeEnvironment.getApplication(), more);
        // Built without an intent, so the search field is set without going through the main
        // screen.
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        Start.idle(500);

        type("x", false);
        // Worked number: a heading plus ten songs, a heading plus seven albums and a heading plus
        // seven artists make 27 adapter items.
        assertEquals(1 + 10 + 1 + 7 + 1 + 7, results().getAdapter().getItemCount());
    }
}
