/*
 * Shows every genre in a single-column grid with a draggable alphabet scrollbar. onCreateView and
 * loadGenres each start a GenreLoadTask, which reads the genres off the main thread and builds a
 * GenreAdapter. In onPostExecute the task attaches that adapter and creates a DragScrollBar
 * coloured with the current theme accent. onResume recolours an existing scrollbar so a newly
 * chosen accent shows when the screen comes back.
 */
package com.solvedex.musicplayer.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mp3music.music.player.R;
import com.solvedex.musicplayer.adapter.GenreAdapter;
import com.solvedex.musicplayer.model.Genre;
import com.solvedex.musicplayer.util.MusicQueries;
import com.solvedex.musicplayer.util.ThemeColors;
import com.turingtechnologies.materialscrollbar.AlphabetIndicator;
import com.turingtechnologies.materialscrollbar.DragScrollBar;

import java.util.List;

public class GenreFragment extends Fragment {

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private GenreAdapter adapter;

    private boolean firstLoad = true;

    /**
     * Null until the first load has finished; onResume checks for that.
     */
    DragScrollBar scrollBar = null;

    public static GenreFragment newInstance() {
        return new GenreFragment();
    }
    /**
     * Does nothing while detached; each completed call attaches a new adapter and builds another
     * DragScrollBar on the same RecyclerView.
     */
    public void loadGenres() {
        if(getActivity() != null) {
            new GenreLoadTask().execute(new String[]{""});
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_genre, container, false);
        recyclerView = view.findViewById(R.id.genrelistfrag_recyclerview);
        // A span count of 1 lays the genres out in a single column.
        layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
        if (getActivity() != null) {
            new GenreLoadTask().execute(new String[0]);
        }
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
            if(scrollBar != null)
            {
                // Reads the accent chosen now, so a change made elsewhere applies on return.
                scrollBar.setHandleColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]));
            }
    }

    private class GenreLoadTask extends AsyncTask {
        protected String loadGenres(String... args) {
            // The query runs even if the fragment has detached; the adapter is only replaced while
            // attached, otherwise it keeps its earlier value, which is null on the first load.
            List<Genre> genres = MusicQueries.getAllGenres(getActivity());
            if(getActivity() != null) {
                adapter = new GenreAdapter(getActivity(), genres);
            }
            // The result is ignored by showGenres.
            return null;
        }

        protected void showGenres(String result) {
            // A null adapter here leaves the list empty.
            recyclerView.setAdapter(adapter);
            // Any NullPointerException during scrollbar setup is ignored; the list is still shown,
            // only without a new scrollbar.
            try {
                scrollBar = new DragScrollBar(getActivity(),recyclerView, true);
                scrollBar.setHandleColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]));

                // setIndicator returns the bar, so the accent colour is applied again after the
                // indicator is attached.
                scrollBar.setIndicator(new AlphabetIndicator(getContext()),true).setHandleColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]));
            }catch (NullPointerException ignored) {

            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The cast holds because both execute calls pass a String array.
            return loadGenres((String[])objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showGenres((String) o);
        }

        @Override
        protected void onPreExecute() {

        }
    }


}
