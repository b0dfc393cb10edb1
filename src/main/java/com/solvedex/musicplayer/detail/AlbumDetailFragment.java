/*
 * Shows one album's detail screen: a collapsing header with the album's title, year and song
 * count, its artwork, its song list, and a button that plays the whole album. newInstance stores
 * the album id in the arguments, and onCreate reads it back. onCreateView then wires the views,
 * queries the album and its songs, and calls loadAlbumArt and updateHeader, which both need those
 * views and the album already set. Artwork colours later retint the button, and the default
 * artwork is shown when loading fails. The activity's sort action stays hidden from onAttach until
 * onDestroyView.
 */
package com.solvedex.musicplayer.detail;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mp3music.music.player.R;
import com.solvedex.musicplayer.activity.MainActivity;
import com.solvedex.musicplayer.adapter.SongListAdapter;
import com.solvedex.musicplayer.model.Album;
import com.solvedex.musicplayer.model.Song;
import com.solvedex.musicplayer.player.MusicPlayer;
import com.solvedex.musicplayer.util.AlbumArtUtils;
import com.solvedex.musicplayer.util.AlbumQuery;
import com.solvedex.musicplayer.util.AppSettings;
import com.solvedex.musicplayer.util.ArtworkUtils;
import com.solvedex.musicplayer.util.ThemeColors;

import java.util.ArrayList;

public class AlbumDetailFragment extends Fragment {

    private RecyclerView songList;
    private ImageView parentImage;
    private Toolbar toolbar;
    /**
     * Stays -1 when no arguments exist, and is passed as-is to the album, song and artwork queries
     * and to playback.
     */
    long albumId = -1;
    private ImageView albumArt, collapsingBackImage;
    private TextView albumTitle, albumDetails, songCount;
    private Album album;
    private CollapsingToolbarLayout collapsingToolbar;
    private DisplayMetrics displayMetrics;
    private AppBarLayout appBar;
    private Uri albumArtUri;
    private FloatingActionButton fab;
    private SongListAdapter adapter;
    /**
     * Handed to MainActivity.finishIfFromSearch when the fragment detaches.
     */
    private boolean fromSearch = false;
    /**
     * Kept from onAttach so onDestroyView and loadAlbumArt can reach the host without
     * getActivity().
     */
    private Context context;

    public AlbumDetailFragment() {
        // Required empty public constructor
    }


    /**
     * The keys written here must match the ones onCreate reads, or the id and flag are not found.
     */
    public static AlbumDetailFragment newInstance(long albumid, boolean fromsearch) {
        AlbumDetailFragment fragment = new AlbumDetailFragment();
        Bundle args = new Bundle();
        args.putLong("albumid", albumid);
        args.putBoolean("iscallingfromsearch", fromsearch);
        fragment.setArguments(args);
        return fragment;
    }


    private void updateHeader(){
        albumTitle.setText(album.getTitle());

        // A year of 0 counts as unknown and shows nothing, while 1999 becomes " - 1999".
        String year = album.getYear() != 0 ?  " - " + album.getYear() : "";

        albumDetails.setText(year);

        // Only counts above one take the plural string, so 0 and 1 both use the singular: 12 gives
        // "12" + str_songs and 1 gives "1" + str_song.
        songCount.setText(album.getSongCount() > 1 ? String.valueOf(album.getSongCount()) + getString(R.string.str_songs)
                : String.valueOf(album.getSongCount()) + getString(R.string.str_song));

        // Title and details slide in using one shared Animation object, and the count fades in
        // separately.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), com.mp3music.music.player.R.anim.right_to_left);
        albumTitle.startAnimation(animation);
        albumDetails.startAnimation(animation);

        Animation slideIn = AnimationUtils.loadAnimation(getActivity(), com.mp3music.music.player.R.anim.activity_fade_in);
        songCount.startAnimation(slideIn);
    }


