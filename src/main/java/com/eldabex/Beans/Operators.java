package com.eldabex.Beans;

import com.google.gson.annotations.SerializedName;

/**
 * One mobile operator: its id, which the app saves and sends, and the name the pickers show.
 */
public class Operators {

    @SerializedName("operator_id")
    String operatorId;

    @SerializedName("operator_name")
    String operatorName;

    public String getOperatorId() {
        return operatorId;
    }

    public String getOperatorName() {
        return operatorName;
    }
}
