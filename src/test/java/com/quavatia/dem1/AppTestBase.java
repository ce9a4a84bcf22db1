package com.quavatia.dem1;

import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import anywheresoftware.b4a.Msgbox;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Comparator;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/**
 * Starts the app as Android would, from a clean process state each test, with the stand-in server
 * serving the folder "served" and a unique download folder under /sdcard, both removed after.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<main> mainController;
    /**
     * nanoTime gives each test its own folder name, so files left by one test cannot meet
     * another's file checks.
     */
    protected final String folder = "dem1-test-" + System.nanoTime();
    protected File served;
    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        served = Files.createTempDirectory("dem1-served").toFile();
        server = StandInServer.start(served);
    }

    @After
    public void stopServer() throws IOException {
        server.stop(0);
        for (File dir : new File[]{new File("/sdcard", folder), served}) {
            if (dir.exists()) {
                try (var paths = Files.walk(dir.toPath())) {
                    // Reverse path order lists children before their parent, so each directory is
                    // already empty when File.delete reaches it.
                    paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                }
            }
        }
    }

    @Before
    public void resetProcess() throws Exception {
        main.isFirst = true;
        main.mostCurrent = null;
        main.previousOne = null;
        // processGlobalsRun is private to main, so it is cleared by reflection, letting main start
        // as on a first process start.
        java.lang.reflect.Field run = main.class.getDeclaredField("processGlobalsRun");
        run.setAccessible(true);
        run.setBoolean(null, false);
        mapita.isFirst = true;
        mapita.mostCurrent = null;
        mapita.previousOne = null;
        Msgbox.visible = null;
    }

    // A location fix of the provider, as the device gives it; callable from any thread.
    protected static void simulateFix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds: about 4 s of real sleep, which lets background threads progress, and
        // 12 s of looper time, which runs what they post. It returns without failing, leaving the
        // check to the caller's assertion.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(30);
        }
    }

    protected main startMain() {
        // setup runs create, start, postCreate, resume and visible; the idle then runs work that
        // main posted during them.
        mainController = Robolectric.buildActivity(main.class).setup();
        idle(100);
        return main.mostCurrent;
    }
}
