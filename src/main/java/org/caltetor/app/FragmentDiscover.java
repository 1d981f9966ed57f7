/*
 * Builds the Discover screen. onRefresh zips five cache-manager requests (homepage, daily
 * learning, and the teacher, series and venue lists filtered to favorites) into one
 * HomepageDetails, stores it in the activity-scoped MainViewState, and toggles the fragment's own
 * loading LiveData around the request. updateRefreshing observes that flag, and when it turns
 * false it calls buildItems, which turns the stored details into a flat list of FlexibleAdapter
 * rows with at most five rows per list section. Row click listeners and the shiur and slideshow
 * callbacks lead to the open* methods, and each of these pushes a new screen through
 * navigateForward. Because the details live in the activity's view model, this fragment only
 * starts a fetch in onActivityCreated when none are stored yet.
 */
package org.caltetor.app;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.zenrirex.util.BooleanUtils;
import com.zenrirex.util.CollectionUtils;
import com.zenrirex.util.ErrorLogger;
import com.zenrirex.util.IntentUtils;
import com.zenrirex.util.ObjectUtils;
import com.zenrirex.util.OptionalValue;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration;
import eu.davidea.flexibleadapter.items.IFlexible;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.caltetor.app.flex.EmptyStateController;
import org.caltetor.app.flex.FlexItemHeaderAccent;
import org.caltetor.app.flex.FlexItemHomePager;
import org.caltetor.app.flex.FlexItemSeries;
import org.caltetor.app.flex.FlexItemShiur;
import org.caltetor.app.flex.FlexItemSimpleClickable;
import org.caltetor.app.flex.FlexItemViewMoreLink;
import org.caltetor.app.model.Category;
import org.caltetor.app.model.DafYomiInfo;
import org.caltetor.app.model.NavCategory;
import org.caltetor.app.model.NavSection;
import org.caltetor.app.model.Series;
import org.caltetor.app.model.Shiur;
import org.caltetor.app.model.Teacher;
import org.caltetor.app.web.ApiServiceHolder;
import org.caltetor.app.web.ErrorObserver;
import org.caltetor.app.web.cache.ApiCacheManager;
import org.caltetor.app.web.cache.CachedResponse;
import org.caltetor.app.web.cache.RequestOptions;
import org.caltetor.app.web.error.ApiError;
import org.caltetor.app.web.link.DailyLearning;
import org.caltetor.app.web.link.HomePage;
import org.caltetor.app.web.link.SearchResponse;

/**
 * Registers itself as the swipe refresh listener, as the action listener of each featured shiur
 * row, and as the link listener of the slideshow pager row.
 */
