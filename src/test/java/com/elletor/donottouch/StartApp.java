/*
 * Runs the app's launcher screen once and reports what it shows. Two local HTTP servers come up
 * first, one serving sound files on port 8091 and one serving the app list on 8092. The launch
 * intent is then resolved through the package manager, and that activity is built through its
 * whole setup lifecycle. Its decor view is walked for visible text and then drawn into a PNG, and
 * the servers are stopped last.
 */
package com.elletor.donottouch;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import catalogue.CatalogueServer;
import loopback.FolderServer;
import moreapps.AppsServer;

/**
 * The start command (README): starts the app the way its host does, under Robolectric. It
 * creates the application, launches the manifest's launcher activity, prints the screen's
 * visible texts and writes a screenshot to target/main-screen.png. The server stand-ins run on
 * their default loopback ports meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Started before the activity is built, so any request made during its setup finds a
        // server listening.
        FolderServer sounds = CatalogueServer.start(new File("stubs/catalogue/data"), 8091);
        FolderServer apps = AppsServer.start(new File("stubs/moreapps/data"), 8092);
        // getLaunchIntentForPackage picks the activity the manifest declares with the MAIN action
        // and LAUNCHER category; it gives null when there is none, and then the next statement
        // throws.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() drives create, start, postCreate, resume and visible in turn, so the views are
        // attached and laid out before they are read or drawn.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        View root = activity.getWindow().getDecorView();
        printTexts(root);

        // The size comes from the layout done by setup(); createBitmap throws if either side is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // With the NATIVE graphics mode on the class, this draw fills the bitmap with real pixels.
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        sounds.stop();
        apps.stop();
    }

    /**
     * Walks the tree depth-first in child order. A view that is not VISIBLE is skipped together
     * with its whole subtree, whatever its children's own flags say. Text views with empty text
     * print nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
