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
import com.solvedex.musicplayer.model.Genre;
import com.solvedex.musicplayer.util.AppSettings;
import com.turingtechnologies.materialscrollbar.ICustomAdapter;
import com.turingtechnologies.materialscrollbar.IDateableAdapter;
import com.turingtechnologies.materialscrollbar.INameableAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Flat genre list backed by Genre entries, with no header row, so positions map straight to
 * indexes in genres.
 */
public class GenreAdapter extends RecyclerView.Adapter implements ICustomAdapter, IDateableAdapter, INameableAdapter {

    /**
     * Used at bind time to resolve strings, drawables and colours, and on click to reach
     * MainActivity.
     */
    private Context context;
    /**
     * Copy of the constructor's list; positions from RecyclerView index into it directly.
     */
    private ArrayList<Genre> genres;


    public GenreAdapter(final Activity context, List<Genre> genres) {
        this.genres = new ArrayList<>(genres);
        this.context = context;
    }

    public class GenreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView nameText;
        protected TextView countText;
        protected ImageView imageView;
        protected RelativeLayout rootLayout;


        public GenreViewHolder(View v) {
            super(v);
            nameText = v.findViewById(R.id.genre_name);
            countText = v.findViewById(R.id.genre_song_count);
            imageView = v.findViewById(R.id.genre_image);
            rootLayout = v.findViewById(R.id.genre_relativelayout);
            // The whole row view is the click target.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Passes the genre's id and name taken from the row's current adapter position.
            openGenre(genres.get(getAdapterPosition()).id, genres.get(getAdapterPosition()).name);
        }
    }

    /**
     * Opens the genre's detail screen only when hosted by MainActivity; with a null or any other
     * context the tap does nothing.
     */
    private void openGenre(long id, String name) {
        if (context == null)
            return;

        if (context instanceof MainActivity) {
            ((MainActivity) context).openGenreDetail(id, name);
        }
    }

    public GenreViewHolder createHolder(ViewGroup parent, int viewType) {
        View layoutView;
        // Each holder wraps a freshly inflated item_genrelist row; viewType is ignored since all
        // rows share one layout.
        layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_genrelist, null);
        return new GenreViewHolder(layoutView);
    }

    @Override
    public String getCustomStringForElement(int i) {
        return null;
    }

    public void bindItem(GenreViewHolder holder, int position) {
        Genre genre = genres.get(position);
        holder.nameText.setText(genre.name);
        // Joins the count and the str_song label with a space, so 8 becomes "8 " followed by that
        // string, with no singular or plural form chosen.
        holder.countText.setText(genre.songCount + " " + context.getString(R.string.str_song));
        // Set on every bind so a recycled row always shows the genre drawable.
        holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.transparent_genreback));

        // Only when the background image setting is off do rows alternate colours by parity:
        // position 2 takes color_list_noimage_one and position 3 takes color_list_noimage_two.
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
        // Requires a non-empty name, since charAt(0) is unguarded. A name starting with a digit is
        // grouped under '#'.
        Character ch = genres.get(i).name.charAt(0);
        if (Character.isDigit(ch))
            ch = '#';
        return ch;
    }

    @Override
    public int getItemCount() {
        // Returns 0 if genres is null.
        return (null != genres ? genres.size() : 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((GenreViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

}
