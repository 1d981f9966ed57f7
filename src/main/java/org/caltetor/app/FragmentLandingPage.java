/*
 * Shows a landing page for a category, series, venue or speaker. readArguments copies the fragment
 * arguments into a LandingPageViewModel and turns the page's own item into one of four search
 * facet filters. onActivityCreated fills the header and calls onRefresh when no adapter exists
 * yet. onRefresh fetches two API responses in parallel, stores them as one Pair in the view model,
 * and populateAdapter rebuilds the RecyclerView sections from that Pair. Follow state is read and
 * toggled through ApiCacheManager, and row clicks open search results or full preloaded lists,
 * passing those filters along.
 */
package org.caltetor.app;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zenrirex.util.CollectionUtils;
import com.zenrirex.util.ErrorLogger;
import com.zenrirex.util.IntentUtils;
import com.zenrirex.widget.MaterialButtonUnderline;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration;
import eu.davidea.flexibleadapter.items.IFlexible;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.caltetor.app.flex.FlexItemHeaderAccent;
import org.caltetor.app.flex.FlexItemLabeledText;
import org.caltetor.app.flex.FlexItemLandingPageActions;
import org.caltetor.app.flex.FlexItemShiur;
import org.caltetor.app.flex.FlexItemSimpleClickable;
import org.caltetor.app.flex.FlexItemViewMoreLink;
import org.caltetor.app.flex.PlaceholderItem;
import org.caltetor.app.model.Shiur;
import org.caltetor.app.web.ApiServiceHolder;
import org.caltetor.app.web.ErrorObserver;
import org.caltetor.app.web.cache.ApiCacheManager;
import org.caltetor.app.web.cache.CacheUnavailableException;
import org.caltetor.app.web.error.ApiError;
import org.caltetor.app.web.link.BrowseIndex;
import org.caltetor.app.web.link.SearchResponse;
import org.caltetor.app.web.link.ShiurCategory;

/**
 * Acts as the swipe-to-refresh listener and as the action listener of every shiur row, so those
 * rows call back here to open details or a document.
 */
public class FragmentLandingPage extends AppFragment implements SwipeRefreshLayout.OnRefreshListener, FlexItemShiur.ShiurActionListener {

    /**
     * These views are assigned by bindButterKnife in onViewCreated, so they are null before that
     * point; onActivityCreated, which uses them, runs after onViewCreated.
     */
    @BindView(R.id.constraint_layout)
    CoordinatorLayout constraintLayout;
    @BindView(R.id.app_bar_layout)
    AppBarLayout appBarLayout;
    @BindView(R.id.collapsing_toolbar_layout)
    CollapsingToolbarLayout collapsingToolbarLayout;
    @BindView(R.id.expandedToolbar)
    LinearLayout expandedToolbar;
    @BindView(R.id.ivAvatar)
    ImageView ivAvatar;
    @BindView(R.id.tvType)
    TextView tvType;
    @BindView(R.id.tvName)
    TextView tvName;
    /**
     * Always hidden in onActivityCreated; nothing in this class shows it again.
     */
    @BindView(R.id.btnNumShiurim)
    MaterialButtonUnderline btnNumShiurim;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    /**
     * Null until the first successful load builds it in populateAdapter; later refreshes swap its
     * data instead of replacing it, and setupRecyclerView reattaches it when the view is rebuilt.
     */
    private FlexibleAdapter<IFlexible> adapter;
    /**
     * At most one of these four is set, by readArguments, to the page's own item; the rest stay
     * null. All four are passed to search results and preloaded lists so the page's item stays
     * applied as a filter there.
     */
    private SearchResponse.FacetItem categoryFilter;
    private SearchResponse.FacetItem seriesFilter;
    private SearchResponse.FacetItem venueFilter;
    private SearchResponse.FacetItem speakerFilter;
    /**
     * Reassigned on every populateAdapter call for a supported type and left as it was otherwise;
     * toggleFollow checks it for null because pages that never showed the row have none.
     */
    private FlexItemLandingPageActions landingPageActions;
    private LandingPageViewModel viewModel;

