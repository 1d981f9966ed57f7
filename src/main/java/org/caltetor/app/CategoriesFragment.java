/*
 * Shows the subcategories of one Category passed in as JSON and opens a landing page when one is
 * tapped. When the category has more than one group, the subcategories sit under accent headers.
 * newInstance serialises the category into the fragment arguments and readArguments restores it.
 * onRefresh hands that same object to setData without fetching anything, then turns loading and
 * refresh off.
 */
package org.caltetor.app;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.fragment.TransitionFragment;

import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.caltetor.app.flex.FlexItemHeaderAccent;
import org.caltetor.app.flex.FlexItemSimpleClickable;
import org.caltetor.app.model.Category;
import org.caltetor.app.web.GsonUtil;

public class CategoriesFragment extends AbstractFragmentBrowse<Category> {

    /**
     * Set in readArguments from the JSON argument. onRefresh and getAnalyticsLabel both read it,
     * so readArguments must have run first.
     */
    private Category category;

    public static Fragment newInstance(Category category) {
        TransitionFragment.ArgsBuilder args = new CategoriesFragment().argsBuilder();
        args.putString("category", GsonUtil.toJson(category));
        return args.build();
    }

    private void onCategoryClicked(Category.SubCategory category) {
        // Opens the landing page as type "category" with the subcategory's id, name and
        // groupLabel.
        navigateForward(FragmentLandingPage.newInstanceWithAvatar("category", category.id, category.name, category.groupLabel, null));
    }

    @Override
    protected void readArguments(@NonNull Bundle args) {
        super.readArguments(args);
        category = GsonUtil.fetch(Category.class, args.getString("category"));
    }

    @Override
    protected void onDataLoaded(@NonNull Category rowItem) {
        List<IFlexible> items = new ArrayList<>();
        ArrayList<Category.CategoryGroup> groups = rowItem.getGroups();
        for (Category.CategoryGroup group : groups) {
            // Headers appear only with two or more groups. A single group lists its subcategories
            // with no header, and an empty group list gives an empty adapter.
            if (groups.size() > 1) {
                items.add(new FlexItemHeaderAccent(group.middleTierName));
            }
            for (Category.SubCategory subCategory : group.subCategories) {
                // Locale.US keeps the count in ASCII digits; a subcategory named X with shiurCount
                // 12 gives "X (12)".
                String label = String.format(Locale.US, "%s (%d)", subCategory.name, subCategory.shiurCount);
                FlexItemSimpleClickable item = new FlexItemSimpleClickable(label);
                item.setClickListener(v -> onCategoryClicked(subCategory));
                items.add(item);
            }
        }

        // The adapter is built on the first load and bound to the RecyclerView once; later loads
        // refill it through updateDataSet.
        if (adapter == null) {
            adapter = new eu.davidea.flexibleadapter.FlexibleAdapter<>(items, null, true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateDataSet(items);
        }
    }

    @Override
    public void onRefresh() {
        setData(category);
        setLoading(false);
        // Refresh is turned off because the data comes only from the arguments, so another pull
        // would show the same items.
        setRefreshEnabled(false);
    }

    @Override
    @NonNull
    public String getFragmentName() {
        return "FragmentBrowseCategories";
    }

    @Override
    @Nullable
    public String getAnalyticsLabel(Context context) {
        return category.name;
    }

}
