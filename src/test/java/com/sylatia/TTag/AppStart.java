/*
 * The launcher activity is found by querying the package manager with the MAIN/LAUNCHER intent,
 * and Robolectric builds it with native graphics. The decor view is then walked, printing each
 * shown, non-empty TextView. If a dialog is showing after setup, it is printed and drawn first,
 * and the screen is saved last.
 */
package com.sylatia.TTag;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of a start (run by the README's start command, not by the test suite): launches
 * the manifest's launcher activity from the MAIN/LAUNCHER intent, prints what the screen shows
 * and saves a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.sylatia.TTag");
        // get(0) takes the first match; if no launcher activity resolves, this throws and the run
        // fails.
        ResolveInfo info = MyApplication.getInstance().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // setup takes the activity through create, start, resume and visible, so views exist
        // before they are printed.
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        System.out.println("Launched " + info.activityInfo.name);
        print(activity.getWindow().getDecorView(), "screen");
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            print(dialog, "dialog");
            save(dialog, "target/start-dialog.png");
        }
        save(activity.getWindow().getDecorView(), "target/start-screen.png");
    }

    private static void print(View view, String where) {
        // isShown skips text inside hidden parents, yet the recursion still walks every ViewGroup.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(where + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), where);
            }
        }
    }

    private static void save(View view, String path) {
        try {
            // Each side is at least 1 pixel, because createBitmap rejects a zero size, as an
            // unmeasured view would give.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(path))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + path);
        } catch (Throwable e) {
            System.out.println("No screenshot: " + e);
        }
    }
}
