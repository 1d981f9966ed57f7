/*
 * Fetches the teacher list through ApiCacheManager, shows each teacher with a count, and opens a
 * "speaker" landing page on tap. onRefresh subscribes on the io scheduler and observes on the main
 * thread. It passes the response's memoryData, not its data, to setData, so memoryData must be
 * filled before onSuccess. filterResults shows one way to fill it, by filtering data. On failure
 * the error is logged and shown for this fragment, and either outcome turns loading off.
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
import org.caltetor.app.model.Teacher;
import org.caltetor.app.web.ErrorObserver;
import org.caltetor.app.web.cache.ApiCacheManager;
import org.caltetor.app.web.cache.CachedResponse;
import org.caltetor.app.web.cache.RequestOptions;
import org.caltetor.app.web.error.ApiError;

public class TeachersFragment extends AbstractFragmentBrowse<ArrayList<Teacher>> {

    // Drops the hidden entries of the fetched list and keeps the rest in memoryData
    static CachedResponse filterResults(CachedResponse response) throws Exception {
        // The raw cast assumes data holds Teacher items; anything else throws ClassCastException
        // when the lambda reads hidden. For example, three teachers with one hidden leave two in
        // memoryData. The same response object is returned.
        response.memoryData = CollectionUtils.filter((Collection<Teacher>) response.data, teacher -> !teacher.hidden);
        return response;
    }

    public static Fragment newInstance() {
        return new TeachersFragment();
    }

    private void onTeacherClicked(Teacher teacher) {
        // Opens the landing page as type "speaker" with the teacher's id and full name.
        navigateForward(FragmentLandingPage.newInstance("speaker", teacher.id, teacher.getFullName(), null));
    }

    @Override
    protected void onDataLoaded(@NonNull ArrayList<Teacher> rowItems) {
        List<IFlexible> flexItems = new ArrayList<>();

        for (Teacher teacher : rowItems) {
            // Locale.US keeps the count in ASCII digits; a teacher named X with shiurCount 30
            // gives "X (30)".
            String title = String.format(Locale.US, "%s (%d)", teacher.getFullName(), teacher.shiurCount);

            FlexItemSimpleClickable item = new FlexItemSimpleClickable(title);
            item.setClickListener(v -> onTeacherClicked(teacher));
            flexItems.add(item);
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
        // This RequestOptions is the app's web-cache class from org.caltetor.app.web.cache, not
        // Glide's; a fresh one is built on every refresh.
        ApiCacheManager.getInstanceFrom(this).fetchTeachers(new RequestOptions())
                .map(NonEmptyCategoryFilter.INSTANCE)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ErrorObserver<CachedResponse<ArrayList<Teacher>>>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                        // Loading turns on before the disposable is registered; withDisposable
                        // lets the base class cancel the request.
                        setLoading(true);
                        withDisposable(disposable);
                    }

                    @Override
                    public void onApiError(ApiError apiError) {
                        ErrorLogger.log("FragmentBrowseTeachers", "browseTeachers onFailure");
                        apiError.showDialogForFragment(TeachersFragment.this);
                        setLoading(false);
                    }

                    @Override
                    public void onSuccess(CachedResponse<ArrayList<Teacher>> value) {
                        // Only memoryData reaches setData, so the list shown is whatever the map
                        // step left there, not the raw data.
                        setData(value.memoryData);
                        setLoading(false);
                    }
                });
    }

    @Override
    @NonNull
    public String getFragmentName() {
        return "FragmentBrowseTeachers";
    }

    @Override
    @Nullable
    public String getAnalyticsLabel(Context context) {
        // The label comes from a string resource, so it needs a valid context.
        return context.getString(R.string.nav_main_browse_shiurim);
    }

}
