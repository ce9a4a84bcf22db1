// Stand-in for the B4A runtime's Timer: raises <event>_tick on the main thread while enabled.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;

public class Timer {
    private BA ba;
    private String event;
    private long interval;
    private boolean enabled;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            BA.handler.postDelayed(this, interval);
            ba.raiseEvent(Timer.this, event + "_tick");
        }
    };

    public void Initialize(BA ba, String event, long interval) {
        setEnabled(false);
        this.ba = ba;
        this.event = event;
        this.interval = interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
        setEnabled(enabled);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        BA.handler.removeCallbacks(tick);
        if (enabled) {
            BA.handler.postDelayed(tick, interval);
        }
    }
}
