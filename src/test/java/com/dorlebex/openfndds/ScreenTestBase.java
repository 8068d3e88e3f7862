/*
 * Gives each screen test a launched MainActivity, plus helpers that drive Robolectric's main
 * looper until a screen has loaded, follow an activity start into the started screen, and read a
 * list's rows as text. Every activity is launched through launch, which records its controller.
 * resetStatics can then destroy each one before it closes the database and resets the night mode.
 */
package com.dorlebex.openfndds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlebex.openfndds.database.FoodDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.function.BooleanSupplier;

/**
 * Starts the app at MainActivity for each test, as the launcher does, and waits for its first load.
 * The database singleton and the night mode are statics that would outlive a test: they are reset
 * after each.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    /**
     * Every controller launched in this test, MainActivity included, in launch order.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    protected ActivityController<MainActivity> mainController;
    protected MainActivity main;

    /**
     * Tests also call this to relaunch the app mid-test, which replaces main and mainController.
     */
    @Before
    public void startApp() {
        launchMain();
        waitForLoad(main, R.id.main_view_loading_overlay);
    }

    /** Launches MainActivity without waiting for its load. */
    void launchMain() {
        // With a null intent, Robolectric starts the activity with a default intent rather than
        // the launcher's.
        mainController = launch(MainActivity.class, null);
        main = mainController.get();
    }

    @After
    public void resetStatics() throws Exception {
        // Undestroyed activities would stay registered for night-mode changes in later tests.
        for (ActivityController<?> controller : started) {
            // Lifecycle steps in the order Android runs them when a screen closes.
            controller.pause().stop().destroy();
        }
        // INSTANCE is private, so reflection is the only way to drop it; the next getDatabase call
        // then builds a new database.
        Field instance = FoodDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        ((FoodDatabase) instance.get(null)).close();
        instance.set(null, null);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** Runs the main looper frame by frame until the condition holds, as the UI thread would. */
    static void waitFor(BooleanSupplier condition) {
        // Up to 500 rounds: 8 s of looper time in 16 ms frames, plus about 5 s of real sleep.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The real sleep gives background threads, such as the database executor, time to
                // finish work that the looper then delivers.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached");
    }

    /** Waits until the screen has hidden its loading overlay. */
    static void waitForLoad(Activity activity, int overlayId) {
        // Only GONE counts as loaded; an overlay that is merely INVISIBLE keeps the wait going.
        waitFor(() -> activity.findViewById(overlayId).getVisibility() == View.GONE);
    }

    /** Opens the activity that the given one has just started, with the intent it started it by. */
    <T extends Activity> T follow(Activity from, Class<T> screen) {
        // Takes the next recorded start off the shadow's queue, so each start is followed once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test if the start went to a different screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return launch(screen, intent).get();
    }

    <T extends Activity> ActivityController<T> launch(Class<T> screen, Intent intent) {
        // setup runs create, start, post-create and resume, and makes the window visible.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller;
    }

    /** Taps the main list's row at the position and opens the detail screen it starts. */
    FoodDetailActivity tapFood(int position) {
        RecyclerView list = main.findViewById(R.id.food_item_recycler_view);
        // The row must be laid out; a position scrolled out of view has no holder.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return follow(main, FoodDetailActivity.class);
    }

    /** As tapFood, then waits for the detail screen's load. */
    FoodDetailActivity openDetail(int position) {
        FoodDetailActivity detail = tapFood(position);
        waitForLoad(detail, R.id.food_detail_loading_overlay);
        return detail;
    }

    /** What each row of a list shows: its TextViews' texts joined by " | ". */
    static List<String> rows(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is bound for every adapter position, so rows beyond the screen are
            // read too; view type 0 is used for all of them.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            // Each row's view must be a ViewGroup whose direct children are all TextViews.
            ViewGroup row = (ViewGroup) holder.itemView;
            StringJoiner cells = new StringJoiner(" | ");
            for (int c = 0; c < row.getChildCount(); c++) {
                cells.add(((TextView) row.getChildAt(c)).getText());
            }
            rows.add(cells.toString());
        }
        return rows;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
