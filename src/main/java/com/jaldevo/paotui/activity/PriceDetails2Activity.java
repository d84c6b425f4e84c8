/*
 * Shows a delivery's price breakdown together with a map of the route. onCreate binds views and
 * reads the pickup and delivery coordinates and fee strings from the launching Intent, then sets
 * up the AMap and asks RouteTask to draw the route. getData fetches price rules on a worker thread
 * and parses them with fastjson into pricedetails. The handler then fills the starting-price and
 * mileage rows on the main thread, using the tag field to choose per-kilometre or per-minute
 * pricing. The MapView is kept in step by forwarding each lifecycle callback to it.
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

public class PriceDetails2Activity extends AppCompatActivity {

    private ImageView mBack;
    private TextView mTitle;
    MapView mMapView;            // 地图控件
    private TextView tv_total_fee;  // 总价格
    private TextView tv_mileage;    // 里程费
    /**
     * These coordinates stay 0 when the Intent lacks the extra, so the route then starts or ends
     * at 0,0.
     */
    private double latitude = 0; // 收货详细地址
    private double longitude = 0; // 收货详细地址
    private double latitude1 = 0;// 取货详细地址
    private double longitude1 = 0;// 取货详细地址
    private AMap aMap;
    private RouteTask routeTask;
    private TextView tv_starting_price1;   // 起步价
    private TextView tv_starting_price2;
    private TextView tv_mileage_price1;    // 里程费
    private TextView tv_mileage_price2;
    private TextView tv_night_add_price1;  // 夜间服务费
    private TextView tv_night_add_price2;
    private TextView tv_service_fee;       // 亲情服务费
    /**
     * Pricing mode for the handler: 1 means by kilometre, 2 by minute. Any other value, including
     * this initial empty string, leaves the starting-price and mileage rows unchanged.
     */
    private String tag = "";
    /**
     * Trip distance in kilometres as a decimal string; the handler parses it, so it must hold a
     * number when message 0 arrives.
     */
    private String juli;          //公里
    private double mileage = 0;//公里数
    /**
     * Mileage fee as a string: parsed and rounded in kilometre mode, shown unchanged in minute
     * mode.
     */
    private String milePrice;//价格
    private double mileage_price = 0;//返回的单价
    private Pricedetails pricedetails;  // 价格明细数据
    private String message;
    /**
     * Whole minutes as a string, parsed with Integer.parseInt in minute mode.
     */
    private String moreTime;
    private TextView tv_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_details2);
        // initView must run first: it binds mMapView before the mMapView.onCreate call and reads
        // the coordinates that routeTask.search uses below.
        initView();
        initData();
        initEvent();
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mMapView.onCreate(savedInstanceState);
        //得到AMap  所有地图相关操作通过AMap类来操作
        aMap = mMapView.getMap();
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);    //普通地图模式
        aMap.moveCamera(CameraUpdateFactory.zoomTo(5));   //地图放大缩小级别
        aMap.getUiSettings().setZoomControlsEnabled(false);  //关闭地图放大缩小按钮
        aMap.getUiSettings().setScrollGesturesEnabled(false);  //关闭地图拖动手势
        // The search runs from the pickup point (latitude1, longitude1) to the delivery point
        // (latitude, longitude).
        routeTask = new RouteTask(this, aMap);
        routeTask.search(new PositionEntity(latitude1, longitude1), new PositionEntity(latitude, longitude));
    }

    /**
     * Fetches the price rules off the main thread; pricedetails and message are written here
     * before the handler is signalled, and the handler reads them on the main thread.
     */
    private void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://api.example/PhalApi/Public/runner/?service=Order.PriceDetail";   // 接口地址

                String result = HttpUtils.doGet(url);    // 调用get方法

                if (result != null && !result.equals("")) {  //  有返回值
                    try {
                        //fastjson
                        pricedetails = JSON.parseObject(result, Pricedetails.class);

                        String status = pricedetails.getMsgcode();//  获取msgcode状态码
                        message = pricedetails.getMsg();//  获取返回的信息

                        // Only statuses 0 and 1 signal the handler; any other msgcode, or an
                        // exception caught below, leaves the page unchanged apart from the printed
                        // stack trace.
                        if (status.equals("0")) {  // 操作成功
                            handler.sendEmptyMessage(0);
                        } else if (status.equals("1")) { // 操作失败
                            handler.sendEmptyMessage(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {    //  无返回值  无法连接  网络异常
                    // The handler has no case for 2, so this path shows no toast.
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * Created on the main thread, so its messages run there; case 0 reads pricedetails.getData(),
     * which getData must have filled.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // juli and start_km are parsed before the mode is checked, so both must be numeric
                // even in minute mode or Double.parseDouble throws.
                case 0:
                    //Tag 1.按里程(公里)
                    //	2.按时间(分钟)
                    if (tag.equals("1")) {
                        tv_starting_price1.setText("起步价(含" + pricedetails.getData().getStart_km() + "公里)");
                        tv_starting_price2.setText("" + pricedetails.getData().getStart_price() + "元");
                    } else if (tag.equals("2")) {
                        tv_starting_price1.setText("起步价(含" + pricedetails.getData().getStart_time() + "分钟)");
                        tv_starting_price2.setText("" + pricedetails.getData().getStart_time_price() + "元");
                    }

                    // 当前距离 - 起步公里数 = 里程费公里数
                    mileage = Double.parseDouble(juli) - (Double.parseDouble(pricedetails.getData().getStart_km()));

                    //tag为1时为按公里数计算
                    if (tag.equals("1")) {
                        // Example: juli 5.3 and start_km 3 give a mileage of about 2.3. That is
                        // positive, so the double's exact value is rounded half-up to two places,
                        // and String.valueOf prints 2.3 without a trailing zero, giving str1
                        // followed by (2.3公里). The fee is rounded the same way, so a milePrice of
                        // 8.456 shows 8.46元.
                        if (mileage > 0) {
                            //kml=距离
                            double klm = new BigDecimal(mileage).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                            tv_mileage_price1.setText(getIntent().getStringExtra("str1")
                                    + "(" + String.valueOf(klm) + "公里)");

                            mileage_price = Double.parseDouble(milePrice);
                            double klm_price = new BigDecimal(mileage_price).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                            tv_mileage_price2.setText(String.valueOf(klm_price) + "元");
                        } else {
                            // 距离未超过起步公里数时，里程费为0
                            double km = new BigDecimal(juli).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                            // Within the starting distance, the row shows the whole trip distance
                            // rounded from the juli string (for example, 2.456 becomes 2.46), and
                            // the fee is fixed at 0.00元.
                            tv_mileage_price1.setText(getIntent().getStringExtra("str1")
                                    + "(" + String.valueOf(km) + "公里)");
                            tv_mileage_price2.setText("0.00元");
                        }
                    } else if (tag.equals("2")) {
                        //将超出的时间转换为友好显示
                        tv_mileage_price1.setText(getIntent().getStringExtra("str1") + "(" + StringUtils.getFriendlyTime(Integer.parseInt(moreTime)) + ")");

                        // Minute mode shows milePrice exactly as received, without the rounding
                        // used for kilometres.
                        tv_mileage_price2.setText(milePrice + "元");
                        System.out.println("WWWW----" + StringUtils.getFriendlyTime(Integer.parseInt(moreTime)));
                    }
                    break;
                // Server-side failure: shows the msg returned by the price request.
                case 1:
                    Toast.makeText(PriceDetails2Activity.this, "" + message, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private void initEvent() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        mTitle.setText("价格明细");
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.tv_title);
        //地图
        mMapView = (MapView) findViewById(R.id.map);
        //总价格
        tv_total_fee = (TextView) findViewById(R.id.tv_total_fee);
        //里程费
        tv_mileage = (TextView) findViewById(R.id.tv_mileage);
        //起步价
        tv_starting_price1 = (TextView) findViewById(R.id.tv_starting_price1);
        tv_starting_price2 = (TextView) findViewById(R.id.tv_starting_price2);
        //里程费
        tv_mileage_price1 = (TextView) findViewById(R.id.tv_mileage_price1);
        tv_mileage_price2 = (TextView) findViewById(R.id.tv_mileage_price2);
        //夜间服务费
        tv_night_add_price1 = (TextView) findViewById(R.id.tv_night_add_price1);
        tv_night_add_price2 = (TextView) findViewById(R.id.tv_night_add_price2);
        //亲情服务费
        tv_service_fee = (TextView) findViewById(R.id.tv_service_fee);

        tv_text = (TextView) findViewById(R.id.tv_text);
        //收货地址详细
        latitude = getIntent().getDoubleExtra("latitude", 0.0);
        longitude = getIntent().getDoubleExtra("longitude", 0.0);
        //取货地址详细
        latitude1 = getIntent().getDoubleExtra("latitude1", 0.0);
        longitude1 = getIntent().getDoubleExtra("longitude1", 0.0);

        //价格
        tv_total_fee.setText("¥ " + getIntent().getStringExtra("total_fee"));
        //里程费
        tv_mileage.setText(getIntent().getStringExtra("price") + "元");
        //亲情服务费用
        tv_service_fee.setText(getIntent().getStringExtra("price2") + "元");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mMapView.onSaveInstanceState(outState);
    }

}
