/*
 * Drives the employee documents flow under Robolectric. The test logs in, picks the Greenfield
 * site from the documents tile, and starts the employee list with the intent Home produced. It
 * then opens an employee's documents screen, uploads photos through a simulated camera result, and
 * checks the screen and the records StandIn holds. The list's controller is kept in a field so a
 * test can pause and resume the list after an upload and see the refreshed status. Rows are read
 * through row(), which binds a list position to a view.
 */
package com.norritia.supervisor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norritia.supervisor.NorritiaAddDocument.AddDocumentActivity;
import com.norritia.supervisor.NorritiaAddDocument.EmployeeListAddDocActivity;
import com.norritia.supervisor.UI.NorritiaSupervisorHome;
import com.norritia.supervisor.testutil.AppTest;
import com.norritia.supervisor.testutil.StandIn;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A site's employees with their document status, uploading a document, viewing an uploaded one. */
public class DocumentsTest extends AppTest {

    /**
     * This is set by employees() and later used to pause and resume the same list activity.
     */
    private ActivityController<EmployeeListAddDocActivity> list;

    /** Logs in, taps the documents tile, picks Greenfield and opens its employee list. */
    private EmployeeListAddDocActivity employees() {
        NorritiaSupervisorHome home = login("ramesh.k", "ramesh@123");
        click(home, R.id.linearLayout_addEmpDocs);
        ListView sites = dialog().findViewById(R.id.select_school_listView);
        int position = 0;
        while (!"Greenfield International School".equals(sites.getAdapter().getItem(position))) position++;
        sites.performItemClick(null, position, position);
        settle();
        // Home only requests the next activity. The test builds it from that intent so the list
        // screen runs with the same extras.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(EmployeeListAddDocActivity.class.getName(), intent.getComponent().getClassName());
        list = Robolectric.buildActivity(EmployeeListAddDocActivity.class, intent).setup();
        settle();
        return list.get();
    }

    private static String status(Activity employees, int position) {
        // The status text is one of "No documents uploaded", "Partial" or "Completed".
        return text(row(employees, R.id.listView_empList_add_docs, position), R.id.status_text_view_row_add_doc);
    }

    /** Taps an employee (rows are sorted by name) and opens the documents screen. */
    private AddDocumentActivity documents(Activity employees, int position) {
        row(employees, R.id.listView_empList_add_docs, position).performClick();
        return next(employees, AddDocumentActivity.class);
    }

    private static View document(Activity documents, int position) {
        return row(documents, R.id.listView_add_doc_params, position);
    }

    private static boolean submitted(Activity documents, int position) {
        // A document counts as submitted only when its "submitted" text is showing and its camera
        // button is gone.
        View row = document(documents, position);
        return row.findViewById(R.id.submitted_text_row_add_doc).getVisibility() == View.VISIBLE
                && row.findViewById(R.id.linearLayout_camera_row_add_doc).getVisibility() == View.GONE;
    }

    /** Taps the camera of a document row and returns a photo from the camera. */
    private void photograph(AddDocumentActivity documents, int position) throws Exception {
        document(documents, position).findViewById(R.id.linearLayout_camera_row_add_doc).performClick();
        // The camera tap starts an image-capture intent for a result. Its EXTRA_OUTPUT Uri is
        // where the app expects the picture.
        Intent camera = shadowOf(documents).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A small solid grey PNG is enough to act as the captured picture.
        Bitmap photo = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        // what the camera wrote at the FileProvider Uri (read back directly: closing a provider's file
        // descriptor needs java.io opened to reflection on JDK 17)
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(output, () -> new ByteArrayInputStream(png.toByteArray()));
        // Returning RESULT_OK to the documents screen makes it read the registered stream and
        // continue with the upload.
        shadowOf(documents).receiveResult(camera, Activity.RESULT_OK, new Intent());
        settle();
    }

    /** The newest message box still showing (progress dialogs of later requests may have come after it). */
    private JSONArray serverDocuments(String empId) throws Exception {
        // Returns the documents the server holds for an employee, in upload order, taken from the
        // reply's "data" array.
        return StandIn.call("GET_EMPLOYEE_DOCUMENTS", "emp_id", empId).getJSONArray("data");
    }

