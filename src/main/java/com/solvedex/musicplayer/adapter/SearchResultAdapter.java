/*
 * RecyclerView adapter for one mixed list of search results holding Song, Album, Artist and String
 * header objects. getItemViewType picks the view type from each item's runtime class and
 * inflateViewHolder picks the layout from that type. bindHolder then fills whichever views the
 * layout has, all through one shared holder class whose missing views stay null. Row clicks and
 * the song popup menu start playback through MusicPlayer or call openAlbum and openArtist on the
 * activity. The activity must therefore be a SearchActivity, and an AppCompatActivity for the
 * playlist dialog. setItems only swaps the list; the caller refreshes the view.
 */
package com.solvedex.musicplayer.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.GlideException;
import com.mp3music.music.player.R;
import com.solvedex.musicplayer.activity.SearchActivity;
import com.solvedex.musicplayer.dialog.AddToPlaylistDialog;
import com.solvedex.musicplayer.model.Album;
import com.solvedex.musicplayer.model.Artist;
import com.solvedex.musicplayer.model.Song;
import com.solvedex.musicplayer.player.MusicPlayer;
import com.solvedex.musicplayer.util.AlbumArtUtils;
import com.solvedex.musicplayer.util.StringFormatter;
import com.solvedex.musicplayer.util.ThemeColors;

