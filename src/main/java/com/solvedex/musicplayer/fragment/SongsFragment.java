/*
 * Shows every song of the library in a RecyclerView with a draggable alphabet scroll bar. Each
 * view creation starts a LoadSongsTask, which builds a FastScrollSongListAdapter from
 * MusicQueries.getAllSongs on a worker thread. When the task ends, setupScrollBar attaches that
 * adapter and a new scroll bar in the current accent colour. The fragment also registers with the
 * host BaseActivity as a LoadListener, and of those callbacks only onMetaChanged does any work.
 * The host activity must be a BaseActivity, or the cast in onCreateView throws.
 */
package com.solvedex.musicplayer.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mp3music.music.player.R;
import com.solvedex.musicplayer.LoadListener;
import com.solvedex.musicplayer.adapter.FastScrollSongListAdapter;
import com.solvedex.musicplayer.activity.BaseActivity;
import com.solvedex.musicplayer.util.MusicQueries;
import com.solvedex.musicplayer.util.Preferences;
import com.solvedex.musicplayer.util.ThemeColors;
import com.turingtechnologies.materialscrollbar.AlphabetIndicator;
import com.turingtechnologies.materialscrollbar.DragScrollBar;
import com.turingtechnologies.materialscrollbar.INameableAdapter;

// All songs fragment
public class SongsFragment extends Fragment implements LoadListener, INameableAdapter {


    /**
     * Written by the background task and read on the main thread. It is null until a load has run
     * while the fragment was attached.
     */
    FastScrollSongListAdapter adapter;
    RecyclerView recyclerView;
    private Preferences sortPreferences;
    private Context context;

    /**
     * Null until the first load finishes, which is why onResume checks it.
     */
    DragScrollBar scrollBar = null;

    public SongsFragment() {
    }

    public static SongsFragment newInstance() {
        return new SongsFragment();

    }

    /**
     * The adapter is attached only after a load finishes, so the list stays empty until then. Each
     * load also builds a new scroll bar.
     */
    private void setupScrollBar() {
        // A load that ends after the fragment has left has no activity to build the bar with.
        if (getActivity() == null)
            return;
        recyclerView.setAdapter(adapter);
        scrollBar = new DragScrollBar(getActivity(), recyclerView, true);
        // The colour is found by indexing ThemeColors.accentColors with ThemeColors.accentIndex
        // and parsed on every call.
        scrollBar.setHandleColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]));
        // Sets the same colour again on the bar that setIndicator returns.
        scrollBar.setIndicator(new AlphabetIndicator(getContext()), true).setHandleColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]));
    }

    @Override
    public Character getCharacterForElement(int i) {
        return null;
    }

    /**
     * Does nothing while detached. Each call builds a new adapter rather than updating the
     * existing one.
     */
    public void reloadSongs() {
        if (getActivity() != null) {
            new LoadSongsTask().execute("");
        }
    }


    /**
     * Nothing to do on refresh or on queue changes: the list holds all songs whatever the queue
     * is.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onQueueChanged() {

    }

    /**
     * doInBackground replaces the adapter field off the main thread. The list only picks it up in
     * onPostExecute through setupScrollBar.
     */
    private class LoadSongsTask extends AsyncTask<String, Void, String> {

        protected String loadSongs(String... params) {

            // If the fragment is detached while loading, the adapter keeps its previous value,
            // which may be null.
            if (getActivity() != null) {
                adapter = new FastScrollSongListAdapter(getActivity(), MusicQueries.getAllSongs(getActivity()));
            }
            // The result text is passed on but setupScrollBar does not use it.
            return "Executed";
        }

        protected void onSongsLoaded(String result) {
            setupScrollBar();
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread, so the MediaStore query in loadSongs stays off the main
            // thread.
            return loadSongs(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, where setupScrollBar may touch the views.
            onSongsLoaded(result);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sortPreferences = Preferences.getInstance(getActivity());
        // Keeps the activity captured at onCreate time.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_songslist, container, false);
        // Assigned before the load below starts, because setupScrollBar reads it when the load
        // ends.
        recyclerView = v.findViewById(R.id.recyclerview_songslist);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A fresh load starts on every view creation, including when the pager recreates the page.
        new LoadSongsTask().execute("");
        ((BaseActivity) getActivity()).addListener(this);
        return v;
    }

    @Override
    public void onMetaChanged() {
        // Stays null until the first load finishes, so earlier meta changes are ignored.
        if (adapter != null) {
            // Rebinds the rows with the adapter's existing data; the songs are not queried again.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (scrollBar != null) {
            // Reapplied on every resume, so a change of ThemeColors.accentIndex made while away
            // shows on the bar.
            scrollBar.setHandleColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]));
        }
    }

}
