/*
 * Shows each row of a two-dimensional string array of fuel-fill records as an inflated row view,
 * and lets the user print that row as a fuel indent slip on a paired Bluetooth thermal printer.
 * getView fills the row's labels from fixed column indexes and wires a print button that builds a
 * PrintData and calls CheckBlueToothState. That method shows a progress dialog and checks the
 * Bluetooth adapter on a background thread. getBluetoothPairedDevices then finds the device named
 * ANTHERMAL, opens conn and calls print_data, which builds the slip text and sends it. The shared
 * progressDialog is dismissed on the UI thread after a print or a failure, provided it is showing
 * and the activity is alive. The context must be an Activity that also implements
 * NorritiaSynchListener.
 */
package com.norritia.supervisor.UI.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.analogics.thermalAPI.Bluetooth_Printer_3inch_ThermalAPI;
import com.analogics.thermalprinter.AnalogicsThermalPrinter;
import com.norritia.supervisor.R;
import com.norritia.supervisor.util.NorritiaDBManager;
import com.norritia.supervisor.util.NorritiaSynchListener;

import java.util.Set;

public class NorritiaFuelReportAdpater extends BaseAdapter {
    private static final int REQUEST_ENABLE_BT = 1;
    private Context context = null;
    /**
     * Column layout read by this adapter: 0 filling time as "yyyy-MM-dd HH:mm:ss", 2 fuel rate, 3
     * starting km, 4 fuel amount, 5 vehicle number, 6 school name, 7 mileage, 8 filling station, 9
     * remark, 10 indent number and 11 driver name; row 11 may be absent, and index 1 is not read
     * here.
     */
    private String[][] mStringFuelReport = null;
    /**
     * One printer connection per adapter, shared by every row's print button; each print opens it
     * with openBT and closes it with closeBT once the slip is sent or the attempt fails.
     */
    AnalogicsThermalPrinter conn = new AnalogicsThermalPrinter();
    /**
     * Assigned on the background thread started by CheckBlueToothState, not on the UI thread.
     */
    BluetoothAdapter bluetoothAdapter;
    /**
     * Only one dialog reference is kept; each print click replaces it with a new dialog, and every
     * dismissal path reads this field.
     */
    private ProgressDialog progressDialog = null;


    @Override
    public int getCount() {
        // One list row per outer array element; the array must be non-null or this throws.
        return mStringFuelReport.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 2;
    }

