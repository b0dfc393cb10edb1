/*
 * Lists artists in a RecyclerView, one row per Artist, and opens that artist's detail screen when
 * a row is tapped. The constructor copies the given list, and both the view holder and bindItem
 * index that copy by adapter position. bindItem fills each row with the name, the plural album and
 * song counts, and an alternating background when AppSettings.backImage is off.
 * getCharacterForElement gives the material scrollbar a first-letter index and folds digits into
 * '#'.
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

import com.bumptech.glide.RequestManager;
import com.mp3music.music.player.R;
import com.solvedex.musicplayer.activity.MainActivity;
import com.solvedex.musicplayer.model.Artist;
import com.solvedex.musicplayer.util.AppSettings;
import com.solvedex.musicplayer.util.StringFormatter;
import com.turingtechnologies.materialscrollbar.ICustomAdapter;
import com.turingtechnologies.materialscrollbar.IDateableAdapter;
import com.turingtechnologies.materialscrollbar.INameableAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ArtistAdapter extends RecyclerView.Adapter implements ICustomAdapter, IDateableAdapter, INameableAdapter {

    private Context context;
    /**
     * Private copy of the constructor's list, so later changes to the caller's list don't shift
     * positions here; every position from RecyclerView indexes straight into it.
     */
    private ArrayList<Artist> artists = null;
    /**
     * Scratch values overwritten on each bind; they only ever hold the formatted counts of
     * whichever row was bound last.
     */
    private String albumCountText;
    private String songCountText;

    private final int primaryColor;

    private boolean enabled = false;


    /**
     * Copies the list and resolves the primary colour once, so the context must already be usable
     * at construction.
     */
    public ArtistAdapter(Activity context, RequestManager requestManager, List<Artist> artists) {
        this.artists = new ArrayList<>(artists);
        this.context = context;
        primaryColor = ContextCompat.getColor(context, R.color.colorPrimary);
    }

    public class ArtistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView nameText;
        protected TextView countText;
        protected ImageView artImage;
        protected RelativeLayout rootLayout;


        public ArtistViewHolder(View v) {
            super(v);
            nameText = v.findViewById(R.id.artist_name);
            countText = v.findViewById(R.id.artist_song_count);
            artImage = v.findViewById(R.id.album_art);
            rootLayout = v.findViewById(R.id.artist_relativelayout);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current index in artists, and it is used for both
            // the id and the name passed on.
            openArtist(artists.get(getAdapterPosition()).getId(), artists.get(getAdapterPosition()).getName());
        }
    }

    /**
     * Navigation happens only when the context is a MainActivity; with a null or any other context
     * the tap does nothing.
     */
    private void openArtist(long artistId, String artistName) {
        if (context == null)
            return;

        if (context instanceof MainActivity) {
            ((MainActivity) context).openArtistDetail(artistId, artistName, false);
        }
    }

    public ArtistViewHolder createHolder(ViewGroup parent, int viewType) {
        View layoutView;
        layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artistlist, null);
        return new ArtistViewHolder(layoutView);
    }

    @Override
    public String getCustomStringForElement(int i) {
        return null;
    }

    public void bindItem(ArtistViewHolder holder, int position) {
        Artist artist = artists.get(position);
        holder.nameText.setText(artist.getName());
        // getQuantityString picks the plural form from the count and also formats the count into
        // it, so 1 gives the singular album wording and 3 the plural one.
        albumCountText = context.getResources().getQuantityString(R.plurals.album, artist.getAlbumCount(),
                artist.getAlbumCount());
        songCountText = context.getResources().getQuantityString(R.plurals.song, artist.getSongCount(),
                artist.getSongCount());
        holder.countText.setText(StringFormatter.concatStrings(context, albumCountText, songCountText));
        holder.nameText.setTextColor(ContextCompat.getColor(context,R.color.colorTextBodyLight));
        holder.countText.setTextColor(ContextCompat.getColor(context,R.color.colorTextCaptionLight));
        holder.artImage.setImageDrawable(context.getResources().getDrawable(R.drawable.artist_icon));
        // Backgrounds alternate by parity only when the background image setting is off: position
        // 4 gets color_list_noimage_one and position 5 gets color_list_noimage_two. With the
        // setting on, no background is set here.
        if (!AppSettings.backImage)
        {
            if( position%2 == 0)
                holder.rootLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_list_noimage_one));
            else
                holder.rootLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_list_noimage_two));
        }

    }

    @Override
    public Date getDateForElement(int i) {
        return null;
    }

    @Override
    public Character getCharacterForElement(int i) {
        // '.' is returned when the first character can't be read, for example for an out-of-range
        // index or a null or empty name, because any exception in the first block returns it.
        Character ch = '.';
        try {
            ch =  artists.get(i).getName().charAt(0);
        }catch (Exception e){
            return ch;
        }

        // Names starting with a digit share one '#' section, so a name beginning with 7 is indexed
        // under '#'.
        try {
            if (Character.isDigit(ch))
                ch = '#';
        }catch (Exception e){

        }
        return ch;
    }

    @Override
    public int getItemCount() {
        // Returns 0 rather than throwing if the list is ever null.
        return (null != artists ? artists.size() : 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((ArtistViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleItem((ArtistViewHolder) holder);
    }

    /**
     * Only hands the holder back to the base adapter; no per-row state is cleared here.
     */
    public void recycleItem(ArtistViewHolder holder) {
        super.onViewRecycled(holder);
    }

}
