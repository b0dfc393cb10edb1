/*
 * Shows the songs of one playlist as a list, themed with the user's chosen primary colour.
 * onCreate reads the playlist id from the launching intent, sets up the toolbar, status bar and
 * optional dimmed background artwork, then starts loader 0. The loader framework calls
 * onCreateLoader, which builds a PlaylistSongsLoader for that id, and then onLoadFinished, which
 * hands the songs to a new adapter. playlistId must be set before initLoader runs, because
 * onCreateLoader reads it.
 */
package com.solvedex.musicplayer.activity;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mp3music.music.player.R;
import com.solvedex.musicplayer.adapter.FastScrollSongListAdapter;
import com.solvedex.musicplayer.loader.PlaylistSongsLoader;
import com.solvedex.musicplayer.model.Song;
import com.solvedex.musicplayer.util.AppSettings;
import com.solvedex.musicplayer.util.ArtworkUtils;
import com.solvedex.musicplayer.util.ThemeColors;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

public class PlaylistDetailActivity extends AppCompatActivity implements androidx.loader.app.LoaderManager.LoaderCallbacks<List<Song>> {

    private Toolbar toolbar;
    private ImageView backgroundImage;
    private RecyclerView recyclerView;
    private long playlistId;
    private SlidingUpPanelLayout slidingLayout;
    private FastScrollSongListAdapter songAdapter;

    @Override
    public androidx.loader.content.Loader<List<Song>> onCreateLoader(int id, Bundle args) {
        return new PlaylistSongsLoader(this, playlistId);

    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<List<Song>> loader) {

    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<List<Song>> loader, List<Song> data) {
        // Each delivered result gets a fresh adapter, so a reload replaces the whole list. The raw
        // cast requires the loader to return an ArrayList.
        songAdapter = new FastScrollSongListAdapter(this, (ArrayList) data);
        recyclerView.setAdapter(songAdapter);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_detail);
        // Precondition: the launching intent carries extras with a "playlistId" long; getExtras()
        // is null when there are none, and getLong gives 0 if only the key is absent.
        playlistId = getIntent().getExtras().getLong("playlistId");

        // get references
        toolbar = findViewById(R.id.pda_toolbar_main);
        setSupportActionBar(toolbar);
        // ThemeColors.primaryIndex picks matching entries in primaryColors and primaryDarkColors,
        // so the toolbar and status bar share one theme.
        toolbar.setBackgroundColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]));

        // setStatusBarColor exists only from API 21, so older devices keep their default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor((Color.parseColor(ThemeColors.primaryDarkColors[ThemeColors.primaryIndex])));
        }
        backgroundImage = findViewById(R.id.pda_folderimageViewMain);

        slidingLayout = findViewById(R.id.pda_sliding_layout);
        // Multiplying by grey 123 of 255 per channel scales the artwork to about 48% brightness,
        // so list text stays readable over it.
        backgroundImage.setColorFilter(Color.rgb(123, 123, 123), PorterDuff.Mode.MULTIPLY);

        if (AppSettings.backImage) {
            Glide.with(this)
                    .load(ArtworkUtils.getDefaultArtwork(this))
                    .into(backgroundImage);

        }
        recyclerView = findViewById(R.id.fmls_recyclerview_songslist);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // initLoader with id 0 reuses an existing loader of that id, for example after rotation,
        // instead of starting a new load.
        androidx.loader.app.LoaderManager.getInstance(this).initLoader(0, null, this);

    }
}
