// Stand-in for the B4A Google Maps library (a map renderer, not rebuilt): a plain placeholder view and a
// camera that raises <event>_ready once placed and <event>_camerachange when it moves.
package anywheresoftware.b4a.objects;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;

public class MapFragmentWrapper {
    private final GoogleMapWrapper map = new GoogleMapWrapper();

    public boolean IsGooglePlayServicesAvailable(BA ba) {
        // Always true in this stub, whatever the device, while the B4A Google Maps library asks
        // Google Play services whether they are installed and usable.
        return true;
    }

    public void Initialize(BA ba, String event, ViewGroup parent) {
        View placeholder = new View(ba.context);
        placeholder.setBackgroundColor(Color.rgb(158, 158, 158));
        parent.addView(placeholder, new BALayout.LayoutParams(0, 0, parent.getLayoutParams().width,
                parent.getLayoutParams().height));
        map.ba = ba;
        map.event = event;
        map.setObject(new CameraPositionWrapper());
        BA.handler.post(() -> ba.raiseEvent(this, event + "_ready"));
    }

    public GoogleMapWrapper GetMap() {
        return map;
    }

    public static class GoogleMapWrapper extends AbsObjectWrapper<CameraPositionWrapper> {
        public static final int MAP_TYPE_NORMAL = 1;
        public static final int MAP_TYPE_SATELLITE = 2;
        public static final int MAP_TYPE_TERRAIN = 3;
        public static final int MAP_TYPE_HYBRID = 4;
        private BA ba;
        private String event;
        private int mapType = MAP_TYPE_NORMAL;

        public CameraPositionWrapper getCameraPosition() {
            return getObject();
        }

        public void AnimateCamera(CameraPositionWrapper camera) {
            // Jumps to the new camera at once and raises the event inside this call, while Google
            // Maps animates the move and reports the change afterwards.
            setObject(camera);
            ba.raiseEvent(this, event + "_camerachange", camera);
        }

        public int getMapType() {
            return mapType;
        }

        public void setMapType(int mapType) {
            this.mapType = mapType;
        }

        public void setMyLocationEnabled(boolean enabled) {
            // no device position is drawn on the placeholder
        }
    }

    public static class CameraPositionWrapper {
        private final LatLngWrapper target = new LatLngWrapper();
        private float zoom;
        private float bearing;
        private float tilt;

        public void Initialize(double latitude, double longitude, float zoom) {
            Initialize2(latitude, longitude, zoom, 0f, 0f);
        }

        public void Initialize2(double latitude, double longitude, float zoom, float bearing, float tilt) {
            target.latitude = latitude;
            target.longitude = longitude;
            this.zoom = zoom;
            this.bearing = bearing;
            this.tilt = tilt;
        }

        public CameraPositionWrapper getObject() {
            return this;
        }

        public LatLngWrapper getTarget() {
            return target;
        }

        public float getZoom() {
            return zoom;
        }

        public float getBearing() {
            return bearing;
        }

        public float getTilt() {
            return tilt;
        }
    }

    public static class LatLngWrapper {
        private double latitude;
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
