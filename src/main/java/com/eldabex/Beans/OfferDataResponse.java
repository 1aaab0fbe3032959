/*
 * Gson target for an offer reply with a Boolean status and a data array mapped to OfferData items,
 * the type BrowsePlanAdapter binds in its non-DTH mode; absent keys leave fields null.
 */
package com.eldabex.Beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OfferDataResponse {

    @SerializedName("status")
    Boolean status;

    @SerializedName("data")
    List<OfferData> offerDataList;

    public OfferDataResponse(Boolean status, List<OfferData> offerDataList) {
        this.status = status;
        this.offerDataList = offerDataList;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public List<OfferData> getOfferDataList() {
        return offerDataList;
    }

    public void setOfferDataList(List<OfferData> offerDataList) {
        this.offerDataList = offerDataList;
    }
}
