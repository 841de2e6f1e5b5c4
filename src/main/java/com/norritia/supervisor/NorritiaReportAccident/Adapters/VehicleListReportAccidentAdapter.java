/*
 * Shows one row per vehicle from a two-dimensional string array, with the vehicle's column 1 value
 * in bold. Tapping either the row or its arrow icon starts ReportAccidentActivity. The vehicle's
 * columns go into the intent along with the school and user values given to the constructor, and
 * then the hosting screen is finished. The context must be an Activity, because launchActivity
 * casts it to call finish().
 */
package com.norritia.supervisor.NorritiaReportAccident.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norritia.supervisor.NorritiaReportAccident.Activities.ReportAccidentActivity;
import com.norritia.supervisor.R;

public class VehicleListReportAccidentAdapter extends BaseAdapter {
	
	/**
	 * Each inner array holds one vehicle: column 0 goes out as veh_seq, 1 as veh_reg_num, 2 as
	 * driver_id and 3 as driver_name.
	 */
	private String[][] vehicleList = null;
	
	private Context mContext = null;
	
	private String selectedSchoolId = null;
	private String selectedSchoolName = null;
	private String user_id = null;
	
	public VehicleListReportAccidentAdapter(Context mContext, String[][] vehicleList, String selectedSchoolId, String selectedSchoolName, String user_id){
		this.mContext = mContext;
		this.vehicleList = vehicleList; 
		this.selectedSchoolId = selectedSchoolId;
		this.selectedSchoolName = selectedSchoolName;
		this.user_id = user_id;
	}

	@Override
	public int getCount() {
		// Row count is the outer array length, so the array must be non-null when the list first
		// asks for its count.
		return vehicleList.length;
	}

	@Override
	public Object getItem(int position) {
		// Rows are not exposed through getItem or getItemId; row data is read straight from
		// vehicleList by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);		
		// A new row is inflated on every call, so any recycled convertView passed in is replaced.
		convertView=inflater.inflate(R.layout.row_vehicle_list_report_accident, null);
		
		try{
			TextView vehicleNum = (TextView)convertView.findViewById(R.id.vehicle_num_report_accident_row);
			ImageView rightArrow = (ImageView)convertView.findViewById(R.id.right_arrow_report_accident_row);
			
			// The font is loaded from assets again for each row built.
			Typeface typeface_bold = Typeface.createFromAsset(mContext.getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");
			
			vehicleNum.setTypeface(typeface_bold);
			
			// Only column 1 is read while binding, so a bad row fails here inside the try.
			vehicleNum.setText(vehicleList[position][1]);
			
			rightArrow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Columns 0, 2 and 3 are read only at tap time, outside the try. Launch
					// arguments are reordered: column 1 is the registration, 0 the sequence, 3 the
					// driver name and 2 the driver id.
					launchActivity( vehicleList[position][1],
							vehicleList[position][0],
							vehicleList[position][3],
							vehicleList[position][2]);
					
				}
			});
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					launchActivity( vehicleList[position][1],
							vehicleList[position][0],
							vehicleList[position][3],
							vehicleList[position][2]);
					
				}
			});
			
		}catch(Exception e){
			// Any binding failure is printed and the partly bound row is still returned.
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	/**
	 * Starts the report screen with the vehicle and driver values plus the stored school name,
	 * school id and user id, then finishes the current Activity. As a result, going back from the
	 * report screen does not return to this list.
	 */
	private void launchActivity(String vehRegNum, String vehSeq,
			String driverName, String driverId)
	{
		Intent intent = new Intent(mContext, ReportAccidentActivity.class);
		intent.putExtra("veh_reg_num", vehRegNum);
		intent.putExtra("school_name", selectedSchoolName);
		intent.putExtra("school_id", selectedSchoolId);
		intent.putExtra("user_id", user_id);
		intent.putExtra("veh_seq", vehSeq);
		intent.putExtra("driver_id", driverId);
		intent.putExtra("driver_name", driverName);
		mContext.startActivity(intent);
		((Activity)mContext).finish();
	}
	
}
