/*
 * Holds one PreferenceCache per endpoint in the private SharedPreferences file api_cache, and
 * serves each one through a fresh CachedFetcher according to the caller's RequestOptions policy.
 * prefetchAll fills these caches from the web one after another and posts progress text along the
 * way. The getCached and isFavorite lookups read only the cache and search the cached lists by id.
 * setFavorite sends the change to the server, then sets the item's favorite flag in the cached
 * list and writes that list back, so later cache reads agree without a refetch. The server names
 * favorite types teacher and location, while the cache lookups use speaker and venue, and each
 * direction converts to its own names.
 */
package org.caltetor.app.web.cache;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.zenrirex.util.CollectionUtils;
import com.zenrirex.util.ErrorLogger;
import com.zenrirex.util.GsonUtils;
import com.zenrirex.util.OptionalValue;
import com.zenrirex.util.ObjectUtils;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import org.caltetor.app.ActivityLogin;
import org.caltetor.app.MyApp;
import org.caltetor.app.model.Category;
import org.caltetor.app.model.Category.SubCategory;
import org.caltetor.app.model.NavCategory;
import org.caltetor.app.model.NavSection;
import org.caltetor.app.model.Sefer;
import org.caltetor.app.model.Teacher;
import org.caltetor.app.web.ApiService;
import org.caltetor.app.web.ApiServiceHolder;
import org.caltetor.app.web.cache.RequestOptions.FetchPolicy;
import org.caltetor.app.web.link.DailyLearning;
import org.caltetor.app.web.link.HomePage;
import org.caltetor.app.web.link.SimpleResponse;

public class ApiCacheManager {
  private static ApiCacheManager instance;

  private final ApiService api;

  private final PreferenceCache<HomePage> homepageCache;
  private final PreferenceCache<DailyLearning> dailyCache;
  private final PreferenceCache<ArrayList<Teacher>> teachersCache;
  private final PreferenceCache<ArrayList<NavSection>> venuesCache;
  private final PreferenceCache<ArrayList<Category>> categoriesCache;
  private final PreferenceCache<ArrayList<NavCategory>> seriesCache;
  private final PreferenceCache<ArrayList<Sefer>> seforimCache;

  /**
   * The list caches are given a parameterized ArrayList type so that Gson rebuilds lists of model
   * objects rather than lists of generic maps.
   */
  private ApiCacheManager(Context context) {
    api = ApiServiceHolder.getApi(context);

    SharedPreferences p = context.getSharedPreferences("api_cache", Context.MODE_PRIVATE);
    homepageCache = new PreferenceCache<>(p, "homepage_details", HomePage.class);
    dailyCache = new PreferenceCache<>(p, "browse_daily", DailyLearning.class);
    categoriesCache = new PreferenceCache<>(p, "browse_categories", GsonUtils.parameterizedType(ArrayList.class, Category.class));
    teachersCache = new PreferenceCache<>(p, "browse_teachers", GsonUtils.parameterizedType(ArrayList.class, Teacher.class));
    venuesCache = new PreferenceCache<>(p, "browse_venues", GsonUtils.parameterizedType(ArrayList.class, NavSection.class));
    seriesCache = new PreferenceCache<>(p, "browse_series", GsonUtils.parameterizedType(ArrayList.class, NavCategory.class));
    seforimCache = new PreferenceCache<>(p, "browse_seforim", GsonUtils.parameterizedType(ArrayList.class, Sefer.class));
  }

  private void log(String msg) {
    ErrorLogger.d("ApiCacheManager", msg);
  }

  /**
   * Converts server names to cache names first. Only speaker, venue and series have a cached list
   * to edit; any other type, such as category, emits false and changes nothing.
   */
  private Single<Boolean> updateCachedFavorite(String type, String key, boolean isSet) {
    if (type.equals("teacher")) {
      type = "speaker";
    }
    if (type.equals("location")) {
      type = "venue";
    }

    switch (type) {
      case "speaker":
        return updateSpeakerFavorite(key, isSet);
      case "venue":
        return updateVenueFavorite(key, isSet);
      case "series":
        return updateSeriesFavorite(key, isSet);
      default:
        return Single.just(false);
    }
  }

  /**
   * The read is CACHE_ONLY, so if no series list is stored the Single fails with
   * CacheUnavailableException and nothing is sent over the network. The matching item is changed
   * in place within the cached response, and the whole response is then written back; the speaker
   * and venue versions below follow the same steps.
   */
  private Single<Boolean> updateSeriesFavorite(String key, boolean isSet) {
    RequestOptions o = new RequestOptions()
        .setFetchPolicy(FetchPolicy.CACHE_ONLY);

    return fetchSeries(o).map(r -> {
      NavCategory item = CollectionUtils.find(r.data, g-> ObjectUtils.equal(g.id, key));
      if (item == null) {
        log("Series missing from cache:" + key);
        return false;
      }
      item.favorite = isSet;
      seriesCache.put(r);
      return true;
    });
  }