    /**
     * Page state obtained through ViewModelProviders for this fragment, so it survives
     * configuration changes; the outer class reads and writes its private fields directly.
     */
    public static class LandingPageViewModel extends ViewModel {
        private String type, itemId, name, breadcrumb, avatarUrl;
        private boolean following;
        private Pair<ShiurCategory, BrowseIndex> landingData;
        /**
         * Each list section shows at most this many rows before a view-more link. For example, 7
         * recent shiurim give 5 rows plus a link, while exactly 5 give no link.
         */
        private int maxItemsPerSection = 5;
    }

    /**
     * Populate the main adapter from the view model
     */
    private void populateAdapter() {
        // If landing page details have been set....
        if (viewModel.landingData != null && viewModel.landingData.first != null && viewModel.landingData.second != null) {
            List<IFlexible> items = new ArrayList<>();
            ShiurCategory shiurCategory = viewModel.landingData.first;
            BrowseIndex browseIndex = viewModel.landingData.second;

            // The category image is used only when no avatar was passed in, and not when its URL
            // ends with "/". Storing it in avatarUrl stops it being loaded again on later
            // refreshes.
            if (TextUtils.isEmpty(viewModel.avatarUrl) && !TextUtils.isEmpty(shiurCategory.imageUrl) && !shiurCategory.imageUrl.endsWith("/")) {
                viewModel.avatarUrl = shiurCategory.imageUrl;
                ivAvatar.setVisibility(View.VISIBLE);
                GlideRequestManagers.withFragment(this).load(shiurCategory.imageUrl).into(ivAvatar);
            }

            // Only speaker, series and venue pages get the follow/share row. Because the list is
            // still empty here, this row is always at position 0, which the notifyItemChanged(0)
            // calls depend on.
            if (isSupportedType()) {
                items.add(landingPageActions = new FlexItemLandingPageActions("landingPage"));
                // The follow state arrives asynchronously. Errors are logged, and only
                // CacheUnavailableException shows a dialog.
                ApiCacheManager.getInstanceFrom(this).isFavorite(viewModel.type, viewModel.itemId)
                        .subscribe(new SingleObserver<Boolean>() {
                            public void onSubscribe(Disposable d) {
                                addDisposable(d);
                            }

                            public void onError(Throwable throwable) {
                                ErrorLogger.log("FragmentLandingPage", throwable);
                                if (throwable instanceof CacheUnavailableException)
                                    ((CacheUnavailableException) throwable).showDialog(getContext());
                            }

                            // Stores the answer so toggleFollow flips from the real state. The
                            // adapter is checked because it is created only at the end of the
                            // first populateAdapter call, and the answer can arrive before then.
                            public void onSuccess(Boolean following) {
                                viewModel.following = following;
                                landingPageActions.setFaved(following);
                                if (adapter != null)
                                    adapter.notifyItemChanged(0);
                            }
                        });
                landingPageActions.setFaveListener(item -> toggleFollow());
                landingPageActions.setShareListener(item ->
                        IntentUtils.share(getContext(), viewModel.name, ViewUtils.buildSearchUrl(viewModel.type, viewModel.itemId)));
            }

            // Create and Add the overview item
            if (!TextUtils.isEmpty(shiurCategory.description)) {
                // Gives titles such as "About this series"; the description is shown as HTML.
                String title = "About this " + viewModel.type;
                FlexItemLabeledText overview = new FlexItemLabeledText(title, shiurCategory.description);
                overview.setHtml(true);
                items.add(overview);
            }

            // Add the See All Shiurim
            FlexItemSimpleClickable seeAll = new FlexItemSimpleClickable("See all shiurim for this " + viewModel.type);
            // Passing nulls keeps the filters exactly as readArguments set them, so the search
            // covers everything for this page's item.
            seeAll.setClickListener(item -> openSearchResults(null, null));
            items.add(seeAll);

            // Add the recently added items
            if (CollectionUtils.size(shiurCategory.recentlyAddedShiurim) > 0) {
                items.add(new FlexItemHeaderAccent("Recently Added"));
                // Counts the rows added; once i reaches the limit, a link is added and the loop
                // stops, so the link appears only when more items remain.
                int i = 0;
                for (Shiur shiur : shiurCategory.recentlyAddedShiurim) {
                    if (i >= viewModel.maxItemsPerSection) {
                        FlexItemViewMoreLink viewMoreLink = new FlexItemViewMoreLink("seeAll");
                        viewMoreLink.setButtonText("See All");
                        // Unlike the top and featured sections, this link opens a filtered search
                        // rather than a preloaded list.
                        viewMoreLink.setClickListener(item -> openSearchResults(null, null));
                        items.add(viewMoreLink);
                        break;
                    }
                    FlexItemShiur flexItemShiur = new FlexItemShiur(shiur);
                    flexItemShiur.withActionListener(this);
                    items.add(flexItemShiur);
                    i++;
                }
            }

            // Add the top items
            if (CollectionUtils.size(shiurCategory.topShiurim) > 0) {
                items.add(new FlexItemHeaderAccent("Top Shiurim"));
                int i = 0;
                for (Shiur shiur : shiurCategory.topShiurim) {
                    if (i >= viewModel.maxItemsPerSection) {
                        FlexItemViewMoreLink viewMoreLink = new FlexItemViewMoreLink("moreShiur");
                        // Opens the complete topShiurim list under the same title, not just the
                        // rows shown here.
                        viewMoreLink.setClickListener(item ->
                                navigateForward(PreloadedShiursFragment.newInstance("Top Shiurim", shiurCategory.topShiurim)));
                        items.add(viewMoreLink);
                        break;
                    }
                    FlexItemShiur flexItemShiur = new FlexItemShiur(shiur);
                    flexItemShiur.withActionListener(this);
                    items.add(flexItemShiur);
                    i++;
                }
            }

            // Add the featured items
            if (viewModel.maxItemsPerSection > 0 && CollectionUtils.size(shiurCategory.featuredShiurim) > 0) {
                items.add(new FlexItemHeaderAccent("Featured Shiurim"));
                int i = 0;
                for (Shiur shiur : shiurCategory.featuredShiurim) {
                    if (i >= viewModel.maxItemsPerSection) {
                        FlexItemViewMoreLink viewMoreLink = new FlexItemViewMoreLink("moreShiur");
                        viewMoreLink.setClickListener(item ->
                                navigateForward(PreloadedShiursFragment.newInstance("Featured Shiurim", shiurCategory.featuredShiurim)));
                        items.add(viewMoreLink);
                        break;
                    }
                    FlexItemShiur flexItemShiur = new FlexItemShiur(shiur);
                    flexItemShiur.withActionListener(this);
                    items.add(flexItemShiur);
                    i++;
                }
            }

            // Add popular categories
            if (CollectionUtils.size(browseIndex.popularCategories) > 0) {
                items.add(new FlexItemHeaderAccent("Popular Categories"));
                int i = 0;
                for (BrowseIndex.BrowseItem browseItem : browseIndex.popularCategories) {
                    if (i >= viewModel.maxItemsPerSection) {
                        // The view-more link opens the full categories list, not the popular one,
                        // so it is added only when that list is non-empty. Otherwise the section
                        // just stops at the limit with no link.
                        if (CollectionUtils.size(browseIndex.categories) > 0) {
                            FlexItemViewMoreLink viewMoreLink = new FlexItemViewMoreLink("moreCats");
                            viewMoreLink.setClickListener(item ->
                                    navigateForward(PreloadedDetailsItemFragment.newInstance("category", "Categories", browseIndex.categories, true, speakerFilter, categoryFilter, venueFilter, seriesFilter)));
                            items.add(viewMoreLink);
                        }
                        break;
                    }
                    FlexItemSimpleClickable item = new FlexItemSimpleClickable(browseItem.name);
                    // Opens a search with this category replacing the page's category filter,
                    // while the other three filters stay as they are.
                    item.setClickListener(v -> openSearchResults("category", browseItem));
                    items.add(item);
                    i++;
                }
            }

            // Add series
            if (CollectionUtils.size(browseIndex.series) > 0) {
                items.add(new FlexItemHeaderAccent("Series"));
                int i = 0;
                for (BrowseIndex.BrowseItem browseItem : browseIndex.series) {
                    if (i >= viewModel.maxItemsPerSection) {
                        FlexItemViewMoreLink viewMoreLink = new FlexItemViewMoreLink("moreSeries");
                        viewMoreLink.setClickListener(item ->
                                navigateForward(PreloadedDetailsItemFragment.newInstance("series", "Series", browseIndex.series, true, speakerFilter, categoryFilter, venueFilter, seriesFilter)));
                        items.add(viewMoreLink);
                        break;
                    }
                    FlexItemSimpleClickable item = new FlexItemSimpleClickable(browseItem.name);
                    item.setClickListener(v -> openSearchResults("series", browseItem));
                    items.add(item);
                    i++;
                }
            }

            // Add venues
            if (CollectionUtils.size(browseIndex.venues) > 0) {
                items.add(new FlexItemHeaderAccent("Venues"));
                int i = 0;
                for (BrowseIndex.BrowseItem browseItem : browseIndex.venues) {
                    if (i >= viewModel.maxItemsPerSection) {
                        FlexItemViewMoreLink viewMoreLink = new FlexItemViewMoreLink("moreVenues");
                        viewMoreLink.setClickListener(item ->
                                navigateForward(PreloadedDetailsItemFragment.newInstance("venue", "Venues", browseIndex.venues, true, speakerFilter, categoryFilter, venueFilter, seriesFilter)));
                        items.add(viewMoreLink);
                        break;
                    }
                    FlexItemSimpleClickable item = new FlexItemSimpleClickable(browseItem.name);
                    item.setClickListener(v -> openSearchResults("venue", browseItem));
                    items.add(item);
                    i++;
                }
            }

            // Add Teachers
            if (CollectionUtils.size(browseIndex.teachers) > 0) {
                items.add(new FlexItemHeaderAccent("Teachers"));
                int i = 0;
                for (BrowseIndex.BrowseItem browseItem : browseIndex.teachers) {
                    if (i >= viewModel.maxItemsPerSection) {
                        FlexItemViewMoreLink viewMoreLink = new FlexItemViewMoreLink("moreTeachers");
                        viewMoreLink.setClickListener(item ->
                                navigateForward(PreloadedDetailsItemFragment.newInstance("speaker", "Teachers", browseIndex.teachers, true, speakerFilter, categoryFilter, venueFilter, seriesFilter)));
                        items.add(viewMoreLink);
                        break;
                    }
                    FlexItemSimpleClickable item = new FlexItemSimpleClickable(browseItem.name);
                    item.setClickListener(v -> openSearchResults("speaker", browseItem));
                    items.add(item);
                    i++;
                }
            }

            // Add a placeholder item.
            items.add(new PlaceholderItem());

            // The first load creates the adapter and attaches it; later refreshes replace its
            // items with the newly built list.
            if (adapter == null) {
                adapter = new FlexibleAdapter<>(items, null, true);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.updateDataSet(items);
            }
        }
    }

