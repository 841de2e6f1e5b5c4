/*
 * Callback for a dialog: submit passes the action code and the collected field values; cancel
 * passes only the action code.
 */
package com.norritia.supervisor.UI.util;

import java.util.HashMap;

public interface NewHireDialogActionListener {

	void onDialogSubmit(String actionCode, HashMap<String,String> data);

	void onDialogCancel(String actionCode);
}
