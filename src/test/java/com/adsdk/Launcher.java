/*
 * Drives the app end to end from one JUnit test. run starts the stub server, opens the launcher
 * activity, clicks the chosen entry's button, and hands the MainActivity it started to runMain.
 * runMain advances the main looper in 20 ms steps while it watches ShadowLog for the SDK's ad
 * callbacks. Progress is read only from log text, so each launch notes where the log stood when it
 * began and ignores older entries. The server must outlive every activity, so it is stopped in a
 * finally block after the last launch.
 */
package com.adsdk;

import static com.adsdk.StubTestBase.connectNetwork;
import static com.adsdk.StubTestBase.createSurfaces;
import static com.adsdk.StubTestBase.idleUntil;
import static com.adsdk.StubTestBase.logged;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

import stub.StubServer;

/**
 * The start: does the host's part of running the app under Robolectric. It starts the stand-in
 * server, launches the manifest's launcher activity, clicks the button of -Dentry (0..3), follows
 * the started intent into MainActivity, runs the loopers while the SDK works, prints the app's log
 * and saves a PNG of each screen under target/, on a 960x540 landscape screen like a TV's. Run
 * only by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class Launcher {

    /**
     * The order matches the entries 0 to 3, so -Dentry indexes this array directly; any other
     * value throws ArrayIndexOutOfBoundsException at the click.
     */
    private static final int[] BUTTONS = {R.id.button_ad_test, R.id.button_cheat_invisible,
            R.id.button_cheat_small_size, R.id.button_cheat_back_display};

    @Test
    public void run() throws Exception {
        // Robolectric still records every entry for logged() to search; this line also prints each
        // entry as it happens.
        ShadowLog.stream = System.out;
        StubServer stub = StubServer.fromSettings();
        try {
            // Without -Dentry or -Dseconds, the run uses entry 0 and gives each launch 15 s.
            int entry = Integer.getInteger("entry", 0);
            long seconds = Long.getLong("seconds", 15);
            // The device's media framework: every video that the app opens plays for 5 s.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 200));

            // Resolves the manifest's MAIN/LAUNCHER activity; if there is none, the intent is null
            // and start throws.
            Intent launchIntent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity launcher = start(launchIntent).get();
            save(launcher, "screen-1-launcher-entry" + entry + ".png");

            // A video is played only once the SDK has cached it in the background, so an entry
            // that shows no ad is opened once more, as the next start of the app would.
            for (int launch = 1; launch <= 2 && !logged("onComplete:", 0); launch++) {
                launcher.findViewById(BUTTONS[entry]).performClick();
                // Robolectric only records the intent that the click started and does not launch
                // it, so start builds and runs that activity.
                runMain(start(shadowOf(launcher).getNextStartedActivity()), entry, seconds, launch);
            }
        } finally {
            stub.stop();
        }
    }

    /** Runs MainActivity until its ad has ended or seconds have passed, then destroys it. */
    private static void runMain(ActivityController<? extends Activity> main, int entry, long seconds, int launch)
            throws Exception {
        // Index of the first log entry of this launch, so the callbacks of an earlier launch are
        // not counted again.
        int from = ShadowLog.getLogs().size();
        connectNetwork();
        boolean adShown = false;
        // Each pass advances the app by about 20 ms, then gives newly attached SurfaceViews their
        // surfaces; views that already have one are skipped.
        for (long end = System.currentTimeMillis() + seconds * 1000; System.currentTimeMillis() < end; ) {
            idleUntil(() -> false, 20);
            createSurfaces(main.get().getWindow().getDecorView());
            // adShown limits the ad screenshot to one per launch, taken after a further 1.5 s of
            // play.
            if (!adShown && logged("onStart:", from)) {
                adShown = true;
                idleUntil(() -> false, 1500);
                save(main.get(), "screen-2-main-ad-entry" + entry + "-launch" + launch + ".png");
            }
            // Any of these callbacks ends the ad. The extra 500 ms lets the SDK's final steps run
            // before the end screenshot.
            if (logged("onComplete:", from) || logged("onSkip:", from) || logged("onError:", from)
                    || logged("onRequestFailed:", from) || logged("onInitFailed:", from)) {
                idleUntil(() -> false, 500);
                break;
            }
        }
        save(main.get(), "screen-3-main-end-entry" + entry + "-launch" + launch + ".png");
        // After the lifecycle has run down, 2 s of looper time lets the SDK finish its teardown
        // before the next launch or before the server stops.
        main.pause().stop().destroy();
        idleUntil(() -> false, 2000);
    }

    /**
     * The intent must name an explicit component; setup() then takes the activity through create,
     * start, resume and becoming visible.
     */
    private static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The size is the decor view's laid-out size, 960x540 at mdpi under this @Config; a view
        // that was never laid out has size 0, and createBitmap rejects that.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing gives real pixels only because the class runs in NATIVE graphics mode.
        root.draw(new android.graphics.Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[launcher] saved " + file.getPath());
    }
}
