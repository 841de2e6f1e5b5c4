/*
 * Lists employees one per row, with the name and the organisation id shown in brackets inside an
 * HTML font tag, and reports a tapped employee's name, employee id and organisation id to an
 * EmpSelectedListenerLeaves. The adapter acts as the click listener for every row. getView stores
 * each row's position as that view's id, and onClick reads the id back to find the employee, so
 * the two methods must agree on that mapping.
 */
package com.norritia.supervisor.NorritiaLeaveTracker.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norritia.supervisor.NorritiaLeaveTracker.DataObjects.EmployeeDetailsObject;
import com.norritia.supervisor.R;

import java.util.ArrayList;

public class EmployeeListAdapter extends BaseAdapter implements View.OnClickListener{


    private Context mContext = null;
    private ArrayList<EmployeeDetailsObject> employeeDetailsObjects = new ArrayList<>();
    private EmpSelectedListenerLeaves listenerLeaves = null;
    private String selectedSchoolId, selectedSchoolName;

    public EmployeeListAdapter(Context context, EmpSelectedListenerLeaves listenerLeaves, ArrayList<EmployeeDetailsObject> employeeDetailsObjects, String schoolName, String schoolId) {

        this.mContext = context;
        this.employeeDetailsObjects = employeeDetailsObjects;
        this.selectedSchoolId = schoolId;
        this.selectedSchoolName = schoolName;
        this.listenerLeaves = listenerLeaves;
    }
    @Override
    public int getCount() {

        return employeeDetailsObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = LayoutInflater.from(mContext).inflate(R.layout.row_employee_list_add_docs,null);
        // The view id carries the list index to onClick; for example the third row gets id 2.
        v.setId(position);
        TextView empName = (TextView) v.findViewById(R.id.textView_driverName);
        TextView empType = (TextView) v.findViewById(R.id.textView_EmpType);
        // An organisation id "E12" becomes "(E12)" inside a font tag with a fixed colour, which
        // Html.fromHtml renders below.
        String empTypeString =  "<font color=#e70808>" + "(" + employeeDetailsObjects.get(position).getEmpIdOrg() + ")" + "</font>";
        empName.setText(employeeDetailsObjects.get(position).getEmployeeName());
        empType.setText(Html.fromHtml(empTypeString));
        // One shared listener serves all rows, so the row is told apart only by the id set above.
        v.setOnClickListener(this);

        return v;


    }

    @Override
    public void onClick(View v) {
        // Indexes the list with the id from getView, which relies on the list holding the same
        // entries as when the row was drawn.
        int viewId = v.getId();

        listenerLeaves.employeeSelected(employeeDetailsObjects.get(viewId).getEmployeeName(), employeeDetailsObjects.get(viewId).getEmployeeId(),
                employeeDetailsObjects.get(viewId).getEmpIdOrg());

    }



    public interface EmpSelectedListenerLeaves{
        /**
         * The employee id from the record arrives as user_seq, between the name and the
         * organisation id.
         */
        void employeeSelected(String empName, String user_seq, String empIdOrg);

    }
}
