/*
 * Runs the whole app under Robolectric with native graphics and checks the main screen against the
 * fixed six-song test library. Each test starts from Start.launch(null), takes the main activity
 * at index 1, and drives it through tabs, menus and the drawer with the shared Ui helpers.
 * Assertions read the visible texts of rows and views, so the expected strings follow the layouts'
 * text order. Sort choices and the tab list are kept in preferences and read back by a newly built
 * MainActivity. The last test holds background list loads in a list so they can be run only after
 * the activity is destroyed.
 */
package com.solvedex.musicplayer.fragment;

import static com.solvedex.musicplayer.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.mp3music.music.player.R;
import com.solvedex.musicplayer.PlayHistoryCache;
import com.solvedex.musicplayer.Start;
import com.solvedex.musicplayer.TestLibrary;
import com.solvedex.musicplayer.activity.MainActivity;
import com.solvedex.musicplayer.player.MusicPlayer;
import com.solvedex.musicplayer.settings.SettingsActivity;
import com.solvedex.musicplayer.util.AppSettings;
import com.turingtechnologies.materialscrollbar.DragScrollBar;
import com.turingtechnologies.materialscrollbar.Indicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen: its pages, the shuffle button, the fast-scroll bar, sorting and the drawer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    @Test
    public void eachPageListsItsItemsFromTheLibrary() throws Exception {
        // Element 1 of the array returned by Start.launch is the main screen; the other elements
        // are not used here.
        Activity main = Start.launch(null)[1];
        assertEquals("SONGS | ARTISTS | ALBUMS | GENRES | FOLDERS | PLAYLISTS", texts(main.findViewById(R.id.tablayout_main)));
        // Each song row reads duration, title and artist, and the default order is by title: Amber
        // Lights first with 0:06, Slow Tide last with 0:01.
        assertEquals("0:06 | Amber Lights | Mira Stone, 0:05 | Blue Harbor | Mira Stone, 0:03 | Morning Road | The Lanterns, "
                + "0:04 | Night Train | The Lanterns, 0:02 | Paper Sky | The Lanterns, 0:01 | Slow Tide | Mira Stone", rows(page(main)));
        tab(main, 1);
        // The Lanterns count two albums against Mira Stone's one, while both artists have three
        // songs.
        assertEquals("Mira Stone | 1 album · 3 songs, The Lanterns | 2 albums · 3 songs", rows(page(main)));
        tab(main, 2);
        RecyclerView albums = page(main);
        // The albums page lays out as a three-column grid, not a list.
        assertEquals(3, ((GridLayoutManager) albums.getLayoutManager()).getSpanCount());
        assertEquals("First Light | The Lanterns | 2 Songs, Harbor Nights | Mira Stone | 3 Songs, Second Wind | The Lanterns | 1 Song",
                rows(albums));
        // The album row's art view has to draw the test cover colour, so the cover is loaded and
        // not just reserved.
        assertTrue("the cover", showsColor(row(albums, "First Light").findViewById(R.id.album_art), COVER));
        tab(main, 3);
        // The regex accepts "Song" or "Songs" and one or more spaces before it, so only the genre
        // names and counts are fixed.
        assertTrue(rows(page(main)), rows(page(main)).matches("Jazz \\| 3 +Songs?, Rock \\| 3 +Songs?"));
        tab(main, 4);
        View jazz = row(page(main), "Jazz");
        // Folder rows read count, name and full path; the path is matched only by its ending
        // because its root is the test's temporary folder.
        assertTrue(texts(jazz), texts(jazz).matches("3 \\| Jazz \\| /.*/music/Jazz/"));
        tab(main, 5);
        // Only the three built-in lists show here, because no user playlist exists in the library.
        assertEquals("Recently added, Favourites, Top tracks", rows(page(main)));
    }

    @Test
    public void theSongsPagesShuffleButtonPlaysAllSongsShuffledAndItsBarShowsTheLetterUnderIt() throws Exception {
        Activity main = Start.launch(null)[1];
        main.findViewById(R.id.fab_shuffle).performClick();
        Start.idle(100);
        // The queue is expected in exactly this order: the three Mira Stone songs, then the three
        // Lanterns songs, each group in title order.
        assertEquals(ids("Amber Lights", "Blue Harbor", "Slow Tide", "Morning Road", "Night Train", "Paper Sky"), queue());
        assertEquals(1, MusicPlayer.getShuffleMode());
        assertTrue(MusicPlayer.isPlaying());

        // The scroll bar and its letter indicator are siblings of the songs list, so they are
        // searched in its parent.
        ViewGroup songs = (ViewGroup) page(main).getParent();
        View bar = null;
        View letter = null;
        // The loop walks backwards and overwrites on each match, so the child with the lowest
        // index of each type is the one kept.
        for (int i = songs.getChildCount() - 1; i >= 0; i--) {
            if (songs.getChildAt(i) instanceof DragScrollBar) bar = songs.getChildAt(i);
            if (songs.getChildAt(i) instanceof Indicator) letter = songs.getChildAt(i);
        }
        long now = SystemClock.uptimeMillis();
        // Touching the right edge at the bottom of the bar jumps to the end of the list, and the
        // indicator shows "S" for Slow Tide, the last title.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, bar.getHeight(), 0));
        assertTrue(letter.isShown());
        assertEquals("S", texts(letter));
        // Moving the same touch to the top goes back to Amber Lights, so the letter changes to
        // "A".
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, bar.getWidth() - 1, 0, 0));
        assertEquals("A", texts(letter));
    }

    @Test
    public void sortingReloadsThePageInTheNewOrderAndKeepsItForTheNextStart() throws Exception {
        Activity main = Start.launch(null)[1];
        String songsByDuration = "Amber Lights, Blue Harbor, Night Train, Morning Road, Paper Sky, Slow Tide";
        // Duration descending gives 0:06 Amber Lights, 0:05 Blue Harbor, 0:04 Night Train, 0:03
        // Morning Road, 0:02 Paper Sky, 0:01 Slow Tide.
        assertEquals(songsByDuration, sort(main, 0, "Duration", "Descending", R.id.song_title));
        // With two albums, The Lanterns come before Mira Stone's one.
        assertEquals("The Lanterns, Mira Stone", sort(main, 1, "Number of albums", "Descending", R.id.artist_name));
        assertEquals("Harbor Nights, Second Wind, First Light", sort(main, 2, "Release year", "Descending", R.id.album_title));
        // Descending by name puts Rock before Jazz.
        assertEquals("Rock, Jazz", sort(main, 3, "Genre", "Descending", R.id.genre_name));

        // A second MainActivity built from scratch must read the saved song order back, so the
        // sort outlives the screen that set it.
        Activity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertEquals(songsByDuration, String.join(", ", titles(page(next), R.id.song_title)));
    }

    @Test
    public void sortOnAnArtistOpenedFromSearchLeavesItShown() throws Exception {
        Activity main = Start.launch(null)[1];
        long artist;
        // The artist's real MediaStore id is looked up by name, because the navigate intent needs
        // that id and not a name.
        try (Cursor c = main.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists._ID}, MediaStore.Audio.Artists.ARTIST + "=?", new String[]{"Mira Stone"}, null)) {
            c.moveToFirst();
            artist = c.getLong(0);
        }
        // The "navigate_artist" action with "artistid" opens the main screen on that artist's
        // detail page and not on the tabs.
        Activity opened = Robolectric.buildActivity(MainActivity.class,
                new Intent(main, MainActivity.class).setAction("navigate_artist").putExtra("artistid", artist)).setup().get();
        settle();
        shadowOf(opened).clickMenuItem(R.id.action_sort);
        // After sorting, the detail page must still list Blue Harbor, one of Mira Stone's songs,
        // so the sort did not replace the detail with a tab page.
        assertTrue(texts(detail(opened)), texts(detail(opened)).contains("Blue Harbor"));
    }

    @Test
    public void theDrawerShowsThePlayingSongAndOpensPagesSettingsAndTheStore() throws Exception {
        Activity main = Start.launch(null)[1];
        // The drawer header shows the current song, so a song is put in play before the drawer
        // opens.
        TestLibrary.play("Morning Road");
        View drawer = open(main);
        assertEquals("Morning Road | The Lanterns", texts(drawer.findViewById(R.id.material_drawer_account_header)));
        assertTrue("the cover", showsColor(drawer.findViewById(R.id.material_drawer_account_header_background), COVER));
        // Only the ending is checked, because the header's texts come first in the drawer's text.
        assertTrue(texts(drawer), texts(drawer).endsWith("Songs | Artists | Albums | Genres | Folders | Playlists | "
                + "Smart play | Favourites | Settings | Sleep | Rate us"));
        pick("Genres");
        // Genres is the fourth page, so picking it must move the pager to index 3.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager_main)).getCurrentItem());
        open(main);
        pick("Settings");
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The shadow package manager gets a launcher activity for the store package, so the app
        // sees the store as installed and builds the intent that opens the store.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(store, launcher); // the store is installed
        open(main);
        pick("Rate us");
        Intent rate = shadowOf(main).getNextStartedActivity();
        // The intent must target the store's URL handler and carry a market URI with the app's own
        // package id.
        assertEquals("com.google.android.finsky.activities.LaunchUrlHandlerActivity", rate.getComponent().getClassName());
        assertEquals("market://details?id=com.mp3music.music.player", rate.getDataString());
    }

    @Test
    public void smartPlayAndFavouritesPlayTheRecordedSongsOrSayThereAreNone() throws Exception {
        Activity main = Start.launch(null)[1];
        // Each pair holds a drawer item and the start of the message it shows when no play has
        // been recorded yet.
        String[][] none = {{"Smart play", main.getString(R.string.str_character_no_music_found)},
                {"Favourites", main.getString(R.string.str_character_no_fav_music)}};
        TestLibrary.play("Amber Lights", "Blue Harbor", "Slow Tide");
        for (String[] item : none) {
            open(main);
            pick(item[0]);
            assertTrue(shown(), shown().startsWith(item[1]));
            pick("OK");
            // The drawer item is the assertion message, and the queue from the earlier play must
            // be left as it was after OK.
            assertEquals(item[0], ids("Amber Lights", "Blue Harbor", "Slow Tide"), queue()); // the queue stays
        }
        TestLibrary.play("Night Train");
        // recordPlay with false records Night Train as a play; with true, Blue Harbor is recorded
        // as a favourite.
        PlayHistoryCache.getInstance().recordPlay(main, false);
        TestLibrary.play("Blue Harbor");
        PlayHistoryCache.getInstance().recordPlay(main, true);
        open(main);
        pick("Smart play");
        // Smart play queues only Night Train, so the favourite record for Blue Harbor does not
        // count as a play here.
        assertEquals(ids("Night Train"), queue());
        open(main);
        pick("Favourites");
        assertEquals(ids("Blue Harbor"), queue());
    }

    /** Only the pages enabled in the tab list get a tab and a drawer item; the items after them still match. */
    @Test
    public void aDisabledPageHasNoTabAndNoDrawerItem() throws Exception {
        // Six flags, one per page in tab order; the fifth, "d", turns the Folders page off before
        // the screen is built.
        AppSettings.setStringListPreference(RuntimeEnvironment.getApplication(), "tabselectionlist",
                new ArrayList<>(Arrays.asList("e", "e", "e", "e", "d", "e")));
        Activity main = Start.launch(null)[1];
        assertEquals("SONGS | ARTISTS | ALBUMS | GENRES | PLAYLISTS", texts(main.findViewById(R.id.tablayout_main)));
        View drawer = open(main);
        assertTrue(texts(drawer), texts(drawer).endsWith("Songs | Artists | Albums | Genres | Playlists | "
                + "Smart play | Favourites | Settings | Sleep | Rate us"));
        pick("Playlists");
        // With Folders gone, the Playlists item must still open the playlists page, although that
        // page has moved to a lower index.
        assertEquals("Recently added, Favourites, Top tracks", rows(page(main)));
        open(main);
        pick("Smart play");
        // Smart play, listed after the pages, still does its own action and not that of a page at
        // its old position.
        assertTrue(shown(), shown().startsWith(main.getString(R.string.str_character_no_music_found)));
    }

    /** A page's list is read on another thread; the main screen may have closed when it comes. */
    @Test
    public void pagesStillLoadingWhenTheMainScreenClosesEndCleanly() throws Exception {
        Activity main = Start.launch(null)[1];
        List<Runnable> later = new ArrayList<>();
        // AsyncTask work is collected in the list and not run, so every list load started by the
        // sorts below waits.
        ShadowPausedAsyncTask.overrideExecutor(later::add); // work on other threads waits until let through
        sort(main, 0, "Duration", "Descending", R.id.song_title);
        sort(main, 1, "Number of albums", "Descending", R.id.artist_name);
        sort(main, 2, "Release year", "Descending", R.id.album_title);
        // The screen is left, stopped and destroyed in lifecycle order before any held load
        // finishes.
        leave(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        while (!later.isEmpty()) later.remove(0).run(); // the lists come now
        // The test passes when running the held loads and then the main-thread work they posted
        // throws nothing.
        settle();
    }

    /** Picks the sort option of the page at this tab; returns the page's rows' texts of this id. */
    private static String sort(Activity main, int tab, String by, String direction, int id) throws Exception {
        // The tab is chosen first, because the sort menu acts on the page that is shown.
        tab(main, tab);
        shadowOf(main).clickMenuItem(R.id.action_sort);
        pick(by);
        pick(direction);
        // The texts are read from the page after both picks, so they show the reloaded order.
        return String.join(", ", titles(page(main), id));
    }

    /** Opens the drawer with the toolbar's button; returns its list. */
    private static View open(Activity main) {
        // The window's views are framed before the search, so the toolbar's children are there to
        // click, and framed again after the click, so the drawer is shown when checked.
        frames(main.getWindow().getDecorView());
        ViewGroup toolbar = main.findViewById(R.id.toolbar_main);
        // Every ImageButton in the toolbar is clicked, and one of them is the drawer's toggle.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        frames(main.getWindow().getDecorView());
        View drawer = main.findViewById(R.id.material_drawer_recycler_view);
        assertTrue(drawer.isShown());
        return drawer;
    }
}
