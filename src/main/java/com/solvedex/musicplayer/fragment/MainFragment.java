/*
 * Builds the app's main screen: a toolbar, a tab strip over a ViewPager, a shuffle button and a
 * side drawer. The tab names and their flags are two parallel lists read from AppSettings; an
 * entry counts as shown only when its flag is "e". getTabName turns a page position into a tab
 * name by skipping the entries that are not shown, and the pager adapter, the tab listener, the
 * drawer and the sort handling all depend on it. Drawer clicks arrive as plain positions, and
 * getDrawerItemTag maps them back to actions by counting the shown tabs. Sort choices are written
 * to Preferences, and then the visible page is reloaded.
 */
package com.solvedex.musicplayer.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mp3music.music.player.R;
import com.solvedex.musicplayer.CharacterMessages;
import com.solvedex.musicplayer.PlayHistoryCache;
import com.solvedex.musicplayer.activity.MainActivity;
import com.solvedex.musicplayer.activity.SortTabsActivity;
import com.solvedex.musicplayer.player.MusicPlayer;
import com.solvedex.musicplayer.settings.SettingsActivity;
import com.solvedex.musicplayer.util.AppSettings;
import com.solvedex.musicplayer.util.Preferences;
import com.solvedex.musicplayer.util.ThemeColors;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;

import static com.solvedex.musicplayer.util.ThemeColors.accentColors;
import static com.solvedex.musicplayer.util.ThemeColors.accentIndex;
import static com.solvedex.musicplayer.util.ThemeColors.accentRippleColors;
import static com.solvedex.musicplayer.util.ThemeColors.primaryColors;
import static com.solvedex.musicplayer.util.ThemeColors.primaryDarkColors;
import static com.solvedex.musicplayer.util.ThemeColors.selectedTextColors;
import static com.solvedex.musicplayer.util.ThemeColors.primaryIndex;

public class MainFragment extends Fragment {

    private RelativeLayout dragView;
    private Toolbar toolbar;
    /**
     * Static so that the static updateHeader can reach the header, and shared by every instance;
     * each setupDrawer call replaces both fields.
     */
    private static com.mikepenz.materialdrawer.Drawer drawer = null;
    private static com.mikepenz.materialdrawer.AccountHeader header = null;
    private ViewPager viewPager;
    private FloatingActionButton shuffleFab;
    private TabLayout tabLayout;
    private SlidingUpPanelLayout slidingLayout;
    /**
     * Holds the IDs most recently fetched by playAllSongs or playFavourites.
     */
    private long songIds[];
    /**
     * Stays null when the host activity does not implement SlidingListener.
     */
    private SlidingListener listener = null;
    /**
     * tabs holds tab names and tabFlags holds one flag per name at the same index. Both lists are
     * read once in onCreateView.
     */
    private ArrayList<String> tabs = null, tabFlags = null;
    private SectionsPagerAdapter adapter;

    /**
     * Maps an icon name to its drawable resource. Any unknown name gets the rate-review icon, so a
     * misspelled name still gives a valid resource.
     */
    public static int getIconResId(String item) {
        switch (item) {
            case "ic_playlist_white_18dp":
                return R.drawable.ic_playlist_white_18dp;
            case "ic_song_white_18dp":
                return R.drawable.ic_song_white_18dp;
            case "ic_folder_white_18dp":
                return R.drawable.ic_folder_white_18dp;
            case "ic_artist_white_18dp":
                return R.drawable.ic_artist_white_18dp;
            case "ic_album_white_18dp":
                return R.drawable.ic_album_white_18dp;
            case "ic_settings_applications_white_18dp":
                return R.drawable.ic_settings_applications_white_18dp;
            case "ic_rate_review_white_18dp":
                return R.drawable.ic_rate_review_white_18dp;
            case "ic_queue_music_white_18dp":
                return R.drawable.ic_queue_music_white_18dp;
            case "ic_equalizer_white_18dp":
                return R.drawable.ic_equalizer_white_18dp;
            case "ic_play_circle_outline_white_18dp":
                return R.drawable.ic_play_circle_outline_white_18dp;
            case "ic_mic_white_18dp":
                return R.drawable.ic_mic_white_18dp;
            case "ic_timer_white_18dp":
                return R.drawable.ic_timer_white_18dp;
            case "ic_favorite_border_white_18dp":
                return R.drawable.ic_favorite_border_white_18dp;

            default:
                return R.drawable.ic_rate_review_white_18dp;
        }
    }

