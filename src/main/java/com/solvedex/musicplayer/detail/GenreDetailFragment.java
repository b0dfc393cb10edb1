/*
 * Shows one genre's songs. The genre id and name travel through the fragment arguments, and
 * onCreate reads them back. onCreateView builds the toolbar and header, then starts a loader whose
 * id is the genre id narrowed to int. Each finished load installs a new adapter and layout
 * manager. The view is inflated once and kept in rootView, so a later onCreateView call returns
 * that view without starting the loader again. Callers can use refreshList to redraw the current
 * list and loadSongs to run the query again.
 */
package com.solvedex.musicplayer.detail;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.mp3music.music.player.R;
import com.solvedex.musicplayer.adapter.FastScrollSongListAdapter;
import com.solvedex.musicplayer.model.Song;
import com.solvedex.musicplayer.loader.GenreSongsLoader;
import com.solvedex.musicplayer.util.ArtworkUtils;
import com.solvedex.musicplayer.util.AppSettings;
import com.solvedex.musicplayer.util.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the songs of one genre, loaded through GenreSongsLoader and handed to a FastScrollSongListAdapter.
 */
public class GenreDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Song>>{

    private RecyclerView songsList;
    private View rootView;
    private ImageView headerImage;
    /**
     * Stays 0 when no arguments were set, so the loader then uses id 0.
     */
    private long genreId = 0;
    private String genreName;
    private FastScrollSongListAdapter adapter;
    private Toolbar toolbar;

    /**
     * The keys "genreId" and "genreName" must match the ones onCreate reads.
     */
    public static GenreDetailFragment newInstance(long genreId, String name){
        GenreDetailFragment genreDetailFragment = new GenreDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("genreId",genreId);
        bundle.putString("genreName",name);
        genreDetailFragment.setArguments(bundle);
        return genreDetailFragment;
    }


    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Ignores id and args and builds the loader from the genreId field, so that field must be
        // set before initLoader runs. onCreate sets it before onCreateView.
        return new GenreSongsLoader(getActivity(), genreId);
    }

    /**
     * Only redraws an adapter that already exists. Before the first load finishes this does
     * nothing.
     */
    public void refreshList(){
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }


    @Override
    public void onLoadFinished(Loader<List<Song>> loader, List<Song> list) {
        // Only a result whose loader getId() equals genreId narrowed to int is shown. The load in
        // onCreateView uses the same (int) cast, so both sides agree even for ids beyond int
        // range.
        if (loader.getId() == (int) genreId) {
            // Each finished load replaces the adapter and the layout manager rather than updating
            // the old ones.
            adapter = new FastScrollSongListAdapter(getActivity(), (ArrayList<Song>) list);
            songsList.setAdapter(adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            songsList.setLayoutManager(layoutManager);
        }
    }

    /**
     * Does nothing while detached. If a loader with this id already exists, initLoader returns it,
     * and forceLoad makes it query again. Any exception is printed and swallowed.
     */
    public void loadSongs(){
        if (getActivity() == null)
            return;
        try {
            getActivity().getSupportLoaderManager().initLoader((int) genreId, null, GenreDetailFragment.this).forceLoad();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getLong gives 0 and getString gives null when a key is absent.
            genreId = getArguments().getLong("genreId");
            genreName = getArguments().getString("genreName");
        }

        // Needed for onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        // Reusing the stored view keeps the toolbar, header and loader from being set up twice.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.activity_genre_music_list, container, false);

        // The toolbar must become the support action bar before the action bar calls below can
        // reach it.
        toolbar = rootView.findViewById(R.id.gmla_toolbar_main);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // If getSupportActionBar returns null, the NullPointerException is caught and the title
        // and up button are left unset.
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(genreName);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        //Setting theme color dynamically
        toolbar.setBackgroundColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]));

        headerImage = rootView.findViewById(R.id.gmla_folderimageViewMain);
        // MULTIPLY scales each channel by 123/255, which darkens the header. For example, a white
        // pixel at 255 becomes 123.
        headerImage.setColorFilter(Color.rgb(123, 123, 123), android.graphics.PorterDuff.Mode.MULTIPLY);

        // Glide loads the default artwork only when AppSettings.backImage is set. Otherwise the
        // header keeps the layout's own image, still darkened.
        if (AppSettings.backImage) {
            Glide
                    .with(getActivity())
                    .load(ArtworkUtils.getDefaultArtwork(getContext()))
                    .apply(new RequestOptions().centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(headerImage);
        }

        // Looked up before the loader starts, because onLoadFinished writes to songsList.
        songsList = rootView.findViewById(R.id.fmls_recyclerview_songslist);

        getActivity().getSupportLoaderManager().initLoader((int) genreId, null, GenreDetailFragment.this).forceLoad();

        return rootView;
    }
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the sort action on this screen each time the menu is prepared.
        menu.findItem(R.id.action_sort).setVisible(false);
    }

}
