/*
 * Runs a "take it for me" errand order screen. The delivery address and its coordinates come from
 * the launching intent, and the pickup address comes from a map picker. Picking a pickup address
 * starts a route search, and the resulting distance is sent to the server for a price. Pay
 * validates the form, submits the order, and then opens a bottom sheet offering Alipay, WeChat or
 * balance payment. Each network call runs on its own thread, writes shared fields such as
 * pricedetails, orderinfor and message, and posts a what code to handler, which updates the UI on
 * the main thread.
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

/*
 *帮我取
 */
public class HelpTakeActivity extends BaseCommonActivity implements View.OnClickListener {
    /**
     * Loading overlay. getTotalFee shows it, and the first statement of every handler message
     * hides it, whichever request the message came from.
     */
    private LinearLayout ll_progressbar;
    private ImageView mBack;
    private TextView mTitle;
    private TextView tv_use;
    private LinearLayout ll_price_details;
    private TextView tv_take_goods_address;
    private TextView tv_receipt_address;
    private TextView tv_help_other_take_goods;
    private TextView tv_buy_time;
    private TextView tv_fee;
    private TextView pay;
    private EditText et_phone_num;
    private EditText et_phone_num1;
    private EditText et_input_liuyan;
    Dialog dialog;
    /**
     * Distance string sent to the price calculation, the order and PriceDetailsActivity. Case 5
     * seeds it with the starting kilometres, and each route calculation replaces it.
     */
    private String kilometers = "";
    private double mileage = 0.000;
    private double mileage_price = 0.000;
    private String Start_km = "";
    private String Addkm_price = "";
    private Pricedetails pricedetails;
    /**
     * milePrice and totalPrice are filled by handler case 4 from the price calculation response,
     * then sent with the order and to the price details screen.
     */
    private String milePrice;
    private String totalPrice;
    private RouteTask routeTask;
    private String phoneNum;
    private String phoneNum1;
    /**
     * Parsed order submission response, written on the worker thread in getData and read by
     * handler case 0.
     */
    private OrderInfor orderinfor;
    private String order_num;
    private String order_id;
    private String liuyan;
    /**
     * msg text of the latest server response; it is written before the what code is posted so that
     * the toast cases can show it.
     */
    private String message;
    double distance;
    private String uid;
    private String buyAddress;
    private String receiveAddress;
    /**
     * Account balance read from preferences in initView and shown as-is in the payment dialog.
     */
    private String balance;
    private String goodsCost;
    private String freight;
    /**
     * Settlement amount from the order response. It is displayed in the dialog, passed to Alipay,
     * converted to fen for WeChat and sent to the balance payment.
     */
    private String total_fee;
    /**
     * Becomes true only when the pickup address result carries ischeck=true. It gates both the
     * price details screen and the pay button.
     */
    private boolean isCheck = false;
    /**
     * Amount in fen for WeChat, computed from total_fee just before wechat() runs; for example
     * "12.34" becomes 1234.
     */
    private int fee = 0;
    /**
     * Fields ending in 1 hold the pickup point and the unsuffixed pair holds the delivery point.
     * initData sets both pairs from the same intent extras.
     */
    private double longitude1;
    private double latitude1;
    private double longitude;
    private double latitude;
    private PermissionHelper permissionHelper;

