// Stand-in for the OSMDroid library's GeoPoint wrapper: a plain holder of a point.
package uk.co.martinpearman.b4a.osmdroid.util.wrappers;

public class GeoPointWrapper {
    private double latitude;
    private double longitude;

    public void Initialize(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
