package com.quavatia.dem1;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start: Robolectric stands in for Android, launches main (with the stand-in server of
 * AppTestBase running) and prints what the screen shows. Not a test: it asserts nothing.
 */
public class AppStart extends AppTestBase {
    @Test
    public void start() throws Exception {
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
    }
}
