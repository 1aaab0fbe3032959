/*
 * Shows Jio recharge plans in a list fetched from the server, for either prepaid or postpaid.
 * onCreate binds the views and, if the network is up, starts the first load for prepaid. The
 * action-bar menu lets the user switch the plan type through a dialog, which stores the choice in
 * currentWhich and reloads. Each load shows the progress bar and enqueues a Retrofit call. Its
 * callback builds a fresh adapter over the returned list and then hides the bar. The search box
 * filters whichever adapter is current through its Filter.
 */
package com.eldabex.networkmaster;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.eldabex.Adapters.JioPlanAdapter;
import com.eldabex.Beans.JioPlans;
import com.eldabex.Beans.JioPlansResponse;
import com.eldabex.Helpers.ApiClient;
import com.eldabex.Helpers.ApiInterface;
import com.eldabex.Helpers.Utils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class JioPlansActivity extends AppCompatActivity {

    RecyclerView jioPlansRv;
    ProgressBar progressBar;
    List<JioPlans> jioPlansList;
    /**
     * Index chosen in the sim-type dialog: 0 for the first option and 1 for the second. It starts
     * at 0, so the first load asks for prepaid.
     */
    int currentWhich = 0;
    String TAG = JioPlansActivity.class.getSimpleName();
    /**
     * Stays null until the first successful load, which is why the search callbacks check it
     * before filtering.
     */
    JioPlanAdapter jioPlanAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jio_plans);

        // initComponents must run first, because setupComponents uses the RecyclerView and
        // progress bar it looks up and may start a request straight away.
        initComponents();
        setupComponents();
        addListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate menu to add items to action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_jio_plans, menu);

        //Init search functionality (filters the plan list)
        final SearchView searchView =
                (SearchView) menu.findItem(R.id.search).getActionView();
        // Submitting and every text change both run the same filter, so the list narrows as the
        // user types; submitting also closes the keyboard.
        searchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        Log.e("query", query);
                        if (jioPlanAdapter != null) {
                            jioPlanAdapter.getFilter().filter(query);
                            //hide keyboard
                            Utils.hideInputMethod(JioPlansActivity.this);
                        }
                        // Returning true tells the SearchView the query was handled, so it skips
                        // its own default submit action.
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        Log.e("newText", newText);
                        if (jioPlanAdapter != null) {
                            jioPlanAdapter.getFilter().filter(newText);
                        }

                        return true;
                    }
                });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.sim:
                showSimTypeTogglePopup(item);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showSimTypeTogglePopup(MenuItem item) {
        final CharSequence[] simTypes = {"Prepaid", "Postpaid"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(simTypes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The choice is stored before the network check, so when offline no request is
                // made but the next load still uses the new type.
                currentWhich = which;
                if (Utils.isNetworkAvailable(JioPlansActivity.this)) {
                    jioPlansListCall();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.show();
    }

    private void initComponents() {
        jioPlansRv = findViewById(R.id.jio_plans_list_view);
        progressBar = findViewById(R.id.progress);
    }

    private void setupComponents() {
        jioPlansRv.setLayoutManager(new LinearLayoutManager(this));
        //Check internet connection and load the plans
        if (Utils.isNetworkAvailable(this)) {
            jioPlansListCall();
        } else {
            Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG).show();
        }
    }

    private void addListeners() {

    }

    private void jioPlansListCall() {
        jioPlansCallUiChange();
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // 1 = prepaid, 2 = postpaid
        final Call<JioPlansResponse> jioPlansCall = apiService.getJioPlans(String.valueOf(currentWhich == 0 ? 1 : 2));
        jioPlansCall.enqueue(new retrofit2.Callback<JioPlansResponse>() {
            @Override
            public void onResponse(Call<JioPlansResponse> call, Response<JioPlansResponse> response) {
                // Any exception here, such as a missing body or list, is caught, so the user sees
                // the error toast and the progress bar is still hidden.
                try {
                    Log.e("status", response.body().getStatus());
                    // The returned list replaces the field outright.
                    jioPlansList = response.body().getJioPlansList();
                    for (int i = 0; i < jioPlansList.size(); i++) {
                        Log.e("check", jioPlansList.get(i).getAmount());
                    }
                    // A new adapter is built for every load, so any search filter that was active
                    // is dropped when the plan type changes.
                    setJioPlansList();
                    jioPlansCallUiRevert();

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), R.string.error_msg, Toast.LENGTH_LONG).show();
                    jioPlansCallUiRevert();
                }
            }

            @Override
            public void onFailure(Call<JioPlansResponse> call, Throwable t) {
                Log.e(TAG, t.toString());
                // Transport and conversion failures also hide the bar, so it is hidden on every
                // path once a request ends.
                jioPlansCallUiRevert();
                Toast.makeText(getApplicationContext(), R.string.error_msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void setJioPlansList() {
        jioPlanAdapter = new JioPlanAdapter(this, jioPlansList);
        jioPlansRv.setAdapter(jioPlanAdapter);
    }

    private void jioPlansCallUiChange() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void jioPlansCallUiRevert() {
        progressBar.setVisibility(View.INVISIBLE);
    }


}
