/*
 * Immutable record of one swap between two employees. Each side, "from" and "to", carries an
 * employee id, name, vehicle sequence, vehicle registration and org id, while a single employee
 * type covers the pair. The constructor sets every field and only getters follow, so a rotation
 * cannot be changed after it is built.
 */
package com.norritia.supervisor.DataObjects;

public class RotationData {
    /**
     * These empty-string initializers are always overwritten by the constructor, so passing null
     * leaves the field null.
     */
    private String fromEmployeeId="";
    private String fromEmployeeName="";
    private String fromVehicleSeq="";
    private String fromVehicleReg="";
    private String toEmployeeId="";
    private String toEmployeeName="";
    private String toVehicleSeq="";
    private String toVehicleReg="";
    private String employeeType="";

    private String fromEmpIdOrg="";
    private String toEmpIdOrg="";


    /**
     * Parameters run through all the "from" values, then all the "to" values, then employeeType,
     * and finally the two org ids with "from" before "to". Swapping the from and to arguments
     * records the rotation in the opposite direction without any error.
     */
    public RotationData(String fromEmployeeId, String fromEmployeeName, String fromVehicleSeq, String fromVehicleReg,
                        String toEmployeeId, String toEmployeeName, String toVehicleSeq, String toVehicleReg, String employeeType,String fromEmpIdOrg,String toEmpIdOrg){
        this.fromEmployeeId=fromEmployeeId;
        this.fromEmployeeName=fromEmployeeName;
        this.fromVehicleSeq=fromVehicleSeq;
        this.fromVehicleReg=fromVehicleReg;
        this.toEmployeeId=toEmployeeId;
        this.toEmployeeName=toEmployeeName;
        this.toVehicleSeq=toVehicleSeq;
        this.toVehicleReg=toVehicleReg;
        this.employeeType=employeeType;
        this.fromEmpIdOrg=fromEmpIdOrg;
        this.toEmpIdOrg=toEmpIdOrg;
    }

    public String getFromEmpIdOrg() {
        return fromEmpIdOrg;
    }

    public String getToEmpIdOrg() {
        return toEmpIdOrg;
    }

    public String getFromEmployeeId() {
        return fromEmployeeId;
    }

    public String getFromEmployeeName() {
        return fromEmployeeName;
    }

    public String getFromVehicleSeq() {
        return fromVehicleSeq;
    }

    public String getFromVehicleReg() {
        return fromVehicleReg;
    }

    public String getToEmployeeId() {
        return toEmployeeId;
    }

    public String getToEmployeeName() {
        return toEmployeeName;
    }

    public String getToVehicleSeq() {
        return toVehicleSeq;
    }

    public String getToVehicleReg() {
        return toVehicleReg;
    }

    public String getEmployeeType() {
        return employeeType;
    }
}
