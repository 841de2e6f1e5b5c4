/*
 * Mutable name and id pair for one resignation reason. Both fields start as empty strings, so the
 * getters return "" rather than null before the setters run.
 */
package com.norritia.supervisor.DataObjects;

public class ResignationReasonObj {
    private String reason_param_name="";
    private String reason_param_id="";

    public String getReason_param_name() {
        return reason_param_name;
    }

    public void setReason_param_name(String reason_param_name) {
        this.reason_param_name = reason_param_name;
    }

    public String getReason_param_id() {
        return reason_param_id;
    }

    public void setReason_param_id(String reason_param_id) {
        this.reason_param_id = reason_param_id;
    }
}
