/*
 * Checks the calculation screen reached from a food's detail menu: net carbs, the three energy
 * shares and the nutrient densities. It also checks that groups are dropped when a nutrient is
 * missing, and that the menu works before the detail screen has loaded. Each test starts from the
 * main list that ScreenTestBase has already loaded.
 */
package com.dorlebex.openfndds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;


import androidx.room.RoomSQLiteQuery;

import com.dorlebex.openfndds.database.FoodDatabase;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class CalculationDisplayActivityTest extends ScreenTestBase {
    /** Opens the food at the main list's position, then its calculations from the detail menu. */
    private CalculationDisplayActivity openCalculations(int position) {
        FoodDetailActivity detail = openDetail(position);
        // Fires the detail screen's menu item directly; follow then reads back the intent it
        // started.
        shadowOf(detail).getOptionsMenu().performIdentifierAction(R.id.action_open_calc_view, 0);
        return followToCalculations(detail);
    }

    /** Opens the calculations that the detail screen has just started and waits for their load. */
    private CalculationDisplayActivity followToCalculations(FoodDetailActivity detail) {
        CalculationDisplayActivity calc = follow(detail, CalculationDisplayActivity.class);
        waitForLoad(calc, R.id.calculation_view_loading_overlay);
        return calc;
    }

    @Test
    public void showsNetCarbsSharesAndDensities() {
        // Position 6 of the main list is bananas, food 63107010.
        CalculationDisplayActivity calc = openCalculations(6);
        assertEquals("Bananas, raw", text(calc, R.id.calculation_view_title));
        assertEquals("63107010", text(calc, R.id.calculation_view_subtitle));
        List<String> rows = rows(calc, R.id.calculation_recycler_view);
        // The three shares add up: 4.49 + 94.15 + 1.36 = 100.00 percent.
        assertEquals(Arrays.asList("Net Carbs (Per 100g) | 20.24", "Protein Percentage | 4.49%",
                "Carbohydrate Percentage | 94.15%", "Fat Percentage | 1.36%", "Protein Density | 0.01"),
                rows.subList(0, 5));
        assertEquals("Vitamin C Density | 0.10", rows.get(12));
        assertEquals(13, rows.size());
    }

    @Test
    public void groupsWithAMissingNutrientAreLeftOut() {
        // Milk has no fiber row; without its Energy row it has no densities either.
        FoodDatabase.getDatabase(main).getOpenHelper().getWritableDatabase()
                .delete("FoodNutrient", "foodId = ? AND description = ?", new Object[]{11111000, "Energy"});
        CalculationDisplayActivity calc = openCalculations(0);
        // Only the shares remain. They sum to 28.13 + 42.86 + 29.02 = 100.01; the extra hundredth
        // comes from rounding each share to two places.
        assertEquals(Arrays.asList("Protein Percentage | 28.13%", "Carbohydrate Percentage | 42.86%",
                "Fat Percentage | 29.02%"), rows(calc, R.id.calculation_recycler_view));
    }

    @Test
    public void theDetailMenuOpensCalculationsWhileTheFoodIsStillLoading() {
        FoodDetailActivity detail;
        // Room takes this lock for each query, so holding it keeps the detail screen loading.
        synchronized (RoomSQLiteQuery.queryPool) {
            detail = tapFood(6);
            shadowOf(detail).getOptionsMenu().performIdentifierAction(R.id.action_open_calc_view, 0);
        }
        // The queued queries can run, and the calculation screen finish loading, only after the
        // lock is released.
        CalculationDisplayActivity calc = followToCalculations(detail);
        assertEquals("Bananas, raw", text(calc, R.id.calculation_view_title));
    }
}
