/*
 * Shows the playback queue as rows that can be dragged and dismissed, and keeps MusicPlayer's
 * queue in step with each edit. Touching a row's handle calls DragStartListener. The move and
 * dismiss callbacks of ItemMoveListener then change the local list, rebuild songIds, update
 * MusicPlayer and notify RecyclerView. songIds is the state they share with the tap handler, which
 * passes it with the tapped position to MusicPlayer.playAll. bindHolder marks the row whose song
 * id matches the player's current audio id.
 */
package com.solvedex.musicplayer.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mp3music.music.player.R;
import com.solvedex.musicplayer.Logger;
import com.solvedex.musicplayer.touch.DragStartListener;
import com.solvedex.musicplayer.touch.ItemMoveListener;
import com.solvedex.musicplayer.model.Song;
import com.solvedex.musicplayer.player.MusicPlayer;
import com.solvedex.musicplayer.util.ThemeColors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SongQueueAdapter extends RecyclerView.Adapter
        implements ItemMoveListener {
    /**
     * This is static, so all instances share it. It is rebuilt from the current accent colour each
     * time the current song's row is bound.
     */
    private static ColorStateList tintList;
    private Context context;
    private List<Song> queue = null;
    private int selectedPosition = -1;
    /**
     * Song ids in queue order. They are rebuilt after every move or dismissal, so a tap plays the
     * queue in its present order.
     */
    private long[] songIds;
    /**
     * Receives the holder on touch-down of a handle. It must be non-null by the time a row is
     * touched.
     */
    private DragStartListener dragListener;

    public SongQueueAdapter(Context context, ArrayList<Song> songs,
                            DragStartListener listener) {
        // The shallow copy keeps later changes to the caller's list out of the queue shown.
        this.queue = new ArrayList<>(songs);
        this.context = context;
        // This must run after queue is set, because collectSongIds reads it through getItemCount.
        songIds = collectSongIds();
        this.dragListener = listener;
    }

    // Touching the handle down starts dragging the row
    private void setDragHandle(final QueueViewHolder holder, int position) {
        // A new listener is set on each bind and replaces the one from the row's previous use.
        holder.popupMenuButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (MotionEventCompat.getActionMasked(motionEvent) == MotionEvent.ACTION_DOWN) {
                    dragListener.onStartDrag(holder);
                }
                // Returning false leaves the touch unconsumed, so the view's normal handling still
                // runs.
                return false;
            }
        });
    }

    public QueueViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_songqueue, null);
        return new QueueViewHolder(itemView);
    }

    @Override
    public void onItemDismiss(int position) {
        // The id is read before the removal shifts later rows. For example, with queue [A, B, C],
        // dismissing 1 calls removeTrack(B.id), and the queue and songIds both become [A, C].
        MusicPlayer.removeTrack(queue.get(position).id);
        queue.remove(position);
        songIds = collectSongIds();
        notifyItemRemoved(position);
        notifyDataSetChanged();
    }

    public void bindHolder(QueueViewHolder holder, int position) {

        final Song song = queue.get(position);

        holder.titleView.setText(song.title);
        holder.artistView.setText(song.artistName);
        holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.colorTextBodyLight));
        holder.artistView.setTextColor(ContextCompat.getColor(context, R.color.colorTextCaptionLight));
        holder.durationView.setTextColor(ContextCompat.getColor(context, R.color.colorTextCaptionLight));
        // The current song shows an equalizer icon, animated while playing
        if (MusicPlayer.getCurrentAudioId() == song.id) {
            // parseColor reads the string at accentIndex, so that index must be inside
            // accentColors.
            tintList = ColorStateList.valueOf(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]));
            if (MusicPlayer.isPlaying()) {
                // The cast requires this drawable resource to be an animation list; start begins
                // cycling its frames.
                AnimationDrawable equalizer = (AnimationDrawable)
                        ContextCompat.getDrawable(context, R.drawable.ic_equalizer_white_36dp);
                DrawableCompat.setTintList(equalizer, tintList);
                holder.albumArt.setImageDrawable(equalizer);
                holder.albumArt.setVisibility(View.VISIBLE);
                equalizer.start();
            } else {
                Drawable equalizer =
                        ContextCompat.getDrawable(context, R.drawable.ic_equalizer1_white_36dp);
                DrawableCompat.setTintList(equalizer, tintList);
                holder.albumArt.setImageDrawable(equalizer);
            }
        } else {
            // Every other row gets the transparent placeholder, which clears any equalizer left by
            // a recycled view.
            holder.albumArt.setImageDrawable(context.getResources().getDrawable(R.drawable.transparent_songback));
        }
        setDragHandle(holder, position);
    }


    @Override
    public boolean onItemMove(int startPosition, int toPosition) {
        // Swap exchanges the two entries: moving 0 to 1 turns [A, B, C] into [B, A, C].
        // moveQueueItem then applies the same move to the player, and returning true reports the
        // move as accepted.
        Collections.swap(queue, startPosition, toPosition);
        songIds = collectSongIds();
        MusicPlayer.moveQueueItem(startPosition, toPosition);
        notifyItemMoved(startPosition, toPosition);
        return true;
    }

    /**
     * Index i holds queue[i].id. A null or empty queue gives a zero-length array.
     */
    public long[] collectSongIds() {
        long[] ids = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            ids[i] = queue.get(i).id;
        }
        return ids;
    }

    @Override
    public int getItemCount() {
        return queue != null ? queue.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((QueueViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class QueueViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        protected TextView titleView;
        protected TextView artistView;
        protected ImageView albumArt;
        protected ImageView popupMenuButton;
        protected TextView durationView;
        protected RelativeLayout container;

        public QueueViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.backRelative);
            titleView = itemView.findViewById(R.id.song_title);
            artistView = itemView.findViewById(R.id.artist_title);
            albumArt = itemView.findViewById(R.id.album_art);
            popupMenuButton = itemView.findViewById(R.id.popup_menu);
            durationView = itemView.findViewById(R.id.musiclistadapter_time_text);
            itemView.setOnClickListener(this);
        }

        // Starts playback from the tapped song, then refreshes the list
        @Override
        public void onClick(View v) {
            // The Handler is tied to the looper of the thread handling the click, so both delayed
            // runnables run there, 100 ms and then 50 ms apart.
            final Handler handler = new Handler();
            Logger.log ("clicked on str_song ");
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Logger.log("clicked on str_song str_song id size " + songIds.length  + " adapter position " + getAdapterPosition());
                    // The position is read when the runnable runs, not at tap time. playAll
                    // receives the whole id array with that position as the starting point.
                    MusicPlayer.playAll(context, songIds, getAdapterPosition(), -1, 0, false);
                    Handler refreshHandler = new Handler();
                    refreshHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // bindHolder reads the player's current song, so rebinding moves the
                            // equalizer icon to the song that just started.
                            notifyItemChanged(getAdapterPosition());
                            notifyDataSetChanged();
                        }
                    }, 50);
                }
            }, 100);
        }
    }
}
