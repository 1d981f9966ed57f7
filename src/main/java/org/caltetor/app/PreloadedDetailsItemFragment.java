/*
 * Shows a fixed list of browse items handed over at creation, with no network request. newInstance
 * stores every value, including the list and four facet filters, as strings in the fragment
 * arguments, and readArguments reads them back into the fields under the same keys. onRefresh
 * feeds the stored list to setData and turns refresh off. A tapped row either opens a landing page
 * for the item or, when goToSearch is set, opens search results filtered by the stored facets with
 * the tapped item added as one of them.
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

import org.caltetor.app.flex.FlexItemSimpleClickable;
import org.caltetor.app.web.GsonUtil;
import org.caltetor.app.web.link.BrowseIndex;
import org.caltetor.app.web.link.SearchResponse.FacetItem;

public class PreloadedDetailsItemFragment extends AbstractFragmentBrowse<ArrayList<BrowseIndex.BrowseItem>> {
    private String title;
    private String type;
    private ArrayList<BrowseIndex.BrowseItem> items;

    /**
     * Chooses what a tap does: true opens a search, and false opens the item's landing page.
     */
    private boolean goToSearch;
    /**
     * Facet filters passed on to the search; showSearchResults can replace any one of them with
     * the tapped item.
     */
    private FacetItem teacher;
    private FacetItem category;
    private FacetItem venue;
    private FacetItem series;

    public static PreloadedDetailsItemFragment newInstance(String type, String title,
                                                           ArrayList<BrowseIndex.BrowseItem> items,
                                                           boolean goToSearch,
                                                           FacetItem teacher,
                                                           FacetItem category,
                                                           FacetItem venue,
                                                           FacetItem series) {
        PreloadedDetailsItemFragment fragment = new PreloadedDetailsItemFragment();
        ArgsBuilder argsBuilder = fragment.argsBuilder();
        argsBuilder.putString("type", type);
        argsBuilder.putString("title", title);
        argsBuilder.putBoolean("goToSearch", goToSearch);
        // Lists and facets are stored as JSON strings, and the keys used here must match those
        // read in readArguments.
        argsBuilder.putString("items", GsonUtil.toJson(items));
        argsBuilder.putString("teacher", GsonUtil.toJson(teacher));
        argsBuilder.putString("category", GsonUtil.toJson(category));
        argsBuilder.putString("venue", GsonUtil.toJson(venue));
        argsBuilder.putString("series", GsonUtil.toJson(series));
        return argsBuilder.build();
    }


    @Override
    protected void readArguments(@NonNull Bundle args) {
        super.readArguments(args);
        this.type = args.getString("type");
        this.title = args.getString("title");
        this.items = GsonUtil.fetchList(BrowseIndex.BrowseItem.class, args.getString("items"));
        this.goToSearch = args.getBoolean("goToSearch");
        this.teacher = GsonUtil.fetch(FacetItem.class, args.getString("teacher"));
        this.category = GsonUtil.fetch(FacetItem.class, args.getString("category"));
        this.venue = GsonUtil.fetch(FacetItem.class, args.getString("venue"));
        this.series = GsonUtil.fetch(FacetItem.class, args.getString("series"));
    }

    private void onItemClick(BrowseIndex.BrowseItem item) {
        if (goToSearch) {
            showSearchResults(type, item);
        } else {
            navigateForward(FragmentLandingPage.newInstance(type, item.id, item.name, null));
        }
    }

    private void showSearchResults(@Nullable String type, @Nullable BrowseIndex.BrowseItem item) {
        // Copies the stored facets into locals so that overriding one for this tap leaves the
        // fields untouched; a second tap starts again from the original four.
        FacetItem teacher = this.teacher;
        FacetItem category = this.category;
        FacetItem venue = this.venue;
        FacetItem series = this.series;
        if (type != null && item != null) {
            FacetItem clicked = new FacetItem();
            clicked.label = item.name;
            clicked.id = item.id;
            // The type decides which facet the tapped item replaces. For type "venue", venue
            // becomes a new FacetItem carrying the item's id and name. A type matching no case
            // leaves all four facets as stored.
            switch (type) {
                case "speaker":
                    teacher = clicked;
                    break;
                case "category":
                    category = clicked;
                    break;
                case "series":
                    series = clicked;
                    break;
                case "venue":
                    venue = clicked;
                    break;
            }
        }
        // The search starts with an empty query text, and the last argument is passed as null.
        navigateForward(FragmentSearchResults.newInstance("",
                teacher, category, venue, series, null));
    }

    @Override
    protected void onDataLoaded(@NonNull ArrayList<BrowseIndex.BrowseItem> data) {
        List<IFlexible> items = new ArrayList<>();
        for (final BrowseIndex.BrowseItem item : data) {
            FlexItemSimpleClickable flex = new FlexItemSimpleClickable(item.name);
            flex.setClickListener(v -> onItemClick(item));
            items.add(flex);
        }


        if (adapter == null) {
            adapter = new FlexibleAdapter<>(items, null, true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateDataSet(items);
        }
    }

    @Override
    public void onRefresh() {
        // The data comes only from the arguments, so a refresh could not return anything new;
        // refresh is therefore disabled once the list is shown.
        setData(items);
        setLoading(false);
        setRefreshEnabled(false);
    }

    @NonNull
    @Override
    public String getFragmentName() {
        return "FragmentBrowsePreloadedDetailsItem";
    }

    @Override
    @Nullable
    public String getAnalyticsLabel(Context context) {
        return title;
    }

}
