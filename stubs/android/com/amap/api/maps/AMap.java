// Stand-in for com.amap.api.maps.AMap (a map SDK that no registry serves; the map is a renderer).
// Only what the app calls: it keeps the camera (centre and zoom) of its MapView.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class AMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private LatLng target = new LatLng(39.9, 116.4);
    private float zoom = 15;

    AMap(MapView mapView) {
        this.mapView = mapView;
    }

    // The stand-in draws one plain map, whatever the type.
    public void setMapType(int mapType) {
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        mapView.invalidate();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(target, zoom);
    }

    // A drag by (dx, dy) pixels: the map follows the finger, so the centre moves the other way.
    void dragBy(float dx, float dy) {
        double degreesPerPixel = 360.0 / (256.0 * Math.pow(2, zoom));
        double latitude = target.latitude + dy * degreesPerPixel;
        double longitude = target.longitude - dx * degreesPerPixel;
        latitude = Math.max(-85, Math.min(85, latitude));
        if (longitude > 180) {
            longitude -= 360;
        } else if (longitude < -180) {
            longitude += 360;
        }
        target = new LatLng(latitude, longitude);
        mapView.invalidate();
    }
}
