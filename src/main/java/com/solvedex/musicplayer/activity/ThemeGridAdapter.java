/*
 * Shows a grid of theme cells plus one trailing placeholder cell, and lets the user select,
 * deselect or download themes. The first five themes are bundled drawables. Later themes show a
 * thumbnail and are fetched on first tap by DownloadImageTask, which decodes the image off the
 * main thread, saves it to app storage, registers and selects it, then calls the holder back. The
 * holder's unlocked and downloading flags drive the progress bar and the icon on each rebind.
 * AppSettings.appShared gates the first download behind a share dialog.
 */
package com.solvedex.musicplayer.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.gc.materialdesign.views.ProgressBarIndeterminate;
import com.mp3music.music.player.R;
import com.solvedex.musicplayer.CharacterMessages;
import com.solvedex.musicplayer.util.ArtworkUtils;
import com.solvedex.musicplayer.util.AppSettings;
import com.solvedex.musicplayer.util.ThemeColors;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

class ThemeGridAdapter extends RecyclerView.Adapter<ThemeGridAdapter.ThemeViewHolder> {

    /**
     * Number of real theme cells, not counting the placeholder. With 10, getItemCount returns 11:
     * positions 0 to 9 are themes and 10 is the placeholder.
     */
    private int itemCount;
    /**
     * Used as the row height in RelativeLayout.LayoutParams, which takes pixels.
     */
    private int rowHeight;
    private Context context;

    public ThemeGridAdapter(Context context, int itemCount, int rowHeight) {
        this.context = context;
        this.itemCount = itemCount;
        this.rowHeight = rowHeight;
    }