  private Single<Boolean> updateSpeakerFavorite(String key, boolean isSet) {
    RequestOptions o = new RequestOptions()
        .setFetchPolicy(FetchPolicy.CACHE_ONLY);

    return fetchTeachers(o).map(r -> {
      Teacher teacher = CollectionUtils.find(r.data, t -> ObjectUtils.equal(t.id, key));
      if (teacher == null) {
        log("Speaker missing from cache:" + key);
        return false;
      }
      teacher.favorite = isSet;
      teachersCache.put(r);
      return true;
    });
  }

  private Single<Boolean> updateVenueFavorite(String key, boolean isSet) {
    RequestOptions o = new RequestOptions()
        .setFetchPolicy(FetchPolicy.CACHE_ONLY);

    return fetchVenues(o).map(r -> {
      NavSection venue = CollectionUtils.find(r.data, v -> ObjectUtils.equal(v.id, key));
      if (venue == null) {
        log("Venue missing from cache:" + key);
        return false;
      }
      venue.favorite = isSet;
      venuesCache.put(r);
      return true;
    });
  }

  /**
   * The Context from the first call builds the instance and its ApiService, and later Contexts are
   * ignored until clearCache resets the instance.
   */
  public static ApiCacheManager getInstance(Context context) {
    if (instance == null) {
      instance = new ApiCacheManager(context);
    }
    return instance;
  }

  public static ApiCacheManager getInstanceFrom(Fragment f) {
    return getInstance(f.getContext());
  }

  public static void clearCache(Context context) {
    context.getSharedPreferences("api_cache", Context.MODE_PRIVATE)
        .edit().clear().apply();
    // A new instance starts without the parsed copies the old caches still hold.
    instance = null;
  }

  /**
   * Sends addFavorite when currentlyFavorite is false and removeFavorite when it is true, and the
   * cache is edited only after the server call succeeds. The emitted value comes from
   * updateCachedFavorite. For example, setFavorite(ctx, "venue", "12", false) sends favoriteType
   * location to addFavorite, maps location back to venue, and emits true once venue 12 is found in
   * the cache and marked as a favorite.
   */
  public Single<Boolean> setFavorite(Context ctx, String type, String key, boolean currentlyFavorite) {
    if (type.equals("speaker")) {
      type = "teacher";
    }
    if (type.equals("venue")) {
      type = "location";
    }

    JsonObject json = new JsonObject();
    json.addProperty("favoriteType", type);
    json.addProperty("favoriteKey", key);
    json.addProperty("userToken", MyApp.getInstance(ctx).getPrefs().tokenPref.get());

    // Toggles the current favorite state
    boolean isSet = !currentlyFavorite;
    // The lambda below can only capture an effectively final variable, and type has been
    // reassigned above, so its value is copied here.
    String finalType = type;
    Single<SimpleResponse> apiCall =
        isSet
        ? ApiServiceHolder.getApi(ctx).addFavorite(json)
        : ApiServiceHolder.getApi(ctx).removeFavorite(json);

    return apiCall.flatMap(resp -> {
      return ApiCacheManager.getInstance(ctx).updateCachedFavorite(finalType, key, isSet);
    });
  }

  /**
   * Retrofit's RxJava Singles are cold, so api.getCategories only performs a request when
   * CachedFetcher subscribes to it; under CACHE_ONLY no request is made. The other fetch methods
   * behave the same way.
   */
  public Single<CachedResponse<ArrayList<Category>>> fetchCategories(RequestOptions o) {
    return new CachedFetcher<ArrayList<Category>>()
        .fetch(api.getCategories(false), categoriesCache, o);
  }

  public Single<CachedResponse<ArrayList<Sefer>>> fetchSeforim(RequestOptions o) {
    return new CachedFetcher<ArrayList<Sefer>>()
        .fetch(api.getSeforim(), seforimCache, o);
  }

  public Single<CachedResponse<ArrayList<NavCategory>>> fetchSeries(RequestOptions o) {
    return new CachedFetcher<ArrayList<NavCategory>>()
        .fetch(api.getSeries(false), seriesCache, o);
  }

  public Single<CachedResponse<ArrayList<Teacher>>> fetchTeachers(RequestOptions o) {
    return new CachedFetcher<ArrayList<Teacher>>()
        .fetch(api.getTeachers(false), teachersCache, o);
  }

  public Single<CachedResponse<ArrayList<NavSection>>> fetchVenues(RequestOptions o) {
    return new CachedFetcher<ArrayList<NavSection>>()
        .fetch(api.getVenues(false), venuesCache, o);
  }

