/*
 * Holds a sefer entry parsed by Gson from keys prefixed with "sefer", exposed as a selectable item
 * keyed by id and titled by name. maxDaf is boxed and maxAmud is a string, and both are null when
 * absent.
 */
package org.caltetor.app.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.form.ItemLabels;
import app.form.SelectableItem;

public class Sefer implements SelectableItem {
    @Expose
    @SerializedName("seferID")
    public String id;

    @Expose
    @SerializedName("seferType")
    public String type;

    @Expose
    @SerializedName("seferName")
    public String name;

    @Expose
    @SerializedName("seferSeder")
    public String seder;

    @Expose
    @SerializedName("seferMaxDaf")
    public Integer maxDaf;

    @Expose
    @SerializedName("seferMaxAmud")
    public String maxAmud;

    @Override
    public String getKey() {
        return id;
    }

    @Override
    public String getTitle(Context context) {
        return name;
    }

    @Override
    public String getSubtitle(Context context) {
        return ItemLabels.textOf(this, context);
    }
}
