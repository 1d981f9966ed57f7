/*
 * Lists the recordings stored in the local database, newest first, and opens their details on tap.
 * onRefresh queries the app_recording table on an IO thread and hands the list to setData on the
 * main thread. A ContentObserver registered in onActivityCreated calls onRefresh whenever that
 * table's URI is notified. onDestroyView unregisters it, so the two lifecycle calls stay paired.
 * When the list is empty, a button starts ActivityRecording.
 */
package org.caltetor.app;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenrirex.util.DateUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.caltetor.app.db.DB_Main;
import org.caltetor.app.flex.FlexItemSimpleClickable;
import org.caltetor.app.model.Recording;
import org.caltetor.app.web.error.ApiError;

public class SavedRecordingsFragment extends AbstractFragmentBrowse<ArrayList<Recording>> {

    /**
     * Created and registered only when a context is attached in onActivityCreated; it stays null
     * otherwise.
     */
    private ContentObserver recordingsObserver;

    public static SavedRecordingsFragment newInstance() {
        return new SavedRecordingsFragment();
    }

    private void onRecordingClicked(Recording recording) {
        // Opens details through DFragmentRecordingDetails.configure with the navigation activity,
        // rather than through navigateForward.
        new DFragmentRecordingDetails().configure(getNavActivity(), recording, null);
    }

    @Override
    protected void onDataLoaded(@NonNull ArrayList<Recording> rowItems) {
        List<IFlexible> flexItems = new ArrayList<>();

        for (Recording recording : rowItems) {
            String title = recording.getDisplayTitle();
            // The recording date goes on the second subtitle line in DateUtils.DEFAULT_FORMAT.
            String recordedDate = DateUtils.format(recording.recordedAt, DateUtils.DEFAULT_FORMAT);

            FlexItemSimpleClickable item = new FlexItemSimpleClickable(title);
            item.setSubtitle2(recordedDate);
            // uploadStatus is compared through Integer.equals, so a null status adds no subtitle
            // instead of throwing on unboxing. Only the value 1 adds "Uploaded".
            if (Integer.valueOf(1).equals(recording.uploadStatus)) {
                item.setSubtitle("Uploaded");
            }
            item.setClickListener(v -> onRecordingClicked(recording));
            flexItems.add(item);
        }

        // The adapter is built once and then refilled, so each refresh triggered by the observer
        // reuses it.
        if (adapter == null) {
            adapter = new FlexibleAdapter<>(flexItems, null, true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateDataSet(flexItems);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The button starts ActivityRecording from the context of the clicked view.
        emptyStateController.setButton("Record A Shiur Now", v -> {
            Intent intent = new Intent(v.getContext(), ActivityRecording.class);
            startActivity(intent);
        });

        if (getContext() != null) {
            // new Handler() binds to the looper of the thread running onActivityCreated, the main
            // thread, so onChange and the onRefresh it calls run there.
            recordingsObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    onRefresh();
                }
            };
            // notifyForDescendants is false, so changes reported under descendant URIs of this
            // table do not trigger a refresh.
            getContext().getContentResolver().registerContentObserver(DB_Main.CacheTable.app_recording.getUri(), false, recordingsObserver);
        }
    }

    @Override
    public void onDestroyView() {
        // The observer stays null when no context was attached at creation. Without unregistering,
        // the resolver keeps calling onRefresh after the view is destroyed, and onActivityCreated
        // registers a new one when the view is created again.
        if (getContext() != null && recordingsObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(recordingsObserver);
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh is turned off at the start of every load; no code in this class turns it
        // back on.
        setRefreshEnabled(false);
        // fromCallable defers the query until subscription, so it runs on the io scheduler. The
        // "recorded_at desc" order puts the newest recording first, and results come back on the
        // main thread where setData touches views.
        Observable.fromCallable(() -> {
            return DB_Main.CacheTable.app_recording.createStore().queryListOrdered(Recording.class, getContext(), "recorded_at desc");
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<Recording>>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // withDisposable hands the subscription to the base class so the query can
                        // be cancelled. Loading turns on as soon as the subscription starts.
                        withDisposable(disposable);
                        setLoading(true);
                    }

                    @Override
                    public void onNext(ArrayList<Recording> value) {
                        setData(value);
                        setLoading(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure, including a database exception from the callable, is
                        // wrapped in ApiError and shown for this fragment. Loading is then turned
                        // off so the indicator does not stay on.
                        ApiError apiError = new ApiError(e);
                        SavedRecordingsFragment.this.asBase();
                        apiError.showDialogForFragment(SavedRecordingsFragment.this);
                        setLoading(false);
                    }

                    // fromCallable emits one list and then completes, so onNext has already done
                    // all the work.
                    @Override
                    public void onComplete() {

                    }

                });
    }

    @Override
    @NonNull
    public String getFragmentName() {
        return "FragmentBrowseSavedRecordings";
    }

    @Override
    @Nullable
    public String getAnalyticsLabel(Context context) {
        return "Saved Recordings";
    }

}
