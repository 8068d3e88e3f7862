/*
 * Returns every nutrient row whose foodId matches, or an empty list when none does.
 */
package com.dorlebex.openfndds.database;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

@Dao
public interface FoodNutrientDao {
    @Query("SELECT * FROM FoodNutrient WHERE foodId = :foodId")
    List<FoodNutrient> getFoodNutrients(int foodId);
}
