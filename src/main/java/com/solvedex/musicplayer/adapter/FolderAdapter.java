/*
 * Lists music folders in a RecyclerView, each row showing the folder's name, path and song count,
 * and opens the folder's detail screen in MainActivity when tapped. Positions index straight into
 * a private copy of the given list. getCharacterForElement supplies the material scrollbar's
 * first-letter index, folding digits into '#'. Rows alternate between two background colours when
 * AppSettings.backImage is off.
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
import com.solvedex.musicplayer.Logger;
import com.solvedex.musicplayer.activity.MainActivity;
import com.solvedex.musicplayer.model.Folder;
import com.solvedex.musicplayer.util.AppSettings;
import com.turingtechnologies.materialscrollbar.ICustomAdapter;
import com.turingtechnologies.materialscrollbar.IDateableAdapter;
import com.turingtechnologies.materialscrollbar.INameableAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter implements ICustomAdapter, IDateableAdapter, INameableAdapter {

    private Context context;
    /**
     * Copied in the constructor, so the caller's list can change without shifting positions here.
     */
    private ArrayList<Folder> folders;


    public FolderAdapter(final Activity context, List<Folder> folders) {
        this.folders = new ArrayList<>(folders);
        this.context = context;
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView pathText;
        protected TextView countText;
        protected TextView nameText;
        protected ImageView imageView;
        protected RelativeLayout rootLayout;

        public FolderViewHolder(View v) {
            super(v);
            pathText = v.findViewById(R.id.folder_path);
            imageView = v.findViewById(R.id.folder_image);
            nameText = v.findViewById(R.id.folder_name);
            countText = v.findViewById(R.id.folder_count);
            rootLayout = v.findViewById(R.id.folder_relativelayout);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Logger.log("folder click . calling helper to populate list");
            // Path and name are both read at the row's current adapter position.
            openFolder(folders.get(getAdapterPosition()).getPath(), folders.get(getAdapterPosition()).getName());

        }
    }

    /**
     * Without a MainActivity context, or with a null one, the tap is ignored.
     */
    private void openFolder(String folderPath, String folderName) {
        if (context == null)
            return;

        if (context instanceof MainActivity) {
            ((MainActivity) context).openFolderDetail(folderPath, folderName);
        }
    }

    public FolderViewHolder createHolder(ViewGroup parent, int viewType) {
        View layoutView;
        layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folderlist, null);
        return new FolderViewHolder(layoutView);
    }

    @Override
    public String getCustomStringForElement(int i) {
        return null;
    }

    public void bindItem(FolderViewHolder holder, int position) {
        holder.nameText.setText(folders.get(position).getName());
        holder.pathText.setText(folders.get(position).getPath());
        // Integer.toString shows the bare count, such as "12", with no unit or plural wording.
        holder.countText.setText(Integer.toString(folders.get(position).getSongCount()));
        // Set on every bind so a recycled row always shows the folder drawable.
        holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.transparent_folderback));

        if (!AppSettings.backImage)
        {
            // Parity picks the colour: even positions get color_list_noimage_one and odd ones get
            // color_list_noimage_two.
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
        // Requires a non-null, non-empty name, since charAt(0) has no fallback here. A name
        // beginning with 2 is indexed as '#'.
        Character ch = folders.get(i).getName().charAt(0);
        if (Character.isDigit(ch))
            ch = '#';
        return ch;
    }

    @Override
    public int getItemCount() {
        // Returns 0 if the list is null.
        return (null != folders ? folders.size() : 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((FolderViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

}
