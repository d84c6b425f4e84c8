/*
 * Runs the "help me buy" errand order screen: it collects the goods, quantity, unit price, contact
 * phone, purchase address and delivery address, prices the runner fee on the server, places the
 * order and takes payment. initData seeds coordinates from the launching intent and fetches base
 * pricing, whose reply (what 5) gives kilometers its starting value. Later price or quantity edits
 * and route results call getTotalFee, whose reply (what 4) sets totalPrice and milePrice. The pay
 * button validates the input and calls getData, whose reply (what 0) opens the payment sheet for
 * Alipay, WeChat or account balance. Worker threads write shared fields such as message,
 * orderinfor and pricedetails, then post a what code; the main-thread handler reads those fields.
 */
package com.jaldevo.paotui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.master.permissionhelper.PermissionHelper;
import com.jaldevo.paotui.HttpUtil;
import com.jaldevo.paotui.R;
import com.jaldevo.paotui.map.PositionEntity;
import com.jaldevo.paotui.map.RouteTask;
import com.jaldevo.paotui.model.OrderInfor;
import com.jaldevo.paotui.model.Pricedetails;
import com.jaldevo.paotui.utils.HttpUtils;
import com.jaldevo.paotui.utils.SharedPreferencesUtils;
import com.jaldevo.paotui.utils.StringUtils;
import com.jaldevo.paotui.utils.alipay.AliPayUtil;
import com.jaldevo.paotui.utils.alipay.AlipayBean;
import com.jaldevo.paotui.utils.wxpay.WXPay;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are filled step by step by UI callbacks and by the handler, so a value a later request
 * sends is only as current as the last server reply that set it.
 */
public class HelpBuyActivity extends BaseCommonActivity implements View.OnClickListener {

    private ImageView mBack;
    private TextView mTitle, tv_use;
    public RouteTask routeTask;
    private EditText et_goods_name, et_phone_num, et_goods_num, et_goods_price;
    private TextView tv_buy_address, tv_delivery_address, tv_help_friend_buy, tv_buy_time, tv_add_price, tv_text, tv_total_fee, tv_paotui_fee, tv_pay, tv_goods_price;
    private LinearLayout ll_price_details, ll_progressbar;
    private String receiveAddress, buyAddress;
    /**
     * latitude/longitude hold the delivery point and are updated by the request 100 picker result;
     * goods_toal_fee is quantity times unit price, computed at pay time.
     */
    private double latitude, longitude, distance, mileage, goods_toal_fee;
    private String uid, balance;
    /**
     * kilometers starts as the server's Start_km and is later replaced by the route distance;
     * totalPrice stays "" until a CalculatePrice reply succeeds, which gates the price details
     * page.
     */
    private String phoneNum = "", goods_price = "", total_fee, milePrice, freight, goodsCost, totalPrice = "", kilometers = "", Start_km = "", Addkm_price = "", order_num, order_id, message;
    /**
     * Set from the "ischeck" extra of the buy-address picker result; the pay button refuses to
     * order while it is false.
     */
    private boolean isCheck = false;
    private PermissionHelper permissionHelper;
    /**
     * Purchase point coordinates, seeded with the same intent values as the delivery point until a
     * buy address is chosen.
     */
    private double latitude1, longitude1;
    private double mileage_price;
    /**
     * WeChat amount in hundredths of the total, filled just before wechat() runs.
     */
    private int fee = 0;
    private String goods_name = "";
    private String goods_num = "";
    /**
     * Written on worker threads and read by the handler after the matching message arrives, so
     * each is only valid inside its own handler case.
     */
    private OrderInfor orderinfor;
    private Pricedetails pricedetails;

