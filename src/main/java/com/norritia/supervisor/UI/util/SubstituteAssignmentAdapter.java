/*
 * Renders one row per employee in the attendance list, each with a spinner for picking a
 * substitute, and writes the pick back into that employee's record. For each row, getView calls
 * set_dropdownValues, which asks get_AssignedSubstituteList for the ids held by the other rows and
 * then rebuilds the two shared dropdown fields from substitutes of the same type that no other row
 * holds. A change of selection stores the substitute id in the employee record and redraws the
 * whole list, so every other row's dropdown drops the newly taken substitute.
 */
package com.norritia.supervisor.UI.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.norritia.supervisor.DataObjects.EmployeeData;
import com.norritia.supervisor.DataObjects.SubstituteData;
import com.norritia.supervisor.R;

import java.util.ArrayList;

//----Adapter class for Substitute Assignment Section-----//
public class SubstituteAssignmentAdapter extends BaseAdapter 
{
	private Activity mActivity=null;
	/**
	 * Employee rows shown by the list. Each record's substitute name field holds the chosen
	 * substitute id, and this adapter writes to these shared objects directly.
	 */
	private ArrayList<EmployeeData> mArrayListAttendanceData;
	/**
	 * Pool of all substitutes, filtered for each row by employee type and by current assignments.
	 */
	private ArrayList<SubstituteData> mArrayListSubstituteData;
	/**
	 * Display labels and ids for the dropdown, kept parallel by index with the placeholder at
	 * position 0. They are rebuilt for each row drawn, so they only hold the values of the last
	 * row drawn.
	 */
	private ArrayList<String> mArrayListSubstituteEmployeeName;
	private ArrayList<String> mArrayListSubstituteEmployeeId;
	
	//-----Constructor to bring data for different substitute types-----//
	public SubstituteAssignmentAdapter(Activity mActivity,ArrayList<EmployeeData> mAttendanceData,ArrayList<SubstituteData> mSubstituteData)
	{
		this.mActivity =mActivity;
		this.mArrayListAttendanceData=mAttendanceData;
		this.mArrayListSubstituteData=mSubstituteData;
		
	}//-----End of constructor-----//
	
	@Override
	public int getCount() 
	{
		// There is one row per attendance record, and the size of the substitute pool plays no
		// part.
		return mArrayListAttendanceData.size();
	}

	@Override
	public Object getItem(int arg0)
	{
		return null;
	}

	@Override
	public long getItemId(int arg0) 
	{
		return 0;
	}
	
	@Override
	public View getView(final int position, View layoutView, ViewGroup parent) 
	{
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		// A new row is inflated on every call and the recycled layoutView is not reused, so each
		// spinner starts with fresh state and a fresh listener.
		View rowView=inflater.inflate(R.layout.content_norritia_supervisor_substitute_assignment_row, null);
		TextView textViewEmpName=(TextView)rowView.findViewById(R.id.textView_empName);
		Spinner spinner=(Spinner)rowView.findViewById(R.id.spinner_substitute);
		TextView textViewVehNo=(TextView)rowView.findViewById(R.id.textView_vehNo);
		TextView textViewEmpid=(TextView)rowView.findViewById(R.id.textView_empId);
		Typeface mFontstyle=Typeface.createFromAsset(mActivity.getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");
		textViewEmpName.setTypeface(mFontstyle);
		textViewVehNo.setTypeface(mFontstyle);
		textViewEmpid.setTypeface(mFontstyle);
		textViewEmpName.setText(mArrayListAttendanceData.get(position).getEmployeeName());
		textViewVehNo.setText(mArrayListAttendanceData.get(position).getVehicleNumber()+" ("+mArrayListAttendanceData.get(position).getEmployeeType()+")");
		textViewEmpid.setText("("+mArrayListAttendanceData.get(position).getEmpIDOrg()+")");
		set_dropdownValues(position);
		// Copied into locals right after the rebuild because the fields are replaced when the next
		// row is drawn. The listener below must keep this row's lists.
		final ArrayList<String> substituteEmployeeName=mArrayListSubstituteEmployeeName;
		final ArrayList<String> substituteEmployeeId=mArrayListSubstituteEmployeeId;
		
		//----Initialize the spinner----//
		spinner.setAdapter(new NorritiaSpinnerDropdown(mActivity,R.layout.dropdown_element, substituteEmployeeName));
		
		//---set the selected value----//		
		try
		{
			// The stored value is an id, so it is looked up in the id list, which shares indexes
			// with the labels. An empty value matches the placeholder id at 0, and an id not in
			// this row's list leaves the spinner on position 0, as does any exception.
			int index=substituteEmployeeId.indexOf(mArrayListAttendanceData.get(position).getSubstituteName());
			if(index>-1 && index <substituteEmployeeId.size())
			spinner.setSelection(substituteEmployeeId.indexOf(mArrayListAttendanceData.get(position).getSubstituteName()));
		}
		catch(Exception e)
		{}
		
		//---Set Events of spinner----//
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
			{
				// arg2 is the spinner position, and it indexes the id list captured for this row.
				String selected_id=substituteEmployeeId.get(arg2);
				// The spinner also reports its initial selection when laid out. That value equals
				// the stored one, so no redraw follows and redraws do not loop. Example: a stored
				// null with the placeholder selected compares "" to null, so one redraw runs after
				// "" is stored, and after that the values match.
				boolean doNotify=!selected_id.equals(mArrayListAttendanceData.get(position).getSubstituteName());
				// The placeholder's id is "", which the else branch stores as it is, so choosing
				// "Select Substitute" clears the assignment. An id of "-1" is also stored as an
				// empty value.
				if(selected_id.equals("-1"))
					mArrayListAttendanceData.get(position).setSubstituteName("");
				else
					mArrayListAttendanceData.get(position).setSubstituteName(selected_id);
				
				//---REset the List View Data---//
				if(doNotify)
				notifyDataSetChanged();
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{}
		});
		//----End of spinner set-----//
		return rowView;
	}
	
