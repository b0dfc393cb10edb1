/*
 * Shows an artist's albums in a grid with a single item layout. Each bind sets the title, uses the
 * artist text view for a song-count label and applies theme colours. It then loads the album art
 * with Glide and tints the footer with a muted Palette colour from the bitmap, or with the theme's
 * primary colour when that fails. Tapping an item opens that album's detail screen in
 * MainActivity; this adapter has no popup menu.
 */
package com.solvedex.musicplayer.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.mp3music.music.player.R;
import com.solvedex.musicplayer.activity.MainActivity;
import com.solvedex.musicplayer.model.Album;
import com.solvedex.musicplayer.util.AlbumArtUtils;
import com.solvedex.musicplayer.util.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * AlbumGrid adapter
 */
public class ArtistAlbumAdapter extends RecyclerView.Adapter {

     /**
      * A copy of the caller's list, so outside changes are not seen by the adapter.
      */
     private List<Album> albums;
    private Activity activity;
    /**
     * Shared by every bind; albumback is the placeholder shown while art loads.
     */
    RequestOptions requestOptions = new RequestOptions().centerCrop().fitCenter().placeholder(R.drawable.albumback);
    /**
     * Taken from the theme once at construction and used whenever the art load fails or yields no
     * muted colour.
     */
    private final int fallbackColor;

    public ArtistAlbumAdapter(Activity activity, RequestManager imageLoader, final List<Album> albums) {

        this.albums = new ArrayList<>(albums);
        this.activity = activity;

        fallbackColor = Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]);
    }

    /**
     * viewType is ignored because every item uses item_artistdetail_albumgrid.
     */
    public ArtistAlbumViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View inflated = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artistdetail_albumgrid, null);
            return new ArtistAlbumViewHolder(inflated);

    }

    public void releaseViewHolder(ArtistAlbumViewHolder v) {
        super.onViewRecycled(v);
    }


    public void bindAlbumView(final ArtistAlbumViewHolder holder, int position) {

        final Album album = albums.get(position);
        // Any failure in setting text or colours is printed and skipped, so binding still goes on
        // to load the art.
        try {
            holder.title.setText(album.getTitle());
            // Only the singular branch puts a space before the label. For example, 5 gives "5"
            // plus str_songs, and 1 gives "1 " plus str_song; the result goes into the artist
            // view.
            String str = album.getSongCount() > 1 ? album.getSongCount() + activity.getString(R.string.str_songs) : album.getSongCount() + " " + activity.getString(R.string.str_song);
            holder.artist.setText(str);

            holder.title.setTextColor(ContextCompat.getColor(this.activity, R.color.colorTextBodyLight));
            holder.artist.setTextColor(ContextCompat.getColor(this.activity, R.color.colorTextCaptionLight));
            holder.footer.setBackgroundColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]));
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        // Not guarded, so an exception here escapes bindAlbumView. A null result makes toString
        // throw inside the try below.
        Uri albumArtUri = AlbumArtUtils.getAlbumArtUri(album.getId(), activity);

        try {
            // asBitmap hands the listener a Bitmap that Palette can read.
            Glide.with(activity)
                    .asBitmap()
                    .load(albumArtUri.toString())
                    .apply(requestOptions)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // A failed load resets the footer to the theme colour; returning false
                            // keeps Glide's normal failure handling for holder.art.
                            holder.footer.setBackgroundColor(fallbackColor);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            if (resource != null) {
                                // Falls back to fallbackColor when the bitmap has no muted swatch.
                                final int imageColor = Palette.from(resource).generate().getMutedColor(fallbackColor);
                                try {
                                    holder.footer.setBackgroundColor(imageColor);
                                } catch (Exception ignored) {
                                    holder.footer.setBackgroundColor(fallbackColor);
                                }
                            }
                            // Returning false lets Glide place the bitmap into holder.art.
                            return false;
                        }
                    })
                    .into(holder.art);
        } catch (Exception ignored) {
            // Catches setup failures, including a null URI. The footer then keeps the theme colour
            // set earlier in the bind.
            ignored.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 rather than throwing when no list is held.
        return albums != null ? albums.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Safe to cast because onCreateViewHolder only creates ArtistAlbumViewHolder instances.
        bindAlbumView((ArtistAlbumViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Forwards to the base implementation through releaseViewHolder.
        releaseViewHolder((ArtistAlbumViewHolder) holder);
    }

    /**
     * A ViewHolder for each item of {@link ArtistAlbumAdapter}.
     */
    public class ArtistAlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView title;
        protected TextView artist;
        protected ImageView art;
        protected View footer;

        /**
         * Finds the child views once; a click anywhere on the item is handled by onClick.
         */
        public ArtistAlbumViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.album_title);
            artist = v.findViewById(R.id.album_artist);
            art = v.findViewById(R.id.album_art);
            footer = v.findViewById(R.id.footer);

            //Notice that setting the Click listener to the entire item: and not to particular view inside item
            v.setOnClickListener(this);
        }

        /**
         * The cast requires the host to be a MainActivity. The position is read at tap time.
         */
        @Override
        public void onClick(final View view) {
            ((MainActivity) activity).openAlbumDetail(albums.get(getAdapterPosition()).getId(), false);
        }

    }

}
