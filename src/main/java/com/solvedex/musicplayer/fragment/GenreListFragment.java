/*
 * Inflates the layout once, installs a one-column grid and runs GenreLoadTask. loadGenres runs the
 * same task again. The task builds the adapter in the background. onPostExecute then passes
 * control to applyAdapter, which attaches the adapter and gives the scroll bar an accent-colored
 * handle and a letter indicator. onResume reapplies that color each time the fragment returns.
 */
package com.solvedex.musicplayer.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mp3music.music.player.R;
import com.solvedex.musicplayer.adapter.GenreAdapter;
import com.solvedex.musicplayer.model.Genre;
import com.solvedex.musicplayer.util.MusicQueries;
import com.solvedex.musicplayer.util.ThemeColors;
import com.turingtechnologies.materialscrollbar.AlphabetIndicator;
import com.turingtechnologies.materialscrollbar.DragScrollBar;

import java.util.List;

    /**
     * Single-column list backed by GenreAdapter, fed with MusicQueries.getAllGenres results as
     * Genre items.
     */
    public class GenreListFragment extends Fragment{
    private View rootView;
    private RecyclerView genresList;
    private GenreAdapter adapter;
    private boolean loadFlag = true;
    private GridLayoutManager layoutManager;
    DragScrollBar scrollBar = null;


    /**
     * Builds a fragment with no arguments. The genres come entirely from the query.
     */
    public static GenreListFragment newInstance(){
    return new GenreListFragment();
}


    /**
     * Does nothing while detached. Each run replaces the adapter with one built from a fresh
     * query.
     */
    public void loadGenres(){
        if (getActivity() != null) {
            new GenreLoadTask().execute("");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returning the stored view stops a second query from starting.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_genre, container, false);
        genresList = rootView.findViewById(R.id.genrelistfrag_recyclerview);
        scrollBar = rootView.findViewById(R.id.genrelistfrag_dragScrollBar);
        // A span count of 1 makes the grid a single vertical list.
        layoutManager = new GridLayoutManager(getActivity(),1);
        genresList.setLayoutManager(layoutManager);
        if (getActivity() != null ) {
            new GenreLoadTask().execute();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        //Setting the color of scrollbar to selected theme color.
        if (scrollBar != null) {
            // Skipped until onCreateView has found the scroll bar. The color is the accentColors
            // entry at accentIndex.
            scrollBar.setHandleColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]));
        }

    }


    private class GenreLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            // The query runs on the background thread. Its Genre items go to GenreAdapter
            // unchanged.
            List<Genre> genres = MusicQueries.getAllGenres(getActivity());
           // The adapter is built only while an activity is present. Otherwise the field keeps its
           // previous value.
           if (getActivity() != null)
               adapter = new GenreAdapter(getActivity(), genres);

            return null;
        }

        protected void applyAdapter(String s) {

            // Called from onPostExecute, so the list is changed on the main thread.
            genresList.setAdapter(adapter);
            // A NullPointerException while styling, for example from getContext returning null
            // after detach, is caught. The adapter set above stays in place.
            try {
                scrollBar.setHandleColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]));
                scrollBar.setIndicator(new AlphabetIndicator(getContext()), true)
                        .setHandleColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]));
            } catch (NullPointerException e) {

            }

        }

        @Override
        protected void onPostExecute(String s) {
            applyAdapter(s);
        }

        @Override
        protected void onPreExecute() {
        }

    }

}
