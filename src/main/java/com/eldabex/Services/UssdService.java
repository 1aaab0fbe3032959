/*
 * Watches dialogs and text views from the phone app, takes the first text item of each matching
 * event, parses a decimal amount from it and broadcasts the amount with a success flag. When
 * parsing throws, the fallback balance is chosen from the dialed-for preference as stored at that
 * moment. onServiceConnected must run first, since it creates the AppPreferences that decoding
 * reads.
 */
package com.eldabex.Services;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.eldabex.Helpers.AppConstants;
import com.eldabex.Helpers.AppPreferences;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UssdService extends AccessibilityService {

    public static String TAG = UssdService.class.getSimpleName();
    /**
     * Whether the text of the event being handled gave an amount; an event without text gives
     * none.
     */
    Boolean success = false;
    AppPreferences appPreferences;
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        Log.d(TAG + " Accessibility", "onAccessibilityEvent");
        AccessibilityNodeInfo source = event.getSource();
        // State-change events pass only for AlertDialog windows, and content-change events only
        // for a non-null TextView source with non-empty text. The null check comes before the text
        // check, so short-circuiting keeps source.getText() from running on null.
        if ((event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED || String.valueOf(event.getClassName()).contains("AlertDialog"))
                && (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED || source != null && source.getClassName().equals("android.widget.TextView"))
                && (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED || !TextUtils.isEmpty(source.getText()))) {

            List<CharSequence> eventText;
            if(event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                eventText = event.getText();
            }
            else {
                // Content changes carry their text on the source node, so it is wrapped as a
                // one-item list to share processUSSDText with the dialog path.
                eventText = Collections.singletonList(source.getText());
            }

            String text = processUSSDText(eventText);

            // Stays 0.0 when there is no text; a decode that finds no number returns null instead.
            Float message=0.0f;
            success = false;
            if( !TextUtils.isEmpty(text) ) {
                message = decodeUssdText(text);
            }

            Intent intent = new Intent();
            intent.setAction("com.networkmaster.USSD_ACTION");
            intent.putExtra("success",success);
            intent.putExtra("message",message);
            sendBroadcast(intent);
        }
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();

        Log.e(TAG + " Service", "onServiceConnected");
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.flags = AccessibilityServiceInfo.DEFAULT;
        info.packageNames = new String[]{"com.android.phone"};
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED |
                            AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED ;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        setServiceInfo(info);

        appPreferences = new AppPreferences(getApplicationContext());

        Log.e(TAG + " Service ID", this.getServiceInfo().getId());
    }

    // Returns the first text item of the event, or null if there is none.
    private String processUSSDText(List<CharSequence> eventText) {
        String returnString=null;
        Iterator<CharSequence> iterator = eventText.iterator();
        if (iterator.hasNext()) {
            returnString = String.valueOf(iterator.next());
        }
        return returnString;
    }

    private Float decodeUssdText(String message){
        Float amount=null;

        // Falls back to SIM 1 for DIALED_FOR_UNKNOWN or any code the switch does not list.
        Float prevAmount = appPreferences.getSim1BalancePref();
        switch (appPreferences.getDialedForPref()){
            case AppConstants.DIALED_FOR_SIM1:
                prevAmount = appPreferences.getSim1BalancePref();
                break;
            case AppConstants.DIALED_FOR_SIM2:
                prevAmount = appPreferences.getSim2BalancePref();
                break;
            case AppConstants.DIALED_FOR_DATA:
                prevAmount = appPreferences.getDataBalancePref();
                break;
        }

        try {
            Log.e("amount", "parsing");

            // The first matched character is anything except carriage return, 's' or '.', followed
            // by optional digits, a dot and digits. A first character that is not a digit, such as
            // the space of " 45.50" in "Bal Rs 45.50" or the colon of "Bal:45.50", is dropped
            // before parsing, giving 45.5.
            Pattern p = Pattern.compile("[^\\rs.][0-9]*\\.[0-9]+");
            Matcher m = p.matcher(message);

            if (m.find()) {
                amount = Float.parseFloat(m.group(0).replaceFirst("^\\D", ""));
                Log.e("amount", "amount"+amount);
            }
        }catch (Exception err){
            // Only an exception restores the stored balance; when nothing matches, amount stays
            // null.
            amount=prevAmount;
            Log.e("amount", "final:"+amount);
            Log.e("error",err.getMessage());
        }

        success = amount != null;
        return amount;
    }

}
