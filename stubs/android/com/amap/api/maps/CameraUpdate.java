// Stand-in for com.amap.api.maps.CameraUpdate (a map SDK that no registry serves):
// a change of the camera (a new centre and/or a new zoom level), made by CameraUpdateFactory.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {

    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
