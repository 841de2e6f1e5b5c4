/*
 * Shows one list row per sign-off question with its recorded answer, and lets a row answered "no"
 * expand to show more detail. The constructor loads reason code and text pairs from the database
 * into two parallel lists; getView later uses them to turn a stored reason code into readable
 * text. The expanded state of each row is kept in a boolean array indexed by list position. A new
 * row always starts collapsed. The adapter also acts as the database manager's sync listener, but
 * only reacts to one error code.
 */
package com.norritia.supervisor.UI.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norritia.supervisor.R;
import com.norritia.supervisor.util.NorritiaDBManager;
import com.norritia.supervisor.util.NorritiaSynchListener;

import java.util.ArrayList;

public class VehicleSignOffQuestionAdapter extends BaseAdapter implements NorritiaSynchListener {

    private Activity mActivity = null;
    /**
     * One flag per question, indexed by list position; true means that row's expanding_layout is
     * currently visible.
     */
    private boolean mBooleanIsExpandingLayout[];
    private NorritiaDBManager db;
    /**
     * Columns read here are [1] for the question text and [2] for the type, which is compared with
     * "TYPE1" and "TYPE2".
     */
    private String mStringQuestionData[][];
    /**
     * Indexed by the same position as the question data. Columns read are [3] for the answer
     * ("yes", "no" or anything else), [4] for the remark or reason code, and [5] and [6] for the
     * alert and spare flags.
     */
    private String mStringAnswerData[][];
    /**
     * Parallel to respText: the code at index i pairs with the text at the same index.
     */
    private ArrayList<String> respCode = new ArrayList<String>();
    private ArrayList<String> respText = new ArrayList<String>();
    private String mStringVehicleSeq;

