/*
 * Models a category from the API with its subcategories, and builds a lazily cached navigation
 * grouping of them. getGroups and getGroupedSubCategoryCount both call groupSubCategories, which
 * runs only once. It buckets the visible subcategories by middle tier name, in first-seen order,
 * and stamps each one with a breadcrumb label. CategoryGroup and SubCategory are selectable items
 * shown alongside the category.
 */
package org.caltetor.app.model;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zenrirex.util.ErrorLogger;

import java.util.ArrayList;
import java.util.HashMap;

import app.form.ItemLabels;
import app.form.SelectableItem;

public class Category implements SelectableItem {
    @Expose
    @SerializedName("ID")
    public String categoryId;

    @Expose
    @SerializedName("name")
    public String name;

    @Expose
    @SerializedName("subCategories")
    public ArrayList<SubCategory> subCategories = new ArrayList<>();

    /**
     * Built by groupSubCategories and stays null until a grouped accessor is called.
     */
    private transient ArrayList<CategoryGroup> groups;

    private transient int groupedSubCategoryCount;

    /**
     * Once set, the grouping is never rebuilt, so subcategories added afterwards are missing from
     * groups and from the count.
     */
    private transient boolean grouped;

    @Override
    public String getKey() {
        return categoryId;
    }

    @Override
    public String getTitle(Context context) {
        return name;
    }

    private void groupSubCategories() {
        if (grouped) {
            return;
        }
        groupedSubCategoryCount = 0;
        groups = new ArrayList<>();
        HashMap<String ,CategoryGroup> groupMap = new HashMap<>();
        for (SubCategory cat : subCategories) {
            // showInNav is unboxed here, so each subcategory needs a non-null value; hidden ones
            // are skipped without a log entry.
            if (!cat.showInNav) {
                continue;
            }
            if (cat.middleTierName == null) {
                ErrorLogger.log("No Middle tier, skipping cat: " + cat.name);
                continue;
            }
            // The map finds an existing group by tier name, and the list keeps groups in the order
            // their tier first appeared. Example: tiers A, B, A give groups [A, B], with A holding
            // two subcategories.
            CategoryGroup group = groupMap.get(cat.middleTierName);
            boolean availableGroup = group != null;
            if (!availableGroup) {
                group = new CategoryGroup(cat.middleTierName);
            }
            if (!availableGroup) {
                groups.add(group);
                groupMap.put(cat.middleTierName, group);
            }
            // Example: category "Talmud" with tier "Bavli" gives the label "Talmud \ Bavli \ ".
            cat.groupLabel = name + " \\ " + group.middleTierName + " \\ ";
            group.addSubCategory(cat);
            // Counts only grouped subcategories, so the total can be smaller than
            // subCategories.size().
            groupedSubCategoryCount++;
        }
        grouped = true;
    }

    public int getGroupedSubCategoryCount() {
        groupSubCategories();
        return groupedSubCategoryCount;
    }

    /**
     * Sum of the subcategories' shiur counts.
     */
    public int getShiurCount() {
        // Includes hidden and tier-less subcategories that the grouping skips; an empty list gives
        // 0, and a null shiurCount would throw on unboxing.
        int count = 0;
        for (SubCategory cat : subCategories) {
            count += cat.shiurCount;
        }
        return count;
    }

    public ArrayList<CategoryGroup> getGroups() {
        groupSubCategories();
        return groups;
    }

    @Override
    public String getSubtitle(Context context) {
        return ItemLabels.textOf(this, context);
    }

    public static class SubCategory implements SelectableItem {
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
        @SerializedName("sortIndex")
        public Integer sortIndex;

        @Expose
        @SerializedName("shiurCount")
        public Integer shiurCount;

        @Expose
        @SerializedName("showInNav")
        public Boolean showInNav;

        /**
         * Set only by the parent's groupSubCategories; null before grouping runs and for
         * subcategories it skipped.
         */
        public transient String groupLabel;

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

    public static class CategoryGroup implements SelectableItem {
        public final String middleTierName;

        public final ArrayList <SubCategory> subCategories;

        /**
         * Package-private, so groups are created only by Category while grouping.
         */
        CategoryGroup(String middleTierName) {
            this.middleTierName = middleTierName;
            this.subCategories = new ArrayList<>();
        }

        @Override
        public String getKey() {
            return middleTierName;
        }

        @Override
        public String getTitle(Context context) {
            return middleTierName;
        }

        void addSubCategory(SubCategory cat) {
            subCategories.add(cat);
        }

        @Override
        public String getSubtitle(Context context) {
            return ItemLabels.textOf(this, context);
        }
    }
}
