/*
 * Gson target pairing a Boolean status with a data array of Ussds entries; because Ussds is
 * Parcelable, the returned ArrayList can go into a Bundle or Intent as a parcelable list.
 */
package com.eldabex.Beans;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UssdResponse {
    @SerializedName("status")
    Boolean status;

    @SerializedName("data")
    ArrayList<Ussds> ussdList;

    public UssdResponse(Boolean status, ArrayList<Ussds> ussdList) {
        this.status = status;
        this.ussdList = ussdList;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public ArrayList<Ussds> getUssdList() {
        return ussdList;
    }

    public void setUssdList(ArrayList<Ussds> ussdList) {
        this.ussdList = ussdList;
    }
}
