/*
 * Shows a themed splash screen with background artwork and fading name and version labels, then
 * opens MainActivity and finishes itself. onCreate sets the theme colour, loads settings, prepares
 * the artwork directory and fills the views. It then starts Fabric kits based on the loaded
 * settings and the build flags. A launch that is a view intent with data goes to MainActivity with
 * a file path after a short delay. Any other launch opens MainActivity plainly after splashDelay.
 */
package com.solvedex.musicplayer.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.mp3music.music.player.R;
import com.solvedex.musicplayer.FeatureFlags;
import com.solvedex.musicplayer.util.ArtworkUtils;
import com.solvedex.musicplayer.util.AppSettings;
import com.solvedex.musicplayer.util.ThemeColors;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class SplashActivity extends AppCompatActivity {
    /**
     * Milliseconds a launcher start waits before MainActivity opens. It is static, so every
     * instance shares it.
     */
    private static int splashDelay = 1500;
    private ImageView logoImage;
    private TextView appNameText, versionText;
    private ImageView backImage;
    private RelativeLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        logoImage = findViewById(R.id.imageView);
        appNameText = findViewById(R.id.textView);
        versionText = findViewById(R.id.textView2);
        backImage = findViewById(R.id.back_image);
        rootLayout = findViewById(R.id.rel_layout);

        // ThemeColors.primaryIndex must be a valid index into primaryColors, or this lookup throws
        // before any view is set up.
        rootLayout.setBackgroundColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]));

        // This must run before the Fabric block below reads AppSettings.crashReportEnabled.
        AppSettings.loadSettings(this);
        ArtworkUtils.prepareArtworkDirectory(this);

        // If the background artwork fails to load, the error is only printed and the splash still
        // goes on to the labels and navigation.
        try {
            RequestOptions opts = new RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL);

            Glide.with(this)
                    .load(ArtworkUtils.getDefaultArtwork(this))
                    .apply(opts)
                    .into(backImage);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Both labels start this same Animation object, so they fade in together.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.activity_fade_in);

        // isBeta is checked first, so a build with both flags set shows the beta name.
        if (FeatureFlags.isBeta) {
            appNameText.setText(getResources().getString(R.string.app_name_beta));
        } else if (FeatureFlags.isDev) {
            appNameText.setText(getResources().getString(R.string.app_name_dev));
        } else {
            appNameText.setText(getResources().getString(R.string.app_name));
        }

        appNameText.startAnimation(anim);

        // The version shown is a fixed string, not read from the installed package.
        versionText.setText("0.3.9");
        versionText.startAnimation(anim);

        // Crash reporting only when enabled in the settings; dev builds register no kits at all
        if (AppSettings.crashReportEnabled && !FeatureFlags.isDev) {
            Fabric.with(this, new Kit[]{
                    new Answers(),
                    new Crashlytics()
            });
        } else {
            // With crash reports off, a non-dev build still starts Answers on its own.
            if (!FeatureFlags.isDev) {
                Fabric.with(this, new Kit[]{
                        new Answers()
                });
            }
        }

        // An ACTION_VIEW launch forwards the intent data's path to MainActivity as "path", with
        // "newSong" set. It waits 350 ms, much shorter than the 1500 ms launcher delay.
        // One without data opens as from the launcher.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && getIntent().getData() != null) {
            // OPENED FROM OS
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    intent.putExtra("newSong", true);
                    // The data URI's own path is the default. The content lookup below replaces it
                    // only when it yields exactly one column with a non-null value.
                    intent.putExtra("path", getIntent().getData().getPath());
                    // A content URI's path names no file: the media library's row for it holds the file's path.
                    if (ContentResolver.SCHEME_CONTENT.equals(getIntent().getScheme())) {
                        // Try-with-resources closes the cursor even if reading throws. A null
                        // cursor is allowed, because close is skipped for a null resource.
                        try (Cursor cursor = getContentResolver().query(getIntent().getData(),
                                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                            if (cursor != null && cursor.moveToFirst() && cursor.getColumnCount() == 1 && cursor.getString(0) != null)
                                intent.putExtra("path", cursor.getString(0));
                        }
                    }
                    startActivity(intent);
                    // Finishing takes the splash off the back stack, so Back from MainActivity
                    // does not return here.
                    finish();
                }
            }, 350);

        } else {
            // OPENED FROM LAUNCHER
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, splashDelay);
        }
    }
}
