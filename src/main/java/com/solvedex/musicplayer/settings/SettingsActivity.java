/*
 * Hosts the settings screen: a toolbar tinted with the primary theme color, and a new
 * SettingsFragment placed in the body layout. On the first visit ever, tracked by
 * AppSettings.settingsStarted and a saved boolean preference, a welcome dialog is scheduled two
 * seconds later. The activity registers itself as the fragment's dismiss listener, which clears
 * PlayHistoryCache.weatherLoading. The home button finishes the activity, and pausing turns off
 * the exit transition.
 */
package com.solvedex.musicplayer.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.yarolegovich.lovelydialog.LovelyStandardDialog;
import com.mp3music.music.player.R;
import com.solvedex.musicplayer.CharacterMessages;
import com.solvedex.musicplayer.PlayHistoryCache;
import com.solvedex.musicplayer.activity.SettingsFragment;
import com.solvedex.musicplayer.util.AppSettings;
import com.solvedex.musicplayer.util.ThemeColors;

public class SettingsActivity extends AppCompatActivity implements OnDismissListener {

    private SettingsFragment bodyFragment;

    private void showWelcomeDialog() {
        // The header uses the primary color and the buttons the accent, both read when the dialog
        // is built; the OK handler is empty, so pressing it has no action of its own.
        new LovelyStandardDialog(this)
                .setTopColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]))
                .setButtonsColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]))
                .setIcon(CharacterMessages.randomCharacterImage())
                .setMessage(CharacterMessages.getInstance().getSettingsMessage(SettingsActivity.this))
                .setPositiveButton(getString(R.string.str_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();
    }

    @Override
    public void onDismiss() {
        PlayHistoryCache.weatherLoading = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The flag is set in memory and saved right after the post, so later onCreate calls, in
        // this process or a new one, skip the welcome dialog.
        if (AppSettings.settingsStarted == false) {
            // A no-argument Handler binds to the calling thread's looper, here the main thread, so
            // the delayed run happens there after 2000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Not on a screen already left.
                    if (isFinishing()) return;
                    showWelcomeDialog();
                }
            }, 2000);

            AppSettings.settingsStarted = true;
            AppSettings.setBooleanPreference(this, "settings_started", true);
        }

        Toolbar toolbar = findViewById(R.id.toolbar_settings);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]));
        getSupportActionBar().setTitle(R.string.str_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        bodyFragment = new SettingsFragment();
        bodyFragment.setOnDismissListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.bodylayout, bodyFragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }
}
