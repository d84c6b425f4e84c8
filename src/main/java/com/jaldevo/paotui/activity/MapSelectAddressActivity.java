/*
 * Lets the user pick a location by panning a map: the camera starts at the coordinates passed in,
 * and the camera's centre at the moment of confirming becomes the chosen point. Confirming
 * requires a non-empty address, then returns the address, details and centre coordinates to the
 * caller with result code 101. The lifecycle overrides forward to MapView so the map's state
 * follows the activity's.
 */
package com.jaldevo.paotui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.jaldevo.paotui.R;

/**
 * 地图选择地址：移动地图，地图中心即所选位置
 */
public class MapSelectAddressActivity extends BaseCommonActivity {

    private ImageView mBack;
    private TextView mTitle;
    private TextView tv_confirm;
    private EditText et_address;
    private EditText et_details;
    private MapView mMapView;
    private AMap aMap;
    private double latitude;
    private double longitude;

    /**
     * Needs mMapView and the latitude and longitude fields to be set by the time super.onCreate
     * returns, since they are used right after it; zoom is applied before the camera is centred.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MapView gets its own onCreate call with the saved state before the map is obtained from
        // it.
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
        aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, longitude)));
    }

    @Override
    public int getResourceId() {
        return R.layout.activity_map_select_address;
    }

    @Override
    public void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.tv_title);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        et_address = (EditText) findViewById(R.id.et_address);
        et_details = (EditText) findViewById(R.id.et_details);
        mMapView = (MapView) findViewById(R.id.map);
    }

    @Override
    public void initData() {
        mTitle.setText(getIntent().getStringExtra("str"));
        // Missing extras default to 0.0, which would centre the map at latitude 0, longitude 0.
        latitude = getIntent().getDoubleExtra("latitude", 0.0);
        longitude = getIntent().getDoubleExtra("longitude", 0.0);
    }

    @Override
    public void initEvent() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String address = et_address.getText().toString().trim();
                if (TextUtils.isEmpty(address)) {
                    Toast.makeText(MapSelectAddressActivity.this, "请输入地址", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The camera target is the map centre, so the returned point is wherever the user
                // panned to, not the passed-in start.
                LatLng target = aMap.getCameraPosition().target;
                Intent intent = new Intent();
                intent.putExtra("address", address);
                intent.putExtra("details", et_details.getText().toString().trim());
                intent.putExtra("latitude1", target.latitude);
                intent.putExtra("longitude1", target.longitude);
                intent.putExtra("ischeck", true);
                // Result code 101 is the value the caller checks for; finish then delivers the
                // intent.
                setResult(101, intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwarding the saved state lets the map restore itself after the activity is recreated.
        mMapView.onSaveInstanceState(outState);
    }
}
