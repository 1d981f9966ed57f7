package org.caltetor.app;

import static org.caltetor.app.ShiurDetailsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The daf viewer and the More tab's rows, signed in, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class DafAndMoreTest {

    /** The viewer's title and its pages' titles. */
    static List<String> pages(AppHost app) {
        List<String> titles = new ArrayList<>();
        titles.add(((androidx.appcompat.widget.Toolbar) inTop(app, R.id.toolbar)).getTitle().toString());
        ViewPager pager = inTop(app, R.id.viewPager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        return titles;
    }

    static long count(AppHost app, String text) {
        return app.texts().stream().filter(text::equals).count();
    }

    @Test
    public void todaysDafShowsBothSidesThenItsShiurim() throws Exception {
        AppHost app = tapExact(signedIn(), "Berachos 5");
        assertEquals(List.of("Berachos 5", "Side A", "Side B", "Daf Yomi Shiurim", "Related Shiurim"), pages(app));
        app.settleUntil(() -> app.activity().findViewById(R.id.content_loading).getVisibility() == View.GONE);
        ViewPager pager = inTop(app, R.id.viewPager);
        for (int i = 0; i < 2; i++) {
            assertNotNull(((android.widget.ImageView) pager.getChildAt(i).findViewById(R.id.gestureImageView)).getDrawable());
        }
        assertEquals(1, count(app, "Berachos 5a: Accepting Hardship with Love"));
        assertEquals(1, count(app, "Berachos 5: Study Guide"));
        pager.setCurrentItem(2);
        tap(app, "Berachos 5a: Accepting");
        assertTrue(top(app) instanceof FragmentShiurDetails);
    }

    /** Picks a tractate and daf in the viewer's "Select daf" dialog. */
    static AppHost pick(AppHost app, String tractate, int daf) throws Exception {
        tapExact(app, "Select daf");
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner sefer = dialog.findViewById(R.id.spinner1);
        for (int i = 0; i < sefer.getCount(); i++) {
            if (((org.caltetor.app.model.Sefer) sefer.getItemAtPosition(i)).name.equals(tractate)) {
                sefer.setSelection(i);
            }
        }
        app.settle(300);
        ((Spinner) dialog.findViewById(R.id.spinner2)).setSelection(daf - 2);
        app.settle(300);
        press(dialog.findViewById(R.id.btnDone));
        return app.settle(2000);
    }

    @Test
    public void anotherTractateAndDafFromTheSeforimBrowser() throws Exception {
        AppHost app = tapExact(signedIn(), "Berachos 5");
        pick(app, "Shabbos", 2);
        assertEquals(List.of("Shabbos 2", "Side A", "Side B", "Daf Yomi Shiurim", "Related Shiurim"), pages(app));
        assertEquals(1, count(app, "Shabbos 2a: Carrying Between Domains"));
    }

    @Test
    public void fullScreenHidesTheChromeAndBackRestoresIt() throws Exception {
        AppHost app = tapExact(signedIn(), "Berachos 5");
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
        AppHost app = tapExact(signedIn(), "Berachos 5");
        pick(app, "Berachos", 64);
        assertEquals(List.of("Berachos 64", "Side A", "Daf Yomi Shiurim", "Related Shiurim"), pages(app));
        pick(app, "Berachos", 63);
        assertEquals(List.of("Berachos 63", "Side A", "Side B", "Daf Yomi Shiurim", "Related Shiurim"), pages(app));
        pick(app, "Shabbos", 157);
        assertEquals(List.of("Shabbos 157", "Side A", "Side B", "Daf Yomi Shiurim", "Related Shiurim"), pages(app));
        tapExact(app, "Select daf");
        assertEquals(156, ((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.spinner2)).getCount());
    }

    @Test
    public void theListsMergeBothSidesWithoutRepeats() throws Exception {
        AppHost app = signedIn();
        org.caltetor.app.web.ApiService api = org.caltetor.app.web.ApiServiceHolder.getApi(app.activity());
        org.caltetor.app.model.DafYomiInfo a = api.getDaf("Berachos", "2", "a").blockingGet();
        org.caltetor.app.model.DafYomiInfo b = api.getDaf("Berachos", "2", "b").blockingGet();
        a.relatedShiurim = new ArrayList<>(b.dafYomiShiurim);
        b.dafYomiShiurim.add(0, a.dafYomiShiurim.get(0));
        b.relatedShiurim = b.dafYomiShiurim;
        BrowseScreensTest.show(app, FragmentViewDaf.newInstance("Berachos 2", a, b, "Berachos", "2"));
        // Each list once: Daf Yomi 2a's shiur, then 2b's (listed on both sides); related 2b's, then 2a's.
        assertEquals(2, count(app, "Berachos 2a: When Does the Evening Shema Begin?"));
        assertEquals(2, count(app, "Berachos 2b: The Kohanim and Their Terumah"));
        BrowseScreensTest.show(app, FragmentViewDaf.newInstance("Berachos 2", a, null, "Berachos", "2"));
        assertEquals(List.of("Berachos 2", "Side A", "Daf Yomi Shiurim", "Related Shiurim"), pages(app));
        assertEquals(1, count(app, "Berachos 2a: When Does the Evening Shema Begin?"));
    }

    @Test
    public void moreTabRows() throws Exception {
        AppHost app = signedIn().click(R.id.navigation_more).settle(500);
        nextStarted();
        app.clickText("Account");
        assertEquals("https://www.lectures.example/users/profile.cfm", nextStarted().getDataString());
        tap(app, "Settings");
        assertTrue(top(app) instanceof FragmentSettings);
        back(app);
        tap(app, "About Ezra");
        assertTrue(top(app) instanceof FragmentAbout);
        assertEquals("file:///android_asset/htdocs/about.html", shadowOf((android.webkit.WebView) inTop(app, R.id.webView)).getLastLoadedUrl());
        assertNotNull(app.activity().getAssets().open("htdocs/about.html"));
        back(app);
        app.clickText("Contact Us");
        android.content.Intent mail = nextStarted();
        assertEquals("office@lectures.example", mail.getStringArrayExtra(android.content.Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(android.content.Intent.EXTRA_TEXT), mail.getStringExtra(android.content.Intent.EXTRA_TEXT)
                .startsWith("Support Information: [App Version = Android 1.0, OS Version = " + android.os.Build.VERSION.SDK_INT + "]"));
        app.clickText("Donate");
        assertTrue(nextStarted().getDataString().startsWith("http://donate.example/"));
    }
}
