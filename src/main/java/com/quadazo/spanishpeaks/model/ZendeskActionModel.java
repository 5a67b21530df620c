/*
 * Gson-mapped description of an action screen: a title, an input placeholder, one smart button and
 * a list of items. Each item pairs a text with its own smart button, and the getters only return
 * the public fields.
 */
package com.quadazo.spanishpeaks.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ZendeskActionModel implements Serializable {

    @SerializedName("ui_title")
    public String ui_title;
    @SerializedName("input_placeholder")
    public String input_placeholder;
    @SerializedName("smart_button")
    public SmartButtonModel.SmartButton smartButton;
    @SerializedName("items")
    public List<Items> items = new ArrayList<>();

    public String getUi_title() {
        return ui_title;
    }

    public String getInput_placeholder() {
        return input_placeholder;
    }

    public SmartButtonModel.SmartButton getSmartButton() {
        return smartButton;
    }

    public List<Items> getItems() {
        return items;
    }

    public static class Items implements Serializable {
        @SerializedName("text")
        public String text;
        @SerializedName("smart_button")
        public SmartButtonModel.SmartButton smartButton;

        public String getText() {
            return text;
        }

        public SmartButtonModel.SmartButton getSmartButton() {
            return smartButton;
        }
    }
}
