package com.quavatia.dem1;

import android.app.Activity;
import android.os.Bundle;

import anywheresoftware.b4a.BALayout;

/**
 * Activity that main starts on exit after a version change. Its content is not part of this project,
 * so it shows an empty screen.
 */
public class promo extends Activity {
    public static promo mostCurrent;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(new BALayout(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        mostCurrent = this;
    }

    @Override
    public void onPause() {
        super.onPause();
        mostCurrent = null;
    }

    public static Class<?> getObject() {
        return promo.class;
    }

    public static String _process_globals() throws Exception {
        return "";
    }
}
