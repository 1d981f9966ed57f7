package org.caltetor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import org.caltetor.stub.api.ApiStubServer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The host side of a run: starts the stand-in server, launches the manifest's launcher activity as
 * Android would, lets the main looper and the app's background work run until the screen settles,
 * follows the activities the app starts, and reads what the screen shows.
 */
public final class AppHost {
    private static ApiStubServer server;
    private Activity current;

    /** Starts the stand-in server once per JVM and points the app at it. Each test's app starts as a new process:
     *  the app's singletons from an earlier test (holding that test's Application) are dropped. */
    public static ApiStubServer server() throws Exception {
        for (String name : new String[] {"web.ApiServiceHolder", "web.cache.ApiCacheManager", "media.QueueRepository",
                "media.ProgressRepository", "DownloadQueue"}) {
            java.lang.reflect.Field instance = Class.forName("org.caltetor.app." + name).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        if (server == null) {
            server = ApiStubServer.start(0);
            System.setProperty("caltetor.api.url", server.baseUrl());
        }
        return server;
    }

    /** Launches the activity that the manifest names for MAIN/LAUNCHER. */
    public static AppHost launch() throws Exception {
        server();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        AppHost host = new AppHost();
        host.start(intent);
        return host;
    }

    /** Starts this activity of the app, as the app itself would. */
    public static AppHost open(Class<? extends Activity> cls) throws Exception {
        server();
        AppHost host = new AppHost();
        host.start(new Intent(RuntimeEnvironment.getApplication(), cls));
        return host;
    }

    /** Stores a session the way the app does: a real login against the stand-in, then MyApp.saveSession. */
    public static void storeSession() throws Exception {
        server();
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("email", "demo@lectures.example");
        body.addProperty("password", "demo1234");
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        app.saveSession(org.caltetor.app.web.ApiServiceHolder.getApi(app).login(body).blockingGet());
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        return (T) current.findViewById(id);
    }

    /** Types into an EditText, as a user would. */
    public AppHost type(int id, String text) {
        ((EditText) view(id)).setText(text);
        return this;
    }

    /** Taps a view; the main looper then runs what the tap posted (ButterKnife re-enables clicks so). */
    public AppHost click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** Settles until the condition holds (the app's requests take real time), for up to 20 s. */
    public AppHost settleUntil(java.util.function.BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            settle(50);
        }
        return settle(300);
    }

    /** Taps the shown text that starts so: the nearest view around it that takes clicks. */
    public AppHost clickText(String text) {
        View view = find(current.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().startsWith(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        current = Robolectric.buildActivity(cls, intent).setup().get();
    }

    public Activity activity() {
        return current;
    }

    /** Runs the main looper for the given time of the app's clock, letting background threads post. */
    public AppHost settle(long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(next);
            }
        }
        return this;
    }

    /** The texts shown: visible text views (an empty field shows its hint in brackets), then an open dialog's. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(current.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (tv.getText().length() > 0) {
                texts.add(tv.getText().toString());
            } else if (tv instanceof EditText && tv.getHint() != null) {
                texts.add("[" + tv.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the screen into a PNG file. */
    public void screenshot(File file) throws IOException {
        View root = current.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Recreates the shown activity, as a rotation does, and shows the new one. */
    public AppHost rotate() throws Exception {
        current.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        current = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).iterator().next();
        return settle(1000);
    }

    /** Shows this run's given activity again, e.g. the one below once the one on top has finished. */
    public AppHost showing(Activity activity) {
        current = activity;
        return this;
    }

    /** The view with this text (or this id) in the dialog shown on top. */
    public static View inDialog(Object textOrId) {
        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            dialog = shown.isShowing() ? shown : dialog;
        }
        View root = dialog.getWindow().getDecorView();
        return textOrId instanceof Integer ? root.findViewById((Integer) textOrId) : find(root, (String) textOrId);
    }

    private static final List<org.robolectric.android.controller.ServiceController<?>> services = new ArrayList<>();

    /** Runs the service that the app started, as Android does; stopServices() ends it with the test's process. */
    public static <T extends android.app.Service> T startService(Class<T> cls, Intent intent) {
        org.robolectric.android.controller.ServiceController<T> service = Robolectric.buildService(cls, intent).create();
        services.add(service);
        return service.startCommand(0, 1).get();
    }

    /** Destroys the services this test ran, so that none outlives its process (call in @After). */
    public static void stopServices() {
        services.forEach(org.robolectric.android.controller.ServiceController::destroy);
        services.clear();
    }
}
