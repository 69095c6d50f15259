/*
 * Robolectric tests that drive MainActivity through the ad SDK against a stub server and judge
 * outcomes mostly from log lines. launch marks where the log stands and starts the activity in an
 * entry mode. waitFor idles until a text appears past that mark, creating view surfaces on every
 * poll, and close tears the activity down. Before a launch, the stub's data is edited to steer the
 * SDK toward a video ad, closed switches or a late answer. Two tests use the media player and the
 * picture downloader directly, without an activity.
 */
package com.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.adsdk.openscreen.OpenScreenFileDownLoad;
import com.adsdk.openscreen.WebPageView;
import com.adsdk.openscreen.dao.OpenScreenAdEntity;
import com.belravex.ad.player.core.MediaEventCallback;
import com.belravex.ad.player.core.SysMediaPlayer;

import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdPlayTest extends StubTestBase {

    /**
     * Log index taken at the latest launch. logged(text, from) looks only past it, so lines from
     * an earlier launch in the same test do not count.
     */
    private int from;

    private ActivityController<MainActivity> launch(int entry) {
        // The mark is taken before the activity is built, so lines logged during setup are
        // included.
        from = ShadowLog.getLogs().size();
        // entry selects a test mode inside MainActivity. Mode 0 is used by most tests, and modes 1
        // to 3 are covered by testModesShapeTheAdContainer.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("entry", entry);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private boolean waitFor(ActivityController<MainActivity> main, String text) throws InterruptedException {
        return idleUntil(() -> {
            // Surfaces are created on every poll because views such as the player's can be added
            // after the first check.
            createSurfaces(main.get().getWindow().getDecorView());
            return logged(text, from);
        }, 12000);
    }

    /** Destroys the activity and lets the SDK's release, posted to the main thread, run. */
    private static void close(ActivityController<MainActivity> main) throws InterruptedException {
        main.pause().stop().destroy();
        idleUntil(() -> false, 500);
    }

    @Test
    public void pictureAdIsShownInTheContainerAndCompletes() throws Exception {
        // The picture was cached in five earlier runs; caching it again must not evict it.
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "image/1001.png");
        // quote turns the path into a JSON string literal, so the five copies join into a valid
        // JSON array of paths.
        String path = JSONObject.quote(picture.getPath());
        RuntimeEnvironment.getApplication().getSharedPreferences("moretv_ad_sdk_preference_info", 0).edit()
                .putString("spf_key_pic_list", "[" + String.join(",", Collections.nCopies(5, path)) + "]").commit();
        ActivityController<MainActivity> main = launch(0);
        assertTrue(waitFor(main, "onStart:1"));
        View container = main.get().findViewById(R.id.opens_screen_ad_layout);
        assertEquals(View.VISIBLE, container.getVisibility());
        // The container holds exactly one child, the shown ad.
        assertEquals(1, ((ViewGroup) container).getChildCount());
        assertTrue(waitFor(main, "onComplete:1"));
        // The record update is logged after completion, so it gets a short wait of its own.
        assertTrue(idleUntil(() -> logged("updateFileRecord saved:", from), 2000));
        assertTrue(picture.exists());
        // Once the ad has ended, a key on the container no longer reaches it.
        container.setFocusable(true);
        assertTrue(container.requestFocus());
        assertFalse(container.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)));
        // The stub server must have received the exposure call for ad 1.
        assertTrue(requested("/monitor/exposure?adPuttingId=1"));
        close(main);
        // This line is logged during teardown, so it is checked only after close.
        assertTrue(logged("stop rikiDomain:riki.ad-server.example", from));
    }

    @Test
    public void testModesShapeTheAdContainer() throws Exception {
        // Each mode gets a fresh activity, and launch resets from, so each pass reads only its own
        // logs.
        for (int entry = 1; entry <= 3; entry++) {
            ActivityController<MainActivity> main = launch(entry);
            assertTrue(waitFor(main, "onStart:1"));
            View container = main.get().findViewById(R.id.opens_screen_ad_layout);
            ViewGroup layout = main.get().findViewById(R.id.activity_layout);
            // The last child of the activity layout is the one drawn on top.
            View top = layout.getChildAt(layout.getChildCount() - 1);
            assertEquals(entry == 2 ? View.VISIBLE : View.INVISIBLE, container.getVisibility());
            // Mode 2 gives the container a fixed width of 320; modes 1 and 3 fill the parent.
            assertEquals(entry == 2 ? 320 : ViewGroup.LayoutParams.MATCH_PARENT, container.getLayoutParams().width);
            // Only mode 3 puts a FrameLayout with a blue background on top of the layout.
            assertEquals(entry == 3, top instanceof FrameLayout
                    && ((ColorDrawable) top.getBackground()).getColor() == Color.BLUE);
            // Only a visible container counts as an exposure.
            assertEquals(entry == 2, logged("uploadExposeInfo successfully", from));
            close(main);
        }
    }

    @Test
    public void videoAdPlaysWithItsCountdownMovingOnPositionEvents() throws Exception {
        // The stub's ads field is replaced by the ads array from the video stub file.
        stub.data.add("ads", new JsonParser().parse(new FileReader("stubs/server/data/stub-video.json"))
                .getAsJsonObject().get("ads"));
        // Every media source reports a 5000 ms duration and a 100 ms preparation delay, so the ad
        // video runs five seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 100));
        // The first start finds no cached video; the SDK then downloads it in the background.
        ActivityController<MainActivity> main = launch(0);
        assertTrue(waitFor(main, "onRequestFailed:"));
        close(main);
        // The download continues after the first activity is gone, so the file is awaited only
        // after close.
        assertTrue(idleUntil(() -> new File(RuntimeEnvironment.getApplication().getFilesDir(), "video/2001.mp4").exists(), 5000));

        main = launch(0);
        assertTrue(waitFor(main, "onStart:1"));
        // The countdown reaching 3 in a five-second video shows that playback positions moved it
        // forward.
        assertTrue(waitFor(main, "refreshTime : time = 3"));
        assertTrue(waitFor(main, "onComplete:1"));
        close(main);
    }

    @Test
    public void closedSdkSwitchFailsTheRequest() throws Exception {
        // isOpenSdk set to 0 switches off the whole SDK in the stubbed config.
        stub.data.getAsJsonObject("config").add("isOpenSdk", new JsonPrimitive(0));
        ActivityController<MainActivity> main = launch(0);
        assertTrue(waitFor(main, "onRequestFailed:requestAndPlayAd: ad switch is close"));
        // With a switch off, no metadata request may reach the stub.
        assertFalse(requested("/media/general/metadata"));
        close(main);

        // A closed ad place switch fails the request too.
        stub.data.getAsJsonObject("config").add("isOpenSdk", new JsonPrimitive(1));
        // The SDK switch is back on and only the first ad place is closed, so the failure must
        // come from the place switch.
        stub.data.getAsJsonObject("config").getAsJsonArray("adplaceConfig").get(0).getAsJsonObject()
                .add("isOpenAdPlace", new JsonPrimitive(0));
        main = launch(0);
        assertTrue(waitFor(main, "onRequestFailed:requestAndPlayAd: ad place switch is close"));
        assertFalse(requested("/media/general/metadata"));
        close(main);
    }

    @Test
    public void noAnswerWithinTheTimeoutFailsTheRequest() throws Exception {
        // The stub answers after 4 seconds, later than the SDK's request timeout as these asserts
        // expect.
        stub.data.add("adDelayMs", new JsonPrimitive(4000));
        ActivityController<MainActivity> main = launch(0);
        assertTrue(waitFor(main, "hasNoAd : request time out"));
        assertTrue(logged("onRequestFailed:hasNoAd", from));
        // The timeout flag is logged later than the failure callback, so it gets its own wait.
        assertTrue(idleUntil(() -> logged("mIsTimeOut = true", from), 3000));
        // One more second lets the late answer arrive; it must still not start the ad.
        idleUntil(() -> false, 1000);
        assertFalse(logged("onStart:", from));
        close(main);
    }

    @Test
    public void skipIsAcceptedOnlyAfterMinDuration() throws Exception {
        ActivityController<MainActivity> main = launch(0);
        assertTrue(waitFor(main, "onStart:1"));
        // The same key event is sent twice: right after start, and again after about 2.7 s of
        // idling.
        KeyEvent right = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        main.get().dispatchKeyEvent(right);
        idleUntil(() -> false, 200);
        // 200 ms after start the skip is refused.
        assertFalse(logged("onSkip:", from));
        idleUntil(() -> false, 2500);
        main.get().dispatchKeyEvent(right);
        assertTrue(waitFor(main, "onSkip:1"));
        // A skip ends the ad without a completion callback.
        assertFalse(logged("onComplete:", from));
        close(main);
    }

    @Test
    public void jumpKeyOpensTheLandingPageAndBackClosesIt() throws Exception {
        ActivityController<MainActivity> main = launch(0);
        assertTrue(waitFor(main, "onStart:1"));
        // DPAD_CENTER during the ad acts as the jump key.
        main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(waitFor(main, "onJump:1"));
        ViewGroup container = main.get().findViewById(R.id.opens_screen_ad_layout);
        // The landing page is added as the container's last child, a WebPageView whose first child
        // is the WebView.
        WebPageView page = (WebPageView) container.getChildAt(container.getChildCount() - 1);
        assertEquals("http://ad-server.example/files/landing.html",
                shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl());
        // The page must be laid out before BACK is sent, so the key reaches a page that is
        // showing.
        assertTrue(idleUntil(() -> page.getWidth() > 0, 2000));
        main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // BACK removes the page and leaves the container with no children.
        assertTrue(idleUntil(() -> container.getChildCount() == 0, 2000));
        close(main);
    }

    @Test
    public void pauseWhilePreparingHoldsTheVideoUntilResume() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 100));
        List<Integer> events = Collections.synchronizedList(new ArrayList<>());
        FrameLayout holder = new FrameLayout(RuntimeEnvironment.getApplication());
        SysMediaPlayer player = new SysMediaPlayer(RuntimeEnvironment.getApplication(), holder,
                (type, bundle) -> events.add(type), null);
        createSurfaces(holder);
        // pause is called right after play, while the player is still preparing.
        player.setDataSourceAndPlay("file:///ad.mp4", 0);
        player.pause();
        // Preparation still completes while the player is paused.
        assertTrue(idleUntil(() -> events.contains(MediaEventCallback.EVENT_MEDIA_PREPARED), 3000));
        idleUntil(() -> false, 200);
        // A further 200 ms without a start event shows the pause held across preparation.
        assertFalse(events.contains(MediaEventCallback.EVENT_MEDIA_STARTPLAY));
        assertTrue(player.isPaused());
        // resume must clear the paused state that the early pause left.
        player.resume();
        assertTrue(idleUntil(() -> !player.isPaused(), 3000));
    }

    @Test
    public void eachPictureDownloadAnswersItsOwnCallback() throws Exception {
        OpenScreenAdEntity.AdMaterials material = new OpenScreenAdEntity.AdMaterials();
        material.adMaterialUrl = "http://ad-server.example/files/ad_picture.png";
        material.adType = "picture";
        // size is taken from the stub file so it matches the length the server sends.
        material.size = new File("stubs/server/data/files/ad_picture.png").length();
        OpenScreenAdEntity.AdInfo ad = new OpenScreenAdEntity.AdInfo();
        ad.adMaterials = new ArrayList<>(Collections.singletonList(material));
        List<Bitmap> first = Collections.synchronizedList(new ArrayList<>());
        List<Bitmap> second = Collections.synchronizedList(new ArrayList<>());
        // A second call made before the first one's answer gets its own answer only.
        OpenScreenFileDownLoad.getInstance().downLoadByte(ad, first::add);
        // The second call passes a null ad, so its callback can only be answered with null.
        OpenScreenFileDownLoad.getInstance().downLoadByte(null, second::add);
        assertTrue(idleUntil(() -> first.size() == 1, 5000));
        assertTrue(first.get(0) != null);
        // second holds exactly one null: it was answered once, without a bitmap, and never with
        // the first call's picture.
        assertEquals(Collections.singletonList(null), second);
    }
}