public class FragmentDiscover extends AppFragment
    implements SwipeRefreshLayout.OnRefreshListener, FlexItemShiur.ShiurActionListener, FlexItemHomePager.OnSlideUrlListener {
  /**
   * These three fields are filled in by FragmentDiscover_ViewBinding when the view is bound in
   * onViewCreated, and are set back to null when it unbinds.
   */
  @BindView(R.id.coordinator_layout) CoordinatorLayout coordinatorLayout;
  @BindView(R.id.recyclerview) RecyclerView recyclerView;
  @BindView(R.id.swiperefresh) SwipeRefreshLayout swipeRefreshLayout;
  /**
   * Fragment-scoped view model that holds only the loading flag; changes to that flag drive
   * updateRefreshing.
   */
  private DiscoverViewModel viewModel;
  /**
   * Activity-scoped state whose discoverLiveData holds the last fetched HomepageDetails;
   * buildItems and the openFavorite, openFeatured and openRecommended methods read it.
   */
  private ActivityMain.MainViewState mainViewModel;
  /**
   * Created in onActivityCreated and passed to the pager row; onDestroy removes everything still
   * queued on it.
   */
  private Handler handler;
  /**
   * Null until the first buildItems; later builds swap its data set instead of creating a new
   * adapter.
   */
  private FlexibleAdapter<IFlexible> adapter;
  private EmptyStateController emptyStateController;

  /**
   * Opens the whole favorite series list, not just the five rows shown inline; it does nothing
   * while no details are stored.
   */
  private void openFavoriteSeries() {
    if (mainViewModel != null && mainViewModel.discoverLiveData.getValue() != null) {
      navigateForward(
          PreloadedSeriesFromBrowseFragment.newInstance(
              "Favorite Series", mainViewModel.discoverLiveData.getValue().series));
    }
  }

  /**
   * Same guard as openFavoriteSeries; passes the full favorite teacher list.
   */
  private void openFavoriteTeachers() {
    if (mainViewModel != null && mainViewModel.discoverLiveData.getValue() != null) {
      navigateForward(
          PreloadedTeachersFromBrowseFragment.newInstance(
              "Favorite Teachers", mainViewModel.discoverLiveData.getValue().teachers));
    }
  }

  private void openFavoriteVenues() {
    if (mainViewModel != null && mainViewModel.discoverLiveData.getValue() != null) {
      navigateForward(
          PreloadedVenuesFragment.newInstance(
              "Favorite Venues", mainViewModel.discoverLiveData.getValue().venues));
    }
  }

  /**
   * Uses the stored homepage's editorsPicks, the same list whose first five entries buildItems
   * shows inline.
   */
  private void openFeaturedShiurim() {
    if (mainViewModel != null && mainViewModel.discoverLiveData.getValue() != null) {
      openShiurList("Featured Shiurim", mainViewModel.discoverLiveData.getValue().home.data.editorsPicks);
    }
  }

  private void openRecommendedSeries() {
    if (mainViewModel != null && mainViewModel.discoverLiveData.getValue() != null) {
      navigateForward(
          PreloadedSeriesFragment.newInstance("Recommended Series", mainViewModel.discoverLiveData.getValue().home.data.featuredSeries));
    }
  }

  /**
   * Requests side "a" and side "b" of the daf and zips them into a pair. A failing "b" request is
   * mapped to an empty OptionalValue, so it alone does not fail the zip. A failure of "a" goes to
   * onApiError.
   */
  private void openDaf(final DailyLearning.DafInfo daf) {
    ApiServiceHolder.getApiFor(this).getDaf(daf.masechta, daf.dafNumber, "a")
        .zipWith(
            ApiServiceHolder.getApiFor(this).getDaf(daf.masechta, daf.dafNumber, "b").map(OptionalValue::of).onErrorReturn(e -> OptionalValue.empty()),
            Pair::new)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new ErrorObserver<Pair<DafYomiInfo, OptionalValue<DafYomiInfo>>>() {
          @Override
          public void onSubscribe(Disposable d) {
            // Shows the activity's loading indicator while both requests run; both outcomes below
            // clear it again.
            getNavActivity().setLoading(true);
            withDisposable(d);
          }

          @Override
          public void onApiError(ApiError error) {
            getNavActivity().setLoading(false);
            error.showDialogForFragment(FragmentDiscover.this);
          }

          @Override
          public void onSuccess(Pair<DafYomiInfo, OptionalValue<DafYomiInfo>> item) {
            getNavActivity().setLoading(false);
            navigateForward(
                FragmentViewDaf.newInstance(
                    daf.name, item.first, item.second.get(), daf.masechta, daf.dafNumber));
          }
        });
  }

  /**
   * Observer of viewModel.loading. On true it shows the fragment's loading state, unless the swipe
   * spinner is already turning, so a pull-to-refresh gets only one indicator. On false or null it
   * ends both indicators, rebuilds the rows and refreshes the empty state.
   */
  private void updateRefreshing(@Nullable Boolean isLoading) {
    if (BooleanUtils.isTrue(isLoading)) {
      if (!swipeRefreshLayout.isRefreshing()) {
        setLoading(true);
      }
    } else {
      setLoading(false);
      swipeRefreshLayout.setRefreshing(false);
      // Runs after every load, whether it succeeded or failed. After a failure, buildItems redraws
      // from the details stored earlier, or returns early if there are none.
      buildItems();
      emptyStateController.refresh();
    }
  }

  /**
   * Used for the parsha, mishna and nach rows; each opens a category landing page with no image
   * url.
   */
  private void openCategoryLanding(DailyLearning.SubcategoryInfo subcategoryInfo) {
    navigateForward(FragmentLandingPage.newInstance("category", subcategoryInfo.subcategoryId, subcategoryInfo.name, null));
  }

  private void openSeriesLanding(Series item) {
    navigateForward(FragmentLandingPage.newInstance("series", item.seriesId, item.getName(), item.getImageUrl()));
  }

  /**
   * When search is true, this opens search results filtered by the series; when false, it opens
   * the series landing page. buildItems always passes true.
   */
  private void openSeriesOrSearch(NavCategory item, boolean search) {
    if (search) {
      navigateForward(FragmentSearchResults.newInstance(null, null, null, null, item.toFilter(), null));
    } else {
      navigateForward(FragmentLandingPage.newInstance("series", item.id, item.getName(), null));
    }
  }

  /**
   * Same split as openSeriesOrSearch. The teacher's filter goes in the speaker slot of the search
   * arguments, and the full name is used as the landing title.
   */
  private void openTeacherOrSearch(Teacher item, boolean search) {
    if (search) {
      navigateForward(FragmentSearchResults.newInstance(null, item.toFilter(), null, null, null, null));
    } else {
      navigateForward(FragmentLandingPage.newInstance("speaker", item.id, item.getFullName(), null));
    }
  }

  private void openVenueOrSearch(NavSection item, boolean search) {
    if (search) {
      navigateForward(FragmentSearchResults.newInstance(null, null, null, item.toFilter(), null, null));
    } else {
      navigateForward(FragmentLandingPage.newInstance("venue", item.id, item.getName(), null));
    }
  }

  /**
   * Turns a slideshow search link into a FragmentSearchResults call. Parameter s becomes the text
   * query. The teacher, venue and series ids become facets only if the cache already holds that
   * item; a missing item leaves its facet null. Each lookup uses blockingGet, so it waits on the
   * calling thread for the cache result.
   */
  private void handleSearchUrl(String url) {
    final Uri uri = Uri.parse(url);
    String query = uri.getQueryParameter("s");
    String speakerId = uri.getQueryParameter("teacher");
    String venueId = uri.getQueryParameter("venue");
    String seriesId = uri.getQueryParameter("series");
    String subcategoryIds = uri.getQueryParameter("category");

    SearchResponse.FacetItem speakerFacet = null;
    SearchResponse.FacetItem venueFacet = null;
    SearchResponse.FacetItem seriesFacet = null;
    SearchResponse.FacetItem subcategoryFacet = null;

    if (speakerId != null) {
      OptionalValue<Teacher> t = ApiCacheManager.getInstanceFrom(this).getCachedSpeaker(speakerId).blockingGet();
      if (t.isPresent()) {
        speakerFacet = new SearchResponse.FacetItem(t.get().getFullName(), null, t.get().id, null);
      }
    }

    if (venueId != null) {
      OptionalValue<NavSection> n = ApiCacheManager.getInstanceFrom(this).getCachedVenue(venueId).blockingGet();
      if (n.isPresent()) {
        venueFacet = new SearchResponse.FacetItem(n.get().getName(), null, n.get().id, null);
      }
    }
    if (seriesId != null) {
      OptionalValue<NavCategory> n = ApiCacheManager.getInstanceFrom(this).getCachedSeries(seriesId).blockingGet();
      if (n.isPresent()) {
        seriesFacet = new SearchResponse.FacetItem(n.get().getName(), null, n.get().id, null);
      }
    }

    // category may list several comma-separated ids. Entries equal to "0" are dropped and only the
    // first remaining id is looked up: for example, category=0,12,15 filters to [12, 15] and looks
    // up only 12.
    if (subcategoryIds != null) {
      ArrayList<String> list =
          CollectionUtils.filter(new ArrayList<>(Arrays.asList(subcategoryIds.split(","))), input -> !ObjectUtils.equal(input, "0"));
      if (CollectionUtils.size(list) > 0) {
        ArrayList<String> ids = new ArrayList<>();
        ids.add(list.get(0));
        ArrayList<Category.SubCategory> categories = ApiCacheManager.getInstanceFrom(this).getCachedSubCategories(ids).blockingGet();
        if (CollectionUtils.size(categories) > 0) {
          subcategoryFacet = new SearchResponse.FacetItem(categories.get(0).name, null, categories.get(0).id, null);
        }
      }
    }
    // Arguments go in the order query, speaker, subcategory, venue, series, which matches the
    // slots used by the other newInstance calls in this class.
    navigateForward(FragmentSearchResults.newInstance(query, speakerFacet, subcategoryFacet, venueFacet, seriesFacet, null));
  }

  /**
   * Holds the result of one refresh. The constructor's parameter order matches the sources given
   * to Single.zip in onRefresh, so HomepageDetails::new serves as the zipper; the three lists
   * already hold only favorites.
   */
  static class HomepageDetails {
    final CachedResponse<HomePage> home;
    final CachedResponse<DailyLearning> info;
    final ArrayList<Teacher> teachers;
    final ArrayList<NavCategory> series;
    final ArrayList<NavSection> venues;

    HomepageDetails(
        CachedResponse<HomePage> home,
        CachedResponse<DailyLearning> info,
        ArrayList<Teacher> teachers,
        ArrayList<NavCategory> series,
        ArrayList<NavSection> venues) {
      this.home = home;
      this.info = info;
      this.teachers = teachers;
      this.series = series;
      this.venues = venues;
    }
  }

  /**
   * Set to true when a refresh subscribes and to false when it finishes either way.
   */
  public static class DiscoverViewModel extends ViewModel {
    MutableLiveData<Boolean> loading = new MutableLiveData<>();
  }

  /**
   * adapter is non-null here only when this fragment instance has already built rows. In that case
   * the existing adapter is attached to the newly inflated RecyclerView.
   */
  private void setupRecyclerView() {
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    recyclerView.setHasFixedSize(true);
    FlexibleItemDecoration decoration = new FlexibleItemDecoration(recyclerView.getContext());
    // divider drawable, followed by the item layouts it is drawn for
    decoration.withDivider(R.drawable.divider, R.layout.item_shiur, R.layout.item_series, R.layout.item_header_accent, R.layout.row_browse_item, R.layout.item_view_more_link);
    // Also draws the divider below the last row in the list.
    decoration.withDrawDividerOnLastItem(true);
    recyclerView.addItemDecoration(decoration);
    if (adapter != null) {
      recyclerView.setAdapter(adapter);
    }
  }

  /**
   * Needs mainViewModel to be set, and returns without changing anything when no details are
   * stored. Row order: pager, favorite teachers, series and venues (each only when non-empty),
   * featured shiurim, recommended series, recently uploaded and viewed links, today's learning,
   * explore.
   */
  private void buildItems() {
    HomepageDetails data = mainViewModel.discoverLiveData.getValue();
    if (data == null) {
      return;
    }
    final ArrayList<IFlexible> items = new ArrayList<>();
    final HomePage home = data.home.data;
    final DailyLearning info = data.info.data;

    // The pager is always the first row; it receives the fragment's handler and this fragment as
    // its slide link listener.
    items.add(new FlexItemHomePager(home.slideshow, handler, this));

    // Favorite Teachers
    if (CollectionUtils.size(data.teachers) > 0) {
      items.add(new FlexItemHeaderAccent("Favorite Teachers"));
      // c counts the rows added. When the sixth element is reached, a view-more link is added
      // instead and the loop ends. A list of exactly five gets no link; a list of six or more
      // shows five rows plus the link.
      int c = 0;
      for (final Teacher teacher : data.teachers) {
        if (c >= 5) {
          FlexItemViewMoreLink link = new FlexItemViewMoreLink("moreFavTeachers");
          link.setClickListener(v -> openFavoriteTeachers());
          items.add(link);
          break;
        }
        c++;
        FlexItemSimpleClickable t = new FlexItemSimpleClickable(teacher.getFullName() + " (" + teacher.shiurCount + ")");
        // A tap on a favorite teacher opens filtered search results, not the teacher's landing
        // page.
        t.setClickListener(v -> openTeacherOrSearch(teacher, true));
        items.add(t);
      }
    }

    // Favorite Series
    if (CollectionUtils.size(data.series) > 0) {
      items.add(new FlexItemHeaderAccent("Favorite Series"));
      int c = 0;
      for (NavCategory item : data.series) {
        if (c >= 5) {
          FlexItemViewMoreLink link = new FlexItemViewMoreLink("moreFavSeries");
          link.setClickListener(v -> openFavoriteSeries());
          items.add(link);
          break;
        }
        c++;
        FlexItemSimpleClickable t = new FlexItemSimpleClickable(item.getName() + " (" + item.shiurCount + ")");
        // As with teachers, a favorite series row opens a filtered search.
        t.setClickListener(v -> openSeriesOrSearch(item, true));
        items.add(t);
      }
    }

    // Favorite Venues
    if (CollectionUtils.size(data.venues) > 0) {
      items.add(new FlexItemHeaderAccent("Favorite Venues"));
      int c = 0;
      for (NavSection item : data.venues) {
        if (c >= 5) {
          FlexItemViewMoreLink link = new FlexItemViewMoreLink("moreFavVenues");
          link.setClickListener(v -> openFavoriteVenues());
          items.add(link);
          break;
        }
        c++;
        FlexItemSimpleClickable t = new FlexItemSimpleClickable(item.getName() + " (" + item.shiurCount + ")");
        // Favorite venue rows also open a filtered search through the venue slot.
        t.setClickListener(v -> openVenueOrSearch(item, true));
        items.add(t);
      }
    }

    // Featured Shiurim
    items.add(new FlexItemHeaderAccent("Featured Shiurim"));
    int c = 0;
    for (final Shiur shiur : home.editorsPicks) {
      if (c >= 5) {
        FlexItemViewMoreLink link = new FlexItemViewMoreLink("moreFeatured");
        link.setClickListener(v -> openFeaturedShiurim());
        items.add(link);
        break;
      }
      c++;
      final FlexItemShiur item = new FlexItemShiur(shiur);
      // Each shiur row reports open and unavailable actions back to onShiurOpened and
      // onShiurUnavailable.
      item.withActionListener(this);
      items.add(item);
    }

    // Recommended Series
    items.add(new FlexItemHeaderAccent("Recommended Series"));
    // c is reused from the featured loop, so it has to be reset before counting recommended
    // series.
    c = 0;
    for (final Series series : home.featuredSeries) {
      if (c >= 5) {
        FlexItemViewMoreLink link = new FlexItemViewMoreLink("moreSeries");
        link.setClickListener(v -> openRecommendedSeries());
        items.add(link);
        break;
      }
      c++;
      final FlexItemSeries item = new FlexItemSeries(series);
      // Recommended series open their landing page directly instead of a search.
      item.withClickListener(v -> openSeriesLanding(series));
      items.add(item);
    }

    // These two rows open the whole list on its own screen and do not list shiurim inline.
    if (CollectionUtils.size(home.recentlyUploaded) > 0) {
      FlexItemSimpleClickable t = new FlexItemSimpleClickable("Recently Uploaded");
      t.setClickListener(v -> openShiurList("Recently Uploaded", home.recentlyUploaded));
      items.add(t);
    }

    if (CollectionUtils.size(home.recentlyViewed) > 0) {
      FlexItemSimpleClickable t = new FlexItemSimpleClickable("Recently Viewed");
      t.setClickListener(v -> openShiurList("Recently Viewed", home.recentlyViewed));
      items.add(t);
    }

    // Today's Learning
    items.add(new FlexItemHeaderAccent("Today", new SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(new Date())));
    // Each daily entry is shown only when it is present with a non-empty name. The daf row opens
    // the two-sided daf view; the other rows open a category landing page.
    if (info.parsha != null && !TextUtils.isEmpty(info.parsha.name)) {
      FlexItemSimpleClickable t = new FlexItemSimpleClickable(info.parsha.name);
      t.setClickListener(v -> openCategoryLanding(info.parsha));
      items.add(t);
    }
    if (info.daf != null && !TextUtils.isEmpty(info.daf.name)) {
      FlexItemSimpleClickable t = new FlexItemSimpleClickable(info.daf.name);
      t.setClickListener(v -> openDaf(info.daf));
      items.add(t);
    }
    if (info.mishna != null && !TextUtils.isEmpty(info.mishna.name)) {
      FlexItemSimpleClickable t = new FlexItemSimpleClickable(info.mishna.name);
      t.setClickListener(v -> openCategoryLanding(info.mishna));
      items.add(t);
    }
    if (info.nach != null && !TextUtils.isEmpty(info.nach.name)) {
      FlexItemSimpleClickable t = new FlexItemSimpleClickable(info.nach.name);
      t.setClickListener(v -> openCategoryLanding(info.nach));
      items.add(t);
    }
    // Saves the total formatted with US grouping (12345 becomes 12,345) and the sponsored audio
    // url to preferences; the Explore header below reads the count back from that preference.
    getApp().getPrefs().totalShiurPref.set(NumberFormat.getNumberInstance(Locale.US).format(info.totalShiur));
    getApp().getPrefs().sponsoredAudioUrlPref.set(info.sponsoredAudioMessageUrl);

    // Explore
    items.add(new FlexItemHeaderAccent("Explore", getApp().getPrefs().totalShiurPref.get() + " SHIURIM AND COUNTING!"));
    FlexItemSimpleClickable etf = new FlexItemSimpleClickable(getString(R.string.explore_featured));
    etf.setClickListener(v -> openExploreItem(R.string.explore_featured));
    items.add(etf);
    FlexItemSimpleClickable etfj = new FlexItemSimpleClickable(getString(R.string.explore_teachers_for_jewesses));
    etfj.setClickListener(v -> openExploreItem(R.string.explore_teachers_for_jewesses));
    items.add(etfj);
    FlexItemSimpleClickable em = new FlexItemSimpleClickable(getString(R.string.explore_mysaadia));
    em.setClickListener(v -> openExploreItem(R.string.explore_mysaadia));
    items.add(em);
    FlexItemSimpleClickable ecv = new FlexItemSimpleClickable(getString(R.string.explore_learn_at_communities));
    ecv.setClickListener(v -> openExploreItem(R.string.explore_learn_at_communities));
    items.add(ecv);

    // The sponsored message is published to the activity's subject only when it is non-empty.
    if (!TextUtils.isEmpty(info.sponsoredMessage)) {
      ActivityMain.sponsoredMessageSubject.onNext(info.sponsoredMessage);
    }

    // The first build creates the adapter and attaches it; later builds hand the new list to
    // updateDataSet.
    if (adapter == null) {
      adapter = new FlexibleAdapter<>(items, null, true);
      recyclerView.setAdapter(adapter);
    } else {
      adapter.updateDataSet(items);
    }
  }

  private void openShiurList(String name, ArrayList<Shiur> list) {
    navigateForward(PreloadedShiursFragment.newInstance(name, list));
  }

  public static Fragment newInstance() {
    return new FragmentDiscover();
  }

  /**
   * Maps the string resource id of a tapped explore row to the screen it opens. An id without a
   * case does nothing.
   */
  private void openExploreItem(int item) {
    switch (item) {
      case R.string.explore_mysaadia:
        navigateForward(BrowseCategoriesFragment.newInstance());
        break;
      case R.string.explore_featured:
        navigateForward(BrowsePublicationsFragment.newInstance());
        break;
      case R.string.explore_teachers_for_jewesses:
        navigateForward(TeachersFragment.newInstance());
        break;
      case R.string.explore_learn_at_communities:
        navigateForward(VenueMiddleTiersFragment.newInstance());
        break;
      case R.string.explore_visit_communities:
        navigateForward(VenuesFragment.newInstance());
        break;
    }
  }

  @Override
  public void onShiurUnavailable(Shiur shiur) {
    ViewUtils.openDocument(getContext(), this, shiur);
  }

  @Override
  public void onSlideUrl(String link) {
    // Links that contain the site's search path open in-app through handleSearchUrl; every other
    // link is passed to IntentUtils.openUrl.
    if (link.contains("caltetor.org/search")) {
      handleSearchUrl(link);
    } else {
      IntentUtils.openUrl(getContext(), link);
    }
  }

  @Override
  public void onShiurOpened(Shiur shiur) {
    navigateForward(FragmentShiurDetails.newInstance(shiur.id, shiur.title, shiur.getDurationText(), shiur.date));
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setScreenInfo(true, "Discover");
    handler = new Handler();
    swipeRefreshLayout.setOnRefreshListener(this);
    viewModel = new ViewModelProvider(this).get(DiscoverViewModel.class);
    // Observed with the view's lifecycle owner, so the observer is removed when the view is
    // destroyed.
    viewModel.loading.observe(getViewLifecycleOwner(), this::updateRefreshing);
    mainViewModel = new ViewModelProvider(getActivity()).get(ActivityMain.MainViewState.class);
    setupRecyclerView();
    emptyStateController = new EmptyStateController(this, recyclerView);
    // Fetches only when the activity holds no details yet, for example on the first visit.
    if (mainViewModel.discoverLiveData.getValue() == null) {
      onRefresh();
    }
  }

  @Override
  @Nullable
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.flex_recyclerview, container, false);
  }

  @Override
  public void onDestroy() {
    // Removes every pending callback and message on the handler that was given to the pager row.
    handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  @Override
  public void onRefresh() {
    // A pull-to-refresh, with the spinner already turning, uses WEB_ONLY. Other calls, such as the
    // one from onActivityCreated, use CACHE_FIRST.
    RequestOptions request = new RequestOptions();
    request.setFetchPolicy(RequestOptions.FetchPolicy.CACHE_FIRST);
    if (swipeRefreshLayout.isRefreshing()) {
      request.setFetchPolicy(RequestOptions.FetchPolicy.WEB_ONLY);
    }

    // All five requests share the same options. The zip emits only when every request succeeds; a
    // single failure goes to onApiError and nothing new is stored.
    Single
        .zip(
            ApiCacheManager.getInstanceFrom(this).fetchHomepage(request),
            ApiCacheManager.getInstanceFrom(this).fetchDailyBrowse(request),
            ApiCacheManager.getInstanceFrom(this)
                .fetchTeachers(request)
                .map(response -> CollectionUtils.filter(response.data, teacher -> teacher.favorite)),
            ApiCacheManager.getInstanceFrom(this)
                .fetchSeries(request)
                .map(response -> CollectionUtils.filter(response.data, series -> series.favorite)),
            ApiCacheManager.getInstanceFrom(this)
                .fetchVenues(request)
                .map(response -> CollectionUtils.filter(response.data, venue -> venue.favorite)),
            HomepageDetails::new)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new ErrorObserver<HomepageDetails>() {
          @Override
          public void onSubscribe(Disposable d) {
            // Setting loading to true reaches updateRefreshing, which shows the loading state
            // unless the swipe spinner is on.
            viewModel.loading.setValue(true);
            withDisposable(d);
          }

          @Override
          public void onApiError(ApiError error) {
            ErrorLogger.log(getFragmentName(), "getHomepageDetails " + "onFailure");
            error.showDialogForFragment(FragmentDiscover.this);
            // Setting loading to false after the dialog stops both spinners and rebuilds the rows
            // from any details stored earlier.
            viewModel.loading.setValue(false);
          }

          @Override
          public void onSuccess(HomepageDetails val) {
            // The details must be stored before loading goes false, because the false value
            // triggers buildItems, which reads them.
            mainViewModel.discoverLiveData.setValue(val);
            viewModel.loading.setValue(false);
          }
        });
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Binds the annotated view fields; they stay null until this call runs.
    bindButterKnife(view);
  }

  @Override
  public @NonNull String getFragmentName() {
    return FragmentDiscover.class.getSimpleName();
  }
}
