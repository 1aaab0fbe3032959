/*
 * Gson target whose data array becomes an ArrayList of OfferTypes, the concrete list type Gson
 * builds here, alongside a Boolean status that is null if the key is missing.
 */
package com.eldabex.Beans;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OfferTypesResponse {

    @SerializedName("status")
    Boolean status;

    @SerializedName("data")
    ArrayList<OfferTypes> offerTypes;

    public OfferTypesResponse(Boolean status, ArrayList<OfferTypes> offerTypes) {
        this.status = status;
        this.offerTypes = offerTypes;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public ArrayList<OfferTypes> getOfferTypes() {
        return offerTypes;
    }

    public void setOfferTypes(ArrayList<OfferTypes> offerTypes) {
        this.offerTypes = offerTypes;
    }
}
