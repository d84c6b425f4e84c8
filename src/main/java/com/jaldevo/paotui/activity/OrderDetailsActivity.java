/*
 * Shows one order fetched from the runner API and lets the user cancel it, pay for it or confirm
 * receipt. onCreate reads the order id, user id and order type from the launching Intent and the
 * cached balance from shared preferences, then getData fetches the details on a background thread
 * and parses them into orderDetails. Each worker thread reports back by sending a numbered message
 * to the single handler, which cancels the loading dialog and updates the views on the main
 * thread. Message 0 (details loaded) must arrive before any payment, since it fills order_num and
 * total_fee and wires the cancel, pay and confirm buttons.
 */
package com.jaldevo.paotui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevo.paotui.HttpUtil;
import com.jaldevo.paotui.R;
import com.jaldevo.paotui.jsonutils.OrderDetailsJson;
import com.jaldevo.paotui.model.MyOrderInfor;
import com.jaldevo.paotui.utils.HttpUtils;
import com.jaldevo.paotui.utils.SharedPreferencesUtils;
import com.jaldevo.paotui.utils.StringUtils;
import com.jaldevo.paotui.utils.alipay.AliPayUtil;
import com.jaldevo.paotui.utils.alipay.AlipayBean;
import com.jaldevo.paotui.utils.wxpay.WXPay;
import com.jaldevo.paotui.view.DialogView;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields carry data across threads: worker threads write orderDetails and message before they send
 * a message, and the handler reads them; the handler in turn sets order_num and total_fee, which
 * the payment paths read later.
 */
public class OrderDetailsActivity extends AppCompatActivity {

    private ImageView mBack;
    private TextView mTitle;
    /**
     * Parsed result of the most recent details request; it is replaced on every getData call,
     * including the reload after a successful cancel or confirm.
     */
    private MyOrderInfor orderDetails;
    private LinearLayout ll_goods_price;
    private LinearLayout ll_goods_time;

