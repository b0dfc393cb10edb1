/*
 * Lists the songs found in one directory under a toolbar titled with the directory's name. The
 * path and name arrive through the arguments bundle. onCreateView sets up the toolbar and list and
 * starts LoadFolderTask, which queries the folder off the main thread, builds the adapter there,
 * and attaches it once back on the main thread. loadSongs runs the same task again to reload.
 * refreshList only redraws the current adapter and does nothing before the first load finishes.
 */
package com.solvedex.musicplayer.detail;

import android.content.Context;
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

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solvedex.musicplayer.adapter.FastScrollSongListAdapter;
import com.solvedex.musicplayer.model.Song;
import com.solvedex.musicplayer.util.AppSettings;
import com.solvedex.musicplayer.util.ArtworkUtils;
import com.solvedex.musicplayer.util.MusicQueries;
import com.solvedex.musicplayer.util.ThemeColors;

import java.util.ArrayList;

public class FolderDetailFragment extends Fragment {

    private String directoryPath, directoryName;
    private Toolbar toolbar;
    private RecyclerView songList;
    private ImageView folderImage;
    /**
     * Assigned from LoadFolderTask's background thread and read on the main thread afterwards. It
     * is null until the first load completes.
     */
    private FastScrollSongListAdapter adapter;

    public FolderDetailFragment() {
        // Required empty public constructor
    }

    public static FolderDetailFragment newInstance(String directorypath, String directoryname) {
        FolderDetailFragment fragment = new FolderDetailFragment();
        Bundle args = new Bundle();
        args.putString("directorypath", directorypath);
        args.putString("directoryname", directoryname);
        fragment.setArguments(args);
        return fragment;
    }

    public void refreshList(){
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Each call starts a new task, whose adapter replaces the previous one. Skipped when detached.
     */
    public void loadSongs(){
        if(getActivity() == null)
            return;

        //Load song in background
        new LoadFolderTask(getActivity()).execute("");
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

        View view = inflater.inflate(com.mp3music.music.player.R.layout.activity_folder_music_list, container, false);


        toolbar = view.findViewById(com.mp3music.music.player.R.id.fmla_toolbar_main);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(directoryName);
        }catch (NullPointerException e){
            e.printStackTrace();
        }

        toolbar.setBackgroundColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]));

        folderImage = view.findViewById(com.mp3music.music.player.R.id.fmla_folderimageViewMain);
        // Multiplying by grey 123 darkens each channel to 123/255, about 48%.
        folderImage.setColorFilter(Color.rgb(123, 123, 123), android.graphics.PorterDuff.Mode.MULTIPLY);

        if(AppSettings.backImage){
            RequestOptions requestOptions = new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL);

            Glide.with(getActivity())
                    .load(ArtworkUtils.getDefaultArtwork(getContext()))
                    .apply(requestOptions)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .into(folderImage);
        }

        songList = view.findViewById(com.mp3music.music.player.R.id.fmls_recyclerview_songslist);
        // The list gets its layout manager now, but its adapter only when LoadFolderTask finishes.
        songList.setLayoutManager(new LinearLayoutManager(getActivity()));

        //Load song in background
        new LoadFolderTask(getActivity()).execute("");

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(com.mp3music.music.player.R.id.action_sort).setVisible(false);
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }


    /**
     * Runs the folder query in doInBackground and touches views only in onPostExecute, which
     * AsyncTask runs on the main thread. Its string parameter and result carry no data that is
     * used.
     */
    private class LoadFolderTask extends AsyncTask<String, String, String> {


        /**
         * The activity captured when the task was created, used for both the query and the
         * adapter.
         */
        private Context context;

        public LoadFolderTask(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            return loadFolder(strings);
        }

        /**
         * Runs on the background thread. The returned string is only a marker passed on to
         * onPostExecute.
         */
        protected String loadFolder(String... params){

            //Load songs from selected directory
            ArrayList<Song> songs = MusicQueries.getSongsInFolder(directoryPath, context);

            // Built off the main thread, but attached to the list only in publishResult.
            adapter = new FastScrollSongListAdapter(context, songs);

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            publishResult(result);
        }

        protected void publishResult(String result){
            // If no view has been created yet, the result is not attached, though the adapter
            // stays in the field for refreshList.
            if(songList == null)
                return;

            songList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

    }

}
