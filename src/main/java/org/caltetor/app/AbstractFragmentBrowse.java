/*
 * Provides a base fragment for list-browsing screens, with a toolbar, a search card that can be
 * shown or hidden, a swipe-to-refresh layout and a recycler list. Loading state, search state and
 * the loaded data live in a BrowseViewModel, so they outlast the fragment's view. A subclass
 * stores its result with setData and then calls setLoading(false). The loading observer then
 * passes that data to onDataLoaded and refreshes the empty state. Search mode opens when a toolbar
 * menu item is tapped and closes on back or toolbar navigation. Typed text filters the adapter
 * only while search mode is on.
 */
package org.caltetor.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.transition.AutoTransition;

import butterknife.BindView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.zenrirex.util.BooleanUtils;
import com.zenrirex.util.KeyboardUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration;
import eu.davidea.flexibleadapter.items.IFlexible;

import org.caltetor.app.flex.EmptyStateController;

/**
 * T is the type of the loaded result. The view model stores it as a plain Object, and
 * onLoadingChanged casts it back to T.
 */
public abstract class AbstractFragmentBrowse<T> extends AppFragment implements SwipeRefreshLayout.OnRefreshListener {

  @BindView(R.id.constraintLayout)
  ConstraintLayout constraintLayout;
  @BindView(R.id.appbar)
  AppBarLayout appBarLayout;
  @BindView(R.id.toolbar)
  Toolbar toolbar;
  @BindView(R.id.cardSearch)
  CardView cardSearch;
  @BindView(R.id.etSearchQuery)
  TextInputEditText etSearchQuery;
  @BindView(R.id.swipe_refresh_layout)
  SwipeRefreshLayout swipeRefreshLayout;
  @BindView(R.id.recycler_view)
  RecyclerView recyclerView;


  /**
   * The subclass owns this field. The list gets an adapter only if this is already set when
   * onActivityCreated runs setupRecyclerView, and every use null-checks it.
   */
  protected FlexibleAdapter<IFlexible> adapter;
  private String searchQuery;
  /**
   * Obtained through ViewModelProviders.of(this), so a recreated view of the same fragment gets
   * the same instance and the same data.
   */
  private BrowseViewModel viewModel;
  /**
   * Created in onViewCreated after binding, because it needs the bound recyclerView. It is
   * refreshed after every load that finishes.
   */
  protected EmptyStateController emptyStateController;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    swipeRefreshLayout.setOnRefreshListener(this);

    viewModel = ViewModelProviders.of(this)
                                  .get(BrowseViewModel.class);
    // LiveData re-delivers its last value to a new observer. After the view is recreated, a stored
    // false therefore runs onLoadingChanged again and hands the kept data back to onDataLoaded.
    viewModel.loadingState.observe(getViewLifecycleOwner(), this::onLoadingChanged);

    setScreenInfo(true, "Browse: " + getAnalyticsLabel(getContext()));

    //RECYCLE VIEW
    setupRecyclerView();

    //TOOLBAR
    toolbar.setTitle(getAnalyticsLabel(getContext()));
    toolbar.setNavigationOnClickListener(v -> {
      handleBackPress();
    });
    toolbar.inflateMenu(R.menu.menu_browse);
    toolbar.setOnMenuItemClickListener(menuItem -> {
      // Any item in this menu enters search mode. postValue applies the change on the main thread
      // later, not at once.
      viewModel.searchState.postValue(true);
      return true;
    });

    //INITIAL DATA
    if (viewModel.data == null) {
      // Fetches only when no result is stored yet, so a recreated view reuses the view model's
      // data instead of loading again.
      onRefresh();
    }

    //SEARCH UI
    viewModel.searchState.observe(getViewLifecycleOwner(), isSearching -> {
      // The toolbar changes below are animated over 100 ms.
      ViewUtils.beginTransitionWith(
          toolbar,
          new AutoTransition().setDuration(100));
      if (BooleanUtils.isTrue(isSearching)) {
        cardSearch.setVisibility(View.VISIBLE);
        toolbar.getMenu()
               .findItem(R.id.action_search)
               .setVisible(false);
        toolbar.setTitle(null);
        KeyboardUtils.showKeyboard(getContext(), etSearchQuery, true);
      } else {
        if (adapter != null) {
          // A null filter followed by filterItems(200) restores the full, unfiltered list after a
          // 200 ms delay.
          adapter.setFilter(null);
          adapter.filterItems(
              200);
        }
        // This fires onTextChanged. By this point searchState already reads false, so the guard
        // there skips any filtering.
        etSearchQuery.setText("");
        cardSearch.setVisibility(View.GONE);
        toolbar.getMenu()
               .findItem(R.id.action_search)
               .setVisible(true);
        toolbar.setTitle(getAnalyticsLabel(getContext()));
      }
    });
    etSearchQuery.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(
          CharSequence s,
          int start,
          int count,
          int after) {

      }

