/*
 * Gson maps the reply onto Main, which holds the temperature, and onto a list of Weather entries,
 * each with an icon code.
 */
package com.quadazo.spanishpeaks.service.weather.Model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Current weather of a place, as the OpenWeatherMap API answers it
 */
public class WeatherData {

    @SerializedName("main")
    private Main main;
    @SerializedName("weather")
    private List<Weather> weather = new ArrayList<>();

    public Main getMain() {
        return main;
    }

    public List<Weather> getWeather() {
        return weather;
    }

    public static class Main {
        @SerializedName("temp")
        private Double temp;

        public Double getTemp() {
            return temp;
        }
    }

    public static class Weather {
        @SerializedName("icon")
        private String icon;

        public String getIcon() {
            return icon;
        }
    }
}
