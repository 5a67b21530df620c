/*
 * Gson envelope for the list of places, each of type OPA.
 */
package com.quadazo.spanishpeaks.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class NearByPlaces implements Serializable {

    /**
     * An empty list when the key is absent.
     */
    @SerializedName("places")
    public ArrayList<OPA> places = new ArrayList<>();
}
