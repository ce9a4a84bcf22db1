package com.quavatia.dem1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.location.LocationManager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Check position, Download DEM data, Manual coordinates and News, against the stand-in server. */
public class PositionDownloadTest extends AppTestBase {
    private static void fix(String provider, double latitude, double longitude) {
        // The idle lets main's location handling run on the looper before the fields are read.
        simulateFix(provider, latitude, longitude);
        idle(10);
    }

    private void serveTile(String zipName, long hgtSize) throws IOException {
        // Zips sit under a folder named by the first two characters of their name, as in
        // N4/N40W004.zip.
        File zip = new File(served, zipName.substring(0, 2) + "/" + zipName);
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(zipName.replace(".zip", ".hgt")));
            // A zero-filled .hgt of the given size is written in 1 MiB blocks: 25934402 bytes take
            // 24 full blocks and a last one of 768578 bytes.
            byte[] block = new byte[1 << 20];
            for (long left = hgtSize; left > 0; left -= block.length) {
                out.write(block, 0, (int) Math.min(left, block.length));
            }
        }
    }

    private main download(String latitude, String longitude, String folderText) {
        main m = main.mostCurrent;
        m._txtlatitud.setText(latitude);
        m._txtlongitud.setText(longitude);
        m._txtguardado.setText(folderText);
        m._cmddescargar.getObject().performClick();
        return m;
    }

    @Test
    public void gpsFixFillsCoordinatesAndAddress() throws Exception {
        main m = startMain();
        fix(LocationManager.GPS_PROVIDER, 40.4165023, -3.7037902);
        // A GPS fix is shown with six decimals, so 40.4165023 becomes 40.416502.
        assertEquals("40.416502", m._txtlatitud.getText());
        assertEquals("-3.703790", m._txtlongitud.getText());
        assertEquals("Press 'Download DEM data' to obtain the file", m._lblresult.getText());
        waitFor(() -> m._txtubicacion.getText().length() > 0);
        assertEquals("Madrid, Spain", m._txtubicacion.getText());
    }

    @Test
    public void wifiFixFillsCoordinatesAndAddress() throws Exception {
        main m = startMain();
        fix(LocationManager.NETWORK_PROVIDER, -13.5320182, -71.9675123);
        // A network fix keeps five decimals, so −13.5320182 becomes −13.53201.
        assertEquals("-13.53201", m._txtlatitud.getText());
        assertEquals("-71.96751", m._txtlongitud.getText());
        waitFor(() -> m._txtubicacion.getText().length() > 0);
        assertEquals("Cusco, Peru", m._txtubicacion.getText());
    }

    @Test
    public void gpsAndWifiFixesWithShortCoordinatesAreShownWholeAndGeocoded() throws Exception {
        main m = startMain();
        fix(LocationManager.GPS_PROVIDER, 40.5, -3.5);
        // Coordinates with fewer decimals are shown without padding zeros; −72.0 becomes "-72".
        assertEquals("40.5", m._txtlatitud.getText());
        assertEquals("-3.5", m._txtlongitud.getText());
        waitFor(() -> m._txtubicacion.getText().length() > 0);
        assertEquals("Madrid, Spain", m._txtubicacion.getText());
        fix(LocationManager.NETWORK_PROVIDER, -13.5, -72.0);
        assertEquals("-13.5", m._txtlatitud.getText());
        assertEquals("-72", m._txtlongitud.getText());
        waitFor(() -> m._txtubicacion.getText().startsWith("Cusco"));
        assertEquals("Cusco, Peru", m._txtubicacion.getText());
        // Neither fix brings up an error box.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void addressOfAPlaceTheGeocoderDoesNotKnowIsUnknown() throws Exception {
        main m = startMain();
        fix(LocationManager.GPS_PROVIDER, 0.5123456, 0.5123456);
        waitFor(() -> m._txtubicacion.getText().length() > 0);
        assertEquals("Unknown location", m._txtubicacion.getText());
    }

    @Test
    public void manualCoordinatesInFullModeAreGeocodedAfterTheTimer() throws Exception {
        main m = startMain();
        main.processBA.raiseEvent(null, "ad_adscreendismissed");
        // Setting text on the underlying EditText fires main's change handling, which cuts the
        // latitude to six decimals at once. The address lookup waits for a timer, so it is still
        // empty after 500 ms.
        m._txtlatitud.getObject().setText("41.38740012345");
        assertEquals("41.387400", m._txtlatitud.getText());
        m._txtlongitud.getObject().setText("2.1686000");
        idle(500);
        assertEquals("", m._txtubicacion.getText());
        waitFor(() -> m._txtubicacion.getText().length() > 0);
        assertEquals("Barcelona, Spain", m._txtubicacion.getText());
    }

    @Test
    public void downloadUnzipsTheTileIntoTheFolder() throws Exception {
        serveTile("N40W004.zip", 25934402L);
        startMain();
        main m = download("40.416502", "-3.703790", folder);
        // A folder typed without a trailing slash gets one added.
        assertEquals(folder + "/", m._txtguardado.getText());
        assertTrue(m._lblresult.getText().startsWith("Downloading N40W004.zip..."));
        waitFor(() -> !m._lblresult.getText().startsWith("Downloading"));
        assertEquals("N40W004.hgt extracted. SUCCESS!", m._lblresult.getText());
        // The extracted tile keeps the full size that was served.
        assertEquals(25934402L, new File("/sdcard/" + folder, "N40W004.hgt").length());
        assertEquals(View.GONE, m._progressbar.getObject().getVisibility());
    }

    @Test
    public void aTileWithTheWrongSizeIsCorruptAndDeleted() throws Exception {
        // A 1000-byte tile lacks the expected size, so main reports it corrupt and deletes it.
        serveTile("N41E002.zip", 1000L);
        startMain();
        main m = download("41.387400", "2.1686000", folder + "/");
        waitFor(() -> !m._lblresult.getText().startsWith("Downloading"));
        assertEquals("N41E002.hgt corrupt. Please download it again.", m._lblresult.getText());
        assertFalse(new File("/sdcard/" + folder, "N41E002.hgt").exists());
    }

    @Test
    public void unsupportedZonesSouthernEasternNamesAndFolderSlashes() {
        startMain();
        main m = download("10.5", "10.5", folder);
        assertEquals("10.5,10.5 isn't into the present supported zones.", m._lblresult.getText());
        // A southern, eastern point names the S34E151 tile, and runs of slashes in the folder
        // collapse to one.
        download("-33.868820", "151.20929", folder + "//sub///");
        assertEquals("Downloading S34E151.zip...", m._lblresult.getText());
        assertEquals(folder + "/sub/", m._txtguardado.getText());
    }

    private static String newsBox() {
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        return box == null ? null : shadowOf(box).getMessage().toString();
    }

    private void restartWithNews(String news) throws Exception {
        // Simulates a process restart as MainScreenTest does, with the served English news
        // replaced before main starts.
        mainController.pause().stop().destroy();
        resetProcess();
        ShadowAlertDialog.reset();
        Files.writeString(new File(served, "novas_en.txt").toPath(), news);
        startMain();
    }

    @Test
    public void newsShowOnceAndAgainWhenTheyChange() throws Exception {
        File fetched = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "novas_en.txt");
        Files.writeString(new File(served, "novas_en.txt").toPath(), "New tiles in Peru.");
        startMain();
        waitFor(() -> newsBox() != null);
        assertEquals("New tiles in Peru.", newsBox());
        // After the first showing, no local copy of the news exists yet.
        assertFalse(fetched.exists());

        restartWithNews("New tiles in Peru.");
        // On the second start with unchanged news, the copy gets written and no box appears. The
        // sleep and idle give a late box time to show before the null check.
        waitFor(() -> fetched.length() > 0);
        Thread.sleep(200);
        idle(10);
        assertNull(newsBox());

        restartWithNews("New tiles in Chile too.");
        waitFor(() -> newsBox() != null);
        // Changed news is shown again.
        assertEquals("New tiles in Chile too.", newsBox());
    }
}
