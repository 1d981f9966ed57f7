/*
 * Declares the Retrofit endpoints of the lecture web API, each returning an RxJava Single that
 * emits one parsed response or one error. GET endpoints take their filters as query parameters,
 * while POST endpoints take a caller-built Gson JsonObject as the request body. The relative paths
 * resolve against the base URL set in ApiServiceHolder, which also registers the Gson converter
 * and RxJava2 call adapter that these return types depend on.
 */
package org.caltetor.app.web;

import com.google.gson.JsonObject;

import io.reactivex.Single;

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
import org.caltetor.app.web.link.LoginResponse;
import org.caltetor.app.web.link.SearchResponse;
import org.caltetor.app.web.link.ShiurCategory;
import org.caltetor.app.web.link.SimpleResponse;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {

  @GET("browse/daily")
  Single<DailyLearning> getDailyBrowse();

  @GET("browse/seforim")
  Single<ArrayList<Sefer>> getSeforim();

  /**
   * The favoritesOnly flag becomes a query parameter; ApiCacheManager always passes false so that
   * its cached lists hold every item and favorites are marked by a per-item flag.
   */
  @GET("browse/teachers")
  Single<ArrayList<Teacher>> getTeachers(@Query("favoritesOnly") boolean favoritesOnly);

  @GET("browse/venues")
  Single<ArrayList<NavSection>> getVenues(@Query("favoritesOnly") boolean favoritesOnly);

  @GET("browse/categories")
  Single<ArrayList<Category>> getCategories(@Query("favoritesOnly") boolean favoritesOnly);

  @GET("browse/series")
  Single<ArrayList<NavCategory>> getSeries(@Query("favoritesOnly") boolean favoritesOnly);

  @GET("browse/publications")
  Single<ArrayList<CategorySummary>> getPublications(@Query("favoritesOnly") boolean favoritesOnly);

  @GET("browse/daf")
  Single<DafYomiInfo> getDaf(@Query("masechta") String masechta, @Query("daf") String daf, @Query("amud") String amud);

  /**
   * Retrofit leaves a query parameter out of the URL when its value is null, so any filter passed
   * as null is simply not sent; start is a boxed Integer so it can be omitted the same way.
   */
  @GET("search/get")
  Single<SearchResponse> search(@Query("searchTerm") String terms,
                             @Query("start") Integer start,
                             @Query("teacherID") String teacherId,
                             @Query("subcategoryID") String categoryId,
                             @Query("seriesID") String seriesId,
                             @Query("locationID") String locationId,
                             @Query("collectionID") String collectionId,
                             @Query("getFacets") boolean includeFacets);

  @GET("homepage/details")
  Single<HomePage> getHomepageDetails();

  /**
   * Takes the same type and value pair as getLandingPage, but the response is parsed as a
   * BrowseIndex instead of a ShiurCategory.
   */
  @GET("landingpage/landingpagedetails")
  Single<BrowseIndex> getLandingPageDetails(@Query("type") String type, @Query("value") String itemId);

  @GET("landingpage/landing")
  Single<ShiurCategory> getLandingPage(@Query("type") String type, @Query("value") String itemId);

  @GET("shiur/details")
  Single<Shiur> getShiurDetails(@Query("shiurID") String shiurId);

  @GET("collections/shiur")
  Single<ShiurCollection> getShiurCollection(@Query("shiurID") String shiurId);

  @GET("queue/getqueue")
  Single<ArrayList<Bookmark>> getQueue();

  /**
   * The body is built by ApiCacheManager.setFavorite with favoriteType, favoriteKey and userToken
   * properties; removeFavorite takes the same shape.
   */
  @POST("favorites/addfavorite")
  Single<SimpleResponse> addFavorite(@Body JsonObject json);

  @POST("favorites/removefavorite")
  Single<SimpleResponse> removeFavorite(@Body JsonObject json);

  @POST("queue/addqueue")
  Single<SimpleResponse> addToQueue(@Body JsonObject json);

  @POST("queue/deletequeue")
  Single<SimpleResponse> deleteFromQueue(@Body JsonObject json);

  @POST("register/default")
  Single<SimpleResponse> register(@Body JsonObject json);

  @POST("shiur/upload")
  Single<SimpleResponse> uploadShiur(@Body JsonObject json);

  /**
   * Unlike the other POST calls, both login endpoints parse their reply as a LoginResponse rather
   * than a SimpleResponse.
   */
  @POST("login/default")
  Single<LoginResponse> login(@Body JsonObject json);
  @POST("login/external")
  Single<LoginResponse> loginExternal(@Body JsonObject json);

}
