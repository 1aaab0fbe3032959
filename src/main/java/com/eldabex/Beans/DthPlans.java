package com.eldabex.Beans;

import com.google.gson.annotations.SerializedName;

/**
 * One DTH plan, with the same fields as an offer, all Strings for the plan filter.
 */
public class DthPlans {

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
