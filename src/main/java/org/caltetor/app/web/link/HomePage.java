/*
 * Gson model of the home page: several lists of Shiur items, a list of featured Series, and
 * slideshow entries. Each field reads the JSON key named in its annotation, and a key absent from
 * the response leaves that list null.
 */
package org.caltetor.app.web.link;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.caltetor.app.model.Series;
import org.caltetor.app.model.Shiur;

public class HomePage {

	@Expose
	@SerializedName("dailyShiurim")
	public ArrayList<Shiur> dailyShiurim;

	@Expose
	@SerializedName("editorsPicks")
	public ArrayList<Shiur> editorsPicks;

	@Expose
	@SerializedName("featuredSeries")
	public ArrayList<Series> featuredSeries;

	@Expose
	@SerializedName("parshaShiurim")
	public ArrayList<Shiur> parshaShiurim;

	@Expose
	@SerializedName("recentlyUploaded")
	public ArrayList<Shiur> recentlyUploaded;

	@Expose
	@SerializedName("recentlyViewed")
	public ArrayList<Shiur> recentlyViewed;

	@Expose
	@SerializedName("slideshow")
	public ArrayList<SlideshowItem> slideshow;

	/**
	 * One slideshow entry: display text, thumbnail and full image URLs, a URL title, and the URL
	 * it targets.
	 */
	public static class SlideshowItem {
		@Expose
		@SerializedName("description")
		public String description;
		@Expose
		@SerializedName("imageThumbnailURL")
		public String imageThumbnailUrl;
		@Expose
		@SerializedName("imageURL")
		public String imageUrl;
		@Expose
		@SerializedName("targetURL")
		public String targetUrl;
		@Expose
		@SerializedName("name")
		public String name;
		@Expose
		@SerializedName("urlTitle")
		public String urlTitle;
	}
}
