/*
 * Drives the "my orders" list, the order details screen and the payment answers end to end against
 * the backend that the base class starts. Orders are placed directly over HTTP from the KINDS
 * table and moved through statuses with backend calls or server.takeOrder. The screens are then
 * opened from the main screen through the person centre and read row by row. KINDS, STATUS and
 * DETAILS are indexed by kind, and SHOWN is looked up by status; placeEveryKind and the two
 * display tests walk them together. Every wait goes through idleUntil, because screens load on
 * background threads.
 */
package com.jaldevo.paotui;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jaldevo.paotui.activity.MainActivity;
import com.jaldevo.paotui.activity.MyOrderActivity;
import com.jaldevo.paotui.activity.OrderDetailsActivity;
import com.jaldevo.paotui.activity.PersonCenterActivity;
import com.jaldevo.paotui.activity.RechargeActivity;
import com.jaldevo.paotui.utils.HttpUtils;
import com.jaldevo.paotui.utils.SharedPreferencesUtils;
import com.jaldevo.paotui.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyOrdersTest extends AppTestBase {

    /**
     * Parameters shared by the four car-service kinds; it ends with "type=" so that each kind only
     * appends its car type.
     */
    private static final String CAR = "&address=车管所&lng=120.1&lat=30.2&intro=&car_info=浙A12345&mobile=13800000008&total_price=0&type=";
    /** Each kind of order as its screen sends it, and what the list shows of it (null: hidden). */
    private static final String[][] KINDS = {
            // kind, service, params, list: type, text, o_addr, text1, second line, phone
            {"buy", "Order.AddBuyOrder", "&buyPurchase=牛奶×2&buyAddress=人民路1号&buy_lng=120.1&buy_lat=30.2&receiveAddress=解放路8号"
                    + "&receive_lng=120.2&receive_lat=30.3&contectMobile=13800000001&goodsPrice=5&freight=0.00&goodsCost=10&totalPrice=20.00&mile_count=2.5",
                    "帮我买", "购买地址：", "人民路1号", "收货地址：", "解放路8号", "13800000001"},
            {"song", "Order.AddSendOrder", "&deliver_address=中山路2号&deliver_mobile=13800000002&deliver_lng=120.1&deliver_lat=30.2"
                    + "&receive_address=西湖路3号&receive_mobile=13800000003&receive_lng=120.2&receive_lat=30.3&deliver_time=12222222222&intro=易碎"
                    + "&freight=4.00&totalPrice=14.00&mile_count=5",
                    "帮我送", "发货地址：", "中山路2号", "收货地址：", "西湖路3号", "13800000003"},
            {"paotui", "Order.AddClaimOrder", "&claim_address=北京路4号&claim_mobile=13800000004&claim_lng=120.1&claim_lat=30.2"
                    + "&receive_address=南京路5号&receive_mobile=13800000005&receive_lng=120.2&receive_lat=30.3&claim_time=12222222222&intro="
                    + "&freight=0.00&totalPrice=10.00&mile_count=2",
                    "帮我取", "取货地址：", "北京路4号", "收货地址：", "南京路5号", "13800000005"},
            {"queue", "Order.QueueAgent", "&requirement=排队挂号&queue_address=第一医院&queue_lng=120.1&queue_lat=30.2&queue_mobile=13800000006"
                    + "&queue_time=90&total_price=30.00&status=queue",
                    "代排队", "排队地点：", "第一医院", "排队时长：", "1小时30分钟", "13800000006"},
            {"help", "Order.QueueAgent", "&requirement=搬家具&queue_address=幸福小区&queue_lng=120.1&queue_lat=30.2&queue_mobile=13800000007"
                    + "&queue_time=&total_price=55.00&add_price=5&cat_type=carry&status=help",
                    "代帮帮", "帮帮地点：", "幸福小区", null, null, "13800000007"},
            {"shangpai", "Order.CarService", CAR + "shangpai", "车辆上牌", "代办地点：", "车管所", null, null, "13800000008"},
            {"nianshen", "Order.CarService", CAR + "nianshen", "汽车年审", "代办地点：", "车管所", null, null, "13800000008"},
            {"guohu", "Order.CarService", CAR + "guohu", "汽车过户", "代办地点：", "车管所", null, null, "13800000008"},
            {"fakuan", "Order.CarService", CAR + "fakuan", "汽车罚款", "代办地点：", "车管所", null, null, "13800000008"},
    };
    /** The status each kind is brought to for the display tests (same order as KINDS). */
    private static final String[] STATUS = {"1", "2", "3", "4", "6", "2", "3", "4", "1"};
    /** Per status: list's order_status, list's button, details' tv_use, details' tv_order_type. */
    private static final String[][] SHOWN = {
            {"1", "待支付", "去支付", "取消订单", "去支付"},
            {"2", "待接单", "等待接单", "待接单", "等待跑男接单"},
            {"3", "待收货", "等待收货", "待收货", "等待收货"},
            {"4", "已完成", "订单已完成", "已完成", "订单已完成"},
            {"6", "已取消", "订单已取消", "已取消", "订单已取消"},
    };
    /** Per kind, the details screen: text, text1 (null: gone), text2 (null: time row gone), phone, receipt line, receipt phone, remark. */
    private static final String[][] DETAILS = {
            {"购买地址", "收货地址", "购买时间", "13800000001", "解放路8号", "13800000001", "牛奶×2"},
            {"发货地址", "收货地址", "发货时间", "13800000002", "西湖路3号", "13800000003", "易碎"},
            {"取货地址", "收货地址", "取货时间", "13800000004", "南京路5号", "13800000005", "暂未填写"},
            {"排队地点", "排队时长", "排队时间", "13800000006", "1小时30分钟", "13800000006", "排队挂号"},
            {"帮帮地点", null, null, "13800000007", null, null, "搬家具"},
            {"代办地点", null, null, "13800000008", null, null, "暂未填写"},
            {"代办地点", null, null, "13800000008", null, null, "暂未填写"},
            {"代办地点", null, null, "13800000008", null, null, "暂未填写"},
            {"代办地点", null, null, "13800000008", null, null, "暂未填写"},
    };

    /**
     * Posts one service call and parses the whole JSON answer; callers pick their fields out of
     * data.
     */
    private static JSONObject call(String service, String params) {
        return JSON.parseObject(HttpUtils.doPost(API + service, params));
    }

    /**
     * kind is a row index into KINDS: column 1 is the service and column 2 the parameters, added
     * after the user's mid; the returned paotui_id is the order id that every other call takes.
     */
    private static String place(String uid, int kind) {
        return call(KINDS[kind][1], "&mid=" + uid + KINDS[kind][2]).getJSONObject("data").getString("paotui_id");
    }

    /**
     * The order's detail data; the tests read order_status and jiesuan_amount from it.
     */
    private static JSONObject order(String id) {
        return call("Order.OrderDetail", "&order_id=" + id).getJSONObject("data");
    }

    /**
     * The balance as the backend formats it, for example "70.00" after a 100 recharge and a 30.00
     * queue order paid from the balance.
     */
    private static String money(String uid) {
        return call("User.UserCenterInfo", "&mid=" + uid).getJSONObject("data").getString("money");
    }

    /**
     * An SDK pay response with only errCode set; the tests pass 0 for a success answer and -2 for
     * a cancel, as their names state.
     */
    private static PayResp payResp(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        return resp;
    }

    /**
     * Follows the person-centre link from the main screen and waits until the account line is
     * filled, which shows the centre has loaded the uid saved by loggedInUser.
     */
    private PersonCenterActivity personCentre() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        PersonCenterActivity centre = clickOpens(main, R.id.tv_person_center, PersonCenterActivity.class);
        idleUntil(() -> text(centre, R.id.tv_account).startsWith("账号"));
        return centre;
    }

    private MyOrderActivity openOrders() {
        return clickOpens(personCentre(), R.id.tv_my_order, MyOrderActivity.class);
    }

    /**
     * Idling once after selecting lets the tab's fragment create its view, which list depends on.
     */
    private static void select(MyOrderActivity orders, int tab) {
        ((TabLayout) orders.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list of the tab whose fragment shows the given status filter. */
    private static ListView list(MyOrderActivity orders, int tab) {
        // Fragments are matched by their "type" argument, which holds the tab index as a string;
        // fragments without a view are skipped, so asking for a tab with no view throws.
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (String.valueOf(tab).equals(f.getArguments().getString("type")) && f.getView() != null) {
                return (ListView) f.getView().findViewById(R.id.listView);
            }
        }
        throw new AssertionError("tab " + tab + " not shown");
    }

    private static int rows(ListView list) {
        // The adapter's count includes the refresh header, so the order rows number one less; a
        // list with no adapter yet counts as zero.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 1;
    }

    /** Order row i (the refresh header is row 0 of the list). */
    private static View row(ListView list, int i) {
        // Passing a null convertView builds a fresh row from the adapter's current data.
        return list.getAdapter().getView(i + 1, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static boolean noData(ListView list) {
        // The empty-state label sits in the list's parent layout; it counts only when it is both
        // visible and showing the empty text.
        TextView noData = (TextView) ((View) list.getParent()).findViewById(R.id.no_data);
        return noData.getVisibility() == View.VISIBLE && "暂无订单".equals(noData.getText().toString());
    }

    /**
     * Simulates a pull-to-refresh drag: down at y=10, move to y=400, then up, all with the same
     * down time t.
     */
    private static void pullDown(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    /**
     * Any way other than ck_alipay is clicked first; for ck_alipay the dialog's existing choice is
     * kept, and then the pay button is pressed.
     */
    private static void payFromDialog(int way) {
        Dialog pay = ShadowDialog.getLatestDialog();
        if (way != R.id.ck_alipay) {
            pay.findViewById(way).performClick();
        }
        pay.findViewById(R.id.tv_immediate_pay).performClick();
    }

    private static void confirmCancel() {
        // The sure button of the latest alert dialog, the confirmation that cancelling asks for.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.sure).performClick();
    }

    @Test
    public void myOrdersListCancelPayRefreshAndOpen() {
        String uid = loggedInUser("13900000016", "secret16");
        // The 100 recharge lets the queue order be paid from the balance later on.
        call("User.Recharge", "&mid=" + uid + "&money=100");
        // The buy order (kind 0) is placed before the queue order (kind 3); the list shows newest
        // first, so queue is row 0 and buy is row 1.
        String buy = place(uid, 0), queue = place(uid, 3);
        MyOrderActivity orders = openOrders();
        select(orders, 1);
        // Tabs 0 to 2 are read once tab 1 is selected; list throws if any of their fragments has
        // no view yet.
        ListView all = list(orders, 0), unpaid = list(orders, 1), waiting = list(orders, 2);
        // Nothing is paid yet, so both orders appear under all and unpaid, and the waiting tab is
        // empty.
        idleUntil(() -> rows(all) == 2 && rows(unpaid) == 2 && noData(waiting));
        assertEquals("代排队", text(row(unpaid, 0), R.id.tv_type));

        // Row 1 is the buy order, and its cancel button asks for confirmation first.
        row(unpaid, 1).findViewById(R.id.tv_cancel).performClick();
        confirmCancel();
        idleUntilToast("订单已取消");
        idleUntil(() -> rows(unpaid) == 1);
        assertEquals("6", order(buy).getString("order_status"));

        // On an unpaid row, tv_status opens the payment dialog, which shows the current balance.
        row(unpaid, 0).findViewById(R.id.tv_status).performClick();
        assertEquals("账户余额：100.00", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_account_balance));
        payFromDialog(R.id.ck_account);
        idleUntilToast("支付成功");
        idleUntil(() -> noData(unpaid));
        // 100 minus the queue order's total_price of 30.00 gives 70.00.
        assertEquals("70.00", money(uid));

        select(orders, 2);
        assertTrue(noData(waiting));
        // The waiting tab does not reload by itself after the payment; only the pull-down fetches
        // the paid queue order.
        pullDown(waiting);
        idleUntil(() -> rows(waiting) == 1);
        assertEquals("待接单", text(row(waiting, 0), R.id.order_status));
        // Position 1 and id 0, because the refresh header takes position 0.
        waiting.performItemClick(row(waiting, 0), 1, 0);
        OrderDetailsActivity details = next(orders, OrderDetailsActivity.class);
        assertEquals(queue, details.getIntent().getStringExtra("order_id"));
        idleUntil(() -> "等待跑男接单".equals(text(details, R.id.tv_order_type)));
    }

    @Test
    public void orderDetailsShowCancelPayAndConfirm() {
        String uid = loggedInUser("13900000017", "secret17");
        call("User.Recharge", "&mid=" + uid + "&money=100");
        // The send order is placed last, so it is row 0 and the buy order is row 1.
        String buy = place(uid, 0), song = place(uid, 1);
        MyOrderActivity orders = openOrders();
        ListView all = list(orders, 0);
        idleUntil(() -> rows(all) == 2);

        // Row 1 sits at list position 2, behind the header.
        all.performItemClick(row(all, 1), 2, 1);
        OrderDetailsActivity details = next(orders, OrderDetailsActivity.class);
        // The 20.00 comes from the buy order's totalPrice; waiting for it shows that the details
        // have loaded.
        idleUntil(() -> "¥20.00".equals(text(details, R.id.tv_total_fee)));
        assertEquals("人民路1号", text(details, R.id.tv_delivery_address));
        assertEquals("去支付", text(details, R.id.tv_order_type));
        // For an unpaid order, tv_use reads "取消订单" (see SHOWN) and cancels once confirmed.
        details.findViewById(R.id.tv_use).performClick();
        confirmCancel();
        idleUntilToast("订单已取消");
        idleUntil(() -> "订单已取消".equals(text(details, R.id.tv_order_type)));
        assertEquals("已取消", text(details, R.id.tv_use));
        assertEquals("6", order(buy).getString("order_status"));

        all.performItemClick(row(all, 0), 1, 0);
        OrderDetailsActivity second = next(orders, OrderDetailsActivity.class);
        idleUntil(() -> "¥14.00".equals(text(second, R.id.tv_total_fee)));
        // For an unpaid order, tv_order_type reads "去支付" and opens the payment dialog.
        second.findViewById(R.id.tv_order_type).performClick();
        payFromDialog(R.id.ck_account);
        idleUntilToast("支付成功");
        assertTrue(second.isFinishing());
        // 100 minus the send order's totalPrice of 14.00 gives 86.00.
        assertEquals("86.00", money(uid));
        pullDown(all);
        assertEquals(all.getAdapter().getCount(), all.getCount()); // the list learns that its rows went
        idleUntil(() -> rows(all) == 2 && "待接单".equals(text(row(all, 0), R.id.order_status)));
        assertEquals("2", order(song).getString("order_status"));

        // takeOrder brings the send order to status 3, which the list shows as "待收货".
        server.takeOrder(song);
        pullDown(all);
        idleUntil(() -> rows(all) == 2 && "待收货".equals(text(row(all, 0), R.id.order_status)));
        all.performItemClick(row(all, 0), 1, 0);
        OrderDetailsActivity taken = next(orders, OrderDetailsActivity.class);
        idleUntil(() -> "等待收货".equals(text(taken, R.id.tv_order_type)));
        // On a status-3 order, tv_order_type confirms receipt, which brings the order to status 4.
        taken.findViewById(R.id.tv_order_type).performClick();
        idleUntil(() -> "订单已完成".equals(text(taken, R.id.tv_order_type)));
        assertEquals("4", order(song).getString("order_status"));
    }

    @Test
    @Config(shadows = ShadowPayTask.class)
    public void aPaidAlipayAnswerInTheListMarksTheOrderPaid() {
        String uid = loggedInUser("13900000015", "secret15");
        // Two orders of the same kind (kind 4); help is newer, so it is row 0 and the one the test
        // pays.
        String other = place(uid, 4), help = place(uid, 4);
        ShadowPayTask.result = "resultStatus={9000};memo={};result={}";
        try {
            MyOrderActivity orders = openOrders();
            select(orders, 1);
            ListView unpaid = list(orders, 1);
            idleUntil(() -> rows(unpaid) == 2);
            row(unpaid, 0).findViewById(R.id.tv_status).performClick();
            payFromDialog(R.id.ck_alipay);
            row(unpaid, 1); // the list draws its rows again before the answer comes
            idleUntilToast("支付成功");
            idleUntil(() -> rows(unpaid) == 1);
            // Only the clicked order becomes paid; the other stays at status 1.
            assertEquals("2", order(help).getString("order_status"));
            assertEquals("1", order(other).getString("order_status"));
        } finally {
            ShadowPayTask.result = null;
        }
    }

    @Test
    public void aBalancePaymentAnsweredAfterTheOrdersClosedIsDropped() throws InterruptedException {
        String uid = loggedInUser("13900000045", "secret45");
        call("User.Recharge", "&mid=" + uid + "&money=100");
        String buy = place(uid, 0);
        // Built without open, so stopServer does not destroy it again; the test closes it itself.
        ActivityController<MyOrderActivity> orders = Robolectric.buildActivity(MyOrderActivity.class).setup();
        ListView all = list(orders.get(), 0);
        idleUntil(() -> rows(all) == 1);
        row(all, 0).findViewById(R.id.tv_status).performClick();
        payFromDialog(R.id.ck_account);
        // The screen is closed right after the balance payment is sent, before its answer reaches
        // the main thread.
        orders.pause().stop().destroy();
        // Polls the backend with no timeout until the payment has landed.
        while (!"2".equals(order(buy).getString("order_status"))) {
            Thread.sleep(20);
        }
        // The extra wait and the idle let any callback that the payment thread posts run before
        // the toast count is checked.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount()); // the closed screen shows nothing
    }

    @Test
    public void weChatCancelAnswerClosesForTheListAndReopensTheOrderForAnOrderScreen() {
        String uid = loggedInUser("13900000025", "secret25");
        String queue = place(uid, 3);
        MyOrderActivity orders = openOrders();
        select(orders, 1);
        ListView unpaid = list(orders, 1);
        idleUntil(() -> rows(unpaid) == 1);
        row(unpaid, 0).findViewById(R.id.tv_status).performClick();
        // WeChat is not installed under Robolectric, so the click only shows a toast.
        payFromDialog(R.id.ck_weixin);
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

        // The answer activity is created directly and given the response, taking the place of the
        // SDK's callback.
        WXPayEntryActivity answer = Robolectric.setupActivity(WXPayEntryActivity.class);
        answer.onResp(payResp(-2));
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        assertTrue(answer.isFinishing());
        // With no order saved, a cancel answer starts no screen and leaves the order unpaid.
        assertNull(shadowOf(answer).getNextStartedActivity());
        assertEquals("1", order(queue).getString("order_status"));

        // an order screen saved its order before paying: a cancel brings the user to that order, unpaid
        SharedPreferencesUtils.saveString(RuntimeEnvironment.getApplication(), "order_id", queue);
        SharedPreferencesUtils.saveString(RuntimeEnvironment.getApplication(), "order_type", "1");
        WXPayEntryActivity again = Robolectric.setupActivity(WXPayEntryActivity.class);
        again.onResp(payResp(-2));
        // The started details screen shows the saved queue order, still at "去支付".
        OrderDetailsActivity details = next(again, OrderDetailsActivity.class);
        idleUntil(() -> "去支付".equals(text(details, R.id.tv_order_type)));
        assertEquals("第一医院", text(details, R.id.tv_delivery_address));
    }

    @Test
    public void weChatSuccessAnswerMarksTheOrderPaidAndCreditsARecharge() {
        String uid = loggedInUser("13900000035", "secret35");
        String car = place(uid, 5);
        SharedPreferencesUtils.saveString(RuntimeEnvironment.getApplication(), "order_id", car);
        // This uses the key "ordertype", which is not the "order_type" key used in the cancel
        // test; with the car type saved, a success answer marks that order paid.
        SharedPreferencesUtils.saveString(RuntimeEnvironment.getApplication(), "ordertype", "car");
        WXPayEntryActivity answer = Robolectric.setupActivity(WXPayEntryActivity.class);
        answer.onResp(payResp(0));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(answer.isFinishing());
        idleUntil(() -> "2".equals(order(car).getString("order_status")));

        // The recharge goes through the WeChat choice, and the success answer is then fed to a new
        // answer activity.
        RechargeActivity recharge = clickOpens(personCentre(), R.id.ll_recharge, RechargeActivity.class);
        recharge.findViewById(R.id.ck_weixin).performClick();
        recharge.findViewById(R.id.btn_recharge).performClick();
        Robolectric.setupActivity(WXPayEntryActivity.class).onResp(payResp(0));
        idleUntilToast("充值成功");
        // The car order was paid through the WeChat answer, not from the balance.
        assertEquals("105.00", money(uid));
    }

    /** Places one order of every kind and brings each to its STATUS; returns the ids (KINDS order). */
    private String[] placeEveryKind(String uid) {
        // 1000 is enough to pay every kind from the balance.
        call("User.Recharge", "&mid=" + uid + "&money=1000");
        String[] ids = new String[KINDS.length];
        for (int k = 0; k < KINDS.length; k++) {
            String id = ids[k] = place(uid, k), s = STATUS[k];
            // Status 6 is reached by cancelling straight from unpaid, with no payment.
            if (s.equals("6")) {
                call("Order.CancelOrder", "&order_id=" + id + "&mid=" + uid);
                continue;
            }
            // Every status except 1 and 6 begins with a balance payment, which gives status 2.
            if (!s.equals("1")) {
                call("Order.BalancePayment", "&mid=" + uid + "&orderId=" + id);
            }
            // For example, the queue kind's target is "4": payment gives 2, takeOrder gives 3, and
            // ConfirmGoods then gives 4.
            if (s.equals("3") || s.equals("4")) {
                server.takeOrder(id);
            }
            if (s.equals("4")) {
                call("Order.ConfirmGoods", "&order_id=" + id + "&mid=" + uid);
            }
            // Checks that each kind landed on its target before any screen is opened.
            assertEquals(s, order(id).getString("order_status"));
        }
        return ids;
    }

    /**
     * Finds the SHOWN row for a status, and throws for a status the table does not hold.
     */
    private static String[] shown(String status) {
        for (String[] s : SHOWN) {
            if (s[0].equals(status)) {
                return s;
            }
        }
        throw new AssertionError(status);
    }

    /** The view's text, or null when it or a parent is hidden. */
    private static String shownText(View root, int id) {
        TextView tv = (TextView) root.findViewById(id);
        // Walks up through the parents and stops at the first parent that is not a View, which is
        // the root.
        for (View v = tv; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE) {
                return null;
            }
        }
        return tv.getText().toString();
    }

    @Test
    public void orderListShowsEachKindAndStatus() {
        String uid = loggedInUser("13900000018", "secret18");
        String[] ids = placeEveryKind(uid);
        ListView all = list(openOrders(), 0);
        idleUntil(() -> rows(all) == KINDS.length);
        assertFalse(noData(all));
        for (int k = 0; k < KINDS.length; k++) {
            // Kinds are placed in table order and listed newest first, so kind 0 (buy) is row 8
            // and kind 8 is row 0.
            View row = row(all, KINDS.length - 1 - k); // newest first
            String[] kind = KINDS[k], status = shown(STATUS[k]);
            String where = kind[0] + "/" + STATUS[k] + ": ";
            assertEquals(where, kind[3], text(row, R.id.tv_type));
            assertEquals(where, kind[4], text(row, R.id.text));
            assertEquals(where, kind[5], text(row, R.id.tv_delivery_address));
            assertEquals(where, kind[6], shownText(row, R.id.text1));
            assertEquals(where, kind[7], shownText(row, R.id.tv_receipt_address));
            assertEquals(where, "收货电话：" + kind[8], text(row, R.id.tv_receipt_phone));
            // The paid amount shown on the row is the backend's jiesuan_amount for that order.
            assertEquals(where, "实付：¥ " + order(ids[k]).getString("jiesuan_amount"), text(row, R.id.pay_money));
            assertEquals(where, status[1], text(row, R.id.order_status));
            assertEquals(where, status[2], text(row, R.id.tv_status));
            // Only unpaid orders show a visible cancel button.
            assertEquals(where, STATUS[k].equals("1") ? "取消订单" : null, shownText(row, R.id.tv_cancel));
        }
    }

    @Test
    public void orderDetailsShowEachKindAndStatus() {
        String uid = loggedInUser("13900000019", "secret19");
        String[] ids = placeEveryKind(uid);
        MyOrderActivity orders = openOrders();
        ListView all = list(orders, 0);
        idleUntil(() -> rows(all) == KINDS.length);
        for (int k = 0; k < KINDS.length; k++) {
            // The position counts the header, so for k=0 the row index is 8 and the position is 9.
            int position = KINDS.length - k;
            all.performItemClick(row(all, position - 1), position, position - 1);
            OrderDetailsActivity details = next(orders, OrderDetailsActivity.class);
            String[] d = DETAILS[k], status = shown(STATUS[k]);
            // Fetched once outside the lambda, so the wait does not call the backend on every
            // pass.
            JSONObject o = order(ids[k]);
            idleUntil(() -> ("¥" + o.getString("jiesuan_amount")).equals(text(details, R.id.tv_total_fee)));
            String where = KINDS[k][0] + "/" + STATUS[k] + ": ";
            assertEquals(where, d[0], text(details, R.id.text));
            // shownText needs a root view, and the window's decor view holds the whole screen.
            View screen = details.getWindow().getDecorView();
            assertEquals(where, d[1], shownText(screen, R.id.text1));
            assertEquals(where, d[2], shownText(screen, R.id.text2));
            assertEquals(where, d[3], text(details, R.id.tv_phone));
            assertEquals(where, KINDS[k][5], text(details, R.id.tv_delivery_address));
            assertEquals(where, d[4], shownText(screen, R.id.tv_receipt_address));
            assertEquals(where, d[5], shownText(screen, R.id.tv_receipt_phone));
            // Only the buy kind shows a goods price, "¥10.00"; for every other kind the row is
            // hidden.
            assertEquals(where, k == 0 ? "¥10.00" : null, shownText(screen, R.id.tv_goods_price));
            assertEquals(where, d[6], text(details, R.id.tv_beizhu));
            // The order time is shown as yyyy-MM-dd HH:mm.
            assertTrue(where, text(details, R.id.tv_order_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
            assertEquals(where, status[3], text(details, R.id.tv_use));
            assertEquals(where, status[4], text(details, R.id.tv_order_type));
        }
    }
}
