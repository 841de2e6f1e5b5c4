/*
 * Sends supervisor-app requests to a remote service and turns the JSON replies into string arrays
 * for an Activity that implements NorritiaSynchListener. Each public request method stores its own
 * name in currentAction and passes a map holding an "_action_code" to sendDataToServer. That
 * method shows a progress dialog, posts the map on a background thread, stores the reply in
 * serviceOutput and then dismisses the dialog. The dismissal reaches onDismiss, which picks a
 * parser by currentAction and calls handleResponse or handleError. Reference lists are cached in
 * AppDataStructure, login and pending data live in SharedPreferences, and checklist answers are
 * buffered until saveChecklistToServer sends them.
 */
package com.norritia.supervisor.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.norritia.supervisor.DataObjects.AbsentReasonObj;
import com.norritia.supervisor.DataObjects.CheckListQuestionsObj;
import com.norritia.supervisor.DataObjects.ChecklistResponseReasonObj;
import com.norritia.supervisor.DataObjects.EmployeeData;
import com.norritia.supervisor.DataObjects.HolidaysListObj;
import com.norritia.supervisor.DataObjects.ResignationReasonObj;
import com.norritia.supervisor.DataObjects.RotationData;
import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.AppDataStructure;
import com.norritia.supervisor.UI.util.NorritiaUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance handles one request at a time. currentAction, serviceOutput and the checklist buffer
 * are single fields, so a request started before the previous dialog is dismissed overwrites them.
 * onDismiss then parses the reply under the later action's name.
 */
public class NorritiaDBManager implements DialogInterface.OnDismissListener{

     public static final int DB_VERSION = 5;
     public static final String DB_NAME="norritia_emp.db";
     /**
      * Key-name constants. The ones used below serve as JSON field names in requests and replies,
      * or as SharedPreferences keys, so changing a value changes the wire format or the stored key
      * rather than just a label.
      */
     public static final String PROPERTY_NAME="property_name";
     public static final String PROPERTY_VALUE="property_value";
     public static final String SCHOOL_NAME="school_name";
     public static final String SCHOOL_SEQ="school_seq";
     public static final String SCHOOL_ID="school_id";
     public static final String FUEL_RATE="fuel_rate";
     public static final String RATE_SEQ="rate_seq";
     public static final String MILEAGE="mileage";
     public static final String VEHICLE_SUBMITTED_TIME="submit_time";
     public static final String VEHICLE_REG="registration_number";
     public static final String VEHICLE_SEQ="vehicle_seq";
     public static final String TARGET_MILEAGE="target_mileage";
     public static final String VEHICLE_DRIVER="vehicle_driver";
     public static final String FILLING_SEQ="filling_seq";
     /**
      * FILLING_RATE and FUEL_RATE both hold "fuel_rate". sendFillingDetailsToServer writes the
      * rate code under the same key that the filling and station parsers read the rate from.
      */
     public static final String FILLING_RATE="fuel_rate";
     public static final String FILLING_TIME="fill_time";
     public static final String FILLING_KM="kilometer_reading";
     public static final String FILLING_QTY="fill_quantity";
     public static final String FUEL_ACTION="FUEL_ACTION";
     public static final String FILLING_COMMENT="filling_comment";
     public static final String CHECKLIST_ACTION="CHECKLIST_ACTION";
     public static final String RESPONSE_SEQ="response_seq";
     public static final String QUESTION_SEQ="question_seq";
     public static final String RESPONSE_VALUE="response_value";
     public static final String RESPONSE_DATE="response_date";
     public static final String RESPONSE_COMMENTS="response_comments";
     public static final String RESPONSE_ACTION="response_action";
     public static final String RESPONSE_SPARE="response_spare";
     public static final String FILLED_BY="filled_by";
     public static final String QUESTION_TEXT="question_text";
     public static final String QUESTION_TYPE="question_type";
     public static final String REASON_SEQ="reason_seq";
     public static final String REASON_CODE="reason_code";
     public static final String RESP_REASON_SEQ="resp_reason_seq";
     public static final String RESP_REASON_CODE="resp_reason_code";
     public static final String RESP_REASON_TEXT="resp_reason_text";
     /**
      * LAST_FILLING_STATION, LAST_FUEL_RATE and the other LAST_* values are SharedPreferences keys
      * that removeProperties deletes at logout.
      */
     public static final String LAST_FILLING_STATION="last_filling_station";
     public static final String LAST_FUEL_RATE="last_fuel_rate";
     public static final String REASON_TEXT="reason_text";
     public static final String ATTENDANCE_DATE="attendance_date";
     public static final String ATTENDANCE_SEQ="attendance_seq";
     public static final String ATTENDANCE_ACTION = "ATTENDANCE_ACTION";
     public static final String ATTENDANCE_STATUS="attendance_status";
     public static final String ATTENDANCE_REASON="attendance_reason";
     public static final String ATTENDANCE_SUBSTITUTE="attendance_substitute";
     public static final String ATTENDANCE_SUBSTITUTE_NAME="attendance_substitute_name";
     public static final String HOLIDAY_DATE="holiday_date";
     public static final String HOLIDAY_SEQ="holiday_seq";
     public static final String SITE_ID="site_id";
     public static final String STAFF_TYPE="staff_type";
     public static final String LAST_SYNCH_FILLING_STATION="list_synch_time";
     public static final String LAST_SYNCH_DATA="list_synch_data";
     public static final String STATION_NAME="station_name";
     public static final String STATION_ID="station_id";
     public static final String EMPLOYEE_DOJ="date_of_joining";
     public static final String RESIG_TYPE="resignation_type";
     public static final String RESIG_REMARK="resignation_ramark";
     public static final String LAST_SCHOOL="last_school";
     public static final String LAST_REMARK="last_remark";
     public static final String INDENT_NO="indent_no";
     public static final String LAST_INDENT_NO="last_indent_no";
     public static final String INDENT_NO_DATE="indent_no_date";
     public static final String STATION_SCHOOL_SEQ="station_school_seq";
     public static final String DRIVER_ID="driver_id";
     public static final String EMPLOYMENT_TYPE="employ_type";
     public static final String VEHICLE_LADY_CARE="lady_care";
     public static final String LEAVE_TYPE="leave_type";
     public static final String LADY_CARE_ID="lady_care_id";
     public static final String STATION_SEQ="station_seq";
     public static final String FROM_EMP="from_emp";
     public static final String TO_EMP="to_emp";
     public static final String STAFF_NAME="staff_name";
     public static final String ROTATION_DATE="rotation_date";
     public static final String VEHICLE_LAST_UPDATE="last_udpate";
     public static final String EMPLOYEE_ID="employee_id";
     public static final String SCHOOL_STAFF_SEQ="school_staff_seq";
     public static final String FIRST_TIME_LAUNCH="first_time_launch";
     public static final String FROM_VEH="from_veh";
     public static final String TO_VEH="to_veh";
     public static final String SITE_TYPE="site_type";

     public static final String TABLE_PROPS="table_properties";
     public static final String TABLE_SCHOOL="school_details";
     public static final String TABLE_STATION="fuel_filling_station";
     public static final String TABLE_SCHOOL_STATION="station_school";
     public static final String TABLE_RATES="table_fuel_rate";
     public static final String TABLE_VEHICLE="vehicle_details";
     public static final String TABLE_FILLING="filling_details";
     public static final String TABLE_CHECKLIST_QUES="checklist_questions";
     public static final String TABLE_CHECKLIST_RESP="checklist_response";
     public static final String TABLE_REASONS="table_absent_reason";
     public static final String TABLE_HOLIDAY="school_holiday";
     public static final String TABLE_SCHOOL_STAFF="school_staff";
     public static final String TABLE_EMP_ROTATION="table_emp_rotation";
     public static final String TABLE_RESP_REASON="response_reason";
     public static final String TABLE_ATTENDANCE="attendance";
     public static final String TABLE_ATTEND_STAFF="table_addnl_staff";
     public static final String TABLE_USED_INDENTS="table_used_indents";

     /**
      * The listener Activity. It is used to show the dialog, load string resources and reach the
      * connector, and it is cast back to NorritiaSynchListener and Activity to deliver callbacks
      * and check isFinishing.
      */
     private Context context = null;
     private ArrayList<HashMap<String,String>> inputsList=null;
     /**
      * Holds the map most recently built by several request methods. sendDataToServer receives the
      * map as a parameter, so this field only keeps a reference to the latest request.
      */
     private HashMap<String,String> serviceInputs=null;
     /**
      * The reply of the request in flight. The background thread in sendDataToServer writes it and
      * onDismiss reads it; null means the post failed or threw.
      */
     private JSONObject serviceOutput=null;
     /**
      * Name of the request in flight. onDismiss matches it by exact string to choose a parser, so
      * a request method without a matching branch there delivers null to handleResponse.
      */
     private String currentAction=null;
     private ArrayList<NorritiaSynchListener> listeners=null;
     private long lastDataSynch=0;
     /**
      * Name of the private preferences file behind every property and resigned-employee method.
      */
     private final String SHARED_PREFERENCE = "employee_app_shared_preference";
     private SharedPreferences preferences;
     private static Properties appProps=null;
     /**
      * Checklist answers queued by saveChecklist, each a seven-element array in that method's
      * argument order. saveChecklistToServer reads elements 0 to 5, and onDismiss replaces the
      * list once the request ends, on success or failure.
      */
     private ArrayList<String []> checkListVehicle = new ArrayList<>();
     /**
      * Vehicle seq remembered for the follow-up SUBMIT_CHECKLIST post. It is set only for the
      * "saveSubmitChecklistToServer" action and reset to null in onDismiss.
      */
     private String strVehicleSeqSubmitChecklist = null;
     
     /**
      * The listener is cast to Context and later to Activity, so only an Activity that implements
      * NorritiaSynchListener can be passed in here.
      */
     public NorritiaDBManager(NorritiaSynchListener listener) {
          this.context=(Context)listener;
          // MODE_PRIVATE file read and written by setProperty, getProperty, removeProperties and
          // the resigned-employee methods.
          preferences = context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
     }

	/**
	 * Uses the same action code as getSiteTypeOfSchool and getSiteType; only currentAction
	 * differs. onDismiss parses all three replies with getDataForSchoolsResp, so the listener can
	 * tell them apart only by the action name it receives.
	 */
	public void getDataForSchools(String emp_id){
		currentAction="getDataForSchools";
		 HashMap<String, String> map=new HashMap<>();
		 map.put("_action_code", "GET_SITES_FOR_USER");
		 map.put("emp_id", emp_id);
		 sendDataToServer(map);
	}

