/*
 * Spinner adapter that draws both the selected item and each dropdown row in the Times Ten Roman
 * font from the assets, leaving text and layout to ArrayAdapter.
 */
package com.norritia.supervisor.UI.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A class that uses the default Arrayadapter, but overrides the View methods to set a custom typeface.
 */

public class NorritiaSpinnerDropdown extends ArrayAdapter<String> {

    Context context;

    public NorritiaSpinnerDropdown(Context context, int ctvLayoutSpinnerTextview,
                                     List<String> list) {
        super(context, ctvLayoutSpinnerTextview, list);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TextView view = (TextView) super.getView(position, convertView, parent);
        // The layout passed to the constructor must make the superclass return a TextView, or this
        // cast fails; the font is loaded again for each view.
        view.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/TimesTenLTStd-Roman.otf"));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/TimesTenLTStd-Roman.otf"));
        return view;
    }
}
