/*
 * Carries one leave application's details as strings fixed at construction and read back through
 * getters. AppliedLeaveListActivity builds one per database row and passes it to
 * ViewLeaveReportActivity as an intent extra.
 */
package com.norritia.supervisor.NorritiaLeaveTracker.DataObjects;

import java.io.Serializable;

/**
 * Serializable is what lets intent.putExtra("object", ...) carry this object to the next screen.
 */
public class LeaveDetailsObject implements Serializable {
	
	private String empName = "";
	private String empId = "";
	private String department = "";
	private String designation = "";
	private String location = "";
	private String leaveType = "";
	private String leaveDuration = "";
	private String leaveStatus = "";
	private String AppliedOn = "";
	private String reason = "";
	private String vacationContactNum = "";
	private String vacationAddress = "";
	private String ApproverName = "";
	
	/**
	 * Arguments are stored as given with no checks, so a null argument replaces the "" default and
	 * its getter then returns null.
	 */
	public LeaveDetailsObject(String empName, String empId, String department, String designation, String location,
			String leaveType, String leaveDuration, String leaveStatus, String appliedOn, String reason,
			String vacationContactNum, String vacationAddress, String approverName) {
		this.empName = empName;
		this.empId = empId;
		this.department = department;
		this.designation = designation;
		this.location = location;
		this.leaveType = leaveType;
		this.leaveDuration = leaveDuration;
		this.leaveStatus = leaveStatus;
		// No "this." is needed here because the field's capital A makes its name differ from the
		// parameter; the same holds for ApproverName below.
		AppliedOn = appliedOn;
		this.reason = reason;
		this.vacationContactNum = vacationContactNum;
		this.vacationAddress = vacationAddress;
		ApproverName = approverName;
	}
	public String getEmpName() {
		return empName;
	}
	public String getEmpId() {
		return empId;
	}
	public String getDepartment() {
		return department;
	}
	public String getDesignation() {
		return designation;
	}
	public String getLocation() {
		return location;
	}
	public String getLeaveType() {
		return leaveType;
	}
	public String getLeaveDuration() {
		return leaveDuration;
	}
	public String getLeaveStatus() {
		return leaveStatus;
	}
	public String getAppliedOn() {
		return AppliedOn;
	}
	public String getReason() {
		return reason;
	}
	public String getVacationContactNum() {
		return vacationContactNum;
	}
	public String getVacationAddress() {
		return vacationAddress;
	}
	public String getApproverName() {
		return ApproverName;
	}
}
