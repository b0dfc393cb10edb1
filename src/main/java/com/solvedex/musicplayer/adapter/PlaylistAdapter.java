/*
 * Shows playlists as rows in a RecyclerView and hands a tapped playlist to the main activity's
 * detail screen. The constructor copies the given list and records the ids in the same order.
 * RecyclerView's create and bind callbacks forward to createHolder and bindHolder. Each holder
 * listens for taps on its whole row, looks up the playlist at its current adapter position, and
 * passes that playlist's id, name and song count to openPlaylist.
 */
package com.solvedex.musicplayer.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mp3music.music.player.R;
import com.solvedex.musicplayer.activity.MainActivity;
import com.solvedex.musicplayer.model.Playlist;
import com.solvedex.musicplayer.util.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends RecyclerView.Adapter {
    /**
     * The constructor casts the given Context, so building the adapter with a context that is not
     * an Activity throws ClassCastException.
     */
    private Activity activity;
    /**
     * Row order: the RecyclerView position i shows the element at index i. getItemCount treats
     * null as an empty list.
     */
    private List<Playlist> playlists = null;
    private int selectedPosition = -1;
    /**
     * Ids in the same order as playlists. They are taken once, in the constructor.
     */
    private long[] playlistIds;

    public PlaylistAdapter(Context context, ArrayList<Playlist> playlists) {
        // The shallow copy keeps later changes to the caller's list out of the rows.
        this.playlists = new ArrayList<>(playlists);
        this.activity = (Activity) context;
        // This must come after playlists is assigned, because collectPlaylistIds sizes its array
        // through getItemCount.
        this.playlistIds = collectPlaylistIds();
    }

    /**
     * A tap is forwarded only when the activity is a MainActivity; any other activity, or none,
     * ignores it.
     */
    private void openPlaylist(long id, String name, int track_count) {
        if (activity == null) {
            return;
        }
        if(activity instanceof MainActivity) {
            ((MainActivity) activity).openPlaylistDetail(id, name, track_count);
        }
    }

    public PlaylistViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_songlist, null);
        return new PlaylistViewHolder(itemView);
    }

    /**
     * Views are recycled, so every visual field is set again here rather than left from a previous
     * row.
     */
    public void bindHolder(PlaylistViewHolder holder, int position) {
        final Playlist playlist = playlists.get(position);
        holder.titleView.setText(playlist.getName());
        holder.popupMenuButton.setVisibility(View.GONE);
        holder.titleView.setTextColor(ContextCompat.getColor(activity, R.color.colorTextBodyLight));
        holder.albumArt.setImageDrawable(activity.getResources()
                .getDrawable(R.drawable.transparent_playlistback));
        // Rows alternate colours only when backImage is off: positions 0, 2, 4 get colour one, and
        // 1, 3, 5 get colour two. When it is on, the background is not touched here.
        if(!AppSettings.backImage) {
            if(position%2==0) {
                holder.container.setBackgroundColor(ContextCompat.getColor(activity,R.color.color_list_noimage_one));
            } else {
                holder.container.setBackgroundColor(ContextCompat.getColor(activity,R.color.color_list_noimage_two));
            }
        }
    }

    /**
     * The list is taken by reference, not copied, and nothing is notified here, so the rows change
     * only on a later notify call.
     */
    public void setPlaylists(ArrayList<Playlist> playlists) {
        this.playlists = playlists;
    }

    /**
     * Index i holds the id of playlists[i]. A null or empty list gives a zero-length array.
     */
    public long[] collectPlaylistIds() {
        long[] ids = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            ids[i] = playlists.get(i).getId();
        }
        return ids;
    }

    @Override
    public int getItemCount() {
        return playlists != null?playlists.size():0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because every holder comes from createHolder.
        bindHolder((PlaylistViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public class PlaylistViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        protected TextView titleView;
        protected ImageView albumArt;
        protected ImageView popupMenuButton;
        protected TextView durationView;
        protected RelativeLayout container;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.backRelative);
            titleView = itemView.findViewById(R.id.song_title);
            albumArt = itemView.findViewById(R.id.album_art);
            popupMenuButton = itemView.findViewById(R.id.popup_menu);
            durationView = itemView.findViewById(R.id.musiclistadapter_time_text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time. A row no longer in the adapter gives -1, and get
            // would then throw IndexOutOfBoundsException, so such a tap does nothing.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            // All three values are read from the same position, so they describe one playlist.
            openPlaylist(playlists.get(getAdapterPosition()).getId(),
                    playlists.get(getAdapterPosition()).getName(),
                    playlists.get(getAdapterPosition()).getSongCount());
        }
    }
}
