/*
 * Shows a list of name and value pairs, each from a CalculationDisplayActivity.CalcItem, as rows
 * in a RecyclerView. Rows are inflated from calc_item and held by CalcListViewHolder. Binding
 * passes the name through the nutrient_name string resource as a format argument and shows the
 * amount text unchanged. The list stays empty until updateList supplies items, which replaces the
 * whole list and redraws every row.
 */
package com.dorlebex.openfndds;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class CalcListAdapter extends RecyclerView.Adapter<CalcListAdapter.CalcListViewHolder> {

    private final LayoutInflater mInflater;
    /**
     * Null until updateList is first called; getItemCount reports zero until then, so no row is
     * bound against a missing list.
     */
    private List<CalculationDisplayActivity.CalcItem> mCalcItems; // Cached copy of calculation items

    CalcListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public CalcListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout linearLayout = (LinearLayout) mInflater.inflate(R.layout.calc_item, parent,
                false);
        return new CalcListAdapter.CalcListViewHolder(linearLayout);
    }

    @Override
    public void onBindViewHolder(CalcListViewHolder holder, int position) {
        Resources resources = MainActivity.getContext().getResources();
        CalculationDisplayActivity.CalcItem current = mCalcItems.get(position);
        String name = resources.getString(R.string.nutrient_name, current.getName());
        String amount = current.getAmount();
        holder.setName(name);
        holder.setValue(amount);
    }

    @Override
    public int getItemCount() {
        return mCalcItems == null ? 0 : mCalcItems.size();
    }

    /**
     * Stores the caller's list itself, without copying it, and signals a full change because no
     * diff of old and new items is made.
     */
    public void updateList(List<CalculationDisplayActivity.CalcItem> calcItems) {
        mCalcItems = calcItems;
        notifyDataSetChanged();
    }

    public static class CalcListViewHolder extends RecyclerView.ViewHolder {

        private final TextView calcName;
        private final TextView calcValue;

        public CalcListViewHolder(LinearLayout linearLayout) {
            super(linearLayout);
            calcName = linearLayout.findViewById(R.id.calc_name);
            calcValue = linearLayout.findViewById(R.id.calc_value);
        }

        public void setName(String name) {
            calcName.setText(name);
        }

        public void setValue(String value) {
            calcValue.setText(value);
        }
    }
}
