/*
 * Runs a live search over songs, albums and artists. onCreateOptionsMenu expands the search view
 * and registers this activity as its query listener; each text change runs the three searches
 * synchronously on the main thread and pushes one flat list to SearchResultAdapter, with a title
 * string before each non-empty group. Submitting the query, or onTouch on any view it is set on,
 * hides the keyboard and records the query in SearchHistory. Collapsing the search field finishes
 * the activity, and openAlbum and openArtist hand a chosen id to MainActivity through intent
 * actions.
 */
package com.solvedex.musicplayer.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.mp3music.music.player.R;
import com.solvedex.musicplayer.adapter.SearchResultAdapter;
import com.solvedex.musicplayer.model.Album;
import com.solvedex.musicplayer.model.Artist;
import com.solvedex.musicplayer.model.Song;
import com.solvedex.musicplayer.provider.SearchHistory;
import com.solvedex.musicplayer.util.AlbumQuery;
import com.solvedex.musicplayer.util.AppSettings;
import com.solvedex.musicplayer.util.ArtworkUtils;
import com.solvedex.musicplayer.util.MusicQueries;
import com.solvedex.musicplayer.util.ThemeColors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchActivity extends AppCompatActivity implements View.OnTouchListener, SearchView.OnQueryTextListener {

    private Menu menu;
    private SearchView searchView;
    private RelativeLayout rootLayout;
    private String query;
    /**
     * Raw List because it mixes String titles with Song, Album and Artist objects; it starts as an
     * empty list and becomes a new ArrayList on each non-blank query.
     */
    private List results = Collections.emptyList();
    private SearchResultAdapter resultsAdapter;
    private InputMethodManager inputMethodManager;
    private RecyclerView recyclerView;
    private ImageView backgroundImage;

    /**
     * MainActivity must read the same "navigate_album" action and "albumid" extra to open the
     * album.
     */
    public void openAlbum(long albumId) {
        Intent launchIntent = new Intent(this, MainActivity.class);
        launchIntent.setAction("navigate_album");
        launchIntent.putExtra("albumid", albumId);
        startActivity(launchIntent);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Reuses the change handler; when the text equals the current query it returns early and
        // no search is repeated.
        onQueryTextChange(s);
        hideKeyboard();
        return true;
    }

    /**
     * MainActivity must read the same "navigate_artist" action and "artistid" extra to open the
     * artist.
     */
    public void openArtist(long artistId) {
        Intent launchIntent = new Intent(this, MainActivity.class);
        launchIntent.setAction("navigate_artist");
        launchIntent.putExtra("artistid", artistId);
        startActivity(launchIntent);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Skips re-querying when the text is unchanged, for example on submit after typing.
        // newText must be non-null for equals to be called.
        if (newText.equals(query)) {
            return true;
        }
        query = newText;

        // A query of only spaces counts as blank and clears the results.
        if (!query.trim().equals("")) {
            results = new ArrayList<>();

            List<Song> songs = MusicQueries.searchSongs(this, query);
            List<Album> albums = AlbumQuery.searchAlbums(this, query);
            List<Artist> artists = MusicQueries.searchArtists(this, query);

            if (!songs.isEmpty()) {
                results.add(getString(R.string.str_songs));
            }
            // Caps are 10 songs, 7 albums and 7 artists. Example: 25 songs, 3 albums and no
            // artists give a songs title, 10 songs, an albums title and 3 albums, 15 items in all
            // with no artist title.
            if (songs.size() >= 10)
                songs = songs.subList(0, 10);
            results.addAll(songs);

            if (!albums.isEmpty()) {
                results.add(getString(R.string.str_albums));
            }
            if (albums.size() >= 7)
                albums = albums.subList(0, 7);
            results.addAll(albums);

            if (!artists.isEmpty()) {
                results.add(getString(R.string.str_artists));
            }
            if (artists.size() >= 7)
                artists = artists.subList(0, 7);
            results.addAll(artists);

        } else {
            // A blank query shows an empty list, so earlier results disappear.
            results.clear();
            resultsAdapter.setItems(results);
            resultsAdapter.notifyDataSetChanged();
        }

        // Both branches end here, so the adapter always holds the latest results list.
        resultsAdapter.setItems(results);
        resultsAdapter.notifyDataSetChanged();
        return true;
    }

    public void hideKeyboard() {
        if (searchView != null) {

            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            }
            searchView.clearFocus();

            // Each hide records the current query, so both submit and onTouch add history entries.
            SearchHistory.getInstance(this).addSearchString(query);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        rootLayout = findViewById(R.id.rel_layout_top);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorTextBodyLight));
        recyclerView = findViewById(R.id.recyclerview);

        toolbar.setBackgroundColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]));
        // The root layout also takes the primary colour, behind the dimmed artwork.
        rootLayout.setBackgroundColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]));


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor((Color.parseColor(ThemeColors.primaryDarkColors[ThemeColors.primaryIndex])));
        }

        backgroundImage = findViewById(R.id.imageViewSearchMain);
        backgroundImage.setColorFilter(Color.rgb(123, 123, 123), PorterDuff.Mode.MULTIPLY);
        if (AppSettings.backImage) {
            Glide.with(this)
                    .load(ArtworkUtils.getDefaultArtwork(this))
                    .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(backgroundImage);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter gets a Glide request manager tied to this activity's lifecycle.
        resultsAdapter = new SearchResultAdapter(this, Glide.with(this));
        recyclerView.setAdapter(resultsAdapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_icon, menu);
        this.menu = menu;

        // Queries are heard only after the menu exists, since the listener is set on this view
        // here.
        searchView = (SearchView) androidx.core.view.MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.str_search_songs));
        // Together with setIconified(false), this keeps the search field open instead of showing
        // only an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        androidx.core.view.MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.menu_search), new androidx.core.view.MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // true lets the field expand.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // collapsing the search field leaves the screen
                SearchActivity.this.finish();

                // false vetoes the collapse; the activity is already finishing.
                return false;
            }
        });

        // Expands the field at once, so the user can type as soon as the screen opens.
        menu.findItem(R.id.menu_search).expandActionView();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideKeyboard();
        // false lets the touched view go on handling the event.
        return false;
    }

}
