/*
 * Shows the user's queued bookmarks as a list and keeps it current by subscribing to
 * QueueRepository.queueSubject, turning each emitted list into FlexItemQueue rows that report
 * clicks back to this fragment. Lifecycle order matters: onCreateView inflates the layout,
 * onViewCreated binds the views, and onActivityCreated then sets up the toolbar, list, empty-state
 * helper and subscription in turn. Toolbar actions open a filter dialog, start downloading queued
 * items, or open settings. Pull-to-refresh runs syncQueue and always clears the spinner
 * afterwards. Every subscription is handed to withDisposable.
 */
package org.caltetor.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.google.android.material.appbar.AppBarLayout;
import com.zenrirex.util.NetworkUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration;
import eu.davidea.flexibleadapter.items.IFlexible;

import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.caltetor.app.flex.EmptyStateController;
import org.caltetor.app.flex.FlexItemQueue;
import org.caltetor.app.media.AppMediaRxBus;
import org.caltetor.app.media.QueueRepository;
import org.caltetor.app.model.Bookmark;
import org.caltetor.app.model.Shiur;
import org.caltetor.app.web.error.ApiError;

public class FragmentManageQueue extends AppFragment implements Toolbar.OnMenuItemClickListener, SwipeRefreshLayout.OnRefreshListener, FlexItemQueue.FlexItemQueueListener {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.appBarLayout)
    AppBarLayout appBarLayout;

    /**
     * Null until the first queue emission builds it. After that it is reused through
     * updateDataSet, and because it lives on the fragment it can be reattached when the view is
     * recreated.
     */
    private FlexibleAdapter<IFlexible> adapter;
    /**
     * Built in onActivityCreated before the queue subscription starts, so setQueueItems can call
     * refresh on it without a null check.
     */
    private EmptyStateController queueHelper;

    public static FragmentManageQueue newInstance() {
        return new FragmentManageQueue();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Returning true marks the item as handled. Unknown ids fall through to false so other
        // handlers may take them.
        switch (menuItem.getItemId()) {
            case R.id.action_filter:
                new DFragmentQueueFilter().show(getNavActivity());
                return true;
            case R.id.action_download:
                // The download work is subscribed and observed on the io scheduler, so nothing
                // here touches views. The result is ignored beyond keeping the Disposable.
                Disposable disposable = QueueRepository.getInstance(getContext()).downloadQueued(getNavActivity())

                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe();

                withDisposable(disposable);
                return true;

            case R.id.action_settings:
                navigateForward(FragmentSettings.newInstance());
                return true;
        }
        return false;
    }

    private void setupRecyclerView() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // Row divider drawable, drawn for the listed item layouts
        FlexibleItemDecoration decoration = new FlexibleItemDecoration(recyclerView.getContext());
        decoration.withDivider(R.drawable.divider, R.layout.item_shiur, R.layout.item_series, R.layout.item_header_accent, R.layout.row_browse_item, R.layout.item_view_more_link);
        decoration.withDrawDividerOnLastItem(true);
        recyclerView.addItemDecoration(decoration);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // On first creation the adapter is still null and is attached later by updateDataSet. On a
        // recreated view the existing adapter is attached to the new RecyclerView.
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * A null emission is ignored and the list stays as it was. An empty list clears all rows.
     */
    private void setQueueItems(ArrayList<Bookmark> items) {
        if (items == null) return;

        ArrayList<IFlexible> flexItems = new ArrayList<>();

        for (Bookmark item : items) {
            FlexItemQueue flexItem = new FlexItemQueue(item);
            // Routes each row's action button to onActionClick and its body tap to onItemClick on
            // this fragment.
            flexItem.setListener(this);
            flexItems.add(flexItem);
        }
        updateAdapter(flexItems);

        // Runs after the adapter holds the new rows, so the empty state is judged against the
        // current list.
        queueHelper.refresh();
    }

    private void updateAdapter(ArrayList<IFlexible> items) {
        if (adapter == null) {
            // The null argument means no listeners are passed, and true turns on stable ids.
            adapter = new FlexibleAdapter<>(items, null, true);
            recyclerView.setAdapter(adapter);

        } else {
            // Replaces the whole data set with the freshly wrapped rows rather than merging them
            // one by one.
            adapter.updateDataSet(items);
        }
    }

    @Override
    public void onActionClick(Bookmark item) {
        // Offline or non-playable items show an error dialog instead of being enqueued. The shiur
        // reaches DownloadQueue only when both checks pass.
        if (!NetworkUtils.isConnected(getContext())) {
            ApiError error = new ApiError();
            error.showDialogForFragment(this);

        } else if (!item.shiur.isDownloadableMp3()) {
            ApiError error = new ApiError();
            error.showDialogForFragment(this);

        } else {
            DownloadQueue.getInstance(getApp()).enqueueShiur(item);
        }
    }

    @Override
    public void onItemClick(Bookmark shiur) {
        // A bookmark whose shiur is not a downloadable MP3 opens its details screen, passing
        // shiurId, title and date with null for the third argument. A playable one is published to
        // the media bus for immediate playback instead.
        if (!shiur.shiur.isDownloadableMp3()) {
            Shiur s = shiur.shiur;
            navigateForward(FragmentShiurDetails.newInstance(shiur.shiurId, s.title, null, s.date));
        } else {
            AppMediaRxBus.publishItemAndPlay(getContext(), shiur.shiur.toDownloadItem());
            // Emits MainShown after publishing the item, so subscribers of playerStateSubject show
            // the player for the track that was just sent.
            ActivityMain.playerStateSubject.onNext(ActivityMain.PlayerState.MainShown);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        toolbar.setTitle(R.string.title_manage_queue);
        setScreenInfo(true, "My Queue");
        toolbar.setNavigationOnClickListener(v -> handleBackPress());
        toolbar.inflateMenu(R.menu.manage_queue);
        toolbar.setOnMenuItemClickListener(this);

        // The list must be set up first because EmptyStateController receives this recyclerView on
        // the next line.
        setupRecyclerView();
        queueHelper = new EmptyStateController(this, recyclerView);

        swipeRefreshLayout.setOnRefreshListener(this);

        // Work is subscribed on io, but results are delivered on the main thread because
        // setQueueItems updates the adapter and views.
        Disposable disposable = QueueRepository.queueSubject
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setQueueItems);

        withDisposable(disposable);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container. The view fields are filled in
        // onViewCreated, not here.
        return inflater.inflate(R.layout.fragment_manage_queue, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before onActivityCreated, which dereferences the toolbar, recyclerView and
        // swipeRefreshLayout.
        bindButterKnife(view);
    }

    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(true);
        // The sync runs on io and its callbacks come back on the main thread, because both of them
        // touch swipeRefreshLayout.
        QueueRepository.getInstance(getContext()).syncQueue()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                      @Override
                      public void onComplete() {
                          swipeRefreshLayout.setRefreshing(false);
                      }

                      @Override
                      public void onSubscribe(Disposable d) {
                          // Registering the subscription here ties the sync to the fragment's
                          // disposables, the same way the other streams are tied.
                          FragmentManageQueue.this.withDisposable(d);
                      }

                      @Override
                      public void onError(Throwable e) {
                          // The dialog is built from the thrown error. The spinner is cleared here
                          // as well as in onComplete, so a failed sync does not leave it spinning.
                          ApiError error = new ApiError(e);
                          error.showDialogForFragment(FragmentManageQueue.this);
                          swipeRefreshLayout.setRefreshing(false);
                      }
                  }

                );
    }

    @NonNull
    @Override
    public String getFragmentName() {
        return "FragmentManageQueue";
    }
}
