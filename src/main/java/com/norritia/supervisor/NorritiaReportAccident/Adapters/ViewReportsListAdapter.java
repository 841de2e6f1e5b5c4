/*
 * Lists previously filed accident reports kept in the shared AppCommon instance, showing each
 * report's vehicle registration and reporting time. The row count and each row's object are read
 * live from that shared list on every call, so changes there appear once the list view refreshes.
 * Tapping a row's edit icon opens EditPreviousAccidentReportActivity with the school name, school
 * sequence and the whole report object as extras.
 */
package com.norritia.supervisor.NorritiaReportAccident.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norritia.supervisor.NorritiaReportAccident.Activities.EditPreviousAccidentReportActivity;
import com.norritia.supervisor.NorritiaReportAccident.DataObjects.PreviousReportsDetailsObject;
import com.norritia.supervisor.NorritiaReportAccident.Utils.AppCommon;
import com.norritia.supervisor.R;

public class ViewReportsListAdapter extends BaseAdapter {
	
	private Context context = null;
	
	private String school_name = null;
	private String school_seq = null;
	
	private Typeface typeface_bold;
	private Typeface typeface_normal;
	
	public ViewReportsListAdapter(Context context, String school_name, String school_seq){
		this.context = context;
		this.school_name = school_name;
		this.school_seq = school_seq;
		
		// Both typefaces are loaded once here and shared by every row, rather than per row.
		typeface_bold = Typeface.createFromAsset(context.getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");
		typeface_normal = Typeface.createFromAsset(context.getAssets(), "fonts/TimesTenLTStd-Roman.otf");
	}

	@Override
	public int getCount() {
		// getReportsDetailsList creates an empty list when none is set, so the count is zero
		// rather than a null failure.
		return AppCommon.getTheInstance(context).getReportsDetailsList().size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating against the parent with attachToRoot false applies the parent's layout params
		// without adding the row. A fresh row is built on each call.
		convertView = inflater.inflate(R.layout.row_view_accident_reports, arg2,false);
		
		try{
			// Declared final so the click listener below captures this exact report for its
			// position.
			final PreviousReportsDetailsObject object = AppCommon.getTheInstance(context).getReportsDetailsList().get(position);
			
			TextView vehNum = (TextView)convertView.findViewById(R.id.textView_veh_num_view_report_row);
			TextView reportTime = (TextView)convertView.findViewById(R.id.textView_reportTime);
			
			TextView reportTimeHeading = (TextView)convertView.findViewById(R.id.textView_reportTimeHeading);
			
			ImageView editImage = (ImageView) convertView.findViewById(R.id.imageView_edit_row_view_accident);
			
			editImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, EditPreviousAccidentReportActivity.class);
					intent.putExtra("school_name", school_name);
					intent.putExtra("school_seq", school_seq);
					// Passed through the Serializable overload of putExtra, which this class
					// supports by implementing Serializable.
					intent.putExtra("report_object", object);
					context.startActivity(intent);
				}
			});
			
			reportTimeHeading.setTypeface(typeface_bold);
			vehNum.setTypeface(typeface_bold);
			
			reportTime.setTypeface(typeface_normal);
			
			vehNum.setText(object.getVehRegNum());
			reportTime.setText(object.getReportingTime());
			
		}catch(Exception e){
			// Any binding failure is printed and the row is returned partly filled.
			e.printStackTrace();
		}
		
		return convertView;
	}

}
