/*
 * One tab of the plans screen: the offers of one offer type for the operator and circle saved in
 * the app preferences. They are read each time the view is made, so when the pager brings the tab
 * back after a change of location it shows the new location's offers.
 */
package com.eldabex.Fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.eldabex.Adapters.BrowsePlanAdapter;
import com.eldabex.Beans.OfferDataResponse;
import com.eldabex.Helpers.ApiClient;
import com.eldabex.Helpers.ApiInterface;
import com.eldabex.Helpers.AppPreferences;
import com.eldabex.networkmaster.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BrowsePlansFragment extends Fragment {

    private static final String ARG_OFFER_ID = "offer_id";
    private String TAG = BrowsePlansFragment.class.getSimpleName();

    public static BrowsePlansFragment newInstance(String offerId, String offerName) {
        BrowsePlansFragment fragment = new BrowsePlansFragment();
        Bundle args = new Bundle();
        args.putString(ARG_OFFER_ID, offerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browse_plans, container, false);
        RecyclerView plansRv = view.findViewById(R.id.plans_list_view);
        plansRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        loadOffers(plansRv, view.findViewById(R.id.progress));
        return view;
    }

    private void loadOffers(final RecyclerView plansRv, final ProgressBar progressBar) {
        AppPreferences appPreferences = new AppPreferences(getActivity());
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<OfferDataResponse> call = apiService.getOfferData(appPreferences.getNetworkOperatorPref(),
                appPreferences.getNetworkCirclePref(), getArguments().getString(ARG_OFFER_ID));
        call.enqueue(new Callback<OfferDataResponse>() {
            @Override
            public void onResponse(Call<OfferDataResponse> call, Response<OfferDataResponse> response) {
                try {
                    // A false status means this offer type has no offers here: the list stays empty.
                    if (response.body().getStatus()) {
                        plansRv.setAdapter(new BrowsePlanAdapter(getActivity(), response.body().getOfferDataList()));
                    }
                } catch (Exception e) {
                    Toast.makeText(plansRv.getContext(), R.string.error_msg, Toast.LENGTH_LONG).show();
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<OfferDataResponse> call, Throwable t) {
                Log.e(TAG, t.toString());
                Toast.makeText(plansRv.getContext(), R.string.error_msg, Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Implemented by the activity that holds these tabs.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
