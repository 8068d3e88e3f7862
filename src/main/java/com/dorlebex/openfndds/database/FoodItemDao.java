/*
 * Room queries over FoodItem: every row, or the one row with a given id, which is null when none
 * matches.
 */
package com.dorlebex.openfndds.database;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

@Dao
public interface FoodItemDao {
    @Query("SELECT * FROM FoodItem")
    List<FoodItem> getAll();

    @Query("SELECT * FROM FoodItem WHERE id = :id")
    FoodItem getById(int id);
}
