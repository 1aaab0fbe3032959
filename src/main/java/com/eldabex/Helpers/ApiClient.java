/*
 * Builds the one Retrofit instance the app calls ApiInterface through, with Gson for the replies.
 * The web API's address is a setting: the system property "api.base_url", or this machine's port
 * 8080 where it is unset. Callbacks are posted to the main thread, where they touch views.
 */
package com.eldabex.Helpers;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    public static final String BASE_URL = System.getProperty("api.base_url", "http://127.0.0.1:8080/");
    private static Retrofit retrofit = null;

    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            new Handler(Looper.getMainLooper()).post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }
}
