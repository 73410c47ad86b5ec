package de.lorleren.android.noteeverythingdropboxbackup;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.view.WindowManagerGlobal;
import android.widget.GridView;

import de.lorleren.android.noteeverything.provider.NoteEverythingAuthorities;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.DropboxServer;
import standin.NotesAppProvider;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The device's state that tests set up (installed programs, the Dropbox servers) and what they do on it. */
class Device {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** The notes app with its provider, and its Pro edition. */
    static void installNotesApp() {
        install("de.lorleren.android.noteeverything", 78);
        install("de.lorleren.android.noteeverythingpro", 1);
        ProviderInfo provider = new ProviderInfo();
        provider.authority = NoteEverythingAuthorities.AUTHORITY + ";" + NoteEverythingAuthorities.INTERCHANGE_AUTHORITY;
        provider.packageName = "de.lorleren.android.noteeverything";
        Robolectric.buildContentProvider(NotesAppProvider.class).create(provider);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The replacement for Dropbox's servers, which the add-on's clients then reach. */
    static DropboxServer dropbox() {
        DropboxServer server = new DropboxServer(new File(app().getFilesDir(), "dropbox-server"), "Test User");
        Dropbox.requestor = server;
        return server;
    }

    static DropboxServer linkedDropbox() {
        DropboxServer server = dropbox();
        app().getSharedPreferences(Dropbox.ACCOUNT_PREFS_NAME, 0).edit().putString("access-token", server.issueToken()).commit();
        return server;
    }

    static void click(MainActivity activity, int button) {
        GridView grid = (GridView) activity.findViewById(R.id.grdDash);
        grid.performItemClick(grid.getAdapter().getView(button, null, grid), button, grid.getAdapter().getItemId(button));
        shadowOf(getMainLooper()).idle();
    }

    /** Turns the screen while the work that start hands to the background runs, then lets it end. */
    static void rotateWhile(ActivityController<?> activity, Runnable start) {
        List<Runnable> background = new ArrayList<Runnable>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        start.run();
        // Android closes the windows that an activity leaves open when it destroys it.
        WindowManagerGlobal.getInstance().closeAll(activity.get().getActivityToken(), null, null);
        activity.recreate();
        background.get(0).run();
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the service that was started last, as Android runs an IntentService. */
    static void runStartedService() {
        Intent intent = shadowOf(app()).getNextStartedService();
        Robolectric.buildIntentService(TransferService.class, intent).create().handleIntent();
        shadowOf(getMainLooper()).idle();
    }
}
