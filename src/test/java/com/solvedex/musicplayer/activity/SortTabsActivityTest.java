/*
 * Tests the tab sorting screen against the main screen it edits. openSortTabs launches the main
 * screen, leaves it and builds SortTabsActivity over it. backToMain destroys that screen and
 * returns, after which pages reads the tab strip titles and the drawer's page items into one
 * string. The sorting list's default order, as the assertions imply, is Songs Artist Album Genre
 * Folder Playlist. The static tabsState is reset after each test so that one test's choices do not
 * carry into the next.
 */
package com.solvedex.musicplayer.activity;

import static com.solvedex.musicplayer.Ui.leave;
import static com.solvedex.musicplayer.Ui.returnTo;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.*;
import android.view.*;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.*;
import com.mp3music.music.player.R;
import com.solvedex.musicplayer.Start;
import com.solvedex.musicplayer.fragment.MainFragment;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class SortTabsActivityTest {

    private Activity main;
    private ActivityController<SortTabsActivity> sortTabs;

    /** Nothing in the program opens the screen: it is started directly over the main screen. */
    private RecyclerView openSortTabs() throws Exception {
        main = Start.launch(null)[1];
        leave(main);
        sortTabs = Robolectric.buildActivity(SortTabsActivity.class, new Intent(main, SortTabsActivity.class)).setup();
        return sortTabs.get().findViewById(R.id.recyclerview_sort_tabs);
    }

    @After
    public void freshProcess() {
        ReflectionHelpers.setStaticField(SortTabsActivity.class, "tabsState", -1);
    }

    private void backToMain() {
        sortTabs.pause().stop().destroy();
        returnTo(main);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, for a single pointer with no meta state.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static String rows(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) names.add(((TextView) list.getChildAt(i).findViewById(R.id.tab_name)).getText().toString());
        return String.join(" ", names);
    }

    private static Drawer drawer() {
        return ReflectionHelpers.getStaticField(MainFragment.class, "drawer");
    }

    /** The tab strip's titles, then the drawer's page items. */
    private String pages() {
        TabLayout strip = main.findViewById(R.id.tablayout_main);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < strip.getTabCount(); i++) names.add(strip.getTabAt(i).getText().toString());
        names.add("/");
        for (IDrawerItem item : drawer().getDrawerItems()) {
            if (!(item instanceof Nameable)) break; // the divider after the pages
            names.add(((Nameable) item).getName().getText(main).trim());
        }
        return String.join(" ", names);
    }

    /** The pager's current page (where it scrolls to). */
    private View shownPage() {
        ViewPager pager = main.findViewById(R.id.viewpager_main);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager keeps several pages attached, and the shown one is the child whose left
            // edge equals the current index times the pager's width; for example, index 3 on a
            // 480-wide pager sits at left 1440.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) return pager.getChildAt(i);
        }
        return null;
    }

    @Test
    public void draggingATabMovesItsPageAndItsDrawerItem() throws Exception {
        RecyclerView list = openSortTabs();
        // drag Folder's handle up, past Genre
        View folder = list.getChildAt(4);
        View handle = folder.findViewById(R.id.tab_change_position);
        // The touch starts at the horizontal middle of the handle and the vertical middle of the
        // Folder row.
        float x = handle.getLeft() + handle.getWidth() / 2f, y = folder.getTop() + folder.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Six moves of a quarter row each take the touch 1.5 rows up, and the looper is idled
        // after each so the list handles every move before the next. The release point matches the
        // last move.
        for (int step = 1; step <= 6; step++) {
            touch(list, MotionEvent.ACTION_MOVE, x, y - step * folder.getHeight() / 4f);
            shadowOf(Looper.getMainLooper()).idle();
        }
        touch(list, MotionEvent.ACTION_UP, x, y - 1.5f * folder.getHeight());
        Start.idle(1000);
        // Folder, which was at row 4, now sits above Genre.
        assertEquals("Songs Artist Album Folder Genre Playlist", rows(list));

        backToMain();
        // The strip shows upper-case titles and the drawer shows plural names, both in the new
        // order.
        assertEquals("SONGS ARTISTS ALBUMS FOLDERS GENRES PLAYLISTS / Songs Artists Albums Folders Genres Playlists", pages());
        // the drawer's Folders item opens the Folders page
        drawer().setSelectionAtPosition(4, true);
        Start.idle(1000);
        // Drawer position 4 must open pager index 3, the Folders page in the new order.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager_main)).getCurrentItem());
        assertTrue(shownPage().findViewById(R.id.folderlistfrag_recyclerview) != null);
    }

    @Test
    public void uncheckingHidesTheTabButTheLastOneStays() throws Exception {
        RecyclerView list = openSortTabs();
        // Rows 5, 0, 1, 2 and 3 are Playlist, Songs, Artist, Album and Genre, which leaves Folder
        // at row 4 as the only checked tab.
        for (int row : new int[]{5, 0, 1, 2, 3}) {
            list.getChildAt(row).findViewById(R.id.tab_checkbox).performClick();
        }
        View last = list.getChildAt(4).findViewById(R.id.tab_checkbox);
        last.performClick();
        // Unchecking the last tab is refused: its box stays checked and the invalid tab list
        // message is shown.
        assertTrue(((com.rey.material.widget.CheckBox) last).isChecked());
        assertEquals(main.getString(R.string.str_invalid_tablist), ShadowToast.getTextOfLatestToast());

        backToMain();
        assertEquals("FOLDERS / Folders", pages());
        assertTrue(shownPage().findViewById(R.id.folderlistfrag_recyclerview) != null);
    }

    @Test
    public void withFewerThanFivePagesLeftTheTabsShareTheStripsWidth() throws Exception {
        RecyclerView list = openSortTabs();
        // Rows 4 and 5 are Folder and Playlist, which leaves four pages.
        for (int row : new int[]{4, 5}) {
            list.getChildAt(row).findViewById(R.id.tab_checkbox).performClick();
        }
        backToMain();
        assertEquals("SONGS ARTISTS ALBUMS GENRES / Songs Artists Albums Genres", pages());
        // With four pages left, the strip is in fixed mode.
        assertEquals(TabLayout.MODE_FIXED, ((TabLayout) main.findViewById(R.id.tablayout_main)).getTabMode());
    }
}
