/*
 * Checks the food detail screen: nutrient amounts scaled by the chosen portion, and the favourite
 * box stored in the app's shared preferences.
 */
package com.dorlebex.openfndds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;

public class FoodDetailActivityTest extends ScreenTestBase {
    @Test
    public void nutrientsFollowTheChosenPortionWithoutCompounding() {
        FoodDetailActivity detail = openDetail(5);
        assertEquals("Apples, raw", text(detail, R.id.food_detail_view_title));
        assertEquals("63101000", text(detail, R.id.food_detail_view_subtitle));
        Spinner portions = detail.findViewById(R.id.food_portion_spinner);
        // Two stored portions plus the 100 g base portion, which is listed last.
        assertEquals(3, portions.getCount());
        assertEquals("100 g", portions.getItemAtPosition(2).toString());
        // The first portion gives 52.00 kcal per 100 g times 1.82 = 94.64, which means a 182 g
        // portion.
        waitFor(() -> rows(detail, R.id.nutrient_recycler_view).contains("Energy | 94.64 kcal"));
        portions.setSelection(1);
        waitFor(() -> rows(detail, R.id.nutrient_recycler_view).contains("Energy | 56.68 kcal"));
        portions.setSelection(2);
        // Back at 100 g the amount is 52.00 again, so each portion scales the stored value, not
        // the last value shown.
        waitFor(() -> rows(detail, R.id.nutrient_recycler_view).contains("Energy | 52.00 kcal"));
        assertEquals(10, rows(detail, R.id.nutrient_recycler_view).size());
    }

    @Test
    public void markingAFavouriteIsKeptInPreferences() {
        FoodDetailActivity detail = openDetail(5);
        CheckBox favourite = detail.findViewById(R.id.favorite_button);
        assertFalse(favourite.isChecked());
        favourite.performClick();
        // The key holds the favourite ids, here the single apple id.
        assertEquals("63101000", main.getSharedPreferences(main.getPackageName(), 0).getString("Favorites", null));

        FoodDetailActivity again = openDetail(5);
        assertTrue(((CheckBox) again.findViewById(R.id.favorite_button)).isChecked());
        again.findViewById(R.id.favorite_button).performClick();
        // Unmarking leaves the key in place as an empty string.
        assertEquals("", main.getSharedPreferences(main.getPackageName(), 0).getString("Favorites", null));
    }
}
