/*
 * Lists the venues of one middle tier, each labelled with its name and count, and opens a venue
 * landing page on tap. The tier name and the venue list arrive as fragment arguments, the list as
 * JSON, written by newInstance and read back in readArguments. onRefresh only hands the stored
 * list to setData and then turns loading and refresh off.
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

import org.caltetor.app.flex.FlexItemSimpleClickable;
import org.caltetor.app.model.NavSection;
import org.caltetor.app.web.GsonUtil;

public class MiddleTierVenuesFragment extends AbstractFragmentBrowse<ArrayList<NavSection>> {

    /**
     * Used only as the analytics label.
     */
    private String middleTier;
    private ArrayList<NavSection> venues;

    public static Fragment newInstance(String middleTier, ArrayList<NavSection> venues) {
        TransitionFragment.ArgsBuilder args = new MiddleTierVenuesFragment().argsBuilder();
        args.putString("middleTier", middleTier);
        args.putString("venues", GsonUtil.toJson(venues));
        return args.build();
    }

    private void onVenueClicked(NavSection venue) {
        navigateForward(FragmentLandingPage.newInstance("venue", venue.id, venue.getName(), null));
    }

    @Override
    protected void readArguments(@NonNull Bundle args) {
        super.readArguments(args);
        middleTier = args.getString("middleTier");
        // fetchList rebuilds the NavSection list from the JSON that newInstance stored under
        // "venues".
        venues = GsonUtil.fetchList(NavSection.class, args.getString("venues"));
    }

    @Override
    protected void onDataLoaded(@NonNull ArrayList<NavSection> rowItems) {
        List<IFlexible> flexItems = new ArrayList<>();

        for (NavSection venue : rowItems) {
            // Locale.US keeps the count in ASCII digits; a venue named X with shiurCount 7 gives
            // "X (7)".
            String title = String.format(Locale.US, "%s (%d)", venue.getName(), venue.shiurCount);

            FlexItemSimpleClickable item = new FlexItemSimpleClickable(title);
            item.setClickListener(v -> onVenueClicked(venue));
            flexItems.add(item);
        }

        // The adapter is created on the first load and refilled on later ones, so the RecyclerView
        // keeps one adapter.
        if (adapter == null) {
            adapter = new eu.davidea.flexibleadapter.FlexibleAdapter<>(flexItems, null, true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateDataSet(flexItems);
        }
    }

    @Override
    public void onRefresh() {
        setData(venues);
        setLoading(false);
        setRefreshEnabled(false);
    }

    @Override
    @NonNull
    public String getFragmentName() {
        return "FragmentBrowseVenues";
    }

    @Override
    @Nullable
    public String getAnalyticsLabel(Context context) {
        return middleTier;
    }

}
