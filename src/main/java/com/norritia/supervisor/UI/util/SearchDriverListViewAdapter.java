/*
 * Turns a list of drivers into list rows. Each row shows the employee ID in parentheses, the name,
 * and a green or red registration icon. Rows are reused: the row's views are looked up once and
 * kept in a ViewHolder stored in the row's tag.
 */
package com.norritia.supervisor.UI.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norritia.supervisor.R;

import java.util.ArrayList;

public class SearchDriverListViewAdapter extends BaseAdapter {

	/**
	 * Stored by reference and not copied; changes to the caller's list show up after the adapter
	 * is told its data changed.
	 */
	private ArrayList<DriverListObject> driverArrayList = null;
	private Context context = null;


	public SearchDriverListViewAdapter(Context context, ArrayList<DriverListObject> driversList) {
		this.context = context;
		this.driverArrayList = driversList;
	}


	@Override
	public int getCount() {
		return driverArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return driverArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as the ID, so IDs change when the list is reordered.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder viewHolder;

		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent view.
			convertView = layoutInflater.inflate(R.layout.row_listview_search_driver, null);
			viewHolder = new ViewHolder();

			viewHolder.employeIDTextView = (TextView) convertView.findViewById(R.id.textview_emp_id_row_listview_search_driver);
			viewHolder.empName = (TextView) convertView.findViewById(R.id.textview_emp_name_row_listview_search_driver);
			viewHolder.registrationStatus = (ImageView) convertView.findViewById(R.id.registration_status_imageView);

			// Recycled rows get their holder back from the tag instead of looking up their views
			// again.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		DriverListObject currentRow = (DriverListObject) getItem(position);
		// For example, ID E12 is shown as (E12).
		viewHolder.employeIDTextView.setText("(" + currentRow.getEmployeeIdOrg()+ ")");
		viewHolder.empName.setText(currentRow.getEmpName());
		// Only the exact, case-sensitive value YES gets the green icon; any other value gets red,
		// and a null status throws.
		if(currentRow.getEmpRegistrationStatus().equals("YES")) {
			viewHolder.registrationStatus.setBackgroundResource(R.drawable.check_round_icon_green);
		} else {
			viewHolder.registrationStatus.setBackgroundResource(R.drawable.not_available_icon_red);
		}

		return convertView;
	}

	private class ViewHolder {
        TextView employeIDTextView;
        TextView empName;
		ImageView registrationStatus;
	}


}
