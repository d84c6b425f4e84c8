// Stand-in for com.amap.api.maps.CameraUpdateFactory (a map SDK that no registry serves).
// Only what the app calls: zoomTo and newLatLng.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdateFactory {

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, null);
    }
}
