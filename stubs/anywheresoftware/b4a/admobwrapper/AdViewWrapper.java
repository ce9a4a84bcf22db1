// Stand-in for the B4A AdMob library's AdView (an ad service, not rebuilt): a plain "Ad" banner that
// raises <event>_receivead when an ad is asked for. It never raises <event>_adscreendismissed itself.
package anywheresoftware.b4a.admobwrapper;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ViewWrapper;

public class AdViewWrapper extends ViewWrapper<View> {
    private BA ba;
    private String event;

    public void Initialize(BA ba, String event, String adUnitId) {
        this.ba = ba;
        this.event = event;
        TextView banner = new TextView(ba.context);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.rgb(63, 81, 181));
        setObject(banner);
    }

    public void LoadAd() {
        ba.raiseEvent(this, event + "_receivead");
    }
}
