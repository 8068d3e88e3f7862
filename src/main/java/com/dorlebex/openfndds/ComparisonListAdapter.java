/*
 * Merges two nutrient lists into one row per nutrient description and shows each row's left and
 * right amounts side by side in a RecyclerView. updateList builds the ComparisonEntry list,
 * pairing nutrients whose descriptions are equal. onBindViewHolder turns each entry into text and
 * writes N/A for a side that has no matching nutrient. Rows are inflated from comparison_item and
 * held by ComparisonListViewHolder.
 */
package com.dorlebex.openfndds;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorlebex.openfndds.database.FoodNutrient;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ComparisonListAdapter extends RecyclerView.Adapter<ComparisonListAdapter.ComparisonListViewHolder> {
    private final LayoutInflater mInflater;
    // Cached copy of comparison entries
    private List<ComparisonEntry> mComparisonEntries;

    ComparisonListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public ComparisonListAdapter.ComparisonListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout linearLayout = (LinearLayout) mInflater.inflate(R.layout.comparison_item, parent,
                false);
        return new ComparisonListAdapter.ComparisonListViewHolder(linearLayout);
    }

    @Override
    public void onBindViewHolder(ComparisonListAdapter.ComparisonListViewHolder holder, int position) {
        Resources resources = MainActivity.getContext().getResources();
        ComparisonEntry current = mComparisonEntries.get(position);
        String nutrientName = current.getName();
        String leftValue;
        // amount and unitName fill the nutrient_amount string resource as its two format
        // arguments; a side with no nutrient of this description shows the literal text N/A.
        if (current.getLeft() != null) {
            leftValue = resources.getString(R.string.nutrient_amount, current.getLeft().amount, current.getLeft().unitName);
        } else {
            leftValue = "N/A";
        }
        String rightValue;
        if (current.getRight() != null) {
            rightValue = resources.getString(R.string.nutrient_amount, current.getRight().amount, current.getRight().unitName);
        } else {
            rightValue = "N/A";
        }
        holder.setName(nutrientName);
        holder.setLeftAmount(leftValue);
        holder.setRightAmount(rightValue);
    }

    @Override
    public int getItemCount() {
        return mComparisonEntries == null ? 0 : mComparisonEntries.size();
    }

    /**
     * Rebuilds the entries from scratch in two passes. Left nutrients create rows in their list
     * order; then each right nutrient fills a matching row or appends a new one at the end. For
     * example, left Protein, Fat and right Fat, Fiber give Protein (left only), Fat (both) and
     * Fiber (right only). Matching is exact on description, and if one list repeats a description,
     * the later nutrient replaces the earlier one on the same row.
     */
    public void updateList(List<FoodNutrient> leftNutrients, List<FoodNutrient> rightNutrients) {
        mComparisonEntries = new ArrayList<>();
        // Set to left values
        for (FoodNutrient leftNutrient : leftNutrients) {
            // Searches the entries built so far, in order, for one with an equal name.
            Optional<ComparisonEntry> maybeMatch = mComparisonEntries.stream()
                    .filter(entry -> entry.getName().equals(leftNutrient.description))
                    .findFirst();
            if (maybeMatch.isPresent()) {
                ComparisonEntry match = maybeMatch.get();
                match.setLeft(leftNutrient);
            } else {
                ComparisonEntry newEntry = new ComparisonEntry(leftNutrient.description);
                newEntry.setLeft(leftNutrient);
                mComparisonEntries.add(newEntry);
            }
        }
        // Set to right values
        for (FoodNutrient rightNutrient : rightNutrients) {
            Optional<ComparisonEntry> maybeMatch = mComparisonEntries.stream()
                    .filter(entry -> entry.getName().equals(rightNutrient.description))
                    .findFirst();
            if (maybeMatch.isPresent()) {
                ComparisonEntry match = maybeMatch.get();
                match.setRight(rightNutrient);
            } else {
                ComparisonEntry newEntry = new ComparisonEntry(rightNutrient.description);
                newEntry.setRight(rightNutrient);
                mComparisonEntries.add(newEntry);
            }
        }
        // The whole list has been replaced, so a full change is signalled rather than item-level
        // updates.
        notifyDataSetChanged();
    }

    /**
     * One row: a nutrient description and the nutrient from each side, where null means that side
     * has none.
     */
    private static class ComparisonEntry {
        private String name;
        private FoodNutrient left;
        private FoodNutrient right;

        public ComparisonEntry(String name) {
            this.setName(name);
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public FoodNutrient getLeft() {
            return left;
        }

        public void setLeft(FoodNutrient left) {
            this.left = left;
        }

        public FoodNutrient getRight() {
            return right;
        }

        public void setRight(FoodNutrient right) {
            this.right = right;
        }
    }

    /**
     * Caches the three text views of one comparison_item row so that binding does not look them up
     * again.
     */
    public static class ComparisonListViewHolder extends RecyclerView.ViewHolder {
        private final TextView nutrientName;
        private final TextView nutrientAmountLeft;
        private final TextView nutrientAmountRight;

        public ComparisonListViewHolder(LinearLayout linearLayout) {
            super(linearLayout);
            nutrientName = linearLayout.findViewById(R.id.comparison_nutrient_name);
            nutrientAmountLeft = linearLayout.findViewById(R.id.comparison_nutrient_amount_left);
            nutrientAmountRight = linearLayout.findViewById(R.id.comparison_nutrient_amount_right);
        }

        public void setName(String name) {
            nutrientName.setText(name);
        }

        public void setRightAmount(String amount) {
            nutrientAmountRight.setText(amount);
        }

        public void setLeftAmount(String amount) {
            nutrientAmountLeft.setText(amount);
        }
    }
}