    /**
     * What codes: 0 order created, 1 and 2 server message toasts, 3 network or parse failure, 4
     * computed price, 5 base price, 6 Alipay result string in obj, 7 balance payment succeeded.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ll_progressbar.setVisibility(View.GONE);
            // sendEmptyMessage leaves obj null, so result is non-null only for messages that carry
            // an object; only case 6 reads it.
            String result = (String) msg.obj;
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    total_fee = orderinfor.getData().getJiesuan_amount();
                    order_num = orderinfor.getData().getOrder_num();
                    order_id = orderinfor.getData().getPaotui_id();
                    // The order is recorded and the payment sheet opened only when the response
                    // has a non-empty order number; otherwise nothing visible happens.
                    if (order_num != null && !order_num.equals("")) {
                        // Persists the new order id and a type of "1" in preferences so they
                        // outlast this screen.
                        SharedPreferencesUtils.saveString(HelpTakeActivity.this, "order_id", order_id);
                        SharedPreferencesUtils.saveString(HelpTakeActivity.this, "order_type", "1");
                        showDialog();
                    }
                    break;
                case 1:
                    Toast.makeText(HelpTakeActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(HelpTakeActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(HelpTakeActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    milePrice = pricedetails.getData().getMilePrice();
                    // Parsing and re-stringing normalises the server value; for example "12"
                    // becomes "12.0" and "12.50" becomes "12.5".
                    totalPrice = String.valueOf(Double.parseDouble(pricedetails.getData().getTotalPrice()));
                    tv_fee.setText(totalPrice + "元");
                    break;
                case 5:
                    Start_km = pricedetails.getData().getStart_km();
                    // Seeds kilometers with the starting distance until a route result replaces
                    // it, while the fee label shows the start price with the "from" suffix.
                    kilometers = Start_km;
                    Addkm_price = pricedetails.getData().getAddkm_price();
                    tv_fee.setText(pricedetails.getData().getStart_price() + "元起");
                    break;

                case 6:
                    // The Alipay result string is matched by prefix. 9000 reports success to the
                    // server and closes. 6001 opens order details for the still-unpaid order so it
                    // can be paid later. Anything else closes with a failure toast.
                    if (result.startsWith("resultStatus={9000}")) {
                        Toast.makeText(HelpTakeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        HttpUtil.getChgOrder(order_id, "alipay", "1");
                        finish();
                    } else {
                        if (result.startsWith("resultStatus={6001}")) {
                            Toast.makeText(HelpTakeActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(HelpTakeActivity.this, OrderDetailsActivity.class);
                            intent.putExtra("order_id", order_id);
                            intent.putExtra("order_type", "1");
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(HelpTakeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                    break;
                case 7:
                    // dialog was created in showDialog, which always runs before the balance
                    // payment that leads here.
                    dialog.dismiss();
                    Toast.makeText(HelpTakeActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
        }
    };

    @Override
    public void initView() {
        // uid and balance default to empty strings when nothing is stored.
        uid = SharedPreferencesUtils.getString(HelpTakeActivity.this, "uid", "");
        balance = SharedPreferencesUtils.getString(HelpTakeActivity.this, "balance", "");
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.tv_title);
        tv_use = (TextView) findViewById(R.id.tv_use);
        ll_price_details = (LinearLayout) findViewById(R.id.ll_price_details);
        tv_take_goods_address = (TextView) findViewById(R.id.tv_take_goods_address);
        tv_receipt_address = (TextView) findViewById(R.id.tv_receipt_address);
        tv_help_other_take_goods = (TextView) findViewById(R.id.tv_help_other_take_goods);
        tv_buy_time = (TextView) findViewById(R.id.tv_buy_time);
        tv_fee = (TextView) findViewById(R.id.tv_fee);
        pay = (TextView) findViewById(R.id.pay);
        et_phone_num = (EditText) findViewById(R.id.et_phone_num);
        et_phone_num1 = (EditText) findViewById(R.id.et_phone_num1);
        et_input_liuyan = (EditText) findViewById(R.id.et_input_liuyan);
        ll_progressbar=(LinearLayout)findViewById(R.id.ll_progressBar);
        mBack.setOnClickListener(this);
        tv_use.setOnClickListener(this);
        tv_take_goods_address.setOnClickListener(this);
        tv_receipt_address.setOnClickListener(this);
        tv_help_other_take_goods.setOnClickListener(this);
        findViewById(R.id.tv_help_other_deliver_goods).setOnClickListener(this);
        tv_buy_time.setOnClickListener(this);
        pay.setOnClickListener(this);
        ll_price_details.setOnClickListener(this);
        // The route planner is created here, and onActivityResult attaches its listener each time
        // a new route is searched.
        routeTask = new RouteTask(this);


        // Request code 200 ties the system permission result back to this helper through
        // onRequestPermissionsResult.
        permissionHelper = new PermissionHelper(this, new String[]{Manifest.permission.READ_CONTACTS}, 200);
        permissionHelper.request(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
            }

            @Override
            public void onPermissionDenied() {
                // Denial leads to a dialog that either closes the screen or opens the app settings
                // page.
                showMissingPermissionDialog();
            }

            @Override
            public void onPermissionDeniedBySystem() {
            }
        });
    }

    /**
     * 显示缺失权限提示
     */
    private void showMissingPermissionDialog() {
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

        // Not cancelable, so the user must choose either close or settings.
        builder.setCancelable(false);

        builder.show();
    }

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI makes the settings screen open this app's own details page.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding is required; without it the helper never learns the outcome and none of the
        // callbacks run.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public void initData() {
        mTitle.setText("帮我取");
        tv_use.setText("使用须知");
        //收件地址
        receiveAddress = getIntent().getStringExtra("address");
        tv_receipt_address.setText(receiveAddress);
        latitude = getIntent().getDoubleExtra("latitude", 0);
        longitude = getIntent().getDoubleExtra("longitude", 0);

