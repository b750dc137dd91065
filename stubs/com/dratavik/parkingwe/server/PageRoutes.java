// Stand-in for the app's server (not to be had): the web pages the app opens in its web views (WebActivity's flags,
// WebFillingStation, WebFileChooserActivity, WebDialogActivity, WebReserveActivity, the activity pages of banners and
// the launch ad). Each is a small page drawn from the request and the state: its title, what the app passed in the
// query, and the links and forms the app's URL handling acts on (finish, tel:, ToAppNavigation, ToOrderPayment,
// orderDetail.html, ToGoodDetail, ToAppRecharge, ToAppLogin, BSJRechargeDetail, shareParking, weixinPay ...).
// The feedback page posts its form, with a picture, back to itself; the picture is kept under /files/.
package com.dratavik.parkingwe.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.Map;

import static com.dratavik.parkingwe.server.ServerState.TIME;
import static com.dratavik.parkingwe.server.ServerState.text;

public final class PageRoutes {

    private static final String SERVICE_PHONE = "tel:400-000-0000";

    private interface Content {
        void write(Page page, Request req, ServerState state);
    }

    private PageRoutes() {
    }

    public static void register(TestServer server) {
        String html = "/appHtml/html/";
        page(server, html + "link.html", "关于我们", (p, req, s) -> p.text("停车服务，找车位、预定车位、导航入场。")
                .link(SERVICE_PHONE, "客服电话").link("finish", "返回"));
        for (String[] agreement : new String[][]{{html + "BSTuserAgreement.html", "用户协议"},
                {html + "BSTprivacyPolicy.html", "隐私政策"}, {html + "agreement.html", "车位共享服务协议"},
                {"/wxOrder/balanceAgree.html", "余额充值协议"}, {"/wxOrder/memberAgreement.html", "VIP会员服务协议"},
                {"/wxOrder/reserveProtocol.html", "预约停车服务协议"}, {"/wxOrder/stopReserveInfo.html", "预约停车服务须知"}}) {
            page(server, agreement[0], agreement[1], (p, req, s) -> p.text("请仔细阅读本" + agreement[1] + "。")
                    .link("finish", "我已阅读"));
        }
        page(server, html + "feedback.html", "意见反馈", PageRoutes::feedback);
        page(server, html + "fillingStation.html", "加油站", PageRoutes::fillingStation);
        page(server, html + "cmsb.html", "民生银行", (p, req, s) -> p.text("民生银行信用卡，在线申请。")
                .link(SERVICE_PHONE, "咨询电话").link("finish", "返回"));
        page(server, html + "orders.html", "我的订单", PageRoutes::orders);
        page(server, html + "ordersSeat.html", "车位订单", PageRoutes::orders);
        page(server, html + "orderDetail.html", "订单详情", PageRoutes::orderDetail);
        page(server, html + "appSuccess.html", "支付成功", PageRoutes::paySuccess);
        page(server, html + "information.html", "消息中心", PageRoutes::informations);
        page(server, html + "service.html", "客服中心", (p, req, s) -> p.text("常见问题：预定后请在入场时间前后到达。")
                .link(SERVICE_PHONE, "联系客服"));
        page(server, html + "credit.html", "信用卡", PageRoutes::loans);
        page(server, html + "creditApply.html", "贷款申请", PageRoutes::loans);
        page(server, html + "productDetail.html", "产品详情", PageRoutes::loanProduct);
        page(server, html + "dSafity.html", "行车安全", (p, req, s) -> p.text("安全驾驶，文明停车。").link("finish", "返回"));
        page(server, html + "recordOfNews.html", "我的上报", PageRoutes::reports);
        page(server, html + "shareIndex.html", "车位共享", (p, req, s) -> p.text("把空闲的车位共享出来。")
                .link("shareParking", "查看共享车位").link("shareFriends", "分享给好友"));
        page(server, "/PepsiGold/signIn.html", "每日签到", PageRoutes::signIn);
        page(server, "/PepsiGold/myGold.html", "我的金豆", PageRoutes::myGold);
        page(server, "/peccancy/index.html", "违章查询", PageRoutes::violationCars);
        page(server, "/peccancy/addCar.html", "车辆信息", PageRoutes::violationCar);
        page(server, "/peccancy/cwz_detail.html", "违章详情", PageRoutes::violations);
        page(server, "/peccancy/order_d.html", "缴费订单", PageRoutes::fineOrder);
        page(server, "/wxOrder/risingscreen.html", "一键升屏", PageRoutes::risingScreen);
        server.folderRoute("/web/activity/", PageRoutes::activity);
    }

