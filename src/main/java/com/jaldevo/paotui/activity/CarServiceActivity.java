/*
 * Shows the price for one car service and forwards the order details to the order form. The
 * service name comes in the "str" extra and is both the title and the key that picks a price field
 * from the CarPrice reply. Location extras and the chosen price are kept in fields and copied into
 * the CarsOrdersActivity intent when submit is tapped. The price request starts from initView, and
 * its callback later reads type, which initData sets.
 */
package com.jaldevo.paotui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevo.paotui.HttpUtil;
import com.jaldevo.paotui.R;
import com.jaldevo.paotui.model.BaseJson;
import com.jaldevo.paotui.model.CarValuation;
import com.jaldevo.paotui.view.DialogView;
import com.jaldevo.paotui.view.MyListView;

import net.elrolin.okhttp3.MyResultCallback;

import okhttp3.Request;

public class CarServiceActivity extends BaseCommonActivity {

    private ImageView mBack;
    private TextView mTitle;
    private MyListView listView;
    private TextView tv_type;
    private TextView tv_type_money;
    private TextView tv_advance_charge;
    private TextView tv_service_standard;
    private Button btn_submit;
    private String type;
    private CarValuation carValuation;
    /**
     * Stays null until a successful price reply matches one of the four service names, and is
     * forwarded as is on submit.
     */
    private String total_fee;
    private String address;
    private double latitude;
    private double longitude;

    @Override
    public void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.tv_title);
        listView = (MyListView) findViewById(R.id.listView);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_type_money = (TextView) findViewById(R.id.tv_type_money);
        tv_advance_charge = (TextView) findViewById(R.id.tv_advance_charge);
        tv_service_standard = (TextView) findViewById(R.id.tv_service_standard);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        address = getIntent().getStringExtra("address");
        // Coordinates fall back to 0.0 when the extra is missing.
        latitude = getIntent().getDoubleExtra("latitude", 0.0);
        longitude = getIntent().getDoubleExtra("longitude", 0.0);
        // Starts the price request here, before initData has run. The reply is handled later on
        // the callback.
        getCarValuation();
    }

    @Override
    public void initData() {
        // Same extra as the title, so the compared text must match one of the four service names
        // exactly.
        type = getIntent().getStringExtra("str");
        mTitle.setText(getIntent().getStringExtra("str"));
    }

    @Override
    public void initEvent() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order form receives "str" under the key "title", where it selects the server
                // type code.
                Intent intent = new Intent(CarServiceActivity.this, CarsOrdersActivity.class);
                intent.putExtra("title", getIntent().getStringExtra("str"));
                intent.putExtra("address", address);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                intent.putExtra("total_fee", total_fee);
                startActivity(intent);
                overridePendingTransition(R.anim.translatein, R.anim.translateout);
            }
        });
    }

    public void getCarValuation() {
        // Paired with cancelLoadingDialog in onAfter.
        DialogView.createLoadingDialog(this);
        HttpUtil.getCarPrice(new MyResultCallback<BaseJson<CarValuation>>() {
            @Override
            public void onResponse(BaseJson<CarValuation> response) {
                super.onResponse(response);
                // Only msgcode 0 fills the labels. Any other code leaves them and total_fee as
                // they were.
                if (response.getMsgcode() == 0) {
                    carValuation = response.getData();
                    // Each branch picks one price field. For example, type "车辆年审" with a nianshen
                    // value of "80" sets total_fee to "80" and shows "80元". A name matching no
                    // branch leaves the labels blank.
                    if ("车辆上牌".equals(type)) {
                        tv_type.setText("车辆上牌");
                        total_fee = carValuation.getShangpai();
                        tv_type_money.setText(total_fee + "元");
                    } else if ("车辆年审".equals(type)) {
                        tv_type.setText("车辆年审");
                        total_fee = carValuation.getNianshen();
                        tv_type_money.setText(total_fee + "元");
                    } else if ("车辆过户".equals(type)) {
                        tv_type.setText("车辆过户");
                        total_fee = carValuation.getGuohu();
                        tv_type_money.setText(total_fee + "元");
                    } else if ("代缴罚款".equals(type)) {
                        tv_type.setText("代缴罚款");
                        total_fee = carValuation.getFakuan();
                        tv_type_money.setText(total_fee + "元");
                    }
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                super.onError(request, e);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                // Closes the loading dialog opened at the start of getCarValuation.
                DialogView.cancelLoadingDialog();
            }
        });

    }

    @Override
    public int getResourceId() {
        return R.layout.activity_car_service;
    }
}