    /**
     * Sets placeholder colours on the scrim and button first, then loads the album's own artwork,
     * whose palette later retints the button. On failure it shows the default artwork and resets
     * ThemeColors.
     */
    private void loadAlbumArt(){

        int width = displayMetrics.widthPixels;
        int height= displayMetrics.heightPixels;
        albumArtUri = AlbumArtUtils.getAlbumArtUri(albumId, context);


        // With the background-image setting on, the header backdrop shows the default artwork,
        // cropped to fill and cross-faded in.
        if(AppSettings.backImage){
            Glide.with(getActivity())
                    .load(ArtworkUtils.getDefaultArtwork(context))
                    .apply(new RequestOptions().centerCrop())
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .into(parentImage);
        }

        if(collapsingToolbar != null){
            collapsingToolbar.setContentScrimColor(getResources()
                    .getColor(com.mp3music.music.player.R.color.primary));
        }

        // Until the palette is read, the button uses the chosen accent colour and ripple, and it
        // fades in here.
        if(fab != null){
            fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex])));
            fab.setRippleColor(Color.parseColor(ThemeColors.accentRippleColors[ThemeColors.accentIndex]));

            Animation animation = AnimationUtils.loadAnimation(getActivity(), com.mp3music.music.player.R.anim.activity_fade_in);
            fab.setVisibility(View.VISIBLE);
            fab.startAnimation(animation);
        }

        // Loaded as a Bitmap so the listener gets pixels for Palette, and Glide still puts the
        // image into albumArt.
        Glide.with(getActivity())
                .asBitmap()
                .load(albumArtUri)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap bitmap, Object model, com.bumptech.glide.request.target.Target<Bitmap> target,
                                     com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        // Palette reads the colours off the main thread and calls back later,
                        // which is why onGenerated checks getActivity() first.
                        androidx.palette.graphics.Palette.Builder palette = new androidx.palette.graphics.Palette.Builder(bitmap);
                        palette.generate(new androidx.palette.graphics.Palette.PaletteAsyncListener(){
                            @Override
                            public void onGenerated(androidx.palette.graphics.Palette palette) {
                                // The screen may have been left while the colours were read.
                                if(getActivity() == null)
                                    return;
                                androidx.palette.graphics.Palette.Swatch swatch = palette.getVibrantSwatch();

                                int color = 0;

                                // The vibrant swatch is preferred. The muted swatch is tried only
                                // when vibrant is missing, and with neither the button keeps its
                                // accent colour.
                                if(swatch != null){
                                    color = swatch.getRgb();

                                    // The scrim gets the fixed primary resource colour, not the
                                    // swatch colour.
                                    if(collapsingToolbar != null){
                                        collapsingToolbar.setContentScrimColor(getResources()
                                                .getColor(com.mp3music.music.player.R.color.primary));
                                    }

                                    if(fab == null)
                                        return;

                                    // Background tint and ripple both take the swatch's RGB, then
                                    // the button fades in again.
                                    fab.setBackgroundTintList(ColorStateList.valueOf(color));
                                    fab.setRippleColor(color);

                                    Animation animation = AnimationUtils.loadAnimation(getActivity(), com.mp3music.music.player.R.anim.activity_fade_in);
                                    fab.startAnimation(animation);
                                }else{
                                    swatch = palette.getMutedSwatch();

                                    if(swatch == null)
                                        return;

                                    color = swatch.getRgb();

                                    if(collapsingToolbar != null){
                                        collapsingToolbar.setContentScrimColor(getResources()
                                                .getColor(com.mp3music.music.player.R.color.primary));
                                    }

                                    if(fab == null)
                                        return;

                                    fab.setBackgroundTintList(ColorStateList.valueOf(color));
                                    fab.setRippleColor(color);

                                    Animation animation = AnimationUtils.loadAnimation(getActivity(), com.mp3music.music.player.R.anim.activity_fade_in);
                                    fab.startAnimation(animation);
                                }
                            }
                        });
                        // Returning false lets Glide go on to set the bitmap into albumArt.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException glideException, Object o, com.bumptech.glide.request.target.Target<Bitmap> target, boolean b) {
                        // Any exception from the fallback is swallowed, so the ThemeColors reset
                        // below still runs.
                        try {
                            loadBlurredArt();
                        }catch(Exception e){}

                        ThemeColors.reset();
                        // Returning false leaves the failure to Glide's normal handling of
                        // albumArt.
                        return false;
                    }
                })
                .into(albumArt);
    }

    /**
     * Loads the default artwork as a 500 by 500 bitmap and cross-fades albumArt from transparent
     * into it over 500 ms.
     */
    private void loadBlurredArt(){
        Glide.with(this)
                .asBitmap()
                .load(ArtworkUtils.getDefaultArtwork(getContext()))
                .into(new SimpleTarget<Bitmap>(500, 500) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        // Any exception here is dropped and albumArt keeps its current drawable;
                        // one example is getContext() returning null after the fragment detaches.
                        try {
                            Drawable[] layers = new Drawable[2];
                            layers[0] = new ColorDrawable(getResources().getColor(android.R.color.transparent));
                            layers[1] = new BitmapDrawable(getContext().getResources(), bitmap);
                            TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
                            albumArt.setImageDrawable(transitionDrawable);
                            transitionDrawable.startTransition(500);
                        } catch (Exception e){}
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                    }
                });
    }

    /**
     * Re-queries the album's songs and installs a fresh adapter. It does nothing when detached,
     * and a failing query only prints its stack trace, leaving the old list in place.
     */
    public void reloadSongs(){
        if(getActivity() == null)
            return;

        try {
            ArrayList<Song> songs = AlbumQuery.getSongsForAlbum(getActivity(), albumId);
            adapter = new SongListAdapter(getActivity(), songs, albumId);
            songList.setAdapter(adapter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only redraws the current adapter's rows and does not query again, unlike reloadSongs.
     */
    public void refreshList(){
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        // The host must be a MainActivity. Its sort action stays hidden until onDestroyView shows
        // it again.
        super.onAttach(context);
        this.context = context;

        ((MainActivity)context).setSortActionVisible(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, albumId stays -1 and fromSearch stays false.
        if (getArguments() != null) {
            albumId = getArguments().getLong("albumid");
            fromSearch = getArguments().getBoolean("iscallingfromsearch");
        }

        // Needed so that onPrepareOptionsMenu is called and can hide the sort item.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_albumdetail, container, false);

        albumArt = view.findViewById(R.id.album_art);
        albumTitle = view.findViewById(R.id.album_title);
        albumDetails = view.findViewById(R.id.album_details);
        songCount = view.findViewById(R.id.song_count);

        // Lets a long album title scroll inside its TextView.
        albumTitle.setMovementMethod(new ScrollingMovementMethod());

        parentImage = view.findViewById(R.id.parent_imageview);
        collapsingBackImage = view.findViewById(R.id.collapsingBackImage);

        // Multiplying by grey 123 scales each channel by 123/255, about 48%, so a white pixel
        // becomes 123.
        parentImage.setColorFilter(Color.rgb(123, 123, 123), android.graphics.PorterDuff.Mode.MULTIPLY);

        toolbar = view.findViewById(com.mp3music.music.player.R.id.toolbar);
        collapsingToolbar =  view.findViewById(com.mp3music.music.player.R.id.collapsing_toolbar);
        // The toolbar title starts empty; the offset listener below puts the album title on the
        // collapsing toolbar only when it is fully collapsed.
        toolbar.setTitle("");

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // getSupportActionBar() may return null here, and the resulting NullPointerException is
        // only logged.
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        }catch (NullPointerException e){
            e.printStackTrace();
        }

        fab = view.findViewById(com.mp3music.music.player.R.id.fab);
        songList = view.findViewById(com.mp3music.music.player.R.id.recyclerview);
        collapsingToolbar = view.findViewById(com.mp3music.music.player.R.id.collapsing_toolbar);
        collapsingToolbar.setTitle("");
        appBar = view.findViewById(com.mp3music.music.player.R.id.app_bar);

        songList.setEnabled(false);
        songList.setLayoutManager(new LinearLayoutManager(getActivity()));


        // Colours come from the shared ThemeColors arrays at the user's selected index.
        toolbar.setBackgroundColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]));
        collapsingToolbar.setBackgroundColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]));
        collapsingToolbar.setContentScrimColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]));

        // setStatusBarColor exists only from API 21, so older devices keep their status bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.setStatusBarColor(Color.parseColor(ThemeColors.primaryDarkColors[ThemeColors.primaryIndex]));
        }


        displayMetrics = getResources().getDisplayMetrics();

        // Must be loaded before the offset listener and updateHeader, because both read album.
        album = AlbumQuery.getAlbum(getActivity(), albumId);


        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean titleShown = false;
            int totalScrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The scroll range is read on the first callback and then reused, so later range
                // changes are not picked up.
                if (totalScrollRange == -1) {
                    totalScrollRange = appBarLayout.getTotalScrollRange();
                }
                // Offsets run from 0 down to minus the range. With a range of 400, an offset of
                // -400 sums to 0 and shows the title, while -399 does not.
                if (totalScrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle(album.getTitle());
                    titleShown = true;
                } else if (titleShown) {
                    collapsingToolbar.setTitle("");
                    titleShown = false;
                }
            }
        });

        songList.setLayoutManager(new LinearLayoutManager(getActivity()));

        ArrayList<Song> songs = AlbumQuery.getSongsForAlbum(getActivity(), albumId);
        adapter = new SongListAdapter(getActivity(), songs, albumId);

        songList.setAdapter(adapter);

        // Both calls need the views and album assigned above.
        loadAlbumArt();
        updateHeader();


        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback starts 100 ms after the tap through a main-thread Handler. It passes
                // the adapter's current song ids and this album id to MusicPlayer.playAll.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MusicPlayer.playAll(getContext(), adapter.buildSongIds(), -1, albumId,
                                2, true);
                        // Redraws the rows once playback has been started.
                        adapter.notifyDataSetChanged();
                    }
                },100);
            }
        });

        return view;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ((MainActivity)context).setSortActionVisible(true);

    }

    @Override
    public void onDetach(){
        super.onDetach();

        ((MainActivity)getActivity()).finishIfFromSearch(fromSearch);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home item is reported as handled with no further action; other items go to the
        // default handling.
        if (id == android.R.id.home) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Relies on the menu containing action_sort, since findItem returns null otherwise.
        menu.findItem(com.mp3music.music.player.R.id.action_sort).setVisible(false);
    }


}
