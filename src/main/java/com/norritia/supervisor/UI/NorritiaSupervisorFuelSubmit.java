/*
 * Records one fuel filling for a school vehicle and offers to print it as an indent slip on a
 * Bluetooth thermal printer. Database calls return through handleResponse or handleError, keyed by
 * a request tag named after the call: the vehicle list fills the spinner, and choosing a vehicle
 * loads its last filling record into fuelPreviousReport. On submit, onClick checks the readings
 * against that record, works out mileage and saves the filling. On success, the reply picks a
 * message by comparing mileage with the vehicle's target, then offers printing. Printing runs on a
 * worker thread that finds the paired printer, sends the slip and closes the activity.
 */
package com.norritia.supervisor.UI;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.analogics.thermalAPI.Bluetooth_Printer_3inch_ThermalAPI;
import com.analogics.thermalprinter.AnalogicsThermalPrinter;
import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.UI.util.PrintData;
import com.norritia.supervisor.util.NorritiaCrashReporter;
import com.norritia.supervisor.util.NorritiaDBManager;
import com.norritia.supervisor.util.NorritiaSynchListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Set;

/**
 * Receives database results as a NorritiaSynchListener and spinner choices as an item listener;
 * the submit control uses the click listener.
 */
public class NorritiaSupervisorFuelSubmit extends AppCompatActivity implements  View.OnClickListener, NorritiaSynchListener, AdapterView.OnItemSelectedListener {

    private EditText quantityEditText;
    private EditText openingKMEditText;
    private TextView mTextViewTodayRate;
    private TextView mTextViewSchoolName;
    private TextView mTextViewIndentNo;

    private Spinner fillingVehicleNumberSpinner;
    /**
     * This list and vehicleNumberIdList are filled in the same order from the same rows, so an
     * index found in one gives the matching entry in the other; with duplicate vehicle numbers,
     * indexOf returns the first row.
     */
    private ArrayList<String> vehicleNumberNameList  = new ArrayList<String>();
    private ArrayList<String> vehicleNumberIdList  = new ArrayList<String>();



    /**
     * Keys read through db.getProperty, not values themselves.
     */
    private static final String USER_ID_LOGEDIN = "user_id_logedin";
    private static final String LAST_FUEL_RATE = "last_fuel_rate";
    private static final String LAST_SCHOOL = "last_school";
    private static final String EMP_ID_LOGEDIN = "emp_id_logedin";
    private static final String LAST_FILLING_STATION = "last_filling_station";
    private static final String LAST_INDENT_NO = "last_indent_no";
    private static final String LAST_REMARK = "last_remark";
    private static final String VEHICLE_TYPE = "vehicle_type";


    private NorritiaDBManager db;

    private Button fillingSubmitButton;