    /**
     * The cast fails for a host that does not implement SlidingListener; the exception is
     * swallowed, so listener keeps its previous value.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (SlidingListener) context;
        } catch (ClassCastException e) {
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The adapter is set on the pager before setupWithViewPager, so the tabs are created from the
     * adapter's page titles. setupDrawer runs before applyTheme, and applyTheme then repaints the
     * drawer slider in the dark primary colour, replacing the colour setupDrawer gave it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_mainfragment, container, false);
        dragView = rootView.findViewById(R.id.dragView);
        shuffleFab = rootView.findViewById(R.id.fab_shuffle);
        toolbar =  rootView.findViewById(R.id.toolbar_main);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        viewPager = rootView.findViewById(R.id.viewpager_main);
        slidingLayout = rootView.findViewById(R.id.sliding_layout);

        tabs = AppSettings.getTabList(getActivity());
        tabFlags = AppSettings.getTabSelectionList(getActivity());

        adapter = new SectionsPagerAdapter(getActivity().getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        tabLayout = rootView.findViewById(R.id.tablayout_main);

        // Counts the flags equal to "e". A null flag list counts as zero shown tabs.
        int enableTabCount = 0;

        if (tabFlags != null) {
            for (int i = 0; i < tabFlags.size(); i++) {
                if (tabFlags.get(i).equals("e"))
                    enableTabCount++;
            }
        }

        // Up to four shown tabs share the width equally. With five or more, the strip scrolls
        // instead, so the labels are not squeezed.
        if (enableTabCount < 5) {
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        tabLayout.setupWithViewPager(viewPager);

        shuffleFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayer.shuffleAll(getActivity());
            }
        });

        // Extending ViewPagerOnTabSelectedListener and calling super keeps the pager moving to the
        // chosen tab while the extra UI updates run.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                onPageChanged(tab.getPosition() + 1);

                String tabName = getTabName(tab.getPosition());

                if (tabName != null) {
                    // Folder and Playlist have no sort options in applySortOrder, so the host
                    // hides its sort action for them.
                    if (tabName.equals("Folder") || tabName.equals("Playlist")) {
                        listener.setSortActionVisible(false);
                    } else {
                        listener.setSortActionVisible(true);
                    }

                    // The shuffle button shows only on the Songs tab.
                    if (tabName.equals("Songs")) {
                        shuffleFab.setVisibility(View.VISIBLE);
                    } else {
                        shuffleFab.setVisibility(View.GONE);
                    }

                }
            }
        });

        setupDrawer(getActivity());
        applyTheme();

        return rootView;

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Runs only when SortTabsActivity.getTabsState reports 1. It rebuilds the drawer and picks the
     * tab mode again, counting from the tabFlags list read in onCreateView.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (SortTabsActivity.getTabsState(getActivity()) == 1){
            setupDrawer(getActivity());
            int enableTabCount = 0;

            if (tabFlags != null) {
                for (int i = 0; i < tabFlags.size(); i++) {
                    if (tabFlags.get(i).equals("e"))
                        enableTabCount++;
                }
            }

            if (enableTabCount < 5) {
                // A strip made scrollable for five or more tabs goes back to fixed, as a new one starts.
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            } else {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }
        }


    }

    /**
     * Uses the activity's fragment manager. It keeps one cached fragment per tab type, so repeated
     * getItem calls for the same tab return the same instance.
     */
    private class SectionsPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        private com.solvedex.musicplayer.fragment.AlbumListFragment albumsFragment = null;
        private ArtistListFragment artistsFragment = null;
        private FolderListFragment foldersFragment = null;
        private GenreListFragment genresFragment = null;
        private SongsFragment songsFragment = null;
        private PlaylistFragment playlistsFragment = null;

