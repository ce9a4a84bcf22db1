/*
 * Checks main's first screen and lifecycle: texts in English and Spanish, the limited-mode banner
 * and layout, change notes shown once per version code, help, the map refused in limited mode, the
 * two-press back exit and the folder text saved on pause. Settings files are written into the
 * app's external files folder before startMain. A restart is simulated by destroying the activity,
 * calling resetProcess and clearing the latest dialog.
 */
package com.quavatia.dem1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTestBase {
    /**
     * main keeps small settings files here: "ruta" holds the download folder text and "version"
     * the last version code seen.
     */
    private static File external(String name) {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
    }

    private static String latestBoxMessage() {
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        return box == null ? null : shadowOf(box).getMessage().toString();
    }

    @Test
    public void startShowsScreen1InEnglishWithBannerAndSavedFolder() throws Exception {
        Files.writeString(external("ruta").toPath(), "dem/");
        main m = startMain();
        assertEquals("Your position", m._label1.getText());
        assertEquals("Check position", m._cmdcomprobar.getText());
        assertEquals("LIMITED MODE. Press the ad to activate full mode", m._label8.getText());
        assertEquals("Getting location ... (activate mobile data or wifi for better results)", m._lblresult.getText());
        assertEquals("dem/", m._txtguardado.getText());
        // The saved relative folder is resolved under /sdcard: "dem/" becomes "/sdcard/dem/".
        assertEquals("/sdcard/dem/", main._savepath);
        assertFalse(m._txtlatitud.getObject().isEnabled());
        // The ad banner fills the bottom 50 pixels, and label8 ends exactly where the banner
        // starts.
        assertEquals(m._activity.getHeight() - 50, m._adview1.getTop());
        assertEquals(m._adview1.getTop(), m._label8.getTop() + m._label8.getHeight());
        assertTrue(m._adview1.getObject().isShown());
        // BA.LogInfo logs under the tag B4A, so this finds the "received" message the app logs at
        // start.
        assertTrue(ShadowLog.getLogsForTag("B4A").stream().anyMatch(log -> log.msg.equals("received")));
    }

    @Test
    @Config(qualifiers = "es")
    public void startShowsSpanishTexts() {
        main m = startMain();
        assertEquals("Tu posici\u00f3n", m._label1.getText());
        assertEquals("Descargar datos DEM", m._cmddescargar.getText());
        assertEquals("MODO LIMITADO. Pulsa la publicidad para activar el modo completo", m._label8.getText());
        assertEquals("novas_es.txt", main._newsfilename);
    }

    @Test
    public void changeNotesShowOnceForANewVersionCode() throws Exception {
        // A stored version code of 0 differs from the app's, so the notes show and the file is
        // rewritten to 1. The second start then reads 1 and shows nothing.
        Files.writeString(external("version").toPath(), "0");
        startMain();
        assertEquals("1.0:\n-Some bugs solved.", latestBoxMessage());
        assertEquals("1", Files.readString(external("version").toPath()));
        assertTrue(main._versionchanged);

        // Without resetProcess and ShadowAlertDialog.reset, the statics and the first dialog would
        // carry over, and getLatestAlertDialog would still return that dialog.
        mainController.pause().stop().destroy();
        resetProcess();
        ShadowAlertDialog.reset();
        startMain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(main._versionchanged);
    }

    @Test
    public void helpShowsTheHelpText() {
        main m = startMain();
        m._cmdayuda.getObject().performClick();
        assertEquals(main._helptext, latestBoxMessage());
        assertTrue(latestBoxMessage().startsWith("DEM1 gets the elevation data"));
    }

    @Test
    public void mapInLimitedModeAsksForFullMode() {
        main m = startMain();
        m._cmdmapa.getObject().performClick();
        assertEquals("To use the map and the rest of functions of full mode, tap over the pub", latestBoxMessage());
        assertNull(shadowOf(m).getNextStartedActivity());
    }

    private static void pressBack(main m) {
        // onKeyDown is called directly rather than through event dispatch; the short idle runs
        // anything the handler posts.
        m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(10);
    }

    @Test
    public void backTwiceWithinFiveSecondsExits() {
        // Kills recorded by earlier tests are cleared, so wasKilled reflects only this test.
        ShadowProcess.clearKilledProcesses();
        main m = startMain();
        // The first press only warns. The second, within five seconds of simulated time, finishes
        // the activity and kills the process.
        pressBack(m);
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(m.isFinishing());
        pressBack(m);
        assertTrue(m.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backAfterAVersionChangeOpensPromoOnce() throws Exception {
        // With a version change pending, the second back press starts promo instead of killing the
        // process. It also clears the flag, so promo opens only once.
        Files.writeString(external("version").toPath(), "0");
        ShadowProcess.clearKilledProcesses();
        main m = startMain();
        pressBack(m);
        pressBack(m);
        Intent started = shadowOf(m).getNextStartedActivity();
        assertEquals(promo.class.getName(), started.getComponent().getClassName());
        assertFalse(main._versionchanged);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void pauseSavesTheFolderText() throws Exception {
        // Pausing alone writes the folder field to "ruta"; neither stop nor destroy is needed.
        main m = startMain();
        m._txtguardado.setText("tiles/");
        mainController.pause();
        assertEquals("tiles/", Files.readString(external("ruta").toPath()));
    }
}