    @Override
    public void initView() {
        // Both values come from shared preferences with "" as the default; balance is only shown
        // in the payment sheet, not checked before a balance payment.
        uid = SharedPreferencesUtils.getString(this, "uid", "");
        balance = SharedPreferencesUtils.getString(this,"balance","");
        //实例化布局文件中的控件
        mBack = findViewById(R.id.back);
        mTitle = findViewById(R.id.tv_title);
        tv_use = findViewById(R.id.tv_use);
        ll_price_details = findViewById(R.id.ll_price_details);
        et_goods_name = findViewById(R.id.et_goods_name);
        et_goods_num = findViewById(R.id.et_goods_num);
        et_phone_num = findViewById(R.id.et_phone_num);
        et_goods_price = findViewById(R.id.et_goods_price);
        tv_buy_address = findViewById(R.id.tv_buy_address);
        tv_delivery_address = findViewById(R.id.tv_delivery_address);
        tv_help_friend_buy = findViewById(R.id.tv_help_friend_buy);
        tv_buy_time = findViewById(R.id.tv_buy_time);
        tv_text = findViewById(R.id.tv_text);
        tv_add_price = findViewById(R.id.tv_add_price);
        tv_total_fee = findViewById(R.id.tv_total_fee);
        tv_paotui_fee = findViewById(R.id.tv_paotui_fee);
        tv_goods_price = findViewById(R.id.tv_goods_price);
        tv_pay = findViewById(R.id.pay);
        ll_progressbar = findViewById(R.id.ll_progressBar);
        //设置事件监听
        mBack.setOnClickListener(this);
        tv_use.setOnClickListener(this);
        tv_buy_address.setOnClickListener(this);
        tv_delivery_address.setOnClickListener(this);
        tv_help_friend_buy.setOnClickListener(this);
        tv_buy_time.setOnClickListener(this);
        ll_price_details.setOnClickListener(this);
        tv_pay.setOnClickListener(this);
        routeTask = new RouteTask(HelpBuyActivity.this);
        // Contacts access is requested on every start with request code 200; the system's answer
        // is routed back through onRequestPermissionsResult below.
        permissionHelper = new PermissionHelper(this,new String[]{Manifest.permission.READ_CONTACTS},200);
        permissionHelper.request(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {

            }

            @Override
            public void onPermissionDenied() {
                // Only an explicit denial shows the dialog; a grant and a system denial do
                // nothing.
                showMissingPermissionDialog();
            }

            @Override
            public void onPermissionDeniedBySystem() {

            }
        });
    }

    /**
     * 显示提示信息
     */
    private void showMissingPermissionDialog() {
        // The dialog can't be dismissed by back or outside taps, so the user must either leave the
        // screen or open the app's settings page.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("读取通讯录权限未开,请去设置");
        // 拒绝, 关闭当前页面
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    // 启动应用的设置
    private void startAppSettings() {
        // Opens this app's system details page, built from the "package:" URI of its own package
        // name.
        Intent intent = new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Required so the helper's callback in initView fires; without this forward the permission
        // result would be lost.
        permissionHelper.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public void initData() {
        //设置标题
        mTitle.setText("帮我买");
        tv_use.setText("使用须知");
        // The delivery address and its coordinates come from the caller; a missing coordinate
        // extra reads as 0.
        receiveAddress = getIntent().getStringExtra("address");
        tv_delivery_address.setText(receiveAddress);
        latitude = getIntent().getDoubleExtra("latitude", 0);
        longitude = getIntent().getDoubleExtra("longitude", 0);
        // The purchase coordinates start at the delivery point so the buy-address map opens there
        // before any purchase point exists.
        latitude1 = getIntent().getDoubleExtra("latitude", 0);
        longitude1 = getIntent().getDoubleExtra("longitude", 0);
        // Fetches base pricing at startup so kilometers has the server's starting distance before
        // any route has been computed.
        getPriceDetails();
    }

    @Override
    public void initEvent() {
        et_goods_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit fires a network price request; only the exact text "0" is blocked
                // with a toast, so an empty field still triggers getTotalFee.
                goods_price = s.toString();
                if (goods_price.equals("0")) {
                    Toast.makeText(HelpBuyActivity.this, "商品价格不能为0", Toast.LENGTH_SHORT).show();
                } else
                    getTotalFee();
            }
        });
        et_goods_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same handling as the price field: an exact "0" toasts, anything else, including
                // "", recalculates the fee.
                goods_num = s.toString();
                if (goods_num.equals("0")) {
                    Toast.makeText(HelpBuyActivity.this, "商品数量不能为0", Toast.LENGTH_SHORT).show();
                } else
                    getTotalFee();
            }
        });
    }


    @Override
    public int getResourceId() {
        return R.layout.activity_help_buy;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_price_details:
                // The details page opens only after a successful CalculatePrice reply, since it
                // shows totalPrice and milePrice from that reply.
                if (totalPrice != null && !totalPrice.equals("")) {
                    Intent i = new Intent(this, PriceDetailsActivity.class);
                    i.putExtra("km", kilometers);
                    i.putExtra("total_fee", totalPrice);
                    i.putExtra("milePrice", milePrice);
                    i.putExtra("str", "预计里程");
                    i.putExtra("str1", "里程费");
                    // Both coordinate pairs are passed so the details page can show the route
                    // between purchase and delivery points.
                    i.putExtra("tag", "1");
                    i.putExtra("latitude", latitude);
                    i.putExtra("longitude", longitude);
                    i.putExtra("latitude1", latitude1);
                    i.putExtra("longitude1", longitude1);
                    startActivity(i);
                    overridePendingTransition(R.anim.translatein, R.anim.translateout);
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.tv_buy_address:
                Intent intent = new Intent(this, MapSelectAddressActivity.class);
                intent.putExtra("str", "购买地址");
                intent.putExtra("latitude", latitude1);
                intent.putExtra("longitude", longitude1);
                // Request code 102 marks the purchase address; onActivityResult only accepts it
                // together with result code 101.
                startActivityForResult(intent, 102);
                overridePendingTransition(R.anim.translatein, R.anim.translateout);
                break;
            case R.id.tv_delivery_address:
                Intent intent1 = new Intent(this, MapSelectAddressActivity.class);
                intent1.putExtra("str", "收货地址");
                intent1.putExtra("latitude", latitude);
                intent1.putExtra("longitude", longitude);
                // Request code 100 marks the delivery address, also paired with result code 101 on
                // return.
                startActivityForResult(intent1, 100);
                overridePendingTransition(R.anim.translatein, R.anim.translateout);

                break;
            case R.id.tv_help_friend_buy:
                // Request code 0 opens the contacts picker; its RESULT_OK reply is handled by the
                // first branch of onActivityResult regardless of request code.
                startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 0);
                overridePendingTransition(R.anim.translatein, R.anim.translateout);
                break;
            case R.id.pay:
                goods_name = et_goods_name.getText().toString().trim();
                goods_num = et_goods_num.getText().toString().trim();
                phoneNum = et_phone_num.getText().toString().trim();
                goods_price = et_goods_price.getText().toString().trim();
                // Checks run in order and stop at the first failure: quantity present and not "0",
                // a purchase address chosen, phone present and matching StringUtils' pattern, then
                // price present.
                if (goods_num.equals("")) {
                    Toast.makeText(this, "请输入商品数量", Toast.LENGTH_LONG).show();
                } else if (goods_num.equals("0")) {
                    Toast.makeText(this, "商品数量不能为0", Toast.LENGTH_LONG).show();
                } else if (!isCheck) {
                    Toast.makeText(this, "选择购买地址", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(phoneNum)) {
                    Toast.makeText(this, "手机号不能为空", Toast.LENGTH_LONG).show();
                } else if (!StringUtils.isPhoneNumberValid(phoneNum)) {
                    //判断电话号码的写的正则方法
                    Toast.makeText(this, "输入手机号码有误", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(goods_price)) {
                    Toast.makeText(this, "输入商品价格", Toast.LENGTH_LONG).show();
                } else {
                    // The goods cost is quantity times unit price, e.g. 3 × 12.5 = 37.5, sent to
                    // the server as goodsCost.
                    goods_toal_fee = Double.parseDouble(goods_num) * Double.parseDouble(goods_price);
                    getData();
                }
                break;
            case R.id.tv_use:
                startActivity(new Intent(HelpBuyActivity.this, InstructionForUseActivity.class));
                overridePendingTransition(R.anim.translatein, R.anim.translateout);
                break;
            default:
                break;
        }
    }


    private void getData() {
        // The blocking HTTP call runs off the main thread; results come back only through handler
        // messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://api.example/PhalApi/Public/runner/?service=Order.AddBuyOrder";
                // Goods name and quantity are joined with "×", e.g. "apple×3"; only the name and
                // both addresses are URI-encoded, other values are sent as they are. freight and
                // totalPrice come from the last price reply and mile_count from kilometers.
                String params = "&mid=" + uid + "&buyPurchase=" + Uri.encode(goods_name) + "×" + goods_num + "&buyAddress=" + Uri.encode(buyAddress)
                        + "&buy_lng=" + longitude1 + "&buy_lat=" + latitude1 + "&receiveAddress=" + Uri.encode(receiveAddress)
                        + "&receive_lng=" + longitude + "&receive_lat=" + latitude + "&contectMobile=" + phoneNum + "&goodsPrice=" + goods_price
                        + "&freight=" + milePrice + "&goodsCost=" + goods_toal_fee + "&totalPrice=" + totalPrice + "&mile_count=" + kilometers;
                String result = HttpUtils.doPost(url, params);
                if (result != null && !result.equals("")) {
                    try {
                        orderinfor = JSON.parseObject(result, OrderInfor.class);
                        String status = orderinfor.getMsgcode();
                        message = orderinfor.getMsg();
                        // msgcode "0" leads to handler case 0, "1" and "2" show the server's
                        // message, and any other code posts nothing.
                        if (status.equals("0")) {
                            handler.sendEmptyMessage(0);
                        } else if (status.equals("1")) {
                            handler.sendEmptyMessage(1);
                        } else if (status.equals("2")) {
                            handler.sendEmptyMessage(2);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A parse failure or an empty reply both show the generic network error
                        // toast through case 3.
                        handler.sendEmptyMessage(3);
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        }).start();
    }


    private void getTotalFee() {
        // The spinner is shown here on the main thread; the handler hides it on every message it
        // receives.
        ll_progressbar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://api.example/PhalApi/Public/runner/?service=Order.CalculatePrice";
                // Sends the current kilometers plus the price and quantity text exactly as typed,
                // which may be empty.
                String params = "&kilometers=" + kilometers + "&goodsPrice=" + goods_price + "&goodsNum=" + goods_num;
                String result = HttpUtils.doPost(url, params);
                if (result != null && !result.equals("")) {
                    try {
                        pricedetails = JSON.parseObject(result, Pricedetails.class);
                        String status = pricedetails.getMsgcode();
                        message = pricedetails.getMsg();
                        if (status.equals("0")) {
                            // Success posts case 4, which reads the new pricedetails field;
                            // msgcode "1" shows the server message.
                            handler.sendEmptyMessage(4);
                        } else if (status.equals("1")) {
                            handler.sendEmptyMessage(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(3);
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        }).start();
    }

    private void getPriceDetails() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://api.example/PhalApi/Public/runner/?service=Order.PriceDetail";
                // A plain GET with no parameters fetches the base pricing used before any route
                // exists.
                String result = HttpUtils.doGet(url);
                if (result != null && !result.equals("")) {
                    try {
                        Pricedetails details = JSON.parseObject(result, Pricedetails.class);
                        String status = details.getMsgcode();
                        message = details.getMsg();
                        if (status.equals("0")) {
                            // The parsed object travels in msg.obj rather than a field; failures
                            // post nothing, so kilometers stays "" if this request fails.
                            handler.obtainMessage(5, details).sendToTarget();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    Dialog dialog;

    private void showDialog() {
        // Builds the payment bottom sheet from dialog_pay_money; the dialog is kept in a field so
        // case 7 can close it.
        dialog = new Dialog(HelpBuyActivity.this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(HelpBuyActivity.this).inflate(R.layout.dialog_pay_money, null);
        TextView title = view.findViewById(R.id.title);
        TextView tv_fee = view.findViewById(R.id.tv_fee);
        TextView tv_balance = view.findViewById(R.id.tv_account_balance);
        ImageView iv_close = view.findViewById(R.id.iv_close);
        final CheckBox ck_alipay = view.findViewById(R.id.ck_alipay);
        final CheckBox ck_weixin = view.findViewById(R.id.ck_weixin);
        final CheckBox ck_account = view.findViewById(R.id.ck_account);
        TextView tv_pay = view.findViewById(R.id.tv_immediate_pay);
        tv_balance.setText("账户余额：" + balance);
        title.setText("付款详情");
        tv_fee.setText(total_fee + "元");
        // Alipay is preselected as the default payment method.
        ck_alipay.setChecked(true);
        // The three listeners make the boxes mutually exclusive: checking one unchecks the other
        // two, but unchecking the current box leaves none checked, and then the pay button does
        // nothing.
        ck_alipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // The window takes the full screen width; gravity keeps it at the bottom edge.
        lp.width = d.widthPixels * 1; // 宽度位置屏幕的1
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
                if (ck_alipay.isChecked()) {
                    alipay();
                    dialog.dismiss();
                } else if (ck_weixin.isChecked()) {
                    // Converts yuan to hundredths with BigDecimal so the string is scaled exactly,
                    // e.g. "12.34" gives 1234; intValue drops any further fraction, so "12.345"
                    // gives 1234.
                    BigDecimal totalFeeBig = new BigDecimal(total_fee);
                    fee = totalFeeBig.multiply(new BigDecimal(100)).intValue();
                    wechat();
                    dialog.dismiss();
                } else if (ck_account.isChecked()) {
                    pay();
                    dialog.dismiss();
                }
            }
        });
    }

    private void pay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Balance payment sends all values as query parameters of a GET with
                // payType=money.
                String url = "http://api.example/PhalApi/Public/runner/?service=Order.BalancePayment&mid=" + uid + "&orderId=" + order_id + "&orderNum=" + order_num + "&totalPrice=" + total_fee + "&payType=money";
                String result = HttpUtils.doGet(url);
                if (result != null && !result.equals("")) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        String status = obj.getString("msgcode");
                        message = obj.getString("msg");
                        // msgcode "0" goes to case 7, any other code to case 2 with the server's
                        // message; a JSON error is only logged and posts nothing.
                        if (status.equals("0")) {
                            handler.sendEmptyMessage(7);
                        } else {
                            handler.sendEmptyMessage(2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void alipay() {
        // Uses the order number as the trade id and total_fee as the amount; the handler is passed
        // in, and its case 6 reads a result string starting with resultStatus.
        AlipayBean alipayBean = new AlipayBean(order_num, "跑腿-订单号-" + order_num,
                "商品支付", total_fee);
        AliPayUtil.pay(this, alipayBean, handler);
    }

    private void wechat() {
        // fee must already hold the amount in hundredths, which the pay button sets just before
        // calling this; the screen closes right after the request is started.
        WXPay wxPay = new WXPay(this, order_num, fee);
        wxPay.pay();
        finish();
    }

    /**
     * 在android操作局部刷新时，此方法需要自行通过SDK中提供的方法进行线程间的通信
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The spinner is hidden for every message code, so any reply, success or failure, ends
            // the loading state.
            ll_progressbar.setVisibility(View.GONE);
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://帮我买 下单成功
                    // The amount to pay comes from the order reply's settlement field, not from
                    // the locally shown totalPrice.
                    total_fee = orderinfor.getData().getJiesuan_amount();
                    order_num = orderinfor.getData().getOrder_num();
                    order_id = orderinfor.getData().getPaotui_id();
                    // The payment sheet opens only when the server returned a non-empty order
                    // number; the id and order type "1" are saved to preferences first.
                    if (order_num != null && !order_num.equals("")) {
                        SharedPreferencesUtils.saveString(HelpBuyActivity.this,"order_id",order_id);
                        SharedPreferencesUtils.saveString(HelpBuyActivity.this,"order_type","1");
                        showDialog();
                    }
                    break;
                case 1:
                    Toast.makeText(HelpBuyActivity.this, message + "", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(HelpBuyActivity.this, message + "", Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(HelpBuyActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    // milePrice is kept so the order request can send it as freight.
                    milePrice = pricedetails.getData().getMilePrice();
                    // The goods line shows price × quantity when a quantity is entered, e.g. 12.5
                    // × 2 = 25.0; with no quantity it shows the unit price alone.
                    if (!goods_price.equals("") && !goods_price.equals("0")) {
                        if (et_goods_num.getText().toString().trim().equals("")) {
                            tv_goods_price.setText("商品费用：已支付" + Double.parseDouble(goods_price) + "元");
                        } else {
                            tv_goods_price.setText("商品费用：已支付" + Double.parseDouble(goods_price) * Double.parseDouble(et_goods_num.getText().toString().trim()) + "元");
                        }
                    } else {
                        tv_goods_price.setText("商品费用：暂未支付商品费用");
                    }
                    // The runner fee total replaces totalPrice, which unlocks the price details
                    // page and is sent with the order.
                    totalPrice = pricedetails.getData().getTotalPrice();
                    tv_total_fee.setText("¥ " + totalPrice);
                    tv_paotui_fee.setText("跑腿：" + totalPrice + "元");
                    break;
                case 5:
                    // The server's starting kilometers become the initial distance until a route
                    // result overwrites it.
                    Start_km = ((Pricedetails) msg.obj).getData().getStart_km();
                    kilometers = Start_km;
                    Addkm_price = ((Pricedetails) msg.obj).getData().getAddkm_price();
                    break;
                case 6:
                    String result = (String) msg.obj;
                    // The Alipay result is matched by its prefix: 9000 reports the order as paid
                    // via HttpUtil, 6001 opens the order details page, and anything else is
                    // treated as failure.
                    if (result.startsWith("resultStatus={9000}")) {
                        HttpUtil.getChgOrder(order_id, "alipay", "1");
                        Toast.makeText(HelpBuyActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (result.startsWith("resultStatus={6001}")) {
                        Toast.makeText(HelpBuyActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(HelpBuyActivity.this, OrderDetailsActivity.class);
                        intent.putExtra("order_id", order_id);
                        intent.putExtra("order_type", "1");
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(HelpBuyActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;
                case 7:
                    // Balance payment succeeded, so the screen closes after the toast.
                    dialog.dismiss();
                    Toast.makeText(HelpBuyActivity.this,"支付成功",Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * startActivityForResult此种方法可以实现跳转的值传递,参数1,为打开activity
     * 参数2,为调回值通过requestCode的值区分是哪个地方传递的数据
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reply is treated as a contact pick; the map pickers return 101, so they
        // never reach this branch.
        if (resultCode == RESULT_OK) {
            ContentResolver contentResolver = getContentResolver();
            Uri contactData = data.getData();
            Cursor cursor = managedQuery(contactData, null, null, null, null);
            cursor.moveToFirst();
            // The picked contact's id is used to look up its phone rows.
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phone = contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                    null, null);
            // Each phone row overwrites the field, so a contact with several numbers leaves the
            // last one shown.
            while (phone.moveToNext()) {
                phoneNum = phone.getString(phone
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                et_phone_num.setText(phoneNum);
            }
            phone.close();
        }
        // Purchase address result: address and details are concatenated for display and for the
        // order request.
        if (requestCode == 102 && resultCode == 101) {
            String address = data.getStringExtra("address");
            String details = data.getStringExtra("details");
            isCheck = data.getBooleanExtra("ischeck", false);
            buyAddress = address + details;
            tv_buy_address.setText(buyAddress);
            latitude1 = data.getDoubleExtra("latitude1", 0);
            longitude1 = data.getDoubleExtra("longitude1", 0);
            // The route runs from the purchase point to the delivery point; its distance string
            // becomes kilometers and triggers a new price request.
            routeTask.search(new PositionEntity(latitude1, longitude1), new PositionEntity(latitude, longitude));
            routeTask.setOnRouteCalculateListener(new RouteTask.OnRouteCalculateListener() {
                @Override
                public void onRouteCalculate(String time, String distance) {
                    kilometers = distance;
                    getTotalFee();
                }

            });
        }
        // Delivery address result, stored in the delivery fields used by the order request.
        if (requestCode == 100 && resultCode == 101) {
            String address = data.getStringExtra("address");
            String details = data.getStringExtra("details");
            receiveAddress = address + details;
            tv_delivery_address.setText(receiveAddress);
            latitude = data.getDoubleExtra("latitude1", 0);
            longitude = data.getDoubleExtra("longitude1", 0);
            // A value of 0 marks a coordinate that was never set, so the route is only
            // recalculated once both points have positive coordinates.
            if (latitude1 > 0 && longitude1 > 0 && latitude > 0 && longitude > 0) {
                routeTask.search(new PositionEntity(latitude, longitude), new PositionEntity(latitude1, longitude1));
                routeTask.setOnRouteCalculateListener(new RouteTask.OnRouteCalculateListener() {

                    @Override
                    public void onRouteCalculate(String time, String distance) {
                        kilometers = distance;
                        getTotalFee();
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        // Does nothing beyond the base class; state is kept in fields and is not refreshed on
        // resume.
        super.onResume();
    }
}
