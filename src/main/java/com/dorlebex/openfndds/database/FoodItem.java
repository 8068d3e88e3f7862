/*
 * Room table row for a food, with its numeric id as the primary key and its display name.
 */
package com.dorlebex.openfndds.database;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One food. toString gives the name, which is what the comparison spinners show.
 */
@Entity
public class FoodItem {
    @PrimaryKey
    public int id;
    public String name;

    @NonNull
    @Override
    public String toString() {
        return name;
    }
}
