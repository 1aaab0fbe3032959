package com.eldabex.Beans;

import com.google.gson.annotations.SerializedName;

/**
 * One recharge offer. Every field is a String, as the plan filters lowercase them.
 */
public class OfferData {

    @SerializedName("actual_price")
    String actualPrice;

    @SerializedName("talktime")
    String talktime;

    @SerializedName("validity")
    String validity;

    @SerializedName("description")
    String description;

    public String getActualPrice() {
        return actualPrice;
    }

    public String getTalktime() {
        return talktime;
    }

    public String getValidity() {
        return validity;
    }

    public String getDescription() {
        return description;
    }
}
