/*
 * Holds a Daf Yomi response parsed by Gson: the URLs under dafImageURL_a and dafImageURL_b, and
 * two lists of shiurim, each left null when its key is absent.
 */
package org.caltetor.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DafYomiInfo {
    @Expose
    @SerializedName("dafImageURL_a")
    public String imageUrlA;

    @Expose
    @SerializedName("dafImageURL_b")
    public String imageUrlB;

    @Expose
    @SerializedName("relatedShiurim")
    public ArrayList<Shiur> relatedShiurim;

    @Expose
    @SerializedName("dafYomiShiurim")
    public ArrayList<Shiur> dafYomiShiurim;
}
