/*
 * Shows the device's Bluetooth state for a fuel-indent printout and asks the user to turn
 * Bluetooth on when it is off. The indent details arrive as a PrintData object in the launching
 * intent. When the user accepts the enable prompt, onActivityResult runs the same status check
 * again, so the label shows the new state. print_data turns the PrintData fields and the current
 * time into one string of thermal-printer font commands, sends it through the printer connection,
 * and closes the activity. It relies on onCreate having set mPrintData first.
 */
package com.norritia.supervisor.UI;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.analogics.thermalAPI.Bluetooth_Printer_3inch_ThermalAPI;
import com.analogics.thermalprinter.AnalogicsThermalPrinter;
import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.UI.util.PrintData;

public class PrintIndentActivity extends AppCompatActivity
{
    private static int CANCEL_PRINT_PROCESS_AUTOMATICALLY = 0;
    private static int GET_BLUETOOTH_STATUS = 0;
    /**
     * Request code for the enable-Bluetooth prompt; onActivityResult matches on it to tell that
     * reply apart from others.
     */
    private static final int REQUEST_ENABLE_BT = 1;

    BluetoothAdapter bluetoothAdapter;
    private TextView mTextViewBluetoothStatus;
    private PrintData mPrintData;
    /**
     * Created in the constructor, so it already exists before onCreate runs; print_data sends its
     * output through it.
     */
    AnalogicsThermalPrinter conn;
    protected String btAddressDir = Environment.getExternalStorageDirectory()+"";
    String address = null;
    private BroadcastReceiver ActionFoundReceiver;

    public PrintIndentActivity()
    {
        conn = new AnalogicsThermalPrinter();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_indent);

        try
        {
            Intent i = getIntent();
            // A missing extra gives null, and a failed read or cast is caught and ignored, so
            // mPrintData can be null after this block.
            mPrintData = (PrintData)i.getSerializableExtra("PrintData");
        }
        catch(Exception e)
        {

        }

        // Must be looked up before CheckBlueToothState runs, because that method writes to this
        // view.
        mTextViewBluetoothStatus = findViewById(R.id.textView_bluetoothStatus);

        //show the bluetooth state, asking to enable it if needed
        CheckBlueToothState();

        //query the paired devices
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // getDefaultAdapter returns null on devices without Bluetooth hardware.
        if (bluetoothAdapter != null)
        {
            bluetoothAdapter.getBondedDevices();
        }
    }

    /**
     * Stores the default adapter in the field and picks one of three states: no adapter, enabled
     * (discovering or idle), or disabled. Only the disabled state launches the system enable
     * request.
     */
    private void CheckBlueToothState()
    {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // No adapter uses the same text as disabled, but no enable request is made because there
        // is nothing to turn on.
        if (bluetoothAdapter == null)
        {
            mTextViewBluetoothStatus.setText("Bluetooth is NOT Enabled.");
        }
        else
        {
            if (bluetoothAdapter.isEnabled())
            {

                if (bluetoothAdapter.isDiscovering())
                {
                    mTextViewBluetoothStatus.setText("Bluetooth is currently in device discovery process.");
                }
                else
                {
                    mTextViewBluetoothStatus.setText("Bluetooth is Enabled.");
                }
            }
            else
            {
                mTextViewBluetoothStatus.setText("Bluetooth is NOT Enabled.");
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The user's answer comes back through onActivityResult with REQUEST_ENABLE_BT.
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
        }
    }

    private void print_data()
    {
        // The timestamp is the moment of printing, formatted as day, short month, year and 12-hour
        // time with an AM/PM marker; the filling time is printed separately from mPrintData.
        long createdTime = System.currentTimeMillis();
        String date = NorritiaUtils.getInstance().getDateFromTimeStamp(String.valueOf(createdTime),
                "dd MMM yyyy, hh:mm a");

        Bluetooth_Printer_3inch_ThermalAPI utils = new Bluetooth_Printer_3inch_ThermalAPI();
        String data = "";

        data += utils.font_SansSerif_12(" NORRITIA ");
        data += utils.font_SansSerif_48("\n\n");

        data += utils.font_Courier_28("         FUEL INDENT");
        data += utils.font_SansSerif_52("\n");
        data += utils.font_Courier_28("    " + date);
        data += utils.font_Courier_72("\n");

        // Emphasis covers only the Indent Number label and is turned off before the value is
        // printed.
        data += utils.font_Emphasized_On();
        data += utils.font_Courier_28("    Indent Number");
        data += utils.font_Emphasized_Off();
        data += utils.font_Courier_38("     " + mPrintData.getmIndentNumber());
        data += utils.font_SansSerif_52("\n");


        data += utils.font_Courier_28("    Vehicle Number");
        data += utils.font_Courier_38("     " + mPrintData.get_vehicleNumber());
        data += utils.font_SansSerif_52("\n");

        data += utils.font_Courier_28("    School Name");
        data += utils.font_Courier_38("     " + mPrintData.getmSchoolName());
        data += utils.font_SansSerif_52("\n");


        data += utils.font_Courier_28("    Driver Name");
        data += utils.font_Courier_38("     " + mPrintData.getmDriverName());
        data += utils.font_SansSerif_52("\n");

        data += utils.font_Courier_28("    Filling Station");
        data += utils.font_Courier_38("     " + mPrintData.getmFillingStation());
        data += utils.font_SansSerif_52("\n");

        data += utils.font_Courier_28("    Amount Filled");
        // Amount and rate are printed exactly as stored, with unit text added; no arithmetic is
        // done on them.
        data += utils.font_Courier_38("     " + mPrintData.getmFuelAmount() + " Litres");
        data += utils.font_SansSerif_52("\n");

        data += utils.font_Courier_28("    Fuel Rate");
        data += utils.font_Courier_38("     " + mPrintData.getmFuelRate() + " INR / Litre");
        data += utils.font_SansSerif_52("\n");

        data += utils.font_Courier_28("    Filling Time");
        data += utils.font_Courier_38("     " + mPrintData.getmFillingTime());
        data += utils.font_SansSerif_52("\n");

        data += utils.font_Courier_41("\n");
        data += utils.font_Courier_41("\n");
        data += utils.font_SansSerif_48("                                    Signature");
        data += utils.font_SansSerif_48("\n");
        // The extra trailing newlines leave blank paper below the signature label.
        data += utils.font_SansSerif_48("\n\n\n\n");

        // The whole receipt goes out in one call; a null mPrintData would already have thrown on
        // the first getter above, before anything is sent.
        conn.printData(data);

        finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only an accepted reply runs the check again; a refusal leaves the label showing that
        // Bluetooth is not enabled, without prompting again.
        if(requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK)
        {
            CheckBlueToothState();
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Being static, this flag stays 1 for later instances of this activity in the same
        // process.
        CANCEL_PRINT_PROCESS_AUTOMATICALLY = 1;
    }

}
