package org.caltetor.app.web;

import com.google.gson.JsonObject;

import e.a.k;

import java.util.ArrayList;

import org.caltetor.app.model.Bookmark;
import org.caltetor.app.model.Category;
import org.caltetor.app.model.CategorySummary;
import org.caltetor.app.model.DafYomiInfo;
import org.caltetor.app.model.NavCategory;
import org.caltetor.app.model.NavSection;
import org.caltetor.app.model.Sefer;
import org.caltetor.app.model.Shiur;
import org.caltetor.app.model.ShiurCollection;
import org.caltetor.app.model.Teacher;
import org.caltetor.app.web.link.BrowseIndex;
import org.caltetor.app.web.link.DailyLearning;
import org.caltetor.app.web.link.HomePage;
import org.caltetor.app.web.link.LoginResult2;
import org.caltetor.app.web.link.SearchResponse;
import org.caltetor.app.web.link.ShiurCategory;
import org.caltetor.app.web.link.SimpleResponse;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Paths are relative to the base URL in ApiServiceHolder; a leading "/" would resolve from the
 * host root and drop "api/".
 */
public interface ApiService {

  @GET("browse/daily")
  k<DailyLearning> getDailyBrowse();

  @GET("browse/seforim")
  k<ArrayList<Sefer>> getSeforim();

  /**
   * favoritesOnly is a primitive, so it is always sent; ApiCacheManager passes false for every
   * list it caches.
   */
  @GET("browse/teachers")
  k<ArrayList<Teacher>> getTeachers(@Query("favoritesOnly") boolean favoritesOnly);

  @GET("browse/venues")
  k<ArrayList<NavSection>> getVenues(@Query("favoritesOnly") boolean favoritesOnly);

  @GET("browse/categories")
  k<ArrayList<Category>> getCategories(@Query("favoritesOnly") boolean favoritesOnly);

  @GET("browse/series")
  k<ArrayList<NavCategory>> getSeries(@Query("favoritesOnly") boolean favoritesOnly);

  @GET("browse/publications")
  k<ArrayList<CategorySummary>> getPublications(@Query("favoritesOnly") boolean favoritesOnly);

  @GET("browse/daf")
  k<DafYomiInfo> getDaf(@Query("masechta") String masechta, @Query("daf") String daf, @Query("amud") String amud);

  @GET("search/get")
  k<SearchResponse> search(@Query("searchTerm") String terms,
                             @Query("start") Integer start,
                             @Query("teacherID") String teacherId,
                             @Query("subcategoryID") String categoryId,
                             @Query("seriesID") String seriesId,
                             @Query("locationID") String locationId,
                             @Query("collectionID") String publicationId,
                             @Query("getFacets") boolean includeCategories);

  @GET("homepage/details")
  k<HomePage> getHomepageDetails();

  @GET("landingpage/landingpagedetails")
  k<BrowseIndex> getLandingPageDetails(@Query("type") String type, @Query("value") String categoryTeacherSeriesVenues);

  @GET("landingpage/landing")
  k<ShiurCategory> getLandingPage(@Query("type") String type, @Query("value") String args);

  @GET("shiur/details")
  k<Shiur> getShiurDetails(@Query("shiurID") String shiurId);

  @GET("collections/shiur")
  k<ShiurCollection> getShiurCollection(@Query("shiurID") String shiurId);

  @GET("queue/getqueue")
  k<ArrayList<Bookmark>> getQueue();

  /**
   * Bodies come from ApiCacheManager.setFavorite with favoriteType, favoriteKey and userToken; the
   * types sent are "teacher" and "location", not "speaker" and "venue".
   */
  @POST("favorites/addfavorite")
  k<SimpleResponse> addFavorite(@Body JsonObject json);

  @POST("favorites/removefavorite")
  k<SimpleResponse> removeFavorite(@Body JsonObject json);

  @POST("queue/addqueue")
  k<SimpleResponse> addToQueue(@Body JsonObject json);

  @POST("queue/deletequeue")
  k<SimpleResponse> deleteFromQueue(@Body JsonObject json);

  @POST("register/default")
  k<SimpleResponse> register(@Body JsonObject json);

  @POST("shiur/upload")
  k<SimpleResponse> uploadShiur(@Body JsonObject json);

  @POST("login/default")
  k<LoginResult2> login(@Body JsonObject json);
  @POST("login/external")
  k<LoginResult2> loginExternal(@Body JsonObject json);

}
