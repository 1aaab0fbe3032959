/*
 * Gson target for a DTH plans reply; unlike DthOperatorResponse its status is a Boolean, and the
 * data array becomes the DthPlans list that BrowsePlanAdapter can show.
 */
package com.eldabex.Beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DthPlansResponse {
    @SerializedName("status")
    Boolean status;

    @SerializedName("data")
    List<DthPlans> dthPlans;

    public DthPlansResponse(Boolean status, List<DthPlans> dthPlans) {
        this.status = status;
        this.dthPlans = dthPlans;
    }

    /**
     * Returns a Boolean that is null when the key is absent, so unboxing it directly would throw.
     */
    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public List<DthPlans> getDthPlans() {
        return dthPlans;
    }

    public void setDthPlans(List<DthPlans> dthPlans) {
        this.dthPlans = dthPlans;
    }
}
