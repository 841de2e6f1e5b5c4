package com.norritia.supervisor.DataObjects;

/**
 * Reason code and its display text for the attendance lists; both stay null until set.
 */
public class AttendanceAbsentReasonData {

    private String reasonCode=null;
    private String reasonText=null;

    public String getReasonCode() {
        return this.reasonCode;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }

    public String getReasonText() {
        return this.reasonText;
    }

    public void setReasonText(String reasonText) {
        this.reasonText = reasonText;
    }
}