        public SectionsPagerAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        /**
         * Looks up the tab name for the position and creates that tab's fragment on first use. A
         * null or unknown name returns a new, uncached SongsFragment.
         */
        @Override
        public Fragment getItem(int position) {

            String tabName = getTabName(position);

            if (tabName != null) {

                switch (tabName) {
                    case "Album":
                        if (albumsFragment == null)
                            albumsFragment = AlbumListFragment.newInstance();
                        return albumsFragment;
                    case "Artist":
                        if (artistsFragment == null)
                            artistsFragment = new ArtistListFragment();
                        return artistsFragment;
                    case "Folder":
                        if (foldersFragment == null)
                            foldersFragment = FolderListFragment.newInstance();
                        return foldersFragment;
                    case "Genre":
                        if (genresFragment == null)
                            genresFragment = GenreListFragment.newInstance();
                        return genresFragment;
                    case "Songs":
                        if (songsFragment == null)
                            songsFragment = SongsFragment.newInstance();
                        return songsFragment;
                    case "Playlist":
                        if (playlistsFragment == null)
                            playlistsFragment = PlaylistFragment.newInstance();
                        return playlistsFragment;
                    default:
                        break;
                }
            }

            return SongsFragment.newInstance();

        }

        /**
         * Never returns zero. With no shown tabs the pager still has one page; getTabName(0) then
         * gives null, so that page is a fresh SongsFragment titled with the playlist caption.
         */
        @Override
        public int getCount() {

            int enableTabCount = countEnabledTabs();

            if (enableTabCount == 0)
                enableTabCount = 1;

            return enableTabCount;

        }

        @Override
        public long getItemId(int position) {
            // A page keeps its tab's fragment when the tab moves to another position.
            return String.valueOf(getTabName(position)).hashCode();
        }

        /**
         * POSITION_NONE tells the pager that no existing page is still valid. Every
         * notifyDataSetChanged (see refreshAdapter) therefore rebuilds all pages, which picks up
         * reordered or toggled tabs.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }


        /**
         * Maps each known tab name to its caption resource. A null or unrecognised name falls back
         * to the playlist caption.
         */
        @Override
        public CharSequence getPageTitle(int position) {

            String tabName = getTabName(position);

            if (tabName != null) {

                switch (tabName) {
                    case "Album":
                        return getString(R.string.str_cap_albums);
                    case "Artist":
                        return getString(R.string.str_cap_artists);
                    case "Folder":
                        return getString(R.string.str_cap_folders);
                    case "Genre":
                        return getString(R.string.str_cap_genres);
                    case "Songs":
                        return getString(R.string.str_cap_songs);
                    case "Playlist":
                        return getString(R.string.str_cap_playlist);
                    default:
                        return getString(R.string.str_cap_playlist);
                }
            }

            return getString(R.string.str_cap_playlist);

        }

