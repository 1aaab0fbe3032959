/*
 * Gson target for one Jio plan entry. JioPlanAdapter shows every field except id and isPrepaid,
 * and it searches data, wifi data, sms, ISD minutes and validity. All fields are Strings, so
 * numeric JSON values arrive as text and are matched and displayed as written.
 */
package com.eldabex.Beans;

import com.google.gson.annotations.SerializedName;

public class JioPlans {

    @SerializedName("id")
    String id;

    @SerializedName("amount")
    String amount;

    @SerializedName("talktime")
    String talktime;

    /**
     * The JSON key 4g_data is not a valid Java name, so it maps to the field data.
     */
    @SerializedName("4g_data")
    String data;

    @SerializedName("wifi_data")
    String wifiData;

    @SerializedName("sms")
    String sms;

    @SerializedName("isd_minutes")
    String isdMinutes;

    @SerializedName("validity")
    String validity;

    /**
     * Read and written through getPrepaid and setPrepaid.
     */
    @SerializedName("is_prepaid")
    String isPrepaid;

    public JioPlans(String id, String amount, String talktime, String data, String wifiData, String sms, String isdMinutes, String validity, String isPrepaid) {
        this.id = id;
        this.amount = amount;
        this.talktime = talktime;
        this.data = data;
        this.wifiData = wifiData;
        this.sms = sms;
        this.isdMinutes = isdMinutes;
        this.validity = validity;
        this.isPrepaid = isPrepaid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTalktime() {
        return talktime;
    }

    public void setTalktime(String talktime) {
        this.talktime = talktime;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getWifiData() {
        return wifiData;
    }

    public void setWifiData(String wifiData) {
        this.wifiData = wifiData;
    }

    public String getSms() {
        return sms;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public String getIsdMinutes() {
        return isdMinutes;
    }

    public void setIsdMinutes(String isdMinutes) {
        this.isdMinutes = isdMinutes;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getPrepaid() {
        return isPrepaid;
    }

    public void setPrepaid(String prepaid) {
        isPrepaid = prepaid;
    }
}
