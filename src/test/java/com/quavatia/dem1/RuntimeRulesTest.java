package com.quavatia.dem1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.keywords.Common;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The B4A runtime rules that the app's jobs rest on. */
public class RuntimeRulesTest extends AppTestBase {
    @Test
    public void eventsReachTheSubNamedAfterThemAndReturnItsResult() throws Exception {
        startMain();
        main.processBA.raiseEvent(null, "CmdAyuda_Click");
        assertEquals(main._helptext, shadowMessage());
        assertEquals(Boolean.TRUE, main.processBA.raiseEvent(null, "activity_keypress", 82));
        assertNull(main.processBA.raiseEvent(null, "no_such_sub"));
        try {
            main.processBA.raiseEvent2(null, false, "no_such_sub", true);
            fail("a missing sub must throw when asked to");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void eventsFromAnotherThreadRunOnTheMainThreadAndNotWhilePaused() throws Exception {
        startMain();
        Thread other = new Thread(() -> main.processBA.raiseEvent(null, "cmdayuda_click"));
        other.start();
        other.join();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        idle(10);
        assertEquals(main._helptext, shadowMessage());

        ShadowAlertDialog.reset();
        mainController.pause();
        main.processBA.raiseEvent(null, "cmdayuda_click");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void loadLayoutBindsViewsByIdAtTheirPlaceAndWiresTextChanges() {
        main m = startMain();
        View latitude = m._txtlatitud.getObject();
        assertSame(m._activity.getObject(), latitude.getParent());
        assertEquals(com.quavatia.dem1.R.id.txtlatitud, latitude.getId());
        assertEquals(Common.DipToCurrent(90), ((BALayout.LayoutParams) latitude.getLayoutParams()).left);
        assertEquals(Common.DipToCurrent(90), latitude.getLeft());
        m._txtlatitud.setText("40.41650234567");
        assertEquals("40.416502", m._txtlatitud.getText());
    }

    @Test
    public void numbersPrintAsTheAppParsesThem() {
        assertEquals("40", BA.NumberToString(Common.Floor(40.7)));
        assertEquals("-4", BA.NumberToString(Common.Floor(-3.7)));
        assertEquals("-3.7037902", BA.NumberToString(-3.7037902));
        assertEquals("0.00001", BA.NumberToString(0.00001));
        assertEquals("25934402", BA.NumberToString(25934402L));
        assertEquals("007", Common.NumberFormat(7, 3, 0));
        assertEquals("33.33", Common.NumberFormat(100.0 / 3, 1, 2));
        assertEquals("1234.5", Common.NumberFormat(1234.5, 1, 2));
    }

    private static String shadowMessage() {
        return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
