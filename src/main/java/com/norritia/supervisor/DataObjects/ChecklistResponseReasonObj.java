package com.norritia.supervisor.DataObjects;

/**
 * Checklist response reason from the server metadata: the same seq, code and text as an absent
 * reason; every field stays null until it is set.
 */
public class ChecklistResponseReasonObj extends AbsentReasonObj {
}
