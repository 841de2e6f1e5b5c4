/*
 * Builds the rows of a checklist list view: one row per question, plus one trailing row that holds
 * the save buttons. Each question's answer lives in radioChecked ("yes", "no" or unanswered) and
 * in mStringAdditionalAnswer (remark or reason code, action, spare). Both are seeded from columns
 * 3 to 6 of the answer rows and changed by the row radio buttons and the details dialog. A
 * negative answer opens that dialog: TYPE2 questions ask for a free remark plus action and spare
 * yes/no, and other types pick a reason from a spinner filled from the database's response
 * reasons. Both save buttons store every question in the local database, stamped with today's
 * midnight, and then push to the server when a network is connected; only the tag passed to the
 * server call differs.
 */
package com.norritia.supervisor.UI.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.NorritiaSupervisorQuestion;
import com.norritia.supervisor.util.NorritiaDBManager;
import com.norritia.supervisor.util.NorritiaServerConnector;
import com.norritia.supervisor.util.NorritiaSynchListener;

import java.util.ArrayList;

public class NorritiaCheckListQuestionAdapter extends BaseAdapter implements View.OnClickListener,
		NorritiaSynchListener {
	
	/**
	 * Host activity, used for inflation, assets and dialogs. It is also cast to
	 * NorritiaSynchListener to build each NorritiaDBManager, so the activity must implement that
	 * interface or construction throws ClassCastException.
	 */
	private Activity mActivity = null;
	/**
	 * Question rows are read as [0] id saved as _id, [1] text shown, [2] type compared with
	 * "TYPE1" and "TYPE2". From the answer rows only columns 3 to 6 are read, in the constructor.
	 */
	private String[][] mStringQuestion = null, mStringAnswersForQuestion = null;
	/**
	 * Per-question status indexed like mStringQuestion. "yes" and "no" are answers, and any other
	 * value, including the initial "", counts as unanswered.
	 */
	private String[] radioChecked = null;
	private String mStringVehicleId = null; 
	/**
	 * Per-question details: [0] is the remark for TYPE2 questions or a response-reason code for
	 * other types, [1] the action flag and [2] the spare flag, each "yes", "no" or "".
	 */
	private String[][] mStringAdditionalAnswer = null;
	/**
	 * respCode and respText are parallel lists filled together in the constructor, so index i in
	 * one always matches index i in the other; code-to-text lookups in getView and text-to-code
	 * lookups in the dialog rely on this.
	 */
	private ArrayList<String> respCode = new ArrayList<String>(); //equivalent to mStringAdditionalAnswer[][0]
	private ArrayList<String> respText = new ArrayList<String>(); //equivalent to spinner_respReason 
	/**
	 * "VIEW" makes every row read-only; any other value leaves rows editable. It must not be null,
	 * since equals is called on it in getView.
	 */
	private String OPEN_MODE = null;
	/**
	 * Open or closed state of each row's detail panel. It is kept here because getView inflates a
	 * fresh row on every call, so state held only in views would be lost when the list scrolls.
	 */
	private boolean[] mBooleanIsExpandingLayout = null;
	private ProgressDialog progressDialog;

	/**
	 * Sizes all per-question arrays from question.length, so question must be non-null, then
	 * copies any stored answers and loads the response reasons.
	 */
	public NorritiaCheckListQuestionAdapter(Activity activity, String[][] question, String vehicleId,
			String[][] answerForQuestion, String openMode) {
		mActivity = activity;
		mStringQuestion = question;
		mStringVehicleId = vehicleId;
		mStringAnswersForQuestion = answerForQuestion;
		OPEN_MODE = openMode;
		
		radioChecked = new String[question.length];
		mStringAdditionalAnswer = new String[question.length][3];
		mBooleanIsExpandingLayout = new boolean[question.length];
		
		// Every slot first gets "", so a missing answer leaves the question unanswered instead of
		// null.
		for(int i=0;i<radioChecked.length;i++){
			radioChecked[i] = "";
			mStringAdditionalAnswer[i][0] = "";
			mStringAdditionalAnswer[i][1] = "";
			mStringAdditionalAnswer[i][2] = "";
			// Columns are copied in order, and the first failure stops the rest. A null answer
			// array, or one shorter than the question list, leaves the affected questions all "".
			// An answer row with only five columns keeps its status and remark, but its action and
			// spare stay "".
			try {
				radioChecked[i] = mStringAnswersForQuestion[i][3];
				mStringAdditionalAnswer[i][0] = mStringAnswersForQuestion[i][4];
				mStringAdditionalAnswer[i][1] = mStringAnswersForQuestion[i][5];
				mStringAdditionalAnswer[i][2] = mStringAnswersForQuestion[i][6];
			} catch (Exception ex) {

			}
			mBooleanIsExpandingLayout[i] = false;
		}
		
		// Reason codes come from column 0 and display texts from column 1 of each row returned by
		// getRespReason.
		NorritiaDBManager dbManager = new NorritiaDBManager((NorritiaSynchListener)activity);
		String[][] respArr = dbManager.getRespReason();
		// A null result leaves both lists empty, so the reason spinner has no items.
		if(respArr!=null){
			for (int i = 0; i < respArr.length; i++) {
				respCode.add(respArr[i][0]);
				respText.add(respArr[i][1]);
			}			
		}
	}

	/**
	 * Reports one row more than there are questions; the extra last position is the button row.
	 * For example, 4 questions give 5 rows, with positions 0 to 3 as questions and 4 as buttons. A
	 * null question array makes the list empty.
	 */
	@Override
	public int getCount() {
		int len = 0;
		try {
			len = mStringQuestion.length;
		} catch (Exception ex) {
			return 0;
		}
		return (len + 1);

	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 2;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View vi;
		
		vi = mInflater.inflate(R.layout.content_norritia_checklist_question_row, null);

		// Both typefaces are loaded from assets on every getView call.
		Typeface fontB = Typeface.createFromAsset(mActivity.getAssets(),"fonts/TimesNewRomanMTStd-Bold.otf");
		final Typeface fontN = Typeface.createFromAsset(mActivity.getAssets(),"fonts/TimesTenLTStd-Roman.otf");
		
		TextView mTextViewQuestion = (TextView) vi.findViewById(R.id.textView_question);
		
		final ImageView mImageView = (ImageView) vi.findViewById(R.id.imageView_work);
		TextView mTextView3 = (TextView) vi.findViewById(R.id.textView3);
		TextView mTextView4 = (TextView) vi.findViewById(R.id.textView4);
		TextView mTextView8 = (TextView) vi.findViewById(R.id.textView8);
		TextView textView41 = (TextView) vi.findViewById(R.id.textView41);
		TextView mTextView44 = (TextView) vi.findViewById(R.id.textView44);
		TextView mTextView45 = (TextView) vi.findViewById(R.id.textView45);
		TextView mTextView46 = (TextView) vi.findViewById(R.id.textView46);
		TextView mTextView47 = (TextView) vi.findViewById(R.id.textView47);
		
		final LinearLayout mLayoutButton = (LinearLayout) vi.findViewById(R.id.button_layout);
		final LinearLayout mLayoutQuestion = (LinearLayout) vi.findViewById(R.id.question_layout);
		RadioGroup mRadioGroup = (RadioGroup) vi.findViewById(R.id.radioGroup);
		final RadioButton mRadioButton1 = (RadioButton) vi.findViewById(R.id.radioButton_yes);
		final RadioButton mRadioButton2 = (RadioButton) vi.findViewById(R.id.radioButton_no);
		RelativeLayout mButtonSave = (RelativeLayout) vi.findViewById(R.id.button_save);
		RelativeLayout mButtonSaveSubmit = (RelativeLayout) vi.findViewById(R.id.button_saveSubmit);
		
		final TextView expanding_tv_remark = (TextView) vi.findViewById(R.id.exp_remark);
		final TextView expanding_tv_alert = (TextView) vi.findViewById(R.id.exp_alert);
		final TextView expanding_tv_spare = (TextView) vi.findViewById(R.id.exp_spare);
		final LinearLayout expanding_layout = (LinearLayout) vi.findViewById(R.id.expanding_layout);
		LinearLayout alert_layout = (LinearLayout) vi.findViewById(R.id.alert_layout);
		LinearLayout spare_layout = (LinearLayout) vi.findViewById(R.id.spare_layout);
		
		// The detail panel is rebuilt in its remembered open or closed state. In VIEW mode a click
		// on a row answered "no" toggles it.
		expanding_layout.setVisibility((position < mBooleanIsExpandingLayout.length && mBooleanIsExpandingLayout[position]) ? View.VISIBLE : View.GONE);	
		
		mTextViewQuestion.setTypeface(fontB);
		mTextView3.setTypeface(fontB);
		mTextView4.setTypeface(fontB);
		mTextView8.setTypeface(fontB);
		textView41.setTypeface(fontB);
		expanding_tv_remark.setTypeface(fontN);
		mTextView44.setTypeface(fontB);
		mTextView45.setTypeface(fontB);
		expanding_tv_alert.setTypeface(fontN);
		mTextView46.setTypeface(fontB);
		mTextView47.setTypeface(fontN);
		try {
			mRadioButton1.setTypeface(fontB);
			mRadioButton2.setTypeface(fontB);
		} catch (Exception ex) {}

		// Both buttons in every row are wired to this adapter's onClick. Question rows hide the
		// button layout, so the buttons can only be pressed on the trailing row.
		mButtonSave.setOnClickListener(this);
		mButtonSaveSubmit.setOnClickListener(this);
		
		// Positions below the question count are question rows; the single remaining position is
		// the button row.
		if(position < mStringQuestion.length){
			
			// Only TYPE1 gets "Available" / "Not available" labels, and every other type gets
			// Yes/No. The details dialog, by contrast, splits only TYPE2 from all other types, so
			// TYPE1 questions get the reason spinner.
			if(mStringQuestion[position][2].equals("TYPE1")){
				mRadioButton1.setText("Available");
				mRadioButton2.setText("Not available");
			}else{
				mRadioButton1.setText("Yes");
				mRadioButton2.setText("No");
			}
			
			mTextViewQuestion.setText(mStringQuestion[position][1]);
			
			// In VIEW mode both labels start grey, and the checks below recolour only the chosen
			// answer.
			if(OPEN_MODE.equals("VIEW")){
				mRadioButton1.setTextColor(Color.parseColor("#746969"));
				mRadioButton2.setTextColor(Color.parseColor("#746969"));
			}
			
			// A status other than "yes" or "no" checks neither button. The icon then stays as
			// inflated in edit mode, or is replaced by the exclamation icon in VIEW mode further
			// down.
			if (radioChecked[position].equals("yes")) {
				if(OPEN_MODE.equals("VIEW")){
					mRadioButton1.setTextColor(Color.parseColor("#FF0A54A9"));
					mRadioButton2.setTextColor(Color.parseColor("#746969"));
				}
				mImageView.setImageResource(R.drawable.working_done);//yes
				mRadioButton1.setChecked(true);
			} else if (radioChecked[position].equals("no")) {
				if(OPEN_MODE.equals("VIEW")){
					mRadioButton1.setTextColor(Color.parseColor("#746969"));
					mRadioButton2.setTextColor(Color.parseColor("#FF0A54A9"));
				}
				mImageView.setImageResource(R.drawable.working_notdone);//no
				mRadioButton2.setChecked(true);
			}
			
			mLayoutButton.setVisibility(View.GONE);
			mLayoutQuestion.setVisibility(View.VISIBLE);
			
			// Tapping the negative answer checks it and shows the not-done icon at once, but
			// leaves radioChecked unchanged. Only Save in the dialog writes "no", and Cancel
			// restores the row from radioChecked. For example, a "yes" question tapped to No and
			// then cancelled is shown as Yes again.
			mRadioButton2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mRadioButton2.setChecked(true);
					mImageView.setImageResource(R.drawable.working_notdone);
					alertBoxWithInput(mStringAdditionalAnswer[position][0], mStringAdditionalAnswer[position][1], mStringAdditionalAnswer[position][2],
							position, mRadioButton2, mRadioButton1,mImageView, mStringQuestion[position][2]);
				}
			});

			// A positive answer is recorded immediately and needs no details. Older entries in
			// mStringAdditionalAnswer stay in memory, but the save code sends them only for "no".
			mRadioButton1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NorritiaSupervisorQuestion.isChangesHappened = true;
					radioChecked[position] = "yes";
					mRadioButton1.setChecked(true);
					mImageView.setImageResource(R.drawable.working_done);
				}
			});
			
			if (OPEN_MODE.equals("VIEW")) {
				
				// Disabled buttons ignore taps, so the answer listeners above cannot fire in VIEW
				// mode.
				mRadioButton1.setEnabled(false);
				mRadioButton2.setEnabled(false);
				
				// Alert and spare show "No" only for an exact "no"; any other stored value,
				// including "", shows "Yes".
				if(mStringQuestion[position][2].equals("TYPE2")){
					expanding_tv_remark.setText(mStringAdditionalAnswer[position][0]);
					if(mStringAdditionalAnswer[position][1].equals("no")){
						expanding_tv_alert.setText("No");
					}else{
						expanding_tv_alert.setText("Yes");
					}
					if(mStringAdditionalAnswer[position][2].equals("no")){
						expanding_tv_spare.setText("No");
					}else{
						expanding_tv_spare.setText("Yes");
					}					
				}else{
					
					// Non-TYPE2 rows have only a reason, so the alert and spare lines are hidden.
					// The remark shows the reason text when the stored value is a known code and
					// the raw value otherwise. For example, a code at index 1 of respCode shows
					// respText.get(1).
					alert_layout.setVisibility(View.GONE);
					spare_layout.setVisibility(View.GONE);
					
					try {
					
					if(respCode.contains(mStringAdditionalAnswer[position][0])){
					int idx = respCode.indexOf(mStringAdditionalAnswer[position][0]);
					expanding_tv_remark.setText(respText.get(idx));
				    }else{
					expanding_tv_remark.setText(mStringAdditionalAnswer[position][0]);
				    }
					
					}catch(Exception ex){
				
					}
				}
				
				// Only rows answered "no" get the toggle. Flipping mBooleanIsExpandingLayout as
				// well as the view lets the panel reopen in the same state when the row is
				// re-inflated.
				if(radioChecked[position].equals("no")){
				vi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						if(mBooleanIsExpandingLayout[position]){
							expanding_layout.setVisibility(View.GONE);
							mBooleanIsExpandingLayout[position] = false;
						}else{
							expanding_layout.setVisibility(View.VISIBLE);
							mBooleanIsExpandingLayout[position] = true;
						}						
					}
				});
				}							
				
				// Rows that are neither "yes" nor "no" get the exclamation icon, and both labels
				// are greyed.
				if((!radioChecked[position].equals("no"))&&(!radioChecked[position].equals("yes"))){
				mImageView.setImageResource(R.drawable.excl); //excl or question icon
					mRadioButton1.setTextColor(Color.parseColor("#746969"));
					mRadioButton2.setTextColor(Color.parseColor("#746969"));
					
				}

			}
			
		} else {
			// In VIEW mode the trailing row hides its buttons as well, so it shows nothing.
			// Outside VIEW mode the button layout keeps the visibility it has when inflated.
			if(OPEN_MODE.equals("VIEW")){
				mLayoutButton.setVisibility(View.GONE);
			}
			mLayoutQuestion.setVisibility(View.GONE);
		}

		return vi;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.button_save:{
			
			boolean g=false;NorritiaDBManager dbManager = new NorritiaDBManager((NorritiaSynchListener)mActivity);
			
			//getting current date
			long last=System.currentTimeMillis();
			// Formats the current time as a day and parses that day's 00:00:00 back to
			// milliseconds. Saves made at 09:10 and at 15:42 on the same day therefore store the
			// same value.
			String mStringDate=NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(last),"yyyy-MM-dd");
			mStringDate=NorritiaUtils.getInstance().getMillisecsFromDate(mStringDate + " 00:00:00",
					"yyyy-MM-dd HH:mm:ss");
			
			
			// g becomes true if at least one question is answered "yes" or "no". Otherwise nothing
			// is saved and a message is shown instead.
			for(int i=0;i<mStringQuestion.length;i++){
				if(radioChecked[i].equals("no")||(radioChecked[i].equals("yes")))
				g=true;
			}
			if(g){
			// Once any answer exists, every question is saved, including unanswered ones.
			for(int i=0;i<mStringQuestion.length;i++){
				String _id = mStringQuestion[i][0];
		        String status = radioChecked[i];
		        // Any status other than "yes" or "no" is stored as an empty string.
		        if(!radioChecked[i].equals("no")){
		        	if(!radioChecked[i].equals("yes")){
		        		status = "";//NA
		        	}
		        }
		        String resp_code = new String();
		        String action_plan = new String();
		        String spare_found = new String();
			    // The three detail fields are sent only for "no". "Yes" and unanswered questions
			    // store empty strings, even if the arrays still hold earlier details.
			    if(radioChecked[i].equals("no")){
			      resp_code = mStringAdditionalAnswer[i][0];
			      action_plan = mStringAdditionalAnswer[i][1];
			      spare_found = mStringAdditionalAnswer[i][2];
				}		
	            
				dbManager.saveChecklist(_id, mStringVehicleId, status, resp_code, action_plan, spare_found, mStringDate);
				
			}
			// The local save above always happens. The server push is skipped when there is no
			// network, and a toast tells the user so.
			if(NorritiaServerConnector.isNetworkConnected(mActivity)){
				dbManager.saveChecklistToServer(mStringVehicleId, "saveChecklistToServer");
			}
			else{
				Toast.makeText(mActivity, "Sorry! You are not connected to internet.", Toast.LENGTH_SHORT).show();
			}
			
		    }else{
				NorritiaUtils.getInstance().alertDialogForMessage(mActivity, "You have not responded to any question. Please respond to at least one question.");
			}
			break;
		}			
		// Same steps as button_save; only the server tag below differs.
		case R.id.button_saveSubmit:{
			
		    boolean g=false;NorritiaDBManager dbManager = new NorritiaDBManager((NorritiaSynchListener)mActivity);
		    
		    //getting current date
		    long last=System.currentTimeMillis();
		    String mStringDate=NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(last),"yyyy-MM-dd");
		    mStringDate=NorritiaUtils.getInstance().getMillisecsFromDate(mStringDate + " 00:00:00",
				"yyyy-MM-dd HH:mm:ss");
			
			
			for(int i=0;i<mStringQuestion.length;i++){
				if(radioChecked[i].equals("no")||(radioChecked[i].equals("yes")))
				g=true;
			}
			if(g){
			for(int i=0;i<mStringQuestion.length;i++){
				String _id = mStringQuestion[i][0];
				String status = radioChecked[i];
				if(!radioChecked[i].equals("no")){
					if(!radioChecked[i].equals("yes")){
						status = "";//NA
					}
				}
				String resp_code = new String();
				String action_plan = new String();
				String spare_found = new String();
				
				if(radioChecked[i].equals("no")){
					resp_code = mStringAdditionalAnswer[i][0];
					action_plan = mStringAdditionalAnswer[i][1];
					spare_found = mStringAdditionalAnswer[i][2];
				}
				
				dbManager.saveChecklist(_id, mStringVehicleId, status, resp_code, action_plan, spare_found, mStringDate);
				
			}
			
			if(NorritiaServerConnector.isNetworkConnected(mActivity)){
				// This tag is what separates the submit path from the plain save path.
				dbManager.saveChecklistToServer(mStringVehicleId, "saveSubmitChecklistToServer");
			}
			else{
				Toast.makeText(mActivity, "Sorry! You are not connected to internet.", Toast.LENGTH_SHORT).show();
			}
			
			}else{
				NorritiaUtils.getInstance().alertDialogForMessage(mActivity, "You have not responded to any question. Please respond to at least one question.");
			}
			break;
		}			
		}
	}
	
	/**
	 * Shows the details dialog for a negative answer. Remark, Action and Spare prefill the form,
	 * and the row's buttons and icon are passed in so that Save and Cancel can update the row
	 * directly. type decides between the remark form (TYPE2) and the reason spinner (every other
	 * type).
	 */
	private void alertBoxWithInput(String Remark,String Action,String Spare,final int position,final RadioButton radioButton2,final RadioButton radioButton1,final ImageView mImage,final String type) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("Provide Details");
		// The dialog cannot be dismissed by back or an outside tap, so it only closes through Save
		// or Cancel, each of which leaves the row in a consistent state.
		builder.setCancelable(false);

		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View alertLayoutforInput = inflater.inflate(R.layout.content_norritia_checklist_question_popup, null);
		builder.setView(alertLayoutforInput);
		
		Typeface fontB = Typeface.createFromAsset(mActivity.getAssets(),"fonts/TimesNewRomanMTStd-Bold.otf");
		Typeface fontN = Typeface.createFromAsset(mActivity.getAssets(),"fonts/TimesTenLTStd-Roman.otf");

		final EditText editTextRemark = (EditText) alertLayoutforInput.findViewById(R.id.editText_remark);
		final RadioGroup radioGroup = (RadioGroup) alertLayoutforInput.findViewById(R.id.radioGroup_action);
		final RadioButton radioButtonYes = (RadioButton) alertLayoutforInput.findViewById(R.id.radioButton_actionYes);
		final RadioButton radioButtonNo = (RadioButton) alertLayoutforInput.findViewById(R.id.radioButton_actionNo);
		TextView tv42 = (TextView) alertLayoutforInput.findViewById(R.id.textView42);
		TextView tv43 = (TextView) alertLayoutforInput.findViewById(R.id.textView43);
		final RadioGroup radioGroupSpare = (RadioGroup) alertLayoutforInput.findViewById(R.id.radioGroup_spare);
		final RadioButton radioButtonSpareYes = (RadioButton) alertLayoutforInput.findViewById(R.id.radioButton_spareYes);
		final RadioButton radioButtonSpareNo = (RadioButton) alertLayoutforInput.findViewById(R.id.radioButton_spareNo);
		
		final LinearLayout mLayout = (LinearLayout) alertLayoutforInput.findViewById(R.id.alertAdditionalQue);
		final Spinner spinner_respReason = (Spinner) alertLayoutforInput.findViewById(R.id.spinner_respReason);

		// The remark is limited to 80 characters.
		editTextRemark.setFilters(new InputFilter[] { new InputFilter.LengthFilter(80) });

		editTextRemark.setTypeface(fontB);
		tv42.setTypeface(fontB);
		radioButtonYes.setTypeface(fontB);
		radioButtonNo.setTypeface(fontB);
		tv43.setTypeface(fontB);
		radioButtonSpareYes.setTypeface(fontB);
		radioButtonSpareNo.setTypeface(fontB);
		
		// For TYPE2, action and spare are prechecked as Yes unless the stored value is exactly
		// "no". A first-time open with "" therefore shows Yes for both.
		if(type.equals("TYPE2")){

		editTextRemark.setText(Remark);
		
		if(Action.equals("no")){
			radioButtonNo.setChecked(true);
		}else{
			radioButtonYes.setChecked(true);
		}
		
		if(Spare.equals("no")){
			radioButtonSpareNo.setChecked(true);
		}else{
			radioButtonSpareYes.setChecked(true);
		}
		
		mLayout.setVisibility(View.VISIBLE);
		spinner_respReason.setVisibility(View.GONE);
		
		}else{
			
			// Non-TYPE2 questions use only the reason spinner, so the radio form is hidden.
			radioButtonNo.setChecked(false);
			radioButtonYes.setChecked(false);
			radioButtonSpareNo.setChecked(false);
			radioButtonSpareYes.setChecked(false);
			
			mLayout.setVisibility(View.GONE);
			spinner_respReason.setVisibility(View.VISIBLE);
			// respIndex is the stored code's position in respCode. Because the two lists are
			// parallel, it is also that reason's position in the spinner's respText items.
			int respIndex = 0;
			try{
			respIndex = respCode.indexOf(Remark);
			}catch(Exception ex){}
			
			//initialized adapter and set values.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					mActivity, R.layout.select_school_spinner_text_style, respText);
			adapter
					.setDropDownViewResource(R.layout.dropdown_element);
			spinner_respReason.setAdapter(adapter);
			spinner_respReason.setSelection(respIndex);	
			
		}		

		// Both buttons are added with null listeners and replaced in onShow. The replacements do
		// not dismiss the dialog by themselves, so Save can keep it open when the remark is empty.
		builder.setPositiveButton("Save", null);
		builder.setNegativeButton("Cancel", null);

		final AlertDialog mAlertDialog = builder.create();
		
		mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {

				// getButton returns the buttons only once the dialog is shown, which is why the
				// listeners are attached here.
				Button button1 = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				Button button2 = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
				
				button1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						if(type.equals("TYPE2")){

						String mRemark =editTextRemark.getText().toString().trim();

						// An empty remark, after trimming, shows a message and leaves the dialog
						// open with nothing recorded.
						if (mRemark.equals("")) {
							NorritiaUtils.getInstance().alertDialogForMessage(mActivity, "Please provide remark.");
							
						} else {
							
							NorritiaSupervisorQuestion.isChangesHappened = true;
							
							// Committing sets the status to "no" and updates the row's radio
							// button and icon.
							radioChecked[position] = "no";
							radioButton2.setChecked(true);
							mImage.setImageResource(R.drawable.working_notdone);
							
							mStringAdditionalAnswer[position][0] = mRemark;
							
							// With no action button checked, getCheckedRadioButtonId gives -1,
							// which falls through to "". The spare group below works the same way.
							int selectedId = radioGroup.getCheckedRadioButtonId();

							if (selectedId == R.id.radioButton_actionYes) {
								mStringAdditionalAnswer[position][1] = "yes";
							} else if (selectedId == R.id.radioButton_actionNo) {
								mStringAdditionalAnswer[position][1] = "no";
							} else {
								mStringAdditionalAnswer[position][1] = "";
							}
							
							int selectedIdSpare = radioGroupSpare.getCheckedRadioButtonId();

							if (selectedIdSpare == R.id.radioButton_spareYes) {
								mStringAdditionalAnswer[position][2] = "yes";
							} else if (selectedIdSpare == R.id.radioButton_spareNo) {
								mStringAdditionalAnswer[position][2] = "no";
							} else {
								mStringAdditionalAnswer[position][2] = "";
							}
							
							mAlertDialog.cancel();
						}		
						
						}else{
							
							NorritiaSupervisorQuestion.isChangesHappened = true;
							
							radioChecked[position] = "no";
							radioButton2.setChecked(true);
							mImage.setImageResource(R.drawable.working_notdone);
							
							// The reason text is mapped back to its code through the parallel
							// lists. For example, choosing the third entry stores respCode.get(2).
							// With no selection, as when the reason list is empty, the code stays
							// "". When two reasons share a text, indexOf returns the first, so
							// that reason's code is stored.
							String code = "";
							if (spinner_respReason.getSelectedItem() != null) {
							String mRespText = spinner_respReason.getSelectedItem().toString();
							int idx = 0;
							try{
							idx = respText.indexOf(mRespText);
							}catch(Exception ex){}
							code = respCode.get(idx);
							}
							
							// Only the reason code is updated for non-TYPE2 questions; the action
							// and spare slots keep their previous values.
							mStringAdditionalAnswer[position][0] = code;
							
							mAlertDialog.cancel();
							
						}
						
					}
				});

				// The row's negative button was already checked when the dialog opened, so Cancel
				// redraws the row from radioChecked. An unanswered row gets both labels greyed, no
				// icon and No unchecked.
				button2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
												
						if (radioChecked[position].equals("yes")) {
							radioButton1.setChecked(true);
							mImage.setImageResource(R.drawable.working_done);
						} else if (radioChecked[position].equals("no")) {
							radioButton2.setChecked(true);
							mImage.setImageResource(R.drawable.working_notdone);
						} else {
							radioButton1.setTextColor(Color.parseColor("#746969"));
							radioButton2.setTextColor(Color.parseColor("#746969"));
							mImage.setImageBitmap(null);
							radioButton2.setChecked(false);
						}		
						mAlertDialog.cancel();
					}
				});
			}
		});
		// Showing the dialog triggers the OnShowListener above, which wires both buttons.
		mAlertDialog.show();
	}
	
	/**
	 * Same flow as alertBoxWithInput, but without custom fonts or the remark length limit, and
	 * with the platform simple_list_item_1 layout for the spinner and its drop-down.
	 */
	private void alertBoxWithInputForViewMode(String Remark,String Action,String Spare,final int position,final RadioButton radioButton2,final RadioButton radioButton1,final ImageView mImage,final String type) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("Provide Details");
		builder.setCancelable(false);

		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View alertLayoutforInput = inflater.inflate(R.layout.content_norritia_checklist_question_popup, null);
		builder.setView(alertLayoutforInput);

		final EditText editTextRemark = (EditText) alertLayoutforInput.findViewById(R.id.editText_remark);
		final RadioGroup radioGroup = (RadioGroup) alertLayoutforInput.findViewById(R.id.radioGroup_action);
		final RadioButton radioButtonYes = (RadioButton) alertLayoutforInput.findViewById(R.id.radioButton_actionYes);
		final RadioButton radioButtonNo = (RadioButton) alertLayoutforInput.findViewById(R.id.radioButton_actionNo);
		final RadioGroup radioGroupSpare = (RadioGroup) alertLayoutforInput.findViewById(R.id.radioGroup_spare);
		final RadioButton radioButtonSpareYes = (RadioButton) alertLayoutforInput.findViewById(R.id.radioButton_spareYes);
		final RadioButton radioButtonSpareNo = (RadioButton) alertLayoutforInput.findViewById(R.id.radioButton_spareNo);
		
		final LinearLayout mLayout = (LinearLayout) alertLayoutforInput.findViewById(R.id.alertAdditionalQue);
		final Spinner spinner_respReason = (Spinner) alertLayoutforInput.findViewById(R.id.spinner_respReason);
		
		// Prefill follows the same rules as alertBoxWithInput: action and spare show Yes unless
		// stored as exactly "no".
		if(type.equals("TYPE2")){

		editTextRemark.setText(Remark);
		
		if(Action.equals("no")){
			radioButtonNo.setChecked(true);
		}else{
			radioButtonYes.setChecked(true);
		}
		
		if(Spare.equals("no")){
			radioButtonSpareNo.setChecked(true);
		}else{
			radioButtonSpareYes.setChecked(true);
		}
		
		mLayout.setVisibility(View.VISIBLE);
		spinner_respReason.setVisibility(View.GONE);
		
		}else{
			
			radioButtonNo.setChecked(false);
			radioButtonYes.setChecked(false);
			radioButtonSpareNo.setChecked(false);
			radioButtonSpareYes.setChecked(false);
			
			mLayout.setVisibility(View.GONE);
			spinner_respReason.setVisibility(View.VISIBLE);
			int respIndex = 0;
			try{
			respIndex = respCode.indexOf(Remark);
			}catch(Exception ex){}
			
			//initialized adapter and set values.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					mActivity, android.R.layout.simple_list_item_1, respText);
			adapter
					.setDropDownViewResource(android.R.layout.simple_list_item_1);
			spinner_respReason.setAdapter(adapter);
			spinner_respReason.setSelection(respIndex);	
			
		}		

		builder.setPositiveButton("Save", null);
		builder.setNegativeButton("Cancel", null);

		final AlertDialog mAlertDialog = builder.create();
		
		mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {

				Button button1 = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				Button button2 = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
				
				// Save keeps the dialog open on an empty TYPE2 remark. Otherwise it commits "no",
				// the remark or reason code and the flags, exactly as in alertBoxWithInput.
				button1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						if(type.equals("TYPE2")){

						String mRemark =editTextRemark.getText().toString().trim();

						if (mRemark.equals("")) {
							NorritiaUtils.getInstance().alertDialogForMessage(mActivity, "Please provide remark.");
							
						} else {
							
							NorritiaSupervisorQuestion.isChangesHappened = true;
							
							radioChecked[position] = "no";
							radioButton2.setChecked(true);
							mImage.setImageResource(R.drawable.working_notdone);
							
							mStringAdditionalAnswer[position][0] = mRemark;
							
							int selectedId = radioGroup.getCheckedRadioButtonId();

							if (selectedId == R.id.radioButton_actionYes) {
								mStringAdditionalAnswer[position][1] = "yes";
							} else if (selectedId == R.id.radioButton_actionNo) {
								mStringAdditionalAnswer[position][1] = "no";
							} else {
								mStringAdditionalAnswer[position][1] = "";
							}
							
							int selectedIdSpare = radioGroupSpare.getCheckedRadioButtonId();

							if (selectedIdSpare == R.id.radioButton_spareYes) {
								mStringAdditionalAnswer[position][2] = "yes";
							} else if (selectedIdSpare == R.id.radioButton_spareNo) {
								mStringAdditionalAnswer[position][2] = "no";
							} else {
								mStringAdditionalAnswer[position][2] = "";
							}
							
							mAlertDialog.cancel();
						}		
						
						}else{
							
							NorritiaSupervisorQuestion.isChangesHappened = true;
							
							radioChecked[position] = "no";
							radioButton2.setChecked(true);
							mImage.setImageResource(R.drawable.working_notdone);
							
							String mRespText = spinner_respReason.getSelectedItem().toString();
							int idx = 0;
							try{
							idx = respText.indexOf(mRespText);
							}catch(Exception ex){}
							String code = respCode.get(idx);
							
							mStringAdditionalAnswer[position][0] = code;
							
							mAlertDialog.cancel();
							
						}
						
					}
				});

				button2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
												
						if (radioChecked[position].equals("yes")) {
							radioButton1.setChecked(true);
							mImage.setImageResource(R.drawable.working_done);
						} else if (radioChecked[position].equals("no")) {
							radioButton2.setChecked(true);
							mImage.setImageResource(R.drawable.working_notdone);
						} else {
							
							radioButton1.setChecked(true);
							radioButton1.setChecked(false);
							mImage.setImageBitmap(null);
							
						}		
						mAlertDialog.cancel();
					}
				});
			}
		});
		mAlertDialog.show();
	}

	@Override
	public void handleError(String error, String where) {
		
	}

	@Override
	public void handleResponse(Object response, String where) {
		
	}

	@Override
	public void doneSynch(boolean syncSuccessStatus) {
		this.progressDialog.dismiss();
		if (syncSuccessStatus) {
			// runOnUiThread posts the message dialog to the UI thread, so it can be shown
			// whichever thread calls doneSynch.
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					NorritiaUtils.getInstance().alertDialogForMessageCloseTheActivity(mActivity, "Checklist saved and submitted.");
				}
			});
			
			NorritiaDBManager dbManager = new NorritiaDBManager((NorritiaSynchListener) mActivity);
		
		}else{
			// The failure path uses the same helper as the success path; only the message differs.
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					NorritiaUtils.getInstance().alertDialogForMessageCloseTheActivity(mActivity, "Sorry! Some error occurred, please try again later.");
				}
			});
			
		}
		
	}
}
