/*
 * Shows one artist's page as a single list: position 0 is a horizontal strip of the artist's
 * albums, and every later position is one of their songs. The songs list carries a placeholder
 * entry at index 0 for the strip, so adapter positions match list indexes. songIds drops that
 * entry, so song row p plays from queue index p - 1. Tapping a row or using its popup menu starts
 * playback or navigation through MusicPlayer and MainActivity. The row for the current track shows
 * a tinted equalizer icon, animated while playing, and album strip decorations are added on each
 * bind and cancelled on each recycle.
 */
package com.solvedex.musicplayer.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mp3music.music.player.R;
import com.solvedex.musicplayer.activity.MainActivity;
import com.solvedex.musicplayer.dialog.AddToPlaylistDialog;
import com.solvedex.musicplayer.model.Song;
import com.solvedex.musicplayer.player.MusicPlayer;
import com.solvedex.musicplayer.util.AppSettings;
import com.solvedex.musicplayer.util.MusicQueries;
import com.solvedex.musicplayer.util.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class ArtistDetailAdapter extends RecyclerView.Adapter {

    private Activity activity;
    /**
     * Index 0 is the album-row placeholder; index n >= 1 is the song shown at adapter position n.
     */
    private List<Song> songs = null;
    /**
     * Song ids without the placeholder, computed once in the constructor; they form the queue
     * passed to MusicPlayer.
     */
    private long[] songIds;
    private long artistId;
    /**
     * Static, so every instance shares it; it is overwritten with the accent colour at
     * ThemeColors.accentIndex each time the current track's row is bound.
     */
    private static ColorStateList selectedTint;


    public ArtistDetailAdapter(Activity activity, List<Song> songs, long artistId) {
        this.songs = new ArrayList<>(songs);
        this.activity = activity;
        this.artistId = artistId;
        // Must run after songs is assigned, since getSongIds reads this.songs.
        songIds = getSongIds();
    }

    /**
     * One holder class serves both layouts. findViewById returns null for ids absent from the
     * inflated layout, so album rows use only albumList and song rows use the other views.
     */
    public class ArtistDetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected RecyclerView albumList;
        protected TextView titleText;
        protected TextView artistText;
        protected ImageView menuButton;
        protected ImageView artImage;
        protected RelativeLayout rootLayout;


        public ArtistDetailViewHolder(View v) {
            super(v);
            albumList = v.findViewById(R.id.artistdetail_album_recyclerview);
            titleText = v.findViewById(R.id.artistdetail_song_title);
            artistText = v.findViewById(R.id.artistdetail_artist_title);
            menuButton = v.findViewById(R.id.artistdetail_popup_menu);
            artImage = v.findViewById(R.id.artistdetail_circle_image);
            rootLayout = v.findViewById(R.id.artistdetail_rlayout_parent);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // new Handler() binds to the current thread's looper, which is the UI thread for a
            // click, so the delayed work runs there.
            Handler handler = new Handler();
            // Playback starts 100 ms after the tap. For example, tapping position 3 plays
            // songIds[2], which is songs[3], with the artist's whole song list as the queue.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Position 0 is the album row, so song indexes are shifted by one
                    MusicPlayer.playAll(activity, songIds, getAdapterPosition() - 1,
                            artistId, 1, false);


                    // Another 50 ms later the rows are rebound so bindItem can move the equalizer
                    // icon to the newly current track; notifyDataSetChanged refreshes every row,
                    // including the one that lost the icon.
                    Handler refreshHandler = new Handler();
                    refreshHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyItemChanged(getAdapterPosition());
                            notifyDataSetChanged();
                        }
                    }, 50);

                }
            }, 100);

        }
    }


    private void setupAlbumList(RecyclerView recyclerView) {
        // Lays the strip out horizontally and turns off its nested scrolling.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);

        int space = activity.getResources().getDimensionPixelSize(R.dimen.space_between_artist_card);
        // Runs on every bind of the album row, so a decoration is added each time; recycleItem
        // adds a matching negative one.
        recyclerView.addItemDecoration(new SpacingDecoration(space));
        recyclerView.setNestedScrollingEnabled(false);

        // Albums are queried for artistId each time the row is bound, and a fresh
        // ArtistAlbumAdapter replaces any earlier one.
        ArtistAlbumAdapter albumAdapter = new ArtistAlbumAdapter(activity, Glide.with(activity),
                MusicQueries.getAlbumsByArtist(activity, artistId));

        recyclerView.setAdapter(albumAdapter);
    }

    /**
     * Puts a left gap of spacing pixels before each item. RecyclerView adds up the offsets of all
     * its decorations, so a negative spacing cancels a positive one of the same size.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = spacing;
        }
    }

    private void addHeaderSpacing(RecyclerView recyclerView) {
        // The negative of the gap that setupAlbumList adds: a 16 px gap added on bind plus a -16
        // px decoration added on recycle sum to 0, so the next bind leaves a net 16 px instead of
        // 32 px.
        int space = -activity.getResources().getDimensionPixelSize(R.dimen.space_between_artist_card);
        recyclerView.addItemDecoration(new SpacingDecoration(space));
    }

    /**
     * position here is a songIds index, already shifted down by one from the adapter position, so
     * songs.get(position + 1) is the row's own song.
     */
    private void bindPopupMenu(ArtistDetailViewHolder holder, final int position) {
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PopupMenu popupMenu = new PopupMenu(activity, v);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        switch (item.getItemId()) {
                            case R.id.popup_song_play:
                                // Plays the artist's songs starting from this row's song, passing
                                // -1 and 0 where a row tap passes the artist id and 1.
                                MusicPlayer.playAll(activity, songIds, position, -1, 0, false);
                                break;
                            case R.id.popup_song_play_next:
                                // For example, at adapter position 4, position is 3 and
                                // songs.get(4) is the song shown in that row.
                                MusicPlayer.playNext(activity, new long[]{songs.get(position + 1).id}, -1,
                                        0);
                                break;
                            // These casts require the hosting activity to be a MainActivity for
                            // navigation and an AppCompatActivity for the playlist dialog.
                            case R.id.popup_song_goto_album:
                                ((MainActivity) activity).openAlbumDetail(songs.get(position + 1).albumId, false);
                                break;
                            case R.id.popup_song_goto_artist:
                                ((MainActivity) activity).openArtistDetail(songs.get(position + 1).artistId, songs.get(position + 1).artistName, false);
                                break;
                            case R.id.popup_song_addto_queue:
                                MusicPlayer.addToQueue(activity, new long[]{songs.get(position + 1).id}, -1,
                                        0);
                                break;
                            case R.id.popup_song_addto_playlist:
                                AddToPlaylistDialog.forSong(songs.get(position + 1)).show(((AppCompatActivity) activity).getSupportFragmentManager(), "ADD_NEW_PLAYLIST");
                                break;
                        }

                        // Returning false reports the click as not consumed.
                        return false;
                    }
                });
                popupMenu.inflate(R.menu.menu_song_item);
                popupMenu.show();
            }

        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ArtistDetailViewHolder createHolder(ViewGroup parent, int viewType) {

        View layoutView;

        // viewType comes from getItemViewType, which returns 0 only for position 0.
        if (viewType == 0)
        {
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artistdetail_album, null);
        }
        else
        {
            layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artistdetail_song, null);
        }

        return new ArtistDetailViewHolder(layoutView);
    }

    public void recycleItem(ArtistDetailViewHolder holder) {
        // Only album rows carry a strip decoration to cancel; song rows need nothing.
        if (holder.getItemViewType() == 0) {
            addHeaderSpacing(holder.albumList);
        }
    }

    public void bindItem(ArtistDetailViewHolder holder, final int position) {
        // At position 0 this reads the placeholder entry, which the album branch does not use.
        Song song = songs.get(position);
        if (getItemViewType(position) == 0)
        {
            setupAlbumList(holder.albumList);
        }
        else
        {
            holder.titleText.setText(song.title);
            holder.artistText.setText(song.artistName);
            holder.titleText.setTextColor(ContextCompat.getColor(activity,R.color.colorTextBodyLight));
            holder.artistText.setTextColor(ContextCompat.getColor(activity,R.color.colorTextCaptionLight));

            // With the background image setting off, every song row gets the theme's dark primary
            // colour at ThemeColors.primaryIndex.
            if (!AppSettings.backImage)
            {
                if( position%2 == 0)
                    holder.rootLayout.setBackgroundColor(Color.parseColor(ThemeColors.primaryDarkColors[ThemeColors.primaryIndex]));
                else
                    holder.rootLayout.setBackgroundColor(Color.parseColor(ThemeColors.primaryDarkColors[ThemeColors.primaryIndex]));
            }

            // Compared by id, so only the row of the track MusicPlayer reports as current gets the
            // equalizer. Every other row gets the transparent drawable, which also clears an icon
            // left on a recycled view.
            if (MusicPlayer.getCurrentAudioId() == song.id) {

                selectedTint = ColorStateList.valueOf(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]));
                if (MusicPlayer.isPlaying())
                {

                    // Requires this drawable resource to be an AnimationDrawable. Its frames run
                    // only while playing; the paused case shows a still drawable.
                    AnimationDrawable animDrawable = (AnimationDrawable) ContextCompat.getDrawable(activity, R.drawable.ic_equalizer_white_36dp);
                    DrawableCompat.setTintList(animDrawable, selectedTint);
                    holder.artImage.setImageDrawable(animDrawable);
                    holder.artImage.setVisibility(View.VISIBLE);
                    animDrawable.start();
                }
                else
                {
                    Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.ic_equalizer1_white_36dp);
                    DrawableCompat.setTintList(drawable, selectedTint);
                    holder.artImage.setImageDrawable(drawable);
                }

            }
            else
            {
                holder.artImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.transparent_songback));
            }
            // Passes the songIds index, so position 1 becomes 0, the first playable song.
            bindPopupMenu(holder, position - 1);
        }
    }

    public long[] getSongIds() {
        // Works on a copy so that removing the placeholder leaves this.songs intact. The list must
        // hold at least that entry, since remove(0) on an empty list throws.
        List<Song> songs = new ArrayList<>(this.songs);
        // The first entry stands for the album row
        songs.remove(0);
        long[] songIds = new long[songs.size()];
        for (int i = 0; i < songs.size(); i++) {
            songIds[i] = songs.get(i).id;
        }
        return songIds;
    }

    @Override
    public int getItemCount() {
        // Counts the placeholder too, so an artist with 5 songs yields 6 rows.
        return (null != songs ? songs.size() : 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((ArtistDetailViewHolder) holder, position);

    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleItem((ArtistDetailViewHolder) holder);
    }

    @Override
    public int getItemViewType(int position) {
        // Selects between the two layouts: 0 for the album strip and 1 for every song row.
        return position == 0 ? 0 : 1;
    }

}
