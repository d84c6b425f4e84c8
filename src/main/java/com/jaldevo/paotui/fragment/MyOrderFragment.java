/*
 * Shows the user's orders for one order status, loaded from a remote service on background
 * threads, and lets the user pay for or cancel an unpaid order. Worker threads fetch and parse
 * JSON, store results in fields such as data and message, then post an integer code to the
 * handler, which updates the list, the empty notice, the progress bar and toasts. Row buttons in
 * the inner adapter copy the tapped order's number, amount, id and type into fragment fields. The
 * payment sheet, balance payment, Alipay, WeChat and cancel calls read those fields, so they must
 * be set before any of these runs. Successful cancels and payments start a fresh load of the list.
 */
package com.jaldevo.paotui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jaldevo.paotui.HttpUtil;
import com.jaldevo.paotui.R;
import com.jaldevo.paotui.activity.OrderDetailsActivity;
import com.jaldevo.paotui.jsonutils.MyOrderListJson;
import com.jaldevo.paotui.model.MyOrderInfor;
import com.jaldevo.paotui.utils.HttpUtils;
import com.jaldevo.paotui.utils.SPUitl;
import com.jaldevo.paotui.utils.SharedPreferencesUtils;
import com.jaldevo.paotui.utils.alipay.AliPayUtil;
import com.jaldevo.paotui.utils.alipay.AlipayBean;
import com.jaldevo.paotui.utils.wxpay.WXPay;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import net.elrolin.okhttp3.MyResultCallback;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderFragment extends Fragment {

    private MyOrdersAdapter adapter;
    /**
     * Current order list. Each successful load replaces it with a new list, and the adapter built
     * in handler case 0 shares this same list object, so clearing it also empties what the list
     * shows.
     */
    private List<MyOrderInfor> data = new ArrayList<>();
    private TextView no_order;
    private LinearLayout ll_progressbar;
    private String uid;
    private PullToRefreshListView listView;
    /**
     * Server msg text written by pay() or cancelOrders() on a worker thread and shown by handler
     * cases 3, 4 and 7.
     */
    private String message;
    /**
     * These hold the order whose row button was last tapped. The adapter's click listeners copy
     * them in, and showDialog, pay, alipay, wechat and cancelOrders read them. order_id starts as
     * an empty string and the others start as null.
     */
    private String order_sn;
    private String order_amount;
    private String order_id = "";
    private String order_type;
    /**
     * Page number sent with each list request; pull-down resets it to 1.
     */
    private int page = 1;
    /**
     * Order status filter taken from the fragment arguments and sent as order_status.
     */
    private String type;
    /**
     * Account balance text read from preferences when the view is created and shown in the payment
     * sheet.
     */
    private String balance;
    /**
     * Order amount times 100 as an int, computed just before a WeChat payment and passed to WXPay.
     */
    private int fee = 0;

    /**
     * Puts the status filter in the arguments bundle instead of a constructor, so onCreateView can
     * read it back. Arguments are kept when the system recreates the fragment.
     */
    public static MyOrderFragment newInstance(String type) {
        MyOrderFragment myOrdersFragment = new MyOrderFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        myOrdersFragment.setArguments(bundle);
        return myOrdersFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_oreder, null);
        // uid and balance are read once per view creation. A missing key gives an empty string,
        // which then goes into every request as mid.
        uid = SharedPreferencesUtils.getString(getActivity(), "uid", "");
        balance = SharedPreferencesUtils.getString(getActivity(), "balance", "");
        Bundle args = getArguments();
        if (args != null) {
            type = args.getString("type");
        }
        // Views must be bound before initData, because the load shows the progress bar at once and
        // the handler later touches the list.
        initView(view);
        initData();
        initEvent();
        return view;
    }

    private void initEvent() {
        // OnRefreshListener2 gives separate pull-down and pull-up callbacks; only pull-down
        // reloads.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // When the adapter was built from this same list, clearing and then notifying
                // empties the visible rows at once; the new result arrives later through the
                // handler.
                data.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                no_order.setVisibility(View.GONE);
                page = 1;
                getDataFromWeb();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition resolves through the list's adapter to the MyOrderInfor for
                // the tapped row. Its id and order type, plus the user id, go to the details
                // screen.
                MyOrderInfor order = (MyOrderInfor) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
                intent.putExtra("order_id", order.getPaotui_id());
                intent.putExtra("order_type", order.getOrder_type());
                intent.putExtra("uid", uid);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.translatein, R.anim.translateout);
            }
        });
    }

    /**
     * Runs after Alipay reports success. It tells the server through HttpUtil that order_id was
     * paid with alipay, then reloads the list when the call answers. Errors go to the base
     * callback only, so the list is not reloaded in that case.
     */
    public void getChgOrder() {
        HttpUtil.getChgOrder(order_id, "alipay", "1", new MyResultCallback<String>() {

            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                getDataFromWeb();
            }

            @Override
            public void onError(Request request, Exception e) {
                super.onError(request, e);
            }
        });
    }

    /**
     * Shows the progress bar on the calling thread, then fetches the list for uid, type and page
     * on a new thread. msgcode 0 with rows posts 0, and msgcode 0 with no rows or msgcode 2 posts
     * 1. An empty reply or any exception while parsing posts 2, and another msgcode posts nothing.
     */
    private void getDataFromWeb() {
        ll_progressbar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://api.example/PhalApi/Public/runner/?service=Order.UserOrderList&mid=" + uid + "&order_status=" + type + "&page=" + page;
                String result = HttpUtils.doGet(url);
                if (result != null && !result.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("msgcode");
                        if (status.equals("0")) {
                            // The worker thread assigns a newly parsed list here, and the handler
                            // reads this field after message 0 arrives.
                            data = MyOrderListJson.getMyOrderInfor(result);
                            if (data.size() > 0) {
                                handler.sendEmptyMessage(0);
                            } else {
                                handler.sendEmptyMessage(1);
                            }
                        } else if (status.equals("2")) {
                            handler.sendEmptyMessage(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(2);
                    }
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    private void initData() {
        getDataFromWeb();

    }

    private void initView(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.listView);
        no_order = (TextView) view.findViewById(R.id.no_data);
        ll_progressbar = (LinearLayout) view.findViewById(R.id.ll_progressBar);
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, and the only path by which
     * worker-thread results reach the views. Codes: 0 list loaded, 1 no orders, 2 stop refresh
     * only, 3 cancel done, 4 server message, 6 Alipay result, 7 balance payment done.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Messages can arrive after the fragment has left its activity. The toasts and
            // adapters below need a Context, so such messages are dropped.
            if (getActivity() == null) {
                return;
            }
            // Every code hides the progress bar. Codes 3 and 7 then start a new load, which shows
            // it again.
            ll_progressbar.setVisibility(View.GONE);
            // Only code 6 carries a payload in obj. The others are sent empty, so result is null
            // for them.
            final String result = (String) msg.obj;
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    no_order.setVisibility(View.GONE);
                    // A new adapter on the current data list is set each time, because
                    // getDataFromWeb replaced the list object the old adapter held.
                    adapter = new MyOrdersAdapter(getActivity(), data);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                    break;
                case 1:
                    // An empty list of its own keeps old rows from staying visible under the
                    // no-orders text.
                    adapter = new MyOrdersAdapter(getActivity(), new ArrayList<MyOrderInfor>());
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    no_order.setVisibility(View.VISIBLE);
                    no_order.setText("暂无订单");
                    listView.onRefreshComplete();
                    break;
                case 2:
                    listView.onRefreshComplete();
                    break;
                case 3:
                    getDataFromWeb();
                    Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    // The payment reply string is matched by prefix. The first pattern gives the
                    // success toast and reports the payment to the server, the second gives the
                    // cancel toast, and anything else gives the failure toast.
                    if (result.startsWith("resultStatus={9000}")) {
                        Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
                        getChgOrder();
                    } else if (result.startsWith("resultStatus={6001}")) {
                        Toast.makeText(getActivity(), "支付取消", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 7:
                    // The payment sheet may still be showing, so it is closed before the list
                    // reloads.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    getDataFromWeb();

                    Toast.makeText(getActivity(), "" + message, Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };
    /**
     * Payment sheet built by showDialog. It is kept as a field so the handler's code 7 and the
     * close icon can dismiss it.
     */
    Dialog dialog ;

    /**
     * Builds a bottom sheet that shows the amount and the balance, with checkboxes for Alipay,
     * WeChat and account balance. It reads order_amount and balance, so the row click must have
     * set order_amount first.
     */
    private void showDialog() {
        dialog = new Dialog(getActivity(), R.style.ActionSheetDialogStyle);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pay_money, null);
        final TextView title = (TextView) view.findViewById(R.id.title);
        final TextView tv_fee = (TextView) view.findViewById(R.id.tv_fee);
        final TextView tv_balance = (TextView) view.findViewById(R.id.tv_account_balance);
        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
        final CheckBox ck_alipay = (CheckBox) view.findViewById(R.id.ck_alipay);
        final CheckBox ck_weixin = (CheckBox) view.findViewById(R.id.ck_weixin);
        final CheckBox ck_account = (CheckBox) view.findViewById(R.id.ck_account);
        TextView tv_pay = (TextView) view.findViewById(R.id.tv_immediate_pay);
        tv_balance.setText("账户余额：" + balance);
        title.setText("付款详情");
        tv_fee.setText(order_amount + "元");
        // Alipay is preselected, and the listeners below keep at most one option checked.
        ck_alipay.setChecked(true);

        // Checking any box unchecks the other two. Unchecking one leaves all three clear, and then
        // the pay button does nothing. The unchecks trigger the other listeners, but each of those
        // acts only when its own box is checked.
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
        DisplayMetrics d = getResources().getDisplayMetrics();
        // The sheet spans the full screen width: widthPixels times 1, so 1080 px stays 1080.
        lp.width = d.widthPixels * 1;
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
                // Each branch starts its payment and closes the sheet at once. Alipay and balance
                // results come back later through the handler; the WeChat path posts nothing to
                // it.
                if (ck_alipay.isChecked() ) {
                        alipay();
                    dialog.dismiss();
                } else if (ck_weixin.isChecked()) {
                    // BigDecimal scales the yuan text without float rounding: "12.35" gives 1235.
                    // intValue drops extra digits, so "0.015" gives 1. A null or non-numeric
                    // amount throws before wechat runs.
                    BigDecimal totalFeeBig = new BigDecimal(order_amount);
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
     * Pays order_id from the account balance on a worker thread. msgcode 0 posts 7, which closes
     * the sheet, reloads and shows the server message. Any other code posts 4 with that message.
     * An empty reply or a missing JSON key posts nothing.
     */
    private void pay() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://api.example/PhalApi/Public/runner/?service=Order.BalancePayment&mid=" + uid + "&orderId=" + order_id + "&orderNum=" + order_sn + "&totalPrice=" + order_amount + "&payType=money";
                String result = HttpUtils.doGet(url);
                if (result != null && !result.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("msgcode");
                        // msg is read before the status check so that both outcome codes can show
                        // it.
                        message = jsonObject.getString("msg");
                        if (status.equals("0")) {
                            handler.sendEmptyMessage(7);
                        } else {
                            handler.sendEmptyMessage(4);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();

    }

    //调用支付宝
    private void alipay() {
        //初始化 AlipayBean
        AlipayBean alipayBean = new AlipayBean(order_sn//订单号
                , "跑腿-订单号-" + order_sn//订单名字
                , "商品支付"//订单描述
                , order_amount);//订单价格 单位元

        //支付结果通过handler返回
        AliPayUtil.pay(getActivity(), alipayBean, handler);
    }

    /**
     * Starts a WeChat payment for order_sn with the fee computed in showDialog, so fee must be set
     * first. It then stores the wxPay marker under the orderList key in SPUitl; onDestroy resets
     * that key.
     */
    private void wechat() {
        final WXPay wxPay = new WXPay(getActivity(), order_sn, fee);
        wxPay.pay();
        SPUitl.getInstance().setParam("orderList", "wxPay");
    }

    /**
     * Cancels order_id of type order_type for uid on a worker thread. msgcode 0 posts 3 (toast and
     * reload), 2 posts 4 (toast only), and an empty reply posts 2. Other codes and parse errors
     * post nothing.
     */
    private void cancelOrders() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "http://api.example/PhalApi/Public/runner/?service=Order.CancelOrder&order_id=" + order_id + "&mid=" + uid + "&type=" + order_type;
                String result = HttpUtils.doGet(url);
                if (result != null && !result.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("msgcode");
                        message = jsonObject.getString("msg");
                        if (status.equals("0")) {
                            handler.sendEmptyMessage(3);
                        } else if (status.equals("2")) {
                            handler.sendEmptyMessage(4);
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
     * Inner class, so its click listeners can write the shared order fields and call showDialog
     * and cancelOrders on the enclosing fragment.
     */
    class MyOrdersAdapter extends BaseAdapter {

        private Context context;
        private List<MyOrderInfor> list;

        public MyOrdersAdapter(Context context, List<MyOrderInfor> list) {
            this.context = context;
            this.list = list;

        }

        @Override
        public int getCount() {
            // A null or empty list counts as zero rows.
            return list == null || list.size() == 0 ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // Each call inflates a fresh row, so the GONE and INVISIBLE settings made for one
            // order never carry over to another.
            ViewHolder holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_my_order, null);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tv_receipt_address = (TextView) convertView.findViewById(R.id.tv_receipt_address);
            holder.tv_delivery_address = (TextView) convertView.findViewById(R.id.tv_delivery_address);
            holder.tv_receipt_phone = (TextView) convertView.findViewById(R.id.tv_receipt_phone);
            holder.pay_money = (TextView) convertView.findViewById(R.id.pay_money);
            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.order_status = (TextView) convertView.findViewById(R.id.order_status);
            holder.tv_cancel = (TextView) convertView.findViewById(R.id.tv_cancel);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.text1 = (TextView) convertView.findViewById(R.id.text1);
            final MyOrderInfor myOrderInfo = list.get(position);
            final String status = myOrderInfo.getOrder_status();
            // The order type picks the label, the badge and which fields fill the two address
            // slots. An unrecognised type keeps the layout defaults. type must not be null here,
            // because equals is called on it.
            String type = myOrderInfo.getType();
            if (list.size() > 0) {
                if (type.equals("buy")) {//帮我买
                    holder.tv_type.setText("帮我买");
                    holder.tv_type.setBackgroundResource(R.drawable.shape_type);
                    holder.text.setText("购买地址：");
                    holder.tv_receipt_address.setText(myOrderInfo.getAddr());
                    holder.tv_delivery_address.setText(myOrderInfo.getO_addr());
                    holder.text1.setText("收货地址：");
                    holder.tv_receipt_phone.setText("收货电话：" + myOrderInfo.getMobile());
                } else if (type.equals("song")) {//帮我送
                    holder.tv_type.setText("帮我送");
                    holder.tv_type.setBackgroundResource(R.drawable.shape_type1);
                    holder.text.setText("发货地址：");
                    holder.tv_receipt_address.setText(myOrderInfo.getAddr());
                    holder.tv_delivery_address.setText(myOrderInfo.getO_addr());
                    holder.text1.setText("收货地址：");
                    holder.tv_receipt_phone.setText("收货电话：" + myOrderInfo.getMobile());
                } else if (type.equals("paotui")) {//帮我取
                    holder.tv_type.setText("帮我取");
                    holder.tv_type.setBackgroundResource(R.drawable.shape_type2);
                    holder.text.setText("取货地址：");
                    holder.tv_receipt_address.setText(myOrderInfo.getAddr());
                    holder.tv_delivery_address.setText(myOrderInfo.getO_addr());
                    holder.text1.setText("收货地址：");
                    holder.tv_receipt_phone.setText("收货电话：" + myOrderInfo.getMobile());
                } else if (type.equals("queue")) {//代排队
                    holder.tv_type.setText("代排队");
                    holder.text.setText("排队地点：");
                    holder.text1.setText("排队时长：");
                    holder.tv_receipt_address.setText(myOrderInfo.getQueue_time());
                    holder.tv_delivery_address.setText(myOrderInfo.getO_addr());
                    holder.tv_type.setBackgroundResource(R.drawable.shape_type2);
                    holder.tv_receipt_phone.setText("收货电话：" + myOrderInfo.getO_mobile());
                } else if (type.equals("help")) {//代帮帮
                    holder.tv_type.setText("代帮帮");
                    holder.text.setText("帮帮地点：");
                    holder.text1.setText("排队时长：");
                    holder.text1.setVisibility(View.INVISIBLE);
                    holder.tv_receipt_address.setText("30");
                    holder.tv_receipt_address.setVisibility(View.INVISIBLE);
                    holder.tv_delivery_address.setText(myOrderInfo.getO_addr());
                    holder.tv_type.setBackgroundResource(R.drawable.shape_type2);
                    holder.tv_receipt_phone.setText("收货电话：" + myOrderInfo.getO_mobile());
                } else if (type.equals("shangpai")) {//车辆上牌
                    holder.tv_type.setText("车辆上牌");
                    holder.text.setText("代办地点：");
                    holder.text1.setText("排队时长：");
                    holder.text1.setVisibility(View.INVISIBLE);
                    holder.tv_receipt_address.setText("30");
                    holder.tv_receipt_address.setVisibility(View.INVISIBLE);
                    holder.tv_delivery_address.setText(myOrderInfo.getO_addr());
                    holder.tv_type.setBackgroundResource(R.drawable.shape_type2);
                    holder.tv_receipt_phone.setText("收货电话：" + myOrderInfo.getO_mobile());
                } else if (type.equals("nianshen")) {//汽车年审
                    holder.tv_type.setText("汽车年审");
                    holder.text.setText("代办地点：");
                    holder.text1.setText("排队时长：");
                    holder.text1.setVisibility(View.INVISIBLE);
                    holder.tv_receipt_address.setText("30");
                    holder.tv_receipt_address.setVisibility(View.INVISIBLE);
                    holder.tv_delivery_address.setText(myOrderInfo.getO_addr());
                    holder.tv_type.setBackgroundResource(R.drawable.shape_type2);
                    holder.tv_receipt_phone.setText("收货电话：" + myOrderInfo.getO_mobile());
                } else if (type.equals("guohu")) {//汽车过户
                    holder.tv_type.setText("汽车过户");
                    holder.text.setText("代办地点：");
                    holder.text1.setText("排队时长：");
                    holder.text1.setVisibility(View.INVISIBLE);
                    holder.tv_receipt_address.setText("30");
                    holder.tv_receipt_address.setVisibility(View.INVISIBLE);
                    holder.tv_delivery_address.setText(myOrderInfo.getO_addr());
                    holder.tv_type.setBackgroundResource(R.drawable.shape_type2);
                    holder.tv_receipt_phone.setText("收货电话：" + myOrderInfo.getO_mobile());
                } else if (type.equals("fakuan")) {//汽车罚款
                    holder.tv_type.setText("汽车罚款");
                    holder.text.setText("代办地点：");
                    holder.text1.setText("排队时长：");
                    holder.text1.setVisibility(View.INVISIBLE);
                    holder.tv_receipt_address.setText("30");
                    holder.tv_receipt_address.setVisibility(View.INVISIBLE);
                    holder.tv_delivery_address.setText(myOrderInfo.getO_addr());
                    holder.tv_type.setBackgroundResource(R.drawable.shape_type2);
                    holder.tv_receipt_phone.setText("收货电话：" + myOrderInfo.getO_mobile());
                }
                holder.pay_money.setText("实付：¥ " + myOrderInfo.getJiesuan_amount());
            }
            // Status 1 shows both the pay and cancel buttons. Statuses 2, 3, 4 and 6 hide cancel
            // and show a status label on tv_status. Other values keep the layout defaults.
            if ("1".equals(status)) {
                holder.tv_status.setText("去支付");
                holder.tv_cancel.setText("取消订单");
                holder.order_status.setText("待支付");
                holder.tv_status.setBackgroundResource(R.drawable.shape_kaituan1);
                holder.tv_cancel.setBackgroundResource(R.drawable.shape_kaituan2);
            } else if ("2".equals(status)) {
                holder.tv_status.setText("等待接单");
                holder.tv_cancel.setVisibility(View.GONE);
                holder.order_status.setText("待接单");
                holder.tv_status.setBackgroundResource(R.drawable.shape_kaituan1);
            } else if ("3".equals(status)) {
                holder.tv_status.setText("等待收货");
                holder.tv_cancel.setVisibility(View.GONE);
                holder.order_status.setText("待收货");
                holder.tv_status.setBackgroundResource(R.drawable.shape_kaituan1);
            } else if ("4".equals(status)) {
                holder.tv_status.setText("订单已完成");
                holder.tv_cancel.setVisibility(View.GONE);
                holder.order_status.setText("已完成");
                holder.tv_status.setBackgroundResource(R.drawable.shape_kaituan1);
            } else if ("6".equals(status)) {
                holder.tv_status.setText("订单已取消");
                holder.tv_cancel.setVisibility(View.GONE);
                holder.order_status.setText("已取消");
                holder.tv_status.setBackgroundResource(R.drawable.shape_kaituan1);
            }
            // The position tag lets the listener look the order up again in the list when tapped.
            holder.tv_cancel.setTag(position);
            holder.tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyOrderInfor myOrderInfo = list.get((int) v.getTag());
                    // Copies this order into the fragment fields that cancelOrders reads. The
                    // confirm dialog calls cancelOrders only from its sure button.
                    order_sn = myOrderInfo.getOrder_num();
                    order_amount = myOrderInfo.getJiesuan_amount();
                    order_id = myOrderInfo.getPaotui_id();
                    order_type = myOrderInfo.getOrder_type();
                    View view = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
                    TextView content = (TextView) view.findViewById(R.id.content);
                    final TextView cancel = (TextView) view.findViewById(R.id.cancel);
                    final TextView sure = (TextView) view.findViewById(R.id.sure);
                    content.setText("确定取消订单吗？");
                    cancel.setText("取消");
                    sure.setText("确定");
                    final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).show();
                    sure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelOrders();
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

            });

            holder.tv_status.setTag(position);
            holder.tv_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the number, amount and id that the payment paths read. status is the
                    // value captured when this row was built: 1 opens the payment sheet, and other
                    // statuses do nothing.
                    MyOrderInfor myOrderInfo = list.get((int) v.getTag());
                    order_sn = myOrderInfo.getOrder_num();
                    order_amount = myOrderInfo.getJiesuan_amount();
                    order_id = myOrderInfo.getPaotui_id();
                    if (status.equals("1")) {//未支付
                        showDialog();
                    } else if (status.equals("3")) {//待收货

                    }
                }
            });
            return convertView;
        }

        /**
         * Holder for the row's views, filled fresh on every getView call.
         */
        class ViewHolder {
            TextView tv_type;//代帮帮 排队 上派 买 送 取等
            TextView tv_receipt_address;
            TextView tv_delivery_address;
            TextView tv_receipt_phone;//收货电话
            TextView pay_money;//实付金额
            TextView tv_status;//订单状态
            TextView order_status;
            TextView tv_cancel;
            TextView text, text1;

        }
    }

    /**
     * Reloads whenever the fragment resumes, for example on return from OrderDetailsActivity, so
     * changes made there appear in the list.
     */
    @Override
    public void onResume() {
        getDataFromWeb();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the orderList marker that wechat sets.
        SPUitl.getInstance().setParam("orderList", "");
    }
}
