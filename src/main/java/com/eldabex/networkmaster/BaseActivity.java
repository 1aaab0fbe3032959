/*
 * Shows plan tabs, one per offer type fetched from the server, plus a menu action that opens a
 * dialog for picking operator and circle. onCreate loads an interstitial and sets the toolbar
 * title from the saved operator. initComponents must run before setupComponents, which uses the
 * pager and API service it assigns. The location flow chains asynchronous calls: operators fill
 * the dialog, choosing an operator fetches its circles, and the change button saves both ids and
 * rebuilds the tabs. The callbacks share state through fields rather than parameters.
 */
package com.eldabex.networkmaster;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.eldabex.Adapters.BrowsePlanTabsAdapter;
import com.eldabex.Beans.CircleResponse;
import com.eldabex.Beans.Circles;
import com.eldabex.Beans.OfferTypes;
import com.eldabex.Beans.OfferTypesResponse;
import com.eldabex.Beans.OperatorResponse;
import com.eldabex.Beans.Operators;
import com.eldabex.Fragments.BrowsePlansFragment;
import com.eldabex.Helpers.ApiClient;
import com.eldabex.Helpers.ApiInterface;
import com.eldabex.Helpers.AppPreferences;
import com.eldabex.Helpers.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseActivity extends AppCompatActivity implements BrowsePlansFragment.OnFragmentInteractionListener {

    Toolbar toolbar;
    InterstitialAd mInterstitialAd;
    String TAG = BaseActivity.class.getSimpleName();
    Spinner operatorSpinner,circleSpinner;
    ApiInterface apiService;
    ProgressBar progressBar;
    AppPreferences appPreferences;

    /**
     * Holds the last fetched operator list; the spinner positions index into it, so it must match
     * what the operator spinner shows.
     */
    List<Operators> operators;
    /**
     * Starts empty and is replaced by each circle response; the change button indexes it by
     * circleSpinner's position, so list and spinner must come from the same response.
     */
    List<Circles> circles;
    AlertDialog operatorDialog;
    /**
     * Kept after the first fetch so a location change can rebuild the tabs without refetching;
     * stays null if that fetch failed.
     */
    ArrayList<OfferTypes> offerTypes;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        setupAd();

        appPreferences = new AppPreferences(this);


        toolbar = findViewById(R.id.toolbar);
        // The saved preference holds the operator id, not its display name, so the title is that
        // id followed by " Plans", or just " Plans" before any choice.
        toolbar.setTitle(appPreferences.getNetworkOperatorPref() +  " Plans");
        setSupportActionBar(toolbar);

        initComponents();
        setupComponents();
        addListeners();
    }

    private void setupAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(adRequest);

        // Show the interstitial as soon as it has loaded
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Shows the ad from inside the load callback, so it covers the screen as soon as
                // loading finishes.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.base, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.action_loaction:
                // When Utils.isNetworkAvailable returns false, a toast appears instead of the
                // dialog and no request is made.
                if(Utils.isNetworkAvailable(this))
                    showLocationPopup(item);
                else
                    Toast.makeText(getApplicationContext(),R.string.network_error, Toast.LENGTH_LONG).show();
                break;
            case R.id.action_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    private void initComponents() {
        circles = new ArrayList<Circles>();

        apiService = ApiClient.getClient().create(ApiInterface.class);

        viewPager = findViewById(R.id.viewpager);

        tabLayout = findViewById(R.id.tabs);

        progressBar = findViewById(R.id.progress);
    }

    private void setupComponents() {

        // Without a connection only a snackbar appears; the progress bar stays visible, the tabs
        // are never built, and nothing here retries later.
        if(!Utils.isNetworkAvailable(getApplicationContext())){
            Utils.showSnackbar(viewPager,  "Can't connect to Internet!");
        }
        else {
            getOffersList();

        }
    }

    private void addListeners() {

    }

    private void getOffersList() {

        Call<OfferTypesResponse> call = apiService.getOfferTypes();

        call.enqueue(new Callback<OfferTypesResponse>() {
            @Override
            public void onResponse(Call<OfferTypesResponse> call, Response<OfferTypesResponse> response) {
                try {
                    // A null body, as Retrofit gives for an HTTP error, throws here and lands in
                    // the catch, which shows a toast and leaves the progress bar visible.
                    offerTypes = response.body().getOfferTypes();

                    setupViewPager(viewPager, offerTypes);
                    progressBar.setVisibility(View.GONE);
                }catch (Exception e){
                    Toast.makeText(getApplicationContext(), R.string.error_msg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<OfferTypesResponse> call, Throwable t) {
                // A network failure hides the progress bar and tells the user; the screen has no
                // tabs.
                Log.e(TAG, t.toString());
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), R.string.error_msg, Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Declared here but assigned in initComponents, which must run before anything touches them.
     */
    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Adds one BrowsePlansFragment per offer type, built from its id and name, with the name as
     * the tab title; three offer types give three tabs in list order.
     */
    private void setupViewPager(ViewPager viewPager,ArrayList<OfferTypes> offers) {
        BrowsePlanTabsAdapter adapter = new BrowsePlanTabsAdapter(getSupportFragmentManager());
        for(int i=0; i< offers.size(); i++){
            adapter.addFragment(BrowsePlansFragment.newInstance(offers.get(i).getOfferId() ,offers.get(i).getOfferName() ), offers.get(i).getOfferName());

        }
        viewPager.setAdapter(adapter);
        // Keeps up to ten pages on each side of the current one alive, so with ten or fewer offer
        // types no tab fragment is destroyed while swiping.
        viewPager.setOffscreenPageLimit(10);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void showLocationPopup(final MenuItem item) {

        // Swaps the menu icon for a progress view until the operators response is handled; every
        // path below sets it back to null.
        item.setActionView(getLayoutInflater().inflate(R.layout.progress_bar, null));

        Call<OperatorResponse> operatorsCall = apiService.getOperators();
        operatorsCall.enqueue(new Callback<OperatorResponse>() {
            @Override
            public void onResponse(Call<OperatorResponse> call, Response<OperatorResponse> response) {
                try {
                    // A null body throws here, restoring the menu item and showing the error toast
                    // without opening a dialog.
                    operators = response.body().getOperators();


                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(BaseActivity.this);
                    final View popupView = getLayoutInflater().inflate(R.layout.popup_location, null);


                    setupLocationPopupView(popupView, operators);
                    setupLocationChangeButton(popupView);
                    setupJioButton(popupView);

                    dialogBuilder.setView(popupView);
                    // Kept in a field because the change and Jio button listeners dismiss it.
                    operatorDialog = dialogBuilder.create();
                    operatorDialog.show();
                    item.setActionView(null);
                } catch (Exception e){
                    item.setActionView(null);
                    Toast.makeText(getApplicationContext(), R.string.error_msg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<OperatorResponse> call, Throwable t) {
                Log.e(TAG + "2", t.toString());
                item.setActionView(null);
                Toast.makeText(getApplicationContext(), R.string.error_msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void setupLocationPopupView(final View popupView,List<Operators> operators) {
        List<String>operatorsNames = new ArrayList<String>();
        // Stays 0 when no operator id equals the saved preference, as on first use, so the first
        // operator is preselected.
        int prevOperatorPosition=0;
        for(int i=0;i<operators.size();i++){
            operatorsNames.add(operators.get(i).getOperatorName());
            // Compares the saved value against ids while the spinner shows names; if two operators
            // shared an id, the later one would be chosen.
            if(appPreferences.getNetworkOperatorPref().equals(operators.get(i).getOperatorId())){
                prevOperatorPosition = i;
            }
        }

        operatorSpinner = popupView.findViewById(R.id.operator_spinner);
        ArrayAdapter operatorAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, operatorsNames);
        operatorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        operatorSpinner.setAdapter(operatorAdapter);

        // A Spinner reports its initial selection to its listener, so circles for the preselected
        // operator load once the dialog lays out the spinner.
        operatorSpinner.setSelection(prevOperatorPosition);

        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each operator choice starts a fresh circle request; if responses arrive out of
                // order, the last one to arrive fills the circle spinner.
                setCircleSpinner(popupView,position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setupLocationChangeButton(View popupView) {
        Button changeLocationBtn = popupView.findViewById(R.id.change_location);

        changeLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The circle is looked up before anything is saved, so if the lookup throws, for
                    // example because no circle list has loaded, neither choice is saved, the
                    // dialog stays open and the user is told.
                    String circleId = circles.get(circleSpinner.getSelectedItemPosition()).getCircleId();
                    appPreferences.setNetworkOperatorPref(operators.get(operatorSpinner.getSelectedItemPosition()).getOperatorId());
                    appPreferences.setNetworkCirclePref(circleId);

                    operatorDialog.dismiss();

                    toolbar.setTitle(appPreferences.getNetworkOperatorPref() + " Plans");
                    // The tabs are rebuilt from the cached offerTypes with no new offer-type
                    // request; if that list is null, setupViewPager throws and the catch tells the
                    // user.
                    viewPager.removeAllViews();
                    setupViewPager(viewPager,offerTypes);
                }catch (Exception e){
                    Log.e(TAG, e.toString());
                    Toast.makeText(getApplicationContext(), R.string.error_msg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void setupJioButton(View popupView) {
        Button jioButton = popupView.findViewById(R.id.jio_button);

        jioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the Jio plans screen and closes the picker without saving any operator or
                // circle choice.
                startActivity(new Intent(BaseActivity.this,JioPlansActivity.class));
                operatorDialog.dismiss();
            }
        });
    }

    /**
     * Fills the circle spinner for the operator at operatorPosition, which must be a valid index
     * into operators. The popup's progress bar replaces the circle icon until the response or
     * failure swaps them back.
     */
    public void setCircleSpinner(final View popupView, int operatorPosition) {
        final List<String> circleNames = new ArrayList<String>();

        circleSpinner = popupView.findViewById(R.id.circle_spinner);
        final ProgressBar progressBar = popupView.findViewById(R.id.progress);
        final ImageView circleIcon = popupView.findViewById(R.id.icon_circle);
        progressBar.setVisibility(View.VISIBLE);
        circleIcon.setVisibility(View.INVISIBLE);

        Call<CircleResponse> circlesCall = apiService.getCircles(operators.get(operatorPosition).getOperatorId());

        circlesCall.enqueue(new Callback<CircleResponse>() {
            @Override
            public void onResponse(Call<CircleResponse> call, Response<CircleResponse> response) {
                try {
                    // Replaces the shared circles field before the spinner is refilled, so the
                    // change button indexes the list that matches the spinner.
                    circles = response.body().getCircles();
                    int prevCirclePosition = 0;
                    for (int i = 0; i < circles.size(); i++) {
                        // The spinner shows each circle's id, the same value that is saved and
                        // compared against the preference.
                        circleNames.add(circles.get(i).getCircleId());
                        if(appPreferences.getNetworkCirclePref().equals(circles.get(i).getCircleId())){
                            prevCirclePosition=i;
                        }
                    }

                    ArrayAdapter circleAdapter = new ArrayAdapter<String>(BaseActivity.this,
                            android.R.layout.simple_spinner_item, circleNames);
                    circleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    circleSpinner.setAdapter(circleAdapter);
                    // Preselects the circle whose id equals the saved one, or the first when none
                    // matches.
                    circleSpinner.setSelection(prevCirclePosition);
                    progressBar.setVisibility(View.INVISIBLE);
                    circleIcon.setVisibility(View.VISIBLE);
                }catch (Exception e){
                    // A null body or other error still restores the icon and leaves the spinner
                    // with its previous contents.
                    Toast.makeText(getApplicationContext(), R.string.error_msg, Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.INVISIBLE);
                    circleIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<CircleResponse> call, Throwable t) {
                Log.e(TAG+"circle", t.toString());
                Toast.makeText(getApplicationContext(), R.string.error_msg, Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.INVISIBLE);
                circleIcon.setVisibility(View.VISIBLE);
            }
        });
    }
}
