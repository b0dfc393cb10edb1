package com.solvedex.musicplayer.fragment;

import android.os.AsyncTask;

import com.solvedex.musicplayer.model.Song;
import com.solvedex.musicplayer.adapter.FastScrollSongListAdapter;
import com.solvedex.musicplayer.util.MusicQueries;

import java.util.ArrayList;

/**
 * songsFragment must be set, and its adapter non-null, before execute. The songs are swapped
 * in on the background thread, and the list is notified on the main thread.
 */
class MusicListReloadTask extends AsyncTask<Void, Void, Void> {

    SongsFragment songsFragment;

    protected Void loadSongs(Void... params) {

        ArrayList<Song> songList = MusicQueries.getAllSongs(songsFragment.getActivity());
        songsFragment.adapter = new FastScrollSongListAdapter(songsFragment.getActivity(), songList);
        return null;
    }

    protected void onSongsReloaded(Void result) {
        songsFragment.recyclerView.setAdapter(songsFragment.adapter);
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
