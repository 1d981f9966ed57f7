package org.caltetor.app;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches the app from its manifest against the stand-in server,
 * prints the texts of the screen it settles on and saves a picture of it in target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {HostDownloads.class, HostMicrophone.class, HostAudio.PacedTrack.class})
public class StartApp {

    @Test
    public void start() throws Exception {
        HostMicrophone.install();
        HostAudio.install();
        AppHost app = AppHost.launch().settle(Long.getLong("settle.ms", 5000));
        System.out.println("Screen: " + app.activity().getClass().getSimpleName());
        for (String text : app.texts()) {
            System.out.println("  " + text);
        }
        File png = new File("target/start.png");
        app.screenshot(png);
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
