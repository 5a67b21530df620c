/*
 * Maps one resource entry with an id, a category and a file value.
 */
package com.quadazo.spanishpeaks.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Resource implements Serializable {

    @SerializedName("id")
    public Integer id;
    /**
     * Both the field and its JSON key are spelled "cateogry". The annotation must match what the
     * server sends, or the field stays null.
     */
    @SerializedName("cateogry")
    public String cateogry;
    @SerializedName("file")
    public String file;
}
