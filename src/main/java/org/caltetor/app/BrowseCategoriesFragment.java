/*
 * Shows the category list as tappable rows and opens a category screen when one is tapped.
 * onRefresh requests categories through ApiCacheManager, maps the cached response with
 * ResultMapper on an IO thread, and delivers it on the main thread. There, memoryData goes to
 * setData and the loading flag is cleared. onDataLoaded turns each category into a row labeled
 * with its name, building the adapter once and afterwards replacing only its data set.
 */
package org.caltetor.app;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenrirex.util.CollectionUtils;
import com.zenrirex.util.ErrorLogger;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.caltetor.app.flex.FlexItemSimpleClickable;
import org.caltetor.app.model.Category;
import org.caltetor.app.web.ErrorObserver;
import org.caltetor.app.web.cache.ApiCacheManager;
import org.caltetor.app.web.cache.CachedResponse;
import org.caltetor.app.web.cache.RequestOptions;
import org.caltetor.app.web.error.ApiError;

public class BrowseCategoriesFragment extends AbstractFragmentBrowse<ArrayList<Category>> {

    // Keeps only the categories that contain at least one item.
    static CachedResponse<ArrayList<Category>> filterNonEmptyCategories(CachedResponse<ArrayList<Category>> response)
            throws Exception {
        response.memoryData = CollectionUtils.filter(response.data, category -> category.getShiurCount() > 0);
        return response;
    }

    public static Fragment newInstance() {
        return new BrowseCategoriesFragment();
    }

    private void openCategory(Category category) {
        navigateForward(CategoriesFragment.newInstance(category));
    }

    @Override
    protected void onDataLoaded(@NonNull ArrayList<Category> data) {
        List<IFlexible> items = new ArrayList<>();
        for (final Category category : data) {
            // Formats with Locale.US; a null name would appear as the text "null", because %s
            // prints null that way.
            final String label = String.format(Locale.US, "%s", category.name);
            FlexItemSimpleClickable item = new FlexItemSimpleClickable(label);
            item.setClickListener(view -> {
                openCategory(category);
            });
            items.add(item);
        }


        // The adapter is created and attached only on the first load; later loads keep the same
        // adapter and swap its items, so the list is not rebound on every refresh. The third
        // constructor argument turns on stable ids.
        if (adapter == null) {
            adapter = new FlexibleAdapter<>(items, null, true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateDataSet(items);
        }
    }

    @Override
    public void onRefresh() {
        ApiCacheManager.getInstance(getContext())
                .fetchCategories(new RequestOptions())
                .map(ResultMapper.INSTANCE)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<CachedResponse<ArrayList<Category>>>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {
                        setLoading(true);
                        withDisposable(d);
                    }

                    @Override
                    public void onSuccess(CachedResponse<ArrayList<Category>> response) {
                        // Uses memoryData, the field that filterNonEmptyCategories fills, rather
                        // than the raw data field.
                        setData(response.memoryData);
                        setLoading(false);
                    }

                    @Override
                    public void onApiError(ApiError error) {
                        ErrorLogger.logError("FragmentBrowseCategories", "browseCategories onFailure");
                        error.showDialogForFragment(BrowseCategoriesFragment.this);
                        setLoading(false);
                    }
                });
    }


    @NonNull
    @Override
    public String getFragmentName() {
        return "FragmentBrowseCategories";
    }

    @Nullable
    @Override
    public String getAnalyticsLabel(Context context) {
        return context.getString(R.string.browse_categories);
    }
}
