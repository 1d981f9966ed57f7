/*
 * Represents a navigation category parsed from API JSON by Gson and shown as a selectable item,
 * keyed by its id and titled by its name. toFilter turns it into a search facet item built from
 * the name and the id, with null for the other two arguments. The count, sort index and flags are
 * boxed and stay null when the response omits them.
 */
package org.caltetor.app.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.caltetor.app.web.link.SearchResponse;

import app.form.ItemLabels;
import app.form.SelectableItem;

public class NavCategory implements SelectableItem {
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
    @SerializedName("sortIndex")
    public Integer sortIndex;

    @Expose
    @SerializedName("isFavorite")
    public Boolean favorite;

    @Expose
    @SerializedName("showInNav")
    public Boolean showInNav;

    @Override
    public String getKey() {
        return id;
    }

    @Override
    public String getTitle(Context context) {
        return name;
    }

    public String getName() {
        return name;
    }

    public SearchResponse.FacetItem toFilter() {
        return new SearchResponse.FacetItem(getName(), null, id, null);
    }

    @Override
    public String getSubtitle(Context context) {
        return ItemLabels.textOf(this, context);
    }
}
