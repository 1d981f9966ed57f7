/*
 * Lists publications as rows labeled with their name and item count, and opens a publication
 * landing page on tap. onRefresh calls getPublications(false) on the API for this fragment and
 * runs it on an IO thread. On the main thread it passes the plain list to setData, with no cache
 * wrapper or filtering step. On an API error it logs, shows the error dialog for this fragment and
 * clears the loading flag.
 */
package org.caltetor.app;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenrirex.util.ErrorLogger;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.caltetor.app.flex.FlexItemSimpleClickable;
import org.caltetor.app.model.CategorySummary;
import org.caltetor.app.web.ApiServiceHolder;
import org.caltetor.app.web.ErrorObserver;
import org.caltetor.app.web.error.ApiError;

public class BrowsePublicationsFragment extends AbstractFragmentBrowse<ArrayList<CategorySummary>> {

    public static Fragment newInstance() {
        return new BrowsePublicationsFragment();
    }

    /**
     * The landing page gets the type key "publication" with the publication's id and name and no
     * image URL.
     */
    private void openPublication(CategorySummary publication) {
        navigateForward(FragmentLandingPage.newInstance("publication", publication.id, publication.getName(), null));
    }

    @Override
    protected void onDataLoaded(@NonNull ArrayList<CategorySummary> data) {
        List<IFlexible> items = new ArrayList<>();
        for (final CategorySummary category : data) {
            // Example: a publication named "Weekly" with a shiurCount of 12 becomes "Weekly (12)";
            // Locale.US keeps the digits ASCII under any device locale.
            final String label = String.format(Locale.US, "%s (%d)", category.getName(), category.shiurCount);
            FlexItemSimpleClickable item = new FlexItemSimpleClickable(label);
            item.setClickListener(view -> {
                openPublication(category);
            });
            items.add(item);
        }


        // Built once and then reused; later results replace only the data set.
        if (adapter == null) {
            adapter = new FlexibleAdapter<>(items, null, true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateDataSet(items);
        }
    }

    @Override
    public void onRefresh() {
        ApiServiceHolder.getApiFor(this)
                .getPublications(false)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<ArrayList<CategorySummary>>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        // setLoading(true) runs when the request is subscribed, before any result,
                        // and each outcome callback sets it back to false.
                        setLoading(true);
                        withDisposable(d);
                    }

                    @Override
                    public void onSuccess(ArrayList<CategorySummary> data) {
                        setData(data);
                        setLoading(false);
                    }

                    @Override
                    public void onApiError(ApiError error) {
                        ErrorLogger.logError("FragmentBrowsePublications", "browseTeachers onFailure");
                        error.showDialogForFragment(BrowsePublicationsFragment.this);
                        setLoading(false);
                    }
                });
    }


    @NonNull
    @Override
    public String getFragmentName() {
        return "FragmentBrowsePublications";
    }

    @Nullable
    @Override
    public String getAnalyticsLabel(Context context) {
        return context.getString(R.string.section_publications);
    }
}
