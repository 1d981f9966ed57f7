/*
 * Drives the shiur recording flow end to end under Robolectric. A test signs in, opens the More
 * tab, grants RECORD_AUDIO, starts and stops a recording with two taps of the record button, and
 * then fills in, saves, closes or uploads the details dialog. It then checks four things: the file
 * left in the app's external "Recordings" folder, the rows of the app_recording cache table, the
 * playback state published on AppMediaRxBus, and what the server's landing page returns. The
 * helpers each return the AppHost after settling, so they chain as more() → start() → record() →
 * title() → tapDialog().
 */
package org.caltetor.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import android.widget.PopupMenu;
import android.widget.ProgressBar;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.caltetor.app.db.DB_Main;
import org.caltetor.app.media.AppMediaRxBus;
import org.caltetor.app.media.AppMediaService;
import org.caltetor.app.media.PlaybackState;
import org.caltetor.app.model.Recording;
import org.caltetor.app.web.ApiServiceHolder;
import org.caltetor.app.widget.VisualizerView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

/** Recording a shiur from the More tab, with the host's microphone, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMicrophone.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordingTest {
    @After
    public void end() {
        // Runs after every test, so a media service started by one test (as the playback test
        // does) does not carry into the next.
        AppHost.stopServices();
    }


    private static MyApp app() {
        // The Robolectric application cast to the app class; the helpers use it for permissions,
        // the external files folder, the database and saving a session.
        return (MyApp) RuntimeEnvironment.getApplication();
    }

    /** Signed in (as the demo account, which may upload), on the More tab. */
    private static AppHost more() throws Exception {
        // Reuses the signed-in host from BrowseScreensTest, then taps the More item and gives the
        // tab 500 ms to lay out.
        return BrowseScreensTest.signedIn().click(R.id.navigation_more).settle(500);
    }

    /** Starts recording from the text tapped. */
    private static AppHost start(AppHost app, String from) throws Exception {
        // The permission is granted on the shadow application before each start, so the record tap
        // finds RECORD_AUDIO already granted.
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Tapping the text opens the recording screen, and the first click of btn_record begins
        // the recording.
        return BrowseScreensTest.tap(app, from).click(R.id.btn_record);
    }

    /** Records for the given time and stops: the details open. */
    private static AppHost record(AppHost app, String from, long millis) throws Exception {
        // The second click of the same button stops the recording, and the 1000 ms settle lets the
        // details dialog appear. For example, record(app, "Record a Shiur", 2000) produces about
        // two seconds of audio.
        return start(app, from).settle(millis).click(R.id.btn_record).settle(1000);
    }

    /** Taps the view in the open dialog (or the nearest one around it that takes clicks). */
    private static AppHost tapDialog(AppHost app, Object textOrId) throws Exception {
        // The view is looked up by text or by id among the views of the open dialog.
        View view = AppHost.inDialog(textOrId);
        // Walks up from a plain label, such as the text inside a list entry, to the first ancestor
        // that has a click listener, because performClick on the label itself would do nothing.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        return app.settle(1000);
    }

    private static AppHost title(AppHost app, String title) throws Exception {
        ((TextView) AppHost.inDialog(R.id.etTitle)).setText(title);
        return tapDialog(tapDialog(app, R.id.etTeacher), "Kessler, Dovid");
    }

    private static File recorded() {
        // Takes the first entry listed in the folder; callers rely on it holding just the one
        // recording made in the test.
        return app().getExternalFilesDir("Recordings").listFiles()[0];
    }

    private static byte[] get(String url) throws Exception {
        // A plain GET that reads the whole body; it is used for the landing page JSON and for the
        // uploaded file.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    private static List<Recording> rows() {
        // Ordered newest first by recorded_at, so get(0) is the most recent recording.
        return DB_Main.CacheTable.app_recording.createStore().queryListOrdered(Recording.class, app(), "recorded_at desc");
    }

    /** The colour drawn in the given column of the view, around its middle. */
    private static boolean drawnAt(View view, int x) {
        // Renders the view into an ARGB bitmap of its own size; a pixel value of 0 means nothing
        // was drawn there.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Samples one row 3 px above the middle. For a view 101 px high, that row is 101/2 - 3 =
        // 47.
        int y = view.getHeight() / 2 - 3;
        // Column x-1 is checked as well, clamped to 0, so a mark one pixel left of x still counts.
        return bitmap.getPixel(x, y) != 0 || bitmap.getPixel(Math.max(0, x - 1), y) != 0;
    }

    @Test
    public void recordingCountsTheTimeDrawsTheLevelAndOpensTheDetailsOnStop() throws Exception {
        AppHost app = start(more(), "Record a Shiur");
        TextView length = app.view(R.id.tv_recording_length);
        // Waits until the timer first leaves "00:00". The assert below then allows any reading
        // from one to nine seconds.
        app.settleUntil(() -> !length.getText().toString().equals("00:00"));
        assertTrue(length.getText().toString(), length.getText().toString().matches("00:0[1-9]"));
        View meter = app.view(R.id.visualizer);
        // The rightmost column is drawn, which shows the latest microphone level was plotted at
        // the right edge.
        assertTrue(drawnAt(meter, meter.getWidth() - 1));
        app.click(R.id.btn_record).settle(1000);
        assertTrue(app.texts().toString(), app.texts().contains("Recording details"));
        // More than 100 bytes shows that audio was actually written, not just an empty container.
        assertTrue(recorded().length() > 100);
    }

    /** A recorder that cannot start (its folder's place is taken by a file) is let go: a second tap tries again. */
    @Test
    public void aRecordingThatCannotStartLeavesTheScreenReadyToRecord() throws Exception {
        AppHost app = more();
        java.nio.file.Path folder = app().getExternalFilesDir("Recordings").toPath();
        // Files.delete only succeeds on an empty directory, which the folder still is at this
        // point. A plain file then takes its name, so the recorder cannot write its output there.
        Files.delete(folder);
        Files.createFile(folder);
        // The first tap fails to start a recording, and the second tap must try again rather than
        // act as a stop.
        start(app, "Record a Shiur").settle(1000).click(R.id.btn_record).settle(1000);
        // The timer never ran and no details dialog opened, so the screen is ready to record
        // again.
        assertEquals("00:00", ((TextView) app.view(R.id.tv_recording_length)).getText().toString());
        assertFalse(app.texts().contains("Recording details"));
    }

    @Test
    public void savingTheDetailsStoresTheRecordingWithItsChoices() throws Exception {
        AppHost app = title(record(more(), "Record a Shiur", 2000), "Night Seder");
        ((TextView) AppHost.inDialog(R.id.etDescription)).setText("Sugya review");
        // Each picker is opened from its field and a named entry is tapped; the assert below
        // expects their ids "411", "301" and "203".
        tapDialog(tapDialog(app, R.id.etCategory), "Berachos");
        tapDialog(tapDialog(app, R.id.etSeries), "Daf Yomi");
        tapDialog(tapDialog(app, R.id.etVenue), "North Shul");
        tapDialog(app, R.id.btnSave);
        // Saving closes the recording screen.
        assertTrue(app.activity().isFinishing());
        Recording row = rows().get(0);
        // An uploadStatus of 0 marks the row as not uploaded; the upload test expects 1 once the
        // server has accepted it.
        assertEquals(List.of("Night Seder", "Sugya review", "102", "411", "301", "203", 0), List.of(row.title,
                row.description, row.teacher, row.subCategory, row.series, row.venue, row.uploadStatus));
        assertTrue(row.getFile().length() > 100);
    }

    @Test
    public void theFileIsNamedByTimeAndIdAndKeptOnlyWhenSaved() throws Exception {
        AppHost app = record(more(), "Record a Shiur", 1000);
        File file = recorded();
        // The name is "recording_", then 8 digits and 6 digits, then a 36-character id of hex
        // digits and dashes, then ".3gp".
        assertTrue(file.getName(), file.getName().matches("recording_\\d{8}_\\d{6}_[0-9a-f-]{36}\\.3gp"));
        // Closing without saving deletes the file and stores no row.
        tapDialog(app, R.id.btnClose);
        assertFalse(file.exists());
        assertTrue(app.activity().isFinishing());
        assertTrue(rows().isEmpty());

        // A second recording screen is built directly. It starts recording and is then torn down
        // through pause, stop and destroy without the stop tap, and the file it began must be gone
        // afterwards.
        ActivityController<ActivityRecording> left = Robolectric.buildActivity(ActivityRecording.class).setup();
        left.get().findViewById(R.id.btn_record).performClick();
        File recording = recorded();
        left.pause().stop().destroy();
        assertFalse(recording.exists());
    }

    @Test
    public void savedRecordingsListNewestFirstFollowTheTableAndReopenTheirDetails() throws Exception {
        AppHost app = more();
        Activity main = app.activity();
        BrowseScreensTest.tap(app, "Saved Recordings");
        // With no saved recordings, the list offers "Record A Shiur Now", and the first recording
        // is started from that link.
        assertTrue(app.texts().toString(), app.texts().contains("Record A Shiur Now"));
        tapDialog(title(record(app, "Record A Shiur Now", 1000), "Older"), R.id.btnSave);
        // showing(main) returns the host to the main activity once the recording screen has
        // finished.
        assertTrue(app.showing(main).settle(1000).texts().toString(), app.texts().contains("Older"));
        // Keeps the two recordings at least a second apart, so their recorded_at values order
        // them.
        Thread.sleep(1000);
        main.onBackPressed();
        tapDialog(title(record(app.settle(1000), "Record a Shiur", 1000), "Newer"), R.id.btnSave);
        // The Saved Recordings list is reopened after the second save and must list "Newer" above
        // "Older".
        List<String> texts = BrowseScreensTest.tap(app.showing(main), "Saved Recordings").texts();
        assertTrue(texts.toString(), texts.indexOf("Newer") >= 0 && texts.indexOf("Newer") < texts.indexOf("Older"));
        ((SavedRecordingsFragment) ShiurDetailsTest.top(app)).navigateForward(FragmentAbout.newInstance());   // a screen over the list, then back: its view is made again
        DiscoverTest.back(app.settle(3000));
        // After the list's view was made again, exactly one content observer watches the table's
        // URI, so the observer of the old view is not left behind.
        assertEquals(1, shadowOf(main.getContentResolver()).getContentObservers(DB_Main.CacheTable.app_recording.getUri()).size());
        // Tapping a saved row reopens its details dialog with the stored title.
        BrowseScreensTest.tap(app, "Older");
        assertEquals("Older", ((TextView) AppHost.inDialog(R.id.etTitle)).getText().toString());
    }

    /** Taps an item of the recording player's menu. */
    private static AppHost menu(AppHost app, int item) throws Exception {
        // Opens the player's overflow menu from the dialog, then calls the newest popup's listener
        // directly with the item at the given index.
        tapDialog(app, R.id.btnMore);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(item));
        return app.settle(1000);
    }

    private static PlaybackState now() {
        // The last value published on positionSubject, read fresh at each call.
        return AppMediaRxBus.positionSubject.getValue();
    }

    @Test
    public void aRecordingPlaysFromItsDetails() throws Exception {
        HostMicrophone.install();
        AppHost app = record(more(), "Record a Shiur", 3000);
        String file = recorded().getName();
        tapDialog(app, R.id.btnPlay);
        // The service intent that the play tap queued is handed to AppHost.startService, so
        // AppMediaService really runs.
        AppHost.startService(AppMediaService.class, shadowOf(app()).getNextStartedService());
        app.settleUntil(() -> now().getDuration() > 0);
        long duration = now().getDuration();
        // The current item's identifier is the part of the file name before ".3gp".
        assertTrue(file.endsWith(now().getCurrentItem().identifier + ".3gp"));
        // The duration must be within 100 ms of the 3000 ms that were recorded.
        assertTrue(now().isReady() && Math.abs(duration - 3000) < 100);
        // The dialog's progress bar uses the duration in milliseconds as its maximum.
        assertEquals(duration, ((ProgressBar) AppHost.inDialog(R.id.progressBar)).getMax());
        // Menu item 1 moves playback to the end, where the position equals the duration and the
        // player is no longer ready.
        menu(app, 1).settleUntil(() -> now().getPosition() == duration);
        assertFalse(now().isReady());
        // Play after the end starts again from an earlier position.
        tapDialog(app, R.id.btnPlay).settleUntil(() -> now().isReady());
        assertTrue(now().getPosition() < duration);
        // A second play tap pauses the player, which reports not ready.
        tapDialog(app, R.id.btnPlay).settleUntil(() -> !now().isReady());
        assertFalse(now().isReady());
        tapDialog(app, R.id.btnClose);
    }

    @Test
    public void uploadingSendsTheDetailsAndTheFileAndMarksTheRowUploaded() throws Exception {
        AppHost app = more();
        Activity main = app.activity();
        // Adds the series pick to the title and teacher; the server later reports that series as
        // "301".
        tapDialog(tapDialog(title(record(app, "Record a Shiur", 1000), "Uploaded Seder"), R.id.etSeries), "Daf Yomi");
        // A successful upload closes the recording screen.
        tapDialog(app, R.id.btnUpload).settleUntil(() -> app.activity().isFinishing());
        Recording row = rows().get(0);
        // Status 1 marks the row as uploaded.
        assertEquals(Integer.valueOf(1), row.uploadStatus);
        // The teacher's landing page must list the upload first among its recently added shiurim.
        JsonObject shiur = JsonParser.parseString(new String(get(AppHost.server().baseUrl() + "landingpage/landing?type=teacher&value=102")))
                .getAsJsonObject().getAsJsonArray("recentlyAddedShiurim").get(0).getAsJsonObject();
        assertEquals("Uploaded Seder 301", shiur.get("shiurTitle").getAsString() + " " + shiur.get("shiurSeries").getAsString());
        // The bytes the server serves at shiurFileURL must match the local file exactly.
        assertArrayEquals(Files.readAllBytes(row.getFile().toPath()), get(shiur.get("shiurFileURL").getAsString()));
        BrowseScreensTest.tap(app.showing(main), "Saved Recordings");
        // The saved list marks the row as "Uploaded".
        assertTrue(app.texts().toString(), app.texts().containsAll(List.of("Uploaded Seder", "Uploaded")));
    }

    @Test
    public void anUploadTheServerRefusesShowsItsErrorAndStaysNotUploaded() throws Exception {
        AppHost app = record(more(), "Record a Shiur", 1000);
        ((TextView) AppHost.inDialog(R.id.etTitle)).setText("No Teacher");
        // No teacher was picked. The server refuses the upload, and its message is shown in the
        // dialog.
        tapDialog(app, R.id.btnUpload).settleUntil(() -> AppHost.inDialog("Please choose a known teacher.") != null);
        // The row is stored even though the upload failed, and it keeps status 0.
        assertEquals(Integer.valueOf(0), rows().get(0).uploadStatus);
        assertFalse(app.activity().isFinishing());
    }

    @Test
    public void onlyUploadersSeeTheRecordingRows() throws Exception {
        // The demo account sees both recording rows.
        assertTrue(more().texts().containsAll(List.of("Record a Shiur", "Saved Recordings")));
        JsonObject account = JsonParser.parseString("{email: 'listener@lectures.example', password: 'listen123',"
                + " firstname: 'Lea', lastname: 'Listener'}").getAsJsonObject();
        // Registers a new account through the API and saves its login session, so the main screen
        // reopened below is signed in as that account.
        ApiServiceHolder.getApi(app()).register(account).blockingGet();
        app().saveSession(ApiServiceHolder.getApi(app()).login(account).blockingGet());
        AppHost app = AppHost.open(ActivityMain.class).settle(4000).click(R.id.navigation_more).settle(500);
        // "Logout" proves that this account is signed in, and neither recording row is offered to
        // it.
        assertTrue(app.texts().toString(), app.texts().contains("Logout") && !app.texts().contains("Record a Shiur")
                && !app.texts().contains("Saved Recordings"));
    }

    @Test
    public void theVisualizerDrawsTheNewestSampleAtTheRightEdge() throws Exception {
        // Built without attributes and laid out 100 px wide by 101 px high, so drawnAt samples row
        // 47.
        VisualizerView view = new VisualizerView(app(), null);
        view.layout(0, 0, 100, 101);
        // One full-scale sample appears only at the right edge, column 99, and not at column 0.
        view.addSample(Short.MAX_VALUE);
        assertTrue(drawnAt(view, 99));
        assertFalse(drawnAt(view, 0));
    }
}
