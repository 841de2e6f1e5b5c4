/*
 * Lets a user ask the server to send a password reset for a user id. A submit tap checks for a
 * nonblank name and a network, shows a progress dialog, and processThread posts FORGOT_PASSWORD on
 * a background thread, storing the reply in serverResponse. The thread's finally block dismisses
 * the dialog, and the activity, acting as the dialog's dismiss listener, reads serverResponse in
 * onDismiss to show either a success message that closes the screen or a send error. onDestroy
 * hands the dialog to releaseDialog.
 */
package com.norritia.supervisor.UI;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.util.NorritiaUtils;
import com.norritia.supervisor.util.NorritiaServerConnector;
import com.norritia.supervisor.util.NorritiaSynchListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NorritiaSupervisorForgotPwd extends AppCompatActivity implements NorritiaSynchListener,View.OnClickListener,DialogInterface.OnDismissListener{

    /**
     * Created on each submit tap, dismissed by the worker thread and handed to releaseDialog in
     * onDestroy.
     */
    private ProgressDialog progressDialog = null;
    private JSONObject serverResponse = null ;

    EditText loginUserNameEditText;
    /**
     * Captured on the UI thread before the worker starts; the worker reads this field for the
     * request.
     */
    private String username;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.norritia_supervisor_forgot_pwd);
        TextView textViewForgotPwd = (TextView)findViewById(R.id.id_forgot_pwd_label);
        Typeface fontTimesNewRomanMTStdBold = Typeface.createFromAsset(this.getAssets(), "fonts/TimesNewRomanMTStd-Bold.otf");
        textViewForgotPwd.setTypeface(fontTimesNewRomanMTStdBold);
        TextView textViewUser = (TextView)findViewById(R.id.textView);
        textViewUser.setTypeface(fontTimesNewRomanMTStdBold);
        TextView tv_Back_To_Login = (TextView)findViewById(R.id.id_back_to_login);
        tv_Back_To_Login.setTypeface(fontTimesNewRomanMTStdBold);
        tv_Back_To_Login.setOnClickListener(this);

        RelativeLayout submitButton = (RelativeLayout) findViewById(R.id.loginSubmitLayout);
        submitButton.setOnClickListener(this);


        loginUserNameEditText = (EditText) findViewById(R.id.loginUserNameEditText);
        loginUserNameEditText.setTypeface(fontTimesNewRomanMTStdBold);



    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){

            // The back-to-login link just closes this screen.
            case R.id.id_back_to_login: {
                finish();
                break;
            }
            case R.id.loginSubmitLayout: {

                // Passes null for both user id and password to the connector before the request is
                // built.
                NorritiaServerConnector.setUserIdPwd(null,null);
                username = loginUserNameEditText.getText().toString().trim();
                // The text is trimmed first, so input made only of spaces counts as empty and gets
                // an alert with no request.
                if(username.equals("")) {
                    NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.enter_usr_name));
                }else {
                    // With no network, a separate message is shown and no dialog or thread is
                    // started.
                    if(NorritiaServerConnector.isNetworkConnected(this)) {
                        // Get Password.
                        progressDialog = ProgressDialog.show(NorritiaSupervisorForgotPwd.this, "Login..",
                                "Please wait", true);
                        // Attaching the listener before the thread starts ensures the thread's
                        // dismissal triggers onDismiss.
                        progressDialog.setOnDismissListener(this);
                        processThread();

                    }else{
                        NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.password_reset_no_network));
                    }
                }
                break;
            }


        }
    }

    private void processThread(){
        new Thread(){
            public void run(){
                try{

                    HashMap<String, String> poseParams = new HashMap<String, String>();
                    poseParams.put("_action_code","FORGOT_PASSWORD");
                    poseParams.put("user_id",username);

                    serverResponse = NorritiaServerConnector.postData(poseParams, NorritiaSupervisorForgotPwd.this);

                }catch (Exception e){

                }finally{
                    // Dismiss dialog
                    if(progressDialog!=null && progressDialog.isShowing() && !NorritiaSupervisorForgotPwd.this.isDestroyed() && !NorritiaSupervisorForgotPwd.this.isFinishing())
                        progressDialog.dismiss();
                }


            }
        }.start();
    }


    @Override
    public void handleResponse(Object response, String action){

    }

    @Override
    public void handleError(String er, String action) {
        // Only the some_error code gets a message; other codes are ignored.
        if(er.equals("some_error")) {
            NorritiaUtils.getInstance().alertDialogForMessage(this, this.getString(R.string.some_error));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        try {
            // serverResponse is null if the request failed; that case is reported as a send error
            // below.
            String ERROR_CODE = serverResponse != null ? serverResponse.getString("ERROR_CODE") : "";

            // Any value other than "SUCCESS", including the empty string used for a null response,
            // shows the send error and keeps the screen open for another try.
            if (ERROR_CODE.equals("SUCCESS")) {
                NorritiaUtils.getInstance().alertDialogForMessageCloseTheActivity(this,getResources().getString(R.string.password_sent_to_mail));
            }else{
                NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.password_send_error));
            }

        } catch (JSONException e) {
            NorritiaUtils.getInstance().alertDialogForMessage(this, getResources().getString(R.string.password_send_error));
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is released before the superclass teardown.
        NorritiaUtils.getInstance().releaseDialog(progressDialog);
        super.onDestroy();
    }
}
