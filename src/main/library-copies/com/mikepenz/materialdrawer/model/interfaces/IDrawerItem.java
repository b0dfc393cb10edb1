package com.mikepenz.materialdrawer.model.interfaces;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.a.g;
import com.mikepenz.a.l;
import com.mikepenz.a.p;

/**
 * T is the concrete item type, so setters such as b(boolean) can return the item itself for
 * chaining.
 */
public interface IDrawerItem<T, VH extends RecyclerView.v> extends g<T, IDrawerItem>, l<T, VH>, p<IDrawerItem, IDrawerItem> {
    public View a(Context ctx, ViewGroup parent);

    public int j();

    @Override
    public T b(boolean selectable);

    @Override
    public boolean f();

    @Override
    public boolean g();

    @Override
    public boolean e();
}
