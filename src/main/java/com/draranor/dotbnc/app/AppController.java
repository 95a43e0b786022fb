/*
 * The application object: it creates the shared Volley request queue when first asked for it, and
 * in onCreate it installs a process-wide handler for uncaught exceptions. On a crash the handler
 * collects the stack trace and the member details saved in preferences, opens the crash report
 * screen with both as extras, and then ends the process. getInstance returns the instance stored
 * during onCreate, so it is null before that runs.
 */
package com.draranor.dotbnc.app;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.draranor.dotbnc.Activities.CrashReportActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The application: holds the one Volley queue every screen adds its requests to, and sends any
 * uncaught exception to CrashReportActivity before the process ends.
 */
public class AppController extends Application {

    public static final String TAG = AppController.class.getSimpleName();

    private RequestQueue mRequestQueue;

    private static AppController mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before anything else, so screens can reach the queue through getInstance once the
        // application exists.
        mInstance = this;

        // The handler is the default for every thread, so a crash on any thread goes through
        // handleUncaughtException.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                handleUncaughtException(thread, e);
            }
        });
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // The application context is used, so the queue does not keep any activity alive.
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Every request gets the same tag, so all of them can be cancelled together through the
        // queue.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    private void handleUncaughtException(Thread thread, Throwable e) {
        StringWriter stackTrace = new StringWriter();
        e.printStackTrace(new PrintWriter(stackTrace));

        SharedPreferences sp = getApplicationContext().getSharedPreferences("program_178", MODE_PRIVATE);
        // Keys that are missing give empty strings, so the report still builds before any member
        // has logged in.
        String userdetial = "Member Name : " + sp.getString("FullName", "")
                + "\nMobile Number : " + sp.getString("mobilenumber", "")
                + "\nCard Number : " + sp.getString("CardNumber", "");

        Intent intent = new Intent(getApplicationContext(), CrashReportActivity.class);
        intent.putExtra("stackTrace", stackTrace.toString());
        intent.putExtra("userdetial", userdetial);
        // NEW_TASK is required because the start comes from the application context; CLEAR_TASK
        // drops the screens of the crashed task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        // Ending the process right after the start keeps the crashed state from running any
        // further.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
