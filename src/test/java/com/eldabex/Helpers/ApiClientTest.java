package com.eldabex.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldabex.Beans.DthPlans;
import com.eldabex.Beans.JioPlans;
import com.eldabex.Beans.OfferData;
import com.eldabex.Beans.Ussds;
import com.eldabex.StubApi;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

/** Every call of ApiInterface, made through ApiClient against the web API stand-in. */
public class ApiClientTest {

    private static ApiInterface api;

    @BeforeClass
    public static void connect() {
        StubApi.start();
        api = ApiClient.getClient().create(ApiInterface.class);
    }

    private static <T> T body(Call<T> call) throws IOException {
        return call.execute().body();
    }

    private static List<String> prices(List<OfferData> offers) {
        List<String> prices = new ArrayList<>();
        for (OfferData offer : offers) prices.add(offer.getActualPrice());
        return prices;
    }

    @Test
    public void listsOfOperatorsOfferTypesDthOperatorsAndUssdCodes() throws IOException {
        assertEquals("BS", body(api.getOperators()).getOperators().get(2).getOperatorId());
        assertEquals("Data", body(api.getOfferTypes()).getOfferTypes().get(1).getOfferName());
        assertEquals("Dish TV", body(api.getDthOperators()).getDthOperators().get(1).getDthOperatorName());
        Ussds airtel = body(api.getUssdList()).getUssdList().get(0);
        assertEquals("*123#", airtel.getBalanceCode());
        assertEquals("*121#", airtel.getOfferCode());
    }

    @Test
    public void circlesOfTheOperator() throws IOException {
        assertEquals("Karnataka", body(api.getCircles("AT")).getCircles().get(2).getCircleId());
        assertEquals(2, body(api.getCircles("VI")).getCircles().size());
        assertTrue(body(api.getCircles("XX")).getCircles().isEmpty());
    }

    @Test
    public void offersOfOperatorCircleAndType() throws IOException {
        assertEquals(List.of("100", "500"), prices(body(api.getOfferData("AT", "Delhi NCR", "1")).getOfferDataList()));
        assertEquals(List.of("305", "725"), prices(body(api.getOfferData("BS", "Kerala", "3")).getOfferDataList()));
        assertFalse(body(api.getOfferData("AT", "Kerala", "1")).getStatus());
    }

    @Test
    public void searchMatchesTextInTheLocationsOffers() throws IOException {
        assertEquals(List.of("301", "721"), prices(body(api.searchOffers("AT", "Karnataka", "sms")).getOfferDataList()));
        assertEquals(List.of("304"), prices(body(api.searchOffers("VI", "Delhi NCR", "Streaming")).getOfferDataList()));
        assertFalse(body(api.searchOffers("VI", "Delhi NCR", "roaming")).getStatus());
        assertFalse(body(api.searchOffers("XX", "Delhi NCR", "sms")).getStatus());
    }

    @Test
    public void dthPlansOfTheOperatorByName() throws IOException {
        List<DthPlans> tata = body(api.getDthPlans("Tata Play")).getDthPlans();
        assertEquals("Family Pack: 180 channels", tata.get(2).getDescription());
        assertEquals("550", body(api.getDthPlans("Airtel Digital TV")).getDthPlans().get(1).getActualPrice());
        assertFalse(body(api.getDthPlans("Sun Direct")).getStatus());
    }

    @Test
    public void jioPlansPrepaidOrPostpaid() throws IOException {
        List<JioPlans> prepaid = body(api.getJioPlans("1")).getJioPlansList();
        assertEquals("2.5GB/day", prepaid.get(2).getData());
        assertEquals("1", prepaid.get(0).getPostpaid());
        List<JioPlans> postpaid = body(api.getJioPlans("2")).getJioPlansList();
        assertEquals(2, postpaid.size());
        assertEquals("50", postpaid.get(1).getIsdMinutes());
        assertEquals("false", body(api.getJioPlans("3")).getStatus());
    }
}
