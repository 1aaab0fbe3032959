/*
 * Gson target for one DTH operator entry, mapping the JSON key dthcompany onto dthOperatorName.
 */
package com.eldabex.Beans;

import com.google.gson.annotations.SerializedName;

public class DthOperators {

    /**
     * An int, so a missing id key reads as 0.
     */
    @SerializedName("id")
    int id;

    @SerializedName("dthcompany")
    String dthOperatorName;

    public DthOperators(int id, String dthOperatorName) {
        this.id = id;
        this.dthOperatorName = dthOperatorName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDthOperatorName() {
        return dthOperatorName;
    }

    public void setDthOperatorName(String dthOperatorName) {
        this.dthOperatorName = dthOperatorName;
    }
}
