package com.eldabex.Beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson shape for an operator's circle list reply.
 */
public class CircleResponse {

    @SerializedName("data")
    List<Circles> circles;

    public List<Circles> getCircles() {
        return circles;
    }
}
