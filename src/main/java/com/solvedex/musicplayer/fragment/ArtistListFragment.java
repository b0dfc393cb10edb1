/*
 * Inflates the layout only once, puts a one-column grid on the list and starts ArtistLoadTask. The
 * task builds an ArtistAdapter in the background. On the main thread, applyAdapter then attaches
 * it and sets up the scroll bar's accent handle and letter indicator. loadArtists runs the task
 * again. onResume reapplies the accent color, so a theme chosen elsewhere shows when the screen
 * comes back.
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
import com.solvedex.musicplayer.adapter.ArtistAdapter;
import com.solvedex.musicplayer.util.MusicQueries;
import com.solvedex.musicplayer.util.ThemeColors;
import com.turingtechnologies.materialscrollbar.AlphabetIndicator;
import com.turingtechnologies.materialscrollbar.DragScrollBar;

    /**
     * Single-column artist list, filled by ArtistLoadTask from MusicQueries.getAllArtists.
     */
    public class ArtistListFragment extends Fragment{
    private View rootView;
    private RecyclerView artistsList;
    private ArtistAdapter adapter;
    private boolean loadFlag = true;
    private GridLayoutManager layoutManager;
    DragScrollBar scrollBar = null;


    /**
     * Does nothing while detached. Otherwise it rebuilds the adapter from a fresh query.
     */
    public void loadArtists(){
        if (getActivity() != null) {
            new ArtistLoadTask().execute("");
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
        // Returning the stored view stops a second load from starting.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_artistlist, container, false);
        artistsList = rootView.findViewById(R.id.artistlistfrag_recyclerview);
        scrollBar = rootView.findViewById(R.id.artistlistfrag_dragScrollBar);

        try {
            // Any exception from building the layout manager is swallowed, and so is a
            // NullPointerException from the outer block. The view is still returned.
            try{
                layoutManager=new GridLayoutManager(getActivity(),1);
            }catch(Exception e){}

            artistsList.setLayoutManager(layoutManager);
            if (getActivity() != null) {
                 new ArtistLoadTask().execute();
            }
        } catch (NullPointerException e) {}

        return rootView;
    }


    private class ArtistLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {

            // The artist query and the adapter construction both run on the background thread.
            if (getActivity() != null) {
                adapter = new ArtistAdapter(getActivity(), Glide.with(getActivity()),
                    MusicQueries.getAllArtists(getActivity()));
            }

            return null;
        }

        /**
         * Called only from onPostExecute, so it runs on the main thread where views can be
         * changed.
         */
        protected void applyAdapter(String s) {
            artistsList.setAdapter(adapter);


            scrollBar.setHandleColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]));
            // The second argument passed with the AlphabetIndicator is true. The handle color is
            // applied again to the returned scroll bar.
            scrollBar.setIndicator(new AlphabetIndicator(scrollBar.getContext()), true)
                    .setHandleColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]));
        }

        @Override
        protected void onPostExecute(String s) {
            applyAdapter(s);
        }

        @Override
        protected void onPreExecute() {
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        //Setting the color of scrollbar to selected theme color.
        if (scrollBar != null) {
            // The null check covers onResume running before onCreateView has found the scroll bar.
            // accentIndex picks the entry of accentColors to parse.
            scrollBar.setHandleColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]));
        }
    }
}
