/*
 * Shows a fixed list of navigation categories as rows labeled with name and count, each opening a
 * series landing page. newInstance stores the title and the list as JSON in the arguments, and
 * readArguments restores them. onRefresh passes the list to setData and turns off refresh, so no
 * request is made.
 */
package org.caltetor.app;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.fragment.TransitionFragment.ArgsBuilder;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.caltetor.app.flex.FlexItemSimpleClickable;
import org.caltetor.app.model.NavCategory;
import org.caltetor.app.web.GsonUtil;

public class PreloadedSeriesFromBrowseFragment extends AbstractFragmentBrowse<ArrayList<NavCategory>> {
    private String title;
    private ArrayList<NavCategory> items;

    public static PreloadedSeriesFromBrowseFragment newInstance(String title, ArrayList<NavCategory> items) {
        PreloadedSeriesFromBrowseFragment fragment = new PreloadedSeriesFromBrowseFragment();
        ArgsBuilder argsBuilder = fragment.argsBuilder();
        argsBuilder.putString("title", title);
        argsBuilder.putString("items", GsonUtil.toJson(items));
        return argsBuilder.build();
    }


    @Override
    protected void readArguments(@NonNull Bundle args) {
        super.readArguments(args);
        this.title = args.getString("title");
        this.items = GsonUtil.fetchList(NavCategory.class, args.getString("items"));
    }

    private void openSeries(NavCategory category) {
        // The type key is "series" and the id is the NavCategory's id; no image URL is passed.
        navigateForward(FragmentLandingPage.newInstance("series", category.id, category.getName(), null));
    }

    @Override
    protected void onDataLoaded(@NonNull ArrayList<NavCategory> data) {
        List<IFlexible> items = new ArrayList<>();
        for (final NavCategory category : data) {
            // Example: a name "Basics" with shiurCount 4 becomes "Basics (4)"; Locale.US keeps the
            // digits ASCII under any device locale.
            final String label = String.format(Locale.US, "%s (%d)", category.getName(), category.shiurCount);
            FlexItemSimpleClickable flex = new FlexItemSimpleClickable(label);
            flex.setClickListener(v -> {
                openSeries(category);
            });
            items.add(flex);
        }


        // Created and attached on the first load only; later loads replace the data set of the
        // same adapter.
        if (adapter == null) {
            adapter = new FlexibleAdapter<>(items, null, true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateDataSet(items);
        }
    }

    @Override
    public void onRefresh() {
        // Nothing is fetched: the list restored from the arguments is shown and loading ends at
        // once.
        setData(items);
        setLoading(false);
        setRefreshEnabled(false);
    }

    @NonNull
    @Override
    public String getFragmentName() {
        return "FragmentBrowsePreloadedSeriesFromBrowse";
    }

    @Override
    @Nullable
    public String getAnalyticsLabel(Context context) {
        return title;
    }

}
