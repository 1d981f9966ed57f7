package org.caltetor.app;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLongArray;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Host stand-in: the device's download service behind android.app.DownloadManager. Robolectric's
 * ShadowDownloadManager only records a request; this shadow also does the system's part: it fetches
 * the request's URL into the destination that the app gave, and reports the download's bytes and
 * status to the app's queries. The app listens for no completion broadcast, so none is sent. The
 * tests and the start command install it with {@code @Config(shadows = HostDownloads.class)}; the
 * app's code never names it.
 */
@Implements(DownloadManager.class)
public class HostDownloads extends ShadowDownloadManager {
    /** The host's download speed in bytes per second; 0 means as fast as the connection goes. */
    public static volatile int bytesPerSecond;

    private static final Map<Long, Download> downloads = new ConcurrentHashMap<>();

    /** A download's URL, destination, and state: status, bytes so far, total bytes (-1 while unknown). */
    private static final class Download {
        final Uri from;
        final Uri destination;
        final AtomicLongArray state;

        Download(Uri from, Uri destination, AtomicLongArray state) {
            this.from = from;
            this.destination = destination;
            this.state = state;
        }
    }

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        long id = super.enqueue(request);
        ShadowRequest shadow = Shadow.extract(request);
        AtomicLongArray state = new AtomicLongArray(new long[] {DownloadManager.STATUS_PENDING, 0, -1});
        Uri from = shadow.getUri();
        Uri destination = shadow.getDestination();
        downloads.put(id, new Download(from, destination, state));
        File to = new File(destination.getPath());
        Thread fetch = new Thread(() -> fetch(from, to, state), "HostDownloads-" + id);
        fetch.setDaemon(true);
        fetch.start();
        return id;
    }

    /** Writes into a part file beside the destination and moves it there once complete. */
    private static void fetch(Uri from, File to, AtomicLongArray state) {
        File part = new File(to.getPath() + ".part");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(from.toString()).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            state.set(2, connection.getContentLengthLong());
            state.set(0, DownloadManager.STATUS_RUNNING);
            to.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    state.addAndGet(1, n);
                    if (bytesPerSecond > 0) {
                        Thread.sleep(n * 1000L / bytesPerSecond);
                    }
                }
            }
            if (!part.renameTo(to)) {
                throw new IOException("cannot write " + to);
            }
            state.set(0, DownloadManager.STATUS_SUCCESSFUL);
        } catch (IOException | InterruptedException e) {
            part.delete();
            state.set(0, DownloadManager.STATUS_FAILED);
        }
    }

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        MatrixCursor cursor = new MatrixCursor(new String[] {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_TOTAL_SIZE_BYTES,
                DownloadManager.COLUMN_URI, DownloadManager.COLUMN_LOCAL_URI});
        long[] ids = ((ShadowQuery) Shadow.extract(query)).getIds();
        for (long id : ids != null ? ids : downloads.keySet().stream().mapToLong(Long::longValue).toArray()) {
            Download download = downloads.get(id);
            if (download != null) {
                AtomicLongArray state = download.state;
                cursor.addRow(new Object[] {id, state.get(0), state.get(1), state.get(2), download.from, download.destination});
            }
        }
        return cursor;
    }
}
