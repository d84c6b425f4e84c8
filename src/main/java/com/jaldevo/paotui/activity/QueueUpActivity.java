/*
 * Screen for ordering a queueing errand: it reads the queue place from the launching intent,
 * fetches starting price details, lets the user pick a duration on three wheels, asks the server
 * to price that duration, then submits the order and opens a payment sheet. Each network call runs
 * on a bare background thread that stores its parsed reply in shared fields (pricedetails,
 * orderinfor, message) and then posts a what code to the single main-thread handler, which reads
 * those fields back and updates the views. Submission depends on a quote first, because total_fee
 * is filled only by the price reply. Payment depends on a successful submission, because order_num
 * and order_id are filled only there. The contacts permission is requested at start so a phone
 * number can be taken from a picked contact.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.NonNull;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.OnItemSelectedListener;
import com.master.permissionhelper.PermissionHelper;
import com.jaldevo.paotui.HttpUtil;
import com.jaldevo.paotui.R;
import com.jaldevo.paotui.model.OrderInfor;
import com.jaldevo.paotui.model.Pricedetails;
import com.jaldevo.paotui.utils.HttpUtils;
import com.jaldevo.paotui.utils.SharedPreferencesUtils;
import com.jaldevo.paotui.utils.StringUtils;
import com.jaldevo.paotui.utils.alipay.AliPayUtil;
import com.jaldevo.paotui.utils.alipay.AlipayBean;
import com.jaldevo.paotui.utils.wxpay.WXPay;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself so initView can route taps on six views (back, instructions,
 * place, fee, pay, contact pick) into the single onClick switch.
 */
