/*
 * Holds the teacher details embedded in a shiur: id, name, photo and album URLs, email and bio,
 * parsed by Gson. getThumbnailUrl passes photoUrl through ViewUtils.buildImageUrl with "lp", and
 * Shiur.getTeacherPhotoUrl reads it from the first teacher.
 */
package org.caltetor.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.caltetor.app.ViewUtils;

public class TeacherInfo {
    @Expose
    @SerializedName("teacherID")
    public String teacherId;

    @Expose
    @SerializedName("teacherName")
    public String name;

    @Expose
    @SerializedName("teacherPhotoURL")
    public String photoUrl;

    @Expose
    @SerializedName("teacherAlbumURL")
    public String albumUrl;

    @Expose
    @SerializedName("teacherEmail")
    public String email;

    @Expose
    @SerializedName("teacherBio")
    public String bio;

    public String getThumbnailUrl() {
        return ViewUtils.buildImageUrl(photoUrl, "lp");
    }
}
