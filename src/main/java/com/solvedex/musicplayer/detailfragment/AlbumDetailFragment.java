/*
 * Shows one album's header, song list and artwork, with a floating button that plays the whole
 * album. newInstance stores the album id and a search flag in the arguments bundle, and onCreate
 * reads them back. onCreateView binds the views, loads the album model and its songs through
 * AlbumQuery, then calls loadArt and bindHeader, which both read fields set earlier in that
 * method. loadArt first tints the button with theme colours, then fetches the album art as a
 * bitmap and re-tints the button from a Palette swatch, or shows default artwork and resets
 * ThemeColors when the load fails. onAttach hides the activity's sort action, onDestroyView shows
 * it again, and onDetach hands the search flag to MainActivity.finishIfFromSearch.
 */
package com.solvedex.musicplayer.detailfragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;
import com.mp3music.music.player.R;
import com.solvedex.musicplayer.adapter.SongListAdapter;
import com.solvedex.musicplayer.activity.MainActivity;
import com.solvedex.musicplayer.model.Album;
import com.solvedex.musicplayer.model.Song;
import com.solvedex.musicplayer.player.MusicPlayer;
import com.solvedex.musicplayer.util.AlbumArtUtils;
import com.solvedex.musicplayer.util.AlbumQuery;
import com.solvedex.musicplayer.util.AppSettings;
import com.solvedex.musicplayer.util.ArtworkUtils;
import com.solvedex.musicplayer.util.ThemeColors;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AlbumDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AlbumDetailFragment extends Fragment {

    /**
     * Album whose songs and artwork are shown; it stays -1 until onCreate reads it from the
     * arguments, and it is also the id passed to the song adapter and to playAll.
     */
    long albumId = -1;

    /**
     * Read from the arguments and passed to MainActivity.finishIfFromSearch when the fragment
     * detaches.
     */
    private boolean fromSearch = false;

    private AppBarLayout appBar;

    /**
     * Views bound in onCreateView; loadArt and bindHeader read them, so both may only run after
     * that binding.
     */
    private ImageView albumArt, parentImage, collapsingBackImage;
    private TextView albumTitle, albumDetails, songCount;
    private RecyclerView recyclerView;
    private SongListAdapter adapter;
    private CollapsingToolbarLayout collapsingToolbar;
    private FloatingActionButton fab;
    /**
     * Screen metrics read in onCreateView; the width and height become the target size requested
     * for the album art bitmap.
     */
    private DisplayMetrics displayMetrics;
    /**
     * Kept from onAttach so onDestroyView can reach MainActivity through it to restore the sort
     * action.
     */
    private Context context;
    private Toolbar toolbar;
    /**
     * Loaded once in onCreateView; bindHeader and the collapsed toolbar title both read it.
     */
    private Album albumModel;
    private Uri albumArtUri;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param albumid the select album id
     * @param fromSearch whether the fragment is opened from search
     * @return A new instance of fragment AlbumDetailFragment.
     */

    public static AlbumDetailFragment newInstance(long albumid, boolean fromSearch) {
        AlbumDetailFragment fragment = new AlbumDetailFragment();
        Bundle args = new Bundle();
        // These keys must match the ones onCreate reads back.
        args.putLong("albumid", albumid);
        args.putBoolean("iscallingfromsearch", fromSearch);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fills the header texts from albumModel, so onCreateView must have loaded the album first.
     */
    private void bindHeader() {
        albumTitle.setText(albumModel.getTitle());
        // A year of 0 counts as unknown and leaves the details empty, while 1999 gives " - 1999".
        albumDetails.setText((albumModel.getYear() != 0 ? " - " + String.valueOf(albumModel.getYear()) : ""));
        // Only counts above 1 take the plural resource, so both 0 and 1 use the singular one; a
        // count of 12 gives "12" directly followed by the R.string.songs text.
        songCount.setText(albumModel.getSongCount() > 1 ? String.valueOf(albumModel.getSongCount()) + getString(R.string.songs) : String.valueOf(albumModel.getSongCount()) + getString(R.string.song));
        // The same loaded animation object is started on both the title and the details.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.right_to_left);
        albumTitle.startAnimation(animation);
        albumDetails.startAnimation(animation);

        Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.activity_fade_in);
        songCount.startAnimation(fadeIn);
    }

    /**
     * Applies theme colours first so the button is styled before any art arrives, then loads the
     * album art asynchronously and may re-tint the button from its colours.
     */
    private void loadArt() {

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;


        albumArtUri = AlbumArtUtils.getAlbumArtUri(albumId, context);

        // With AppSettings.backImage on, the background image shows the default artwork and
        // crossfades in.
        if (AppSettings.backImage)
            Glide.with(getActivity())
                    .load(ArtworkUtils.getDefaultArtwork(context))
                    .centerCrop()
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .into(parentImage);

        /* Set the content scrim of the collapsing toolbar layout */
        if (collapsingToolbar != null)
            collapsingToolbar.setContentScrimColor(
                    getResources().getColor(R.color.primary));

        /* Set the color for FAB button */
        if (fab != null) {
            // Both colour arrays are indexed by the same ThemeColors.primaryIndex, so each needs
            // an entry at that index.
            fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex])));
            fab.setRippleColor(Color.parseColor(ThemeColors.accentRippleColors[ThemeColors.primaryIndex]));
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.activity_fade_in);
            // The button is made visible here, and its fade-in starts right after.
            fab.setVisibility(View.VISIBLE);
            fab.startAnimation(animation);
        }


        // Disk caching is off, so each load reads the art from its Uri; the target asks Glide for
        // a bitmap of the full screen size.
        Glide.with(getActivity())
                .asBitmap()
                .load(albumArtUri)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new SimpleTarget<Bitmap>(width, height) {

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {


                        try {
                            // Fades from transparent to the art over 500 ms instead of swapping
                            // the image at once; an exception here is printed and the palette step
                            // below still runs.
                            final TransitionDrawable transitionDrawable =
                                    new TransitionDrawable(new Drawable[]{
                                            new ColorDrawable(getResources().getColor(android.R.color.transparent)),
                                            new BitmapDrawable(getContext().getResources(), resource)
                                    });

                            albumArt.setImageDrawable(transitionDrawable);
                            transitionDrawable.startTransition(500);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // generate with a listener works out the colours off the main thread and
                        // calls onGenerated with the result.
                        Palette.Builder artworkPalette = new Palette.Builder(resource);

                        artworkPalette.generate(new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette palette) {
                                // The screen may have been left while the colours were read.
                                if (getActivity() == null)
                                    return;


                                // The vibrant swatch is preferred, and the muted one is used only
                                // when no vibrant swatch exists; with neither, the theme colours
                                // set before the load stay on the button.
                                Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();

                                if (vibrantSwatch != null) {
                                    /* Use the color of the first swatch for the FAB */

                                    int bgColor = vibrantSwatch.getRgb();

                                    /* Set the content scrim of the collapsing toolbar layout */
                                    if (collapsingToolbar != null) {
                                        collapsingToolbar.setContentScrimColor(
                                                getResources().getColor(R.color.primary));
                                    }

                                    /* Set the color for FAB button */
                                    if (fab != null) {
                                        // Tint and ripple both take the swatch colour, replacing
                                        // the theme colour applied before the load.
                                        fab.setBackgroundTintList(ColorStateList.valueOf(bgColor));
                                        fab.setRippleColor(bgColor);
                                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.activity_fade_in);
                                        fab.startAnimation(animation);
                                    }
                                } else {

                                    /* Otherwise fall back to the second swatch */
                                    Palette.Swatch mutedSwatch = palette.getMutedSwatch();
                                    if (mutedSwatch != null) {

                                        int bgColor = mutedSwatch.getRgb();

                                        if (collapsingToolbar != null)
                                            collapsingToolbar.setContentScrimColor(
                                                    getResources().getColor(R.color.primary));

                                        /* Set the color for FAB button */
                                        if (fab != null) {
                                            fab.setBackgroundTintList(ColorStateList.valueOf(bgColor));
                                            fab.setRippleColor(bgColor);
                                            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.activity_fade_in);
                                            fab.startAnimation(animation);
                                        }
                                    }
                                }
                            }
                        });

                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // When the album art cannot load, the default artwork is tried instead and
                        // any error from it is ignored; ThemeColors is then reset.
                        super.onLoadFailed(errorDrawable);
                        try {
                            loadFallbackArt();
                        } catch (Exception e1) {
                            // the fallback art is optional
                        }
                        ThemeColors.reset();
                    }
                });
    }

    /**
     * Loads the default artwork at 500 by 500 pixels into albumArt with the same 500 ms fade; if
     * it cannot load or the drawable cannot be built, albumArt is left as it was.
     */
    private void loadFallbackArt() {
        Glide.with(this).asBitmap().load(ArtworkUtils.getDefaultArtwork(getContext())).into(new SimpleTarget<Bitmap>(500, 500) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                try {
                    final TransitionDrawable transitionDrawable =
                            new TransitionDrawable(new Drawable[]{
                                    new ColorDrawable(getResources().getColor(android.R.color.transparent)),
                                    new BitmapDrawable(getContext().getResources(), resource)
                            });

                    albumArt.setImageDrawable(transitionDrawable);
                    transitionDrawable.startTransition(500);

                } catch (Exception ignored) {
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
            }
        });
    }

    /**
     * Queries the album's songs again and replaces the adapter; it does nothing while detached,
     * and a query error is printed and leaves the previous adapter in place.
     */
    public void loadSongs() {
        if (getActivity() != null) {
            try {
                ArrayList<Song> songArrayList = AlbumQuery.getSongsForAlbum(getActivity(), albumId);
                adapter = new SongListAdapter(getActivity(), songArrayList, albumId);
                recyclerView.setAdapter(adapter);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * Redraws the current rows without querying again, and does nothing before onCreateView has
     * created an adapter.
     */
    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The host must be a MainActivity, or the cast throws; the context is kept for onDestroyView.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        ((MainActivity) context).setSortActionVisible(false);
    }

    /**
     * Without arguments albumId stays -1 and fromSearch false; setHasOptionsMenu lets
     * onPrepareOptionsMenu hide the sort item.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            albumId = getArguments().getLong("albumid");
            fromSearch = getArguments().getBoolean("iscallingfromsearch");
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The order below matters: views are bound, displayMetrics and albumModel are set, and the
     * adapter is created before loadArt and bindHeader read them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.layout_albumdetail, container, false);

        albumArt = view.findViewById(R.id.album_art);
        albumTitle = view.findViewById(R.id.album_title);
        albumDetails = view.findViewById(R.id.album_details);
        songCount = view.findViewById(R.id.song_count);
        albumTitle.setMovementMethod(new ScrollingMovementMethod());

        parentImage = view.findViewById(R.id.parent_imageview);
        collapsingBackImage = view.findViewById(R.id.collapsingBackImage);
        // Multiplying by grey 123 scales every colour channel to about 48 percent (123 of 255),
        // darkening the background image.
        parentImage.setColorFilter(Color.rgb(123, 123, 123), android.graphics.PorterDuff.Mode.MULTIPLY);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("");


        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // getSupportActionBar can return null; the resulting NullPointerException is caught and
        // printed so the view is still built.
        try {
           ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);


        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        fab = view.findViewById(R.id.fab);
        recyclerView = view.findViewById(R.id.recyclerview);
        collapsingToolbar = view.findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle("");

        appBar = view.findViewById(R.id.app_bar);
        recyclerView.setEnabled(false);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        displayMetrics = getResources().getDisplayMetrics();
        // Loaded before the offset listener is added, because the listener reads its title when
        // the bar collapses.
        albumModel = AlbumQuery.getAlbum(getActivity(), albumId);


        // Shows the album title in the toolbar only while the app bar is fully collapsed and
        // clears it once the bar opens again.
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()

        {
            boolean titleShown = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // The range is read on the first callback and kept, so later changes in the bar's
                // height are not picked up.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset goes from 0 when expanded down to minus the range, so with a
                // range of 600 the title appears only at an offset of -600.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle(albumModel.getTitle());
                    titleShown = true;
                } else if (titleShown) {
                    // titleShown makes the title clear only on the first callback after leaving
                    // the collapsed state, not on every scroll step.
                    collapsingToolbar.setTitle("");

                    titleShown = false;
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Songs are queried here on the calling thread, the same way loadSongs does, so the list
        // is filled before the view is returned.
        ArrayList<Song> songArrayList = AlbumQuery.getSongsForAlbum(getActivity(), albumId);
        adapter = new SongListAdapter(getActivity(), songArrayList, albumId);
        recyclerView.setAdapter(adapter);

        loadArt();
        bindHeader();

        fab.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                // Playback starts 100 ms after the tap, posted through a Handler on the thread
                // that handled the click.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Queues every song id the adapter builds, with albumId and the fixed
                        // values -1, 2 and true, then redraws the rows.
                        MusicPlayer.playAll(getContext(), adapter.buildSongIds(), -1, albumId, 2, true);
                        adapter.notifyDataSetChanged();
                    }
                }, 100);
            }
        });

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Restores the sort action that onAttach hid, reaching MainActivity through the context
        // saved there.
        super.onDestroyView();

        ((MainActivity) context).setSortActionVisible(true);
    }


    @Override
    public void onDetach() {
        super.onDetach();

        ((MainActivity)getActivity()).finishIfFromSearch(fromSearch);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button is consumed here without further action; every other item goes to the
        // default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The activity menu must contain action_sort, since findItem's result is used without a
        // null check.
        menu.findItem(R.id.action_sort

        ).setVisible(false);
    }

}