	/*schoolList [][]
	 * 0-school_seq
	 * 1-site_id
	 * 2-site_name
	 * 3-site_type
	 */
	public String [][] getDataForSchoolsResp(JSONObject schoolData){
		// Yields null on any JSON error, because schoolList is assigned only after every row is
		// filled. An empty "data" array gives a zero-length array rather than null. Example: two
		// entries give a 2x4 array with every value trimmed.
		String[][] schoolList = null;
		try {
			 JSONArray dataJsonArray = schoolData.getJSONArray("data");
			 String[][] schools = new String[dataJsonArray.length()][4];
			
			for(int i=0;i<dataJsonArray.length();i++){
				JSONObject dataJsonObject = dataJsonArray.getJSONObject(i);
				schools [i][0] = dataJsonObject.getString("school_seq").trim();//index 0- school_seq
				schools [i][1] = dataJsonObject.getString("site_id").trim();//index 1- site_id
				schools [i][2] = dataJsonObject.getString("school_name").trim();//index 2- school_name
				schools [i][3] = dataJsonObject.getString("site_type").trim();//index 3- site_type
			}
			schoolList = schools;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return schoolList;
	}
	
	public void getSchoolsWithAccessRights(String emp_id_logedin){
		currentAction="getSchoolsWithAccessRights";
		HashMap<String, String> map=new HashMap<>();
		map.put("_action_code", "GET_SCHOOLS_FOR_EMP");
		map.put("emp_id", emp_id_logedin);
		sendDataToServer(map);
	}

	private String[][] getSchoolsWithAccessRightsResp(JSONObject schoolsWithAccessRights) {
		// Unlike getDataForSchoolsResp, an empty "data" array returns null. Because the array is
		// created before the loop, a failure on row k returns rows 0 to k-1 filled and the
		// remaining rows null. Column 1 holds school_id here, not site_id.
		String [][] schoolList=null;
		 try {
			 JSONArray dataJsonArray = schoolsWithAccessRights.getJSONArray("data");
			 if(dataJsonArray.length() > 0 ){
			 schoolList = new String[dataJsonArray.length()][4];
			 for(int i=0;i<dataJsonArray.length();i++){
				 JSONObject dataJsonObject = dataJsonArray.getJSONObject(i);
				 schoolList[i][0] = dataJsonObject.getString("school_seq").trim();//index 0- school_seq
				 schoolList[i][1] = dataJsonObject.getString("school_id").trim();//index 1- school_id
				 schoolList[i][2] = dataJsonObject.getString("school_name").trim();//index 2- school_name
				 schoolList[i][3] = dataJsonObject.getString("site_type").trim();//index 3- site_type
			 } }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return schoolList;
	}
	
	/**
	 * Same request as getDataForSchools. The separate action name lets the listener route the
	 * reply differently, while onDismiss parses it the same way.
	 */
	public void getSiteTypeOfSchool(String emp_id) {
		currentAction = "getSiteTypeOfSchool";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("_action_code", "GET_SITES_FOR_USER");
		map.put("emp_id", emp_id);
		sendDataToServer(map);
	}

	public void getSiteType(String emp_id) {
		currentAction = "getSiteType";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("_action_code", "GET_SITES_FOR_USER");
		map.put("emp_id", emp_id);
		sendDataToServer(map);
	}

	/**
	 * Delegates, so both site-type actions get the same four columns: school_seq, site_id,
	 * school_name and site_type.
	 */
	private String[][] getSiteTypeOfSchoolResp(JSONObject schoolData) {
		return this.getDataForSchoolsResp(schoolData);
	}
	
	

	/**
	 * Requests the sites that are not assigned to the given employee
	 * @param emp_id_logedin
	 * @param userID
	 */
	public void getDataForAllOtherSchools(String emp_id_logedin,String userID){
		// Only "emp_id" goes into the request map. onDismiss parses the reply with
		// getDataForAllOtherSchoolsResp.
		currentAction="getDataForAllOtherSchools";
		 HashMap<String, String> map=new HashMap<>();
		 map.put("_action_code", "GET_NOT_ASGN_SITES");
		 map.put("emp_id", emp_id_logedin);
		 sendDataToServer(map);
		
	}

	/**
	* @param allOtherSchools
	* @return schoolList [][]
	* 0-school_seq,
	* 1-school_name
	*/
	private String[][] getDataForAllOtherSchoolsResp(JSONObject allOtherSchools){
		String[][] school_list= null;
		try {
			
			 JSONArray dataJsonArray = allOtherSchools.getJSONArray("data");
			 // Rows are allocated with four columns, but only 0 (school_seq) and 1 (school_name)
			 // are filled, so columns 2 and 3 stay null. Empty data gives a zero-length array and
			 // a JSON error gives null.
			 String[][] schools = new String[dataJsonArray.length()][4];
			 for(int i=0;i<dataJsonArray.length();i++){
				 JSONObject dataJsonObject = dataJsonArray.getJSONObject(i);
				 schools[i][0] = dataJsonObject.getString("school_seq").trim();//index 0- school_seq
				 schools[i][1] = dataJsonObject.getString("school_name").trim();//index 1- school_name
			 }
			 school_list = schools;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return school_list;
	}
	
	public void setProperty(String key, String value){
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString(key, value);
		// apply() updates the in-memory copy at once and writes to disk in the background, so a
		// getProperty call right after sees the new value.
		edit.apply();
	}
	
	public String getProperty(String key) {
		// A missing key comes back as the literal text "NULL", not null, so callers must compare
		// against that string. Only "key_value" falls back to a real null. Example: before login,
		// getProperty("emp_id_logedin") returns "NULL", and request methods would send that text
		// as the employee id.
		String default_value = "NULL";

		if (key.equals("key_value")) {
			default_value = null;
		}

		return preferences.getString(key, default_value);
	}

	public void removeProperties(){

		SharedPreferences.Editor edit = preferences.edit();
		// Every removal goes through the same editor, so each apply() commits all removals queued
		// so far; the last call covers all thirteen keys. Other keys, such as the
		// resigned-employee entries, are left in place.
		edit.remove("emp_id_logedin").apply();
		edit.remove("user_id_logedin").apply();
		edit.remove("user_password").apply();
		edit.remove("first_name").apply();
		edit.remove("last_name").apply();
		edit.remove(LAST_FILLING_STATION).apply();
		edit.remove(LAST_FUEL_RATE).apply();
		edit.remove(LAST_SCHOOL).apply();
		edit.remove(LAST_INDENT_NO).apply();
		edit.remove(LAST_REMARK).apply();
		edit.remove(LAST_SYNCH_FILLING_STATION).apply();
		edit.remove(LAST_SYNCH_DATA).apply();
		edit.remove("checklist_last_vehicle_id").apply();

	}
	
	/**
	 * A thin pass-through. sendFillingDetailsToServer sets the action name "setFillingDetails",
	 * and onDismiss answers it with the plain string "SUCCESS".
	 */
	public void setFillingDetails(String vehicle_seq,String fillingTime,String filledBy,String fuelRateCode,float kmReading,float fillingQty,String staion_Seq,float mileage,String remarks,String indentNo){
		sendFillingDetailsToServer(vehicle_seq, fillingTime,filledBy, fuelRateCode, kmReading, fillingQty, staion_Seq, mileage, remarks,indentNo);
	}

	/**
	 * The reply is parsed by getFillingDetailsForTodayResp into twelve-column rows for the
	 * logged-in employee.
	 */
	public void getFillingDetailsForToday(String emp_id_logedin) {
		currentAction = "getFillingDetailsForToday";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("_action_code", "GET_FILLINGS_FOR_DAY");
		map.put("emp_id", emp_id_logedin);
		sendDataToServer(map);
	}

	private String[][] getFillingDetailsForTodayResp(JSONObject fillingsForToday) {
		String [][] fillingDetails =null;
		try {
			JSONArray dataJsonArray = fillingsForToday.getJSONArray("data");
			if(dataJsonArray.length() > 0) {
				// Returns null on an empty "data" array. The array exists before the loop, so a
				// missing key on row k returns earlier rows filled and later rows null. Only
				// driver_name tolerates absence, becoming "-", and column 1 is always an empty
				// string.
				fillingDetails = new String[dataJsonArray.length()][12];
				for(int i=0;i<dataJsonArray.length();i++){
					JSONObject dataJsonObject = dataJsonArray.getJSONObject(i);
					fillingDetails[i][0] = dataJsonObject.getString(NorritiaDBManager.FILLING_TIME).trim();//index 0- filling_time
					fillingDetails[i][1] = "";//index 1- empty
					fillingDetails[i][2] = dataJsonObject.getString(NorritiaDBManager.FUEL_RATE).trim();//index 2- fuel_rate
					fillingDetails[i][3] = dataJsonObject.getString(NorritiaDBManager.FILLING_KM).trim();//index 3- KM reading
					fillingDetails[i][4] = dataJsonObject.getString(NorritiaDBManager.FILLING_QTY).trim();//index 4- fill_quantity
					fillingDetails[i][5] = dataJsonObject.getString("registration_number").trim();//index 5- registration number
					fillingDetails[i][6] = dataJsonObject.getString(NorritiaDBManager.SCHOOL_NAME).trim();//index 6- school_name
					fillingDetails[i][7] = dataJsonObject.getString(NorritiaDBManager.MILEAGE).trim();//index 7- mileage
					fillingDetails[i][8] = dataJsonObject.getString(NorritiaDBManager.STATION_NAME).trim();//index 8- station_name
					fillingDetails[i][9] = dataJsonObject.getString(NorritiaDBManager.FILLING_COMMENT).trim();//index 9- remarks
					fillingDetails[i][10] = dataJsonObject.getString(NorritiaDBManager.INDENT_NO).trim();//index 10- indent_no
					fillingDetails[i][11] = getStringFromJSONObject(dataJsonObject,"driver_name");//index 11- driver_name
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return fillingDetails;
	}

	private String getStringFromJSONObject(JSONObject fillingForVehLastFilling, String key) {
		// Returns "-" when the key is absent or getString throws, so parsers built on it never
		// stop at a missing field. Example: {"first_name":"A"} read for first_name and last_name
		// gives "A -".
		if(fillingForVehLastFilling.has(key)) {
            try {
                return fillingForVehLastFilling.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
		return "-";
	}

	public void getLastOneFillingRecordForVehicleId(String vehicle_id, String station_id ){
		// Keyed by VEHICLE_SEQ ("vehicle_seq"). getLastOneFillingRecordForVehicleIdResp reduces
		// the reply to a single three-slot row.
		currentAction = "getLastOneFillingRecordForVehicleId";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("_action_code", "GET_VEHICLE_LAST_FILLING");
		map.put(VEHICLE_SEQ, vehicle_id);
		sendDataToServer(map);
	}

	private String[] getLastOneFillingRecordForVehicleIdResp(JSONObject fillingForVehLastFilling) {
		String [] lastFill =null;
		try {
			
			 JSONArray dataJsonArray = fillingForVehLastFilling.getJSONArray("data");
			 // The array is made before the loop and every row overwrites it, so the last entry in
			 // "data" wins. An empty "data" array returns three nulls rather than null, while a
			 // JSON error returns null. Slots: 0 km reading, 1 quantity, 2 fill time.
			 lastFill = new String[3];
								 
			 for(int i=0;i<dataJsonArray.length();i++){
				 JSONObject dataJsonObject = dataJsonArray.getJSONObject(i);
				 lastFill[0] = dataJsonObject.getString(FILLING_KM).trim();//last km reading
				 lastFill[1] = dataJsonObject.getString(FILLING_QTY).trim();//last fill qty
				 lastFill[2] = dataJsonObject.getString(FILLING_TIME).trim();//fill time
			 }
		} catch (JSONException e) {
			e.printStackTrace();
			lastFill = null;
		}
		return lastFill;
	}

	/**
	 * The reply is parsed by getVehicleForSchoolResp into vehicle, registration, driver and target
	 * mileage columns.
	 */
	public void getVehicleForSchool(String site_seq) {
		currentAction = "getVehicleForSchool";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("_action_code", "GET_SITE_VEHICLES");
		map.put("site_seq", site_seq);
		sendDataToServer(map);
	}

	/**This method return a list of all the vehicle for a particular school
	* @param vehicleListforSchool
	* @return vehicleDetail[][]
	* 0-vehicle_seq
	* 1-registration_number
	* 2-driver_id
	* 3-driver_name
	* 4-target_mileage
	*/
	private String[][] getVehicleForSchoolResp(JSONObject vehicleListforSchool) {
		// Returns a zero-length array for empty data. It returns null if any row lacks one of the
		// five keys, since vehicleList is set only after the whole loop succeeds.
		String[][] vehicleList= null;
		try {
			 JSONArray dataJsonArray = vehicleListforSchool.getJSONArray("data");
			 String[][] vehicles = new String[dataJsonArray.length()][5];
			 for(int i=0;i<dataJsonArray.length();i++){
				 JSONObject dataJsonObject = dataJsonArray.getJSONObject(i);
				 vehicles[i][0] = dataJsonObject.getString("vehicle_seq").trim();//index 0- vehicle_seq
				 vehicles[i][1] = dataJsonObject.getString("registration_number").trim();//index 1- vehicle_reg_num
				 vehicles[i][2] = dataJsonObject.getString("driver_id").trim();//index 2- driver_id
				 vehicles[i][3] = dataJsonObject.getString("driver_name").trim();//index 3- driver_name
				 vehicles[i][4] = dataJsonObject.getString("target_mileage").trim();//index 4- Target Milege
			 }
			 vehicleList = vehicles;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return vehicleList;
	}

	/**
	 * The stations come back with their current rate and rate seq, parsed by
	 * getAllFillingStationForTheUserResp.
	 */
	public void getAllFillingStationForTheUser(String emp_id_logedin) {
		currentAction = "getAllFillingStationForTheUser";
		HashMap<String, String> map = new HashMap<>();
		map.put("_action_code", "GET_STATIONS_FOR_EMP");
		map.put("emp_id", emp_id_logedin);
		sendDataToServer(map);
	}

	/**This methods will return all the filling stations mapped to a employee
	 * @param allFillingStationsForUser
	 * @return fillingStations [][]
	 * 0-station_seq,
	 * 1-station_id,
	 * 2-station_name,
	 * 3-rate,
	 * 4-rate_seq
	 */
	private String[][] getAllFillingStationForTheUserResp(JSONObject allFillingStationsForUser){
		String [][] fillingStations =null;
		try {
			 JSONArray dataArray = allFillingStationsForUser.getJSONArray("data");
			 // Returns null when the list is empty, and partial rows after a JSON error because
			 // the array exists before the loop. It uses the same five columns as
			 // getFillingStationDetailsResp.
			 if(dataArray.length() > 0){
			 fillingStations = new String[dataArray.length()][5];
						 
			 for(int i=0;i<dataArray.length();i++){
				 fillingStations [i][0] = dataArray.getJSONObject(i).getString(NorritiaDBManager.STATION_SEQ).trim();
				 fillingStations [i][1] = dataArray.getJSONObject(i).getString("station_id").trim();
				 fillingStations [i][2] = dataArray.getJSONObject(i).getString("station_name").trim();
				 fillingStations [i][3] = dataArray.getJSONObject(i).getString(NorritiaDBManager.FUEL_RATE).trim();
				 fillingStations [i][4] = dataArray.getJSONObject(i).getString(NorritiaDBManager.RATE_SEQ).trim();
			 }}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return fillingStations;
	}

	public void getFillingStationDetails(String site_seq) {
		currentAction = "getFillingStationDetails";
		HashMap<String, String> map = new HashMap<>();
		map.put("_action_code", "GET_SITE_FILLING_STATIONS");
		map.put("site_seq", site_seq);
		sendDataToServer(map);
	}

	private String[][] getFillingStationDetailsResp(JSONObject fillingStationForSchool) {
		// Same five columns as getAllFillingStationForTheUserResp, but it returns a zero-length
		// array for empty data and null on any error.
		String [][] fillingStations =null;
		try {
			 JSONArray dataArray = fillingStationForSchool.getJSONArray("data");
			 String [][] stations = new String[dataArray.length()][5];
						 
			 for(int i=0;i<dataArray.length();i++){
				 stations [i][0] = dataArray.getJSONObject(i).getString(NorritiaDBManager.STATION_SEQ).trim();
				 stations [i][1] = dataArray.getJSONObject(i).getString("station_id").trim();
				 stations [i][2] = dataArray.getJSONObject(i).getString("station_name").trim();
				 stations [i][3] = dataArray.getJSONObject(i).getString(NorritiaDBManager.FUEL_RATE).trim();
				 stations [i][4] = dataArray.getJSONObject(i).getString(NorritiaDBManager.RATE_SEQ).trim();
			 }
			 fillingStations = stations;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return fillingStations;
	}



	public String[][] getAllQuestions(){
		String [][] questionList = null;

		// Reads the list cached by updateChecklistQuestions instead of calling the service. It
		// returns null when that list is missing or empty. Columns: question_seq, question_text
		// and question_type.
		ArrayList<CheckListQuestionsObj> listCheckListQueObj = AppDataStructure.getTheInstance().getCheckListQuesList();

		if(listCheckListQueObj !=null && listCheckListQueObj.size()>0) {
			questionList = new String[listCheckListQueObj.size()][3];
			for(int i=0;i<listCheckListQueObj.size();i++){
				questionList [i][0] = listCheckListQueObj.get(i).getQuestion_seq();
				questionList [i][1] = listCheckListQueObj.get(i).getQuestion_text();
				questionList [i][2] = listCheckListQueObj.get(i).getQuestion_type();
			}
		}
		return questionList;
	}
	
	
	public void saveChecklist(String question_seq,String vehicle_seq,String response_value,String comments,String response_action,String response_spare,String response_date){
		
		// Only queues the answer; nothing is sent until saveChecklistToServer, which reads
		// positions 0 to 5, so the element order here is part of that contract. Calling this twice
		// for one question queues two entries.
		String[] checkListVeh = {question_seq,vehicle_seq,response_value,comments,response_action,response_spare,response_date};
		checkListVehicle.add(checkListVeh);
	}

	public void getTodaysCheckListForVehicle(String vehicle_seq) {
		// The reply reaches the listener as the raw JSONObject; it is not parsed here.
		currentAction = "getTodaysCheckListForVehicle";
		serviceInputs = new HashMap<>();
		serviceInputs.put("vehicle_seq", vehicle_seq);
		serviceInputs.put("_action_code", "GET_VEH_CHECKLIST");
		sendDataToServer(serviceInputs);
	}

	/**
	 * GET_VEH_CHECKLIST_STATUS returns per-vehicle submit status, parsed by
	 * getAllVehicleForSchoolResp into eight columns.
	 */
	public void getAllVehicleForSchool(String site_seq) {
		currentAction = "getAllVehicleForSchool";
		serviceInputs = new HashMap<>();
		serviceInputs.put("site_seq", site_seq);
		serviceInputs.put("_action_code", "GET_VEH_CHECKLIST_STATUS");
		sendDataToServer(serviceInputs);
	}


	private String[][] getAllVehicleForSchoolResp(JSONObject allVehicleForSchool) {
		String [][] vehicleDetails = null;
		try {
			 JSONArray dataArray = allVehicleForSchool.getJSONArray("data");
			 if(dataArray.length() > 0) {
			 // Columns: 0 vehicle_seq, 1 registration_number, 2 submit_status, 3 last_update, 4
			 // driver_id, 5 driver_name, 6 lcc_id, 7 lcc_name. Returns null on empty data and
			 // partial rows after a JSON error.
			 vehicleDetails = new String[dataArray.length()][8];
						 
			 for(int i=0;i<dataArray.length();i++){
				 vehicleDetails [i][0] = dataArray.getJSONObject(i).getString("vehicle_seq").trim();
				 vehicleDetails [i][1] = dataArray.getJSONObject(i).getString("registration_number").trim();
				 vehicleDetails [i][2] = dataArray.getJSONObject(i).getString("submit_status").trim();
				 vehicleDetails [i][3] = dataArray.getJSONObject(i).getString("last_update").trim();
				 vehicleDetails [i][4] = dataArray.getJSONObject(i).getString(DRIVER_ID).trim();
				 vehicleDetails [i][5] = dataArray.getJSONObject(i).getString("driver_name").trim();
				 vehicleDetails [i][6] = dataArray.getJSONObject(i).getString("lcc_id").trim();
				 vehicleDetails [i][7] = dataArray.getJSONObject(i).getString("lcc_name").trim();
			 } }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return vehicleDetails;
	}

	public String[][] getRespReason(){
		String [][] respReason = null;

		ArrayList<ChecklistResponseReasonObj> listChecklistResponseReasonObj = AppDataStructure.getTheInstance().getChecklistResponseReasonList();

		if(listChecklistResponseReasonObj !=null && listChecklistResponseReasonObj.size()>0){
		  // Rows have three columns, but only code and text are filled, so column 2 stays null.
		  // Returns null when the list cached by updateResponseReasons is absent or empty.
		  respReason = new String[listChecklistResponseReasonObj.size()][3];

			for(int i=0;i<listChecklistResponseReasonObj.size();i++){
				respReason [i][0] = listChecklistResponseReasonObj.get(i).getReason_code();
				respReason [i][1] = listChecklistResponseReasonObj.get(i).getReason_text();
			}
		}
		return respReason;
	}

	public String[][] getReasons(){
		String [][] reasons= null;

		ArrayList<AbsentReasonObj> listAbsentReasonObj = AppDataStructure.getTheInstance().getAbsentReasonList();

		// Returns two columns, reason code and text, from the list cached by updateAbsentReason.
		// Returns null when that list is empty.
		if(listAbsentReasonObj.size() >0) {
			reasons = new String[listAbsentReasonObj.size()][2];
			for (int i = 0; i < listAbsentReasonObj.size(); i++) {
				reasons[i][0] = listAbsentReasonObj.get(i).getReason_code();
				reasons[i][1] = listAbsentReasonObj.get(i).getReason_text();
			}
		}

		return reasons;
	}

	/**
	 * Counts cached holidays whose school_seq and date_holiday both equal the arguments exactly,
	 * so any nonzero result means a holiday. The date text must use the same format as the cached
	 * entries. Example: two entries for site "7" on the same date return 2.
	 */
	public int checkHoliday(String site_seq, String currentDate) {
		int total_holidays=0;

		ArrayList<HolidaysListObj> listHolidaysListObj = AppDataStructure.getTheInstance().getHolidaysListObjs();

		for (HolidaysListObj holidaysListObj : listHolidaysListObj) {
			if(holidaysListObj.getSchool_seq().equals(site_seq)){
				if(holidaysListObj.getDate_holiday().equals(currentDate)){
					++total_holidays;
				}
			}
		}
		return total_holidays;
	}

	/**
	 * All four employee-attendance methods send the same GET_EMPLOYEE_ATTENDANCE request, and
	 * currentAction alone decides the post-processing in onDismiss. This one, Corp and Previous
	 * are sorted by name and then grouped by designation; Temp receives the parsed rows unsorted.
	 */
	public void getEmployeesForAttendance(String site_seq, String currentDate) {
		currentAction = "getEmployeesForAttendance";
		serviceInputs = new HashMap<>();
		serviceInputs.put("site_seq", site_seq);
		serviceInputs.put("date", currentDate);
		serviceInputs.put("_action_code", "GET_EMPLOYEE_ATTENDANCE");
		sendDataToServer(serviceInputs);
	}

	/**
	 * Handled in onDismiss exactly like getEmployeesForAttendance; only the action name the
	 * listener receives differs.
	 */
	public void getEmployeesPreviousAttendance(String site_seq, String currentDate) {
		currentAction = "getEmployeesPreviousAttendance";
		serviceInputs = new HashMap<>();
		serviceInputs.put("site_seq", site_seq);
		serviceInputs.put("date", currentDate);
		serviceInputs.put("_action_code", "GET_EMPLOYEE_ATTENDANCE");
		sendDataToServer(serviceInputs);
	}
	public void getEmployeesForAttendanceCorp(String site_seq, String currentDate) {
		currentAction = "getEmployeesForAttendanceCorp";
		serviceInputs = new HashMap<>();
		serviceInputs.put("site_seq", site_seq);
		serviceInputs.put("date", currentDate);
		serviceInputs.put("_action_code", "GET_EMPLOYEE_ATTENDANCE");
		sendDataToServer(serviceInputs);
	}

	/**
	 * Its reply skips the sorting and grouping in onDismiss and goes straight from
	 * getEmployeesForAttendanceResp to the listener.
	 */
	public void getEmployeesForAttendanceTemp(String site_seq, String currentDate) {
		currentAction = "getEmployeesForAttendanceTemp";
		serviceInputs = new HashMap<>();
		serviceInputs.put("site_seq", site_seq);
		serviceInputs.put("date", currentDate);
		serviceInputs.put("_action_code", "GET_EMPLOYEE_ATTENDANCE");
		sendDataToServer(serviceInputs);
	}

	/**This methods parses the employees whose attendance is to be taken
	 * @param allEmployees
	 * 0-employee_id
	 * 1-employee_name 
	 * 2-designation
	 * 3-vehicle_seq
	 * 4-registration_number
	 * 5-emp_doj
	 * 6-attendance_status
	 * 7-comment
	 * 8-substitute_name
	 * 9-resignation Type
	 * 10-resignation Remark
	 * 11-leave type
	 * 12-submit_status
	 * 13-employee_id_org
	 * 14-replace_status
	 */
	private String[][] getEmployeesForAttendanceResp(JSONObject allEmployees) {
		String[][] employees = null;
		try {
			 JSONArray dataArray = allEmployees.getJSONArray("data");
			 if(dataArray.length() > 0){
			 // Each row has the fifteen columns listed above. Returns null on an empty "data"
			 // array; rows after a JSON error stay null because the array is created first.
			 employees = new String[dataArray.length()][15];
						 
			 for(int i=0;i<dataArray.length();i++){
				 JSONObject jsonObject = dataArray.getJSONObject(i);
				 employees [i][0] = jsonObject.getString("employee_id").trim();//0-employee id
				 employees [i][1] = jsonObject.getString("first_name").trim()+" "+jsonObject.getString("last_name").trim();//1-employee_name
				 employees [i][2] = jsonObject.getString("designation").trim();//2-designation
				 employees [i][3] = jsonObject.getString("vehicle_seq").trim();//3-vehicle_seq
				 // A registration of "-" becomes null in column 4.
				 if(jsonObject.getString("registration_number").trim().equals("-")){
					 employees [i][4] = null;
				 }else{
					 employees [i][4] = jsonObject.getString("registration_number").trim();//4-vehicle_reg_num
				 }
				employees [i][5] = jsonObject.getString(EMPLOYEE_DOJ).trim().trim();//5-doj
				 // The row was just allocated, so column 6 is still null when the last branch
				 // runs. As a result, every status other than PRESENT ends up as "A".
				 if(jsonObject. getString(ATTENDANCE_STATUS).trim().equals("PRESENT")){
					 employees [i][6] = "P";//6
				 }else if(jsonObject.getString(ATTENDANCE_STATUS).trim().equals("ABSENT")){
					 employees [i][6] = "A";//6
				 }else{
					 if(employees [i][6] == null)
						 employees [i][6] = "A";//6
					 else
						 employees [i][6] = jsonObject.getString(ATTENDANCE_STATUS).trim();
				 }
				 employees [i][7] = jsonObject.getString("comment").trim();//7
				 employees [i][8] = jsonObject.getString("substitute_name").trim();//8
				 employees [i][9] = jsonObject.getString(RESIG_TYPE).trim();//9-
				 employees [i][10] = jsonObject.getString("resignation_remark").trim();//10-
				 // Column 11 comes from the reply. ABSENT with both resignation type and remark
				 // non-empty gives the resigned string resource; ABSENT with both empty gives the
				 // on-leave resource; anything else gives "". Example: ABSENT with a type but no
				 // remark yields "".
				 if(jsonObject. getString(ATTENDANCE_STATUS).trim().equals("ABSENT") &&
						 (!jsonObject.getString(RESIG_TYPE).trim().equals("") &&
						 (!jsonObject.getString("resignation_remark").trim().equals("")))){
					 employees [i][11] = context.getString(R.string.resigned_param_id);
				 }else if(jsonObject. getString(ATTENDANCE_STATUS).trim().equals("ABSENT") &&
						 (jsonObject.getString(RESIG_TYPE).trim().equals("") &&
								 (jsonObject.getString("resignation_remark").trim().equals("")))){
					 employees [i][11] = context.getString(R.string.leave_type_onleave);
				 }
				 else{
					 employees [i][11] = "";
				 }

				 employees [i][12] = jsonObject.getString("submit_status").trim();//12-submit_status
				employees [i][13] = jsonObject.getString("employee_id_org").trim();//13-employee_id_org
				employees [i][14] = jsonObject.getString("replace_status").trim();//14-replace_status
			 }}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return employees;
	}


	/**
	 * The store variant sends only a date, with no site. This action and Previous are sorted by
	 * name in onDismiss but not grouped, while Temp is returned unsorted.
	 */
	public void getStoreEmployeesForAttendance( String currentDate) {
		currentAction = "getStoreEmployeesForAttendance";
		serviceInputs = new HashMap<>();
		serviceInputs.put("date", currentDate);
		serviceInputs.put("_action_code", "GET_EMPLOYEE_ATTENDANCE_STORES");
		sendDataToServer(serviceInputs);
	}

	public void getStoreEmployeesPreviousAttendance( String currentDate) {
		currentAction = "getStoreEmployeesPreviousAttendance";
		serviceInputs = new HashMap<>();
		serviceInputs.put("date", currentDate);
		serviceInputs.put("_action_code", "GET_EMPLOYEE_ATTENDANCE_STORES");
		sendDataToServer(serviceInputs);
	}

	public void getStoreEmployeesForAttendanceTemp( String currentDate) {
		currentAction = "getStoreEmployeesForAttendanceTemp";
		serviceInputs = new HashMap<>();
		serviceInputs.put("date", currentDate);
		serviceInputs.put("_action_code", "GET_EMPLOYEE_ATTENDANCE_STORES");
		sendDataToServer(serviceInputs);
	}

	/**This methods parses the store employees whose attendance is to be taken
	 * @param allEmployees
	 * 0 - employee_id
	 * 1- employee_name 
	 * 2- designation
	 * 3 to 5 - empty
	 * 6- attendance_status
	 * 7- comment
	 * 8 to 11 - empty
	 * 12- submit_status
	 * 13- employee_id_org
	 * 14- empty
	 */
	private String[][] getStoreEmployeesForAttendanceResp(JSONObject allEmployees) {
		String[][] employees = null;
		try {
			 JSONArray dataArray = allEmployees.getJSONArray("data");
			 if(dataArray.length() > 0){
			 // Rows keep the fifteen-column shape of getEmployeesForAttendanceResp. The vehicle,
			 // resignation, leave and replacement columns are set to "", so code indexing that
			 // shape finds strings rather than null.
			 employees = new String[dataArray.length()][15];
						 
			 for(int i=0;i<dataArray.length();i++){
				 JSONObject jsonObject = dataArray.getJSONObject(i);
				 employees [i][0] = jsonObject.getString("employee_id").trim();//0-employee id
				 employees [i][1] = jsonObject.getString("first_name").trim()+" "+jsonObject.getString("last_name").trim();//1-employee_name
				 employees [i][2] = jsonObject.getString("designation").trim();//2-designation
				 employees [i][3] = "";
				employees [i][4] = "";
				employees [i][5] = "";
				 // The status rule matches the vehicle version: column 6 is still null at this
				 // point, so only PRESENT maps to "P" and everything else becomes "A".
				 if(jsonObject. getString(ATTENDANCE_STATUS).trim().equals("PRESENT")){
					 employees [i][6] = "P";//6
				 }else if(jsonObject.getString(ATTENDANCE_STATUS).trim().equals("ABSENT")){
					 employees [i][6] = "A";//6
				 }else{
					 if(employees [i][6] == null)
						 employees [i][6] = "A";//6
					 else
						 employees [i][6] = jsonObject.getString(ATTENDANCE_STATUS).trim();
				 }
					employees [i][7] = jsonObject.getString("comment").trim();//7
					employees [i][8] = "";
					employees [i][9] = "";
					employees [i][10] = "";
					employees [i][11] = "";
					employees [i][12] = jsonObject.getString("submit_status").trim();//12-submit_status
					employees [i][13] = jsonObject.getString("employee_id_org").trim();//13-employee_id_org
					employees [i][14] = "";
			 }}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return employees;
	}



	public void saveStoreAttendance(ArrayList<EmployeeData> attendanceList , String attDate, String site_seq) {
		// Each EmployeeData becomes one object with employee_id, status, reason and date. The
		// batch is wrapped with the logged-in emp_id and sent as json_data. An empty list sends
		// nothing, so neither handleResponse nor handleError is called.
		currentAction = "saveStoreAttendance";
		try {
			
		JSONArray dataJsonArray = new JSONArray(); 
		for (int i = 0; i < attendanceList.size(); i++) {
			JSONObject dataJsonObject = new JSONObject();
			EmployeeData empData = attendanceList.get(i);

			dataJsonObject.put(NorritiaDBManager.EMPLOYEE_ID, empData.getEmployeeSeq());
			dataJsonObject.put(NorritiaDBManager.ATTENDANCE_STATUS, empData.getAttendance());
			dataJsonObject.put(NorritiaDBManager.ATTENDANCE_REASON, empData.getReason());
			dataJsonObject.put("date", attDate);

			dataJsonArray.put(dataJsonObject);
		}
		if(dataJsonArray.length() !=0){
			JSONObject parentJsonObj = new JSONObject();
			parentJsonObj.put("emp_id", getProperty("emp_id_logedin"));
			parentJsonObj.put("attendance", dataJsonArray);

			serviceInputs = new HashMap<>();
			serviceInputs.put("_action_code", "SAVE_STORE_ATTENDANCE");
			serviceInputs.put("json_data", parentJsonObj.toString());
			sendDataToServer(serviceInputs);

		}
		
		 }catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	public void submitStoreAttendanceForToday(String[][] attendance, String attDate) {
		// Only column 0 of each row is read. The logged-in id travels as a separate "employee_id"
		// field outside json_data. Empty input sends nothing and produces no callback.
		currentAction = "submitStoreAttendanceForToday";
		JSONArray dataJsonArray = new JSONArray(); 
		try {
			for (int i = 0; i < attendance.length; i++) {
				JSONObject dataJsonObject = new JSONObject();

				dataJsonObject.put(NorritiaDBManager.EMPLOYEE_ID, attendance[i][0]);
				dataJsonObject.put("date", attDate);
				
				dataJsonArray.put(dataJsonObject);
			}
			if(dataJsonArray.length() !=0){
				JSONObject parentJsonObj = new JSONObject();
				parentJsonObj.put("attendance", dataJsonArray);
				HashMap<String, String> map = new HashMap<>();
				map.put("_action_code", "SUBMIT_STORE_ATTENDANCE");
				map.put("json_data", parentJsonObj.toString());
				map.put("employee_id", getProperty("emp_id_logedin"));
				sendDataToServer(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	
	public void updateAttendance2(ArrayList<EmployeeData> attendanceList , String attDate, String site_seq, String userRole) {
		// Sends the same payload and action code as saveAttendanceToServer, but builds it from
		// EmployeeData instead of string rows, with attendance_seq fixed at "-1". onDismiss hands
		// back the raw reply.
		currentAction = "updateAttendance2";
		try {
			
		JSONArray dataJsonArray = new JSONArray(); 
		for (int i = 0; i < attendanceList.size(); i++) {
			JSONObject dataJsonObject = new JSONObject();
			EmployeeData empData = attendanceList.get(i);

			dataJsonObject.put(NorritiaDBManager.ATTENDANCE_SEQ, "-1");
			dataJsonObject.put(NorritiaDBManager.EMPLOYEE_ID, empData.getEmployeeSeq());
			dataJsonObject.put(NorritiaDBManager.ATTENDANCE_STATUS, empData.getAttendance());
			dataJsonObject.put(ATTENDANCE_SUBSTITUTE, empData.getSubstituteName());
			dataJsonObject.put(NorritiaDBManager.ATTENDANCE_REASON, empData.getReason());
			dataJsonObject.put("date", attDate);

			dataJsonArray.put(dataJsonObject);
		}
		if(dataJsonArray.length() !=0){
			JSONObject parentJsonObj = new JSONObject();
			parentJsonObj.put("emp_id", getProperty("emp_id_logedin"));
			parentJsonObj.put("attendance", dataJsonArray);

			serviceInputs = new HashMap<>();
			serviceInputs.put("_action_code", "SAVE_VEHICLE_ATTENDANCE");
			serviceInputs.put("json_data", parentJsonObj.toString());
			sendDataToServer(serviceInputs);

		}
		
		 }catch (JSONException e) {
			e.printStackTrace();
		}
		
	}



	
	public void insert_employeeRotationData(ArrayList<RotationData> rotationData ,String school_id , String attd_id){
		// Bypasses sendDataToServer. currentAction is cleared, and one thread per rotation posts
		// directly with no dialog, network check or callback; the replies are discarded.
		currentAction = null;
		
		for(int i=0;i<rotationData.size();i++){
			RotationData dataAdp = rotationData.get(i);
			final String from_veh = dataAdp.getFromVehicleSeq();
			final String from_emp_id = dataAdp.getFromEmployeeId();
			final String to_veh = dataAdp.getToVehicleSeq();
			final String to_emp_id = dataAdp.getToEmployeeId();
			
			
			final HashMap<String,String> dataMap = new HashMap<>();
			dataMap.put("_action_code", "SAVE_EMP_ROTATION");
			dataMap.put("from_vehicle_seq",from_veh);
			dataMap.put("from_emp_id",from_emp_id);
			dataMap.put("to_vehicle_seq",to_veh);
			dataMap.put("to_emp_id",to_emp_id);
			dataMap.put(SCHOOL_SEQ,school_id);
			dataMap.put("updated_by",getProperty("emp_id_logedin"));
			dataMap.put("date",attd_id);
			// Example: three RotationData entries start three independent threads, whose posts may
			// reach the service in any order.
			Thread t = new Thread(){
				public void run(){
				     NorritiaServerConnector.postData(dataMap, context);
				}
					
			};
			t.start();
		}
	}

	
	public void getRotationData(String date , String site_id){
		// The rotation list is read by school seq and date; getRotationDataResp parses it into
		// eleven columns.
		currentAction = "getRotationData";
		HashMap<String,String> dataMap = new HashMap<>();
		dataMap.put("_action_code", "GET_EMP_ROTATION");
		dataMap.put(NorritiaDBManager.SCHOOL_SEQ,site_id);
		dataMap.put(NorritiaDBManager.ROTATION_DATE,date);
		sendDataToServer(dataMap);
	}

	private String[][] getRotationDataResp(JSONObject rotationData) {
		String[][] employees = null;
		try {
			 JSONArray dataArray = rotationData.getJSONArray("data");
			 if(dataArray.length() > 0){
			 // Columns: from/to vehicle seq (0, 1), from/to employee id (2, 3), names (4, 5),
			 // registrations (6, 7), from employee type (8), and from/to org ids (9, 10). Returns
			 // null on empty data; any exception leaves later rows null.
			 employees = new String[dataArray.length()][11];
						 
			 for(int i=0;i<dataArray.length();i++){
				 JSONObject jsonObject = dataArray.getJSONObject(i);
				 employees [i][0] = jsonObject.getString("from_vehicle_seq").trim();
				 employees [i][1] = jsonObject.getString("to_vehicle_seq").trim();
				 employees [i][2] = jsonObject.getString("from_emp_id").trim();
				 employees [i][3] = jsonObject.getString("to_emp_id").trim();
				 employees [i][4] = jsonObject.getString("from_emp_name").trim();
				 employees [i][5] = jsonObject.getString("to_emp_name").trim();
				 employees [i][6] = jsonObject.getString("from_regn_no").trim();
				 employees [i][7] = jsonObject.getString("to_regn_no").trim();
				 employees [i][8] = jsonObject.getString("from_emp_type").trim();
				 employees [i][9] = jsonObject.getString("from_employee_id_org").trim();//from_emp_id org
				 employees [i][10] = jsonObject.getString("to_employee_id_org").trim();//to_emp_id org
				 }}
			 
			 }catch (Exception e) {
				e.printStackTrace();
			}
			
			return employees;
		
		
	}


	/**
	 * This methods is used to store the list of checklist questions from the server response
	 * @param checkListQuestions
	 */
	public void updateChecklistQuestions(JSONArray checkListQuestions,JSONArray vehCheckListDataArr){
		// The cache is replaced only after every question parses, so a JSON error leaves the
		// previous list in AppDataStructure.
		try {
			ArrayList<CheckListQuestionsObj> listCheckListQueObj = new ArrayList<>();
			for(int i=0;i<checkListQuestions.length();i++){
				JSONObject jsonObject = checkListQuestions.getJSONObject(i);
				CheckListQuestionsObj cheObj = new CheckListQuestionsObj();
				cheObj.setQuestion_seq(jsonObject.getString(QUESTION_SEQ));
				cheObj.setQuestion_text(jsonObject.getString(QUESTION_TEXT));
				cheObj.setQuestion_type(jsonObject.getString(QUESTION_TYPE));
				listCheckListQueObj.add(cheObj);
			}
			
			AppDataStructure.getTheInstance().setCheckListQuesList(listCheckListQueObj);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	

	/**
	 * This method is used to store the holidays list from the server response
	 * @param holidays
	 */
	public void updateHoliday(JSONArray holidays) {
		// Feeds checkHoliday. date_holiday is stored exactly as sent, so checkHoliday's string
		// match depends on that format. On a JSON error the old list stays.
		ArrayList<HolidaysListObj> listHolidaysListObj = new ArrayList<>();
		try {
			for (int i = 0; i < holidays.length(); i++) {
				JSONObject jsonObject = holidays.getJSONObject(i);
				HolidaysListObj holidayObj = new HolidaysListObj();
				holidayObj.setHoliday_seq(jsonObject.getString(HOLIDAY_SEQ));
				holidayObj.setSchool_seq(jsonObject.getString(SCHOOL_SEQ));
				holidayObj.setDate_holiday(jsonObject.getString("date_holiday"));
				listHolidaysListObj.add(holidayObj);
			}
			AppDataStructure.getTheInstance().setHolidaysListObjs(listHolidaysListObj);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * This method is used to store the absent reasons list
	 * @param absent_reasons
	 */
	public void updateAbsentReason(JSONArray absent_reasons) {
		// Feeds getReasons. The list is built fully before it is stored, so one bad entry keeps
		// the earlier cache.
		ArrayList<AbsentReasonObj> listAbsentReasonObj = new ArrayList<>();
		try {
			for (int i = 0; i < absent_reasons.length(); i++) {
				JSONObject jsonObject = absent_reasons.getJSONObject(i);
				AbsentReasonObj absObj = new AbsentReasonObj();
				absObj.setReason_seq(jsonObject.getString(REASON_SEQ));
				absObj.setReason_code(jsonObject.getString(REASON_CODE));
				absObj.setReason_text(jsonObject.getString(REASON_TEXT));
				listAbsentReasonObj.add(absObj);
			}
			AppDataStructure.getTheInstance().setAbsentReasonList(listAbsentReasonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	
	/**
	 * This methods is used to store all the response reasons to be shown in the responses
	 * @param response_reasons
	 */
	public void updateResponseReasons(JSONArray response_reasons){
		// Feeds getRespReason and reads the same three keys as updateAbsentReason; a parse error
		// keeps the earlier cache.
		ArrayList<ChecklistResponseReasonObj> listChecklistResponseReasonObj = new ArrayList<>();
		try {
			for (int i = 0; i < response_reasons.length(); i++) {
				JSONObject jsonObject = response_reasons.getJSONObject(i);
				ChecklistResponseReasonObj resObj = new ChecklistResponseReasonObj();
				resObj.setReason_seq(jsonObject.getString(REASON_SEQ));
				resObj.setReason_code(jsonObject.getString(REASON_CODE));
				resObj.setReason_text(jsonObject.getString(REASON_TEXT));
				listChecklistResponseReasonObj.add(resObj);
			}
			
			AppDataStructure.getTheInstance().setChecklistResponseReasonList(listChecklistResponseReasonObj);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * This methods is used to store the resignation reasons
	 * @param resignationReason
	 */
	public void updateResignationReasons(JSONArray resignationReason){
		// Stores param_name and param_id pairs for the resignation choices. On a JSON error
		// nothing is stored.
		ArrayList<ResignationReasonObj> listResignationReasonObj = new ArrayList<>();

		try {
			for(int i=0;i<resignationReason.length();i++){
				JSONObject jsonObject = resignationReason.getJSONObject(i);
				ResignationReasonObj resignationObj = new ResignationReasonObj();
				resignationObj.setReason_param_name(jsonObject.getString("param_name"));
				resignationObj.setReason_param_id(jsonObject.getString("param_id"));
				listResignationReasonObj.add(resignationObj);
			}
			AppDataStructure.getTheInstance().setResignationReasonObjArrayList(listResignationReasonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	

	public void sendFillingDetailsToServer(String vehicle_seq, String filling_time,String filled_by, String fuelRateCode, float kmReading, float fillingQty,String stationSeq, float mileage, String remark,String indentNo) {
		// The name set here, not this method's name, is what onDismiss matches, and it answers
		// with the string "SUCCESS".
		currentAction = "setFillingDetails";
		
		JSONArray dataJsonArray = new JSONArray(); 
		JSONObject dataJsonObject = new JSONObject();
		
		// JSONObject.put throws for a NaN or infinite float, such as a mileage computed as 0/0.
		// The object then never reaches the array, the length check below fails and nothing is
		// sent, with no callback.
		try {
			dataJsonObject.put(FILLING_SEQ,"-1");
			dataJsonObject.put(VEHICLE_SEQ,vehicle_seq);
			dataJsonObject.put(FILLING_TIME,filling_time);
			dataJsonObject.put(FILLED_BY, filled_by);
			dataJsonObject.put(FILLING_RATE,fuelRateCode);
			dataJsonObject.put(FILLING_KM,kmReading);
			dataJsonObject.put(FILLING_QTY,fillingQty);
			dataJsonObject.put(MILEAGE,mileage);
			dataJsonObject.put(STATION_SEQ,stationSeq);
			dataJsonObject.put(FILLING_COMMENT,remark);
			dataJsonObject.put(INDENT_NO,indentNo);
			dataJsonArray.put(dataJsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (dataJsonArray.length() != 0) {
			serviceInputs = new HashMap<>();
			serviceInputs.put("_action_code", "SAVE_FILLING_DATA");
			// Unlike the attendance and checklist payloads, json_data here is a bare one-element
			// array with no wrapper object.
			serviceInputs.put("json_data", dataJsonArray.toString());
			sendDataToServer(serviceInputs);
		}
	}
	
	
	public void saveChecklistToServer(String vehicle_seq, String action) {
		// The caller's action string becomes currentAction, and onDismiss handles only
		// "saveChecklistToServer" and "saveSubmitChecklistToServer" on this path. The submit form
		// also records the vehicle for the follow-up SUBMIT_CHECKLIST post in sendDataToServer.
		currentAction = action;
		if (currentAction.equals("saveSubmitChecklistToServer"))
			strVehicleSeqSubmitChecklist = vehicle_seq;

		try {

			JSONArray dataJsonArray = new JSONArray();
			for (int i = 0; i < checkListVehicle.size(); i++) {
				JSONObject dataJsonObject = new JSONObject();
				String[] cheVeh = checkListVehicle.get(i);
				// response_seq is "-1" on every entry. Each entry carries its own vehicle_seq from
				// the queue, while the wrapper object carries the argument.
				dataJsonObject.put(RESPONSE_SEQ, "-1");
				dataJsonObject.put(QUESTION_SEQ, cheVeh[0]);
				dataJsonObject.put("vehicle_seq", cheVeh[1]);
				dataJsonObject.put(RESPONSE_VALUE, cheVeh[2]);
				dataJsonObject.put(RESPONSE_COMMENTS, cheVeh[3]);
				dataJsonObject.put(RESPONSE_ACTION, cheVeh[4]);
				dataJsonObject.put(RESPONSE_SPARE, cheVeh[5]);
				dataJsonArray.put(dataJsonObject);
			}
			// An empty queue reports "some_error" at once, before any dialog, and always under the
			// name "saveChecklistToServer", even for the submit action.
			if (dataJsonArray.length() != 0) {
				JSONObject parentJsonObj = new JSONObject();
				parentJsonObj.put("vehicle_seq", vehicle_seq);
				parentJsonObj.put("emp_id", getProperty("emp_id_logedin"));
				parentJsonObj.put("checklist", dataJsonArray);
				serviceInputs = new HashMap<>();
				serviceInputs.put("_action_code", "SAVE_CHECKLIST_RESPONSE");
				serviceInputs.put("json_data", parentJsonObj.toString());
				sendDataToServer(serviceInputs);
			} else {
				((NorritiaSynchListener) context).handleError("some_error", "saveChecklistToServer");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	public void saveAttendanceToServer(String[][] attendance , String site_seq, String attDate) {
		// Turns string rows into EmployeeData and then into JSON; only employee id, status,
		// substitute, reason and date reach the request. Any exception, such as a null status
		// cell, is caught and nothing is sent.
		currentAction = "saveAttendanceToServer";
		try {
		ArrayList<EmployeeData> attendanceList = new ArrayList<>();
		 for(int i=0;i<attendance.length;i++){
			 EmployeeData empData = new EmployeeData();
			 empData.setEmployeeSeq(attendance[i][0]);
			 empData.setEmployeeName(attendance[i][1]);
			 empData.setSchoolSeq(site_seq);
			 empData.setEmployeeType(attendance [i][2]);
			 empData.setVehicleSeq(attendance[i][3]);
			 empData.setEmployeeDoj(attendance[i][5]);
			 // Example: a row with column 6 set to "" is sent as "A", while "P" is sent as is.
			 if(attendance[i][6].equals("")){
				 empData.setAttendance("A");
			 }else{
			  empData.setAttendance(attendance[i][6]);
				 }
			 empData.setSubstituteName(attendance[i][8]);
			 empData.setReason(attendance[i][7]);
			 empData.setResignationType(attendance[i][9]);
			 empData.setResignationRemark(attendance[i][10]);
				empData.setLeaveType(attendance[i][11]);
			 attendanceList.add(empData);
		 }
			
		
		JSONArray dataJsonArray = new JSONArray(); 
		for (int i = 0; i < attendanceList.size(); i++) {
			JSONObject dataJsonObject = new JSONObject();
			EmployeeData empData = attendanceList.get(i);
			
			dataJsonObject.put(NorritiaDBManager.ATTENDANCE_SEQ, "-1");
			dataJsonObject.put(NorritiaDBManager.EMPLOYEE_ID, empData.getEmployeeSeq());
			dataJsonObject.put(NorritiaDBManager.ATTENDANCE_STATUS, empData.getAttendance());
			dataJsonObject.put(ATTENDANCE_SUBSTITUTE, empData.getSubstituteName());
			dataJsonObject.put(NorritiaDBManager.ATTENDANCE_REASON, empData.getReason());
			dataJsonObject.put("date", attDate);
			
			dataJsonArray.put(dataJsonObject);
		}
		if(dataJsonArray.length() !=0){
			JSONObject parentJsonObj = new JSONObject();
			parentJsonObj.put("emp_id", getProperty("emp_id_logedin"));
			parentJsonObj.put("attendance", dataJsonArray);

			serviceInputs = new HashMap<>();
			serviceInputs.put("_action_code", "SAVE_VEHICLE_ATTENDANCE");
			serviceInputs.put("json_data", parentJsonObj.toString());
			sendDataToServer(serviceInputs);

		}
		
		 }catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	
	public void  submitAttendanceForToday(String[][] attendance , String attDate) {
		// Only column 0 is read. This is the vehicle counterpart of submitStoreAttendanceForToday,
		// using SUBMIT_VEHICLE_ATTENDANCE.
		currentAction = "submitAttendanceForToday";
		JSONArray dataJsonArray = new JSONArray(); 
		try {
		for (int i = 0; i < attendance.length; i++) {
			JSONObject dataJsonObject = new JSONObject();
			
			dataJsonObject.put(NorritiaDBManager.EMPLOYEE_ID, attendance[i][0]);
			dataJsonObject.put("date", attDate);
			
			dataJsonArray.put(dataJsonObject);
		}
		if(dataJsonArray.length() !=0){
			JSONObject parentJsonObj = new JSONObject();
			parentJsonObj.put("attendance", dataJsonArray);
			HashMap<String, String> map = new HashMap<>();
			map.put("_action_code", "SUBMIT_VEHICLE_ATTENDANCE");
			map.put("json_data", parentJsonObj.toString());
			map.put("employee_id", getProperty("emp_id_logedin"));
			sendDataToServer(map);
		}
	}catch (JSONException e) {
		e.printStackTrace();
	}
}
	
	public void saveResignedEmp(String site_seq, String[][] resignedEmployees,String attDate){
		// Stores the list locally, not on the server, under site_seq + "_resigned_employee_" +
		// date. Fields are joined with "/" and each row ends with ","; for example, the row {E1,
		// T1, R1, late, E9} becomes "E1/T1/R1/late/E9,". A value containing "/" or "," reads back
		// as extra fields.
		StringBuilder employeesBuilder = new StringBuilder();
		for (int i = 0; i < resignedEmployees.length; i++) {
			employeesBuilder.append(resignedEmployees[i][0]+"/");
			employeesBuilder.append(resignedEmployees[i][1]+"/");
			employeesBuilder.append(resignedEmployees[i][2]+"/");
			employeesBuilder.append(resignedEmployees[i][3]+"/");
			employeesBuilder.append(resignedEmployees[i][4]);
			employeesBuilder.append(",");
		}

		SharedPreferences.Editor edit = preferences.edit();
		// commit() writes to disk before returning, so the entry is in place when this method
		// ends.
		edit.putString(site_seq+"_resigned_employee_"+attDate,String.valueOf(employeesBuilder)).commit();
	}
	
	public boolean checkIfResignationEmpExists(String site_seq,String attrDate){
		// Call this before getResignedEmployee, which splits the stored string without checking it
		// for null.
		return    preferences.contains(site_seq+"_resigned_employee_"+attrDate);
	}
	
	public String[][] getResignedEmployee(String site_seq,String attrDate){
		// split drops trailing empty strings, so the final "," adds no empty row. A row whose last
		// fields are empty, such as "E1/T1//", splits into two parts, and columns 2 to 4 fall back
		// to "-".
		String[] resEmpIDs = preferences.getString(site_seq+"_resigned_employee_"+attrDate, null).split(",");
		String[][] resignedEmpArr = new String[resEmpIDs.length][5];
		
		for(int i=0;i<resEmpIDs.length;i++){
			String[]empData = resEmpIDs[i].split("/");
			resignedEmpArr[i][0] = empData[0];
			resignedEmpArr[i][1] = empData[1];
			// Only columns 2 to 4 are guarded; an out-of-range read throws and is replaced by "-".
			try {
				resignedEmpArr[i][2] = empData[2];
			} catch (Exception e) {
				resignedEmpArr[i][2] = "-";
			}
			try {
				resignedEmpArr[i][3] = empData[3];
			} catch (Exception e) {
				resignedEmpArr[i][3] = "-";
			}
			try {
				resignedEmpArr[i][4] = empData[4];
			} catch (Exception e) {
				resignedEmpArr[i][4] = "-";
			}
		}
		
		return resignedEmpArr;
	}
	
	public void removeResignedEmployeeData(String site_seq,String attDate){
		// Uses the same key format as saveResignedEmp, so the site and date must match the values
		// the list was saved with.
		preferences.edit().remove(site_seq+"_resigned_employee_"+attDate).commit();
	}
	
	public void removeRotation(String from_emp_id, String to_emp_id){
		// The rotation is identified by its from/to employee pair, and the logged-in employee is
		// sent as "employee_id"; the raw reply goes to the listener.
		currentAction = "removeRotation";
		HashMap<String, String> map=new HashMap<>();
		map.put("_action_code", "DELETE_EMP_ROTATION");
		map.put("employee_id", getProperty("emp_id_logedin"));
		map.put("from_emp_id", from_emp_id);
		map.put("to_emp_id", to_emp_id);
		sendDataToServer(map);
	}	
	
	public void checkAndDeactivateEmployee(final String site_seq, final String approverId, String[][] resignedEmployees,
										   final String accessDate){
		
		// Posts one DEACTIVATE_EMP request per row, each on its own thread and outside
		// sendDataToServer, so there is no dialog or callback. Rows follow the layout written by
		// saveResignedEmp: id, type, reason, remark, replacement.
		try {
			for (int i = 0; i < resignedEmployees.length; i++) {
                final String employeeID = resignedEmployees[i][0];
                final String resignType = resignedEmployees[i][1];
                final String resignationReason = resignedEmployees[i][2];
                final String resignRemark = resignedEmployees[i][3];
				final String replace_employee = resignedEmployees[i][4];

                // The anonymous thread captures the final locals, so each thread posts its own
                // row's values. The removal below runs right after the threads start, without
                // waiting for their posts.
                Thread thread = new Thread(){
					public void run(){
						HashMap<String,String> dataMap = new HashMap<>();
						dataMap.put("_action_code", "DEACTIVATE_EMP");
						dataMap.put("emp_id",approverId);
						dataMap.put("deactive_type",resignType);
						dataMap.put("deactive_remark",resignRemark);
                        dataMap.put("emp_id_deact",employeeID);
						dataMap.put("emp_id_replace",replace_employee);
						dataMap.put("deactive_on",accessDate);
						dataMap.put("resign_reason",resignationReason);
                        NorritiaServerConnector.postData(dataMap, context);
					}
				};
                thread.start();
			}
			
			// The pending list is removed under accessDate, the date it was saved under.
			removeResignedEmployeeData(site_seq,accessDate);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	public void getAllListOfLeaves(String empId){
		// The argument is sent under "site_seq", and getAllListOfLeavesResp parses the reply.
		currentAction = "getAllListOfLeaves";
		HashMap<String, String> map=new HashMap<>();
		map.put("site_seq", empId);
		map.put("_action_code", "GET_EMP_LEAVE_APPLIED");
		sendDataToServer(map);
	}
	
	/**
	 * @param leaveJsonObject
	 * @return 2d array emp
	 * 0-emp_id
	 * 1-LEAVE_TYPE 
	 * 2-leave_from_date
	 * 3-leave_form_half
	 * 4-leave_to_date
	 * 5-leave_to_half
	 * 6-leave_approval_status
	 * 7-leave_app_date
	 * 8-reason
	 * 9-contact_num
	 * 10-vac_address
	 * 11-emp_name
	 * 12-emp_desig
	 * 13-approver_name
	 */
	private String[][] getAllListOfLeavesResp(JSONObject leaveJsonObject) {
		String [][] empLeaves = null;
		try {
			 JSONArray dataArray = leaveJsonObject.getJSONArray("data");
			 if(dataArray.length() > 0){
			 // Every field goes through getStringFromJSONObject, so missing keys show as "-" and a
			 // name with both parts missing becomes "- -". Returns null only when data is empty or
			 // parsing throws before the array exists.
			 empLeaves = new String[dataArray.length()][14];
						 
			 for(int i=0;i<dataArray.length();i++){
				 JSONObject jsonObject = dataArray.getJSONObject(i);
				 
				 
				 empLeaves [i][0] = getStringFromJSONObject(jsonObject,"employee_id");//0-emp id
				 empLeaves [i][1] = getStringFromJSONObject(jsonObject,NorritiaDBManager.LEAVE_TYPE);//1-leave_type
				 empLeaves [i][2] = getStringFromJSONObject(jsonObject,"leave_from");//2-leave_from_date
				 empLeaves [i][3] = getStringFromJSONObject(jsonObject,"leave_from_half");//3-leave_from_half
				 empLeaves [i][4] = getStringFromJSONObject(jsonObject,"leave_to");//4-leave_to_date
				 empLeaves [i][5] = getStringFromJSONObject(jsonObject,"leave_to_half");//5-leave_to_half
				 empLeaves [i][6] = getStringFromJSONObject(jsonObject,"approval_status");//6-leave_approval_status
				 empLeaves [i][7] = getStringFromJSONObject(jsonObject,"apply_on");//7-leave_app_date
				 empLeaves [i][8] = getStringFromJSONObject(jsonObject,"reason");//8-reason
				 empLeaves [i][9] = getStringFromJSONObject(jsonObject,"contact_num");//9-contact_num
				 empLeaves [i][10] = getStringFromJSONObject(jsonObject,"vacation_addr");//10-vac_address
				 empLeaves [i][11] = getStringFromJSONObject(jsonObject,"first_name")+" "+getStringFromJSONObject(jsonObject,"last_name");//11-emp_name
				 empLeaves [i][12] = getStringFromJSONObject(jsonObject,"designation");//12-emp_desig
				 empLeaves [i][13] = getStringFromJSONObject(jsonObject,"appr_first_name")+" "+getStringFromJSONObject(jsonObject,"appr_last_name");//13-approver Name
				 }}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return empLeaves;
	}

	public void submitNewLeaveRequest(String emp_id_leave,String leaveType,String leaveFrom,String leaveTo,String leaveFromHalf,String leaveToHalf,String reason,String contactNo,String vacAddress){
		// Every argument is sent as given, with cc_list fixed to "-". onDismiss hands back only
		// the ERROR_CODE text, which is "SUCCESS" on that path.
		currentAction = "submitNewLeaveRequest";
		HashMap<String, String> map=new HashMap<>();
		map.put("emp_id", emp_id_leave);
		map.put(NorritiaDBManager.LEAVE_TYPE, leaveType);
		map.put("leave_from",leaveFrom);
		map.put("leave_to",leaveTo);
		map.put("leave_from_half",leaveFromHalf);
		map.put("leave_to_half",leaveToHalf);
		map.put("reason",reason);
		map.put("contact_num",contactNo);
		map.put("address",vacAddress);
		map.put("cc_list","-");

		map.put("_action_code", "SAVE_LEAVE_REQUEST");
		sendDataToServer(map);
	}
	
	public void getEmployeeListForLeave(String empId){
		// GET_SITE_STAFF with the argument under "site_seq"; the reply becomes name and id rows
		// for the leave screen's employee choice.
		currentAction = "getEmployeeListForLeave";
		HashMap<String, String> map=new HashMap<>();
		map.put("site_seq", empId);
		map.put("_action_code", "GET_SITE_STAFF");
		sendDataToServer(map);
	}
	
	/**
	 * @param empListJsonObj
	 * @return listOfEmpForLeave[][]
	 * 0-emp_name
	 * 1-emp_id
	 * 2-employee_id_org
	 */
	
	private String[][] getEmployeeListForLeaveResp(JSONObject empListJsonObj){
		String[][] listOfEmpForLeave = null;
		try {
			
			JSONArray dataArray = empListJsonObj.getJSONArray("data");
			if(dataArray.length() > 0){
			// Three columns from the missing-tolerant lookups: full name, employee_id and
			// employee_id_org. Returns null when data is empty.
			listOfEmpForLeave = new String[dataArray.length()][3];
			for(int i=0;i<dataArray.length();i++){
				JSONObject jsonObject = dataArray.getJSONObject(i);
				listOfEmpForLeave[i][0] = getStringFromJSONObject(jsonObject,"first_name")+" "+getStringFromJSONObject(jsonObject,"last_name");
				listOfEmpForLeave[i][1] = getStringFromJSONObject(jsonObject,"employee_id");
				listOfEmpForLeave[i][2] = getStringFromJSONObject(jsonObject,"employee_id_org");
			 } 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listOfEmpForLeave;
	}
	
	public void getLeaveTypes(){
		// Takes no parameters. The reply is parsed by getLeaveTypesResp into type code and name
		// pairs.
		currentAction = "getLeaveTypes";
		HashMap<String, String> map=new HashMap<>();
		map.put("_action_code", "GET_LEAVE_TYPES");
		sendDataToServer(map);
	}
	
	/**
	 * @param leaveTypesJsonObj
	 * @return listOfLeaveTypes [][]
	 * 0-type
	 * 1-name
	 */
	private String[][] getLeaveTypesResp(JSONObject leaveTypesJsonObj) {
		String[][] listOfLeaveTypes = null;
		try {
		JSONArray dataJsonArray = leaveTypesJsonObj.getJSONArray("data");
		if(dataJsonArray.length() > 0){
		// Two columns, type and name, with "-" for any missing key; returns null when data is
		// empty.
		listOfLeaveTypes = new String[dataJsonArray.length()][2];
		for(int i=0;i<dataJsonArray.length();i++){
			JSONObject jsonObject = dataJsonArray.getJSONObject(i);
			listOfLeaveTypes [i][0] = getStringFromJSONObject(jsonObject,"type");
			listOfLeaveTypes [i][1] = getStringFromJSONObject(jsonObject,"name");
		}
		
		} 
		}catch (Exception e) {
			e.printStackTrace();
		}
		return listOfLeaveTypes;
	}

	public void getRosterDetails(String task_id){
		// The roster task is read by task_id, and getRosterDetailsResp flattens the reply into one
		// eight-slot row.
		currentAction = "getRosterDetails";
		HashMap<String, String> map=new HashMap<>();
		map.put("task_id", task_id);
		map.put("_action_code", "GET_ROSTER_TASK_DETAILS");
		sendDataToServer(map);

	}
	
/**
		 * @param rosterDetailsJsonObj
		 * @return rosterDetails []
		 * 0-roster_date
		 * 1-visit_form_time
		 * 2-status 
		 * 3-remarks
		 * 4-school_name
		 * 5-contact_name
		 * 6-school_contact_no
		 * 7-school_address
		 */
	private String[] getRosterDetailsResp(JSONObject rosterDetailsJsonObj) {
		String[] rosterDetails = null;
		try {
		JSONArray dataJsonArray = rosterDetailsJsonObj.getJSONArray("data");
		if(dataJsonArray.length() > 0){
		// Builds a single row. Each entry in data overwrites the same eight slots, so the last
		// entry wins; returns null when data is empty. The reply key is visit_from_time.
		rosterDetails = new String[8];
			for(int i=0;i<dataJsonArray.length();i++){
				JSONObject jsonObject = dataJsonArray.getJSONObject(i);
				rosterDetails[0] = getStringFromJSONObject(jsonObject,"roster_date");
				rosterDetails[1] = getStringFromJSONObject(jsonObject,"visit_from_time");
				rosterDetails[2] = getStringFromJSONObject(jsonObject,"status");
				rosterDetails[3] = getStringFromJSONObject(jsonObject,"remarks");
				rosterDetails[4] = getStringFromJSONObject(jsonObject,"school_name");
				rosterDetails[5] = getStringFromJSONObject(jsonObject,"contact_name");
				rosterDetails[6] = getStringFromJSONObject(jsonObject,"school_contact_no");
				rosterDetails[7] = getStringFromJSONObject(jsonObject,"school_address");
			} 
		}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return rosterDetails;
	}
	
	public void updateRoster(HashMap<String, String> map) {
		currentAction = "updateRoster";
		// Adds the action code to the caller's map, so the map passed in is modified. Its other
		// entries are sent unchanged, and the raw reply goes to the listener.
		map.put("_action_code", "UPDATE_ROSTER_TASK");
		sendDataToServer(map);
	}
	
	public void checkGeofence(String task_id, double current_lat, double current_lon) {
		currentAction = "checkGeofence";
		HashMap<String, String> map=new HashMap<>();
		map.put("task_id", task_id);
		// Coordinates are sent as decimal text from String.valueOf; for example, 12.5 becomes
		// "12.5". onDismiss returns the raw reply.
		map.put("longitude", String.valueOf(current_lon));
		map.put("latitude", String.valueOf(current_lat));
		map.put("_action_code", "CHECK_GEO_FENCE");
		sendDataToServer(map);
	}


	/**
	 * The parameter shadows the serviceInputs field, so the map passed in is what gets posted.
	 */
	private void sendDataToServer(final HashMap<String,String> serviceInputs){

		// Without a network, no dialog is shown and handleError("no_internet", ...) is called
		// right away on the caller's thread.
		if(NorritiaServerConnector.isNetworkConnected(context)){
			// The dialog is the completion signal. This instance is its dismiss listener, so
			// onDismiss runs when this dialog is dismissed after the post.
			final ProgressDialog progressBar = ProgressDialog.show(context, null, "Please wait..!", true); 
			progressBar.setOnDismissListener(this);
			new Thread(){
				
				@Override
				public void run() {
					 try {
						// Cleared first so that a post which throws leaves null, which onDismiss
						// reports as "some_error".
						serviceOutput  = null;
						serviceOutput = NorritiaServerConnector.postData(serviceInputs, context);
					
						// a saved checklist is submitted right after a successful save
						if(currentAction.equals("saveSubmitChecklistToServer") && serviceOutput != null && serviceOutput.getString("ERROR_CODE").equals("SUCCESS")){
							// The save reply is dropped. The listener sees the SUBMIT_CHECKLIST
							// reply instead, or null if that post throws.
							serviceOutput = null;
							HashMap<String,String> map= new HashMap<>();
							map.put("_action_code", "SUBMIT_CHECKLIST");
							map.put("vehicle_seq", strVehicleSeqSubmitChecklist);
							map.put("emp_id", getProperty("emp_id_logedin"));
							serviceOutput  = NorritiaServerConnector.postData(map, context);
						}
					 }catch(Exception e){
						 e.printStackTrace();
					 }finally{
						 // The dialog is dismissed only while the Activity isn't finishing.
						 // Otherwise onDismiss isn't reached through this path and no callback
						 // arrives.
						 if(progressBar != null && progressBar.isShowing() && context != null && !((Activity)context).isFinishing()){
							 progressBar.dismiss();
						 }
					 }
				}
			}.start();
			}else{
				((NorritiaSynchListener) context).handleError("no_internet",currentAction);
			}
	
	}

	/**
	 * Runs once the progress dialog from sendDataToServer is dismissed. A reply counts as success
	 * only when its ERROR_CODE is "SUCCESS"; it is then parsed by currentAction and sent to
	 * handleResponse. Otherwise handleError receives "some_error" for a null reply, or the reply's
	 * own ERROR_CODE.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		try {
			
			// Stays "SUCCESS" for actions that have no parser, such as setFillingDetails.
			Object objResponse = "SUCCESS";
			
			// A reply without ERROR_CODE throws JSONException, which is caught at the end, so the
			// listener gets no callback at all.
			if(serviceOutput != null && serviceOutput.getString("ERROR_CODE").equals("SUCCESS")){
					if(currentAction.equals("getDataForSchools")){
						objResponse = getDataForSchoolsResp(serviceOutput);
					}else if(currentAction.equals("getFillingStationDetails")){
						objResponse = getFillingStationDetailsResp(serviceOutput);
					}else if(currentAction.equals("getVehicleForSchool")){
						objResponse = getVehicleForSchoolResp(serviceOutput);
					}else if(currentAction.equals("getLastOneFillingRecordForVehicleId")){
						objResponse = getLastOneFillingRecordForVehicleIdResp(serviceOutput);
					}else if(currentAction.equals("setFillingDetails")){
						// responds with "SUCCESS"
					}else if(currentAction.equals("getDataForAllOtherSchools")){
						objResponse = getDataForAllOtherSchoolsResp(serviceOutput);
					}else if(currentAction.equals("getAllFillingStationForTheUser")){
						objResponse = getAllFillingStationForTheUserResp(serviceOutput);
					}else if(currentAction.equals("getFillingDetailsForToday")){
						objResponse = getFillingDetailsForTodayResp(serviceOutput);
					}else if(currentAction.equals("saveChecklistToServer")){
						// The checklist queue is emptied after a save, so the next checklist
						// starts from nothing.
						checkListVehicle = new ArrayList<>();
						objResponse = serviceOutput;
					}else if(currentAction.equals("saveSubmitChecklistToServer")){
						strVehicleSeqSubmitChecklist = null;
						checkListVehicle = new ArrayList<>();
						objResponse = serviceOutput;
					}else if(currentAction.equals("getAllVehicleForSchool")){
						objResponse = getAllVehicleForSchoolResp(serviceOutput);
					}else if(currentAction.equals("getTodaysCheckListForVehicle")){
						objResponse = serviceOutput;
					}else if(currentAction.equals("getEmployeesForAttendance") || currentAction.equals("getEmployeesForAttendanceCorp")
							|| currentAction.equals("getEmployeesPreviousAttendance") ){
						// Rows are sorted case-insensitively by name (column 1) and then grouped
						// by getSortedEmployeeList, which keeps that name order inside each group.
						// An empty or null parse is sent as null.
						objResponse = getEmployeesForAttendanceResp(serviceOutput);
						String[][] empArr = (String[][])objResponse;
						if(empArr !=  null && empArr.length > 0 ){
							try{
								Arrays.sort(empArr, new Comparator<String[]>() {
									@Override
									public int compare(String[] lhs, String[] rhs) {
										return lhs[1].compareToIgnoreCase(rhs[1]);
									}
								});
							}catch (Exception e){
								((NorritiaSynchListener) context).handleResponse(objResponse, currentAction);
							}
							
							empArr = getSortedEmployeeList(empArr);
							objResponse = empArr;
						}else{
							objResponse = null;
						}
					}else if(currentAction.equals("getStoreEmployeesForAttendance") || currentAction.equals("getStoreEmployeesPreviousAttendance")){
						// Store staff are sorted by name only, with no grouping by designation.
						objResponse = getStoreEmployeesForAttendanceResp(serviceOutput);
						String[][] empArr = (String[][])objResponse;
						if(empArr !=  null && empArr.length > 0 ){
							try{
								Arrays.sort(empArr, new Comparator<String[]>() {
									@Override
									public int compare(String[] lhs, String[] rhs) {
										return lhs[1].compareToIgnoreCase(rhs[1]);
									}
								});
							}catch (Exception e){
								((NorritiaSynchListener) context).handleResponse(objResponse, currentAction);
							}
							
							objResponse = empArr;
						}else{
							objResponse = null;
						}
					}else if(currentAction.equals("getEmployeesForAttendanceTemp")){
						// Temp variants skip sorting; an empty list arrives as null straight from
						// the parser.
						objResponse = getEmployeesForAttendanceResp(serviceOutput);
					}else if(currentAction.equals("getStoreEmployeesForAttendanceTemp")){
						objResponse = getStoreEmployeesForAttendanceResp(serviceOutput);
					}else if(currentAction.equals("getSchoolsWithAccessRights")){
						objResponse = getSchoolsWithAccessRightsResp(serviceOutput);
					}else if(currentAction.equals("getSiteTypeOfSchool") || currentAction.equals("getSiteType")){
						objResponse = getSiteTypeOfSchoolResp(serviceOutput);
					}else if(currentAction.equals("saveStoreAttendance")){
						objResponse = serviceOutput;
					}else if(currentAction.equals("updateAttendance2")){
						objResponse = serviceOutput;
					}else if(currentAction.equals("saveAttendanceToServer")){
						objResponse = serviceOutput;
					}else if(currentAction.equals("submitAttendanceForToday")){
						objResponse = serviceOutput;
					}else if(currentAction.equals("submitStoreAttendanceForToday")){
						objResponse = serviceOutput;
					}else if(currentAction.equals("getRotationData")){
						objResponse = getRotationDataResp(serviceOutput);
					}else if(currentAction.equals("removeRotation") || currentAction.equals("updateRoster")){
						objResponse = serviceOutput;
					}else if(currentAction.equals("getEmployeeListForLeave")){
						objResponse = getEmployeeListForLeaveResp(serviceOutput);
					}else if(currentAction.equals("getLeaveTypes")){
						objResponse = getLeaveTypesResp(serviceOutput);
					}else if(currentAction.equals("submitNewLeaveRequest")){
						// Only the status text goes back, which is "SUCCESS" in this branch.
						objResponse = serviceOutput.getString("ERROR_CODE");
					}else if(currentAction.equals("getAllListOfLeaves")){
						objResponse = getAllListOfLeavesResp(serviceOutput);
					}else if(currentAction.equals("getRosterDetails")){
						objResponse = getRosterDetailsResp(serviceOutput);
					}else if(currentAction.equals("checkGeofence")){
						objResponse = serviceOutput;
					}else{
						// Any other action name yields null, so a new request method needs its own
						// branch to deliver data.
						objResponse = null;
					}

					((NorritiaSynchListener) context).handleResponse(objResponse, currentAction);
			}else{
					
					// On failure the checklist queue is emptied too, so a retry needs the answers
					// queued again through saveChecklist.
					if(currentAction.equals("saveChecklistToServer")){
						checkListVehicle = new ArrayList<>();
					}else if(currentAction.equals("saveSubmitChecklistToServer")){
						strVehicleSeqSubmitChecklist = null;
						checkListVehicle = new ArrayList<>();
					}
					// A null reply means the post failed or threw; otherwise the service's own
					// ERROR_CODE text is forwarded.
					if(serviceOutput == null)
						((NorritiaSynchListener) context).handleError("some_error",currentAction);
					else
						((NorritiaSynchListener) context).handleError(serviceOutput.getString("ERROR_CODE"),currentAction);
			}
		  			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// Orders employees as drivers first, then lady child care staff, then the rest
	private String[][] getSortedEmployeeList(String[][]empArr){
		// Groups by the exact designation text in column 2, keeping input order inside each group.
		// Example: [Asha/Clerk, Bala/Driver, Chitra/Lady Child Care, Dev/Driver] becomes [Bala,
		// Dev, Chitra, Asha].
		int lcc_count = 0 , driver_count = 0, other_count = 0;

        try {
            for (int i = 0; empArr != null && empArr.length > 0 && i < empArr.length; i++) {
                if (empArr[i][2].equals("Driver")) {
                    ++driver_count;
                } else if (empArr[i][2].equals("Lady Child Care")) {
                    ++lcc_count;

                } else {
                    ++other_count;
                }
            }

            String[][] empListDriver = new String[driver_count][15];
            String[][] empListLcc = new String[lcc_count][15];
            String[][] empListOthers = new String[other_count][15];
            
            ArrayList<Integer> localDriverList = new ArrayList<>();
            // Each slot takes the first matching row not yet used; the index lists stop a row from
            // being picked twice. The rows themselves are shared, not copied.
            for(int i=0;i<empListDriver.length;i++){
            	for(int j=0;j<empArr.length;j++){
            		if(empArr[j][2].equals("Driver") && !localDriverList.contains(j)){
            			localDriverList.add(j);
            			empListDriver[i] = empArr[j];
            			break;
            		}
            	}
            }
            
            ArrayList<Integer> localLccList = new ArrayList<>();
            for(int i=0;i<empListLcc.length;i++){
            	for(int j=0;j<empArr.length;j++){
            		if(empArr[j][2].equals("Lady Child Care") && !localLccList.contains(j)){
            			localLccList.add(j);
            			empListLcc[i] = empArr[j];
            			break;
            		}
            	}
            }
            
            ArrayList<Integer> localOtherList = new ArrayList<>();
            for(int i=0;i<empListOthers.length;i++){
            	for(int j=0;j<empArr.length;j++){
            		if(!empArr[j][2].equals("Driver") && !empArr[j][2].equals("Lady Child Care") && !localOtherList.contains(j)){
            			localOtherList.add(j);
            			empListOthers[i] = empArr[j];
            			break;
            		}
            	}
            }

            // The three groups are copied end to end into a new outer array of the same length,
            // replacing the rows allocated on this line.
            empArr = new String[empArr.length][15];
            
            System.arraycopy(empListDriver, 0, empArr, 0, empListDriver.length);
            System.arraycopy(empListLcc, 0, empArr, empListDriver.length, empListLcc.length);
            System.arraycopy(empListOthers, 0, empArr, empListDriver.length+empListLcc.length, empListOthers.length);
         
        }catch(Exception e){
                // If any designation is null, the comparison throws before empArr is reassigned,
                // so the input comes back unchanged.
                e.printStackTrace();
            }
            
            return empArr;
	
	}

}
