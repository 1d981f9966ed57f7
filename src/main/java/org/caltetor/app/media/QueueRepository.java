/*
 * Keeps the local queue, stored as bookmark rows in the shiur cache table, in step with the server
 * and publishes it. queueSubject gets every queued row, sorted by the user's preference.
 * filteredQueueSubject keeps only downloadable MP3 entries, and only downloaded ones when offline;
 * AppMediaPlayer takes queue positions from this filtered list. setQueued writes local rows with
 * sync status 0, and syncQueue pushes those rows before replacing the table with the server's
 * queue. The mutating operations end with refreshQueue so both subjects match the database.
 */
package org.caltetor.app.media;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.zenrirex.util.CollectionUtils;
import com.zenrirex.util.OptionalValue;
import com.zenrirex.util.NetworkUtils;
import com.zenrirex.util.ObjectUtils;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.subjects.BehaviorSubject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.caltetor.app.AppActivity;
import org.caltetor.app.DownloadQueue;
import org.caltetor.app.MyApp;
import org.caltetor.app.Prefs;
import org.caltetor.app.db.DB_Main;
import org.caltetor.app.model.Bookmark;
import org.caltetor.app.model.Shiur;
import org.caltetor.app.model.ShiurResponse;
import org.caltetor.app.web.ApiServiceHolder;
import org.caltetor.app.web.ApiService;

public class QueueRepository {
    public static final BehaviorSubject<ArrayList<Bookmark>> queueSubject = BehaviorSubject.create();
    public static final BehaviorSubject<ArrayList<Bookmark>> filteredQueueSubject = BehaviorSubject.create();

    private static QueueRepository instance;

    private final MyApp app;
    private final ApiService api;
    private final SimpleDateFormat dateFormat;

