/*
 * Shows an artist's songs under a darkened header image, with the artist name as the toolbar
 * title. newInstance packs the id, name and search flag into arguments that onCreate reads back.
 * onCreateView sets up the toolbar and header and fills the list through MusicQueries. Both
 * onCreateView and loadSongs insert a placeholder Song at position 0 before handing the list to
 * ArtistDetailAdapter, so real songs start at index 1. On detach the search flag goes to
 * MainActivity.finishIfFromSearch.
 */
package com.solvedex.musicplayer.detailfragment;

import android.graphics.Color;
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
import com.solvedex.musicplayer.adapter.ArtistDetailAdapter;
import com.solvedex.musicplayer.activity.MainActivity;
import com.solvedex.musicplayer.model.Song;
import com.solvedex.musicplayer.util.AppSettings;
import com.solvedex.musicplayer.util.MusicQueries;
import com.solvedex.musicplayer.util.ArtworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ArtistDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ArtistDetailFragment extends Fragment {

    /**
     * Stays -1 when no arguments are given; it drives the song query and is passed to the adapter.
     */
    private long artistId = -1;
    private String artistName;
    private boolean fromSearch = false;

    private ImageView headerImage;
    private Toolbar toolbar;

    /**
     * List given to the adapter, including the placeholder at index 0.
     */
    private ArrayList<Song> songs;
    private RecyclerView recyclerView;
    private ArtistDetailAdapter adapter;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param artistid the select artist id.
     * @param name     the artist name shown as the title.
     * @param fromSearch whether the fragment is opened from search.
     * @return A new instance of fragment ArtistDetail.
     */
    public static ArtistDetailFragment newInstance(long artistid, String name, boolean fromSearch) {
        ArtistDetailFragment fragment = new ArtistDetailFragment();
        Bundle args = new Bundle();
        args.putLong("artistid", artistid);
        args.putString("name", name);
        args.putBoolean("iscallingfromsearch", fromSearch);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds the list and a new adapter; it is skipped while detached, and a query error is
     * printed and leaves the previous adapter in place.
     */
    public void loadSongs() {

        if (getActivity() != null) {
            try {
                List<Song> songList = MusicQueries.getSongsByArtist(getActivity(), artistId);
                // Same placeholder row as in onCreateView, so an artist with 3 songs gives 4 rows
                // and the first one is not a song.
                songList.add(0, new Song(-1, -1, -1, "null", "null", "null", -1, -1));
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                adapter = new ArtistDetailAdapter(getActivity(), songList, artistId);
                recyclerView.setAdapter(adapter);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

        }

    }

    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            artistId = getArguments().getLong("artistid");
            fromSearch = getArguments().getBoolean("iscallingfromsearch");
            artistName = getArguments().getString("name");
        }

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_artistdetail, container, false);


        toolbar = view.findViewById(R.id.ad_toolbar);
        headerImage = view.findViewById(R.id.ad_imageViewMain);
        // Multiplying by grey 123 scales every colour channel to about 48 percent, darkening the
        // header image.
        headerImage.setColorFilter(Color.rgb(123, 123, 123), android.graphics.PorterDuff.Mode.MULTIPLY);
        recyclerView = view.findViewById(R.id.ad_recyclerview);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // A null action bar throws a NullPointerException, which is caught so the view is still
        // built, only without the title.
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(artistName);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (AppSettings.backImage)
            Glide.with(this).load(ArtworkUtils.getDefaultArtwork(getContext())).centerCrop().into(headerImage);

        // Queried on the calling thread before the view is returned.
        songs = MusicQueries.getSongsByArtist(getActivity(), artistId);
        // placeholder item at the top of the list
        songs.add(0, new Song(-1, -1, -1, "null", "null", "null", -1, -1));

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ArtistDetailAdapter(getActivity(), songs, artistId);
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onDetach() {
        // Passes fromSearch to MainActivity.finishIfFromSearch, so the host must be a
        // MainActivity.
        super.onDetach();

        ((MainActivity) getActivity()).finishIfFromSearch(fromSearch);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // action_sort must exist in the activity menu, since findItem's result is not checked for
        // null.
        menu.findItem(R.id.action_sort).setVisible(false);
    }

}
