/*
 * Shows a fixed list of venues as rows labeled with name and count, each opening a venue landing
 * page. newInstance stores the title and the list as JSON in the arguments, and readArguments
 * restores them. onRefresh hands the list to setData and disables refresh instead of making a
 * request.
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
import org.caltetor.app.model.NavSection;
import org.caltetor.app.web.GsonUtil;

public class PreloadedVenuesFragment extends AbstractFragmentBrowse<ArrayList<NavSection>> {
    private String title;
    private ArrayList<NavSection> items;

    public static PreloadedVenuesFragment newInstance(String title, ArrayList<NavSection> items) {
        PreloadedVenuesFragment fragment = new PreloadedVenuesFragment();
        ArgsBuilder argsBuilder = fragment.argsBuilder();
        argsBuilder.putString("title", title);
        argsBuilder.putString("items", GsonUtil.toJson(items));
        return argsBuilder.build();
    }

    @Override
    protected void readArguments(@NonNull Bundle args) {
        super.readArguments(args);
        this.title = args.getString("title");
        this.items = GsonUtil.fetchList(NavSection.class, args.getString("items"));
    }

    private void openVenue(NavSection venue) {
        // The landing page type key is "venue", with the NavSection's id and name and no image
        // URL.
        navigateForward(FragmentLandingPage.newInstance("venue", venue.id, venue.getName(), null));
    }

    @Override
    protected void onDataLoaded(@NonNull ArrayList<NavSection> data) {
        List<IFlexible> items = new ArrayList<>();
        for (final NavSection venue : data) {
            // Example: a venue named "Hall" with shiurCount 3 is shown as "Hall (3)"; Locale.US
            // keeps the digits ASCII under any device locale.
            final String label = String.format(Locale.US, "%s (%d)", venue.getName(), venue.shiurCount);
            FlexItemSimpleClickable flex = new FlexItemSimpleClickable(label);
            flex.setClickListener(v -> {
                openVenue(venue);
            });
            items.add(flex);
        }


        // Created and attached on the first load only; later loads update the same adapter's data
        // set.
        if (adapter == null) {
            adapter = new FlexibleAdapter<>(items, null, true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateDataSet(items);
        }
    }

    @Override
    public void onRefresh() {
        // Shows the list restored in readArguments and ends loading at once, since nothing is
        // fetched.
        setData(items);
        setLoading(false);
        setRefreshEnabled(false);
    }

    @NonNull
    @Override
    public String getFragmentName() {
        return "FragmentBrowsePreloadedVenues";
    }

    @Override
    @Nullable
    public String getAnalyticsLabel(Context context) {
        return title;
    }

}
