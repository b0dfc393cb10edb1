/*
 * Binds each song to a row with title, artist, duration and an alternating background, and marks
 * the player's current song with an equalizer icon tinted in the accent color, animated only while
 * playing. Each row's popup menu sends play, play-next and queue actions to MusicPlayer, opens the
 * playlist dialog, or asks MainActivity for album and artist detail. For every item to work, the
 * context passed in must therefore be that activity. A row tap starts the whole list from that row
 * after a delay and then rebinds all rows so the marker moves. The fast scrollbar reads titles and
 * first letters through the provider methods.
 */
package com.solvedex.musicplayer.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mp3music.music.player.R;
import com.solvedex.musicplayer.Logger;
import com.solvedex.musicplayer.activity.MainActivity;
import com.solvedex.musicplayer.dialog.AddToPlaylistDialog;
import com.solvedex.musicplayer.model.Song;
import com.solvedex.musicplayer.player.MusicPlayer;
import com.solvedex.musicplayer.util.AlbumArtUtils;
import com.solvedex.musicplayer.util.AppSettings;
import com.solvedex.musicplayer.util.ThemeColors;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adapter for a song list. It keeps its own copy of the list and an id array built once at
 * construction, so playback started from a row uses the order from that moment.
 */
public class FastScrollSongListAdapter extends RecyclerView.Adapter
        implements com.turingtechnologies.materialscrollbar.INameableAdapter, com.turingtechnologies.materialscrollbar.ICustomAdapter,
        com.turingtechnologies.materialscrollbar.IDateableAdapter {
    private static ColorStateList tintList;
    private Context context;
    private List<Song> songs = null;
    private int selectedPosition = -1;
    private long[] songIds;

    public FastScrollSongListAdapter(Context context, ArrayList<Song> songs) {
        // Copies the caller's list, so later changes to it don't reach this adapter. A null list
        // throws NullPointerException here.
        this.songs = new ArrayList<>(songs);
        this.context = context;
        // Must come after songs is assigned, because collectSongIds reads songs through
        // getItemCount.
        songIds = collectSongIds();
    }

    /**
     * Replaces the button's click listener on every bind, so the menu acts on the position from
     * this holder's latest bind.
     */
    private void showPopupMenu(final SongViewHolder holder, final int position) {
        holder.popupMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new PopupMenu is built and inflated on every click, so each menu acts on the
                // position captured at this holder's latest bind.
                PopupMenu popup = new PopupMenu(context, v);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_popup_song_play:
                                // Plays the whole list starting at this row, using the id array
                                // from construction.
                                MusicPlayer.playAll(context, songIds, position, -1, 0, false);
                                break;
                            case R.id.menu_popup_song_play_next: {
                                // Play next and add to queue pass an array holding only this row's
                                // id, with the same -1 and 0 trailing arguments that playAll gets.
                                long[] ids = {songs.get(position).id};
                                MusicPlayer.playNext(context, ids, -1, 0);
                                break;
                            }
                            case R.id.menu_popup_song_addto_queue: {
                                long[] ids = {songs.get(position).id};
                                MusicPlayer.addToQueue(context, ids, -1, 0);
                                break;
                            }
                            case R.id.menu_popup_song_addto_playlist:
                                // Requires the context to be an AppCompatActivity; any other
                                // context throws ClassCastException.
                                AddToPlaylistDialog
                                        .forSong(songs.get(position))
                                        .show(((AppCompatActivity) context).getSupportFragmentManager(), "ADD_NEW_PLAYLIST");
                                break;
                            case R.id.menu_popup_song_goto_album:
                                ((MainActivity) context).openAlbumDetail(songs.get(position).albumId, false);
                                break;
                            case R.id.menu_popup_song_goto_artist:
                                ((MainActivity) context).openArtistDetail(songs.get(position).artistId, songs.get(position).artistName, false);
                                break;
                        }
                        return false;
                    }
                });
                popup.inflate(R.menu.menu_popup_songlist);
                popup.show();
            }

        });
    }

    public SongViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_songlist, null);
        return new SongViewHolder(itemView);
    }

    public void bindHolder(SongViewHolder holder, final int position) {

        // position comes from the RecyclerView and is below getItemCount, so it indexes songs
        // directly.
        final Song song = songs.get(position);

        holder.titleView.setText(song.title);
        holder.artistView.setText(song.artistName);
        holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.colorTextBodyLight));
        holder.artistView.setTextColor(ContextCompat.getColor(context, R.color.colorTextCaptionLight));
        holder.captionView.setTextColor(ContextCompat.getColor(context, R.color.colorTextCaptionLight));
        // Duration is divided by 1000 with integer division before formatting, e.g. 215999 becomes
        // 215.
        holder.durationView.setText(AlbumArtUtils.formatDuration(context, song.duration / 1000));
        // Rows alternate between two colors only when backImage is off. Otherwise the container
        // background is left as it is here.
        if(!AppSettings.backImage) {
            // Position 0 gets the first color, 1 the second, 2 the first again, and so on.
            if(position%2==0) {
                holder.container.setBackgroundColor(ContextCompat.getColor(context,R.color.color_list_noimage_one));
            } else {
                holder.container.setBackgroundColor(ContextCompat.getColor(context,R.color.color_list_noimage_two));
            }
        }
        // The current song shows an equalizer icon, animated while playing
        if (MusicPlayer.getCurrentAudioId() == song.id)
        {
            // The tint comes from the selected theme color and is kept in a static field shared by
            // all instances. selectedIndex must be within colorCodes and the code must parse, or
            // this throws.
            tintList = ColorStateList.valueOf(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]));
            if (MusicPlayer.isPlaying()) {
                // The cast requires ic_equalizer_white_36dp to be an animation-list drawable; any
                // other drawable type throws ClassCastException here.
                AnimationDrawable equalizer = (AnimationDrawable)
                        ContextCompat.getDrawable(context, R.drawable.ic_equalizer_white_36dp);
                DrawableCompat.setTintList(equalizer, tintList);
                holder.albumArt.setImageDrawable(equalizer);
                // Only this branch makes albumArt visible. The paused and non-current branches
                // leave visibility as it already was.
                holder.albumArt.setVisibility(View.VISIBLE);
                equalizer.start();
            } else {
                // The paused state uses a separate still drawable, so no animation is started.
                Drawable equalizer =
                        ContextCompat.getDrawable(context, R.drawable.ic_equalizer1_white_36dp);
                DrawableCompat.setTintList(equalizer, tintList);
                holder.albumArt.setImageDrawable(equalizer);

            }
        }
        else {
            // Rows for other songs get the transparent image, so a recycled holder doesn't keep an
            // earlier equalizer.
            holder.albumArt.setImageDrawable(context.getResources().getDrawable(R.drawable.transparent_songback));
        }
        showPopupMenu(holder, position);
    }

    /**
     * Returns one id per song in list order. An empty or null list gives an empty array.
     */
    public long[] collectSongIds() {
        long[] ids = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            ids[i] = songs.get(i).id;
        }
        return ids;
    }


    // Fast scroller text for the item: the song title
    @Override
    public String getCustomStringForElement(int i) {
        // Returns the title as stored, and the scroller shows it as the label for row i.
        return songs.get(i).title;
    }

    // Fast scroller letter for the item; titles starting with a digit share '#'
    @Override
    public Character getCharacterForElement(int i) {

        // An empty title throws StringIndexOutOfBoundsException. Letters keep their case, so 'a'
        // and 'A' stay separate.
        Character result = songs.get(i).title.charAt(0);
        // Only digits are grouped. Other symbols come back unchanged, so "(Intro)" gives '(' while
        // "99 Problems" gives '#'.
        if (Character.isDigit(result)) {
            return '#';
        }
        return result;
    }

    @Override
    public Date getDateForElement(int i) {
        // No row has a date, so this returns null for every position.
        return null;
    }

    @Override
    public int getItemCount() {
        // The null branch is not reached through the constructor, which always sets a new list.
        return songs != null ? songs.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates SongViewHolder instances.
        bindHolder((SongViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class SongViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        protected TextView titleView;
        protected TextView artistView;
        protected TextView captionView;
        protected ImageView albumArt;
        protected ImageView popupMenuButton;
        protected TextView durationView;
        protected RelativeLayout container;

        public SongViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.backRelative);
            titleView = itemView.findViewById(R.id.song_title);
            artistView = itemView.findViewById(R.id.artist_title);
            albumArt = itemView.findViewById(R.id.album_art);
            popupMenuButton = itemView.findViewById(R.id.popup_menu);
            // captionView and durationView both refer to the same TextView, so bindHolder's
            // caption color and duration text land on one view.
            captionView = itemView.findViewById(R.id.musiclistadapter_time_text);
            durationView = itemView.findViewById(R.id.musiclistadapter_time_text);


            // The whole row takes taps. The popup button gets its own listener in showPopupMenu,
            // so a tap on it opens the menu instead of starting playback.
            itemView.setOnClickListener(this);
        }

        // Starts playback from the tapped song, then refreshes the list
        @Override
        public void onClick(View v) {
            // The no-argument Handler posts to the current thread's looper, which is the main
            // thread for a click. Playback starts after 100 ms and the list refreshes 50 ms after
            // that.
            final Handler handler = new Handler();
            Logger.log ("clicked on str_song ");
            final int tapped = getAdapterPosition();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // The song is the one at the tap: read here, the position is -1 or another
                    // row's once the row has left the list or been rebound since then.
                    Logger.log("clicked on str_song str_song id size " + songIds.length  + " adapter position " + getAdapterPosition());
                    // The captured position indexes songIds from construction, so it plays the
                    // tapped song as long as the list order has not changed since then.
                    MusicPlayer.playAll(context,songIds,tapped,-1,0, false);
                    Handler refreshHandler = new Handler();
                    refreshHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // The current-song marker follows player state, not adapter data, so
                            // the whole list is rebound to move the equalizer to the new row.
                            notifyItemChanged(getAdapterPosition());
                            notifyDataSetChanged();
                        }
                    }, 50);
                }
            }, 100);
        }
    }
}
