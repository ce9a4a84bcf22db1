/*
 * Drives full mode and the map. A fix is simulated and the ad's dismissal event is raised on
 * main.processBA to switch full mode on. The map button's Intent is then taken from the shadow
 * activity, and mapita is built from it by hand. Tiles are written as sparse files under
 * /sdcard/<folder>, so mapita can report whether a tile exists, its resolution by file size, and
 * an elevation sample. Further tests cover the map type cycle, the centre sent back to main on
 * pause, coordinates and a folder given by another app, and the offset and naming rules of tile
 * files.
 */
package com.quavatia.dem1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;

import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.MapFragmentWrapper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Full mode, the map screen, and the way back to main. */
public class MapTest extends AppTestBase {
    private final File dir = new File("/sdcard", folder);
    private ActivityController<mapita> mapController;

    // A tile of the given size whose samples at the given byte offsets hold the given values.
    private void writeTile(String name, long size, long... offsetsAndValues) throws IOException {
        dir.mkdirs();
        try (RandomAccessFile tile = new RandomAccessFile(new File(dir, name), "rw")) {
            tile.setLength(size);
            for (int i = 0; i < offsetsAndValues.length; i += 2) {
                tile.seek(offsetsAndValues[i]);
                tile.writeShort((int) offsetsAndValues[i + 1]);
            }
        }
    }

