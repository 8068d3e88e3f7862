/*
 * Lets the user pick two foods, left and right, and compares their nutrients row by row through
 * ComparisonListAdapter. onCreate wires a search box, a search button and a spinner for each side,
 * then loads every food item on the executor and fills both spinners on the UI thread. Choosing an
 * item in a spinner calls setLeft or setRight. That method loads the food's nutrients on the
 * executor and then rebuilds the comparison from both current nutrient lists. A search narrows one
 * spinner to matching items from mAllFoodItems and opens its dropdown.
 */
package com.dorlebex.openfndds;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public class ComparisonActivity extends AppCompatActivity {
    // One thread, so the loads run in the order the selections were made and the last one wins.
    private static final int NUM_THREADS = 1;
    private final ExecutorService executorService = Executors.newFixedThreadPool(NUM_THREADS);
    private ComparisonListAdapter mComparisonListAdapter;

    private Spinner mLeftSpinner;
    private ArrayAdapter<FoodItem> mLeftSpinnerAdapter;
    private Spinner mRightSpinner;
    private ArrayAdapter<FoodItem> mRightSpinnerAdapter;
    private TextView mLeftId;
    private TextView mRightId;
    private EditText mLeftSearchBox;
    private EditText mRightSearchBox;

    /**
     * Replaced by the full list once the startup load finishes; until then it is empty, so a
     * search made before that finds nothing.
     */
    private List<FoodItem> mAllFoodItems = new ArrayList<>();
    /**
     * Both lists start empty so updateComparison can run before either side is chosen; each
     * selection reassigns them rather than changing them in place.
     */
    private List<FoodNutrient> mLeftNutrients = new ArrayList<>();
    private List<FoodNutrient> mRightNutrients = new ArrayList<>();

    private FoodItem mLeftFoodItem;
    private FoodItem mRightFoodItem;

    /**
     * Kept as a field because setLeft and setRight query it long after onCreate returns.
     */
    private FoodNutrientDao mFoodNutrientDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FoodDatabase db = FoodDatabase.getDatabase(getApplicationContext());
        FoodItemDao foodItemDao = db.foodItemDao();
        mFoodNutrientDao = db.foodNutrientDao();
        setContentView(R.layout.activity_comparison);

        // Start loading overlay
        View loadingOverlay = findViewById(R.id.comparison_loading_overlay);
        loadingOverlay.setVisibility(View.VISIBLE);

        // Left search box
        mLeftSearchBox = findViewById(R.id.comparison_search_box_left);
        Button leftSearchButton = findViewById(R.id.comparison_search_button_left);
        mLeftId = findViewById(R.id.food_id_left);
        leftSearchButton.setOnClickListener(this::searchLeft);
        // Pressing the keyboard action runs the same search as the button; returning true marks
        // the action as handled.
        mLeftSearchBox.setOnEditorActionListener((v, actionId, event) -> {
            searchLeft(v);
            return true;
        });

        // Right search box
        mRightSearchBox = findViewById(R.id.comparison_search_box_right);
        Button rightSearchButton = findViewById(R.id.comparison_search_button_right);
        mRightId = findViewById(R.id.food_id_right);
        rightSearchButton.setOnClickListener(this::searchRight);
        mRightSearchBox.setOnEditorActionListener((v, actionId, event) -> {
            searchRight(v);
            return true;
        });

        // Nutrient component recycler view
        RecyclerView recyclerView = findViewById(R.id.comparison_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mComparisonListAdapter = new ComparisonListAdapter(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mComparisonListAdapter);

        // Spinner for left food item
        mLeftSpinner = findViewById(R.id.comparison_spinner_left);
        mLeftSpinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        mLeftSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLeftSpinner.setAdapter(mLeftSpinnerAdapter);
        mLeftSpinner.setOnItemSelectedListener(getLeftSpinnerListener());
        // Both id labels show the no-selection text until a spinner reports a choice.
        mLeftId.setText(R.string.no_item_selected);

        // Spinner for right food item
        mRightSpinner = findViewById(R.id.comparison_spinner_right);
        mRightSpinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        mRightSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mRightSpinner.setAdapter(mRightSpinnerAdapter);
        mRightSpinner.setOnItemSelectedListener(getRightSpinnerListener());
        mRightId.setText(R.string.no_item_selected);

        // Get all food items
        executorService.execute(() -> {
            // The query runs off the UI thread; the spinner adapters are touched only inside
            // runOnUiThread.
            mAllFoodItems = foodItemDao.getAll();
            runOnUiThread(() -> {
                // Both spinners get the same full list; after that, each side is filtered on its
                // own by its search.
                mLeftSpinnerAdapter.clear();
                mLeftSpinnerAdapter.addAll(mAllFoodItems);
                mRightSpinnerAdapter.clear();
                mRightSpinnerAdapter.addAll(mAllFoodItems);
                loadingOverlay.setVisibility(View.GONE);
            });
        });
    }

    private AdapterView.OnItemSelectedListener getLeftSpinnerListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FoodItem leftFood = (FoodItem) parent.getSelectedItem();
                setLeft(leftFood);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Handled like a cleared choice: the left side's nutrients become empty and its
                // label shows the no-selection text.
                setLeft(null);
            }
        };
    }

    private AdapterView.OnItemSelectedListener getRightSpinnerListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                FoodItem rightFood = (FoodItem) parent.getSelectedItem();
                setRight(rightFood);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                setRight(null);
            }
        };
    }

    /**
     * Rebuilds all rows from the latest left and right lists whenever either side changes; it
     * notifies the adapter, so it must run on the UI thread.
     */
    private void updateComparison() {
        mComparisonListAdapter.updateList(mLeftNutrients, mRightNutrients);
    }

    /**
     * For a real item, the field writes and the nutrient query happen on the single executor
     * thread and the UI update is posted back. For null, the side is cleared at once on the
     * calling thread without going through the executor.
     */
    private void setLeft(FoodItem foodItem) {
        if (foodItem != null) {
            executorService.execute(() -> {
                mLeftFoodItem = foodItem;
                mLeftNutrients = mFoodNutrientDao.getFoodNutrients(foodItem.id);
                runOnUiThread(() -> {
                    updateComparison();
                    // The id fills the food_id string resource as its format argument.
                    mLeftId.setText(getString(R.string.food_id, mLeftFoodItem.id));
                });
            });
        } else {
            mLeftFoodItem = null;
            mLeftNutrients = new ArrayList<>();
            updateComparison();
            mLeftId.setText(R.string.no_item_selected);
        }
    }

    /**
     * Mirror of setLeft for the right side.
     */
    private void setRight(FoodItem foodItem) {
        if (foodItem != null) {
            executorService.execute(() -> {
                mRightFoodItem = foodItem;
                mRightNutrients = mFoodNutrientDao.getFoodNutrients(foodItem.id);
                runOnUiThread(() -> {
                    updateComparison();
                    mRightId.setText(getString(R.string.food_id, mRightFoodItem.id));
                });
            });
        } else {
            mRightFoodItem = null;
            mRightNutrients = new ArrayList<>();
            updateComparison();
            mRightId.setText(R.string.no_item_selected);
        }
    }

    /**
     * Splits the query on runs of whitespace and keeps items whose lowercased name contains every
     * lowercased word, in any order. For example, "raw apple" keeps a name like "Apples, raw"
     * because both "raw" and "apple" occur in it. An empty query splits to one empty word, which
     * every name contains, so all items come back.
     */
    private void searchLeft(View v) {
        mLeftSpinnerAdapter.clear();
        String searchQuery = mLeftSearchBox.getText().toString();
        List<FoodItem> filteredFoodItems = mAllFoodItems.stream()
                .filter(item -> {
                    String itemName = item.name.toLowerCase();
                    return Arrays.stream(searchQuery.toLowerCase().split("\\s+"))
                            .allMatch(itemName::contains);
                })
                .collect(Collectors.toList());
        mLeftSpinner.setSelected(false);
        mLeftSpinnerAdapter.addAll(filteredFoodItems);
        mLeftSpinnerAdapter.notifyDataSetChanged();
        // Opens the spinner's dropdown so the user can pick from the filtered items.
        mLeftSpinner.performClick();
    }

    /**
     * Same filter as searchLeft, applied to the right box and spinner.
     */
    private void searchRight(View v) {
        mRightSpinnerAdapter.clear();
        String searchQuery = mRightSearchBox.getText().toString();
        List<FoodItem> filteredFoodItems = mAllFoodItems.stream()
                .filter(item -> {
                    String itemName = item.name.toLowerCase();
                    return Arrays.stream(searchQuery.toLowerCase().split("\\s+"))
                            .allMatch(itemName::contains);
                })
                .collect(Collectors.toList());
        mRightSpinner.setSelected(false);
        mRightSpinnerAdapter.addAll(filteredFoodItems);
        mRightSpinnerAdapter.notifyDataSetChanged();
        mRightSpinner.performClick();
    }

    @Override
    protected void onDestroy() {
        // Shutdown lets queued selection loads finish but accepts no new ones.
        executorService.shutdown();
        super.onDestroy();
    }
}
