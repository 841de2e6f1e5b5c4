/*
 * Callback asking a listener to refresh its adapter for one image type.
 */
package com.norritia.supervisor.NorritiaReportAccident.Utils;

public interface ImageDataSetChangedListener {
	void refreshAdapter(String selectedImageType);
}
