/*
 * Gson model of a category page: its description, name, type and image URL, and four Shiur lists
 * for recently added, featured, top and favorite items. Any missing key leaves its field null.
 */
package org.caltetor.app.web.link;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.caltetor.app.model.Shiur;

public class ShiurCategory {

	@Expose
	@SerializedName("description")
	public String description;

	@Expose
	@SerializedName("name")
	public String name;

	@Expose
	@SerializedName("type")
	public String type;

	@Expose
	@SerializedName("imageURL")
	public String imageUrl;

	@Expose
	@SerializedName("recentlyAddedShiurim")
	public ArrayList<Shiur> recentlyAddedShiurim;

	@Expose
	@SerializedName("featuredShiurim")
	public ArrayList<Shiur> featuredShiurim;

	@Expose
	@SerializedName("topShiurim")
	public ArrayList<Shiur> topShiurim;

	@Expose
	@SerializedName("favoriteShiurim")
	public ArrayList<Shiur> favoriteShiurim;
}
