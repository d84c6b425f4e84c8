/*
 * Drives the app's ordering screens end to end under Robolectric against the test server at API,
 * then checks what each order stores there. Each test logs a user in through open or loggedInUser,
 * which also sets uid. It then clicks home buttons to reach a form, picks addresses on the map,
 * types fields and opens the pay dialog. post, data and orders read the server's answers, which
 * are compared with what the screens show. Money is compared as BigDecimal through amount and
 * same, so "¥ " or "元" around a number doesn't matter. openMap must run before choose, because
 * choose hands the map's result back against the request Intent that openMap kept.
 */
package com.jaldevo.paotui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.jaldevo.paotui.activity.*;
import com.jaldevo.paotui.model.BangBean;
import com.jaldevo.paotui.model.BaseJson;
import com.jaldevo.paotui.model.CodeBean;
import com.jaldevo.paotui.utils.HttpUtils;

import net.elrolin.okhttp3.MyResultCallback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * uid and request are instance state, and JUnit creates a fresh instance for each test, so neither
 * carries over from one test to the next.
 */
public class OrderTest extends AppTestBase {

    /**
     * HOME and LAT/LNG are the address and coordinates the home screen is expected to start with
     * and pass on. PHONE is an 11-digit number the forms accept, and the user logs in with it.
     */
    private static final String HOME = "北京市东城区天安门", PHONE = "13812345678";
    private static final double LAT = 39.908692, LNG = 116.397477;
    /**
     * Id of the logged-in user, set by open and by tests that call loggedInUser; orders and
     * refuses query the server's order list with it.
     */
    private String uid;
    /**
     * Intent the form last started for a map pick, kept by openMap so that choose can deliver the
     * map's result to that same request.
     */
    private Intent request;

