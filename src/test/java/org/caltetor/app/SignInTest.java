/*
 * Drives the whole app under Robolectric through AppHost, which launches it from the manifest,
 * lets time pass with settle or settleUntil, types into and clicks views by id, and reads back the
 * texts on screen. Tests that call storeSession before launching start signed in and are expected
 * to reach ActivityMain, while the others land on the login form. Each test then checks the
 * activity shown, the texts, the intents started or the stored preferences. end stops the services
 * a test started so they do not carry into the next test.
 */
package org.caltetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.fragment.BaseActivity;
import app.fragment.NavHostFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;
import org.caltetor.app.web.error.ApiError;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import retrofit2.HttpException;
import retrofit2.Response;

/** Signing in and out, from the manifest's launcher to the main screen's tabs and back. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Runs after every test, whether it passed or failed, so a service started by one test is not
     * still running in the next.
     */
    @After
    public void end() {
        AppHost.stopServices();
    }


    /**
     * No session is stored first, so the launch settles on the login form; the 3500 ms give its
     * start-up time to finish before anything is typed.
     */
    private static AppHost loginForm() throws Exception {
        return AppHost.launch().settle(3500);
    }

    /**
     * settleUntil keeps the app running until the activity shown is ActivityMain, and the
     * assertion then confirms that this is the class on screen.
     */
    private static AppHost untilMain(AppHost app) throws Exception {
        app.settleUntil(() -> app.activity() instanceof ActivityMain);
        assertEquals(ActivityMain.class, app.activity().getClass());
        return app;
    }

    /**
     * getLatestDialog is null until a dialog has been created, and it can still return one that
     * was dismissed, so isShowing is checked as well.
     */
    private static boolean dialogShown() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    private static MyApp app() {
        return (MyApp) RuntimeEnvironment.getApplication();
    }

    @Test
    public void storedSessionLoadsTheCachesThenOpensTheFourTabs() throws Exception {
        AppHost.storeSession();
        // The subscriber blocks inside await on the first cache status, which holds the loading
        // back until the text watcher is attached below; countDown releases it, and dispose stops
        // later statuses from being held.
        CountDownLatch watching = new CountDownLatch(1);
        Disposable gate = ActivityLogin.cacheStatusSubject.subscribe(s -> watching.await());
        AppHost app = AppHost.launch();
        // Records every text the status view takes, so containsAll below passes whatever the order
        // of the messages and whatever extra messages appear.
        List<String> statuses = new ArrayList<>();
        ((TextView) app.view(R.id.cacheLoadingStatusText)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { statuses.add(s.toString()); }
            public void afterTextChanged(Editable s) { }
        });
        watching.countDown();
        gate.dispose();
        untilMain(app);
        assertTrue(statuses.toString(), statuses.containsAll(Arrays.asList("Loading Teachers", "Loading Series", "Loading Queue")));
        int[] tabs = {R.id.navigation_discover, R.id.navigation_search, R.id.navigation_manage_queue, R.id.navigation_more};
        Class<?>[] roots = {FragmentDiscover.class, FragmentSearch.class, FragmentManageQueue.class, FragmentMore.class};
        // tabs[i] and roots[i] belong together. Going from the last tab to the first means the
        // final click lands back on the first tab.
        for (int i = 3; i >= 0; i--) {
            app.click(tabs[i]).settle(300);
            // ViewPager fragment tags take the form "android:switcher:" followed by the pager id
            // and the page position, so position i finds the host of tab i.
            NavHostFragment host = (NavHostFragment) ((FragmentActivity) app.activity()).getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i);
            assertEquals(i, ((androidx.viewpager.widget.ViewPager) app.view(R.id.viewPager)).getCurrentItem());
            assertEquals(roots[i], host.getCurrentChild().getClass());
        }
    }

    @Test
    public void loginOpensTheMainScreenAndAWrongPasswordShowsTheServersMessage() throws Exception {
        AppHost app = loginForm().type(R.id.etEmail, "demo@lectures.example").type(R.id.etPassword, "wrong")
                .click(R.id.btnLogIn).settleUntil(SignInTest::dialogShown);
        assertTrue(app.texts().contains("The e-mail address or password is incorrect."));
        // After the dialog is dismissed, the login form must still be there.
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(app.texts().contains("Log in"));
        // Only the password is typed again; the e-mail field keeps what was typed earlier.
        untilMain(app.type(R.id.etPassword, "demo1234").click(R.id.btnLogIn));
    }

    @Test
    public void signUpRegistersAndSignsInAndBackReturnsToTheLoginForm() throws Exception {
        AppHost app = loginForm().click(R.id.btnSignUp);
        assertTrue(app.texts().contains("Register"));
        // Back from the registration form must return to the login form and remove the form's
        // "Register" text.
        app.activity().onBackPressed();
        assertTrue(app.texts().contains("Log in") && !app.texts().contains("Register"));
        app.click(R.id.btnSignUp).type(R.id.etRegisterFirstName, "Ada").type(R.id.etRegisterLastName, "Lee")
                .type(R.id.etRegisterEmail, "ada@lectures.example").type(R.id.etRegisterPassword, "secret1")
                .click(R.id.btnRegister);
        untilMain(app);
    }

    @Test
    public void forgotPasswordOpensTheSiteInTheBrowser() throws Exception {
        AppHost app = loginForm().click(R.id.btnForgotPassword);
        // The click only starts an activity, so the started intent is read back instead of a
        // screen.
        Intent browser = shadowOf(app.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.learning.example/", browser.getDataString());
    }

    @Test
    public void facebookSignsIn() throws Exception {
        // The click alone is expected to sign in, with no result delivered back to the activity.
        untilMain(loginForm().click(R.id.btnLoginWithFacebook));
    }

    @Test
    public void googleSignsIn() throws Exception {
        AppHost app = loginForm().click(R.id.btnLoginWithGoogle);
        // The sign-in screen is not run; its request intent is caught and sent straight back with
        // RESULT_OK, using the request itself as the result data.
        Intent signIn = shadowOf(app.activity()).getNextStartedActivity();
        shadowOf(app.activity()).receiveResult(signIn, Activity.RESULT_OK, signIn);
        untilMain(app);
    }

    @Test
    @Config(qualifiers = "h1200dp")
    public void logoutClearsTheSessionAndShowsTheLoginForm() throws Exception {
        AppHost.storeSession();
        AppHost app = untilMain(AppHost.launch()).click(R.id.navigation_more).settle(300).clickText("Logout");
        app.settleUntil(() -> app.texts().contains("Log in"));
        assertEquals(ActivityLogin.class, app.activity().getClass());
        assertTrue(app.texts().contains("Log in"));
        // Logout must clear the token, the item being played and every entry in the api_cache
        // preferences.
        assertNull(app().getPrefs().tokenPref.get());
        assertNull(app().getPrefs().nowPlayingPref.get());
        assertTrue(app().getSharedPreferences("api_cache", 0).getAll().isEmpty());
    }

    @Test
    public void http401OutsideLoginLogsOutWithTheMessage() throws Exception {
        AppHost.storeSession();
        AppHost app = untilMain(AppHost.launch());
        // A 401 with an empty JSON body, shown while the main screen is up, is expected to sign
        // the user out.
        new ApiError(new HttpException(Response.error(401, ResponseBody.create(null, "{}"))))
                .showDialog((BaseActivity) app.activity());
        // The "[Email]" text is used as the sign that the login form has come up.
        app.settleUntil(() -> app.texts().contains("[Email]"));
        assertEquals(ActivityLogin.class, app.activity().getClass());
        assertNull(app().getPrefs().tokenPref.get());
        assertTrue(app.texts().containsAll(Arrays.asList("You have been logged out. Please log in again.", "[Email]")));
    }

    @Test
    public void aFailedCacheLoadShowsTheErrorAndDismissingItClosesTheScreen() throws Exception {
        AppHost.storeSession();
        // Overwrites the token that storeSession just stored, so the cache load is expected to
        // fail with the session-ended message.
        app().getPrefs().tokenPref.set("ended-session");
        AppHost app = AppHost.launch().settleUntil(SignInTest::dialogShown);
        assertTrue(app.texts().toString(), app.texts().contains("Your session has ended. Please sign in again."));
        ShadowDialog.getLatestDialog().dismiss();
        // Gives the dismissal time to run its callback before the activity is checked for
        // finishing.
        app.settle(100);
        assertTrue(app.activity().isFinishing());
    }

    @Test
    public void theMainScreenRestoresTheLastItemWithoutPlayingIt() throws Exception {
        AppHost.storeSession();
        app().getPrefs().nowPlayingPref.set(new org.caltetor.app.media.MediaItem("1",
                android.net.Uri.parse(AppHost.server().baseUrl() + "a.mp3"), "Title", "Teacher", null, null));
        untilMain(AppHost.launch());
        // Restoring the item must start AppMediaService, and that service is then run by hand to
        // inspect its player.
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(org.caltetor.app.media.AppMediaService.class.getName(), started.getComponent().getClassName());
        Object service = AppHost.startService(org.caltetor.app.media.AppMediaService.class, started);
        // getDeclaredField and getDeclaredMethod see only members declared on the exact class, so
        // the field must sit on the service's own class and isPlaying on the field's declared
        // type.
        java.lang.reflect.Field player = service.getClass().getDeclaredField("playbackController");
        player.setAccessible(true);
        java.lang.reflect.Method playing = player.getType().getDeclaredMethod("isPlaying");
        playing.setAccessible(true);
        assertEquals(false, playing.invoke(player.get(service)));
    }
}
