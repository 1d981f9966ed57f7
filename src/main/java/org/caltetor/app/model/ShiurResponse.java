package org.caltetor.app.model;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zenrirex.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.caltetor.app.media.MediaItem;
import org.caltetor.app.ViewUtils;

public class ShiurResponse {

    @Expose
    @SerializedName("shiurid")
    public String shiurId;

    @Expose
    @SerializedName("shiurtitle")
    public String title;

    @Expose
    @SerializedName("shiurdate")
    public String date;

    @Expose
    @SerializedName("shiurdateformatted")
    public String dateFormatted;

    @Expose
    @SerializedName("shiurdatesubmitted")
    public String dateSubmitted;

    @Expose
    @SerializedName("shiurdatesubmittedformatted")
    public String dateSubmittedFormatted;

    @Expose
    @SerializedName("shiurdownloadurl")
    public String downloadUrl;

    @Expose
    @SerializedName("shiururl")
    public String url;

    @Expose
    @SerializedName("shiurdescription")
    public String description;

    /**
     * Counts arrive as JSON numbers parsed into Double; the downloadable and new flags are Longs
     * rather than booleans.
     */
    @Expose
    @SerializedName("shiurvisitsnum")
    public Double visitsCount;

    @Expose
    @SerializedName("shiurdownloadsnum")
    public Double downloadsCount;

    @Expose
    @SerializedName("shiurcanbedownloaded")
    public Long canBeDownloaded;

    @Expose
    @SerializedName("shiurisnew")
    public Long isNew;

    @Expose
    @SerializedName("score")
    public Double score;

    @Expose
    @SerializedName("PHOTO")
    public String photoUrl;

    @Expose
    @SerializedName("duration")
    public Long durationSeconds;

    @Expose
    @SerializedName("durationformatted")
    public String durationFormatted;

    @Expose
    @SerializedName("mediatypecategory")
    public String mediaTypeCategory;

    @Expose
    @SerializedName("mediatypename")
    public String mediaTypeName;

    @Expose
    @SerializedName("language")
    public String language;

    @Expose
    @SerializedName("shiurkeywords")
    public String keywords;

    @Expose
    @SerializedName("location")
    public String location;

    /**
     * The list fields stay null when the result omits their key, so callers must check them before
     * iterating.
     */
    @Expose
    @SerializedName("collectionname")
    public List<String> collectionNames = null;

    @Expose
    @SerializedName("subcategoryname")
    public List<String> subcategoryNames = null;

    @Expose
    @SerializedName("organizationid")
    public List<Long> organizationIds = null;

    @Expose
    @SerializedName("collectiontype")
    public List<String> collectionTypes = null;

    @Expose
    @SerializedName("shiurIsFileMissingOnServer")
    public String fileMissingOnServer;

    @Expose
    @SerializedName("subcategoryid")
    public List<Long> subcategoryIds = null;

    @Expose
    @SerializedName("categoryname")
    public List<String> categoryNames = null;

    @Expose
    @SerializedName("categoryshortname")
    public List<String> categoryShortNames = null;

    @Expose
    @SerializedName("teacherid")
    public String teacherId;

    @Expose
    @SerializedName("teacherfullname")
    public String teacherFullName;

    @Expose
    @SerializedName("teachertype")
    public String teacherType;

    @Expose
    @SerializedName("teacherishidden")
    public List<Long> teacherHidden = null;

    @Expose
    @SerializedName("collectionid")
    public List<Long> collectionIds = null;

    public String getThumbnailUrl() {
        // Passes photoUrl through ViewUtils.buildImageUrl with "lp", the same call TeacherInfo
        // makes.
        return ViewUtils.buildImageUrl(photoUrl, "lp");
    }

    public String getDurationText() {
        // A null durationSeconds (no duration key, as for a PDF or HTML item) gives null. Example:
        // 90 seconds becomes 90000 ms before formatting.
        return durationSeconds == null ? null : ViewUtils.formatDuration(TimeUnit.SECONDS.toMillis(durationSeconds));
    }

    @NonNull
    public String getCacheKey() {
        // Matches Shiur.getCacheKey, so a result and the Shiur that toShiur makes from it share
        // one key.
        return "shiur_" + shiurId;
    }

    public String getTeacherFullName() {
        return teacherFullName;
    }

    public boolean isDownloadableAudio() {
        // Unlike Shiur.isDownloadableMp3, the type test reads the broad category "audio". The URL
        // test is the same host and extension check, with lowercase matching only for the
        // extension.
        if (!StringUtils.matches(mediaTypeCategory, "audio")) {
            return false;
        }
        if (downloadUrl == null
                || !downloadUrl.contains("files.lecture-host.example")
                || !(downloadUrl.toLowerCase().contains(".mp3")
                || downloadUrl.toLowerCase().contains(".wav")
                || downloadUrl.toLowerCase().contains(".3gp")
                || downloadUrl.toLowerCase().contains(".m4a"))) {
            return false;
        }
        return true;
    }

    public boolean isHtml() {
        return StringUtils.matches(mediaTypeName, "HTML");
    }

    public boolean isPdf() {
        return StringUtils.matches(mediaTypeName, "PDF");
    }

    public MediaItem toDownloadItem() {
        return new MediaItem(getCacheKey(), Uri.parse(downloadUrl), title, getTeacherFullName(), getThumbnailUrl(), ViewUtils.buildLectureUrl(shiurId));
    }

    /**
     * Always adds exactly one teacher entry, even when teacherId and name are null. length takes
     * the formatted duration text as "HH:MM:SS", the form Shiur.getDurationText reads, or null
     * without a duration.
     */
    public Shiur toShiur() {
        Shiur shiur = new Shiur();
        shiur.id = shiurId;
        shiur.title = title;
        shiur.date = date;
        shiur.fileUrl = downloadUrl;
        shiur.description = description;
        // The type name, not the category, becomes mediaType, so Shiur.isHtml and isPdf test the
        // same values as isHtml and isPdf here.
        shiur.mediaType = mediaTypeName;
        shiur.language = language;
        // Example: 1500 seconds is under 3600, so "00:" goes before the formatted text; 4000
        // seconds uses the text unchanged.
        shiur.length = durationSeconds == null ? null : (durationSeconds < 3600 ? "00:" : "") + getDurationText();
        shiur.teachers = new ArrayList<>();
        TeacherInfo teacher = new TeacherInfo();
        teacher.teacherId = teacherId;
        teacher.name = teacherFullName;
        // Both teacher image fields get the already built thumbnail URL, not the raw photoUrl.
        teacher.photoUrl = getThumbnailUrl();
        teacher.albumUrl = getThumbnailUrl();
        shiur.teachers.add(teacher);
        return shiur;
    }
}
