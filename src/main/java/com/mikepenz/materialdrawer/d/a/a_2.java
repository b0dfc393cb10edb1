package com.mikepenz.materialdrawer.d.a;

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
public interface a_2<T, VH extends RecyclerView.v> extends g<T, a_2>, l<T, VH>, p<a_2, a_2> {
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
