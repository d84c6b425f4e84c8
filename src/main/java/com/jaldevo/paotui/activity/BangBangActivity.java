/*
 * Lets the user order a help service: pick one of six service categories, enter a requirement, a
 * contact phone number and an optional extra amount, then create the order on a server and pay for
 * it. onCreate reads the balance and uid from preferences, initView wires the views and initData
 * loads the address passed in and fetches the category prices. Category taps and edits to the
 * amount field go through showTotal, which keeps totalPrice current. The pay button validates the
 * input and runs getData on a worker thread. Its result, and the outcomes of alipay(), wechat()
 * and pay(), come back through the shared handler, which updates the UI on the main thread.
 */
package com.jaldevo.paotui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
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
import com.jaldevo.paotui.model.BangBean;
import com.jaldevo.paotui.model.BaseJson;
import com.jaldevo.paotui.model.OrderInfor;
import com.jaldevo.paotui.utils.DisplayUtil;
import com.jaldevo.paotui.utils.HttpUtils;
import com.jaldevo.paotui.utils.SharedPreferencesUtils;
import com.jaldevo.paotui.utils.StringUtils;
import com.jaldevo.paotui.utils.alipay.AliPayUtil;
import com.jaldevo.paotui.utils.alipay.AlipayBean;
import com.jaldevo.paotui.utils.wxpay.WXPay;

import java.math.BigDecimal;

import net.elrolin.okhttp3.MyResultCallback;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帮帮下单界面
 */