      @Override
      public void onTextChanged(
          CharSequence s,
          int start,
          int before,
          int count) {
        // Filters only while searching. Without this check, the clearing of the field on search
        // exit would filter again.
        if (BooleanUtils.isTrue(viewModel.searchState.getValue())) {
          if (adapter != null) {
            adapter.setFilter(s.toString());
            adapter.filterItems(200);
          }
          searchQuery = s.toString();
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });
  }

  /**
   * When loading starts, the base-class indicator is shown only if the swipe spinner is not
   * already running, so two indicators never appear together. When loading ends, both indicators
   * are hidden, stored data is delivered, and the empty state is refreshed even if nothing was
   * stored.
   */
  private void onLoadingChanged(@Nullable Boolean loading) {
    if (BooleanUtils.isTrue(loading)) {
      if (!swipeRefreshLayout.isRefreshing()) {
        super.setLoading(
            true);
      }
    } else {
      super.setLoading(
          false);
      swipeRefreshLayout.setRefreshing(false);

      if (viewModel.data != null) {
        // The cast holds only if every stored value came from setData with this fragment's T.
        onDataLoaded((T) viewModel.data);
      }
      emptyStateController.refresh();
    }
  }

  protected abstract void onDataLoaded(@NonNull T data);

  /**
   * Only stores the value. The UI sees it once setLoading(false) runs onLoadingChanged.
   */
  protected void setData(@Nullable T data) {
    viewModel.data = data;
  }

  /**
   * Sends the change through LiveData instead of straight to the base class. setValue has to be
   * called on the main thread.
   */
  public void setLoading(boolean loading) {
    viewModel.loadingState.setValue(loading);
  }

  protected void setRefreshEnabled(boolean refreshEnabled) {
    swipeRefreshLayout.setEnabled(refreshEnabled);
  }

  @Nullable
  @Override
  public View onCreateView(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return inflater.inflate(
        R.layout.fragment_browse,
        container,
        false);
  }

  @Override
  public void onViewCreated(
      @NonNull View view,
      @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    bindButterKnife(view);
    // Must come after bindButterKnife, because recyclerView is null until then.
    emptyStateController = new EmptyStateController(this, recyclerView);
  }

  private void setupRecyclerView() {
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    // Promises that item changes never resize the RecyclerView itself.
    recyclerView.setHasFixedSize(true);

    // Draws the divider drawable between rows built from row_browse_item, and also below the last
    // one.
    recyclerView.addItemDecoration(new FlexibleItemDecoration(recyclerView.getContext()).withDivider(
        R.drawable.divider_list_row,
        R.layout.row_browse_item)
                                            .withDrawDividerOnLastItem(
                                                true));

    if (adapter != null) {
      recyclerView.setAdapter(adapter);
    }
  }

  @Override
  public void handleBackPress() {
    // While searching, back closes search mode instead of leaving the screen.
    if (BooleanUtils.isTrue(viewModel.searchState.getValue())) {
      viewModel.searchState.postValue(
          false);
    } else {
      super.handleBackPress();
    }
  }

  @Override
  public boolean handlesBackPress() {
    // Asking this method also closes search mode as a side effect, and then reports that the back
    // press was handled.
    if (BooleanUtils.isTrue(viewModel.searchState.getValue())) {
      viewModel.searchState.postValue(
          false);
      return true;
    } else {
      return super.handlesBackPress();
    }
  }

  /**
   * This one non-generic class serves every T, which is why data is typed as Object.
   */
  public static class BrowseViewModel extends ViewModel {

    Object data;

    MutableLiveData<Boolean> loadingState = new MutableLiveData<>();
    /**
     * Starts with no value. A menu click sets it true, and back or navigation sets it false.
     */
    MutableLiveData<Boolean> searchState = new MutableLiveData<>();
  }
}