    private static void page(TestServer server, String path, String title, Content content) {
        server.route(path, (req, state) -> {
            Page page = new Page(title, req);
            content.write(page, req, state);
            return TestServer.Body.html(page.html());
        });
    }

    /** The form of the feedback page; posted back with its picture, it is kept and thanked for. */
    static void feedback(Page p, Request req, ServerState state) {
        if (!"POST".equals(req.method())) {
            p.raw("<form method=\"post\" enctype=\"multipart/form-data\" action=\"feedback.html\">"
                    + "<input type=\"hidden\" name=\"userId\" value=\"" + esc(req.param("userId", "")) + "\">"
                    + "<input type=\"hidden\" name=\"mobile\" value=\"" + esc(req.param("mobile", "")) + "\">"
                    + "<textarea name=\"content\"></textarea>"
                    + "<input type=\"file\" name=\"picture\" accept=\"image/*\">"
                    + "<input type=\"submit\" value=\"提交\"></form>");
            return;
        }
        String content = req.param("content", "").trim();
        if (state.user(req.param("userId")) == null || content.isEmpty()) {
            p.text(content.isEmpty() ? "请填写反馈内容" : "用户不存在").link("feedback.html?userId="
                    + enc(req.param("userId", "")) + "&mobile=" + enc(req.param("mobile", "")), "返回修改");
            return;
        }
        JsonObject row = new JsonObject();
        row.addProperty("feedbackId", state.table("feedbacks").size() + 1);
        row.addProperty("userId", req.param("userId"));
        row.addProperty("content", content);
        row.addProperty("createTime", LocalDateTime.now().format(TIME));
        Request.Upload picture = req.file("picture");
        if (picture != null && picture.content.length > 0) {
            String path = state.keepUpload("feedback_" + text(row, "feedbackId"), picture);
            row.addProperty("picture", path);
            p.raw("<img src=\"" + esc(path) + "\">");
        }
        state.table("feedbacks").add(row);
        p.text("反馈已提交，感谢您的建议").link("finish", "返回");
    }

    static void fillingStation(Page p, Request req, ServerState state) {
        for (JsonElement e : state.table("activities")) {
            JsonObject activity = e.getAsJsonObject();
            if ("1".equals(text(activity, "activityStatus")) && text(activity, "activityDescribe").contains("加油")) {
                p.text(text(activity, "activityDescribe"));
            }
        }
        p.link("finish", "返回");
    }

    /** The orders of the user (mobile, or userId), newest first, with details, navigation and payment links. */
    static void orders(Page p, Request req, ServerState state) {
        JsonObject user = user(req, state);
        if (user == null) {
            p.text("请先登录");
            return;
        }
        int shown = 0;
        for (int i = state.table("orders").size() - 1; i >= 0; i--) {
            JsonObject order = state.table("orders").get(i).getAsJsonObject();
            if (text(user, "appuserInfoPhone").equals(text(order, "phone"))) {
                p.text(text(order, "parkName") + " " + text(order, "carNumber") + " " + status(order));
                p.link("orderDetail.html?orderId=" + enc(text(order, "orderId")) + "&mobile="
                        + enc(text(order, "phone")) + "&back=orders", "订单详情 " + text(order, "orderId"));
                actions(p, order, state);
                shown++;
            }
        }
        if (shown == 0) {
            p.text("暂无订单");
        }
    }

    static void orderDetail(Page p, Request req, ServerState state) {
        JsonObject order = state.find("orders", "orderId", req.param("orderId"));
        if (order == null) {
            p.text("订单不存在");
            return;
        }
        p.text(text(order, "parkName")).text("车牌：" + text(order, "carNumber")).text("状态：" + status(order))
                .text("预定时间：" + text(order, "planStartTime") + " 至 " + text(order, "planEndTime"))
                .text("金额：¥" + text(order, "price"));
        actions(p, order, state);
        p.link("orders.html?mobile=" + enc(text(order, "phone")), "全部订单");
    }

    private static void actions(Page p, JsonObject order, ServerState state) {
        JsonObject park = state.find("parks", "parkId", text(order, "placeInfoSeq"));
        if (park != null) {
            p.link("ToAppNavigation?lat=" + text(park, "lat") + "&lng=" + text(park, "lng"), "导航到" + text(park, "parkName"));
        }
        if ("1".equals(text(order, "status"))) {
            p.link("ToOrderPayment?money=" + text(order, "price") + "&orderId=" + enc(text(order, "orderId")), "去支付");
        }
    }

