/*
 * Shows the vehicle checklist questions for one vehicle, school and date, merged with earlier
 * answers passed in the launching intent as a JSON array string, and handles the supervisor's
 * sign-off remark. When the selected date is today the remark can be edited and submitted; for any
 * other date the earlier audit time, author and remark are shown read-only. Submitting checks the
 * remark and the network, shows a progress dialog and posts the data on a background thread that
 * stores the reply in serverResponse. Dismissing that dialog runs onDismiss, which reads
 * serverResponse and either closes the screen with a success message or reports a failure.
 */
package com.norritia.supervisor.UI;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.UI.util.VehicleSignOffQuestionAdapter;
import com.norritia.supervisor.util.NorritiaCrashReporter;
import com.norritia.supervisor.util.NorritiaDBManager;
import com.norritia.supervisor.util.NorritiaServerConnector;
import com.norritia.supervisor.util.NorritiaSynchListener;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NorritiaSupervisorVehicleSignOffQuestion extends AppCompatActivity 
implements View.OnClickListener,DialogInterface.OnDismissListener,NorritiaSynchListener 
{
	private String mStringVehicleReg="";
	/**
	 * Compared as a plain string with today's date formatted yyyy-MM-dd, so both must use that
	 * exact pattern.
	 */
	private String mStringSelectedDate_yyyyMMdd="";
	private String mStringVehicleSeq="";
	private String mStringSchoolSeq="";
	private String mStringSchoolName="";
	/**
	 * Written by the submit thread and read in onDismiss after the progress dialog closes; it
	 * keeps its previous value if a post throws.
	 */
	JSONObject serverResponse=null;
	/**
	 * Created in onCreate before set_listviewAdapter and signOff_serverCall use it.
	 */
	private NorritiaDBManager db=null;
	private final static String EMP_ID_LOGEDIN="emp_id_logedin";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_norritia_supervisor_vehicle_sign_off_question);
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
				NorritiaSupervisorVehicleSignOffQuestion.this);
		db=new NorritiaDBManager(this);
		// The launching intent must carry these extras; getExtras() returns null when there are
		// none, and these calls would then throw.
		mStringSchoolName=getIntent().getExtras().getString("selected_school_name");
		mStringVehicleSeq=getIntent().getExtras().getString("vehicle_id");
		mStringVehicleReg=getIntent().getExtras().getString("vehicle_reg");
		mStringSchoolSeq=getIntent().getExtras().getString("school_id");
		mStringSelectedDate_yyyyMMdd=getIntent().getExtras().getString("selected_date");
		String strcurrentSignOffjsonData=getIntent().getExtras().getString("pass_json_data");
		String auditOn=getIntent().getExtras().getString("audit_on");
		String auditBy=getIntent().getExtras().getString("audit_by");
		String auditRemark=getIntent().getExtras().getString("audit_remark");
		// Runs after the extras are read, because it compares mStringSelectedDate_yyyyMMdd with
		// today.
		set_auditData(auditOn, auditBy, auditRemark);
		// Starts empty so that, when the extra is missing or not a valid JSON array, the
		// constructor throws, the catch keeps this empty array and the list shows every question
		// unanswered.
		JSONArray currentSignOffjsonData=new JSONArray();
		
		try
		{
			currentSignOffjsonData=	new JSONArray(strcurrentSignOffjsonData);
		}
		catch (Exception e) {
			
		}
		set_fontStyle();
		set_listviewAdapter(currentSignOffjsonData);
		Button submitSignOffBtn=(Button)findViewById(R.id.button_submitSignOff);
		submitSignOffBtn.setOnClickListener(this);
	}
	/**
	 * method for setting details regarding previously added sign off data
	 * @param auditOn
	 * @param auditBy
	 * @param auditRem
	 */
	private void set_auditData(String auditOn,String auditBy,String auditRem)
	{
		long currentTimeStamp=System.currentTimeMillis();
		String currentDate_yyyyMMdd=NorritiaUtils.getInstance()
									.getDateFromTimeStamp(String.valueOf(currentTimeStamp), 
											"yyyy-MM-dd");
		LinearLayout signOffLayout=(LinearLayout)findViewById(R.id.linearLayout_signoffLayout);
		LinearLayout signOffViewLayout=(LinearLayout)findViewById(R.id.linearLayout_signOffView);
		
		// Only the current day's sign-off can be edited; past dates switch to the read-only view.
		if(currentDate_yyyyMMdd.equals(mStringSelectedDate_yyyyMMdd))			
		{
			EditText signOffRemEdt=(EditText)findViewById(R.id.editText_signOffRem);
			signOffLayout.setVisibility(LinearLayout.VISIBLE);
			signOffViewLayout.setVisibility(LinearLayout.GONE);
			// An empty remark or a lone dash is treated as no earlier remark, so the field is left
			// blank.
			if((auditRem.equals("")) || (auditRem.equals("-")))
			{				
			}
			else
			{
				signOffRemEdt.setText(auditRem);
			}
		}
		else
		{
			signOffLayout.setVisibility(LinearLayout.GONE);
			signOffViewLayout.setVisibility(LinearLayout.VISIBLE);
			TextView signOffDateTV=(TextView)findViewById(R.id.textView_signOffDate);
			TextView signOffByTV=(TextView)findViewById(R.id.textView_signOffBy);
			TextView signOffRemTV=(TextView)findViewById(R.id.textView_signOffRemark);
			// Keeps only the time of day in 12-hour form, so a stamp whose time part is 14:05:09
			// shows as 02:05:09 PM.
			String signOffTime=NorritiaUtils.getInstance()
					.changeDateFormat(auditOn, "yyyy-MM-dd HH:mm:ss", 
							"hh:mm:ss a");
			signOffDateTV.setText(signOffTime);
			signOffByTV.setText(auditBy);
			signOffRemTV.setText(auditRem);
		}
	}
	
	private void set_fontStyle()
	{
		TextView headingOne=(TextView)findViewById(R.id.textView_headingOne);
		TextView headingTwo=(TextView)findViewById(R.id.textView_headingTwo);
		TextView headingThree=(TextView)findViewById(R.id.textView_headingThree);
		EditText editTextRemark=(EditText)findViewById(R.id.editText_signOffRem);
		Button submitBtn=(Button)findViewById(R.id.button_submitSignOff);
		TextView signOffDateHead=(TextView)findViewById(R.id.textView_signOffDateHead);
		TextView signOffDate=(TextView)findViewById(R.id.textView_signOffDate);
		TextView signOffByHead=(TextView)findViewById(R.id.textView_signOffByHead);
		TextView signOffBy=(TextView)findViewById(R.id.textView_signOffBy);
		TextView signOffRemarkHead=(TextView)findViewById(R.id.textView_signOffRemarkHead);
		TextView signOffRemark=(TextView)findViewById(R.id.textView_signOffRemark);
		
		
		// Applied to both the editable and the read-only views, since either one may be the
		// visible layout.
		Typeface typeFace=Typeface.createFromAsset(getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");
		headingOne.setTypeface(typeFace);
		headingTwo.setTypeface(typeFace);
		headingThree.setTypeface(typeFace);
		editTextRemark.setTypeface(typeFace);
		submitBtn.setTypeface(typeFace);
		signOffDateHead.setTypeface(typeFace);
		signOffDate.setTypeface(typeFace);
		signOffByHead.setTypeface(typeFace);
		signOffBy.setTypeface(typeFace);
		signOffRemarkHead.setTypeface(typeFace);
		signOffRemark.setTypeface(typeFace);
		
		// Turns the yyyy-MM-dd selected date into the long form with month name and weekday for
		// the second heading.
		String headingDate=NorritiaUtils.getInstance()
				.changeDateFormat(mStringSelectedDate_yyyyMMdd, 
						"yyyy-MM-dd",
						"MMMM dd, yyyy EEEE");
		
		headingOne.setText(mStringVehicleReg+" - "+mStringSchoolName);
		headingTwo.setText(headingDate);
	}
	
	/**
	 * method for setting list data and creating necessary list view objct from adapter
	 * @param currentSignOffdata
	 */
	private void set_listviewAdapter(JSONArray currentSignOffdata)
	{
		// Column 0 of each row is the question sequence that the JSON answers are matched against.
		String[][] tableData=db.getAllQuestions();
		if(tableData==null)
		{
			// With no question table, the dialog is shown and the list is left without an adapter.
			NorritiaUtils.getInstance().alertDialogForMessage(
					NorritiaSupervisorVehicleSignOffQuestion.this, 
					getString(R.string.some_error));
			return;
		}
		/** result structure 
		resultData[i][0] - empty
		resultData[i][1] - question seq 
		resultData[i][2] - vehicle seq
		resultData[i][3] - response 
		resultData[i][4] - remark
		resultData[i][5] - action response
		resultData[i][6] - spare part response
		resultData[i][7] - empty 
		 **/
		String[][] resultData= new String[tableData.length][8];
		if(currentSignOffdata.length() > 0)
		{
			for(int i=0;i<tableData.length;i++)
			{		
				resultData[i][0]="";
				resultData[i][1]=tableData[i][0];
				resultData[i][2]=mStringVehicleSeq;
				resultData[i][7]="";
				
				// Scans every earlier answer for this question: a non-matching entry blanks
				// columns 3 to 6, and a matching one fills them and stops the scan. For question
				// sequence 7 and entries with sequences 3 then 7, the first pass blanks the row
				// and the second fills it.
				for(int j=0;j<currentSignOffdata.length();j++)	
				{
					// An entry missing any of these keys throws in getString and is skipped, so it
					// neither fills nor blanks the row.
					try
					{
						JSONObject jsonObj=currentSignOffdata.getJSONObject(j);
						// Only the JSON side is trimmed before comparing; the table value is used
						// as it is.
						String questionSeq=jsonObj.getString("question_seq").trim();
						String question=jsonObj.getString("question_text");
						String response=jsonObj.getString("response");
						String remark=jsonObj.getString("comments");
						String action=jsonObj.getString("action_resp");
						String sparePart=jsonObj.getString("spare_part_resp");
						
						if(tableData[i][0].equals(questionSeq))
						{
							resultData[i][3]=response;
							resultData[i][4]=remark;
							resultData[i][5]=action;
							resultData[i][6]=sparePart;
							break;
						}
						else
						{
							resultData[i][3]="";
							resultData[i][4]="";
							resultData[i][5]="";
							resultData[i][6]="";
						}
						
					}catch (Exception e) {
						
					}
				}					
			}
		}
		else
		{
			for(int i=0;i<tableData.length;i++)	
			{
				resultData[i][0]="";
				resultData[i][1]=tableData[i][0];
				resultData[i][2]=mStringVehicleSeq;
				resultData[i][3]="";
				resultData[i][4]="";
				resultData[i][5]="";
				resultData[i][6]="";
				resultData[i][7]="";
			}
		}
		ListView listView=(ListView)findViewById(R.id.listView_question);
		// resultData rows are in the same order as tableData, so row i of both describes the same
		// question.
		VehicleSignOffQuestionAdapter voAdapter =new VehicleSignOffQuestionAdapter(
				NorritiaSupervisorVehicleSignOffQuestion.this, tableData, 
				resultData, mStringVehicleSeq);
		listView.setAdapter(voAdapter);	
		}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_submitSignOff:
			//submit the response with remark
			validate_signOffData();
			
			break;
		}
	}
	/**
	 * private method for validating sign off data
	 */
	private void validate_signOffData()
	{
		EditText signOffRemEdt=(EditText)findViewById(R.id.editText_signOffRem);
		// Trimmed first, so a remark of only spaces counts as empty and is rejected.
		String signOffRem=signOffRemEdt.getText().toString().trim();
		if(signOffRem.equals(""))
		{
			NorritiaUtils.getInstance().alertDialogForMessage(
					this, getResources().getString(R.string.empty_sign_off_remark));
		}
		else
		{
			signOff_serverCall(signOffRem);
		}
	}
	
	/**
	 * private method for sending vehicle sign off data to server 
	 * @param signOffremark
	 */
	private void signOff_serverCall(final String signOffremark)
	{
		// One timestamp feeds both formats, so sign_off_date and response_date always fall on the
		// same day.
		long currentTimeStamp=System.currentTimeMillis();
		final String signOffTime=NorritiaUtils.getInstance()
				.getDateFromTimeStamp(String.valueOf(currentTimeStamp), "yyyy-MM-dd HH:mm:ss");
		final String responseDate=NorritiaUtils.getInstance()
				.getDateFromTimeStamp(String.valueOf(currentTimeStamp), "yyyy-MM-dd");
		// The logged-in employee id is sent as the sign-off author.
		final String signOffBy=db.getProperty(EMP_ID_LOGEDIN);
		if(NorritiaServerConnector.isNetworkConnected(NorritiaSupervisorVehicleSignOffQuestion.this)){
			final ProgressDialog progessDal = ProgressDialog.show(
				NorritiaSupervisorVehicleSignOffQuestion.this, "Submitting..","Please wait", true);
			// This activity is the dismiss listener, so closing the dialog is what triggers the
			// result handling in onDismiss.
			progessDal.setOnDismissListener(NorritiaSupervisorVehicleSignOffQuestion.this);
			final Thread timer = new Thread() {
				public void run() {
					try {	
						HashMap<String, String> requestMap=new HashMap<String, String>();
						requestMap.put("_action_code", "SAVE_CHECKLIST_AUDIT");
						requestMap.put("sign_off_date",signOffTime);
						requestMap.put("sign_off_remarks",signOffremark);
						requestMap.put("sign_off_by",signOffBy);
						requestMap.put("vehicle_seq",mStringVehicleSeq);
						requestMap.put("response_date",responseDate);
						// The reply is kept in the field rather than handled here; the dialog
						// dismissal in finally hands control to onDismiss.
						serverResponse=NorritiaServerConnector.postData(requestMap,NorritiaSupervisorVehicleSignOffQuestion.this);				
					} catch (Exception e) {

					} finally {
						// Skipped when the activity is finishing or destroyed, in which case
						// onDismiss is not reached from this path.
						if (progessDal != null && progessDal.isShowing()
								&& !isDestroyed() && !isFinishing()) {
							progessDal.dismiss();
						}
					}
				}
			};
			timer.start();

		}else{
			// Without a connection nothing is sent and no progress dialog is shown.
			NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorVehicleSignOffQuestion.this,
					getResources().getString(R.string.no_internet_employee_checklist));
		}
	}

	@Override
	public void handleError(String errorMessage,String actionName) {
		// Only some_error is reported; other error codes produce no message here.
		if(errorMessage.equals("some_error"))
		{
			NorritiaUtils.getInstance().alertDialogForMessage(
					NorritiaSupervisorVehicleSignOffQuestion.this, 
					getString(R.string.some_error));
		}
	}

	@Override
	public void handleResponse(Object retrievedData, String actionName) {
	}
		
	@Override
	public void onDismiss(DialogInterface dialog) {
		try {
			// On the first submit, if the post threw, serverResponse is still null, getString
			// throws and the catch shows the retry message.
			if(serverResponse.getString("ERROR_CODE").equals("SUCCESS"))
			{
				// Sets the flag read by NorritiaSupervisorVehicleSignoffVehicleList before this
				// screen closes.
				NorritiaSupervisorVehicleSignoffVehicleList.IS_LOAD_DATA=true;
				NorritiaUtils.getInstance().alertDialogForMessageCloseTheActivity(
						NorritiaSupervisorVehicleSignOffQuestion.this, 
						getResources().getString(R.string.sign_off_remark_submitted));
			}
			else
			{
				// Any other ERROR_CODE leaves the screen open so the remark can be submitted
				// again.
				NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorVehicleSignOffQuestion.this,
						getResources().getString(R.string.sorry_try_later));
			}
		} catch (Exception e) {
			NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorVehicleSignOffQuestion.this,
					getResources().getString(R.string.sorry_try_later));
		}
	}
	
}
