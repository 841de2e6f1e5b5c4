/*
 * Holds one employee's details as strings: id, name, contact number, site, type, registration
 * status and an org id. Everything is set through the constructor, and every field except the org
 * id can be changed later through its setter. There is no validation.
 */
package com.norritia.supervisor.UI.util;

public class DriverListObject {

	private String empID = null;
	private String empName = null;
	private String empContactNumber = null;
	private String empSite = null;
	private String empType = null;
	private String empRegistrationStatus = null;
	/**
	 * Readable after construction but, unlike the other fields, it has no setter.
	 */
	private String employeeIdOrg = null;

	/**
	 * Arguments are stored exactly as given, nulls included; the org id is assigned directly
	 * because it has no setter.
	 */
	public DriverListObject(String empID, String empName, String empContactNumber, String empSite, String empType, String empRegistrationStatus, String employeeIdOrg){
		
		setEmpID(empID);
		setEmpName(empName);
		setEmpContactNumber(empContactNumber);
		setEmpSite(empSite);
		setEmpRegistrationStatus(empRegistrationStatus);
		setEmpType(empType);
		this.employeeIdOrg = employeeIdOrg;

	}

	public String getEmployeeIdOrg() {

		return employeeIdOrg;
	}

	public String getEmpContactNumber() {
		return empContactNumber;
	}
	public void setEmpContactNumber(String empContactNumber) {
		this.empContactNumber = empContactNumber;
	}
	public String getEmpSite() {
		return empSite;
	}
	public void setEmpSite(String empSite) {
		this.empSite = empSite;
	}
	public String getEmpType() {
		return empType;
	}
	public void setEmpType(String empType) {
		this.empType = empType;
	}
	public String getEmpRegistrationStatus() {
		return empRegistrationStatus;
	}
	public void setEmpRegistrationStatus(String empRegistrationStatus) {
		this.empRegistrationStatus = empRegistrationStatus;
	}
	public String getEmpID() {
		return empID;
	}
	public void setEmpID(String empID) {
		this.empID = empID;
	}
	public String getEmpName() {
		return empName;
	}
	public void setEmpName(String empName) {
		this.empName = empName;
	}

}
