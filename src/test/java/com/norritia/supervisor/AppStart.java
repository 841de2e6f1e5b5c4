package com.norritia.supervisor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norritia.supervisor.UI.NorritiaSupervisorLogin;
import com.norritia.supervisor.testutil.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start (README): Robolectric is the app's host here. This starts the backend stand-in, opens
 * the launcher activity and prints what the login screen shows. It asserts nothing.
 */
public class AppStart extends AppTest {

    @Test
    public void start() {
        NorritiaSupervisorLogin login = Robolectric.buildActivity(NorritiaSupervisorLogin.class).setup().get();
        System.out.println("=== " + login.getTitle() + " — " + login.getClass().getSimpleName());
        print(login.getWindow().getDecorView());
    }

    private void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        } else if (view.getId() != View.NO_ID) {
            String name = view.getResources().getResourceEntryName(view.getId());
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
                    + (((TextView) view).getHint() != null ? " hint \"" + ((TextView) view).getHint() + "\"" : "") : "";
            System.out.println(view.getClass().getSimpleName() + " " + name + text);
        }
    }
}
