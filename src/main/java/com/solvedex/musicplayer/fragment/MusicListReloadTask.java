package com.solvedex.musicplayer.fragment;

import android.os.AsyncTask;

import com.solvedex.musicplayer.model.Song;
import com.solvedex.musicplayer.util.FolderRepository;

import java.util.ArrayList;

/**
 * musicListFragment must be set, and its adapter non-null, before execute. The songs are swapped
 * in on the background thread, and the list is notified on the main thread.
 */
class MusicListReloadTask extends AsyncTask<Void, Void, Void> {

    MusicListFragment musicListFragment;

    protected Void loadSongs(Void... params) {

        ArrayList<Song> songList = FolderRepository.getAllSongs(musicListFragment.getActivity());
        musicListFragment.adapter.setSongs(songList);
        return null;
    }

    protected void onSongsReloaded(Void result) {
        musicListFragment.adapter.notifyDataSetChanged();
    }

    @Override
    protected Void doInBackground(Void... params) {
        return loadSongs(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onSongsReloaded(result);
    }
}