    /**
     * With no getItemViewType override, viewType is 0 for every row.
     */
    public ThemeViewHolder createRowHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_layout, parent, false);

        return new ThemeViewHolder(layoutView);
    }


    /**
     * Grows the theme count, which moves the placeholder to the new last position. Nothing is
     * notified here, so new rows appear only after a notify call.
     */
    public void addItems(int count) {
        itemCount += count;
    }

    public void bindRow(final ThemeViewHolder holder, final int position) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                rowHeight);
        holder.itemLayout.setLayoutParams(params);

        // The extra last cell shows the "more themes" placeholder
        if (position == itemCount) {

            holder.progressBar.setVisibility(View.GONE);
            holder.selectedIcon.setImageResource(0);
            holder.itemLayout.setEnabled(false);
            Glide.with(context)
                    .load(R.drawable.more_themes)
                    .apply(new RequestOptions().centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.backgroundImage);
        } else {
            holder.itemLayout.setEnabled(true);
            // unlocked is set while a download is running, so the progress bar shows only then.
            if (!holder.unlocked) {
                holder.progressBar.setEnabled(false);
                holder.progressBar.setVisibility(View.GONE);
            } else {
                holder.progressBar.setEnabled(true);
                holder.progressBar.setVisibility(View.VISIBLE);
            }
            // While downloading, the icon is cleared. The next branch then skips the cloud icon
            // because downloading is true, so a selected theme shows the check.
            if (position > 4 && holder.downloading) {
                holder.selectedIcon.setImageResource(0);
            }

            // Themes after the first five are downloaded on demand
            if (position > 4 && !ArtworkUtils.isThemeDownloaded(context, position) && !holder.downloading) {
                holder.selectedIcon.setImageResource(R.drawable.ic_cloud_download_white_24dp);
            } else if (!ArtworkUtils.isThemeSelected(position)) {
                holder.selectedIcon.setImageResource(0);
            } else {
                holder.selectedIcon.setImageResource(R.drawable.ic_check_circle_white_24dp);
            }

            // Positions 0 to 4 load a bundled drawable, and later positions load a thumbnail from
            // ArtworkUtils.
            if (position < 5) {
                Glide.with(context)
                        .load(ArtworkUtils.getThemeDrawable(position))
                        .apply(new RequestOptions().centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.backgroundImage);

            } else {

                Glide.with(context)
                        .load(ArtworkUtils.getThemeThumbnail(position))
                        .apply(new RequestOptions().centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(holder.backgroundImage);
            }
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the current adapter position at click time, because the bound position
                    // can be out of date once the list has changed.
                    int adapterPosition = holder.getAdapterPosition();
                    if (adapterPosition != itemCount) {

                        if (adapterPosition > 4 && !ArtworkUtils.isThemeDownloaded(context, adapterPosition)) {

                            // The share dialog shows until the app has been shared once. Closing
                            // it without pressing share starts no download.
                            if (!AppSettings.appShared) {

                                new com.yarolegovich.lovelydialog.LovelyStandardDialog(context)
                                        .setTopColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]))
                                        .setButtonsColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]))
                                        .setIcon(CharacterMessages.randomCharacterImage())
                                        .setMessage(CharacterMessages.getInstance().getShareRequestMessage(context))
                                        .setPositiveButton(R.string.str_share, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                // The flags live on this holder object, not on the
                                                // position, and are set before notifyDataSetChanged
                                                // so that the rebind shows the progress bar.
                                                holder.downloading = true;
                                                holder.unlocked = true;
                                                notifyDataSetChanged();
                                                new DownloadImageTask(context, holder).execute(
                                                        ArtworkUtils.getThemeImageUrl(adapterPosition)
                                                );

                                                String appPackageName = context.getPackageName();
                                                Intent sharingIntent = new Intent();

                                                sharingIntent.setAction(Intent.ACTION_SEND);
                                                // The shared text is the share message followed by
                                                // the store page address built from this app's
                                                // package name.
                                                sharingIntent.putExtra(Intent.EXTRA_TEXT, (context.getString(R.string.str_share_msg) + " https://play.google.com/store/apps/details?id=") + appPackageName);
                                                sharingIntent.setType("text/plain");

                                                context.startActivity(sharingIntent);
                                                // Stores the flag in preferences and in the
                                                // in-memory copy, so later taps skip the dialog.
                                                AppSettings.setBooleanPreference(context, "app_shared", Boolean.TRUE);
                                                AppSettings.appShared = true;
                                            }
                                        })
                                        .show();
                            } else {
                                holder.downloading = true;
                                holder.unlocked = true;
                                notifyDataSetChanged();
                                new DownloadImageTask(context, holder).execute(ArtworkUtils.getThemeImageUrl(adapterPosition));
                            }
                        } else {

                            // Bundled or already downloaded themes toggle their selection on each
                            // tap.
                            if (ArtworkUtils.isThemeSelected(adapterPosition)) {
                                ArtworkUtils.deselectTheme(adapterPosition, context);
                            } else {
                                ArtworkUtils.selectTheme(adapterPosition, context);
                            }
                        }
                        // This runs on every tap outside the placeholder, including right after
                        // the share dialog opens and before any choice is made.
                        Toast.makeText(context, R.string.str_msg_restart, Toast.LENGTH_SHORT).show();
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the placeholder cell at position itemCount.
        return itemCount + 1;
    }

    @Override
    public void onBindViewHolder(ThemeViewHolder holder, int position) {
        bindRow(holder, position);
    }

    @Override
    public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRowHolder(parent, viewType);
    }

    /**
     * Inner, not static, so onDownloadFinished can call the adapter's notifyDataSetChanged.
     */
    public class ThemeViewHolder extends RecyclerView.ViewHolder implements DownloadCallback {
        private boolean unlocked = false;
        private boolean downloading = false;
        private ImageView backgroundImage;
        private RelativeLayout itemLayout;
        private ImageView selectedIcon;
        private ProgressBarIndeterminate progressBar;

        public ThemeViewHolder(View itemView) {
            super(itemView);

            backgroundImage = itemView.findViewById(R.id.img_background);
            itemLayout = itemView.findViewById(R.id.rl_rel_layout);
            selectedIcon = itemView.findViewById(R.id.img_icon_selected);
            progressBar = itemView.findViewById(R.id.progressBar_download);
        }

        @Override
        public void onDownloadFinished() {

            // Clearing both flags hides the progress bar and lets the icon logic show the theme's
            // selection state again.
            downloading = false;
            unlocked = false;
            notifyDataSetChanged();
        }
    }

    interface DownloadCallback {

        void onDownloadFinished();
    }

    /**
     * doInBackground runs on a worker thread, while onPreExecute and onPostExecute run on the main
     * thread. That is why saving and the callback happen on the main thread.
     */
    private static class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

        private DownloadCallback callback;
        private Context context;
        private String TAG = "DownloadImage";
        /**
         * The last path segment of the URL, for example "a/b/c.png" gives "c.png". It names both
         * the saved file and the registered theme.
         */
        private String fileName;
        /**
         * Set true before saving and reset only when saving throws. A task instance runs once, so
         * the guard passes on its first result.
         */
        private boolean saved = false;

        public DownloadImageTask(Context context, DownloadCallback callback) {
            this.callback = callback;
            this.context = context;
        }

        private Bitmap downloadBitmap(String url, Context mContext) {
            this.context = mContext;
            Bitmap bmp = null;
            try {
                // fileName is taken before the network call, so it is set even when the download
                // fails.
                fileName = url.substring(url.lastIndexOf("/") + 1);
                InputStream in = new URL(url).openStream();
                // decodeStream returns null for data it cannot decode, and the same null comes
                // back when the open or read throws.
                bmp = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.d(TAG, "Exception 1, Something went wrong!");
                e.printStackTrace();
            }
            return bmp;
        }

        protected Bitmap download(String... params) {
            // Only the first URL passed to execute is used.
            return downloadBitmap(params[0], context);
        }

        public void saveBitmap(Context context, Bitmap bitmap, String filename) {
            try {
                // MODE_PRIVATE replaces any earlier file of the same name in the app's private
                // files directory.
                FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (Exception e) {
                saved = false;
                e.printStackTrace();
            }
        }

        protected void onBitmapLoaded(Bitmap bmp) {
            if (bmp != null) {
                // The theme is registered and selected before its bitmap is written to storage.
                ArtworkUtils.registerDownloadedTheme(context, fileName);
                if (!saved) {
                    saved = true;
                    ArtworkUtils.selectDownloadedTheme(fileName, context);
                    saveBitmap(context, bmp, fileName);
                }
            }
            // The callback runs on success and on failure alike, so the holder's flags are always
            // cleared.
            callback.onDownloadFinished();
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            return download(strings);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            onBitmapLoaded(bitmap);
        }

        @Override
        protected void onPreExecute() {
            // The toast shows on the main thread before the background download starts.
            Toast.makeText(context, R.string.str_downloading, Toast.LENGTH_SHORT).show();
            super.onPreExecute();
        }
    }
}
