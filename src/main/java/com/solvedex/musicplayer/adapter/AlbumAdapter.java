/*
 * Backs a RecyclerView of albums. onCreateViewHolder inflates a grid or list row depending on
 * gridMode. onBindViewHolder fills in the title, artist and song count and applies theme colours,
 * then loads the album art with Glide and tints the footer with a muted Palette colour taken from
 * the bitmap. Tapping a row opens album detail through MainActivity, and the overflow button opens
 * a popup to play the album, add it to a playlist or the queue, or edit its tags.
 * getCharacterForElement supplies scroll-bar section headings, while the date and custom-string
 * hooks return null.
 */
package com.solvedex.musicplayer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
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
import com.solvedex.musicplayer.activity.TagEditorAlbum;
import com.solvedex.musicplayer.dialog.AddToPlaylistDialog;
import com.solvedex.musicplayer.model.Album;
import com.solvedex.musicplayer.player.MusicPlayer;
import com.solvedex.musicplayer.util.AlbumArtUtils;
import com.solvedex.musicplayer.util.AppSettings;
import com.solvedex.musicplayer.util.ThemeColors;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * AlbumGrid adapter
 */
public class AlbumAdapter extends RecyclerView.Adapter implements com.turingtechnologies.materialscrollbar.ICustomAdapter,
        com.turingtechnologies.materialscrollbar.IDateableAdapter, com.turingtechnologies.materialscrollbar.INameableAdapter {

    /**
     * Selects the row layout in inflateViewHolder: true uses item_albumgrid and false uses
     * item_albumlist.
     */
    private boolean gridMode = true;
    /**
     * Holds a private copy of the caller's list, so later changes to that list do not reach the
     * adapter until a new adapter is built.
     */
    private List<Album> albums = null;
    private Activity activity;
    /**
     * Shared by every bind; albumback is shown in holder.art while a load is in flight.
     */
    RequestOptions requestOptions = new RequestOptions().centerCrop().fitCenter().placeholder(R.drawable.albumback);

    /**
     * Resolved once from the theme when the adapter is built, so it keeps that colour even if
     * ThemeColors.primaryIndex changes later, unlike the footer colour that bindAlbumView re-reads
     * on each bind.
     */
    private final int fallbackColor;

    public AlbumAdapter(final Activity activity, RequestManager imageLoader, final List<Album> albums) {
        this.albums = new ArrayList<>(albums);
        this.activity = activity;
        // Color.parseColor throws IllegalArgumentException if the theme entry is not a parsable
        // colour string, so construction fails in that case.
        fallbackColor = Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]);
    }

    /**
     * Passes the album id to TagEditorAlbum as a long extra under the key "album_id".
     */
    private void openTagEditor(long albumid) {
        Intent tagEditorIntent = new Intent(activity, TagEditorAlbum.class);
        tagEditorIntent.putExtra("album_id", albumid);
        activity.startActivity(tagEditorIntent);
    }

    /**
     * Does nothing when there is no activity or when it is not a MainActivity, because only
     * MainActivity provides openAlbumDetail.
     */
    private void openAlbum(final long albumId) {
        if (activity == null) {
            return;
        }
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).openAlbumDetail(albumId, false);
        }
    }

    /**
     * The position is captured when the row is bound. The button's listener is replaced on every
     * bind, so a reused holder always acts on the album it currently shows.
     */
    private void setupPopupMenu(final AlbumViewHolder v, final int position) {
        v.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {


                PopupMenu popupMenu = new PopupMenu(activity, aView);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_popup_play_all:
                                MusicPlayer.playAlbum(activity, albums.get(position).getId(), 0, false);
                                break;
                            case R.id.menu_popup_add_playlist:
                                long[] playlistSongIds = MusicPlayer.getSongListForAlbum(activity, albums.get(position).getId());
                                AddToPlaylistDialog dialog = AddToPlaylistDialog.newInstance(playlistSongIds);
                                // The cast requires the host activity to be an AppCompatActivity,
                                // which supplies the support FragmentManager the dialog needs.
                                dialog.show(((AppCompatActivity) activity).getSupportFragmentManager(), "ADD_NEW_PLAYLIST");
                                break;
                            case R.id.menu_popup_add_queue:
                                long[] queueSongIds = MusicPlayer.getSongListForAlbum(activity, albums.get(position).getId());
                                MusicPlayer.addToQueue(activity, queueSongIds, -1, 0);
                                break;
                            case R.id.menu_popup_album_edit:
                                openTagEditor(albums.get(position).getId());
                                break;
                        }
                        // Returning false reports the click as not consumed; every action has
                        // already run by this point.
                        return false;

                    }
                });

                popupMenu.inflate(R.menu.menu_popup_albumlist);
                popupMenu.show();
            }
        });
    }

    /**
     * The root is null, so layout_ attributes on the item layout's root are not resolved against
     * parent, and RecyclerView assigns default layout params.
     */
    public AlbumViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        if (gridMode) {
            View inflated = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_albumgrid, null);
            return new AlbumViewHolder(inflated);
        } else {
            View inflated = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_albumlist, null);
            return new AlbumViewHolder(inflated);
        }
    }

    @Override
    public String getCustomStringForElement(int position) {
        return null;
    }

    /**
     * Only calls the base onViewRecycled; the holder keeps its views and listeners for reuse.
     */
    public void releaseViewHolder(AlbumViewHolder v) {
        super.onViewRecycled(v);
    }

    public void bindAlbumView(final AlbumViewHolder holder, int position) {
        Album album = albums.get(position);
        holder.title.setText(album.getTitle());
        holder.artist.setText(album.getArtistName());

        int count = album.getSongCount();
        // The count is joined to the label with no separator. For example, 3 gives "3" plus
        // str_songs, while 1 and 0 both take the singular str_song.
        String str = (count > 1 ? (count + activity.getString(R.string.str_songs)) : (count + activity.getString(R.string.str_song)));

        holder.songCount.setText(str);

        // Colours are set again on every bind because holders are reused across positions.
        holder.title.setTextColor(ContextCompat.getColor(this.activity, R.color.colorTextBodyLight));
        holder.artist.setTextColor(ContextCompat.getColor(this.activity, R.color.colorTextCaptionLight));
        holder.songCount.setTextColor(ContextCompat.getColor(this.activity, R.color.colorTextCaptionLight));

        // Sets the theme colour first; the Glide callbacks below may replace it with a colour
        // drawn from the art.
        holder.footer.setBackgroundColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]));

        // The row background is coloured only when the backImage setting is off. It is
        // null-checked because findViewById returns null when the inflated layout has no
        // albumlist_relativelayout view.
        if (!AppSettings.backImage) {
            if ((position % 2) == 0) {
                if ((holder.background != null)) {
                    holder.background.setBackgroundColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]));
                }
            } else {
                if ((holder.background != null)) {
                    holder.background.setBackgroundColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]));
                }
            }
        }


        // Stays null if the lookup throws. albumArtUri.toString() then throws inside the try
        // below, which sets the fallback footer.
        Uri albumArtUri = null;
        try {
            albumArtUri = AlbumArtUtils.getAlbumArtUri(album.getId(), activity);
        } catch (Exception ignored) {
        }



            // Wired outside the art-loading try, so the menu is set up even when the art URI or
            // Glide request fails.
            setupPopupMenu(holder, position);

            try {
                // asBitmap makes the listener receive a Bitmap, which Palette needs to pick the
                // footer colour.
                Glide.with(activity)
                        .asBitmap()
                        .load(albumArtUri.toString())
                        .apply(requestOptions)
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                // A failed load, such as an album with no art, resets the footer
                                // to the theme colour. Returning false lets Glide still notify
                                // holder.art of the failure.
                                holder.footer.setBackgroundColor(fallbackColor);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                if (resource != null) {

                                    // Palette generates the colours synchronously inside the
                                    // callback; getMutedColor returns fallbackColor when the art
                                    // has no muted swatch.
                                    final int imageColor = Palette.from(resource).generate().getMutedColor(fallbackColor);
                                    try {
                                        holder.footer.setBackgroundColor(imageColor);
                                    } catch (Exception ex) {
                                        holder.footer.setBackgroundColor(fallbackColor);
                                    }
                                }
                                // Returning false lets Glide go on and set the bitmap into
                                // holder.art.
                                return false;
                            }
                        })
                        .into(holder.art);

            } catch (Exception ignored) {
                // Also covers exceptions thrown by the Glide setup itself, such as starting a load
                // for a destroyed activity; the footer then keeps the theme colour.
                holder.footer.setBackgroundColor(fallbackColor);

                ignored.printStackTrace();
            }

    }

    @Override
    public Date getDateForElement(int position) {
        return null;
    }

    @Override
    public Character getCharacterForElement(int position) {
        // The heading is the first character of the title, or ' ' when the title is null. An empty
        // title, whose charAt(0) throws StringIndexOutOfBoundsException, gives ' ' too.
        char heading = ' ';
        try {
            heading = (albums.get(position)).getTitle().charAt(0);

        } catch (NullPointerException ignored) {
        } catch (StringIndexOutOfBoundsException ignored) {
        }
        try {
            // Titles that start with a digit share one '#' section. For example, "1989" gives '#',
            // while "Abbey Road" gives 'A'.
            if (Character.isDigit(heading)) {
                heading = '#';
            }
        } catch (NullPointerException ignored) {
        }
        return heading;
    }

    @Override
    public int getItemCount() {
        // Guards against a null list, which the getItemCount contract must not pass on as an
        // exception.
        return albums != null ? albums.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns an AlbumViewHolder.
        bindAlbumView((AlbumViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseViewHolder((AlbumViewHolder) holder);
    }


    /**
     * Looks its child views up once at creation so bindAlbumView can reuse them on every bind
     * without searching again.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView title;
        protected TextView artist;
        protected ImageView art;
        protected TextView songCount;
        protected RelativeLayout background;
        protected View footer;
        private ImageView moreButton;

        public AlbumViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.album_title);
            artist = v.findViewById(R.id.album_artist);
            art = v.findViewById(R.id.album_art);
            songCount = v.findViewById(R.id.album_songcount);
            // Null when the inflated layout lacks this view; bindAlbumView checks for that before
            // using it.
            background = v.findViewById(R.id.albumlist_relativelayout);
            footer = v.findViewById(R.id.footer);
            moreButton = v.findViewById(R.id.album_more);
            //Notice that setting the Click listener to the entire item: and not to particular view inside item
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(final View view) {
            // The position is read at tap time rather than at bind time, so the album opened is
            // the one the row shows now.
            openAlbum(albums.get(getAdapterPosition()).getId());
        }


    }


}
