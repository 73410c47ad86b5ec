/*
 * Resolves the launcher activity from the package manager's launch intent, builds it through
 * setup(), and lays its decor view out at a fixed 480x800 so it can be drawn into a bitmap. It
 * then walks the view tree depth-first and prints the text it finds.
 */
package de.lorleren.android.noteeverythingdropboxbackup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start: opens the launcher activity that the manifest names, on a device with the
 * notes app (versionCode 78) but not its Pro edition, saves the screen as target/screen.png and
 * prints what it says. Surefire runs it only when asked by name (-Dtest=StartAddOn).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAddOn {

    @Test
    public void start() throws Exception {
        Device.install("de.lorleren.android.noteeverything", 78);
        Intent launch = Device.app().getPackageManager().getLaunchIntentForPackage(Device.app().getPackageName());
        // asSubclass throws ClassCastException if the manifest's launcher is not an Activity, so
        // the test fails before anything is built.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        View screen = Robolectric.buildActivity(launcher, launch).setup().get().getWindow().getDecorView();
        // Both specs are EXACTLY, so the view tree takes exactly the bitmap's size whatever its
        // own layout params ask for.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        // ARGB_8888 uses 4 bytes per pixel, so this buffer is 480 * 800 * 4 = 1,536,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so a missing target folder
        // makes this throw FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + launcher.getName() + "; the screen (target/screen.png) says:");
        print(screen);
    }

    private static void print(View view) {
        // Returning here skips the whole subtree, so text inside an INVISIBLE or GONE container is
        // never printed, even from children that are VISIBLE themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The instanceof check also matches TextView subclasses such as buttons and edit fields,
        // and empty text is skipped to keep blank lines out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
