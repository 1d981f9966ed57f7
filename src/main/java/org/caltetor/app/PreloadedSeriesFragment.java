/*
 * Shows a fixed list of series passed in at creation, each as a series row that opens the series
 * landing page. newInstance stores the list as JSON in the fragment arguments and readArguments
 * reads it back. onRefresh hands it to setData and disables refresh, since no request is made.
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

import org.caltetor.app.flex.FlexItemSeries;
import org.caltetor.app.model.Series;
import org.caltetor.app.web.GsonUtil;

public class PreloadedSeriesFragment extends AbstractFragmentBrowse<ArrayList<Series>> {
    private String title;
    private ArrayList<Series> items;

    public static PreloadedSeriesFragment newInstance(String title, ArrayList<Series> items) {
        PreloadedSeriesFragment fragment = new PreloadedSeriesFragment();
        ArgsBuilder argsBuilder = fragment.argsBuilder();
        argsBuilder.putString("title", title);
        // Stored as a JSON string under "items", the key that readArguments reads.
        argsBuilder.putString("items", GsonUtil.toJson(items));
        return argsBuilder.build();
    }


    @Override
    protected void readArguments(@NonNull Bundle args) {
        super.readArguments(args);
        this.title = args.getString("title");
        this.items = GsonUtil.fetchList(Series.class, args.getString("items"));
    }

    private void openSeries(Series series) {
        // Passes the "series" type key with seriesId, name and image URL.
        navigateForward(FragmentLandingPage.newInstance("series", series.seriesId, series.getName(), series.getImageUrl()));
    }

    @Override
    protected void onDataLoaded(@NonNull ArrayList<Series> data) {
        List<IFlexible> items = new ArrayList<>();
        for (final Series series : data) {
            FlexItemSeries flexItemSeries = new FlexItemSeries(series);
            flexItemSeries.withClickListener(v -> openSeries(series));
            items.add(flexItemSeries);
        }


        // Built once, then reused with a new data set on later loads.
        if (adapter == null) {
            adapter = new FlexibleAdapter<>(items, null, true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateDataSet(items);
        }
    }

    @Override
    public void onRefresh() {
        // Shows the list restored in readArguments and clears loading at once, as there is nothing
        // to wait for.
        setData(items);
        setLoading(false);
        setRefreshEnabled(false);
    }

    @NonNull
    @Override
    public String getFragmentName() {
        return "FragmentBrowsePreloadedSeries";
    }

    @Override
    @Nullable
    public String getAnalyticsLabel(Context context) {
        return title;
    }

}
