/*
 * Edits the tags of the song the player has open and writes them back to the file and to
 * MediaStore. onCreate binds the views and themes the bar. It then calls populateFields, which
 * reads the file at the player's current path with jaudiotagger and fills ten inputs, and
 * captureOriginalValues, which takes a snapshot of those inputs. The save button runs saveTags,
 * which sets only the fields that differ from that snapshot, commits the file and passes all ten
 * values to updateMediaStore. The snapshot strings are the state shared by loading and saving, so
 * the capture has to come after the fill and before any save.
 */
package com.solvedex.musicplayer.activity;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mp3music.music.player.R;
import com.solvedex.musicplayer.player.MusicPlayer;
import com.solvedex.musicplayer.util.ArtworkUtils;
import com.solvedex.musicplayer.util.ThemeColors;

import java.io.File;

import org.jaudiotagger.tag.Tag;

public class TagEditorSong extends AppCompatActivity {
    /**
     * Column order matters: updateMediaStore reads the id of the matched genre with getLong(1),
     * which is _ID in this array.
     */
    private static String[] PROJECTION = {MediaStore.Audio.Genres.NAME, MediaStore.Audio.Genres._ID};
    /**
     * Snapshot of the ten inputs taken right after loading. saveTags compares each input with its
     * own entry to decide whether to touch that tag field.
     */
    private String originalTitle, originalAlbum, originalArtist, originalAlbumArtist, originalComment, originalCountry,
            originalLanguage, originalYear, originalTrack, originalGenre;
    private Toolbar toolbar;
    private AutoCompleteTextView albumInput;
    private AutoCompleteTextView artistInput;
    private AutoCompleteTextView albumArtistInput;
    private AutoCompleteTextView countryInput;
    private AutoCompleteTextView languageInput;
    private AutoCompleteTextView yearInput;
    private AutoCompleteTextView trackInput;
    private AutoCompleteTextView genreInput;
    private EditText titleInput;
    private EditText commentInput;
    private ImageView artworkView;
    private FloatingActionButton saveButton;

    public TagEditorSong() {
    }

    /**
     * Reads whatever the inputs hold when called, so it only matches the file when it runs right
     * after populateFields. A later call would make saveTags treat any edits made before it as
     * unchanged.
     */
    private void captureOriginalValues() {
        originalAlbum = albumInput.getText().toString();
        originalArtist = artistInput.getText().toString();
        originalAlbumArtist = albumArtistInput.getText().toString();
        originalCountry = countryInput.getText().toString();
        originalLanguage = languageInput.getText().toString();
        originalYear = yearInput.getText().toString();
        originalTrack = trackInput.getText().toString();
        originalGenre = genreInput.getText().toString();
        originalTitle = titleInput.getText().toString();
        originalComment = commentInput.getText().toString();
    }

