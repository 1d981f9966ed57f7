/*
 * Builds the search landing page as a single list: a search header, an optional "Today" section
 * built from daily learning data, and a fixed "Explore" section of navigation links. onViewCreated
 * binds the views, then onActivityCreated configures the RecyclerView and observes the
 * activity-scoped discoverLiveData. Each value it emits goes to updateItems, which rebuilds every
 * row. The adapter is created the first time and only gets its data replaced after that. Tapping a
 * daily row opens a category landing page or fetches both sides of a daf before navigating, and
 * openSearch opens a results page for a query.
 */
package org.caltetor.app;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.google.android.material.appbar.AppBarLayout;
import com.zenrirex.util.OptionalValue;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration;
import eu.davidea.flexibleadapter.items.IFlexible;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.caltetor.app.flex.FlexItemHeaderAccent;
import org.caltetor.app.flex.FlexItemSearchHeader;
import org.caltetor.app.flex.FlexItemSimpleClickable;
import org.caltetor.app.model.DafYomiInfo;
import org.caltetor.app.web.ApiServiceHolder;
import org.caltetor.app.web.ErrorObserver;
import org.caltetor.app.web.error.ApiError;
import org.caltetor.app.web.link.DailyLearning;

public class FragmentSearch extends AppFragment {

    @BindView(R.id.constraint_layout) ConstraintLayout constraintLayout;
    @BindView(R.id.appbar_layout) AppBarLayout appBarLayout;
    @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.toolbar) Toolbar toolbar;

    /**
     * Created lazily by updateItems and kept on the fragment, so setupRecyclerView can reattach it
     * when the view is rebuilt.
     */
    protected FlexibleAdapter<IFlexible> adapter;

    /**
     * A null argument still yields the search header and the Explore rows. With full data the list
     * has eleven rows: header, Today, four daily rows, Explore and four links.
     */
    private void updateItems(FragmentDiscover.HomepageDetails homepageDetails) {
        final List<IFlexible> items = new ArrayList<>();

        items.add(new FlexItemSearchHeader(this));

        // Assumes info is non-null whenever homepageDetails is non-null.
        DailyLearning dailyLearning = homepageDetails != null ? homepageDetails.info.data : null;
        if (dailyLearning != null) {
            // Formatted from the device clock each time the list is rebuilt, with the US locale so
            // month names are always English.
            items.add(new FlexItemHeaderAccent("Today",
                    new SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(new Date())));

            // Each daily row is skipped when its entry is missing or its name is null or empty,
            // since TextUtils.isEmpty treats both the same.
            if (dailyLearning.parsha != null && !TextUtils.isEmpty(dailyLearning.parsha.name)) {
                FlexItemSimpleClickable flexibleItem = new FlexItemSimpleClickable(dailyLearning.parsha.name);
                flexibleItem.setClickListener(v -> openCategory(dailyLearning.parsha));
                items.add(flexibleItem);
            }
            if (dailyLearning.daf != null && !TextUtils.isEmpty(dailyLearning.daf.name)) {
                FlexItemSimpleClickable flexibleItem = new FlexItemSimpleClickable(dailyLearning.daf.name);
                // Unlike the other daily rows, the daf row fetches page data from the network
                // before navigating.
                flexibleItem.setClickListener(v -> openDaf(dailyLearning.daf));
                items.add(flexibleItem);
            }
            if (dailyLearning.mishna != null && !TextUtils.isEmpty(dailyLearning.mishna.name)) {
                FlexItemSimpleClickable flexibleItem = new FlexItemSimpleClickable(dailyLearning.mishna.name);
                flexibleItem.setClickListener(v -> openCategory(dailyLearning.mishna));
                items.add(flexibleItem);
            }
            if (dailyLearning.nach != null && !TextUtils.isEmpty(dailyLearning.nach.name)) {
                FlexItemSimpleClickable flexibleItem = new FlexItemSimpleClickable(dailyLearning.nach.name);
                flexibleItem.setClickListener(v -> openCategory(dailyLearning.nach));
                items.add(flexibleItem);
            }
        }

        // The Explore section is added whether or not daily data arrived.
        items.add(new FlexItemHeaderAccent("Explore"));

        {
            FlexItemSimpleClickable flexibleItem = new FlexItemSimpleClickable(
                    getString(R.string.browse_categories));
            // The string resource id serves as the key for openExploreItem, so the visible label
            // and the destination come from the same id.
            flexibleItem.setClickListener(v -> openExploreItem(R.string.browse_categories));
            items.add(flexibleItem);
        }

        {
            FlexItemSimpleClickable flexibleItem = new FlexItemSimpleClickable(
                    getString(R.string.section_teachers));
            flexibleItem.setClickListener(v -> openExploreItem(R.string.section_teachers));
            items.add(flexibleItem);
        }

        {
            FlexItemSimpleClickable flexibleItem = new FlexItemSimpleClickable(
                    getString(R.string.title_section_venues));
            flexibleItem.setClickListener(v -> openExploreItem(R.string.title_section_venues));
            items.add(flexibleItem);
        }

        {
            FlexItemSimpleClickable flexibleItem = new FlexItemSimpleClickable(
                    getString(R.string.section_series));
            flexibleItem.setClickListener(v -> openExploreItem(R.string.section_series));
            items.add(flexibleItem);
        }

        // The first emission creates the adapter with stable ids enabled. Later emissions pass the
        // new list to updateDataSet on the existing adapter.
        if (adapter == null) {
            adapter = new FlexibleAdapter<>(items, null, true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateDataSet(items);
        }
    }

    public static FragmentSearch newInstance() {
        return new FragmentSearch();
    }

    @Override
    @Nullable
    public String getAnalyticsLabel(Context context) {
        return context.getString(R.string.title_section_search);
    }

    @Override @Nullable public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.page_search, container, false);
    }

    /**
     * Any id without a matching case does nothing.
     */
    private void openExploreItem(int label) {
        switch (label) {
            case R.string.browse_categories:
                navigateForward(BrowseCategoriesFragment.newInstance());
                break;
            case R.string.section_publications:
                navigateForward(BrowsePublicationsFragment.newInstance());
                break;
            case R.string.section_teachers:
                navigateForward(TeachersFragment.newInstance());
                break;
            case R.string.section_series:
                navigateForward(VenuesFragment.newInstance());
                break;
            case R.string.title_section_venues:
                navigateForward(VenueMiddleTiersFragment.newInstance());
                break;
        }
    }

    private void openDaf(DailyLearning.DafInfo dafInfo) {
        // Requests side "a" and side "b" in parallel and zips them into a Pair. A side "b" failure
        // becomes an empty OptionalValue so the zip still emits, while a side "a" failure reaches
        // onApiError.
        ApiServiceHolder.getApiFor(this)
                .getDaf(dafInfo.masechta,dafInfo.dafNumber,"a")
                .zipWith(ApiServiceHolder.getApiFor(this)
                        .getDaf(dafInfo.masechta, dafInfo.dafNumber,"b")
                        .map(OptionalValue::of)
                        .onErrorReturn(throwable -> OptionalValue.empty()), Pair::new)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<Pair<DafYomiInfo, OptionalValue<DafYomiInfo>>>() {

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        // Shows the loading state and hands the disposable to withDisposable
                        // before the request result can arrive.
                        getNavActivity().setLoading(true);
                        withDisposable(d);
                    }

                    @Override
                    public void onSuccess(Pair<DafYomiInfo, OptionalValue<DafYomiInfo>> dafYomiInfos) {
                        // Loading is cleared on both the success path and the error path.
                        getNavActivity().setLoading(false);
                        navigateForward(FragmentViewDaf.newInstance(
                                dafInfo.name,
                                dafYomiInfos.first, dafYomiInfos.second.get(),
                                dafInfo.masechta, dafInfo.dafNumber));
                    }

                    @Override
                    public void onApiError(ApiError apiError) {
                        // Errors stop the spinner and show a dialog. No navigation happens.
                        getNavActivity().setLoading(false);
                        apiError.showDialogForFragment(FragmentSearch.this);
                    }
                });
    }
    private void openCategory(DailyLearning.SubcategoryInfo info) {
        // Opens a landing page of type "category" keyed by the subcategory id, with the name as
        // its title.
        navigateForward(FragmentLandingPage.newInstance("category", info.subcategoryId, info.name, null));
    }

    @Override
    @NonNull
    public String getFragmentName() {
        return "FragmentSearch";
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Allowed because the RecyclerView's size does not depend on how many rows the adapter
        // holds.
        recyclerView.setHasFixedSize(true);
        final FlexibleItemDecoration itemDecoration = new FlexibleItemDecoration(recyclerView.getContext());
        // Dividers are drawn only around rows using the browse-item and accent-header layouts.
        itemDecoration.withDivider(R.drawable.divider, R.layout.row_browse_item, R.layout.item_header_accent);
        itemDecoration.withDrawOver(true);
        recyclerView.addItemDecoration(itemDecoration);

        // When the fragment survives but its view is rebuilt, the old adapter is reattached here,
        // because updateItems only calls setAdapter when it first creates one.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before onActivityCreated, which uses the bound toolbar and RecyclerView.
        bindButterKnife(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The layout manager and decoration must be in place before the observer below first calls
        // updateItems.
        setupRecyclerView();
        setScreenInfo(true, getAnalyticsLabel(getContext()));

        // Scoping to the activity shares one MainViewState with the activity, so already loaded
        // data is reused instead of fetched again.
        final ActivityMain.MainViewState model = new ViewModelProvider(getActivity()).get(ActivityMain.MainViewState.class);

        toolbar.setTitle(getAnalyticsLabel(getContext()));
        toolbar.setNavigationIcon(null);
        // Pull-to-refresh is turned off because this page never reloads on its own.
        swipeRefreshLayout.setEnabled(false);

        // Observing with the view lifecycle stops updates once the view is destroyed. LiveData
        // delivers its latest value when the observer becomes active, so existing data shows
        // immediately.
        model.discoverLiveData.observe(getViewLifecycleOwner(), homepageDetails -> updateItems(homepageDetails));
    }

    public void openSearch(String query) {
        // Only the query is supplied. The other search parameters are passed as null.
        navigateForward(FragmentSearchResults.newInstance(query, null, null,
                null, null, null));
    }
}
