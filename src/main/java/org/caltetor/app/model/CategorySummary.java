/*
 * Holds a category summary parsed from API JSON by Gson; the count and the favorite flag are boxed
 * and stay null when the response omits them.
 */
package org.caltetor.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CategorySummary {
    @Expose
    @SerializedName("ID")
    public String id;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("middleTierName")
    public String middleTierName;

    @Expose
    @SerializedName("shiurCount")
    public Integer shiurCount;

    @Expose
    @SerializedName("isFavorite")
    public Boolean favorite;

    public String getName() {
        return name;
    }
}
