/*
 * Shows plans in RecyclerView rows built from row_browse_plans, in one of two modes fixed by the
 * constructor used: offer rows from an OfferData list, or DTH rows from a DthPlans list. In DTH
 * mode the adapter keeps the given list as the source and a second reference for what is shown.
 * Each query to ItemFilter builds a new matching list from the source, and publishResults swaps it
 * in and redraws. getItemCount and onBindViewHolder read the same list for the current mode, so
 * the row count and the bound rows agree.
 */
package com.eldabex.Adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldabex.Beans.DthPlans;
import com.eldabex.Beans.OfferData;
import com.eldabex.networkmaster.R;

import java.util.ArrayList;
import java.util.List;

public class BrowsePlanAdapter extends RecyclerView.Adapter<BrowsePlanAdapter.BrowsePlansViewHolder> implements Filterable {

    /**
     * One filter instance is returned by every getFilter call; it reads only dthPlansListOriginal,
     * so DTH plans are the only thing it matches.
     */
    private ItemFilter mFilter = new ItemFilter();

    Activity activity;
    List<OfferData> offerDataList;
    LayoutInflater inflater;
    /**
     * Chooses which list feeds counting and binding; it stays false when the offer constructor is
     * used.
     */
    boolean isForDth = false;

    /**
     * Both fields start as the same list; only the filtered reference is replaced, so the original
     * stays the full set that each query starts from.
     */
    List<DthPlans> dthPlansListFiltered;
    List<DthPlans> dthPlansListOriginal;

    public BrowsePlanAdapter(Activity activity, List<OfferData> offerDataList){
        this.activity = activity;
        this.offerDataList = offerDataList;

        if(activity != null){
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    /**
     * A null isForDth throws when it is unboxed into the boolean field.
     */
    public BrowsePlanAdapter(Activity activity, List<DthPlans> dthPlansList, Boolean isForDth){
        this.activity = activity;
        this.dthPlansListFiltered = dthPlansList;
        this.dthPlansListOriginal = dthPlansList;
        this.isForDth = isForDth;

        if(activity != null){
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public BrowsePlansViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows are inflated from the parent's context, not from the stored inflater, and with
        // attach false so the RecyclerView adds them itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_browse_plans, parent, false);

        return new BrowsePlansViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BrowsePlansViewHolder holder, int position) {
        // Binding needs a non-null activity to read the currency string; for a price of 199 the
        // amount button shows that string, a space, then 199.
        if(isForDth){
            DthPlans dthPlans = dthPlansListFiltered.get(position);
            holder.amount.setText(activity.getResources().getString(R.string.rs) + " " + dthPlans.getActualPrice());
            holder.talktime.setText("Talktime: " + activity.getResources().getString(R.string.rs) + " " + dthPlans.getTalktime());
            holder.validity.setText("Validity: " + dthPlans.getValidity());
            holder.description.setText(dthPlans.getDescription());
        } else {
            OfferData offerData = offerDataList.get(position);
            holder.amount.setText(activity.getResources().getString(R.string.rs) + " " + offerData.getActualPrice());
            holder.talktime.setText("Talktime: " + activity.getResources().getString(R.string.rs) + " " + offerData.getTalktime());
            holder.validity.setText("Validity: " + offerData.getValidity());
            holder.description.setText(offerData.getDescription());
        }
    }

    @Override
    public int getItemCount() {
        // In DTH mode this counts the filtered list, so after a query that matches 2 of 10 plans
        // only 2 rows remain.
        if(isForDth){
            return dthPlansListFiltered.size();
        } else {
            return offerDataList.size();
        }
    }

    public static class BrowsePlansViewHolder extends RecyclerView.ViewHolder {
        AppCompatButton amount;
        TextView talktime;
        TextView validity;
        TextView description;
        LinearLayout rowLayout;

        public BrowsePlansViewHolder(View row) {
            super(row);
            amount = row.findViewById(R.id.amount);
            talktime = row.findViewById(R.id.talktime);
            validity = row.findViewById(R.id.validity);
            description = row.findViewById(R.id.description);
            rowLayout = row.findViewById(R.id.row_layout);
        }
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // An empty query is contained in every string, so it keeps every plan; lower-casing
            // both sides lets "HD" match "hd pack".
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final List<DthPlans> list = dthPlansListOriginal;

            int count = list.size();
            // A fresh list sized to the source, so the results never share storage with the
            // original list.
            final ArrayList<DthPlans> nlist = new ArrayList<>(count);

            DthPlans filterablePlan ;

            for (int i = 0; i < count; i++) {
                filterablePlan = list.get(i);
                // Any one field containing the query keeps the plan. A null description, validity,
                // price or talktime throws here.
                if (filterablePlan.getDescription().toLowerCase().contains(filterString)
                        || filterablePlan.getValidity().toLowerCase().contains(filterString)
                        || filterablePlan.getActualPrice().toLowerCase().contains(filterString)
                        || filterablePlan.getTalktime().toLowerCase().contains(filterString)) {
                    nlist.add(filterablePlan);
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after performFiltering has run on a worker thread; replacing
            // the reference and then notifying redraws every row.
            dthPlansListFiltered = (ArrayList<DthPlans>) results.values;
            notifyDataSetChanged();
        }

    }
}
