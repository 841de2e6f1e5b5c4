/*
 * Adapter turning three parallel lists (task ids, names and statuses) into list rows that show a
 * name and a visited state. A row tap passes that row's id and status to the listener.
 */
package com.norritia.supervisor.NorritiaEmployeeRoster;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norritia.supervisor.R;

import java.util.ArrayList;

public class RostersListAdapter extends BaseAdapter {

	private ArrayList<String> tasksIdList = null;
	private ArrayList<String> taskNameList = null;
	private Activity mActivity = null;
	private RosterItemClickListener listener = null;
	private ArrayList<String> taskStatusList = null;


	public RostersListAdapter(Context _context, RosterItemClickListener listener,
							 ArrayList<String> _tasksIdList, ArrayList<String> _taskNameList,
							  ArrayList<String> taskStatusList) {
		// The context must be an Activity, or this cast throws ClassCastException.
		mActivity = (Activity) _context;
		this.taskNameList = _taskNameList;
		this.tasksIdList = _tasksIdList;
		this.taskStatusList = taskStatusList;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// The count comes from the id list, so the name and status lists must be at least as long.
		return tasksIdList.size();
	}

	@Override
	public Object getItem(int i) {
		// No item object is exposed; the row position doubles as its id.
		return null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		// A new row is inflated on every call; the recycled view argument is not reused.
		View rowView = LayoutInflater.from(this.mActivity).inflate(
				R.layout.row_employee_roster, null);
		TextView tvTaskName = rowView.findViewById(R.id.activity_name_text_view_roster_row);
		TextView tvStatus = rowView.findViewById(R.id.activity_status_text_view_roster_row);
		ImageView doneImageView = rowView.findViewById(R.id.imageview_status_done_roster_row);
		ImageView notDoneImageView = rowView.findViewById(R.id.imageview_status_not_done_roster_row);

		tvTaskName.setText(taskNameList.get(i));

		// Only the exact string "RST_VISITED" counts as visited; any other value, including
		// another letter case, shows "Not Visited".
		if (taskStatusList.get(i).equals("RST_VISITED")) {
			doneImageView.setVisibility(View.VISIBLE);
			notDoneImageView.setVisibility(View.GONE);
			tvStatus.setText("Visited");
		} else {
			doneImageView.setVisibility(View.GONE);
			notDoneImageView.setVisibility(View.VISIBLE);
			tvStatus.setText("Not Visited");
		}
		// The final position i is captured, so each click reports the entries of the row it was
		// built for.
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onRosterSelected(tasksIdList.get(i), taskStatusList.get(i));

				}
			}
		});
		return rowView;
	}

	public interface RosterItemClickListener {
		void onRosterSelected(String strRosterId, String status);
	}
}
