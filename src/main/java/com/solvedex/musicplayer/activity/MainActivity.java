/*
 * Drives the player's main screen: a MainFragment tab host, or a detail fragment opened at launch,
 * sits in the content area under a sliding panel with a ticker clock, a circular seek bar, blurred
 * album art and an optional weather readout. onCreate binds views and listeners, counts launches
 * and seeds the clock. Once permissions pass, handleIntentAction installs the content and runs
 * prompts gated by the launch count. Track changes arrive through onMetaChanged, which restarts
 * progressUpdater, a 500 ms poll that reposts itself. Weather and city lookups run as AsyncTasks
 * that write into PlayHistoryCache and AppSettings, and most dialog methods first check the static
 * isResumed flag.
 */
package com.solvedex.musicplayer.activity;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gc.materialdesign.views.ProgressBarDeterminate;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mp3music.music.player.R;
import com.solvedex.musicplayer.AlarmReceiver;
import com.solvedex.musicplayer.CharacterMessages;
import com.solvedex.musicplayer.CityItem;
import com.solvedex.musicplayer.PlayHistoryCache;
import com.solvedex.musicplayer.RateDialogFragment;
import com.solvedex.musicplayer.cache.ImageCache;
import com.solvedex.musicplayer.detail.AlbumDetailFragment;
import com.solvedex.musicplayer.detail.ArtistDetailFragment;
import com.solvedex.musicplayer.detail.FolderDetailFragment;
import com.solvedex.musicplayer.detail.GenreDetailFragment;
import com.solvedex.musicplayer.detail.PlaylistDetailFragment;
import com.solvedex.musicplayer.fragment.MainFragment;
import com.solvedex.musicplayer.permission.PermissionCallback;
import com.solvedex.musicplayer.permission.PermissionHelper;
import com.solvedex.musicplayer.player.MusicPlayer;
import com.solvedex.musicplayer.settings.SettingsActivity;
import com.solvedex.musicplayer.util.AlbumArtUtils;
import com.solvedex.musicplayer.util.AppSettings;
import com.solvedex.musicplayer.util.ArtworkUtils;
import com.solvedex.musicplayer.util.ImageBlur;
import com.solvedex.musicplayer.util.ThemeColors;
import com.solvedex.musicplayer.widget.CircularSeekBar;
import com.solvedex.musicplayer.widget.PlayPauseDrawable;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.yarolegovich.lovelydialog.LovelyChoiceDialog;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;
import com.yarolegovich.lovelydialog.LovelyTextInputDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes three listener roles. Preference changes to the two theme color keys repaint the screen.
 * MainFragment.SlidingListener lets the tab host show or hide the sort action. The time picker
 * callback arms the sleep alarm.
 */
