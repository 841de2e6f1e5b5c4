/*
 * Shows one incident report for a school. The school name comes from an intent extra, and the
 * title, reported time, description and photo come from the first object of a JSON array passed as
 * another extra. onCreate does all the work: it sets the fonts, fills the text views and hands the
 * image view and path to DownloadImagesTask to load the photo. Of the listener methods, only
 * handleError acts, and only on the "some_error" code.
 */
package com.norritia.supervisor.UI;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.UI.util.DownloadImagesTask;
import com.norritia.supervisor.UI.util.ImageLoaderObj;
import com.norritia.supervisor.util.NorritiaCrashReporter;
import com.norritia.supervisor.util.NorritiaSynchListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class NorritiaSupervisorViewIncident extends AppCompatActivity implements NorritiaSynchListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_norritia_supervisor_view_incident);

        new NorritiaCrashReporter(this).registerCrashHandler();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_without_name);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_navigate_back_black);
        ImageView logo = (ImageView) findViewById(R.id.toolbar_without_name_logo);
        logo.setImageResource(R.drawable.logo_black_text);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        NorritiaUtils.getInstance().addWelcomeMessage(this);

        TextView textView_incidentHeading = (TextView) findViewById(R.id.textView_incidentHeading);
        TextView textView_schoolName = (TextView) findViewById(R.id.textView_schoolName);
        TextView textView_title = (TextView) findViewById(R.id.textView_title);
        TextView textView_reportedOnHeading = (TextView) findViewById(R.id.textView_reportedOnHeading);
        TextView textView_reportedOn = (TextView) findViewById(R.id.textView_reportedOn);
        TextView textView_incidentImageHeading = (TextView) findViewById(R.id.textView_incidentImageHeading);
        ImageView imageView_IncidentPhoto = (ImageView) findViewById(R.id.imageView_IncidentPhoto);
        TextView textView_descHeading = (TextView) findViewById(R.id.textView_descHeading);
        TextView textView_desc = (TextView) findViewById(R.id.textView_desc);
        TextView loginWebsiteTextView = (TextView) findViewById(R.id.loginWebsiteTextView);

        // The bold face is for headings and labels; the roman face is used only for the
        // description body.
        Typeface mTypefaceNewRomanBold = Typeface.createFromAsset(getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");
        Typeface mTypefaceNewRomanRoman = Typeface.createFromAsset(getAssets(), "fonts/TimesTenLTStd-Roman.otf");

        //Set font style
        textView_incidentHeading.setTypeface(mTypefaceNewRomanBold);
        textView_schoolName.setTypeface(mTypefaceNewRomanBold);
        textView_title.setTypeface(mTypefaceNewRomanBold);
        textView_reportedOnHeading.setTypeface(mTypefaceNewRomanBold);
        textView_reportedOn.setTypeface(mTypefaceNewRomanBold);
        textView_incidentImageHeading.setTypeface(mTypefaceNewRomanBold);
        textView_descHeading.setTypeface(mTypefaceNewRomanBold);
        textView_desc.setTypeface(mTypefaceNewRomanRoman);
        loginWebsiteTextView.setTypeface(mTypefaceNewRomanBold);

        // The extra key is read from a string resource, so the caller must put the name under that
        // same resource string.
        String mStringSchoolName = getIntent().getExtras().getString(getResources().getString(R.string.home_page_emp_checklist_school_name));
        String mStringJsonArray = getIntent().getExtras().getString(getResources().getString(R.string.pass_json_array));

        JSONArray jsonArray;

        // A missing or unparsable extra gives an empty array, which skips the block below and
        // leaves only the school name filled.
        try {
            jsonArray = new JSONArray(mStringJsonArray);
        } catch (Exception e) {
            jsonArray = new JSONArray();
        }

        textView_schoolName.setText(mStringSchoolName);

        // Only element 0 is shown; any further objects in the array are ignored.
        if (jsonArray.length() > 0) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(0);

                // getString throws on a missing key, so fields are filled in order until the first
                // absent one; for example, without reported_ts the title shows but the date,
                // description and photo stay empty.
                String mStringIncidentTitle = jsonObject.getString("incident_title");
                textView_title.setText(mStringIncidentTitle);
                String mStringIncidentDate = jsonObject.getString("reported_ts");
                textView_reportedOn.setText(mStringIncidentDate);
                String mStringIncidentDesc = jsonObject.getString("incident_desc");
                textView_desc.setText(mStringIncidentDesc);
                String mStringImagePath = jsonObject.getString("image_file");

                // ImageLoaderObj pairs the target view with the path, so the download task knows
                // which view gets the loaded image.
                ImageLoaderObj mImageLoaderObj = new ImageLoaderObj(imageView_IncidentPhoto, mStringImagePath);
                new DownloadImagesTask().execute(mImageLoaderObj);
            } catch (Exception e) {

            }
        }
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
