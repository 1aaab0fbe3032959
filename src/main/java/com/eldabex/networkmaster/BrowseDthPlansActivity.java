/*
 * Lists the plans of the DTH operator named by the "dth_operator" extra, which HomeActivity's DTH
 * picker sends. The search box filters the plans through the adapter's filter as the user types.
 */
package com.eldabex.networkmaster;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.eldabex.Adapters.BrowsePlanAdapter;
import com.eldabex.Beans.DthPlansResponse;
import com.eldabex.Helpers.ApiClient;
import com.eldabex.Helpers.ApiInterface;
import com.eldabex.Helpers.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Views and the operator name are filled in onCreate, while browsePlanAdapter is filled only by a
 * successful reply in dthPlansListCall.
 */
public class BrowseDthPlansActivity extends AppCompatActivity {

    RecyclerView dthPlansRv;
    ProgressBar progressBar;
    SearchView searchView;
    /**
     * The operator name is read from the "dth_operator" extra. If the extra is missing it is null,
     * so the title reads "null Plans" and the request sends null.
     */
    String dthOperator;
    /**
     * Stays null until the plans have loaded, so the search box filters nothing before that.
     */
    BrowsePlanAdapter browsePlanAdapter;
    String TAG = BrowseDthPlansActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_dth_plans);
        dthOperator = getIntent().getStringExtra("dth_operator");
        setTitle(dthOperator + " Plans");
        dthPlansRv = findViewById(R.id.dth_plans_list_view);
        progressBar = findViewById(R.id.progress);
        searchView = findViewById(R.id.dth_search);
        dthPlansRv.setLayoutManager(new LinearLayoutManager(this));
        // The listener is set before the plans arrive, which is why onQueryTextChange checks
        // browsePlanAdapter for null.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submit applies the same filter as typing does and also hides the keyboard.
                // Returning true marks the query as handled, so SearchView takes no action of its
                // own.
                onQueryTextChange(query);
                Utils.hideInputMethod(BrowseDthPlansActivity.this);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (browsePlanAdapter != null) {
                    browsePlanAdapter.getFilter().filter(newText);
                }
                return true;
            }
        });
        // With no network no request is made, and the progress bar stays visible, since only the
        // callbacks hide it.
        if (Utils.isNetworkAvailable(this)) {
            dthPlansListCall();
        } else {
            Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * ApiClient posts its callbacks to the main thread, so both handlers below can touch views and
     * show toasts directly.
     */
    private void dthPlansListCall() {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        apiService.getDthPlans(dthOperator).enqueue(new Callback<DthPlansResponse>() {
            @Override
            public void onResponse(Call<DthPlansResponse> call, Response<DthPlansResponse> response) {
                try {
                    // A reply with no body, as with an error status, makes body() return null. The
                    // NullPointerException that follows lands in the catch and shows the error
                    // toast.
                    if (response.body().getStatus()) {
                        // Once assigned, the adapter lets the search box filter. The
                        // three-argument constructor is the one that takes DTH plans.
                        browsePlanAdapter = new BrowsePlanAdapter(BrowseDthPlansActivity.this, response.body().getDthPlans(), true);
                        dthPlansRv.setAdapter(browsePlanAdapter);
                    } else {
                        Toast.makeText(getApplicationContext(), "No plans found for " + dthOperator, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), R.string.error_msg, Toast.LENGTH_LONG).show();
                }
                // Runs after every outcome of a reply. INVISIBLE hides the bar but keeps its space
                // in the layout.
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(Call<DthPlansResponse> call, Throwable t) {
                Log.e(TAG, t.toString());
                Toast.makeText(getApplicationContext(), R.string.error_msg, Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }
}
