/*
 * Array adapter that shows each item as white text in a stored typeface, both in the closed view
 * and in the drop-down rows. Both paths take the view built by the base adapter and only restyle
 * it.
 */
package com.solvedex.musicplayer.equalizer;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;

public class TypefaceArrayAdapter<T> extends ArrayAdapter<T> {

    private Context context;
    private Typeface typeface;

    public TypefaceArrayAdapter(Context context, int resource, T[] objects) {
        // A text view id of 0 makes the base adapter treat the whole row layout as the TextView,
        // which the casts below rely on.
        super(context, resource, 0, Arrays.asList(objects));
        this.context = context;
    }

    public TextView styleDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setTextColor(context.getResources().getColor(android.R.color.white));
        view.setTypeface(typeface);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Delegates so that drop-down rows get the same color and typeface as the view built in
        // getView.
        return styleDropDownView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position,convertView,parent);
        view.setTextColor(context.getResources().getColor(android.R.color.white));
        view.setTypeface(typeface);
        return view;
    }
}
