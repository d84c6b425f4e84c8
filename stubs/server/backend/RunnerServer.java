/*
 * Stand-in for the app's backend: the PhalApi "runner" service that the code reaches under
 * api.errand.example, api.example, errand.example and server.example, which can't be had here.
 * A small working server on com.sun.net.httpserver that keeps users, SMS codes, orders, balances,
 * messages and pictures in memory and computes every answer from the request and that state.
 * start() binds a free loopback port and points the JVM's http.proxyHost/http.proxyPort at it,
 * so the four hosts arrive here (absolute-form request URIs); stop() ends it and clears them.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class RunnerServer implements HttpHandler {

    // Price table: distance errands, queueing (minutes), the kinds of help, the car errands.
    static final BigDecimal START_KM = new BigDecimal("3"), START_PRICE = new BigDecimal("10"), ADDKM_PRICE = new BigDecimal("2");
    static final int START_TIME = 60, TIME_UNIT = 30;
    static final BigDecimal START_TIME_PRICE = new BigDecimal("20"), ADD_TIME_PRICE = new BigDecimal("10");
    static final String[][] HELP = {{"all", "30"}, {"hour", "40"}, {"carry", "50"}, {"care", "35"}, {"flyer", "25"}, {"IM", "20"}};
    static final String[][] CAR = {{"shangpai", "200"}, {"nianshen", "150"}, {"guohu", "300"}, {"fakuan", "50"}};
    static final String[][] KINDS = {{"buy", "帮我买"}, {"song", "帮我送"}, {"paotui", "帮我取"}, {"queue", "代排队"}, {"help", "帮帮"},
            {"shangpai", "车辆上牌"}, {"nianshen", "车辆年审"}, {"guohu", "车辆过户"}, {"fakuan", "代缴罚款"}};
    static final int PAGE_SIZE = 10;
    static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

    static class User {
        String id, mobile, password, nickname, face = "", qrcode;
        BigDecimal money = BigDecimal.ZERO;
        final List<Map<String, String>> messages = new ArrayList<>();
    }

    /** Thrown to answer a failure: msgcode and msg as the callers show them. */
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    private final List<String[]> feedback = new ArrayList<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final Random random = new Random();
    private int lastUser, lastOrder, lastPicture;
    private HttpServer server;
    private ExecutorService pool;

    public static RunnerServer start() {
        RunnerServer rs = new RunnerServer();
        try {
            rs.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        rs.pool = Executors.newFixedThreadPool(4);
        rs.server.setExecutor(rs.pool);
        rs.server.createContext("/", rs);
        rs.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(rs.server.getAddress().getPort()));
        return rs;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** The runners' side, which the app has no screen for: a runner takes a paid order (2 -> 3, on the way). */
    public synchronized void takeOrder(String paotuiId) {
        Map<String, String> o = orders.get(paotuiId);
        if (o != null && "2".equals(o.get("order_status"))) {
            o.put("order_status", "3");
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            if (!uri.getPath().startsWith("/PhalApi/Public/runner")) {
                byte[] pic;
                synchronized (this) {
                    pic = pictures.get(uri.getPath());
                }
                if (pic == null) {
                    ex.sendResponseHeaders(404, -1);
                } else {
                    ex.getResponseHeaders().set("Content-Type", uri.getPath().endsWith(".png") ? "image/png" : "image/jpeg");
                    ex.sendResponseHeaders(200, pic.length);
                    ex.getResponseBody().write(pic);
                }
                return;
            }
            Map<String, String> p = new HashMap<>();
            parse(uri.getRawQuery(), p);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1), p);
            Map<String, Object> answer = new LinkedHashMap<>();
            try {
                Object[] r;
                synchronized (this) {
                    r = serve(p.getOrDefault("service", ""), p);
                }
                answer.put("msgcode", 0);
                answer.put("msg", r[0]);
                answer.put("data", r[1]);
            } catch (Fail f) {
                answer.put("msgcode", f.code);
                answer.put("msg", f.getMessage());
                if (f.code == 2 && "Order.UserOrderList".equals(p.get("service"))) {
                    answer.put("data", new ArrayList<>());
                }
            }
            byte[] out = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
        } finally {
            ex.close();
        }
    }

    /** Form or query text (bytes as ISO-8859-1 chars) into decoded UTF-8 fields; "null" (a Java null sent as text) is empty. */
    static void parse(String text, Map<String, String> into) {
        if (text == null) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1)).trim();
            into.put(key, "null".equals(value) ? "" : value);
        }
    }

    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                out.write(' ');
            } else if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else {
                out.write(c);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static int hex(char c) {
        return Character.digit(c, 16);
    }

    Object[] serve(String service, Map<String, String> p) {
        switch (service) {
            case "User.DySmsPhoneCode": return smsCode(p);
            case "User.UserRegister": return register(p);
            case "User.UserLogin": return login(p);
            case "User.UserCenterInfo": return ok("获取成功", userData(user(p.get("mid"))));
            case "User.SaveUserInfo": return saveUserInfo(p);
            case "User.UpdatePwd": return updatePwd(p);
            case "User.UpdateMobile": return updateMobile(p);
            case "User.Recharge": return recharge(p);
            case "User.NotificationCenter": return notifications(p);
            case "User.FeedBack": return feedBack(p);
            case "User.ServiceItems": return serviceItems();
            case "Order.PriceDetail": return priceDetail();
            case "Order.CalculatePrice": return calculatePrice(p);
            case "Order.QueuePrice": return queuePrice(p);
            case "Order.HelpPrice": return ok("获取成功", table(HELP));
            case "Order.CarPrice": return ok("获取成功", table(CAR));
            case "Order.AddBuyOrder": return addBuyOrder(p);
            case "Order.AddSendOrder": return addRouteOrder(p, "song", "deliver");
            case "Order.AddClaimOrder": return addRouteOrder(p, "paotui", "claim");
            case "Order.QueueAgent": return queueAgent(p);
            case "Order.CarService": return carService(p);
            case "Order.BalancePayment": return balancePayment(p);
            case "Order.ChgOrderStu": return chgOrderStu(p);
            case "Order.CancelOrder": return cancelOrder(p);
            case "Order.ConfirmGoods": return confirmGoods(p);
            case "Order.OrderDetail": return ok("获取成功", order(p.get("order_id"), 1));
            case "Order.UserOrderList": return userOrderList(p);
            default: throw new Fail(1, "接口不存在：" + service);
        }
    }

    static Object[] ok(String msg, Object data) {
        return new Object[]{msg, data};
    }

    // ---------------------------------------------------------------- users

    Object[] smsCode(Map<String, String> p) {
        String mobile = mobile(p.get("mobile")), tpl = p.getOrDefault("tplType", "");
        if (tpl.equals("userRegister") && byMobile(mobile) != null) {
            throw new Fail(1, "该手机号已注册");
        } else if (tpl.equals("userUpdatePwd") && byMobile(mobile) == null) {
            throw new Fail(1, "该手机号未注册");
        } else if (!tpl.equals("userRegister") && !tpl.equals("userUpdatePwd") && !tpl.equals("userUpdateMob")) {
            throw new Fail(1, "短信模板不存在");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile + "|" + tpl, code);
        return ok("验证码已发送", map());
    }

    /** The SMS that the phone received for a template: its code, as the user reads it there. */
    public synchronized String sms(String mobile, String tpl) {
        return codes.get(mobile + "|" + tpl);
    }

    /** Fails with 验证码不正确 unless the code is the one last sent to the number for the template; spends nothing. */
    void matchCode(String mobile, String tpl, String code) {
        if (code == null || code.isEmpty() || !code.equals(codes.get(mobile + "|" + tpl))) {
            throw new Fail(1, "验证码不正确");
        }
    }

    void checkCode(String mobile, String tpl, String code) {
        matchCode(mobile, tpl, code);
        codes.remove(mobile + "|" + tpl);
    }

    Object[] register(Map<String, String> p) {
        String mobile = mobile(p.get("mobile")), password = p.getOrDefault("password", "");
        if (password.isEmpty()) {
            throw new Fail(1, "密码不能为空");
        }
        if (byMobile(mobile) != null) {
            throw new Fail(2, "该手机号已注册");
        }
        checkCode(mobile, "userRegister", p.get("phoneCode"));
        User u = new User();
        u.id = String.valueOf(++lastUser);
        u.mobile = mobile;
        u.password = password;
        u.nickname = "用户" + mobile.substring(7);
        u.qrcode = "/Uploads/qrcode/invite_" + u.id + ".png";
        pictures.put(u.qrcode, qrPicture("http://api.example/invite?uid=" + u.id));
        users.put(u.id, u);
        return ok("注册成功", map("id", u.id, "mobile", u.mobile, "nickname", u.nickname));
    }

    Object[] login(Map<String, String> p) {
        User u = byMobile(mobile(p.get("mobile")));
        if (u == null) {
            throw new Fail(1, "该手机号未注册");
        }
        if (!u.password.equals(p.get("password"))) {
            throw new Fail(2, "密码错误");
        }
        return ok("登录成功", map("id", u.id, "mobile", u.mobile, "nickname", u.nickname));
    }

    Map<String, Object> userData(User u) {
        return map("id", u.id, "mobile", u.mobile, "nickname", u.nickname, "money", money(u.money),
                "face", u.face, "qrcode_img_referuser", u.qrcode);
    }

    Object[] saveUserInfo(Map<String, String> p) {
        User u = user(p.get("mid"));
        String nickname = p.getOrDefault("nickname", "");
        if (nickname.length() < 2) {
            throw new Fail(1, "昵称不能少于2个字符");
        }
        String avatar = p.getOrDefault("avatar", "").replace("\n", "");
        if (!avatar.isEmpty()) {
            byte[] jpeg;
            try {
                jpeg = Base64.getDecoder().decode(avatar);
            } catch (IllegalArgumentException e) {
                throw new Fail(1, "头像数据有误");
            }
            String face = "Uploads/avatar/" + u.id + "_" + (++lastPicture) + ".jpg";
            pictures.put("/" + face, jpeg);
            pictures.remove("/" + u.face);
            u.face = face;
        }
        u.nickname = nickname;
        return ok("保存成功", userData(u));
    }

    Object[] updatePwd(Map<String, String> p) {
        User u = user(p.get("mid"));
        String newPassword = p.getOrDefault("newPassword", "");
        if (!u.password.equals(p.get("password"))) {
            throw new Fail(2, "原密码不正确");
        }
        if (newPassword.isEmpty()) {
            throw new Fail(1, "新密码不能为空");
        }
        if (!u.mobile.equals(p.get("mobile"))) {
            throw new Fail(1, "手机号不正确");
        }
        checkCode(u.mobile, "userUpdatePwd", p.get("phoneCode"));
        u.password = newPassword;
        return ok("密码修改成功", null);
    }

    Object[] updateMobile(Map<String, String> p) {
        User u = user(p.get("mid"));
        String newMobile = mobile(p.get("newMobile"));
        if (!u.mobile.equals(p.get("mobile"))) {
            throw new Fail(1, "原手机号不正确");
        }
        if (byMobile(newMobile) != null) {
            throw new Fail(2, "该手机号已被注册");
        }
        matchCode(u.mobile, "userUpdateMob", p.get("oldPhoneCode"));
        checkCode(newMobile, "userUpdateMob", p.get("phoneCode"));
        codes.remove(u.mobile + "|userUpdateMob");
        u.mobile = newMobile;
        return ok("手机号修改成功", map("mobile", newMobile));
    }

    Object[] recharge(Map<String, String> p) {
        User u = user(p.get("mid"));
        BigDecimal amount = amount(p.get("money"), "充值金额有误");
        if (amount.signum() <= 0) {
            throw new Fail(1, "充值金额有误");
        }
        u.money = u.money.add(amount);
        message(u, "充值到账", "您充值的" + money(amount) + "元已到账，当前余额" + money(u.money) + "元。");
        return ok("充值成功", map("money", money(u.money)));
    }

    Object[] notifications(Map<String, String> p) {
        List<Map<String, String>> list = new ArrayList<>(user(p.get("mid")).messages);
        Collections.reverse(list);
        return ok("获取成功", list);
    }

    Object[] feedBack(Map<String, String> p) {
        User u = user(p.get("mid"));
        String content = p.getOrDefault("content", "");
        if (content.isEmpty()) {
            throw new Fail(1, "反馈内容不能为空");
        }
        feedback.add(new String[]{u.id, content});
        return ok("感谢您的反馈", null);
    }

    Object[] serviceItems() {
        return ok("获取成功", map(
                "forbid_release", "禁止委托跑男购买、运送以下物品：",
                "forbid_release_one", "一、枪支弹药、管制刀具、易燃易爆及有毒有害物品；",
                "forbid_release_two", "二、毒品、违禁药品及其他国家明令禁止流通的物品；",
                "forbid_release_thr", "三、活体动物、现金、有价证券及贵重首饰。",
                "support_value", "物品如有损坏或丢失，按订单所付跑腿费的十倍以内赔付，贵重物品请另行说明。",
                "over_time", "跑男超过约定时间送达的，可联系客服申请退还部分跑腿费。",
                "kg_limit", "单件物品重量不超过10公斤。",
                "v_limit", "单件物品体积不超过60厘米×40厘米×40厘米。",
                "paotui_range", "服务范围为同城，单次配送距离不超过30公里。",
                "price_rule", "起步价" + money(START_PRICE) + "元（含" + START_KM + "公里），超出部分每公里" + money(ADDKM_PRICE)
                        + "元；代排队起步价" + money(START_TIME_PRICE) + "元（含" + START_TIME + "分钟），超出部分每" + TIME_UNIT + "分钟"
                        + money(ADD_TIME_PRICE) + "元；帮帮与车辆代办按所选项目计价。",
                "break_duty", "下单后无故取消或提供虚假信息造成损失的，由下单用户承担相应责任。"));
    }

    // ---------------------------------------------------------------- prices

    Object[] priceDetail() {
        return ok("获取成功", map("start_km", START_KM.toPlainString(), "start_price", money(START_PRICE), "addkm_price", money(ADDKM_PRICE),
                "start_time", String.valueOf(START_TIME), "start_time_price", money(START_TIME_PRICE), "add_time_price", money(ADD_TIME_PRICE)));
    }

    /** Extra-km fee and total for a distance in km. */
    static BigDecimal[] routePrice(String kilometers) {
        BigDecimal km = number(kilometers, "里程数据有误");
        BigDecimal mile = km.subtract(START_KM).max(BigDecimal.ZERO).multiply(ADDKM_PRICE).setScale(2, RoundingMode.HALF_UP);
        return new BigDecimal[]{mile, START_PRICE.add(mile)};
    }

    Object[] calculatePrice(Map<String, String> p) {
        BigDecimal[] price = routePrice(p.get("kilometers"));
        return ok("计算成功", map("milePrice", money(price[0]), "totalPrice", money(price[1])));
    }

    /** Minutes past the start time, their fee (per started unit) and the total for a queue of the given minutes. */
    static Object[] timePrice(int m) {
        int more = Math.max(0, m - START_TIME);
        BigDecimal fee = ADD_TIME_PRICE.multiply(new BigDecimal((more + TIME_UNIT - 1) / TIME_UNIT));
        return new Object[]{more, fee, START_TIME_PRICE.add(fee)};
    }

    static int minutes(Map<String, String> p) {
        return number(p.get("queue_time"), "请选择排队时长").intValue();
    }

    Object[] queuePrice(Map<String, String> p) {
        Object[] t = timePrice(minutes(p));
        return ok("计算成功", map("moreTime", String.valueOf(t[0]), "moreTimePrice", money((BigDecimal) t[1]),
                "totalPrice", money((BigDecimal) t[2])));
    }

    static Map<String, Object> table(String[][] rows) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String[] r : rows) {
            m.put(r[0], money(new BigDecimal(r[1])));
        }
        return m;
    }

    static BigDecimal priceOf(String[][] rows, String key, String error) {
        for (String[] r : rows) {
            if (r[0].equals(key)) {
                return new BigDecimal(r[1]);
            }
        }
        throw new Fail(1, error);
    }

    // ---------------------------------------------------------------- orders

    Map<String, String> newOrder(Map<String, String> p, String type, String orderType) {
        User u = user(p.get("mid"));
        Map<String, String> o = new LinkedHashMap<>();
        o.put("mid", u.id);
        o.put("order_type", orderType);
        o.put("type", type);
        o.put("order_status", "1");
        o.put("o_house", "");
        o.put("house", "");
        o.put("goods_cost", "0.00");
        o.put("queue_time", "");
        o.put("intro", p.getOrDefault("intro", ""));
        return o;
    }

    Object[] place(Map<String, String> o, BigDecimal amount) {
        o.put("paotui_id", String.valueOf(++lastOrder));
        o.put("order_num", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", lastOrder % 10000));
        o.put("jiesuan_amount", money(amount));
        o.put("dateline", String.valueOf(System.currentTimeMillis() / 1000));
        orders.put(o.get("paotui_id"), o);
        message(users.get(o.get("mid")), "下单成功", "您的" + kindName(o.get("type")) + "订单" + o.get("order_num") + "已提交，待支付"
                + o.get("jiesuan_amount") + "元。");
        return ok("下单成功", map("paotui_id", o.get("paotui_id"), "order_num", o.get("order_num"),
                "jiesuan_amount", o.get("jiesuan_amount"), "order_type", o.get("order_type")));
    }

    static void need(Map<String, String> p, String key, String error) {
        if (p.getOrDefault(key, "").isEmpty()) {
            throw new Fail(1, error);
        }
    }

    Object[] addBuyOrder(Map<String, String> p) {
        Map<String, String> o = newOrder(p, "buy", "1");
        need(p, "buyAddress", "请选择购买地址");
        need(p, "receiveAddress", "请选择收货地址");
        String mobile = mobile(p.get("contectMobile"));
        BigDecimal[] price = routePrice(p.get("mile_count"));
        BigDecimal goods = p.getOrDefault("goodsCost", "").isEmpty() ? BigDecimal.ZERO : amount(p.get("goodsCost"), "商品费用有误");
        o.put("o_addr", p.get("buyAddress"));
        o.put("o_lng", p.getOrDefault("buy_lng", ""));
        o.put("o_lat", p.getOrDefault("buy_lat", ""));
        o.put("o_mobile", mobile);
        o.put("addr", p.get("receiveAddress"));
        o.put("lng", p.getOrDefault("receive_lng", ""));
        o.put("lat", p.getOrDefault("receive_lat", ""));
        o.put("mobile", mobile);
        o.put("goods_cost", money(goods));
        o.put("intro", p.getOrDefault("buyPurchase", ""));
        o.put("freight", money(price[0]));
        o.put("mile_count", p.get("mile_count"));
        return place(o, price[1].add(goods));
    }

    /** Deliver (from = "deliver") and pick-up (from = "claim") orders: from an address to a receiver. */
    Object[] addRouteOrder(Map<String, String> p, String type, String from) {
        Map<String, String> o = newOrder(p, type, "1");
        need(p, from + "_address", "song".equals(type) ? "请选择发货地址" : "请选择取货地址");
        need(p, "receive_address", "请选择收货地址");
        BigDecimal[] price = routePrice(p.get("mile_count"));
        o.put("o_addr", p.get(from + "_address"));
        o.put("o_lng", p.getOrDefault(from + "_lng", ""));
        o.put("o_lat", p.getOrDefault(from + "_lat", ""));
        o.put("o_mobile", mobile(p.get(from + "_mobile")));
        o.put("addr", p.get("receive_address"));
        o.put("lng", p.getOrDefault("receive_lng", ""));
        o.put("lat", p.getOrDefault("receive_lat", ""));
        o.put("mobile", mobile(p.get("receive_mobile")));
        o.put("freight", money(price[0]));
        o.put("mile_count", p.get("mile_count"));
        return place(o, price[1]);
    }

    Object[] queueAgent(Map<String, String> p) {
        String kind = p.getOrDefault("status", "");
        if (!kind.equals("queue") && !kind.equals("help")) {
            throw new Fail(1, "服务类型有误");
        }
        Map<String, String> o = newOrder(p, kind, "1");
        need(p, "queue_address", "help".equals(kind) ? "请选择帮帮地点" : "请选择排队地点");
        need(p, "requirement", "help".equals(kind) ? "请输入帮帮需求" : "请输入排队需求");
        o.put("o_addr", p.get("queue_address"));
        o.put("o_lng", p.getOrDefault("queue_lng", ""));
        o.put("o_lat", p.getOrDefault("queue_lat", ""));
        o.put("o_mobile", mobile(p.get("queue_mobile")));
        o.put("mobile", o.get("o_mobile"));
        o.put("addr", "");
        o.put("intro", p.get("requirement"));
        BigDecimal amount;
        if (kind.equals("queue")) {
            int minutes = minutes(p);
            Object[] t = timePrice(minutes);
            o.put("queue_time", friendlyTime(minutes));
            amount = (BigDecimal) t[2];
        } else {
            String cat = p.getOrDefault("cat_type", "all");
            BigDecimal add = p.getOrDefault("add_price", "").isEmpty() ? BigDecimal.ZERO : amount(p.get("add_price"), "加价金额有误");
            o.put("cat_type", cat);
            o.put("add_price", money(add));
            amount = priceOf(HELP, cat, "帮帮类型有误").add(add);
        }
        return place(o, amount);
    }

    Object[] carService(Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        Map<String, String> o = newOrder(p, type, "2");
        BigDecimal amount = priceOf(CAR, type, "请选择代办项目");
        need(p, "address", "请选择代办地点");
        need(p, "car_info", "请输入车辆信息");
        o.put("o_addr", p.get("address"));
        o.put("o_lng", p.getOrDefault("lng", ""));
        o.put("o_lat", p.getOrDefault("lat", ""));
        o.put("o_mobile", mobile(p.get("mobile")));
        o.put("mobile", o.get("o_mobile"));
        o.put("addr", "");
        o.put("car_info", p.get("car_info"));
        return place(o, amount);
    }

    /** The order by id; a caller's mid, when sent, must be its owner. */
    Map<String, String> order(String id, int failCode) {
        Map<String, String> o = orders.get(id == null ? "" : id);
        if (o == null) {
            throw new Fail(failCode, "订单不存在");
        }
        return o;
    }

    Map<String, String> own(Map<String, String> p, String idKey, int failCode) {
        Map<String, String> o = order(p.get(idKey), failCode);
        String mid = p.getOrDefault("mid", "");
        if (!mid.isEmpty() && !mid.equals(o.get("mid"))) {
            throw new Fail(failCode, "无权操作该订单");
        }
        return o;
    }

    Object[] balancePayment(Map<String, String> p) {
        Map<String, String> o = own(p, "orderId", 1);
        String num = p.getOrDefault("orderNum", "");
        if (!num.isEmpty() && !num.equals(o.get("order_num"))) {
            throw new Fail(1, "订单号不符");
        }
        if (!"1".equals(o.get("order_status"))) {
            throw new Fail(1, "该订单已支付或已取消");
        }
        User u = users.get(o.get("mid"));
        BigDecimal amount = new BigDecimal(o.get("jiesuan_amount"));
        if (u.money.compareTo(amount) < 0) {
            throw new Fail(2, "账户余额不足，请充值或选择其他支付方式");
        }
        u.money = u.money.subtract(amount);
        paid(o, "money", "余额");
        return ok("支付成功", map("money", money(u.money)));
    }

    void paid(Map<String, String> o, String payType, String way) {
        o.put("order_status", "2");
        o.put("pay_type", payType);
        message(users.get(o.get("mid")), "支付成功", "您的订单" + o.get("order_num") + "已通过" + way + "支付" + o.get("jiesuan_amount")
                + "元，等待跑男接单。");
    }

    Object[] chgOrderStu(Map<String, String> p) {
        Map<String, String> o = own(p, "orderId", 1);
        if (!"1".equals(o.get("order_status"))) {
            throw new Fail(1, "该订单已支付或已取消");
        }
        String payType = p.getOrDefault("pay_type", "");
        paid(o, payType, "wxpay".equals(payType) ? "微信" : "支付宝");
        return ok("订单状态已更新", map("order_status", o.get("order_status")));
    }

    Object[] cancelOrder(Map<String, String> p) {
        Map<String, String> o = own(p, "order_id", 2);
        if (!"1".equals(o.get("order_status"))) {
            throw new Fail(2, "该订单当前状态不能取消");
        }
        o.put("order_status", "6");
        message(users.get(o.get("mid")), "订单已取消", "您的订单" + o.get("order_num") + "已取消。");
        return ok("订单已取消", null);
    }

    Object[] confirmGoods(Map<String, String> p) {
        Map<String, String> o = own(p, "order_id", 2);
        if (!"3".equals(o.get("order_status"))) {
            throw new Fail(2, "该订单当前状态不能确认收货");
        }
        o.put("order_status", "4");
        return ok("确认收货成功", null);
    }

    Object[] userOrderList(Map<String, String> p) {
        User u = user(p.get("mid"));
        String status = p.getOrDefault("order_status", "0");
        String pg = p.getOrDefault("page", "");
        int page = pg.isEmpty() ? 1 : Math.max(1, number(pg, "页码有误").intValue());
        List<Map<String, String>> mine = new ArrayList<>();
        for (Map<String, String> o : orders.values()) {
            if (o.get("mid").equals(u.id) && (status.isEmpty() || status.equals("0") || status.equals(o.get("order_status")))) {
                mine.add(0, o);
            }
        }
        int from = (page - 1) * PAGE_SIZE;
        if (from >= mine.size()) {
            throw new Fail(2, "暂无订单");
        }
        return ok("获取成功", new ArrayList<>(mine.subList(from, Math.min(mine.size(), from + PAGE_SIZE))));
    }

    // ---------------------------------------------------------------- helpers

    User user(String mid) {
        User u = users.get(mid == null ? "" : mid);
        if (u == null) {
            throw new Fail(1, "用户不存在，请先登录");
        }
        return u;
    }

    User byMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    static String mobile(String m) {
        if (m == null || !m.matches("1\\d{10}")) {
            throw new Fail(1, "手机号码有误");
        }
        return m;
    }

    static BigDecimal number(String s, String error) {
        Matcher m = NUMBER.matcher(s == null ? "" : s);
        if (!m.find()) {
            throw new Fail(1, error);
        }
        return new BigDecimal(m.group());
    }

    static BigDecimal amount(String s, String error) {
        try {
            return new BigDecimal(s.trim());
        } catch (RuntimeException e) {
            throw new Fail(1, error);
        }
    }

    static String money(BigDecimal b) {
        return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static String kindName(String type) {
        for (String[] k : KINDS) {
            if (k[0].equals(type)) {
                return k[1];
            }
        }
        return "";
    }

    static String friendlyTime(int minutes) {
        return (minutes >= 1440 ? minutes / 1440 + "天" : "") + (minutes >= 60 ? minutes % 1440 / 60 + "小时" : "") + minutes % 60 + "分钟";
    }

    void message(User u, String title, String content) {
        if (u != null) {
            u.messages.add(map("title", title, "content", content, "dateline", String.valueOf(System.currentTimeMillis() / 1000)));
        }
    }

    @SuppressWarnings("unchecked")
    static <V> Map<String, V> map(Object... kv) {
        Map<String, V> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], (V) kv[i + 1]);
        }
        return m;
    }

    /** The invitation link as a QR code picture (PNG). */
    static byte[] qrPicture(String link) {
        try {
            BitMatrix bits = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 300, 300);
            BufferedImage img = new BufferedImage(bits.getWidth(), bits.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < bits.getWidth(); x++) {
                for (int y = 0; y < bits.getHeight(); y++) {
                    img.setRGB(x, y, bits.get(x, y) ? 0x000000 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
