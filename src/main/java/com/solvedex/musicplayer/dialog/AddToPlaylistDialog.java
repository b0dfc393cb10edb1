/*
 * Shows a list dialog that adds a fixed set of song ids to a playlist. The factories store the ids
 * in the fragment arguments, which survive the fragment being recreated. onCreateDialog loads the
 * playlists once, drops the smart lists and puts a "create new" row before the remaining names.
 * The selection callback reads the ids back and either opens the create-playlist dialog with them
 * or adds them to the chosen playlist and closes.
 */
package com.solvedex.musicplayer.dialog;

import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mp3music.music.player.R;
import com.solvedex.musicplayer.loader.PlaylistLoader;
import com.solvedex.musicplayer.model.Playlist;
import com.solvedex.musicplayer.model.Song;
import com.solvedex.musicplayer.player.MusicPlayerUtils;
import com.solvedex.musicplayer.playlistutil.CreatePlaylistDialog;

import java.util.List;

/**
 * Offers "create new" plus every existing playlist as targets for the song ids stored under
 * "songs".
 */
public class AddToPlaylistDialog extends DialogFragment {


    /**
     * The ids are stored as given and are not read until an item is picked, so the caller only has
     * to show the returned fragment.
     */
    public static AddToPlaylistDialog newInstance(final long[] songIds){
        AddToPlaylistDialog addPlayListDialog = new AddToPlaylistDialog();
        Bundle args = new Bundle();
        // The key must match the one read back in onSelection.
        args.putLongArray("songs",songIds);
        addPlayListDialog.setArguments(args);
        return addPlayListDialog;
    }

    /**
     * Wraps a single song as a one-element id array.
     */
    public static AddToPlaylistDialog forSong(final Song song){
        long[] ids = new long[1];
        ids[0] = song.id;
        return newInstance(ids);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Loaded once and captured by the callback, so the index of a selection lines up with the
        // list shown.
        final List<Playlist> playlists = PlaylistLoader.loadPlaylists(getActivity());
        // Only the library's playlists take songs: the smart lists (negative ids) are left out.
        for (int i = playlists.size() - 1; i >= 0; i--)
            if (playlists.get(i).getId() < 0) playlists.remove(i);

        // First entry creates a new playlist, the rest are the existing playlists
        CharSequence[] listItems = new CharSequence[playlists.size()+1];
        // Row 0 is always the create entry, even when no playlists remain after filtering, so the
        // list is never empty.
        listItems[0] = getResources().getString(R.string.playlist_create_new);
        // Names follow the order of the filtered list, shifted down by one row.
        for(int i = 0; i < playlists.size(); ++i){
            listItems[i+1] = playlists.get(i).getName();
        }

        // The built MaterialDialog becomes the fragment's dialog, so DialogFragment shows and
        // dismisses it.
        return new MaterialDialog.Builder(getActivity())
                .title(getActivity().getString(R.string.menu_addto_playlist))
                .items(listItems)
                .itemsCallback(new MaterialDialog.ListCallback(){
                    @Override
                    public void onSelection(MaterialDialog dialogs, View itemView, int which, CharSequence text) {
                        // Read on each selection rather than captured, so the ids always come from
                        // the arguments the fragment holds at that moment.
                        final long[] songIds = getArguments().getLongArray("songs");
                        if(which == 0){
                            // Index 0 passes the same ids to the create dialog, and this dialog is
                            // not dismissed in this branch.
                            CreatePlaylistDialog.newInstance(songIds).show(getActivity().getSupportFragmentManager(),"CREATE_PLAYLIST");
                        }else
                        {
                            // which - 1 skips the leading "create new" entry. For example, which =
                            // 1 maps to playlists.get(0).
                            MusicPlayerUtils.addToPlaylist(getActivity(),songIds,playlists.get(which-1).getId());
                            // Only adding to an existing playlist closes this dialog.
                            dialogs.dismiss();
                        }
                    }
                }).build();

    }
}