    /**
     * Filled in onClick just before saving and read later by print_data, so a print always uses
     * the most recently submitted filling.
     */
    private PrintData printData = new PrintData();
    /**
     * Printer connection opened, used and closed on the printing worker thread in
     * getBluetoothPairedDevices.
     */
    AnalogicsThermalPrinter conn= new AnalogicsThermalPrinter();
    private ProgressDialog progressDialog = null;
    BluetoothAdapter bluetoothAdapter;
    /**
     * Rows hold the vehicle id at column 0, number at 1, driver id at 2, driver name at 3 and
     * target mileage at 4, as read in handleResponse.
     */
    private String[][] stringVehicleDetails = null;
    private ArrayList<String> vehicleDriverNameList  = new ArrayList<String>();
    private ArrayList<String> vehicleDriverIdList  = new ArrayList<String>();
    private ArrayList<String> vehicleTargetMileageList  = new ArrayList<String>();
    /**
     * Previous filling for the vehicle in vehSeqLastFilling: index 0 is its opening km, 1 its fuel
     * amount and 2 its date text. It starts empty, so before any record arrives the previous
     * opening km falls back to 0 and mileage is left blank.
     */
    private String[] fuelPreviousReport = {};
    /**
     * Null or empty means no mileage was worked out, and handleResponse then shows the plain saved
     * message instead of the mileage check.
     */
    private String stringMilage = null;
    private String openingKm = null;
    private String quantity = null;
    private String vehicleId = null;
    private String stationNameSelected = "";
    private String  vehicleNumber = null;
    /**
     * Id of the vehicle whose record fuelPreviousReport holds; "-1" means none has been loaded.
     */
    private String vehSeqLastFilling = "-1";
    /**
     * Id of the vehicle whose last-filling request is still pending; reset to "-1" once the reply
     * or a NO_DATA_FOUND error arrives.
     */
    private String vehSeqSelected = "-1";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.norritia_supervisor_fuel_submit);


        //Crash Reporter
        NorritiaCrashReporter reporter = new NorritiaCrashReporter(this);
        // Registered before any other setup, so failures later in onCreate also reach the crash
        // handler.
        reporter.registerCrashHandler();

        createAppActionBar();



        //add welcome message
        NorritiaUtils.getInstance().addWelcomeMessage(this);

        // Created with this activity as listener, so its results come back to handleResponse and
        // handleError.
        db = new NorritiaDBManager(this);

        mTextViewTodayRate = (TextView) findViewById(R.id.id_fuel_quantity);
        mTextViewSchoolName = (TextView) findViewById(R.id.textView_schoolName);
        mTextViewIndentNo = (TextView) findViewById(R.id.id_indent_number);
        openingKMEditText = (EditText) findViewById(R.id.editText_openingKmReading);
        quantityEditText = (EditText) findViewById(R.id.editText_quantityFilled);
        fillingVehicleNumberSpinner  = (Spinner) findViewById(R.id.spinner_vehicleNo);
        fillingVehicleNumberSpinner.setOnItemSelectedListener(this);

        mTextViewTodayRate.setText(db.getProperty(LAST_FUEL_RATE));

        // The school used to look up vehicles comes from the stored property, while the name shown
        // on screen comes from the intent extras.
        String stringSchool = db.getProperty(LAST_SCHOOL);


        String  stringStationName = "";
        if (getIntent().getExtras() != null) {
            stringStationName = getIntent().getExtras().getString("school_name");
            // Kept for the printed slip only; the saved record uses the stored
            // LAST_FILLING_STATION property instead.
            stationNameSelected = getIntent().getExtras().getString("station_name");
        }
        mTextViewSchoolName.setText(stringStationName);
        mTextViewIndentNo.setText(db.getProperty(LAST_INDENT_NO));

        RelativeLayout buttonContact = (RelativeLayout) findViewById(R.id.fillingSubmitButton);
        buttonContact.setOnClickListener(this);



        // The vehicle rows come back under the tag "getVehicleForSchool" and fill the spinner
        // there.
        db.getVehicleForSchool(stringSchool);



        TextView textView9 = (TextView) findViewById(R.id.textView9);
        TextView textView11 = (TextView) findViewById(R.id.textView11);
        TextView textView12 = (TextView) findViewById(R.id.textView12);
        TextView textView14 = (TextView) findViewById(R.id.textView14);
        TextView fillingVehicleNumberTextView = (TextView) findViewById(R.id.fillingVehicleNumberTextView);
        TextView textView10 = (TextView) findViewById(R.id.textView10);
        TextView textView15 = (TextView) findViewById(R.id.textView15);
        TextView textView_next = (TextView) findViewById(R.id.textView_next);
        TextView textView_footer = (TextView) findViewById(R.id.textView_footer);


        // Both faces are loaded once and shared by all the labels and inputs below.
        Typeface typeface = Typeface.createFromAsset(getAssets(),"fonts/TimesTenLTStd-Roman.otf");
        Typeface typeface_bold = Typeface.createFromAsset(getAssets(),"fonts/TimesNewRomanMTStd-Bold.otf");

        textView9.setTypeface(typeface_bold);
        textView11.setTypeface(typeface);
        textView12.setTypeface(typeface_bold);
        textView14.setTypeface(typeface_bold);
        fillingVehicleNumberTextView.setTypeface(typeface_bold);
        textView10.setTypeface(typeface_bold);
        textView15.setTypeface(typeface_bold);
        textView_next.setTypeface(typeface_bold);
        textView_footer.setTypeface(typeface_bold);
        mTextViewTodayRate.setTypeface(typeface);
        mTextViewSchoolName.setTypeface(typeface);
        mTextViewIndentNo.setTypeface(typeface);
        openingKMEditText.setTypeface(typeface);
        quantityEditText.setTypeface(typeface);


    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.spinner_vehicleNo) {
            vehicleNumber = fillingVehicleNumberSpinner.getSelectedItem().toString();
            // Looks up the id at the same index as the number, relying on the two lists being
            // parallel.
            vehSeqSelected = vehicleNumberIdList.get(vehicleNumberNameList.indexOf(vehicleNumber));
            // Choosing the same vehicle again, or returning to it after a failed request, does not
            // refetch; fuelPreviousReport already belongs to it.
            if (!vehSeqSelected.equals(vehSeqLastFilling)) {
                db.getLastOneFillingRecordForVehicleId(vehSeqSelected,db.getProperty(EMP_ID_LOGEDIN));
            }
        }
    }

    /**
     * Moves the spinner back to the vehicle whose record is held, so the screen matches
     * fuelPreviousReport after a failed fetch for another vehicle. With "-1" nothing has been
     * loaded and the spinner is left alone.
     */
    private void setLastVehicleOnSpinner() {
        if (!vehSeqLastFilling.equals("-1")) {
            // When the spinner reports this change, onItemSelected finds the selected id equal to
            // vehSeqLastFilling and sends no new request.
            fillingVehicleNumberSpinner.setSelection(vehicleNumberIdList.indexOf(vehSeqLastFilling));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //nothing here
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.fillingSubmitButton) {
            // Stays null when the school returned no vehicles, since the spinner then never
            // selects anything.
            if (vehicleNumber == null || vehicleNumber.isEmpty() || vehicleNumber.equals("")) {
                NorritiaUtils.getInstance().alertDialogForMessage(this, "No vehicle has been assigned for this school");
            } else {


                openingKm = openingKMEditText.getText().toString();
                quantity = quantityEditText.getText().toString();
                float openingKmFloat = 0.0f;
                float quantityFloat = 0.0f;
                // A value that will not parse stays 0.0, so text such as "abc" fails the
                // greater-than-zero check below rather than the empty check.
                try {
                    quantityFloat = Float.parseFloat(quantity);
                } catch(Exception e) {
                    e.printStackTrace();
                }
                try {
                    openingKmFloat = Float.parseFloat(openingKm);
                } catch(Exception e) {
                    e.printStackTrace();
                }


                if (openingKm.contentEquals("")) {
                    NorritiaUtils.getInstance().alertDialogForMessage(this,getResources().getString(R.string.provide_opening_km));
                    return;
                } else if (openingKmFloat <= 0.0f) {
                    NorritiaUtils.getInstance().alertDialogForMessage(this,getResources().getString(R.string.opening_km_greater_than_zero));
                    return;
                }
                if (fillingVehicleNumberSpinner.getSelectedItem().toString() == "Select Vehicle No.") {
                    NorritiaUtils.getInstance().alertDialogForMessage(this,getResources().getString(R.string.select_veh_no));
                    return;
                }
                if (quantity.contentEquals("")) {
                    NorritiaUtils.getInstance().alertDialogForMessage(this,getResources().getString(R.string.provide_quatity_filled));
                    return;
                } else if (quantityFloat <= 0.0f) {
                    NorritiaUtils.getInstance().alertDialogForMessage(this,getResources().getString(R.string.quatity_filled_greater_than_zero));
                    return;
                }
                else
                {
                    // Reads the spinner again into a local that hides the field of the same name.
                    String vehicleNumber = fillingVehicleNumberSpinner.getSelectedItem().toString();
                    vehicleId = vehicleNumberIdList.get(vehicleNumberNameList.indexOf(vehicleNumber));
                    long milisec = System.currentTimeMillis();

                    // The save time in milliseconds, as text, serves as the saved timestamp and
                    // the source of the printed date.
                    String timeStamp = Long.valueOf(milisec).toString();
                    float startOfPrevFilling = 0.0f;
                    // With no previous record, the array is empty or null, so indexing throws, the
                    // catch leaves 0.0 and any positive reading passes the next check.
                    try {
                        startOfPrevFilling = Float.parseFloat(fuelPreviousReport[0]);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    // The reading must move past the previous filling's opening km; with a
                    // previous 1000, an entry of 1000 is rejected and 1000.5 passes.
                    if (openingKmFloat <= startOfPrevFilling) {
                        NorritiaUtils.getInstance().alertDialogForMessage(this,getResources().getString(R.string.opening_km_greater_than_prev_opening_km));
                        return;
                    }
                    float milageFloat = 0.0f;
                    stringMilage = null;
                    try {
                        // Fewer than two entries means no usable previous record, so mileage stays
                        // blank; a null array throws here instead, and the outer catch leaves
                        // stringMilage null, which handleResponse treats like blank.
                        if(fuelPreviousReport.length < 2) {
                            stringMilage = "";
                        } else {

                            String stringPrevStartOdoMeter = fuelPreviousReport[0];
                            String stringPrevFuelAmount = fuelPreviousReport[1];
                            String stringStartOdoMeter = this.openingKm;
                            try {
                                float prevStartOdoMeterFloat = Float.parseFloat(stringPrevStartOdoMeter);
                                float startOdoMeterFloat = Float.parseFloat(stringStartOdoMeter);
                                float prevFuelAmount = Float.parseFloat(stringPrevFuelAmount);

                                // Distance since the previous filling's opening km divided by the
                                // quantity filled now: previous 1000, current 1150 and 10 litres
                                // gives (1150 - 1000) / 10 = 15.0.
                                milageFloat = (startOdoMeterFloat - prevStartOdoMeterFloat) / quantityFloat;
                                milageFloat = NorritiaUtils.roundFloatValue(milageFloat, 2);
                                stringMilage = String.valueOf(milageFloat);
                            } catch (Exception e) {
                                // Any reading that will not parse leaves mileage blank, while
                                // milageFloat keeps whatever it held and is saved as is.
                                stringMilage = "";
                            }

                        }
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                    String remarkSubmit = "";
                    // A remark is attached only when the stored vehicle type is anything other
                    // than "my_vehicle".
                    if (!db.getProperty(VEHICLE_TYPE).equals("my_vehicle")) {
                        remarkSubmit = db.getProperty(LAST_REMARK);
                    }


                    // Formatted from the same timestamp that is saved, so the slip shows the save
                    // time.
                    String  dateFinal = NorritiaUtils.getInstance().getDateFromTimeStamp(timeStamp,"dd MMM yyyy, hh:mm a");

                    printData.set_fillingStation(stationNameSelected);
                    printData.set_fuelAmount(quantity);
                    printData.set_fuelFillingTime(dateFinal);
                    printData.set_fuelRate(db.getProperty(LAST_FUEL_RATE));
                    printData.set_fuelStartingKm(openingKm);
                    printData.set_schoolName(mTextViewSchoolName.getText().toString());
                    printData.set_vehicleNumber(vehicleNumber);
                    printData.set_indentNumber(db.getProperty(LAST_INDENT_NO));
                    // The full name is the stored first and last names joined by one space.
                    printData.set_user(db.getProperty("first_name")+ " "+db.getProperty("last_name"));


                    //get driver name
                    String driverName = vehicleDriverNameList.get(vehicleNumberNameList.indexOf(vehicleNumber));
                    try {
                        printData.set_driverName(driverName);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }

                    // The result returns under the tag "setFillingDetails"; the mileage popup and
                    // printing start only from there.
                    db.setFillingDetails(vehicleId, timeStamp,
                                         db.getProperty(EMP_ID_LOGEDIN),db.getProperty(LAST_FUEL_RATE),
                                         openingKmFloat,quantityFloat,
                                         db.getProperty(LAST_FILLING_STATION),milageFloat,remarkSubmit,
                                         db.getProperty(LAST_INDENT_NO)
                                        );
                }
            }
        }
    }


    /**
     * Shows the result message; pressing OK replaces it with a second dialog that cannot be
     * cancelled and asks whether to print. Printing goes to CheckBlueToothState, declining closes
     * the activity. Dismissing the first dialog without OK leaves the activity open with no print
     * prompt.
     */
    private void popupMessageAndPrintOption(String message) {


        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(NorritiaSupervisorFuelSubmit.this);

        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        android.support.v7.app.AlertDialog.Builder builder =
                                new android.support.v7.app.AlertDialog.Builder(
                                        NorritiaSupervisorFuelSubmit.this);
                        builder.setTitle("Print Indent");
                        builder.setMessage("Do you want to take print out of this indent?");
                        builder.setCancelable(false);



                        builder.setPositiveButton("Print Data",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                        CheckBlueToothState();
                                    }
                                });

                        builder.setNegativeButton("Don't Print data",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                        dialog.cancel();
                                    }
                                });

                        android.support.v7.app.AlertDialog alert11 = builder.create();
                        alert11.show();

                        dialog.cancel();

                    }

                });

        android.support.v7.app.AlertDialog alert11 = builder.create();
        alert11.show();
    }


    /**
     * Shows a spinner dialog, then checks Bluetooth on a new thread. Missing or disabled Bluetooth
     * returns to the UI thread with a retry popup, while an enabled adapter goes on to
     * getBluetoothPairedDevices on the same worker thread.
     */
    private void CheckBlueToothState()
    {
        progressDialog = ProgressDialog.show(this,
                "Connecting...", "Please wait", true);

        // look up the printer off the UI thread
        new Thread(new Runnable() {
            @Override
            public void run() {


                // A null default adapter means the device has no Bluetooth support.
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Dismisses only while the dialog is still shown and the activity is
                            // alive, since the worker may finish after the screen has closed.
                            if (progressDialog != null && progressDialog.isShowing() && !NorritiaSupervisorFuelSubmit.this.isDestroyed() && !NorritiaSupervisorFuelSubmit.this.isFinishing()) {
                                progressDialog.dismiss();
                            }
                            tryAgainPopup("Could not connect to printer! Please check your bluetooth settings.");
                        }
                    });

                } else {
                    if (bluetoothAdapter.isEnabled()) {

                        getBluetoothPairedDevices();

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing() && !NorritiaSupervisorFuelSubmit.this.isDestroyed() && !NorritiaSupervisorFuelSubmit.this.isFinishing()) {
                                    progressDialog.dismiss();
                                }
                                tryAgainPopup("Could not connect to printer! Please check your bluetooth settings.");
                            }
                        });

                    }
                }
            }
        }).start();


    }


    /**
     * Runs on the printing worker thread. It looks for a bonded device named "ANTHERMAL", connects
     * and prints through print_data, then always closes the connection. Each failure returns to
     * the UI thread with its own retry message.
     */
    private void getBluetoothPairedDevices() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

        // If there are paired devices
        if (pairedDevices.size() > 0) {
            // Loop through paired devices
            String address = "";
            for(BluetoothDevice device : pairedDevices) {
                String deviceBTName = device.getName();

                // Takes the first bonded device with that exact name; any other printer is
                // ignored.
                if("ANTHERMAL".equals(deviceBTName)){
                    address = device.getAddress();
                    break;
                }
            }

            // An empty address here means devices are paired but none has the expected name.
            if(!address.equals("")){
                try{
                    conn.openBT(address);
                    // An exception thrown while building or sending the slip also lands in the
                    // catch below and shows the pairing message.
                    print_data();

                }catch (Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (progressDialog != null && progressDialog.isShowing() && !NorritiaSupervisorFuelSubmit.this.isDestroyed() && !NorritiaSupervisorFuelSubmit.this.isFinishing()) {
                                progressDialog.dismiss();
                            }
                            tryAgainPopup("Could not connect to printer! Make sure that printer is paired with your phone.");
                        }
                    });
                }finally {
                    try {
                        // Runs after both success and failure, so a failed print does not leave
                        // the connection open.
                        conn.closeBT();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (progressDialog != null && progressDialog.isShowing() && !NorritiaSupervisorFuelSubmit.this.isDestroyed() && !NorritiaSupervisorFuelSubmit.this.isFinishing()) {
                            progressDialog.dismiss();
                        }
                        tryAgainPopup("Could not connect to printer! Make sure that printer is ready to print.");
                    }
                });
            }
        }else{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (progressDialog != null && progressDialog.isShowing() && !NorritiaSupervisorFuelSubmit.this.isDestroyed() && !NorritiaSupervisorFuelSubmit.this.isFinishing()) {
                        progressDialog.dismiss();
                    }
                    tryAgainPopup("Could not connect to printer! Make sure that printer is paired with your phone.");
                }
            });

        }
    }



    /**
     * Builds the slip as one string, each part wrapped by a font or emphasis call of the printer
     * API, sends it over the open connection, then dismisses the progress dialog and closes the
     * activity on the UI thread. Every value comes from printData as set at the last submit.
     */
    private void print_data() {



        long milisec = System.currentTimeMillis();

        String date  = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(milisec),"dd MMM yyyy, hh:mm a");

        Bluetooth_Printer_3inch_ThermalAPI printer = new Bluetooth_Printer_3inch_ThermalAPI();
        String text ="";
        text+=printer.font_SansSerif_12(" NORRITIA ");
        text+=printer.font_SansSerif_48("\n\n");
        text+=printer.font_Courier_28("         FUEL INDENT");
        text+=printer.font_SansSerif_52("\n");
        // The slip shows the saved filling time from printData.
        text+=printer.font_Courier_28("    "+printData.getmFillingTime());
        text+=printer.font_Courier_72("\n");
        text+=printer.font_Emphasized_On();
        text+=printer.font_Courier_28("    Indent Number");
        text+= printer.font_Emphasized_Off();
        text+=printer.font_Courier_38("      "+printData.getmIndentNumber());
        text+= printer.font_SansSerif_52("\n");
        text+=printer.font_Courier_28("    Vehicle Number");
        text+=printer.font_Courier_38("      "+printData.get_vehicleNumber());
        text+= printer.font_SansSerif_52("\n");
        text+=printer.font_Courier_28("    School Name");
        text+=printer.font_Courier_38("      "+printData.getmSchoolName());
        text+= printer.font_SansSerif_52("\n");
        text+=printer.font_Courier_28("    Driver Name");
        text+=printer.font_Courier_38("      "+printData.getmDriverName());
        text+= printer.font_SansSerif_52("\n");
        text+=printer.font_Courier_28("    Filling Station");
        text+=printer.font_Courier_38("      "+printData.getmFillingStation());
        text+= printer.font_SansSerif_52("\n");
        text+=printer.font_Courier_28("    Amount Filled");
        text+=printer.font_Courier_38("      "+printData.getmFuelAmount()+" Litres");
        text+= printer.font_SansSerif_52("\n");
        text+=printer.font_Courier_28("    Fuel Rate");
        text+=printer.font_Courier_38("      "+printData.getmFuelRate()+" INR / Litre");
        text+= printer.font_SansSerif_52("\n");
        text+=printer.font_Courier_28("    Total Amount");
        text+=printer.font_Courier_38("      "+"Rs. "+printData.getTotalAmount());
        text+= printer.font_SansSerif_52("\n");
        text+=printer.font_Courier_41("\n");

        // Pads between the two names so the supervisor's name lines up on the right, above the
        // second Signature label. A 10-character driver name gives len 30; with a 12-character
        // supervisor name, 30 - 12 = 18 spaces go between them. When len is not above the
        // supervisor name's length, the names are joined with no gap.
        String driverName = printData.getmDriverName();
        String supervisorName = printData.getmUser();
        String sign = "     "+driverName;
        int len = 40-driverName.length();
        if(len > supervisorName.length()){
            for (int i=0 ; i < len - supervisorName.length(); i++){
                sign += " ";
            }
        }
        sign += supervisorName;
        text+=printer.font_SansSerif_48(sign);

        text+=printer.font_Courier_41("\n");
        text+=printer.font_SansSerif_48("     Signature                      Signature");
        text+=printer.font_SansSerif_48("\n");
        text+=printer.font_SansSerif_48("\n\n\n\n");

        // The caller opened conn with openBT before this call and closes it afterwards.
        conn.printData(text);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (progressDialog != null && progressDialog.isShowing() && !NorritiaSupervisorFuelSubmit.this.isDestroyed() && !NorritiaSupervisorFuelSubmit.this.isFinishing()) {
                    progressDialog.dismiss();
                }
                finish();
            }
        });
    }

    /**
     * Offers to retry the whole Bluetooth check from the start or to give up and close the
     * activity.
     */
    private void tryAgainPopup(String message) {


        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

        builder.setMessage(message);
        builder.setCancelable(true);


        builder.setPositiveButton("Try Again",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Starts a fresh check with a new progress dialog and worker thread.
                        CheckBlueToothState();
                    }
                });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });

        android.support.v7.app.AlertDialog alert11 = builder.create();
        alert11.show();



    }




    @Override
    protected void onResume() {
        super.onResume();
    }



    /**
     * Replaces the default action bar with the layout's toolbar, giving it an empty title, a logo
     * and a back arrow.
     */
    private void createAppActionBar(){

        //for creating the Action Bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_without_name);

        //Toolbar title
        toolbar.setTitle("");

        //Navigation drawer icon
        toolbar.setNavigationIcon(R.drawable.ic_navigate_back_black);

        //create action bar logo imageview
        ImageView logo = (ImageView) findViewById(R.id.toolbar_without_name_logo);
        logo.setImageResource(R.drawable.logo_black_text);


        //instantiate the action bar as toolbar
        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null here because the toolbar was just set as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);// show back button
    }


    @Override
    public void handleResponse(Object response, String requestTag) {

        if (response != null) {
            if (requestTag.equals("getVehicleForSchool")) {
                stringVehicleDetails = (String[][]) response;
                // The five lists are appended in step, row by row, which keeps their indexes
                // matching.
                for (int i=0;i<stringVehicleDetails.length;i++) {
                    vehicleNumberNameList.add(stringVehicleDetails[i][1]);
                    vehicleNumberIdList.add(stringVehicleDetails[i][0]);
                    vehicleDriverNameList.add(stringVehicleDetails[i][3]);
                    vehicleDriverIdList.add(stringVehicleDetails[i][2]);
                    vehicleTargetMileageList.add(stringVehicleDetails[i][4]);
                }
                ArrayAdapter<String> adapterVehicleNumber =
                    new ArrayAdapter<String>(NorritiaSupervisorFuelSubmit.this,
                    R.layout.select_school_spinner_text_style,
                    vehicleNumberNameList
                );
                adapterVehicleNumber.setDropDownViewResource(R.layout.dropdown_element);
                // Setting the adapter on the spinner selects its first entry, which leads to
                // onItemSelected and a last-filling request for that vehicle.
                fillingVehicleNumberSpinner.setAdapter(adapterVehicleNumber);
            } else if (requestTag.equals("getLastOneFillingRecordForVehicleId")) {

                fuelPreviousReport = (String[]) response;
                // Marks the record as belonging to the vehicle that was pending, so onItemSelected
                // can skip refetching it.
                vehSeqLastFilling = vehSeqSelected;
                vehSeqSelected = "-1";


            } else if (requestTag.equals("setFillingDetails")) {

                // Blank or null mileage means no previous filling was usable, so only the plain
                // saved message is shown.
                if (stringMilage == null || stringMilage.equals("")) {
                    popupMessageAndPrintOption(getResources().getString(R.string.data_saved_successfully));
                } else {
                    try {
                        // The target comes from the row whose id matches the saved vehicle id; a
                        // missing id gives index -1, and the thrown exception falls to the plain
                        // saved message.
                        float targetMileage = Float.parseFloat(vehicleTargetMileageList.get(vehicleNumberIdList.indexOf(vehicleId)));
                        float actualMileage = Float.parseFloat(stringMilage);
                        // A target of 12 and actual 10 shows the warning with details; 12 or more
                        // shows the congratulation text.
                        if (actualMileage < targetMileage) {
                            float distanceCovered = 0.0f;
                            try {
                                float closingKmFloat = Float.parseFloat(openingKm);
                                // Distance from the previous opening km to this reading: 1150 -
                                // 1000 = 150.0 km.
                                distanceCovered = closingKmFloat - Float.parseFloat(fuelPreviousReport[0]);
                            } catch(Exception e) {
                                // distance stays 0 when a reading is missing
                            }
                            // Index 2 of the previous record holds its date text; a shorter array
                            // throws into the outer catch and shows the plain saved message.
                            String prevFillingDate = getDateFromTimeStamp(fuelPreviousReport[2], "dd MMM, yyyy");
                            popupMessageAndPrintOption("Drivers needs to take care.\nMILEAGE NOT GOOD! \n\nOpening KM : "+fuelPreviousReport[0]+" KM\n\nClosing KM : "+openingKm+" KM\n\nDistance covered : "+distanceCovered+" KM\n\nQty filled : "+quantity+" Litres\n\nPrev. Filling Date : "+prevFillingDate+"\n\nMileage : "+actualMileage+" KM/Litre");

                        } else {
                            popupMessageAndPrintOption(getResources().getString(R.string.congratulation_msg));

                        }
                    } catch(Exception e) {
                        popupMessageAndPrintOption(getResources().getString(R.string.data_saved_successfully));

                    }

                }
            }

        } else {
            NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.some_error));
        }
    }

    @Override
    public void handleError(String errorType, String requestTag) {

        if (errorType.equals("some_error")) {
            NorritiaUtils.getInstance().alertDialogForMessageCloseTheActivity(this, getString(R.string.some_error));
        } else {
            switch (requestTag) {
            case "getVehicleForSchool":
                if (errorType.equals("no_internet")) {
                    NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.incident_internet_error));
                } else {
                    NorritiaUtils.getInstance().alertDialogForMessage(
                        this, getResources().getString(R.string.no_vehicle_allotted)
                    );
                }
                break;

            case "getLastOneFillingRecordForVehicleId":
                // Error types other than the two handled here leave the state and spinner
                // unchanged.
                if (errorType.equals("NO_DATA_FOUND")) {
                    // With no earlier filling, fuelPreviousReport becomes null for the vehicle
                    // that was asked for, and the pending id is cleared.
                    fuelPreviousReport = null;
                    vehSeqLastFilling = vehSeqSelected;
                    vehSeqSelected = "-1";
                } else if (errorType.equals("no_internet")) {
                    // Restores the spinner to the vehicle whose record is still held, so the
                    // screen matches fuelPreviousReport.
                    setLastVehicleOnSpinner();
                    NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.incident_internet_error));
                }
                break;
            case "setFillingDetails":
                if (errorType.equals("no_internet")) {
                    NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.incident_internet_error));
                } else {
                    NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.sorry_try_later));
                }
                break;
            }
        }
    }

    /**
     * Parses text in the form "yyyy-MM-dd HH:mm:ss" into milliseconds through NorritiaUtils, then
     * formats it with the given pattern on an English-locale calendar. It returns null when
     * parsing or formatting fails.
     */
    public String getDateFromTimeStamp(String timeStamp, String dateFormat) {
        try {
            long milisec = Long.parseLong(NorritiaUtils.getInstance().getMillisecsFromDate(timeStamp, "yyyy-MM-dd HH:mm:ss"));
            Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
            calendar.setTimeInMillis(milisec);
            return DateFormat.format(dateFormat, calendar).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        // Frees the progress dialog before the activity is torn down, since a printing worker may
        // still hold it.
        NorritiaUtils.getInstance().releaseDialog(progressDialog);
        super.onDestroy();
    }
}