public class QueueUpActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView mBack;
    private TextView mTitle, tv_use, tv_queue_place, tv_fee, tv_pay, tv_help_other_queue;
    /**
     * time_length holds the chosen duration in whole minutes as a decimal string and stays null
     * until the duration dialog is confirmed.
     */
    private String queue_place, phoneNum, queue_demand, time_length, uid, balance;
    private double latitude, longitude;
    private EditText et_queue_demand, et_phone_num;
    private String totalPrice = "";
    /**
     * Price string from the last successful duration quote; it stays empty until then, which
     * onClick uses to block submission, and it is later parsed as a BigDecimal for the WeChat
     * amount.
     */
    private String total_fee = "";
    private OrderInfor orderinfor;
    /**
     * Amount in cents handed to WXPay, computed from total_fee just before the WeChat route runs.
     */
    private int fee = 0;
    /**
     * message carries the server's msg text from whichever background request wrote it last to the
     * handler's toast branches.
     */
    private String order_num, order_id, message;
    private PermissionHelper permissionHelper;
    private Pricedetails pricedetails;
    private LinearLayout ll_progressbar;
    private TextView tv_time_length;
    /**
     * start_time and the two unit prices come from the price-detail reply (what 7); timePrice and
     * moreTime come from a duration quote (what 5) and are forwarded to the price details screen.
     */
    private String start_time, start_time_price, add_time_price, timePrice, moreTime;
    /**
     * Shared by the duration picker and the payment sheet; each builder reassigns it, so a later
     * dismiss acts on whichever dialog was created most recently.
     */
    Dialog dialog;
    /**
     * Main-thread sink for every background result. What codes: 0 order created, 1 and 2 toast the
     * server message, 3 network or parse failure, 4 balance payment done, 5 duration quoted, 6
     * payment result string in obj, 7 starting price details.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The spinner is hidden for every code, including replies from requests that never
            // showed it; only getPrice shows it.
            ll_progressbar.setVisibility(View.GONE);
            // result is read only in case 6; the sendEmptyMessage calls in this class leave obj
            // null.
            String result = (String) msg.obj;
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    order_num = orderinfor.getData().getOrder_num();
                    order_id = orderinfor.getData().getPaotui_id();
                    // An empty or null order number means there is nothing to pay for, so nothing
                    // is saved and no payment sheet appears; otherwise the id is persisted under
                    // order_id with order_type 1.
                    if (order_num != null && !order_num.equals("")) {
                        SharedPreferencesUtils.saveString(QueueUpActivity.this, "order_id", order_id);
                        SharedPreferencesUtils.saveString(QueueUpActivity.this, "order_type", "1");
                        showDialog();
                    }
                    break;
                case 1:
                    Toast.makeText(QueueUpActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(QueueUpActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(QueueUpActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    // Balance payment succeeded: the payment sheet reference is dismissed, the
                    // server msg is toasted and the screen closes.
                    dialog.dismiss();
                    Toast.makeText(QueueUpActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 5:
                    total_fee = pricedetails.getData().getTotalPrice();
                    moreTime = pricedetails.getData().getMoreTime();
                    timePrice = pricedetails.getData().getMoreTimePrice();
                    // Example: a quote of 25.5 is shown as ¥25.5元.
                    tv_fee.setText("¥" + total_fee + "元");
                    break;
                case 6:
                    //支付宝
                    if (result.startsWith("resultStatus={9000}")) {
                        Toast.makeText(QueueUpActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        HttpUtil.getChgOrder(order_id, "alipay", "1");
                        finish();
                    } else if (result.startsWith("resultStatus={6001}")) {
                        Toast.makeText(QueueUpActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(QueueUpActivity.this, OrderDetailsActivity.class);
                        intent.putExtra("order_id", order_id);
                        intent.putExtra("order_type", "1");
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(QueueUpActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;
                case 7:
                    start_time = pricedetails.getData().getStart_time();
                    start_time_price = pricedetails.getData().getStart_time_price();
                    add_time_price = pricedetails.getData().getAdd_time_price();
                    // Before any duration is chosen the fee label shows the starting price, so a
                    // start_time_price of 10 reads 10元起.
                    tv_fee.setText(start_time_price + "元起");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue_up);

        // balance is only displayed in the payment sheet; uid identifies the member in the order
        // and balance-payment requests.
        balance = SharedPreferencesUtils.getString(QueueUpActivity.this, "balance", "");
        uid = SharedPreferencesUtils.getString(QueueUpActivity.this, "uid", "");
        // initView must run first because initData and initEvent write to, and attach listeners
        // on, the views it looks up.
        initView();
        initData();
        initEvent();
        // Request code 200 matches nothing in onActivityResult; the answer arrives through
        // onRequestPermissionsResult, which forwards it to this helper.
        permissionHelper = new PermissionHelper(this, new String[]{Manifest.permission.READ_CONTACTS}, 200);
        permissionHelper.request(new PermissionHelper.PermissionCallback() {

            @Override
            public void onPermissionGranted() {

            }

            // Nothing extra is needed on grant; a denial shows a dialog that either closes the
            // screen or opens app settings.
            @Override
            public void onPermissionDenied() {
                showMissingPermissionDialog();

            }

            // A system-level denial leaves the screen open without any prompt; the phone number
            // can still be typed.
            @Override
            public void onPermissionDeniedBySystem() {
            }
        });
    }

    /**
     * 显示提示信息
     */
    private void showMissingPermissionDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(QueueUpActivity.this);
        builder.setTitle("提示");
        builder.setMessage("读取通讯录权限未开,请去设置");
        // 拒绝, 关闭当前页面
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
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
        // Not cancelable, so the user must choose: Cancel finishes the activity, Settings leaves
        // it open behind the settings page.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI points the settings page at this app's own detail screen.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the system's answer to the helper so it can invoke the callbacks registered in
        // onCreate.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void initEvent() {
        tv_time_length.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timePicker();
            }
        });
    }

    /**
     * Selected wheel labels; an empty string stands for the zero item, and all three are reset
     * each time the picker opens.
     */
    String value1 = "", value2 = "", value3 = "";

    /**
     * Builds a bottom sheet with three wheels (0 to 7 days, 0 to 23 hours, 0 or 30 minutes),
     * converts the confirmed choice to minutes in time_length and requests a quote for it.
     */
    private void timePicker() {

        //实例化dialog操作的类
        dialog = new Dialog(QueueUpActivity.this, R.style.ActionSheetDialogStyle);
        //获取dialog的布局类
        View view = LayoutInflater.from(QueueUpActivity.this).inflate(R.layout.time_dialog, null);
        //获取dialog中的控件
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
        final TextView sure = (TextView) view.findViewById(R.id.tv_confirm);
        cancel.setText("取消");
        sure.setText("确定");
        //将布局设置给dialog
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        //设置dialog显示的位置
        dialogWindow.setGravity(Gravity.BOTTOM);
        //获取对应屏幕的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //获取屏幕的宽度
        DisplayMetrics d = getResources().getDisplayMetrics();
        // Multiplying by 1 keeps the sheet at the full screen width.
        lp.width = d.widthPixels * 1;
        //将属性设置给窗体
        dialogWindow.setAttributes(lp);
        //显示dialog
        dialog.show();

        // Reset to match the wheels, which start at index 0, so a wheel left untouched does not
        // contribute a value from an earlier opening.
        value1 = "";
        value2 = "";
        value3 = "";
        final ArrayList<String> arrayList1 = new ArrayList<>();
        // Each item is a number followed by a unit character; the confirm handler cuts at that
        // character with indexOf to recover the number.
        for (int i = 0; i < 8; i++) {
            arrayList1.add(i + "天");
        }
        final WheelView wva1 = (WheelView) view.findViewById(R.id.main_wv1);
        wva1.setAdapter(new ArrayWheelAdapter(arrayList1));
        wva1.setCyclic(false);

        final ArrayList<String> arrayList2 = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            arrayList2.add(i + "小时");
        }
        final WheelView wva2 = (WheelView) view.findViewById(R.id.main_wv2);
        wva2.setAdapter(new ArrayWheelAdapter(arrayList2));
        wva2.setCyclic(false);

        final ArrayList<String> arrayList3 = new ArrayList<>();
        arrayList3.add("0分");
        arrayList3.add("30分");
        final WheelView wva3 = (WheelView) view.findViewById(R.id.main_wv3);
        wva3.setAdapter(new ArrayWheelAdapter(arrayList3));
        wva3.setCyclic(false);

        wva1.setCurrentItem(0);//设置当前显示的选项item
        wva2.setCurrentItem(0);
        wva3.setCurrentItem(0);

        wva1.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Index 0 stores an empty string rather than the 0 label, so the confirm handler
                // skips it and the displayed text omits zero parts; the other two wheels follow
                // the same rule.
                if (index == 0) {
                    value1 = "";
                } else {
                    value1 = arrayList1.get(index);
                }
            }
        });

        wva2.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (index == 0) {
                    value2 = "";
                } else {
                    value2 = arrayList2.get(index);
                }
            }
        });
        wva3.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                if (index == 0) {
                    value3 = "";
                } else {
                    value3 = arrayList3.get(index);
                }
            }
        });


        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 选择的时长换算为分钟
                int day = 0, hour = 0, minute = 0;
                if (!value1.equals("")) {
                    // Example: 1天, 2小时 and 30分 give 1440 + 120 + 30 = 1590, so time_length becomes
                    // 1590 and the label shows 1天2小时30分.
                    day = Integer.parseInt(value1.substring(0, value1.indexOf("天"))) * 24 * 60;
                }
                if (!value2.equals("")) {
                    hour = Integer.parseInt(value2.substring(0, value2.indexOf("小"))) * 60;
                }
                if (!value3.equals("")) {
                    minute = Integer.parseInt(value3.substring(0, value3.indexOf("分")));
                }
                // With all three wheels at zero, time is 0 and the label becomes empty, yet a
                // quote for 0 minutes is still requested.
                int time = day + hour + minute;
                time_length = String.valueOf(time);
                tv_time_length.setText(value1 + value2 + value3);
                // The quote reply fills total_fee through what 5; the dialog is dismissed while
                // that request is still running.
                getPrice();
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * Payment sheet shown after an order is created; three checkboxes act as a radio group and the
     * pay button dispatches to the route that is checked.
     */
    private void showDialog() {

        //实例化dialog操作的类
        dialog = new Dialog(QueueUpActivity.this, R.style.ActionSheetDialogStyle);
        //获取dialog的布局类
        View view = LayoutInflater.from(QueueUpActivity.this).inflate(R.layout.dialog_pay_money, null);
        //获取dialog中的控件
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView tv_fee = (TextView) view.findViewById(R.id.tv_fee);
        TextView tv_account_balance = (TextView) view.findViewById(R.id.tv_account_balance);
        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
        final CheckBox ck_alipay = (CheckBox) view.findViewById(R.id.ck_alipay);
        final CheckBox ck_weixin = (CheckBox) view.findViewById(R.id.ck_weixin);
        final CheckBox ck_account = (CheckBox) view.findViewById(R.id.ck_account);
        final TextView tv_pay = (TextView) view.findViewById(R.id.tv_immediate_pay);
        tv_account_balance.setText("账户余额：" + balance);
        title.setText("付款详情");
        tv_fee.setText(total_fee + "元");
        // Alipay is preselected; each listener unchecks the other two when its own box becomes
        // checked, so at most one stays checked, and if the user unchecks the checked one the pay
        // button does nothing.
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
        //将布局设置给dialog
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        //设置dialog显示的位置
        dialogWindow.setGravity(Gravity.BOTTOM);
        //获取对应屏幕的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //获取屏幕的宽度
        DisplayMetrics d = getResources().getDisplayMetrics();
        lp.width = d.widthPixels * 1;
        //将属性设置给窗体
        dialogWindow.setAttributes(lp);
        //显示dialog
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
                if (ck_alipay.isChecked()) {
                    alipay();
                    dialog.dismiss();
                } else if (ck_weixin.isChecked()) {
                    // Converts yuan to cents: 25.5 becomes 2550; intValue drops any fraction of a
                    // cent, so 0.015 becomes 1.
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
     * Pays from the account balance with a GET carrying member, order ids and total_fee; msgcode 0
     * maps to what 4, which closes the screen, any other code to what 2, and an empty reply or
     * JSON error to what 3.
     */
    private void pay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://api.example/PhalApi/Public/runner/?service=Order.BalancePayment&mid=" + uid + "&orderId=" + order_id + "&orderNum=" + order_num + "&totalPrice=" + total_fee + "&payType=money";
                String result = HttpUtils.doGet(url);
                if (result != null && !result.equals("")) {

                    try {
                        JSONObject obj = new JSONObject(result);
                        String status = obj.getString("msgcode");
                        // getString throws JSONException when msgcode or msg is absent, which
                        // lands in the network-error branch.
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

    private void alipay() {
        // The order number serves as both the trade number and part of the subject; handler is
        // passed in so the helper can post its result, and case 6 handles Alipay result strings.
        AlipayBean alipayBean = new AlipayBean(order_num, "跑腿-订单号-" + order_num, "商品支付", total_fee);
        AliPayUtil.pay(this, alipayBean, handler);
    }

    private void wechat() {
        WXPay wxPay = new WXPay(this, order_num, fee);
        wxPay.pay();
        // The activity finishes right after starting WeChat payment, without waiting for a result
        // here.
        finish();
    }


    /**
     * Asks the server to price time_length minutes. On msgcode 0, what 5 copies the total, extra
     * time and its price into fields; any other code toasts the server msg, an empty reply sends
     * what 2 and a parse failure what 3.
     */
    private void getPrice() {
        // Shown before the thread starts and hidden by whichever handler message follows.
        ll_progressbar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://api.example/PhalApi/Public/runner/?service=Order.QueuePrice";
                String params = "&queue_time=" + time_length;
                String result = HttpUtils.doPost(url, params);
                if (result != null && !result.equals("")) {
                    try {
                        // Both price requests write this same field, and the handler reads it when
                        // the message is handled, not when it was posted.
                        pricedetails = JSON.parseObject(result,
                                Pricedetails.class);
                        String status = pricedetails.getMsgcode();
                        message = pricedetails.getMsg();
                        if (status.equals("0")) {
                            handler.sendEmptyMessage(5);
                        } else {
                            handler.sendEmptyMessage(1);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(3);
                    }
                } else {
                    handler.sendEmptyMessage(2);
                }

            }
        }).start();

    }

    /**
     * address, latitude and longitude come from the launching intent; missing coordinates default
     * to 0.
     */
    private void initData() {
        mTitle.setText("飕飕排队");
        tv_use.setText("使用须知");
        queue_place = getIntent().getStringExtra("address");
        tv_queue_place.setText(queue_place);
        latitude = getIntent().getDoubleExtra("latitude", 0);
        longitude = getIntent().getDoubleExtra("longitude", 0);
        // Fetches starting price details so the fee label shows a price before any duration is
        // picked.
        getPriceDatails();
    }

    /**
     * Unlike the other requests, failures here send no message: a non-zero code, empty reply or
     * parse error leaves the fee label unchanged.
     */
    private void getPriceDatails() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://api.example/PhalApi/Public/runner/?service=Order.PriceDetail";
                String result = HttpUtils.doGet(url);
                if (result != null && !result.equals("")) {
                    try {
                        pricedetails = JSON.parseObject(result,
                                Pricedetails.class);
                        String status = pricedetails.getMsgcode();
                        message = pricedetails.getMsg();
                        if (status.equals("0")) {
                            handler.sendEmptyMessage(7);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }

            }
        }).start();

    }

    /**
     * Looks up the views and routes six of them to onClick; tv_time_length gets its own listener
     * in initEvent.
     */
    private void initView() {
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
        tv_time_length = (TextView) findViewById(R.id.tv_time_length);
        mBack.setOnClickListener(this);
        tv_use.setOnClickListener(this);
        tv_queue_place.setOnClickListener(this);
        tv_fee.setOnClickListener(this);
        tv_pay.setOnClickListener(this);
        tv_help_other_queue.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_use:
                Intent intent = new Intent(QueueUpActivity.this, InstructionForUseActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.translatein, R.anim.translateout);
                break;
            case R.id.tv_queue_place:
                Intent intent1 = new Intent(QueueUpActivity.this, MapSelectAddressActivity.class);
                intent1.putExtra("str", "排队地点");
                intent1.putExtra("latitude", latitude);
                intent1.putExtra("longitude", longitude);
                // Request code 100 pairs with result code 101 in onActivityResult, which replaces
                // the place text and coordinates.
                startActivityForResult(intent1, 100);
                overridePendingTransition(R.anim.translatein, R.anim.translateout);
                break;
            case R.id.tv_fee:
                // Price details open only after a quote; the duration rides in the km extra with
                // tag 2, and the queue coordinates are passed as both coordinate pairs.
                if (total_fee != null && !total_fee.equals("")) {
                    Intent i = new Intent(QueueUpActivity.this, PriceDetailsActivity.class);
                    i.putExtra("km", time_length);
                    i.putExtra("total_fee", total_fee);
                    i.putExtra("milePrice", timePrice);
                    i.putExtra("moreTime", moreTime);
                    i.putExtra("str", "时长");
                    i.putExtra("str1", "费用");
                    i.putExtra("tag", "2");
                    i.putExtra("latitude", latitude);
                    i.putExtra("longitude", longitude);
                    i.putExtra("latitude1", latitude);
                    i.putExtra("longitude1", longitude);
                    startActivity(i);
                    overridePendingTransition(R.anim.translatein, R.anim.translateout);
                }

                break;
            case R.id.tv_pay:
                // Checks run in order, so only the first problem is reported; the duration check
                // relies on total_fee being set only by a successful quote.
                phoneNum = et_phone_num.getText().toString().trim();
                queue_demand = et_queue_demand.getText().toString().trim();
                if (TextUtils.isEmpty(queue_demand)) {
                    Toast.makeText(QueueUpActivity.this, "输入排队需求", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(phoneNum)) {
                    Toast.makeText(QueueUpActivity.this, "手机号不能为空", Toast.LENGTH_LONG).show();
                } else if (!StringUtils.isPhoneNumberValid(phoneNum)) {
                    Toast.makeText(QueueUpActivity.this, "输入手机号码有误", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(total_fee)) {
                    Toast.makeText(QueueUpActivity.this, "请选择排队时长", Toast.LENGTH_SHORT).show();
                } else {
                    getData();
                }
                break;
            case R.id.tv_help_other_queue:
                Intent intent3 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // Request code 103 returns the picked contact URI to onActivityResult, which fills
                // the phone field.
                startActivityForResult(intent3, 103);
                overridePendingTransition(R.anim.translatein, R.anim.translateout);
                break;


        }

    }

    /**
     * Submits the order by POST; msgcode 0, 1 and 2 map to handler codes 0, 1 and 2, while any
     * other code sends nothing and the screen stays as it is.
     */
    private void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://api.example/PhalApi/Public/runner/?service=Order.QueueAgent";
                // Only the demand and place text are URI-encoded; total_price sends the quoted
                // total_fee string unchanged.
                String params = "&mid=" + uid + "&requirement=" + Uri.encode(queue_demand) + "&queue_address=" + Uri.encode(queue_place) + "&" +
                        "queue_lng=" + longitude + "&queue_lat=" + latitude + "&queue_mobile=" + phoneNum + "&queue_time=" +
                        time_length + "&total_price=" + total_fee + "&status=queue";
                String result = HttpUtils.doPost(url, params);
                if (result != null && !result.equals("")) {
                    try {
                        orderinfor = JSON.parseObject(result,
                                OrderInfor.class);
                        String status = orderinfor.getMsgcode();
                        message = orderinfor.getMsg();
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
        if (requestCode == 100) {
            // Other result codes from the map screen leave the previous place and coordinates as
            // they were.
            if (resultCode == 101) {
                String address = data.getStringExtra("address");
                String details = data.getStringExtra("details");
                // The stored place joins the address and detail text with no separator.
                queue_place = address + details;
                tv_queue_place.setText(queue_place);
                latitude = data.getDoubleExtra("latitude1", 0);
                longitude = data.getDoubleExtra("longitude1", 0);
            }
        }
        if (requestCode == 103) {
            // A null intent means the pick returned no data, so the phone field is left as it was.
            if (data != null) {
                ContentResolver contentResolver = getContentResolver();
                Uri contactData = data.getData();
                //下面遍历cursor得到contactId
                Cursor cursor = managedQuery(contactData, null, null, null, null);
                cursor.moveToFirst();
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));//取得contactId
                //得到Cursor,contactId是可以作为uri的参数的
                String contactId1 = "contact_id = " + contactId;
                Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, contactId1, null, null);
                //这就获得内容contact中的内容了，通过 contactID进行查询，即可得到对应当前contactID用户的内容
                // Cursor phone 中有记录，在这里就一般是这条记录了
                while (phone.moveToNext()) {
                    //得到号码
                    phoneNum = phone.getString(phone.
                            getColumnIndex
                                    (ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Each number overwrites the field, so a contact with several numbers leaves
                    // the last one shown and stored in phoneNum.
                    et_phone_num.setText(phoneNum);
                }
                phone.close();
            }
        }
    }


}
