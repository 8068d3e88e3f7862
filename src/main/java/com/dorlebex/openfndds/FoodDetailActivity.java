/*
 * Shows one food's nutrients for a chosen portion and lets the user mark the food as a favourite.
 * onCreate builds the views, then loads the food, its nutrients and its portions on a background
 * thread using the id in the launch intent. It hands them to the UI thread, which fills the
 * nutrient list, the portion spinner and the title. Choosing a portion rebuilds the nutrient list
 * through recalculateNutrientAmounts. Favourites are a set of food ids kept in shared preferences
 * as one comma-separated string: onCreate reads it, updateFavorites rewrites it on every checkbox
 * change, and MainActivity reads the same key.
 */
package com.dorlebex.openfndds;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlebex.openfndds.database.FoodDatabase;
import com.dorlebex.openfndds.database.FoodItem;
import com.dorlebex.openfndds.database.FoodItemDao;
import com.dorlebex.openfndds.database.FoodNutrient;
import com.dorlebex.openfndds.database.FoodNutrientDao;
import com.dorlebex.openfndds.database.FoodPortion;
import com.dorlebex.openfndds.database.FoodPortionDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class FoodDetailActivity extends AppCompatActivity {
    /**
     * Intent extra key for the food id; FoodListAdapter sets it, and this activity passes it on to
     * CalculationDisplayActivity.
     */
    public static final String INCOMING_FOOD_ITEM = "com.dorlebex.openfndds.FOOD_ID";
    private static final int NUM_THREADS = 4;
    private final ExecutorService executorService =
      Executors.newFixedThreadPool(NUM_THREADS);
    /**
     * Backing list given to the spinner's ArrayAdapter. The load later points this field at the
     * DAO's list, so the spinner is refreshed by copying into the adapter, not through this field.
     */
    private List<FoodPortion> mFoodPortions = new ArrayList<>();
    private FoodItem mFoodItem;
    /**
     * Null until the background load finishes. It holds the stored amounts, which
     * recalculateNutrientAmounts scales without changing them.
     */
    private List<FoodNutrient> mFoodNutrients;
    private NutrientListAdapter mNutrientListAdapter;
    private SharedPreferences mPrefs;
    /**
     * Favourite food ids, parsed from the Favorites preference and written back whole by
     * updateFavorites.
     */
    private Set<Integer> mFavoritesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FoodDatabase mFoodDatabase = FoodDatabase.getDatabase(getApplicationContext());
        FoodItemDao mFoodItemDao = mFoodDatabase.foodItemDao();
        FoodNutrientDao mFoodNutrientDao = mFoodDatabase.foodNutrientDao();
        FoodPortionDao mFoodPortionDao = mFoodDatabase.foodPortionDao();
        setContentView(R.layout.activity_food_detail);
        View loadingOverlay = findViewById(R.id.food_detail_loading_overlay);
        loadingOverlay.setVisibility(View.VISIBLE);
        RecyclerView mRecyclerView = findViewById(R.id.nutrient_recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mNutrientListAdapter = new NutrientListAdapter(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mNutrientListAdapter);
        Spinner mSpinner = findViewById(R.id.food_portion_spinner);
        ArrayAdapter<FoodPortion> arrayAdapter = new ArrayAdapter<>(FoodDetailActivity.this, android.R.layout.simple_spinner_item, mFoodPortions);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(arrayAdapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { // Automatically updates nutrients with selected portion
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FoodPortion mFoodPortion = (FoodPortion) parent.getSelectedItem();
                recalculateNutrientAmounts(mFoodPortion);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mPrefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // Splits the stored string on commas and keeps only numeric tokens, so a malformed entry
        // is dropped: for example "12,abc,40" gives {12, 40}.
        mFavoritesList = Arrays.stream(mPrefs.getString("Favorites", "").split(","))
                .filter(StringUtils::isNumeric).map(Integer::parseInt).collect(Collectors.toSet());

        CheckBox favoriteCheckbox = findViewById(R.id.favorite_button);
        // Each toggle updates the set, saves it at once and swaps the star icon. The listener
        // reads mFoodItem, which the load sets. setChecked in the load's callback also fires it
        // when the food is already a favourite, which saves the same set again.
        favoriteCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                mFavoritesList.add(mFoodItem.id);
                updateFavorites();
                favoriteCheckbox.setButtonDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_baseline_star_24));
            } else {
                mFavoritesList.remove(mFoodItem.id);
                updateFavorites();
                favoriteCheckbox.setButtonDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_baseline_star_border_24));
            }
        });

        Intent launchIntent = getIntent();
        final int receivedFoodID = launchIntent.getIntExtra(INCOMING_FOOD_ITEM, 0);

        executorService.execute(() -> {
            mFoodItem = mFoodItemDao.getById(receivedFoodID);
            mFoodNutrients = mFoodNutrientDao.getFoodNutrients(receivedFoodID);
            mFoodPortions = mFoodPortionDao.getFoodPortions(receivedFoodID);
            // The base portion is added after the stored portions, so it comes last in the
            // spinner.
            mFoodPortions.add(FoodPortion.basePortion);
            // View updates must run on the UI thread. Filling the spinner's empty adapter selects
            // its first entry, which fires onItemSelected and replaces the unscaled list shown
            // just before with amounts for that portion.
            runOnUiThread(() -> {
                mNutrientListAdapter.updateList(mFoodNutrients);
                arrayAdapter.clear();
                arrayAdapter.addAll(mFoodPortions);
                ((TextView)findViewById(R.id.food_detail_view_title)).setText(mFoodItem.name);
                ((TextView)findViewById(R.id.food_detail_view_subtitle)).setText(String.format(Locale.ENGLISH, "%d", mFoodItem.id));
                favoriteCheckbox.setChecked(mFavoritesList.contains(mFoodItem.id));
                loadingOverlay.setVisibility(View.GONE);
            });
        });
    }

    /**
     * Builds new FoodNutrient copies with amount times gramWeight / 100 and leaves mFoodNutrients
     * untouched, so each portion change scales from the stored values, not from the last ones
     * shown. Example: a 250 g portion gives 2.5, so a stored 4.0 becomes 10.0.
     */
    private void recalculateNutrientAmounts(FoodPortion foodPortion) {
        float portionMulti = foodPortion.gramWeight / 100.f;
        List<FoodNutrient> newNutrients = new ArrayList<>();
        for (FoodNutrient foodNutrient: mFoodNutrients) {
            newNutrients.add(new FoodNutrient(foodNutrient.id,
                                              foodNutrient.foodId,
                                              foodNutrient.description,
                                              foodNutrient.amount * portionMulti,
                                              foodNutrient.unitName));
        }
        mNutrientListAdapter.updateList(newNutrients);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.detail_menu, menu);
        menu.findItem(R.id.action_open_calc_view)
            .setOnMenuItemClickListener(item -> {
                Intent i = new Intent(FoodDetailActivity.this, CalculationDisplayActivity.class);
                // Passes on the id this activity was launched with, under the same extra key, so
                // the item also works while the food is still loading.
                i.putExtra(INCOMING_FOOD_ITEM, getIntent().getIntExtra(INCOMING_FOOD_ITEM, 0));
                startActivity(i);
                // Returning false lets the menu's normal item handling go on after the launch.
                return false;
            });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Writes the whole set as ids joined by commas, for example {12, 40} as "12,40" in set order.
     * apply saves the change in the background.
     */
    private void updateFavorites() {
        SharedPreferences.Editor editor = mPrefs.edit();

        editor.putString("Favorites", mFavoritesList.stream()
                .map(String::valueOf).collect(Collectors.joining(",")));

        editor.apply();
    }

    @Override
    protected void onDestroy() {
        // shutdown lets a load already queued finish but accepts no new tasks.
        executorService.shutdown();
        super.onDestroy();
    }
}
