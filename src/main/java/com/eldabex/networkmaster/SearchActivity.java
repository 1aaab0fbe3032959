/*
 * Searches recharge offers by free text for the operator and circle saved in app preferences, and
 * shows the results in a list below a banner ad. onCreate sets up the toolbar and the ad, binds
 * the views and attaches a keyboard action listener. Pressing the keyboard's search action with
 * non-empty text shows the progress bar, hides the keyboard and enqueues a Retrofit call. The
 * callback either puts the offers into a new adapter or shows a no-results toast, and every path
 * hides the progress bar again. The ad view follows the activity lifecycle through onPause,
 * onResume and onDestroy.
 */
package com.eldabex.networkmaster;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.eldabex.Adapters.BrowsePlanAdapter;
import com.eldabex.Beans.OfferData;
import com.eldabex.Beans.OfferDataResponse;
import com.eldabex.Helpers.ApiClient;
import com.eldabex.Helpers.ApiInterface;
import com.eldabex.Helpers.AppPreferences;
import com.eldabex.Helpers.Utils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SearchActivity extends AppCompatActivity {

    EditText searchEt;
    RecyclerView searchRv;
    ProgressBar progressBar;
    BrowsePlanAdapter browsePlanAdapter;
    /**
     * Holds the text of the last submitted search. The callbacks read it for their messages, so it
     * must be set before performSearch runs.
     */
    String searchStr;
    String TAG = SearchActivity.class.getSimpleName();
    AppPreferences appPreferences;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupAd();
        initComponents();
        setupComponents();
        addListeners();
    }

    @Override
    public void onPause() {
        // The ad is paused before super and resumed after it, so it stays idle whenever the
        // activity is not in the foreground.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        // The ad is destroyed before the activity itself is torn down.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    private void setupAd() {
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }

    private void initComponents() {
        appPreferences = new AppPreferences(this);
        searchEt = findViewById(R.id.search_et);
        searchRv = findViewById(R.id.search_rv);
        progressBar = findViewById(R.id.progress);
    }

    private void setupComponents() {
        searchRv.setLayoutManager(new LinearLayoutManager(this));
    }

    private void addListeners() {
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is handled; other actions return false and
                // keep their default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchStr = searchEt.getText().toString();
                    // An empty string shows a prompt and sends no request. Text made only of
                    // spaces is not trimmed, so it is still searched.
                    if (!searchStr.equals("")) {
                        progressBar.setVisibility(View.VISIBLE);
                        Utils.hideInputMethod(SearchActivity.this);
                        performSearch();
                    } else {
                        Toast.makeText(getApplicationContext(), "Please enter a search text.", Toast.LENGTH_LONG).show();
                    }
                    // The search action counts as handled even for empty text, so the keyboard
                    // does not run its own action.
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void performSearch() {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Log.e("network", appPreferences.getNetworkOperatorPref());
        Log.e("operator", appPreferences.getNetworkCirclePref());
        // Operator and circle come from stored preferences, so each search is limited to whatever
        // values were saved earlier in the app.
        Call<OfferDataResponse> call = apiService.searchOffers(appPreferences.getNetworkOperatorPref(), appPreferences.getNetworkCirclePref(),
                searchStr);
        call.enqueue(new retrofit2.Callback<OfferDataResponse>() {
            @Override
            public void onResponse(Call<OfferDataResponse> call, Response<OfferDataResponse> response) {
                try {
                    Boolean status = response.body().getStatus();
                    // A false status shows only the toast and leaves the previous adapter and its
                    // results on screen. A null body or null status throws here and ends up in the
                    // catch.
                    if (status) {
                        List<OfferData> searchResults = response.body().getOfferDataList();
                        browsePlanAdapter = new BrowsePlanAdapter(SearchActivity.this, searchResults);
                        searchRv.setAdapter(browsePlanAdapter);
                    } else {
                        Toast.makeText(getApplicationContext(), "No results found for: " + searchStr, Toast.LENGTH_LONG).show();
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    // Errors in parsing the response hide the progress bar and tell the user.
                    progressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(getApplicationContext(), R.string.error_msg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<OfferDataResponse> call, Throwable t) {
                Log.e(TAG + "check", t.toString());
                // A failed request shows the same no-results message as a false status.
                Toast.makeText(getApplicationContext(), "No results found for: " + searchStr, Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }


}
