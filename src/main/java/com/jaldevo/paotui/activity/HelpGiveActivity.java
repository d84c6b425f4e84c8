/*
 * Builds and pays for a send-on-my-behalf errand order, from a chosen pickup and drop-off point to
 * a completed payment. initData loads the base price through getPriceDetails. Picking addresses in
 * the map screen triggers a RouteTask distance search, and the distance is sent to getTotalFee for
 * a quoted price. The pay button validates the inputs and posts the order in getData, then offers
 * Alipay, WeChat or balance payment in a bottom dialog. Background threads store their parsed
 * replies in shared fields such as pricedetails, orderinfor and message, and then post a numeric
 * code to the main-thread handler, which reads those fields and updates the UI.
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

//传递参数mid,deliver_address,deliver_mobile,deliver_lng,deliver_lat
//receive_address,receive_mobile,receive_lng,receive_lat,
//deliver_time,intro,freight,totalPrice,mile_count
public class HelpGiveActivity extends BaseCommonActivity implements View.OnClickListener{

    private ImageView mBack;//返回上层
    private TextView mTitle;//title名
    private TextView tv_use;//使用须知

    private LinearLayout ll_price_details;//查看价格详情

    private TextView tv_deliver_address;//发件人地址
    private TextView tv_receipt_address;//收件人地址

    /**
     * Set only from the "ischeck" extra returned by the drop-off address picker (request 100). It
     * gates both the price-details screen and order submission, so a drop-off point must be picked
     * before either works.
     */
    private boolean isCheck1 = false;//标识位，判断收件地址是否选择
    private String uid;//用户id
    private String balance;//余额

    private TextView tv_help_other_deliver_goods;//取发件人号码
    private TextView tv_receipt_phoneNum;//取收件人号码

    private TextView tv_buy_time;//购买时间

    private TextView tv_fee;//总费用
    private TextView tv_pay;//支付

    private EditText et_phone_num;//发件人电话
    private EditText et_phone_num1;//收件人电话

    private EditText et_input_liuyan;//留言

    /**
     * Starts as the server's base mileage (handler case 5), then is replaced by each RouteTask
     * distance result. It is sent as both the quote input and the order's mile_count.
     */
    private String kilometers = "";//里程，初始为空
    private double mileage= 0;//里程总数
    private double mileage_price = 0;//每公里的价钱，初始为0
    private String Start_km = "";//基础里程
    private String Addkm_price = "";//额外的价钱
    private OrderInfor orderinfor;//订单信息ｂｅａｎ
    /**
     * Shared by getPriceDetails and getTotalFee: whichever reply arrives last overwrites it, and
     * handler cases 4 and 5 read it afterwards.
     */
    private Pricedetails pricedetails;
    /**
     * Settlement amount returned with the created order, kept as a decimal yuan string. It is
     * shown in the pay dialog and sent to every payment channel.
     */
    private String total_fee;//从后台拿到的总金额
    private String order_id;//订单id
    private String order_num;//订单num
    private PermissionHelper permissionHelper;

    private LinearLayout ll_progressbar;

    private String buyAddress;//发件人地址
    private String receiveAddress;//收件人地址
    private String phoneNum;//发件电话
    private String phoneNum1;//收件电话
    double distance;//距离
    private String liuyan;//留言
    private String freight;//运费
    private String milePrice;//里程费用;
    /**
     * Quoted total from CalculatePrice, normalised through Double in handler case 4. For example
     * "15" becomes "15.0", and that string is posted with the order.
     */
    private String totalPrice;//总费用;
    /**
     * The deliver point comes first (latitude/longitude) and the receive point second
     * (latitude1/longitude1). Both start from the same intent extras until the map picker replaces
     * them.
     */
    private double latitude;
    private double longitude;
    private double latitude1;
    private double longitude1;
    private String goodsCost;//购入费用;
    /**
     * Server message written by whichever background request finished last. Handler cases 1 and 2
     * show it as a toast.
     */
    private String message;
    /**
     * WeChat amount in fen, derived from total_fee just before wechat() runs: "12.50" × 100 =
     * 1250. Any fraction of a fen is dropped by intValue, so "12.345" gives 1234.
     */
    private int fee = 0;//微信支付所需要的单位为分
    private RouteTask routeTask;


    /**
     * Reads the cached uid and balance, binds every clickable view to this activity's onClick
     * switch, and asks for READ_CONTACTS, which the contact pickers need.
     */
    @Override
    public void initView() {
        uid = SharedPreferencesUtils.getString(this, "uid", "");
        balance = SharedPreferencesUtils.getString(this, "balance", "");

        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.tv_title);
        tv_use = (TextView) findViewById(R.id.tv_use);

        ll_price_details = (LinearLayout) findViewById(R.id.ll_price_details);

        tv_deliver_address = (TextView) findViewById(R.id.tv_deliver_address);
        tv_receipt_address = (TextView) findViewById(R.id.tv_receipt_address);
        tv_help_other_deliver_goods = (TextView) findViewById(R.id.tv_help_other_deliver_goods);
        tv_receipt_phoneNum = (TextView) findViewById(R.id.tv_receipt_phoneNum);

        tv_buy_time = (TextView) findViewById(R.id.tv_buy_time);

        tv_fee = (TextView) findViewById(R.id.tv_fee);
        tv_pay = (TextView) findViewById(R.id.tv_pay);

        et_phone_num = (EditText) findViewById(R.id.et_phone_num);
        et_phone_num1 = (EditText) findViewById(R.id.et_phone_num1);

        et_input_liuyan = (EditText) findViewById(R.id.et_input_liuyan);

        ll_progressbar = (LinearLayout) findViewById(R.id.ll_progressBar);

        mBack.setOnClickListener(this);
        tv_use.setOnClickListener(this);
        tv_deliver_address.setOnClickListener(this);
        tv_receipt_address.setOnClickListener(this);
        tv_help_other_deliver_goods.setOnClickListener(this);
        tv_receipt_phoneNum.setOnClickListener(this);
        tv_buy_time.setOnClickListener(this);
        tv_pay.setOnClickListener(this);
        ll_price_details.setOnClickListener(this);

        routeTask = new RouteTask(this);

        // Request code 200 ties this request to the result forwarded from
        // onRequestPermissionsResult. The denied branch opens a dialog that either leaves the
        // screen or sends the user to system settings.
        permissionHelper = new PermissionHelper(this, new String[]{Manifest.permission.READ_CONTACTS}, 200);
        permissionHelper.request(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {

            }

            @Override
            public void onPermissionDenied() {
                //缺少权限，提示进入权限设置页面
                showMissingPermissionDialog();
            }

            @Override
            public void onPermissionDeniedBySystem() {

            }
        });

    }

    // 显示缺失权限提示
    private void showMissingPermissionDialog() {
        // The dialog cannot be cancelled, so the user must choose: "取消" closes this activity, and
        // "设置" opens the app's system details page where the permission can be turned on.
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

                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                });

        builder.setCancelable(false);
        builder.show();
    }
    // 启动应用的设置
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" URI naming this app makes the settings screen open on this app's own page.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Forwarding is required; without it the PermissionHelper callbacks registered in initView
     * would never run.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Both coordinate pairs are read from the same "latitude"/"longitude" extras, so deliver and
     * receive points start out equal. The base-price request starts here and fills tv_fee through
     * handler case 5.
     */
    @Override
    public void initData() {
        mTitle.setText("帮我送");
        tv_use.setText("使用须知");
        buyAddress = getIntent().getStringExtra("address");
        tv_deliver_address.setText(buyAddress);
        latitude = getIntent().getDoubleExtra("latitude", 0);
        longitude = getIntent().getDoubleExtra("longitude", 0);

        latitude1 = getIntent().getDoubleExtra("latitude", 0);
        longitude1 = getIntent().getDoubleExtra("longitude", 0);
        //获取价格详情
        getPriceDetails();

    }

    @Override
    public void initEvent() {

    }

    @Override
    public int getResourceId() {
        return R.layout.activity_help_give;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Only opens once a drop-off point exists. It passes the current distance, quote,
            // mileage fee and both coordinate pairs, with tag "1" and fixed label strings for the
            // details screen.
            case R.id.ll_price_details://价格详情
                if (isCheck1){
                    Intent i = new Intent(this, PriceDetailsActivity.class);
                    i.putExtra("km", kilometers);
                    i.putExtra("total_fee", totalPrice);
                    i.putExtra("milePrice", milePrice);
                    i.putExtra("str", "预计里程");
                    i.putExtra("str1", "里程费");
                    i.putExtra("tag", "1");
                    i.putExtra("latitude", latitude);
                    i.putExtra("longitude", longitude);
                    i.putExtra("latitude1", latitude1);
                    i.putExtra("longitude1", longitude1);
                    startActivity(i);
                    overridePendingTransition(R.anim.translatein, R.anim.translateout);
                }
                break;
            case R.id.back://返回上层
                finish();
                break;
            // Request codes separate the picker results in onActivityResult: 102 is the pickup
            // point, 100 the drop-off point, and 103 and 104 the sender's and receiver's phone
            // from contacts.
            case R.id.tv_deliver_address://发件地址
                Intent intent = new Intent(this, MapSelectAddressActivity.class);
                intent.putExtra("str", "发货地址");
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                startActivityForResult(intent, 102);
                overridePendingTransition(R.anim.translatein, R.anim.translateout);

                break;
            case R.id.tv_receipt_address://收件地址
                Intent intent1 = new Intent(this, MapSelectAddressActivity.class);
                intent1.putExtra("str", "收货地址");
                intent1.putExtra("latitude", latitude1);
                intent1.putExtra("longitude", longitude1);
                startActivityForResult(intent1, 100);
                overridePendingTransition(R.anim.translatein, R.anim.translateout);

                break;
            case R.id.tv_help_other_deliver_goods://发件人手机号
                Intent intent2 = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent2, 103);
                overridePendingTransition(R.anim.translatein, R.anim.translateout);

                break;
            case R.id.tv_receipt_phoneNum://收件人手机号
                Intent intent3 = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent3, 104);
                overridePendingTransition(R.anim.translatein, R.anim.translateout);

                break;
            case R.id.tv_use://使用须知
                startActivity(new Intent(this, InstructionForUseActivity.class));
                break;
            // Each check stops at the first failure and shows its own toast. The order is
            // submitted only when a drop-off point is set and both phone numbers are non-empty and
            // pass StringUtils.isPhoneNumberValid.
            case R.id.tv_pay://支付
                phoneNum = et_phone_num.getText().toString().trim();
                phoneNum1 = et_phone_num1.getText().toString().trim();
                liuyan = et_input_liuyan.getText().toString().trim();
                if (!isCheck1){
                    Toast.makeText(this, "选择收货地址", Toast.LENGTH_LONG).show();
                }else if (TextUtils.isEmpty(phoneNum)){
                    Toast.makeText(this, "发货手机号不能为空", Toast.LENGTH_LONG).show();
                } else if (!StringUtils.isPhoneNumberValid(phoneNum)) {
                    Toast.makeText(this, "输入手机号码有误", Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(phoneNum1)) {
                    Toast.makeText(this, "收货手机号不能为空", Toast.LENGTH_LONG).show();
                } else if (!StringUtils.isPhoneNumberValid(phoneNum1)) {
                    Toast.makeText(this, "输入手机号码有误", Toast.LENGTH_SHORT).show();
                }else {
                    getData();
                }
                break;
        }
    }
    /**
     * Posts the full order on a worker thread. Addresses and the note are URI-encoded because they
     * can hold spaces and non-ASCII text, while the numbers go in raw. msgcode "0", "1" and "2"
     * map to handler cases 0, 1 and 2. An empty reply or any parse error maps to case 3; any other
     * msgcode posts nothing.
     */
    private void getData() {
        //提交订单信息
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url_get = "http://api.example/PhalApi/Public/runner/?service=Order.AddSendOrder";
                String params =
                        "&mid=" + uid +
                                "&deliver_address=" + Uri.encode(buyAddress) +
                                "&deliver_mobile=" + phoneNum +
                                "&deliver_lng=" + longitude +
                                "&deliver_lat=" + latitude +
                                "&receive_address=" + Uri.encode(receiveAddress) +
                                "&receive_mobile=" + phoneNum1 +
                                "&receive_lng=" + longitude1 +
                                "&receive_lat=" + latitude1 +
                                "&deliver_time=" + "12222222222" +
                                "&intro=" + Uri.encode(liuyan) +
                                "&freight=" + milePrice +
                                "&totalPrice=" + totalPrice +
                                "&mile_count=" + kilometers;
                String result =  HttpUtils.doPost(url_get, params);
                if (result == null ||  result.equals("")){
                    handler.sendEmptyMessage(3);
                }else{
                    try {
                        // The parsed bean and its msg are kept in fields because the handler reads
                        // them on the main thread after this thread ends.
                        orderinfor = JSON.parseObject(result, OrderInfor.class);
                        String status = orderinfor.getMsgcode();
                        message = orderinfor.getMsg();
                        if (status.equals("0")){
                            handler.sendEmptyMessage(0);
                        }else if(status.equals("1")){
                            handler.sendEmptyMessage(1);
                        }else if (status.equals("2")){
                            handler.sendEmptyMessage(2);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        handler.sendEmptyMessage(3);
                    }
                }
            }
        }).start();
    }
    //获取总金额
    private void getTotalFee() {
        ll_progressbar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url_get = "http://api.example/PhalApi/Public/runner/?service=Order.CalculatePrice";
                String params =
                                 "&kilometers=" + kilometers+
                                 "&goodsPrice=" +
                                 "&goodsNum=";
                String result =  HttpUtils.doPost(url_get, params);
                if (result == null ||  result.equals("")){
                    handler.sendEmptyMessage(3);
                }else{
                    try {
                        pricedetails = JSON.parseObject(result, Pricedetails.class);
                        String status = pricedetails.getMsgcode();
                        message = pricedetails.getMsg();
                        if (status.equals("0")){
                            handler.sendEmptyMessage(4);
                        }else if(status.equals("1")){
                            handler.sendEmptyMessage(1);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        handler.sendEmptyMessage(3);
                    }
                }
            }
        }).start();
    }
    //获取价格详情
    private void getPriceDetails() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url_get = "http://api.example/PhalApi/Public/runner/?service=Order.PriceDetail";
                String result =  HttpUtils.doGet(url_get);
                if (!(result == null ||  result.equals(""))){
                    try {
                        pricedetails = JSON.parseObject(result, Pricedetails.class);
                        String status = pricedetails.getMsgcode();
                        message = pricedetails.getMsg();
                        if (status.equals("0")){
                            handler.sendEmptyMessage(5);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Created on the main thread, so every worker thread's message is handled there and can touch
     * views safely. Cases 0–5 and 7 come from this activity's requests; case 6 expects msg.obj to
     * hold the Alipay result string.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ll_progressbar.setVisibility(View.GONE);

            String result = (String) msg.obj;

                    super.handleMessage(msg);
            switch (msg.what){
                case 0://订单信息
                    // The order is treated as created only when an order number came back. Its id
                    // and type "1" are saved to preferences before the pay dialog opens.
                    total_fee = orderinfor.getData().getJiesuan_amount();
                    order_num = orderinfor.getData().getOrder_num();
                    order_id = orderinfor.getData().getPaotui_id();
                    if (order_num != null && !order_num.equals("")){
                        SharedPreferencesUtils.saveString(HelpGiveActivity.this, "order_id", order_id);
                        SharedPreferencesUtils.saveString(HelpGiveActivity.this, "order_type", "1");
                        showDialog();
                    }
                    break;
                case 1:
                    Toast.makeText(HelpGiveActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(HelpGiveActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(HelpGiveActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    milePrice = pricedetails.getData().getMilePrice();
                    totalPrice = pricedetails.getData().getTotalPrice();
                    totalPrice = String.valueOf(Double.parseDouble(totalPrice));
                    tv_fee.setText(totalPrice + "元");
                    break;
                case 5:
                    // Before any route is known, kilometers is set to the base mileage, so the
                    // price-details screen and the order still get a distance value.
                    Start_km = pricedetails.getData().getStart_km();
                    kilometers=Start_km;
                    Addkm_price = pricedetails.getData().getAddkm_price();
                    tv_fee.setText(pricedetails.getData().getStart_price() + "元起");
                    break;
                case 6://支付宝支付
                    // The result is matched by prefix. "9000" counts as success: the order is
                    // marked paid through HttpUtil.getChgOrder and the screen closes. "6001" is a
                    // cancel and opens the order's details page. Anything else shows a failure
                    // toast and closes.
                    if (result.startsWith("resultStatus={9000}")) {
                        /**
                         * resultStatus 为“9000”则代表支付成功，并向后台更新订单状态
                         */
                        Toast.makeText(HelpGiveActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        HttpUtil.getChgOrder(order_id, "alipay", "1");
                        finish();
                    } else {
                        // "6001"代表用户取消支付，进入订单详情
                        if (result.startsWith("resultStatus={6001}")) {
                            Toast.makeText(HelpGiveActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(HelpGiveActivity.this, OrderDetailsActivity.class);
                            intent.putExtra("order_id", order_id);
                            intent.putExtra("order_type", "1");
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(HelpGiveActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                            finish();

                        }
                    }
                    break;
                case 7://余额支付
                    // Reached only from pay() when the server answers msgcode "0".
                    dialog.dismiss();
                    Toast.makeText(HelpGiveActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }

        }
    };

    /**
     * Kept as a field because the close button, the pay button and handler case 7 all dismiss the
     * same instance.
     */
    Dialog dialog;
    /**
     * Builds a bottom sheet showing total_fee and the cached balance, with Alipay checked by
     * default. It runs after handler case 0 has filled total_fee, order_id and order_num.
     */
    private void showDialog() {
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_pay_money, null);
        TextView title = (TextView) view.findViewById(R.id.title);
        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
        TextView tv_fee = (TextView) view.findViewById(R.id.tv_fee);
        TextView tv_balance = (TextView) view.findViewById(R.id.tv_account_balance);//账户余额
        final CheckBox ck_alipay = (CheckBox) view.findViewById(R.id.ck_alipay);//支付宝
        final CheckBox ck_weixin = (CheckBox) view.findViewById(R.id.ck_weixin);//微信
        final CheckBox ck_account = (CheckBox) view.findViewById(R.id.ck_account);//余额
        TextView tv_pay = (TextView) view.findViewById(R.id.tv_immediate_pay);

        tv_balance.setText("账户余额：" + balance);
        title.setText("付款详情");
        tv_fee.setText(total_fee+"元");
        ck_alipay.setChecked(true);

        // Each listener clears the other two when its own box becomes checked, so at most one
        // method is selected at a time. Unchecking the selected box leaves none checked, and the
        // pay button then does nothing.
        ck_alipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (ck_alipay.isChecked()) {
                    ck_weixin.setChecked(false);
                    ck_account.setChecked(false);
                }
            }
        });
        ck_weixin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (ck_weixin.isChecked()) {
                    ck_alipay.setChecked(false);
                    ck_account.setChecked(false);
                }
            }
        });
        ck_account.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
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
        DisplayMetrics d = this.getResources().getDisplayMetrics();
        // Multiplying by 1 gives the dialog the full screen width, and Gravity.BOTTOM places it as
        // a sheet.
        lp.width = d.widthPixels * 1;
        dialogWindow.setAttributes(lp);
        dialog.show();

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tv_pay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (ck_alipay.isChecked()) {
                    alipay();
                    dialog.dismiss();
                } else if (ck_weixin.isChecked()) {
                    // BigDecimal keeps the yuan-to-fen conversion exact for decimal strings:
                    // "0.10" becomes 10 fen, where double arithmetic could give 9.
                    BigDecimal totalFeeBig = new BigDecimal(total_fee);
                    fee = totalFeeBig.multiply(new BigDecimal(100)).intValue();//收费金额转换为分
                    wechat();
                    dialog.dismiss();
                } else if (ck_account.isChecked()) {
                    pay();
                    dialog.dismiss();
                }
            }
        });
    }

    //账户支付
    private void pay(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url_get = "http://api.example/PhalApi/Public/runner/?service=Order.BalancePayment&mid="+uid+"&orderId="+order_id+"&orderNum="+order_num+"&totalPrice="+total_fee+"&payType=money";
                String result =  HttpUtils.doGet(url_get);
                if (result != null && !result.equals("")){
                    try {
                        JSONObject obj = new JSONObject(result);
                        String status = obj.getString("msgcode");
                        message = obj.getString("msg");
                        if (status.equals("0")){
                            handler.sendEmptyMessage(7);
                        }else{
                            handler.sendEmptyMessage(2);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
    //支付宝支付
    private void alipay() {
        // The order number serves as both the trade id and part of the subject. The handler is
        // passed in so the SDK result can come back as message case 6.
        AlipayBean alipayBean = new AlipayBean(order_num, "跑腿-订单号-" + order_num, "商品支付", total_fee);
        AliPayUtil.pay(this, alipayBean, handler);
    }
    //微信支付
    private void wechat() {
        // The activity closes right after the WeChat request starts, so any result is handled
        // outside this screen.
        WXPay wxPay = new WXPay(this,order_num, fee);
        wxPay.pay();
        this.finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only when the picker returned data. The contact's _ID found through the returned
        // URI selects its phone rows. The loop overwrites the field on each row, so a contact with
        // several numbers leaves the last one; with no numbers the field stays as it was.
        if (requestCode == 103 && data != null) {
            ContentResolver contentResolver = getContentResolver();
            Uri contactData = data.getData();
            @SuppressWarnings("deprecation")
            Cursor cursor = managedQuery(contactData, null, null, null, null);
            cursor.moveToFirst();
            String contactId = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phone = contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                            + " = " + contactId, null, null);
            while (phone.moveToNext()) {
                phoneNum = phone
                        .getString(phone
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                et_phone_num.setText(phoneNum);
            }
            phone.close();
        }
        if (requestCode == 104 && data != null) {
            ContentResolver contentResolver = getContentResolver();
            Uri contactData = data.getData();
            @SuppressWarnings("deprecation")
            Cursor cursor = managedQuery(contactData, null, null, null, null);
            cursor.moveToFirst();
            String contactId = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phone = contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                            + " = " + contactId, null, null);

            while (phone.moveToNext()) {
                phoneNum1 = phone
                        .getString(phone
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                et_phone_num1.setText(phoneNum1);
            }
            phone.close();
        }
        // Result code 101 marks a confirmed pick from the map screen. The address shown is the
        // address and detail text joined together.
        if (requestCode==102 && resultCode==101){//选择发货地址界面返回
            String address = data.getStringExtra("address");
            String details = data.getStringExtra("details");
            buyAddress = address+details;
            tv_deliver_address.setText(buyAddress);
            latitude = data.getDoubleExtra("latitude1", 0);
            longitude = data.getDoubleExtra("longitude1", 0);
            // The route is searched only when the longitude checks are positive, so a zero default
            // from a missing extra skips the search. The listener then turns the distance into a
            // new quote through getTotalFee.
            if (longitude1 >0 && longitude1 > 0 && longitude > 0 && longitude >0){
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
        // Choosing the drop-off point also sets isCheck1 from the picker. It always starts a route
        // search from the current pickup point, so the quote follows every new drop-off choice.
        if (requestCode==100 && resultCode==101){//选择收货地址界面返回
            String address = data.getStringExtra("address");
            String details = data.getStringExtra("details");
            isCheck1 = data.getBooleanExtra("ischeck", false);
            receiveAddress = address + details;
            tv_receipt_address.setText(receiveAddress);
            latitude1 = data.getDoubleExtra("latitude1", 0);
            longitude1 = data.getDoubleExtra("longitude1", 0);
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



    @Override
    protected void onResume() {
        super.onResume();
    }
}