    /**
     * Starts from the four page filters and, when both arguments are given, replaces the one
     * matching type with a facet built from browseItem. For example, on a speaker page, tapping
     * series "X" searches with the page's speaker and series X. An unrecognised type changes
     * nothing, and the query text is always empty.
     */
    private void openSearchResults(@Nullable final String type, @Nullable final BrowseIndex.BrowseItem browseItem) {
        SearchResponse.FacetItem speaker = speakerFilter;
        SearchResponse.FacetItem category = categoryFilter;
        SearchResponse.FacetItem venue = venueFilter;
        SearchResponse.FacetItem series = seriesFilter;
        if (type != null && browseItem != null) {
            SearchResponse.FacetItem item = new SearchResponse.FacetItem();
            item.label = browseItem.name;
            item.id = browseItem.id;
            switch (type) {
                case "category":
                    category = item;
                    break;
                case "series":
                    series = item;
                    break;
                case "speaker":
                    speaker = item;
                    break;
                case "venue":
                    venue = item;
                    break;
            }
        }
        navigateForward(FragmentSearchResults.newInstance("", speaker, category, venue, series, null));
    }

    public static FragmentLandingPage newInstance(String type, String itemId, String name, String avatarUrl) {
        // Same as newInstanceWithAvatar with no breadcrumb, so the header shows just the type.
        return newInstanceWithAvatar(type, itemId, name, null, avatarUrl);
    }

