/*
 * Holds a series parsed by Gson, with two plain getters. numShiurim is a primitive int, so a
 * missing key leaves it at 0 rather than null.
 */
package org.caltetor.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Series {
    @Expose
    @SerializedName("seriesID")
    public String seriesId;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("description")
    public String description;

    @Expose
    @SerializedName("imageURL")
    public String imageUrl;

    @Expose
    @SerializedName("numShiurim")
    public int numShiurim;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }
}
