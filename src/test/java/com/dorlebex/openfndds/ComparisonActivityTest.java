/*
 * Checks the comparison screen opened from the main menu. Each side is searched and picked
 * separately, and the table merges both foods' nutrients by name. The setUp step waits until both
 * sides show milk, so each test starts from milk against milk.
 */
package com.dorlebex.openfndds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.Spinner;

import com.dorlebex.openfndds.database.FoodItem;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

public class ComparisonActivityTest extends ScreenTestBase {
    /**
     * The comparison screen under test, loaded afresh before each test.
     */
    private ComparisonActivity comparison;

    @Before
    public void openComparison() {
        shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.action_launch_comparison_activity, 0);
        comparison = follow(main, ComparisonActivity.class);
        waitForLoad(comparison, R.id.comparison_loading_overlay);
        // Once loaded, each spinner selects its first food, milk.
        waitFor(() -> text(comparison, R.id.food_id_left).equals("ID: 11111000")
                && text(comparison, R.id.food_id_right).equals("ID: 11111000"));
    }

    /** Searches one side with its button and picks the first result from its spinner. */
    private void pick(boolean left, String query) {
        ((EditText) comparison.findViewById(left ? R.id.comparison_search_box_left
                : R.id.comparison_search_box_right)).setText(query);
        comparison.findViewById(left ? R.id.comparison_search_button_left
                : R.id.comparison_search_button_right).performClick();
        Spinner spinner = comparison.findViewById(left ? R.id.comparison_spinner_left : R.id.comparison_spinner_right);
        // Position 0 is the first food the search put in the spinner.
        spinner.setSelection(0);
        int idLabel = left ? R.id.food_id_left : R.id.food_id_right;
        // The side counts as loaded once its ID label shows the selected food's id.
        waitFor(() -> text(comparison, idLabel).equals("ID: " + ((FoodItem) spinner.getSelectedItem()).id));
    }

    private List<String> rows() {
        return rows(comparison, R.id.comparison_recycler_view);
    }

    @Test
    public void comparesTheNutrientsOfTwoFoods() {
        pick(true, "apple");
        pick(false, "whole milk");
        assertEquals("ID: 63101000", text(comparison, R.id.food_id_left));
        assertEquals("ID: 11111000", text(comparison, R.id.food_id_right));
        // Columns are left, then right: apple has 52.00 kcal and milk 61.00 kcal.
        assertEquals("Energy | 52.00 kcal | 61.00 kcal", rows().get(0));
        // Milk has no fiber row, so its cell reads N/A.
        assertEquals("Fiber, total dietary | 2.40 g | N/A", rows().get(4));
        // Ten names in all: apple has ten, and all nine of milk's are among them.
        assertEquals(10, rows().size());
    }

    @Test
    public void rowsMergeByNameWithNaForAMissingSideAndASideCanBeCleared() {
        // Upper case still finds apples; the left side stays milk from setUp.
        pick(false, "APPLES");
        List<String> rows = rows();
        assertEquals("Energy | 61.00 kcal | 52.00 kcal", rows.get(0));
        assertEquals("Vitamin C | 0.00 mg | 4.60 mg", rows.get(8));
        // With milk on the left, fiber is found only on the right and comes last, at index 9.
        assertEquals("Fiber, total dietary | N/A | 2.40 g", rows.get(9));

        ((EditText) comparison.findViewById(R.id.comparison_search_box_left)).setText("no such food");
        comparison.findViewById(R.id.comparison_search_button_left).performClick();
        // A search with no match empties the left side, whose label then reads "No item selected".
        waitFor(() -> text(comparison, R.id.food_id_left).equals("No item selected"));
        // The cleared side shows N/A in each row, while the count stays at the right food's ten.
        assertEquals("Energy | N/A | 52.00 kcal", rows().get(0));
        assertEquals(10, rows().size());
    }
}
