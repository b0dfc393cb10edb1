/*
 * Shows the current play queue as a list whose rows can be dragged to new positions. onCreate
 * themes the toolbar and status bar, optionally loads dimmed background artwork, then starts
 * QueueLoadTask. Its background step fetches the queue songs and builds the adapter; its
 * post-execute step, on the main thread, attaches drag support and sets the adapter on the list.
 * Row drags reach onStartDrag, which forwards to the ItemTouchHelper created by that task. The
 * three LoadListener callbacks are empty here.
 */
package com.solvedex.musicplayer.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.bumptech.glide.Glide;
import com.mp3music.music.player.R;
import com.solvedex.musicplayer.LoadListener;
import com.solvedex.musicplayer.adapter.SongQueueAdapter;
import com.solvedex.musicplayer.model.Song;
import com.solvedex.musicplayer.touch.DragStartListener;
import com.solvedex.musicplayer.touch.ItemTouchCallback;
import com.solvedex.musicplayer.util.AppSettings;
import com.solvedex.musicplayer.util.ArtworkUtils;
import com.solvedex.musicplayer.util.MusicQueries;
import com.solvedex.musicplayer.util.ThemeColors;

import java.util.ArrayList;

public class QueueActivity extends AppCompatActivity implements LoadListener, DragStartListener {

    private Context context;
    /**
     * Stays null until QueueLoadTask has run its background step.
     */
    SongQueueAdapter queueAdapter;
    /**
     * Created in onPostExecute; onStartDrag can use it because drag handles appear only after the
     * adapter, and with it this helper, is attached.
     */
    private ItemTouchHelper itemTouchHelper;
    private ArrayList<Song> queueSongs;
    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private ImageView backgroundImage;

    @Override // DragStartListener
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onMetaChanged() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onQueueChanged() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue);

        context = this;
        backgroundImage = findViewById(R.id.qa_folderimageViewMain);
        recyclerView = findViewById(R.id.recyclerview_queue);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        toolbar = findViewById(R.id.qa_toolbar_main);
        setSupportActionBar(toolbar);
        // The up arrow arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setTitle(getResources().getString(R.string.str_song_queue));
        toolbar.setBackgroundColor(Color.parseColor(ThemeColors.primaryColors[ThemeColors.primaryIndex]));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor((Color.parseColor(ThemeColors.primaryDarkColors[ThemeColors.primaryIndex])));
        }

        if (AppSettings.backImage) {
            Glide.with(this)
                    .load(ArtworkUtils.getDefaultArtwork(context))
                    .into(backgroundImage);

        }

        // Multiplying by grey 123 of 255 per channel darkens the artwork to about 48% brightness.
        backgroundImage.setColorFilter(Color.rgb(123, 123, 123), PorterDuff.Mode.MULTIPLY);

        // The "" argument is ignored by doInBackground.
        new QueueLoadTask(this).execute("");
    }


    /**
     * A non-static inner class, so it writes the activity's queueSongs and queueAdapter fields
     * directly; the activity field supplies the context and drag listener for the adapter.
     */
    private class QueueLoadTask extends AsyncTask<String, String, String> {
        private QueueActivity activity;

        QueueLoadTask(QueueActivity act) {
            activity = act;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {

            // Runs off the main thread; the cast requires the returned list to be an ArrayList.
            queueSongs = (ArrayList<Song>) MusicQueries.getSongsFromLoader(activity);

            // The adapter is built only on the first run; a later run would keep the adapter made
            // with the earlier list.
            if (queueAdapter == null)
                queueAdapter = new SongQueueAdapter(activity, queueSongs, activity);
            return "";
        }

        @Override
        protected void onPostExecute(String s) {

            // The callback wraps the adapter so drag moves are reported to it, which is why this
            // must follow doInBackground.
            ItemTouchCallback callback = new ItemTouchCallback(queueAdapter);
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(recyclerView);

            // Views are touched only here because onPostExecute runs on the main thread.
            recyclerView.setAdapter(queueAdapter);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // finish() closes the queue, then the item still goes on to the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Zero animation resources remove the transition when the screen is left.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
