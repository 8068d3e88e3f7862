/*
 * Drives MainActivity through its lifecycle in two steps, so the loading text can be watched
 * between create and the rest, and echoes every change of that text to standard output.
 */
package com.dorlebex.openfndds;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app in its host, Robolectric: launches the launcher activity from the manifest's
 * launcher intent, lets the first-start load finish and prints what the main screen shows. Not a
 * test of the plain test run; started by itself with: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        Context context = RuntimeEnvironment.getApplication();
        // Uses the manifest's launcher intent, so MainActivity gets the same intent the home
        // screen would send.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Only create runs here, so the watcher below is in place before the remaining lifecycle
        // steps run.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).create();
        MainActivity activity = controller.get();
        TextView loadingText = activity.findViewById(R.id.loading_screen_textview);
        System.out.println("Loading: " + loadingText.getText());
        loadingText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                System.out.println("Loading: " + s);
            }
        });
        // Runs start, resume and visible; any later change of the loading text reaches the
        // watcher.
        controller.start().resume().visible();
        ScreenTestBase.waitForLoad(activity, R.id.main_view_loading_overlay);
        // Prints one line per food, for example "Milk, whole | ID: 11111000".
        ScreenTestBase.rows(activity, R.id.food_item_recycler_view).forEach(System.out::println);
    }
}
