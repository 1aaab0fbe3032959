package com.eldabex.Beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson shape for the operator list reply.
 */
public class OperatorResponse {

    @SerializedName("data")
    List<Operators> operators;

    public List<Operators> getOperators() {
        return operators;
    }
}
