package com.quavatia.dem1;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import anywheresoftware.b4a.Msgbox;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as Android would, from a clean process state each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ActivityController<main> mainController;

    @Before
    public void resetProcess() throws Exception {
        main.isFirst = true;
        main.mostCurrent = null;
        main.previousOne = null;
        java.lang.reflect.Field run = main.class.getDeclaredField("processGlobalsRun");
        run.setAccessible(true);
        run.setBoolean(null, false);
        mapita.isFirst = true;
        mapita.mostCurrent = null;
        mapita.previousOne = null;
        Msgbox.visible = null;
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(30);
        }
    }

    protected main startMain() {
        mainController = Robolectric.buildActivity(main.class).setup();
        idle(100);
        return main.mostCurrent;
    }
}
