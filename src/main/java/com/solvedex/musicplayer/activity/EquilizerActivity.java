/*
 * Equaliser screen that attaches an android.media.audiofx.Equalizer to the player's audio session
 * and builds one horizontal slider per frequency band at run time. onCreate themes the window and
 * toolbar, creates and enables the equaliser, then calls buildBandSliders. Each slider writes its
 * band level straight to the equaliser as it moves. A preset spinner applies a preset, then pushes
 * the resulting levels back into the sliders, which it finds by a view id equal to the band index.
 */
package com.solvedex.musicplayer.activity;

import android.graphics.Color;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.mp3music.music.player.R;
import com.solvedex.musicplayer.player.MusicPlayer;
import com.solvedex.musicplayer.util.ThemeColors;
import com.rey.material.widget.Slider;
import com.rey.material.widget.Spinner;
import com.rey.material.widget.TextView;

import java.util.ArrayList;

public class EquilizerActivity extends AppCompatActivity {


    /**
     * Created in onCreate before any slider exists; every listener reads and writes this one
     * instance.
     */
    private Equalizer equalizer;
    private android.widget.LinearLayout equalizerContainer;

    /**
     * Fills a spinner with the equaliser's preset names in index order, so the selected position
     * equals the preset number passed to usePreset.
     */
    private void setupPresetSpinner() {

        ArrayList<String> equalizerPresetNames = new ArrayList<String>();
        ArrayAdapter<String> equalizerPresetSpinnerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, equalizerPresetNames);
        Spinner spinner = findViewById(R.id.spinner);
        spinner.setBackgroundColor(getResources().getColor(
                R.color.primary));
        for (short i = 0; i < equalizer.getNumberOfPresets(); i++) {
            equalizerPresetNames.add(equalizer.getPresetName(i));
        }
        spinner.setAdapter(equalizerPresetSpinnerAdapter);
        spinner.setBackgroundColor(getResources().getColor(R.color.colorTextBodyLight));


        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Spinner parent, View view, int position,
                                       long id) {

                // usePreset rewrites all band levels; the loop below reads them back so the
                // sliders match.
                equalizer.usePreset((short) position);
                final short numberFrequencyBands = equalizer
                        .getNumberOfBands();

                final short lowerEqualizerBandLevel = equalizer
                        .getBandLevelRange()[0];
                final short upperEqualizerBandLevel = equalizer
                        .getBandLevelRange()[1];

                for (short i = 0; i < numberFrequencyBands; i++) {

                    // Band sliders were given ids 0 to bands-1 in buildBandSliders, so the band
                    // index doubles as the view id.
                    Slider slider = findViewById(i);

                    slider.setValueRange(lowerEqualizerBandLevel, upperEqualizerBandLevel, true);
                    slider.setValue((float) equalizer
                            .getBandLevel(i), true);

                }
            }

        });
    }

    /**
     * Adds, for each band, a row of lower-limit label, slider and upper-limit label, followed by a
     * centred frequency label.
     */
    private void buildBandSliders() {
        equalizerContainer = findViewById(R.id.linearLayoutEqual);
        final short numberFrequencyBands = equalizer.getNumberOfBands();
        // Band levels are in millibels, so a range of -1500 to 1500 gives labels of -15 dB and 15
        // dB after integer division by 100.
        final short lowerEqualizerBandLevel = equalizer
                .getBandLevelRange()[0];
        final short upperEqualizerBandLevel = equalizer
                .getBandLevelRange()[1];

        // set custom slider
        for (short i = 0; i < numberFrequencyBands; i++) {
            // Copied to a final local so the listener below keeps its own band.
            final short band = i;
            LinearLayout sliderLayout = new LinearLayout(this);
            sliderLayout.setOrientation(LinearLayout.HORIZONTAL);

            // upper slider text
            TextView upperEquilizerBandLevelText = new TextView(this);
            upperEquilizerBandLevelText
                    .setTextColor(ContextCompat.getColor(EquilizerActivity.this, R.color.colorTextBodyLight));
            upperEquilizerBandLevelText.setLayoutParams(new ViewGroup.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
            upperEquilizerBandLevelText.setText((upperEqualizerBandLevel / 100)
                    + " dB");
            // lower slider text
            TextView lowerEquilizerBandLevelText = new TextView(this);
            lowerEquilizerBandLevelText
                    .setTextColor(ContextCompat.getColor(EquilizerActivity.this, R.color.colorTextBodyLight));
            lowerEquilizerBandLevelText.setLayoutParams(new ViewGroup.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                    android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
            lowerEquilizerBandLevelText.setText((lowerEqualizerBandLevel / 100)
                    + " dB");
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Weight 1 lets the slider take the row width left between the two labels.
            layoutParams.weight = 1.0f;
            // equilizers sliders
            Slider seekBar = new Slider(EquilizerActivity.this);
            // The id is the band index so the preset spinner can find this slider again.
            seekBar.setId(i);

            seekBar.setPrimaryColor(ContextCompat.getColor(EquilizerActivity.this, R.color.primary_light));
            seekBar.setSecondaryColor(ContextCompat.getColor(EquilizerActivity.this, R.color.accent));
            seekBar.applyStyle(R.style.material_widget_slider_discrete);

            seekBar.setLayoutParams(layoutParams);
            // Range and start value come from the live equaliser, so the slider opens at the
            // current level.
            seekBar.setValueRange(lowerEqualizerBandLevel, upperEqualizerBandLevel, true);
            seekBar.setValue((float) equalizer.getBandLevel(i), true);

            seekBar.setOnPositionChangeListener(new Slider.OnPositionChangeListener() {
                @Override
                public void onPositionChanged(Slider view, boolean fromUser, float oldPos, float newPos, int oldValue, int newValue) {
                    // newValue lies within the short band range set above, so the cast keeps its
                    // value.
                    equalizer.setBandLevel(band, (short) newValue);
                }
            });
            // add view in layout
            sliderLayout.addView(lowerEquilizerBandLevelText);
            sliderLayout.addView(seekBar);
            sliderLayout.addView(upperEquilizerBandLevelText);
            equalizerContainer.addView(sliderLayout);

            // frequency text
            TextView equalizerBandFrequencyText = new TextView(this);
            equalizerBandFrequencyText
                    .setTextColor(ContextCompat.getColor(EquilizerActivity.this, R.color.colorTextBodyLight));
            equalizerBandFrequencyText.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            equalizerBandFrequencyText.setGravity(Gravity.CENTER_HORIZONTAL);
            // getCenterFreq is in milliHertz; dividing by 1000 gives Hz, so 60000 shows as 60 Hz.
            equalizerBandFrequencyText.setText((equalizer.getCenterFreq(i) / 1000)
                    + " Hz");
            // add view in layout
            equalizerContainer.addView(equalizerBandFrequencyText);

            // Called inside the loop, so the spinner's adapter and listener are set once per band,
            // each call replacing the last.
            setupPresetSpinner();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equilizer);

        Toolbar mToolbar = findViewById(R.id.toolbar_equalizer);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(ThemeColors.primaryDarkColors[ThemeColors.primaryIndex]));
        }
        mToolbar.setBackgroundColor(
                Color.parseColor(
                        ThemeColors.primaryColors[ThemeColors.primaryIndex]));
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        // Volume keys control music volume while this screen is shown.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Priority 0 on the player's session; it is enabled first, then the sliders are built from
        // its current levels.
        equalizer = new Equalizer(0, MusicPlayer.getAudioSessionId());
        equalizer.setEnabled(true);


        buildBandSliders();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The toolbar's up arrow behaves as back.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }
}
