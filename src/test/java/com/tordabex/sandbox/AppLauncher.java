package com.tordabex.sandbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does: the manifest's launcher activity (the application first), with the
 * stand-ins running; follows the activities it starts and prints the screen reached. Run by the
 * README's start command, not by the test suite.
 */
public class AppLauncher extends AppTest {

    @Test
    public void launch() throws Exception {
        newInstall();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity screen = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main)
                .setup().get();
        // the app moves on by itself (load check, then login or main screen); settle where it stops
        long quiet = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < quiet) {
            waitUntil(() -> true);
            Thread.sleep(50);
            if (shadowOf(screen).peekNextStartedActivity() != null) {
                screen = follow(screen);
                quiet = System.currentTimeMillis() + 3000;
            }
        }
        System.out.println("Screen reached: " + screen.getClass().getName());
        if (screen instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
                System.out.println("  fragment: " + fragment.getClass().getName());
            }
        }
        printTexts(screen.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  text: " + shown);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
