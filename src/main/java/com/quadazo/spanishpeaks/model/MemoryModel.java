/*
 * Gson envelope for a list of memories, empty when the key is absent.
 */
package com.quadazo.spanishpeaks.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class MemoryModel implements Serializable {

    @SerializedName("memories")
    public ArrayList<Memory> memories = new ArrayList<>();
}
