// Stand-in for com.amap.api.maps.model.CameraPosition (a map SDK that no registry serves):
// where the map's camera looks (its centre) and its zoom level.
package com.amap.api.maps.model;

public class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
