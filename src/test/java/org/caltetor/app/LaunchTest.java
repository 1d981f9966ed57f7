/*
 * Launches the app with no stored session and checks that the login form's fields appear only
 * after the splash has had time to pass.
 */
package org.caltetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher that the manifest names, started with no stored session. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherShowsTheLoginFormAfterTheSplash() throws Exception {
        AppHost app = AppHost.launch();
        assertEquals(ActivityLogin.class, app.activity().getClass());
        assertTrue(app.texts().stream().noneMatch(t -> t.equals("[Email]")));
        // 3.5 s of the app's clock is enough for the splash to hand over to the login form.
        app.settle(3500);
        assertTrue(app.texts().containsAll(java.util.Arrays.asList("[Email]", "[Password]", "Log in")));
    }
}
