/*
 * Sets up a screen for picking a substitute employee: after the toolbar and welcome message, it
 * shows today's date and fills an autocomplete field with fifteen generated sample employees. The
 * names go into employeeList and matching EmployeeData objects go into presentList in the same
 * loop, so one index refers to the same employee in both lists. A touch listener keeps a counter,
 * listShowing, and alternates between typing mode with the soft keyboard and list mode with the
 * drop-down, starting with typing on the first touch. The update button is routed through onClick,
 * which dispatches on the view id.
 */
package com.norritia.supervisor.UI;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norritia.supervisor.DataObjects.EmployeeData;
import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.util.NorritiaCrashReporter;
import com.norritia.supervisor.util.NorritiaSynchListener;

import java.util.ArrayList;

public class NorritiaSupervisorSubstituteEmployee extends AppCompatActivity implements View.OnClickListener, NorritiaSynchListener{
	private TextView attendance_substitute_day_textView,
	attendance_substitute_school_name_textView,
	attendance_substitute_absent_employee_name_value;
	private AutoCompleteTextView attendance_substitute_select_employee_autoCompleteTextView;
	private EditText attendanceSubstituteProvideReasonEditText;
	/**
	 * Parallel to employeeList: entry i holds the details for the name at index i in employeeList.
	 */
	private ArrayList<EmployeeData> presentList = null;
	private ArrayList<String> employeeList = null;
	private Button attendance_provide_reason_update_button;
	private EmployeeData employeeData = null;
	/**
	 * Counts touch-downs on the autocomplete field; its parity picks the mode, odd for typing and
	 * even for the drop-down list.
	 */
	private int listShowing=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.norritia_supervisor_substitute_employee);
		new NorritiaCrashReporter(this).registerCrashHandler();

		//		   set up toolbar starts
		Toolbar mToolbarTop = (Toolbar) findViewById(R.id.toolbar_without_name);
		// Title cleared so the toolbar shows only the logo image set below and the back arrow.
		mToolbarTop.setTitle("");
		mToolbarTop.setNavigationIcon(R.drawable.ic_navigate_back_black);
		ImageView mTextViewLogo=(ImageView)findViewById(R.id.toolbar_without_name_logo);	
		mTextViewLogo.setImageResource(R.drawable.logo_black_text);
		setSupportActionBar(mToolbarTop);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		//		   set up toolbar ends

		NorritiaUtils.getInstance().addWelcomeMessage(
				NorritiaSupervisorSubstituteEmployee.this);
		
		long currentTimeStamp=System.currentTimeMillis();
		// The pattern gives the full month name, a two-digit day, the year and the full weekday
		// name; the timestamp is passed as a decimal string of epoch milliseconds.
		String currentDateformatted=NorritiaUtils.getInstance().
				getDateFromTimeStamp(String.valueOf(currentTimeStamp),"MMMM dd, yyyy EEEE");
		
		attendance_substitute_day_textView = (TextView) findViewById(R.id.attendance_substitute_day_textView);
		attendance_substitute_school_name_textView=(TextView) findViewById(R.id.attendance_substitute_school_name_textView);
		attendance_substitute_absent_employee_name_value=(TextView) findViewById(R.id.attendance_substitute_absent_employee_name_value);
		attendance_substitute_select_employee_autoCompleteTextView=(AutoCompleteTextView) findViewById(R.id.attendance_substitute_select_employee_autoCompleteTextView);
		attendanceSubstituteProvideReasonEditText=(EditText) findViewById(R.id.attendanceSubstituteProvideReasonEditText);
		attendance_provide_reason_update_button=(Button) findViewById(R.id.attendance_provide_reason_update_button);
		
		attendance_substitute_day_textView.setText("Attendance for "+currentDateformatted);
		presentList = new ArrayList<EmployeeData>();
		employeeList = new ArrayList<String>();
		
		// Builds fixed sample data; name i+1 is added to both lists in the same pass to keep their
		// indices aligned.
		for(int i=0;i<15;i++){
			employeeData =	new EmployeeData();
			employeeList.add("Employee " + (i + 1));
			employeeData.setEmployeeName("Employee " + (i + 1));
			// The suffix is i+22 for even i and i+23 for odd i, so i=0 gives 22, i=1 and i=2 both
			// give 24, and i=3 gives 26; each odd index shares its number with the next even one.
			employeeData.setVehicleNumber("KA 01 MA "+(i%2==0?i+22+0:i+22+1));
			// Even indices are labelled Driver and odd ones Lady Care, the same even/odd split as
			// the vehicle suffix.
			employeeData.setEmployeeType(i%2==0?"(Driver)":"(Lady Care)");
			presentList.add(employeeData);
			
		}	
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, employeeList);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_list_item_1);
		
		
		attendance_substitute_select_employee_autoCompleteTextView.setAdapter(dataAdapter);
		attendance_substitute_select_employee_autoCompleteTextView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN moves the counter, so the move and up events of the same tap do
				// not flip the mode again.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					listShowing++;
					// Odd count: any open list is closed first so the keyboard does not appear on
					// top of it.
					if (NorritiaSupervisorSubstituteEmployee.this.listShowing % 2 == 1) {
						if(attendance_substitute_select_employee_autoCompleteTextView.isPopupShowing())
							attendance_substitute_select_employee_autoCompleteTextView.dismissDropDown();
						attendance_substitute_select_employee_autoCompleteTextView.setInputType(InputType.TYPE_CLASS_TEXT);
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(attendance_substitute_select_employee_autoCompleteTextView, 0);
					} else if (NorritiaSupervisorSubstituteEmployee.this.listShowing % 2 == 0) {
						// TYPE_NULL stops the field from bringing up a keyboard, so this tap opens
						// the drop-down list alone.
						attendance_substitute_select_employee_autoCompleteTextView.setInputType(InputType.TYPE_NULL);
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(attendance_substitute_select_employee_autoCompleteTextView.getWindowToken(), 0);
						attendance_substitute_select_employee_autoCompleteTextView.showDropDown();
						// Calls showDropDown a second time only when the first call left the popup
						// hidden.
						if(!attendance_substitute_select_employee_autoCompleteTextView.isPopupShowing())
							attendance_substitute_select_employee_autoCompleteTextView.showDropDown();
					}

				}
				// Returning false leaves the event unconsumed, so the view still handles focus and
				// cursor placement itself.
				return false;
			}
		});
		attendance_substitute_select_employee_autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (employeeList.get(position).equals(
						presentList.get(position).getEmployeeName())) {
					
					
				}

			}
		});
		attendance_provide_reason_update_button.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		

		default:
			break;
		}
	}
	// No server call is made here; the listener only serves addWelcomeMessage, which reads the
	// logged-in name through the property store.
	@Override
	public void handleResponse(Object response, String tag) {
	}
	@Override
	public void handleError(String errorCode, String tag) {
	}
}
