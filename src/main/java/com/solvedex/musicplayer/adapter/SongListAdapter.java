/*
 * Lists songs with title, artist and duration, and marks the row whose id matches the player's
 * current audio id with an accent-tinted equalizer icon, animated while playing. songIds is built
 * once from the copied list in the same order, so a row's position is also its index into the
 * array given to MusicPlayer.playAll. A row tap waits 100 ms, starts playback of the whole list
 * from that row, then rebinds every row so the indicator moves. Each row's popup menu can play the
 * song, play it next, queue it, add it to a playlist, or open its artist or album.
 */
package com.solvedex.musicplayer.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mp3music.music.player.R;
import com.solvedex.musicplayer.activity.MainActivity;
import com.solvedex.musicplayer.dialog.AddToPlaylistDialog;
import com.solvedex.musicplayer.model.Song;
import com.solvedex.musicplayer.player.MusicPlayer;
import com.solvedex.musicplayer.util.AlbumArtUtils;
import com.solvedex.musicplayer.util.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * SongList adapter
 */
public class SongListAdapter extends RecyclerView.Adapter {

    /**
     * Static, so every adapter instance shares it. It is reassigned whenever the current song's
     * row is bound.
     */
    private static ColorStateList tintColor;
    private List<Song> songs = null;
    private Activity activity;

    /**
     * Parallel to songs: songIds[i] is songs.get(i).id, fixed at construction.
     */
    private long[] songIds;
    /**
     * Passed to playAll only on a row tap; the popup's play action passes -1 instead.
     */
    private long sourceId;

    public SongListAdapter(final Activity activity, final List<Song> songs, long sourceId) {
        this.songs = new ArrayList<>(songs);
        this.activity = activity;

        // Must follow the songs assignment, because buildSongIds sizes and fills the array through
        // getItemCount and songs.
        this.songIds = buildSongIds();
        this.sourceId = sourceId;
    }

    /**
     * The position is captured at bind time, and each bind replaces the listener, so the actions
     * use the row's current song.
     */
    private void setupPopupMenu(SongViewHolder v, int position) {
        v.popupMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                PopupMenu popupMenu = new PopupMenu(activity, aView);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.popup_song_play:
                                // Plays the full list starting at this song's index in songIds.
                                MusicPlayer.playAll(activity, songIds, position, -1, 0, false);
                                break;
                            case R.id.popup_song_play_next:
                                // playNext takes an array, so the single song is wrapped in a
                                // one-element array.
                                long[] nextIds = new long[1];
                                nextIds[0] = (songs.get(position)).id;
                                MusicPlayer.playNext(activity, nextIds, -1, 0);
                                break;
                            case R.id.popup_song_addto_queue:
                                long[] queueIds = new long[1];
                                queueIds[0] = (songs.get(position)).id;
                                MusicPlayer.addToQueue(activity, queueIds, -1, 0);
                                break;
                            case R.id.popup_song_addto_playlist:
                                AddToPlaylistDialog dialog = AddToPlaylistDialog.forSong(songs.get(position));
                                // Requires an AppCompatActivity host for the support
                                // FragmentManager.
                                dialog.show(((AppCompatActivity) activity).getSupportFragmentManager(), "ADD_NEW_PLAYLIST");
                                break;
                            case R.id.popup_song_goto_artist:
                                ((MainActivity) activity).openArtistDetail(songs.get(position).artistId, songs.get(position).artistName, false);
                                break;
                            case R.id.popup_song_goto_album:
                                ((MainActivity) activity).openAlbumDetail(songs.get(position).albumId, false);
                                break;
                        }
                        // Returns false after handling, marking the click as not consumed.
                        return false;

                    }
                });

                popupMenu.inflate(R.menu.menu_song_item);
                popupMenu.show();
            }
        });
    }

    public SongViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // The root is null, so the item layout's root layout_ attributes are not resolved against
        // parent.
        View inflated = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_songlist, null);
        return new SongViewHolder(inflated);
    }

    public void bindSongView(SongViewHolder holder, int position) {
        final Song song = songs.get(position);

        holder.title.setText(song.title);

        holder.artist.setText(song.artistName);
        // Integer division drops any remainder before formatting. For example, 215999 becomes 215.
        holder.time.setText(AlbumArtUtils.formatDuration(activity, (song.duration / 1000)));

        // The animation is loaded and started on every bind, so the title fades in each time a row
        // is shown or rebound.
        Animation itemShowAnimation = AnimationUtils.loadAnimation(activity, R.anim.activity_fade_in);
        holder.title.startAnimation(itemShowAnimation);

        if (MusicPlayer.getCurrentAudioId() == song.id) {
            tintColor = ColorStateList.valueOf((Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex])));
            if (MusicPlayer.isPlaying()) {
                // The cast requires ic_equalizer_white_36dp to be an AnimationDrawable; tinting it
                // with the accent colour marks the playing row.
                AnimationDrawable songPlay = (AnimationDrawable) ContextCompat.getDrawable(activity, R.drawable.ic_equalizer_white_36dp);
                DrawableCompat.setTintList(songPlay, tintColor);
                holder.albumArt.setImageDrawable(songPlay);
                // Visibility is set only on this branch; the paused and other-row branches leave
                // it as it was.
                holder.albumArt.setVisibility(View.VISIBLE);
                songPlay.start();
            } else {
                // When paused, the current song shows a static tinted equalizer frame instead of
                // the animation.
                Drawable songPlay = ContextCompat.getDrawable(activity, R.drawable.ic_equalizer1_white_36dp);
                DrawableCompat.setTintList(songPlay, tintColor);
                holder.albumArt.setImageDrawable(songPlay);
            }
        } else {
            // Other rows get the transparent drawable, which clears any indicator left over from a
            // reused holder.
            holder.albumArt.setImageDrawable(activity.getResources().getDrawable(R.drawable.transparent_songback));
        }

        setupPopupMenu(holder, position);
    }

    /**
     * Copies song ids in list order; an empty list gives an empty array.
     */
    public long[] buildSongIds() {
        long[] ret = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            ret[i] = (songs.get(i)).id;
        }
        return ret;
    }

    @Override
    public int getItemCount() {
        // Returns 0 when no list is held; buildSongIds relies on this for its length.
        return songs != null ? songs.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSongView((SongViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Holds the row's views, found once; a tap anywhere on the row goes to onClick.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView title;
        protected TextView artist;
        protected TextView time;
        protected ImageView albumArt;
        protected RelativeLayout background;
        protected ImageView popupMenu;

        public SongViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.song_title);
            time = v.findViewById(R.id.musiclistadapter_time_text);
            albumArt = v.findViewById(R.id.album_art);
            artist = v.findViewById(R.id.artist_title);
            background = v.findViewById(R.id.backRelative);
            popupMenu = v.findViewById(R.id.popup_menu);

            v.setOnClickListener(this);
        }


        @Override
        public void onClick(final View view) {
            // Handler() binds to the looper of the thread handling the click, so run() executes on
            // that same UI thread.
            Handler handler = new Handler();
            final int tapped = getAdapterPosition();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // tapped is the position read at the tap: read here it would be -1
                    // (NO_POSITION) while another tap's notifyDataSetChanged is pending.
                    MusicPlayer.playAll(activity, songIds, tapped, sourceId, 2, false);
                    // Rebinds every row so the equalizer marker moves to the song that is now
                    // current.
                    notifyDataSetChanged();
                }
            }, 100);

        }
    }


}