    @Test
    public void employeesAreListedWithTheirDocumentStatus() {
        EmployeeListAddDocActivity employees = employees();
        assertEquals("Greenfield International School", text(employees, R.id.textView_headingTwo));
        View first = row(employees, R.id.listView_empList_add_docs, 0);
        // Rows are ordered by name, and the type column shows the employee code in parentheses.
        assertEquals("Kavitha Naik", text(first, R.id.textView_driverName));
        assertEquals("(NOR-L-0102)", text(first, R.id.textView_EmpType));
        assertEquals("No documents uploaded", status(employees, 0));
        assertEquals("Lakshmi Devi", text(row(employees, R.id.listView_empList_add_docs, 1), R.id.textView_driverName));
        assertEquals("Completed", status(employees, 1));
        assertEquals("No documents uploaded", status(employees, 2));
        assertEquals("Partial", status(employees, 3));
    }

    @Test
    public void documentsAreUploadedWithTheirExpiryDate() throws Exception {
        EmployeeListAddDocActivity employees = employees();
        // Position 2 in the name order is the driver who has no documents yet.
        AddDocumentActivity documents = documents(employees, 2);
        assertEquals("Manjunath Reddy", text(documents, R.id.textView_schoolName_add_doc));
        assertEquals("Driver", text(documents, R.id.textView_designation_add_doc));
        // The screen lists five document types for a driver.
        assertEquals(5, ((ListView) documents.findViewById(R.id.listView_add_doc_params)).getAdapter().getCount());
        assertEquals("Photograph", text(document(documents, 0), R.id.param_name_add_doc));
        assertTrue(document(documents, 0).findViewById(R.id.submitted_text_row_add_doc).getVisibility() != View.VISIBLE);

        // a photograph has no expiry date: it goes up at once
        photograph(documents, 0);
        assertEquals("Submitted Successfully", message(alert()));
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(submitted(documents, 0));
        // A document without an expiry date is stored with "--" as its validity.
        assertEquals("--", serverDocuments("2002").getJSONObject(0).getString("valid_till"));

        // a driving license asks for its expiry date first
        photograph(documents, 1);
        Dialog expiry = dialog();
        assertEquals("Driving License Expiry Date", text(expiry.findViewById(android.R.id.content), R.id.expiry_date_header_add_doc_dialog));
        // Submitting without a date shows the dialog's error line and keeps the dialog open.
        expiry.findViewById(R.id.submit_button_roster_dialog).performClick();
        assertEquals(View.VISIBLE, expiry.findViewById(R.id.error_message_doc_expiry_dialog).getVisibility());
        expiry.findViewById(R.id.edittext_comment_roster_dialog).performClick();
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // Months count from 0 here, so 0 is January.
        picker.updateDate(2030, 0, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The field shows the date in short month form, while the server receives it as
        // year-month-day, as checked below.
        assertEquals("Jan 31, 2030", ((TextView) expiry.findViewById(R.id.edittext_comment_roster_dialog)).getText().toString());
        expiry.findViewById(R.id.submit_button_roster_dialog).performClick();
        settle();
        assertEquals("Submitted Successfully", message(alert()));
        assertTrue(submitted(documents, 1));
        JSONArray saved = serverDocuments("2002");
        assertEquals("DRIVING_LICENSE", saved.getJSONObject(1).getString("document_name"));
        assertEquals("2030-01-31", saved.getJSONObject(1).getString("valid_till"));

        // back on the list, the employee now has some documents
        list.pause().resume();
        settle();
        assertEquals("Partial", status(employees, 2));
    }

    @Test
    public void uploadedDocumentOpensWithItsValidity() {
        // Position 3 in the name order is the employee whose second document is already uploaded.
        AddDocumentActivity documents = documents(employees(), 3);
        assertEquals("Suresh Gowda", text(documents, R.id.textView_schoolName_add_doc));
        assertTrue(submitted(documents, 1));
        document(documents, 1).findViewById(R.id.submitted_text_row_add_doc).performClick();
        View view = dialog().findViewById(R.id.doc_image_view_dialog);
        assertNotNull(view);
        // The image loads in the background, so the test polls until the image view becomes
        // visible.
        waitUntil(() -> view.getVisibility() == View.VISIBLE);
        assertEquals("Valid till: 2029-05-31", text(dialog().findViewById(android.R.id.content), R.id.doc_validity_text));
        // Once the image is shown, the progress bar is hidden.
        assertEquals(View.GONE, dialog().findViewById(R.id.doc_dialog_progress_bar).getVisibility());
    }
}
