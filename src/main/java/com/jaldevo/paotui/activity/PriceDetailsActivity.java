/*
 * Shows the fare breakdown for an order. initView reads the total, the distance or duration, the
 * extra-charge figures and two coordinate pairs from the launching Intent. initData then fetches
 * the fee rules on a worker thread, and the Handler fills the starting-price and extra-charge rows
 * once the response arrives. The field tag picks the mode: "1" treats the figures as kilometres
 * and "2" as minutes. Alongside, a non-interactive AMap view draws the route between the two
 * coordinate pairs through RouteTask, and the lifecycle overrides forward each Activity callback
 * to the MapView.
 */
package com.jaldevo.paotui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.jaldevo.paotui.R;
import com.jaldevo.paotui.map.PositionEntity;
import com.jaldevo.paotui.map.RouteTask;
import com.jaldevo.paotui.model.Pricedetails;
import com.jaldevo.paotui.utils.HttpUtils;
import com.jaldevo.paotui.utils.StringUtils;

import java.math.BigDecimal;

public class PriceDetailsActivity extends AppCompatActivity{
    private ImageView mBack;
    private TextView mTitle;
    private TextView tv_total_fee;
    private TextView tv_mileage;
    private TextView tv_starting_price1;
    private TextView tv_starting_price2;
    private TextView tv_mileage_price1;
    private TextView tv_mileage_price2;
    private TextView tv_night_add_price1;
    private TextView tv_night_add_price2;
    private TextView tv_service_fee;
    private TextView tv_text;
    private String message;
    private Pricedetails pricedetails;
    private double latitude;
    private double longitude;
    private double latitude1;
    private double longitude1;
    private String juli;
    private String tag = "";
    private double mileage = 0;
    private String milePrice;
    private double mileage_price = 0;
    private String moreTime;
    private AMap aMap;
    private RouteTask routeTask;
    MapView mMapView;
    /**
     * Runs on the main thread. getData sends what 0 only after storing pricedetails, so case 0 can
     * read it; 1 shows the server's msg and 2 shows a network error.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The starting row uses the distance-based rule (start_km, start_price) for
                    // tag "1" and the time-based rule (start_time, start_time_price) for tag "2".
                    if (tag.equals("1")){
                        tv_starting_price1.setText("起步价(含" + pricedetails.getData().getStart_km() + "公里)");
                        tv_starting_price2.setText(pricedetails.getData().getStart_price() + "元");
                    }else if (tag.equals("2")){
                        tv_starting_price1.setText("起步价(含" + pricedetails.getData().getStart_time() + "分钟)");
                        tv_starting_price2.setText(pricedetails.getData().getStart_time_price() + "元");
                    }
                    // Distance beyond the included kilometres: juli "5.456" and start_km "3" give
                    // 2.456. It is computed in both modes but only read when tag is "1".
                    mileage = Double.parseDouble(juli) - Double.parseDouble(pricedetails.getData().getStart_km());
                    if (tag.equals("1")){
                        if (mileage >0) {
                            // Rounded half-up to two decimals, so 2.456 is shown as 2.46 km.
                            double klm = new BigDecimal(mileage).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                            tv_mileage_price1.setText(getIntent().getStringExtra("str1") + "(" + String.valueOf(klm) + "公里)");
                            // The amount shown is the milePrice extra passed in the Intent, not a
                            // price derived from mileage.
                            mileage_price = Double.parseDouble(milePrice);
                            double klm_price = new BigDecimal(mileage_price).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                            tv_mileage_price2.setText(String.valueOf(klm_price) + "元");
                        }else {
                            // Within the included distance, such as juli "2" against start_km "3",
                            // the row shows the whole trip distance and no extra charge.
                            double km = new BigDecimal(juli).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                            tv_mileage_price1.setText(getIntent().getStringExtra("str1") + "(" + String.valueOf(km) + "公里)");
                            tv_mileage_price2.setText("0.00元");
                        }
                    }else if (tag.equals("2")){
                        // In time mode, moreTime is parsed as an int and formatted by
                        // StringUtils.getFriendlyTime, and milePrice is shown unchanged.
                        tv_mileage_price1.setText(getIntent().getStringExtra("str1")+"("+StringUtils.getFriendlyTime(Integer.parseInt(moreTime))+")");
                        tv_mileage_price2.setText(milePrice+"元");
                        System.out.println("WWWW----"+StringUtils.getFriendlyTime(Integer.parseInt(moreTime)));
                    }


                    break;
                case 1:
                    Toast.makeText(PriceDetailsActivity.this,""+message,Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(PriceDetailsActivity.this,"网络异常！",Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_details);
        initView();
        initData();
        initEvent();
        // MapView.onCreate must run before getMap so that the map instance exists.
        mMapView.onCreate(savedInstanceState);
        aMap = mMapView.getMap();
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        // Starts at zoom level 5. With the zoom buttons and panning turned off below, the map only
        // displays the route.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(5));
        aMap.getUiSettings().setZoomControlsEnabled(false);//隐藏缩放按钮
        aMap.getUiSettings().setScrollGesturesEnabled(false);//禁止移动地图

        // The route runs from (latitude1, longitude1) to (latitude, longitude). initView must run
        // first because it reads both pairs from the Intent; a missing extra defaults to 0.0.
        routeTask = new RouteTask(this,aMap);
        routeTask.search(new PositionEntity(latitude1,longitude1),new PositionEntity(latitude,longitude));
    }

    /**
     * Makes a blocking GET off the main thread and reports back only through handler messages.
     * pricedetails and message are written here and read on the main thread after the message
     * arrives.
     */
    private void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url="http://api.example/PhalApi/Public/runner/?service=Order.PriceDetail";
                String result= HttpUtils.doGet(url);
                // A null or empty response and any parse failure both become what 2. A msgcode
                // other than "0" or "1" sends no message at all.
                if (result!=null&&!result.equals("")){

                    try {
                        pricedetails= JSON.parseObject(result,Pricedetails.class);
                        String status=pricedetails.getMsgcode();
                        message=pricedetails.getMsg();
                        if (status.equals("0")){
                            handler.sendEmptyMessage(0);
                        }else if (status.equals("1")){
                            handler.sendEmptyMessage(1);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(2);
                    }
                }else {
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();

    }

    private void initEvent() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The detail rows stay unfilled until the handler receives what 0 from the fetch started here.
     */
    private void initData() {
        mTitle.setText("价格明细");
        getData();
    }

    /**
     * Besides binding the views, this reads the Intent extras. juli holds kilometres for tag "1"
     * and minutes for tag "2", as the tv_mileage suffix shows.
     */
    private void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mMapView = (MapView) findViewById(R.id.map);
        tv_total_fee = (TextView) findViewById(R.id.tv_total_fee);
        tv_mileage = (TextView) findViewById(R.id.tv_mileage);
        tv_starting_price1 = (TextView) findViewById(R.id.tv_starting_price1);
        tv_starting_price2 = (TextView) findViewById(R.id.tv_starting_price2);
        tv_mileage_price1 = (TextView) findViewById(R.id.tv_mileage_price1);
        tv_mileage_price2 = (TextView) findViewById(R.id.tv_mileage_price2);
        tv_night_add_price1 = (TextView) findViewById(R.id.tv_night_add_price1);
        tv_night_add_price2 = (TextView) findViewById(R.id.tv_night_add_price2);
        tv_service_fee = (TextView) findViewById(R.id.tv_service_fee);
        tv_text = (TextView) findViewById(R.id.tv_text);
        latitude=getIntent().getDoubleExtra("latitude",0.0);
        longitude=getIntent().getDoubleExtra("longitude",0.0);
        latitude1=getIntent().getDoubleExtra("latitude1",0.0);
        longitude1=getIntent().getDoubleExtra("longitude1",0.0);
        tv_total_fee.setText("¥ "+getIntent().getStringExtra("total_fee"));
        juli = getIntent().getStringExtra("km");
        tag =getIntent().getStringExtra("tag");
        moreTime=getIntent().getStringExtra("moreTime");
        System.out.println("SSSS--"+moreTime);
        if (tag.equals("1")){
            // Rounded half-up to two decimals, so "3.14159" displays as 3.14.
            double km = new BigDecimal(juli).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
            tv_mileage.setText(km+"公里");
        }else if (tag.equals("2")){
            tv_mileage.setText(juli+"分钟");
        }
        // milePrice is later shown as the extra-charge amount, and str as the explanatory text.
        milePrice = getIntent().getStringExtra("milePrice");
        tv_text.setText(getIntent().getStringExtra("str"));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mapView.onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mapView.onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mMapView.onSaveInstanceState(outState);
    }
}
