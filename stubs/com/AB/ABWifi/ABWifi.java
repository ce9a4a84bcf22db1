// Stand-in for the ABWifi library's location search: one fix of Android's network location provider,
// raising <event>_foundlocation on the main thread.
package com.AB.ABWifi;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import anywheresoftware.b4a.BA;

public class ABWifi {
    private ABFoundLocation found = new ABFoundLocation();

    public boolean ABGetLocation(BA ba, String event) {
        LocationManager manager = (LocationManager) BA.applicationContext.getSystemService(Context.LOCATION_SERVICE);
        manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0f, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                manager.removeUpdates(this);
                found = new ABFoundLocation();
                found.Latitude = location.getLatitude();
                found.Longitude = location.getLongitude();
                ba.raiseEvent(ABWifi.this, event + "_foundlocation");
            }
        }, Looper.getMainLooper());
        return true;
    }

    public ABFoundLocation ABGetFoundLocation() {
        return found;
    }

    public static class ABFoundLocation {
        public double Latitude;
        public double Longitude;
    }
}
