/*
 * Asks for a name in a MaterialDialog, creates a playlist with it through MusicPlayerUtils and,
 * when song ids were passed to newInstance, adds them to the new playlist. The ids travel in the
 * arguments Bundle under "songs", so the dialog can be recreated with them. A returned id of -1 is
 * treated as failure and only a toast is shown.
 */
package com.solvedex.musicplayer.playlistutil;

import android.app.Dialog;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solvedex.musicplayer.fragment.PlaylistFragment;
import com.solvedex.musicplayer.player.MusicPlayerUtils;

public class CreatePlaylistDialog extends DialogFragment {



    public CreatePlaylistDialog() {
        // Required empty public constructor
    }

    public static CreatePlaylistDialog newInstance(final long[] songs){
        CreatePlaylistDialog dialog = new CreatePlaylistDialog();
        Bundle args = new Bundle();
        args.putLongArray("songs",songs);
        dialog.setArguments(args);
        return dialog;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new MaterialDialog.Builder(getActivity())
                .positiveText("Ok")
                .negativeText("Cancel")
                .input("Enter name", "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        long[] songIds = getArguments().getLongArray("songs");
                        long newPlayListId = MusicPlayerUtils.createPlaylist(getActivity(), input.toString());
                        if(newPlayListId != -1){
                            // A null or zero-length array, such as newInstance(null), leaves the
                            // playlist empty and shows the "created" toast instead.
                            if(songIds != null && songIds.length != 0){
                                MusicPlayerUtils.addToPlaylist(getActivity(),songIds,newPlayListId);
                            }else{
                                Toast.makeText(getActivity(),"New Playlist Created",Toast.LENGTH_SHORT).show();
                            }
                            // The parent is a PlaylistFragment only when the dialog was shown from
                            // that fragment's child fragment manager; otherwise no list refresh
                            // happens.
                            if(getParentFragment() instanceof PlaylistFragment){
                                ((PlaylistFragment)getParentFragment()).onPlaylistCreated(newPlayListId);
                            }
                        }else{
                            Toast.makeText(getActivity(),"Not able to create a playlist",Toast.LENGTH_SHORT).show();
                        }

                    }
                }).build();
    }


}
