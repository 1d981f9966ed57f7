package org.caltetor.stub.api;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The data of the lectures API stand-in, loaded from lectures-data.json, and the state it keeps in
 * memory: accounts and their tokens, favourites, queues, recently viewed shiurim and uploads.
 * Callers hold the instance's lock while they use it (ApiStubServer does).
 */
final class StubData {

  static final String RESOURCE = "/org/caltetor/stub/api/lectures-data.json";
  static final String SOURCE_FILE = "stubs/api-server/src/main/resources/org/caltetor/stub/api/lectures-data.json";
  static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

  /** A logical error sent in the app's error envelope, with the given HTTP status. */
  static final class Failure extends RuntimeException {
    private static final long serialVersionUID = 1L;

    final int status;

    Failure(int status, String message) {
      super(message);
      this.status = status;
    }

    Failure(String message) {
      this(200, message);
    }
  }

  // ---- The data file's shapes (field names are the file's keys) ----

  static final class Account {
    String id;
    String email;
    String password;
    String firstName;
    String lastName;
    List<String> privileges = new ArrayList<>();
    String provider;
    String providerToken;
    final transient Map<String, Set<String>> favorites = new HashMap<>();
    final transient Map<String, QueueEntry> queue = new LinkedHashMap<>();
    final transient List<String> recentlyViewed = new ArrayList<>();
  }

  static final class QueueEntry {
    String dateAdded;
    String queueType;
  }

  static final class Teacher {
    String id;
    String title;
    String firstName;
    String lastName;
    boolean hidden;
    String email;
    String photo;
    String bio;

    String fullName() {
      StringBuilder name = new StringBuilder();
      for (String part : new String[] {title, firstName, lastName}) {
        if (part != null && !part.isEmpty()) {
          if (name.length() > 0) {
            name.append(' ');
          }
          name.append(part);
        }
      }
      return name.toString();
    }
  }

  /** A venue or a series: both are named items grouped by a middle tier. */
  static final class NavItem {
    String id;
    String name;
    String middleTier;
    int sortIndex;
    boolean showInNav = true;
    String description;
    String image;
  }

  static final class Category {
    String id;
    String name;
    List<SubCategory> subCategories = new ArrayList<>();
  }

  static final class SubCategory {
    String id;
    String name;
    String middleTier;
    int sortIndex;
    boolean showInNav = true;
    transient Category parent;
  }

  static final class Publication {
    String id;
    String name;
    String middleTier;
    String type;
    String seriesId;
    String teacherId;
    String categoryId;
  }

  static final class Sefer {
    String id;
    String type;
    String name;
    String seder;
    int maxDaf;
    String maxAmud;
  }

  static final class DafRef {
    String sefer;
    int daf;
    String amud;
  }

  static final class DafPage {
    String sefer;
    int daf;
    String imageA;
    String imageB;
  }

  static final class Shiur {
    String id;
    String title;
    String description;
    String date;
    String submitted;
    String mediaType;
    String language;
    int seconds;
    String file;
    List<String> teacherIds = new ArrayList<>();
    String seriesId;
    String venueId;
    List<String> subcategoryIds = new ArrayList<>();
    String collectionId;
    String keywords;
    int visits;
    int downloads;
    boolean featured;
    DafRef daf;
    String text;
    /** An upload's audio, served as its file. */
    transient byte[] audio;

    boolean isAudio() {
      return "MP3".equalsIgnoreCase(mediaType);
    }
  }

  static final class Slide {
    String name;
    String urlTitle;
    String description;
    String image;
    String thumbnail;
    String target;
  }

  static final class Home {
    List<Slide> slideshow = new ArrayList<>();
    List<String> featuredSeries = new ArrayList<>();
    List<String> editorsPicks = new ArrayList<>();
    int recentlyUploadedCount = 10;
  }

  static final class Daily {
    String parsha;
    String mishna;
    String nach;
    DafRef daf;
    String dafYomiSeries;
    String sponsoredMessage;
    String sponsorClip;
    int sponsorClipSeconds = 3;
  }

