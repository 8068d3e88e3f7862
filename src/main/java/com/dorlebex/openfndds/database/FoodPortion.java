/*
 * Room table row for one serving size of a food, kept as a gram weight that scales the per-100 g
 * nutrient amounts. basePortion is built in code with id and foodId 0, and this class never
 * inserts it. Room builds stored rows through the full constructor.
 */
package com.dorlebex.openfndds.database;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One portion of one food and its weight in grams. toString gives the description, which is what
 * the portion spinner shows.
 */
@Entity
public class FoodPortion {
    /** The 100 g portion that the stored nutrient amounts are given for. */
    public static FoodPortion basePortion = new FoodPortion(0, 0, "100 g", 100);

    @PrimaryKey
    public int id;
    public int foodId;
    public String description;
    public float gramWeight;

    public FoodPortion(int id, int foodId, String description, float gramWeight) {
        this.id = id;
        this.foodId = foodId;
        this.description = description;
        this.gramWeight = gramWeight;
    }

    @NonNull
    @Override
    public String toString() {
        return description;
    }
}
