/*
 * Shows the songs of either a stored playlist or one of three built-in lists, chosen by the count
 * passed to newInstance. onCreate unpacks id, name and count from the arguments, and onCreateView
 * builds toolbar, cover and list before starting one of four AsyncTasks picked by the count. Each
 * task builds a FastScrollSongListAdapter in doInBackground and attaches it in onPostExecute
 * through showAdapter on the main thread. The adapter field is shared by the tasks, showAdapter
 * and refresh, so the last task to finish decides what is shown.
 */
package com.solvedex.musicplayer.detailfragment;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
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
import com.solvedex.musicplayer.model.Song;
import com.solvedex.musicplayer.query.MostPlayedQuery;
import com.solvedex.musicplayer.query.PlaylistSongsQuery;
import com.solvedex.musicplayer.query.SongQuery;
import com.solvedex.musicplayer.util.AppSettings;
import com.solvedex.musicplayer.util.ArtworkUtils;
import com.solvedex.musicplayer.util.MusicQueries;

import java.util.ArrayList;

public class PlayListDetailFragment extends Fragment {

    /**
     * Only PlaylistSongsTask reads it; the built-in lists ignore the id.
     */
    private long playlistId;
    private String playlistName;
    /**
     * Any value other than -1, -2 or -3 (for example 0, 12 or -4) sends onCreateView to the
     * stored-playlist task.
     */
    private int songCount;
    private ImageView coverImage;

    /**
     * Written by the tasks on a background thread, read on the main thread by showAdapter and
     * refresh.
     */
    private FastScrollSongListAdapter adapter;
    private RecyclerView recyclerView;

    private Toolbar toolbar;


    /**
     * The count also picks the source: -1 for recent songs, -2 for favourites, -3 for top tracks.
     * Keys "id", "name" and "count" must match onCreate.
     */
    public static PlayListDetailFragment newInstance(long id, String name, int count)
    {
        PlayListDetailFragment playListDetailFragment = new PlayListDetailFragment();
        Bundle args = new Bundle();
        args.putLong("id", id);
        args.putString("name", name);
        args.putInt("count", count);
        playListDetailFragment.setArguments(args);

        return playListDetailFragment;
    }

    /**
     * Attaches whichever adapter the finishing task has just built.
     */
    private void showAdapter()
    {
        recyclerView.setAdapter(adapter);
    }

    public void refresh()
    {
        // Does nothing until a task has built an adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments songCount stays 0, so the stored-playlist task runs with playlistId 0
        // and the title is null.
        if(getArguments() != null) {
            playlistId = getArguments().getLong("id");
            playlistName = getArguments().getString("name");
            songCount = getArguments().getInt("count");
        }

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist_detail, container, false);
        // Replaces the activity's action bar with this fragment's toolbar.
        toolbar = view.findViewById(R.id.fpd_toolbar_main);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        // getSupportActionBar can return null; the exception is caught so the list still loads,
        // only without title and up arrow.
        try {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(playlistName);
        }catch (NullPointerException e)
        {
            e.printStackTrace();
        }

        coverImage = view.findViewById(R.id.fpd_folderimageViewMain);
        // Grey 123 multiplies each channel to about 48% of its value, darkening the cover behind
        // the title.
        coverImage.setColorFilter(Color.rgb(123, 123, 123), PorterDuff.Mode.MULTIPLY);
        if(AppSettings.backImage) {
            Glide.with(getActivity())
                    .load(ArtworkUtils.getDefaultArtwork(getContext()))
                    .centerCrop().transition(DrawableTransitionOptions.withCrossFade()).into(coverImage);
        }
        recyclerView = view.findViewById(R.id.fpd_recyclerview_songslist);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Negative counts mark the built-in smart playlists
        switch(songCount)
        {
            case -3:
                // A new task is created each time since an AsyncTask instance can be executed only
                // once; the empty String array is never read.
                new TopTracksTask().execute(new String[0]);
                break;
            case -2:
                new FavouriteSongsTask().execute(new String[0]);
                break;
            case -1:
                new RecentSongsTask().execute(new String[0]);
                break;
            default:
                new PlaylistSongsTask().execute(new String[0]);
        }

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // Hides sorting here; findItem returns null if the menu has no action_sort item.
        MenuItem sortingItem = menu.findItem(R.id.action_sort);
        sortingItem.setVisible(false);
    }

    /**
     * Run for count -2; its list comes from MostPlayedQuery.queryMostPlayed.
     */
    private class FavouriteSongsTask extends AsyncTask {

        protected void onPreExecute() {

        }

        /**
         * Called from doInBackground, so the query runs off the main thread; the returned string
         * is ignored by onLoadDone.
         */
        protected String loadSongs(String... params) {
            ArrayList<Song> songs = new MostPlayedQuery().queryMostPlayed(getActivity());
            adapter = new FastScrollSongListAdapter(PlayListDetailFragment.this.getActivity(), songs);
            return "";
        }

        protected void onLoadDone(String result) {
            showAdapter();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast holds because every execute call in this file passes a String array, which
            // reaches doInBackground as that array.
            return loadSongs((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread, where touching the RecyclerView is allowed.
            onLoadDone((String) o);
        }
    }

    /**
     * Run for count -1.
     */
    private class RecentSongsTask extends AsyncTask {

        protected void onPreExecute() {

        }

        protected String loadSongs(String... params) {
            // The constructed object is discarded; the songs are read right after through the
            // static SongQuery.getCursor, so the constructor call must come first.
            new SongQuery(getActivity(), SongQuery.SongQueryType.RecentSongs);
            ArrayList<Song> list = MusicQueries.cursorToSongs(SongQuery.getCursor());
            adapter = new FastScrollSongListAdapter(getActivity(), list);
            return "";
        }

        protected void onLoadDone(String result) {
            showAdapter();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadSongs((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onLoadDone((String) o);
        }
    }

    /**
     * Run for count -3; same query pattern as RecentSongsTask with the TopTracks type.
     */
    private class TopTracksTask extends AsyncTask {

        protected void onPreExecute() {

        }

        protected String loadSongs(String... params) {
            new SongQuery(getActivity(), SongQuery.SongQueryType.TopTracks);
            ArrayList<Song> list = MusicQueries.cursorToSongs(SongQuery.getCursor());
            adapter = new FastScrollSongListAdapter(getActivity(), list);
            return "";
        }

        protected void onLoadDone(String result) {
            showAdapter();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadSongs((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onLoadDone((String) o);
        }
    }

    /**
     * Run for every count other than -1, -2 and -3.
     */
    private class PlaylistSongsTask extends AsyncTask {

        protected void onPreExecute() {

        }

        protected String loadSongs(String... params) {
            // Queries the songs stored under playlistId, using the context rather than the
            // activity.
            ArrayList<Song> list = PlaylistSongsQuery.queryPlaylistSongs(getContext(), playlistId);
            adapter = new FastScrollSongListAdapter(getActivity(), list);
            // The "Executed" result reaches onLoadDone but is not used there.
            return "Executed";
        }

        protected void onLoadDone(String result) {
            showAdapter();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadSongs((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onLoadDone((String) o);
        }
    }
}
