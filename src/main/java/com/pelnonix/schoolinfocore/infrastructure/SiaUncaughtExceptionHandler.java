package com.pelnonix.schoolinfocore.infrastructure;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Installed in debug builds only. Logs every crash and writes its stack trace to
 * crashes/crash_&lt;time&gt;.txt in the app's external files dir (readable over adb), then hands the
 * crash on to the handler that was installed before, so the app still stops as usual.
 */
public class SiaUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "SiaCrash";

    private final Context context;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public SiaUncaughtExceptionHandler(Context context) {
        this.context = context;
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter stackTrace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stackTrace));
        String report = "Thread: " + thread.getName() + "\n" + stackTrace;

        Log.e(TAG, report);
        writeReport(report);

        if (previousHandler != null && previousHandler != this) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }

    private void writeReport(String report) {
        try {
            File root = context.getExternalFilesDir(null);
            if (root == null) {
                root = context.getFilesDir();
            }
            File directory = new File(root, "crashes");
            if (!directory.exists() && !directory.mkdirs()) {
                return;
            }
            String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            FileWriter writer = new FileWriter(new File(directory, "crash_" + time + ".txt"));
            try {
                writer.write(report);
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not write the crash report", e);
        }
    }
}
