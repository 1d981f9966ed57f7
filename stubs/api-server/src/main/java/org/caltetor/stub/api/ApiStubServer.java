/*
 * Stand-in for the lectures API server that the app's web/ApiService describes. It serves every
 * ApiService endpoint under /api/ from a data file (lectures-data.json, next to this package on the
 * classpath), with accounts, tokens, favourites, queues, search and uploads kept in memory, and it
 * serves the audio, image and document files that the data names. It is used by the tests and by
 * the start command; it binds to the loopback address only.
 */
package org.caltetor.stub.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import javax.imageio.ImageIO;

import org.caltetor.stub.api.StubData.Account;
import org.caltetor.stub.api.StubData.Category;
import org.caltetor.stub.api.StubData.DafPage;
import org.caltetor.stub.api.StubData.Failure;
import org.caltetor.stub.api.StubData.Hit;
import org.caltetor.stub.api.StubData.NavItem;
import org.caltetor.stub.api.StubData.Publication;
import org.caltetor.stub.api.StubData.QueueEntry;
import org.caltetor.stub.api.StubData.Sefer;
import org.caltetor.stub.api.StubData.Shiur;
import org.caltetor.stub.api.StubData.Slide;
import org.caltetor.stub.api.StubData.SubCategory;
import org.caltetor.stub.api.StubData.Teacher;

public final class ApiStubServer {

  /** The app only downloads files whose URL contains this host name, so file paths start with it. */
  static final String FILES_HOST = "files.lecture-host.example";
  static final int PAGE_SIZE = 30;
  private static final int LIST_LIMIT = 20;

