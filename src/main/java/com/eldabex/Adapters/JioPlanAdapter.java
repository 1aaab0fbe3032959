/*
 * Shows Jio plans in RecyclerView rows from the row_browse_plans layout and lets a text query
 * narrow them. The constructor stores the given list as both the source and the shown list.
 * ItemFilter builds a new matching list from the source, and publishResults replaces the shown
 * list and redraws. onBindViewHolder and getItemCount both read the shown list, and each bound row
 * hides the recharge-now text.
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

import com.eldabex.Beans.JioPlans;
import com.eldabex.networkmaster.R;

import java.util.ArrayList;
import java.util.List;

public class JioPlanAdapter extends RecyclerView.Adapter<JioPlanAdapter.JioPlansViewHolder> implements Filterable {

    private ItemFilter mFilter = new ItemFilter();

    Activity activity;
    /**
     * Both fields begin as the same list; filtering only replaces jioPlansListFiltered, so each
     * query starts again from every plan.
     */
    List<JioPlans> jioPlansListOriginal;
    List<JioPlans> jioPlansListFiltered;
    LayoutInflater inflater;

    public JioPlanAdapter(Activity activity, List<JioPlans> jioPlansList){
        this.activity = activity;
        this.jioPlansListOriginal = jioPlansList;
        this.jioPlansListFiltered = jioPlansList;

        if(activity != null){
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public JioPlansViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_browse_plans, parent, false);

        return new JioPlansViewHolder(view);
    }

    @Override
    public void onBindViewHolder(JioPlansViewHolder holder, int position) {
        JioPlans jioPlan = jioPlansListFiltered.get(position);
        // Needs a non-null activity to read the currency string placed before the amount and the
        // talktime.
        holder.amount.setText(activity.getResources().getString(R.string.rs) + " " + jioPlan.getAmount());
        holder.talktime.setText("Talktime: " + activity.getResources().getString(R.string.rs) + " " + jioPlan.getTalktime());
        holder.validity.setText("Validity: " + jioPlan.getValidity());
        // Builds four lines, each a value followed by its label; data 2GB and sms 100 show as "2GB
        // 4G Data |" on the first line and "100 SMS |" on the third.
        holder.description.setText(jioPlan.getData() + " 4G Data |\n"+
                                        jioPlan.getWifiData() + " (JioNet Hotspot) |\n"+
                                        jioPlan.getSms() + " SMS |\n"+
                                        jioPlan.getIsdMinutes() + " ISD Minutes");
        // Hidden on every bind; BrowsePlanAdapter never touches this view, so in its rows the view
        // keeps the layout's own visibility.
        holder.rechargeNowTv.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // Counts the shown list, so after a query it shrinks to the number of matches.
        return jioPlansListFiltered.size();
    }

    public static class JioPlansViewHolder extends RecyclerView.ViewHolder {
        AppCompatButton amount;
        TextView talktime;
        TextView validity;
        TextView description;
        TextView rechargeNowTv;
        LinearLayout rowLayout;

        public JioPlansViewHolder(View row) {
            super(row);
            amount = row.findViewById(R.id.amount);
            talktime = row.findViewById(R.id.talktime);
            validity = row.findViewById(R.id.validity);
            description = row.findViewById(R.id.description);
            rechargeNowTv = row.findViewById(R.id.recharge_now_text);
            rowLayout = row.findViewById(R.id.row_layout);
        }
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // An empty query matches every plan, since every string contains the empty string.
            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final List<JioPlans> list = jioPlansListOriginal;

            int count = list.size();
            final ArrayList<JioPlans> nlist = new ArrayList<>(count);

            JioPlans filterablePlan ;

            for (int i = 0; i < count; i++) {
                filterablePlan = list.get(i);
                // Amount and talktime are not searched, so typing a price keeps a plan only if
                // that text also appears in data, wifi data, sms, ISD minutes or validity; a null
                // in any checked field throws.
                if (filterablePlan.getData().toLowerCase().contains(filterString)
                        || filterablePlan.getWifiData().toLowerCase().contains(filterString)
                        || filterablePlan.getSms().toLowerCase().contains(filterString)
                        || filterablePlan.getIsdMinutes().toLowerCase().contains(filterString)
                        || filterablePlan.getValidity().toLowerCase().contains(filterString)) {
                    nlist.add(filterablePlan);
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Called on the UI thread after performFiltering runs on a worker thread; the cast
            // holds because performFiltering always stores an ArrayList here.
            jioPlansListFiltered = (ArrayList<JioPlans>) results.values;
            notifyDataSetChanged();
        }

    }
}