    private main startLocatedInFullMode() throws Exception {
        // Saving folder plus "/" in "ruta" points main's download path at dir, where writeTile
        // puts the tiles.
        Files.writeString(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "ruta").toPath(), folder + "/");
        main m = startMain();
        simulateFix(LocationManager.GPS_PROVIDER, 40.2500001, -3.7499999);
        idle(10);
        // BA looks the event up case-insensitively among main's static subs and calls it, as when
        // the ad screen closes; this is what turns full mode on.
        main.processBA.raiseEvent(null, "ad_adscreendismissed");
        return m;
    }

    private mapita openMap(main m) {
        m._cmdmapa.getObject().performClick();
        // Robolectric records the Intent but does not start it. So main is paused and stopped, and
        // mapita is built from the Intent here, as Android would do.
        Intent intent = shadowOf(m).getNextStartedActivity();
        mainController.pause().stop();
        mapController = Robolectric.buildActivity(mapita.class, intent).setup();
        idle(100);
        return mapita.mostCurrent;
    }

    private static void moveMap(double latitude, double longitude) {
        MapFragmentWrapper.CameraPositionWrapper camera = new MapFragmentWrapper.CameraPositionWrapper();
        camera.Initialize(latitude, longitude, 9);
        mapita._map.AnimateCamera(camera.getObject());
    }

    @Test
    public void fullModeEnablesTheFieldsAndTheMapOpensAtThePosition() throws Exception {
        main m = startLocatedInFullMode();
        assertTrue(m._txtlatitud.getObject().isEnabled());
        assertEquals("FULL MODE ON", m._label8.getText());
        assertEquals(main._fullmodemessage, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        mapita map = openMap(m);
        assertEquals("40.25,-3.749999", map._lblcentro.getText());
        assertEquals("N40W004.hgt: You don't have this file", map._lblarchivo.getText());
        assertEquals(Color.rgb(0, 0, 0), map._lblarchivo.getObject().getCurrentTextColor());
        // The cross sits 10 dip left of and above the centre of the screen.
        assertEquals(map._activity.getWidth() / 2 - Common.DipToCurrent(10), map._aspa.getLeft());
        assertEquals(map._activity.getHeight() / 2 - Common.DipToCurrent(10), map._aspa.getTop());
        assertTrue(map._panel.getObject().getChildCount() > 0);
        assertEquals(40.25, mapita._map.getCameraPosition().getTarget().getLatitude(), 1e-5);
        assertEquals(-3.75, mapita._map.getCameraPosition().getTarget().getLongitude(), 1e-5);
    }

    @Test
    public void mapWithNoPositionYetOpensOnceAtTheFixThatArrivesWhileMainWaits() throws Exception {
        main m = startMain();
        main.processBA.raiseEvent(null, "ad_adscreendismissed");
        idle(100); // the screen redraws between the user's taps
        // The fix comes from another thread a second after the tap, while main is still handling
        // it. The two reads of started activities check that mapita starts exactly once, and at
        // that fix.
        Thread device = new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            simulateFix(LocationManager.GPS_PROVIDER, 40.4165023, -3.7037902);
        });
        device.start();
        m._cmdmapa.getObject().performClick();
        device.join();
        assertEquals(mapita.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(m).getNextStartedActivity());
        assertEquals("40.416502", main._latitudetext);
        assertEquals("-3.703790", main._longitudetext);
    }

    @Test
    public void theMapShowsTileStateAndElevationAndFollowsTheCamera() throws Exception {
        // 25934402 bytes is 3601 × 3601 two-byte samples, a full-resolution tile. The 1000-byte
        // tile counts as a lower-resolution one.
        writeTile("N40W004.hgt", 25934402L, 19447200L, 667);
        writeTile("N41E002.hgt", 1000L);
        mapita map = openMap(startLocatedInFullMode());
        assertEquals("40.25,-3.749999 (667 m)", map._lblcentro.getText());
        assertEquals("N40W004.hgt: You have this file", map._lblarchivo.getText());
        assertEquals(Color.rgb(0, 200, 0), map._lblarchivo.getObject().getCurrentTextColor());

        moveMap(41.3874001, 2.1686001);
        assertEquals("41.387400,2.1686001", map._lblcentro.getText());
        assertEquals("N41E002.hgt: You have this file, but with lesser resolution than DEM1's", map._lblarchivo.getText());
        assertEquals(Color.rgb(200, 200, 0), map._lblarchivo.getObject().getCurrentTextColor());

        // Moving back to the first tile brings the elevation and the green colour back.
        moveMap(40.2500001, -3.7499999);
        assertEquals("40.250000,-3.749999 (667 m)", map._lblcentro.getText());
        assertEquals(Color.rgb(0, 200, 0), map._lblarchivo.getObject().getCurrentTextColor());

        moveMap(41.5, 2.5);
        assertEquals("41.5,2.5", map._lblcentro.getText());
        assertEquals("N41E002.hgt: You have this file, but with lesser resolution than DEM1's", map._lblarchivo.getText());

        // 10.5, 10.5 lies outside the supported zones, so no file state is reported.
        moveMap(10.5000001, 10.5000001);
        assertEquals("Not available area at the moment", map._lblarchivo.getText());
    }

    @Test
    public void mapTypeCyclesAndHowToShowsTheHint() throws Exception {
        mapita map = openMap(startLocatedInFullMode());
        int[] cycle = {MapFragmentWrapper.GoogleMapWrapper.MAP_TYPE_TERRAIN, MapFragmentWrapper.GoogleMapWrapper.MAP_TYPE_SATELLITE,
                MapFragmentWrapper.GoogleMapWrapper.MAP_TYPE_HYBRID, MapFragmentWrapper.GoogleMapWrapper.MAP_TYPE_NORMAL};
        // Four taps step through terrain, satellite, hybrid and back to normal.
        for (int type : cycle) {
            map._cmdspin.getObject().performClick();
            assertEquals(type, mapita._map.getMapType());
        }
        map._cmdhowto.getObject().performClick();
        assertEquals("Use: center the map in desired zone and press Back.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void leavingTheMapSendsItsCentreBackToMain() throws Exception {
        main m = startLocatedInFullMode();
        mapita map = openMap(m);
        moveMap(41.3874001, 2.1686001);
        // Pausing mapita starts main with the camera centre as "lat,lon" in the "coordenadas"
        // extra. Passing that Intent to the existing main controller imitates Android delivering
        // it.
        mapController.pause();
        Intent back = shadowOf(map).getNextStartedActivity();
        assertEquals("41.3874001,2.1686001", back.getStringExtra("coordenadas"));
        mainController.newIntent(back).restart().resume();
        idle(10);
        assertEquals("41.3874001", m._txtlatitud.getText());
        assertEquals("2.1686001", m._txtlongitud.getText());
        assertEquals("Press 'Download DEM data' to obtain the file", m._lblresult.getText());
        // The address is looked up off the main thread, so waitFor gives it time to arrive.
        waitFor(() -> m._txtubicacion.getText().startsWith("Barcelona"));
        assertEquals("Barcelona, Spain", m._txtubicacion.getText());
    }

    @Test
    public void anotherAppGivesCoordinatesAndAFolderInsideSdcardOnly() throws Exception {
        // "coordenadas2" carries lat,lon,folder. The first folder is accepted and saved on pause.
        // The second climbs out of /sdcard with "..", so it is refused and the saved "dem/tiles"
        // shows instead.
        for (String folderGiven : new String[]{"dem/tiles", "../etc"}) {
            resetProcess();
            Intent intent = new Intent().putExtra("coordenadas2", "42.8782001,-8.5448001," + folderGiven);
            mainController = Robolectric.buildActivity(main.class, intent).setup();
            idle(100);
            main m = main.mostCurrent;
            assertEquals("42.8782001", m._txtlatitud.getText());
            assertEquals("-8.5448001", m._txtlongitud.getText());
            // taken the first time (and saved on pause); refused the second, so the saved one stays
            assertEquals("dem/tiles", m._txtguardado.getText());
            mainController.pause().stop().destroy();
        }
    }

    @Test
    public void elevationIsReadAtTheOffsetOfEachHemisphere() throws Exception {
        // No mapita activity runs here, so its process globals are set up directly before its
        // static helpers are called.
        mapita._process_globals();
        // Each offset is (row × 3601 + column) × 2, where row = (north edge − latitude) × 3600 and
        // column = (longitude − west edge) × 3600. For 40.25, −3.75: row 2700, column 900, so
        // (2700 × 3601 + 900) × 2 = 19447200. For −12.25, −71.75: row 900, column 900, so 6483600.
        writeTile("any.hgt", 25934402L, 19447200L, 667, 19450800L, 120, 6483600L, 3400, 12969000L, 25);
        String path = dir.getPath();
        assertEquals("667", mapita._readelevation("40.25", "-3.75", path, "any.hgt"));
        assertEquals("120", mapita._readelevation("41.25", "2.75", path, "any.hgt"));
        assertEquals("3400", mapita._readelevation("-12.25", "-71.75", path, "any.hgt"));
        assertEquals("25", mapita._readelevation("-33.5", "151.75", path, "any.hgt"));
        // A missing tile gives an empty string rather than an exception.
        assertEquals("", mapita._readelevation("40.25", "-3.75", path, "missing.hgt"));
    }

    @Test
    public void tileNamesCarryHemispheresAndPadding() throws Exception {
        // Coordinates round down to the tile's south-west corner, so −33.8688 falls in S34, and
        // −0.5, −0.5 in S01W001. Degrees are padded to two digits for latitude and three for
        // longitude.
        assertEquals("S34E151.hgt", mapita._coordinatestohgtname("-33.8688,151.2093"));
        assertEquals("S01W001.hgt", mapita._coordinatestohgtname("-0.5,-0.5"));
        assertEquals("N05E007.hgt", mapita._coordinatestohgtname("5.5,7.5"));
    }
}