public class BangBangActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Hidden at the start of every message the handler processes, whatever the message code.
     */
    private LinearLayout ll_progressbar;
    private OrderInfor orderinfor;
    private ImageView mBack;
    private TextView mTitle;
    private TextView tv_use, tv_queue_place, tv_fee, tv_pay, tv_help_other_queue;
    private EditText et_queue_demand, et_phone_num;
    private String queue_place;//排队地点
    private String queue_demand;//需求说明
    /**
     * Base price string of the selected category, taken from bangBean. It is empty until the price
     * request succeeds, so showTotal then shows only the suffix.
     */
    private String price = "";
    private String phoneNum;//手机号
    private double latitude, longitude;//经纬度
    /**
     * Sent as queue_time in the order request and as the km extra to the price-details screen.
     */
    private String time_length = "";//公里数
    private String balance;
    /**
     * Amount actually charged. getData and the tv_fee click copy it from totalPrice, or from price
     * when totalPrice is empty. It is sent to the server and to every payment path.
     */
    private String total_fee = "";//总钱数
    /**
     * order_num and order_id come from the server in handler case 0 and identify the order in all
     * later payment calls. uid comes from preferences.
     */
    private String order_num, order_id, uid;
    /**
     * Written on worker threads just before a message is sent, then shown by the handler for codes
     * 1, 2 and 4.
     */
    private String message;
    private EditText et_jine;
    private String start_time_price;
    private String timePrice;
    /**
     * Starts as "all", matching getPriceDatails, which sets price from the "all" category first.
     */
    private String cat_type = "all";
    /**
     * Stays null until the price request succeeds. While it is null, setCheck ignores category
     * taps.
     */
    private BangBean bangBean;
    private LinearLayout layout_all, layout_hour, layout_carry, layout_care, layout_flyer, layout_IM;
    private CheckBox cb_all, cb_hour, cb_carry, cb_care, cb_flyer, cb_IM;
    private TextView tv_type;
    private PermissionHelper permissionHelper;
    /**
     * Result of showTotal: the base price plus the typed extra amount, as a string.
     */
    private String totalPrice = "";
    /**
     * Payment sheet created by showDialog. Handler case 4 dismisses it after a balance payment.
     */
    Dialog dialog;
    /**
     * total_fee times 100 as an int, filled just before wechat() is called.
     */
    private int fee = 0;
    private String add_price;
    private String add_time_price;
    private String moreTime;
    /**
     * A quarter of the screen width, applied to each category tile in initView.
     */
    private int mWidth;
    private String start_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bang_bang);
        // Read once here and shown later in the payment sheet as the account balance.
        balance = SharedPreferencesUtils.getString(this, "balance", "");
        uid = SharedPreferencesUtils.getString(this, "uid", "");
        // initView must run before initData, because initData writes into views that initView
        // looks up.
        initView();
        initData();

        // Contacts access is needed for the contact picker whose result is read under request code
        // 103. A denial leads to the settings prompt below.
        permissionHelper = new PermissionHelper(this, new String[]{Manifest.permission.READ_CONTACTS}, 200);
        permissionHelper.request(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {

            }

            @Override
            public void onPermissionDenied() {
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
        // The prompt cannot be dismissed by tapping outside it, so the user must either leave this
        // screen ("取消") or open the app settings ("设置").
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("读取通讯录权限未开,请去设置");
        // 拒绝, 关闭当前页面
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        builder.setPositiveButton("设置",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 启动系统应用设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI with this app's package name opens this app's own details page in
        // system settings.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the result on to permissionHelper so that the callback registered in onCreate
        // runs.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Builds a full-width bottom sheet that shows the balance and total_fee and offers three
     * payment methods. The checkboxes act like a radio group: checking one clears the other two,
     * and the first one starts checked. Unchecking the selected box leaves none checked, and the
     * pay button then does nothing.
     */
    private void showDialog() {
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_pay_money, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView tv_fee = (TextView) view.findViewById(R.id.tv_fee);
        TextView tv_balance = (TextView) view.findViewById(R.id.tv_account_balance);
        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
        final CheckBox ck_alipay = (CheckBox) view.findViewById(R.id.ck_alipay);
        final CheckBox ck_weixin = (CheckBox) view.findViewById(R.id.ck_weixin);
        final CheckBox ck_account = (CheckBox) view.findViewById(R.id.ck_account);
        TextView tv_pay = (TextView) view.findViewById(R.id.tv_immediate_pay);
        tv_balance.setText("账户余额：" + balance);
        title.setText("付款详情");
        tv_fee.setText(total_fee + "元");
        ck_alipay.setChecked(true);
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
        // Multiplying the screen width by 1 makes the sheet exactly as wide as the screen.
        lp.width = d.widthPixels * 1; // 宽度为屏幕宽度
        dialogWindow.setAttributes(lp);
        dialog.show();
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branches are tried in order, so only the first checked method runs. The
                // sheet is dismissed right after that method starts.
                if (ck_alipay.isChecked()) {
                    alipay();
                    dialog.dismiss();
                } else if (ck_weixin.isChecked()) {
                    // total_fee must be a decimal string here. For example, "12.5" gives 1250.
                    // intValue drops any fraction, so "12.345" gives 1234.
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

    /**
     * Pays from the account balance on a worker thread with a GET request. A msgcode of "0" sends
     * message 4 (toast, then close). Any other code sends 2, which shows the server message. An
     * empty reply or bad JSON sends 3.
     */
    private void pay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://api.errand.example/PhalApi/Public/runner/?service=Order.BalancePayment&mid=" + uid + "&orderId=" + order_id + "&orderNum=" + order_num + "&totalPrice=" + total_fee + "&payType=money";
                String result = HttpUtils.doGet(url);
                if (result != null && !result.equals("")) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        String status = obj.getString("msgcode");
                        // message is stored before the message is sent, so the handler can show
                        // it.
                        message = obj.getString("msg");
                        if (status.equals("0")) {
                            handler.sendEmptyMessage(4);
                        } else {
                            handler.sendEmptyMessage(2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(3);
                    }
                } else {
                    handler.sendEmptyMessage(3);
                }
            }
        }).start();
    }

    /**
     * order_num goes into both the bean and its title, and total_fee is the amount. The handler is
     * passed along so the result can come back to it. Case 6 is the branch that parses a result
     * string from msg.obj.
     */
    private void alipay() {
        String title = "跑腿-订单号-" + order_num;
        AlipayBean alipayBean = new AlipayBean(order_num, title, "商品支付", total_fee);
        AliPayUtil.pay(this, alipayBean, handler);
    }

    private void wechat() {
        // fee must already hold the amount times 100. showDialog sets it just before this call.
        WXPay wxPay = new WXPay(this, order_num, fee);
        wxPay.pay();
        // The screen closes right after the payment starts, so no result is handled here.
        finish();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ll_progressbar.setVisibility(View.GONE);
            // This is null for sendEmptyMessage calls. Only case 6 reads it.
            String result = (String) msg.obj;
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // orderinfor was set by the getData worker before it sent message 0.
                    order_num = orderinfor.getData().getOrder_num();
                    order_id = orderinfor.getData().getPaotui_id();
                    // The order id and order type "1" are saved, and the payment sheet opened,
                    // only when the server returned a non-empty order number.
                    if (order_num != null && !order_num.equals("")) {
                        SharedPreferencesUtils.saveString(BangBangActivity.this, "order_id", order_id);
                        SharedPreferencesUtils.saveString(BangBangActivity.this,"order_type","1");
                        showDialog();
                    }
                    break;
                case 1:
                    Toast.makeText(BangBangActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(BangBangActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(BangBangActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    // Case 4 comes only from pay(), which runs from the sheet, so dialog has been
                    // created by then.
                    dialog.dismiss();
                    Toast.makeText(BangBangActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 6:
                    // The code treats status 9000 as success: it shows "支付成功", reports the order
                    // change with the "alipay" type and closes. Status 6001 shows "支付取消" and opens
                    // the order details for order_id. Any other status shows "支付失败" and closes.
                    if (result.startsWith("resultStatus={9000}")) {
                        Toast.makeText(BangBangActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        HttpUtil.getChgOrder(order_id, "alipay", "1");
                        finish();
                    } else if (result.startsWith("resultStatus={6001}")) {
                        Toast.makeText(BangBangActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
                        // Opens the order details with order_id and order type "1", the same type
                        // that case 0 saved to preferences.
                        Intent intent = new Intent(BangBangActivity.this, OrderDetailsActivity.class);
                        intent.putExtra("order_id", order_id);
                        intent.putExtra("order_type","1");
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(BangBangActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void getPrice() {
    }

    private void initData() {
        mTitle.setText("飕飕帮帮");
        tv_use.setText("使用须知");
        // Both extras come from the launching intent. Missing coordinates default to 0.0.
        queue_place = getIntent().getStringExtra("address");
        tv_queue_place.setText(queue_place);
        latitude = getIntent().getDoubleExtra("latitude", 0.0);
        longitude = getIntent().getDoubleExtra("longitude", 0.0);
        getPriceDatails();
    }

    private void getPriceDatails() {
        // A msgcode of 0 stores the category prices and uses the "all" price, to match the default
        // cat_type, then recomputes the total. Any other code or an error leaves bangBean null and
        // price empty.
        HttpUtil.bang_helpprice(new MyResultCallback<BaseJson<BangBean>>() {
            @Override
            public void onResponse(BaseJson<BangBean> response) {
                super.onResponse(response);
                if (response.getMsgcode() == 0) {
                    bangBean = response.getData();
                    price = bangBean.getAll();
                    showTotal();
                }
            }

            @Override
            public void onError(Request request, Exception e) {
                super.onError(request, e);
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }
        });
    }

    private void initView() {
        et_jine = (EditText) findViewById(R.id.et_jine);
        tv_type = (TextView) findViewById(R.id.tv_type);

        ll_progressbar = (LinearLayout) findViewById(R.id.ll_progressBar);
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.tv_title);
        tv_use = (TextView) findViewById(R.id.tv_use);
        tv_queue_place = (TextView) findViewById(R.id.tv_queue_place);
        tv_fee = (TextView) findViewById(R.id.tv_fee);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
        tv_help_other_queue = (TextView) findViewById(R.id.tv_help_other_queue);
        et_queue_demand = (EditText) findViewById(R.id.et_queue_demand);
        et_phone_num = (EditText) findViewById(R.id.et_phone_num);
        layout_all = (LinearLayout) findViewById(R.id.layout_all);
        layout_hour = (LinearLayout) findViewById(R.id.layout_hour);
        layout_carry = (LinearLayout) findViewById(R.id.layout_carry);
        layout_care = (LinearLayout) findViewById(R.id.layout_care);
        layout_flyer = (LinearLayout) findViewById(R.id.layout_flyer);
        layout_IM = (LinearLayout) findViewById(R.id.layout_IM);
        cb_all = (CheckBox) findViewById(R.id.cb_all);
        cb_hour = (CheckBox) findViewById(R.id.cb_hour);
        cb_carry = (CheckBox) findViewById(R.id.cb_carry);
        cb_care = (CheckBox) findViewById(R.id.cb_care);
        cb_flyer = (CheckBox) findViewById(R.id.cb_flyer);
        cb_IM = (CheckBox) findViewById(R.id.cb_IM);
        // Every category tile gets the same width, a quarter of the screen, with wrap-content
        // height.
        mWidth = DisplayUtil.getScreenWidth() / 4;
        layout_all.setLayoutParams(new LinearLayout.LayoutParams(mWidth, ActionBar.LayoutParams.WRAP_CONTENT));
        layout_hour.setLayoutParams(new LinearLayout.LayoutParams(mWidth, ActionBar.LayoutParams.WRAP_CONTENT));
        layout_carry.setLayoutParams(new LinearLayout.LayoutParams(mWidth, ActionBar.LayoutParams.WRAP_CONTENT));
        layout_care.setLayoutParams(new LinearLayout.LayoutParams(mWidth, ActionBar.LayoutParams.WRAP_CONTENT));
        layout_flyer.setLayoutParams(new LinearLayout.LayoutParams(mWidth, ActionBar.LayoutParams.WRAP_CONTENT));
        layout_IM.setLayoutParams(new LinearLayout.LayoutParams(mWidth, ActionBar.LayoutParams.WRAP_CONTENT));
        mBack.setOnClickListener(this);
        tv_use.setOnClickListener(this);
        tv_queue_place.setOnClickListener(this);
        tv_fee.setOnClickListener(this);
        tv_pay.setOnClickListener(this);
        tv_help_other_queue.setOnClickListener(this);
        layout_all.setOnClickListener(this);
        layout_hour.setOnClickListener(this);
        layout_carry.setOnClickListener(this);
        layout_care.setOnClickListener(this);
        layout_flyer.setOnClickListener(this);
        layout_IM.setOnClickListener(this);

        //动态监听输入金额
        et_jine.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The total is recomputed on every edit, so tv_fee follows the typed amount.
                showTotal();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The six category tiles pass their keys to setCheck. The other ids open screens or submit
        // the order.
        switch (v.getId()) {
            case R.id.layout_all:
                setCheck("all");
                break;
            case R.id.layout_hour:
                setCheck("hour");
                break;
            case R.id.layout_carry:
                setCheck("carry");
                break;
            case R.id.layout_care:
                setCheck("care");
                break;
            case R.id.layout_flyer:
                setCheck("flyer");
                break;
            case R.id.layout_IM:
                setCheck("IM");
                break;
            case R.id.back:
                finish();
                break;
            case R.id.tv_use:
                startActivity(new Intent(BangBangActivity.this, InstructionForUseActivity.class));
                overridePendingTransition(R.anim.translatein, R.anim.translateout);
                break;
            case R.id.tv_queue_place:
                Intent intent1 = new Intent(BangBangActivity.this, MapSelectAddressActivity.class);
                intent1.putExtra("str", "排队地点");
                intent1.putExtra("latitude", latitude);
                intent1.putExtra("longitude", longitude);
                // The map picker returns under request code 100. onActivityResult applies it only
                // when the result code is 101.
                startActivityForResult(intent1, 100);
                overridePendingTransition(R.anim.translatein, R.anim.translateout);
                break;
            case R.id.tv_help_other_queue:
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // Opens the system contact picker. Its result comes back under request code 103.
                startActivityForResult(intent, 103);
                overridePendingTransition(R.anim.translatein, R.anim.translateout);
                break;
            case R.id.tv_fee:
                // total_fee is chosen with the same rule as getData. price2 is the typed extra
                // amount, or "0.00" when the field is empty.
                if (!TextUtils.isEmpty(totalPrice)) {
                    total_fee = totalPrice;
                } else {
                    total_fee = price;
                }
                String price2 = "0.00";
                if (!TextUtils.isEmpty(et_jine.getText().toString())) {
                    price2 = et_jine.getText().toString();
                }
                Intent i = new Intent(BangBangActivity.this, PriceDetails2Activity.class);
                i.putExtra("km", time_length);
                i.putExtra("total_fee", total_fee);
                i.putExtra("price", price);
                i.putExtra("price2", price2);
                i.putExtra("latitude", latitude);
                i.putExtra("longitude", longitude);
                // latitude1 and longitude1 are sent with the same coordinates as latitude and
                // longitude.
                i.putExtra("latitude1", latitude);
                i.putExtra("longitude1", longitude);
                startActivity(i);
                overridePendingTransition(R.anim.translatein, R.anim.translateout);
                break;
            case R.id.tv_pay:
                phoneNum = et_phone_num.getText().toString().trim();
                queue_demand = et_queue_demand.getText().toString().trim();
                // The checks run in order, and only the first failure is shown: empty requirement,
                // then empty phone, then a failed StringUtils format check. The order is created
                // only when all of them pass.
                if (TextUtils.isEmpty(queue_demand)) {
                    Toast.makeText(BangBangActivity.this, "请输入帮帮需求", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(phoneNum)) {
                    Toast.makeText(BangBangActivity.this, "手机号不能为空", Toast.LENGTH_LONG).show();
                } else if (!StringUtils.isPhoneNumberValid(phoneNum)) {
                    Toast.makeText(BangBangActivity.this, "输入手机号码有误", Toast.LENGTH_SHORT).show();
                } else {
                    getData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears all six boxes, then checks the one matching type and sets the label, hint, cat_type
     * and price for it. An unknown type leaves every box unchecked and price unchanged, but the
     * total is still recomputed. Taps before the prices arrive do nothing.
     */
    public void setCheck(String type) {
        if (bangBean != null) {
            cb_all.setChecked(false);
            cb_hour.setChecked(false);
            cb_carry.setChecked(false);
            cb_care.setChecked(false);
            cb_flyer.setChecked(false);
            cb_IM.setChecked(false);
            if ("all".equals(type)) {
                cb_all.setChecked(true);
                cat_type = "all";
                tv_type.setText("万能帮帮");
                et_queue_demand.setHint("日常保洁、搬运、临时保姆、小时工、紧急求助快速搞定");
                price = bangBean.getAll();
            } else if ("hour".equals(type)) {
                cb_hour.setChecked(true);
                cat_type = "hour";
                tv_type.setText("小时工");
                et_queue_demand.setHint("请填写具体的要求");
                price = bangBean.getHour();
            } else if ("carry".equals(type)) {
                cb_carry.setChecked(true);
                cat_type = "carry";
                tv_type.setText("搬运货物");
                et_queue_demand.setHint("请填写具体的要求");
                price = bangBean.getCarry();
            } else if ("care".equals(type)) {
                cb_care.setChecked(true);
                cat_type = "care";
                tv_type.setText("照顾宠物");
                et_queue_demand.setHint("请填写具体的要求");
                price = bangBean.getCare();
            } else if ("flyer".equals(type)) {
                cb_flyer.setChecked(true);
                cat_type = "flyer";
                tv_type.setText("传单派发");
                et_queue_demand.setHint("请填写具体的要求");
                price = bangBean.getFlyer();
            } else if ("IM".equals(type)) {
                cb_IM.setChecked(true);
                cat_type = "IM";
                tv_type.setText("通讯服务");
                et_queue_demand.setHint("请填写具体的要求");
                price = bangBean.getIM();
            }
            showTotal();
        }
    }

    /** 总价 = 所选服务的价格 + 输入的金额 */
    private void showTotal() {
        // For example, amount "5" and price "12.5" give 5 + 12.5f = 17.5, shown as "17.5元起".
        // Because the sum is a float, price "10" gives "15.0". The typed amount must parse as a
        // whole number. With an empty amount, totalPrice is just price.
        if (et_jine.length() > 0 && !TextUtils.isEmpty(price)) {
            totalPrice = "" + (Integer.parseInt(et_jine.getText().toString()) + Float.parseFloat(price));
            tv_fee.setText(totalPrice + "元起");
        } else {
            totalPrice = price;
            tv_fee.setText(price + "元起");
        }
    }

    private void getData() {
        // An empty extra amount is sent as "0".
        add_price = et_jine.getText().toString();
        if (TextUtils.isEmpty(add_price)) {
            add_price = "0";
        }
        if (!TextUtils.isEmpty(totalPrice)) {
            total_fee = totalPrice;
        } else {
            total_fee = price;
        }
        // Posts the order on a worker thread. Only the requirement and the address are
        // URI-encoded; the other values go into the body as they are. The order type is fixed by
        // cat_type, and status is always "help".
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://api.errand.example/PhalApi/Public/runner/?service=Order.QueueAgent";
                String params = "&mid=" + uid + "&requirement=" + Uri.encode(queue_demand) + "&queue_address=" + Uri.encode(queue_place) + "&queue_lng=" + longitude + "&queue_lat=" + latitude + "&queue_mobile=" + phoneNum + "&queue_time=" + time_length
                        + "&total_price=" + total_fee + "&add_price=" + add_price + "&cat_type=" + cat_type + "&status=help";
                String result = HttpUtils.doPost(url, params);
                if (result != null && !result.equals("")) {
                    try {
                        // Parsed with fastjson. The handler reads orderinfor when it handles
                        // message 0.
                        orderinfor = JSON.parseObject(result, OrderInfor.class);
                        String status = orderinfor.getMsgcode();
                        message = orderinfor.getMsg();
                        // msgcode "0", "1" and "2" map to handler messages 0, 1 and 2. Any other
                        // code sends no message. An empty reply or a parse exception sends 3.
                        if (status.equals("0")) {
                            handler.sendEmptyMessage(0);
                        } else if (status.equals("1")) {
                            handler.sendEmptyMessage(1);
                        } else if (status.equals("2")) {
                            handler.sendEmptyMessage(2);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The map picker returns the address and details, which are joined with no separator. It
        // also returns new coordinates under latitude1 and longitude1, which default to 0.0.
        if (requestCode == 100 && resultCode == 101) {
            String address = data.getStringExtra("address");
            String details = data.getStringExtra("details");
            queue_place = address + details;
            tv_queue_place.setText(queue_place);
            latitude = data.getDoubleExtra("latitude1", 0.0);
            longitude = data.getDoubleExtra("longitude1", 0.0);
        }
        // data is null when the user backs out of the contact picker, so nothing is read.
        if (requestCode == 103 && data != null) {
            ContentResolver contentResolver = getContentResolver();
            Uri contactData = data.getData();
            @SuppressWarnings("deprecation")
            Cursor cursor = managedQuery(contactData, null, null, null, null);
            cursor.moveToFirst();
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // The contact id is concatenated straight into the selection to select that contact's
            // phone rows.
            Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
            // Each row overwrites the field, so when a contact has several numbers, the last row's
            // number is the one left.
            while (phone.moveToNext()) {
                phoneNum = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                et_phone_num.setText(phoneNum);
            }
            phone.close();
        }

    }

}
