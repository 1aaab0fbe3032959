/*
 * Gson target for a Jio plans reply: status stays the raw string, and the data array becomes a
 * list of JioPlans, the element type JioPlanAdapter shows.
 */
package com.eldabex.Beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JioPlansResponse {

    @SerializedName("status")
    String status;

    @SerializedName("data")
    List<JioPlans> jioPlansList;

    public JioPlansResponse(String status, List<JioPlans> jioPlansList) {
        this.status = status;
        this.jioPlansList = jioPlansList;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<JioPlans> getJioPlansList() {
        return jioPlansList;
    }

    public void setJioPlansList(List<JioPlans> jioPlansList) {
        this.jioPlansList = jioPlansList;
    }
}
