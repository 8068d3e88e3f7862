package com.dorlebex.openfndds;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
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
        controller.start().resume().visible();
        View overlay = activity.findViewById(R.id.main_view_loading_overlay);
        while (overlay.getVisibility() == View.VISIBLE) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        RecyclerView list = activity.findViewById(R.id.food_item_recycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            System.out.println(((TextView) row.itemView.findViewById(R.id.food_name)).getText() + "\t"
                    + ((TextView) row.itemView.findViewById(R.id.food_id)).getText());
        }
    }
}
