/*
 * Gson model of the daily learning data: the day's daf, the mishna, nach and parsha subcategories,
 * a sponsor message with its audio URL, and a total count.
 */
package org.caltetor.app.web.link;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DailyLearning {
	@Expose
	@SerializedName("daf")
	public DafInfo daf;

	@Expose
	@SerializedName("mishna")
	public SubcategoryInfo mishna;

	@Expose
	@SerializedName("nach")
	public SubcategoryInfo nach;

	@Expose
	@SerializedName("parsha")
	public SubcategoryInfo parsha;

	@Expose
	@SerializedName("sponsoredAudioMessageURL")
	public String sponsoredAudioMessageUrl;

	@Expose
	@SerializedName("sponsoredMessage")
	public String sponsoredMessage;

	/**
	 * Boxed Long, so it stays null when the key is absent rather than reading as 0.
	 */
	@Expose
	@SerializedName("totalShiur")
	public Long totalShiur;

	/**
	 * The daf entry holds its number as a String, together with the masechta and a display name.
	 */
	public static class DafInfo {
		@Expose
		@SerializedName("daf")
		public String dafNumber;

		@Expose
		@SerializedName("masechta")
		public String masechta;

		@Expose
		@SerializedName("name")
		public String name;
	}

	/**
	 * Pairs a display name with the subcategory id.
	 */
	public static class SubcategoryInfo {
		@Expose
		@SerializedName("name")
		public String name;

		@Expose
		@SerializedName("subcategoryID")
		public String subcategoryId;
	}
}
