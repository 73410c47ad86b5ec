/*
 * Wraps Firebase Analytics so backup code can log upload, download and rename events, each with
 * its details packed into a Bundle under fixed keys.
 */
package de.lorleren.android.noteeverythingdropboxbackup;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {
    private FirebaseAnalytics analytics;

    public AnalyticsHelper(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * The three values are stored as given under the keys automatic, size and path of a single
     * "upload" event.
     */
    public void logUpload(boolean automatic, long size, String path) {
        Bundle args = new Bundle();
        args.putBoolean("automatic", automatic);
        args.putLong("size", size);
        args.putString("path", path);
        analytics.logEvent("upload", args);
    }

    public void logDownload(long filesize) {
        Bundle args = new Bundle();
        args.putLong("size", filesize);
        analytics.logEvent("download", args);
    }

    public void logRenamed(String oldPath, String newPath) {
        Bundle args = new Bundle();
        args.putString("path_from", oldPath);
        args.putString("path_to", newPath);
        analytics.logEvent("renamed", args);
    }
}
