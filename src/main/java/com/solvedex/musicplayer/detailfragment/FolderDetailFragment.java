/*
 * Lists the songs in one directory, with the query run off the main thread. newInstance stores the
 * path and display name, and onCreate reads them back. onCreateView sets up the toolbar, the
 * header image and an empty list, then starts a FolderLoadTask. The task builds a
 * FastScrollSongListAdapter from MusicQueries.getSongsInFolder in the background, storing it in
 * the fragment's adapter field, and attaches it to recyclerView on the main thread. refreshList
 * only redraws the current adapter, while loadSongs starts a new task.
 */
package com.solvedex.musicplayer.detailfragment;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mp3music.music.player.R;
import com.solvedex.musicplayer.adapter.FastScrollSongListAdapter;
import com.solvedex.musicplayer.util.AppSettings;
import com.solvedex.musicplayer.util.ArtworkUtils;
import com.solvedex.musicplayer.util.MusicQueries;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FolderDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */


public class FolderDetailFragment extends Fragment {

    /**
     * Both come only from the arguments; the path selects the songs and the name becomes the
     * toolbar title.
     */
    private String directoryPath, directoryName;
    private RecyclerView recyclerView;
    /**
     * Written by FolderLoadTask on its background thread and attached in onPostExecute; it stays
     * null until the first task has run, which refreshList checks for.
     */
    private FastScrollSongListAdapter adapter;
    private Toolbar toolbar;
    private ImageView folderImage;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param directoryPath the directory path.
     * @param directoryName the directory name shown as the title.
     * @return A new instance of fragment FolderDetailFragment.
     */
    public static FolderDetailFragment newInstance(String directoryPath, String directoryName) {
        FolderDetailFragment fragment = new FolderDetailFragment();
        Bundle args = new Bundle();
        args.putString("directorypath", directoryPath);
        args.putString("directoryname", directoryName);
        fragment.setArguments(args);
        return fragment;
    }

    public void refreshList() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Starts a new background load and does nothing while the fragment is detached.
     */
    public void loadSongs() {
        if (getActivity() != null) {
            new FolderLoadTask(getActivity()).execute("");

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            directoryPath = getArguments().getString("directorypath");
            directoryName = getArguments().getString("directoryname");
        }

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.activity_folder_music_list, container, false);


        toolbar = view.findViewById(R.id.fmla_toolbar_main);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(directoryName);


        } catch (
                NullPointerException e)

        {
            e.printStackTrace();
        }

        folderImage = view.findViewById(R.id.fmla_folderimageViewMain);
        // Multiplying by grey 123 scales every colour channel to about 48 percent, darkening the
        // folder image.
        folderImage.setColorFilter(Color.rgb(123, 123, 123), android.graphics.PorterDuff.Mode.MULTIPLY);
        if (AppSettings.backImage)
            Glide.with(getActivity())
                    .load(ArtworkUtils.getDefaultArtwork(getContext()))
                    .centerCrop()
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .into(folderImage);

        recyclerView = view.findViewById(R.id.fmls_recyclerview_songslist);
        // Only the layout manager is set here; the adapter arrives later from the task, so the
        // list stays empty until then.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // loadFolder does not read the argument passed to execute.
        new FolderLoadTask(getActivity()).execute("");

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_sort).setVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Runs the folder query in doInBackground and attaches the result in onPostExecute; as an
     * inner class it writes the enclosing fragment's adapter field directly.
     */
    private class FolderLoadTask extends AsyncTask<String, Integer, String> {

        /**
         * Context captured at creation and used for both the query and the adapter.
         */
        private Context context;

        public FolderLoadTask(Context context) {
            this.context = context;
        }


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            return loadFolder(params);
        }

        /**
         * Builds the adapter for the songs of the directory.
         */
        protected String loadFolder(String... params) {
            // Runs on the background thread, so the query and the adapter construction stay off
            // the main thread; the returned string is only handed on to showResult.
            adapter = new FastScrollSongListAdapter(context, MusicQueries.getSongsInFolder(directoryPath, context));
            return "Executed";

        }


        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        /**
         * Attaches the adapter to the song list.
         */
        protected void showResult(String result) {

            // Attaching is skipped when recyclerView was never bound; otherwise
            // notifyDataSetChanged draws the new rows.
            if (recyclerView != null) {
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }
    }

}
