/*
 * Edits album-level tags for the tracks of the album given by the "album_id" extra. onCreate binds
 * the views, resolves the album art URI and loads the art. It then calls populateFields, which
 * reads each track's tag with jaudiotagger to fill the fields. The save button compares each field
 * with its loaded value and hands a TagWriter.Builder with per-field modified flags to
 * AudioFileUtils.processAlbumTracks. Picking a gallery image reloads the circle view, and the
 * bitmap Glide delivers is kept in newArtwork for saving. populateFields must run before a save,
 * because the save handler compares against the strings it loads.
 */
package com.solvedex.musicplayer.activity;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mp3music.music.player.R;
import com.solvedex.musicplayer.fragment.MainFragment;
import com.solvedex.musicplayer.model.Song;
import com.solvedex.musicplayer.player.MusicPlayer;
import com.solvedex.musicplayer.util.AlbumArtUtils;
import com.solvedex.musicplayer.util.AlbumQuery;
import com.solvedex.musicplayer.util.ArtworkUtils;
import com.solvedex.musicplayer.util.AudioFileUtils;
import com.solvedex.musicplayer.util.TagWriter;
import com.solvedex.musicplayer.util.ThemeColors;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

public class TagEditorAlbum extends AppCompatActivity {

    private static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
    private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    /**
     * Request code that ties the gallery pick started from the art view to the check in
     * onActivityResult.
     */
    private static int pickRequestCode = 1;
    // Declare Variables
    private Toolbar toolbar;
    private EditText titleEdit, albumArtistEdit, countryEdit, languageEdit, yearEdit, genreEdit;
    private ImageView folderImage;
    private AutoCompleteTextView albumArtistInput, countryInput, languageInput, yearInput, genreInput;
    private FloatingActionButton saveFab;
    /**
     * Null means no readable tag has set the value yet. populateFields relies on this to keep the
     * first readable track's value.
     */
    private String albumName = null;
    /**
     * Starts empty rather than null, because populateFields appends artist names to it and tests
     * it against "" to place commas.
     */
    private String albumArtist = "";
    private String country = null;
    private String language = null;
    private String year = null;
    private String genre = null;
    /**
     * -1 means no album id was passed, and the album art URI lookup is then skipped.
     */
    private long albumId = -1;
    private CircleImageView albumArtView;
    private Uri albumUri = null;
    /**
     * Bitmap from the last successful loadAlbumArt. When it is non-null, saving adds it as cover
     * art.
     */
    private Bitmap newArtwork = null;

    /**
     * Loads the image at uri into the circle view as a bitmap. On success it keeps the bitmap for
     * saving and refreshes the main header with it and the current song's title and artist. On
     * failure it shows the default artwork and leaves newArtwork unchanged. Both listeners return
     * false, so Glide still delivers the result to its own target.
     */
    private void loadAlbumArt(Uri uri) {
        RequestOptions opts = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL);

