/*
 * Shows the songs of one genre as a list under a toolbar titled with the genre name. newInstance
 * stores the id and name in the arguments, and onCreate reads them back into fields. onCreateView
 * builds the toolbar, tinted cover and list, then restarts loader 1. onCreateLoader turns that
 * into a GenreSongsLoader for genreId, and onLoadFinished passes its list to showSongs, which
 * builds a new adapter. refresh and loadSongs let outside code redraw the rows or run the load
 * again.
 */
package com.solvedex.musicplayer.detailfragment;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.mp3music.music.player.R;
import com.solvedex.musicplayer.adapter.FastScrollSongListAdapter;
import com.solvedex.musicplayer.loader.GenreSongsLoader;
import com.solvedex.musicplayer.model.Song;
import com.solvedex.musicplayer.util.AppSettings;
import com.solvedex.musicplayer.util.ArtworkUtils;

import java.util.ArrayList;
import java.util.List;

public class GenreDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks {

    /**
     * Stays 0 when the fragment has no arguments; onCreateLoader passes it to the loader as is.
     */
    private long genreId;
    private String genreName;

    /**
     * Null until the first load finishes; each finished load replaces it with a new instance.
     */
    private FastScrollSongListAdapter adapter;
    private RecyclerView recyclerView;

    private Toolbar toolbar;
    private ImageView coverImage;


    /**
     * The keys "genreId" and "genreName" must match the ones read in onCreate, or the fields keep
     * their defaults.
     */
    public static GenreDetailFragment newInstance(long id, String name)
    {
        GenreDetailFragment genreDetailFragment = new GenreDetailFragment();
        Bundle args = new Bundle();
        args.putLong("genreId", id);
        args.putString("genreName", name);
        genreDetailFragment.setArguments(args);

        return genreDetailFragment;
    }

    /**
     * Redraws the current rows without querying again; does nothing before the first load has
     * built an adapter.
     */
    public void refresh()
    {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void showSongs(Loader<List<Song>> loader, List<Song> data) {
        // The cast needs the loader's list to be an ArrayList; another List type would throw
        // ClassCastException here.
        adapter = new FastScrollSongListAdapter(getActivity(), (ArrayList<Song>) data);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Does nothing while detached. restartLoader drops a loader with id 1 left by another genre's
     * screen and makes one for this genre, and forceLoad loads it. Any exception is printed and
     * swallowed.
     */
    public void loadSongs() {
        if(getActivity() != null) {
                try {
                    this.getActivity().getSupportLoaderManager().restartLoader(1, null, this).forceLoad();

                }catch (Exception e) {
                    e.printStackTrace();
                }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments genreId stays 0 and genreName null, so the title is null and the
        // loader gets id 0.
        if (getArguments() != null)
        {
            genreId = getArguments().getLong("genreId");
            genreName = getArguments().getString("genreName");
        }

        // Without this, onPrepareOptionsMenu is never called and the sort action stays visible.
        setHasOptionsMenu(true);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The id and args are ignored; only genreId is used, so onCreate must have read the
        // arguments first.
        return new GenreSongsLoader(getActivity(), genreId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_genre_music_list, container, false);
        // setSupportActionBar makes this fragment's toolbar the activity's action bar, replacing
        // whatever the activity set before.
        toolbar = view.findViewById(R.id.gmla_toolbar_main);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        // getSupportActionBar can return null; the exception is caught so the view still builds,
        // only without title and up arrow.
        try {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(genreName);
        }catch (NullPointerException e)
        {
            e.printStackTrace();
        }

        coverImage = view.findViewById(R.id.gmla_folderimageViewMain);
        // Multiplying by grey 123 scales each channel to about 48%, so a white pixel becomes (123,
        // 123, 123) and the cover reads as a dim backdrop.
        coverImage.setColorFilter(Color.rgb(123, 123, 123), PorterDuff.Mode.MULTIPLY);
        // When the setting is off no artwork is loaded and the layout's own image stays.
        if(AppSettings.backImage) {
            Glide.with(getActivity())
                    .load(ArtworkUtils.getDefaultArtwork(getContext()))
                    .centerCrop().transition(DrawableTransitionOptions.withCrossFade()).into(coverImage);
        }
        recyclerView = view.findViewById(R.id.fmls_recyclerview_songslist);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Every new view starts a load on the activity's loader manager. forceLoad reloads even if
        // the loader already holds data.
        // restartLoader drops a loader with id 1 left by another genre's screen, so it is this genre's.
        getActivity().getSupportLoaderManager().restartLoader(1, null, this).forceLoad();
        return view;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The loader delivers on the main thread, so showSongs can set the adapter on the
        // RecyclerView directly.
        showSongs(loader, (List<Song>) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // Hides sorting on this screen; findItem returns null if the current menu has no
        // action_sort item.
        MenuItem sortingItem = menu.findItem(R.id.action_sort);
        sortingItem.setVisible(false);
    }

}