  private static final class FileData {
    List<Account> accounts = new ArrayList<>();
    List<Teacher> teachers = new ArrayList<>();
    List<NavItem> venues = new ArrayList<>();
    List<NavItem> series = new ArrayList<>();
    List<Category> categories = new ArrayList<>();
    List<Publication> publications = new ArrayList<>();
    List<Sefer> seforim = new ArrayList<>();
    String dafImageTemplate;
    List<DafPage> dafPages = new ArrayList<>();
    List<Shiur> shiurim = new ArrayList<>();
    Home home = new Home();
    Daily daily = new Daily();
  }

  /** One search hit with its relevance score. */
  static final class Hit {
    final Shiur shiur;
    final double score;

    Hit(Shiur shiur, double score) {
      this.shiur = shiur;
      this.score = score;
    }
  }

  final List<Account> accounts;
  final List<Teacher> teachers;
  final List<NavItem> venues;
  final List<NavItem> series;
  final List<Category> categories;
  final List<Publication> publications;
  final List<Sefer> seforim;
  final String dafImageTemplate;
  final List<DafPage> dafPages;
  final List<Shiur> shiurim;
  final Home home;
  final Daily daily;
  private final Map<String, Account> tokens = new HashMap<>();

  private StubData(FileData file) {
    accounts = file.accounts;
    teachers = file.teachers;
    venues = file.venues;
    series = file.series;
    categories = file.categories;
    publications = file.publications;
    seforim = file.seforim;
    dafImageTemplate = file.dafImageTemplate;
    dafPages = file.dafPages;
    shiurim = file.shiurim;
    home = file.home;
    daily = file.daily;
    for (Category category : categories) {
      for (SubCategory sub : category.subCategories) {
        sub.parent = category;
      }
    }
  }