    private QueueRepository(Context context) {
        this.app = MyApp.getInstance(context);
        this.api = ApiServiceHolder.getApi(context);
        // New rows get dateAdded in this pattern and time zone, and refreshQueue sorts on that
        // column.
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("America/New_York"));
    }

    public static void clearShiurs(Context context) {
        DB_Main.CacheTable.shiur.createStore().deleteAll(context);
    }

    public static QueueRepository getInstance(Context context) {
        if (instance == null) {
            instance = new QueueRepository(context);
        }
        return instance;
    }

    /**
     * Yields 1 after a server call succeeds and 0 when offline without any request. Server
     * failures surface as errors.
     */
    private Single<Integer> requestQueueChange(String shiurId, boolean queued) {
        final Single<Integer> response;
        if (NetworkUtils.isConnected(app)) {
            JsonObject params = new JsonObject();
            params.addProperty("shiurID", shiurId);
            params.addProperty("queueType", "queue");
            params.addProperty("userToken", MyApp.getInstance(app).getPrefs().tokenPref.get());
            if (queued) {
                response = api.addToQueue(params).map(r -> 1);
            } else {
                response = api.deleteFromQueue(params).map(r -> 1);
            }
        } else {
            response = Single.just(0);
        }
        return response;
    }

    private Completable saveShiurs(ArrayList<Bookmark> bookmarks) {
        // Deferred until subscribed, then deletes every row in the table before inserting the
        // given list.
        return Completable.fromAction(() -> {
            DB_Main.CacheTable.shiur.createStore().deleteAll(app);
            for (Bookmark record : bookmarks) {
                DB_Main.CacheTable.shiur.createStore().insert(app, record);
            }
        });
    }

    private boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return ni.isConnected();
    }

    private Completable updateQueueStatus(Bookmark row, boolean queued) {
        // Status 1 marks the row synced; an offline result of 0 leaves it pending for the next
        // sync.
        return requestQueueChange(row.shiurId, queued).flatMapCompletable(status -> Completable.fromAction(() -> {
            row.syncStatus = status;
            DB_Main.CacheTable.shiur.createStore().saveByColumn(app, row, "shiurID");
        }));
    }

    public Completable refreshQueue() {
        return Single.fromCallable(() -> {
            // Unknown values fall through to the default case, newest first.
            String queueSortPref = Prefs.get(app).queueSortPref.getOrDefault("newest_oldest");
            final String sortOrder;
            switch (queueSortPref) {
                case "oldest_newest":
                    sortOrder = "dateAdded asc";
                    break;
                case "newest_oldest":
                default:
                    sortOrder = "dateAdded desc";
                    break;
            }
            return DB_Main.CacheTable.shiur.createStore().queryList(Bookmark.class, app, "bookmarkType = ?", new String[]{"queue"}, sortOrder);
        })
            .flatMapCompletable(queue -> Completable.fromAction(() -> {
                queueSubject.onNext(queue);
                boolean offline = !NetworkUtils.isConnected(app);
                ArrayList<Bookmark> result = CollectionUtils.filter(queue, entry -> {
                    if (!entry.shiur.isDownloadableMp3()) {
                        return false;
                    } else if (offline) {
                        // Offline, an entry is kept only when its download file is present.
                        return DownloadQueue.getDownloadFile(app, entry.getShiurKey()).exists();
                    }
                    return true;
                });
                filteredQueueSubject.onNext(result);
            }));
    }

    public Completable syncQueue() {
        // Offline, only the local data is republished; nothing is pushed or fetched.
        if (!NetworkUtils.isConnected(app)) {
            return refreshQueue();
        }

        // Push unsynced local changes, then replace the local queue with the server's.
        return Single.fromCallable(() -> DB_Main.CacheTable.shiur.createStore().queryList(Bookmark.class, app, "sync_status = ?", new String[]{"0"}, null))
                .flatMapCompletable(queueUpdates -> {
                    ArrayList<Completable> requests = new ArrayList<>();
                    for (Bookmark record : queueUpdates) {
                        boolean queued = ObjectUtils.equal(record.bookmarkType, "queue");
                        // A failed push completes instead of failing, so the other pushes and the
                        // server fetch still run, and that row keeps status 0.
                        requests.add(updateQueueStatus(record, queued).onErrorComplete());
                    }
                    return Completable.merge(requests);
                })
                .andThen(api.getQueue())
                .flatMapCompletable(queue -> saveShiurs(queue))
                .andThen(refreshQueue());
    }

    public Completable setShiurQueued(ShiurResponse shiurResponse, boolean queued) {
        return setQueued(shiurResponse.toShiur(), queued);
    }

    public Completable setQueued(Shiur shiur, boolean queued) {
        return requestQueueChange(shiur.id, queued)
                .flatMapCompletable(success -> Completable.fromAction(() -> {
                    Bookmark row = DB_Main.CacheTable.shiur.createStore().queryFirst(Bookmark.class, app,
                            "shiurID",
                            shiur.id);
                    if (row != null) {
                        // Unqueuing keeps the row with a null type. An unknown shiur being
                        // unqueued leaves row null, so nothing is saved.
                        row.bookmarkType = queued ? "queue" : null;
                        row.syncStatus = 0;
                    } else if (queued) {
                        row = new Bookmark();
                        row.shiurId = shiur.id;
                        row.shiur = shiur;
                        row.dateAdded = dateFormat.format(new Date());
                        row.bookmarkType = "queue";
                        row.syncStatus = 0;
                    }
                    if (row != null) {
                        if (!queued) {
                            // Removing an item from the queue also deletes its downloaded file.
                            File downloaded = DownloadQueue.getDownloadFile(app, row.shiur.getCacheKey());
                            if (downloaded.exists()) {
                                downloaded.delete();
                            }
                        }
                        // Auto-download when the download preference is "auto" and
                        // either the Wi-Fi restriction is off or Wi-Fi is connected.
                        if (queued && app.getPrefs().downloadModePref.getOrDefault("auto").equals("auto") &&
                                ((!app.getPrefs().downloadWifiOnlyPref.getValue()
                                || isWifiConnected()))) {
                            DownloadQueue.getInstance(app).enqueueShiur(row);
                        }
                        DB_Main.CacheTable.shiur.createStore().saveByColumn(app, row, "shiurID");
                    }
                }))
                .andThen(refreshQueue());
    }

    public Single<Boolean> isQueued(String shiurId) {
        // RxJava 2 sources cannot emit null, so the possibly missing row is wrapped in
        // OptionalValue.
        return Single.fromCallable(() -> OptionalValue.of(DB_Main.CacheTable.shiur.createStore().queryFirst(Bookmark.class, app,
                "shiurID",
                shiurId)))
                .map(row -> row.isPresent() && ObjectUtils.equal(row.get().bookmarkType, "queue"));
    }

    public Completable removeFromQueue(Bookmark bookmark) {
        return setQueued(bookmark.shiur, false);
    }

    public Completable downloadQueued(AppActivity appActivity) {
        return Completable.fromAction(() -> {
            // Skips entries that already have a file or are already waiting to download, so
            // running this again adds no duplicates.
            ArrayList<Bookmark> queued = DB_Main.CacheTable.shiur.createStore().queryList(Bookmark.class, app, "bookmarkType = ?", new String[]{"queue"}, null);
            DownloadQueue downloadQueue = DownloadQueue.getInstance(appActivity);
            for (Bookmark entry : queued) {
                if (!DownloadQueue.getDownloadFile(app, entry.getShiurKey()).exists()
                        && !downloadQueue.isQueued(entry.getShiurKey())) {
                    downloadQueue.enqueueShiur(entry);
                }
            }
        });
    }
}
