/*
 * Sets up a toolbar in the current theme colors and a two-column RecyclerView grid of THEME_COUNT
 * tiles. It then hands the tiles and taps to ThemeGridAdapter, with a row height computed once
 * from the screen width.
 */
package com.solvedex.musicplayer.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mp3music.music.player.R;
import com.solvedex.musicplayer.util.ThemeColors;
import com.solvedex.musicplayer.widget.GridSpacingDecoration;

/**
 * The background themes as a grid of tiles: the bundled ones (positions 0 to 4) and the
 * downloadable ones after them, picked or downloaded by a tap (ThemeGridAdapter).
 */
public class ThemesActivity extends AppCompatActivity {

    private static final int SPAN_COUNT = 2;
    /**
     * Total tiles given to the adapter, bundled and downloadable together.
     */
    private static final int THEME_COUNT = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_themes);

        Toolbar toolbar = findViewById(R.id.toolbar_themes);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.str_themes);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setBackgroundColor(ThemeColors.getPrimaryColor());
        // primaryIndex must be within primaryDarkColors and its entry a string Color.parseColor
        // accepts, or this throws.
        getWindow().setStatusBarColor(Color.parseColor(ThemeColors.primaryDarkColors[ThemeColors.primaryIndex]));

        // Tiles are portrait like a phone screen: half again as high as a column is wide.
        int spacing = getResources().getDimensionPixelSize(R.dimen.space_between_artist_card);
        // Multiplying before the last division keeps rounding small. On a 1080-pixel-wide screen,
        // 1080 / 2 = 540, times 3 = 1620, halved to 810 pixels per row. The spacing is not
        // subtracted.
        int rowHeight = getResources().getDisplayMetrics().widthPixels / SPAN_COUNT * 3 / 2;
        RecyclerView recyclerView = findViewById(R.id.recyclerview_themes);
        recyclerView.setLayoutManager(new GridLayoutManager(this, SPAN_COUNT));
        recyclerView.addItemDecoration(new GridSpacingDecoration(SPAN_COUNT, spacing, true));
        recyclerView.setAdapter(new ThemeGridAdapter(this, THEME_COUNT, rowHeight));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home because setDisplayHomeAsUpEnabled is
        // on. Finishing returns to the screen that started this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
