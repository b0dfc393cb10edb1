/*
 * Shows all albums in a three-column grid. onCreateView inflates the layout once, sets up the grid
 * and its spacing, then starts AlbumLoadTask. The task builds an AlbumAdapter from
 * AlbumQuery.queryAlbums in the background. Back on the main thread it attaches the adapter and
 * gives the drag scroll bar an accent-colored handle and a letter indicator. loadAlbums runs the
 * same task again, and each run replaces the adapter.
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

import com.bumptech.glide.Glide;
import com.mp3music.music.player.R;
import com.solvedex.musicplayer.adapter.AlbumAdapter;
import com.solvedex.musicplayer.util.AlbumQuery;
import com.solvedex.musicplayer.util.ThemeColors;
import com.solvedex.musicplayer.widget.GridSpacingDecoration;
import com.turingtechnologies.materialscrollbar.AlphabetIndicator;
import com.turingtechnologies.materialscrollbar.DragScrollBar;

    public class AlbumListFragment extends Fragment{
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView albumsList;
    private AlbumAdapter adapter;
    private View rootView;

    private boolean loadFlag = false;
    DragScrollBar scrollBar = null;


    public static AlbumListFragment newInstance(){
    return new AlbumListFragment();
}

    /**
     * Does nothing while detached. Each call builds and attaches a new adapter.
     */
    public void loadAlbums(){
        if (getActivity() != null) {
            new AlbumLoadTask().execute("");
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Returning the stored view keeps the item decoration from being added twice and stops a
        // second load from starting.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_albumlist, container, false);
        albumsList = rootView.findViewById(R.id.albumlistfrag_recyclerview);
        scrollBar = rootView.findViewById(R.id.albumlist_dragScrollBar);
        layoutManager = new GridLayoutManager(getActivity(), 3);
        albumsList.setLayoutManager(layoutManager);

        // The span count of 3 given to the decoration matches the three columns of the grid above.
        albumsList.addItemDecoration(new GridSpacingDecoration(3, 20, true));

        if (getActivity() != null) {
            new AlbumLoadTask().execute("");
        }
        return rootView;
    }


    private class AlbumLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            if (getActivity() != null) {
                // Glide is bound to the activity so the adapter's image loads follow that
                // activity.
                adapter = new AlbumAdapter(getActivity(), Glide.with(getActivity()),
                        AlbumQuery.queryAlbums(getActivity()));
            }

            return "Executed";
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread, after doInBackground has stored the adapter.
            albumsList.setAdapter(adapter);

            scrollBar.setHandleColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]));
            // The indicator shows letters while the handle is dragged. The handle color is set
            // again on the object setIndicator returns.
            scrollBar.setIndicator(new AlphabetIndicator(scrollBar.getContext()), true)
                    .setHandleColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]));

            if (getActivity() != null && !loadFlag) {
            }
        }
    }

}
