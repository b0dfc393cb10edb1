/*
 * Inflates the layout once, sets a one-column grid and runs FolderLoadTask. That task queries
 * folders in the background and attaches a FolderAdapter on the main thread. It then colors the
 * scroll bar handle and adds a letter indicator. onResume reapplies the accent color each time the
 * fragment returns.
 */
package com.solvedex.musicplayer.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mp3music.music.player.R;
import com.solvedex.musicplayer.adapter.FolderAdapter;
import com.solvedex.musicplayer.model.Folder;
import com.solvedex.musicplayer.util.MusicQueries;
import com.solvedex.musicplayer.util.ThemeColors;
import com.turingtechnologies.materialscrollbar.AlphabetIndicator;
import com.turingtechnologies.materialscrollbar.DragScrollBar;

import java.util.List;

    /**
     * Single-column folder list, filled by FolderLoadTask from MusicQueries.getFolders.
     */
    public class FolderListFragment extends Fragment {
	private RecyclerView foldersList;
	private FolderAdapter adapter;
	private View rootView;
	private GridLayoutManager layoutManager;
	private boolean loadFlag = true;
	DragScrollBar scrollBar = null;

	  /**
	   * Builds a fragment with no arguments. All of its state comes from onCreateView.
	   */
	  public static FolderListFragment newInstance(){
		return new FolderListFragment();
	  }

	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
				   Bundle savedInstanceState) {
	      // Returning the stored view stops the folder query from running again.
	      if (rootView != null) {
	          return rootView;
	      }
	    rootView = inflater.inflate(R.layout.fragment_folder, container, false);
	    foldersList = rootView.findViewById(R.id.folderlistfrag_recyclerview);
	    scrollBar = rootView.findViewById(R.id.folderlistfrag_dragScrollBar);
		layoutManager = new GridLayoutManager(getActivity(),1);
		foldersList.setLayoutManager(layoutManager);
		if (getActivity() != null) {
			new FolderLoadTask().execute();
		}
	    return rootView;
	  }

	@Override
	public void onResume() {
		super.onResume();
		//Setting the color of scrollbar to selected theme color.
		if (scrollBar != null) {
			// Skipped until onCreateView has found the scroll bar.
			scrollBar.setHandleColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]));
	}
	}


	private class FolderLoadTask extends AsyncTask<String, String, String> {

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected String doInBackground(String... strings) {
				// The folder query runs whether or not the fragment is attached. The adapter is
				// built from the result only while an activity is present.
				List<Folder> folders = MusicQueries.getFolders(getActivity());
				if(getActivity() != null)
					adapter = new FolderAdapter(getActivity(), folders);

				return null;
			}

			@Override
			protected void onPostExecute(String s) {

				// Runs on the main thread with the adapter stored by doInBackground.
				foldersList.setAdapter(adapter);
				// A NullPointerException while styling the scroll bar, for example when getContext
				// returns null after detach, is caught. The adapter set above stays attached.
				try {
					scrollBar.setHandleColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]));
					scrollBar.setIndicator(new AlphabetIndicator(getContext()), true)
							.setHandleColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.accentIndex]));
				} catch (NullPointerException e) {

				}
			}
		}

}
