/*
 * Combines the adapter library's item, expandable and sub-item contracts for drawer entries and
 * adds a way to build an item's view from a context and a parent group.
 */
package com.mikepenz.materialdrawer.model.interfaces;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.IExpandable;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.ISubItem;

/**
 * T is the concrete item type, so setters such as withSelectable(boolean) can return the item itself for
 * chaining.
 */
public interface IDrawerItem<T, VH extends RecyclerView.ViewHolder> extends IExpandable<T, IDrawerItem>, IItem<T, VH>, ISubItem<IDrawerItem, IDrawerItem> {
    /**
     * Builds the item's view from a context and the group it will sit in, without a view holder.
     */
    public View generateView(Context ctx, ViewGroup parent);

    public int j();

    @Override
    public T withSelectable(boolean selectable);

    @Override
    public boolean f();

    @Override
    public boolean isSelectable();

    @Override
    public boolean e();
}
