/*
 * Collects car-service order details (vehicle info, phone, note, address), creates the order on
 * the server, then takes payment by Alipay, WeChat or account balance. Network calls run on plain
 * background threads and report back through one handler by message code (0 created, 1 rejected, 2
 * failure, 4 balance paid, 6 Alipay result), so toasts and navigation happen on the main thread.
 * Order state moves through fields: getData fills orderinfor and message, the handler's case 0
 * copies order_id and order_num from it and opens the payment sheet, and the three payment paths
 * read those fields plus total_fee. Address and coordinates start from the launching intent and
 * can be replaced by the map picker's result.
 */
package com.jaldevo.paotui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.jaldevo.paotui.HttpUtil;
import com.jaldevo.paotui.R;
import com.jaldevo.paotui.model.OrderInfor;
import com.jaldevo.paotui.model.Userinfor;
import com.jaldevo.paotui.utils.HttpUtils;
import com.jaldevo.paotui.utils.SharedPreferencesUtils;
import com.jaldevo.paotui.utils.StringUtils;
import com.jaldevo.paotui.utils.alipay.AliPayUtil;
import com.jaldevo.paotui.utils.alipay.AlipayBean;
import com.jaldevo.paotui.utils.wxpay.WXPay;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class CarsOrdersActivity extends AppCompatActivity {

    private ImageView mBack;
    private TextView mTitle;
    private TextView tv_confirm;
    private TextView tv_address;

    private EditText et_input_phone;
    private EditText et_input_liuyan;
    private EditText et_car_news;

    /**
     * type is the service name from the "title" extra. typeValue is the server code getData
     * derives from it.
     */
    private String type;
    private String typeValue;

    private String phoneNum;
    private String liuyan;
    private String car_news;
    private double latitude;
    private double longitude;

    /**
     * Both stay null until the handler's case 0. Every payment path sends them to a server or
     * payment call.
     */
    private String order_num;
    private String order_id;

    private String address;
    /**
     * Worker threads write this before sending a message, and the handler shows it in the toast.
     */
    private String message;
    private OrderInfor orderinfor;
    /**
     * Price text from the previous screen, such as "12.50". It is shown in the sheet, sent with
     * the order and balance payment, and converted to hundredths for WeChat.
     */
    private String total_fee;

    private String uid;
    private String balance;
    /**
     * WeChat amount in hundredths, computed only when WeChat is the chosen method.
     */
    private int fee = 0;
    Dialog dialog;
    private Userinfor userinfor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cars_orders);
        // Both default to "". uid is sent as mid, and balance is used only for the sheet's label.
        uid = SharedPreferencesUtils.getString(this, "uid", "");
        balance = SharedPreferencesUtils.getString(this, "balance", "");
        total_fee = getIntent().getStringExtra("total_fee");
        // initView must run first because it finds the views and reads address, which initData
        // then displays.
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: car info, empty phone, phone format. The first failure
                // shows a toast and stops before any request.
                phoneNum = et_input_phone.getText().toString().trim();
                car_news = et_car_news.getText().toString().trim();
                liuyan = et_input_liuyan.getText().toString().trim();

                if (TextUtils.isEmpty(car_news)) {
                    Toast.makeText(CarsOrdersActivity.this, "输入车辆信息", Toast.LENGTH_LONG).show();
                    return;
                }
                if (TextUtils.isEmpty(phoneNum)) {
                    Toast.makeText(CarsOrdersActivity.this, "手机号不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!StringUtils.isPhoneNumberValid(phoneNum)) {
                    Toast.makeText(CarsOrdersActivity.this, "输入手机号码有误", Toast.LENGTH_SHORT).show();
                    return;
                }
                getData();
            }
        });
        tv_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CarsOrdersActivity.this, MapSelectAddressActivity.class);

                intent.putExtra("str", "选择地址");
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                // Request code 100 is the one onActivityResult checks for.
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.translatein, R.anim.translateout);
            }
        });
    }

    /**
     * Reached only from the handler's case 0, so order_id and order_num are set before any payment
     * button can run.
     */
    private void showDialog() {
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        //填充对话框的布局
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_pay_money, null);

        TextView title = (TextView) view.findViewById(R.id.title);
        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
        TextView tv_fee = (TextView) view.findViewById(R.id.tv_fee);
        final CheckBox ck_alipay = (CheckBox) view.findViewById(R.id.ck_alipay);
        final CheckBox ck_weixin = (CheckBox) view.findViewById(R.id.ck_weixin);
        final CheckBox ck_account = (CheckBox) view.findViewById(R.id.ck_account);
        TextView tv_balance = (TextView) view.findViewById(R.id.tv_account_balance);
        TextView tv_pay = (TextView) view.findViewById(R.id.tv_immediate_pay);


        tv_balance.setText("账户余额：" + balance);
        title.setText("付款详情");
        tv_fee.setText("¥" + total_fee + "元");
        //默认支付宝选中
        ck_alipay.setChecked(true);
        //控制选择一个CheckBox后，取消其他CheckBox
        ck_alipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each listener acts only when its own box becomes checked. The setChecked(false)
                // calls it makes re-enter the other listeners, which do nothing because their
                // boxes are now unchecked, so no loop forms and at most one box stays checked.
                if (ck_alipay.isChecked()) {
                    ck_weixin.setChecked(false);
                    ck_account.setChecked(false);
                }
            }
        });

        ck_weixin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ck_weixin.isChecked()) {
                    ck_alipay.setChecked(false);
                    ck_account.setChecked(false);
                }
            }
        });
        ck_account.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ck_account.isChecked()) {
                    ck_alipay.setChecked(false);
                    ck_weixin.setChecked(false);
                }
            }
        });

        //将布局设置给Dialog
        dialog.setContentView(view);
        //获取当前Activity所在的窗体
        Window dialogWindow = dialog.getWindow();
        //设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);
        //获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d1 = getResources().getDisplayMetrics(); // 获取分辨率

        // Multiplying by 1 keeps the sheet at the full screen width.
        lp.width = d1.widthPixels * 1; // 宽度
        //将属性设置给窗体
        dialogWindow.setAttributes(lp);
        dialog.show();//显示对话框

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Methods are tried in a fixed order. If the user has unchecked every box, tapping
                // pay does nothing and the sheet stays open.
                if (ck_alipay.isChecked()) {
                    //支付宝
                    alipay();
                    dialog.dismiss();
                    return;
                }
                if (ck_weixin.isChecked()) {
                    //微信
                    BigDecimal totalFeeBig = new BigDecimal(total_fee);
                    // Converts to hundredths: "12.50" times 100 gives 1250. intValue drops any
                    // remainder, so "12.345" gives 1234.
                    fee = totalFeeBig.multiply(new BigDecimal(100)).intValue();
                    wechat();
                    dialog.dismiss();
                    return;
                }
                if (ck_account.isChecked()) {
                    //余额支付
                    pay();
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * Balance payment runs a GET on a new thread and reports code 4 with the server's msg on
     * msgcode "0", otherwise code 2.
     */
    private void pay() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Values go into the query unencoded. payType=money and type=car are fixed.
                String url = "http://api.errand.example/PhalApi/Public/runner/?service=Order.BalancePayment&" + "mid=" + uid + "&orderId=" + order_id + "&orderNum=" + order_num + "&totalPrice=" + total_fee + "&payType=money&type=car";
                String result = HttpUtils.doGet(url);

                // A null or empty reply, or a JSONException from unparsable text or a missing key,
                // all end as code 2 with a network-error message.
                if (result != null && !result.equals("")) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        String status = obj.getString("msgcode");
                        message = obj.getString("msg");
                        // msgcode is read as text and compared with "0".
                        if (status.equals("0")) {
                            handler.sendEmptyMessage(4);//付款成功
                        } else {
                            handler.sendEmptyMessage(2);//付款失败
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        message = "网络异常！";
                        handler.sendEmptyMessage(2);
                    }
                } else {
                    message = "网络异常！";
                    handler.sendEmptyMessage(2);
                }
            }
        });
        thread.start();
    }


    /**
     * call alipay sdk pay. 调用支付宝支付
     */
    private void alipay() {
        AlipayBean alipayBean = new AlipayBean(order_num, "跑腿-订单号-" + order_num, "商品支付", total_fee);
        // The handler is passed in so the Alipay outcome comes back as a case 6 message.
        AliPayUtil.pay(this, alipayBean, handler);
    }

    private void wechat() {
        WXPay wxPay = new WXPay(this, order_num, fee);
        wxPay.pay();
        // The screen closes right after the WeChat request starts, so no WeChat result is handled
        // here.
        finish();
    }

    private void getData() {
        // Maps the service name to the server's type code. A name matching none of the four leaves
        // typeValue as before, which is null on first use.
        if ("车辆上牌".equals(type)) {
            typeValue = "shangpai";
        } else if ("车辆年审".equals(type)) {
            typeValue = "nianshen";
        } else if ("车辆过户".equals(type)) {
            typeValue = "guohu";
        } else if ("代缴罚款".equals(type)) {
            typeValue = "fakuan";
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://api.errand.example/PhalApi/Public/runner/?service=Order.CarService";
                // Only the free-text fields (address, note, car info) go through Uri.encode. For
                // example, an address "A B" is sent as "A%20B". Mobile, coordinates and price are
                // appended raw.
                String params = "&mid=" + uid + "&address=" + Uri.encode(address) + "&lng=" + longitude + "&lat=" + latitude + "&intro=" + Uri.encode(liuyan)
                        + "&car_info=" + Uri.encode(car_news) + "&mobile=" + phoneNum + "&total_price=" + total_fee + "&type=" + typeValue;
                String result = HttpUtils.doPost(url, params);
                // An empty reply sends code 2 without setting message, so the toast shows whatever
                // message last held.
                if (result == null || result.equals("")) {
                    handler.sendEmptyMessage(2);//请求失败
                } else {
                    try {
                        // Any exception here, including a null msgcode reaching equals, ends as
                        // code 2 with the network-error text.
                        orderinfor = JSON.parseObject(result, OrderInfor.class);
                        String status = orderinfor.getMsgcode();
                        message = orderinfor.getMsg();
                        if (status.equals("0")) {
                            handler.sendEmptyMessage(0);
                        } else if (status.equals("1")) {
                            // A msgcode other than "0" or "1" sends no message, so nothing is
                            // shown.
                            handler.sendEmptyMessage(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        message = "网络异常！";
                        handler.sendEmptyMessage(2);
                    }
                }
            }
        });
        thread.start();
    }

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, the main
     * thread, so handleMessage can touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only case 6 reads obj. sendEmptyMessage leaves it null for the other cases.
            String result = (String) msg.obj;
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://下单成功
                    // The ids come from the reply parsed by getData and are also saved to
                    // preferences with order_type "2" and ordertype "car".
                    order_id = orderinfor.getData().getPaotui_id();
                    order_num = orderinfor.getData().getOrder_num();
                    Toast.makeText(CarsOrdersActivity.this, message + "", Toast.LENGTH_SHORT).show();
                    SharedPreferencesUtils.saveString(CarsOrdersActivity.this, "order_id", order_id);
                    SharedPreferencesUtils.saveString(CarsOrdersActivity.this, "order_type", "2");
                    SharedPreferencesUtils.saveString(CarsOrdersActivity.this, "ordertype", "car");

                    showDialog();

                    break;
                case 1:     //下单失败
                    Toast.makeText(CarsOrdersActivity.this, message + "", Toast.LENGTH_SHORT).show();
                    break;

                case 2:
                    Toast.makeText(CarsOrdersActivity.this, message + "", Toast.LENGTH_SHORT).show();
                    break;

                case 6://支付宝支付回调
                    // Matches on the start of the result text. The success branch also reports
                    // payment via getChgOrder with pay_type "alipay" and type "2" before closing.
                    if (result.startsWith("resultStatus={9000}")) {
                        //成功
                        Toast.makeText(CarsOrdersActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        HttpUtil.getChgOrder(order_id, "alipay", "2");
                        finish();
                    } else if (result.startsWith("resultStatus={6001}")) {
                        //取消
                        Toast.makeText(CarsOrdersActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
                        // Cancelling opens the order's detail screen with the same id and type
                        // "2", then closes this form.
                        Intent intent = new Intent(CarsOrdersActivity.this, OrderDetailsActivity.class);
                        intent.putExtra("order_id", order_id);
                        intent.putExtra("order_type", "2");
                        startActivity(intent);
                        finish();
                    } else {
                        //失败
                        Toast.makeText(CarsOrdersActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;
                case 4://付款成功
                    Toast.makeText(CarsOrdersActivity.this, message + "", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    private void initData() {
        // The same text drives the title and getData's type mapping.
        type = getIntent().getStringExtra("title");
        mTitle.setText(type);
        // address was already read from the intent in initView.
        tv_address.setText(address);
        latitude = getIntent().getDoubleExtra("latitude", 0.0);
        longitude = getIntent().getDoubleExtra("longitude", 0.0);

    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.tv_title);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_address = (TextView) findViewById(R.id.tv_address);
        et_input_phone = (EditText) findViewById(R.id.et_input_phone);
        et_input_liuyan = (EditText) findViewById(R.id.et_input_liuyan);
        et_car_news = (EditText) findViewById(R.id.et_car_news);
        address = getIntent().getStringExtra("address");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result with code 101 from the address request is used. The picked address and
        // details are joined into one string, and coordinates come from the
        // "latitude1"/"longitude1" extras, defaulting to 0.0.
        if (requestCode == 100 && resultCode == 101) {
            address = data.getStringExtra("address");
            String details = data.getStringExtra("details");
            address = address + details;
            tv_address.setText(address);
            latitude = data.getDoubleExtra("latitude1", 0.0);
            longitude = data.getDoubleExtra("longitude1", 0.0);
        }

    }
}
