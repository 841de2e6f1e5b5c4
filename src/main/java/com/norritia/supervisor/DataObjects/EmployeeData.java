/*
 * Mutable per-employee record holding identity, vehicle assignment, attendance, substitute, leave
 * and resignation details as plain strings, read and written through getters and setters. The
 * identity, joining date, vehicle and type fields start as null, so callers must null-check them.
 * The attendance and status fields start as empty strings, and the resignation reason starts as a
 * dash. getAttendance is the only accessor with logic: it turns a null attendance into "A" and
 * stores that value.
 */
package com.norritia.supervisor.DataObjects;

public class EmployeeData {
    /**
     * Fields with no access modifier are package-private, so other classes in the DataObjects
     * package can read and write them directly without going through the setters.
     */
    String schoolSeq=null;
    String employeeName=null;
    String employeeSeq=null;

    String employeeDoj=null;

    String vehicleSeq=null;
    String vehicleNumber=null;
    String employeeType =null;
    /**
     * Starts as an empty string, not null, so getAttendance returns "" until a value is set. Only
     * an explicit setAttendance(null) triggers the "A" default.
     */
    String attendance ="";
    String substituteID="";
    String substituteName="";
    String reason="";
    String reasonCode="";
    String leaveType="";
    String resignationType="";
    String resignationRemark="";
    String empIDOrg="";
    String replace_status="";
    /**
     * Unlike most fields, submit_status and resignation_reason are private, so only their
     * accessors reach them.
     */
    private String submit_status="";
/**
 * Defaults to "-" rather than "", so a record whose reason was never set still reads back a
 * non-empty value.
 */
private String resignation_reason="-";
    public String getReplace_status() {
        return replace_status;
    }

    public void setReplace_status(String replace_status) {
        this.replace_status = replace_status;
    }

    public String getEmpIDOrg() {
        return empIDOrg;
    }

    public void setEmpIDOrg(String empIDOrg) {
        this.empIDOrg = empIDOrg;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public String getEmployeeType() {
        return employeeType;
    }

    public void setEmployeeType(String employeeType) {
        this.employeeType = employeeType;
    }

    public String getAttendance() {
        // Replaces a null with "A" and writes it back into the field, so this getter changes
        // state. After setAttendance(null), the first call returns "A" and later calls keep
        // returning "A" from the field.
        if(this.attendance == null)
            this.attendance = "A";
        return attendance;
    }

    public void setAttendance(String attendance) {
        // Accepts null, which is kept until the next getAttendance call converts it to "A".
        this.attendance = attendance;
    }

    public String getEmployeeSeq() {
        return employeeSeq;
    }

    public void setEmployeeSeq(String employeeSeq) {
        this.employeeSeq = employeeSeq;
    }

    public String getVehicleSeq() {
        return vehicleSeq;
    }

    public void setVehicleSeq(String vehicleSeq) {
        this.vehicleSeq = vehicleSeq;
    }

    public String getSchoolSeq() {
        return schoolSeq;
    }

    public void setSchoolSeq(String schoolSeq) {
        this.schoolSeq = schoolSeq;
    }

    public String getSubstituteID() {
        return substituteID;
    }

    public void setSubstituteID(String substituteID) {
        this.substituteID = substituteID;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getSubstituteName() {
        return substituteName;
    }

    public void setSubstituteName(String substituteName) {
        this.substituteName = substituteName;
    }

    /**
     * @return the reasonCode
     */
    public String getReasonCode() {
        return reasonCode;
    }

    /**
     * @param reasonCode the reasonCode to set
     */
    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }
        public void setLeaveType(String leaveType) {
        this.leaveType = leaveType;
    }

    public String getLeaveType() {
        return leaveType;
    }

    public void setResignationType(String resignationType) {
        this.resignationType = resignationType;
    }

    public String getResignationType() {
        return resignationType;
    }

    public void setResignationRemark(String resignationRemark) {
        this.resignationRemark = resignationRemark;
    }

    public String getResignationRemark() {
        return resignationRemark;
    }

    public String getEmployeeDoj() {
        return employeeDoj;
    }

    public void setEmployeeDoj(String employeeDoj) {
        this.employeeDoj = employeeDoj;
    }

    public String getSubmit_status() {
        return submit_status;
    }

    public void setSubmit_status(String submit_status) {
        this.submit_status = submit_status;
    }

    public void setResignation_reason(String resignation_reason) {
        this.resignation_reason = resignation_reason;
    }

    public String getResignation_reason() {
        return resignation_reason;
    }
}