    /**
     * The argument keys written here must match those read back in readArguments.
     */
    public static FragmentLandingPage newInstanceWithAvatar(String type, String itemId, String name, String breadcrumb, String avatarUrl) {
        ArgsBuilder args = new FragmentLandingPage().argsBuilder();
        args.putString("type", type);
        args.putString("id", itemId);
        args.putString("name", name);
        args.putString("breadcrumb", breadcrumb);
        args.putString("avatar", avatarUrl);
        return args.build();
    }

    /**
     * Dividers are drawn only for the listed row layouts, and under the last item too.
     */
    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        FlexibleItemDecoration dividerItemDecoration = new FlexibleItemDecoration(recyclerView.getContext());
        dividerItemDecoration
                .withDivider(R.drawable.divider,
                        R.layout.item_shiur,
                        R.layout.item_series,
                        R.layout.item_header_accent,
                        R.layout.row_browse_item,
                        R.layout.item_view_more_link,
                        R.layout.item_landing_page_actions,
                        R.layout.item_labeled_text
                );
        dividerItemDecoration.withDrawDividerOnLastItem(true);
        recyclerView.addItemDecoration(dividerItemDecoration);
        // An adapter kept from before the view was recreated is reattached here, so the list shows
        // without a new fetch.
        if (adapter != null)
            recyclerView.setAdapter(adapter);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Returns true only for "speaker", "series" and "venue"; a "category" page returns false and
     * gets no follow or share actions.
     */
    private boolean isSupportedType() {
        return "speaker".equals(viewModel.type) || "series".equals(viewModel.type) || "venue".equals(viewModel.type);
    }

