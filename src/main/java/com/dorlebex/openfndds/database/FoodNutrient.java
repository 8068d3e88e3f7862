/*
 * Room table row for one nutrient value. foodId refers to a FoodItem id, but no foreign key is
 * declared, so only the data keeps the link. Room builds rows through the full constructor.
 */
package com.dorlebex.openfndds.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One nutrient of one food, its amount per 100 g.
 */
@Entity
public class FoodNutrient {
    @PrimaryKey
    public int id;
    public int foodId;
    public String description;
    public float amount;
    public String unitName;

    public FoodNutrient(int id, int foodId, String description, float amount, String unitName) {
        this.id = id;
        this.foodId = foodId;
        this.description = description;
        this.amount = amount;
        this.unitName = unitName;
    }
}
