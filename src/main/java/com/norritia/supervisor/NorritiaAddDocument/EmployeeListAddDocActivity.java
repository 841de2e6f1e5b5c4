/*
 * Shows the employees of one site, identified by a name and sequence value read from the launching
 * intent, in a ListView backed by EmployeeListAdapter. The employee table is cached in AppCommon:
 * onCreate shows the cached table when it is non-empty and otherwise fetches one, and every later
 * onResume fetches again. A fetch posts GET_SITE_EMP_DOC_STAT with the site sequence on a worker
 * thread, stores the JSON reply in serverResponse and dismisses a progress dialog. The dialog's
 * dismiss listener turns the reply into a five-column table, stores it in AppCommon and rebuilds
 * the list through setEmployeeList, which sorts by name first.
 */
package com.norritia.supervisor.NorritiaAddDocument;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norritia.supervisor.NorritiaReportAccident.Utils.AppCommon;
import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.util.NorritiaCrashReporter;
import com.norritia.supervisor.util.NorritiaServerConnector;
import com.norritia.supervisor.util.NorritiaSynchListener;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmployeeListAddDocActivity extends AppCompatActivity implements NorritiaSynchListener
{
    private String mStringSchoolName;
    private String mStringSchoolSeq;
    private ListView mListViewEmployeeList;
    private JSONObject serverResponse;
    /**
     * True until the first onResume, so the resume that directly follows onCreate does not fetch a
     * second time after onCreate has already shown or fetched the list.
     */
    private boolean bLaunchedFirstTime;

    public EmployeeListAddDocActivity() {
        this.mStringSchoolName = null;
        this.mStringSchoolSeq = null;
        this.serverResponse = null;
        this.bLaunchedFirstTime = true;
    }

    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_employee_list_add_doc);

        new NorritiaCrashReporter(this).registerCrashHandler();

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_without_name);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_navigate_back_black);
        final ImageView imageView = (ImageView)this.findViewById(R.id.toolbar_without_name_logo);
        imageView.setImageResource(R.drawable.logo_black_text);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        NorritiaUtils.getInstance().addWelcomeMessage(this);

        final Typeface font = Typeface.createFromAsset(this.getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");
        final TextView tvLoginSelectionText = (TextView)this.findViewById(R.id.textView_headingOne);
        final TextView tvSchoolName = (TextView)this.findViewById(R.id.textView_headingTwo);
        final TextView tvLoginWebsite = (TextView)this.findViewById(R.id.loginWebsiteTextView);
        this.mListViewEmployeeList = (ListView)this.findViewById(R.id.listView_empList_add_docs);
        tvLoginSelectionText.setTypeface(font);
        tvSchoolName.setTypeface(font);
        tvLoginWebsite.setTypeface(font);

        // The extra keys are string resources, so the launching screen must use the same
        // resources; an intent with no extras makes getExtras() return null and this line throw.
        this.mStringSchoolName = this.getIntent().getExtras().getString(this.getResources().getString(R.string.home_page_emp_checklist_school_name));
        this.mStringSchoolSeq = this.getIntent().getExtras().getString(this.getResources().getString(R.string.home_page_emp_checklist_school_seq));
        tvSchoolName.setText(this.mStringSchoolName);

        // A non-empty cached table is shown without contacting the server; an empty one triggers a
        // fetch.
        if (AppCommon.getTheInstance(this).getEmployee_details().length > 0) {
            this.setEmployeeList();
        }
        else {
            this.refreshEmployeeListForAddDocs();
        }
    }//onCreate()-closed

    /**
     * Arrays.sort reorders the very array it receives from AppCommon, then an adapter is built on
     * that sorted array.
     */
    private void setEmployeeList() {
        try {
            final String[][] employee_details = AppCommon.getTheInstance(this).getEmployee_details();

            /*creating comparator that will sort the employees based on the name of employee*/
            Comparator<String[]> EmployeeCompare = new Comparator<String[]>() {
                // Compares column 2, the employee name, ignoring case, so "alice" sorts before
                // "Bob"; a null name throws, and the catch below shows some_error.
                public int compare(String[] employeeOne, String[] employeeTwo) {
                    String empOne = employeeOne[2];
                    String empTwo = employeeTwo[2];

                    //Ascending order
                    return empOne.compareToIgnoreCase(empTwo);

                }
            };
            Arrays.sort(employee_details, EmployeeCompare);
            // An empty table shows no_employee and leaves any adapter already set on the list in
            // place.
            if (employee_details.length > 0) {
                final EmployeeListAdapter employeeListAdapter = new EmployeeListAdapter(this, employee_details);
                this.mListViewEmployeeList.setAdapter(employeeListAdapter);
            }
            else {
                NorritiaUtils.getInstance().alertDialogForMessage(this, this.getResources().getString(R.string.no_employee));
            }
        }
        catch (Exception ex) {
            NorritiaUtils.getInstance().alertDialogForMessage(this, this.getResources().getString(R.string.some_error));
            ex.printStackTrace();
        }
    }//setEmployeeList()-closed

    protected void onResume()
    {
        // Every resume after the first refetches, so coming back from another screen reloads the
        // statuses from the server.
        if(!bLaunchedFirstTime)
        {
            refreshEmployeeListForAddDocs();
        }
        bLaunchedFirstTime = false;
        super.onResume();
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    private void refreshEmployeeListForAddDocs()
    {
        if (NorritiaServerConnector.isNetworkConnected(this))
        {
            //creating progress dialog
            final ProgressDialog progressDialog;
            // As in EmployeeListAdapter, the reply is read only in the dismiss listener, after the
            // worker thread has finished the request and dismissed this dialog.
            progressDialog = ProgressDialog.show(this, "Searching...", "Please wait", true);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    try {
                        // Any ERROR_CODE other than SUCCESS shows sorry_try_later; a null reply or
                        // a missing key throws into the catch, which shows the same message.
                        if (EmployeeListAddDocActivity.this.serverResponse.getString("ERROR_CODE").equals("SUCCESS"))
                        {
                            //storing employee list in array
                            JSONArray jsonArrayEmployees = EmployeeListAddDocActivity.this.serverResponse.getJSONArray("data");
                            if (jsonArrayEmployees.length() > 0)
                            {
                                // Dimensions {n, 5} give an n-by-5 table, e.g. 2 employees give 2
                                // rows; the column order matches what EmployeeListAdapter reads:
                                // name at 2, status code at 3, the parenthesised value at 4, and
                                // columns 1 and 0 passed on as emp_type and emp_id.
                                final int[] dimensions = new int[2];
                                dimensions[0]=jsonArrayEmployees.length();
                                dimensions[1]=5;
                                String[][] employee_details = (String[][]) Array.newInstance(String.class, dimensions);

                                // Advances together with i, so it always equals i.
                                int index = 0;

                                for(int i = 0; i < jsonArrayEmployees.length(); i++)
                                {
                                    JSONObject jsonObject = jsonArrayEmployees.getJSONObject(i);

                                    employee_details[index][0] = jsonObject.getString("emp_id");
                                    employee_details[index][1] = jsonObject.getString("designation");
                                    employee_details[index][2] = jsonObject.getString("emp_name");
                                    employee_details[index][3] = jsonObject.getString("status");
                                    employee_details[index][4] = jsonObject.getString("employee_id_org");
                                    index++;
                                }
                                // Must be stored before setEmployeeList runs, because that method
                                // reads the table from AppCommon rather than from this local
                                // array.
                                AppCommon.getTheInstance(EmployeeListAddDocActivity.this).setEmployee_details(employee_details);

                                //retrieved all employees
                                //calling function to set the employee list in listview
                                EmployeeListAddDocActivity.this.setEmployeeList();
                            }
                            else {
                                // An empty data array shows no_employee_list and leaves the cached
                                // table and the list unchanged.
                                NorritiaUtils.getInstance().alertDialogForMessage(EmployeeListAddDocActivity.this, EmployeeListAddDocActivity.this.getResources().getString(R.string.no_employee_list));
                            }
                        }
                        else {
                            NorritiaUtils.getInstance().alertDialogForMessage(EmployeeListAddDocActivity.this, EmployeeListAddDocActivity.this.getResources().getString(R.string.sorry_try_later));
                        }
                    }

                    catch (Exception ex) {
                        ex.printStackTrace();
                        NorritiaUtils.getInstance().alertDialogForMessage(EmployeeListAddDocActivity.this, EmployeeListAddDocActivity.this.getResources().getString(R.string.sorry_try_later));
                    }
                }
            });

            new Thread() {
                public void run() {
                    try {
                        final HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("_action_code", "GET_SITE_EMP_DOC_STAT");
                        // The site sequence read from the intent in onCreate selects which site's
                        // employees are returned.
                        hashMap.put("site_seq", EmployeeListAddDocActivity.this.mStringSchoolSeq);
                        EmployeeListAddDocActivity.this.serverResponse = NorritiaServerConnector.postData(hashMap, EmployeeListAddDocActivity.this);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    finally {
                        // The list is only updated if the dialog is dismissed here, so while the
                        // activity is finishing or destroyed the reply is never parsed.
                        if (progressDialog != null && progressDialog.isShowing() && !EmployeeListAddDocActivity.this.isDestroyed()
                                && !EmployeeListAddDocActivity.this.isFinishing())
                        {
                            progressDialog.dismiss();
                        }
                    }
                }
            }.start();
        }
        else
        {
            // Without a connection the cached list stays on screen and only a message is shown.
            NorritiaUtils.getInstance().alertDialogForMessage(this, this.getResources().getString(R.string.no_internet_employee_checklist));
        }
    }

    @Override
    public void handleError(String errorCode, String errorMessage)
    {
        // Only the "some_error" code produces a message; any other code is ignored.
        if(errorCode.equals("some_error"))
        {
            NorritiaUtils.getInstance().alertDialogForMessage(EmployeeListAddDocActivity.this,getString(R.string.some_error));
        }
    }

    @Override
    public void handleResponse(Object response, String message)
    {
    }
}
