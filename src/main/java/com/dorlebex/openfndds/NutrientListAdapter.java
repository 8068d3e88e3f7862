/*
 * Shows nutrient rows, each a formatted name and an amount with its unit. FoodDetailActivity sets
 * the list through updateList, either the stored amounts or copies scaled to a portion, and
 * binding reads whichever list is current.
 */
package com.dorlebex.openfndds;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlebex.openfndds.database.FoodNutrient;

import java.util.List;

public class NutrientListAdapter extends RecyclerView.Adapter<NutrientListAdapter.NutrientListViewHolder> {
    private List<FoodNutrient> mNutrientList;
    private final LayoutInflater mInflater;

    NutrientListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public NutrientListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout itemView = (LinearLayout)mInflater.inflate(R.layout.nutrient_item, parent, false);
        return new NutrientListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NutrientListViewHolder holder, int position) {
        // Resources come from MainActivity's static context, so a MainActivity must have been
        // created before rows are bound.
        Resources res = MainActivity.getContext().getResources();
        FoodNutrient curr = mNutrientList.get(position);
        String nameStr = res.getString(R.string.nutrient_name, curr.description);
        // The nutrient_amount resource gets the amount and the unit name as its two format
        // arguments.
        String amountStr = res.getString(R.string.nutrient_amount, curr.amount,curr.unitName);

        holder.setNutrientName(nameStr);
        holder.setNutrientAmount(amountStr);
    }

    @Override
    public int getItemCount() {
        // Zero rows until updateList is first called.
        return mNutrientList == null ? 0 : mNutrientList.size();
    }

    /**
     * Keeps the given list itself and redraws every row.
     */
    public void updateList(List<FoodNutrient> newFoodNutrients) {
        mNutrientList = newFoodNutrients;
        notifyDataSetChanged();
    }

    /**
     * Static, since it only holds the two text views and needs nothing from the adapter.
     */
    public static class NutrientListViewHolder extends RecyclerView.ViewHolder {
        private final TextView nutrientName, nutrientAmount;

        public NutrientListViewHolder(LinearLayout itemView) {
            super(itemView);
            nutrientName = itemView.findViewById(R.id.nutrient_name);
            nutrientAmount = itemView.findViewById(R.id.nutrient_amount);
        }

        public void setNutrientName(String name) {
            nutrientName.setText(name);
        }

        public void setNutrientAmount(String amount) {
            nutrientAmount.setText(amount);
        }
    }
}
