/*
 * Stand-in for Firebase Crash Reporting (com.google.firebase.crash.FirebaseCrash), which no
 * registry here serves: only the member the add-on calls, writing the report to the Android log.
 */
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {
    private static final String TAG = "FirebaseCrash";

    private FirebaseCrash() {
    }

    public static void report(Throwable t) {
        Log.e(TAG, "report", t);
    }
}
