/*
 * Gson model of one announcement: a title and text, plus target_name and target_arn values read
 * from the JSON as they come.
 */
package com.quadazo.spanishpeaks.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AnnouncementModel implements Serializable {

    @SerializedName("title")
    public String title;
    @SerializedName("text")
    public String text;
    /**
     * Null when the key is missing from the JSON.
     */
    @SerializedName("target_name")
    public String targetName;
    @SerializedName("target_arn")
    public String targetArn;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getTargetName() {
        return targetName;
    }

    public String getTargetArn() {
        return targetArn;
    }
}
