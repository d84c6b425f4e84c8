/*
 * Home screen that routes taps to the service screens while tracking the current address and its
 * coordinates. Each service button goes through openService, which passes the address, latitude,
 * longitude and an optional title string to the target activity; the four car-service entries
 * share one activity and differ only by that string. Tapping the address opens the map picker with
 * request code 100, and onActivityResult replaces the stored address and coordinates when the
 * picker returns result code 101.
 */
package com.jaldevo.paotui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jaldevo.paotui.R;

/**
 * 首页
 */
public class MainActivity extends BaseCommonActivity implements View.OnClickListener {

    /**
     * All clickable entries share this activity as their listener and are told apart by view id in
     * onClick.
     */
    private TextView mTitle, tv_address, tv_help_buy, tv_help_give, tv_help_take, tv_queue_up, tv_bang_bang,
            tv_car_shangpai, tv_car_nianshen, tv_car_guohu, tv_car_fakuan, tv_person_center, tv_news_center;
    //当前地址，默认北京市中心
    private String address = "北京市东城区天安门";
    /**
     * Coordinates of the default address, passed to the map picker so it opens centred there.
     */
    private double latitude = 39.908692;
    private double longitude = 116.397477;

    @Override
    public int getResourceId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        mTitle = (TextView) findViewById(R.id.tv_title);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_help_buy = (TextView) findViewById(R.id.tv_help_buy);
        tv_help_give = (TextView) findViewById(R.id.tv_help_give);
        tv_help_take = (TextView) findViewById(R.id.tv_help_take);
        tv_queue_up = (TextView) findViewById(R.id.tv_queue_up);
        tv_bang_bang = (TextView) findViewById(R.id.tv_bang_bang);
        tv_car_shangpai = (TextView) findViewById(R.id.tv_car_shangpai);
        tv_car_nianshen = (TextView) findViewById(R.id.tv_car_nianshen);
        tv_car_guohu = (TextView) findViewById(R.id.tv_car_guohu);
        tv_car_fakuan = (TextView) findViewById(R.id.tv_car_fakuan);
        tv_person_center = (TextView) findViewById(R.id.tv_person_center);
        tv_news_center = (TextView) findViewById(R.id.tv_news_center);
    }

    @Override
    public void initData() {
        mTitle.setText("跑腿");
        tv_address.setText(address);
    }

    @Override
    public void initEvent() {
        tv_address.setOnClickListener(this);
        tv_help_buy.setOnClickListener(this);
        tv_help_give.setOnClickListener(this);
        tv_help_take.setOnClickListener(this);
        tv_queue_up.setOnClickListener(this);
        tv_bang_bang.setOnClickListener(this);
        tv_car_shangpai.setOnClickListener(this);
        tv_car_nianshen.setOnClickListener(this);
        tv_car_guohu.setOnClickListener(this);
        tv_car_fakuan.setOnClickListener(this);
        tv_person_center.setOnClickListener(this);
        tv_news_center.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_address:
                // The picker receives the current coordinates so it starts at the last chosen
                // location rather than at 0, 0.
                Intent intent = new Intent(this, MapSelectAddressActivity.class);
                intent.putExtra("str", "选择地址");
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                // Request code 100 pairs with the check in onActivityResult; the picker answers
                // with result code 101.
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.translatein, R.anim.translateout);
                break;
            case R.id.tv_help_buy:
                openService(HelpBuyActivity.class, null);
                break;
            case R.id.tv_help_give:
                openService(HelpGiveActivity.class, null);
                break;
            case R.id.tv_help_take:
                openService(HelpTakeActivity.class, null);
                break;
            case R.id.tv_queue_up:
                openService(QueueUpActivity.class, null);
                break;
            case R.id.tv_bang_bang:
                openService(BangBangActivity.class, null);
                break;
            // The four car services open the same CarServiceActivity; the str extra is what tells
            // them apart.
            case R.id.tv_car_shangpai:
                openService(CarServiceActivity.class, "车辆上牌");
                break;
            case R.id.tv_car_nianshen:
                openService(CarServiceActivity.class, "车辆年审");
                break;
            case R.id.tv_car_guohu:
                openService(CarServiceActivity.class, "车辆过户");
                break;
            case R.id.tv_car_fakuan:
                openService(CarServiceActivity.class, "代缴罚款");
                break;
            // The personal and news centers get no address extras, unlike the service screens.
            case R.id.tv_person_center:
                startActivity(new Intent(this, PersonCenterActivity.class));
                overridePendingTransition(R.anim.translatein, R.anim.translateout);
                break;
            case R.id.tv_news_center:
                startActivity(new Intent(this, NewsCenterActivity.class));
                overridePendingTransition(R.anim.translatein, R.anim.translateout);
                break;
        }
    }

    /** 带上当前地址打开服务页面 */
    private void openService(Class<?> cls, String str) {
        // str may be null for the non-car services, in which case the target reads a null str
        // extra.
        Intent intent = new Intent(this, cls);
        intent.putExtra("str", str);
        intent.putExtra("address", address);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        startActivity(intent);
        overridePendingTransition(R.anim.translatein, R.anim.translateout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request or result codes, including a cancelled picker, leave the current address
        // untouched.
        if (requestCode == 100 && resultCode == 101) {
            // Address and details are joined with no separator, e.g. "XX路1号" and "3单元" give
            // "XX路1号3单元"; missing coordinates fall back to 0.0.
            address = data.getStringExtra("address") + data.getStringExtra("details");
            latitude = data.getDoubleExtra("latitude1", 0.0);
            longitude = data.getDoubleExtra("longitude1", 0.0);
            // Later service screens get the new value because openService reads these fields at
            // tap time.
            tv_address.setText(address);
        }
    }
}
