/*
 * Loads every food item once the database is ready, shows them in a list, and filters them by a
 * word search or by the favourite ids that FoodDetailActivity saves. The startup load runs on a
 * background thread, reports progress through the static updateLoadingBar, and stores the result
 * in foodItems, the full list that every search and filter works from. Search and the favourites
 * filter each replace what the adapter shows; onBackPressed and onResume undo or re-apply them
 * using the filteringFavorites flag. The menu also opens other screens and cycles the saved
 * day/night mode.
 */
package com.dorlebex.openfndds;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlebex.openfndds.database.FoodDatabase;
import com.dorlebex.openfndds.database.FoodItem;
import com.dorlebex.openfndds.database.FoodItemDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class MainActivity extends AppCompatActivity implements SearchView.OnQueryTextListener{
    private static final int NUM_THREADS = 4;
    private final ExecutorService executorService =
      Executors.newFixedThreadPool(NUM_THREADS);
    private FoodListAdapter mAdapter;
    private SearchView mSearchView;
    private View loadingSpinner;
    private SharedPreferences prefs;
    // Empty until the first load, so a search or the favourites filter before it shows no rows.
    protected List<FoodItem> foodItems = new ArrayList<>();
    /**
     * The last created instance. getContext and updateLoadingBar depend on it, so onCreate sets it
     * first.
     */
    protected static MainActivity instance;
    private FoodItemDao mFoodItemDao;
    /**
     * True while the adapter shows only favourites; onBackPressed and onResume read it.
     */
    private boolean filteringFavorites = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        FoodDatabase mFoodDatabase = FoodDatabase.getDatabase(MainActivity.this);
        mFoodItemDao = mFoodDatabase.foodItemDao();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        loadingSpinner = findViewById(R.id.main_view_loading_overlay);
        RecyclerView mRecyclerView = findViewById(R.id.food_item_recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new FoodListAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        loadingSpinner.setVisibility(View.VISIBLE);

        executorService.execute(() -> {
            try {
                // Opening the database here moves its creation and any setup work onto this thread
                // instead of the first query. waitForExecutor blocks until it returns and may be
                // interrupted.
                mFoodDatabase.getOpenHelper().getWritableDatabase();
                mFoodDatabase.waitForExecutor();
                runOnUiThread(() -> updateLoadingBar("Finishing up..."));
                foodItems = mFoodItemDao.getAll();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                runOnUiThread(() -> {
                    mAdapter.updateList(foodItems);
                    loadingSpinner.setVisibility(View.GONE);
                });
            }
        });

        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // Follows the system until a mode has been saved. cycleDayNight stores later choices under
        // this key.
        AppCompatDelegate.setDefaultNightMode(prefs.getInt("DayNightMode", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_view_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);

        menu.findItem(R.id.action_launch_comparison_activity)
            .setOnMenuItemClickListener(item -> {
                Intent i = new Intent(MainActivity.this, ComparisonActivity.class);
                startActivity(i);
                return true;
            });

        menu.findItem(R.id.action_filter_favorites)
            .setOnMenuItemClickListener(item -> {
                filterFavorites();
                return true;
            });

        menu.findItem(R.id.action_launch_info_activity)
            .setOnMenuItemClickListener(item -> {
                Intent i = new Intent(MainActivity.this, InfoActivity.class);
                startActivity(i);
                return true;
            });

        menu.findItem(R.id.setting_night_mode)
            .setOnMenuItemClickListener(item -> {
                cycleDayNight();
                return true;
            });

        mSearchView = (SearchView) searchItem.getActionView();
        mSearchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Only an emptied query restores the full list; other text waits for a submit. Returning
        // false leaves the default handling in place.
        if (s.equals(""))
            mAdapter.updateList(foodItems);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Lower-cases the query, splits it on whitespace, and keeps items whose lower-cased name
        // contains every word, in any order. Example: "raw apple" matches "Apples, raw" because
        // both "raw" and "apple" are substrings.
        List<FoodItem> matching = foodItems.stream().filter(v -> Arrays.stream(s.toLowerCase().split("\\s+"))
                .allMatch(v.name.toLowerCase()::contains)).collect(Collectors.toList());
        mAdapter.updateList(matching);
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search, then drops the favourites filter, and only after that
        // leaves the screen.
        if (!mSearchView.isIconified()) {
            mSearchView.setQuery("", true);
            mSearchView.onActionViewCollapsed();
            filterFavorites(false);
        } else if (filteringFavorites) {
            filterFavorites(false);
        } else
            super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Reads the favourites again on return, so changes made on the detail screen show up in
        // the filtered list.
        if (filteringFavorites)
            filterFavorites(true);
        super.onResume();
    }

    public static Context getContext() {
        // Needs onCreate to have run at least once so that instance is set.
        return instance.getApplicationContext();
    }

    /**
     * Reloads all food items on the pool and shows the full list on the UI thread.
     */
    public void updateRecyclerView(View v) {
        executorService.execute(() -> {
            foodItems = mFoodItemDao.getAll();
            runOnUiThread(() -> mAdapter.updateList(foodItems));
        });
    }

    public static void updateLoadingBar(String update) {
        TextView loadingText = instance.loadingSpinner.findViewById(R.id.loading_screen_textview);
        // post puts the text change on the view's message queue, so this can be called from a
        // background thread, as the startup load does.
        loadingText.post(() -> loadingText.setText(update));
    }

    private void filterFavorites() { // Used by the menu. Is a toggle.
        // When the search view isn't activated, clearing and submitting the query runs
        // onQueryTextSubmit with an empty string. Its one empty word is found in every name, so
        // the full list shows before the branch below replaces it.
        if (!mSearchView.isActivated()) {
            mSearchView.setQuery("", true);
            mSearchView.onActionViewCollapsed();
        }
        if (!filteringFavorites) {
            // Parses the Favorites preference the same way FoodDetailActivity does, dropping
            // non-numeric tokens.
            Set<Integer> favoritesList = Arrays.stream(prefs.getString("Favorites", "")
                    .split(","))
                    .filter(StringUtils::isNumeric)
                    .map(Integer::parseInt)
                    .collect(Collectors.toSet());
            List<FoodItem> filteredItems = foodItems.stream()
                    .filter(v -> favoritesList.contains(v.id)).collect(Collectors.toList());
            mAdapter.updateList(filteredItems);
            filteringFavorites = true;
        } else {
            mAdapter.updateList(foodItems);
            filteringFavorites = false;
        }
    }

    private void filterFavorites(boolean filter) { // Used on back press and resume; sets the filter state explicitly.
        if (!mSearchView.isActivated()) {
            mSearchView.setQuery("", true);
            mSearchView.onActionViewCollapsed();
        }
        if (filter) {
            Set<Integer> favoritesList = Arrays.stream(prefs.getString("Favorites", "")
                    .split(","))
                    .filter(StringUtils::isNumeric)
                    .map(Integer::parseInt)
                    .collect(Collectors.toSet());
            List<FoodItem> filteredItems = foodItems.stream()
                    .filter(v -> favoritesList.contains(v.id)).collect(Collectors.toList());
            mAdapter.updateList(filteredItems);
            filteringFavorites = true;
        } else {
            mAdapter.updateList(foodItems);
            filteringFavorites = false;
        }
    }

    public void cycleDayNight() {
        // Steps through follow-system, light and dark in that order; any other mode goes back to
        // follow-system. Each choice is saved so that onCreate restores it.
        int currentStatus = AppCompatDelegate.getDefaultNightMode();
        SharedPreferences.Editor editor = prefs.edit();
        switch (currentStatus) {
            case AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                editor.putInt("DayNightMode", AppCompatDelegate.MODE_NIGHT_NO);
                Toast.makeText(this, getString(R.string.dark_mode_no), Toast.LENGTH_SHORT).show();
                break;
            case AppCompatDelegate.MODE_NIGHT_NO:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                editor.putInt("DayNightMode", AppCompatDelegate.MODE_NIGHT_YES);
                Toast.makeText(this, getString(R.string.dark_mode_yes), Toast.LENGTH_SHORT).show();
                break;
            case AppCompatDelegate.MODE_NIGHT_YES:
            default:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                editor.putInt("DayNightMode", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                Toast.makeText(this, getString(R.string.dark_mode_system), Toast.LENGTH_SHORT).show();
                break;
        }
        editor.apply();
    }

    @Override
    protected void onDestroy() {
        executorService.shutdown();
        super.onDestroy();
    }
}
