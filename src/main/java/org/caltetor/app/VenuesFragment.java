/*
 * Fetches series entries as NavCategory items through ApiCacheManager.fetchSeries. Each entry is
 * listed with its name and count, and a tap opens a "series" landing page. onRefresh runs the
 * fetch on the io scheduler and delivers on the main thread. There, onSuccess passes memoryData to
 * setData, and onApiError logs and shows the error. The adapter is created on the first load and
 * refilled afterwards.
 */
package org.caltetor.app;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenrirex.util.CollectionUtils;
import com.zenrirex.util.ErrorLogger;

import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.caltetor.app.flex.FlexItemSimpleClickable;
import org.caltetor.app.model.NavCategory;
import org.caltetor.app.web.ErrorObserver;
import org.caltetor.app.web.cache.ApiCacheManager;
import org.caltetor.app.web.cache.CachedResponse;
import org.caltetor.app.web.cache.RequestOptions;
import org.caltetor.app.web.error.ApiError;

public class VenuesFragment extends AbstractFragmentBrowse<ArrayList<NavCategory>> {

    // Keeps only the enabled entries of the fetched list in memoryData
    static CachedResponse filterResults(CachedResponse response) throws Exception {
        // Keeps items whose showInNav is true. The raw cast assumes data holds NavCategory items;
        // four items with one hidden from navigation leave three. The same response object is
        // returned.
        response.memoryData = CollectionUtils.filter((Collection<NavCategory>) response.data, category -> category.showInNav);
        return response;
    }

    public static Fragment newInstance() {
        return new VenuesFragment();
    }

    private void onVenueClicked(NavCategory series) {
        // Opens the landing page as type "series" with the item's id and name.
        navigateForward(FragmentLandingPage.newInstance("series", series.id, series.getName(), null));
    }

    @Override
    protected void onDataLoaded(@NonNull ArrayList<NavCategory> rowItems) {
        List<IFlexible> flexItems = new ArrayList<>();

        for (NavCategory series : rowItems) {
            // Locale.US keeps the count in ASCII digits; an item named X with shiurCount 5 gives
            // "X (5)".
            String title = String.format(Locale.US, "%s (%d)", series.getName(), series.shiurCount);

            FlexItemSimpleClickable item = new FlexItemSimpleClickable(title);
            item.setClickListener(v -> onVenueClicked(series));
            flexItems.add(item);
        }

        // The adapter is created once and refilled with updateDataSet on each later load.
        if (adapter == null) {
            adapter = new eu.davidea.flexibleadapter.FlexibleAdapter<>(flexItems, null, true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateDataSet(flexItems);
        }
    }

    @Override
    public void onRefresh() {
        // A fresh RequestOptions on every refresh. Loading turns on when the subscription starts and
        // off on either outcome.
        ApiCacheManager.getInstanceFrom(this).fetchSeries(new RequestOptions())
                .map(ResultPassthrough.INSTANCE)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<CachedResponse<ArrayList<NavCategory>>>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                        // Registers the subscription with the base class so the request can be
                        // disposed.
                        VenuesFragment.this.setLoading(true);
                        VenuesFragment.this.withDisposable(disposable);
                    }

                    @Override
                    public void onApiError(ApiError apiError) {
                        // Logged under this fragment's tag, then shown for this fragment.
                        ErrorLogger.log("FragmentBrowseVenues", "browseTeachers onFailure");
                        apiError.showDialogForFragment(VenuesFragment.this);
                        VenuesFragment.this.setLoading(false);
                    }

                    @Override
                    public void onSuccess(CachedResponse<ArrayList<NavCategory>> value) {
                        // Only memoryData reaches setData, so the list shown is what the map step
                        // left in that field.
                        setData(value.memoryData);
                        VenuesFragment.this.setLoading(false);
                    }
                });
    }

    @Override
    @NonNull
    public String getFragmentName() {
        return "FragmentBrowseVenues";
    }

    @Override
    @Nullable
    public String getAnalyticsLabel(Context context) {
        // The label comes from a string resource, so it needs a valid context.
        return context.getString(R.string.nav_main_browse);
    }

}
