/*
 * Holds a collection parsed by Gson: its id and name, the ids of its shiurim in shiurList, and the
 * series, teacher and category ids it links to. It is a selectable item keyed by id and titled by
 * name, and it is what LinkingCallback attaches to a shiur.
 */
package org.caltetor.app.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import app.form.ItemLabels;
import app.form.SelectableItem;

public class ShiurCollection implements SelectableItem {
    @Expose
    @SerializedName("ID")
    public String id;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("shiurList")
    public ArrayList<String> shiurList;

    @Expose
    @SerializedName("seriesID")
    public String seriesId;

    @Expose
    @SerializedName("teacherID")
    public String teacherId;

    @Expose
    @SerializedName("categoryID")
    public String categoryId;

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
