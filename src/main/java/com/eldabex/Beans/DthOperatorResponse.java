/*
 * Gson target for a reply whose status is a string and whose data array becomes a list of
 * DthOperators; a key missing from the JSON leaves its field null.
 */
package com.eldabex.Beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DthOperatorResponse {
    @SerializedName("status")
    String status;

    @SerializedName("data")
    List<DthOperators> dthOperators;

    public DthOperatorResponse(String status, List<DthOperators> dthOperators) {
        this.status = status;
        this.dthOperators = dthOperators;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<DthOperators> getDthOperators() {
        return dthOperators;
    }

    public void setDthOperators(List<DthOperators> dthOperators) {
        this.dthOperators = dthOperators;
    }
}
