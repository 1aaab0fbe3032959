/*
 * Shows USSD codes for balance, data, own number, transfer, loan and offers, for one operator at a
 * time chosen from a spinner. The operators and their codes arrive as a parcelable list in the
 * launching intent. The spinner is filled with operator names in that list's order, so a spinner
 * position indexes straight into the list. Selecting an operator copies its six codes into fields
 * and text views. Each row's share and dial icons go through the shared onClick, which opens
 * either a text share chooser or a direct call intent for that code. Dialing first starts
 * UssdService and then places the call.
 */
package com.eldabex.networkmaster;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.eldabex.Beans.Ussds;
import com.eldabex.Services.UssdService;

import java.util.ArrayList;

public class UssdInfoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Order matters: getOperatorList builds the spinner items from this list in index order, and
     * onItemSelected reads entries back by the same index.
     */
    ArrayList<Ussds> ussdList;
    Spinner operatorsSpinner;
    ArrayList<String> operatorList;
    TextView balanceTv, dataTv, numberTv, transferTv, loanTv, offersTv;
    ImageView balanceShare, dataShare, numberShare, transferShare, loanShare, offerShare;
    ImageView balanceDial, dataDial, numberDial, transferDial, loanDial, offerDial;
    private String TAG = UssdInfoActivity.class.getSimpleName();
    /**
     * Null until the spinner reports a selection; onClick passes whatever values the last
     * selection stored.
     */
    String balanceCode, offerCode, loanCode, transferCode, numberCode, dataCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ussd_info);
        // Reads the list stored under the key "ussd_list" in the launching intent's extras.
        ussdList = getIntent().getExtras().getParcelableArrayList("ussd_list");
        // With an empty list the activity is finished, but onCreate still runs the setup below,
        // which produces an empty spinner.
        if (ussdList.size() < 1) {
            finish();
            Toast.makeText(getApplicationContext(), R.string.error_msg, Toast.LENGTH_LONG).show();
        }
        initComponents();
        setupComponents();
        addListeners();
    }

    @Override
    public void onClick(View v) {
        // Each code has a share icon and a dial icon. The share text puts the given phrase after
        // "You can".
        switch (v.getId()) {
            case R.id.balance_share:
                shareCode(balanceCode, "check Talktime Balance");
                break;
            case R.id.balance_dial:
                dialUssdNumberViaSim1(balanceCode);
                break;
            case R.id.data_share:
                shareCode(dataCode, "check Data Balance");
                break;
            case R.id.data_dial:
                dialUssdNumberViaSim1(dataCode);
                break;
            case R.id.number_share:
                shareCode(numberCode, "check Number");
                break;
            case R.id.number_dial:
                dialUssdNumberViaSim1(numberCode);
                break;
            case R.id.transfer_share:
                shareCode(transferCode, "Transfer Balance");
                break;
            case R.id.transfer_dial:
                dialUssdNumberViaSim1(transferCode);
                break;
            case R.id.loan_share:
                shareCode(loanCode, "get Loan");
                break;
            case R.id.loan_dial:
                dialUssdNumberViaSim1(loanCode);
                break;
            case R.id.offer_share:
                shareCode(offerCode, "know Best Offers");
                break;
            case R.id.offer_dial:
                dialUssdNumberViaSim1(offerCode);
                break;
        }
    }

    private void initComponents() {
        operatorsSpinner = findViewById(R.id.operator_spinner);
        balanceTv = findViewById(R.id.balance_text);
        dataTv = findViewById(R.id.data_text);
        numberTv = findViewById(R.id.number_text);
        transferTv = findViewById(R.id.transfer_text);
        loanTv = findViewById(R.id.loan_text);
        offersTv = findViewById(R.id.offer_text);

        balanceShare = findViewById(R.id.balance_share);
        dataShare = findViewById(R.id.data_share);
        numberShare = findViewById(R.id.number_share);
        transferShare = findViewById(R.id.transfer_share);
        loanShare = findViewById(R.id.loan_share);
        offerShare = findViewById(R.id.offer_share);

        balanceDial = findViewById(R.id.balance_dial);
        dataDial = findViewById(R.id.data_dial);
        numberDial = findViewById(R.id.number_dial);
        transferDial = findViewById(R.id.transfer_dial);
        loanDial = findViewById(R.id.loan_dial);
        offerDial = findViewById(R.id.offer_dial);
    }

    private void setupComponents() {
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, getOperatorList());
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        operatorsSpinner.setAdapter(spinnerAdapter);
    }

    private void addListeners() {
        // A Spinner reports its initial item once it is laid out, and that first call is what
        // fills the code fields.
        operatorsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((TextView) parent.getChildAt(0)).setTextColor(Color.WHITE);
                // Position indexes ussdList directly, because the adapter was built from that list
                // in the same order.
                balanceCode = ussdList.get(position).getBalanceCode();
                dataCode = ussdList.get(position).getDataCode();
                numberCode = ussdList.get(position).getNumberCode();
                transferCode = ussdList.get(position).getTransferCode();
                loanCode = ussdList.get(position).getLoanCode();
                offerCode = ussdList.get(position).getOfferCode();
                balanceTv.setText(balanceCode);
                dataTv.setText(dataCode);
                numberTv.setText(numberCode);
                transferTv.setText(transferCode);
                loanTv.setText(loanCode);
                offersTv.setText(offerCode);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        balanceShare.setOnClickListener(this);
        dataShare.setOnClickListener(this);
        numberShare.setOnClickListener(this);
        transferShare.setOnClickListener(this);
        loanShare.setOnClickListener(this);
        offerShare.setOnClickListener(this);

        balanceDial.setOnClickListener(this);
        dataDial.setOnClickListener(this);
        numberDial.setOnClickListener(this);
        transferDial.setOnClickListener(this);
        loanDial.setOnClickListener(this);
        offerDial.setOnClickListener(this);

    }

    private void shareCode(String code, String message) {
        // The message names the spinner item selected at the moment of sharing, which is the
        // operator shown on screen.
        String shareBody = "You can " + message + " on your " + operatorsSpinner.getSelectedItem() +
                " number by using USSD CODE: " + code +
                " Provided by Network Master. Check\nwww.ussd-info.example\nto learn more.";
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Network Master");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share USSD code"));
    }

    private void dialUssdNumberViaSim1(String code) throws StringIndexOutOfBoundsException {
        try {
            // Dialing needs the CALL_PHONE permission. Without it the user is asked for it and
            // nothing is dialed, so the code is tapped again once it is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                return;
            }

            // Start service to listen for the USSD response
            Intent intent = new Intent(this, UssdService.class);
            // The service is started before the code is parsed, so it also runs when the code is
            // too short and no call is placed.
            startService(intent);

            // Rebuild the code with a leading "*" and an encoded trailing "#" for the tel: URI
            Log.e("dial_code", "dial_code" + code);
            // The first and last characters are dropped whatever they are. Example: "*123#" gives
            // substring(1, 4) = "123", then "*123" plus the encoded "#" as "%23", so the URI is
            // "tel:*123%23". A code shorter than 2 characters throws here and is caught below.
            String ussdCode = "*" + code.substring(1, code.length() - 1) + Uri.encode("#");
            // ACTION_CALL places the call without showing the dialer first and needs the
            // CALL_PHONE permission, checked above.
            Intent callViaSim1Intent = new Intent(Intent.ACTION_CALL,
                    Uri.parse("tel:" + ussdCode));
            startActivity(callViaSim1Intent);
        } catch (Exception e) {
            // Failures are logged and the user is told.
            Log.e(TAG, e.getMessage());
            Toast.makeText(getApplicationContext(), R.string.error_msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds operatorList on every call, with one name for each ussdList entry in the same
     * order.
     */
    public ArrayList<String> getOperatorList() {
        operatorList = new ArrayList<String>();
        for (int i = 0; i < ussdList.size(); i++) {
            operatorList.add(ussdList.get(i).getOperatorName());
        }
        return operatorList;
    }
}