  private static final DateTimeFormatter SHOWN_DATE = DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US);

  private final HttpServer server;
  private final ExecutorService executor;
  private final StubData data;
  private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
  private final Map<String, Route> routes = new HashMap<>();
  private final Map<String, byte[]> generated = new ConcurrentHashMap<>();

  /** One endpoint: reads the request and returns the JSON answer, or throws a Failure. */
  private interface Route {
    JsonElement handle(Request request);
  }

  /** The parts of a request an endpoint reads. */
  private final class Request {
    final Map<String, String> query;
    final JsonObject body;
    final String headerToken;

    Request(Map<String, String> query, JsonObject body, String headerToken) {
      this.query = query;
      this.body = body;
      this.headerToken = headerToken;
    }

    /** A query parameter, or null when it is missing or empty. */
    String param(String name) {
      String value = query.get(name);
      return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    boolean flag(String name) {
      return "true".equalsIgnoreCase(param(name));
    }

    /** A body value as a string (numbers and booleans included), or null. */
    String field(String... names) {
      for (String name : names) {
        JsonElement value = body.get(name);
        if (value != null && value.isJsonPrimitive() && !value.getAsString().trim().isEmpty()) {
          return value.getAsString();
        }
      }
      return null;
    }

    /** The account of the token in the userToken header or body field, or null. */
    Account user() {
      Account account = data.accountForToken(cleanToken(headerToken));
      if (account == null) {
        account = data.accountForToken(cleanToken(field("userToken")));
      }
      return account;
    }

    Account requireUser() {
      Account account = user();
      if (account == null) {
        throw new Failure(401, "Your session has ended. Please sign in again.");
      }
      return account;
    }
  }

  private ApiStubServer(StubData data, int port) throws IOException {
    this.data = data;
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    executor = Executors.newFixedThreadPool(4, runnable -> {
      Thread thread = new Thread(runnable, "api-stub-server");
      thread.setDaemon(true);
      return thread;
    });
    server.setExecutor(executor);
    server.createContext("/api/", this::handleApi);
    server.createContext("/", this::handleFile);
    addRoutes();
  }

  /** Starts a server on the given port (0 picks a free one) with the data file from the classpath. */
  public static ApiStubServer start(int port) throws IOException {
    return start(port, null);
  }

  /** Starts a server on the given port with the given data file (null: the one on the classpath). */
  public static ApiStubServer start(int port, Path dataFile) throws IOException {
    ApiStubServer stub = new ApiStubServer(StubData.load(dataFile), port);
    stub.server.start();
    return stub;
  }

  public int port() {
    return server.getAddress().getPort();
  }

  /** The API's base URL, e.g. http://localhost:PORT/api/ */
  public String baseUrl() {
    return rootUrl() + "api/";
  }

  private String rootUrl() {
    return "http://localhost:" + port() + "/";
  }

  public void stop() {
    server.stop(0);
    executor.shutdownNow();
  }

  /** Runs the server alone: {@code java ... ApiStubServer [port] [data-file]}. */
  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
    Path dataFile = args.length > 1 ? Paths.get(args[1]) : null;
    ApiStubServer stub = start(port, dataFile);
    Runtime.getRuntime().addShutdownHook(new Thread(stub::stop));
    System.out.println("Lectures API stand-in listening at " + stub.baseUrl());
  }

  // ---- Routing ----

  private void addRoutes() {
    routes.put("GET browse/daily", r -> daily());
    routes.put("GET browse/seforim", r -> seforim());
    routes.put("GET browse/teachers", this::teachers);
    routes.put("GET browse/venues", r -> navList(r, data.venues, "location"));
    routes.put("GET browse/series", r -> navList(r, data.series, "series"));
    routes.put("GET browse/categories", this::categories);
    routes.put("GET browse/publications", this::publications);
    routes.put("GET browse/daf", this::daf);
    routes.put("GET search/get", this::search);
    routes.put("GET homepage/details", this::homepage);
    routes.put("GET landingpage/landingpagedetails", this::landingDetails);
    routes.put("GET landingpage/landing", this::landing);
    routes.put("GET shiur/details", this::shiurDetails);
    routes.put("GET collections/shiur", this::collection);
    routes.put("GET queue/getqueue", this::queue);
    routes.put("POST favorites/addfavorite", r -> favorite(r, true));
    routes.put("POST favorites/removefavorite", r -> favorite(r, false));
    routes.put("POST queue/addqueue", r -> queueChange(r, true));
    routes.put("POST queue/deletequeue", r -> queueChange(r, false));
    routes.put("POST register/default", this::register);
    routes.put("POST shiur/upload", this::upload);
    routes.put("POST login/default", this::login);
    routes.put("POST login/external", this::loginExternal);
  }

  private void handleApi(HttpExchange exchange) throws IOException {
    try {
      String path = exchange.getRequestURI().getPath().substring("/api/".length());
      while (path.endsWith("/")) {
        path = path.substring(0, path.length() - 1);
      }
      path = path.toLowerCase(Locale.US);
      String method = exchange.getRequestMethod().toUpperCase(Locale.US);
      Route route = routes.get(method + " " + path);
      if (route == null) {
        boolean otherMethod = routes.containsKey("GET " + path) || routes.containsKey("POST " + path);
        throw new Failure(otherMethod ? 405 : 404, (otherMethod ? "Method not allowed: " : "No such endpoint: ") + method + " " + path);
      }
      JsonObject body = readBody(exchange, method);
      Request request = new Request(parseQuery(exchange.getRequestURI().getRawQuery()), body,
          exchange.getRequestHeaders().getFirst("userToken"));
      JsonElement answer;
      synchronized (data) {
        answer = route.handle(request);
      }
      sendJson(exchange, 200, answer);
    } catch (Failure failure) {
      sendJson(exchange, failure.status, envelope(failure.getMessage()));
    } catch (RuntimeException e) {
      sendJson(exchange, 500, envelope("The server failed: " + e));
    } finally {
      exchange.close();
    }
  }

  private static JsonObject readBody(HttpExchange exchange, String method) throws IOException {
    byte[] bytes = exchange.getRequestBody().readAllBytes();
    String text = new String(bytes, StandardCharsets.UTF_8).trim();
    if (!"POST".equals(method) || text.isEmpty()) {
      return new JsonObject();
    }
    try {
      JsonElement element = JsonParser.parseString(text);
      if (!element.isJsonObject()) {
        throw new Failure(400, "The request body must be a JSON object.");
      }
      return element.getAsJsonObject();
    } catch (JsonParseException e) {
      throw new Failure(400, "The request body is not valid JSON.");
    }
  }

  private static Map<String, String> parseQuery(String rawQuery) {
    Map<String, String> query = new HashMap<>();
    if (rawQuery == null) {
      return query;
    }
    for (String pair : rawQuery.split("&")) {
      int eq = pair.indexOf('=');
      String name = eq < 0 ? pair : pair.substring(0, eq);
      String value = eq < 0 ? "" : pair.substring(eq + 1);
      query.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
    }
    return query;
  }

  /** The app's error envelope (note the spelling "ErrorOccured"). */
  private static JsonObject envelope(String message) {
    JsonObject error = new JsonObject();
    error.addProperty("ErrorOccured", true);
    error.addProperty("ErrorMessage", message);
    return error;
  }

  private static JsonObject success(String message) {
    JsonObject result = new JsonObject();
    result.addProperty("Success", true);
    result.addProperty("SuccessMessage", message);
    return result;
  }

  private static String cleanToken(String token) {
    return token == null || token.trim().isEmpty() || "null".equals(token.trim()) ? null : token.trim();
  }

  private void sendJson(HttpExchange exchange, int status, JsonElement json) throws IOException {
    byte[] bytes = gson.toJson(json).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  // ---- URLs ----

  /** Makes a data file path absolute on this server's files host; absolute URLs pass unchanged. */
  private String fileUrl(String path) {
    if (path == null || path.isEmpty()) {
      return null;
    }
    if (path.startsWith("http://") || path.startsWith("https://")) {
      return path;
    }
    return rootUrl() + FILES_HOST + "/" + (path.startsWith("/") ? path.substring(1) : path);
  }

  private String lectureUrl(Shiur s) {
    return rootUrl() + "lectures/" + s.id;
  }

  // ---- JSON shapes the app reads ----

  private JsonObject teacherInfo(Teacher t) {
    JsonObject json = new JsonObject();
    json.addProperty("teacherID", t.id);
    json.addProperty("teacherName", t.fullName());
    json.addProperty("teacherPhotoURL", fileUrl(t.photo));
    json.addProperty("teacherAlbumURL", fileUrl(t.photo));
    json.addProperty("teacherEmail", t.email);
    json.addProperty("teacherBio", t.bio);
    return json;
  }

  /** A shiur as the app's Shiur model reads it. */
  private JsonObject shiurJson(Shiur s) {
    JsonObject json = new JsonObject();
    json.addProperty("shiurID", s.id);
    json.addProperty("shiurTitle", s.title);
    json.addProperty("shiurDescription", s.description);
    json.addProperty("shiurDate", s.date);
    json.addProperty("shiurMediaType", s.mediaType);
    json.addProperty("shiurLectureURL", lectureUrl(s));
    json.addProperty("shiurLanguage", s.language);
    json.addProperty("shiurFileURL", fileUrl(s.file));
    if (s.isAudio()) {
      json.addProperty("shiurLength", clock(s.seconds));
      json.addProperty("shiurLengthDate", clock(s.seconds));
    }
    json.addProperty("shiurSeries", s.seriesId);
    json.addProperty("shiurVenue", s.venueId);
    json.addProperty("shiurPublication", s.collectionId);
    JsonArray teachers = new JsonArray();
    for (Teacher t : data.teachersOf(s)) {
      teachers.add(teacherInfo(t));
    }
    json.add("shiurTeachers", teachers);
    JsonArray subcategories = new JsonArray();
    for (String id : s.subcategoryIds) {
      subcategories.add(id);
    }
    json.add("shiurSubcategories", subcategories);
    json.addProperty("shiurText", s.text);
    return json;
  }

  private JsonArray shiurList(List<Shiur> shiurim) {
    JsonArray array = new JsonArray();
    for (Shiur s : shiurim) {
      array.add(shiurJson(s));
    }
    return array;
  }

  /** A search result as the app's ShiurResponse model reads it (lower-case keys). */
  private JsonObject searchDoc(Shiur s, double score) {
    JsonObject doc = new JsonObject();
    doc.addProperty("shiurid", s.id);
    doc.addProperty("shiurtitle", s.title);
    doc.addProperty("shiurdate", s.date);
    doc.addProperty("shiurdateformatted", shownDate(s.date));
    doc.addProperty("shiurdatesubmitted", s.submitted);
    doc.addProperty("shiurdatesubmittedformatted", shownDate(s.submitted));
    doc.addProperty("shiurdownloadurl", fileUrl(s.file));
    doc.addProperty("shiururl", lectureUrl(s));
    doc.addProperty("shiurdescription", s.description);
    doc.addProperty("shiurvisitsnum", (double) s.visits);
    doc.addProperty("shiurdownloadsnum", (double) s.downloads);
    doc.addProperty("shiurcanbedownloaded", "HTML".equalsIgnoreCase(s.mediaType) ? 0 : 1);
    doc.addProperty("shiurisnew", isNew(s) ? 1 : 0);
    doc.addProperty("score", score);
    doc.addProperty("duration", s.isAudio() ? s.seconds : 0);
    doc.addProperty("durationformatted", clock(s.isAudio() ? s.seconds : 0));
    doc.addProperty("mediatypecategory", mediaCategory(s));
    doc.addProperty("mediatypename", s.mediaType);
    doc.addProperty("language", s.language);
    doc.addProperty("shiurkeywords", s.keywords);
    NavItem venue = data.venue(s.venueId);
    doc.addProperty("location", venue == null ? null : venue.name);
    doc.addProperty("shiurIsFileMissingOnServer", "0");
    JsonArray subIds = new JsonArray();
    JsonArray subNames = new JsonArray();
    JsonArray categoryNames = new JsonArray();
    for (String id : s.subcategoryIds) {
      SubCategory sub = data.subCategory(id);
      if (sub != null) {
        subIds.add(numberOrText(sub.id));
        subNames.add(sub.name);
        categoryNames.add(sub.parent.name);
      }
    }
    doc.add("subcategoryid", subIds);
    doc.add("subcategoryname", subNames);
    doc.add("categoryname", categoryNames);
    doc.add("categoryshortname", categoryNames.deepCopy());
    JsonArray collectionIds = new JsonArray();
    JsonArray collectionNames = new JsonArray();
    JsonArray collectionTypes = new JsonArray();
    Publication publication = s.collectionId == null ? null : data.publication(s.collectionId);
    if (publication != null) {
      collectionIds.add(numberOrText(publication.id));
      collectionNames.add(publication.name);
      collectionTypes.add(publication.type);
    }
    doc.add("collectionid", collectionIds);
    doc.add("collectionname", collectionNames);
    doc.add("collectiontype", collectionTypes);
    doc.add("organizationid", new JsonArray());
    List<Teacher> teachers = data.teachersOf(s);
    if (!teachers.isEmpty()) {
      Teacher first = teachers.get(0);
      doc.addProperty("teacherid", first.id);
      doc.addProperty("teacherfullname", first.fullName());
      doc.addProperty("teachertype", "teacher");
      doc.addProperty("PHOTO", fileUrl(first.photo));
      JsonArray hidden = new JsonArray();
      hidden.add(first.hidden ? 1 : 0);
      doc.add("teacherishidden", hidden);
    }
    return doc;
  }

  private static JsonPrimitive numberOrText(String id) {
    try {
      return new JsonPrimitive(Long.parseLong(id));
    } catch (NumberFormatException e) {
      return new JsonPrimitive(id);
    }
  }

  private static String mediaCategory(Shiur s) {
    if (s.isAudio()) {
      return "audio";
    }
    return "PDF".equalsIgnoreCase(s.mediaType) ? "document" : "text";
  }

  private static String clock(int seconds) {
    return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
  }

  private static String shownDate(String isoDate) {
    try {
      return isoDate == null ? null : LocalDateTime.parse(isoDate, StubData.DATE_FORMAT).format(SHOWN_DATE);
    } catch (RuntimeException e) {
      return isoDate;
    }
  }

  private static boolean isNew(Shiur s) {
    try {
      return s.submitted != null
          && LocalDateTime.parse(s.submitted, StubData.DATE_FORMAT).isAfter(LocalDateTime.now().minusDays(14));
    } catch (RuntimeException e) {
      return false;
    }
  }

  // ---- Browse ----

  private JsonElement daily() {
    StubData.Daily daily = data.daily;
    JsonObject json = new JsonObject();
    json.add("parsha", subcategoryInfo(daily.parsha));
    json.add("mishna", subcategoryInfo(daily.mishna));
    json.add("nach", subcategoryInfo(daily.nach));
    if (daily.daf != null) {
      Sefer sefer = data.sefer(daily.daf.sefer);
      if (sefer != null) {
        JsonObject daf = new JsonObject();
        daf.addProperty("daf", String.valueOf(daily.daf.daf));
        daf.addProperty("masechta", sefer.name);
        daf.addProperty("name", sefer.name + " " + daily.daf.daf);
        json.add("daf", daf);
      }
    }
    json.addProperty("sponsoredAudioMessageURL", fileUrl(daily.sponsorClip));
    json.addProperty("sponsoredMessage", daily.sponsoredMessage);
    json.addProperty("totalShiur", data.shiurim.size());
    return json;
  }

  private JsonElement subcategoryInfo(String id) {
    SubCategory sub = id == null ? null : data.subCategory(id);
    if (sub == null) {
      return null;
    }
    JsonObject json = new JsonObject();
    json.addProperty("name", sub.name);
    json.addProperty("subcategoryID", sub.id);
    return json;
  }

  private JsonElement seforim() {
    JsonArray array = new JsonArray();
    for (Sefer s : data.seforim) {
      JsonObject json = new JsonObject();
      json.addProperty("seferID", s.id);
      json.addProperty("seferType", s.type);
      json.addProperty("seferName", s.name);
      json.addProperty("seferSeder", s.seder);
      json.addProperty("seferMaxDaf", s.maxDaf);
      json.addProperty("seferMaxAmud", s.maxAmud);
      array.add(json);
    }
    return array;
  }

  private JsonElement teachers(Request r) {
    Account user = r.user();
    boolean favoritesOnly = r.flag("favoritesOnly");
    List<Teacher> sorted = new ArrayList<>(data.teachers);
    sorted.sort(Comparator.comparing((Teacher t) -> t.lastName).thenComparing(t -> t.firstName));
    JsonArray array = new JsonArray();
    for (Teacher t : sorted) {
      boolean favorite = data.isFavorite(user, "teacher", t.id);
      if (favoritesOnly && !favorite) {
        continue;
      }
      JsonObject json = new JsonObject();
      json.addProperty("ID", t.id);
      json.addProperty("title", t.title);
      json.addProperty("firstName", t.firstName);
      json.addProperty("lastName", t.lastName);
      json.addProperty("shiurCount", data.countOf("teacher", t.id));
      json.addProperty("isFavorite", favorite);
      json.addProperty("isHidden", t.hidden);
      array.add(json);
    }
    return array;
  }

  /**
   * Venues or series. The app needs each middle tier's items next to each other, so tiers keep the
   * order in which the data first names them and items are sorted by sortIndex within a tier.
   */
  private JsonElement navList(Request r, List<NavItem> items, String type) {
    Account user = r.user();
    boolean favoritesOnly = r.flag("favoritesOnly");
    JsonArray array = new JsonArray();
    for (NavItem item : groupedByTier(items, i -> i.middleTier, i -> i.sortIndex)) {
      boolean favorite = data.isFavorite(user, type, item.id);
      if (favoritesOnly && !favorite) {
        continue;
      }
      JsonObject json = new JsonObject();
      json.addProperty("ID", item.id);
      json.addProperty("name", item.name);
      json.addProperty("middleTierName", item.middleTier);
      json.addProperty("shiurCount", data.countOf(type, item.id));
      json.addProperty("sortIndex", item.sortIndex);
      json.addProperty("isFavorite", favorite);
      json.addProperty("showInNav", item.showInNav);
      array.add(json);
    }
    return array;
  }

  private static <T> List<T> groupedByTier(List<T> items, Function<T, String> tier, Function<T, Integer> sortIndex) {
    Map<String, List<T>> groups = new LinkedHashMap<>();
    for (T item : items) {
      groups.computeIfAbsent(String.valueOf(tier.apply(item)), k -> new ArrayList<>()).add(item);
    }
    List<T> result = new ArrayList<>();
    for (List<T> group : groups.values()) {
      group.sort(Comparator.comparing(sortIndex));
      result.addAll(group);
    }
    return result;
  }

  private JsonElement categories(Request r) {
    Account user = r.user();
    boolean favoritesOnly = r.flag("favoritesOnly");
    JsonArray array = new JsonArray();
    for (Category c : data.categories) {
      JsonArray subs = new JsonArray();
      List<SubCategory> sorted = new ArrayList<>(c.subCategories);
      sorted.sort(Comparator.comparingInt(sub -> sub.sortIndex));
      for (SubCategory sub : sorted) {
        if (favoritesOnly && !data.isFavorite(user, "category", sub.id)) {
          continue;
        }
        JsonObject json = new JsonObject();
        json.addProperty("ID", sub.id);
        json.addProperty("name", sub.name);
        json.addProperty("middleTierName", sub.middleTier);
        json.addProperty("sortIndex", sub.sortIndex);
        json.addProperty("shiurCount", data.countOf("category", sub.id));
        json.addProperty("showInNav", sub.showInNav);
        subs.add(json);
      }
      if (favoritesOnly && subs.size() == 0) {
        continue;
      }
      JsonObject json = new JsonObject();
      json.addProperty("ID", c.id);
      json.addProperty("name", c.name);
      json.add("subCategories", subs);
      array.add(json);
    }
    return array;
  }

  private JsonElement publications(Request r) {
    Account user = r.user();
    boolean favoritesOnly = r.flag("favoritesOnly");
    JsonArray array = new JsonArray();
    for (Publication p : groupedByTier(data.publications, p -> p.middleTier, p -> 0)) {
      boolean favorite = data.isFavorite(user, "publication", p.id);
      if (favoritesOnly && !favorite) {
        continue;
      }
      JsonObject json = new JsonObject();
      json.addProperty("ID", p.id);
      json.addProperty("name", p.name);
      json.addProperty("middleTierName", p.middleTier);
      json.addProperty("shiurCount", data.countOf("publication", p.id));
      json.addProperty("isFavorite", favorite);
      array.add(json);
    }
    return array;
  }

  /**
   * One side of a daf: both sides' page images, the shiurim on that side (or on the whole daf), split
   * into the daf yomi series and the rest.
   */
  private JsonElement daf(Request r) {
    Sefer sefer = data.sefer(r.param("masechta"));
    if (sefer == null) {
      throw new Failure("Unknown masechta: " + r.param("masechta"));
    }
    int daf;
    try {
      daf = Integer.parseInt(String.valueOf(r.param("daf")));
    } catch (NumberFormatException e) {
      throw new Failure("Unknown daf: " + r.param("daf"));
    }
    String amud = r.param("amud") == null ? "a" : r.param("amud").toLowerCase(Locale.US);
    boolean endsOnA = "a".equalsIgnoreCase(sefer.maxAmud) && daf == sefer.maxDaf;
    if (daf < 2 || daf > sefer.maxDaf || !(amud.equals("a") || amud.equals("b")) || (endsOnA && amud.equals("b"))) {
      throw new Failure(sefer.name + " has no daf " + daf + amud + "; it runs from 2a to "
          + sefer.maxDaf + sefer.maxAmud + ".");
    }
    DafPage page = data.dafPage(sefer.id, daf);
    JsonObject json = new JsonObject();
    json.addProperty("dafImageURL_a", fileUrl(page != null ? page.imageA : dafImage(sefer, daf, "a")));
    if (!endsOnA) {
      json.addProperty("dafImageURL_b", fileUrl(page != null ? page.imageB : dafImage(sefer, daf, "b")));
    }
    List<Shiur> related = new ArrayList<>();
    List<Shiur> dafYomi = new ArrayList<>();
    for (Shiur s : data.shiurimOnDaf(sefer.id, daf, amud)) {
      if (s.seriesId != null && s.seriesId.equals(data.daily.dafYomiSeries)) {
        dafYomi.add(s);
      } else {
        related.add(s);
      }
    }
    json.add("relatedShiurim", shiurList(related));
    json.add("dafYomiShiurim", shiurList(dafYomi));
    return json;
  }

  private String dafImage(Sefer sefer, int daf, String amud) {
    String template = data.dafImageTemplate == null ? "images/daf/{sefer}-{daf}{amud}.png" : data.dafImageTemplate;
    return template.replace("{sefer}", sefer.id).replace("{daf}", String.valueOf(daf)).replace("{amud}", amud);
  }

  // ---- Search ----

  private JsonElement search(Request r) {
    int page = 1;
    if (r.param("start") != null) {
      try {
        page = Math.max(1, Integer.parseInt(r.param("start")));
      } catch (NumberFormatException e) {
        throw new Failure("start must be a page number.");
      }
    }
    List<Hit> hits = data.search(r.param("searchTerm"), r.param("teacherID"), r.param("subcategoryID"),
        r.param("seriesID"), r.param("locationID"), r.param("collectionID"));
    int from = Math.min((page - 1) * PAGE_SIZE, hits.size());
    int to = Math.min(from + PAGE_SIZE, hits.size());
    JsonArray docs = new JsonArray();
    double maxScore = 0;
    for (Hit hit : hits) {
      maxScore = Math.max(maxScore, hit.score);
    }
    for (Hit hit : hits.subList(from, to)) {
      docs.add(searchDoc(hit.shiur, hit.score));
    }
    JsonObject response = new JsonObject();
    response.addProperty("numFound", hits.size());
    response.addProperty("start", (page - 1) * PAGE_SIZE);
    response.addProperty("maxScore", maxScore);
    response.add("docs", docs);
    JsonObject json = new JsonObject();
    json.add("response", response);
    if (r.flag("getFacets")) {
      JsonObject facetCounts = new JsonObject();
      facetCounts.add("facet_fields", facets(hits));
      json.add("facet_counts", facetCounts);
    }
    return json;
  }

  /** Counts every hit (not just one page) per teacher, subcategory, venue, series and collection. */
  private JsonObject facets(List<Hit> hits) {
    Map<String, Integer> teachers = new LinkedHashMap<>();
    Map<String, Integer> subcategories = new LinkedHashMap<>();
    Map<String, Integer> locations = new LinkedHashMap<>();
    Map<String, Integer> series = new LinkedHashMap<>();
    Map<String, Integer> collections = new LinkedHashMap<>();
    for (Hit hit : hits) {
      Shiur s = hit.shiur;
      for (String id : s.teacherIds) {
        teachers.merge(id, 1, Integer::sum);
      }
      for (String id : s.subcategoryIds) {
        subcategories.merge(id, 1, Integer::sum);
      }
      if (s.venueId != null) {
        locations.merge(s.venueId, 1, Integer::sum);
      }
      if (s.seriesId != null) {
        series.merge(s.seriesId, 1, Integer::sum);
      }
      if (s.collectionId != null) {
        collections.merge(s.collectionId, 1, Integer::sum);
      }
    }
    JsonObject fields = new JsonObject();
    fields.add("teachers", facetArray(teachers, id -> {
      Teacher t = data.teacher(id);
      return t == null ? null : facet("TeacherName", t.fullName(), "TeacherId", id, "TeacherLastName", t.lastName);
    }));
    fields.add("subcategories", facetArray(subcategories, id -> {
      SubCategory sub = data.subCategory(id);
      return sub == null ? null : facet("Subcategoryname", sub.name, "SubcategoryId", id, "categoryName", sub.parent.name);
    }));
    fields.add("locations", facetArray(locations, id -> {
      NavItem venue = data.venue(id);
      return venue == null ? null : facet("LocationName", venue.name, "LocationId", id, null, null);
    }));
    fields.add("series", facetArray(series, id -> {
      NavItem item = data.seriesItem(id);
      return item == null ? null : facet("SeriesName", item.name, "SeriesId", id, null, null);
    }));
    fields.add("collections", facetArray(collections, id -> {
      Publication p = data.publication(id);
      return p == null ? null : facet("CollectionName", p.name, "CollectionId", id, null, null);
    }));
    fields.add("publications", new JsonArray());
    return fields;
  }

  private static JsonObject facet(String nameKey, String name, String idKey, String id, String extraKey, String extra) {
    JsonObject json = new JsonObject();
    json.addProperty(nameKey, name);
    json.addProperty(idKey, id);
    if (extraKey != null) {
      json.addProperty(extraKey, extra);
    }
    return json;
  }

  /** Facets sorted by count, then name; "Match" holds the count as a string, as the app reads it. */
  private static JsonArray facetArray(Map<String, Integer> counts, Function<String, JsonObject> describe) {
    List<JsonObject> items = new ArrayList<>();
    for (Map.Entry<String, Integer> entry : counts.entrySet()) {
      JsonObject item = describe.apply(entry.getKey());
      if (item != null) {
        item.addProperty("Match", String.valueOf(entry.getValue()));
        items.add(item);
      }
    }
    items.sort(Comparator.comparing((JsonObject o) -> -Integer.parseInt(o.get("Match").getAsString()))
        .thenComparing(o -> o.entrySet().iterator().next().getValue().getAsString()));
    JsonArray array = new JsonArray();
    for (JsonObject item : items) {
      array.add(item);
    }
    return array;
  }

  // ---- Home page ----

  private JsonElement homepage(Request r) {
    Account user = r.user();
    JsonObject json = new JsonObject();
    JsonArray slides = new JsonArray();
    for (Slide slide : data.home.slideshow) {
      JsonObject item = new JsonObject();
      item.addProperty("name", slide.name);
      item.addProperty("urlTitle", slide.urlTitle);
      item.addProperty("description", slide.description);
      item.addProperty("imageURL", fileUrl(slide.image));
      item.addProperty("imageThumbnailURL", fileUrl(slide.thumbnail));
      item.addProperty("targetURL", slide.target);
      slides.add(item);
    }
    json.add("slideshow", slides);

    JsonArray featured = new JsonArray();
    for (String id : data.home.featuredSeries) {
      NavItem item = data.seriesItem(id);
      if (item != null) {
        JsonObject series = new JsonObject();
        series.addProperty("seriesID", item.id);
        series.addProperty("name", item.name);
        series.addProperty("description", item.description);
        series.addProperty("imageURL", fileUrl(item.image));
        series.addProperty("numShiurim", data.countOf("series", item.id));
        featured.add(series);
      }
    }
    json.add("featuredSeries", featured);
    json.add("editorsPicks", shiurList(shiurimByIds(data.home.editorsPicks)));

    List<Shiur> recent = new ArrayList<>(data.shiurim);
    recent.sort(StubData.NEWEST_SUBMITTED_FIRST);
    json.add("recentlyUploaded", shiurList(recent.subList(0, Math.min(data.home.recentlyUploadedCount, recent.size()))));
    json.add("recentlyViewed", shiurList(user == null ? new ArrayList<>() : shiurimByIds(user.recentlyViewed)));

    List<Shiur> parsha = data.daily.parsha == null ? new ArrayList<>() : data.shiurimOf("category", data.daily.parsha);
    json.add("parshaShiurim", shiurList(parsha));
    List<Shiur> today = new ArrayList<>();
    for (String id : Arrays.asList(data.daily.parsha, data.daily.mishna, data.daily.nach)) {
      if (id != null) {
        today.addAll(data.shiurimOf("category", id));
      }
    }
    if (data.daily.daf != null) {
      today.addAll(data.shiurimOnDaf(data.daily.daf.sefer, data.daily.daf.daf, null));
    }
    json.add("dailyShiurim", shiurList(today));
    return json;
  }

  private List<Shiur> shiurimByIds(List<String> ids) {
    List<Shiur> list = new ArrayList<>();
    for (String id : ids) {
      Shiur s = data.shiur(id);
      if (s != null) {
        list.add(s);
      }
    }
    return list;
  }

  // ---- Landing pages (types "speaker", "series", "venue", "category", "publication") ----

  private JsonElement landing(Request r) {
    String type = StubData.canonicalType(r.param("type"));
    String id = landingId(r, type);
    List<Shiur> shiurim = data.shiurimOf(type, id);
    Account user = r.user();
    JsonObject json = new JsonObject();
    json.addProperty("type", r.param("type"));
    json.addProperty("name", landingName(type, id));
    json.addProperty("description", landingDescription(type, id));
    json.addProperty("imageURL", landingImage(type, id));
    json.addProperty("isFavorite", data.isFavorite(user, type, id));
    json.add("recentlyAddedShiurim", shiurList(limit(shiurim)));
    List<Shiur> featured = new ArrayList<>();
    for (Shiur s : shiurim) {
      if (s.featured) {
        featured.add(s);
      }
    }
    json.add("featuredShiurim", shiurList(limit(featured)));
    List<Shiur> top = new ArrayList<>(shiurim);
    top.sort(Comparator.comparingInt((Shiur s) -> -s.visits));
    json.add("topShiurim", shiurList(limit(top)));
    List<Shiur> mostSaved = new ArrayList<>(shiurim);
    mostSaved.sort(Comparator.comparingInt((Shiur s) -> -s.downloads));
    json.add("favoriteShiurim", shiurList(limit(mostSaved)));
    return json;
  }

  /**
   * What the landing page's shiurim link to, for its lists: popular categories, all categories, series,
   * venues, teachers (not hidden ones) and collections, leaving out the page's own item.
   */
  private JsonElement landingDetails(Request r) {
    String type = StubData.canonicalType(r.param("type"));
    String id = landingId(r, type);
    Map<String, Integer> subCounts = new LinkedHashMap<>();
    Map<String, String> series = new LinkedHashMap<>();
    Map<String, String> venues = new LinkedHashMap<>();
    Map<String, String> teachers = new LinkedHashMap<>();
    Map<String, String> collections = new LinkedHashMap<>();
    for (Shiur s : data.shiurimOf(type, id)) {
      for (String subId : s.subcategoryIds) {
        subCounts.merge(subId, 1, Integer::sum);
      }
      NavItem seriesItem = s.seriesId == null ? null : data.seriesItem(s.seriesId);
      if (seriesItem != null && !(type.equals("series") && seriesItem.id.equals(id))) {
        series.put(seriesItem.id, seriesItem.name);
      }
      NavItem venue = s.venueId == null ? null : data.venue(s.venueId);
      if (venue != null && !(type.equals("location") && venue.id.equals(id))) {
        venues.put(venue.id, venue.name);
      }
      for (Teacher t : data.teachersOf(s)) {
        if (!t.hidden && !(type.equals("teacher") && t.id.equals(id))) {
          teachers.put(t.id, t.fullName());
        }
      }
      Publication p = s.collectionId == null ? null : data.publication(s.collectionId);
      if (p != null && !(type.equals("publication") && p.id.equals(id))) {
        collections.put(p.id, p.name);
      }
    }
    Map<String, String> categories = new LinkedHashMap<>();
    List<String> popular = new ArrayList<>();
    for (String subId : subCounts.keySet()) {
      SubCategory sub = data.subCategory(subId);
      if (sub != null && !(type.equals("category") && sub.id.equals(id))) {
        categories.put(sub.id, sub.name);
        popular.add(sub.id);
      }
    }
    popular.sort(Comparator.comparingInt((String subId) -> -subCounts.get(subId)));
    Map<String, String> popularCategories = new LinkedHashMap<>();
    for (String subId : popular.subList(0, Math.min(5, popular.size()))) {
      popularCategories.put(subId, categories.get(subId));
    }
    JsonObject json = new JsonObject();
    json.add("popularCategories", browseItems(popularCategories));
    json.add("categories", browseItems(sortedByName(categories)));
    json.add("series", browseItems(sortedByName(series)));
    json.add("venues", browseItems(sortedByName(venues)));
    json.add("teachers", browseItems(sortedByName(teachers)));
    json.add("collections", browseItems(sortedByName(collections)));
    return json;
  }

  private String landingId(Request r, String type) {
    String id = r.param("value");
    if (id == null || !data.exists(type, id)) {
      throw new Failure("Nothing of type " + r.param("type") + " has the ID " + id + ".");
    }
    return id;
  }

  private String landingName(String type, String id) {
    switch (type) {
      case "teacher":
        return data.teacher(id).fullName();
      case "location":
        return data.venue(id).name;
      case "series":
        return data.seriesItem(id).name;
      case "category":
        SubCategory sub = data.subCategory(id);
        return sub != null ? sub.name : data.category(id).name;
      default:
        return data.publication(id).name;
    }
  }

  private String landingDescription(String type, String id) {
    switch (type) {
      case "teacher":
        return data.teacher(id).bio;
      case "location":
        return data.venue(id).description;
      case "series":
        return data.seriesItem(id).description;
      default:
        return null;
    }
  }

  private String landingImage(String type, String id) {
    switch (type) {
      case "teacher":
        return fileUrl(data.teacher(id).photo);
      case "series":
        return fileUrl(data.seriesItem(id).image);
      default:
        return null;
    }
  }

  private static List<Shiur> limit(List<Shiur> shiurim) {
    return shiurim.subList(0, Math.min(LIST_LIMIT, shiurim.size()));
  }

  private static Map<String, String> sortedByName(Map<String, String> items) {
    List<Map.Entry<String, String>> entries = new ArrayList<>(items.entrySet());
    entries.sort(Map.Entry.comparingByValue());
    Map<String, String> sorted = new LinkedHashMap<>();
    for (Map.Entry<String, String> entry : entries) {
      sorted.put(entry.getKey(), entry.getValue());
    }
    return sorted;
  }

  private static JsonArray browseItems(Map<String, String> items) {
    JsonArray array = new JsonArray();
    for (Map.Entry<String, String> entry : items.entrySet()) {
      JsonObject json = new JsonObject();
      json.addProperty("typeID", entry.getKey());
      json.addProperty("typeName", entry.getValue());
      array.add(json);
    }
    return array;
  }

  // ---- Shiur details and its collection ----

  private JsonElement shiurDetails(Request r) {
    Shiur s = requireShiur(r.param("shiurID"));
    data.viewed(r.user(), s.id);
    return shiurJson(s);
  }

  private Shiur requireShiur(String id) {
    Shiur s = id == null ? null : data.shiur(id);
    if (s == null) {
      throw new Failure("No shiur has the ID " + id + ".");
    }
    return s;
  }

  private JsonElement collection(Request r) {
    Shiur s = requireShiur(r.param("shiurID"));
    Publication p = s.collectionId == null ? null : data.publication(s.collectionId);
    if (p == null) {
      throw new Failure("This shiur is not part of a collection.");
    }
    JsonObject json = new JsonObject();
    json.addProperty("ID", p.id);
    json.addProperty("name", p.name);
    JsonArray list = new JsonArray();
    for (Shiur member : data.shiurimInCollection(p.id)) {
      list.add(member.id);
    }
    json.add("shiurList", list);
    json.addProperty("seriesID", p.seriesId);
    json.addProperty("teacherID", p.teacherId);
    json.addProperty("categoryID", p.categoryId);
    return json;
  }

  // ---- Per-user endpoints ----

  private JsonElement favorite(Request r, boolean add) {
    Account user = r.requireUser();
    String type = r.field("favoriteType");
    String key = r.field("favoriteKey");
    boolean changed = data.setFavorite(user, type, key, add);
    if (add) {
      return success(changed ? "Added to your favorites." : "Already in your favorites.");
    }
    return success(changed ? "Removed from your favorites." : "Was not in your favorites.");
  }

  private JsonElement queueChange(Request r, boolean add) {
    Account user = r.requireUser();
    String shiurId = r.field("shiurID");
    if (add) {
      boolean changed = data.addToQueue(user, shiurId, r.field("queueType"));
      return success(changed ? "Added to your queue." : "Already in your queue.");
    }
    boolean changed = data.removeFromQueue(user, shiurId);
    return success(changed ? "Removed from your queue." : "Was not in your queue.");
  }

  private JsonElement queue(Request r) {
    Account user = r.requireUser();
    JsonArray array = new JsonArray();
    for (Map.Entry<String, QueueEntry> entry : user.queue.entrySet()) {
      Shiur s = data.shiur(entry.getKey());
      if (s != null) {
        JsonObject json = new JsonObject();
        json.addProperty("shiurID", s.id);
        json.add("shiur", shiurJson(s));
        json.addProperty("dateAdded", entry.getValue().dateAdded);
        json.addProperty("bookmarkType", entry.getValue().queueType);
        array.add(json);
      }
    }
    return array;
  }

  /**
   * Body: title (required), teacherID or teacher, and optionally description, subcategoryID or
   * subCategory, seriesID or series, venueID, locationID or venue, language and durationSeconds;
   * file (the audio, base64; without it a silent MP3 stands in) and fileName, whose extension the
   * stored file keeps.
   */
  private JsonElement upload(Request r) {
    Account user = r.requireUser();
    int seconds = 8;
    if (r.field("durationSeconds") != null) {
      try {
        seconds = Integer.parseInt(r.field("durationSeconds"));
      } catch (NumberFormatException e) {
        throw new Failure("durationSeconds must be a whole number.");
      }
    }
    Shiur s = data.upload(user, r.field("title"), r.field("description"), r.field("teacherID", "teacher"),
        r.field("subcategoryID", "subCategory"), r.field("seriesID", "series"),
        r.field("venueID", "locationID", "venue"), r.field("language"), seconds, audio(r.field("file")), r.field("fileName"));
    JsonObject json = success("Your shiur was uploaded.");
    json.addProperty("shiurID", s.id);
    return json;
  }

  private static byte[] audio(String base64) {
    try {
      return base64 == null ? null : java.util.Base64.getDecoder().decode(base64);
    } catch (IllegalArgumentException e) {
      throw new Failure("The audio file must be sent in base64.");
    }
  }

  // ---- Accounts ----

  private JsonElement register(Request r) {
    data.register(r.field("email"), r.field("password"), r.field("firstname"), r.field("lastname"));
    return success("Your account was created.");
  }

  private JsonElement login(Request r) {
    String email = r.field("email");
    String token = data.login(email, r.field("password"));
    return loginResult(token, data.accountByEmail(email));
  }

  /**
   * Body as ActivityLogin builds it: {"accessToken": TOKEN, "openIDProvider": PROVIDER}, the provider
   * being the domain name ActivityLogin sends for each sign-in service. One account per provider and
   * token: the same pair signs in to the same account again.
   */
  private JsonElement loginExternal(Request r) {
    Account account = data.externalAccount(r.field("openIDProvider", "provider"), r.field("accessToken", "token"));
    return loginResult(data.loginExternal(account), account);
  }

  private static JsonObject loginResult(String token, Account account) {
    JsonObject json = new JsonObject();
    json.addProperty("loginSuccess", true);
    json.addProperty("userToken", token);
    JsonArray privileges = new JsonArray();
    for (String privilege : account.privileges) {
      privileges.add(privilege);
    }
    json.add("userPrivileges", privileges);
    return json;
  }

  // ---- Files: audio, images, documents and lecture pages ----

  private void handleFile(HttpExchange exchange) throws IOException {
    try {
      String path = exchange.getRequestURI().getPath();
      String method = exchange.getRequestMethod().toUpperCase(Locale.US);
      if (!method.equals("GET") && !method.equals("HEAD")) {
        sendPlain(exchange, 405, "Method not allowed");
        return;
      }
      String filesPrefix = "/" + FILES_HOST + "/";
      byte[] body = null;
      String type = null;
      if (path.startsWith(filesPrefix)) {
        String file = path.substring(filesPrefix.length());
        type = contentType(file);
        body = fileBytes(file, type);
      } else if (path.startsWith("/lectures/")) {
        Shiur s;
        synchronized (data) {
          s = data.shiur(path.substring("/lectures/".length()));
        }
        if (s != null) {
          type = "text/html; charset=utf-8";
          body = htmlDocument(s);
        }
      }
      if (body == null) {
        sendPlain(exchange, 404, "Not found: " + path);
        return;
      }
      sendBytes(exchange, body, type, method.equals("HEAD"));
    } finally {
      exchange.close();
    }
  }

  private static String contentType(String file) {
    String name = file.toLowerCase(Locale.US);
    if (name.endsWith(".mp3")) {
      return "audio/mpeg";
    } else if (name.endsWith(".3gp")) {
      return "audio/3gpp";
    } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
      return "image/jpeg";
    } else if (name.endsWith(".png")) {
      return "image/png";
    } else if (name.endsWith(".pdf")) {
      return "application/pdf";
    } else if (name.endsWith(".html")) {
      return "text/html; charset=utf-8";
    }
    return null;
  }

  /**
   * Audio and documents exist only where the data names them; any image path gets a placeholder,
   * since the app derives image names (e.g. adds "_lp") from the ones it is given.
   */
  private byte[] fileBytes(String file, String type) throws IOException {
    if (type == null) {
      return null;
    }
    if (type.startsWith("image/")) {
      if (!file.startsWith("images/")) {
        return null;
      }
      byte[] cached = generated.get(file);
      if (cached == null) {
        cached = placeholderImage(file, type.equals("image/jpeg") ? "jpg" : "png");
        generated.put(file, cached);
      }
      return cached;
    }
    int seconds;
    Shiur s;
    synchronized (data) {
      s = data.shiurByFile(file);
      seconds = file.equals(data.daily.sponsorClip) ? data.daily.sponsorClipSeconds : -1;
    }
    if (s != null && s.audio != null) {
      return s.audio;
    }
    if (type.equals("audio/mpeg")) {
      if (s != null && s.isAudio()) {
        seconds = s.seconds;
      }
      return seconds > 0 ? generated.computeIfAbsent("mp3:" + seconds, k -> silentMp3(Integer.parseInt(k.substring(4)))) : null;
    }
    if (s == null) {
      return null;
    }
    return type.equals("application/pdf") ? pdfDocument(s) : htmlDocument(s);
  }

  private void sendPlain(HttpExchange exchange, int status, String text) throws IOException {
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  /** Sends the bytes, or the one byte range a Range header asks for (206), with Content-Length. */
  private static void sendBytes(HttpExchange exchange, byte[] body, String type, boolean head) throws IOException {
    Headers headers = exchange.getResponseHeaders();
    headers.set("Accept-Ranges", "bytes");
    int status = 200;
    int start = 0;
    int end = body.length - 1;
    String range = exchange.getRequestHeaders().getFirst("Range");
    if (range != null) {
      int[] span = parseRange(range, body.length);
      if (span == null) {
        headers.set("Content-Range", "bytes */" + body.length);
        exchange.sendResponseHeaders(416, -1);
        return;
      }
      if (span.length == 2) {
        status = 206;
        start = span[0];
        end = span[1];
        headers.set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
      }
    }
    int length = end - start + 1;
    headers.set("Content-Type", type);
    if (head) {
      headers.set("Content-Length", String.valueOf(length));
      exchange.sendResponseHeaders(status, -1);
      return;
    }
    exchange.sendResponseHeaders(status, length > 0 ? length : -1);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body, start, length);
    }
  }

  /**
   * Reads the first range of "bytes=FROM-TO", "bytes=FROM-" or "bytes=-SUFFIX". Returns {from, to},
   * an empty array when the header cannot be read (it is then ignored), or null when no byte of the
   * file is in range.
   */
  static int[] parseRange(String header, int length) {
    String value = header.trim();
    if (!value.startsWith("bytes=")) {
      return new int[0];
    }
    String first = value.substring("bytes=".length()).split(",")[0].trim();
    int dash = first.indexOf('-');
    if (dash < 0) {
      return new int[0];
    }
    try {
      String from = first.substring(0, dash).trim();
      String to = first.substring(dash + 1).trim();
      if (from.isEmpty()) {
        long suffix = Long.parseLong(to);
        if (suffix <= 0 || length == 0) {
          return null;
        }
        return new int[] {(int) Math.max(0, length - suffix), length - 1};
      }
      long start = Long.parseLong(from);
      long end = to.isEmpty() ? length - 1 : Math.min(Long.parseLong(to), length - 1);
      if (start >= length) {
        return null;
      }
      if (end < start) {
        return new int[0];
      }
      return new int[] {(int) start, (int) end};
    } catch (NumberFormatException e) {
      return new int[0];
    }
  }

  /**
   * Silent MPEG-1 Layer III audio: 32 kHz, 32 kbit/s, mono, no CRC. Each 144-byte frame holds 1152
   * samples; after its 4-byte header the side information and main data are all zero, which
   * decodes to silence.
   */
  static byte[] silentMp3(int seconds) {
    int frameBytes = 144;
    int frames = (int) Math.ceil(seconds * 32000.0 / 1152);
    byte[] out = new byte[frames * frameBytes];
    for (int i = 0; i < frames; i++) {
      int at = i * frameBytes;
      out[at] = (byte) 0xFF; // frame sync
      out[at + 1] = (byte) 0xFB; // sync, MPEG-1, Layer III, no CRC
      out[at + 2] = (byte) 0x18; // 32 kbit/s, 32 kHz, no padding
      out[at + 3] = (byte) 0xC4; // mono, original
    }
    return out;
  }

  /** A solid-colour image whose colour follows from its path; daf pages and slides get their own sizes. */
  private static byte[] placeholderImage(String path, String format) throws IOException {
    int width = 160;
    int height = 160;
    if (path.startsWith("images/daf/")) {
      width = 400;
      height = 560;
    } else if (path.startsWith("images/slides/") && !path.contains("thumb")) {
      width = 640;
      height = 300;
    }
    float hue = (path.hashCode() & 0xffff) / 65536f;
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(Color.getHSBColor(hue, 0.35f, 0.85f));
    g.fillRect(0, 0, width, height);
    g.dispose();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, format, out);
    return out.toByteArray();
  }

  private String teacherNames(Shiur s) {
    List<String> names = new ArrayList<>();
    synchronized (data) {
      for (Teacher t : data.teachersOf(s)) {
        names.add(t.fullName());
      }
    }
    return String.join(", ", names);
  }

  private byte[] htmlDocument(Shiur s) {
    String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + escapeHtml(s.title)
        + "</title></head>\n<body>\n<h1>" + escapeHtml(s.title) + "</h1>\n<p><em>" + escapeHtml(teacherNames(s))
        + "</em></p>\n" + (s.text != null ? s.text : "<p>" + escapeHtml(s.description) + "</p>") + "\n</body></html>\n";
    return html.getBytes(StandardCharsets.UTF_8);
  }

  private static String escapeHtml(String text) {
    return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  /** A one-page PDF with the shiur's title, teachers and description in Helvetica. */
  private byte[] pdfDocument(Shiur s) {
    StringBuilder text = new StringBuilder("BT /F1 18 Tf 56 770 Td 24 TL (" + pdfText(s.title) + ") Tj T* /F1 12 Tf ("
        + pdfText(teacherNames(s)) + ") Tj T* T* (" + pdfText(s.description) + ") Tj ET");
    String[] objects = {
        "<< /Type /Catalog /Pages 2 0 R >>",
        "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
    };
    StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
    int[] offsets = new int[objects.length];
    for (int i = 0; i < objects.length; i++) {
      offsets[i] = pdf.length();
      pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
    }
    int xref = pdf.length();
    pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
    for (int offset : offsets) {
      pdf.append(String.format(Locale.US, "%010d 00000 n \n", offset));
    }
    pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
        .append(xref).append("\n%%EOF\n");
    return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
  }

  /** Keeps printable ASCII (the PDF is written byte for byte) and escapes what PDF strings need. */
  private static String pdfText(String text) {
    StringBuilder out = new StringBuilder();
    for (char c : (text == null ? "" : text).toCharArray()) {
      if (c == '(' || c == ')' || c == '\\') {
        out.append('\\').append(c);
      } else {
        out.append(c >= 32 && c < 127 ? c : '?');
      }
    }
    return out.toString();
  }
}
