/*
 * Lets a logged-in user change their password. onClick reads the three password fields and checks
 * them on the device; only when every check passes and the network is up does it show a progress
 * dialog and start processThread. The worker thread posts a CHANGE_PASSWORD request and keeps the
 * reply in serverResponse, then dismisses the dialog, which fires onDismiss to act on the reply.
 * The entered strings and the reply are fields because they pass from the click handler to the
 * thread and then to onDismiss.
 */
package com.norritia.supervisor.UI;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.util.NorritiaCrashReporter;
import com.norritia.supervisor.util.NorritiaDBManager;
import com.norritia.supervisor.util.NorritiaServerConnector;
import com.norritia.supervisor.util.NorritiaSynchListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NorritiaSupervisorChangePwd extends AppCompatActivity implements NorritiaSynchListener, View.OnClickListener, DialogInterface.OnDismissListener {

    private EditText mEditTextNewPwd, mEditTextConfirmPwd,mEditTextCurrentPwd;
    /**
     * Copy of the three fields taken on each submit click; processThread sends stringCurrent and
     * stringNew, and onDismiss stores stringNew after a successful reply.
     */
    private String stringNew,stringConfirm,stringCurrent;
    /**
     * Keys into the NorritiaDBManager property store: one holds the saved password, the other the
     * id of the logged-in user that is sent with the request.
     */
    private static final String USER_PASSWORD = "user_password";
    private static final String USER_ID_LOGEDIN = "user_id_logedin";
    /**
     * Reply from the last post. The worker thread writes it before it dismisses the dialog, so
     * onDismiss reads the value from that request.
     */
    private JSONObject serverResponse =null;
    /**
     * Set in onClick and released in onDestroy; dismissing it is the signal that the request has
     * finished.
     */
    private ProgressDialog progressDialog =null;
    private NorritiaDBManager db;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.norritia_supervisor_change_pwd);
        NorritiaCrashReporter reporter = new NorritiaCrashReporter(this);
        reporter.registerCrashHandler();
        db = new NorritiaDBManager(this);
        //Customized Tool bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_without_name);
        // Empty title, so only the logo view inside the toolbar shows; the back arrow comes from
        // the up-navigation flag below.
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_navigate_back_black);
        ImageView logoImageView = (ImageView) findViewById(R.id.toolbar_without_name_logo);
        logoImageView.setImageResource(R.drawable.logo_black_text);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        NorritiaUtils.getInstance().addWelcomeMessage(this);

        // The font asset is loaded once and applied to the three inputs and the three labels.
        Typeface tp = Typeface.createFromAsset(getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");
        mEditTextNewPwd=(EditText)findViewById(R.id.id_new_password);
        mEditTextConfirmPwd =(EditText)findViewById(R.id.id_reenter_passwd);
        mEditTextCurrentPwd=(EditText)findViewById(R.id.id_current_pwd);
        TextView headinTextView = (TextView)findViewById(R.id.textView_changePwdHeading);
        TextView website = (TextView)findViewById(R.id.loginWebsiteTextView);
        TextView typeHeer = (TextView)findViewById(R.id.textView8);

        mEditTextNewPwd.setTypeface(tp);
        mEditTextConfirmPwd.setTypeface(tp);
        mEditTextCurrentPwd.setTypeface(tp);
        headinTextView.setTypeface(tp);
        website.setTypeface(tp);
        typeHeer.setTypeface(tp);

        InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditTextCurrentPwd.getWindowToken(), 0);
        // The whole submit layout acts as the button; onClick checks its id.
        RelativeLayout submitlini=(RelativeLayout)findViewById(R.id.id_submit_chng_pwd);
        submitlini.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId()== R.id.id_submit_chng_pwd)
        {
            stringCurrent = mEditTextCurrentPwd.getText().toString();
            stringNew = mEditTextNewPwd.getText().toString();
            stringConfirm = mEditTextConfirmPwd.getText().toString();


            // Checks run in this order and stop at the first failure, each showing one alert:
            // empty current, empty new, new shorter than 6, new longer than 12, new equal to
            // current, confirmation differing from new. A 5-character password fails the minimum
            // check and a 13-character one fails the maximum. Any length from 6 to 12 goes on.
            if(stringCurrent.equals(""))
                NorritiaUtils.getInstance().alertDialogForMessage(this,getResources().getString(R.string.enter_current_password));
            else if(stringNew.equals(""))
                NorritiaUtils.getInstance().alertDialogForMessage(this,getResources().getString(R.string.enter_new_password));
            else if (stringNew.length()<6)
                NorritiaUtils.getInstance().alertDialogForMessage(this,getResources().getString(R.string.password_minimum_6_char));
            else if(stringNew.length()>12)
                NorritiaUtils.getInstance().alertDialogForMessage(this,getResources().getString(R.string.password_maximum_12_char));
            else if(stringNew.contentEquals(stringCurrent))
                NorritiaUtils.getInstance().alertDialogForMessage(this,getResources().getString(R.string.prev_pass_and_new_pass_same));
            else if(!stringNew.equals(stringConfirm))
                NorritiaUtils.getInstance().alertDialogForMessage(this,getResources().getString(R.string.confirm_pass_and_new_pass_not_same));
            else
            {
                boolean internetConnected = NorritiaServerConnector.isNetworkConnected(this);

                if(internetConnected)
                {
                    progressDialog = ProgressDialog.show(this, "Login..", "Please wait", true);
                    // The listener must be set before the thread starts, because the thread's
                    // dismiss call is what leads to onDismiss.
                    progressDialog.setOnDismissListener(this);
                    processThread();
                }

                else
                    NorritiaUtils.getInstance().alertDialogForMessage(this,getResources().getString(R.string.password_change_network));
            }
        }
    }

    /**
     * Runs the post off the UI thread. Any exception is swallowed and leaves serverResponse as it
     * was. The finally block dismisses the dialog only when it is still showing and the activity
     * is neither destroyed nor finishing; otherwise onDismiss does not run for this request.
     */
    private void processThread() {
        new Thread() {
            public void run() {


                try {

                    HashMap<String,String> postData = new HashMap<String, String>();
                    postData.put("_action_code", "CHANGE_PASSWORD");
                    // The user id comes from the local property store, not from the screen.
                    postData.put("user_id",db.getProperty(USER_ID_LOGEDIN));
                    postData.put("old_password", stringCurrent);
                    postData.put("new_password", stringNew);

                    serverResponse = NorritiaServerConnector.postData(postData, NorritiaSupervisorChangePwd.this);

                }
                catch (Exception e) {
                } finally {
                    if (progressDialog != null)
                        if (progressDialog.isShowing())
                            if (!NorritiaSupervisorChangePwd.this.isDestroyed())
                                if (!NorritiaSupervisorChangePwd.this.isFinishing()) {
                                    progressDialog.dismiss();
                                }
                }
            }
        }.start();


    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        try {
            // serverResponse is null if the thread's post failed, and that case shows a general
            // error message. An ERROR_CODE other than the three checked values shows nothing.
            if (serverResponse == null)
                NorritiaUtils.getInstance().alertDialogForMessage(this,getString(R.string.some_error));
            else if(serverResponse.getString("ERROR_CODE").equals("SUCCESS"))
            {

                // Both the connector's credentials and the local password property are updated, so
                // the stored password matches the one the server now holds.
                NorritiaServerConnector.setUserIdPwd(db.getProperty(USER_ID_LOGEDIN), stringNew);
                db.setProperty(USER_PASSWORD, stringNew);
                NorritiaUtils.getInstance().alertDialogForMessageCloseTheActivity(this,getResources().getString(R.string.password_changed_successfully));
            }
            else if (serverResponse.getString("ERROR_CODE").equals("INVALID_USERID"))
                NorritiaUtils.getInstance().alertDialogForMessage(this,getString(R.string.change_password_error));
            else if (serverResponse.getString("ERROR_CODE").equals("INVALID_PASSWORD"))
                NorritiaUtils.getInstance().alertDialogForMessage(this,getResources().getString(R.string.prev_and_db_pass_mismatch));

        } catch (JSONException e) {
            // Raised when the reply has no ERROR_CODE string; it gets the same generic message as
            // a failed post.
            NorritiaUtils.getInstance().alertDialogForMessage(this,getString(R.string.some_error));
        }
    }

    @Override
    protected void onDestroy() {
        // Passes the progress dialog to the utility's release call before the activity is
        // destroyed. The dialog may still be showing if the thread skipped dismissing it.
        NorritiaUtils.getInstance().releaseDialog(progressDialog);
        super.onDestroy();
    }

    /**
     * Nothing is done here; the change result arrives through serverResponse and onDismiss
     * instead.
     */
    @Override
    public void handleResponse(Object result, String action) {

    }

    @Override
    public void handleError(String errorMessage, String errorCode) {
        // Only the message some_error produces an alert; every other message, and the error code,
        // are ignored.
        if (errorMessage.equals("some_error"))
        {
            NorritiaUtils.getInstance().alertDialogForMessage(this,getString(R.string.some_error));

        }

    }
}
