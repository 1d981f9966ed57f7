/*
 * Tests the daf viewer and the More tab's rows from the signed-in main screen, reusing helpers
 * imported from the other test classes. Viewer checks read the toolbar title and the ViewPager
 * adapter's page titles. More-tab checks read the intents the app starts. The qualifier gives a
 * tall screen so more rows are laid out at once.
 */
package org.caltetor.app;

import static org.caltetor.app.BrowseScreensTest.tap;
import static org.caltetor.app.DiscoverTest.back;
import static org.caltetor.app.ShiurDetailsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.caltetor.app.model.DafYomiInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The daf viewer and the More tab's rows, signed in, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class DafAndMoreTest {

    /** The viewer's title, then its pages' titles. */
    static List<String> pages(AppHost app) {
        // Entry 0 is the toolbar title, such as "Berachos 5". Each adapter page then adds its own
        // title, so a daf with both sides yields five entries.
        List<String> titles = new ArrayList<>(List.of(((androidx.appcompat.widget.Toolbar) inTop(app, R.id.toolbar)).getTitle().toString()));
        ViewPager pager = inTop(app, R.id.viewPager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        return titles;
    }

    /**
     * The page titles of a daf with both sides, compared with entries 1 to 4 of pages().
     */
    static final List<String> SIDES_A_B = List.of("Side A", "Side B", "Daf Yomi Shiurim", "Related Shiurim");

    /** Opens today's daf from the Search tab's "Today" row. */
    static AppHost today() throws Exception {
        // Switches to the Search tab and taps the exact text of today's daf row to open the
        // viewer.
        return tapExact(signedIn().click(R.id.navigation_search).settle(500), "Berachos 5");
    }

    /** How often the screen shown shows the text. */
    static int count(AppHost app, String text) {
        // The title gets a newline appended before the search in the top screen. The result is how
        // many views matched.
        return found(top(app).getView(), text + "\n", new ArrayList<>()).size();
    }

    @Test
    public void todaysDafShowsBothSidesThenItsShiurim() throws Exception {
        AppHost app = today();
        assertEquals("Berachos 5", pages(app).get(0));
        assertEquals(SIDES_A_B, pages(app).subList(1, 5));
        // The side images load in the background. Waiting until content_loading is GONE makes the
        // drawable checks below meaningful.
        app.settleUntil(() -> app.activity().findViewById(R.id.content_loading).getVisibility() == View.GONE);
        ViewPager pager = inTop(app, R.id.viewPager);
        // Only the first two pager children, the two sides, are checked for an image.
        for (int i = 0; i < 2; i++) {
            assertNotNull(((android.widget.ImageView) pager.getChildAt(i).findViewById(R.id.gestureImageView)).getDrawable());
        }
        assertEquals(1, count(app, "Berachos 5a: Accepting Hardship with Love"));
        assertEquals(1, count(app, "Berachos 5: Study Guide"));
        // Page 2 is the Daf Yomi Shiurim list. Tapping a shiur there should push its details
        // screen.
        pager.setCurrentItem(2);
        tapExact(app, "Berachos 5a: Accepting Hardship with Love");
        assertTrue(top(app) instanceof FragmentShiurDetails);
    }

    /** Picks a tractate and daf in the viewer's "Select daf" dialog. */
    static AppHost pick(AppHost app, String tractate, int daf) throws Exception {
        // Spinner 1 holds Sefer objects matched by name. Spinner 2's positions start at daf 2, so
        // daf n sits at position n - 2: daf 3 is position 1 and daf 64 is position 62.
        tapExact(app, "Select daf");
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner sefer = dialog.findViewById(R.id.spinner1);
        for (int i = 0; i < sefer.getCount(); i++) {
            if (((org.caltetor.app.model.Sefer) sefer.getItemAtPosition(i)).name.equals(tractate)) {
                sefer.setSelection(i);
            }
        }
        // The settles let the dialog react to each selection before the next step uses it.
        app.settle(300);
        ((Spinner) dialog.findViewById(R.id.spinner2)).setSelection(daf - 2);
        app.settle(300);
        press(dialog.findViewById(R.id.btnDone));
        return app.settle(2000);
    }

    @Test
    public void anotherTractateAndDafFromTheSeforimBrowser() throws Exception {
        AppHost app = pick(today(), "Shabbos", 3);
        assertEquals("Shabbos 3", pages(app).get(0));
        assertEquals(SIDES_A_B, pages(app).subList(1, 5));
    }

    @Test
    public void fullScreenHidesTheChromeAndBackRestoresIt() throws Exception {
        AppHost app = today();
        ((androidx.appcompat.widget.Toolbar) inTop(app, R.id.toolbar)).getMenu().performIdentifierAction(R.id.actionHideChrome, 0);
        app.settle(300);
        assertEquals(View.GONE, inTop(app, R.id.appBarLayout).getVisibility());
        assertEquals(View.GONE, app.view(R.id.navigation).getVisibility());
        back(app);
        assertEquals(View.VISIBLE, inTop(app, R.id.appBarLayout).getVisibility());
        assertEquals(View.VISIBLE, app.view(R.id.navigation).getVisibility());
        assertTrue(top(app) instanceof FragmentViewDaf);
    }

    @Test
    public void theLastDafHasSideBOnlyWhereTheTractateEndsOnIt() throws Exception {
        // Daf 64 is the last of Berachos and has only side A, so the viewer shows four titles
        // instead of five.
        AppHost app = pick(today(), "Berachos", 64);
        assertEquals(List.of("Berachos 64", "Side A", "Daf Yomi Shiurim", "Related Shiurim"), pages(app));
        // loadDaf is called directly with the fetched seforim, where index 0 is expected to be
        // Berachos and index 1 Shabbos, as the titles asserted next show. Daf 63 and Shabbos 157
        // both keep side B.
        List<org.caltetor.app.model.Sefer> seforim = org.caltetor.app.web.ApiServiceHolder.getApi(app.activity()).getSeforim().blockingGet();
        ((FragmentViewDaf) top(app)).loadDaf(seforim.get(0), "63");
        assertEquals(List.of("Berachos 63", "Side A", "Side B", "Daf Yomi Shiurim", "Related Shiurim"), pages(app.settle(2000)));
        ((FragmentViewDaf) top(app)).loadDaf(seforim.get(1), "157");
        assertEquals(List.of("Shabbos 157", "Side A", "Side B", "Daf Yomi Shiurim", "Related Shiurim"), pages(app.settle(2000)));
        tapExact(app, "Select daf");
        // Shabbos runs to daf 157, and its positions start at daf 2, so the spinner holds 157 - 2
        // + 1 = 156 entries.
        assertEquals(156, ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spinner2)).getCount());
    }

    @Test
    public void theListsMergeBothSidesWithoutRepeats() throws Exception {
        AppHost app = signedIn();
        org.caltetor.app.web.ApiService api = org.caltetor.app.web.ApiServiceHolder.getApi(app.activity());
        DafYomiInfo a = api.getDaf("Berachos", "2", "a").blockingGet();
        DafYomiInfo b = api.getDaf("Berachos", "2", "b").blockingGet();
        // Builds overlapping sides by hand. Side a's related list is a copy of b's Daf Yomi list.
        // Then a's first shiur is put in front of b's Daf Yomi list, and b's related list becomes
        // that same list object.
        a.relatedShiurim = new ArrayList<>(b.dafYomiShiurim);
        b.dafYomiShiurim.add(0, a.dafYomiShiurim.get(0));
        b.relatedShiurim = b.dafYomiShiurim;
        BrowseScreensTest.show(app, FragmentViewDaf.newInstance("Berachos 2", a, b, "Berachos", "2"));
        // Each list once: Daf Yomi 2a's shiur, then 2b's (listed on both sides); related 2b's, then 2a's.
        assertEquals(2, count(app, "Berachos 2a: When Does the Evening Shema Begin?"));
        assertEquals(2, count(app, "Berachos 2b: The Kohanim and Their Terumah"));
        // With side B null, side a's shiur is only in its Daf Yomi list, because a's related copy
        // was made before that shiur was added to b. So it counts 1.
        BrowseScreensTest.show(app, FragmentViewDaf.newInstance("Berachos 2", a, null, "Berachos", "2"));
        assertEquals(List.of("Berachos 2", "Side A", "Daf Yomi Shiurim", "Related Shiurim"), pages(app));
        assertEquals(1, count(app, "Berachos 2a: When Does the Evening Shema Begin?"));
    }

    @Test
    public void moreTabRows() throws Exception {
        AppHost app = signedIn().click(R.id.navigation_more).settle(500);
        // Called once first to take any intent started earlier, so the next call returns the one
        // the Account tap starts.
        nextStarted();
        app.clickText("Account");
        // The Account row is expected to open the profile page through a view intent.
        assertEquals("https://www.lectures.example/users/profile.cfm", nextStarted().getDataString());
        assertTrue(top(tap(app, "Settings")) instanceof FragmentSettings);
        // back() returns the host, so the About row is tapped on the screen restored after
        // Settings.
        assertTrue(top(tap(back(app), "About Ezra")) instanceof FragmentAbout);
        assertEquals("file:///android_asset/htdocs/about.html", shadowOf((android.webkit.WebView) inTop(app, R.id.webView)).getLastLoadedUrl());
        assertNotNull(app.activity().getAssets().open("htdocs/about.html"));
        back(app).clickText("Contact Us");
        Intent mail = nextStarted();
        assertEquals("office@lectures.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The mail body starts with support information built from the app version and the running
        // SDK level.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Support Information: [App Version = Android 1.0, OS Version = " + android.os.Build.VERSION.SDK_INT + "]"));
        app.clickText("Donate");
        assertTrue(nextStarted().getDataString().startsWith("http://donate.example/"));
    }
}