        Glide.with(TagEditorAlbum.this)
                .asBitmap()
                .load(uri)
                .apply(opts)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        try {
                            newArtwork = resource;
                            MainFragment.updateHeader(MusicPlayer.getSongTitle(), MusicPlayer.getArtistName(), resource, getApplicationContext());
                        } catch (Exception ex) {
                            // Ignore
                        }
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException exception, Object model, Target<Bitmap> target, boolean isFirstResource) {

                        try {
                            Glide.with(getApplicationContext())
                                    .load(ArtworkUtils.getDefaultArtwork(getApplicationContext()))
                                    .into(albumArtView);

                        } catch (Exception ex) {
                            // Ignore
                        }
                        return false;
                    }
                }).into(albumArtView);
    }

    /**
     * Returns processAlbumTracks' result. The save handler keeps the editor open when this is
     * false.
     */
    private static boolean saveTags(Context context, int id, TagWriter.Builder tagUpdates) {
        return AudioFileUtils.processAlbumTracks(context, id, tagUpdates);
    }

    private void populateFields() {

        // Multiplying by a grey colour filter darkens the folder image shown behind the fields.
        folderImage.setColorFilter(Color.rgb(123, 123, 123), PorterDuff.Mode.MULTIPLY);

        Glide
                .with(TagEditorAlbum.this)
                .load(ArtworkUtils.getDefaultArtwork(this))
                .into(folderImage);

        List<Song> songs = AlbumQuery.getSongsForAlbum(this, albumId);

        List<String> artists = new ArrayList<>();

        // A track whose file cannot be read gives a null tag and adds nothing. For the
        // single-valued fields the first readable track wins. Album artist instead collects every
        // distinct non-empty value.
        for (Song song : songs) {

            File audioFile = null;
            Tag tag = null;

            try {
                audioFile = new File(song.path);
                tag = AudioFileIO.read(audioFile).getTag();
            } catch (Exception ex) {
                // Ignore
            }


            if (tag != null) {

                if (albumName == null) {
                    albumName = tag.getFirst(FieldKey.ALBUM);
                }

                String artist = tag.getFirst(FieldKey.ALBUM_ARTIST);
                if (!artist.equals("") && !artists.contains(artist)) {
                    artists.add(artist);
                }

                if (country == null) {
                    country = tag.getFirst(FieldKey.COUNTRY);
                }

                if (language == null) {
                    language = tag.getFirst(FieldKey.LANGUAGE);
                }

                if (year == null) {
                    year = tag.getFirst(FieldKey.YEAR);
                }

                if (genre == null) {
                    genre = tag.getFirst(FieldKey.GENRE);
                }
            }
        }

        // Joins the collected artists with commas. For example, tracks tagged "A", "B", "A" and ""
        // give the list [A, B], and the loop builds "A" and then "A,B". A comma is added only once
        // text is already present, so there is no leading comma.
        for (int i = 0; i < artists.size(); i++) {
            if (artists.get(i) != null) {
                if (!albumArtist.equals("")) {
                    albumArtist += ",";
                }
                albumArtist += artists.get(i);
            }
        }

        // A field that no readable tag filled was loaded empty, as its view shows it.
        if (albumName == null) albumName = "";
        if (country == null) country = "";
        if (language == null) language = "";
        if (year == null) year = "";
        if (genre == null) genre = "";

        titleEdit.setText(albumName);
        albumArtistEdit.setText(albumArtist);
        countryEdit.setText(country);
        // languageInput was found by the same id as languageEdit, so the save handler reads this
        // text back through languageEdit.
        languageInput.setText(language);
        yearEdit.setText(year);
        genreEdit.setText(genre);
    }

    public void applyArtwork(Bitmap artwork) {
        getContentResolver();
        ContentUris.withAppendedId(albumArtUri, albumId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Acts only on a successful pick with this request code. Any exception in the block,
            // such as a null cursor or path, ends in the retry toast instead.
            if (requestCode == pickRequestCode && resultCode == RESULT_OK && data != null) {

                Uri selectedImage = data.getData();
                // The picked content URI is turned into a file path through the media DATA column.
                // Reloading the art from that file then sets newArtwork through the Glide
                // listener.
                String[] filePath = {MediaStore.Images.Media.DATA};
                Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                String picturePath = c.getString(columnIndex);
                c.close();

                loadAlbumArt(Uri.fromFile(new File(picturePath)));
                applyArtwork(BitmapFactory.decodeFile(picturePath));

            }
        } catch (Exception ex) {
            Toast.makeText(this, R.string.str_please_try_again, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_editor_album);

        Intent intent = getIntent();
        if (intent != null) {
            // Falls back to -1 when the extra is missing, which matches the field's "no album"
            // default.
            albumId = intent.getLongExtra("album_id", -1);
        }

        // Initializing variables
        folderImage = findViewById(R.id.aae_folderimageViewMain);
        toolbar = findViewById(R.id.toolbar_tageditoralbum);
        albumArtistInput = findViewById(R.id.album_artist_tageditoralbum);
        countryInput = findViewById(R.id.country_tageditoralbum);
        languageInput = findViewById(R.id.language_tageditoralbum);
        yearInput = findViewById(R.id.year_tageditoralbum);
        genreInput = findViewById(R.id.genre_tageditoralbum);

        titleEdit = findViewById(R.id.title_tageditoralbum);
        // Except for titleEdit, each Edit field is found by the same id as the matching Input
        // field above, so both names point to one view.
        albumArtistEdit = findViewById(R.id.album_artist_tageditoralbum);
        countryEdit = findViewById(R.id.country_tageditoralbum);
        languageEdit = findViewById(R.id.language_tageditoralbum);
        yearEdit = findViewById(R.id.year_tageditoralbum);
        genreEdit = findViewById(R.id.genre_tageditoralbum);
        saveFab = findViewById(R.id.floatingActionButton);

        albumArtView = findViewById(R.id.albumeditor_circleImage);

        albumArtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickPhoto, pickRequestCode);
            }
        });

        // Set the tool bar as Support Actionbar
        setSupportActionBar(toolbar);

        // Attach the Child Activity with Back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar shows the playing song's title from MusicPlayer, not the album name.
        getSupportActionBar().setTitle(MusicPlayer.getSongTitle());

        toolbar.setBackgroundColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]));

        // A status bar colour can only be set from Lollipop on. The dark shade uses the same theme
        // index as the toolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor(ThemeColors.primaryDarkColors[ThemeColors.primaryIndex]));
        }

        // Without an album id, albumUri stays null and loadAlbumArt receives null.
        if (albumId != -1) {
            albumUri = AlbumArtUtils.getAlbumArtUri(albumId, this);
        }

        // If loading, reading or wiring throws, the exception is dropped and the later steps in
        // this block do not run.
        try {
            loadAlbumArt(albumUri);

            AlbumQuery.getSongsForAlbum(this, albumId);

            populateFields();

            saveFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String newTitle = titleEdit.getText().toString();
                    // Each flag compares the edited text with the value populateFields loaded, so
                    // only changed fields are marked for writing. For example, an album title "X"
                    // left as "X" gives titleMod false.
                    boolean titleMod = !albumName.equals(titleEdit.getText().toString());

                    String newAlbumArtist = albumArtistEdit.getText().toString();
                    boolean albumArtistMod = !albumArtist.equals(albumArtistEdit.getText().toString());

                    String newCountry = countryEdit.getText().toString();
                    boolean countryMod = !country.equals(countryEdit.getText().toString());

                    String newLanguage = languageEdit.getText().toString();
                    boolean languageMod = !language.equals(languageEdit.getText().toString());

                    String newYear = yearEdit.getText().toString();
                    boolean yearMod = !year.equals(yearEdit.getText().toString());

                    String newGenre = genreEdit.getText().toString();
                    boolean genreMod = !genre.equals(genreEdit.getText().toString());

                    TagWriter.Builder tagUpdates = new TagWriter.Builder();
                    tagUpdates.setAlbum(newTitle, titleMod).setArtist(newAlbumArtist, albumArtistMod)
                            .setYear(newYear, yearMod).setGenre(newGenre, genreMod);
                    tagUpdates.setCountry(newCountry, countryMod).setLanguage(newLanguage, languageMod);

                    // newArtwork is set by any successful loadAlbumArt, including the first load
                    // of the album's current art. So existing art found at start-up is passed on
                    // even if no new image was picked.
                    if (newArtwork != null) {
                        tagUpdates.setCoverArt(2, newArtwork);
                    }

                    // The album id is narrowed from long to int here.
                    // A track that could not be written is told, and the editor stays open.
                    if (!saveTags(getApplicationContext(), (int) albumId, tagUpdates)) {
                        Toast.makeText(TagEditorAlbum.this, R.string.str_please_try_again, Toast.LENGTH_LONG).show();
                        return;
                    }

                    finish();
                }
            });

        } catch (Exception ex) {
            // Ignore
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the editor without saving.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
