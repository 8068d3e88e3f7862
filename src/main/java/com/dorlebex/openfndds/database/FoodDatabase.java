/*
 * Builds the single Room database of foods, nutrients and portions, and fills the three tables
 * from bundled tab-separated resources when the database is first created. getDatabase makes the
 * singleton under a class lock. Room's onCreate callback arms a one-count latch and queues the
 * three fills, in order, on a single-thread executor. The fill task always counts the latch down,
 * however it ends, so callers can block on waitForExecutor before they query the shipped data.
 */
package com.dorlebex.openfndds.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.dorlebex.openfndds.MainActivity;
import com.dorlebex.openfndds.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's one database. Its creation fills the three tables from the tab-separated files in
 * res/raw on the database's own executor; waitForExecutor blocks until that fill is done.
 */
@Database(entities = {FoodItem.class, FoodNutrient.class, FoodPortion.class}, version = 1, exportSchema = false)
public abstract class FoodDatabase extends RoomDatabase {
    private static volatile FoodDatabase INSTANCE;
    // One thread, so the three fills run one after another and never overlap.
    private static final ExecutorService databaseExecutor = Executors.newSingleThreadExecutor();
    // Counted down when the fill ends; starts at zero, so there is nothing to wait for on a filled
    // database.
    private static volatile CountDownLatch filled = new CountDownLatch(0);

    public abstract FoodItemDao foodItemDao();

    public abstract FoodNutrientDao foodNutrientDao();

    public abstract FoodPortionDao foodPortionDao();

    public static FoodDatabase getDatabase(Context context) {
        // Double-checked locking: the volatile read skips the lock once the instance exists, and
        // the second check inside the lock stops two threads that both saw null from building two
        // databases.
        if (INSTANCE == null) {
            synchronized (FoodDatabase.class) {
                if (INSTANCE == null) {
                    // The builder and the callback keep only the application context, so an
                    // activity passed in is not held for the database's life.
                    Context appContext = context.getApplicationContext();
                    INSTANCE = Room.databaseBuilder(appContext, FoodDatabase.class, "food_database")
                            .addCallback(new Callback() {
                                @Override
                                public void onCreate(@NonNull SupportSQLiteDatabase db) {
                                    // Armed before the task is queued, so any waiter that reads
                                    // the field after this assignment blocks until the task ends.
                                    filled = new CountDownLatch(1);
                                    databaseExecutor.execute(() -> {
                                        try {
                                            fill(appContext, db, "FoodItem", R.raw.food_items);
                                            fill(appContext, db, "FoodNutrient", R.raw.food_nutrients);
                                            fill(appContext, db, "FoodPortion", R.raw.food_portions);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        } finally {
                                            // Done in finally, so a failed read still releases
                                            // waiters instead of leaving them blocked.
                                            filled.countDown();
                                        }
                                    });
                                }
                            })
                            .build();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Inserts each row of a raw file into the table; the file's first line names the columns.
     */
    private static void fill(Context context, SupportSQLiteDatabase db, String table, int rawId) throws IOException {
        MainActivity.updateLoadingBar("Loading " + table + "...");
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getResources().openRawResource(rawId)))) {
            String[] columns = reader.readLine().split("\t");
            String line;
            while ((line = reader.readLine()) != null) {
                String[] cells = line.split("\t");
                ContentValues values = new ContentValues();
                // Cells are matched to header names by position, so each row needs at least as
                // many cells as the header has columns. Values go in as strings, and SQLite's
                // column affinity turns them into the declared integer or real types.
                for (int i = 0; i < columns.length; i++) {
                    values.put(columns[i], cells[i]);
                }
                // Under CONFLICT_ABORT, a repeated id makes this insert fail.
                db.insert(table, SQLiteDatabase.CONFLICT_ABORT, values);
            }
        }
    }

    public void waitForExecutor() throws InterruptedException {
        filled.await();
    }
}