        /**
         * Reloads only the visible tab, and only when its fragment has already been created. The
         * Folder tab, and Playlist through the default case, are left as they are.
         */
        public void refreshCurrentPage() {
            switch (getTabName(getCurrentTabPosition())) {
                case "Album":
                    if (albumsFragment != null)
                        albumsFragment.loadAlbums();
                    break;
                case "Artist":
                    if (artistsFragment != null)
                        artistsFragment.loadArtists();
                    break;
                case "Folder":
                    break;
                case "Genre":
                    if (genresFragment != null)
                        genresFragment.loadGenres();
                    break;
                case "Songs":
                    if (songsFragment != null)
                        songsFragment.reloadSongs();
                    break;
                default:
                    break;
            }
        }

    }

    private void onPageChanged(int position) {
    }

    /**
     * The icon is tinted and resolved through getIconResId. When the item is selected, its icon
     * and text switch to the light caption colour.
     */
    private static PrimaryDrawerItem createDrawerItem(String name,
                                                        String descText, int identifier, String icon, Context context) {
        // The selected text colours always use index 0, while the selected background follows
        // primaryIndex.
        return new PrimaryDrawerItem().withName(name).withIcon(getIconResId(icon)).withIconTintingEnabled(true).withIconColor(Color.parseColor(selectedTextColors[0]))
                .withSelectedIconColor(ContextCompat.getColor(context, R.color.colorTextCaptionLight))
                .withSelectedTextColor(ContextCompat.getColor(context, R.color.colorTextCaptionLight)).withSelectedBackgroundAnimated(true).withTextColor(Color.parseColor(selectedTextColors[0])).withSelectedColor(Color.parseColor(primaryDarkColors[primaryIndex]));
    }

    /**
     * Builds a new account header and drawer on every call, replacing the static fields.
     * updateHeader and applyTheme then work on the newest ones.
     */
    private void setupDrawer(Activity activity) {

        header = new com.mikepenz.materialdrawer.AccountHeaderBuilder().withActivity(activity).withTranslucentStatusBar(true).withSelectionListEnabledForSingleProfile(false).withProfileImagesClickable(false)
                .withCompactStyle(true).withHeaderBackgroundScaleType(ImageView.ScaleType.CENTER_CROP)
                .withProfileImagesVisible(false).withSelectionListEnabled(false).build();
        // Half opacity dims whatever image updateHeader later puts behind the header.
        header.getHeaderBackgroundView().setAlpha(0.5f);

        // The builder starts with no items; all entries are added after build so their order can
        // follow the shown tabs. With close-on-click enabled, the action cases that close the
        // drawer themselves are closing it early.
        drawer = new com.mikepenz.materialdrawer.DrawerBuilder()
                .withActivity(activity).withToolbar(toolbar).withActionBarDrawerToggle(true).withAccountHeader(header)
                .addDrawerItems().withTranslucentStatusBar(true).withShowDrawerOnFirstLaunch(false).withActionBarDrawerToggleAnimated(true).withSelectedItemByPosition(0).withCloseOnClick(true)
                .withOnDrawerItemClickListener(new com.mikepenz.materialdrawer.Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, com.mikepenz.materialdrawer.model.interfaces.IDrawerItem drawerItem) {
                        // Only named items carry an action; any other item falls through to return
                        // false.
                        if (drawerItem instanceof com.mikepenz.materialdrawer.model.interfaces.Nameable) {

                            Intent intent = null;
                            String itemTag = getDrawerItemTag(position);

                            if (itemTag != null) {

                                switch (itemTag) {
                                    case "settings":
                                        drawer.closeDrawer();
                                        intent = new Intent(getActivity(), SettingsActivity.class);
                                        startActivity(intent);
                                        break;
                                    case "sleep":
                                        // MainActivity serves as the time-set callback, so the
                                        // chosen sleep time is handled there, not here.
                                        TimePickerDialog timePicker = TimePickerDialog.newInstance((MainActivity) getActivity(), true);
                                        timePicker.setOkText(getString(R.string.str_ok));
                                        timePicker.setCancelText(getString(R.string.str_cancel));
                                        timePicker.setTitle(getString(R.string.str_hour_min));
                                        timePicker.setThemeDark(true);
                                        timePicker.setAccentColor(ThemeColors.getAccentColor());
                                        timePicker.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
                                        break;
                                    case "rate":
                                        // getLaunchIntentForPackage returns null when the store
                                        // app is not installed. The rate action then does nothing
                                        // instead of starting an intent with no target.
                                        PackageManager pm = getActivity().getPackageManager();
                                        intent = pm.getLaunchIntentForPackage("com.android.vending");
                                        ComponentName cn = new ComponentName("com.android.vending",
                                                "com.google.android.finsky.activities.LaunchUrlHandlerActivity");
                                        if (intent != null) {
                                            intent.setComponent(cn);
                                            intent.setData(Uri
                                                    .parse("market://details?id=com.mp3music.music.player"));
                                            startActivity(intent);
                                        }
                                        break;
                                    case "funny":
                                        PackageManager pm1 = getActivity().getPackageManager();
                                        intent = pm1.getLaunchIntentForPackage("com.android.vending");
                                        if (intent != null) {
                                            intent.setComponent(new ComponentName("com.android.vending",
                                                    "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
                                            intent.setData(Uri
                                                    .parse("market://details?id=com.cvc.funnypicngif"));
                                            startActivity(intent);
                                        }
                                        break;
                                    case "tab":
                                        drawer.closeDrawer();
                                        // Tab entries are the first drawer items after the header
                                        // position, so drawer position p opens pager page p - 1;
                                        // for example, position 2 opens the second shown tab.
                                        viewPager.setCurrentItem(position - 1);
                                        break;
                                    case "smart":
                                        drawer.closeDrawer();
                                        playAllSongs();
                                        break;
                                    case "fav":
                                        drawer.closeDrawer();
                                        playFavourites();
                                        break;
                                }
                            }
                        }
                        // Returning false reports the click as not consumed, which leaves the
                        // drawer library's own click handling active.
                        return false;
                    }

                })
                .build();

        // Clears the selection set by withSelectedItemByPosition(0), so no item starts
        // highlighted.
        drawer.deselect();

        drawer.getSlider().setBackgroundColor(Color.parseColor(primaryColors[primaryIndex]));

        // On Lollipop and later the window must draw the system bar backgrounds, or
        // setStatusBarColor has no visible effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getActivity().getWindow().setStatusBarColor(Color.parseColor(primaryDarkColors[primaryIndex]));
        }

        // getTabName returns null once i passes the number of shown tabs, so this loop adds
        // exactly one entry per shown tab, in pager order. The position - 1 mapping in the click
        // handler relies on that order.
        if(tabs != null && tabs.size() > 0) {
            for (int i = 0; i < tabs.size(); i++) {

                String tabName = getTabName(i);

                if (tabName != null) {
                    switch (tabName) {
                        case "Songs":
                        default:
                            drawer.addItem(createDrawerItem(getString(R.string.str_songs), "", 0, "ic_song_white_18dp", activity));
                            break;
                        case "Album":
                            drawer.addItem(createDrawerItem(getString(R.string.str_album), "", 0, "ic_album_white_18dp", activity));
                            break;
                        case "Artist":
                            drawer.addItem(createDrawerItem(getString(R.string.str_artist), "", 0, "ic_artist_white_18dp", activity));
                            break;
                        case "Folder":
                            drawer.addItem(createDrawerItem(getString(R.string.str_folder), "", 0, "ic_folder_white_18dp", activity));
                            break;
                        case "Genre":
                            drawer.addItem(createDrawerItem(getString(R.string.str_genre), "", 0, "ic_mic_white_18dp", activity));
                            break;
                        case "Playlist":
                            drawer.addItem(createDrawerItem(getString(R.string.str_playlist), "", 0, "ic_playlist_white_18dp", activity));
                            break;
                    }
                }

            }
        }

        // The dividers and fixed items below are counted by position in getDrawerItemTag, so
        // adding, removing or reordering any of them means changing its offsets too.
        drawer.addItem(new com.mikepenz.materialdrawer.model.DividerDrawerItem());

        drawer.addItem(createDrawerItem(getString(R.string.str_smart_play), "", 0, "ic_play_circle_outline_white_18dp", activity));

        drawer.addItem(createDrawerItem(getString(R.string.str_favourite), "", 0, "ic_favorite_border_white_18dp", activity));

        drawer.addItem(new com.mikepenz.materialdrawer.model.DividerDrawerItem());

        drawer.addItem(createDrawerItem(getString(R.string.str_settings), "", 0, "ic_settings_applications_white_18dp", activity));

        drawer.addItem(createDrawerItem(getString(R.string.str_sleep), "", 0, "ic_timer_white_18dp", activity));

        drawer.addItem(createDrawerItem(getString(R.string.str_rate_us), "", 0, "ic_rate_review_white_18dp", activity));

        drawer.addItem(new com.mikepenz.materialdrawer.model.DividerDrawerItem());

    }

    // Maps a drawer position to the action it triggers; tab entries come first, followed by dividers and fixed items.
    private String getDrawerItemTag(int position) {

        // Positions are laid out after the shown tabs. With three shown tabs: 1 to 3 are tabs, 5
        // is smart play, 6 is favourites, 8 is settings, 9 is sleep and 10 is rate; the +2 steps
        // skip the divider positions.
        int drawerPosition = 0;
        int enableItemCount = 0;

        if (tabFlags != null) {
            for (int i = 0; i < tabFlags.size(); i++) {
                if (tabFlags.get(i).equals("e"))
                    enableItemCount++;
            }
        }

        drawerPosition = enableItemCount;
        // Any position up to the number of shown tabs counts as a tab click, as long as the tab
        // list exists.
        if (tabs != null && position <= drawerPosition) {
            return "tab";
        }

        drawerPosition += 2;
        if (position == drawerPosition) {
            return "smart";
        }

        drawerPosition++;
        if (position == drawerPosition) {
            return "fav";
        }

        drawerPosition += 2;
        if (position == drawerPosition) {
            return "settings";
        }

        drawerPosition++;
        if (position == drawerPosition) {
            return "sleep";
        }

        drawerPosition++;
        if (position == drawerPosition) {
            return "rate";
        }

        drawerPosition += 2;
        if (position == drawerPosition) {
            return "funny";
        }
        // Any position that matches nothing above is treated as rate.
        return "rate";

    }

    /**
     * Reads the flag at the same index as the tab name. tabFlags must be at least as long as tabs,
     * or get throws IndexOutOfBoundsException.
     */
    private boolean isEnabledTab(int position) {

        if (tabFlags != null && tabFlags.get(position).equals("e"))
            return true;

        return false;

    }

    /**
     * Fetches the play-history track IDs with the flag set to false. If there are none, it shows a
     * message dialog instead. Otherwise it clears the queue and starts playback of the whole list
     * from index 0.
     */
    private void playAllSongs() {

        songIds = PlayHistoryCache.getInstance().getPlayedTrackIds(getActivity(), false);

        if (songIds == null || songIds.length == 0) {
            showMessage(getActivity(), getActivity().getString(R.string.str_character_no_music_found));
            return;
        }

        MusicPlayer.clearQueue();
        MusicPlayer.playAll(getActivity(), songIds, 0, -1,
                0, false);
    }

    /**
     * Same flow as playAllSongs, but passes true to the play-history cache and uses the
     * no-favourites message when the list is null or empty.
     */
    private void playFavourites() {

        songIds = PlayHistoryCache.getInstance().getPlayedTrackIds(getActivity(), true);

        if (songIds == null || songIds.length == 0) {
            showMessage(getActivity(), getActivity().getString(R.string.str_character_no_fav_music));
            return;
        }

        MusicPlayer.clearQueue();
        MusicPlayer.playAll(getActivity(), songIds, 0, -1,
                0, false);
    }

    /**
     * Unlike the other counting loops in this class, it does not check tabFlags for null before
     * reading its size.
     */
    private int countEnabledTabs(){
        int enableTabCount = 0;

        for (int i = 0; i < tabFlags.size(); i++) {
            if (tabFlags.get(i).equals("e"))
                enableTabCount++;
        }

        return enableTabCount;
    }

    public int getCurrentTabPosition(){
        return tabLayout.getSelectedTabPosition();
    }

    /**
     * Walks the full tab list and numbers only the shown entries. Example: with tabs Songs, Album
     * and Artist and only Album's flag not "e", position 0 gives Songs, 1 gives Artist and 2 gives
     * null. A null tab list also gives null.
     */
    public String getTabName(int position) {

        if (tabs != null) {

            int tabPosition = 0;

            for (int i = 0; i < tabs.size(); i++) {
                if (isEnabledTab(i)) {
                    if (tabPosition == position) {
                        return tabs.get(i);
                    }
                    tabPosition++;
                }
            }
        }

        return null;

    }

    /**
     * Shows a dialog tinted with the current primary and accent colours, with a random character
     * image. The OK listener does nothing itself.
     */
    public void showMessage(Context context, String string) {

        new com.yarolegovich.lovelydialog.LovelyStandardDialog(context)
                .setTopColor(Color.parseColor(primaryColors[primaryIndex]))
                .setButtonsColor(Color.parseColor(accentColors[accentIndex]))
                .setIcon(CharacterMessages.randomCharacterImage())
                .setMessage(string)
                .setPositiveButton(getString(R.string.str_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }
                ).show();
    }

    /**
     * Turns the tab name and the option index into an ORDER BY style string and stores it in
     * Preferences. Ascending key columns carry no suffix, while descending ones add DESC; for
     * example, descending Album option 2 stores "numsongs DESC". An unknown tab name or an index
     * outside a tab's cases changes nothing. The visible page is reloaded in every case.
     */
    public void applySortOrder(boolean ascending, String tabName, int position) {

        if (ascending) {
            switch (tabName) {
                case "Songs":
                    switch (position) {
                        case 0:
                            Preferences.getInstance(getActivity()).setSongSortOrder("title_key");
                            break;
                        case 1:
                            Preferences.getInstance(getActivity()).setSongSortOrder("album ASC");
                            break;
                        case 2:
                            Preferences.getInstance(getActivity()).setSongSortOrder("artist ASC");
                            break;
                        case 3:
                            Preferences.getInstance(getActivity()).setSongSortOrder("duration ASC");
                            break;
                        case 4:
                            Preferences.getInstance(getActivity()).setSongSortOrder("year ASC");
                            break;
                        case 5:
                            Preferences.getInstance(getActivity()).setSongSortOrder("date_added ASC");
                            break;
                        case 6:
                            Preferences.getInstance(getActivity()).setSongSortOrder("_data ASC");
                            break;
                    }
                    break;
                case "Album":
                    switch (position) {
                        case 0:
                            Preferences.getInstance(getActivity()).setAlbumSortOrder("album_key");
                            break;
                        case 1:
                            Preferences.getInstance(getActivity()).setAlbumSortOrder("artist ASC");
                            break;
                        case 2:
                            Preferences.getInstance(getActivity()).setAlbumSortOrder("numsongs ASC");
                            break;
                        case 3:
                            Preferences.getInstance(getActivity()).setAlbumSortOrder("minyear ASC");
                            break;
                    }
                    break;
                case "Artist":
                    switch (position) {
                        case 0:
                            Preferences.getInstance(getActivity()).setArtistSortOrder("artist_key");
                            break;
                        case 1:
                            Preferences.getInstance(getActivity()).setArtistSortOrder("number_of_tracks ASC");
                            break;
                        case 2:
                            Preferences.getInstance(getActivity()).setArtistSortOrder("number_of_albums ASC");
                            break;
                    }
                    break;
                case "Genre":
                    switch (position) {
                        case 0:
                            Preferences.getInstance(getActivity()).setGenreSortOrder("name");
                            break;
                    }
                    break;
            }

        } else {
            switch (tabName) {
                case "Songs":
                    switch (position) {
                        case 0:
                            Preferences.getInstance(getActivity()).setSongSortOrder("title_key DESC");
                            break;
                        case 1:
                            Preferences.getInstance(getActivity()).setSongSortOrder("album DESC");
                            break;
                        case 2:
                            Preferences.getInstance(getActivity()).setSongSortOrder("artist DESC");
                            break;
                        case 3:
                            Preferences.getInstance(getActivity()).setSongSortOrder("duration DESC");
                            break;
                        case 4:
                            Preferences.getInstance(getActivity()).setSongSortOrder("year DESC");
                            break;
                        case 5:
                            Preferences.getInstance(getActivity()).setSongSortOrder("date_added DESC");
                            break;
                        case 6:
                            Preferences.getInstance(getActivity()).setSongSortOrder("_data DESC");
                            break;
                    }
                    break;
                case "Album":
                    switch (position) {
                        case 0:
                            Preferences.getInstance(getActivity()).setAlbumSortOrder("album_key DESC");
                            break;
                        case 1:
                            Preferences.getInstance(getActivity()).setAlbumSortOrder("artist DESC");
                            break;
                        case 2:
                            Preferences.getInstance(getActivity()).setAlbumSortOrder("numsongs DESC");
                            break;
                        case 3:
                            Preferences.getInstance(getActivity()).setAlbumSortOrder("minyear DESC");
                            break;
                    }
                    break;
                case "Artist":
                    switch (position) {
                        case 0:
                            Preferences.getInstance(getActivity()).setArtistSortOrder("artist_key DESC");
                            break;
                        case 1:
                            Preferences.getInstance(getActivity()).setArtistSortOrder("number_of_tracks DESC");
                            break;
                        case 2:
                            Preferences.getInstance(getActivity()).setArtistSortOrder("number_of_albums DESC");
                            break;
                    }
                    break;
                case "Genre":
                    switch (position) {
                        case 0:
                            Preferences.getInstance(getActivity()).setGenreSortOrder("name DESC");
                            break;
                    }
                    break;
            }
        }

        // Reloads whichever tab is visible now, which need not be the tab passed in.
        adapter.refreshCurrentPage();

    }

    /**
     * Combined with POSITION_NONE in the adapter, this rebuilds every page. The tab strip, linked
     * through setupWithViewPager, then takes its titles from the adapter again.
     */
    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Called by MainActivity after the background image is shown or hidden: reloads the visible
     * page, so its rows are bound again for the new setting.
     */
    public void updateBackground() {
        adapter.refreshCurrentPage();
    }

    /**
     * The host implements this so the fragment can show or hide its sort action as tabs change.
     */
    public interface SlidingListener {
        void setSortActionVisible(boolean enable);
    }

    /**
     * Works on the static header from the most recent setupDrawer call, so it needs setupDrawer to
     * have run first. It clears the existing profiles, so the header always shows a single entry
     * with the given title, subtitle and background bitmap.
     */
    public static void updateHeader(String title, String subtitle, Bitmap bitmap, Context context) {

        header.clear();
        ProfileDrawerItem profile = new ProfileDrawerItem().withName(title).withEmail(subtitle);
        header.getHeaderBackgroundView().setImageBitmap(bitmap);
        header.addProfiles(profile);

    }

    /**
     * Looks up colour strings in the ThemeColors arrays by the current primaryIndex and
     * accentIndex. The drawer check covers calls made before any drawer exists.
     */
    public void applyTheme() {

        tabLayout.setSelectedTabIndicatorColor(Color.parseColor(accentColors[accentIndex]));
        tabLayout.setBackgroundColor(Color.parseColor(primaryColors[primaryIndex]));
        shuffleFab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(accentColors[accentIndex])));
        shuffleFab.setRippleColor(Color.parseColor(accentRippleColors[accentIndex]));
        toolbar.setBackgroundColor(Color.parseColor(primaryColors[primaryIndex]));

        if (drawer != null) {
            drawer.getSlider().setBackgroundColor(Color.parseColor(primaryDarkColors[primaryIndex]));
        }

    }

}
