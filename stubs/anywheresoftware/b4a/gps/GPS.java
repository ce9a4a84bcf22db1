// Stand-in for the B4A GPS library: the device's GPS through Android's LocationManager, raising
// <event>_locationchanged(LocationWrapper) on the main thread.
package anywheresoftware.b4a.gps;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import anywheresoftware.b4a.BA;

public class GPS {
    private String event;
    private LocationListener listener;

    public void Initialize(String event) {
        this.event = event;
    }

    private static LocationManager manager() {
        return (LocationManager) BA.applicationContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Only <event>_locationchanged is raised here; the B4A GPS library also raises
     * <event>_userenabled and <event>_gpsstatus.
     */
    public void Start(BA ba, long minimumTime, float minimumDistance) {
        Stop();
        listener = location -> {
            LocationWrapper wrapper = new LocationWrapper();
            wrapper.setObject(location);
            ba.raiseEvent(this, event + "_locationchanged", wrapper);
        };
        manager().requestLocationUpdates(LocationManager.GPS_PROVIDER, minimumTime, minimumDistance, listener,
                Looper.getMainLooper());
    }

    public void Stop() {
        if (listener != null) {
            manager().removeUpdates(listener);
            listener = null;
        }
    }
}