  /**
   * Completable.concat runs each step only after the previous one completes, so the status
   * messages interleave with the fetches in order. An error stops the remaining steps, for example
   * when both the web call and the stored copy fail under WEB_FIRST. The final step publishes a
   * null status.
   */
  public Completable prefetchAll() {
    RequestOptions o = new RequestOptions().setFetchPolicy(FetchPolicy.WEB_FIRST);
    List<Completable> all = new ArrayList<>();
    all.add(ActivityLogin.publishCacheStatus("Loading Discover"));
    all.add(fetchHomepage(o).ignoreElement());
    all.add(fetchDailyBrowse(o).ignoreElement());
    all.add(fetchSeforim(o).ignoreElement());
    all.add(ActivityLogin.publishCacheStatus("Loading Categories"));
    all.add(fetchCategories(o).ignoreElement());
    all.add(ActivityLogin.publishCacheStatus("Loading Teachers"));
    all.add(fetchTeachers(o).ignoreElement());
    all.add(ActivityLogin.publishCacheStatus("Loading Venues"));
    all.add(fetchVenues(o).ignoreElement());
    all.add(ActivityLogin.publishCacheStatus("Loading Series"));
    all.add(fetchSeries(o).ignoreElement());
    all.add(ActivityLogin.publishCacheStatus(null));

    return Completable.concat(all);
  }

  /**
   * Expects cache names, so series, venue and speaker are looked up, while category and
   * publication always emit false. A lookup fails with CacheUnavailableException when the matching
   * list has never been cached.
   */
  public Single<Boolean> isFavorite(String type, String key) {

    switch (type) {
      case "category":
      case "publication":
        return Single.just(false);
      case "series":
        return getCachedSeries(key).map(s -> s.isPresent() && s.get().favorite);
      case "venue":
        return getCachedVenue(key).map(v -> v.isPresent() && v.get().favorite);
      case "speaker":
        return getCachedSpeaker(key).map(t -> t.isPresent() && t.get().favorite);
      default:
        return Single.just(false);
    }
  }

  public Single<CachedResponse<DailyLearning>> fetchDailyBrowse(RequestOptions o) {
    return new CachedFetcher<DailyLearning>()
        .fetch(api.getDailyBrowse(), dailyCache, o);
  }

  public Single<CachedResponse<HomePage>> fetchHomepage(RequestOptions o) {
    return new CachedFetcher<HomePage>()
        .fetch(api.getHomepageDetails(), homepageCache, o);
  }

  /**
   * A null id emits empty without reading the cache. An id that is not found is logged and then
   * passed to OptionalValue.of as null; getCachedSpeaker and getCachedVenue follow the same
   * pattern.
   */
  public Single<OptionalValue<NavCategory>> getCachedSeries(String seriesId) {
    if (seriesId == null) {
      return Single.just(OptionalValue.empty());
    }
    RequestOptions o = new RequestOptions()
        .setFetchPolicy(FetchPolicy.CACHE_ONLY);
    return fetchSeries(o).map(r -> {
      NavCategory series = CollectionUtils.find(r.data, s-> ObjectUtils.equal(s.id, seriesId));
      if (series == null) {
        log("Series missing from cache: " + seriesId);
      }
      return OptionalValue.of(series);
    });
  }

  public Single<OptionalValue<Teacher>> getCachedSpeaker(String teacherId) {
    if (teacherId == null) {
      return Single.just(OptionalValue.empty());
    }
    RequestOptions o = new RequestOptions()
        .setFetchPolicy(FetchPolicy.CACHE_ONLY);
    return fetchTeachers(o).map(r -> {
      Teacher teacher = CollectionUtils.find(r.data, t-> ObjectUtils.equal(t.id, teacherId));
      if (teacher == null) {
        log("Speaker missing from cache: " + teacherId);
      }
      return OptionalValue.of(teacher);
    });
  }

  /**
   * Removes each id it finds from the caller's list, so afterwards that list holds only the ids
   * that were not found. Results follow the order of the cached categories, not the order
   * requested. For example, a request for a and b, where the cache lists b before a, returns b
   * then a and leaves the caller's list empty. The loop exits as soon as the list is empty.
   */
  public Single<ArrayList<SubCategory>> getCachedSubCategories(ArrayList<String> subCategories) {
    if (subCategories == null)
      return Single.just(new ArrayList<>());
    RequestOptions o = new RequestOptions()
        .setFetchPolicy(FetchPolicy.CACHE_ONLY);
    return fetchCategories(o).map(r -> {
      ArrayList<SubCategory> list = new ArrayList<>();
      Loop: for (Category c : r.data) {
        for (SubCategory subCategory : c.subCategories) {
          if (subCategories.contains(subCategory.id)) {
            list.add(subCategory);
            subCategories.remove(subCategory.id);
            if (subCategories.size() == 0) {
              break Loop;
            }
          }
        }
      }
      if (subCategories.size() > 0) {
        log("SubCategory missing from cache: " + subCategories.toString());
      }
      return list;
    });
  }

  public Single<OptionalValue<NavSection>> getCachedVenue(String venueId) {
    if (venueId == null) {
      return Single.just(OptionalValue.empty());
    }
    RequestOptions o = new RequestOptions()
        .setFetchPolicy(FetchPolicy.CACHE_ONLY);
    return fetchVenues(o).map(r -> {
      NavSection venue = CollectionUtils.find(r.data, v -> ObjectUtils.equal(v.id, venueId));
      if (venue == null) {
        log("Venue missing from cache: " + venueId);
      }
      return OptionalValue.of(venue);
    });
  }
}
