/*
 * Shows the playlists returned by PlaylistLoader in a vertical RecyclerView, filled through a
 * LoaderManager loader with id 1. onCreateView builds the list; each finished load arrives in
 * onLoadFinished, which hands it to showPlaylists to bind a fresh adapter. onPlaylistCreated
 * refreshes on the calling thread outside the loader and reuses the adapter from the last load.
 * setMenuVisibility restarts the loader when the page becomes visible while resumed.
 */
package com.solvedex.musicplayer.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mp3music.music.player.R;
import com.solvedex.musicplayer.adapter.PlaylistAdapter;
import com.solvedex.musicplayer.loader.PlaylistLoader;
import com.solvedex.musicplayer.model.Playlist;

import java.util.ArrayList;
import java.util.List;

public class PlaylistFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Playlist>>{

    private PlaylistAdapter adapter;
    private RecyclerView recyclerView;
    private boolean firstLoad =true;


    public PlaylistFragment() {
        // Required empty public constructor
    }

    public static PlaylistFragment newInstance() {
        return new PlaylistFragment();
    }


    /**
     * Relies on adapter having been set by an earlier showPlaylists; the id argument is ignored
     * and the whole list is reloaded.
     */
    public void onPlaylistCreated(long id) {
        ArrayList<Playlist> playlists = (ArrayList<Playlist>) PlaylistLoader.loadPlaylists(getActivity());
        adapter.setPlaylists(playlists);
        adapter.notifyDataSetChanged();
    }

    public void showPlaylists(Loader<List<Playlist>> loader, List<Playlist> playlists){
        // Each load builds a new adapter rather than updating the old one, so the list always
        // matches the latest result.
        adapter = new PlaylistAdapter(getActivity(),(ArrayList<Playlist>) playlists);
        recyclerView.setAdapter(adapter);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // restartLoader drops a loader with id 1 that survives, with its cached list, so the page
        // loads the library's current playlists once each time it is shown.
        LoaderManager.getInstance(this).restartLoader(1,null,this);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public Loader<List<Playlist>> onCreateLoader(int id, Bundle data) {
        return new PlaylistLoader(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_playlist,container,false);
        recyclerView = rootView.findViewById(R.id.pf_recyclerview);
        // Without a layout manager the RecyclerView lays out no items.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return rootView;
    }

    @Override
    public void onLoadFinished(Loader<List<Playlist>> loader, List<Playlist> data) {
        showPlaylists(loader, data);

    }

    @Override
    public void onLoaderReset(Loader<List<Playlist>> loader) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // All three checks must pass: the page becomes visible, the fragment is resumed so its
        // loader manager and view exist, and PlaylistLoader.canReload() reports that a reload is
        // allowed.
        if(visible){
            if(isResumed()){
                if(PlaylistLoader.canReload()){
                    LoaderManager.getInstance(this).restartLoader(1,null,this);
                }
            }
        }
    }
}