    /**
     * The context is used for inflation and font assets, and it is later cast to Activity and
     * NorritiaSynchListener, so it must be both.
     */
    public NorritiaFuelReportAdpater(Context context, String[][] mStringFuelReport) {
        this.context = context;
        this.mStringFuelReport = mStringFuelReport;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row view is inflated on every call and convertView is not reused, so each view
        // gets its own click listener bound to its own position.
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = mInflater.inflate(R.layout.content_norritia_supervisor_fuel_report_row, null);

        // Both typefaces are loaded from the asset files each time a row is built.
        Typeface typeFaceTimesBold = Typeface.createFromAsset(
                context.getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");
        Typeface typeFaceTimesNormal = Typeface.createFromAsset(
                context.getAssets(), "fonts/TimesTenLTStd-Roman.otf");

        TextView vehicleNo = (TextView) view
                .findViewById(R.id.id_fuel_vehicle_no);
        vehicleNo.setText(mStringFuelReport[position][5]);
        vehicleNo.setTypeface(typeFaceTimesBold);

        TextView schoolName = (TextView) view.findViewById(R.id.id_fuel_school_name);
        schoolName.setText(mStringFuelReport[position][6]);
        schoolName.setTypeface(typeFaceTimesNormal);

        TextView fillingStationName = (TextView) view
                .findViewById(R.id.id_fuel_filling_station);
        fillingStationName.setText(mStringFuelReport[position][8]);
        fillingStationName.setTypeface(typeFaceTimesNormal);

        TextView fuelAmount = (TextView) view.findViewById(R.id.id_fuel_amount);
        fuelAmount.setText(mStringFuelReport[position][4]);
        fuelAmount.setTypeface(typeFaceTimesNormal);

        TextView fuelRate = (TextView) view.findViewById(R.id.id_fuel_rate);
        fuelRate.setText(mStringFuelReport[position][2]);
        fuelRate.setTypeface(typeFaceTimesNormal);

        TextView startingKm = (TextView) view.findViewById(R.id.id_fuel_starting_km);
        startingKm.setText(mStringFuelReport[position][3]);
        startingKm.setTypeface(typeFaceTimesNormal);

        // These are the fixed caption views of the row layout; they only receive a font here, with
        // bold or regular chosen view by view.
        TextView textView2 = (TextView) view.findViewById(R.id.textView2);
        TextView textView = (TextView) view.findViewById(R.id.textView);
        TextView textView7 = (TextView) view.findViewById(R.id.textView7);
        TextView textView30 = (TextView) view.findViewById(R.id.textView30);
        TextView textView17 = (TextView) view.findViewById(R.id.textView17);
        TextView textView36 = (TextView) view.findViewById(R.id.textView36);
        TextView textView31 = (TextView) view.findViewById(R.id.textView31);
        TextView textView35 = (TextView) view.findViewById(R.id.textView35);
        TextView textView32 = (TextView) view.findViewById(R.id.textView32);
        TextView textView34 = (TextView) view.findViewById(R.id.textView34);
        TextView textView37 = (TextView) view.findViewById(R.id.textView37);
        TextView textView39 = (TextView) view.findViewById(R.id.textView39);
        TextView textView56 = (TextView) view.findViewById(R.id.textView56);
        TextView textView33 = (TextView) view.findViewById(R.id.textView33);

        textView2.setTypeface(typeFaceTimesBold);
        textView.setTypeface(typeFaceTimesBold);
        textView7.setTypeface(typeFaceTimesBold);
        textView30.setTypeface(typeFaceTimesBold);
        textView17.setTypeface(typeFaceTimesBold);
        textView36.setTypeface(typeFaceTimesNormal);
        textView31.setTypeface(typeFaceTimesBold);
        textView35.setTypeface(typeFaceTimesNormal);
        textView32.setTypeface(typeFaceTimesBold);
        textView34.setTypeface(typeFaceTimesNormal);
        textView37.setTypeface(typeFaceTimesBold);
        textView39.setTypeface(typeFaceTimesNormal);
        textView56.setTypeface(typeFaceTimesBold);
        textView33.setTypeface(typeFaceTimesBold);

        Button printButton = (Button) view.findViewById(R.id.button_printIndent);
        printButton.setTypeface(typeFaceTimesBold);

        TextView fuelMileage = (TextView) view.findViewById(R.id.id_fuel_mileage);
        fuelMileage.setTypeface(typeFaceTimesNormal);

        // An empty or "0" mileage shows "--", so "0" displays as "--" and "12.5" displays as
        // "12.5"; a null entry would throw on equals.
        if (mStringFuelReport[position][7].equals("") || mStringFuelReport[position][7].equals("0")) {
            fuelMileage.setText("--");
        } else {
            fuelMileage.setText(mStringFuelReport[position][7]);
        }

        TextView remark = (TextView) view.findViewById(R.id.textView_remark);
        remark.setText(mStringFuelReport[position][9]);
        remark.setTypeface(typeFaceTimesNormal);

        // The stored time string is first turned into a millisecond timestamp and then reformatted
        // as a 12-hour time of day, so a stored time of 14:05:30 appears as 02:05:30 PM.
        String fillingTime = NorritiaUtils.getInstance().getMillisecsFromDate(mStringFuelReport[position][0], "yyyy-MM-dd HH:mm:ss");
        fillingTime = NorritiaUtils.getInstance().getDateFromTimeStamp(fillingTime, "hh:mm:ss a");

        TextView fuelFillingTime = (TextView) view.findViewById(R.id.id_fuel_time);
        fuelFillingTime.setText(fillingTime);
        fuelFillingTime.setTypeface(typeFaceTimesNormal);
        LinearLayout linear = (LinearLayout) view.findViewById(R.id.linearLayout_notMyVehicle);
        LinearLayout remarkLayout = (LinearLayout) view.findViewById(R.id.linerLayout_remark);
        // Column 9 controls two layouts together: an empty remark hides both the not-my-vehicle
        // layout and the remark layout, and any other text shows both.
        if (mStringFuelReport[position][9].equals("")) {
            linear.setVisibility(View.GONE);
            remarkLayout.setVisibility(View.GONE);
        } else {
            linear.setVisibility(View.VISIBLE);
            remarkLayout.setVisibility(View.VISIBLE);

        }
        // The listener captures the final position, so a click always prints the row this view was
        // built for.
        printButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slip uses a longer pattern than the row, so it carries the date as well as
                // the time.
                String tempFillingTime = NorritiaUtils.getInstance().getMillisecsFromDate(mStringFuelReport[position][0], "yyyy-MM-dd HH:mm:ss");
                tempFillingTime = NorritiaUtils.getInstance().getDateFromTimeStamp(tempFillingTime, "dd MMM yyyy, hh:mm a");

                // The context must implement NorritiaSynchListener or this cast throws
                // ClassCastException on click.
                NorritiaDBManager dbManager = new NorritiaDBManager((NorritiaSynchListener) context);
                PrintData printData = new PrintData();

                printData.set_fillingStation(mStringFuelReport[position][8]);
                printData.set_fuelAmount(mStringFuelReport[position][4]);
                printData.set_fuelFillingTime(tempFillingTime);
                printData.set_fuelRate(mStringFuelReport[position][2]);
                printData.set_fuelStartingKm(mStringFuelReport[position][3]);
                printData.set_schoolName(mStringFuelReport[position][6]);
                printData.set_vehicleNumber(mStringFuelReport[position][5]);
                printData.set_indentNumber(mStringFuelReport[position][10]);
                // The printed user name is the stored first_name and last_name properties joined
                // by one space.
                printData.set_user(dbManager.getProperty("first_name") + " " + dbManager.getProperty("last_name"));

                // Rows with only eleven columns throw ArrayIndexOutOfBoundsException here; it is
                // swallowed and set_driverName is simply skipped.
                try {
                    printData.set_driverName(mStringFuelReport[position][11]);
                } catch (Exception e) {
                }
                CheckBlueToothState(printData);
            }
        });
        return view;
    }


    private void CheckBlueToothState(PrintData printData) {
        // The cast throws ClassCastException if the adapter was built with a non-Activity context.
        final Activity activity = (Activity) context;
        // The indeterminate dialog is shown on the UI thread before the background work starts, so
        // the user sees it immediately.
        progressDialog = ProgressDialog.show(context, "Connecting...", "Please wait", true);
        // The Bluetooth work runs on a separate thread so the click returns at once; every dialog
        // change is posted back with runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // A null default adapter means the device has no Bluetooth support, so the same
                // connection message is shown as for a disabled adapter.
                if (bluetoothAdapter == null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog is dismissed only while the activity is neither destroyed
                            // nor finishing, which avoids touching a window that is being torn
                            // down.
                            if (progressDialog != null && progressDialog.isShowing() && activity != null && !activity.isDestroyed()
                                    && !activity.isFinishing())
                                progressDialog.dismiss();
                            NorritiaUtils.getInstance().alertDialogForMessage((Activity) context, "Could not connect to printer! Please check your bluetooth settings.");
                        }
                    });

                } else {
                    // A disabled adapter only produces a message; the code never asks the user to
                    // turn Bluetooth on.
                    if (!bluetoothAdapter.isEnabled()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing() && activity != null && !activity.isDestroyed()
                                        && !activity.isFinishing())
                                    progressDialog.dismiss();
                                NorritiaUtils.getInstance().alertDialogForMessage((Activity) context, "Could not connect to printer! Please check your bluetooth settings.");
                            }
                        });
                    } else {
                        // This call stays on the background thread, so opening the connection and
                        // printing both happen off the UI thread.
                        getBluetoothPairedDevices(printData);
                    }
                }
            }
        }).start();
    }

    //===================================================Block For Bluetooth===========================================================//

    private void getBluetoothPairedDevices(PrintData printData) {
        final Activity activity = (Activity) context;
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Only devices already bonded are checked; no discovery scan is made, so the printer must
        // be paired beforehand.
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        String address = "";
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice bluetoothDevice : pairedDevices) {
                // The first bonded device named exactly "ANTHERMAL" wins, and an empty address
                // afterwards means none matched.
                if ("ANTHERMAL".equals(bluetoothDevice.getName())) {
                    address = bluetoothDevice.getAddress();
                    break;
                }
            }
            if (!address.equals("")) {
                try {
                    // Any exception from opening the connection or from print_data lands in the
                    // catch below and shows the pairing message.
                    conn.openBT(address);
                    print_data(printData);
                } catch (Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing())
                                if (activity != null && !activity.isDestroyed() && !activity.isFinishing())
                                    progressDialog.dismiss();
                            NorritiaUtils.getInstance().alertDialogForMessage((Activity) context, "Could not connect to printer! Make sure that printer is paired with your phone.");
                        }
                    });
                } finally {
                    try {
                        // The connection is closed whether printing succeeded or failed, and close
                        // errors are ignored so they cannot replace the message already posted.
                        conn.closeBT();
                    } catch (Exception e) {
                    }
                }
            } else {
                // There are paired devices, but none is named ANTHERMAL, so a different message
                // asks the user to check the printer is ready.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing())
                            if (activity != null && !activity.isDestroyed() && !activity.isFinishing())
                                progressDialog.dismiss();
                        NorritiaUtils.getInstance().alertDialogForMessage((Activity) context, "Could not connect to printer! Make sure that printer is ready to print.");
                    }
                });
            }

        } else {
            // No bonded devices exist at all.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing())
                        if (activity != null && !activity.isDestroyed() && !activity.isFinishing())
                            progressDialog.dismiss();
                    NorritiaUtils.getInstance().alertDialogForMessage((Activity) context, "Could not connect to printer! Make sure that printer is paired with your phone.");
                }
            });

        }

    }

    private void print_data(PrintData printData) {
        final Activity activity = (Activity) context;
        String fillingTime = printData.getmFillingTime();
        long mTimeStamp = System.currentTimeMillis();
        String pattern = "dd MMM yyyy, hh:mm a";
        NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(mTimeStamp), pattern);

        // Each mApi call returns a string that is appended to print, so the whole slip is built as
        // one string and sent in a single printData call.
        Bluetooth_Printer_3inch_ThermalAPI mApi = new Bluetooth_Printer_3inch_ThermalAPI();

        String print = "";
        String dot = "\n";
        String newLine2 = "\n\n";
        String newLine4 = "\n\n\n\n";
        String spaceForLabel = "    ";
        String spaceForData = "      ";
        // Slip order is brand header, title, filling time, then label and value pairs separated by
        // line breaks in a larger font, with the values in a bigger Courier size than the labels.
        print = print + mApi.font_SansSerif_12(" NORRITIA ");
        print = print + mApi.font_SansSerif_48(newLine2);
        print = print + mApi.font_Courier_28("         FUEL INDENT");
        print = print + mApi.font_SansSerif_52(dot);
        print = print + mApi.font_Courier_28(spaceForLabel + fillingTime);
        print = print + mApi.font_Courier_72(dot);

        // Emphasis wraps only the Indent Number label; the later labels print in normal weight.
        print = print + mApi.font_Emphasized_On();//Bold set
        print = print + mApi.font_Courier_28(spaceForLabel + "Indent Number");
        print = print + mApi.font_Emphasized_Off();//Bold off
        print = print + mApi.font_Courier_38(spaceForData + printData.getmIndentNumber());
        print = print + mApi.font_SansSerif_52(dot);
        print = print + mApi.font_Courier_28(spaceForLabel + "Vehicle Number");
        print = print + mApi.font_Courier_38(spaceForData + printData.get_vehicleNumber());
        print = print + mApi.font_SansSerif_52(dot);
        print = print + mApi.font_Courier_28(spaceForLabel + "School Name");
        print = print + mApi.font_Courier_38(spaceForData + printData.getmSchoolName());
        print = print + mApi.font_SansSerif_52(dot);
        print = print + mApi.font_Courier_28(spaceForLabel + "Driver Name");
        print = print + mApi.font_Courier_38(spaceForData + printData.getmDriverName());
        print = print + mApi.font_SansSerif_52(dot);
        print = print + mApi.font_Courier_28(spaceForLabel + "Filling Station");
        print = print + mApi.font_Courier_38(spaceForData + printData.getmFillingStation());
        print = print + mApi.font_SansSerif_52(dot);
        print = print + mApi.font_Courier_28(spaceForLabel + "Amount Filled");
        // Units are added here rather than taken from the data: litres for amount, INR per litre
        // for rate, and a Rs. prefix for the total.
        print = print + mApi.font_Courier_38(spaceForData + printData.getmFuelAmount() + " Litres");
        print = print + mApi.font_SansSerif_52(dot);
        print = print + mApi.font_Courier_28(spaceForLabel + "Fuel Rate");
        print = print + mApi.font_Courier_38(spaceForData + printData.getmFuelRate() + " INR / Litre");
        print = print + mApi.font_SansSerif_52(dot);
        print = print + mApi.font_Courier_28(spaceForLabel + "Total Amount");
        print = print + mApi.font_Courier_38(spaceForData + "Rs. " + printData.getTotalAmount());
        print = print + mApi.font_SansSerif_52(dot);

        print = print + mApi.font_Courier_41(dot);
        String driverName = printData.getmDriverName();
        String name = printData.getmUser();
        String space5 = "     ";
        // Padding lines the two names up over the two signature captions: a 10-character driver
        // name gives 30, and a 12-character user name then gets 18 spaces, so the name line is 40
        // characters after the indent. When the two names together reach 40 characters or more, no
        // padding is added and they touch; a null driver name throws here and is caught by the
        // caller.
        int numOfSpaces = 40 - driverName.length();
        String spacePadding = "";

        // pad between the two names so the user's name sits under the second signature
        if (numOfSpaces > name.length()) {
            int requiredSpace = numOfSpaces - name.length();
            for (int i = 0; i < requiredSpace; i++) {
                spacePadding += " ";
            }
        }
        print = print + mApi.font_SansSerif_48(space5 + driverName + spacePadding + name);
        print = print + mApi.font_Courier_41(dot);
        // A fixed caption line that puts one Signature under each name printed above.
        print = print + mApi.font_SansSerif_48(space5 + "Signature                      Signature");
        print = print + mApi.font_SansSerif_48(dot);
        // The trailing blank lines feed paper so the slip clears the tear edge.
        print = print + mApi.font_SansSerif_48(newLine4);

        // Runs on the background thread; if sending fails, the exception reaches the catch in
        // getBluetoothPairedDevices, and the success dismissal below is skipped.
        conn.printData(print);

        // On success only the dialog is dismissed, with no confirmation message shown.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing())
                    if (activity != null && !activity.isDestroyed() && !activity.isFinishing())
                        progressDialog.dismiss();
            }
        });
    }

}
