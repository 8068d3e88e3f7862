/*
 * Lists food items by name and id, and opens FoodDetailActivity for the row that is tapped. The
 * list is set with updateList. Each view holder is a non-static inner class, so on a click it
 * reads the adapter's current list.
 */
package com.dorlebex.openfndds;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlebex.openfndds.database.FoodItem;

import java.util.List;

public class FoodListAdapter extends RecyclerView.Adapter<FoodListAdapter.FoodListViewHolder> {
    private final LayoutInflater mInflater;
    private List<FoodItem> mItems;

    FoodListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public FoodListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout itemView = (LinearLayout)mInflater.inflate(R.layout.food_item, parent, false);
        return new FoodListViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull FoodListViewHolder holder, int position) {
            holder.setFoodName(mItems.get(position).name);
            // Formats the id through the food_id string resource, taking resources from
            // MainActivity's static context.
            holder.setFoodId(MainActivity.getContext().getResources().getString(R.string.food_id, mItems.get(position).id));
    }

    @Override
    public int getItemCount() {
        // Zero rows until updateList is first called.
        return mItems == null ? 0 : mItems.size();
    }

    /**
     * Keeps the given list itself and redraws every row, since no finer-grained change is
     * reported.
     */
    public void updateList(List<FoodItem> newFoodItems) {
        mItems = newFoodItems;
        notifyDataSetChanged();
    }

    public class FoodListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView foodName, foodId;

        public FoodListViewHolder(LinearLayout itemView) {
            super(itemView);
            foodName = itemView.findViewById(R.id.food_name);
            foodId = itemView.findViewById(R.id.food_id);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The row's layout position indexes the same list that was bound, so the tap maps to
            // the food shown there. Its id goes into the extra that FoodDetailActivity reads.
            int mPos = getLayoutPosition();
            FoodItem mFoodItem = mItems.get(mPos);
            Intent displayIntent = new Intent(view.getContext(), FoodDetailActivity.class);
            displayIntent.putExtra(FoodDetailActivity.INCOMING_FOOD_ITEM, mFoodItem.id);
            view.getContext().startActivity(displayIntent);
        }

        public void setFoodName(String name) {
            foodName.setText(name);
        }
        public void setFoodId(String id) {
            foodId.setText(id);
        }
    }
}