        // The pickup coordinates start equal to the delivery ones, so the pickup map picker opens
        // at the same spot.
        latitude1 = getIntent().getDoubleExtra("latitude", 0);
        longitude1 = getIntent().getDoubleExtra("longitude", 0);

        // Fetches the base price; its success arrives as handler case 5.
        getPriceDetails();

    }

    @Override
    public void initEvent() {

    }

    @Override
    public int getResourceId() {
        return R.layout.activity_help_take;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_price_details://计价
                // Price details are available only after a pickup address has been confirmed.
                if (isCheck==true) {
                    Intent i = new Intent(this, PriceDetailsActivity.class);
                    // The distance, price and both coordinate pairs are passed so the details
                    // screen can show the same route and price used for the order.
                    i.putExtra("km", kilometers);
                    i.putExtra("total_fee", totalPrice);
                    i.putExtra("milePrice", milePrice);
                    i.putExtra("str", "预计里程");
                    i.putExtra("str1", "里程费");
                    i.putExtra("tag","1");
                    i.putExtra("latitude",latitude);
                    i.putExtra("longitude",longitude);
                    i.putExtra("latitude1",latitude1);
                    i.putExtra("longitude1",longitude1);
                    startActivity(i);
                    overridePendingTransition(R.anim.translatein, R.anim.translateout);
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.pay://支付
                phoneNum = et_phone_num.getText().toString().trim();
                phoneNum1 = et_phone_num1.getText().toString().trim();
                liuyan = et_input_liuyan.getText().toString().trim();
                // Checks run in order: pickup address chosen, pickup phone present, pickup phone
                // valid, receiver phone present, receiver phone valid. The first failure shows a
                // toast and stops the check; only a fully valid form submits the order.
                if (isCheck==false){
                    Toast.makeText(this,"选择取货地址",Toast.LENGTH_LONG).show();
                }else {
                    if (TextUtils.isEmpty(phoneNum)) {
                        Toast.makeText(HelpTakeActivity.this, "取货手机号不能为空", Toast.LENGTH_LONG).show();
                    } else {
                        if (!StringUtils.isPhoneNumberValid(phoneNum)) {
                            Toast.makeText(HelpTakeActivity.this, "输入手机号码有误", Toast.LENGTH_SHORT).show();
                        } else {
                            if (TextUtils.isEmpty(phoneNum1)) {
                                Toast.makeText(HelpTakeActivity.this, "收货手机号不能为空", Toast.LENGTH_LONG).show();
                            } else {
                                if (!StringUtils.isPhoneNumberValid(phoneNum1)) {
                                    Toast.makeText(HelpTakeActivity.this, "输入手机号码有误", Toast.LENGTH_SHORT).show();
                                } else {
                                    getData();
                                }
                            }
                        }
                    }
                }

                break;
            case R.id.tv_receipt_address://收件地址
                Intent intent1 = new Intent(this, MapSelectAddressActivity.class);
                intent1.putExtra("str", "收货地址");
                intent1.putExtra("latitude", latitude);
                intent1.putExtra("longitude", longitude);
                // Request code 100 is handled in onActivityResult as the delivery address and
                // needs result code 101.
                startActivityForResult(intent1, 100);
                overridePendingTransition(R.anim.translatein, R.anim.translateout);
                break;
            case R.id.tv_help_other_deliver_goods://从通讯录中选择取货人
                Intent intent2 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // Request code 103 fills the pickup phone field from the chosen contact.
                startActivityForResult(intent2, 103);
                overridePendingTransition(R.anim.translatein, R.anim.translateout);
                break;
            case R.id.tv_take_goods_address://取货地址
                Intent intent = new Intent(this, MapSelectAddressActivity.class);
                intent.putExtra("str", "取货地址");
                intent.putExtra("latitude", latitude1);
                intent.putExtra("longitude", longitude1);
                // Request code 102 is the pickup address branch, which also triggers the route
                // search and price recalculation.
                startActivityForResult(intent,102);
                overridePendingTransition(R.anim.translatein, R.anim.translateout);
                break;
            case R.id.tv_help_other_take_goods://从通讯录中选择收货人
                Intent intent3 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // Request code 104 fills the receiver phone field.
                startActivityForResult(intent3, 104);
                overridePendingTransition(R.anim.translatein, R.anim.translateout);

                break;
            case R.id.tv_use://使用须知
                startActivity(new Intent(HelpTakeActivity.this, InstructionForUseActivity.class));
                break;
        }

    }

    /**
     * 获取支付金额
     */
    private void getTotalFee() {
        // Shown here and hidden by whichever handler message arrives next.
        ll_progressbar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://api.example/PhalApi/Public/runner/?service=Order.CalculatePrice";
                // Only the distance drives this calculation; goods price and count are sent empty.
                String params = "&kilometers=" + kilometers + "&goodsPrice=&goodsNum=";
                String result = HttpUtils.doPost(url, params);
                // A null or empty body is treated as a network failure (what 3).
                if (result != null && !result.equals("")) {
                    try {
                        pricedetails = JSON.parseObject(result, Pricedetails.class);
                        String status = pricedetails.getMsgcode();
                        message = pricedetails.getMsg();
                        // msgcode 0 posts the price (what 4) and 1 posts the server message (what
                        // 1); any other code posts nothing.
                        if (status.equals("0")) {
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


    /**
     * 提交订单
     */
    private void getData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://api.example/PhalApi/Public/runner/?service=Order.AddClaimOrder";
                // The addresses and the note are URI-encoded because they may hold spaces or
                // non-ASCII text. Phones, coordinates and prices are appended raw, and milePrice
                // is sent as freight.
                String params = "&mid=" + uid + "&claim_address=" + Uri.encode(buyAddress) + "&claim_mobile=" + phoneNum +
                        "&claim_lng="+longitude1+"&claim_lat="+latitude1+"&receive_address=" + Uri.encode(receiveAddress) + "&receive_mobile=" + phoneNum1 +
                        "&receive_lng="+longitude+"&receive_lat="+latitude+ "&claim_time=12222222222" +
                        "&intro=" + Uri.encode(liuyan) + "&freight=" +milePrice+"&totalPrice="+totalPrice+"&mile_count="+kilometers;
                String result = HttpUtils.doPost(url, params);
                if (result != null && !result.equals("")) {
                    try {
                        orderinfor = JSON.parseObject(result, OrderInfor.class);
                        String status = orderinfor.getMsgcode();
                        message = orderinfor.getMsg();
                        // msgcode 0, 1 and 2 map to what codes 0, 1 and 2; any other code posts
                        // nothing.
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

    /**
     * 计价
     */
    private void getPriceDetails() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://api.example/PhalApi/Public/runner/?service=Order.PriceDetail";
                // Plain GET with no parameters. An empty response, a parse failure or a non-zero
                // code posts nothing, so the fee label keeps its layout text.
                String result = HttpUtils.doGet(url);
                if (result != null && !result.equals("")) {
                    try {
                        pricedetails = JSON.parseObject(result, Pricedetails.class);
                        String status = pricedetails.getMsgcode();
                        message = pricedetails.getMsg();
                        if (status.equals("0")) {
                            handler.sendEmptyMessage(5);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 显示支付方式
     */
    private void showDialog() {
        //自定义一个dialog
        dialog = new Dialog(HelpTakeActivity.this, R.style.ActionSheetDialogStyle);
        //填充对话框的布局
        View view = LayoutInflater.from(HelpTakeActivity.this).inflate(R.layout.dialog_pay_money, null);
        //初始化控件
        final TextView title = (TextView) view.findViewById(R.id.title);
        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
        final TextView tv_fee = (TextView) view.findViewById(R.id.tv_fee);
        // The three checkboxes act as a single-choice group: checking one clears the other two.
        // Unchecking the selected box leaves none checked, and immediate pay then does nothing.
        final CheckBox ck_alipay = (CheckBox) view.findViewById(R.id.ck_alipay);
        final CheckBox ck_weixin = (CheckBox) view.findViewById(R.id.ck_weixin);
        final CheckBox ck_account = (CheckBox) view.findViewById(R.id.ck_account);
        TextView tv_balance = (TextView) view.findViewById(R.id.tv_account_balance);
        TextView tv_pay = (TextView) view.findViewById(R.id.tv_immediate_pay);

        tv_balance.setText("账户余额：" + balance);
        title.setText("付款详情");
        tv_fee.setText("" + total_fee + "元");
        // Alipay is preselected, so pay works without any change to the selection.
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
        // Bottom gravity plus full screen width makes the dialog a bottom sheet.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); //获取对话框当前的参数值
        DisplayMetrics d = getResources().getDisplayMetrics(); // 获取屏幕尺寸
        lp.width = d.widthPixels * 1;
        dialogWindow.setAttributes(lp);

        // The close and pay listeners are set after show(), which is fine because clicks are
        // handled later on this same thread.
        dialog.show();
        //点击事件
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //立即支付
        tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ck_alipay.isChecked()) {
                    alipay();
                    dialog.dismiss();
                } else if (ck_weixin.isChecked()) {
                    // BigDecimal avoids binary rounding when converting yuan to fen; intValue
                    // drops any fraction left over, so "0.005" gives 0.
                    BigDecimal totalFeeBig = new BigDecimal(total_fee);
                    fee = totalFeeBig.multiply(new BigDecimal(100)).intValue();
                    wechat();
                    dialog.dismiss();
                } else if (ck_account.isChecked()) {
                    // Balance payment; its success arrives as what 7, which also dismisses the
                    // dialog and closes the screen.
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
                // Every parameter goes in the query string of a GET request, unencoded.
                String url = "http://api.example/PhalApi/Public/runner/?service=Order.BalancePayment&mid=" + uid + "&orderId=" + order_id + "&orderNum=" + order_num + "&totalPrice=" + total_fee + "&payType=money";
                String result = HttpUtils.doGet(url);
                if (result != null && !result.equals("")) {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(result);
                        String status = obj.getString("msgcode");
                        message = obj.getString("msg");
                        // msgcode 0 posts what 7 and any other code posts what 2 with the server
                        // message. An empty body or bad JSON posts nothing.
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

    /**
     * 支付宝支付
     */
    private void alipay() {
        // Order number, subject, body and total_fee form the Alipay request. The handler is passed
        // along so the outcome can come back; case 6 is the branch that parses an Alipay result
        // string.
        AlipayBean alipayBean = new AlipayBean(order_num, "跑腿-订单号-" + order_num, "商品支付", total_fee);
        AliPayUtil.pay(HelpTakeActivity.this, alipayBean, handler);
    }

    /**
     * 微信支付
     */
    private void wechat() {
        // Uses fee, which the pay click computes just before this call. The screen closes right
        // after the payment is started.
        WXPay wxPay = new WXPay(HelpTakeActivity.this, order_num, fee);
        wxPay.pay();
        finish();
    }


    /**
     * 处理通讯录联系人及地图选址的返回结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs whenever data is non-null, whatever the result code. The contact's _ID is read from
        // the picked row, and its phone rows are then queried. The loop overwrites the field on
        // every row, so with two numbers the second one is shown.
        if (requestCode == 103 && data != null) {//取货人
            //得到ContentResolver对象
            ContentResolver contentResolver = getContentResolver();
            //取得电话本中开始一项的光标
            Uri contactData = data.getData();
            Cursor cursor = managedQuery(contactData, null, null, null, null);
            cursor.moveToFirst();
            //取得联系人ID
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{contactId},
                    null);
            while (phone.moveToNext()) {
                phoneNum = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                et_phone_num.setText(phoneNum);
            }
            phone.close();
        } else if (requestCode == 104 && data != null) {//收货人
            //得到ContentResolver对象
            ContentResolver contentResolver = getContentResolver();
            //取得电话本中开始一项的光标
            Uri contactData = data.getData();
            // Same lookup as the pickup branch, but it fills the receiver phone instead.
            Cursor cursor = managedQuery(contactData, null, null, null, null);
            cursor.moveToFirst();
            //取得联系人ID
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                    new String[]{contactId},
                    null);
            while (phone.moveToNext()) {
                phoneNum1 = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                et_phone_num1.setText(phoneNum1);
            }
            phone.close();
        }
        // Result code 101 from the map picker marks a confirmed address. The address and details
        // are joined into one string, and the new pickup coordinates are read from the "latitude1"
        // and "longitude1" extras.
        if (requestCode == 102 && resultCode == 101) {
            String address = data.getStringExtra("address");
            String details = data.getStringExtra("details");
            isCheck = data.getBooleanExtra("ischeck", false);
            buyAddress = address + details;
            tv_take_goods_address.setText(buyAddress);

            latitude1 = data.getDoubleExtra("latitude1", 0);
            longitude1 = data.getDoubleExtra("longitude1", 0);
            PositionEntity start = new PositionEntity(latitude1, longitude1);
            PositionEntity end = new PositionEntity(latitude, longitude);
//路径规划
            routeTask.search(start, end);
            // On each route result, the distance string replaces kilometers and getTotalFee
            // fetches a fresh price.
            routeTask.setOnRouteCalculateListener(new RouteTask.OnRouteCalculateListener() {
                @Override
                public void onRouteCalculate(String time, String distance) {
                    kilometers=distance;
                    getTotalFee();
                }
            });
        }
        // The delivery branch updates only the address and coordinates; isCheck is unchanged.
        if (requestCode == 100 && resultCode == 101) {
            String address = data.getStringExtra("address");
            String details = data.getStringExtra("details");
            receiveAddress = address + details;
            tv_receipt_address.setText(receiveAddress);

            latitude= data.getDoubleExtra("latitude1", 0);
            longitude= data.getDoubleExtra("longitude1", 0);

            // The route is recalculated only when all four coordinates are greater than zero; if
            // the pickup point is still 0, the price stays as it was.
            if (latitude1 > 0 && longitude1 > 0 && latitude > 0 && longitude > 0) {

                PositionEntity start = new PositionEntity(latitude1, longitude1);
                PositionEntity end = new PositionEntity(latitude, longitude);
//路径规划
                routeTask.search(start, end);
                routeTask.setOnRouteCalculateListener(new RouteTask.OnRouteCalculateListener() {
                    @Override
                    public void onRouteCalculate(String time, String distance) {
                        kilometers=distance;
                        getTotalFee();
                    }
                });
            }
        }
    }
}
