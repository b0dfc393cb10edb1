/*
 * Lets the user reorder the main screen's tabs by dragging and turn each tab on or off. Tab names
 * and a parallel list of "e"/"d" flags come from AppSettings; TabsAdapter swaps entries in both
 * lists together on each move, and onPause writes them back to AppSettings fields and preferences.
 * The static tabsState marks a change: getTabsState loads it from "tabschanged" while it is -1,
 * onCreate resets it to 0, a drag start or checkbox change raises it to 1, and onPause persists
 * it. The checkbox handler keeps at least one tab enabled.
 */
package com.solvedex.musicplayer.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.mp3music.music.player.R;
import com.solvedex.musicplayer.touch.DragStartListener;
import com.solvedex.musicplayer.touch.ItemMoveListener;
import com.solvedex.musicplayer.touch.ItemTouchCallback;
import com.solvedex.musicplayer.util.AppSettings;
import com.solvedex.musicplayer.util.ThemeColors;
import com.rey.material.widget.CheckBox;

import java.util.ArrayList;
import java.util.Collections;

public class SortTabsActivity extends AppCompatActivity implements DragStartListener {

    /**
     * -1 means not yet loaded; being static, it outlives each activity instance and can be read
     * through getTabsState without one.
     */
    private static int tabsState = -1;
    private ItemTouchHelper itemTouchHelper;
    private RecyclerView recyclerView;
    private TabsAdapter adapter = null;
    private int checkedCount = 0;

    /**
     * Preferences are read only while the value is -1; if the stored value is also -1, the next
     * call reads them again.
     */
    public static int getTabsState (Context context) {
        if (tabsState == -1)
            tabsState = AppSettings.getIntPreference(context, "tabschanged", -1);
        return tabsState;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
        // Only 0 or -1 is raised to 1, so any other value is kept.
        if (tabsState == -1 || tabsState == 0)
            tabsState = 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort_tabs);

        // The window background uses the accent colour at the primary index.
        getWindow().getDecorView().setBackgroundColor(Color.parseColor(ThemeColors.accentColors[ThemeColors.primaryIndex]));

        // The two lists must be aligned by index: tabs.get(i) and tabSelection.get(i) describe the
        // same tab.
        ArrayList<String> tabs = AppSettings.getTabList(this);
        ArrayList<String> tabSelection = AppSettings.getTabSelectionList(this);
        recyclerView = findViewById(R.id.recyclerview_sort_tabs);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TabsAdapter(this, tabs, tabSelection, this);
        // Opening the screen counts as no change until a drag or a toggle.
        tabsState = 0;
        // The callback routes drag moves to the adapter's onItemMove.
        ItemTouchCallback callback = new ItemTouchCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Lists are saved on every pause, and the state flag is written after them.
        if (adapter != null)
            adapter.saveTabs(this);
        AppSettings.setIntPreference(this, "tabschanged", tabsState);
    }

    // Activity End -------------------------------------------------------------------------------
    private class TabsAdapter extends RecyclerView.Adapter implements ItemMoveListener {

        private ArrayList<String> tabs;
        private ArrayList<String> selections;
        private Context context;
        private DragStartListener listener;

        public TabsAdapter(Context context, ArrayList<String> tabs, ArrayList<String> selections,
                           DragStartListener dragStartListener) {
            this.tabs = tabs;
            this.selections = selections;
            this.context = context;
            this.listener = dragStartListener;
        }

        /**
         * Publishes the same list objects the adapter keeps editing, then persists them under
         * "tablist" and "tabselectionlist".
         */
        private void saveTabs(Context context) {
            AppSettings.tabList = tabs;
            AppSettings.tabSelectionList = selections;
            AppSettings.setStringListPreference(context, "tablist", tabs);
            AppSettings.setStringListPreference(context, "tabselectionlist", selections);
        }

        @Override
        public void onItemDismiss(int position) {
            // A dismissed row is not removed; rebinding it puts it back in place.
            notifyItemChanged(position);
        }


        private void bindTouchListener(final TabViewHolder holder, int position) {
            holder.dragHandle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A drag starts on touch-down on the handle; returning false leaves the event
                    // to the handle as well.
                    if (androidx.core.view.MotionEventCompat.getActionMasked(event) ==
                            MotionEvent.ACTION_DOWN) {
                        listener.onStartDrag(holder);
                    }
                    return false;
                }
            });

        }

        public TabViewHolder createHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_sort_tabs, null);
            return new TabViewHolder(itemView);
        }

        public class TabViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
            public ImageView dragHandle;
            private TextView label;
            private CheckBox checkBox;

            public TabViewHolder(View v) {
                super(v);
                checkBox = v.findViewById(R.id.tab_checkbox);
                label = v.findViewById(R.id.tab_name);
                dragHandle = v.findViewById(R.id.tab_change_position);
                checkBox.setOnCheckedChangeListener(this);
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (tabsState == -1 || tabsState == 0)
                    tabsState = 1;
                if (isChecked) {
                    // getAdapterPosition gives the row's current index in selections, which tracks
                    // moves.
                    selections.set(getAdapterPosition(), "e");
                } else {
                    // The count runs before this uncheck is recorded, so this row still reads "e".
                    // Example: flags e,d,d give 1, the box is re-checked and a toast shown; e,e,d
                    // give 2 and this row becomes "d".
                    checkedCount = 0;
                    for (int i = 0; i < selections.size(); i++) {
                        if (selections.get(i).equals("e"))
                            checkedCount++;
                    }
                    // at least one tab has to stay enabled
                    if (checkedCount == 1) {
                        // setChecked(true) calls this handler again with true, which writes "e"
                        // for this row.
                        buttonView.setChecked(true);
                        Toast.makeText(getApplicationContext(), R.string.str_invalid_tablist,
                                Toast.LENGTH_LONG).show();
                    } else {
                        selections.set(getAdapterPosition(), "d");
                    }
                }
            }
        }

        public void bindHolder(TabViewHolder holder, int position) {
            if (tabs != null) {
                if (holder.label != null)
                    holder.label.setText(tabs.get(position));
            }
            // The box takes the stored state with its listener off, so binding marks nothing as
            // changed.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(selections.get(position).equals("e"));
            holder.checkBox.setOnCheckedChangeListener(holder);
            // Enabled tabs get a primary-coloured label, disabled ones the body text colour.
            if (holder.checkBox.isChecked())
                holder.label.setTextColor(ThemeColors.getPrimaryColor());
            else
                holder.label.setTextColor( getResources().getColor(R.color.colorTextBodyLight));
            // The handle listener is set on every bind, so a reused holder reports drags for
            // itself.
            bindTouchListener(holder, position);
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // Swapping both lists at once keeps each tab's name and flag aligned; each call swaps
            // only the two given positions.
            Collections.swap(tabs, fromPosition, toPosition);
            Collections.swap(selections, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public int getItemCount() {
            // A null tab list shows as an empty list.
            return (tabs != null ? tabs.size() : 0);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((TabViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }
}
