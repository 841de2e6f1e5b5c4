/*
 * Shows the schools that the logged-in employee may access for vehicle checklist sign-off.
 * onCreate sets up the toolbar, welcome message, fonts and date heading, then asks
 * NorritiaDBManager for the schools using the employee id stored under emp_id_logedin. The list is
 * filled only in handleResponse under the action name getSchoolsWithAccessRights; an empty result
 * or a NO_DATA_FOUND error closes the screen behind a message.
 */
package com.norritia.supervisor.UI;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.UI.util.VehicleSignoffSchoolListAdapter;
import com.norritia.supervisor.util.NorritiaCrashReporter;
import com.norritia.supervisor.util.NorritiaDBManager;
import com.norritia.supervisor.util.NorritiaSynchListener;

public class NorritiaSupervisorVehicleChecklistSignOff extends AppCompatActivity implements NorritiaSynchListener{
	/**
	 * Property key under which the logged-in employee id is stored and read back through
	 * getProperty.
	 */
	private  final static String EMP_ID_LOGEDIN="emp_id_logedin";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_norritia_supervisor_vehicle_checklist_sign_off);
		new NorritiaCrashReporter(this).registerCrashHandler();
		//		   set up toolbar starts
		Toolbar mToolbarTop = (Toolbar) findViewById(R.id.toolbar_without_name);
		mToolbarTop.setTitle("");
		mToolbarTop.setNavigationIcon(R.drawable.ic_navigate_back_black);
		ImageView mTextViewLogo=(ImageView)findViewById(R.id.toolbar_without_name_logo);	
		mTextViewLogo.setImageResource(R.drawable.logo_black_text);
		setSupportActionBar(mToolbarTop);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		//		   set up toolbar ends
		NorritiaUtils.getInstance().addWelcomeMessage(
				NorritiaSupervisorVehicleChecklistSignOff.this);
		NorritiaDBManager db = new NorritiaDBManager(this);
		// Fonts and the date heading are set before the school request, so the headings are in
		// place whatever the request returns.
		set_fontStyle();
		db.getSchoolsWithAccessRights(db.getProperty(EMP_ID_LOGEDIN));
	}


	private void set_fontStyle()
	{
		// Loads the bold font from the app's assets folder on each call; the file must exist there
		// or createFromAsset throws.
		Typeface typeFace=Typeface.createFromAsset(getAssets(),"fonts/TimesNewRomanMTStd-Bold.otf");
		TextView headingTV=(TextView)findViewById(R.id.textView_headingOne);
		TextView dateTV=(TextView)findViewById(R.id.textView_date);
		TextView schoolListTV=(TextView)findViewById(R.id.textView_schoolList);
		headingTV.setTypeface(typeFace);
		dateTV.setTypeface(typeFace);
		schoolListTV.setTypeface(typeFace);
		
		long currentTimeStamp=System.currentTimeMillis();
		String currentDate=NorritiaUtils.getInstance()
									.getDateFromTimeStamp(String.valueOf(currentTimeStamp), "MMMM dd, yyyy EEEE");
		dateTV.setText(currentDate);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The toolbar back arrow acts like the system back button; the item is still passed to
			// the superclass afterwards.
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void handleResponse(Object resultData, String actionName) {
		// Responses for any other action name are ignored.
		if(actionName.equals("getSchoolsWithAccessRights"))
		{	String[][] retrievedData=(String[][])resultData;	
			ListView schoolListView=(ListView)findViewById(R.id.listView_schoolList);
			// Each row of retrievedData becomes one list entry through
			// VehicleSignoffSchoolListAdapter; null or zero rows means no school is allotted, and
			// the screen is closed after the message.
			if((retrievedData!=null) && (retrievedData.length > 0))
			{
				VehicleSignoffSchoolListAdapter schoolListAdapter=new VehicleSignoffSchoolListAdapter(this, retrievedData);
				schoolListView.setAdapter(schoolListAdapter);
			}
			else
			{
				NorritiaUtils.getInstance().alertDialogForMessageCloseTheActivity(
						NorritiaSupervisorVehicleChecklistSignOff.this, 
						getString(R.string.no_school_allotted));
			}
		}
	}


	@Override
	public void handleError(String errorMessage,String actionName) {
		// some_error is checked first, so it shows the generic message whatever the action name.
		if(errorMessage.equals("some_error"))
		{
			NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.some_error));
		}
		else if(actionName.equals("getSchoolsWithAccessRights"))
		{
			if(errorMessage.equals("NO_DATA_FOUND"))
			{
				NorritiaUtils.getInstance().alertDialogForMessageCloseTheActivity(
						NorritiaSupervisorVehicleChecklistSignOff.this, 
						getString(R.string.no_school_allotted));
				
			}
			else
			{
				// Other errors leave the screen open with a retry-later message.
				NorritiaUtils.getInstance().alertDialogForMessage(this, 
						getString(R.string.sorry_try_later));
			}

		}
		
		
	}
}
