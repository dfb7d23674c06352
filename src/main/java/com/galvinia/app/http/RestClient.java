/*
 * Lazily builds one shared Retrofit ApiService. Its OkHttp client logs each call at BASIC level
 * and refuses calls when offline, Gson parses dates with the UTC adapter, and endpoints return
 * RxJava 2 types. Callers reach it through getApiService, which creates the singleton on first
 * use.
 */
package com.galvinia.app.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galvinia.app.http.services.ApiService;
import com.galvinia.app.utils.GsonUTCDateAdapter;

import java.util.Date;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClient {

  private static RestClient mInstance;
  private final ApiService mApiService;

  /**
   * Synchronized so that two threads racing on first use cannot build two clients.
   */
  public static synchronized RestClient getInstance() {
    if (mInstance == null) {
      mInstance = new RestClient();
    }
    return mInstance;
  }

  private RestClient() {
    HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
    interceptor.level(HttpLoggingInterceptor.Level.BASIC);
    // Interceptors run in the order added, so the logger sees each request before the connectivity
    // check can throw.
    OkHttpClient client = new okhttp3.OkHttpClient()
            .newBuilder()
            .addInterceptor(interceptor)
            .addInterceptor(new ConnectivityAwareInterceptor())
            .build();

    // Every Date field goes through GsonUTCDateAdapter instead of Gson's default date parsing.
    Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new GsonUTCDateAdapter())
            .create();

    // Retrofit requires the base URL to end with a slash, and the default value does.
    mApiService = new Retrofit.Builder()
            .baseUrl(Config.API_BASE_URL)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(client)
            .build()
            .create(ApiService.class);
  }

  public static ApiService getApiService() {
    return RestClient.getInstance().mApiService;
  }
}
