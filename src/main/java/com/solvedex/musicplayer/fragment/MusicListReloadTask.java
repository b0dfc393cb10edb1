package com.solvedex.musicplayer.fragment;

import android.os.AsyncTask;

import com.solvedex.musicplayer.model.Song;
import com.solvedex.musicplayer.adapter.FastScrollSongListAdapter;
import com.solvedex.musicplayer.util.MusicQueries;

import java.util.ArrayList;

/**
 * musicListFragment must be set, and its adapter non-null, before execute. The songs are swapped
 * in on the background thread, and the list is notified on the main thread.
 */
class MusicListReloadTask extends AsyncTask<Void, Void, Void> {

    SongsFragment musicListFragment;

    protected Void loadSongs(Void... params) {

        ArrayList<Song> songList = MusicQueries.getAllSongs(musicListFragment.getActivity());
        musicListFragment.adapter = new FastScrollSongListAdapter(musicListFragment.getActivity(), songList);
        return null;
    }

    protected void onSongsReloaded(Void result) {
        musicListFragment.recyclerView.setAdapter(musicListFragment.adapter);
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
