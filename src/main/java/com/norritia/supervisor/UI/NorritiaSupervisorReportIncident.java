/*
 * Shows the incident reports of one school as a list that can be narrowed by a category spinner
 * and a date picker, and refetches them from the server when the screen is resumed. The incident
 * and category JSON arrive as intent extras and are parsed into two arrays. setIncidentList fills
 * the list unfiltered once at start. Spinner and date changes call filterIncidentData, which
 * rebuilds the adapter from the current arrays. On later resumes loadIncidentData fetches on a
 * background thread, hands the result over through serverIncidentResponse, and refilters when the
 * progress dialog is dismissed. The public static isDeleted and isSaved flags let other screens
 * request a one-time status message here.
 */
package com.norritia.supervisor.UI;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaReportIncidentAdapter;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.util.NorritiaCrashReporter;
import com.norritia.supervisor.util.NorritiaDBManager;
import com.norritia.supervisor.util.NorritiaServerConnector;
import com.norritia.supervisor.util.NorritiaSynchListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is list of incident reports and it will show the incidents.
 * directs screen to {@link NorritiaSupervisorAddIncident} when user click on add new button
 */
public class NorritiaSupervisorReportIncident extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, DialogInterface.OnDismissListener, NorritiaSynchListener {
  /**
   * Used only to read the logged-in employee id, which is sent with each refresh request.
   */
  private NorritiaDBManager db;
  private ListView mListViewIncident;
  private TextView mTextViewErrorMsg;
  /**
   * Current incident records, each read by the keys incident_seq, incident_title and reported_ts;
   * replaced by the data array of a successful server response.
   */
  private JSONArray mJSONArrayData;
  /**
   * Category objects whose question_text values fill the spinner and decide which incident titles
   * fall under the other choice.
   */
  private JSONArray mJsonArrayCategory;
  private String mStringSchoolName = null;
  private String mStringSchoolId = null;
  private Spinner mSpinnerCategory;
  private LinearLayout mLinearLayoutCalendar;
  private Calendar myCalendar;
  /**
   * Holds either the literal "All" (no date filter) or a yyyy-MM-dd day picked in the dialog; it
   * is compared against each incident's reported_ts reduced to the same format.
   */
  private String mStringSelectedDate_yyyyMMdd;
  /**
   * Stays true until the first onResume, so the resume that follows onCreate does not refetch data
   * that was just passed in the intent.
   */
  private boolean isFistTimeLoad;
  private static final String EMP_ID_LOGEDIN = "emp_id_logedin";
  private String mEmployee_id;
  /**
   * Set from outside this class; filterIncidentData shows the matching success text once and then
   * clears the flag.
   */
  public static boolean isDeleted;
  public static boolean isSaved;
  private ProgressDialog progressDialog = null;
  /**
   * Written by the fetch thread and read by the progress dialog's dismiss listener on the UI
   * thread.
   */
  private JSONObject serverIncidentResponse;



  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_norritia_supervisor_report_incident);
    new NorritiaCrashReporter(this).registerCrashHandler();
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_without_name);
    toolbar.setTitle("");
    toolbar.setNavigationIcon(R.drawable.ic_navigate_back_black);
    ((ImageView) findViewById(R.id.toolbar_without_name_logo)).setImageResource(R.drawable.logo_black_text);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    NorritiaUtils.getInstance().addWelcomeMessage(this);
    Typeface font = Typeface.createFromAsset(getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");
    db = new NorritiaDBManager(this);
    mListViewIncident=(ListView)findViewById(R.id.listView_incident);
    mTextViewErrorMsg=(TextView)findViewById(R.id.textView_errorMsg);
    mTextViewErrorMsg.setVisibility(View.GONE);
    Button btnAddnew=(Button)findViewById(R.id.button_addNew);
    btnAddnew.setOnClickListener(this);
    TextView textViewReportIncidentHeading=(TextView)findViewById(R.id.textView_reportIncidentHeading);
    TextView textViewSchoolName=(TextView)findViewById(R.id.textView_schoolName);
    TextView textViewCategory=(TextView)findViewById(R.id.textView_selectCategoryHeading);
    mSpinnerCategory=(Spinner)findViewById(R.id.spinner_category);
    mLinearLayoutCalendar=(LinearLayout)findViewById(R.id.linearLayout_calendar);
    TextView textViewHeader=(TextView)findViewById(R.id.loginWebsiteTextView);
    textViewReportIncidentHeading.setTypeface(font);
    textViewSchoolName.setTypeface(font);
    btnAddnew.setTypeface(font);
    textViewCategory.setTypeface(font);
    textViewHeader.setTypeface(font);
    //Set  data
    mStringSchoolName=this.getIntent().getExtras().getString(this.getResources().getString(R.string.home_page_emp_checklist_school_name));
    mStringSchoolId=this.getIntent().getExtras().getString(this.getResources().getString(R.string.home_page_emp_checklist_school_seq));
    String mStringJsonArray=this.getIntent().getExtras().getString(this.getResources().getString(R.string.pass_json_array));
    String mStringCategoryJsonArrayList=this.getIntent().getExtras().getString(this.getResources().getString(R.string.pass_category_json_array));
    // If either string fails to parse, both arrays fall back to empty, so the list shows
    // incident_error and the spinner offers only All and other.
    try{
      mJSONArrayData=new JSONArray(mStringJsonArray);
      mJsonArrayCategory=new JSONArray(mStringCategoryJsonArrayList);
    }catch (Exception e){
      mJSONArrayData=new JSONArray();
      mJsonArrayCategory=new JSONArray();
    }
    // These defaults mean no filter applies at first; setIncidentList below shows every record in
    // JSON order.
    mStringSelectedDate_yyyyMMdd="All";
    isFistTimeLoad=true;
    mEmployee_id=db.getProperty(EMP_ID_LOGEDIN);
    isDeleted=false;
    isSaved=false;
    textViewSchoolName.setText(mStringSchoolName);
    // Categories are loaded before the list, and the spinner listener is attached only after both.
    setCategoryDropdown();
    setIncidentList();
    calendarButtonWorking();
    mSpinnerCategory.setOnItemSelectedListener(this);
  }
  /**
   * method to hit direct on date picker dialog when user click on date button
   */
  private void calendarButtonWorking() {
    // Created once and updated by each pick, so the dialog reopens on the last chosen day; the
    // first time it opens on the current day.
    myCalendar = new GregorianCalendar();
    final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

      @Override
      public void onDateSet(DatePicker view, int year, int monthOfYear,
                            int dayOfMonth) {
        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, monthOfYear);
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // The picked day keeps the current time of day, but formatting the millisecond value as
        // yyyy-MM-dd drops it, so the string can be compared with the converted reported_ts
        // values.
        mStringSelectedDate_yyyyMMdd=NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(myCalendar.getTimeInMillis()), "yyyy-MM-dd");
        filterIncidentData();

      }

    };
    mLinearLayoutCalendar.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        DatePickerDialog datePickerDialog=new DatePickerDialog(NorritiaSupervisorReportIncident.this, date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH));
        // Limiting the picker to the current moment keeps future days from being chosen.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
      }
    });
  }

  /**
   * method to filter the data based on selected category and selected date and showing it to listview or showing empty
   * listview with appropriate message
   */
  private void filterIncidentData() {
    String mSelectedCategoryName=mSpinnerCategory.getSelectedItem().toString();
    try{
      // An empty incident list shows the general error text and clears the rows set earlier.
      if(mJSONArrayData.length()==0){
        mTextViewErrorMsg.setText(this.getResources().getString(R.string.incident_error));
        mTextViewErrorMsg.setVisibility(View.VISIBLE);
        mListViewIncident.setAdapter(null);
      }else{
        JSONObject mJsonObject;
        JSONObject mJsonObjectData;
        mTextViewErrorMsg.setVisibility(View.GONE);
        // The first pass only counts matches so the result array can be sized, and the second pass
        // fills it. Both passes must keep identical conditions, or the second would write past the
        // array or leave null rows. Example: 5 records, the other category and 2 titles that
        // appear in no category gives mSizeToShow 2 and a 2-by-3 array.
        int mSizeToShow=0;
        for(int i=0;i<mJSONArrayData.length();i++){
          mJsonObjectData=mJSONArrayData.getJSONObject(i);
          String mStringServerTime=mJsonObjectData.getString("reported_ts");
          // Converts the server timestamp format to yyyy-MM-dd, so only the day takes part in the
          // date comparison.
          String mStringTime=NorritiaUtils.getInstance().changeDateFormat(mStringServerTime, "MMM dd, yyyy, h:mm:ss a", "yyyy-MM-dd");
          if(mStringSelectedDate_yyyyMMdd.equals("All")){
            if(mSelectedCategoryName.equals("All")){
              mSizeToShow++;
            }else if(mSelectedCategoryName.equals(this.getResources().getString(R.string.dropdown_value_other))){
              // A record counts as other only when its title equals no question_text in the
              // category list. The scan does not stop early, so a match with any entry excludes
              // it.
              boolean isExist=false;
              for (int j = 0; j < mJsonArrayCategory.length(); j++) {
                mJsonObject = mJsonArrayCategory.getJSONObject(j);
                if(mJsonObjectData.getString("incident_title").equals(mJsonObject.getString("question_text"))){
                  isExist=true;
                }
              }
              if(isExist==false){
                mSizeToShow++;
              }
            }else if(mSelectedCategoryName.equals(mJsonObjectData.getString("incident_title"))){
              mSizeToShow++;
            }
          }
          // Applies when a specific day is selected; the record's day must equal it exactly before
          // the category test runs.
          if(mStringTime.equals(mStringSelectedDate_yyyyMMdd)){
            if(mSelectedCategoryName.equals("All")){
              mSizeToShow++;
            }else if(mSelectedCategoryName.equals(this.getResources().getString(R.string.dropdown_value_other))){
              boolean isExist=false;
              for (int j = 0; j < mJsonArrayCategory.length(); j++) {
                mJsonObject = mJsonArrayCategory.getJSONObject(j);
                if(mJsonObjectData.getString("incident_title").equals(mJsonObject.getString("question_text"))){
                  isExist=true;
                }
              }
              if(isExist==false){
                mSizeToShow++;
              }
            }else if(mSelectedCategoryName.equals(mJsonObjectData.getString("incident_title"))){
              mSizeToShow++;
            }          }
        }
        // With non-empty data but no matches, the date-specific error text is shown. The status
        // messages below override whatever text was set here.
        if(mSizeToShow==0){
          mTextViewErrorMsg.setText(this.getResources().getString(R.string.incident_error_on_date));
          mTextViewErrorMsg.setVisibility(View.VISIBLE);
        }else{
          mTextViewErrorMsg.setVisibility(View.GONE);
        }
        // Deleted is checked before saved, so if both flags are set the saved text, written last,
        // is what shows. Each flag is cleared once used.
        if(isDeleted){
          mTextViewErrorMsg.setText(this.getResources().getString(R.string.incident_deleted_successfully));
          mTextViewErrorMsg.setVisibility(View.VISIBLE);
          isDeleted=false;
        }
        if(isSaved){
          mTextViewErrorMsg.setText(this.getResources().getString(R.string.incident_saved_successfully));
          mTextViewErrorMsg.setVisibility(View.VISIBLE);
          isSaved=false;
        }
        // Each row holds seq, title and the raw reported_ts; the adapter receives the unconverted
        // server timestamp.
        String[][] mStringIncidentInfo=new String[mSizeToShow][3];
        int mCurrentCounter=0;
        for(int i=0;i<mJSONArrayData.length();i++){
          mJsonObjectData=mJSONArrayData.getJSONObject(i);
          String mStringServerTime=mJsonObjectData.getString("reported_ts");
          String mStringTime=NorritiaUtils.getInstance().changeDateFormat(mStringServerTime, "MMM dd, yyyy, h:mm:ss a", "yyyy-MM-dd");
          if(mStringSelectedDate_yyyyMMdd.equals("All")){
            if(mSelectedCategoryName.equals("All")){
              mStringIncidentInfo[mCurrentCounter][0]=mJsonObjectData.getString("incident_seq");
              mStringIncidentInfo[mCurrentCounter][1]=mJsonObjectData.getString("incident_title");
              mStringIncidentInfo[mCurrentCounter][2]=mJsonObjectData.getString("reported_ts");
              mCurrentCounter++;
            }else if(mSelectedCategoryName.equals(this.getResources().getString(R.string.dropdown_value_other))){
              boolean isExist=false;
              for (int j = 0; j < mJsonArrayCategory.length(); j++) {
                mJsonObject = mJsonArrayCategory.getJSONObject(j);
                if(mJsonObjectData.getString("incident_title").equals(mJsonObject.getString("question_text"))){
                  isExist=true;
                }
              }
              if(isExist==false){
                mStringIncidentInfo[mCurrentCounter][0]=mJsonObjectData.getString("incident_seq");
                mStringIncidentInfo[mCurrentCounter][1]=mJsonObjectData.getString("incident_title");
                mStringIncidentInfo[mCurrentCounter][2]=mJsonObjectData.getString("reported_ts");
                mCurrentCounter++;
              }
            }else if(mSelectedCategoryName.equals(mJsonObjectData.getString("incident_title"))){
              mStringIncidentInfo[mCurrentCounter][0]=mJsonObjectData.getString("incident_seq");
              mStringIncidentInfo[mCurrentCounter][1]=mJsonObjectData.getString("incident_title");
              mStringIncidentInfo[mCurrentCounter][2]=mJsonObjectData.getString("reported_ts");
              mCurrentCounter++;
            }
          }
          if(mStringTime.equals(mStringSelectedDate_yyyyMMdd)){
            if(mSelectedCategoryName.equals("All")){
              mStringIncidentInfo[mCurrentCounter][0]=mJsonObjectData.getString("incident_seq");
              mStringIncidentInfo[mCurrentCounter][1]=mJsonObjectData.getString("incident_title");
              mStringIncidentInfo[mCurrentCounter][2]=mJsonObjectData.getString("reported_ts");
              mCurrentCounter++;
            }else if(mSelectedCategoryName.equals(this.getResources().getString(R.string.dropdown_value_other))){
              boolean isExist=false;
              for (int j = 0; j < mJsonArrayCategory.length(); j++) {
                mJsonObject = mJsonArrayCategory.getJSONObject(j);
                if(mJsonObjectData.getString("incident_title").equals(mJsonObject.getString("question_text"))){
                  isExist=true;
                }
              }
              if(isExist==false){
                mStringIncidentInfo[mCurrentCounter][0]=mJsonObjectData.getString("incident_seq");
                mStringIncidentInfo[mCurrentCounter][1]=mJsonObjectData.getString("incident_title");
                mStringIncidentInfo[mCurrentCounter][2]=mJsonObjectData.getString("reported_ts");
                mCurrentCounter++;
              }
            }else if(mSelectedCategoryName.equals(mJsonObjectData.getString("incident_title"))){
              mStringIncidentInfo[mCurrentCounter][0]=mJsonObjectData.getString("incident_seq");
              mStringIncidentInfo[mCurrentCounter][1]=mJsonObjectData.getString("incident_title");
              mStringIncidentInfo[mCurrentCounter][2]=mJsonObjectData.getString("reported_ts");
              mCurrentCounter++;
            }
          }
        }
        NorritiaReportIncidentAdapter adapter=new NorritiaReportIncidentAdapter(this,mStringIncidentInfo,mStringSchoolName);
        mListViewIncident.setAdapter(adapter);
      }
    }catch (Exception e){

    }
  }

  /**
   * method to setting the category in dropdown
   */
  private void setCategoryDropdown(){
    try {
      JSONObject mJsonObject;
      List<String> mArrayCategory = new ArrayList<String>();
      // All is always the first entry and dropdown_value_other the last; the filter recognizes
      // both by their text, not by their position.
      mArrayCategory.add("All");
      for (int i = 0; i < mJsonArrayCategory.length(); i++) {
        mJsonObject = mJsonArrayCategory.getJSONObject(i);
        // An object without question_text throws, and the catch leaves the spinner without an
        // adapter.
        mArrayCategory.add(mJsonObject.getString("question_text"));
      }
      mArrayCategory.add(this.getResources().getString(R.string.dropdown_value_other));
      ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.select_school_spinner_text_style, mArrayCategory);
      dataAdapter.setDropDownViewResource(R.layout.dropdown_element);
      mSpinnerCategory.setAdapter(dataAdapter);
    }catch (Exception e){

    }
  }

  /**
   * this method is to set the incident and display it on listview or showing empty listview with appropriate message
   */
  private void setIncidentList(){
    try {
      JSONObject mJsonObject;
      // Unlike filterIncidentData, this branch does not clear the adapter; it runs only from
      // onCreate, before any adapter has been set.
      if(mJSONArrayData.length()==0){
        mTextViewErrorMsg.setText(this.getResources().getString(R.string.incident_error));
        mTextViewErrorMsg.setVisibility(View.VISIBLE);
      }else{
        mTextViewErrorMsg.setVisibility(View.GONE);
        String[][] mStringIncidentInfo=new String[mJSONArrayData.length()][3];
        for(int i=0;i<mJSONArrayData.length();i++){
          mJsonObject=mJSONArrayData.getJSONObject(i);
          mStringIncidentInfo[i][0]=mJsonObject.getString("incident_seq");
          mStringIncidentInfo[i][1]=mJsonObject.getString("incident_title");
          mStringIncidentInfo[i][2]=mJsonObject.getString("reported_ts");
        }
        NorritiaReportIncidentAdapter adapter=new NorritiaReportIncidentAdapter(this,mStringIncidentInfo,mStringSchoolName);
        mListViewIncident.setAdapter(adapter);
      }
    }catch(Exception e){

    }
  }
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    switch(itemId) {
      // The toolbar's up arrow behaves the same as the back button.
      case android.R.id.home:
        onBackPressed();
        break;
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onClick(View v) {
    // Only the school and categories are passed on; this list is refreshed through onResume when
    // the user comes back.
    if(v.getId()==R.id.button_addNew){
      Intent intent=new Intent(NorritiaSupervisorReportIncident.this,NorritiaSupervisorAddIncident.class);
      intent.putExtra(this.getResources().getString(R.string.home_page_emp_checklist_school_name), mStringSchoolName);
      intent.putExtra(this.getResources().getString(R.string.home_page_emp_checklist_school_seq), mStringSchoolId);
      intent.putExtra(this.getResources().getString(R.string.pass_category_json_array), mJsonArrayCategory.toString());
      startActivity(intent);
    }
  }

  @Override
  public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                             long arg3) {
    // Only the category spinner triggers a refilter here; date changes are handled by the picker
    // callback.
    if(arg0.getId()==R.id.spinner_category){
      filterIncidentData();
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> arg0) {

  }

  @Override
  protected void onResume() {
    super.onResume();
    // Skips the resume right after onCreate; every later resume, such as returning from the add
    // screen, fetches the list again.
    if(isFistTimeLoad == false){
      loadIncidentData();
    }
    isFistTimeLoad = false;
    // Cleared after the fetch has been started, while that fetch is still running.
    isDeleted = false;
  }
  private void loadIncidentData(){
    // Without a network connection nothing is fetched and the current list stays on screen.
    if(NorritiaServerConnector.isNetworkConnected(this)){
      // The indeterminate dialog also signals completion: its dismissal triggers the listener that
      // applies the result.
      progressDialog = ProgressDialog.show(NorritiaSupervisorReportIncident.this, "Refreshing data...", "Please wait", true);
      progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
          try{
            // If the request failed, serverIncidentResponse is null; the catch below then leaves
            // the list unchanged and shows sorry_try_later.
            if(serverIncidentResponse.getString("ERROR_CODE").equals("SUCCESS")){
              // The new data is filtered with the spinner and date choices that are already
              // selected, so those choices survive a refresh.
              mJSONArrayData = new JSONArray();
              mJSONArrayData = serverIncidentResponse.getJSONArray("data");
              filterIncidentData();
            }
          }catch (Exception e){
            NorritiaUtils.getInstance().alertDialogForMessage(NorritiaSupervisorReportIncident.this, getString(R.string.sorry_try_later));
          }
        }
      });
      // The network call runs off the UI thread. Its result goes only into serverIncidentResponse,
      // and the dismiss in finally hands control back.
      Thread thread = new Thread(){

        @Override
        public void run() {
          try {
            HashMap<String, String> dataMap = new HashMap<String, String>();
            // The request carries the action code, the logged-in employee id and the school's id
            // as site_seq.
            dataMap.put("_action_code", "GET_ALL_INCIDENTS");
            dataMap.put("emp_id", mEmployee_id);
            dataMap.put("site_seq", mStringSchoolId);
            serverIncidentResponse = NorritiaServerConnector.postData(dataMap,NorritiaSupervisorReportIncident.this);
          } catch (Exception e) {
          }finally {
            // Dismisses only while the activity is alive. Otherwise the dialog stays, its listener
            // never runs and the list is not updated. Dialog.dismiss called from this thread is
            // posted to the UI thread, so the listener runs there.
            if(progressDialog != null && progressDialog.isShowing() && !isDestroyed()
                    && !isFinishing()){
              progressDialog.dismiss();
            }
          }
        }
      };
      thread.start();
    }

  }

  @Override
  public void onDismiss(DialogInterface arg0) {
    // Called when a dialog that has this activity as its dismiss listener closes; a refetch
    // happens only if a deletion was flagged.
    if(isDeleted){
      loadIncidentData();
    }

  }

  @Override
  protected void onDestroy() {
    // Releases the progress dialog before the activity is torn down, so a dialog still showing is
    // not left attached to a destroyed window.
    NorritiaUtils.getInstance().releaseDialog(progressDialog);
    super.onDestroy();
  }

  @Override
  public void handleError(String tag, String mes) {
    // Only the some_error tag produces an alert; any other tag is ignored.
    if(tag.equals("some_error")){
      NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.some_error));
    }
  }

  @Override
  public void handleResponse(Object response, String callerIdentifier) {
  }
}
