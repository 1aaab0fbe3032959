package com.eldabex.Beans;

import com.google.gson.annotations.SerializedName;

/**
 * One telecom circle of an operator; the pickers show its id.
 */
public class Circles {

    @SerializedName("circle_id")
    String circleId;

    public String getCircleId() {
        return circleId;
    }
}
