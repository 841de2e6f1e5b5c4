/*
 * Plain holder with one getter and one setter per field, none of which checks or converts its
 * value, so each sequence number, code or text is kept exactly as the string given.
 * ChecklistResponseReasonObj inherits all of it unchanged.
 */
package com.norritia.supervisor.DataObjects;

/**
 * Absent reason from the server metadata; every field stays null until it is set.
 */
public class AbsentReasonObj {

    private String reason_seq=null;
    private String reason_code=null;
    private String reason_text=null;

    public String getReason_seq() {
        return this.reason_seq;
    }

    public void setReason_seq(String reason_seq) {
        this.reason_seq = reason_seq;
    }

    public String getReason_code() {
        return this.reason_code;
    }

    public void setReason_code(String reason_code) {
        this.reason_code = reason_code;
    }

    public String getReason_text() {
        return this.reason_text;
    }

    public void setReason_text(String reason_text) {
        this.reason_text = reason_text;
    }
}
