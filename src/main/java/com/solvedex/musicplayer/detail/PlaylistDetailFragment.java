/*
 * Shows the songs of a playlist or of a built-in list, chosen by the count argument. A count of -3
 * loads top tracks, -2 loads MostPlayedQuery results, -1 loads recent songs, and any other value
 * loads the playlist with the given id. onCreateView sets up the toolbar, the header and a linear
 * layout manager, then starts exactly one AsyncTask. That task builds the adapter in
 * doInBackground and attaches it in onPostExecute through showAdapter. The adapter field is shared
 * by the tasks and refreshList.
 */
package com.solvedex.musicplayer.detail;

import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.mp3music.music.player.R;
import com.solvedex.musicplayer.adapter.FastScrollSongListAdapter;
import com.solvedex.musicplayer.model.Song;
import com.solvedex.musicplayer.query.MostPlayedQuery;
import com.solvedex.musicplayer.query.PlaylistSongsQuery;
import com.solvedex.musicplayer.query.SongQuery;
import com.solvedex.musicplayer.util.ArtworkUtils;
import com.solvedex.musicplayer.util.AppSettings;
import com.solvedex.musicplayer.util.MusicQueries;
import com.solvedex.musicplayer.util.ThemeColors;

import java.util.ArrayList;

    public class PlaylistDetailFragment extends Fragment{
    private RecyclerView songsList;
    private View rootView;
    private ImageView headerImage;
    private long playlistId;
    private String playlistName;
    /**
     * Works as a selector as well as a count: -1, -2 and -3 pick built-in lists instead of a
     * playlist.
     */
    private int songCount;
    private FastScrollSongListAdapter adapter;
    private Toolbar toolbar;



    /**
     * The keys "id", "name" and "count" must match the ones onCreate reads.
     */
    public static PlaylistDetailFragment newInstance(long id, String name,int count){
    PlaylistDetailFragment playlistDetailFragment = new PlaylistDetailFragment();
    Bundle bundle = new Bundle();
    bundle.putLong("id",id);
    bundle.putString("name",name);
    bundle.putInt("count",count);
    playlistDetailFragment.setArguments(bundle);
    return playlistDetailFragment;
}

    /**
     * Called from each task's onPostExecute, so the adapter is attached on the main thread after
     * the background query has built it.
     */
    private void showAdapter(){
        songsList.setAdapter(adapter);

    }

    /**
     * Only redraws once a task has stored an adapter. Before that it does nothing.
     */
    public void refreshList(){
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            playlistId = getArguments().getLong("id");
            playlistName = getArguments().getString("name");
            // getInt gives 0 when "count" is absent, which falls to the default branch and queries
            // the playlist with playlistId.
            songCount = getArguments().getInt("count");
        }

        setHasOptionsMenu(true);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        // Reusing the stored view stops a second load task from starting.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_playlist_detail, container, false);

        toolbar = rootView.findViewById(R.id.fpd_toolbar_main);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // If getSupportActionBar returns null, the NullPointerException is caught and the title
        // and up button are skipped.
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(playlistName);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        //Setting theme color dynamically
        toolbar.setBackgroundColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]));

        headerImage = rootView.findViewById(R.id.fpd_folderimageViewMain);
        // Scales each channel by 123/255 to darken the header artwork. For example, 255 becomes
        // 123.
        headerImage.setColorFilter(Color.rgb(123, 123, 123), android.graphics.PorterDuff.Mode.MULTIPLY);


        // The default artwork is loaded only when AppSettings.backImage is set.
        if (AppSettings.backImage) {
            Glide
                    .with(getActivity())
                    .load(ArtworkUtils.getDefaultArtwork(getContext()))
                    .apply(new RequestOptions().centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(headerImage);

        }

        songsList = rootView.findViewById(R.id.fpd_recyclerview_songslist);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // The layout manager is in place before any task runs, so the list can lay out the adapter
        // as soon as showAdapter attaches it.
        songsList.setLayoutManager(layoutManager);
        // For example, count -2 runs FavouriteSongsTask, and count 12 or count 0 runs
        // PlaylistSongsTask with playlistId.
        switch (songCount){

            case -3:
                new TopSongsTask().execute();
                break;
            case -2:
                new FavouriteSongsTask().execute();
                break;
            case -1:
                new RecentSongsTask().execute();
                break;

            default:
                new PlaylistSongsTask().execute();
                break;
        }





        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_sort).setVisible(false);
    }


    /**
     * Loads recently added or played songs, depending on SongQuery's RecentSongs type, and stores
     * them in a new adapter for showAdapter to attach.
     */
    private class RecentSongsTask extends AsyncTask<String, String, String>{

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {

            // The new SongQuery instance is discarded. The cursor is read through the static
            // getCursor, so the constructor has to run first for the cursor to match this query
            // type.
            new SongQuery(getActivity(), SongQuery.SongQueryType.RecentSongs);
            Cursor cursor =  SongQuery.getCursor();
            ArrayList<Song> songs = MusicQueries.cursorToSongs(cursor);
            // Built on the background thread but attached only in onPostExecute.
            adapter = new FastScrollSongListAdapter(getActivity(), songs);
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            showAdapter();
        }
    }
    private class TopSongsTask extends AsyncTask<String, String, String>{

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            // Same steps as RecentSongsTask, but with the TopTracks query type.
            new SongQuery(getActivity(), SongQuery.SongQueryType.TopTracks);
            Cursor cursor =  SongQuery.getCursor();
            ArrayList<Song> songs =   MusicQueries.cursorToSongs(cursor);
            adapter =  new FastScrollSongListAdapter(getActivity(), songs);
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            showAdapter();
        }
    }


    private class PlaylistSongsTask extends AsyncTask<String, String, String>{

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            // The playlist query uses the playlistId read from the arguments.
            ArrayList<Song> songs = PlaylistSongsQuery.queryPlaylistSongs(getContext(), playlistId);
            adapter = new FastScrollSongListAdapter(getActivity(), songs);
            // The returned string is not used by onPostExecute.
            return "Executed";
        }

        @Override
        protected void onPostExecute(String s) {
            showAdapter();
        }
    }
    private class FavouriteSongsTask extends AsyncTask<String, String, String>{

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            // The count -2 branch leads here, so that list is filled from MostPlayedQuery.
            MostPlayedQuery mostPlayedQuery = new MostPlayedQuery();
            ArrayList<Song> songs = mostPlayedQuery.queryMostPlayed(getActivity());
            adapter = new FastScrollSongListAdapter(getActivity(), songs);
            return "";
        }

        @Override
        protected void onPostExecute(String s) {
            showAdapter();
        }
    }
}