    /**
     * text, text1 and text2 are row labels whose wording the handler changes for each order type
     * in case 0.
     */
    private TextView text;
    private TextView text1;
    private TextView text2;
    private TextView text3;
    private TextView text4;
    private TextView tv_delivery_address;
    private TextView tv_phone;
    private TextView tv_receipt_address;
    private TextView tv_receipt_phone;
    private TextView tv_time;
    private TextView tv_goods_price;
    private TextView tv_beizhu;
    private TextView tv_order_time;
    private TextView tv_total_fee;
    private TextView tv_order_status;
    private TextView tv_order_type;
    private String order_id;
    private String order_type;
    private String uid;
    /**
     * Server "msg" text from the latest action request, shown by handler cases 1, 3 and 4; the
     * worker thread writes it just before it sends the message.
     */
    private String message;
    /**
     * Settlement amount as a decimal string from the order details; it is displayed, put into the
     * Alipay bean and the balance request, and scaled to fee for WXPay.
     */
    private String total_fee;
    /**
     * Read once in onCreate with an empty-string default and only displayed in the payment sheet.
     */
    private String balance;
    private String order_num;
    /**
     * Amount handed to WXPay, total_fee times 100; it is computed in the pay button handler right
     * before wechat() reads it.
     */
    private int fee = 0;
    /**
     * Payment bottom sheet, kept as a field because handler case 4 dismisses it after the balance
     * payment succeeds.
     */
    Dialog dialog1;
    /**
     * Built with the no-argument constructor while the activity is being created on the main
     * thread, so it binds to the main looper and its messages run there; every worker uses it to
     * reach the UI.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // The loading dialog is cancelled before the switch, so any message, whether success,
            // error or payment result, ends the spinner started by getData.
            DialogView.cancelLoadingDialog();
            // Only the Alipay path (case 6) fills msg.obj; messages sent with sendEmptyMessage
            // carry null here, and the other cases never read result.
            String result = (String) msg.obj;
            super.handleMessage(msg);
            switch (msg.what) {

                case 6:
                    // Alipay result string: the branch whose toast reports success also posts the
                    // paid state to the server through HttpUtil.getChgOrder with "alipay" and "1",
                    // then closes the screen.
                    if (result.startsWith("resultStatus={9000}")) {
                        Toast.makeText(OrderDetailsActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        HttpUtil.getChgOrder(order_id, "alipay", "1");
                        finish();
                    } else if (result.startsWith("resultStatus={6001}")) {
                        Toast.makeText(OrderDetailsActivity.this, "支付取消", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(OrderDetailsActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    break;
                // Details are parsed. Labels and values are set by order type: buy shows the goods
                // price row and uses the orderer's mobile in both phone rows, while song and
                // paotui put the origin mobile (getO_mobile) in the first row.
                case 0:
                    order_num = orderDetails.getOrder_num();
                    // getType is compared with string literals one by one; a type matching none of
                    // them keeps the labels from the layout but still fills the common rows after
                    // the chain.
                    if (orderDetails.getType().equals("buy")) {
                        ll_goods_price.setVisibility(View.VISIBLE);

                        text.setText("购买地址");
                        text1.setText("收货地址");
                        tv_phone.setText(orderDetails.getMobile());
                        text2.setText("购买时间");
                        tv_delivery_address.setText(orderDetails.getO_addr() + orderDetails.getO_house());
                        tv_receipt_address.setText(orderDetails.getAddr() + orderDetails.getHouse());
                        tv_receipt_phone.setText(orderDetails.getMobile());
                        // Goods cost is compared as an exact string, so only "0.00" shows as
                        // unpaid; for example "0" would be shown as "¥0".
                        if (orderDetails.getGoods_cost().equals("0.00")) {
                            tv_goods_price.setText("未支付");
                        } else {
                            tv_goods_price.setText("¥" + orderDetails.getGoods_cost());
                        }

                    } else if (orderDetails.getType().equals("song")) {
                        ll_goods_price.setVisibility(View.GONE);

                        text.setText("发货地址");
                        text1.setText("收货地址");
                        tv_phone.setText(orderDetails.getO_mobile());
                        text2.setText("发货时间");
                        tv_delivery_address.setText(orderDetails.getO_addr() + orderDetails.getO_house());
                        tv_receipt_address.setText(orderDetails.getAddr() + orderDetails.getHouse());
                        tv_receipt_phone.setText(orderDetails.getMobile());
                    } else if (orderDetails.getType().equals("paotui")) {
                        ll_goods_price.setVisibility(View.GONE);

                        text.setText("取货地址");
                        text1.setText("收货地址");
                        tv_phone.setText(orderDetails.getO_mobile());
                        text2.setText("取货时间");
                        tv_delivery_address.setText(orderDetails.getO_addr() + orderDetails.getO_house());
                        tv_receipt_address.setText(orderDetails.getAddr() + orderDetails.getHouse());
                        tv_receipt_phone.setText(orderDetails.getMobile());
                    } else if (orderDetails.getType().equals("queue")) {
                        ll_goods_price.setVisibility(View.GONE);

                        text.setText("排队地点");
                        text1.setText("排队时长");
                        tv_phone.setText(orderDetails.getO_mobile());
                        text2.setText("排队时间");
                        tv_delivery_address.setText(orderDetails.getO_addr() + orderDetails.getO_house());
                        tv_receipt_address.setText(orderDetails.getQueue_time());
                        tv_receipt_phone.setText(orderDetails.getO_mobile());
                    } else if (orderDetails.getType().equals("help")) {
                        ll_goods_price.setVisibility(View.GONE);
                        ll_goods_time.setVisibility(View.GONE);
                        text.setText("帮帮地点");
                        text1.setText("排队时长");
                        text1.setVisibility(View.GONE);
                        tv_receipt_address.setVisibility(View.GONE);
                        tv_receipt_phone.setVisibility(View.GONE);
                        tv_phone.setText(orderDetails.getO_mobile());
                        text2.setText("排队时间");
                        tv_delivery_address.setText(orderDetails.getO_addr() + orderDetails.getO_house());
                        tv_receipt_address.setText(orderDetails.getQueue_time());
                        tv_receipt_phone.setText(orderDetails.getO_mobile());

                    } else if (orderDetails.getType().equals("shangpai") || orderDetails.getType().equals("nianshen") || orderDetails.getType().equals("guohu") || orderDetails.getType().equals("fakuan")) {
                        ll_goods_price.setVisibility(View.GONE);
                        ll_goods_time.setVisibility(View.GONE);
                        text.setText("代办地点");
                        text1.setText("排队时长");
                        text1.setVisibility(View.GONE);
                        tv_receipt_address.setVisibility(View.GONE);
                        tv_receipt_phone.setVisibility(View.GONE);
                        tv_phone.setText(orderDetails.getO_mobile());
                        text2.setText("排队时间");
                        tv_delivery_address.setText(orderDetails.getO_addr() + orderDetails.getO_house());
                        tv_receipt_address.setText(orderDetails.getQueue_time());
                        tv_receipt_phone.setText(orderDetails.getO_mobile());
                    }
                    // The stored dateline is passed through StringUtils.getStrTime before display
                    // as the order time.
                    String pay_time = orderDetails.getDateline();
                    String str = StringUtils.getStrTime(pay_time);
                    tv_order_time.setText(str);
                    tv_time.setText("立即前往");
                    if (!TextUtils.isEmpty(orderDetails.getIntro())) {
                        tv_beizhu.setText(orderDetails.getIntro());
                    } else {
                        tv_beizhu.setText("暂未填写");
                    }
                    // Stored in total_fee so that the payment sheet and payment requests, which
                    // run later, use the amount from this load.
                    total_fee = orderDetails.getJiesuan_amount();
                    tv_total_fee.setText("¥" + total_fee);
                    tv_order_status.setTextColor(0xff7b7a7a);

                    String status = orderDetails.getOrder_status();

                    // Status codes map to button texts: 1 offers cancel and pay, 2 waits for a
                    // runner to accept, 3 waits for receipt and attaches confirmGoods, 4 is
                    // completed, 6 is cancelled. Click listeners are attached only for statuses 1
                    // and 3.
                    tv_order_type.setBackgroundResource(R.color.theme_text);
                    if ("1".equals(status)) {
                        tv_order_status.setText("取消订单");
                        tv_order_type.setText("去支付");
                        tv_order_status.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showDialog();
                            }
                        });
                        tv_order_type.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showDialog1();
                            }
                        });

                    } else if ("2".equals(status)) {
                        tv_order_status.setText("待接单");
                        tv_order_type.setText("等待跑男接单");

                    } else if ("3".equals(status)) {
                        tv_order_status.setText("待收货");
                        tv_order_type.setText("等待收货");
                        tv_order_type.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                confirmGoods();
                            }
                        });
                    } else if ("4".equals(status)) {
                        tv_order_status.setText("已完成");
                        tv_order_type.setText("订单已完成");
                    } else if ("6".equals(status)) {
                        tv_order_status.setText("已取消");
                        tv_order_type.setText("订单已取消");
                    }


                    break;


                // Cancel or confirm succeeded: getData reloads the details so the status buttons
                // reflect the new state, then the server message is shown.
                case 1:
                    getData();
                    Toast.makeText(OrderDetailsActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                    break;
                // Sent when a request returns null or an empty body, and by pay() when its JSON
                // cannot be parsed.
                case 2:
                    Toast.makeText(OrderDetailsActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    break;
                // The server refused the action; its message is shown and the screen stays open.
                case 3:
                    Toast.makeText(OrderDetailsActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                    break;

                // Balance payment accepted: the payment sheet is closed, the server message shown
                // and the screen finished.
                case 4:
                    dialog1.dismiss();
                    Toast.makeText(OrderDetailsActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        // All three extras go into the request URLs by string concatenation; a missing extra
        // becomes the text "null" in the query string.
        order_id = getIntent().getStringExtra("order_id");
        uid = getIntent().getStringExtra("uid");
        order_type = getIntent().getStringExtra("order_type");
        balance = SharedPreferencesUtils.getString(this, "balance", "");
        // initView must bind the views first, since initData sets the title and starts getData,
        // whose result the handler writes into those views.
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }


    private void initData() {
        mTitle.setText("订单详情");
        getData();
    }

    /**
     * Builds the payment bottom sheet. Its three checkboxes act as one radio group with Alipay
     * checked by default, and the pay button dispatches to the checked method.
     */
    private void showDialog1() {
        dialog1 = new Dialog(this, R.style.ActionSheetDialogStyle);
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_pay_money, null);
        TextView title = (TextView) v.findViewById(R.id.title);
        TextView tv_fee = (TextView) v.findViewById(R.id.tv_fee);
        TextView tv_balance = (TextView) v.findViewById(R.id.tv_account_balance);
        ImageView iv_close = (ImageView) v.findViewById(R.id.iv_close);
        final CheckBox ck_alipay = (CheckBox) v.findViewById(R.id.ck_alipay);
        final CheckBox ck_weixin = (CheckBox) v.findViewById(R.id.ck_weixin);
        final CheckBox ck_account = (CheckBox) v.findViewById(R.id.ck_account);

