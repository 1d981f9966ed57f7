/*
 * Gson model of a search response: a page of result documents plus facet counts. toSearchResult
 * flattens the five typed facet lists into a SearchResult, turning each entry into a FacetItem
 * with a label, an optional secondary label, an id and a count. This lets callers handle every
 * facet group in one shape. The result is also kept in the transient searchResult field, which
 * Gson skips.
 */
package org.caltetor.app.web.link;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zenrirex.util.CollectionUtils;

import java.util.ArrayList;

import org.caltetor.app.model.ShiurResponse;

public class SearchResponse {


	@Expose
	@SerializedName("response")
	public ResultPage response;

	@Expose
	@SerializedName("facet_counts")
	public FacetCounts facetCounts;

	/**
	 * Marked transient so Gson never reads or writes it; it is set only by toSearchResult.
	 */
	public transient SearchResult searchResult;

	/**
	 * Returns null when facet counts or their fields are missing. Otherwise each of the five group
	 * lists is created before its loop, so a group with no entries comes back as an empty list,
	 * not null.
	 */
	public SearchResult toSearchResult() {
		if (facetCounts != null && facetCounts.facetFields != null) {
			searchResult = new SearchResult();
			FacetFields fields = facetCounts.facetFields;

			searchResult.locations = new ArrayList<FacetItem>();
			for (int i = 0; i < CollectionUtils.size(fields.locations); i++) {
				LocationFacet location = fields.locations.get(i);
				searchResult.locations.add(new FacetItem(location.locationName, null, location.locationId, location.match));
			}

			searchResult.teachers = new ArrayList<FacetItem>();
			for (int i = 0; i < CollectionUtils.size(fields.teachers); i++) {
				TeacherFacet teacher = fields.teachers.get(i);
				searchResult.teachers.add(new FacetItem(teacher.teacherName, null, teacher.teacherId, teacher.match));
			}

			searchResult.subcategories = new ArrayList<FacetItem>();
			for (int i = 0; i < CollectionUtils.size(fields.subcategories); i++) {
				SubcategoryFacet subcategory = fields.subcategories.get(i);
				// Only subcategories fill the secondary label, using the category name; the other
				// groups pass null.
				searchResult.subcategories.add(new FacetItem(subcategory.subcategoryName, subcategory.categoryName, subcategory.subcategoryId, subcategory.match));
			}

			searchResult.series = new ArrayList<FacetItem>();
			for (int i = 0; i < CollectionUtils.size(fields.series); i++) {
				SeriesFacet s = fields.series.get(i);
				searchResult.series.add(new FacetItem(s.seriesName, null, s.seriesId, s.match));
			}


			searchResult.collections = new ArrayList<FacetItem>();
			for (int i = 0; i < CollectionUtils.size(fields.collections); i++) {
				CollectionFacet s = fields.collections.get(i);
				searchResult.collections.add(new FacetItem(s.collectionName, null, s.collectionId, s.match));
			}

			return searchResult;
		}
		return null;
	}

	public static class SearchResult {

		public ArrayList<FacetItem> locations;
		public ArrayList<FacetItem> teachers;
		public ArrayList<FacetItem> subcategories;
		public ArrayList<FacetItem> series;
		public ArrayList<FacetItem> collections;

	}

	/**
	 * The count is kept as a String, copied as-is from the facet's Match value.
	 */
	public static class FacetItem {

		public FacetItem() {
		}

		public FacetItem(String label, String secondaryLabel, String id, String count) {
			this.label = label;
			this.secondaryLabel = secondaryLabel;
			this.id = id;
			this.count = count;
		}

		@Expose
		@SerializedName("id")
		public String id;

		@Expose
		@SerializedName("label1")
		public String label;

		@Expose
		@SerializedName("label2")
		public String secondaryLabel;

		@Expose
		@SerializedName("count")
		public String count;

	}

	public static class FacetCounts {

		@Expose
		@SerializedName("facet_fields")
		public FacetFields facetFields;
	}

	/**
	 * publications is parsed, but toSearchResult does not copy it into the result.
	 */
	public static class FacetFields {

		@Expose
		@SerializedName("locations")
		public ArrayList<LocationFacet> locations;

		@Expose
		@SerializedName("teachers")
		public ArrayList<TeacherFacet> teachers;

		@Expose
		@SerializedName("subcategories")
		public ArrayList<SubcategoryFacet> subcategories;

		@Expose
		@SerializedName("series")
		public ArrayList<SeriesFacet> series;

		@Expose
		@SerializedName("collections")
		public ArrayList<CollectionFacet> collections;

		@Expose
		@SerializedName("publications")
		public ArrayList<Object> publications;

	}

	public static class LocationFacet {

		@Expose
		@SerializedName("LocationName")
		public String locationName;

		@Expose
		@SerializedName("LocationId")
		public String locationId;

		@Expose
		@SerializedName("Match")
		public String match;
	}

	/**
	 * teacherLastName is parsed, but toSearchResult does not carry it into FacetItem.
	 */
	public static class TeacherFacet {

		@Expose
		@SerializedName("TeacherName")
		public String teacherName;

		@Expose
		@SerializedName("TeacherId")
		public String teacherId;

		@Expose
		@SerializedName("TeacherLastName")
		public String teacherLastName;

		@Expose
		@SerializedName("Match")
		public String match;
	}

	public static class SubcategoryFacet {

		@Expose
		@SerializedName("categoryName")
		public String categoryName;

		@Expose
		@SerializedName("SubcategoryId")
		public String subcategoryId;

		/**
		 * The key Subcategoryname has a lowercase n, and categoryName starts lowercase unlike the
		 * other keys. Gson matches names exactly, so these spellings must stay as the server sends
		 * them.
		 */
		@Expose
		@SerializedName("Subcategoryname")
		public String subcategoryName;

		@Expose
		@SerializedName("Match")
		public String match;
	}

	public static class SeriesFacet {

		@Expose
		@SerializedName("SeriesName")
		public String seriesName;

		@Expose
		@SerializedName("SeriesId")
		public String seriesId;

		@Expose
		@SerializedName("Match")
		public String match;
	}

	public static class CollectionFacet {

		@Expose
		@SerializedName("CollectionName")
		public String collectionName;

		@Expose
		@SerializedName("CollectionId")
		public String collectionId;

		@Expose
		@SerializedName("Match")
		public String match;
	}

	/**
	 * Paging data for the results. docs holds the returned ShiurResponse items, and the boxed
	 * numbers stay null when their keys are absent.
	 */
	public static class ResultPage {

		@Expose
		@SerializedName("numFound")
		public Integer numFound;

		@Expose
		@SerializedName("start")
		public Integer start;

		@Expose
		@SerializedName("maxScore")
		public Double maxScore;

		@Expose
		@SerializedName("docs")
		public ArrayList<ShiurResponse> docs = null;
	}
}
