/*
 * Declares the Retrofit endpoints the app calls. Each method maps to a relative PHP path and
 * returns a Call that callers run with enqueue, as BaseActivity does for offer types, operators
 * and circles. POST methods send their arguments form-encoded, so each @Field key must match the
 * server's parameter name exactly.
 */
package com.eldabex.Helpers;

import com.eldabex.Beans.CircleResponse;
import com.eldabex.Beans.DthOperatorResponse;
import com.eldabex.Beans.DthPlansResponse;
import com.eldabex.Beans.JioPlansResponse;
import com.eldabex.Beans.OfferDataResponse;
import com.eldabex.Beans.OfferTypesResponse;
import com.eldabex.Beans.OperatorResponse;
import com.eldabex.Beans.UssdResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ApiInterface {

    /**
     * The operator key here is "oprator_id", not the "operator_id" used by getCircles and
     * searchOffers; each key is sent exactly as written.
     */
    @FormUrlEncoded
    @POST("offerdata.php")
    Call<OfferDataResponse> getOfferData(@Field("oprator_id") String operatorId, @Field("circle_id") String circleId, @Field("offers_id") String offerId);


    @GET("offers.php")
    Call<OfferTypesResponse> getOfferTypes();

    @GET("oprators.php")
    Call<OperatorResponse> getOperators();

    @FormUrlEncoded
    @POST("circles.php")
    Call<CircleResponse> getCircles(@Field("operator_id") String operatorId);

    @GET("getdthopr.php")
    Call<DthOperatorResponse> getDthOperators();

    @FormUrlEncoded
    @POST("dthplan.php")
    Call<DthPlansResponse> getDthPlans(@Field("dthopr") String dthOperator);

    @FormUrlEncoded
    @POST("jio.php")
    Call<JioPlansResponse> getJioPlans(@Field("is_prepaid") String isPrepaid);

    @FormUrlEncoded
    @POST("search.php")
    Call<OfferDataResponse> searchOffers(@Field("operator_id") String operatorId, @Field("circle_id") String circleId, @Field("search") String searchQuery);

    @GET("ussd.php")
    Call<UssdResponse> getUssdList();
}