        TextView tv_pay = (TextView) v.findViewById(R.id.tv_immediate_pay);
        tv_balance.setText("账户余额：" + balance);
        title.setText("付款详情");
        tv_fee.setText(total_fee + "元");
        ck_alipay.setChecked(true);
        // Checking one box unchecks the other two; unchecking the only checked box leaves none
        // checked, and the pay button then does nothing.
        ck_alipay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (ck_alipay.isChecked() == true) {
                    ck_weixin.setChecked(false);
                    ck_account.setChecked(false);
                }
            }
        });
        ck_weixin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (ck_weixin.isChecked() == true) {
                    ck_alipay.setChecked(false);
                    ck_account.setChecked(false);
                }
            }
        });
        ck_account.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (ck_account.isChecked() == true) {
                    ck_alipay.setChecked(false);
                    ck_weixin.setChecked(false);
                }
            }
        });

        // Bottom gravity plus a width equal to the screen width in pixels makes the dialog span
        // the full width at the bottom edge.
        dialog1.setContentView(v);
        Window dialogWindow = dialog1.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = getResources().getDisplayMetrics(); // 获取屏幕尺寸
        lp.width = d.widthPixels * 1; // 宽度为屏幕宽度的1倍
        dialogWindow.setAttributes(lp);
        dialog1.show();

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog1.dismiss();
            }
        });

        // Each branch starts its payment and dismisses the sheet at once; the result comes back
        // later through the handler (Alipay, balance) or through WXPay.
        tv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (ck_alipay.isChecked() == true) {
                    alipay();
                    dialog1.dismiss();
                } else if (ck_weixin.isChecked() == true) {
                    // Converts yuan to the smallest unit, e.g. total_fee "12.34" gives 1234.00 and
                    // intValue 1234; "12.345" gives 1234.5, and intValue drops the fraction to
                    // 1234.
                    BigDecimal totalFeeBig = new BigDecimal(total_fee);
                    fee = totalFeeBig.multiply(new BigDecimal(100)).intValue();
                    wechat();
                    dialog1.dismiss();
                } else if (ck_account.isChecked() == true) {
                    pay();
                    dialog1.dismiss();
                }

            }
        });
    }

    /**
     * Balance payment over HTTP GET with member id, order id, order number and total. msgcode "0"
     * sends 4, any other code sends 3 with the server msg, and an empty response or bad JSON sends
     * 2.
     */
    private void pay() {

        new Thread(new Runnable() {

            @Override
            public void run() {

                String url = "http://api.example/PhalApi/Public/runner/?service=Order.BalancePayment" +
                        "&mid=" + uid + "&orderId=" + order_id + "&orderNum=" + order_num + "&totalPrice=" + total_fee + "&payType=money";
                String result = HttpUtils.doGet(url);  //开链接
                if (result != null && !result.equals("")) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        String status = obj.getString("msgcode");

                        message = obj.getString("msg");
                        if (status.equals("0")) {
                            handler.sendEmptyMessage(4);

                        } else {
                            handler.sendEmptyMessage(3);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(2);
                    }


                } else {
                    handler.sendEmptyMessage(2);
                }


            }
        }).start();


    }

    /**
     * order_num is both the trade id and the subject suffix; AliPayUtil is given the handler,
     * whose case 6 interprets the Alipay result string.
     */
    private void alipay() {
        AlipayBean alipayBean = new AlipayBean(order_num, "跑腿-订单号-" + order_num, "商品支付", total_fee);
        AliPayUtil.pay(this, alipayBean, handler);

    }

    /**
     * WXPay reads fee, so fee must already be set; the pay button handler does that just before
     * calling here.
     */
    private void wechat() {
        WXPay wxPay = new WXPay(this, order_num, fee);
        wxPay.pay();
    }

    /**
     * Confirmation dialog before cancelling: only the confirm button calls cancelOrder, and both
     * buttons dismiss the dialog.
     */
    private void showDialog() {

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null);
        TextView content = (TextView) dialogView.findViewById(R.id.content);
        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        TextView sure = (TextView) dialogView.findViewById(R.id.sure);
        content.setText("确定取消订单吗？");
        cancel.setText("取消");
        sure.setText("确定");
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).show();
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelOrder();
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Cancels the order on a worker thread, also sending the order type. msgcode "0" sends 1
     * (reload), "2" sends 3, an empty response sends 2; other codes and JSON errors send no
     * message.
     */
    private void cancelOrder() {

        new Thread(new Runnable() {

            @Override
            public void run() {

                String url = "http://api.example/PhalApi/Public/runner/?service=Order.CancelOrder" +
                        "&order_id=" + order_id + "&mid=" + uid + "&type=" + order_type;

                String result = HttpUtils.doGet(url);  //开链接
                if (result != null && !result.equals("")) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        String status = obj.getString("msgcode");

                        message = obj.getString("msg");
                        if (status.equals("0")) {
                            handler.sendEmptyMessage(1);

                        } else if (status.equals("2")) {
                            handler.sendEmptyMessage(3);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else {
                    handler.sendEmptyMessage(2);
                }


            }
        }).start();

    }

    /**
     * Confirms receipt with the same response handling as cancelOrder, but the request carries
     * only the order id and member id.
     */
    private void confirmGoods() {

        new Thread(new Runnable() {

            @Override
            public void run() {

                String url = "http://api.example/PhalApi/Public/runner/?service=Order.ConfirmGoods" +
                        "&order_id=" + order_id + "&mid=" + uid;

                String result = HttpUtils.doGet(url);  //开链接
                if (result != null && !result.equals("")) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        String status = obj.getString("msgcode");

                        message = obj.getString("msg");
                        if (status.equals("0")) {
                            handler.sendEmptyMessage(1);

                        } else if (status.equals("2")) {
                            handler.sendEmptyMessage(3);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                } else {
                    handler.sendEmptyMessage(2);
                }


            }
        }).start();

    }

    /**
     * Shows the loading dialog on the main thread before starting the worker; the handler cancels
     * it on the next message. Parsing runs on the worker, and orderDetails is assigned before
     * message 0 is sent, so the handler reads the new value. Any non-empty body is treated as
     * success.
     */
    private void getData() {
        DialogView.createLoadingDialog(OrderDetailsActivity.this);
        new Thread(new Runnable() {

            @Override
            public void run() {

                String url = "http://api.example/PhalApi/Public/runner/?service=Order.OrderDetail" +
                        "&order_id=" + order_id + "&type=" + order_type;
                String result = HttpUtils.doGet(url);  //开链接
                if (result != null && !result.equals("")) {
                    orderDetails = OrderDetailsJson.getMyOrderInfor(result);
                    handler.sendEmptyMessage(0);


                } else {
                    handler.sendEmptyMessage(2);
                }


            }
        }).start();
    }

    /**
     * Binds every widget once; tv_order_status comes from R.id.tv_use and shows the status or
     * cancel text next to the action button tv_order_type.
     */
    private void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mTitle = (TextView) findViewById(R.id.tv_title);
        tv_order_status = (TextView) findViewById(R.id.tv_use);


        ll_goods_price = (LinearLayout) findViewById(R.id.ll_goods_price);
        ll_goods_time = (LinearLayout) findViewById(R.id.ll_goods_time);

        text = (TextView) findViewById(R.id.text);
        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        text3 = (TextView) findViewById(R.id.text3);
        text4 = (TextView) findViewById(R.id.text4);
        tv_delivery_address = (TextView) findViewById(R.id.tv_delivery_address);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_receipt_address = (TextView) findViewById(R.id.tv_receipt_address);
        tv_receipt_phone = (TextView) findViewById(R.id.tv_receipt_phone);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_goods_price = (TextView) findViewById(R.id.tv_goods_price);
        tv_beizhu = (TextView) findViewById(R.id.tv_beizhu);
        tv_order_time = (TextView) findViewById(R.id.tv_order_time);
        tv_total_fee = (TextView) findViewById(R.id.tv_total_fee);
        tv_order_type = (TextView) findViewById(R.id.tv_order_type);


    }
}
