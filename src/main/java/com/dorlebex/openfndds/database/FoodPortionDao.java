/*
 * Returns every portion row of one food, or an empty list when it has none.
 */
package com.dorlebex.openfndds.database;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

@Dao
public interface FoodPortionDao {
    @Query("SELECT * FROM FoodPortion WHERE foodId = :foodId")
    List<FoodPortion> getFoodPortions(int foodId);
}