import java.util.Collections;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchViewHolder> {

    /**
     * Raw list of mixed element types; empty until setItems is called, and getItemViewType decides
     * how each element is cast.
     */
    private List items = Collections.emptyList();
    private Activity activity;
    /**
     * Album art is centre-cropped, with albumback shown while loading.
     */
    com.bumptech.glide.request.RequestOptions imageOptions = new com.bumptech.glide.request.RequestOptions().centerCrop().placeholder(R.drawable.albumback);
    /**
     * Footer colour used when album art fails to load or the palette has no muted colour.
     */
    int fallbackColor;

    public SearchResultAdapter(Activity activity, RequestManager requestManager) {
        // The activity is kept for menus, resources, Glide and the casts to SearchActivity and
        // AppCompatActivity.
        this.activity = activity;
        this.fallbackColor = ContextCompat.getColor(activity, R.color.colorPrimary);

    }

    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The position is captured at bind time and read again when a menu item is chosen, so the song
     * is looked up from the list as it is then.
     */
    private void setupPopupMenu(final SearchViewHolder holder, final int position) {
        holder.popupMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(activity, v);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // MusicPlayer calls take an id array, so the chosen song is wrapped in a
                        // one-element array.
                        long[] songIds = new long[1];
                        songIds[0] = ((Song) items.get(position)).id;
                        switch (item.getItemId()) {
                            case R.id.menu_popup_song_play:
                                MusicPlayer.playAll(activity, songIds, 0, -1, 0, false);
                                return false;
                            case R.id.menu_popup_song_play_next:
                                MusicPlayer.playNext(activity, songIds, -1, 0);
                                return false;
                            case R.id.menu_popup_song_goto_album:
                                ((SearchActivity) activity).openAlbum(((Song) items.get(position)).albumId);
                                return false;
                            case R.id.menu_popup_song_addto_playlist:
                                AddToPlaylistDialog dialog = AddToPlaylistDialog.forSong((Song) items.get(position));
                                // Needs an AppCompatActivity host for its fragment manager.
                                dialog.show(((AppCompatActivity) activity).getSupportFragmentManager(), "ADD_NEW_PLAYLIST");
                                return false;
                            case R.id.menu_popup_song_addto_queue:
                                MusicPlayer.addToQueue(activity, songIds, -1, 0);
                                return false;
                            case R.id.menu_popup_song_goto_artist:
                                ((SearchActivity) activity).openArtist(((Song) items.get(position)).artistId);
                                return false;

                            default:
                                return false;
                        }

                    }
                });
                // The menu is inflated afresh on each tap of the popup button.
                popupMenu.inflate(R.menu.menu_popup_songlist);
                popupMenu.show();
            }
        });
    }

    /**
     * Maps view type to layout: 0 song, 1 album, 2 artist, 10 header; any other type, including
     * the 3 given to unknown items, gets the song layout.
     */
    public SearchViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        View v;

        switch (viewType) {
            case 0:
                // Inflated with a null parent, so layout params on the layout's root are not
                // applied.
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_songlist, null);
                return new SearchViewHolder(v);
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_albumlist, null);
                return new SearchViewHolder(v);
            case 2:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_artistlist, null);
                return new SearchViewHolder(v);
            case 10:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.heading_search, null);
                return new SearchViewHolder(v);
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_songlist, null);
                return new SearchViewHolder(v);
        }


    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in this order and fall through to 3 for an element of any other class, or a
        // null.
        if (items.get(position) instanceof Song) {
            return 0;
        } else if (items.get(position) instanceof Album) {
            return 1;
        } else if (items.get(position) instanceof Artist) {
            return 2;
        } else if (items.get(position) instanceof String) {
            return 10;
        } else {
            return 3;
        }
    }

    public void recycleHolder(SearchViewHolder holder) {

    }

    public void bindHolder(final SearchViewHolder holder, int position) {
        // Type 3 matches no case and binds nothing.
        switch (getItemViewType(position)) {
            case 0:
                final Song song = (Song) items.get(position);
                holder.titleView.setText(song.title);
                holder.artistTitleView.setText(song.artistName);
                // Song rows get a fixed drawable; no art is loaded for them.
                holder.albumArt.setImageDrawable(activity.getResources().getDrawable(R.drawable.transparent_songback));

                // The popup listener is attached again on every bind, replacing the one from the
                // row's previous position.
                setupPopupMenu(holder, position);

                break;

            case 1:
                final Album album = (Album) items.get(position);
                holder.albumTitleView.setText(album.getTitle());
                holder.albumArtistView.setText(album.getArtistName());

                // Any exception from building the URI or starting the load is printed and skipped.
                try {
                    Uri albumArtUri = AlbumArtUtils.getAlbumArtUri(album.getId(), activity);
                    Glide.with(activity)
                            .asBitmap()
                            .load(albumArtUri.toString())
                            .apply(imageOptions)
                            .listener(new com.bumptech.glide.request.RequestListener<Bitmap>() {

                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
                                    // Failed loads give the footer the fallback colour; layouts
                                    // without a footer are left alone.
                                    if (holder.footerView != null)
                                        holder.footerView.setBackgroundColor(fallbackColor);

                                    // Returning false lets Glide go on to update the target as
                                    // usual.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, com.bumptech.glide.request.target.Target<Bitmap> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {

                                    // Palette runs synchronously on the decoded bitmap inside this
                                    // callback.
                                    if (resource != null) {
                                        androidx.palette.graphics.Palette palette = androidx.palette.graphics.Palette.from(resource).generate();
                                        // Muted swatch of the bitmap, or fallbackColor when the
                                        // palette has none.
                                        int color = palette.getMutedColor(fallbackColor);
                                        // A null footer throws here; the catch then skips it
                                        // through the null check.
                                        try {
                                            holder.footerView.setBackgroundColor(color);
                                        } catch (Exception e) {
                                            if (holder.footerView != null)
                                                holder.footerView.setBackgroundColor(fallbackColor);
                                        }

                                    }

                                    return false;
                                }

                            })
                            .into(holder.albumArt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 2:
                Artist artist = (Artist) items.get(position);
                holder.artistNameView.setText(artist.getName());
                // The count both picks the plural form and fills its format argument, so a count
                // of 1 gives the singular form with 1 inserted.
                String numAlbums = activity.getResources().getQuantityString(R.plurals.album, artist.getAlbumCount(), artist.getAlbumCount());
                String numSongs = activity.getResources().getQuantityString(R.plurals.song, artist.getSongCount(), artist.getSongCount());
                ((TextView) holder.itemView.findViewById(R.id.artist_song_count)).setText(StringFormatter.concatStrings(activity, numAlbums, numSongs));
                holder.albumArt.setImageDrawable(activity.getResources().getDrawable(R.drawable.artist_icon));

                break;

            case 10:
                // Headers are the String elements themselves, shown as given.
                holder.headerView.setText((String) items.get(position));
                break;
        }
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(SearchViewHolder holder) {
        recycleHolder(holder);
    }

    /**
     * One holder class serves all view types; each field is looked up by id and stays null when
     * the inflated layout lacks that view.
     */
    public class SearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView artistNameView;
        protected TextView albumTitleView, albumArtistView;
        protected ImageView albumArt;
        protected ImageView albumArtAlt;
        protected TextView titleView, artistTitleView;
        protected View footerView;
        protected TextView headerView;
        protected ImageView popupMenuButton;

        /**
         * Text colours are fixed once here, so binding only sets text.
         */
        public SearchViewHolder(View itemView) {
            super(itemView);


            titleView = itemView.findViewById(R.id.song_title);
            if (titleView != null) {
                titleView.setTextColor(ContextCompat.getColor(activity, R.color.colorTextBodyLight));
            }
            artistTitleView = itemView.findViewById(R.id.artist_title);
            if (artistTitleView != null) {
                artistTitleView.setTextColor(ContextCompat.getColor(activity, R.color.colorTextCaptionLight));
            }


            artistNameView = itemView.findViewById(R.id.artist_name);
            if (artistNameView != null) {
                artistNameView.setTextColor(ContextCompat.getColor(activity, R.color.colorTextBodyLight));
            }
            albumTitleView = itemView.findViewById(R.id.album_title);
            if (albumTitleView != null) {
                albumTitleView.setTextColor(ContextCompat.getColor(activity, R.color.colorTextBodyLight));
            }
            albumArtistView = itemView.findViewById(R.id.album_artist);
            if (albumArtistView != null) {
                albumArtistView.setTextColor(ContextCompat.getColor(activity, R.color.colorTextCaptionLight));

            }

            albumArt = itemView.findViewById(R.id.album_art);
            // Looks up the same id as albumArt, so both fields refer to the same view.
            albumArtAlt = itemView.findViewById(R.id.album_art);
            popupMenuButton = itemView.findViewById(R.id.popup_menu);

            footerView = itemView.findViewById(R.id.footer);
            headerView = itemView.findViewById(R.id.search_header);
            if (headerView != null) {
                // Headers take the primary colour current when the holder is created.
                headerView.setTextColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]));
            }
            // The whole row is clickable; onClick dispatches on the holder's view type.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Types 10 and 3 match no case, so clicks on headers do nothing.
            switch (getItemViewType()) {
                case 0:

                    // The Handler is created on the thread running onClick, the main thread, and
                    // playback is posted to it to run 100 ms later.
                    Handler handler = new Handler();
                    final Song song = (Song) items.get(getAdapterPosition());
                    final Runnable runnable = new Runnable() {

                        @Override
                        public void run() {
                            long[] songIds = new long[1];
                            // Read at click time, so a refresh within the delay can't change it.
                            songIds[0] = song.id;
                            MusicPlayer.playAll(activity, songIds, 0, -1, 0, false);
                        }
                    };
                    handler.postDelayed(runnable, 100);

                    break;
                // Album and artist clicks open the matching page on the host SearchActivity by id.
                case 1:
                    ((SearchActivity) activity).openAlbum
                            (((Album) items.get(
                                    getAdapterPosition())).getId());


                    break;

                case 2:
                    ((SearchActivity) activity).openArtist
                            (((Artist) items.get(
                                    getAdapterPosition())).getId());
                    break;

            }
        }

    }


}