	//----Function to set values in dropdown-----//
		private void set_dropdownValues(int pos)
		{
			String employeeType=mArrayListAttendanceData.get(pos).getEmployeeType();
			// Ids taken by other rows. This row's own id is not in the list, so its current pick
			// stays selectable.
			ArrayList<String> assigned_Substitute_List=get_AssignedSubstituteList(pos);
			mArrayListSubstituteEmployeeName=new ArrayList<String>();
			mArrayListSubstituteEmployeeId=new ArrayList<String>();
			// Putting the placeholder at index 0 of both lists keeps labels and ids aligned.
			mArrayListSubstituteEmployeeName.add("Select Substitute");
			mArrayListSubstituteEmployeeId.add("");
			
			//-----Ignore the substitute already used and mark the string to update text view-----//
			for(int index=0;index<mArrayListSubstituteData.size();index++)
			{
				String substituteType=mArrayListSubstituteData.get(index).getSubstituteType();
				String substituteId=mArrayListSubstituteData.get(index).getSubstituteId();
				String substituteName=mArrayListSubstituteData.get(index).getSubstituteName();
				
				// Only substitutes of the employee's type that no other row holds are offered.
				// Example: rows A and B share a type and A holds id 7, so B's list omits 7 while
				// A's list still has it.
				if(substituteType.equals(employeeType) && !assigned_Substitute_List.contains(substituteId))
				{
					String name=substituteName+" ("+mArrayListSubstituteData.get(index).getSubstituteIDOrg()+")";
					mArrayListSubstituteEmployeeName.add(name);
					mArrayListSubstituteEmployeeId.add(substituteId);
				}
			}//----End of for loop----//
		}//------End of function-----//
		
		//-----Funciton to get the list of Substitutes Assigned-----//
		private ArrayList<String> get_AssignedSubstituteList(int pos)
		{
			ArrayList<String> assignedSubstituteList=new ArrayList<String>();
			for(int index=0;index<mArrayListAttendanceData.size();index++)
			{
				String substitutename=mArrayListAttendanceData.get(index).getSubstituteName();
				// Skips the row being drawn, and treats blank or whitespace-only values as
				// unassigned. An id held by several rows is added more than once, which contains()
				// tolerates.
				if(index!=pos && substitutename!=null && substitutename.trim().length()!=0)
				{
					//---Add substitutename----//
					assignedSubstituteList.add(substitutename);
				}
				
			}//---end of for loop----//
			return assignedSubstituteList;
		}
}//----End of adapter class----;
