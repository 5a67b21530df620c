/*
 * Gson model of a selectable option: type, quantity, default flag and amounts kept as text.
 * Quantity and total amount have setters, so the app can change them on its copy.
 */
package com.quadazo.spanishpeaks.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Options implements Serializable {

    @SerializedName("type")
    public String type;
    @SerializedName("quantity")
    public int quantity;
    /**
     * False when the key is absent.
     */
    @SerializedName("is_default")
    public boolean isDefault;
    /**
     * Kept as text; nothing here parses or checks it.
     */
    @SerializedName("amount")
    public String amount;
    @SerializedName("total_amount")
    public String totalAmount;

    public String getType() {
        return type;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Changes only this object; the total amount is not recomputed here.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public String getAmount() {
        return amount;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }
}