    /**
     * Each field is written on its own, and a failure shows a toast naming only that field while
     * the rest carry on. After the tag writes, all ten values go to MediaStore whether or not they
     * changed, and the activity closes.
     * When the file itself cannot be saved, a toast says so, MediaStore is left as it was and the
     * editor stays open.
     */
    private void saveTags() {
        // The path is asked from the player at save time, the same source populateFields read
        // from, so the write goes to whichever song is current now.
        String sourcePath = MusicPlayer.getCurrentPath();

        File f = new File(sourcePath);
        String changedTitle;
        org.jaudiotagger.audio.AudioFile file = null;
        // If reading fails, the exception is dropped and file stays null. audioTag then stays null
        // too, so each changed field's setField throws into its own catch, and commit throws into
        // the retry toast below.
        try {
            file = org.jaudiotagger.audio.AudioFileIO.read(f);
        } catch (Exception e) {
        }

        Tag audioTag = null;
        try {
            audioTag = file.getTag();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unlike the other fields, the album comparison sits inside the try, so an exception while
        // comparing also ends in the album toast.
        try {
            if (!originalAlbum.equals(albumInput.getText().toString())) {
                audioTag.setField(org.jaudiotagger.tag.FieldKey.ALBUM, albumInput.getText().toString());
            }
        } catch (Exception e) {
            Toast.makeText(TagEditorSong.this, getResources().getString(R.string.str_album_name) + " " + getResources().getString(R.string.str_cannot_save) + " " + getResources().getString(R.string.str_for_this_song), Toast.LENGTH_SHORT).show();
        }

        // The title is kept in changedTitle. For example, original "Intro" against input "Intro
        // (Live)" differs, so only TITLE is set, and the same text later becomes fieldValues[0].
        changedTitle = titleInput.getText().toString();
        if (!originalTitle.equals(changedTitle)) {
            try {
                audioTag.setField(org.jaudiotagger.tag.FieldKey.TITLE, changedTitle);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(TagEditorSong.this, getResources().getString(R.string.str_song_name) + " " + getResources().getString(R.string.str_cannot_save) + " " + getResources().getString(R.string.str_for_this_song), Toast.LENGTH_SHORT).show();
            }
        }

        if (!originalArtist.equals(artistInput.getText().toString())) {
            try {
                audioTag.setField(org.jaudiotagger.tag.FieldKey.ARTIST, artistInput.getText().toString());
            } catch (Exception e) {
                Toast.makeText(TagEditorSong.this, getResources().getString(R.string.str_artist_name) + " " + getResources().getString(R.string.str_cannot_save) + " " + getResources().getString(R.string.str_for_this_song), Toast.LENGTH_SHORT).show();
            }
        }

        if (!originalAlbumArtist.equals(albumArtistInput.getText().toString())) {
            try {
                audioTag.setField(org.jaudiotagger.tag.FieldKey.ALBUM_ARTIST, albumArtistInput.getText().toString());
            } catch (Exception e) {
                Toast.makeText(TagEditorSong.this, getResources().getString(R.string.str_album_artist_name) + " " + getResources().getString(R.string.str_cannot_save) + " " + getResources().getString(R.string.str_for_this_song), Toast.LENGTH_SHORT).show();
            }
        }

        if (!originalComment.equals(commentInput.getText().toString())) {
            try {
                audioTag.setField(org.jaudiotagger.tag.FieldKey.COMMENT, commentInput.getText().toString());
            } catch (Exception e) {
                Toast.makeText(TagEditorSong.this, getResources().getString(R.string.str_comment) + " " + getResources().getString(R.string.str_cannot_save) + " " + getResources().getString(R.string.str_for_this_song), Toast.LENGTH_SHORT).show();
            }
        }

        if (!originalCountry.equals(countryInput.getText().toString())) {
            try {
                audioTag.setField(org.jaudiotagger.tag.FieldKey.COUNTRY, countryInput.getText().toString());
            } catch (Exception e) {
                Toast.makeText(TagEditorSong.this, getResources().getString(R.string.str_country) + " " + getResources().getString(R.string.str_cannot_save) + " " + getResources().getString(R.string.str_for_this_song), Toast.LENGTH_SHORT).show();
            }
        }

        if (!originalLanguage.equals(languageInput.getText().toString())) {
            try {
                audioTag.setField(org.jaudiotagger.tag.FieldKey.LANGUAGE, languageInput.getText().toString());
            } catch (Exception e) {
                Toast.makeText(TagEditorSong.this, getResources().getString(R.string.str_language) + " " + getResources().getString(R.string.str_cannot_save) + " " + getResources().getString(R.string.str_for_this_song), Toast.LENGTH_SHORT).show();
            }
        }

        if (!originalYear.equals(yearInput.getText().toString())) {
            try {
                audioTag.setField(org.jaudiotagger.tag.FieldKey.YEAR, yearInput.getText().toString());
            } catch (Exception e) {
                Toast.makeText(TagEditorSong.this, getResources().getString(R.string.str_year) + " " + getResources().getString(R.string.str_cannot_save) + " " + getResources().getString(R.string.str_for_this_song), Toast.LENGTH_SHORT).show();
            }
        }

        // Year and track are passed as raw text. If setField rejects the value, only that field's
        // toast shows and the other fields are still written.
        if (!originalTrack.equals(trackInput.getText().toString())) {
            try {
                audioTag.setField(org.jaudiotagger.tag.FieldKey.TRACK, trackInput.getText().toString());
            } catch (Exception e) {
                Toast.makeText(TagEditorSong.this, getResources().getString(R.string.str_track_number) + " " + getResources().getString(R.string.str_cannot_save) + " " + getResources().getString(R.string.str_for_this_song), Toast.LENGTH_SHORT).show();
            }
        }

        if (!originalGenre.equals(genreInput.getText().toString())) {
            try {
                audioTag.setField(org.jaudiotagger.tag.FieldKey.GENRE, genreInput.getText().toString());
            } catch (Exception e) {
                Toast.makeText(TagEditorSong.this, getResources().getString(R.string.str_genre_name) + " " + getResources().getString(R.string.str_cannot_save) + " " + getResources().getString(R.string.str_for_this_song), Toast.LENGTH_SHORT).show();
            }
        }

        // The setField calls above only change the tag in memory, and nothing reaches the file
        // until commit. On failure the method returns before MediaStore is touched and before
        // finish.
        try {
            file.commit();
        } catch (Exception e) {
            Toast.makeText(TagEditorSong.this, R.string.str_please_try_again, Toast.LENGTH_LONG).show();
            return;
        }

        // This order is the index contract with updateMediaStore: 0 title, 1 album, 2 artist, 3
        // album artist, 4 comment, 5 country, 6 language, 7 year, 8 track, 9 genre.
        String[] fieldValues = new String[]{titleInput.getText().toString(), albumInput.getText().toString(),
                artistInput.getText().toString(), albumArtistInput.getText().toString(),
                commentInput.getText().toString(), countryInput.getText().toString(),
                languageInput.getText().toString(), yearInput.getText().toString(),
                trackInput.getText().toString(), genreInput.getText().toString()};

        // The song id comes from the player, like the path above. finish runs even if the
        // MediaStore update fails, because updateMediaStore catches its own exceptions.
        updateMediaStore(TagEditorSong.this, fieldValues, MusicPlayer.getCurrentAudioId());
        finish();
    }

    /**
     * Applies the toolbar and save-button theme, then loads each field from the file's tags. Any
     * exception jumps to the catch and leaves every field not yet set empty. The empty fields are
     * what captureOriginalValues then records.
     * The editor then says so and closes, so that they are never saved over the song's values.
     */
    private void populateFields() {
        try {
            // Sets the title again together with its text color. onCreate set the action bar title
            // before this.
            toolbar.setTitle(MusicPlayer.getSongTitle());
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorTextBodyLight));

            // The same accent entry drives the button fill and its ripple. If parseColor throws on
            // the entry, the catch is reached before any input is filled.
            saveButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex])));
            saveButton.setRippleColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]));

            String sourcePath = MusicPlayer.getCurrentPath();

            File f = new File(sourcePath);

            // The file is read fresh here. saveTags reads it again instead of reusing this
            // AudioFile.
            org.jaudiotagger.audio.AudioFile file = org.jaudiotagger.audio.AudioFileIO.read(f);
            Tag audioTag = file.getTag();

            titleInput.setText(audioTag.getFirst(org.jaudiotagger.tag.FieldKey.TITLE));
            yearInput.setText(audioTag.getFirst(org.jaudiotagger.tag.FieldKey.YEAR));
            trackInput.setText(audioTag.getFirst(org.jaudiotagger.tag.FieldKey.TRACK));
            genreInput.setText(audioTag.getFirst(org.jaudiotagger.tag.FieldKey.GENRE));
            albumArtistInput.setText(audioTag.getFirst(org.jaudiotagger.tag.FieldKey.ALBUM_ARTIST));
            commentInput.setText(audioTag.getFirst(org.jaudiotagger.tag.FieldKey.COMMENT));
            countryInput.setText(audioTag.getFirst(org.jaudiotagger.tag.FieldKey.COUNTRY));
            languageInput.setText(audioTag.getFirst(org.jaudiotagger.tag.FieldKey.LANGUAGE));
            artistInput.setText(audioTag.getFirst(org.jaudiotagger.tag.FieldKey.ARTIST));
            albumInput.setText(audioTag.getFirst(org.jaudiotagger.tag.FieldKey.ALBUM));

            // Multiplying by grey 123 of 255 on each channel scales the artwork to about 48
            // percent brightness.
            artworkView.setColorFilter(Color.rgb(123, 123, 123), PorterDuff.Mode.MULTIPLY);
            // Shows the app's default artwork, not a picture embedded in the song's tag.
            Glide.with(this)
                    .load(ArtworkUtils.getDefaultArtwork(TagEditorSong.this))
                    .into(artworkView);
        } catch (Exception e) {
            Toast.makeText(TagEditorSong.this, R.string.str_please_try_again, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Reads only indexes 0, 1, 2, 7, 8 and 9 of fieldValues. Album artist, comment, country and
     * language (3 to 6) have no MediaStore column written here.
     */
    public void updateMediaStore(Context context, String[] fieldValues, long songId) {
        ContentResolver resolver = context.getContentResolver();
        // The value -1 skips removing the song from an old genre below, but the new membership is
        // still added.
        long genreId = MusicPlayer.getCurrentGenreId();
        Uri songUri = ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                songId
        );
        // The genre row is addressed by the current genre id. The song leaves that genre for the
        // genre of the typed name, which is added when the library has none of that name.
        Uri uri = ContentUris.withAppendedId(
                MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                genreId
        );
        try {
            // The numbers 5 and 1 are only initial capacity hints for ContentValues.
            ContentValues values = new ContentValues(5);
            ContentValues genreValues = new ContentValues(1);

            values.put(MediaStore.Audio.Media.TITLE, fieldValues[0]);
            values.put(MediaStore.Audio.Media.ALBUM, fieldValues[1]);
            values.put(MediaStore.Audio.Media.ARTIST, fieldValues[2]);
            values.put(MediaStore.Audio.AudioColumns.YEAR, fieldValues[7]);
            values.put(MediaStore.Audio.Media.TRACK, fieldValues[8]);
            genreValues.put(MediaStore.Audio.Genres.NAME, fieldValues[9]);

            // The song row is updated first, and that update stays applied even if a genre step
            // below throws.
            resolver.update(songUri, values, null, null);
            if (genreId != -1) {
                resolver.delete(Uri.withAppendedPath(uri, MediaStore.Audio.Genres.Members.CONTENT_DIRECTORY),
                        MediaStore.Audio.Genres.Members.AUDIO_ID + "=?", new String[]{String.valueOf(songId)});
            }
            // Looks up a genre row whose name equals the typed genre text exactly.
            Cursor genres = resolver.query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, PROJECTION,
                    MediaStore.Audio.Genres.NAME + "=?", new String[]{fieldValues[9]}, null);
            // If moveToFirst finds no row, a genre row with the typed name is inserted, and the
            // returned uri then addresses the new genre for the member insert.
            uri = genres.moveToFirst() ? ContentUris.withAppendedId(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, genres.getLong(1))
                    : resolver.insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, genreValues);
            genres.close();
            ContentValues member = new ContentValues(1);
            member.put(MediaStore.Audio.Genres.Members.AUDIO_ID, songId);
            // Adds the song to the chosen genre through that genre's members directory.
            resolver.insert(Uri.withAppendedPath(uri, MediaStore.Audio.Genres.Members.CONTENT_DIRECTORY), member);
        } catch (Exception e) {
            // A failure is only printed and the remaining genre steps are skipped. saveTags still
            // closes the activity afterwards.
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every view has to be bound before populateFields, which uses the toolbar, the save
        // button and all ten inputs.
        setContentView(R.layout.activity_tag_editor_song);
        artworkView = findViewById(R.id.ate_folderimageViewMain);
        toolbar = findViewById(R.id.toolbar_tageditorsong);
        albumInput = findViewById(R.id.album_tageditorsong);
        artistInput = findViewById(R.id.artist_tageditorsong);
        albumArtistInput = findViewById(R.id.album_artist_tageditorsong);
        countryInput = findViewById(R.id.country_tageditorsong);
        languageInput = findViewById(R.id.language_tageditorsong);
        yearInput = findViewById(R.id.year_tageditorsong);
        trackInput = findViewById(R.id.track_tageditorsong);
        genreInput = findViewById(R.id.genre_tageditorsong);
        titleInput = findViewById(R.id.title_tageditorsong);
        commentInput = findViewById(R.id.comment_tageditorsong);
        saveButton = findViewById(R.id.floatingActionButton);

        setSupportActionBar(toolbar);
        // Shows the up arrow. Its tap arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(MusicPlayer.getSongTitle());

        toolbar.setBackgroundColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]));
        // setStatusBarColor exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor(ThemeColors.primaryDarkColors[ThemeColors.primaryIndex]));
        }

        populateFields();
        // Remember the loaded tag values so only edited fields are written back
        captureOriginalValues();

        // Tags are saved only through this button. Leaving by the up arrow or back drops the
        // edits.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveTags();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Up closes the editor without saving, and other items get the default handling.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }
}
