/*
 * Hands media downloads to the system DownloadManager and reports their progress. enqueueShiur
 * saves the bookmark to the cache table, enqueues a request that writes into the app's external
 * downloaded_media directory under the shiur's cache key, adds a DownloadItem to the shared list,
 * and starts polling when no poll is running. Each poll tick queries each listed item, updates its
 * progress and finished flags in place and publishes a copy of the list on progressSubject. Once
 * the finished count reaches the list size, the poll clears the list and disposes itself.
 */
package org.caltetor.app;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zenrirex.util.CollectionUtils;
import com.zenrirex.util.ErrorLogger;
import com.zenrirex.util.IoUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.caltetor.app.db.DB_Main;
import org.caltetor.app.model.Bookmark;

public class DownloadQueue {

    /**
     * Mutable per-download state updated in place by the poll. The shiurId constructor argument is
     * not stored, and items are matched on shiurKey.
     */
    public static class DownloadItem {
        public String shiurKey;
        public long downloadId;
        public int progress;
        public boolean finished; // or if error
        public Exception error;

        public DownloadItem(String shiurId, String shiurKey, long downloadId) {
            this.shiurKey = shiurKey;
            this.downloadId = downloadId;
            this.finished = false;
            this.progress = 0;
        }
    }
    private static DownloadQueue instance;
    private final MyApp app;
    /**
     * enqueueShiur adds to this list, and the poll reads and clears it on an io scheduler thread.
     * The copy-on-write list lets both sides touch it without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<DownloadItem> downloads;
    private final DownloadManager downloadManager;
    /**
     * Handle of the running poll, stored in onSubscribe. enqueueShiur starts a new poll only when
     * it is null or disposed.
     */
    private Disposable disposable;
    /**
     * Replays the latest list to each new subscriber. Each tick emits a fresh list, but the
     * DownloadItem objects in it are the same ones later ticks keep changing.
     */
    public static BehaviorSubject<CopyOnWriteArrayList<DownloadItem>> progressSubject = BehaviorSubject.create();

    public static File getDownloadFile(Context context, String cacheName) {
        // Matches setDestinationInExternalFilesDir in enqueueShiur when cacheName is the shiur's
        // cache key.
        return new File(context.getExternalFilesDir("downloaded_media"), cacheName);
    }

    public DownloadQueue(Context context) {
        this.app = MyApp.getInstance(context);
        this.downloads = new CopyOnWriteArrayList<>();
        this.downloadManager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public static DownloadQueue getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadQueue(context);
        }
        return instance;
    }

    // Polls the system DownloadManager every second and publishes the progress of the queued downloads
    private void startPolling() {
        Observable.interval(1000L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<Long>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onError(Throwable e) {
                        DownloadQueue.progressSubject.onError(e);
                    }

                    @Override
                    public void onNext(Long v) {
                        // Counts items seen as failed or successful on this tick. An item whose
                        // cursor is null or empty is not counted, so polling continues.
                        int finishCount = 0;
                        for (int i = 0; i < CollectionUtils.size(downloads); i++) {
                            DownloadItem item = downloads.get(i);
                            DownloadManager.Query query = new DownloadManager.Query();
                            query.setFilterById(item.downloadId);
                            Cursor cursor = downloadManager.query(query);
                            if (cursor != null && cursor.moveToFirst()) {
                                int bytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                int totalSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                // A failed download counts as finished, with progress 100 and
                                // error set, so the poll can still end.
                                if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                                    ErrorLogger.log("AppDownloadManager", "Download failed");
                                    item.error = new Exception("Download Failed");
                                    item.progress = 100;
                                    item.finished = true;
                                    finishCount++;
                                } else if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                                    ErrorLogger.log("AppDownloadManager", "Download successful");
                                    item.progress = 100;
                                    item.finished = true;
                                    finishCount++;
                                } else {
                                    // Example: 3,000,000 of 12,000,000 bytes gives 100 * 0.25 =
                                    // 25. A total of zero or below gives 0 instead of dividing.
                                    item.progress = totalSize > 0 ? (int) (100 * (bytesDownloaded / (float) totalSize)) : 0;
                                    item.finished = false;
                                    ErrorLogger.log("AppDownloadManager", "Download progress: " + item.progress + "%");
                                }
                            }
                            IoUtils.close(cursor);
                        }
                        // Subscribers get a copy, so clearing downloads below does not empty a
                        // list already emitted.
                        DownloadQueue.progressSubject.onNext(new CopyOnWriteArrayList<>(downloads));
                        // With three items and two finished, 2 >= 3 fails and polling goes on.
                        // Once all three finish, the list is cleared and isQueued returns false
                        // for them again.
                        if (finishCount >= CollectionUtils.size(downloads)) {
                            ErrorLogger.log("AppDownloadManager", "All downloads complete");
                            downloads.clear();
                            disposable.dispose();
                        }
                    }

                    @Override
                    public void onComplete() {
                        progressSubject.onComplete();
                    }
                });
    }

    /**
     * Searches a snapshot by shiurKey. An item counts as queued while it is in the list, finished
     * or not, until the poll clears it.
     */
    public boolean isQueued(String cacheKey) {
        return CollectionUtils.indexOf(new ArrayList<>(downloads), it -> it.shiurKey.equals(cacheKey)) != -1;
    }

    public void enqueueShiur(Bookmark shiur) {
        // Returns early when the key is already listed, so the same shiur is not handed to
        // DownloadManager twice while it is listed.
        if (isQueued(shiur.getShiurKey()))
            return;

        // The record is upserted on shiurID before the download is enqueued.
        DB_Main.CacheTable.shiur.createStore().saveByColumn(app, shiur, "shiurID");

        String url = shiur.shiur.fileUrl;
        ErrorLogger.log("AppDownloadManager", "Downloaidng Shiur: id=" + shiur.shiurId + "  title=" + shiur.shiur.title + "  url=" + url);
        Uri downloadUri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(downloadUri);

        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(true);
        request.setTitle(shiur.shiur.title)
                .setDescription(shiur.shiur.title);

        request.setDestinationInExternalFilesDir(app, "downloaded_media", shiur.shiur.getCacheKey());
        request.setVisibleInDownloadsUi(false);

        // Each poll tick filters its query on the returned id.
        long downloadId = downloadManager.enqueue(request);

        downloads.add(new DownloadItem(shiur.shiurId, shiur.shiur.getCacheKey(), downloadId));

        // Polling is started only when no disposable is stored yet or isDisposed() returns true on it.
        // Otherwise the running poll reads downloads on each tick and picks up this item.
        if (disposable == null || disposable.isDisposed()) {
            startPolling();
        }
    }



}
