/*
 * Fetches venues and groups consecutive venues that share a middle-tier name into one clickable
 * row per tier. A tap opens MiddleTierVenuesFragment with that tier's venues. onDataLoaded
 * rebuilds the tierVenues map together with the rows, so a click always uses the grouping from the
 * latest load. onRefresh runs the fetch on the io scheduler, delivers on the main thread and
 * passes memoryData to setData.
 */
package org.caltetor.app;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenrirex.util.CollectionUtils;
import com.zenrirex.util.ErrorLogger;
import com.zenrirex.util.ObjectUtils;

import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.caltetor.app.flex.FlexItemSimpleClickable;
import org.caltetor.app.model.NavSection;
import org.caltetor.app.web.ErrorObserver;
import org.caltetor.app.web.cache.ApiCacheManager;
import org.caltetor.app.web.cache.CachedResponse;
import org.caltetor.app.web.cache.RequestOptions;
import org.caltetor.app.web.error.ApiError;

public class VenueMiddleTiersFragment extends AbstractFragmentBrowse<ArrayList<NavSection>> {

    /**
     * Maps each tier name to its venues in list order. Every onDataLoaded rebuilds it, and
     * onMiddleTierClicked reads it; it is null until the first load.
     */
    HashMap<String, ArrayList<NavSection>> tierVenues;

    // Keeps only the enabled entries of the fetched list in memoryData
    static CachedResponse filterResults(CachedResponse response) throws Exception {
        // Drops venues whose showInNav is false. The raw cast assumes data holds NavSection items;
        // five venues with two not shown leave three.
        response.memoryData = CollectionUtils.filter((Collection<NavSection>) response.data, venue -> venue.showInNav);
        return response;
    }

    public static Fragment newInstance() {
        return new VenueMiddleTiersFragment();
    }

    private void onMiddleTierClicked(String middleTier) {
        // Passes that tier's list to the next fragment, which serialises it into its own
        // arguments.
        navigateForward(MiddleTierVenuesFragment.newInstance(middleTier, tierVenues.get(middleTier)));
    }

    @Override
    protected void onDataLoaded(@NonNull ArrayList<NavSection> rowItems) {
        List<IFlexible> flexItems = new ArrayList<>();

        String lastMiddleTier = null;
        tierVenues = new HashMap<>();

        for (NavSection venue : rowItems) {
            // Grouping follows the input order: a new row starts whenever a venue's tier name
            // differs from the previous one's. Tiers A, A, B give rows A (two venues) and B (one).
            // Tiers A, B, A give two A rows. The second put replaces the first A list, so both A
            // rows open the one-venue list.
            if (!ObjectUtils.equal(lastMiddleTier, venue.middleTierName)) {
                lastMiddleTier = venue.middleTierName;
                tierVenues.put(lastMiddleTier, new ArrayList<>());
                FlexItemSimpleClickable item = new FlexItemSimpleClickable(lastMiddleTier);
                // Copied into a final local because lastMiddleTier changes later and the lambda
                // can only capture an effectively final variable.
                final String middleTier = lastMiddleTier;
                item.setClickListener(v -> onMiddleTierClicked(middleTier));
                flexItems.add(item);
            }
            // Each venue joins the list of the tier row started most recently.
            tierVenues.get(lastMiddleTier).add(venue);
        }

        // The adapter is created on the first load and refilled on later ones.
        if (adapter == null) {
            adapter = new eu.davidea.flexibleadapter.FlexibleAdapter<>(flexItems, null, true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateDataSet(flexItems);
        }
    }

    @Override
    public void onRefresh() {
        // Fetches venues with a fresh web-cache RequestOptions; only memoryData of the mapped
        // response reaches setData.
        ApiCacheManager.getInstanceFrom(this).fetchVenues(new RequestOptions())
                .map(NonEmptyItemFilter.INSTANCE)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<CachedResponse<ArrayList<NavSection>>>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                        // Loading turns on when the subscription starts; withDisposable lets the
                        // base class cancel it.
                        VenueMiddleTiersFragment.this.setLoading(true);
                        VenueMiddleTiersFragment.this.withDisposable(disposable);
                    }

                    @Override
                    public void onApiError(ApiError apiError) {
                        // Logged under this fragment's tag before the error is shown for this
                        // fragment.
                        ErrorLogger.log("FragmentBrowseVenueMiddleTiers", "browseTeachers onFailure");
                        apiError.showDialogForFragment(VenueMiddleTiersFragment.this);
                        VenueMiddleTiersFragment.this.setLoading(false);
                    }

                    @Override
                    public void onSuccess(CachedResponse<ArrayList<NavSection>> value) {
                        // Handing the list to setData is what leads to onDataLoaded rebuilding
                        // both the rows and tierVenues.
                        setData(value.memoryData);
                        VenueMiddleTiersFragment.this.setLoading(false);
                    }
                });
    }

    @Override
    @NonNull
    public String getFragmentName() {
        return "FragmentBrowseVenueMiddleTiers";
    }

    @Override
    @Nullable
    public String getAnalyticsLabel(Context context) {
        return context.getString(R.string.nav_main_browse_venues);
    }

}
