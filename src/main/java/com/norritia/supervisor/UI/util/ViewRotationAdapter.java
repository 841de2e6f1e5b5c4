/*
 * Supplies a list view with one row per RotationData entry, showing employee type, vehicle
 * registrations and employee names. The caller's list is kept by reference, so getCount and
 * getView read its contents at the time of each call. Each getView call inflates a new row from
 * content_rotation_view_row, gives all its text views a bold font from the activity's assets, then
 * fills the data-bound ones from the entry at that position.
 */
package com.norritia.supervisor.UI.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norritia.supervisor.DataObjects.RotationData;
import com.norritia.supervisor.R;

import java.util.ArrayList;

public class ViewRotationAdapter extends BaseAdapter {

    private Activity mActivity = null;
    private ArrayList<RotationData> rotationData;

    /**
     * Both arguments must be non-null: getCount calls size on the list, and getView uses the
     * activity for the inflater service and the asset manager.
     */
    public ViewRotationAdapter(Activity act, ArrayList<RotationData> rotationData) {
        mActivity = act;
        this.rotationData = rotationData;
    }

    @Override
    public int getCount() {
        // Positions handed to getView run from 0 to size minus 1.
        return rotationData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the row is not attached here; the list view adds the
        // returned view itself.
        View vi = inflater.inflate(R.layout.content_rotation_view_row, null);

        TextView tv1 = (TextView) vi.findViewById(R.id.textView_empTypeText);
        TextView t18 = (TextView) vi.findViewById(R.id.textView18);
        TextView t19 = (TextView) vi.findViewById(R.id.textView19);
        TextView t20 = (TextView) vi.findViewById(R.id.textView_fromVehView);
        TextView t21 = (TextView) vi.findViewById(R.id.textView_toVehView);
        TextView t23 = (TextView) vi.findViewById(R.id.textView23);
        TextView t30 = (TextView) vi.findViewById(R.id.textView_fromEmp);
        TextView t31 = (TextView) vi.findViewById(R.id.textView_toEmp);
        TextView t24 = (TextView) vi.findViewById(R.id.textView24);
        TextView t25 = (TextView) vi.findViewById(R.id.textView_afterFrom);
        TextView t26 = (TextView) vi.findViewById(R.id.textView_afterTo);

        // Loaded on every getView call and applied to all eleven text views, including those that
        // get no text below and keep the layout's text.
        Typeface typeFace1 = Typeface.createFromAsset(mActivity.getAssets(),
                "fonts/TimesNewRomanMTStd-Bold.otf");

        tv1.setTypeface(typeFace1);
        t18.setTypeface(typeFace1);
        t19.setTypeface(typeFace1);
        t20.setTypeface(typeFace1);
        t21.setTypeface(typeFace1);
        t23.setTypeface(typeFace1);
        t30.setTypeface(typeFace1);
        t31.setTypeface(typeFace1);
        t24.setTypeface(typeFace1);
        t25.setTypeface(typeFace1);
        t26.setTypeface(typeFace1);

        // Every text comes from the entry at position, so a position outside the list throws.
        tv1.setText(rotationData.get(position).getEmployeeType());
        t20.setText(rotationData.get(position).getFromVehicleReg());
        t21.setText(rotationData.get(position).getToVehicleReg());
        t30.setText(rotationData.get(position).getFromEmployeeName());
        t31.setText(rotationData.get(position).getToEmployeeName());
        t25.setText(rotationData.get(position).getToEmployeeName());
        t26.setText(rotationData.get(position).getFromEmployeeName());

        return vi;
    }
}
