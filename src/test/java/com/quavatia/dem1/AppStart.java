package com.quavatia.dem1;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** The app's start: Robolectric stands in for Android, launches main and prints what the screen shows. */
public class AppStart extends AppTestBase {
    @Test
    public void start() throws Exception {
        HttpServer server = StandInServer.start(Files.createTempDirectory("dem1-server").toFile());
        ViewGroup screen = startMain()._activity.getObject();
        idle(2000);
        for (int i = 0; i < screen.getChildCount(); i++) {
            View view = screen.getChildAt(i);
            if (view instanceof TextView) {
                System.out.println("[" + ((TextView) view).getText() + "]");
            }
        }
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        if (box != null && box.isShowing()) {
            System.out.println("Message box: " + shadowOf(box).getTitle() + ": " + shadowOf(box).getMessage());
        }
        server.stop(0);
    }
}
