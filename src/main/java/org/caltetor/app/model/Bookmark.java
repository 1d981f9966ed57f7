/*
 * Persists a bookmarked shiur as a local store record, and also maps it to and from JSON through
 * Gson's exposed fields. writeFields and readFields use the same column keys, so a record read
 * back depends on both keeping them in step. The nested shiur is stored as a JSON string in a
 * single column and parsed again on read.
 */
package org.caltetor.app.model;

import app.model.BaseModel;
import app.model.ContentStore;
import app.model.ValueReader;
import app.model.ValueWriter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.caltetor.app.web.GsonUtil;

public class Bookmark extends BaseModel implements ContentStore.Record {
    /**
     * Store row id returned by getId; null until setId gives it a value.
     */
    public Integer localId;

    public int syncStatus;

    @Expose
    @SerializedName("shiurID")
    public String shiurId;

    @Expose
    @SerializedName("shiur")
    public Shiur shiur;

    @Expose
    @SerializedName("dateAdded")
    public String dateAdded;

    @Expose
    @SerializedName("bookmarkType")
    public String bookmarkType;

    /**
     * Neither transient field is written by writeFields, so both reset to their defaults after a
     * reload.
     */
    public transient int retryCount;

    public transient boolean dirty;

    @Override
    public Integer getId() {
        return localId;
    }

    @Override
    public void setId(Integer localId) {
        this.localId = localId;
    }

    @Override
    protected void writeFields(ValueWriter v) {
        super.writeFields(v);
        v.putInt("_id", localId);
        v.putInt("sync_status", syncStatus);
        v.putString("shiurID", shiurId);
        v.putString("dateAdded", dateAdded);
        v.putString("bookmarkType", bookmarkType);
        v.putString("shiur", GsonUtil.getGson().toJson(shiur));
    }

    @Override
    protected void readFields(ValueReader v) {
        super.readFields(v);
        localId = v.getInteger("_id");
        // sync_status falls back to 0 when the column holds no value.
        syncStatus = v.getInt("sync_status", 0);
        shiurId = v.getString("shiurID");
        dateAdded = v.getString("dateAdded");
        bookmarkType = v.getString("bookmarkType");
        shiur = GsonUtil.fetch(Shiur.class, v.getString("shiur"));
    }

    public String getShiurKey() {
        // Requires a non-null shiur; the key comes from Shiur.getCacheKey, for example
        // "shiur_123".
        return shiur.getCacheKey();
    }
}