    @Test
    public void homeOpensEveryServiceWithTheCurrentAddress() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(HOME, text(main, R.id.tv_address));
        Class<?> car = CarServiceActivity.class;
        // Each row holds a home button, the screen it starts and the expected str extra. The five
        // errand screens get null, and the four car buttons share CarServiceActivity and differ
        // only by the label in str.
        Object[][] services = {{R.id.tv_help_buy, HelpBuyActivity.class, null}, {R.id.tv_help_give, HelpGiveActivity.class, null},
                {R.id.tv_help_take, HelpTakeActivity.class, null}, {R.id.tv_queue_up, QueueUpActivity.class, null},
                {R.id.tv_bang_bang, BangBangActivity.class, null}, {R.id.tv_car_shangpai, car, "车辆上牌"},
                {R.id.tv_car_nianshen, car, "车辆年审"}, {R.id.tv_car_guohu, car, "车辆过户"}, {R.id.tv_car_fakuan, car, "代缴罚款"}};
        for (Object[] s : services) {
            main.findViewById((Integer) s[0]).performClick();
            // getNextStartedActivity consumes the Intent, so each pass sees only the one started
            // by its own click.
            Intent i = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) s[1]).getName(), i.getComponent().getClassName());
            assertEquals(HOME, i.getStringExtra("address"));
            assertEquals(LAT, i.getDoubleExtra("latitude", 0), 1e-9);
            assertEquals(LNG, i.getDoubleExtra("longitude", 0), 1e-9);
            assertEquals(s[2], i.getStringExtra("str"));
        }
    }

    @Test
    public void addressPickedOnTheMapBecomesTheCurrentAddress() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        MapSelectAddressActivity map = openMap(main, R.id.tv_address);
        assertEquals("选择地址", text(map, R.id.tv_title));
        // The map opens centred on the home latitude handed over in the request.
        LatLng start = ((MapView) map.findViewById(R.id.map)).getMap().getCameraPosition().target;
        assertEquals(LAT, start.latitude, 1e-9);
        // Confirming with the address field still empty is refused with a toast and leaves the map
        // open.
        map.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请输入地址", ShadowToast.getTextOfLatestToast());
        assertFalse(map.isFinishing());
        // An 800-pixel drag moves the centre more than 1e-4 degrees from home, so the asserts
        // below can tell the new coordinates from the old.
        LatLng centre = choose(main, map, "朝阳区建国路88号", "3号楼", 800);
        assertNotEquals(LAT, centre.latitude, 1e-4);
        assertEquals("朝阳区建国路88号3号楼", text(main, R.id.tv_address));
        // A service opened afterwards carries the picked address and map centre instead of the
        // home values.
        main.findViewById(R.id.tv_help_buy).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals("朝阳区建国路88号3号楼", i.getStringExtra("address"));
        assertEquals(centre.latitude, i.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(centre.longitude, i.getDoubleExtra("longitude", 0), 1e-9);
    }

    @Test
    public void buyForMeOrdersAndPaysFromTheBalance() {
        HelpBuyActivity buy = open(R.id.tv_help_buy, HelpBuyActivity.class);
        // Tops up 100 on the server so the order can be paid from the balance; the last assert
        // checks what is left of those 100.
        post("User.Recharge", "&mid=" + uid + "&money=100&payType=alipay");
        assertEquals(HOME, text(buy, R.id.tv_delivery_address));
        pick(buy, R.id.tv_buy_address, "王府井大街1号", "超市", 2000);
        assertEquals("王府井大街1号超市", text(buy, R.id.tv_buy_address));
        // The route fee appears only once the buy address is known, so this waits for it before
        // the other fields are filled.
        idleUntil(() -> text(buy, R.id.tv_total_fee).startsWith("¥ "));
        type(buy, R.id.et_goods_name, "牛奶");
        type(buy, R.id.et_goods_num, "2");
        type(buy, R.id.et_phone_num, PHONE);
        type(buy, R.id.et_goods_price, "3.5");
        // Price 3.5 times quantity 2 gives the 7.0 goods fee shown.
        idleUntil(() -> text(buy, R.id.tv_goods_price).equals("商品费用：已支付7.0元"));
        buy.findViewById(R.id.pay).performClick();
        Dialog pay = payDialog();
        // ck_account selects payment from the balance; the dialog's fee is read first so it can be
        // checked against the stored order.
        pay.findViewById(R.id.ck_account).performClick();
        String shown = text(pay, R.id.tv_fee);
        pay.findViewById(R.id.tv_immediate_pay).performClick();
        idleUntilToast("支付成功");
        assertTrue(buy.isFinishing());

        // After a balance payment the order is listed under status 2, while order() reads status
        // 1, where unpaid orders sit.
        JSONObject order = orders("2").getJSONObject(0);
        assertEquals(Arrays.asList("buy", "王府井大街1号超市", HOME, PHONE), fields(order, "type", "o_addr", "addr", "mobile"));
        BigDecimal paid = new BigDecimal(order.getString("jiesuan_amount"));
        assertEquals(paid.toPlainString() + "元", shown);
        BigDecimal route = amount(text(buy, R.id.tv_total_fee));
        assertTrue("the route's distance is priced", route.compareTo(BigDecimal.TEN) > 0);
        // Paid amount is the route fee plus the goods' 7. For example, a 12.5 route fee gives 19.5
        // paid and 80.5 left of the 100.
        same(route.add(new BigDecimal(7)), paid);
        same(new BigDecimal(100).subtract(paid), data("User.UserCenterInfo", "&mid=" + uid).getString("money"));
    }

    @Test
    public void deliverForMeSendsItsAddressesAndPhones() {
        HelpGiveActivity give = open(R.id.tv_help_give, HelpGiveActivity.class);
        // startPrice(true) waits for the initial "元起" starting price. After the receipt address is
        // picked, startPrice(false) waits for the computed fee.
        startPrice(give, true);
        // A negative dy drags the map up instead of down; the empty details string leaves the
        // address as typed.
        pick(give, R.id.tv_receipt_address, "西单北大街120号", "", -1500);
        startPrice(give, false);
        type(give, R.id.et_phone_num, PHONE);
        type(give, R.id.et_phone_num1, "15912345678");
        type(give, R.id.et_input_liuyan, "易碎品");
        give.findViewById(R.id.tv_pay).performClick();
        Dialog pay = payDialog();
        JSONObject o = order();
        // For a delivery, the sender side (o_addr, o_mobile) is the home address and first phone,
        // and the receiver side (addr, mobile) is the picked address and second phone.
        assertEquals(Arrays.asList("song", HOME, PHONE, "西单北大街120号", "15912345678", "易碎品"), fields(o,
                "type", "o_addr", "o_mobile", "addr", "mobile", "intro"));
        same(text(give, R.id.tv_fee), o.getString("jiesuan_amount"));
        assertEquals(o.getString("jiesuan_amount") + "元", text(pay, R.id.tv_fee));
    }

    @Test
    public void pickUpForMeSendsItsAddressesAndPhones() {
        HelpTakeActivity take = open(R.id.tv_help_take, HelpTakeActivity.class);
        startPrice(take, true);
        pick(take, R.id.tv_take_goods_address, "前门大街2号", "快递站", 1200);
        startPrice(take, false);
        type(take, R.id.et_phone_num, PHONE);
        type(take, R.id.et_phone_num1, "15912345678");
        take.findViewById(R.id.pay).performClick();
        payDialog();
        JSONObject o = order();
        // Pick-up reverses delivery: o_addr is the picked place with address and details joined,
        // and addr is the home address.
        assertEquals(Arrays.asList("paotui", "前门大街2号快递站", PHONE, HOME, "15912345678"), fields(o,
                "type", "o_addr", "o_mobile", "addr", "mobile"));
        same(text(take, R.id.tv_fee), o.getString("jiesuan_amount"));
    }

    @Test
    public void queueForMeOrdersThePickedDuration() {
        QueueUpActivity queue = open(R.id.tv_queue_up, QueueUpActivity.class);
        startPrice(queue, true);
        // Wheel 1 set to index 2 and wheel 2 to index 1 show 2 hours 30 minutes, which is the 150
        // minutes priced by Order.QueuePrice below.
        duration(queue, 1, 2, 2, 1);
        assertEquals("2小时30分", text(queue, R.id.tv_time_length));
        // The expected fee comes from asking the server for the same duration, so no price is
        // fixed in the test.
        String price = data("Order.QueuePrice", "&queue_time=150").getString("totalPrice");
        idleUntil(() -> text(queue, R.id.tv_fee).equals("¥" + price + "元"));
        type(queue, R.id.et_queue_demand, "医院排号");
        type(queue, R.id.et_phone_num, PHONE);
        queue.findViewById(R.id.tv_pay).performClick();
        Dialog pay = payDialog();
        JSONObject o = order();
        // The screen shows "2小时30分" while the order stores the duration ending in "分钟".
        assertEquals(Arrays.asList("queue", HOME, "医院排号", "2小时30分钟", price), fields(o,
                "type", "o_addr", "intro", "queue_time", "jiesuan_amount"));
        assertEquals(price + "元", text(pay, R.id.tv_fee));
    }

    @Test
    public void helpOrdersTheKindWithTheTip() {
        BangBangActivity help = open(R.id.tv_bang_bang, BangBangActivity.class);
        startPrice(help, true);
        // Selects the carry kind; the 5 typed into et_jine is a tip stored as add_price "5.00".
        help.findViewById(R.id.layout_carry).performClick();
        type(help, R.id.et_jine, "5");
        type(help, R.id.et_queue_demand, "搬两个箱子上楼");
        type(help, R.id.et_phone_num, PHONE);
        help.findViewById(R.id.tv_pay).performClick();
        Dialog pay = payDialog();
        JSONObject o = order();
        assertEquals(Arrays.asList("help", "carry", "5.00", HOME, "搬两个箱子上楼"), fields(o, "type", "cat_type", "add_price", "o_addr", "intro"));
        // Expected total is the server's carry price plus the 5 tip, e.g. 30 + 5 = 35.
        BigDecimal total = new BigDecimal(data("Order.HelpPrice", "").getString("carry")).add(new BigDecimal(5));
        same(total, o.getString("jiesuan_amount"));
        same(total, text(pay, R.id.tv_fee));
    }

    @Test
    public void carErrandSendsTheAddressPickedOnTheMap() {
        CarServiceActivity car = open(R.id.tv_car_nianshen, CarServiceActivity.class);
        // This service is priced by the nianshen field of Order.CarPrice, and the order keeps that
        // price as jiesuan_amount with order_type 2.
        String fee = data("Order.CarPrice", "").getString("nianshen");
        idleUntil(() -> text(car, R.id.tv_type_money).equals(fee + "元"));
        CarsOrdersActivity form = clickOpens(car, R.id.btn_submit, CarsOrdersActivity.class);
        assertEquals(HOME, text(form, R.id.tv_address));
        // The order's o_lat must equal this map centre, read after the drag.
        LatLng centre = pick(form, R.id.tv_address, "海淀区中关村大街1号", "车管所", 600);
        assertEquals("海淀区中关村大街1号车管所", text(form, R.id.tv_address));
        type(form, R.id.et_car_news, "京A12345");
        type(form, R.id.et_input_phone, PHONE);
        form.findViewById(R.id.tv_confirm).performClick();
        idleUntilToast("下单成功");
        JSONObject o = order();
        assertEquals(Arrays.asList("nianshen", "2", "海淀区中关村大街1号车管所", "京A12345", fee), fields(o,
                "type", "order_type", "o_addr", "car_info", "jiesuan_amount"));
        assertEquals(centre.latitude, Double.parseDouble(o.getString("o_lat")), 1e-9);
    }

    @Test
    public void alipayComesBackUnpaidOnTheOrderAndWeChatReachesTheSdk() {
        BangBangActivity help = open(R.id.tv_bang_bang, BangBangActivity.class);
        startPrice(help, true);
        type(help, R.id.et_queue_demand, "取钥匙");
        type(help, R.id.et_phone_num, PHONE);
        help.findViewById(R.id.tv_pay).performClick();
        Dialog pay = payDialog();
        // Paying with the default method ends here in the toast "支付取消", after which the app opens
        // the order's details.
        pay.findViewById(R.id.tv_immediate_pay).performClick();
        idleUntilToast("支付取消");
        // The details screen gets the new order's paotui_id as order_id and offers to pay again or
        // cancel.
        OrderDetailsActivity details = next(help, OrderDetailsActivity.class);
        JSONObject o = order();
        assertEquals(o.getString("paotui_id"), details.getIntent().getStringExtra("order_id"));
        idleUntil(() -> text(details, R.id.tv_order_type).equals("去支付"));
        assertEquals("取消订单", text(details, R.id.tv_use));
        assertEquals("¥" + o.getString("jiesuan_amount"), text(details, R.id.tv_total_fee));

        details.findViewById(R.id.tv_order_type).performClick();
        Dialog again = payDialog();
        // Switching to ck_weixin and paying again ends in the toast saying the app isn't
        // installed, and the order stays the only one in status 1.
        again.findViewById(R.id.ck_weixin).performClick();
        again.findViewById(R.id.tv_immediate_pay).performClick();
        idleUntilToast("未安装微信");
        assertEquals(1, orders("1").size());
    }

    @Test
    public void priceDetailsBreakTheFeeDown() {
        // Logs in directly and keeps main, so both services below open from one home screen.
        uid = loggedInUser(PHONE, "secret1");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        HelpGiveActivity give = clickOpens(main, R.id.tv_help_give, HelpGiveActivity.class);
        startPrice(give, true);
        pick(give, R.id.tv_receipt_address, "西单北大街120号", "", 1500);
        startPrice(give, false);
        PriceDetailsActivity details = clickOpens(give, R.id.ll_price_details, PriceDetailsActivity.class);
        JSONObject rule = data("Order.PriceDetail", "");
        idleUntil(() -> text(details, R.id.tv_starting_price1).equals("起步价(含" + rule.getString("start_km") + "公里)"));
        assertEquals(rule.getString("start_price") + "元", text(details, R.id.tv_starting_price2));
        // Distance beyond the included kilometres times addkm_price gives the mileage fee; e.g.
        // 4.5 km with 3 included at 2 per km gives 1.5 × 2 = 3.
        BigDecimal extra = amount(text(details, R.id.tv_mileage)).subtract(new BigDecimal(rule.getString("start_km")));
        BigDecimal milePrice = amount(text(details, R.id.tv_mileage_price2));
        same(extra.multiply(new BigDecimal(rule.getString("addkm_price"))), milePrice);
        // The total is the start price plus that mileage fee.
        same(text(details, R.id.tv_total_fee), milePrice.add(new BigDecimal(rule.getString("start_price"))));

        BangBangActivity help = clickOpens(main, R.id.tv_bang_bang, BangBangActivity.class);
        startPrice(help, true);
        help.findViewById(R.id.layout_care).performClick();
        type(help, R.id.et_jine, "6");
        // For a help order, tv_fee opens PriceDetails2Activity, which lists the kind's price and
        // the tip apart.
        PriceDetails2Activity details2 = clickOpens(help, R.id.tv_fee, PriceDetails2Activity.class);
        String care = data("Order.HelpPrice", "").getString("care");
        assertEquals(care + "元", text(details2, R.id.tv_mileage));
        assertEquals("6元", text(details2, R.id.tv_service_fee));
        same(new BigDecimal(care).add(new BigDecimal(6)), text(details2, R.id.tv_total_fee));
    }

    @Test
    public void buyFormRefusesMistakesAndSendsNothing() {
        HelpBuyActivity buy = open(R.id.tv_help_buy, HelpBuyActivity.class);
        // Toast i is expected after the first i steps. For example, quantity "0" is refused, and a
        // 10-digit phone is refused before the 11-digit one passes and the missing price is
        // reported.
        refuses(buy, R.id.pay, new String[]{"请输入商品数量", "商品数量不能为0", "选择购买地址", "手机号不能为空", "输入手机号码有误", "输入商品价格"},
                () -> type(buy, R.id.et_goods_num, "0"), () -> type(buy, R.id.et_goods_num, "2"),
                () -> pick(buy, R.id.tv_buy_address, "王府井大街1号", "", 500),
                () -> type(buy, R.id.et_phone_num, "1381234567"), () -> type(buy, R.id.et_phone_num, PHONE));
    }

    @Test
    public void deliverFormRefusesMistakesAndSendsNothing() {
        HelpGiveActivity give = open(R.id.tv_help_give, HelpGiveActivity.class);
        // A number starting 12 and one ending in a letter are each refused as wrong numbers.
        refuses(give, R.id.tv_pay, new String[]{"选择收货地址", "发货手机号不能为空", "输入手机号码有误", "收货手机号不能为空", "输入手机号码有误"},
                () -> pick(give, R.id.tv_receipt_address, "西单北大街120号", "", 500),
                () -> type(give, R.id.et_phone_num, "12812345678"), () -> type(give, R.id.et_phone_num, PHONE),
                () -> type(give, R.id.et_phone_num1, "1591234567x"));
    }

    @Test
    public void pickUpFormRefusesMistakesAndSendsNothing() {
        HelpTakeActivity take = open(R.id.tv_help_take, HelpTakeActivity.class);
        // A number with spaces and a 12-digit number are both refused.
        refuses(take, R.id.pay, new String[]{"选择取货地址", "取货手机号不能为空", "输入手机号码有误", "收货手机号不能为空", "输入手机号码有误"},
                () -> pick(take, R.id.tv_take_goods_address, "前门大街2号", "", 500),
                () -> type(take, R.id.et_phone_num, "138 1234 5678"), () -> type(take, R.id.et_phone_num, PHONE),
                () -> type(take, R.id.et_phone_num1, "159123456789"));
    }

    @Test
    public void ordersKeepTheAmpersandsUsersTypeInNamesAddressesAndNotes() {
        uid = loggedInUser(PHONE, "secret1");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        HelpBuyActivity buy = clickOpens(main, R.id.tv_help_buy, HelpBuyActivity.class);
        pick(buy, R.id.tv_buy_address, "王府井大街1号", "H&M旁", 2000);
        idleUntil(() -> text(buy, R.id.tv_total_fee).startsWith("¥ "));
        type(buy, R.id.et_goods_name, "牛奶&面包");
        type(buy, R.id.et_goods_num, "2");
        type(buy, R.id.et_phone_num, PHONE);
        type(buy, R.id.et_goods_price, "3.5");
        idleUntil(() -> text(buy, R.id.tv_goods_price).equals("商品费用：已支付7.0元"));
        buy.findViewById(R.id.pay).performClick();
        payDialog().dismiss();
        assertEquals(Arrays.asList("王府井大街1号H&M旁", "牛奶&面包×2"), fields(order(), "o_addr", "intro"));

        HelpGiveActivity give = clickOpens(main, R.id.tv_help_give, HelpGiveActivity.class);
        startPrice(give, true);
        pick(give, R.id.tv_receipt_address, "西单北大街120号", "H&M旁", -1500);
        startPrice(give, false);
        type(give, R.id.et_phone_num, PHONE);
        type(give, R.id.et_phone_num1, "15912345678");
        type(give, R.id.et_input_liuyan, "易碎品&勿压");
        give.findViewById(R.id.tv_pay).performClick();
        payDialog().dismiss();
        assertEquals(Arrays.asList("西单北大街120号H&M旁", "易碎品&勿压"), fields(order(), "addr", "intro"));

        HelpTakeActivity take = clickOpens(main, R.id.tv_help_take, HelpTakeActivity.class);
        startPrice(take, true);
        pick(take, R.id.tv_take_goods_address, "前门大街2号", "H&M旁", 1200);
        startPrice(take, false);
        type(take, R.id.et_phone_num, PHONE);
        type(take, R.id.et_phone_num1, "15912345678");
        type(take, R.id.et_input_liuyan, "到了打电话&敲门");
        take.findViewById(R.id.pay).performClick();
        payDialog();
        assertEquals(Arrays.asList("前门大街2号H&M旁", "到了打电话&敲门"), fields(order(), "o_addr", "intro"));
    }

    @Test
    public void contactsPickedOnceTheAskedPermissionIsGrantedFillThePhones() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        HelpBuyActivity buy = clickOpens(main, R.id.tv_help_buy, HelpBuyActivity.class);
        // Registers a contacts provider under the contacts authority, and it stays registered for
        // all five screens below.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            /** Contact 7 and its phone, for an app that holds READ_CONTACTS, as the phone's contacts provider answers. */
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // Any query without the READ_CONTACTS grant throws, so a screen that reads
                // contacts before the grant fails the test.
                if (buy.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    throw new SecurityException("Permission Denial: reading contacts requires READ_CONTACTS");
                }
                // Phone queries are told apart from the contact lookup by their URI prefix.
                boolean phones = uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString());
                // Contact 7 may be named inline ("... = 7") or through the first selection
                // argument; both are accepted.
                boolean ofContact7 = selection != null && (selection.endsWith(" = 7") || args != null && "7".equals(args[0]));
                // The cursor has one column, the phone number for phone queries and _ID otherwise.
                // Only a phone query about contact 7 gets "13987654321"; every other query gets
                // "7".
                MatrixCursor cursor = new MatrixCursor(new String[]{phones ? ContactsContract.CommonDataKinds.Phone.NUMBER : ContactsContract.Contacts._ID});
                cursor.addRow(new Object[]{phones && ofContact7 ? "13987654321" : "7"});
                return cursor;
            }

            // Only query is used; these are the other abstract ContentProvider methods, answered
            // with neutral values.
            public boolean onCreate() { return true; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        // Each call names the button that picks a contact and the field it must fill.
        contact(buy, R.id.tv_help_friend_buy, R.id.et_phone_num);
        HelpGiveActivity give = clickOpens(main, R.id.tv_help_give, HelpGiveActivity.class);
        contact(give, R.id.tv_help_other_deliver_goods, R.id.et_phone_num);
        contact(give, R.id.tv_receipt_phoneNum, R.id.et_phone_num1);
        HelpTakeActivity take = clickOpens(main, R.id.tv_help_take, HelpTakeActivity.class);
        contact(take, R.id.tv_help_other_deliver_goods, R.id.et_phone_num);
        contact(take, R.id.tv_help_other_take_goods, R.id.et_phone_num1);
        contact(clickOpens(main, R.id.tv_queue_up, QueueUpActivity.class), R.id.tv_help_other_queue, R.id.et_phone_num);
        contact(clickOpens(main, R.id.tv_bang_bang, BangBangActivity.class), R.id.tv_help_other_queue, R.id.et_phone_num);
    }

    /** Grants what the screen asked for as it opened, picks contact 7 with the button, checks the phone and takes the grant back. */
    private static void contact(Activity screen, int button, int field) {
        // This relies on the screen having asked for a permission while it opened, and it grants
        // exactly what was asked.
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        shadowOf(screen.getApplication()).grantPermissions(asked);
        screen.findViewById(button).performClick();
        // Hands the pick result straight to the screen: an ACTION_PICK request answered with the
        // URI of contact 7.
        shadowOf(screen).receiveResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("13987654321", text(screen, field));
        // Withdrawing the grant keeps one screen's permission from reaching the next, which asks
        // again when it opens.
        shadowOf(screen.getApplication()).denyPermissions(asked);
    }

    @Test
    public void queueFormRefusesMistakesAndSendsNothing() {
        QueueUpActivity queue = open(R.id.tv_queue_up, QueueUpActivity.class);
        // A number starting 100 is refused.
        refuses(queue, R.id.tv_pay, new String[]{"输入排队需求", "手机号不能为空", "输入手机号码有误"},
                () -> type(queue, R.id.et_queue_demand, "医院排号"), () -> type(queue, R.id.et_phone_num, "10012345678"));
    }

    @Test
    public void helpFormRefusesMistakesAndSendsNothing() {
        BangBangActivity help = open(R.id.tv_bang_bang, BangBangActivity.class);
        // A number with a +86 prefix is refused even though its last 11 digits are PHONE.
        refuses(help, R.id.tv_pay, new String[]{"请输入帮帮需求", "手机号不能为空", "输入手机号码有误"},
                () -> type(help, R.id.et_queue_demand, "取钥匙"), () -> type(help, R.id.et_phone_num, "+8613812345678"));
    }

    @Test
    public void carFormRefusesMistakesAndSendsNothing() {
        CarsOrdersActivity form = clickOpens(open(R.id.tv_car_guohu, CarServiceActivity.class), R.id.btn_submit, CarsOrdersActivity.class);
        // A 7-digit number is refused.
        refuses(form, R.id.tv_confirm, new String[]{"输入车辆信息", "手机号不能为空", "输入手机号码有误"},
                () -> type(form, R.id.et_car_news, "京A12345"), () -> type(form, R.id.et_input_phone, "1381234"));
    }

    @Test
    public void queueDurationSumsDaysHoursAndHalfHours() {
        QueueUpActivity queue = open(R.id.tv_queue_up, QueueUpActivity.class);
        startPrice(queue, true);
        // Three pairs set wheel 0 to 1, wheel 1 to 2 and wheel 2 to 1: 1 day, 2 hours, 30 minutes,
        // or 1440 + 120 + 30 = 1590 minutes.
        duration(queue, 0, 1, 1, 2, 2, 1);
        assertEquals("1天2小时30分", text(queue, R.id.tv_time_length));
        String price = data("Order.QueuePrice", "&queue_time=1590").getString("totalPrice");
        idleUntil(() -> text(queue, R.id.tv_fee).equals("¥" + price + "元"));
        PriceDetailsActivity details = clickOpens(queue, R.id.tv_fee, PriceDetailsActivity.class);
        // The price details show the whole duration in minutes.
        assertEquals("1590分钟", text(details, R.id.tv_mileage));
        idleUntil(() -> text(details, R.id.tv_mileage_price1).equals("费用(1天1小时30分钟)"));

        // Wheel 1 is turned to 5 and back to 0, so its listener runs twice; with wheel 2 at 1, the
        // shown duration is 30 minutes.
        duration(queue, 1, 5, 1, 0, 2, 1);
        assertEquals("30分", text(queue, R.id.tv_time_length));
        String price2 = data("Order.QueuePrice", "&queue_time=30").getString("totalPrice");
        idleUntil(() -> text(queue, R.id.tv_fee).equals("¥" + price2 + "元"));
        assertEquals("30分钟", text(clickOpens(queue, R.id.tv_fee, PriceDetailsActivity.class), R.id.tv_mileage));
    }

    @Test
    public void helpKindsCostTheirServerPricePlusTheTip() {
        BangBangActivity help = open(R.id.tv_bang_bang, BangBangActivity.class);
        JSONObject prices = data("Order.HelpPrice", "");
        idleUntil(() -> text(help, R.id.tv_fee).equals(prices.getString("all") + "元起"));
        // Each row holds a kind button, its key in Order.HelpPrice's data and the label tv_type
        // must show.
        Object[][] kinds = {{R.id.layout_hour, "hour", "小时工"}, {R.id.layout_carry, "carry", "搬运货物"},
                {R.id.layout_care, "care", "照顾宠物"}, {R.id.layout_flyer, "flyer", "传单派发"},
                {R.id.layout_IM, "IM", "通讯服务"}, {R.id.layout_all, "all", "万能帮帮"}};
        for (Object[] k : kinds) {
            help.findViewById((Integer) k[0]).performClick();
            String price = prices.getString((String) k[1]);
            assertEquals(k[2], text(help, R.id.tv_type));
            assertEquals(price + "元起", text(help, R.id.tv_fee));
            // A tip of 8 shows price plus 8 without "起"; clearing it restores the starting price.
            type(help, R.id.et_jine, "8");
            same(new BigDecimal(price).add(new BigDecimal(8)), text(help, R.id.tv_fee));
            type(help, R.id.et_jine, "");
            assertEquals(price + "元起", text(help, R.id.tv_fee));
        }
    }

    @Test
    public void helpTipTypedBeforeThePricesOrAnotherKindCountsInTheTotal() {
        // Only create runs, so the tip is typed before the server prices arrive.
        BangBangActivity help = Robolectric.buildActivity(BangBangActivity.class).create().get();
        type(help, R.id.et_jine, "5");
        JSONObject prices = data("Order.HelpPrice", "");
        // Waits for text starting with a digit, that is, a computed total rather than the initial
        // text.
        idleUntil(() -> text(help, R.id.tv_fee).matches("\\d.*"));
        same(new BigDecimal(prices.getString("all")).add(new BigDecimal(5)), text(help, R.id.tv_fee));
        // Switching kind keeps the tip: flyer price plus 5.
        help.findViewById(R.id.layout_flyer).performClick();
        BigDecimal flyer = new BigDecimal(prices.getString("flyer")).add(new BigDecimal(5));
        same(flyer, text(help, R.id.tv_fee));
        help.findViewById(R.id.tv_fee).performClick();
        // The total_fee handed to the details screen includes the tip as well.
        same(flyer, shadowOf(help).getNextStartedActivity().getStringExtra("total_fee"));
    }

    @Test
    public void queueOrderKeepsAnAmpersandAndEqualsSignInTheDemand() {
        QueueUpActivity queue = open(R.id.tv_queue_up, QueueUpActivity.class);
        startPrice(queue, true);
        // Only wheel 1 is turned; any duration works, since the test is about the demand text.
        duration(queue, 1, 2);
        idleUntil(() -> text(queue, R.id.tv_fee).startsWith("¥"));
        // "&" and "=" separate form-encoded parameters, and the stored intro must still match the
        // text exactly.
        type(queue, R.id.et_queue_demand, "挂号&取药=2份");
        type(queue, R.id.et_phone_num, PHONE);
        queue.findViewById(R.id.tv_pay).performClick();
        payDialog();
        assertEquals("挂号&取药=2份", order().getString("intro"));
    }

    @Test
    public void resultCallbackReadsTheAnswerByItsTypeAndEndsAfterAnError() throws Exception {
        List<Object> calls = new ArrayList<>();
        int dead;
        // Binding port 0 on loopback yields a free port, and closing it leaves nothing listening
        // there.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            dead = s.getLocalPort();
        }
        String live = System.getProperty("http.proxyPort");
        // Points http.proxyPort at the closed port so the request fails; finally puts the old
        // value back.
        System.setProperty("http.proxyPort", String.valueOf(dead));
        try {
            HttpUtil.bang_helpprice(new MyResultCallback<BaseJson<BangBean>>() {
                public void onResponse(BaseJson<BangBean> r) { calls.add("response"); }
                public void onError(Request request, Exception e) { calls.add("error"); }
                public void onAfter() { calls.add("after"); }
            });
            // Waits for two calls; the assert expects onError then onAfter, with no onResponse.
            idleUntil(() -> calls.size() >= 2);
        } finally {
            System.setProperty("http.proxyPort", live);
        }
        assertEquals(Arrays.asList("error", "after"), calls);

        Object[] got = new Object[2];
        // Asks for a registration code; the callback keeps the message only if it runs on the main
        // looper and the answer holds no code.
        HttpUtil.getCode("13900001111", "userRegister", new MyResultCallback<BaseJson<CodeBean>>() {
            public void onResponse(BaseJson<CodeBean> r) {
                got[0] = Looper.myLooper() == Looper.getMainLooper() && r.getData().getCode() == null ? r.getMsg() : null; // the code goes to the phone only
            }
        });
        // A String callback gets the raw body, and order 999 must be answered with "订单不存在".
        HttpUtil.getChgOrder("999", "alipay", "1", new MyResultCallback<String>() {
            public void onResponse(String r) { got[1] = r; }
        });
        idleUntil(() -> got[0] != null && got[1] != null);
        assertEquals("验证码已发送", got[0]);
        // Registering with the code the server sent for this phone shows that getCode did trigger
        // it; msgcode 0 is required.
        assertEquals(0, post("User.UserRegister", "&mobile=13900001111&password=abc123&phoneCode=" + server.sms("13900001111", "userRegister")).getIntValue("msgcode"));
        assertEquals("订单不存在", JSON.parseObject((String) got[1]).getString("msg"));
    }

    @Test
    public void contactsPermissionRefusedAsksForTheSettings() {
        HelpBuyActivity buy = open(R.id.tv_help_buy, HelpBuyActivity.class);
        // Opening the form first asks for permissions, which Robolectric records as a started
        // ACTION_REQUEST_PERMISSIONS Intent; reading it also clears it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(buy).getNextStartedActivity().getAction());
        // Answers request code 200 with READ_CONTACTS denied, as a user refusing would.
        buy.onRequestPermissionsResult(200, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("读取通讯录权限未开,请去设置", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so the click's work is done before the next started Intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(buy).getNextStartedActivity().getAction());
    }

    /** Logs a user in and opens the service that a home button starts. */
    private <T extends Activity> T open(int button, Class<T> screen) {
        uid = loggedInUser(PHONE, "secret1");
        return clickOpens(Robolectric.setupActivity(MainActivity.class), button, screen);
    }

    /**
     * Sends params to API + service through HttpUtils.doPost and parses the whole answer, msgcode
     * included.
     */
    private static JSONObject post(String service, String params) {
        return JSON.parseObject(HttpUtils.doPost(API + service, params));
    }

    /**
     * The current user's orders with the given status, from the answer's data array.
     */
    private JSONArray orders(String status) {
        return post("Order.UserOrderList", "&mid=" + uid + "&order_status=" + status).getJSONArray("data");
    }

    private JSONObject order() {
        // The first order in status 1 is the one the test just created and left unpaid.
        return orders("1").getJSONObject(0);
    }

    private static List<String> fields(JSONObject o, String... keys) {
        // Values of the keys in the given order, ready for a single list compare; fastjson gives
        // null for a missing key.
        return Arrays.stream(keys).map(o::getString).collect(Collectors.toList());
    }

    private static JSONObject data(String service, String params) {
        return post(service, params).getJSONObject("data");
    }

    /** Waits until the fee shows the start price ("...元起") or, with false, a computed price. */
    private static void startPrice(Activity form, boolean start) {
        // With true, waits for the "元起" starting price; with false, for any fee text without it.
        idleUntil(() -> text(form, R.id.tv_fee).endsWith("元起") == start);
    }

    /** The amount in a shown text such as "¥ 23.08" or "45.0元起". */
    private static BigDecimal amount(Object shown) {
        // Keeps only digits and dots: "¥ 23.08" gives 23.08 and "商品费用：已支付7.0元" gives 7.0. Digits
        // in two places of one text would run together.
        return new BigDecimal(shown.toString().replaceAll("[^0-9.]", ""));
    }

    private static void same(Object expected, Object actual) {
        // compareTo ignores scale, so "7" equals "7.00"; the failure message shows both values.
        assertEquals(expected + " = " + actual, 0, amount(expected).compareTo(amount(actual)));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Dialog payDialog() {
        // Requires a showing dialog with tv_immediate_pay, so an older dialog such as the duration
        // picker isn't taken for the pay dialog.
        idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_immediate_pay) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    private MapSelectAddressActivity openMap(Activity form, int id) {
        form.findViewById(id).performClick();
        // getNextStartedActivityForResult also removes the request from the queue; it is kept for
        // choose.
        request = shadowOf(form).getNextStartedActivityForResult().intent;
        // Starts the map as the form asked, with the request's extras.
        return Robolectric.buildActivity(MapSelectAddressActivity.class, request).setup().get();
    }

    /** Drags the map dy pixels down, types the address, confirms and hands the result back; returns the map's centre. */
    private LatLng choose(Activity form, MapSelectAddressActivity map, String address, String details, float dy) {
        MapView view = (MapView) map.findViewById(R.id.map);
        // Down, move and up at the same x drag the map dy pixels; the event times 0, 10 and 20
        // keep the events in order.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 200 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 200, 200 + dy, 0));
        type(map, R.id.et_address, address);
        type(map, R.id.et_details, details);
        map.findViewById(R.id.tv_confirm).performClick();
        // A confirm with an address must finish the map.
        assertTrue(map.isFinishing());
        // Delivers the map's result code and Intent to the form as the answer to the kept request.
        shadowOf(form).receiveResult(request, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        // Read after the drag and confirm, so this is the centre the result was taken from.
        return view.getMap().getCameraPosition().target;
    }

    private LatLng pick(Activity form, int id, String address, String details, float dy) {
        return choose(form, openMap(form, id), address, details, dy);
    }

    /** Opens the duration picker, turns wheels (pairs: wheel 0..2, index) as a user does and confirms. */
    private static void duration(Activity queue, int... turns) {
        queue.findViewById(R.id.tv_time_length).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] wheels = {R.id.main_wv1, R.id.main_wv2, R.id.main_wv3};
        for (int i = 0; i < turns.length; i += 2) {
            // turns[i] picks the wheel and turns[i + 1] the index set on it.
            NumberPicker wheel = (NumberPicker) dialog.findViewById(wheels[turns[i]]);
            int old = wheel.getValue();
            wheel.setValue(turns[i + 1]);
            // NumberPicker.setValue doesn't call the change listener, so it is called here with
            // the old and new values, as a user's turn would.
            shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, turns[i + 1]);
        }
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    /** A click on the button gives toasts[0], then after each step the next Toast; no order reaches the server. */
    private void refuses(Activity form, int button, String[] toasts, Runnable... steps) {
        // steps holds one fewer Runnable than toasts: toast i is expected once steps 0 to i-1 have
        // run.
        for (int i = 0; i < toasts.length; i++) {
            if (i > 0) {
                steps[i - 1].run();
            }
            // Reset before each click, so a toast from an earlier click with the same text, such
            // as the repeated wrong-number one, can't satisfy the wait.
            ShadowToast.reset();
            form.findViewById(button).performClick();
            idleUntilToast(toasts[i]);
        }
        // msgcode 2 is required for the user's whole order list, which the tests take as no order
        // stored.
        assertEquals(2, post("Order.UserOrderList", "&mid=" + uid).getIntValue("msgcode"));
    }
}
