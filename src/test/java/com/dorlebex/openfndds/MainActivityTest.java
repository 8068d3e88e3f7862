/*
 * Checks the main food list: the shipped foods on first start, multi-word search, and the
 * favourites filter read from shared preferences. It also covers behaviour before the first load,
 * the night-mode menu and its saved value, reload after a database change, and the order in which
 * back undoes search and filter. Every test starts from the loaded list that ScreenTestBase
 * provides.
 */
package com.dorlebex.openfndds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.room.RoomSQLiteQuery;

import com.dorlebex.openfndds.database.FoodDatabase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends ScreenTestBase {
    /**
     * Rows read "name | ID: id" in the order the list shows them, which here is rising id.
     */
    private static final List<String> ALL_FOODS = Arrays.asList(
            "Milk, whole | ID: 11111000", "Cheese, cheddar | ID: 14104100",
            "Egg, whole, boiled | ID: 31105005", "Bread, white | ID: 51101000",
            "Rice, white, cooked | ID: 56205000", "Apples, raw | ID: 63101000",
            "Bananas, raw | ID: 63107010", "Broccoli, raw | ID: 75107000");

    private Menu menu() {
        return shadowOf(main).getOptionsMenu();
    }

    private SearchView searchView() {
        return (SearchView) menu().findItem(R.id.action_search).getActionView();
    }

    private List<String> shown() {
        return rows(main, R.id.food_item_recycler_view);
    }

    @Test
    public void firstStartListsEveryShippedFood() {
        assertEquals(ALL_FOODS, shown());
    }

    @Test
    public void searchNeedsEveryWordInAnyCaseAndClearingRestoresTheList() {
        searchView().setIconified(false);
        // Each word must appear, in any case: "raw" and "b" match bananas and broccoli, while
        // bread has a b but no "raw".
        searchView().setQuery("RAW b", true);
        assertEquals(Arrays.asList("Bananas, raw | ID: 63107010", "Broccoli, raw | ID: 75107000"), shown());
        searchView().setQuery("raw apple", true);
        assertEquals(Arrays.asList("Apples, raw | ID: 63101000"), shown());
        // The query is not submitted, so clearing the text alone brings back every food.
        searchView().setQuery("", false);
        assertEquals(ALL_FOODS, shown());
    }

    @Test
    public void favouritesFilterTogglesAndCountsOnlyDigitTokens() {
        // Of these tokens only 63101000 is all digits. "x14104100", the empty token, "-1" and
        // "11111000 " with its trailing space are skipped, so milk is not a favourite.
        main.getSharedPreferences(main.getPackageName(), 0).edit()
                .putString("Favorites", "63101000,x14104100,,-1,11111000 ").commit();
        menu().performIdentifierAction(R.id.action_filter_favorites, 0);
        assertEquals(Arrays.asList("Apples, raw | ID: 63101000"), shown());
        // A second tap turns the filter off.
        menu().performIdentifierAction(R.id.action_filter_favorites, 0);
        assertEquals(ALL_FOODS, shown());
    }

    @Test
    public void searchAndFavouritesBeforeTheFirstLoadShowNoRows() {
        // Room takes this lock for each query, so holding it keeps the new start's load waiting.
        synchronized (RoomSQLiteQuery.queryPool) {
            launchMain();
            searchView().setIconified(false);
            searchView().setQuery("apple", true);
            menu().performIdentifierAction(R.id.action_filter_favorites, 0);
            // Neither search nor filter has rows to work on before the load.
            assertEquals(0, shown().size());
        }
        waitForLoad(main, R.id.main_view_loading_overlay);
        // Once the lock is released, the load completes and every food is listed.
        assertEquals(ALL_FOODS, shown());
    }

    @Test
    public void nightModeMenuCyclesAndTheSavedModeIsRestoredAtTheNextStart() {
        // Starting from follow-system, which is set after each test, each tap moves to the next
        // mode in this order.
        int[] order = {AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_YES,
                AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM};
        for (int mode : order) {
            shadowOf(mainController.get()).getOptionsMenu().performIdentifierAction(R.id.setting_night_mode, 0);
            // Lets the main looper run one frame, so the mode change is handled before it is read.
            waitFor(() -> true);
            assertEquals(mode, AppCompatDelegate.getDefaultNightMode());
            assertEquals(mode, main.getSharedPreferences(main.getPackageName(), 0).getInt("DayNightMode", 0));
        }
        // An unknown saved mode is restored at start, and the menu then goes to follow-system.
        main.getSharedPreferences(main.getPackageName(), 0).edit()
                .putInt("DayNightMode", AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY).commit();
        // startApp launches a fresh MainActivity and waits for its load, so main and menu() now
        // refer to the new screen.
        startApp();
        assertEquals(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY, AppCompatDelegate.getDefaultNightMode());
        menu().performIdentifierAction(R.id.setting_night_mode, 0);
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void reloadShowsRowsAddedSinceTheStart() {
        ContentValues values = new ContentValues();
        // After reload, the new row shows first, ahead of the shipped ids.
        values.put("id", 1);
        values.put("name", "Water, tap");
        FoodDatabase.getDatabase(main).getOpenHelper().getWritableDatabase()
                .insert("FoodItem", SQLiteDatabase.CONFLICT_ABORT, values);
        // The row was inserted behind the screen's back, so the list still shows the eight foods
        // loaded at start.
        assertEquals(8, shown().size());
        ArrayList<View> reload = new ArrayList<>();
        // Finds the reload control by its text, not by id.
        main.getWindow().getDecorView().findViewsWithText(reload, main.getString(R.string.reload),
                View.FIND_VIEWS_WITH_TEXT);
        reload.get(0).performClick();
        waitFor(() -> shown().size() == 9);
        assertEquals("Water, tap | ID: 1", shown().get(0));
    }

    @Test
    public void backClosesTheSearchThenTheFavouritesFilterThenTheScreen() {
        searchView().setIconified(false);
        searchView().setQuery("raw apple", true);
        // The first back only closes the search; the full list returns and the screen does not
        // finish.
        main.onBackPressed();
        assertTrue(searchView().isIconified());
        assertEquals(ALL_FOODS, shown());
        assertFalse(main.isFinishing());

        menu().performIdentifierAction(R.id.action_filter_favorites, 0);
        // No favourites are stored in this test, so the filter shows nothing.
        assertEquals(0, shown().size());
        main.onBackPressed();
        assertEquals(ALL_FOODS, shown());
        assertFalse(main.isFinishing());

        // With search and filter both cleared, back finishes the screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