    /**
     * Save or delete a speaker / series / venue as a favorite
     */
    private void toggleFollow() {
        // Kept final so the callbacks roll back to the state before this tap, even if the user
        // taps again before the call finishes.
        final boolean wasFollowing = viewModel.following;

        // Update UI before network call.
        viewModel.following = !wasFollowing;
        // Updates the row at once, before the call finishes. Pages without an actions row still
        // flip the stored state.
        if (landingPageActions != null && adapter != null) {
            landingPageActions.setFaved(viewModel.following);
            adapter.notifyItemChanged(0);
        }

        // setFavorite receives the previous state, wasFollowing, not the new one.
        ApiCacheManager.getInstanceFrom(this).setFavorite(getContext(), viewModel.type, viewModel.itemId, wasFollowing)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onApiError(ApiError error) {
                        // Shows the error, then restores the state before the tap in both the view
                        // model and the row.
                        error.showDialogForFragment(FragmentLandingPage.this);
                        viewModel.following = wasFollowing;
                        if (landingPageActions != null && adapter != null) {
                            landingPageActions.setFaved(wasFollowing);
                            adapter.notifyItemChanged(0);
                        }
                    }

                    @Override
                    public void onSuccess(Boolean success) {
                        // An unsuccessful response is handled like an error: the change is rolled back
                        if (!success) {
                            // A false result is routed through onApiError with a plain ApiError,
                            // so it shows a dialog and rolls back just like a failed call.
                            onApiError(new ApiError());
                        }
                    }
                });
    }

    @Override
    protected void readArguments(@NonNull Bundle args) {
        super.readArguments(args);
        if (viewModel == null) {
            viewModel = ViewModelProviders.of(this).get(LandingPageViewModel.class);
        }
        // Type, id and breadcrumb are always taken from the arguments. Name and avatar are taken
        // only when unset, so an avatar found by populateAdapter is kept.
        viewModel.type = args.getString("type");
        viewModel.itemId = args.getString("id");
        viewModel.breadcrumb = args.getString("breadcrumb");
        if (viewModel.name == null)
            viewModel.name = args.getString("name");
        if (viewModel.avatarUrl == null)
            viewModel.avatarUrl = args.getString("avatar");
        SearchResponse.FacetItem item = new SearchResponse.FacetItem();
        item.label = viewModel.name;
        item.id = viewModel.itemId;
        // Type must not be null, because a switch on a null String throws NullPointerException.
        // Any other unknown type leaves every filter null.
        switch (viewModel.type) {
            case "category":
                categoryFilter = item;
                break;
            case "series":
                seriesFilter = item;
                break;
            case "speaker":
                speakerFilter = item;
                break;
            case "venue":
                venueFilter = item;
                break;
        }
    }

    @Override
    public void onShiurUnavailable(Shiur shiur) {
        // Shiur rows report unavailable items here, and they are opened through
        // ViewUtils.openDocument instead of the details page.
        ViewUtils.openDocument(getContext(), this, shiur);
    }

    @Override
    public void onShiurOpened(Shiur shiur) {
        navigateForward(FragmentShiurDetails.newInstance(shiur.id, shiur.title, shiur.getDurationText(), shiur.date));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewModel = ViewModelProviders.of(this).get(LandingPageViewModel.class);

        if (viewModel.breadcrumb != null) {
            // For example, type "series" with breadcrumb "Gemara" shows "series: Gemara".
            tvType.setText(String.format("%s: %s", viewModel.type, viewModel.breadcrumb));
        } else {
            tvType.setText(viewModel.type);
        }

        setScreenInfo(true, "Landing Page: " + viewModel.type);
        tvName.setText(viewModel.name);
        toolbar.setTitle(viewModel.name);

        // With no avatar yet the image is hidden; populateAdapter can show it later from the
        // category image.
        if (TextUtils.isEmpty(viewModel.avatarUrl)) {
            ivAvatar.setVisibility(View.GONE);
        } else {
            GlideRequestManagers.withFragment(this).load(viewModel.avatarUrl).into(ivAvatar);
        }

        btnNumShiurim.setVisibility(View.GONE);

        toolbar.setNavigationOnClickListener(v -> handleBackPress());

        // Adjust the navigation icon color
        Drawable navigationIcon = toolbar.getNavigationIcon();
        if (navigationIcon != null && navigationIcon.getConstantState() != null) {
            // Tints a mutated copy made from the icon's constant state, so changing the tint does
            // not affect other drawables that share that state.
            Drawable tintedIcon = DrawableCompat.wrap(navigationIcon.getConstantState().newDrawable()).mutate();
            toolbar.setNavigationIcon(tintedIcon);
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                // -1 means the color has not been looked up yet; it is read once, on the first
                // offset callback.
                private int tintColor = -1;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    if (tintColor == -1) {
                        tintColor = ContextCompat.getColor(appBarLayout.getContext(), R.color.icons);
                    }
                    // The offset is 0 when the bar is fully expanded and grows more negative as it
                    // collapses. At -150 the icon is white; at -40 it uses the icons color.
                    if (verticalOffset <= -100) {
                        DrawableCompat.setTint(tintedIcon, Color.WHITE);
                    } else {
                        DrawableCompat.setTint(tintedIcon, tintColor);
                    }
                }
            });
        }

        setupRecyclerView();
        swipeRefreshLayout.setOnRefreshListener(this);

        // Loads only when no adapter is held. A rebuilt view that still holds its adapter does not
        // fetch again, but a new fragment instance does, even if the view model already has
        // landingData.
        if (adapter == null) {
            onRefresh();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.page_landing, container, false);
    }

    @Override
    public void onRefresh() {
        // Both requests must succeed: zip emits one Pair, with ShiurCategory first and BrowseIndex
        // second, and if either request fails the whole load goes to onApiError.
        Single.zip(ApiServiceHolder.getApiFor(this).getLandingPage(viewModel.type, viewModel.itemId),
                ApiServiceHolder.getApiFor(this).getLandingPageDetails(viewModel.type, viewModel.itemId),
                Pair::new)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<Pair<ShiurCategory, BrowseIndex>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                        // When the swipe gesture started the load, its own spinner is showing, so
                        // the separate loading indicator is not turned on as well.
                        if (!swipeRefreshLayout.isRefreshing())
                            setLoading(true);
                    }

                    @Override
                    public void onApiError(ApiError error) {
                        swipeRefreshLayout.setRefreshing(false);
                        setLoading(false);
                        error.showDialogForFragment(FragmentLandingPage.this);
                    }

                    @Override
                    public void onSuccess(Pair<ShiurCategory, BrowseIndex> pair) {
                        // Both the swipe spinner and the loading indicator are cleared before the
                        // list is rebuilt.
                        swipeRefreshLayout.setRefreshing(false);
                        setLoading(false);
                        viewModel.landingData = pair;
                        populateAdapter();
                    }
                });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds the view fields here, before onActivityCreated uses them.
        bindButterKnife(view);
    }

    @Override
    public @NonNull
    String getFragmentName() {
        // Fixed identifier for this screen, returned regardless of the page type.
        return "FragmentLandingPage";
    }
}
