package com.norritia.supervisor.util;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Records an uncaught exception in the app's crash_log.txt (files folder) and hands it on to the
 * handler that was installed before, so the platform still ends the app as usual.
 */
public class NorritiaCrashReporter implements Thread.UncaughtExceptionHandler {

    private final File logFile;
    private Thread.UncaughtExceptionHandler previousHandler;

    public NorritiaCrashReporter(Activity activity) {
        logFile = new File(activity.getFilesDir(), "crash_log.txt");
    }

    public void registerCrashHandler() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current instanceof NorritiaCrashReporter) {
            return;
        }
        previousHandler = current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e("NorritiaCrashReporter", "Uncaught exception in " + thread.getName(), throwable);
        try (PrintWriter writer = new PrintWriter(new FileWriter(logFile, true))) {
            writer.println(new Date() + " " + thread.getName());
            throwable.printStackTrace(writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