public class MainActivity extends BaseActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener, MainFragment.SlidingListener,
        TimePickerDialog.OnTimeSetListener {

    /**
     * Incremented by the play/pause fab, previous, next and compact play/pause taps. Being static,
     * it is shared by every instance and is not reset when the activity is recreated.
     */
    private static int clickCount;
    /**
     * Static latch for progressUpdater. It is set when the formatted position's leading character
     * is 1 to 6, so the play record runs once, and it is cleared again when that character is 0.
     */
    private static boolean hourNotified;
    /**
     * Package-visible static, set true in onResume and false in onPause. Most dialog methods
     * return early while it is false. Results that arrive while paused, such as Parse replies,
     * AsyncTask results and delayed handler runs, therefore show nothing.
     */
    static boolean isResumed;
    /**
     * Last digit pushed to each clock slot, indexed 0 to 4 as hour, minute tens, minute ones,
     * second tens and second ones. The setTimerDigit methods compare against it, so a ticker is
     * re-set only when its digit actually changes.
     */
    int[] clockDigits = new int[]{
            0, 0, 0, 0, 0};
    private RelativeLayout dragLayout;
    private RelativeLayout topLayout;
    private FragmentManager fragmentManager;
    private ImageView playPauseView, weatherIcon, backgroundImage;
    private TextView cityNameText, humidityText, temperatureText, weatherDescription, songTitle,
            songTitleMusicPlayer, artistTitleMusicPlayer;
    private TextView pressureText;
    private ProgressBarDeterminate progressBar;
    private SlidingUpPanelLayout slidingLayout;
    private LinearLayout slidingLinearLayout;
    private CircleImageView albumArtCircular;
    private ImageView albumArtBlurred;
    private CircularSeekBar seekBar;
    private PlayPauseDrawable playPauseDrawable;
    private MaterialIconView previousButton;
    private MaterialIconView nextButton;
    private MaterialIconView playlistButton;
    private MaterialIconView shuffleButton;
    private MaterialIconView repeatButton;
    private MaterialIconView infoButton;
    private MaterialIconView deleteButton;
    private MaterialIconView favButton;
    private CoordinatorLayout coordinatorLayout;
    private FloatingActionButton playPauseFab;
    private Context context;
    /**
     * Keeps updateBackgroundImage from reloading the backdrop through Glide on every resume. It is
     * reset when the background setting is off, so turning the setting back on loads the image
     * again.
     */
    private boolean backgroundLoaded = false;
    private TickerView timerDigit1, timerDigit2, timerDigit3, timerDigit4;
    /**
     * Armed by the first back press at the root screen and cleared by a 2000 ms handler. A back
     * press while it is armed finishes the activity.
     */
    private boolean exitPending = false;
    /**
     * The most recently opened instance of each detail type, replaced by every open call. Kept so
     * refreshFragments and notifyFragments can reach the detail lists without asking the fragment
     * manager.
     */
    private AlbumDetailFragment albumDetailFragment;
    private GenreDetailFragment genreDetailFragment;
    private FolderDetailFragment folderDetailFragment;
    private PlaylistDetailFragment playlistDetailFragment;

    private ArtistDetailFragment artistDetailFragment;
    /**
     * Launch counter from the launch_count preference, incremented in onCreate. handleIntentAction
     * uses it for the server message check (above 2), the name prompt (3 or below) and the message
     * prompt (exactly 4). onBackPressed reads it again for the rate dialog.
     */
    private long launchCount;
    /**
     * The tab host installed by handleIntentAction. It stays null when the launch opened an artist
     * or album detail instead, which is why the callers check it.
     */
    private MainFragment currentFragment;

    /**
     * Text last confirmed in the send-message dialog. It is kept so that saveCallback and
     * sendUserMessage can offer a retry with the same text after a failure.
     */
    private String pendingMessage = "";
    private boolean sharedFlag = false;

    /**
     * Captured in onPrepareOptionsMenu. It is null until the menu is first prepared, which is what
     * the try in setSortActionVisible covers.
     */
    private MenuItem sortMenuItem;
    /**
     * Action of the launching intent, stored in onCreate so the permission callbacks can replay
     * handleIntentAction after onCreate has returned.
     */
    private String intentAction;

    /**
     * Reads MusicPlayer.getPosition in milliseconds, moves both progress views, and spreads the
     * formatted time over the ticker slots. Each starter removes any pending copy from progressBar
     * before posting, so only one chain of ticks is queued.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            long pos = MusicPlayer.getPosition();
            progressBar.setProgress((int) pos);
            seekBar.setProgress((int) pos);
            // formatDuration is given whole seconds, so 185000 ms becomes 185. The branches below
            // read the result by length as m:ss (under 5 characters), mm:ss (5) or h:mm:ss
            // (longer), taking the digits on either side of the colons.
            String timerString = AlbumArtUtils.formatDuration(getApplicationContext(), pos / 1000);

            // Four characters, for example 3:05. Slot 1 shows a literal 0 and its cache entry is
            // zeroed, then 3, 0 and 5 go to slots 2, 3 and 4.
            if (timerString.length() < 5) {
                timerDigit1.setVisibility(View.VISIBLE);
                // TickerView.setText can throw IllegalStateException. The exception is logged and
                // the remaining digits are still written.
                try {
                    timerDigit1.setText("0");
                    clockDigits[1] = 0;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                setTimerDigit2((timerString.charAt(0) - '0'));
                setTimerDigit3((timerString.charAt(2) - '0'));
                setTimerDigit4((timerString.charAt(3) - '0'));
            } else if (timerString.length() == 5) {
                timerDigit1.setVisibility(View.VISIBLE);
                setTimerDigit1((timerString.charAt(0) - '0'));
                setTimerDigit2((timerString.charAt(1) - '0'));
                setTimerDigit3((timerString.charAt(3) - '0'));
                setTimerDigit4((timerString.charAt(4) - '0'));
            } else {
                setTimerDigit0((timerString.charAt(0) - '0'));
                setTimerDigit1((timerString.charAt(2) - '0'));
                setTimerDigit2((timerString.charAt(3) - '0'));
                setTimerDigit3((timerString.charAt(5) - '0'));
                setTimerDigit4((timerString.charAt(6) - '0'));
            }

            // A leading 0, as at 0:45 or in 0:59:59, re-arms the one-shot play record below.
            if (timerString.charAt(0) == '0')
                hourNotified = false;

            // When the leading character is 1 to 6, as at 1:00 in m:ss form or 15:00 in mm:ss
            // form, PlayHistoryCache.recordPlay(context, false) runs once and then waits until the
            // latch is re-armed.
            if (((timerString.charAt(0) == '1') || (timerString.charAt(0) == '2')
                    || (timerString.charAt(0) == '3')
                    || (timerString.charAt(0) == '4')
                    || (timerString.charAt(0) == '5')
                    || (timerString.charAt(0) == '6'))) {
                if (!hourNotified) {
                    hourNotified = true;
                    PlayHistoryCache.getInstance().recordPlay(context, false);
                }
            }
            // While playing, the next tick is posted 500 ms out after any pending copy is cleared.
            if (MusicPlayer.isPlaying()) {
                if (progressUpdater != null)
                    progressBar.removeCallbacks(progressUpdater);
                progressBar.postDelayed(progressUpdater, 500);
            } else {
                if (progressUpdater != null)
                    progressBar.removeCallbacks(progressUpdater);
                progressBar.postDelayed(progressUpdater, 500);
                // Here "this" is progressUpdater, so the tick posted just above is removed again.
                // Polling therefore stops while paused, until a play/pause tap, a seek, the
                // onCreate sync or onMetaChanged posts it anew.
                progressBar.removeCallbacks(this);
            }
        }
    };

    /**
     * Receives the outcome of every permission request this class makes (storage, network and wake
     * lock). After each result it re-runs the full check without the storage rationale. Only when
     * every group passes does it refresh the backdrop (on a grant) and replay the launch intent.
     */
    final PermissionCallback permissionListener = new PermissionCallback() {
        @Override
        public void onPermissionGranted() {
            // hasRequiredPermissions(false) may itself show the network or wake-lock dialog for
            // the next failing group, which chains the requests one group at a time.
            if (hasRequiredPermissions(false)) {
                updateBackgroundImage();
                handleIntentAction(intentAction);
            }
        }

        @Override
        public void onPermissionDenied() {
            // A denial still replays the intent if the groups already pass, because a group fails
            // only when both of its permissions are missing.
            if (hasRequiredPermissions(false)) {
                handleIntentAction(intentAction);
            }
        }
    };

    /**
     * Variant that checks with the storage rationale turned on. A grant refreshes only the
     * backdrop; a denial replays the launch intent when every group passes.
     */
    final PermissionCallback resumePermissionListener = new PermissionCallback() {
        @Override
        public void onPermissionGranted() {
            if (hasRequiredPermissions(true)) {
                updateBackgroundImage();
            }
        }

        @Override
        public void onPermissionDenied() {
            if (hasRequiredPermissions(true)) {
                handleIntentAction(intentAction);
            }
        }
    };

    /**
     * Completion handler for the Usermsg save started by sendUserMessage. Success sets devReply in
     * memory and in the dev_reply preference, so handleIntentAction later polls for a reply. Any
     * error offers a retry with pendingMessage.
     */
    protected SaveCallback saveCallback = new SaveCallback() {
        @Override
        public void done(ParseException e) {
            if (e == null) {
                // A save that completes while the activity is paused shows no dialog, but still
                // turns on the reply check.
                AppSettings.devReply = true;
                AppSettings.setBooleanPreference(context, "dev_reply", true);
                if (!isResumed) {
                    return;
                }

                new LovelyStandardDialog(context).setTopColor(
                        Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]))
                        .setButtonsColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]))
                        .setIcon(CharacterMessages.randomCharacterImage())
                        .setMessage(context.getString(R.string.str_character_msg_delivered))
                        .setPositiveButton(MainActivity.this.getString(R.string.str_ok),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                    }
                                }).show();
                AppSettings.devReply = true;
                AppSettings.setBooleanPreference(context, "dev_reply", true);
            } else {
                showSendFailedDialog(pendingMessage);
            }
        }
    };

    /**
     * Colors the favourite button from PlayHistoryCache.isFavorite for the current track.
     * updateTitles calls it on each track change that has a title and an artist.
     */
    private void refreshFavoriteIcon() {
        setFavoriteColor(PlayHistoryCache.getInstance().isFavorite(context));
    }

    /**
     * Shown by hasRequiredPermissions when neither WAKE_LOCK nor BROADCAST_STICKY is granted, with
     * no isResumed check. Its OK button starts requestWakeLockPermission, whose result reaches
     * permissionListener.
     */
    private void showWakeLockDialog() {
        new LovelyStandardDialog(context).setTopColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]))
                .setButtonsColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]))
                .setIcon(CharacterMessages.randomCharacterImage())
                .setMessage(CharacterMessages.getInstance().getOtherPermissionMessage(context))
                .setPositiveButton(R.string.str_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestWakeLockPermission();
                    }
                }).show();
    }

    /**
     * Requests one permission per call, WAKE_LOCK before BROADCAST_STICKY. The listener's re-check
     * shows the dialog again only while both are still missing.
     */
    private void requestWakeLockPermission() {
        if (!PermissionHelper.isGranted(Manifest.permission.WAKE_LOCK)) {
            PermissionHelper.requestPermission(this, Manifest.permission.WAKE_LOCK, permissionListener);
        } else if (!PermissionHelper.isGranted(Manifest.permission.BROADCAST_STICKY)) {
            PermissionHelper.requestPermission(this, Manifest.permission.BROADCAST_STICKY, permissionListener);
        }
    }

    /**
     * Same pattern as the wake-lock dialog for the network group, but with the primary-dark color
     * on the top bar. It does not check isResumed.
     */
    private void showNetworkPermissionDialog() {
        new LovelyStandardDialog(context)
                .setTopColor(Color.parseColor(ThemeColors.primaryDarkColors[ThemeColors.primaryIndex]))
                .setButtonsColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]))
                .setIcon(CharacterMessages.randomCharacterImage())
                .setMessage(CharacterMessages.getInstance().getInternetRequestMessage(context))
                .setPositiveButton(R.string.str_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestNetworkPermission();
                    }
                }).show();
    }

    /**
     * Called from WeatherTask.onPostExecute. It is skipped while paused, so a fetch that finishes
     * in the background leaves the old icon until the next fetch completes while resumed.
     */
    private void updateWeatherIcon() {
        if (!isResumed) {
            return;
        }
        weatherIcon.setImageDrawable(
                PlayHistoryCache.getInstance().getWeatherDrawable(context));
    }

    /**
     * ACCESS_NETWORK_STATE is asked for first; INTERNET is requested only once the former is
     * granted.
     */
    private void requestNetworkPermission() {
        if (!PermissionHelper.isGranted(Manifest.permission.ACCESS_NETWORK_STATE)) {
            PermissionHelper.requestPermission(this, Manifest.permission.ACCESS_NETWORK_STATE, permissionListener);
        } else if (!PermissionHelper.isGranted(Manifest.permission.INTERNET)) {
            PermissionHelper.requestPermission(this, Manifest.permission.INTERNET, permissionListener);
        }
    }

    /**
     * Long-press handler for the circular art. The art fades out over 1000 ms and the five weather
     * lines fade in, then a 6000 ms handler puts the art back.
     */
    private void showWeatherInfo() {
        fadeOut(albumArtCircular);
        // pressureText also carries the long-press hint and the status messages, so it is hidden
        // first; fadeIn below makes it visible again with the new text.
        pressureText.setVisibility(View.GONE);
        if (AppSettings.weatherInfo) {
            // weatherAvailable is true only when the last WeatherTask parsed a description. The cache
            // getters hold what WeatherTask stored under them: getTemperature is the temperature in
            // °F, getPressure the pressure, and getHumidity the humidity.
            if (PlayHistoryCache.weatherAvailable) {
                weatherDescription.setText(PlayHistoryCache.getInstance().getDescription());
                // For example, a cached 68.0 reads as 68.0°F / 20.00°C, because formatCelsius
                // computes (68 - 32) * 5 / 9 = 20.
                temperatureText.setText(getString(R.string.str_temparature)
                        + PlayHistoryCache.getInstance().getTemperature() + "°F / "
                        + formatCelsius(PlayHistoryCache.getInstance().getTemperature()) + "°C");
                pressureText.setText(getString(R.string.str_pressure)
                        + PlayHistoryCache.getInstance().getPressure() + " hpa");
                humidityText.setText(
                        getString(R.string.str_humidity) + PlayHistoryCache.getInstance().getHumidity()
                                + " %");
                cityNameText.setText(PlayHistoryCache.getInstance().getCityName());
            } else {
                // With no usable reading, weatherLoading tells a fetch still in flight apart from
                // one that finished without data.
                pressureText.setText(
                        PlayHistoryCache.weatherLoading ? R.string.str_weather_downloading
                                : R.string.str_network_error);
            }
        } else {
            // No city has been picked yet, so the pressure line asks for one instead.
            pressureText.setText(R.string.str_weather_city_not_select);
        }

        fadeIn(weatherDescription);
        fadeIn(temperatureText);
        fadeIn(pressureText);
        fadeIn(humidityText);
        fadeIn(cityNameText);

        // Records that the gesture has been used. onCreate shows the long-press hint only while
        // AppSettings.weatherShow is false.
        AppSettings.setBooleanPreference(context, "weather_show", true);
        // Each long-press posts its own hide, so after two quick presses the first timer hides the
        // lines early for the second.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideWeatherInfo();
            }
        }, 6000);
    }

    /**
     * Hides all five weather lines at once, without animation, while the art fades back in.
     */
    private void hideWeatherInfo() {
        fadeIn(albumArtCircular);
        weatherDescription.setVisibility(View.GONE);
        temperatureText.setVisibility(View.GONE);
        pressureText.setVisibility(View.GONE);
        humidityText.setVisibility(View.GONE);
        cityNameText.setVisibility(View.GONE);
    }

    /**
     * Asks before anything is removed. deleteSong runs only from the dialog's OK button.
     */
    private void confirmDeleteSong() {
        if (!isResumed) {
            return;
        }
        String deleteMessage = getString(R.string.str_delete_song_ask);
        new LovelyStandardDialog(context)
                .setTopColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]))
                .setButtonsColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]))
                .setIcon(CharacterMessages.randomCharacterImage()).setMessage(deleteMessage)
                .setPositiveButton(R.string.str_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteSong();
                    }
                }).show();
    }

    /**
     * Removes the current track from the queue, deletes its MediaStore row by path, refreshes the
     * detail lists and the now-playing background, then deletes the file and toasts the outcome.
     * The path is read once at the start and used for the MediaStore row and for the file.
     */
    private void deleteSong() {
        String path = MusicPlayer.getCurrentPath();
        File file = new File(path);
        MusicPlayer.removeTrack(MusicPlayer.getCurrentAudioId());
        try {
            // getContentUriForPath chooses the internal or external audio table from the path. The
            // delete then matches rows whose DATA column equals the path.
            Uri mediaStoreUri = MediaStore.Audio.Media.getContentUriForPath(path);
            context.getContentResolver()
                    .delete(mediaStoreUri, MediaStore.MediaColumns.DATA + "=?",
                            new String[]{path});
            refreshFragments();
            refreshNowPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }

        (file.delete() ? Toast.makeText(this, R.string.str_deleted, Toast.LENGTH_LONG)
                : Toast.makeText(this, R.string.str_delete_err, Toast.LENGTH_SHORT)).show();
    }

    /**
     * Builds a track info dialog. Title, album and artist come from the file's tag and stay empty
     * strings when the file or a field can't be read. Path and release date show N/A when empty.
     * The Edit button opens TagEditorSong.
     */
    private void showSongInfo() {
        if (!isResumed) {
            return;
        }
        String path = MusicPlayer.getCurrentPath();
        String artistName = "", albumName = "", titleName = "";
        File file = new File(path);
        Tag tag = null;
        try {
            // AudioFileIO.read throws for unreadable or unsupported files. tag then stays null and
            // all three fields stay empty.
            tag = AudioFileIO.read(file).getTag();
        } catch (Exception e) {
        }
        if (tag != null) {
            try {
                titleName = tag.getFirst(FieldKey.TITLE);
            } catch (Exception e) {
            }
        }
        if (tag != null) {
            try {
                albumName = tag.getFirst(FieldKey.ALBUM);
            } catch (Exception e) {
            }
        }
        if (tag != null) {
            try {
                artistName = tag.getFirst(FieldKey.ARTIST);
            } catch (Exception e) {
            }
        }

        String file_path = MusicPlayer.getCurrentPath();
        String file_path_new = valueOrNotAvailable(file_path);
        long album_id = MusicPlayer.getAlbumId();
        // The release date is looked up through MusicPlayer for the current album id, not read
        // from the file's tag.
        String released = MusicPlayer.getReleaseDate(context, album_id);
        String released_new = valueOrNotAvailable(released);
        String message =
                getString(R.string.str_track_name) + " : " + titleName + "\n\n" + getString(
                        R.string.str_artist_name) + " : " + artistName + "\n\n" + getString(
                        R.string.str_album_name) + " : " + albumName + "\n\n" + getString(
                        R.string.str_song_path) + " : " + file_path_new + "\n\n" + getString(
                        R.string.str_release_date) + " : " + released_new + "\n\n";

        new LovelyStandardDialog(context).setTopColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]))
                .setButtonsColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]))
                .setIcon(CharacterMessages.randomCharacterImage()).setMessage(message)
                .setPositiveButton(getString(R.string.str_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }).setNegativeButton(R.string.str_edit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTagEditor();
            }
        }).show();
    }

    /**
     * Starts TagEditorSong with no extras attached to the intent.
     */
    private void openTagEditor() {
        Intent intent = new Intent(this, TagEditorSong.class);
        startActivity(intent);
    }

    /**
     * Last step of the city setup chain (picker, thank-you, then welcome). It is not cancelable,
     * so it closes only through its button.
     */
    private void showWelcomeDialog() {
        if (!isResumed) {
            return;
        }
        new LovelyStandardDialog(context)
                .setTopColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]))
                .setButtonsColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]))
                .setIcon(CharacterMessages.randomCharacterImage())
                .setMessage(context.getString(R.string.str_character_welcome))
                .setPositiveButton(R.string.str_bye, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }).setCancelable(false).show();
    }

    /**
     * Chained from the name dialog. If no city is set yet, the city prompt opens 1000 ms after the
     * name is confirmed.
     */
    private void showCityPromptIfNeeded() {
        if (!AppSettings.weatherInfo) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showCityInput();
                }
            }, 1000);
        }
    }

    /**
     * Looks up this device's Usermsg record by AppSettings.uniqueId and shows devreply once
     * isreplied is set. Errors, including no record found, are ignored. handleIntentAction calls
     * it only while devReply is true, and showDeveloperReply clears that flag.
     */
    private void checkDeveloperReply() {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Usermsg");
        query.whereEqualTo("deviceId", AppSettings.uniqueId);
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject parseObject, ParseException e) {
                if (e == null) {
                    boolean isReplied = parseObject.getBoolean("isreplied");
                    if (isReplied) {
                        String replyMessage = parseObject.getString("devreply");
                        showDeveloperReply(replyMessage);
                    }
                }
            }
        });
    }

    /**
     * Shares a plain-text message that ends with this app's package name through an ACTION_SEND
     * chooser target. It records app_shared in memory and in preferences at the moment the intent
     * starts, not after sharing completes.
     */
    private void shareApp() {
        String appPackageName = getPackageName();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.str_share_msg_full) + appPackageName);
        shareIntent.setType("text/plain");
        startActivity(shareIntent);
        AppSettings.setBooleanPreference(this, "app_shared", true);
        AppSettings.appShared = true;
    }

    private void showUpdateDialog() {
        new LovelyStandardDialog(context)
                .setTopColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]))
                .setButtonsColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]))
                .setIcon(CharacterMessages.randomCharacterImage())
                .setMessage(context.getString(R.string.str_character_new_update))
                .setPositiveButton(getString(R.string.str_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent marketIntent = getPackageManager()
                                .getLaunchIntentForPackage("com.android.vending");
                        marketIntent.setComponent(new ComponentName("com.android.vending",
                                "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
                        marketIntent.setData(Uri.parse("market://details?id=com.mp3music.music.player"));
                        startActivity(marketIntent);
                    }
                }).show();
    }

    private void setupPlaceholderOne() {
    }

    /**
     * When AppSettings.backImage is set, shows the full-screen backdrop and loads
     * ArtworkUtils.getDefaultArtwork once per enable, center-cropped with a crossfade. Otherwise
     * it hides the backdrop and resets backgroundLoaded. Both paths end by asking MainFragment to
     * refresh its background.
     */
    private void updateBackgroundImage() {
        if (AppSettings.backImage) {
            backgroundImage.setVisibility(View.VISIBLE);
            if (!backgroundLoaded) {
                // DiskCacheStrategy.ALL keeps both the source and the transformed image on disk,
                // so a reload after a disable and enable can come from the cache.
                RequestOptions requestOptions =
                        new RequestOptions()
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(this).load(ArtworkUtils.getDefaultArtwork(this))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(requestOptions)
                        .into(backgroundImage);
            }
            backgroundLoaded = true;
        } else {
            backgroundImage.setVisibility(View.GONE);
            backgroundLoaded = false;
        }
        refreshNowPlaying();
    }

    /**
     * Failure path of loadAlbumArt. It decodes the default artwork to a 300x300 bitmap and sends
     * it to the circular view, the MainFragment header and the blur task, the same places a real
     * cover goes.
     */
    private void loadDefaultAlbumArt() {
        Glide.with(this)
                .asBitmap()
                .load(ArtworkUtils.getDefaultArtwork(this))
                .into(new SimpleTarget<Bitmap>(300, 300) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        try {
                            albumArtCircular.setImageBitmap(bitmap);
                            MainFragment.updateHeader(MusicPlayer.getSongTitle(), MusicPlayer.getArtistName(),
                                    bitmap, getApplicationContext());
                            applyBlur(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void setupPlaceholderTwo() {
    }

    /**
     * Repaints the themed views from ThemeColors' current indices. The accent color goes to the
     * seek bar, progress bar, clock digits and play fab; the primary and primary-dark colors go to
     * the panel, top bar and status bar. It finishes by forwarding to MainFragment.applyTheme.
     */
    private void applyThemeColors() {
        // The favourite tint is re-derived because it uses the accent color. isFavorite is asked
        // only once getFavorites returns non-null.
        if (PlayHistoryCache.getInstance().getFavorites() != null
                && PlayHistoryCache.getInstance().isFavorite(context)) {
            favButton.setColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]));
        } else {
            favButton.setColor(getResources().getColor(R.color.colorTextCaptionLight));
        }
        seekBar.setCircleProgressColor(
                Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]));
        seekBar.setPointerColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]));
        seekBar.setPointerHaloColor(
                Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]));
        seekBar.setCircleColor(Color.parseColor(ThemeColors.accentRippleColors[ThemeColors.accentIndex]));
        progressBar.setBackgroundColor(
                Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]));
        dragLayout.setBackgroundColor(
                Color.parseColor(ThemeColors.primaryDarkColors[ThemeColors.primaryIndex]));
        topLayout.setBackgroundColor(
                Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]));
        timerDigit1.setTextColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]));
        timerDigit2.setTextColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]));
        timerDigit3.setTextColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]));
        timerDigit4.setTextColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]));

        playPauseFab.setBackgroundTintList(ColorStateList.valueOf(
                Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex])));
        playPauseFab.setRippleColor(
                Color.parseColor(ThemeColors.accentRippleColors[ThemeColors.accentIndex]));

        // Window.setStatusBarColor exists only from API 21, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(
                    Color.parseColor(ThemeColors.primaryDarkColors[ThemeColors.primaryIndex]));
        }
        slidingLinearLayout.setBackgroundColor(
                Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]));

        if (currentFragment != null) {
            currentFragment.applyTheme();
        }
    }

    /**
     * Maps MusicPlayer's repeat mode to an icon. 0 gives REPEAT_OFF in caption grey; 2 gives
     * REPEAT and any other value gives REPEAT_ONCE, both in the accent color.
     */
    private void updateRepeatIcon() {
        if (MusicPlayer.getRepeatMode() == 0) {
            repeatButton.setIcon(MaterialDrawableBuilder.IconValue.REPEAT_OFF);
            repeatButton.setColorFilter(getResources().getColor(R.color.colorTextCaptionLight));
        } else if (MusicPlayer.getRepeatMode() == 2) {
            repeatButton.setIcon(MaterialDrawableBuilder.IconValue.REPEAT);
            repeatButton.setColorFilter(
                    Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]));
        } else {
            repeatButton.setIcon(MaterialDrawableBuilder.IconValue.REPEAT_ONCE);
            repeatButton.setColorFilter(
                    Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]));
        }
    }

    /**
     * Restarts the position poll 10 ms out after cancelling any pending tick. A track change
     * therefore redraws almost at once without queuing a second chain.
     */
    private void restartProgressUpdates() {
        if (progressUpdater != null) {
            progressBar.removeCallbacks(progressUpdater);
        }
        progressBar.postDelayed(progressUpdater, 10);
    }

    /**
     * Converts °F to °C with two decimals. For example, 50 gives (50 - 32) * 5 / 9 = 10 and
     * formats as 10.00. The #.00 pattern drops a lone zero before the point, so 32.9 gives .50.
     */
    private String formatCelsius(Double temperature) {
        DecimalFormat twoDForm = new DecimalFormat("#.00");
        double celsius = (temperature - 32) * 5 / 9;
        return twoDForm.format(celsius);
    }

    /**
     * Confirms the sleep timer. For example, 1 and 30 read as the stop message, then 1 followed by
     * the hour string and 30 followed by the minute string.
     */
    private void showSleepTimerSet(int hours, int mins) {
        if (!isResumed) {
            return;
        }
        String stop_msg = getString(R.string.str_stop_msg)
                + " " + hours + getString(R.string.str_hour)
                + " " + mins + getString(R.string.str_minute);
        new LovelyStandardDialog(context)
                .setTopColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]))
                .setButtonsColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]))
                .setIcon(CharacterMessages.randomCharacterImage()).setMessage(stop_msg)
                .setPositiveButton(getString(R.string.str_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }).show();
    }

    /**
     * Each call starts its own BlurTask, so when art changes quickly the task that finishes last
     * decides the blurred backdrop.
     */
    private void applyBlur(Bitmap image) {
        BlurTask task = new BlurTask(this);
        if (!task.isCancelled()) {
            task.execute(image);
        }
    }

    /**
     * Alpha fade from 1 to 0 over 1000 ms with acceleration. The view becomes GONE only when the
     * animation ends, so it keeps its layout space while it fades.
     */
    private void fadeOut(final View view) {
        AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(1000);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });

        view.startAnimation(fadeOut);
    }

    /**
     * Parses a city search reply. Each entry of the top-level list array yields a CityItem of id,
     * name and sys.country, in reply order. A missing key throws JSONException, which
     * CitySearchTask handles like a network failure. An empty array returns an empty list, which
     * leads to the no-city dialog.
     */
    public static List<CityItem> parseCityList(String json) throws JSONException {
        JSONArray locationArray = new JSONObject(json).getJSONArray("list");
        List<CityItem> cityList = new ArrayList<>();
        for (int i = 0; i < locationArray.length(); i++) {
            JSONObject city = locationArray.getJSONObject(i);
            String name = city.getString("name");
            String id = city.getString("id");
            String country = city.getJSONObject("sys").getString("country");
            cityList.add(new CityItem(id, name, country));
        }
        return cityList;
    }

    /**
     * Free-text prompt shown on the fourth launch; the filter accepts any input, including an
     * empty one. Confirming stores the text in pendingMessage before sending, so the retry dialogs
     * can reuse it.
     */
    private void showSendMessageDialog(Context context) {
        if (!isResumed) {
            return;
        }

        new LovelyTextInputDialog(context)
                .setTopColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]))
                .setMessage(context.getString(R.string.str_character_send_msg))
                .setIcon(CharacterMessages.randomCharacterImage())
                .setInputFilter("", new LovelyTextInputDialog.TextFilter() {
                    @Override
                    public boolean check(String mInput) {
                        return true;
                    }
                }).setConfirmButton(getString(R.string.str_ok), new LovelyTextInputDialog.OnTextInputConfirmListener() {
            @Override
            public void onTextInputConfirmed(String inputString) {
                pendingMessage = inputString;
                sendUserMessage(inputString);
            }
        }).setCancelable(true).show();
    }

    /**
     * Alpha fade from 0 to 1 over 1000 ms with acceleration; the view is set VISIBLE when the
     * animation ends.
     */
    private void fadeIn(final View view) {
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setDuration(1000);

        fadeIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }
        });

        view.startAnimation(fadeIn);
    }

    /**
     * Routes the launch intent. navigate_artist and navigate_album open that detail directly with
     * fromSearch true; any other action installs a new MainFragment as the base content. It then
     * runs the extras tied to the launch count: the server message check, the name prompt, the
     * fourth-launch message prompt and the reply check.
     */
    private void handleIntentAction(String action) {
        if (action != null && action.equals("navigate_artist")) {
            // The ids default to -1 when the intent carries no such extra.
            openArtistDetail(getIntent().getLongExtra("artistid", -1),
                    getIntent().getStringExtra("artistname"), true);
        } else if (action != null && action.equals("navigate_album")) {
            openAlbumDetail(getIntent().getLongExtra("albumid", -1), true);
        } else {
            // start_nowplaying and every other action build the same MainFragment.
            if (action != null && action.equals("start_nowplaying")) {
                currentFragment = new MainFragment();
            } else {
                currentFragment = new MainFragment();
            }
            // commitAllowingStateLoss lets the replace go through even after the activity state is
            // saved, for example when a permission callback replays this method.
            fragmentManager.beginTransaction().replace(R.id.main_content_layout, currentFragment).commitAllowingStateLoss();
        }

        // From the third launch on, saved_time is rewritten on every call. The four-hour gap is
        // therefore measured from the previous call, not from the last server check.
        if (launchCount > 2) {
            long loadTime = AppSettings.getLongPreference(this, "saved_time", 0);
            AppSettings.setLongPreference(this, "saved_time", System.currentTimeMillis());

            // Four hours is 14,400,000 ms. The first call only stores the time, because loadTime
            // is still 0. For example, calls at 09:00 and 14:00 on the same day do query, while
            // calls at 09:00 and 12:00 do not.
            if (loadTime != 0 && System.currentTimeMillis() - loadTime > (new Long(4 * 60 * 60 * 1000).longValue())) {
                ParseQuery<ParseObject> query = ParseQuery.getQuery("Message");
                query.getFirstInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, com.parse.ParseException exception) {
                        if (object != null) {
                            // A daily message is shown only when its dailymsgcount differs from
                            // the stored server_msg. The new count is then stored in memory and in
                            // preferences, so each message appears once.
                            if ((boolean) object.get("dailymsg")) {
                                if (object.getInt("dailymsgcount") != AppSettings.serverMessage) {
                                    CharacterMessages.getInstance().showCharacterDialog(object.getString("action"),
                                            context, "", object.getString("msg"), 0);
                                    AppSettings.serverMessage = object.getInt("dailymsgcount");
                                    AppSettings.saveIntPreference(context, "server_msg", object.getInt("dailymsgcount"));
                                }
                            }
                            // Checked whether or not a daily message was shown; a version above 14
                            // opens the update dialog.
                            int new_version = (Integer) object.get("version");
                            if (new_version > 14) {
                                showUpdateDialog();
                            }
                        }
                    }
                });

            }
        }

        // On the first three launches, if the name dialog isn't flagged yet, it opens 2000 ms
        // later. The user_name_dialouge preference is written at once, before the dialog appears,
        // not when a name is confirmed.
        if (launchCount <= 3) {
            if (!AppSettings.userNameDialog) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNameDialog(context);
                    }

                }, 2 * 1000);
                AppSettings.setBooleanPreference(context, "user_name_dialouge", true);
            }
        }

        // Fourth launch only. The message prompt is posted to the next main-loop turn, not run
        // inline.
        if (launchCount == 4) {
            new Handler().post(() -> showSendMessageDialog(context));
        }

        // devReply is set by saveCallback and cleared by showDeveloperReply. The Usermsg record is
        // polled only in between.
        if (AppSettings.devReply) {
            checkDeveloperReply();
        }
    }

    /**
     * Maps null and the empty string to N/A for the info dialog; any other string is returned
     * unchanged.
     */
    private String valueOrNotAvailable(String value) {
        if (value == null) {
            return "N/A";
        } else if (value.equals("")) {
            return "N/A";
        } else {
            return value;
        }
    }

    /**
     * Accent color for a favourite, caption grey otherwise.
     */
    private void setFavoriteColor(boolean isFav) {
        if (isFav) {
            favButton.setColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]));
        } else {
            favButton.setColor(getResources().getColor(R.color.colorTextCaptionLight));
        }
    }

    /**
     * Greets AppSettings.userName and shows the reply text with a share prompt; its button calls
     * shareApp. devReply is cleared only after the dialog is built. While paused, the early return
     * leaves the flag set, so the next handleIntentAction polls again.
     */
    private void showDeveloperReply(String devMessageStr) {
        if (!isResumed) {
            return;
        }

        String replyText =
                "" + getString(R.string.str_hi) + AppSettings.userName + "," + getString(
                        R.string.str_character_reply) + " : " + devMessageStr + getString(
                        R.string.str_please_share_this) + getString(R.string.str_character_share_end);
        new LovelyStandardDialog(context)
                .setTopColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]))
                .setButtonsColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]))
                .setIcon(CharacterMessages.randomCharacterImage()).setMessage(replyText)
                .setPositiveButton(R.string.str_facebook, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareApp();
                    }
                }).show();
        AppSettings.devReply = false;
        AppSettings.setBooleanPreference(context, "dev_reply", false);
    }

    /**
     * Checks three groups in order: storage, network, wake lock. A group fails only when both of
     * its permissions are missing. The first failing group shows its dialog and returns false.
     * With showRationale false, a storage failure shows nothing.
     */
    private boolean hasRequiredPermissions(boolean showRationale) {
        if (!PermissionHelper.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && !PermissionHelper.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            showStorageRationale(showRationale);
            return false;
        } else if (!PermissionHelper.isGranted(Manifest.permission.ACCESS_NETWORK_STATE)
                && !PermissionHelper.isGranted(Manifest.permission.INTERNET)) {
            showNetworkPermissionDialog();
            return false;
        } else if (!PermissionHelper.isGranted(Manifest.permission.WAKE_LOCK)
                && !PermissionHelper.isGranted(Manifest.permission.BROADCAST_STICKY)) {
            showWakeLockDialog();
            return false;
        }
        return true;
    }

    /**
     * Sends a message only when this device has no Usermsg record yet. A found record ends
     * silently; error code 101 creates a record holding the text; code 100 offers a retry. Other
     * error codes do nothing.
     */
    private void sendUserMessage(String inputMessage) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Usermsg");
        query.whereEqualTo("deviceId", AppSettings.uniqueId);
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, com.parse.ParseException e) {
                // A record for this device already exists
                if (e == null) {
                    return;
                }
                if (101 == e.getCode()) {
                    // A new record starts unreplied, with devreply set to reset and userNewMsg
                    // true. saveCallback reports the outcome of the save.
                    ParseObject parseObject = new ParseObject("Usermsg");
                    parseObject.put("isreplied", false);
                    parseObject.put("devreply", "reset");
                    parseObject.put("usermsg", inputMessage);
                    parseObject.put("userNewMsg", true);
                    parseObject.put("username", AppSettings.userName);
                    parseObject.put("deviceId", AppSettings.uniqueId);
                    parseObject.saveInBackground(saveCallback);
                } else if (100 == e.getCode()) {
                    // pendingMessage holds the same text here, since the confirm handler set it
                    // just before calling this method.
                    showSendFailedDialog(pendingMessage);
                }
            }
        });
    }

    /**
     * The storage rationale is shown only when showRationale is true. Its OK button requests the
     * permissions one at a time.
     */
    private void showStorageRationale(final boolean showRationale) {
        if (showRationale) {
            new LovelyStandardDialog(context)
                    .setTopColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]))
                    .setButtonsColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]))
                    .setIcon(CharacterMessages.randomCharacterImage()).setMessage(
                            CharacterMessages.getInstance().getReadWriteRequestMessage(context))
                    .setPositiveButton(R.string.str_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestStoragePermission(showRationale);
                        }
                    }).show();
        }
    }

    /**
     * Retry re-runs sendUserMessage with the text captured when this dialog was built; Cancel only
     * closes it.
     */
    private void showSendFailedDialog(final String pendingMessageFinal) {
        if (!isResumed) {
            return;
        }
        new LovelyStandardDialog(context)
                .setTopColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]))
                .setButtonsColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]))
                .setIcon(CharacterMessages.randomCharacterImage())
                .setMessage(context.getString(R.string.str_character_deliver_failed))
                .setPositiveButton(getString(R.string.str_retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendUserMessage(pendingMessageFinal);
                    }
                }).setNegativeButton(getString(R.string.str_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        }).show();
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE first, and READ_EXTERNAL_STORAGE only once write is granted.
     * Both results go to permissionListener.
     */
    private void requestStoragePermission(boolean showRationale) {
        if (!PermissionHelper.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionHelper.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionListener);
        } else if (!PermissionHelper.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            PermissionHelper.requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, permissionListener);
        }
    }

    /**
     * Paints the opposite of isFavorite as read before the click handler goes on to call
     * PlayHistoryCache.recordPlay(context, true).
     */
    private void toggleFavorite() {
        boolean isFav = PlayHistoryCache.getInstance().isFavorite(context);
        setFavoriteColor(!isFav);
    }

    /**
     * Adds the genre detail over the current content, without replacing it, using slide animations
     * and a back-stack entry. Back therefore pops it and reveals the screen underneath.
     */
    public void openGenreDetail(long genreId, String genreName) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        genreDetailFragment = GenreDetailFragment.newInstance(genreId, genreName);
        transaction.add(R.id.main_content_layout, genreDetailFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Same add-and-back-stack pattern as openGenreDetail; songCount is handed to the fragment
     * along with the id and name.
     */
    public void openPlaylistDetail(long playlistId, String playlistName, int songCount) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        playlistDetailFragment = PlaylistDetailFragment.newInstance(playlistId, playlistName, songCount);
        transaction.add(R.id.main_content_layout, playlistDetailFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * With fromSearch true the enter and exit animations are not set; handleIntentAction opens it
     * this way.
     */
    public void openArtistDetail(long artistId, String artistName, boolean fromSearch) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!fromSearch) {
            transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        }
        artistDetailFragment = ArtistDetailFragment.newInstance(artistId, artistName, fromSearch);
        transaction.add(R.id.main_content_layout, artistDetailFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Album counterpart of openArtistDetail. It goes through getSupportFragmentManager, the same
     * manager stored in fragmentManager.
     */
    public void openAlbumDetail(long albumId, boolean fromSearch) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!fromSearch) {
            transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        }
        albumDetailFragment = AlbumDetailFragment.newInstance(albumId, fromSearch);
        transaction.add(R.id.main_content_layout, albumDetailFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Name prompt that accepts any text, even empty. Confirming stores the name in
     * AppSettings.userName and the user_name preference, then chains to the city prompt. The
     * dialog is built on the context argument, while its message string comes from the activity.
     */
    public void showNameDialog(Context context) {
        if (!isResumed) {
            return;
        }

        new LovelyTextInputDialog(context)
                .setTopColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]))
                .setMessage(MainActivity.this.context.getString(R.string.str_character_askname))
                .setIcon(CharacterMessages.randomCharacterImage())
                .setInputFilter(R.string.str_ask_valid_name, new LovelyTextInputDialog.TextFilter() {
                    @Override
                    public boolean check(String mInput) {
                        return true;
                    }
                }).setConfirmButton(android.R.string.ok, new LovelyTextInputDialog.OnTextInputConfirmListener() {
            @Override
            public void onTextInputConfirmed(String inputString) {
                AppSettings.userName = inputString;
                AppSettings.setStringPreference(MainActivity.this.context, "user_name", inputString);
                showCityPromptIfNeeded();
            }
        }).setCancelable(true).show();
    }

    /**
     * Writes one digit as text, and the ticker animates from its previous text. An
     * IllegalStateException is logged rather than passed up.
     */
    public void setTickerValue(final TickerView tickerView, int nextValue) {
        try {
            tickerView.setText(Integer.toString(nextValue));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overload that also takes the previous digit; only nextValue is written.
     */
    public void setTickerValue(final TickerView tickerView, int oldValue, int nextValue) {
        try {
            tickerView.setText(Integer.toString(nextValue));
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sleep timer. The picked time is treated as a delay from now, not a clock time, and seconds
     * are ignored. For example, 1 h 30 min arms an elapsed-realtime wakeup alarm 5,400,000 ms
     * ahead that broadcasts to AlarmReceiver. The same request code and intent give an equal
     * PendingIntent, so setting a new time replaces the pending alarm.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hours, int minutes, int seconds) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(
                this, AlarmReceiver.class), 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        final int MILLI_TO_HOUR = 1000 * 60 * 60;
        final int MILLI_TO_MINUTES = 1000 * 60;
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                + ((hours * MILLI_TO_HOUR) + (minutes * MILLI_TO_MINUTES)), pendingIntent);
        showSleepTimerSet(hours, minutes);
    }

    /**
     * Shown when CitySearchTask got no list back, because of a non-200 status, an IO error or bad
     * JSON. Retry runs the same city name again.
     */
    public void showRetryCityError(String cityName) {
        if (!isResumed) {
            return;
        }

        new LovelyStandardDialog(context)
                .setTopColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]))
                .setButtonsColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]))
                .setIcon(CharacterMessages.randomCharacterImage())
                .setMessage(context.getString(
                        R.string.str_character_internet_error)).setPositiveButton(R.string.str_retry,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new CitySearchTask().execute(cityName);
                    }
                }).setNegativeButton(getString(R.string.str_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        }).show();
    }

    /**
     * Second step of sorting. After a field is picked it asks for ascending or descending, then
     * forwards the direction with the tab name and field index to sortSongs. Returning false
     * leaves the click unconsumed.
     */
    public void showSortPopup(String tabName, int sortBy) {
        View menuItemView = findViewById(R.id.action_sort);
        PopupMenu popup = new PopupMenu(context, menuItemView);
        MenuInflater menuInflater = popup.getMenuInflater();
        menuInflater.inflate(R.menu.menu_sort_type, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.action_asc) {
                    sortSongs(true, tabName, sortBy);
                } else if (itemId == R.id.action_desc) {
                    sortSongs(false, tabName, sortBy);
                }
                return false;
            }
        });
    }

    /**
     * Folder counterpart of the other detail openers; the folder is identified by its path, and
     * the name is passed alongside.
     */
    public void openFolderDetail(final String folderPath, final String folderName) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        folderDetailFragment = FolderDetailFragment.newInstance(folderPath, folderName);
        transaction.add(R.id.main_content_layout, folderDetailFragment);
        transaction.addToBackStack(null);
        if (null != folderDetailFragment) {
            transaction.commit();
        }
    }

    /**
     * Lists the found cities by name. Picking one stores the name and country in AppSettings and
     * in preferences, turns weather on, shows the thank-you dialog and starts a fetch. The
     * position indexes cityList directly, because the adapter was filled from it in the same
     * order.
     */
    public void showCityPicker(final List<CityItem> cityList) {
        if (!isResumed) {
            return;
        }

        List<String> cityNames = new ArrayList<>();
        for (int i = 0; i < cityList.size(); i++) {
            cityNames.add(cityList.get(i).getName());
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, cityNames);
        new LovelyChoiceDialog(this)
                .setTopColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]))
                .setIcon(CharacterMessages.randomCharacterImage())
                .setMessage(getString(R.string.str_select_your_city) + " : ")
                .setItems(adapter, new LovelyChoiceDialog.OnItemSelectedListener<String>() {

                    @Override
                    public void onItemSelected(int position, String item) {
                        AppSettings.weatherInfo = true;
                        AppSettings.weatherCountry = cityList.get(position).getCountry();
                        AppSettings.weatherLocation = cityList.get(position).getName();
                        AppSettings.setStringPreference(context, "weather_location",
                                cityList.get(position).getName());
                        AppSettings.setStringPreference(context, "weather_country",
                                cityList.get(position).getCountry());
                        AppSettings.setBooleanPreference(context, "weather_info", true);
                        showMessageDialog();
                        loadWeather();
                    }
                }).show();
    }

    /**
     * Finishes the activity only when the caller reports that it was opened from search.
     */
    public void finishIfFromSearch(boolean fromSearch) {
        if (fromSearch) {
            finish();
        }
    }

    /**
     * Passes the direction, tab and field index on to MainFragment.applySortOrder.
     */
    public void sortSongs(boolean ascending, String tabName, int sortBy) {
        currentFragment.applySortOrder(ascending, tabName, sortBy);
    }

    /**
     * Called by MainFragment through SlidingListener. The catch covers sortMenuItem still being
     * null before the menu is first prepared.
     */
    @Override
    public void setSortActionVisible(boolean visible) {
        try {
            if (visible) {
                (sortMenuItem).setVisible(true);
            } else {
                (sortMenuItem).setVisible(false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Track-change hook from BaseActivity. It unlocks the panel once a title exists and resizes
     * both progress views to the new duration. It then refreshes the titles, play/pause icon,
     * album art, position poll and detail lists.
     */
    @Override
    public void onMetaChanged() {
        super.onMetaChanged();

        if (MusicPlayer.getSongTitle() != null)
            slidingLayout.setEnabled(true);
        // The duration is in milliseconds, the same unit as the getPosition values the poll writes
        // into these views.
        progressBar.setMax((int) MusicPlayer.getDuration());
        seekBar.setMax((int) MusicPlayer.getDuration());

        // Update titles
        updateTitles();
        animatePlayPause();
        loadAlbumArt();
        restartProgressUpdates();
        notifyFragments();
    }

    /**
     * Only records the hour digit, because no ticker view is bound to slot 0.
     */
    public void setTimerDigit0(int nextValue) {
        if (nextValue != clockDigits[0]) {
            clockDigits[0] = nextValue;
        }
    }

    /**
     * The ticker is re-set only on a change. For example, going from 3:09 to 3:10 rewrites slots 3
     * and 4 and leaves slot 2, holding 3, alone.
     */
    public void setTimerDigit1(int nextValue) {
        if (nextValue != clockDigits[1]) {

            setTickerValue(timerDigit1, clockDigits[1], nextValue);
            clockDigits[1] = nextValue;
        }
    }

    public void setTimerDigit2(int nextValue) {
        if (nextValue != clockDigits[2]) {
            setTickerValue(timerDigit2, clockDigits[2], nextValue);
            clockDigits[2] = nextValue;
        }
    }

    public void setTimerDigit3(int nextValue) {
        if (nextValue != clockDigits[3]) {
            setTickerValue(timerDigit3, clockDigits[3], nextValue);
            clockDigits[3] = nextValue;
        }
    }

    public void setTimerDigit4(int nextValue) {
        if (nextValue != clockDigits[4]) {
            setTickerValue(timerDigit4, clockDigits[4], nextValue);
            clockDigits[4] = nextValue;
        }
    }

    /**
     * First step of sorting. It inflates the field menu for the active tab's name. Folder and
     * Playlist tabs get no items, and neither does a null currentFragment, so the popup then shows
     * empty. Each field id below maps to a tab name and field index for showSortPopup.
     */
    public void showSortMenu(int currentTabPosition) {
        View menuItemView = findViewById(R.id.action_sort);
        PopupMenu popup = new PopupMenu(context, menuItemView);
        MenuInflater menuInflater = popup.getMenuInflater();
        if (currentFragment != null) {
            switch (currentFragment.getTabName(currentTabPosition)) {
                case "Album":
                    menuInflater.inflate(R.menu.sort_album, popup.getMenu());
                    break;
                case "Songs":
                    menuInflater.inflate(R.menu.menu_song, popup.getMenu());
                    break;
                case "Artist":
                    menuInflater.inflate(R.menu.menu_artist, popup.getMenu());
                    break;
                case "Genre":
                    menuInflater.inflate(R.menu.menu_genre, popup.getMenu());
                    break;
                case "Folder":
                    break;
                case "Playlist":
                    break;
            }
        }
        popup.show();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                // Some ids cross tabs. action_artist_name and action_song_count sort the Album tab
                // at indices 1 and 2, and action_release_year sorts it at 3.
                if (itemId == R.id.action_album_name) {
                    showSortPopup("Album", 0);
                } else if (itemId == R.id.action_artist_album_count) {
                    showSortPopup("Artist", 2);
                } else if (itemId == R.id.action_artist_name) {
                    showSortPopup("Album", 1);
                } else if (itemId == R.id.action_artist_song_count) {
                    showSortPopup("Artist", 1);
                } else if (itemId == R.id.action_artists_name) {
                    showSortPopup("Artist", 0);
                } else if (itemId == R.id.action_song_album_name) {
                    showSortPopup("Songs", 1);
                } else if (itemId == R.id.action_song_artist_name) {
                    showSortPopup("Songs", 2);
                } else if (itemId == R.id.action_song_count) {
                    showSortPopup("Album", 2);
                } else if (itemId == R.id.action_song_date_added) {
                    showSortPopup("Songs", 5);
                } else if (itemId == R.id.action_song_duration) {
                    showSortPopup("Songs", 3);
                } else if (itemId == R.id.action_song_filename) {
                    showSortPopup("Songs", 6);
                } else if (itemId == R.id.action_song_name) {
                    showSortPopup("Songs", 0);
                } else if (itemId == R.id.action_song_year) {
                    showSortPopup("Songs", 4);
                } else if (itemId == R.id.action_genre_name) {
                    showSortPopup("Genre", 0);
                } else if (itemId == R.id.action_release_year) {
                    showSortPopup("Album", 3);
                }

                return false;
            }
        });
    }

    /**
     * weatherLoading also works as an in-flight flag. It is set when a fetch starts and cleared in
     * WeatherTask.onPostExecute, so only one fetch runs at a time. Nothing is fetched until a city
     * has been chosen.
     */
    public void loadWeather() {
        if (AppSettings.weatherInfo && !PlayHistoryCache.weatherLoading) {
            new WeatherTask().execute();
            PlayHistoryCache.weatherLoading = true;
        }
    }

    /**
     * First city prompt, opened after the name dialog. Any input is searched, and CitySearchTask
     * then chooses among the picker, the no-city dialog and the retry dialog.
     */
    public void showCityInput() {
        if (!isResumed) {
            return;
        }

        new LovelyTextInputDialog(context)
                .setTopColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]))
                .setTitle("")
                .setMessage(CharacterMessages.getInstance().getAskLocationMessage(context))
                .setIcon(CharacterMessages.randomCharacterImage())
                .setInputFilter(R.string.str_city_name_err, new LovelyTextInputDialog.TextFilter() {

                    @Override
                    public boolean check(String mInput) {
                        return true;
                    }
                })
                .setConfirmButton(getString(R.string.str_search), new LovelyTextInputDialog.OnTextInputConfirmListener() {
                    @Override
                    public void onTextInputConfirmed(String inputString) {
                        new CitySearchTask().execute(inputString);
                    }
                }).setCancelable(true).show();
    }

    /**
     * Thank-you step after a city is picked; OK leads on to the welcome dialog.
     */
    public void showMessageDialog() {
        if (!isResumed) {
            return;
        }
        new LovelyStandardDialog(context)
                .setTopColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]))
                .setButtonsColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]))
                .setIcon(CharacterMessages.randomCharacterImage())
                .setMessage(CharacterMessages.getInstance().getThankYouMessage(context))
                .setPositiveButton(getString(R.string.str_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showWelcomeDialog();
                    }
                }).show();
    }

    /**
     * Retry prompt after a search found no city. Unlike the first prompt, the input must match
     * \w+, one or more word characters. Paris passes, while New York, with its space, and an empty
     * string are rejected with str_not_valid.
     */
    public void showCityRetryDialog() {
        if (!isResumed) {
            return;
        }

        new LovelyTextInputDialog(context)
                .setTopColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]))
                .setTitle("")
                .setMessage(context.getString(R.string.str_character_weather_error))
                .setIcon(CharacterMessages.randomCharacterImage())
                .setInputFilter(R.string.str_not_valid, new LovelyTextInputDialog.TextFilter() {

                    @Override
                    public boolean check(String value) {
                        if (value.matches("\\w+")) {
                            return true;
                        }
                        return false;
                    }
                }).setConfirmButton(getString(R.string.str_search), new LovelyTextInputDialog.OnTextInputConfirmListener() {

            @Override
            public void onTextInputConfirmed(String value) {
                new CitySearchTask().execute(value);
            }
        }).setCancelable(true).show();
    }

    /**
     * Shown for an empty result list; Retry opens the stricter retry prompt.
     */
    public void showNoCityFound() {
        if (!isResumed) {
            return;
        }
        new LovelyStandardDialog(context)
                .setTopColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]))
                .setButtonsColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]))
                .setIcon(CharacterMessages.randomCharacterImage())
                .setMessage(context.getString(R.string.str_character_no_city_found))
                .setPositiveButton(getString(R.string.str_retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showCityRetryDialog();
                    }
                }).setNegativeButton(getString(R.string.str_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        }).show();
    }

    /**
     * Back is handled in priority order. An expanded panel is collapsed first. Otherwise the back
     * stack is popped at once, and a non-empty back stack, read before, counts as handled. Otherwise the
     * first press arms the exit and a second press within 2000 ms finishes.
     */
    @Override
    public void onBackPressed() {
        boolean popFragment = false;
        if ((slidingLayout != null) && (slidingLayout
                .getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            popFragment = true;
        }
        if (!popFragment) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() != 0) {
                popFragment = true;
            }
            // popBackStack is called even when the stack is empty, where it has no effect.
            // executePendingTransactions applies the pop immediately, not on a later frame.
            fm.popBackStack();
            fm.executePendingTransactions();
            if (!popFragment) {
                if (!exitPending) {
                    boolean showRate = false;
                    // Rate dialog path. Unless dontshowagain is set, it appears once launch_count
                    // is at least 2 and a day (86,400,000 ms) has passed since date_firstlaunch,
                    // which is stamped here the first time. When the dialog is shown it replaces
                    // the exit toast, but the exit is still armed.
                    if (!AppSettings.getBooleanPreference(this, "dontshowagain", false)) {
                        launchCount = AppSettings.getLongPreference(this, "launch_count", 0);
                        Long date_firstlaunch = AppSettings.getLongPreference(this, "date_firstlaunch", 0L);
                        if (date_firstlaunch == ((long) 0)) {
                            date_firstlaunch = (System.currentTimeMillis());
                            AppSettings.setLongPreference(this, "date_firstlaunch", date_firstlaunch);
                        }
                        // For example, with a first launch stamped at T, a root back press at T +
                        // 23 h shows the toast, while one at T + 25 h on launch 2 or later shows
                        // the rate dialog.
                        if (launchCount >= 2) {
                            if (System.currentTimeMillis() >= date_firstlaunch + 1000 * 60 * 60 * 24) {
                                RateDialogFragment.newInstance(true, Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]))
                                        .show(getSupportFragmentManager(), "");
                                showRate = true;
                            }
                        }
                    }
                    if (!showRate) {
                        Toast toast = Toast.makeText(this,
                                getResources().getString(R.string.str_back_exit),
                                Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    exitPending = true;
                    Handler h = new Handler();
                    Runnable r = new Runnable() {
                        public void run() {
                            exitPending = false;
                        }
                    };
                    h.postDelayed(r, 2000);
                } else {
                    // Second press within the 2000 ms window: the normal back handling runs, then
                    // finish without a transition animation.
                    super.onBackPressed();
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        }
    }

    /**
     * Builds the whole screen: theme colors, view lookups and listeners, panel behaviour, the
     * launch counter and the initial clock. It then posts a deferred sync at 900 ms and finally
     * handles the launch intent if permissions allow.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is this activity; the dialogs and preference calls throughout use it.
        context = this;
        setContentView(R.layout.activity_main);

        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(
                    Color.parseColor(ThemeColors.primaryDarkColors[ThemeColors.primaryIndex]));
        }
        topLayout = findViewById(R.id.top_rel_layout);
        fragmentManager = getSupportFragmentManager();

        dragLayout = findViewById(R.id.dragView);
        dragLayout.setBackgroundColor(
                Color.parseColor(ThemeColors.primaryDarkColors[ThemeColors.primaryIndex]));
        topLayout.setBackgroundColor(
                Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]));

        setupPlaceholderOne();
        // Captured here because permissionListener may need to replay it after onCreate has
        // returned.
        intentAction = getIntent().getAction();

        backgroundImage = findViewById(R.id.imageViewMain);
        // Multiplies the backdrop by grey 123, so each color channel keeps about 48 percent
        // (123/255) of its value.
        backgroundImage.setColorFilter(Color.rgb(123, 123, 123), android.graphics.PorterDuff.Mode.MULTIPLY);
        slidingLinearLayout = findViewById(R.id.linear_layout_sliding);
        songTitle = findViewById(R.id.song_title);
        progressBar = findViewById(R.id.progressDeterminate);
        slidingLayout = findViewById(R.id.sliding_layout);
        albumArtCircular = findViewById(R.id.album_art_circular);
        albumArtBlurred = findViewById(R.id.album_art_blurred);
        seekBar = findViewById(R.id.circular_seek_bar);
        coordinatorLayout = findViewById(R.id.music_player_view_coordinator);
        songTitleMusicPlayer = findViewById(R.id.song_title_musicplayer);
        artistTitleMusicPlayer = findViewById(R.id.artist_title_musicplayer);
        playPauseFab = findViewById(R.id.musicplayer_play_pause_view);
        playPauseDrawable = new PlayPauseDrawable();
        previousButton = findViewById(R.id.musicplayer_previous);
        nextButton = findViewById(R.id.musicplayer_next);
        shuffleButton = findViewById(R.id.musicplayer_shuffle);
        repeatButton = findViewById(R.id.musicplayer_repeat);
        playlistButton = findViewById(R.id.playlist);
        infoButton = findViewById(R.id.musicplayer_info);
        deleteButton = findViewById(R.id.musicplayer_delete);
        favButton = findViewById(R.id.musicplayer_fav);
        weatherDescription = findViewById(R.id.tv_description);
        temperatureText = findViewById(R.id.tv_temparature);
        pressureText = findViewById(R.id.tv_pressure);
        humidityText = findViewById(R.id.tv_humidity);
        cityNameText = findViewById(R.id.tv_cityname);
        weatherIcon = findViewById(R.id.icon_weather);

        // Until the weather gesture has been used once, pressureText shows the long-press hint.
        if (!AppSettings.weatherShow) {
            pressureText.setVisibility(View.VISIBLE);
            pressureText.setText(R.string.str_long_press_here);
        }

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDeleteSong();
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open detail lists are notified before the info dialog is built.
                notifyFragments();
                showSongInfo();
            }
        });

        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon flips from the state read before recordPlay(context, true) runs.
                toggleFavorite();
                PlayHistoryCache.getInstance().recordPlay(context, true);

            }
        });

        playPauseFab.setImageDrawable(playPauseDrawable);
        if (null != playPauseFab) {
            playPauseFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles at once, unlike the compact play/pause view, which waits 200 ms.
                    // When playback starts, both bars are resized and the poll restarts within 10
                    // ms. On a pause the poll stops at its next tick.
                    clickCount++;
                    MusicPlayer.togglePlayPause();
                    if (MusicPlayer.isPlaying()) {
                        progressBar.setMax((int) MusicPlayer.getDuration());
                        seekBar.setMax((int) MusicPlayer.getDuration());
                        if (progressUpdater != null)
                            progressBar.removeCallbacks(progressUpdater);
                        progressBar.postDelayed(progressUpdater, 10);
                    }
                }
            });
        }
        // The panel stays locked until a track has a title; onMetaChanged enables it.
        if (null == MusicPlayer.getSongTitle()) {
            slidingLayout.setEnabled(false);
        }
        // Both icons are redrawn after either toggle, not just the button's own.
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MusicPlayer.toggleShuffle();
                updateShuffleIcon();
                updateRepeatIcon();
            }
        });

        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MusicPlayer.cycleRepeatMode();
                updateRepeatIcon();
                updateShuffleIcon();
            }
        });

        timerDigit1 = findViewById(R.id.timelyView12);
        timerDigit2 = findViewById(R.id.timelyView13);
        timerDigit3 = findViewById(R.id.timelyView14);
        timerDigit4 = findViewById(R.id.timelyView15);
        // provideNumberList limits each ticker's animation to the digit characters.
        timerDigit1.setCharacterLists(TickerUtils.provideNumberList());
        timerDigit2.setCharacterLists(TickerUtils.provideNumberList());
        timerDigit3.setCharacterLists(TickerUtils.provideNumberList());
        timerDigit4.setCharacterLists(TickerUtils.provideNumberList());
        // The full player controls stay hidden while the panel is collapsed; onPanelSlide shows
        // them as soon as it moves.
        coordinatorLayout.setVisibility(View.GONE);
        applyThemeColors();
        setupPlaceholderTwo();
        int width, height;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;

        playPauseView = findViewById(R.id.play_pause_view);
        // Set the image
        if (MusicPlayer.isPlaying()) {
            playPauseView
                    .setBackground(getResources().getDrawable(R.drawable.ic_pause_white_36dp));
            // The drawable is moved to play only when it is checked, and to pause only when it is
            // not; animatePlayPause applies the same checks.
            if (playPauseDrawable.isChecked()) {
                playPauseDrawable.play();
            }
        } else {
            if (!playPauseDrawable.isChecked()) {
                playPauseDrawable.pause();
            }
            playPauseView
                    .setBackground(getResources().getDrawable(R.drawable.ic_play_arrow_white_24dp));
        }
        // Previous and next run on the player 200 ms after the tap; this handler itself changes no
        // view.
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickCount++;
                Handler handle2 = new Handler();
                Runnable r2 = new Runnable() {
                    @Override
                    public void run() {
                        MusicPlayer.playPrevious(getApplicationContext(), false);
                    }
                };
                handle2.postDelayed(r2, 200);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickCount++;
                Handler handle2 = new Handler();
                Runnable r2 = new Runnable() {
                    @Override
                    public void run() {
                        MusicPlayer.playNext();
                    }
                };
                handle2.postDelayed(r2, 200);
            }
        });
        playlistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent queueIntent = new Intent(getApplicationContext(), QueueActivity.class);
                startActivity(queueIntent);
            }
        });
        // Only user drags seek. Progress set by progressUpdater arrives with fromUser false and is
        // ignored. A value past getDuration is not sent to the player, but it still restarts the
        // poll, which moves the bar back to the real position.
        seekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnCircularSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(final CircularSeekBar seekBar, final int progress,
                                          boolean fromUser) {
                if (fromUser) {
                    if (progress <= MusicPlayer.getDuration()) {
                        MusicPlayer.seekTo(progress);
                        progressBar.setProgress(progress);
                    }
                    if (progressUpdater != null) {
                        progressBar.removeCallbacks(progressUpdater);
                    }
                    progressBar.postDelayed(progressUpdater, 10);
                }
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {
            }
        });
        // Compact play/pause in the collapsed bar. The toggle runs 200 ms after the tap; then, if
        // playing, the bars are resized and the poll restarted.
        playPauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickCount++;
                Handler handle = new Handler();
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        MusicPlayer.togglePlayPause();
                        if (MusicPlayer.isPlaying()) {
                            progressBar.setMax((int) MusicPlayer.getDuration());
                            seekBar.setMax((int) MusicPlayer.getDuration());

                            if (progressUpdater != null) {
                                progressBar.removeCallbacks(progressUpdater);
                            }

                            progressBar.postDelayed(progressUpdater, 10);
                        }
                    }
                };
                handle.postDelayed(r, 200);
            }
        });

        // Returning false leaves the long-press unconsumed.
        albumArtCircular.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                showWeatherInfo();
                return false;
            }
        });

        // A click only sets the activated state from whether a title exists; locking the panel is
        // done with setEnabled in onCreate and onMetaChanged.
        slidingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null == MusicPlayer.getSongTitle()) {
                    slidingLayout.setActivated(false);
                } else {
                    slidingLayout.setActivated(true);
                }
            }
        });

        // The slide offset runs from 0 (collapsed) to 1 (expanded) and is used directly as the
        // controls' alpha, for example 0.5 halfway up.
        slidingLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                if (slideOffset > 0.0f) {
                    coordinatorLayout.setVisibility(View.VISIBLE);
                    coordinatorLayout.setAlpha(slideOffset);
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState,
                          SlidingUpPanelLayout.PanelState newState) {
                // States are compared by name. While dragging or expanded, the compact play/pause
                // is disabled and the queue button enabled. Collapsed reverses both and hides the
                // controls again.
                if (newState.toString().equals("DRAGGING") || newState.toString()
                        .equals("EXPANDED")) {
                    playPauseDrawable.setVisible(false, false);
                    playPauseView.setEnabled(false);
                    playlistButton.setEnabled(true);
                }
                if (newState.toString().equals("COLLAPSED")) {
                    coordinatorLayout.setVisibility(View.GONE);
                    playPauseView.setEnabled(true);
                    playlistButton.setEnabled(false);

                }

            }
        });

        // Counted on every onCreate, so a recreation such as a rotation also adds one launch.
        launchCount = AppSettings.getLongPreference(this, "launch_count", 0);
        launchCount++;
        AppSettings.setLongPreference(this, "launch_count", launchCount);

        // Seeds the clock from the current position before the poll starts. clockDigits keeps its
        // initial zeros, so the first progressUpdater pass re-sets any non-zero digit, and in m:ss
        // form it shows slot 1 again.
        String timerString = AlbumArtUtils.formatDuration(this,
                MusicPlayer.getPosition() / 1000);
        if (timerString.length() < 5) {
            timerDigit1.setVisibility(View.GONE);
            setTickerValue(timerDigit2, (timerString.charAt(0) - '0'));
            setTickerValue(timerDigit3, (timerString.charAt(2) - '0'));
            setTickerValue(timerDigit4, (timerString.charAt(3) - '0'));
        } else if (timerString.length() == 5) {
            timerDigit1.setVisibility(View.VISIBLE);
            setTickerValue(timerDigit1, (timerString.charAt(0) - '0'));
            setTickerValue(timerDigit2, (timerString.charAt(1) - '0'));
            setTickerValue(timerDigit3, (timerString.charAt(3) - '0'));
            setTickerValue(timerDigit4, (timerString.charAt(4) - '0'));
        } else {
            // h:mm:ss form: the hour digit is not shown, and slots 1 to 4 take mm and ss, so
            // 1:02:03 shows 0, 2, 0, 3.
            setTickerValue(timerDigit1, (timerString.charAt(2) - '0'));
            setTickerValue(timerDigit2, (timerString.charAt(3) - '0'));
            setTickerValue(timerDigit3, (timerString.charAt(5) - '0'));
            setTickerValue(timerDigit4, (timerString.charAt(6) - '0'));
        }
        // After 900 ms the icons, both progress maxima, the poll and the album art are synced with
        // the player.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateShuffleIcon();
                updateRepeatIcon();
                progressBar.setMax((int) MusicPlayer.getDuration());
                seekBar.setMax((int) MusicPlayer.getDuration());
                if (progressUpdater != null) {
                    progressBar.removeCallbacks(progressUpdater);
                }
                progressBar.postDelayed(progressUpdater, 10);
                loadAlbumArt();
            }
        }, 900);

        // When AlbumArtUtils.usesRuntimePermissions() is false, the permission check is skipped and the
        // action runs at once. Otherwise it runs only when every group passes; after a failure,
        // permissionListener replays it on a grant.
        if (!AlbumArtUtils.usesRuntimePermissions() || hasRequiredPermissions(false)) {
            handleIntentAction(intentAction);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Search and Settings fall through to the shared startActivity; every other case returns
     * early. Unknown ids return true, which marks them as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent nextIntent;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_search:
                nextIntent = new Intent(this, SearchActivity.class);
                break;
            case R.id.action_shuffle:
                MusicPlayer.shuffleAll(this);
                return true;
            case R.id.action_settings:
                nextIntent = new Intent(this, SettingsActivity.class);
                break;
            case R.id.action_sort:
                // A detail screen opened at launch has no tabs to sort.
                if (currentFragment == null) return true;
                showSortMenu(currentFragment.getCurrentTabPosition());
                return true;
            case R.id.action_equalizer:
                try {
                    // The effects panel is given the player's audio session id so its controls act
                    // on that session. If no app handles the action, the exception is caught and a
                    // toast reports it.
                    Intent intent = new Intent(
                            AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                    intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, MusicPlayer.getAudioSessionId());
                    startActivityForResult(intent, 666);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.str_equalizer_not_found, Toast.LENGTH_SHORT).show();
                }
                return true;
            default:
                return true;
        }

        startActivity(nextIntent);
        return true;
    }

    /**
     * Clears isResumed so the dialog methods stop showing; overridePendingTransition(0, 0) drops
     * the transition animation.
     */
    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
        isResumed = false;
    }

    /**
     * Unregisters the preference listener that onResume registers when permissions pass.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Kept for setSortActionVisible, and made visible each time the menu is prepared.
        sortMenuItem = menu.findItem(R.id.action_sort);
        sortMenuItem.setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Restores the AppSettings statics and ArtworkUtils.position from the keys that
     * onSaveInstanceState wrote. The two key lists must stay in step; note that userNameDialog
     * travels under weather_name.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        ArtworkUtils.position = savedInstanceState.getInt("position");
        AppSettings.crashReportEnabled = savedInstanceState.getBoolean("crash_analytics");
        AppSettings.backImage = savedInstanceState.getBoolean("image_back");
        AppSettings.fabColorAlbum = savedInstanceState.getBoolean("fab_color");
        AppSettings.defaultTheme = savedInstanceState.getBoolean("use_image");
        AppSettings.devReply = savedInstanceState.getBoolean("dev_reply");
        AppSettings.appShared = savedInstanceState.getBoolean("app_shared");
        AppSettings.settingsStarted = savedInstanceState.getBoolean("settings_opened");
        AppSettings.weatherInfo = savedInstanceState.getBoolean("weather_info");
        AppSettings.weatherShow = savedInstanceState.getBoolean("weather_show");
        AppSettings.userNameDialog = savedInstanceState.getBoolean("weather_name");
        AppSettings.serverMessage = savedInstanceState.getInt("server_msg");
        AppSettings.userName = savedInstanceState.getString("user_name");
        AppSettings.uniqueId = savedInstanceState.getString("unique_id");
        AppSettings.weatherLocation = savedInstanceState.getString("weather_location");
        AppSettings.weatherCountry = savedInstanceState.getString("weather_country");
    }

    /**
     * Sets isResumed, lets sorted tabs take effect, and starts a weather fetch 3000 ms later. When
     * permissions pass, it listens for preference changes and refreshes the backdrop.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // After the tabs were sorted (SortTabsActivity) the pages follow here, before MainFragment
        // resumes: its fragment manager can't change pages while it is resuming them.
        if (currentFragment != null && SortTabsActivity.getTabsState(this) == 1) currentFragment.refreshAdapter();
        android.os.Handler h = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                loadWeather();
            }
        };
        h.postDelayed(r, 3000);

        // With hasRequiredPermissions(true), a missing storage group shows the rationale dialog
        // again on each resume until one of the two is granted.
        if (!AlbumArtUtils.usesRuntimePermissions() || hasRequiredPermissions(true)) {
            androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
            updateBackgroundImage();
        }
    }

    /**
     * Writes the AppSettings statics and ArtworkUtils.position into the bundle under the keys
     * onRestoreInstanceState reads.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("crash_analytics", AppSettings.crashReportEnabled);
        outState.putBoolean("image_back", AppSettings.backImage);
        outState.putBoolean("fab_color", AppSettings.fabColorAlbum);
        outState.putBoolean("use_image", AppSettings.defaultTheme);
        outState.putBoolean("dev_reply", AppSettings.devReply);
        outState.putBoolean("app_shared", AppSettings.appShared);
        outState.putBoolean("settings_opened", AppSettings.settingsStarted);
        outState.putBoolean("weather_info", AppSettings.weatherInfo);
        outState.putBoolean("weather_show", AppSettings.weatherShow);
        outState.putBoolean("weather_name", AppSettings.userNameDialog);
        outState.putInt("server_msg", AppSettings.serverMessage);
        outState.putString("user_name", AppSettings.userName);
        outState.putString("unique_id", AppSettings.uniqueId);
        outState.putString("weather_location", AppSettings.weatherLocation);
        outState.putString("weather_country", AppSettings.weatherCountry);
        outState.putInt("position", ArtworkUtils.position);
    }

    /**
     * Only the two theme color keys react; any other key changes nothing here.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (key.equals("secondary_color_position") || key.equals("primary_color_position")) {
            applyThemeColors();
            updateShuffleIcon();
            updateRepeatIcon();
            setupPlaceholderTwo();
        }
    }

    /**
     * Loads the current album's art at 300x300. On success it fills the circular view, the blurred
     * backdrop and the MainFragment header; on error it falls back to loadDefaultAlbumArt. All
     * exceptions are swallowed.
     */
    public void loadAlbumArt() {
        try {
            Uri uri = AlbumArtUtils.getAlbumArtUri(MusicPlayer.getAlbumId(), this);

            // DiskCacheStrategy.NONE skips the disk cache, so each track change decodes the art
            // from its source again.
            RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.musician_black).diskCacheStrategy(DiskCacheStrategy.NONE);
            Glide.with(getApplicationContext()).asBitmap().load(uri).apply(options)
                    .into(new SimpleTarget<Bitmap>(300, 300) {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                            try {
                                albumArtCircular.setImageBitmap(resource);
                                applyBlur(resource);
                                MainFragment.updateHeader(MusicPlayer.getSongTitle(),
                                        MusicPlayer.getArtistName(), resource, getApplicationContext());
                            } catch (Exception ex) {
                            }
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            try {
                                loadDefaultAlbumArt();
                            } catch (Exception e) {
                            }
                        }
                    });
        } catch (Exception ex) {
        }

    }

    /**
     * Shuffle mode 0 shows caption grey; any other mode uses the accent color.
     */
    public void updateShuffleIcon() {
        if (MusicPlayer.getShuffleMode() == 0) {
            shuffleButton.setColorFilter(getResources().getColor(R.color.colorTextCaptionLight));
        } else {
            shuffleButton.setColorFilter(
                    Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]));
        }
    }

    /**
     * After a delete, reloads the song lists of any opened folder, album, artist and genre
     * details; the playlist detail is not part of this reload.
     */
    public void refreshFragments() {
        if (folderDetailFragment != null) {
            folderDetailFragment.loadSongs();
        }
        if (albumDetailFragment != null) {
            albumDetailFragment.reloadSongs();
        }
        if (artistDetailFragment != null) {
            artistDetailFragment.reloadSongs();
        }
        if (genreDetailFragment != null) {
            genreDetailFragment.loadSongs();
        }
    }

    /**
     * Notifies each opened detail fragment, playlistDetailFragment included.
     */
    public void notifyFragments() {
        if (albumDetailFragment != null) {
            albumDetailFragment.refreshList();
        }
        if (artistDetailFragment != null) {
            artistDetailFragment.refreshList();
        }
        if (folderDetailFragment != null) {
            folderDetailFragment.refreshList();
        }
        if (genreDetailFragment != null) {
            genreDetailFragment.refreshList();
        }
        if (playlistDetailFragment != null) {
            playlistDetailFragment.refreshList();
        }
    }

    /**
     * Asks MainFragment to refresh its background. Nothing happens while currentFragment is null,
     * that is, when a launch-time detail stands alone.
     */
    public void refreshNowPlaying() {
        if (currentFragment != null) {
            currentFragment.updateBackground();
        }
    }

    /**
     * Cross-fades the compact button. When the fade-out ends, the icon swaps to pause or play by
     * the current state and fades back in.
     */
    public void animatePlayPause() {
        final Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.activity_fade_out);
        final Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.activity_fade_in);
        if (MusicPlayer.isPlaying()) {
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    playPauseView.setBackground(getResources()
                            .getDrawable(R.drawable.ic_pause_white_36dp));
                    playPauseView.startAnimation(fadeIn);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }

            });

            playPauseView.startAnimation(fadeOut);
            if (playPauseDrawable.isChecked()) {
                playPauseDrawable.play();
            }
        } else {
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    playPauseView.setBackground(getResources()
                            .getDrawable(R.drawable.ic_play_arrow_white_24dp));
                    playPauseView.startAnimation(fadeIn);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }

            });
            playPauseView.startAnimation(fadeOut);
            if (!playPauseDrawable.isChecked()) {
                playPauseDrawable.pause();
            }
        }
    }

    /**
     * Updates the mini bar and panel titles and the favourite icon. Unless both title and artist
     * are known, nothing changes and the old text stays.
     */
    public void updateTitles() {
        String title = MusicPlayer.getSongTitle();
        String artist = MusicPlayer.getArtistName();

        if (title != null && artist != null) {
            songTitle.setText(title);
            songTitleMusicPlayer.setText(title);
            artistTitleMusicPlayer.setText(artist);

            refreshFavoriteIcon();
        }
    }

    /**
     * Fetches current weather for AppSettings.weatherLocation and weatherCountry in imperial
     * units, so the temperature arrives in °F. The URL is built when the task object is created,
     * from the settings at that moment.
     */
    private class WeatherTask extends AsyncTask<Void, Void, JSONObject> {
        String url =
                CharacterMessages.weatherServer + "data/2.5/weather?q=" + AppSettings.weatherLocation + ","
                        + AppSettings.weatherCountry + "&APPID=YOUR_OPENWEATHERMAP_APP_ID&units=imperial";

        /**
         * Returns the parsed reply only for HTTP 200; other statuses, IO errors and malformed JSON
         * all return null.
         */
        @Override
        protected JSONObject doInBackground(Void... arg0) {
            JSONObject jObj = null;
            try {
                URL urlToRequest = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) urlToRequest.openConnection();
                int statusCode = urlConnection.getResponseCode();
                if (statusCode == 200) {
                    InputStream it = new BufferedInputStream(urlConnection.getInputStream());
                    InputStreamReader read = new InputStreamReader(it);
                    BufferedReader buff = new BufferedReader(read);
                    StringBuilder dta = new StringBuilder();
                    String chunks;
                    while ((chunks = buff.readLine()) != null) {
                        dta.append(chunks);
                    }

                    jObj = new JSONObject(dta.toString());
                }
                urlConnection.disconnect();
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return jObj;
        }

        /**
         * Runs on the main thread. It copies the first weather entry and the main block into
         * PlayHistoryCache, updates the icon, sets weatherAvailable and clears weatherLoading.
         */
        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            String weatherCode = null;
            String description = null;
            Double temperature = 0.0;
            Double pressure = 0.0;
            Double humidity = 0.0;
            String cityName = null;
            String icon = null;
            if (json != null) {
                try {
                    // All fields are read before any setter runs, so a JSONException leaves the
                    // cached values unchanged.
                    JSONArray jsonArray = json.getJSONArray("weather");
                    weatherCode = jsonArray.getJSONObject(0).getString("id");
                    description = jsonArray.getJSONObject(0).getString("description");
                    temperature = json.getJSONObject("main").getDouble("temp");
                    pressure = json.getJSONObject("main").getDouble("pressure");
                    humidity = json.getJSONObject("main").getDouble("humidity");
                    cityName = json.getString("name");
                    icon = jsonArray.getJSONObject(0).getString("icon");
                    PlayHistoryCache.getInstance().setWeatherCode(weatherCode);
                    PlayHistoryCache.getInstance().setDescription(description);
                    PlayHistoryCache.getInstance().setTemperature(temperature);
                    PlayHistoryCache.getInstance().setPressure(pressure);
                    PlayHistoryCache.getInstance().setHumidity(humidity);
                    PlayHistoryCache.getInstance().setCityName(cityName);
                    PlayHistoryCache.getInstance().setIcon(icon);
                    updateWeatherIcon();
                } catch (JSONException e) {
                }
            }
            // weatherAvailable depends only on whether a description was read.
            if (description == null) {
                PlayHistoryCache.getInstance().setWeatherAvailable(false);
            } else {
                PlayHistoryCache.getInstance().setWeatherAvailable(true);
            }
            // Cleared last, on every outcome, so that loadWeather can start the next fetch.
            PlayHistoryCache.weatherLoading = false;
        }
    }

    /**
     * Searches for cities matching the typed name through CharacterMessages.buildWeatherUrl, with
     * 3000 ms connect and read timeouts. A parsed list goes to the picker and an empty one to the
     * no-city dialog. null, from a non-200 status, IO or JSON error, goes to the retry dialog with
     * the same name.
     */
    private class CitySearchTask extends AsyncTask<String, Void, List<CityItem>> {

        String cityName;

        @Override
        protected List<CityItem> doInBackground(String... arg0) {
            // Stored so that onPostExecute can hand the same name to the retry dialog.
            cityName = arg0[0];
            List<CityItem> cities = null;

            try {
                String url = CharacterMessages.buildWeatherUrl(arg0[0]);
                URL urlToRequest = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) urlToRequest.openConnection();
                urlConnection.setConnectTimeout(3000);
                urlConnection.setReadTimeout(3000);
                int statusCode = urlConnection.getResponseCode();
                if (statusCode == 200) {
                    InputStream it = new BufferedInputStream(urlConnection.getInputStream());
                    InputStreamReader read = new InputStreamReader(it);
                    BufferedReader buff = new BufferedReader(read);
                    StringBuilder dta = new StringBuilder();
                    String chunks;
                    while ((chunks = buff.readLine()) != null) {
                        dta.append(chunks);
                    }
                    cities = parseCityList(dta.toString());
                }
                urlConnection.disconnect();
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return cities;
        }

        @Override
        protected void onPostExecute(List<CityItem> cities) {
            super.onPostExecute(cities);
            if (cities != null) {
                if (cities.size() == 0) {
                    showNoCityFound();
                } else {
                    showCityPicker(cities);
                }
            } else {
                showRetryCityError(cityName);
            }

        }
    }

    /**
     * Blurs one bitmap off the main thread through ImageBlur.blur with factor 1 and puts the
     * result on the blurred backdrop. A failed blur yields null, which clears that view.
     */
    private class BlurTask extends AsyncTask<Bitmap, Void, Bitmap> {

        private ImageCache imageCache;
        private Context context;
        private boolean loaded;

        BlurTask(Context ctx) {
            context = ctx;
            imageCache = new ImageCache(context);
            loaded = false;
        }

        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            Bitmap blurredBitmap = null;
            try {
                blurredBitmap = ImageBlur.blur(bitmaps[0],
                        MainActivity.this.getApplicationContext(), 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return blurredBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap blurred) {
            super.onPostExecute(blurred);
            MainActivity.this.albumArtBlurred.setImageBitmap(blurred);
        }

    }
}
