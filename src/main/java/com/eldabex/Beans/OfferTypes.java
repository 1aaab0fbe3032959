package com.eldabex.Beans;

import com.google.gson.annotations.SerializedName;

/**
 * One offer type; the plans screen makes a tab of each, titled with its name.
 */
public class OfferTypes {

    @SerializedName("offer_id")
    String offerId;

    @SerializedName("offer_name")
    String offerName;

    public String getOfferId() {
        return offerId;
    }

    public String getOfferName() {
        return offerName;
    }
}