  /**
   * Reads the given file, or when it is null the data file on the classpath, falling back to its
   * place in the source tree when the classpath lacks it.
   */
  static StubData load(Path dataFile) throws IOException {
    InputStream in;
    if (dataFile != null) {
      in = Files.newInputStream(dataFile);
    } else {
      in = StubData.class.getResourceAsStream(RESOURCE);
      if (in == null) {
        Path source = Paths.get(SOURCE_FILE);
        if (!Files.exists(source)) {
          throw new IOException("Data file not found: classpath " + RESOURCE + " or " + source.toAbsolutePath());
        }
        in = Files.newInputStream(source);
      }
    }
    try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
      return new StubData(new Gson().fromJson(reader, FileData.class));
    }
  }

  static String now() {
    return LocalDateTime.now().withNano(0).format(DATE_FORMAT);
  }

  // ---- Look-ups ----

  Teacher teacher(String id) {
    for (Teacher t : teachers) {
      if (t.id.equals(id)) {
        return t;
      }
    }
    return null;
  }

  NavItem venue(String id) {
    return navItem(venues, id);
  }

  NavItem seriesItem(String id) {
    return navItem(series, id);
  }

  private static NavItem navItem(List<NavItem> items, String id) {
    for (NavItem item : items) {
      if (item.id.equals(id)) {
        return item;
      }
    }
    return null;
  }

  Category category(String id) {
    for (Category c : categories) {
      if (c.id.equals(id)) {
        return c;
      }
    }
    return null;
  }

  SubCategory subCategory(String id) {
    for (Category c : categories) {
      for (SubCategory sub : c.subCategories) {
        if (sub.id.equals(id)) {
          return sub;
        }
      }
    }
    return null;
  }

  Publication publication(String id) {
    for (Publication p : publications) {
      if (p.id.equals(id)) {
        return p;
      }
    }
    return null;
  }

  Shiur shiur(String id) {
    for (Shiur s : shiurim) {
      if (s.id.equals(id)) {
        return s;
      }
    }
    return null;
  }

  /** The shiur whose file is the given relative path, or null. */
  Shiur shiurByFile(String path) {
    for (Shiur s : shiurim) {
      if (path.equals(s.file)) {
        return s;
      }
    }
    return null;
  }

  /** A sefer by its ID or, ignoring case, its name. */
  Sefer sefer(String idOrName) {
    if (idOrName == null) {
      return null;
    }
    for (Sefer s : seforim) {
      if (s.id.equals(idOrName.trim()) || s.name.equalsIgnoreCase(idOrName.trim())) {
        return s;
      }
    }
    return null;
  }

  DafPage dafPage(String seferId, int daf) {
    for (DafPage page : dafPages) {
      if (page.sefer.equals(seferId) && page.daf == daf) {
        return page;
      }
    }
    return null;
  }

  List<Teacher> teachersOf(Shiur s) {
    List<Teacher> list = new ArrayList<>();
    for (String id : s.teacherIds) {
      Teacher t = teacher(id);
      if (t != null) {
        list.add(t);
      }
    }
    return list;
  }

  List<Shiur> shiurimInCollection(String collectionId) {
    List<Shiur> list = new ArrayList<>();
    for (Shiur s : shiurim) {
      if (collectionId.equals(s.collectionId)) {
        list.add(s);
      }
    }
    return list;
  }

  /** True when the shiur is in the subcategory, or in any subcategory of the category with that ID. */
  boolean inCategory(Shiur s, String id) {
    if (s.subcategoryIds.contains(id)) {
      return true;
    }
    Category c = category(id);
    if (c != null) {
      for (SubCategory sub : c.subCategories) {
        if (s.subcategoryIds.contains(sub.id)) {
          return true;
        }
      }
    }
    return false;
  }

  /** Maps the app's several names for a kind of item to one: teacher, location, series, category, publication. */
  static String canonicalType(String type) {
    String t = type == null ? "" : type.trim().toLowerCase(Locale.US);
    switch (t) {
      case "teacher":
      case "speaker":
        return "teacher";
      case "location":
      case "venue":
        return "location";
      case "series":
        return "series";
      case "category":
      case "subcategory":
        return "category";
      case "publication":
      case "collection":
        return "publication";
      default:
        throw new Failure("Unknown type: " + type);
    }
  }

  boolean exists(String canonicalType, String id) {
    switch (canonicalType) {
      case "teacher":
        return teacher(id) != null;
      case "location":
        return venue(id) != null;
      case "series":
        return seriesItem(id) != null;
      case "category":
        return subCategory(id) != null || category(id) != null;
      default:
        return publication(id) != null;
    }
  }

  /** The shiurim that belong to an item of the given canonical type, newest first. */
  List<Shiur> shiurimOf(String canonicalType, String id) {
    List<Shiur> list = new ArrayList<>();
    for (Shiur s : shiurim) {
      boolean match;
      switch (canonicalType) {
        case "teacher":
          match = s.teacherIds.contains(id);
          break;
        case "location":
          match = id.equals(s.venueId);
          break;
        case "series":
          match = id.equals(s.seriesId);
          break;
        case "category":
          match = inCategory(s, id);
          break;
        default:
          match = id.equals(s.collectionId);
          break;
      }
      if (match) {
        list.add(s);
      }
    }
    list.sort(NEWEST_FIRST);
    return list;
  }

  int countOf(String canonicalType, String id) {
    return shiurimOf(canonicalType, id).size();
  }

  static final Comparator<Shiur> NEWEST_FIRST =
      Comparator.comparing((Shiur s) -> s.date == null ? "" : s.date).reversed();

  static final Comparator<Shiur> NEWEST_SUBMITTED_FIRST =
      Comparator.comparing((Shiur s) -> s.submitted == null ? "" : s.submitted).reversed();

  /** Daf references are matched by sefer and daf, and by amud when both sides name one. */
  List<Shiur> shiurimOnDaf(String seferId, int daf, String amud) {
    List<Shiur> list = new ArrayList<>();
    for (Shiur s : shiurim) {
      DafRef ref = s.daf;
      if (ref != null && seferId.equals(ref.sefer) && ref.daf == daf
          && (amud == null || ref.amud == null || ref.amud.equalsIgnoreCase(amud))) {
        list.add(s);
      }
    }
    list.sort(NEWEST_FIRST);
    return list;
  }

  // ---- Search ----

  /**
   * Every word of the term must appear, ignoring case, in the title, the description or a teacher's
   * name. Hits are ordered by score (title 3, teacher 2, description 1 per word), then newest first.
   */
  List<Hit> search(String term, String teacherId, String subcategoryId, String seriesId,
                   String locationId, String collectionId) {
    List<String> words = new ArrayList<>();
    for (String word : (term == null ? "" : term).toLowerCase(Locale.US).split("\\s+")) {
      if (!word.isEmpty()) {
        words.add(word);
      }
    }
    List<Hit> hits = new ArrayList<>();
    for (Shiur s : shiurim) {
      if ((teacherId != null && !s.teacherIds.contains(teacherId))
          || (subcategoryId != null && !inCategory(s, subcategoryId))
          || (seriesId != null && !seriesId.equals(s.seriesId))
          || (locationId != null && !locationId.equals(s.venueId))
          || (collectionId != null && !collectionId.equals(s.collectionId))) {
        continue;
      }
      String title = lower(s.title);
      String description = lower(s.description);
      StringBuilder names = new StringBuilder();
      for (Teacher t : teachersOf(s)) {
        names.append(t.fullName().toLowerCase(Locale.US)).append(' ');
      }
      double score = words.isEmpty() ? 1 : 0;
      boolean all = true;
      for (String word : words) {
        double wordScore = (title.contains(word) ? 3 : 0)
            + (names.indexOf(word) >= 0 ? 2 : 0)
            + (description.contains(word) ? 1 : 0);
        if (wordScore == 0) {
          all = false;
          break;
        }
        score += wordScore;
      }
      if (all) {
        hits.add(new Hit(s, score));
      }
    }
    hits.sort(Comparator.comparingDouble((Hit h) -> -h.score)
        .thenComparing((Hit h) -> h.shiur, NEWEST_FIRST));
    return hits;
  }

  private static String lower(String text) {
    return text == null ? "" : text.toLowerCase(Locale.US);
  }

  // ---- Accounts and sessions ----

  Account accountForToken(String token) {
    return token == null ? null : tokens.get(token);
  }

  private String newToken(Account account) {
    String token = UUID.randomUUID().toString();
    tokens.put(token, account);
    return token;
  }

  Account accountByEmail(String email) {
    for (Account a : accounts) {
      if (a.email != null && a.email.equalsIgnoreCase(email.trim())) {
        return a;
      }
    }
    return null;
  }

  /** Checks the e-mail and password and returns a new token for the account. */
  String login(String email, String password) {
    if (isBlank(email) || isBlank(password)) {
      throw new Failure("Please enter your e-mail address and password.");
    }
    Account account = accountByEmail(email);
    if (account == null || !password.equals(account.password)) {
      throw new Failure("The e-mail address or password is incorrect.");
    }
    return newToken(account);
  }

  void register(String email, String password, String firstName, String lastName) {
    if (isBlank(email) || !email.contains("@")) {
      throw new Failure("Please enter a valid e-mail address.");
    }
    if (password == null || password.length() < 4) {
      throw new Failure("Please choose a password of at least 4 characters.");
    }
    if (accountByEmail(email) != null) {
      throw new Failure("An account with this e-mail address already exists.");
    }
    Account account = new Account();
    account.id = nextId(accounts.size());
    account.email = email.trim();
    account.password = password;
    account.firstName = firstName;
    account.lastName = lastName;
    account.privileges.add("listener");
    accounts.add(account);
  }

  /** Finds the account that signed in before with this provider and token, or creates one. */
  Account externalAccount(String provider, String providerToken) {
    if (isBlank(provider) || isBlank(providerToken)) {
      throw new Failure("Sign-in failed: the provider and its token are both needed.");
    }
    for (Account a : accounts) {
      if (provider.equals(a.provider) && providerToken.equals(a.providerToken)) {
        return a;
      }
    }
    Account account = new Account();
    account.id = nextId(accounts.size());
    account.provider = provider;
    account.providerToken = providerToken;
    account.firstName = provider;
    account.lastName = "user";
    account.privileges.add("listener");
    accounts.add(account);
    return account;
  }

  String loginExternal(Account account) {
    return newToken(account);
  }

  private String nextId(int count) {
    return String.valueOf(count + 1);
  }

  static boolean isBlank(String s) {
    return s == null || s.trim().isEmpty();
  }

  // ---- Per-user state ----

  boolean isFavorite(Account account, String canonicalType, String id) {
    if (account == null) {
      return false;
    }
    Set<String> set = account.favorites.get(canonicalType);
    return set != null && set.contains(id);
  }

  /** Adds or removes a favourite; returns false when nothing changed. */
  boolean setFavorite(Account account, String type, String id, boolean favorite) {
    String canonical = canonicalType(type);
    if (isBlank(id) || !exists(canonical, id)) {
      throw new Failure("Nothing of type " + type + " has the ID " + id + ".");
    }
    Set<String> set = account.favorites.computeIfAbsent(canonical, k -> new LinkedHashSet<>());
    return favorite ? set.add(id) : set.remove(id);
  }

  boolean addToQueue(Account account, String shiurId, String queueType) {
    if (shiur(shiurId) == null) {
      throw new Failure("No shiur has the ID " + shiurId + ".");
    }
    if (account.queue.containsKey(shiurId)) {
      return false;
    }
    QueueEntry entry = new QueueEntry();
    entry.dateAdded = now();
    entry.queueType = isBlank(queueType) ? "queue" : queueType;
    account.queue.put(shiurId, entry);
    return true;
  }

  boolean removeFromQueue(Account account, String shiurId) {
    if (isBlank(shiurId)) {
      throw new Failure("No shiur ID was given.");
    }
    return account.queue.remove(shiurId) != null;
  }

  void viewed(Account account, String shiurId) {
    if (account != null) {
      account.recentlyViewed.remove(shiurId);
      account.recentlyViewed.add(0, shiurId);
      while (account.recentlyViewed.size() > 20) {
        account.recentlyViewed.remove(account.recentlyViewed.size() - 1);
      }
    }
  }

  // ---- Uploads ----

  /**
   * Adds an audio shiur from an account allowed to upload. The teacher, subcategory, series and
   * venue may each be given by ID or by name.
   */
  Shiur upload(Account account, String title, String description, String teacher, String subcategory,
               String seriesRef, String venueRef, String language, int seconds, byte[] audio, String fileName) {
    if (!account.privileges.contains("uploader")) {
      throw new Failure("This account may not upload shiurim.");
    }
    if (isBlank(title)) {
      throw new Failure("Please give the shiur a title.");
    }
    Shiur s = new Shiur();
    int max = 0;
    for (Shiur other : shiurim) {
      try {
        max = Math.max(max, Integer.parseInt(other.id));
      } catch (NumberFormatException ignored) {
        // Only numeric IDs take part in numbering.
      }
    }
    s.id = String.valueOf(max + 1);
    s.title = title.trim();
    s.description = description;
    s.date = now();
    s.submitted = s.date;
    s.mediaType = "MP3";
    s.language = isBlank(language) ? "English" : language;
    s.seconds = Math.max(1, Math.min(seconds, 300));
    s.file = "audio/" + s.id + (fileName != null && fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".mp3");
    s.audio = audio;
    Teacher t = resolveTeacher(teacher);
    if (t == null) {
      throw new Failure("Please choose a known teacher.");
    }
    s.teacherIds.add(t.id);
    if (!isBlank(subcategory)) {
      SubCategory sub = resolveSubCategory(subcategory);
      if (sub == null) {
        throw new Failure("Unknown category: " + subcategory);
      }
      s.subcategoryIds.add(sub.id);
    }
    if (!isBlank(seriesRef)) {
      NavItem item = resolveNavItem(series, seriesRef);
      if (item == null) {
        throw new Failure("Unknown series: " + seriesRef);
      }
      s.seriesId = item.id;
    }
    if (!isBlank(venueRef)) {
      NavItem item = resolveNavItem(venues, venueRef);
      if (item == null) {
        throw new Failure("Unknown venue: " + venueRef);
      }
      s.venueId = item.id;
    }
    s.keywords = "";
    shiurim.add(s);
    return s;
  }

  private Teacher resolveTeacher(String ref) {
    if (isBlank(ref)) {
      return null;
    }
    for (Teacher t : teachers) {
      if (t.id.equals(ref.trim()) || t.fullName().equalsIgnoreCase(ref.trim())) {
        return t;
      }
    }
    return null;
  }

  private SubCategory resolveSubCategory(String ref) {
    for (Category c : categories) {
      for (SubCategory sub : c.subCategories) {
        if (sub.id.equals(ref.trim()) || sub.name.equalsIgnoreCase(ref.trim())) {
          return sub;
        }
      }
    }
    return null;
  }

  private static NavItem resolveNavItem(List<NavItem> items, String ref) {
    for (NavItem item : items) {
      if (item.id.equals(ref.trim()) || item.name.equalsIgnoreCase(ref.trim())) {
        return item;
      }
    }
    return null;
  }
}
