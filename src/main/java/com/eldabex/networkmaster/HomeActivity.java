/*
 * Runs the home screen of a balance-checking app: it reads the phone's SIM subscriptions, shows
 * one or two SIM balances and a data balance, and refreshes them by dialing USSD codes fetched
 * from a web API. A tap on a refresh icon records in AppPreferences which display the dial is for,
 * starts UssdService and places the call on a SIM's line; a broadcast later carries the parsed
 * amount back, and the receiver uses the recorded target to update the matching display. Balances
 * animate through Timer tasks posted to the UI thread and are saved as preferences, so the next
 * launch starts from them. Two more cards fetch operator, circle and DTH operator lists through
 * Retrofit and show picker dialogs that open other screens. None of this setup runs until
 * READ_PHONE_STATE is granted.
 */
package com.eldabex.networkmaster;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.easing.BaseEasingMethod;
import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.eldabex.Beans.CircleResponse;
import com.eldabex.Beans.Circles;
import com.eldabex.Beans.DthOperatorResponse;
import com.eldabex.Beans.DthOperators;
import com.eldabex.Beans.OperatorResponse;
import com.eldabex.Beans.Operators;
import com.eldabex.Beans.UssdResponse;
import com.eldabex.Beans.Ussds;
import com.eldabex.Helpers.ApiClient;
import com.eldabex.Helpers.ApiInterface;
import com.eldabex.Helpers.AppConstants;
import com.eldabex.Helpers.AppPreferences;
import com.eldabex.Helpers.Utils;
import com.eldabex.Services.UssdService;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own click listener, so one onClick switch on view IDs serves the three
 * refresh icons and the three cards wired in addListeners.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    AppPreferences appPreferences;
    private ArcProgress arcProgress;
    /**
     * Each timer drives one counting animation and is replaced on every new animation; all three
     * stay null until initComponents runs.
     */
    private Timer dataTimer;
    private Timer operator1Timer;
    private Timer operator2Timer;
    /**
     * SIM display names in subscription order; index 0 feeds the SIM 1 row and index 1 the SIM 2
     * row.
     */
    ArrayList<String> operatorNameList;
    ArrayList<Ussds> ussdList;
    /**
     * Becomes true only after the USSD list is read without error; the USSD card opens its list
     * screen only while this holds.
     */
    Boolean isUssdLoaded = false;
    AlertDialog serviceDialog;
    /**
     * Request codes passed to requestPermissions; only PHONE_STATE_PERMISSION_CODE has a case in
     * onRequestPermissionsResult.
     */
    final int PHONE_STATE_PERMISSION_CODE = 1;
    final int CALL_PERMISSION_CODE = 2;
    ImageView dataRefreshIv, operator1RefreshIv, operator2RefreshIv, dthImage, rechargeImage;
    ProgressBar dthProgress, rechargeProgress;
    TextView dthText, rechargeText;
    TextView operator1Name, operator2Name, operator1Balance, operator2Balance;
    /**
     * The two balance codes and the data code are filled by loadUssdList from entries whose
     * display name matches a SIM name; until then they stay null, which each refresh tap checks
     * before dialing.
     */
    String operator1BalanceCode, operator2BalanceCode, operator1DisplayName, operator2DisplayName, dataCode;
    LinearLayout rechargeLayout, dthLayout, operator2Layout;
    LinearLayout ussdLayout;
    AlertDialog operatorDialog;
    CardView balanceCard;
    /**
     * operators and circles hold the most recent API lists; spinner positions index into them, so
     * each list must stay in step with its spinner's adapter.
     */
    List<Operators> operators;
    ApiInterface apiService;
    List<Circles> circles;
    Spinner operatorSpinner, circleSpinner;
    List<DthOperators> dthOperators;
    Spinner dthSpinner;
    ScrollView mScrollView;
    View dividerLine;
    String TAG = HomeActivity.class.getSimpleName();
    /**
     * Created and registered in registerUssdReceiver; set back to null after unregistering so
     * onDestroy never unregisters it twice.
     */
    private BroadcastReceiver ussdReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        appPreferences = new AppPreferences(this);
        // On the first run the splash screen is shown instead; the flag is cleared before finish
        // so the next launch skips it.
        if (appPreferences.getFirstRunPref()) {
            startActivity(new Intent(HomeActivity.this, SplashActivity.class));
            appPreferences.setFirstRunPref(false);
            finish();
        } else {
            // The three setup calls run in this order on both paths: views must be found before
            // setup uses them, and listeners are attached only once the screen is filled.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, PHONE_STATE_PERMISSION_CODE);
            } else {
                initComponents();
                setupComponents();
                addListeners();
            }
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // A CALL_PERMISSION_CODE result matches no case, so nothing is dialed here; the user taps
        // the refresh icon again after granting.
        switch (requestCode) {
            case PHONE_STATE_PERMISSION_CODE: {
                // An empty result array means the request was cancelled, which is treated like a
                // denial and closes the screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initComponents();
                    setupComponents();
                    addListeners();
                } else {
                    Toast.makeText(getApplicationContext(), "Application cannot run without Phone access permission.", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
    }

    private void showSettings() {
        // Opens the system accessibility settings, where the app's service must be enabled before
        // any refresh can dial.
        Intent settingsIntent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(settingsIntent);
        Toast.makeText(getApplicationContext(), "Please enable Network Master", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Timers and the receiver are null when setup never ran, such as on the first run or while
        // the permission prompt is open, hence the null checks.
        if (dataTimer != null) {
            dataTimer.cancel();
        }
        if (operator1Timer != null)
            operator1Timer.cancel();
        if (operator2Timer != null)
            operator2Timer.cancel();
        if (ussdReceiver != null) {
            unregisterReceiver(ussdReceiver);
            ussdReceiver = null;
        }
        // The service started by a dial is stopped here only if it is still running.
        if (Utils.isServiceRunning(this, UssdService.class))
            stopService(new Intent(this, UssdService.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ussd_layout:
                // Until loadUssdList has succeeded, ussdList is empty, so the tap only shows a
                // toast.
                if (isUssdLoaded) {
                    Intent intent = new Intent(HomeActivity.this, UssdInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("ussd_list", ussdList);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else
                    Toast.makeText(getApplicationContext(), "Loading Ussd list. Please try again in a moment.", Toast.LENGTH_LONG).show();
                break;
            case R.id.recharge_layout:
                if (Utils.isNetworkAvailable(this))
                    showLocationPopup();
                else
                    Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG).show();
                break;
            case R.id.dth_layout:
                if (Utils.isNetworkAvailable(this))
                    showServicePopup();
                else
                    Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG).show();

                break;
            case R.id.operator1_refresh:
                // Each refresh first requires accessibility; the break inside the if leaves the
                // switch without writing a target or dialing.
                if (!Utils.isAccessibilityEnabled(this)) {
                    showSettings();
                    break;
                }
                // The target is written before dialing, because the receiver reads it when the
                // reply broadcast arrives to pick which display to update.
                appPreferences.setDialedForPref(AppConstants.DIALED_FOR_SIM1);
                if (TextUtils.isEmpty(operator1BalanceCode))
                    Toast.makeText(getApplicationContext(), "Retreving ussd list. Please try again in a moment.", Toast.LENGTH_LONG).show();
                else
                    dialUssdNumberViaSim1(operator1BalanceCode);
                break;
            case R.id.operator2_refresh:

                if (!Utils.isAccessibilityEnabled(this)) {
                    showSettings();
                    break;
                }
                appPreferences.setDialedForPref(AppConstants.DIALED_FOR_SIM2);
                if (TextUtils.isEmpty(operator2BalanceCode))
                    Toast.makeText(getApplicationContext(), "Retreving ussd list. Please try again in a moment.", Toast.LENGTH_LONG).show();
                else
                    dialUssdNumberViaSim2(operator2BalanceCode);
                break;
            case R.id.data_refresh:
                if (!Utils.isAccessibilityEnabled(this)) {
                    showSettings();
                    break;
                }
                // The data code comes from the entry matched to SIM 1's name, so it is dialed on
                // SIM 1's line as well.
                appPreferences.setDialedForPref(AppConstants.DIALED_FOR_DATA);
                if (TextUtils.isEmpty(dataCode))
                    Toast.makeText(getApplicationContext(), "Retreving ussd list. Please try again in a moment.", Toast.LENGTH_LONG).show();
                else
                    dialUssdNumberViaSim1(dataCode);
                break;
            default:
        }
    }

    private void initComponents() {
        // Everything created here must exist before setupComponents: the timers are cancelled
        // unconditionally by the balance animations, and the lists are filled by setupSimLayouts
        // and loadUssdList.
        apiService = ApiClient.getClient().create(ApiInterface.class);
        circles = new ArrayList<>();
        dataTimer = new Timer();
        operator1Timer = new Timer();
        operator2Timer = new Timer();
        operatorNameList = new ArrayList<>();
        ussdList = new ArrayList<>();
        dividerLine = findViewById(R.id.divider_line);
        dthProgress = findViewById(R.id.dth_progress);
        rechargeProgress = findViewById(R.id.recharge_progress);
        arcProgress = findViewById(R.id.arc_progress);
        balanceCard = findViewById(R.id.balance_card);
        mScrollView = findViewById(R.id.scroll_view);
        dthImage = findViewById(R.id.dth_image);
        rechargeImage = findViewById(R.id.recharge_image);
        operator1RefreshIv = findViewById(R.id.operator1_refresh);
        operator2RefreshIv = findViewById(R.id.operator2_refresh);
        dataRefreshIv = findViewById(R.id.data_refresh);
        dthText = findViewById(R.id.dth_text);
        rechargeText = findViewById(R.id.recharge_text);
        operator1Balance = findViewById(R.id.operator1_balance);
        operator2Balance = findViewById(R.id.operator2_balance);
        operator1Name = findViewById(R.id.operator1_name);
        operator2Name = findViewById(R.id.operator2_name);
        ussdLayout = findViewById(R.id.ussd_layout);
        rechargeLayout = findViewById(R.id.recharge_layout);
        dthLayout = findViewById(R.id.dth_layout);
        operator2Layout = findViewById(R.id.operator2_layout);


    }

    private void setupComponents() {

        Typeface tf = Typeface.createFromAsset(getAssets(), "digital_font.ttf");
        operator1Balance.setTypeface(tf);
        operator2Balance.setTypeface(tf);
        // setupSimLayouts must come before loadUssdList, since its callback compares the list
        // against the SIM names set here.
        setupSimLayouts();
        // The data arc starts from the amount saved by the last successful reply.
        setDataBalance(appPreferences.getDataBalancePref());
        registerUssdReceiver();
        animateBalanceCard();
        if (Utils.isNetworkAvailable(this))
            loadUssdList();
        else
            Toast.makeText(getApplicationContext(), "Unable to load ussd code please check your internet connection.", Toast.LENGTH_LONG).show();
    }


    private void addListeners() {

        operator1RefreshIv.setOnClickListener(this);
        operator2RefreshIv.setOnClickListener(this);
        dataRefreshIv.setOnClickListener(this);
        ussdLayout.setOnClickListener(this);
        rechargeLayout.setOnClickListener(this);
        dthLayout.setOnClickListener(this);
    }

    private void loadUssdList() {
        // A fresh ApiInterface is built locally here; the apiService field is used only by the
        // recharge and DTH popups.
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        final Call<UssdResponse> ussdCall = apiService.getUssdList();
        ussdCall.enqueue(new Callback<UssdResponse>() {
            @Override
            public void onResponse(@NonNull Call<UssdResponse> call, @NonNull Response<UssdResponse> response) {
                try {
                    // A null body, which Retrofit gives for a non-2xx response, throws here and
                    // lands in the catch below.
                    if (response.body().getStatus()) {
                        ussdList = response.body().getUssdList();
                        // The flag is set before the loop, so if the loop throws, for instance
                        // when no SIM name was read and operator1DisplayName is null, the catch
                        // sets it back to false.
                        isUssdLoaded = true;
                        for (int i = 0; i < ussdList.size(); i++) {
                            // Names are compared ignoring case; when several entries match, the
                            // last one wins.
                            if (operator1DisplayName.equalsIgnoreCase(ussdList.get(i).getDisplayName())) {
                                operator1BalanceCode = ussdList.get(i).getBalanceCode();
                                Log.e("balance_code", ussdList.get(i).getBalanceCode());
                                dataCode = ussdList.get(i).getDataCode();
                                Log.e("data_code", ussdList.get(i).getDataCode());
                            }
                            // The SIM 2 check is skipped when only one SIM was found.
                            if (!TextUtils.isEmpty(operator2DisplayName)) {
                                if (operator2DisplayName.equalsIgnoreCase(ussdList.get(i).getDisplayName()))
                                    operator2BalanceCode = ussdList.get(i).getBalanceCode();
                            }
                        }
                    } else {

                        Toast.makeText(getApplicationContext(), "Something went wrong, unable to load ussd codes.", Toast.LENGTH_LONG).show();

                    }
                } catch (Exception e) {

                    isUssdLoaded = false;
                    Toast.makeText(getApplicationContext(), "Something went wrong, unable to load ussd codes.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<UssdResponse> call, @NonNull Throwable t) {
                Log.e(TAG + "circle", t.toString());
                isUssdLoaded = false;
                Toast.makeText(getApplicationContext(), "Something went wrong, unable to load ussd codes.", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void dialUssdNumberViaSim1(String code) {

        // Without the permission nothing is dialed and the service is not started.
        if (!hasCallPermission())
            return;
        startService(new Intent(this, UssdService.class));
        Log.e("dial_code", "dial_code" + code);
        // The code's first and last characters are dropped and replaced by "*" and an encoded "#",
        // because a bare "#" in a tel: URI would start a fragment and cut the code short; a code
        // shorter than two characters makes substring throw.
        String ussdCode = "*" + code.substring(1, code.length() - 1) + Uri.encode("#");
        // ACTION_CALL dials at once without showing the dialer, which is why CALL_PHONE is checked
        // first.
        Intent callViaSim1Intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussdCode));
        // Slot 0 puts the call on the first call-capable line, the SIM 1 path.
        putSimLine(callViaSim1Intent, 0);
        startActivity(callViaSim1Intent);
    }

    private void dialUssdNumberViaSim2(String code) {

        if (!hasCallPermission())
            return;
        startService(new Intent(this, UssdService.class));
        // Same rewrite as the SIM 1 path, e.g. "*121#" becomes "*121%23", dialed on SIM 2's line.
        String ussdCode = "*" + code.substring(1, code.length() - 1) + Uri.encode("#");
        Intent callViaSim2Intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussdCode));
        putSimLine(callViaSim2Intent, 1);
        startActivity(callViaSim2Intent);
    }

    /**
     * Dialing needs the CALL_PHONE permission. Without it the user is asked for it and false is
     * returned, so nothing is dialed and the refresh is tapped again once it is granted.
     */
    private boolean hasCallPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
            return true;
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, CALL_PERMISSION_CODE);
        return false;
    }

    /**
     * Puts the phone's call line of the SIM in the slot, counted from 0, on the call, so the code
     * is dialed on that SIM and not on the default line. Before Android 6, or where the phone
     * lists no line for the slot, the default line is kept.
     */
    private void putSimLine(Intent callIntent, int slot) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // The list order of call-capable accounts is taken as the SIM slot order.
            List<PhoneAccountHandle> simLines = ((TelecomManager) getSystemService(Context.TELECOM_SERVICE)).getCallCapablePhoneAccounts();
            if (simLines.size() > slot)
                callIntent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, simLines.get(slot));
        }
    }

    private void setupSimLayouts() {

        // Subscription details need Android 5.1 or later; older phones give only one operator name
        // through TelephonyManager.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SubscriptionManager subscriptionManager = SubscriptionManager.from(this);
                // This can return null when no SIM is active, in which case size() throws and the
                // general catch closes the screen.
                List<SubscriptionInfo> subInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                if (subInfoList.size() > 1)
                    setupDualSimLayout();
                for (SubscriptionInfo subscriptionInfo : subInfoList) {
                    operatorNameList.add(subscriptionInfo.getDisplayName().toString());
                }
            } catch (SecurityException se) {
                Toast.makeText(getApplicationContext(), "Please allow network master to access your phone details from App Settings.", Toast.LENGTH_LONG).show();
                // finish does not stop this method, so the code below still runs and may show the
                // empty-list toast too.
                finish();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "No Simcard found", Toast.LENGTH_LONG).show();
                finish();
            }
        } else {
            TelephonyManager telephonyManager
                    = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
            operatorNameList.add(telephonyManager.getSimOperatorName());
        }
        if (operatorNameList.isEmpty()) {
            Toast.makeText(getApplicationContext(), "Cannot retrieve your sim card's information!", Toast.LENGTH_LONG).show();
        } else {
            // Only the first two names are used; a third subscription matches no case and is
            // ignored.
            for (int i = 0; i < operatorNameList.size(); i++) {
                String operatorName = operatorNameList.get(i);
                switch (i) {
                    case 0:
                        operator1Name.setText(operatorName);
                        operator1DisplayName = operatorName;
                        // Each row starts its count-up animation from the amount saved last time.
                        setOperator1Balance(appPreferences.getSim1BalancePref());
                        break;
                    case 1:
                        operator2Name.setText(operatorName);
                        operator2DisplayName = operatorName;
                        setOperator2Balance(appPreferences.getSim2BalancePref());
                        break;
                }
            }
        }
    }

    /**
     * Counts the SIM 1 display up from 0.0 to the amount, adding the step from getIncrementBy
     * every 20 ms after a 50 ms delay, then writes the exact amount and stops. For 250, the step
     * is 10: ticks add 10 while the counter i is at most 250, reaching 260, and the next tick
     * replaces it with 250.0. For 0, one tick shows 1.0 and the next shows 0.0; a negative amount
     * is shown exactly on the first tick.
     */
    private void setOperator1Balance(final float amount) {
        // The tick parses this text as a float, so it must start as a number.
        operator1Balance.setText(String.valueOf(0.0));
        TimerTask timerTask = new TimerTask() {
            // An int counter tracks how far the count has gone, separate from the text it updates.
            int i = 0;

            @Override
            public void run() {
                // Timer tasks run on a background thread, and views can be changed only on the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (i <= amount) {
                            float tempAmount = Float.valueOf(operator1Balance.getText().toString()) + getIncrementBy(amount);
                            operator1Balance.setText(String.valueOf(tempAmount));
                            i = i + getIncrementBy(amount);
                        } else {
                            operator1Balance.setText(String.valueOf(amount));
                            operator1Timer.cancel();
                        }

                    }
                });
            }

        };
        // A timer still running from an earlier call is cancelled, and a new Timer replaces the
        // field so the task can cancel it.
        operator1Timer.cancel();
        operator1Timer = new Timer();
        operator1Timer.schedule(timerTask, 50, 20);
        // The amount is saved at once, before the animation ends, so it survives if the screen
        // closes mid-count.
        appPreferences.setSim1BalancePref(amount);
    }

    /**
     * Same count-up as the SIM 1 display, driven by operator2Timer and saved as the SIM 2 balance.
     */
    private void setOperator2Balance(final float amount) {
        operator2Balance.setText(String.valueOf(0.0));
        TimerTask timerTask = new TimerTask() {
            int i = 0;

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (i <= amount) {
                            float tempAmount = Float.valueOf(operator2Balance.getText().toString()) + getIncrementBy(amount);
                            operator2Balance.setText(String.valueOf(tempAmount));
                            i = i + getIncrementBy(amount);
                        } else {
                            operator2Balance.setText(String.valueOf(amount));
                            operator2Timer.cancel();
                        }
                    }
                });
            }
        };
        operator2Timer.cancel();
        // A cancelled Timer cannot take new tasks, so a new one is created before scheduling.
        operator2Timer = new Timer();
        operator2Timer.schedule(timerTask, 50, 20);
        appPreferences.setSim2BalancePref(amount);
    }

    private void setDataBalance(final float amount) {
        // The arc shows the amount as a share of Utils.roundUp(amount, 1000), times 100 and
        // truncated to an int.
        final int arcPercentValue = ((int) (amount / (Utils.roundUp(amount, 1000)) * 100));
        Log.e("arcPercentValue", "arcPercentValue " + arcPercentValue + "\namount " + amount + "\nroundup" + Utils.roundUp(amount, 1000));
        // The label shows the exact amount in MB, while the arc shows only the whole-percent
        // share.
        arcProgress.setBottomText(String.valueOf(amount) + " MB");
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loop stops only on an exact match, so it counts by 1 every 20 ms
                        // toward the target, up or down from where the arc starts, until it
                        // reaches it.
                        if (arcProgress.getProgress() == arcPercentValue) {
                            dataTimer.cancel();
                            arcProgress.setProgress(arcPercentValue);
                        } else {
                            arcProgress.setProgress(arcProgress.getProgress() + (arcProgress.getProgress() < arcPercentValue ? 1 : -1));
                        }
                    }
                });
            }
        };
        dataTimer.cancel();
        dataTimer = new Timer();
        // The arc starts moving after 500 ms, then steps every 20 ms.
        dataTimer.schedule(timerTask, 500, 20);
        appPreferences.setDataBalancePref(amount);
    }

    private void setupDualSimLayout() {
        dividerLine.setVisibility(View.VISIBLE);
        operator2Layout.setVisibility(View.VISIBLE);
    }

    /**
     * Picks the animation step from the amount so large balances finish in a similar number of
     * ticks: up to 100 steps by 1, above 100 by 10, above 500 by 20 and above 1000 by 50. For
     * example, 750 steps by 20, so about 38 ticks.
     */
    private int getIncrementBy(float amount) {
        int incrementBy = 10;

        if (amount <= 100) {
            incrementBy = 1;
        } else if (amount > 1000) {
            incrementBy = 50;
        } else if (amount > 500) {
            incrementBy = 20;
        } else if (amount > 100) {
            incrementBy = 10;
        }
        return incrementBy;
    }

    private void registerUssdReceiver() {
        ussdReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("broadcast", "received");
                // Each broadcast carries a "success" flag and the amount as the float extra
                // "message".
                Log.e("intentData", "success:" + intent.getBooleanExtra("success", false) + "\nmessage:" + intent.getFloatExtra("message", 999999));
                // 999999 marks a broadcast without a parsed amount
                if (intent.getFloatExtra("message", 999999) != 999999) {
                    if (intent.getBooleanExtra("success", false)) {
                        // The 999999 check above means the extra is present, so the 0 default here
                        // is not used.
                        float amount = intent.getFloatExtra("message", 0);
                        Log.e("dialedFor", "" + appPreferences.getDialedForPref());
                        // Which display to update comes from the preference written in onClick
                        // just before dialing: SIM 1, SIM 2 or data. The order is dial first, then
                        // receive the reply, so this relies on the value written before the call.
                        switch (appPreferences.getDialedForPref()) {
                            case AppConstants.DIALED_FOR_SIM1:
                                setOperator1Balance(amount);
                                break;
                            case AppConstants.DIALED_FOR_SIM2:
                                setOperator2Balance(amount);
                                break;
                            case AppConstants.DIALED_FOR_DATA:
                                setDataBalance(amount);
                                break;
                        }
                        // Setting the value to DIALED_FOR_UNKNOWN, which no case handles, makes a
                        // second broadcast for the same dial leave every display untouched.
                        appPreferences.setDialedForPref(AppConstants.DIALED_FOR_UNKNOWN);
                    } else Toast.makeText(getApplicationContext(), R.string.error_msg, Toast.LENGTH_LONG).show();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.networkmaster.USSD_ACTION");
        // From Android 13 on, a runtime-registered receiver must state whether it is exported;
        // RECEIVER_NOT_EXPORTED lets only this app's own broadcasts reach it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(ussdReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(ussdReceiver, intentFilter);
        }
    }


    private void animateBalanceCard() {
        Skill skill = Skill.BounceEaseOut;
        AnimatorSet set = new AnimatorSet();
        // Translation is reset first so the slide always starts from the card's laid-out position.
        balanceCard.setTranslationX(0);
        balanceCard.setTranslationY(0.f);
        // Slides the card up by 157 dp over one second with a bounce at the end; the easing
        // listener's callback is empty.
        set.playTogether(
                Glider.glide(skill, 1000,
                        ObjectAnimator.ofFloat(balanceCard, "translationY", 0.f, dipToPixels(this, -157.f)),
                        new BaseEasingMethod.EasingListener() {
                            @Override
                            public void on(float time, float value, float start, float end, float duration) {
                            }
                        })
        );
        set.setDuration(1000);
        set.start();
    }

    /**
     * Converts dp to pixels with the screen's density, so at a density of 2.0, -157 dp becomes
     * -314 px.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    private void showLocationPopup() {
        // The recharge card shows a progress bar while the request runs, and every path below
        // reverts it.
        rechargeCallUiChange();
        Call<OperatorResponse> operatorsCall = apiService.getOperators();
        operatorsCall.enqueue(new Callback<OperatorResponse>() {
            @Override
            public void onResponse(@NonNull Call<OperatorResponse> call, @NonNull Response<OperatorResponse> response) {
                try {
                    // The fetched list is kept in the field because the change button later reads
                    // it by spinner position.
                    operators = response.body().getOperators();
                    View popupView = getLayoutInflater().inflate(R.layout.popup_location, null);
                    setupLocationPopupView(popupView, operators);
                    setupLocationChangeButton(popupView);
                    setupJioButton(popupView);
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(HomeActivity.this);
                    dialogBuilder.setView(popupView);
                    operatorDialog = dialogBuilder.create();
                    operatorDialog.show();
                    rechargeCallUiRevert();
                } catch (Exception e) {
                    rechargeCallUiRevert();
                    Toast.makeText(getApplicationContext(), R.string.error_msg, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<OperatorResponse> call, @NonNull Throwable t) {
                Log.e(TAG + "2", t.toString());
                rechargeCallUiRevert();
                Toast.makeText(getApplicationContext(), R.string.error_msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void setupLocationPopupView(final View popupView, List<Operators> operators) {
        List<String> operatorsNames = new ArrayList<>();
        // Spinner entries are built in the same order as the list, so a spinner position is also a
        // list index.
        for (int i = 0; i < operators.size(); i++) {
            operatorsNames.add(operators.get(i).getOperatorName());
        }
        operatorSpinner = popupView.findViewById(R.id.operator_spinner);
        ArrayAdapter<String> operatorAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, operatorsNames);
        operatorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        operatorSpinner.setAdapter(operatorAdapter);
        // A Spinner reports its initial selection once it is laid out, so circles for the first
        // operator load without a tap, and each later pick fetches again.
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setCircleSpinner(popupView, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void setupLocationChangeButton(final View popupView) {
        Button changeLocationBtn = popupView.findViewById(R.id.change_location);
        changeLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Both spinner positions index into the lists fetched most recently. If the
                    // circles haven't loaded yet, the lookup throws before anything is saved and
                    // the user is told.
                    String circleId = circles.get(circleSpinner.getSelectedItemPosition()).getCircleId();
                    appPreferences.setNetworkOperatorPref(operators.get(operatorSpinner.getSelectedItemPosition()).getOperatorId());
                    appPreferences.setNetworkCirclePref(circleId);
                    operatorDialog.dismiss();
                    startActivity(new Intent(HomeActivity.this, BaseActivity.class));

                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    Toast.makeText(getApplicationContext(), R.string.error_msg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Opens the Jio plans screen directly, without saving an operator or circle.
     */
    private void setupJioButton(View popupView) {
        Button jioButton = popupView.findViewById(R.id.jio_button);
        jioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivity.this, JioPlansActivity.class));
                operatorDialog.dismiss();
            }
        });
    }

    /**
     * Fetches the circles of the operator at the given position and fills the circle spinner with
     * them, hiding the circle icon behind a progress bar meanwhile. Every path hides the progress
     * bar again.
     */
    public void setCircleSpinner(final View popupView, final int operatorPosition) {

        final List<String> circleNames = new ArrayList<>();
        circleSpinner = popupView.findViewById(R.id.circle_spinner);
        final ProgressBar progressBar = popupView.findViewById(R.id.progress);
        final ImageView circleIcon = popupView.findViewById(R.id.icon_circle);
        progressBar.setVisibility(View.VISIBLE);
        circleIcon.setVisibility(View.INVISIBLE);
        // The operator is taken from the operators field, which holds the list the popup spinner
        // was built from.
        Call<CircleResponse> circlesCall = apiService.getCircles(operators.get(operatorPosition).getOperatorId());
        circlesCall.enqueue(new Callback<CircleResponse>() {
            @Override
            public void onResponse(@NonNull Call<CircleResponse> call, @NonNull Response<CircleResponse> response) {
                try {
                    // The shared circles field is replaced on each response, and the change button
                    // indexes into it.
                    circles = response.body().getCircles();
                    for (int i = 0; i < circles.size(); i++) {
                        // The spinner lists circle IDs, the same value the change button saves.
                        circleNames.add(circles.get(i).getCircleId());
                    }
                    ArrayAdapter<String> circleAdapter = new ArrayAdapter<>(HomeActivity.this, android.R.layout.simple_spinner_item, circleNames);
                    circleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    circleSpinner.setAdapter(circleAdapter);
                    progressBar.setVisibility(View.INVISIBLE);
                    circleIcon.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), R.string.error_msg, Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.INVISIBLE);
                    circleIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<CircleResponse> call, @NonNull Throwable t) {
                Log.e(TAG + "circle", t.toString());
                Toast.makeText(getApplicationContext(), R.string.error_msg, Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.INVISIBLE);
                circleIcon.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showServicePopup() {
        // Mirrors the recharge popup: a progress bar on the DTH card while the list loads, a
        // picker dialog on success and a toast on any error.
        dthCallUiChange();
        Call<DthOperatorResponse> dthOperatorsCall = apiService.getDthOperators();
        dthOperatorsCall.enqueue(new Callback<DthOperatorResponse>() {
            @Override
            public void onResponse(@NonNull Call<DthOperatorResponse> call, @NonNull Response<DthOperatorResponse> response) {
                try {
                    dthOperators = response.body().getDthOperators();
                    View popupView = getLayoutInflater().inflate(R.layout.popup_service, null);
                    setupDthPopupView(popupView, dthOperators);
                    setupDthChangeButton(popupView);
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(HomeActivity.this);
                    dialogBuilder.setView(popupView);
                    serviceDialog = dialogBuilder.create();
                    serviceDialog.show();
                    dthCallUiRevert();
                } catch (Exception e) {
                    dthCallUiRevert();
                    Toast.makeText(getApplicationContext(), R.string.error_msg, Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(@NonNull Call<DthOperatorResponse> call, @NonNull Throwable t) {
                Log.e(TAG, t.toString());
                dthCallUiRevert();
                Toast.makeText(getApplicationContext(), R.string.error_msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void setupDthPopupView(View popupView, List<DthOperators> dthOperators) {
        List<String> dthOperatorsNames = new ArrayList<>();
        for (int i = 0; i < dthOperators.size(); i++) {
            dthOperatorsNames.add(dthOperators.get(i).getDthOperatorName());
        }
        dthSpinner = popupView.findViewById(R.id.dth_spinner);
        ArrayAdapter<String> dthAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, dthOperatorsNames);
        dthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dthSpinner.setAdapter(dthAdapter);
    }

    private void setupDthChangeButton(final View popupView) {
        Button changeDthButton = popupView.findViewById(R.id.change_service);
        changeDthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, then the operator's name, not an ID, is passed to
                // the plans screen as the "dth_operator" extra.
                serviceDialog.dismiss();
                String selectedDthOperator = dthOperators.get(dthSpinner.getSelectedItemPosition()).getDthOperatorName();
                Intent intent = new Intent(HomeActivity.this, BrowseDthPlansActivity.class);
                intent.putExtra("dth_operator", selectedDthOperator);
                startActivity(intent);
            }
        });
    }

    /**
     * The card's text and image are swapped for a progress bar during the request; dthCallUiRevert
     * undoes this on every outcome.
     */
    private void dthCallUiChange() {
        dthText.setVisibility(View.GONE);
        dthImage.setVisibility(View.GONE);
        dthProgress.setVisibility(View.VISIBLE);
    }

    private void dthCallUiRevert() {
        dthText.setVisibility(View.VISIBLE);
        dthImage.setVisibility(View.VISIBLE);
        dthProgress.setVisibility(View.GONE);
    }

    /**
     * The recharge card gets the same swap, undone by rechargeCallUiRevert.
     */
    private void rechargeCallUiChange() {
        rechargeText.setVisibility(View.GONE);
        rechargeImage.setVisibility(View.GONE);
        rechargeProgress.setVisibility(View.VISIBLE);
    }

    private void rechargeCallUiRevert() {
        rechargeText.setVisibility(View.VISIBLE);
        rechargeImage.setVisibility(View.VISIBLE);
        rechargeProgress.setVisibility(View.GONE);
    }
}
