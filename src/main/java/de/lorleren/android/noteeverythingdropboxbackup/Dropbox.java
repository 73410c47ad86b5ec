/*
 * Static helpers that hold the Dropbox login and this device's backup identity. getClient builds
 * an API client from the access token kept in the private "prefs" file. When no token is saved, it
 * takes one from a just-finished Dropbox authentication and stores it; logout clears both. The
 * device folder name joins the installation id and a device name, which comes from the default
 * preferences or is derived once from the build model. getBackupPath asks the app's content
 * provider for the local backup folder.
 */
package de.lorleren.android.noteeverythingdropboxbackup;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;

import de.lorleren.android.noteeverything.provider.DBInterchange;

import java.io.File;

public class Dropbox {

    public static final String DEVIDER_CHAR = "#";
    public static final String TAG = "NE2DB";
    public static final String ACCOUNT_PREFS_NAME = "prefs";
    public static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";

    /** The transport every client uses; tests and the start point it at the server replacement. */
    public static HttpRequestor requestor = new OkHttp3Requestor(OkHttp3Requestor.defaultOkHttpClient());

    @Nullable
    public static DbxClientV2 getClient(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String accessToken = getToken(prefs);
        if (accessToken != null) {
            // Every client goes through the shared requestor, so replacing that field changes the
            // transport for clients built afterwards.
            DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("neonlinebackup").withHttpRequestor(requestor).build();
            return new DbxClientV2(requestConfig, accessToken);
        } else {
            return null;
        }
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String getToken(SharedPreferences prefs) {
        String token = prefs.getString("access-token", null);
        if (token == null) {
            // With no saved token, fall back to the result of a Dropbox authentication that may
            // just have finished, and keep it so later calls read it from the preferences.
            token = Auth.getOAuth2Token();
            if (token != null) {
                storeToken(prefs, token);
            }
        }
        return token;
    }

    public static boolean hasToken(Context context) {
        return getToken(getPrefs(context)) != null;
    }

    private static void storeToken(SharedPreferences prefs, String accessToken) {
        prefs.edit().putString("access-token", accessToken).commit();
    }

    private static void clearToken(SharedPreferences prefs) {
        prefs.edit().remove("access-token").commit();
    }

    public static void logout (Context context) {
        // Clearing the authentication result as well keeps getToken from picking the old token up
        // again once the saved one is removed.
        AuthActivity.result = null;
        clearToken(getPrefs(context));
    }

    public static String getFolderName (Context ctx) {
        // The id and name are joined with "#", which sanitizeDeviceName replaces in derived names.
        return getDeviceId(ctx) + DEVIDER_CHAR + getDeviceName(ctx);
    }

    public static String getDeviceId(Context ctx) {
        return InstallationId.id(ctx);
    }

    public static String getDeviceName(Context ctx) {
        String model = PreferenceManager.getDefaultSharedPreferences(ctx).getString(ctx.getText(R.string.key_pref_devicename).toString(), null);
        if (model == null) {
            // On first use the build model is sanitized and saved, so later calls read the stored
            // name; stored names are only trimmed.
            model =sanitizeDeviceName(Build.MODEL);
            setDeviceName(ctx, model);
        } else {
            model = model.trim();
        }
        return model;
    }

    public static void setDeviceName(Context ctx, String deviceName) {
        PreferenceManager.getDefaultSharedPreferences(ctx)
                .edit()
                .putString(ctx.getText(R.string.key_pref_devicename).toString(), deviceName)
                .commit();
    }

    public static String sanitizeDeviceName(String deviceName) {
        // Every character other than ASCII letters, digits and spaces becomes "_" and at most 100
        // characters are kept, so "Tab #2+" gives "Tab _2_".
        deviceName = deviceName.replace(DEVIDER_CHAR, "_").trim();

        StringBuilder sb = new StringBuilder();
        int pos = 0;
        while (sb.length() < 100 && pos < deviceName.length()) {
            char c = deviceName.charAt(pos);
            if ((c >= 'a' && c <= 'z')
                    || (c >= '0' && c <= '9')
                    || (c >= 'A' && c <= 'Z')
                    || c == ' ') {
                sb.append(c);
            } else {
                sb.append("_");
            }
            pos++;
        }
        return sb.toString();
    }

    public static File getBackupPath(Context ctx) {
        File ret = null;
        Cursor c = ctx.getContentResolver().query(DBInterchange.BACKUP_PATH, null, null, null, null);
        if (c != null) {
            // The path is the first column of the first row; no cursor or no row leaves null.
            if (c.moveToFirst()) {
                ret = new File(c.getString(0));
            }
            c.close();
        }
        return ret;
    }
}