    private static String status(JsonObject order) {
        switch (text(order, "status")) {
            case "1":
                return "待支付";
            case "2":
                return "待入场";
            case "3":
                return "停车中";
            case "4":
                return "已完成";
            default:
                return "已结束";
        }
    }

    static void paySuccess(Page p, Request req, ServerState state) {
        JsonObject order = state.find("orders", "orderId", req.param("orderId"));
        if (order == null) {
            p.text("订单不存在").link("finish", "返回");
            return;
        }
        p.text(text(order, "parkName") + " " + text(order, "carNumber") + " " + status(order))
                .link("orderDetail.html?orderId=" + enc(text(order, "orderId")) + "&mobile=" + enc(text(order, "phone")),
                        "查看订单")
                .link("BackToPark", "继续找车位").link("finish", "完成");
    }

    static void informations(Page p, Request req, ServerState state) {
        String now = LocalDateTime.now().format(TIME);
        for (JsonElement e : state.table("informations")) {
            JsonObject info = e.getAsJsonObject();
            String end = text(info, "informationEndTime");
            if ("1".equals(text(info, "informationStatus")) && (end == null || end.compareTo(now) >= 0)) {
                p.text("[" + text(info, "informationLabel") + "] " + text(info, "informationName"));
            }
        }
    }

    /** The partner companies: a user who is not logged in is sent to log in first. */
    static void loans(Page p, Request req, ServerState state) {
        String userId = req.param("userId", "");
        for (JsonElement e : state.table("loanCompanies")) {
            JsonObject company = e.getAsJsonObject();
            String id = text(company, "companyId");
            p.text(text(company, "companyName") + "（" + text(company, "applyNum") + "人已申请）");
            p.link(state.user(userId) == null ? "ToAppLogin?companyId=" + id
                    : "productDetail.html?userId=" + enc(userId) + "&companyId=" + id, "立即申请");
        }
    }

    static void loanProduct(Page p, Request req, ServerState state) {
        JsonObject company = state.find("loanCompanies", "companyId", req.param("companyId"));
        p.text(company == null ? "产品不存在" : text(company, "companyName") + "，申请人数 " + text(company, "applyNum"))
                .link(SERVICE_PHONE, "咨询电话").link("finish", "返回");
    }

    static void reports(Page p, Request req, ServerState state) {
        String userId = req.param("userId", "");
        int shown = 0;
        for (JsonElement e : state.table("placeReports")) {
            JsonObject report = e.getAsJsonObject();
            if (userId.equals(text(report, "userId"))) {
                p.text("上报停车场：" + text(report, "parkName") + " " + text(report, "status"));
                shown++;
            }
        }
        for (JsonElement e : state.table("placeAmendments")) {
            JsonObject amendment = e.getAsJsonObject();
            JsonObject park = state.find("parks", "parkId", text(amendment, "parkId"));
            if (userId.equals(text(amendment, "userId"))) {
                p.text("纠错：" + (park == null ? text(amendment, "parkId") : text(park, "parkName")));
                shown++;
            }
        }
        if (shown == 0) {
            p.text("暂无上报记录");
        }
    }

    static void signIn(Page p, Request req, ServerState state) {
        JsonObject user = user(req, state);
        p.text(user == null ? "请先登录" : "当前积分：" + AccountRoutes.points(user)).link("finish", "关闭");
    }

    static void myGold(Page p, Request req, ServerState state) {
        JsonObject user = user(req, state);
        p.text(user == null ? "请先登录" : "当前积分：" + AccountRoutes.points(user))
                .link("BSJRechargeDetail", "充值明细").link("ToAppRecharge", "充值");
    }

    static void violationCars(Page p, Request req, ServerState state) {
        JsonObject user = user(req, state);
        if (user == null) {
            p.text("请先登录");
            return;
        }
        for (JsonElement e : state.table("cars")) {
            JsonObject car = e.getAsJsonObject();
            if (text(user, "appuserInfoId").equals(text(car, "userId"))) {
                p.link("cwz_detail.html?mobile=" + enc(text(user, "appuserInfoPhone")) + "&carSeq="
                        + text(car, "carSeq"), text(car, "carNumber") + " 查询违章");
            }
        }
    }

