/*
 * Lists employees from a String[][] table, one row each, showing the name, a value from column 4
 * in parentheses and a status label mapped from a one-letter code in column 3. Tapping a row calls
 * getDocList, which posts a GET_DOCS_LIST request on a worker thread and stores the JSON reply in
 * serverResponse. The progress dialog is the hand-off between threads: the worker dismisses it in
 * its finally block while the activity is alive, and the dismiss listener then parses the DRIVER
 * and LCC arrays into two-column tables, stores them in AppCommon and starts AddDocumentActivity
 * with the tapped row's values.
 */
package com.norritia.supervisor.NorritiaAddDocument;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norritia.supervisor.NorritiaReportAccident.Utils.AppCommon;
import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.util.NorritiaServerConnector;

import java.lang.reflect.Array;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmployeeListAdapter extends BaseAdapter
{
    private Activity mActivity;
    /**
     * Rows are read at indexes 0 to 4, so each row needs at least five entries; a shorter row
     * throws inside getView's try, leaving part of that row's text unset and no click listener.
     */
    private String[][] mStringEmployeeDetails;
    /**
     * Assigned by the request thread and read by the dismiss listener on the UI thread; it stays
     * null until a request has returned a value.
     */
    private JSONObject serverResponse;

    public EmployeeListAdapter(Activity activity,String[][] mEmployeeDetails) {
        this.mActivity = null;
        this.mStringEmployeeDetails = null;
        this.serverResponse = null;
        this.mActivity = activity;
        this.mStringEmployeeDetails = mEmployeeDetails;
    }
    
    public int getCount() {
        // Only the row count matters to the ListView here, because getItem and getItemId return
        // placeholders and taps are handled by the listener each row gets in getView.
        return this.mStringEmployeeDetails.length;
    }
    
    public Object getItem(final int n) {
        return null;
    }
    
    public long getItemId(final int n) {
        return 0L;
    }
    
    public View getView(final int position, View rowView, final ViewGroup viewGroup) {
        final LayoutInflater layoutInflater = (LayoutInflater)this.mActivity.getSystemService("layout_inflater");
        // A fresh row is inflated on every call and the recycled rowView is discarded, so the font
        // asset below is also loaded again for every row shown.
        rowView = layoutInflater.inflate(R.layout.row_employee_list_add_docs, null);
        final TextView textView = (TextView)rowView.findViewById(R.id.textView_driverName);
        final TextView textView2 = (TextView)rowView.findViewById(R.id.textView_EmpType);
        final TextView textView3 = (TextView)rowView.findViewById(R.id.status_text_view_row_add_doc);
        try {
            final Typeface createFromAsset = Typeface.createFromAsset(this.mActivity.getAssets(), "fonts/TimesTenLTStd-Roman.otf");
            textView3.setTypeface(createFromAsset);
            textView.setTypeface(createFromAsset);
            textView2.setTypeface(createFromAsset);
            textView.setText(this.mStringEmployeeDetails[position][2]);
            textView2.setText("(" + this.mStringEmployeeDetails[position][4] + ")");
            // Mapping: "C" shows Completed, "P" shows Partial, "N" shows No documents uploaded,
            // and any other code, such as "X", hides the status view; a null code throws into the
            // catch and the row gets no click listener.
            if (this.mStringEmployeeDetails[position][3].equals("C")) {
                textView3.setText("Completed");
            }
            else if (this.mStringEmployeeDetails[position][3].equals("P")) {
                textView3.setText("Partial");
            }
            else if (this.mStringEmployeeDetails[position][3].equals("N")) {
                textView3.setText("No documents uploaded");
            }
            else {
                textView3.setVisibility(View.GONE);
            }
            // The listener captures position and reads the table when tapped, so it sees whatever
            // that table entry holds at that moment.
            rowView.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    // mStringEmployeeDetails[]
                    // array index 1 = emp_type
                    // array index 0 = emp_id
                    // array index 2 = emp_name
                    EmployeeListAdapter.this.getDocList(EmployeeListAdapter.this.mStringEmployeeDetails[position][1],EmployeeListAdapter.this.mStringEmployeeDetails[position][0],EmployeeListAdapter.this.mStringEmployeeDetails[position][2]);
                }
            });
        }
        catch (Exception e) {
            // Failures are only logged; the row is still returned, possibly with some text unset
            // and without a click handler.
            e.printStackTrace();
        }
        return rowView;
    }
    
    /**
     * s, s2 and s3 are passed unchanged as the emp_type, emp_id and emp_name extras; without a
     * network connection nothing is requested and a message is shown instead.
     */
    private void getDocList(final String s, final String s2, final String s3) {
        if (NorritiaServerConnector.isNetworkConnected(this.mActivity)) {
            // Parsing happens only in this dialog's dismiss listener, so the reply is read on the
            // UI thread after the worker has finished and dismissed the dialog.
            final ProgressDialog show = ProgressDialog.show(this.mActivity, null, "Please wait!", true);
            show.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(final DialogInterface dialogInterface) {
                    try {
                        // If the request failed, serverResponse is null and this throws a
                        // NullPointerException, which the catch below handles.
                        final JSONArray jsonArray = EmployeeListAdapter.this.serverResponse.getJSONObject("data").getJSONArray("DRIVER");
                        final JSONArray jsonArray2 = EmployeeListAdapter.this.serverResponse.getJSONObject("data").getJSONArray("LCC");
                        // Array.newInstance with dimensions {n, 2} builds an n-by-2 table; a
                        // DRIVER array of 3 entries gives 3 rows, param_id in column 0 and
                        // param_name in column 1.
                        final int[] array = new int[2];
                        array[0] = jsonArray.length();
                        array[1] = 2;
                        final String[][] array2 = (String[][])Array.newInstance(String.class, array);
                        final int[] array3 = new int[2];
                        array3[0] = jsonArray2.length();
                        array3[1] = 2;
                        final String[][] array4 = (String[][])Array.newInstance(String.class, array3);
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            array2[i][0] = jsonArray.getJSONObject(i).getString("param_id");
                            array2[i][1] = jsonArray.getJSONObject(i).getString("param_name");
                        }
                        // The driver table is stored before the LCC loop runs, so a failure while
                        // reading LCC still leaves the new driver table in AppCommon while no
                        // activity is started.
                        AppCommon.getTheInstance(EmployeeListAdapter.this.mActivity).setDriver_document_params(array2);
                        for (int j = 0; j < jsonArray2.length(); ++j) {
                            array4[j][0] = jsonArray2.getJSONObject(j).getString("param_id");
                            array4[j][1] = jsonArray2.getJSONObject(j).getString("param_name");
                        }
                        AppCommon.getTheInstance(EmployeeListAdapter.this.mActivity).setLcc_document_params(array4);
                        final Intent intent = new Intent(EmployeeListAdapter.this.mActivity, AddDocumentActivity.class);
                        intent.putExtra("emp_type", s);
                        intent.putExtra("emp_id", s2);
                        intent.putExtra("emp_name", s3);
                        EmployeeListAdapter.this.mActivity.startActivity(intent);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        // Any missing key, wrong value type or absent reply ends here with a retry
                        // message instead of opening the document screen.
                        NorritiaUtils.getInstance().alertDialogForMessage(EmployeeListAdapter.this.mActivity, "Unable to load the document list. Please try again.");
                    }
                }
            });
            new Thread() {
                public void run() {
                    try {
                        final HashMap<String, String> hashMap = new HashMap<String, String>();
                        // Only the action code is sent; none of the tapped employee's values go to
                        // the server.
                        hashMap.put("_action_code", "GET_DOCS_LIST");
                        EmployeeListAdapter.this.serverResponse = NorritiaServerConnector.postData(hashMap, EmployeeListAdapter.this.mActivity);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    finally {
                        // The dismiss listener, which parses the reply and navigates, runs only if
                        // the dialog is dismissed here, so when the activity is finishing or
                        // destroyed the tap has no further effect.
                        if (show != null && show.isShowing() && EmployeeListAdapter.this.mActivity!=null
                                && !EmployeeListAdapter.this.mActivity.isDestroyed()
                                && !EmployeeListAdapter.this.mActivity.isFinishing()) {
                            show.dismiss();
                        }
                    }
                }
            }.start();
        }
        else {
            NorritiaUtils.getInstance().alertDialogForMessage(this.mActivity,this.mActivity.getString(R.string.no_internet_employee_checklist));
        }
    }//getDocList()-closed
}
