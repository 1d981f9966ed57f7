/*
 * Gson model of the browse index: six lists of id/name items, one list per browse group such as
 * series, venues and teachers.
 */
package org.caltetor.app.web.link;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BrowseIndex {
	@Expose
	@SerializedName("popularCategories")
	public ArrayList<BrowseItem> popularCategories;

	@Expose
	@SerializedName("series")
	public ArrayList<BrowseItem> series;

	@Expose
	@SerializedName("venues")
	public ArrayList<BrowseItem> venues;

	@Expose
	@SerializedName("categories")
	public ArrayList<BrowseItem> categories;

	@Expose
	@SerializedName("collections")
	public ArrayList<BrowseItem> collections;
	
	@Expose
	@SerializedName("teachers")
	public ArrayList<BrowseItem> teachers;


	/**
	 * One browse entry; the JSON keys typeID and typeName map to id and name.
	 */
	public static class BrowseItem {
		@Expose
		@SerializedName("typeID")
		public String id;
		@Expose
		@SerializedName("typeName")
		public String name;
	}
}
