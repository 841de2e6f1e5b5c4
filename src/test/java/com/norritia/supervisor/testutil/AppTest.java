package com.norritia.supervisor.testutil;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.norritia.supervisor.R;
import com.norritia.supervisor.UI.NorritiaSupervisorHome;
import com.norritia.supervisor.UI.NorritiaSupervisorLogin;
import com.norritia.supervisor.UI.NorritiaSupervisorWorkingDayAttendance2;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: the stand-in server, permissions, log-in and waiting for replies. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;

    @Before
    public void startStandIn() throws Exception {
        StandIn.start();
        StandIn.reset();
        freshProcess();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
    }

    private static Map<Field, Object> initialStatics;

    /**
     * The app keeps state in static fields (singletons, flags); a real start begins with them as the
     * class initialisers leave them. Robolectric reuses loaded classes across tests, so each test puts
     * them back to those first values.
     */
    private void freshProcess() throws Exception {
        if (initialStatics == null) {
            initialStatics = new HashMap<>();
            Path root = Paths.get(R.class.getResource("R.class").toURI()).getParent();
            List<Path> classes;
            try (Stream<Path> files = Files.walk(root)) {
                classes = files.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList());
            }
            for (Path file : classes) {
                String name = "com.norritia.supervisor." + root.relativize(file).toString()
                        .replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                if (name.startsWith("com.norritia.supervisor.R$") || name.equals("com.norritia.supervisor.R")) continue;
                Class<?> cls = Class.forName(name, true, getClass().getClassLoader());
                for (Field field : cls.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                        field.setAccessible(true);
                        initialStatics.put(field, field.get(null));
                    }
                }
            }
        }
        for (Map.Entry<Field, Object> entry : initialStatics.entrySet()) {
            entry.getKey().set(null, entry.getValue());
        }
    }

    /** Logs in from the launcher screen and returns the Home screen that it opens. */
    protected NorritiaSupervisorHome login(String user, String password) {
        NorritiaSupervisorLogin login = Robolectric.buildActivity(NorritiaSupervisorLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.loginUserNameEditText)).setText(user);
        ((EditText) login.findViewById(R.id.loginPasswordEditText)).setText(password);
        click(login, R.id.loginSubmitLayout);
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, NorritiaSupervisorHome.class);
    }

    /** Creates the activity that from started last, after checking that it is of class cls. */
    protected <T extends Activity> T next(Activity from, Class<T> cls) {
        return nextController(from, cls).get();
    }

    /** The second attendance screen of the given site, opened for editing with the extras it reads. */
    protected ActivityController<NorritiaSupervisorWorkingDayAttendance2> secondAttendance(String site, String name) {
        Intent intent = new Intent(app, NorritiaSupervisorWorkingDayAttendance2.class).putExtra("OPEN_MODE", "EDIT")
                .putExtra("selectedSchoolId", site).putExtra("selectedSchoolName", name);
        ActivityController<NorritiaSupervisorWorkingDayAttendance2> controller =
                Robolectric.buildActivity(NorritiaSupervisorWorkingDayAttendance2.class, intent).setup();
        settle();
        return controller;
    }

    /** As next, but hands back the controller, to pause, resume or destroy the activity. */
    protected <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> cls) {
        settle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        settle();
        return controller;
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /**
     * Waits until no progress dialog shows, then runs what the main thread has queued, again while
     * that starts another request.
     */
    protected void settle() {
        do {
            waitUntil(() -> !progressShowing());
            shadowOf(getMainLooper()).idle();
        } while (progressShowing());
    }

    private static boolean progressShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) return true;
        }
        return false;
    }

    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Presses a button of the latest alert dialog. */
    protected void button(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        settle();
    }

    /** The newest alert dialog still showing (a progress dialog may have come after it). */
    protected static AlertDialog alert() {
        AlertDialog alert = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && shown.isShowing()) alert = (AlertDialog) shown;
        }
        return alert;
    }

    protected static String message(AlertDialog alert) {
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    /** Row position of the list listId, freshly bound by its adapter as the screen would. */
    protected static View row(Activity screen, int listId, int position) {
        ListView list = screen.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    /** The row of the list listId whose view textId shows text. */
    protected static View row(Activity screen, int listId, int textId, String text) {
        ListView list = screen.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, textId).equals(text)) return row;
        }
        throw new AssertionError("no row " + text);
    }

    /** Clicks the view id of a list row, then waits as click does. */
    protected void tap(View row, int id) {
        row.findViewById(id).performClick();
        settle();
    }

    /** Selects the spinner's item that reads item, then waits as click does. */
    protected void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).toString().equals(item)) {
                spinner.setSelection(i);
                settle();
                return;
            }
        }
        throw new AssertionError("no item " + item);
    }

    protected void select(Activity activity, int spinnerId, String item) {
        select((Spinner) activity.findViewById(spinnerId), item);
    }

    protected static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** Sets the date picker dialog that shows last (month0 counts from 0) and presses its OK. */
    protected void pickDate(int year, int month0, int day) {
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(year, month0, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The first view of class cls inside view (view itself included). */
    protected static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) return cls.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first list view inside view. */
    protected static ListView listIn(View view) {
        return find(view, ListView.class);
    }

    protected Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected String dialogMessage() {
        Dialog dialog = dialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