    public VehicleSignOffQuestionAdapter(Activity activity, String macStringQuestionData[][], String macStringAnswerData[][], String macStringVehicleSeq) {
        this.mActivity = activity;
        this.mStringQuestionData = macStringQuestionData;
        this.mStringAnswerData = macStringAnswerData;
        this.mStringVehicleSeq=macStringVehicleSeq;
        // The activity must implement NorritiaSynchListener, or this cast throws
        // ClassCastException and the adapter is never built.
        db = new NorritiaDBManager((NorritiaSynchListener) activity);
        // Sized to the question count, so it has exactly one entry for each position that getCount
        // reports.
        mBooleanIsExpandingLayout = new boolean[mStringQuestionData.length];
        // If this returns null, both lists stay empty and every reason is shown as its raw stored
        // value.
        String[][] lMacreason = db.getRespReason();
        if (lMacreason != null) {
            for (int i = 0; i < lMacreason.length; i++) {
                respCode.add(lMacreason[i][0]);
                respText.add(lMacreason[i][1]);
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is ignored, so no visibility or
        // text carries over from an earlier row.
        final View row = inflater.inflate(R.layout.content_norritia_veh_sign_off_question_row, null);
        ImageView work = (ImageView) row.findViewById(R.id.imageView_work);
        TextView question = (TextView) row.findViewById(R.id.textView_question);
        TextView answer = (TextView) row.findViewById(R.id.textView_answer);
        TextView remarkHead = (TextView) row.findViewById(R.id.textView_remHead);
        TextView alertHead = (TextView) row.findViewById(R.id.textView_alertHead);
        TextView spareHead = (TextView) row.findViewById(R.id.textView_spareHead);
        final TextView exp_reas = (TextView) row.findViewById(R.id.exp_reas);
        TextView reasonHead = (TextView) row.findViewById(R.id.textView_reasHead);
        final TextView exp_remark = (TextView) row.findViewById(R.id.exp_remark);
        final TextView exp_alert = (TextView) row.findViewById(R.id.exp_alert);
        final TextView exp_spare = (TextView) row.findViewById(R.id.exp_spare);
        final LinearLayout expanding_layout = (LinearLayout) row.findViewById(R.id.expanding_layout);
        expanding_layout.setVisibility(View.GONE);
        // The new row starts collapsed, so its flag is reset to match. Otherwise the first tap
        // would hide an already hidden panel. A row that is scrolled away and back therefore
        // reopens collapsed.
        mBooleanIsExpandingLayout[position] = false;
        final LinearLayout alert_layout = (LinearLayout) row.findViewById(R.id.alert_layout);
        final LinearLayout spare_layout = (LinearLayout) row.findViewById(R.id.spare_layout);
        final LinearLayout expand_reason = (LinearLayout) row.findViewById(R.id.expand_reason);
        final LinearLayout remark_layout = (LinearLayout) row.findViewById(R.id.remark_layout);
        // The question and answer use the bold face. The headings and expanded fields use the
        // roman face that replaces it below.
        Typeface face = Typeface.createFromAsset(mActivity.getAssets(),
                "fonts/TimesNewRomanMTStd-Bold.otf");
        question.setTypeface(face);
        answer.setTypeface(face);
        face = Typeface.createFromAsset(mActivity.getAssets(),
                "fonts/TimesTenLTStd-Roman.otf");
        remarkHead.setTypeface(face);
        alertHead.setTypeface(face);
        spareHead.setTypeface(face);
        exp_remark.setTypeface(face);
        exp_alert.setTypeface(face);
        exp_spare.setTypeface(face);
        exp_reas.setTypeface(face);
        reasonHead.setTypeface(face);

        question.setText(mStringQuestionData[position][1]);
        try {
            // Answer mapping: "yes" gives "Available" for TYPE1 questions, or else "Yes", in blue
            // with the done icon. "no" gives "Not Available" or "No" in red with the not-done
            // icon. Any other value gives grey "Not Checked".
            if (mStringAnswerData[position][3].equals("yes")) {
                //work
                if (mStringQuestionData[position][2].equals("TYPE1")) {
                    answer.setText("Available");
                } else {
                    answer.setText("Yes");
                }
                answer.setTextColor(Color.parseColor("#0f5db6"));
                work.setImageResource(R.drawable.working_done);
            } else if (mStringAnswerData[position][3].equals("no")) {
                //not work
                if (mStringQuestionData[position][2].equals("TYPE1")) {
                    answer.setText("Not Available");
                } else {
                    answer.setText("No");
                }
                answer.setTextColor(Color.parseColor("#e70808"));
                work.setImageResource(R.drawable.working_notdone);
            } else {
                //excl mark
                answer.setText("Not Checked");
                answer.setTextColor(Color.parseColor("#746969"));
                work.setImageResource(R.drawable.excl);
            }
        }catch (Exception e)
        {
            //excl mark
            answer.setText("Not Checked");
            answer.setTextColor(Color.parseColor("#746969"));
            work.setImageResource(R.drawable.excl);
        }

        // Only rows whose answer is "no" respond to taps. The handler fills the expanded fields,
        // then flips the visibility and flag together.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                if (mStringAnswerData[position][3].equals("no")) {
                    // TYPE2 rows show the remark plus alert and spare flags. For each flag, any
                    // value other than "no" is displayed as "Yes".
                    if (mStringQuestionData[position][2].equals("TYPE2")) {
                        expand_reason.setVisibility(View.GONE);
                        exp_remark.setText(mStringAnswerData[position][4]);
                        if (mStringAnswerData[position][5].equals("no")) {
                            exp_alert.setText("No");
                        } else {
                            exp_alert.setText("Yes");
                        }
                        if (mStringAnswerData[position][6].equals("no")) {
                            exp_spare.setText("No");
                        } else {
                            exp_spare.setText("Yes");
                        }
                        // Toggles the panel: the first tap opens it and the second closes it,
                        // keeping the flag in step with the visibility.
                        if (mBooleanIsExpandingLayout[position]) {
                            (expanding_layout).setVisibility(View.GONE);
                            mBooleanIsExpandingLayout[position] = false;
                        } else {
                            (expanding_layout).setVisibility(View.VISIBLE);
                            mBooleanIsExpandingLayout[position] = true;
                        }
                    } else {
                        // show the reason text, mapped from its code when known
                        alert_layout.setVisibility(View.GONE);
                        spare_layout.setVisibility(View.GONE);
                        remark_layout.setVisibility(View.GONE);
                        expand_reason.setVisibility(View.VISIBLE);
                        int diff = 0;
                        // Example: with respCode ["R1","R2"] and respText ["Broken","Missing"], a
                        // stored "R2" gives index 1 and the text "Missing". An unknown code is
                        // shown as stored. If a code appears twice, indexOf picks its first match.
                        if (respCode.contains(mStringAnswerData[position][4])) {
                            diff = respCode.indexOf(mStringAnswerData[position][4]);
                            exp_reas.setText(respText.get(diff));
                        } else {
                            exp_reas.setText(mStringAnswerData[position][4]);
                        }
                        if (mBooleanIsExpandingLayout[position]) {
                            (expanding_layout).setVisibility(View.GONE);
                            mBooleanIsExpandingLayout[position] = false;
                        } else {
                            (expanding_layout).setVisibility(View.VISIBLE);
                            mBooleanIsExpandingLayout[position] = true;
                        }
                    }
                }
                }catch (Exception e)
                {

                }
            }
        });
        return row;
    }

    @Override
    public int getCount() {
        // The row count comes from the question data alone. An answer array that is shorter falls
        // into the "Not Checked" catch path.
        return mStringQuestionData.length;
    }

    @Override
    public Object getItem(int arg0) {
        // Rows are read straight from the arrays by position, so no item object or stable id is
        // supplied.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public void handleResponse(Object serverResponse, String taskCode) {

    }

    @Override
    public void handleError(String errorCode, String detail) {
        // Only "some_error" shows a dialog; every other error code is ignored.
        if (errorCode.equals("some_error")) {
            NorritiaUtils.getInstance().alertDialogForMessage(mActivity, mActivity.getString(R.string.some_error));
        }
    }
}
