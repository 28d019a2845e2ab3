/*
 * Checks the whole app under Robolectric: the launch, a test-loop run, the market link, image
 * loading, the JNI echo and the analytics hits. Each test calls the static entry points directly
 * or through GameTestBase.call, then reads the results back from the Android log by tag.
 */
package com.bramevia.game;

import static android.view.View.SYSTEM_UI_FLAG_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

public class AppTest extends GameTestBase {
    @Test
    public void launcherStartsTheEngineAndAFullscreenImmersiveActivity() throws Exception {
        MainActivity activity = launch();

        // _mTempest is declared on the engine's MultiDexApplication, so the lookup names that
        // class while reading the running GameApplication. A non-null value shows that the launch
        // made the engine app.
        assertNotNull(field(com.bramevia.engine.MultiDexApplication.class, (GameApplication) app(), "_mTempest"));
        int window = FLAG_FULLSCREEN | FLAG_KEEP_SCREEN_ON;
        // The mask keeps only the two wanted bits, so other window flags don't matter: with both
        // set the result equals window, and with one missing it is smaller.
        assertEquals(window, activity.getWindow().getAttributes().flags & window);
        int immersive = SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        assertEquals(immersive, activity.getWindow().getDecorView().getSystemUiVisibility() & immersive);
    }

    @Test
    public void testLoopRunsItsScenarioWithoutConnecting() {
        addAccount("looper@example.com");
        // An account is added so that a sign-in would succeed. The client staying disconnected
        // then shows that the test-loop path skips connecting, rather than failing to connect.
        launch(new Intent("com.google.intent.action.TEST_LOOP").putExtra("scenario", 3));

        assertEquals(List.of("onAndroidTest 3"), log("native"));
        assertFalse(MainActivity.googleApiClient.isConnected());
    }

    @Test
    public void rateAppOpensTheMarketPageInANewTask() throws Exception {
        call(GameApplication.class, "rateApp");

        Intent market = shadowOf(app()).getNextStartedActivity();
        assertEquals("market://details?id=com.bramevia.game", market.getDataString());
        // Exactly NEW_TASK is expected, so any extra flag fails this equality.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, market.getFlags());
    }

    @Test
    public void loadImageHandsTheBitmapToNativeAndOnlyLogsAnUnreadableUrl() throws Exception {
        File png = File.createTempFile("image", ".png");
        png.deleteOnExit();
        // The image is 3 by 2, so the expected native line ends in 3x2.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        String url = png.toURI().toString();

        GameApplication.loadImage(url);
        // awaitLog is used because the bitmap may reach native from a background thread.
        assertEquals(List.of("nativeOnBitmap " + url + " 3x2"), awaitLog("native", 1));
        GameApplication.loadImage(url + ".missing");
        // The missing file gives one Error line and no second native line.
        assertEquals(1, awaitLog("Error", 1).size());
        assertEquals(1, log("native").size());
    }

    @Test
    public void testJniLogsTheName() {
        GameApplication.testJNI("hello");

        assertEquals(List.of("hello"), log("test"));
    }

    @Test
    public void hitsAreSentWithTheTrackersIdAndTheirFields() {
        GameApplication.trackScreen("menu");
        GameApplication.trackEvent("match", "won", "ranked", 3);
        GameApplication.trackTime("match", "length", "ranked", 95);

        // Each hit starts with tid and screen from the tracker, followed by its own fields in the
        // order they were set. screen=menu on the event and timing hits shows that trackScreen's
        // name stays on the tracker.
        assertEquals(List.of("{tid=UA-00000000-1, screen=menu, type=screenview}",
                "{tid=UA-00000000-1, screen=menu, type=event, category=match, action=won, label=ranked, value=3}",
                "{tid=UA-00000000-1, screen=menu, type=timing, category=match, value=95, variable=length, label=ranked}"),
                log("Analytics"));
    }
}
