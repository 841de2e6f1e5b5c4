/*
 * Holds an employee's name, id and a second id string given at construction, and exposes them
 * through read-only getters with no setters.
 */
package com.norritia.supervisor.NorritiaLeaveTracker.DataObjects;

public class EmployeeDetailsObject {
    private String employeeName = "";
    private String employeeId = "";
    private String empIdOrg = "";
    public EmployeeDetailsObject(String employeeName, String employeeId, String empIdOrg) {
        this.employeeName = employeeName;
        this.employeeId = employeeId;
        this.empIdOrg = empIdOrg;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public String getEmpIdOrg() {
        return empIdOrg;
    }
}
