/*
 * Lists employee and vehicle rotations for one school and day, built from a JSON array passed in
 * the launching intent. It also shows whether that day is a weekly off, a holiday or a working
 * day. onCreate reads the school id, name, date and data extras, turns each array object into a
 * RotationData and hands the list to ViewRotationAdapter. set_fontStyle then fills the headers.
 * The holiday check queries the local database through NorritiaDBManager, so db and the extras
 * must be set before set_fontStyle runs.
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

import com.norritia.supervisor.DataObjects.RotationData;
import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.UI.util.ViewRotationAdapter;
import com.norritia.supervisor.util.NorritiaCrashReporter;
import com.norritia.supervisor.util.NorritiaDBManager;
import com.norritia.supervisor.util.NorritiaSynchListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NorritiaSupervisorViewRotation extends AppCompatActivity implements NorritiaSynchListener {

    /**
     * Database helper, used only for the holiday lookup in set_fontStyle; onCreate creates it
     * before that lookup runs.
     */
    private NorritiaDBManager db = null;
    private String mStringSchoolId;
    private String mStringSchoolName;
    /**
     * Day being viewed, as yyyy-MM-dd text; both date conversions and the holiday lookup read it.
     */
    private String mStringDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_norritia_supervisor_view_rotation);

        new NorritiaCrashReporter(this).registerCrashHandler();
        Toolbar toolbar =
                (Toolbar)findViewById(R.id.toolbar_without_name);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_navigate_back_black);
        ImageView logo = (ImageView)findViewById(R.id.toolbar_without_name_logo);
        logo.setImageResource(R.drawable.logo_black_text);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        NorritiaUtils.getInstance().addWelcomeMessage(this);
        // taking instance of database class
        db = new NorritiaDBManager(NorritiaSupervisorViewRotation.this);

        mStringSchoolId = getIntent().getExtras().getString("school_id");
        mStringSchoolName = getIntent().getExtras().getString("school_name");
        mStringDate = getIntent().getExtras().getString("date");

        JSONArray dataArray;
        try {
            // Reading the extra inside the try means a missing or malformed value yields an empty
            // array and an empty list.
            String data = getIntent().getExtras().getString("data");
            dataArray = new JSONArray(data);
        } catch (Exception e) {
            dataArray = new JSONArray();
        }

        ArrayList<RotationData> mRotationDataList = new ArrayList<>();
        // Each object is parsed in its own try, so an object with a missing key is skipped and
        // logged while the others still appear.
        for (int k = 0; k < dataArray.length(); k++) {
            try {
                JSONObject data = dataArray.getJSONObject(k);
                // All eleven fields are required, since getString throws if any one is absent; the
                // values go to RotationData in this order.
                String from_emp_id = data.getString("from_emp_id");
                String from_emp_name = data.getString("from_emp_name");
                String from_vehicle_seq = data.getString("from_vehicle_seq");
                String from_regn_no = data.getString("from_regn_no");
                String to_emp_id = data.getString("to_emp_id");
                String to_emp_name = data.getString("to_emp_name");
                String to_vehicle_seq = data.getString("to_vehicle_seq");
                String to_regn_no = data.getString("to_regn_no");
                String from_emp_type = data.getString("from_emp_type");
                String from_employee_id_org = data.getString("from_employee_id_org");
                String to_employee_id_org = data.getString("to_employee_id_org");

                mRotationDataList.add(new RotationData(from_emp_id, from_emp_name, from_vehicle_seq, from_regn_no, to_emp_id, to_emp_name, to_vehicle_seq, to_regn_no, from_emp_type, from_employee_id_org, to_employee_id_org));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ListView listView_addblankdata = (ListView) findViewById(R.id.listView);
        listView_addblankdata.setAdapter(new ViewRotationAdapter(this, mRotationDataList));
        // Runs after the extras and db are assigned above, which its date formatting and holiday
        // lookup depend on.
        set_fontStyle();
    }

    private void set_fontStyle() {
        Typeface mTypefaceNewRomanBold = Typeface.createFromAsset(getAssets(),
                "fonts/TimesNewRomanMTStd-Bold.otf");
        //Set font style
        TextView attendance_for_day_textView = (TextView) findViewById(R.id.attendance_for_day_textView);
        TextView attendance_working_day_textView = (TextView) findViewById(R.id.attendance_working_day_textView);
        TextView textView_schoolName = (TextView) findViewById(R.id.textView_schoolName);
        TextView textView_heading = (TextView) findViewById(R.id.textView_heading);
        TextView loginWebsiteTextView = (TextView) findViewById(R.id.loginWebsiteTextView);

        attendance_for_day_textView.setTypeface(mTypefaceNewRomanBold);
        attendance_working_day_textView.setTypeface(mTypefaceNewRomanBold);
        textView_schoolName.setTypeface(mTypefaceNewRomanBold);
        textView_heading.setTypeface(mTypefaceNewRomanBold);
        loginWebsiteTextView.setTypeface(mTypefaceNewRomanBold);

        // The long form with month and weekday names becomes the argument of the
        // add_new_emp_heading_one string.
        String mStringFormattedDate = NorritiaUtils.getInstance().changeDateFormat(mStringDate, "yyyy-MM-dd", "MMMM dd,yyyy EEEE");

        attendance_for_day_textView.setText(getResources().getString(R.string.add_new_emp_heading_one, mStringFormattedDate));

        // The "EE" pattern gives the short English weekday name, such as "Sat", under any device
        // locale, as the comparison below needs.
        String mStringWorkingDay = NorritiaUtils.getInstance().changeDateFormat(mStringDate, "yyyy-MM-dd", "EE");

        // The weekend is tested first, so a Saturday or Sunday shows as a weekly off even if the
        // database lists it as a holiday; the lookup runs only on weekdays.
        if (mStringWorkingDay.equals("Sat") || mStringWorkingDay.equals("Sun")) {
            attendance_working_day_textView.setText(getResources().getString(R.string.what_day_weekly_off));
        } else {
            // A count above zero from checkHoliday for this school and date marks the day as a
            // holiday.
            if (db.checkHoliday(mStringSchoolId, mStringDate) > 0) {
                attendance_working_day_textView.setText(getResources().getString(R.string.what_day_holiday));
            } else {
                attendance_working_day_textView.setText(getResources().getString(R.string.what_day_working_day));
            }
        }

        textView_schoolName.setText(mStringSchoolName);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void handleResponse(Object response, String responseSource) {
    }

    @Override
    public void handleError(String errorCode, String responseSource) {
        // Only "some_error" raises an alert; other codes and all responses are ignored.
        if (errorCode.equals("some_error")) {
            NorritiaUtils.getInstance().alertDialogForMessage(this, getString(R.string.some_error));
        }
    }
}
