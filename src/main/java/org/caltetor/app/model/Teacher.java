/*
 * Represents a teacher parsed from API JSON by Gson and shown as a selectable item keyed by id.
 * The list title is "lastName, firstName", while getFullName joins title, first name and last name
 * with spaces. toFilter builds a search facet item from that full name and the id, with null for
 * the other two arguments.
 */
package org.caltetor.app.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zenrirex.util.StringUtils;

import org.caltetor.app.web.link.SearchResponse;

import app.form.ItemLabels;
import app.form.SelectableItem;

public class Teacher implements SelectableItem {
    @Expose
    @SerializedName("ID")
    public String id;

    @Expose
    @SerializedName("title")
    public String title;

    @Expose
    @SerializedName("firstName")
    public String firstName;

    @Expose
    @SerializedName("lastName")
    public String lastName;

    @Expose
    @SerializedName("shiurCount")
    public Integer shiurCount;

    @Expose
    @SerializedName("isFavorite")
    public Boolean favorite;

    @Expose
    @SerializedName("isHidden")
    public Boolean hidden;

    @Override
    public String getKey() {
        return id;
    }

    @Override
    public String getTitle(Context context) {
        // Example: firstName "F" and lastName "L" give "L, F"; a null part is printed as "null".
        return lastName + ", " + firstName;
    }

    public String getFullName() {
        return StringUtils.joinArray(new String[]{title, firstName, lastName}, " ");
    }

    public SearchResponse.FacetItem toFilter() {
        return new SearchResponse.FacetItem(getFullName(), null, id, null);
    }

    @Override
    public String getSubtitle(Context context) {
        return ItemLabels.textOf(this, context);
    }
}
