/*
 * Loads one food item and its nutrients on a background thread, derives display values from them
 * and shows them in a RecyclerView through CalcListAdapter. onCreate reads the food id from the
 * starting intent and shows a loading overlay. It then queues a task that queries both DAOs, calls
 * runCalculations and hands the results back to the UI thread to set the title, subtitle and list
 * and hide the overlay. runCalculations needs mFoodNutrients to have been loaded first by that
 * same task.
 */
package com.dorlebex.openfndds;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlebex.openfndds.database.FoodDatabase;
import com.dorlebex.openfndds.database.FoodItem;
import com.dorlebex.openfndds.database.FoodItemDao;
import com.dorlebex.openfndds.database.FoodNutrient;
import com.dorlebex.openfndds.database.FoodNutrientDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CalculationDisplayActivity extends AppCompatActivity {
    /**
     * Intent extra key for the id of the food to show; the extra is read as an int.
     */
    public static final String INCOMING_FOOD_ITEM = "com.dorlebex.openfndds.FOOD_ID";
    private static final int NUM_THREADS = 4;
    private final ExecutorService executorService = Executors.newFixedThreadPool(NUM_THREADS);
    private FoodItem mFoodItem;
    private List<FoodNutrient> mFoodNutrients;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FoodDatabase db = FoodDatabase.getDatabase(getApplicationContext());
        FoodItemDao foodItemDao = db.foodItemDao();
        FoodNutrientDao foodNutrientDao = db.foodNutrientDao();
        setContentView(R.layout.activity_calculation_display);

        // Start loading overlay
        View loadingOverlay = findViewById(R.id.calculation_view_loading_overlay);
        loadingOverlay.setVisibility(View.VISIBLE);

        // Calculation recycler view
        RecyclerView recyclerView = findViewById(R.id.calculation_recycler_view);
        final CalcListAdapter adapter = new CalcListAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // Get selected food item ID
        int foodId = getIntent().getIntExtra(CalculationDisplayActivity.INCOMING_FOOD_ITEM, 0);

        // Start loading data
        executorService.execute(() -> {
            // Both fields are filled on the executor thread before runCalculations reads
            // mFoodNutrients, so this order must hold.
            mFoodItem = foodItemDao.getById(foodId);
            mFoodNutrients = foodNutrientDao.getFoodNutrients(foodId);
            List<CalcItem> calcItems = runCalculations();

            // Views may only be touched on the UI thread
            runOnUiThread(() -> {
                // Set title
                TextView title = findViewById(R.id.calculation_view_title);
                title.setText(mFoodItem.name);

                // Set subtitle
                TextView subtitle = findViewById(R.id.calculation_view_subtitle);
                // Formats the id with a fixed English locale so its digits do not change with the
                // device locale.
                subtitle.setText(String.format(Locale.ENGLISH, "%d", mFoodItem.id));

                adapter.updateList(calcItems);

                // End loading overlay
                loadingOverlay.setVisibility(View.GONE);
            });
        });
    }

    /**
     * Builds rows in a fixed order: net carbs, then the three macronutrient percentages, then one
     * density row per nutrient. A group is left out when any nutrient it needs is missing. Each
     * nutrient is found as the first entry whose description contains the given text, so list
     * order decides which entry is used when several match.
     */
    private List<CalcItem> runCalculations() {
        List<CalcItem> calcItems = new ArrayList<>();
        Optional<FoodNutrient> maybeCarb = mFoodNutrients.stream()
                .filter(nutrient -> nutrient.description.contains("Carbohydrate"))
                .findFirst();
        Optional<FoodNutrient> maybeFat = mFoodNutrients.stream()
                .filter(nutrient -> nutrient.description.contains("Total lipid"))
                .findFirst();
        Optional<FoodNutrient> maybeProtein = mFoodNutrients.stream()
                .filter(nutrient -> nutrient.description.contains("Protein"))
                .findFirst();
        Optional<FoodNutrient> maybeFiber = mFoodNutrients.stream()
                .filter(nutrient -> nutrient.description.contains("Fiber, total dietary"))
                .findFirst();

        if (maybeCarb.isPresent() && maybeFiber.isPresent()) {
            FoodNutrient carb = maybeCarb.get();
            FoodNutrient fiber = maybeFiber.get();
            // Example: carbohydrate 20 and fiber 3 give 17.00.
            float netCarbs = carb.amount - fiber.amount;
            calcItems.add(new CalcItem("Net Carbs (Per 100g)",
                    String.format(Locale.ENGLISH, "%1$.2f", netCarbs)));
        }

        if (maybeProtein.isPresent() && maybeCarb.isPresent() && maybeFat.isPresent()) {
            FoodNutrient protein = maybeProtein.get();
            FoodNutrient carb = maybeCarb.get();
            FoodNutrient fat = maybeFat.get();
            // Each share is of the sum of the three raw amounts. For example, protein 10,
            // carbohydrate 20 and fat 10 total 40 and show as 25.00%, 50.00% and 25.00%; %% prints
            // a literal percent sign.
            float totalAmount = protein.amount + carb.amount + fat.amount;
            calcItems.add(new CalcItem("Protein Percentage",
                    String.format(Locale.ENGLISH, "%1$.2f%%", (protein.amount / totalAmount) * 100F)));
            calcItems.add(new CalcItem("Carbohydrate Percentage",
                    String.format(Locale.ENGLISH, "%1$.2f%%", (carb.amount / totalAmount) * 100F)));
            calcItems.add(new CalcItem("Fat Percentage",
                    String.format(Locale.ENGLISH, "%1$.2f%%", (fat.amount / totalAmount) * 100F)));
        }

        // Find the base Calorie value.
        Optional<FoodNutrient> maybeCalories = mFoodNutrients.stream()
                .filter(nutrient -> nutrient.description.equals("Energy"))
                .findFirst();

        if (maybeCalories.isPresent()) {
            float totalCalories = maybeCalories.get().amount;

            // Calculate the nutrient density for each available nutrient.
            for (FoodNutrient fn : mFoodNutrients) {
                // Every entry described exactly as Energy is skipped, so the calorie base gets no
                // density row of its own.
                if (fn.description.equals("Energy")) {
                    continue;
                }
                // Divides each amount by the energy amount, so 10 over 200 shows 0.05; rows follow
                // the order of mFoodNutrients.
                calcItems.add(new CalcItem(fn.description + " Density",
                        String.format(Locale.ENGLISH, "%1$.2f", fn.amount / totalCalories)));
            }
        }

        return calcItems;
    }

    /**
     * Holds one display row as two ready-formatted strings, so the adapter does no number
     * formatting.
     */
    public static class CalcItem {
        private String name;
        private String amount;

        public CalcItem(String name, String amount) {
            this.setName(name);
            this.setAmount(amount);
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the executor from accepting new tasks; a task already queued or running is still
        // allowed to finish.
        executorService.shutdown();
        super.onDestroy();
    }
}
