/*
 * getApiService lazily builds one shared Retrofit ApiService on an OkHttp client with 40-second
 * connect and read timeouts. It takes the base URL from a system property and falls back to the
 * public endpoint. setClient drops the service, so the next call rebuilds it from the property's
 * current value.
 */
package com.quadazo.spanishpeaks.service.weather.Service;

import com.quadazo.spanishpeaks.service.weather.Model.WeatherData;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Client of the OpenWeatherMap current-weather API
 */
public class APIManager {

    /**
     * Overwritten on each build from the system property, so assigning it directly has no lasting
     * effect.
     */
    public static String BASE_URL;

    private static ApiService apiService = null;

    public interface ApiService {
        @GET("weather")
        Call<WeatherData> getWeatherInfo(@Query("lat") String lat, @Query("lon") String lon, @Query("cnt") String cnt,
                                         @Query("appid") String appid, @Query("units") String units);
    }

    public static ApiService getApiService() {
        if (apiService == null) {
            BASE_URL = System.getProperty("spanishpeaks.weather_url", "https://api.openweathermap.org/data/2.5/");

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(40, TimeUnit.SECONDS)
                    .readTimeout(40, TimeUnit.SECONDS)
                    .build();

            // Retrofit rejects a base URL that does not end with a slash, and relative paths such
            // as weather resolve under that URL.
            apiService = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build()
                    .create(ApiService.class);
        }
        return apiService;
    }

    /**
     * Drops the client so that the next call builds it again from the current base URL
     */
    public static void setClient() {
        apiService = null;
    }
}
