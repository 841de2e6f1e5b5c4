/*
 * Immutable snapshot of one employee's name, ids, type, vehicle and route, filled once by the
 * constructor and exposed only through getters. The "-1" defaults on the two sequence fields are
 * always overwritten by the constructor, so a null argument leaves a null field.
 */
package com.norritia.supervisor.DataObjects;

public class EmployeeListReplacement {
    private String emp_name="";
    private String emp_id="";
    private String emp_id_org="";
    private String veh_registration_num="";
    private String veh_seq ="-1";
    private String route="";
    private String route_seq="-1";
    private String emp_type="";

    /**
     * Argument order differs from field order: emp_id_org and emp_type come last, after route_seq,
     * so callers must pass them in those positions.
     */
    public EmployeeListReplacement(String emp_name, String emp_id, String veh_registration_num, String veh_seq, String route, String route_seq,String emp_id_org,String emp_type){
        this.emp_name =emp_name;
        this.emp_id=emp_id;
        this.emp_id_org=emp_id_org;
        this.veh_registration_num=veh_registration_num;
        this.veh_seq=veh_seq;
        this.route=route;
        this.route_seq=route_seq;
        this.emp_type=emp_type;
    }

    public String getEmp_type() {
        return emp_type;
    }

    public String getEmp_id_org() {
        return emp_id_org;
    }

    public String getEmp_name() {
        return emp_name;
    }

    public String getEmp_id() {
        return emp_id;
    }

    public String getVeh_registration_num() {
        return veh_registration_num;
    }

    public String getVeh_seq() {
        return veh_seq;
    }

    public String getRoute() {
        return route;
    }

    public String getRoute_seq() {
        return route_seq;
    }
}
