/*
 * Wraps one private SharedPreferences file holding the chosen operator and circle, three saved
 * balances, the dialed-for code and a first-run flag. Each setter writes through one shared editor
 * and commits at once, and each getter supplies its own default when the key is absent.
 */
package com.eldabex.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
    Context context;
    SharedPreferences sharedpreferences;
    /**
     * Created once in the constructor and reused by every setter; commit() writes the pending
     * change synchronously before the setter returns.
     */
    SharedPreferences.Editor editor;
    public static final String APP_PREFERENCES = "app_preferences";

    public static final String NETWORK_OPERATOR = "network_operator";
    public static final String NETWORK_CIRCLE = "network_circle";
    public static final String SIM1_BALANCE = "sim1_balance";
    public static final String SIM2_BALANCE = "sim2_balance";
    public static final String DATA_BALANCE = "data_balance";
    public static final String DIALED_FOR = "dialed_for";
    public static final String FIRST_RUN = "first_run";

    public  AppPreferences(Context context){
        this.context = context;
        sharedpreferences = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
    }

    public String getNetworkOperatorPref(){
        // Returns an empty string until an operator is saved, so comparisons against operator ids
        // match nothing on a fresh install.
        return sharedpreferences.getString(NETWORK_OPERATOR,"");
    }

    public void setNetworkOperatorPref(String networkOperator){
        editor.putString(NETWORK_OPERATOR,networkOperator);
        editor.commit();
    }

    public String getNetworkCirclePref(){
        return sharedpreferences.getString(NETWORK_CIRCLE,"");
    }

    public void setNetworkCirclePref(String circle){
        editor.putString(NETWORK_CIRCLE,circle);
        editor.commit();
    }

    public Float getSim1BalancePref(){
        // An unset balance reads as 0.0; the SIM 2 and data getters behave the same way.
        return sharedpreferences.getFloat(SIM1_BALANCE,0.0f);
    }

    public void setSim1BalancePref(Float balance){
        editor.putFloat(SIM1_BALANCE,balance);
        editor.commit();
    }

    public Float getSim2BalancePref(){
        return sharedpreferences.getFloat(SIM2_BALANCE,0.0f);
    }

    public void setSim2BalancePref(Float balance){
        editor.putFloat(SIM2_BALANCE,balance);
        editor.commit();
    }

    public Float getDataBalancePref(){
        return sharedpreferences.getFloat(DATA_BALANCE,0.0f);
    }

    public void setDataBalancePref(Float balance){
        editor.putFloat(DATA_BALANCE,balance);
        editor.commit();
    }

    public int getDialedForPref(){
        // An unset value behaves like a SIM 1 request.
        return sharedpreferences.getInt(DIALED_FOR,AppConstants.DIALED_FOR_SIM1);
    }

    public void setDialedForPref(int dialedFor){
        editor.putInt(DIALED_FOR,dialedFor);
        editor.commit();
    }

    public Boolean getFirstRunPref(){
        // Defaults to true, so the flag reads as a first run until false is stored.
        return sharedpreferences.getBoolean(FIRST_RUN,true);
    }

    public void setFirstRunPref(Boolean firstRun){
        editor.putBoolean(FIRST_RUN,firstRun);
        editor.commit();
    }
}
