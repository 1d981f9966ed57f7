package org.caltetor.app.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zenrirex.util.DateUtils;

import app.model.BaseModel;
import app.model.ContentStore;
import app.model.ValueReader;
import app.model.ValueWriter;

import java.io.File;
import java.util.Date;
import java.util.UUID;

import org.caltetor.app.media.MediaItem;

public class Recording extends BaseModel implements ContentStore.Record {
    public Integer localId;
    public String uuid;
    public String filePath;
    public String recordedAt;
    public Integer uploadStatus;
    public String title;
    public String teacher;
    public String description;
    public String mainCategory;
    public String middleTierCategory;
    public String subCategory;
    public String series;
    public String venue;
    /**
     * Cached File; null after readFields until getFile recreates it from filePath.
     */
    private transient File file;

    public static Recording createRecording(Context context) {
        Recording rec = new Recording();
        // Starts without a store id, so getId returns null until setId is called.
        rec.localId = null;
        rec.uuid = UUID.randomUUID().toString();
        rec.recordedAt = DateUtils.DATE_FORMAT.format(new Date());
        // The file name joins the timestamp and the random uuid, so two recordings made with the
        // same timestamp still get different files. The file sits in the app's external
        // "Recordings" folder, and is cached here so getFile needs no rebuild.
        rec.filePath = (rec.file = new File(context.getExternalFilesDir("Recordings"), "recording_" + rec.recordedAt + "_" + rec.uuid + ".3gp")).getPath();
        // Each new recording starts at upload status 0.
        rec.uploadStatus = 0;
        return rec;
    }

    @Override
    public Integer getId() {
        return localId;
    }

    @Override
    public void setId(Integer id) {
        this.localId = id;
    }

    @Override
    protected void writeFields(ValueWriter v) {
        super.writeFields(v);
        v.putInt("_id", localId);
        v.putString("uuid", uuid);
        v.putString("file_path", filePath);
        v.putString("recorded_at", recordedAt);
        v.putInt("upload_status", uploadStatus);
        v.putString("title", title);
        v.putString("teacher", teacher);
        v.putString("description", description);
        v.putString("main_category", mainCategory);
        v.putString("middle_tier_category", middleTierCategory);
        v.putString("sub_category", subCategory);
        v.putString("series", series);
        v.putString("venue", venue);
    }

    @Override
    protected void readFields(ValueReader v) {
        super.readFields(v);
        localId = v.getInteger("_id");
        uuid = v.getString("uuid");
        filePath = v.getString("file_path");
        recordedAt = v.getString("recorded_at");
        // Read as a boxed Integer, so it can come back null even though createRecording starts it
        // at 0.
        uploadStatus = v.getInteger("upload_status");
        title = v.getString("title");
        teacher = v.getString("teacher");
        description = v.getString("description");
        mainCategory = v.getString("main_category");
        middleTierCategory = v.getString("middle_tier_category");
        subCategory = v.getString("sub_category");
        series = v.getString("series");
        venue = v.getString("venue");
    }

    public String getDisplayTitle() {
        // A null title and an empty title both fall back to "New Recording".
        if (TextUtils.isEmpty(title)) {
            return "New Recording";
        } else {
            return title;
        }
    }

    public File getFile() {
        if (file == null) {
            file = new File(filePath);
        }
        return file;
    }

    public MediaItem toDownloadItem() {
        // The uuid is the item key and the Uri points at the local file; the last three arguments
        // are null.
        return new MediaItem(uuid, Uri.fromFile(getFile()), getDisplayTitle(), null, null, null);
    }
}
