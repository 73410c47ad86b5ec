package de.lorleren.android.noteeverythingdropboxbackup;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The device's state that tests set up: which other programs are installed. */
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
}