    /** The car being edited (biztype) or verified (carSeq). */
    static void violationCar(Page p, Request req, ServerState state) {
        String seq = req.param("carSeq", req.param("biztype", ""));
        JsonObject car = state.find("cars", "carSeq", seq);
        if (car == null) {
            p.text("车辆不存在");
            return;
        }
        p.text(text(car, "carNumber") + ("1".equals(text(car, "authentication")) ? " 已认证" : " 未认证"))
                .link("cwz_detail.html?carSeq=" + seq, "查询违章").link("finish", "返回");
    }

    /** The car's traffic fines; an unpaid one links the payment the app hands to WeChat. */
    static void violations(Page p, Request req, ServerState state) {
        JsonObject car = state.find("cars", "carSeq", req.param("carSeq"));
        if (car == null) {
            p.text("车辆不存在");
            return;
        }
        p.text(text(car, "carNumber"));
        int shown = 0;
        for (JsonElement e : state.table("violations")) {
            JsonObject fine = e.getAsJsonObject();
            if (text(car, "carSeq").equals(text(fine, "carSeq"))) {
                p.text(text(fine, "time") + " " + text(fine, "place") + " " + text(fine, "content") + " 罚款"
                        + text(fine, "fine") + "元");
                if ("0".equals(text(fine, "status"))) {
                    p.link("weixinPay?cxyId=" + text(fine, "cxyId") + "&orderId=" + text(fine, "orderId")
                            + "&orderName=" + enc("违章缴费") + "&price=" + text(fine, "fine"), "缴费");
                }
                shown++;
            }
        }
        if (shown == 0) {
            p.text("暂无违章记录");
        }
    }

    static void fineOrder(Page p, Request req, ServerState state) {
        JsonObject fine = state.find("violations", "orderId", req.param("orderId"));
        p.text(fine == null ? "订单不存在" : text(fine, "content") + " 罚款" + text(fine, "fine") + "元")
                .link("finish", "完成");
    }

    static void risingScreen(Page p, Request req, ServerState state) {
        JsonObject park = state.find("parks", "parkId", req.param("parkId"));
        if (park != null && text(park, "placeInfoPhone") != null && !text(park, "placeInfoPhone").isEmpty()) {
            p.text(text(park, "parkName")).link("tel:" + text(park, "placeInfoPhone"), "联系停车场");
        }
        p.link(SERVICE_PHONE, "联系客服").link("finish", "返回");
    }

    /** The page of an activity (banner, launch ad): its goods and the points recharge; 404 for other ids. */
    static Object activity(Request req, ServerState state) {
        JsonObject activity = state.find("activities", "activityDetailsUrl", TestServer.routePath(req.path()));
        if (activity == null) {
            return null;
        }
        Page p = new Page(text(activity, "activityDescribe"), req);
        for (JsonElement e : state.table("goods")) {
            JsonObject goods = e.getAsJsonObject();
            if ("1".equals(text(goods, "inteGoodsStatus"))) {
                p.link("ToGoodDetail?goodsId=" + text(goods, "inteGoodsId"), text(goods, "inteGoodsName") + " "
                        + text(goods, "inteGoodsRequirePoints") + "积分");
            }
        }
        p.link("ToAppRecharge", "积分充值");
        return TestServer.Body.html(p.html());
    }

    private static JsonObject user(Request req, ServerState state) {
        JsonObject user = state.userByMobile(req.param("mobile", req.param("moblie")));
        return user != null ? user : state.user(req.param("userId"));
    }

    private static String enc(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }

    private static String esc(String value) {
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A page under construction: its title and the query it was opened with, then lines and links. */
    static final class Page {
        private final StringBuilder body = new StringBuilder();
        private final String title;

        Page(String title, Request req) {
            this.title = title;
            body.append("<h1>").append(esc(title)).append("</h1>");
            for (Map.Entry<String, String> param : req.params().entrySet()) {
                body.append("<p class=\"param\">").append(esc(param.getKey())).append(": ")
                        .append(esc(param.getValue())).append("</p>");
            }
        }

        Page text(String line) {
            body.append("<p>").append(esc(line)).append("</p>");
            return this;
        }

        Page link(String href, String label) {
            body.append("<p><a href=\"").append(esc(href)).append("\">").append(esc(label)).append("</a></p>");
            return this;
        }

        Page raw(String html) {
            body.append(html);
            return this;
        }

        String html() {
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
                    + body + "</body></html>";
        }
    }
}
