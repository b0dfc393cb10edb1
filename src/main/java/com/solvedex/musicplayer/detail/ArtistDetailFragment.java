/*
 * Shows one artist's songs under a themed toolbar titled with the artist's name, optionally over
 * the default artwork as a darkened backdrop. newInstance stores the id, name and search flag in
 * the arguments, onCreate copies them into fields, and onCreateView builds the list. Both
 * onCreateView and reloadSongs put a placeholder Song at position 0 before handing the list to
 * ArtistDetailAdapter, so the adapter's first row never matches a queried track.
 */
package com.solvedex.musicplayer.detail;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solvedex.musicplayer.activity.MainActivity;
import com.solvedex.musicplayer.adapter.ArtistDetailAdapter;
import com.solvedex.musicplayer.model.Song;
import com.solvedex.musicplayer.util.AppSettings;
import com.solvedex.musicplayer.util.ArtworkUtils;
import com.solvedex.musicplayer.util.MusicQueries;
import com.solvedex.musicplayer.util.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class ArtistDetailFragment extends Fragment {

    private Toolbar toolbar;
    private RecyclerView songList;
    private ArtistDetailAdapter adapter;
    private ArrayList<Song> songs;
    private String artistName;

    /**
     * Stays -1 without arguments, and is passed to the song query and the adapter.
     */
    private long artistId = -1;
    private ImageView artImage;
    private RelativeLayout rootLayout;
    private boolean fromSearch = false;

    public ArtistDetailFragment() {
        // Required empty public constructor
    }

    public static ArtistDetailFragment newInstance(long artistid, String name, boolean fromsearch) {
        ArtistDetailFragment fragment = new ArtistDetailFragment();
        Bundle args = new Bundle();
        args.putLong("artistid", artistid);
        args.putString("name", name);
        args.putBoolean("iscallingfromsearch", fromsearch);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Re-queries the artist's songs and replaces the adapter. It is skipped when detached, and any
     * failure only prints its stack trace.
     */
    public void reloadSongs(){
        if(getActivity() == null)
            return;

        try {
            List<Song> songs = MusicQueries.getSongsByArtist(getActivity(), artistId);
            // The placeholder has -1 ids and the literal text "null". The list returned by
            // getSongsByArtist must allow insertion.
            songs.add(0, new Song(-1,-1,-1, "null", "null", "null", -1, -1));
            songList.setLayoutManager(new LinearLayoutManager(getActivity()));
            adapter = new ArtistDetailAdapter(getActivity(), songs, artistId);
            songList.setAdapter(adapter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only redraws rows from the current adapter, without querying again.
     */
    public void refreshList(){
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            artistId = getArguments().getLong("artistid");
            fromSearch = getArguments().getBoolean("iscallingfromsearch");
            artistName =  getArguments().getString("name");
        }

        // Required so that onPrepareOptionsMenu runs and hides the sort item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(com.mp3music.music.player.R.layout.layout_artistdetail, container, false);

        toolbar = view.findViewById(com.mp3music.music.player.R.id.ad_toolbar);
        artImage = view.findViewById(com.mp3music.music.player.R.id.ad_imageViewMain);
        // Multiplying by grey 123 scales each colour channel to 123/255, about 48%.
        artImage.setColorFilter(Color.rgb(123, 123, 123), android.graphics.PorterDuff.Mode.MULTIPLY);
        rootLayout = view.findViewById(com.mp3music.music.player.R.id.artistdetail_rellayout);
        songList = view.findViewById(com.mp3music.music.player.R.id.ad_recyclerview);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // A null support action bar is caught here, and the title is then left unset.
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(artistName);
        }catch (NullPointerException e){
            e.printStackTrace();
        }

        toolbar.setBackgroundColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]));
        rootLayout.setBackgroundColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]));

        // The status bar colour can only be set from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.setStatusBarColor(Color.parseColor(ThemeColors.primaryDarkColors[ThemeColors.primaryIndex]));
        }

        if(AppSettings.backImage){
            Glide.with(this)
                    .load(ArtworkUtils.getDefaultArtwork(getContext()))
                    .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .into(artImage);
        }

        // Stored in the songs field. reloadSongs builds a separate list and never updates this
        // one.
        songs = MusicQueries.getSongsByArtist(getActivity(), artistId);
        songs.add(0, new Song(-1,-1,-1, "null", "null", "null", -1, -1));

        songList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ArtistDetailAdapter(getActivity(), songs, artistId);

        songList.setAdapter(adapter);

        return view;
    }

    @Override
    public void onDetach(){
        super.onDetach();

        ((MainActivity)getActivity()).finishIfFromSearch(fromSearch);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the activity's sort item, so the menu must contain action_sort.
        menu.findItem(com.mp3music.music.player.R.id.action_sort).setVisible(false);
    }

}
