// Stand-in for the seller server that can't be had here: its state (loaded from seed.json), the views derived from it and the handlers of the app's paths.
package com.melrovan.manager.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

class SellerStore {
    private static final String P = "sellerApp/platform/purchase/";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Map<String, String> SPOT_TEXT = map("UNPAYED", "等待付款", "CANCELED", "已取消", "PAYED", "待发货",
            "CHECK", "审单", "PRT", "打单", "PICKING", "分拣中", "PACKLEFT", "称重出库", "UNRECEIVED", "等待收货", "RECEIVED", "已收货",
            "FINISHED", "交易完成", "REFUND", "售后中", "REFUNDAPPLYING", "售后中", "REJECTED", "平台拒绝退款", "REFUNDING", "退款中",
            "REFUNDED", "退款退货完成", "CLOSED", "交易关闭");
    private static final Map<String, String> RESERVE_TEXT = map("UNPAYED", "等待审核", "CANCELED", "已取消", "CHECKFINISH", "待付定金",
            "DEPOSITPAYED", "订货中", "PAYED", "待发货", "CHECK", "待发货", "PRT", "待发货", "PICKING", "待发货", "PACKLEFT", "待发货",
            "UNRECEIVED", "已发货", "RECEIVED", "已收货", "FINISHED", "交易完成", "REFUND", "售后中", "CLOSED", "交易关闭", "WAITTAILPAY", "待付尾款");
    private static final Map<String, String> DEAL_TEXT = map("PAYED", "已支付", "REFUNDED", "已退款", "DEPOSIT", "定金", "TAIL", "尾款");
    private static final List<String> TAIL_PAID = Arrays.asList("PAYED", "CHECK", "PRT", "PICKING", "PACKLEFT", "UNRECEIVED", "RECEIVED", "FINISHED");
    private static final List<String> NOT_REFUNDABLE = Arrays.asList("UNPAYED", "CHECKFINISH", "CANCELED", "REFUND", "CLOSED");

    final JSONObject state;
    private final String base;

    /** A failed call: its reply envelope. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final JSONObject reply;
        Fail(JSONObject reply) { super(reply.optString("message")); this.reply = reply; }
    }

    /** A sub-order with its goods line and batch. */
    static class Ref {
        final JSONObject batch, line, sku;
        final boolean reserve;
        Ref(JSONObject batch, JSONObject line, JSONObject sku, boolean reserve) { this.batch = batch; this.line = line; this.sku = sku; this.reserve = reserve; }
        String num() { return sku.optString(reserve ? "reserveSubOrderNum" : "purchaseSubOrderNum"); }
    }

    SellerStore(String seedPath, String base) throws IOException {
        this.base = base;
        state = (JSONObject) relativeDates(parse(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8)));
        if (!state.has("sessions")) set(state, "sessions", new JSONObject());
        for (String k : new String[]{"uploads", "logs", "refunds", "deals", "reserveDeals", "shipments"})
            if (!state.has(k)) set(state, k, new JSONArray());
        for (JSONObject b : objs(state.optJSONArray("spotBatches"))) prepare(b, false);
        for (JSONObject b : objs(state.optJSONArray("reserveBatches"))) prepare(b, true);
    }

    // ---- seed preparation: numbers, ids, defaults copied from buyers and items, times ----

    private void prepare(JSONObject b, boolean r) {
        String num = b.optString(r ? "reserveBatchOrderNum" : "purchaseBatchOrderNum"), status = b.optString("status");
        JSONObject addr = defaultAddress(b.optString("userId"));
        for (String k : new String[]{"receiver", "phone", "province", "city", "area"}) if (!b.has(k)) set(b, k, addr.optString(k));
        defaults(b, "location", addr.optString("street"), "isPrePay", 0, "postagePrice", 0, "logisticsType", 1, "selectedCompany", "",
                "isCloud", "N", "buyerMemo", "", "canceledSkus", new JSONArray());
        boolean paid = !Arrays.asList("UNPAYED", "CHECKFINISH", "CANCELED").contains(status);
        String payTime = r ? "depositMoneyPayTime" : "orderPayTime";
        if (!b.has(payTime)) set(b, payTime, paid ? shift(b.optString("orderCreateTime"), 17) : "");
        if (r) defaults(b, "depositMoneyPercent", 30);
        List<JSONObject> lines = objs(b.optJSONArray("orders"));
        for (int i = 0; i < lines.size(); i++) {
            JSONObject line = lines.get(i);
            String lineNum = num + "-" + (i + 1);
            set(line, r ? "reserveOrderNum" : "purchaseOrderNum", lineNum);
            List<JSONObject> skus = objs(line.optJSONArray("skus"));
            for (int j = 0; j < skus.size(); j++) {
                JSONObject sku = skus.get(j), isku = itemSku(line.optString("itemNum"), sku.optString("skuId"));
                set(sku, r ? "reserveSubOrderNum" : "purchaseSubOrderNum", lineNum + "-" + (j + 1));
                if (r) set(sku, "id", String.format(Locale.US, "RS%s%02d%02d", b.optString("id"), i + 1, j + 1));
                defaults(sku, "specification", isku.optString("specification"), "price", isku.optDouble("price1", 0),
                        "minPrice", isku.optDouble("minPrice", 0), "minPriceTax", isku.optDouble("minPriceTax", 0),
                        "status", status, "shipments", new JSONArray());
                if (r && TAIL_PAID.contains(sku.optString("status")) && !sku.has("tailMoneyPayTime"))
                    set(sku, "tailMoneyPayTime", shift(b.optString("depositMoneyPayTime"), 24 * 60));
            }
        }
    }

    private JSONObject defaultAddress(String userId) {
        JSONObject buyer = find("buyers", "userId", userId), first = null;
        for (JSONObject a : objs(buyer == null ? null : buyer.optJSONArray("addresses"))) {
            if (a.optBoolean("isDefault")) return a;
            if (first == null) first = a;
        }
        return first == null ? new JSONObject() : first;
    }

    /**
     * "@-2 10:30:00" becomes that time two days before the server's today; "@0" alone is today's date.
     * Times of "@0" are scaled into the part of today already past, so they stay in order and before now.
     */
    private static Object relativeDates(Object o) {
        if (o instanceof JSONObject) {
            JSONObject j = (JSONObject) o;
            JSONArray names = j.names();
            for (int i = 0; names != null && i < names.length(); i++) set(j, names.optString(i), relativeDates(j.opt(names.optString(i))));
        } else if (o instanceof JSONArray) {
            JSONArray a = (JSONArray) o;
            for (int i = 0; i < a.length(); i++) {
                Object v = relativeDates(a.opt(i));
                if (v != a.opt(i)) { try { a.put(i, v); } catch (Exception e) { throw new IllegalStateException(e); } }
            }
        } else if (o instanceof String && ((String) o).matches("@-?\\d+( \\d\\d:\\d\\d:\\d\\d)?")) {
            String[] p = ((String) o).substring(1).split(" ");
            LocalDate day = LocalDate.now().plusDays(Long.parseLong(p[0]));
            if (p.length == 1) return day.toString();
            long secs = LocalTime.parse(p[1]).toSecondOfDay();
            if (Long.parseLong(p[0]) == 0) secs = secs * LocalTime.now().toSecondOfDay() / 86400;
            return day.atStartOfDay().plusSeconds(secs).format(TIME);
        }
        return o;
    }

    // ---- dispatch ----

    JSONObject call(String path, Map<String, String> p, JSONObject seller) {
        try {
            switch (path) {
                case "sellerApp/update/check": return ok(copy(state.optJSONObject("settings").optJSONObject("update")));
                case "sellerApp/platformLogin/submit": return login(p);
                case "sellerApp/platform/getBtnList": return ok(copy(seller.optJSONArray("btns")));
                case P + "saleDelegate/orderCount": return ok(orderCount());
                case P + "order/saleDelegateBatchIndex":
                case P + "order/saleDelegateBatchIndex/today":
                case P + "order/saleDelegateBatchIndex/yesterday": return spotList(path, p);
                case P + "order/batchDetail": return ok(spotView(spot(p.get("id"))));
                case P + "order/batchDetail/operationLogs": return ok(operationLogs(p.get("id")));
                case P + "address/list": return ok(addresses(p.get("userId")));
                case P + "address/save4Erp": return saveErpAddress(p, seller);
                case "sellerApp/platform/order/getPostagePrice": return ok(postageQuote(p));
                case P + "order/batchAdjustPriceUpload": return adjustPrice(p, false, seller);
                case P + "reserveOrder/batchAdjustPriceUpload": return adjustPrice(p, true, seller);
                case P + "order/purchaseSubOrderCancel": return cancelSku(p.get("id"), seller);
                case P + "reserveOrder/batchIndex": return reserveList(p);
                case P + "reserveOrder/batchDetail": return ok(reserveView(reserve(p.get("orderNum"))));
                case P + "reserveOrder/allowTailPay": return allowTailPay(p.get("ids"), seller);
                case P + "reserveOrder/refund": return ok(reserveRefundForm(p.get("orderNum")));
                case P + "order/refund":
                case "sellerApp/purchase/order/refundApply": return ok(spotRefundForm(p.get("orderNum")));
                case P + "order/refund/upload":
                case "sellerApp/purchase/order/refund/upload": return refundUpload(p);
                case P + "refund/index": return page(views("refunds", "refundApplyTime", this::refundView), p);
                case P + "refund/detail": return ok(refundView(must(find("refunds", "refundNum", p.get("refundNum")), "退款单不存在")));
                case P + "dealInfo/index": return page(views("deals", "tradeTime", this::dealView), p);
                case P + "reserveOrder/dealInfo": return page(views("reserveDeals", "createDate", this::reserveDealView), p);
                case "logistics/get": return ok(tracking(p.get("ids")));
                case "app/item/detailV5": return ok(goodsDetail(p.get("itemNumId")));
                default: return fail(4040, "接口不存在：" + path);
            }
        } catch (Fail f) {
            return f.reply;
        }
    }

    // ---- session ----

    private JSONObject login(Map<String, String> p) {
        String user = p.get("userName"), password = p.get("password");
        if (isEmpty(user) || isEmpty(password)) throw err(2001, "用户名或密码不能为空");
        JSONObject seller = find("sellers", "userName", user);
        if (seller == null || !password.equals(seller.optString("password"))) throw err(2002, "用户名或密码错误");
        String token = issueToken(seller, p.get("imei"));
        return ok(obj("token", token, "btns", join(seller.optJSONArray("btns"), ","), "userName", user, "name", seller.optString("name")));
    }

    String issueToken(JSONObject seller, String imei) {
        if (seller == null) throw new IllegalArgumentException("no such seller");
        String token = UUID.randomUUID().toString().replace("-", "");
        set(state.optJSONObject("sessions"), token, obj("seller", seller.optString("id"), "imei", imei, "time", now()));
        if (!isEmpty(imei)) set(seller, "imei", imei);
        return token;
    }

    JSONObject sellerFor(String token) {
        JSONObject session = isEmpty(token) ? null : state.optJSONObject("sessions").optJSONObject(token);
        return session == null ? null : find("sellers", "id", session.optString("seller"));
    }

    // ---- lists and counts ----

    private JSONObject orderCount() {
        String today = LocalDate.now().toString(), yesterday = LocalDate.now().minusDays(1).toString();
        int[] n = new int[7];
        for (JSONObject b : objs(state.optJSONArray("spotBatches"))) {
            String created = b.optString("orderCreateTime"), st = b.optString("status");
            if (created.startsWith(today)) n[0]++;
            if (created.startsWith(yesterday)) n[1]++;
            if (spotMatches("UNPAYED", st)) n[2]++;
            if (spotMatches("YFK", st)) n[3]++;
        }
        for (JSONObject b : objs(state.optJSONArray("reserveBatches"))) {
            String st = b.optString("status");
            if (reserveMatches("UNPAYED", st)) n[4]++;
            if (reserveMatches("CHECKFINISH", st)) n[5]++;
            if (reserveMatches("DWKSH", st)) n[6]++;
        }
        return obj("todayCount", n[0], "yesterdayCount", n[1], "purchaseUnpayedCount", n[2], "purchasePayedCount", n[3],
                "reserveUnpayedCount", n[4], "reserveCheckedCount", n[5], "reserveTailCheckCount", n[6]);
    }

    private static boolean spotMatches(String filter, String status) {
        switch (filter) {
            case "ALL": return true;
            case "UNPAYED": return "UNPAYED".equals(status);
            case "YFK": return !"UNPAYED".equals(status) && !"CANCELED".equals(status);
            default: throw err(4001, "未知的订单状态：" + filter);
        }
    }

    private static boolean reserveMatches(String filter, String status) {
        switch (filter) {
            case "UNPAYED": case "CHECKFINISH": return filter.equals(status);
            case "DWKSH": return "DEPOSITPAYED".equals(status);
            default: throw err(4001, "未知的订单状态：" + filter);
        }
    }

    private JSONObject spotList(String path, Map<String, String> p) {
        String filter = p.containsKey("status") ? p.get("status") : "ALL";
        LocalDate now = LocalDate.now();
        String day = path.endsWith("/today") ? now.toString() : path.endsWith("/yesterday") ? now.minusDays(1).toString() : "";
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject b : newestFirst(objs(state.optJSONArray("spotBatches")), "orderCreateTime"))
            if (spotMatches(filter, b.optString("status")) && b.optString("orderCreateTime").startsWith(day)) list.add(spotView(b));
        return page(list, p);
    }

    private JSONObject reserveList(Map<String, String> p) {
        String filter = p.containsKey("status") ? p.get("status") : "UNPAYED";
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject b : newestFirst(objs(state.optJSONArray("reserveBatches")), "orderCreateTime"))
            if (reserveMatches(filter, b.optString("status"))) {
                JSONObject v = reserveView(b);
                list.add(set(v, "payPrice", v.opt("totalPrice")));
            }
        return page(list, p);
    }

    interface View { JSONObject of(JSONObject o); }

    private List<JSONObject> views(String key, String timeKey, View view) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : newestFirst(objs(state.optJSONArray(key)), timeKey)) list.add(view.of(o));
        return list;
    }

    private JSONObject page(List<JSONObject> all, Map<String, String> p) {
        int size = Math.max(1, state.optJSONObject("settings").optInt("pageSize", 10)), page = 1;
        try { page = Math.max(1, Integer.parseInt(p.get("currentPage"))); } catch (Exception ignored) { }
        JSONArray model = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) model.put(all.get(i));
        return set(ok(model), "totalRecord", all.size());
    }

    // ---- views ----

    private JSONObject batchView(JSONObject b, boolean r) {
        JSONObject v = new JSONObject(), buyer = find("buyers", "userId", b.optString("userId")), sup = supplier(b);
        for (String k : new String[]{"id", "purchaseBatchOrderNum", "reserveBatchOrderNum", "status", "orderCreateTime", "orderPayTime",
                "depositMoneyPayTime", "depositMoneyPercent", "isPrePay", "logisticsType", "selectedCompany", "isCloud", "buyerMemo",
                "receiver", "phone", "province", "city", "area", "location", "userId"}) set(v, k, b.opt(k));
        String text = (r ? RESERVE_TEXT : SPOT_TEXT).get(b.optString("status"));
        return set(v, "orderOwnerName", buyer == null ? "" : buyer.optString("name"), "orderOwnerPhone", buyer == null ? "" : buyer.optString("phone"),
                "suppliersName", sup.optString("name"), "deliveryType", sup.optString("deliveryType"), "storageType", sup.optString("storageType"),
                "logisticsCompany", companyName(b.optString("selectedCompany")), "logisticsCompanys", companies(),
                "postagePrice", m(b.optDouble("postagePrice", 0)), "statusText", text, "statusDescription", text);
    }

    JSONObject spotView(JSONObject b) {
        JSONObject v = batchView(b, false);
        JSONArray lines = new JSONArray();
        double goods = 0, off = 0;
        for (JSONObject line : objs(b.optJSONArray("orders"))) {
            lines.put(lineView(b, line, false));
            double t = lineTotal(line);
            goods += t;
            off += reduction(line.optString("itemNum"), t);
        }
        double postage = b.optInt("isPrePay") == 1 ? b.optDouble("postagePrice", 0) : 0;
        return set(v, "orders", lines, "activityAdjustPrice", r2(off), "batchOrderActivityAdjustPrice", r2(off),
                "totalPrice", m(goods + postage), "payPrice", m(goods - off + postage));
    }

    JSONObject reserveView(JSONObject b) {
        JSONObject v = batchView(b, true);
        JSONArray lines = new JSONArray(), flat = new JSONArray();
        double goods = 0, paid = 0;
        boolean tail = false;
        for (JSONObject line : objs(b.optJSONArray("orders"))) {
            JSONObject lv = lineView(b, line, true);
            lines.put(lv);
            goods += lineTotal(line);
            for (JSONObject sku : objs(lv.optJSONArray("skus"))) {
                flat.put(sku);
                paid += Double.parseDouble(sku.optString("payedPrice"));
                tail |= "WAITTAILPAY".equals(sku.optString("status"));
            }
        }
        boolean depositPaid = !b.optString("depositMoneyPayTime").isEmpty();
        double postage = b.optInt("isPrePay") == 1 ? b.optDouble("postagePrice", 0) : 0;
        long remain = 0;
        if ("CHECKFINISH".equals(b.optString("status")))
            remain = Math.max(0, Duration.between(LocalDateTime.now(), LocalDateTime.parse(b.optString("orderCreateTime"), TIME).plusDays(3)).toMillis());
        return set(v, "orders", lines, "skus", flat, "totalPrice", m(goods + postage),
                "depositPayPrice", m(goods * b.optInt("depositMoneyPercent") / 100 + postage),
                "payPrice", m(paid + (depositPaid ? postage : 0)), "isNeedPayTailMoney", tail ? 1 : 0, "depositMoneyPayRemainTime", remain);
    }

    private JSONObject lineHead(JSONObject b, JSONObject line, boolean r) {
        JSONObject it = item(line.optString("itemNum"));
        String type = it.optString("activityType");
        return obj("title", it.optString("title"), "itemPicUrl", abs(it.optJSONArray("pics").optString(0)), "itemNum", it.optString("numId"),
                "itemId", it.optString("id"), "activityType", "HUAN_A".equals(type) ? "HUAN" : type,
                r ? "reserveOrderNum" : "purchaseOrderNum", line.optString(r ? "reserveOrderNum" : "purchaseOrderNum"),
                "orderCreateTime", b.optString("orderCreateTime"), "orderPayTime", b.optString(r ? "depositMoneyPayTime" : "orderPayTime"),
                "buyerMemo", line.optString("buyerMemo"), "status", b.optString("status"));
    }

    private JSONObject lineView(JSONObject b, JSONObject line, boolean r) {
        JSONArray skus = new JSONArray();
        int count = 0;
        for (JSONObject sku : objs(line.optJSONArray("skus"))) {
            skus.put(skuView(new Ref(b, line, sku, r)));
            count += sku.optInt("skuCount");
        }
        String total = m(lineTotal(line));
        return set(lineHead(b, line, r), "skus", skus, "itemCount", count, "payPrice", total, "totalPrice", total);
    }

    private JSONObject skuView(Ref f) {
        JSONObject sku = f.sku, it = item(f.line.optString("itemNum"));
        String status = sku.optString("status"), num = f.num();
        double total = sku.optDouble("price") * sku.optInt("skuCount"), applied = 0;
        int refundCount = 0;
        for (JSONObject rf : objs(state.optJSONArray("refunds")))
            if (num.equals(rf.optString("subOrderNum"))) { applied += rf.optDouble("applyMoney"); refundCount += rf.optInt("refundCount"); }
        JSONArray shipments = new JSONArray();
        String company = "";
        for (int i = 0; i < sku.optJSONArray("shipments").length(); i++) {
            JSONObject sh = must(find("shipments", "id", sku.optJSONArray("shipments").optString(i)), "物流单不存在");
            String label = companyName(sh.optString("company"));
            if (company.isEmpty()) company = label;
            shipments.put(obj("id", sh.optString("id"), "code", sh.optString("code"), "logisticsId", sh.optString("id"),
                    "logisticsCode", sh.optString("code"), "company", label, "type", sh.optString("company")));
        }
        JSONObject v = obj("specification", sku.optString("specification"), "price", m(sku.optDouble("price")), "minPrice", m(sku.optDouble("minPrice")),
                "minPriceTax", m(sku.optDouble("minPriceTax")), "skuCount", sku.optInt("skuCount"), "status", status,
                "statusDescription", (f.reserve ? RESERVE_TEXT : SPOT_TEXT).get(status), "payPrice", m(total),
                "itemNum", it.optString("numId"), "itemId", it.optString("id"), "title", it.optString("title"),
                "itemPicUrl", abs(it.optJSONArray("pics").optString(0)), "applyMoney", m(applied), "skuRefundCount", refundCount,
                "logisticses", shipments, "logisticsCommpanyName", company);
        if (!f.reserve) return set(v, "purchaseSubOrderNum", num, "payedPrice", m(spotMatches("YFK", f.batch.optString("status")) ? total : 0));
        double paid = paidAmount(f);
        String depositTime = f.batch.optString("depositMoneyPayTime");
        return set(v, "id", sku.optString("id"), "reserveSubOrderNum", num, "payedPrice", m(paid), "notPayedPrice", m(total - paid),
                "storage", storage(f), "isDepositPayed", depositTime.isEmpty() ? 0 : 1, "depositMoneyPayTime", depositTime,
                "tailMoneyPayTime", sku.optString("tailMoneyPayTime"));
    }

    /** What the buyer has paid for a reserve sub-order: all once the tail is paid, else the deposit share once the deposit is paid. */
    private static double paidAmount(Ref f) {
        double total = f.sku.optDouble("price") * f.sku.optInt("skuCount");
        if (!f.sku.optString("tailMoneyPayTime").isEmpty()) return total;
        return f.batch.optString("depositMoneyPayTime").isEmpty() ? 0 : total * f.batch.optInt("depositMoneyPercent") / 100;
    }

    private int storage(Ref f) {
        return itemSku(f.line.optString("itemNum"), f.sku.optString("skuId")).optInt("storage");
    }

    private static double lineTotal(JSONObject line) {
        double t = 0;
        for (JSONObject sku : objs(line.optJSONArray("skus"))) t += sku.optDouble("price") * sku.optInt("skuCount");
        return t;
    }

    /** The best full-reduction tier ("满X减Y") a FULL_REDUCE item's line total reaches. */
    private double reduction(String numId, double total) {
        JSONObject it = item(numId);
        double off = 0;
        if ("FULL_REDUCE".equals(it.optString("activityType")))
            for (int i = 0; i < it.optJSONArray("tiers").length(); i++) {
                JSONArray tier = it.optJSONArray("tiers").optJSONArray(i);
                if (total >= tier.optDouble(0)) off = Math.max(off, tier.optDouble(1));
            }
        return off;
    }

    private JSONObject refundView(JSONObject rf) {
        Ref f = ref(rf.optString("subOrderNum"));
        JSONObject v = new JSONObject();
        if (f != null) {
            v = skuView(f);
            JSONObject head = lineHead(f.batch, f.line, f.reserve);
            for (String k : new String[]{"title", "itemPicUrl", "itemNum", "activityType", "orderCreateTime", "orderPayTime"}) set(v, k, head.opt(k));
            set(v, "purchaseOrderNum", head.opt(f.reserve ? "reserveOrderNum" : "purchaseOrderNum"));
            v.remove("payPrice");
        }
        JSONArray pics = new JSONArray();
        for (int i = 0; i < rf.optJSONArray("pics").length(); i++) pics.put(abs(rf.optJSONArray("pics").optString(i)));
        String money = m(rf.optDouble("applyMoney"));
        set(v, "refundNum", rf.optString("refundNum"), "refundApplyTime", rf.optString("refundApplyTime"), "status", rf.optString("status"),
                "statusDescription", SPOT_TEXT.get(rf.optString("status")), "totalPrice", money, "applyMoney", money,
                "skuRefundCount", rf.optInt("refundCount"), "itemCount", rf.optInt("refundCount"), "isRefundApply", 1, "isRefundUpdate", 0,
                "reason", rf.optString("reason"), "describe", rf.optString("describe"), "description", rf.optString("describe"),
                "picUrls", pics, "picFiles", join(pics, ";"));
        return set(v, "skus", new JSONArray().put(copy(v)));
    }

    private JSONObject dealView(JSONObject d) {
        JSONArray infos = new JSONArray();
        double sum = 0;
        JSONObject first = null;
        for (int i = 0; i < d.optJSONArray("batches").length(); i++) {
            JSONObject b = spot(d.optJSONArray("batches").optString(i)), v = spotView(b);
            if (first == null) first = b;
            sum += Double.parseDouble(v.optString("payPrice"));
            infos.put(obj("orderNum", b.optString("purchaseBatchOrderNum"), "money", v.optString("payPrice"), "batchOrderId", b.optString("id")));
        }
        JSONObject buyer = first == null ? null : find("buyers", "userId", first.optString("userId"));
        return obj("dealNum", d.optString("dealNum"), "tradeTime", d.optString("tradeTime"), "payPrice", m(sum),
                "tradeStatus", DEAL_TEXT.get(d.optString("status")), "orderNum", first == null ? "" : first.optString("purchaseBatchOrderNum"),
                "companyName", first == null ? "" : supplier(first).optString("name"), "userName", buyer == null ? "" : buyer.optString("name"),
                "orderInfos", infos);
    }

    private JSONObject reserveDealView(JSONObject d) {
        JSONObject b = reserve(d.optString("batch"));
        boolean deposit = "DEPOSIT".equals(d.optString("type"));
        int pct = b.optInt("depositMoneyPercent");
        JSONArray subs = new JSONArray();
        double sum = deposit && b.optInt("isPrePay") == 1 ? b.optDouble("postagePrice", 0) : 0;
        for (JSONObject line : objs(b.optJSONArray("orders")))
            for (JSONObject sku : objs(line.optJSONArray("skus"))) {
                if (!deposit && sku.optString("tailMoneyPayTime").isEmpty()) continue;
                double money = sku.optDouble("price") * sku.optInt("skuCount") * (deposit ? pct : 100 - pct) / 100;
                sum += money;
                subs.put(obj("orderNum", sku.optString("reserveSubOrderNum"), "money", m(money)));
            }
        return obj("dealNum", d.optString("dealNum"), "createDate", d.optString("createDate"), "money", m(sum),
                "type", DEAL_TEXT.get(d.optString("type")), "status", DEAL_TEXT.get(d.optString("status")),
                "reserveBatchOrderNum", b.optString("reserveBatchOrderNum"), "orderInfos", subs, "subOrders", subs, "subOrderList", subs);
    }

    private JSONArray operationLogs(String id) {
        JSONObject b = find("spotBatches", "id", id);
        if (b == null) b = find("reserveBatches", "id", id);
        if (b == null) b = find("spotBatches", "purchaseBatchOrderNum", id);
        if (b == null) b = reserve(id);
        JSONArray out = new JSONArray();
        for (JSONObject log : newestFirst(objs(state.optJSONArray("logs")), "operationTime"))
            if (b.optString("id").equals(log.optString("batchId"))) out.put(log);
        return out;
    }

    private JSONArray addresses(String userId) {
        JSONObject buyer = find("buyers", "userId", userId);
        return buyer == null ? new JSONArray() : copy(buyer.optJSONArray("addresses"));
    }

    private JSONObject tracking(String ids) {
        JSONObject out = new JSONObject();
        for (String id : (ids == null ? "" : ids).split(";")) {
            JSONObject sh = find("shipments", "id", id);
            if (sh == null) continue;
            JSONArray events = new JSONArray();
            for (JSONObject e : newestFirst(objs(sh.optJSONArray("events")), "time")) events.put(e);
            set(out, sh.optString("code"), events);
        }
        return out;
    }

    private JSONObject goodsDetail(String numId) {
        JSONObject it = must(item(numId), "商品不存在或已下架"), sup = must(find("suppliers", "id", it.optString("supplierId")), "供应商不存在");
        JSONArray pics = new JSONArray(), props = new JSONArray(), skuA = new JSONArray(), skuB = new JSONArray(), huanB = new JSONArray();
        for (int i = 0; i < it.optJSONArray("pics").length(); i++) pics.put(abs(it.optJSONArray("pics").optString(i)));
        for (int i = 0; i < it.optJSONArray("props").length(); i++)
            props.put(obj("key", it.optJSONArray("props").optJSONArray(i).optString(0), "value", it.optJSONArray("props").optJSONArray(i).optString(1)));
        double min = Double.MAX_VALUE, max = 0, amin = Double.MAX_VALUE, amax = 0;
        int storage = 0;
        for (JSONObject sku : objs(it.optJSONArray("skus"))) {
            double price = sku.optDouble("price1"), active = sku.optDouble("activePirce", price);
            min = Math.min(min, price); max = Math.max(max, price); amin = Math.min(amin, active); amax = Math.max(amax, active);
            storage += sku.optInt("storage");
            String st = sku.optString("storageType", sup.optString("storageType"));
            ("A".equals(st) ? skuA : skuB).put(set(copy(sku), "code", sku.optString("id"), "storageType", st, "spec", sku.optString("specification")));
        }
        JSONArray tiers = it.optJSONArray("tiers");
        JSONObject vo = obj("id", it.optString("id"), "numId", numId, "title", it.optString("title"), "brandId", it.optString("brandId"),
                "categoryId", it.optString("categoryId"), "picUrlList", pics, "mainPicUrl", pics.optString(0),
                "minPrice", min, "maxPrice", max, "activeMinPrice", amin, "activeMaxPrice", amax, "isEqualPrice", min == max ? "Y" : "N",
                "storage", String.valueOf(storage), "isMix", it.optString("isMix", "N"), "mininum", it.optInt("mininum", 1),
                "moduleDetailUrl", base + "item/" + numId + ".html", "isFav", false, "activityType", it.optString("activityType"),
                "activePageId", it.optString("activePageId"), "propertiesList", props);
        StringBuilder desc = new StringBuilder();
        for (int i = 0; tiers != null && i < Math.min(3, tiers.length()); i++) {
            int full = tiers.optJSONArray(i).optInt(0), reduce = tiers.optJSONArray(i).optInt(1);
            set(vo, "full" + (i + 1), full, "reduce" + (i + 1), reduce);
            desc.append(i > 0 ? "，" : "").append("满").append(full).append("减").append(reduce);
        }
        set(vo, "activeDesc", it.optString("activeDesc", desc.toString()));
        for (int i = 0; it.has("huanB") && i < it.optJSONArray("huanB").length(); i++) {
            JSONObject hb = goodsDetail(it.optJSONArray("huanB").optString(i)).optJSONObject("itemVO");
            huanB.put(obj("numId", hb.optString("numId"), "title", hb.optString("title"), "price", hb.optDouble("activeMinPrice"),
                    "isMix", hb.optString("isMix"), "mainPicUrl", hb.optString("mainPicUrl"), "minPrice", hb.optDouble("minPrice"),
                    "maxPrice", hb.optDouble("maxPrice"), "activityType", hb.optString("activityType")));
        }
        JSONObject suppliers = copy(sup);
        set(suppliers, "storagePattern", sup.optString("storageType"));
        return obj("itemVO", vo, "skuAVOList", skuA, "skuBVOList", skuB, "suppliers", suppliers, "huanBItemList", huanB);
    }

    /** The goods page the app shows in its WebView (moduleDetailUrl). */
    String itemPage(String numId) {
        JSONObject it = item(numId);
        if (it == null) return null;
        StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>").append(it.optString("title")).append("</h3>");
        for (int i = 0; i < it.optJSONArray("pics").length(); i++) h.append("<img width=\"100%\" src=\"").append(abs(it.optJSONArray("pics").optString(i))).append("\">");
        for (int i = 0; i < it.optJSONArray("props").length(); i++)
            h.append("<p>").append(it.optJSONArray("props").optJSONArray(i).optString(0)).append("：").append(it.optJSONArray("props").optJSONArray(i).optString(1)).append("</p>");
        return h.append("</body></html>").toString();
    }

    // ---- changes ----

    private JSONObject saveErpAddress(Map<String, String> p, JSONObject seller) {
        String num = p.get("orderNum");
        JSONObject b = find("spotBatches", "purchaseBatchOrderNum", num);
        boolean r = b == null;
        if (r) b = reserve(num);
        permit(seller, r ? "BTN_INDENT_CHANGEPRICE" : "BTN_ORDER_CHANGEPRICE");
        if (!editable(b, r)) throw err(4009, "订单当前状态不能修改地址");
        String[] a = String.valueOf(p.get("address")).split(";", -1);
        if (a.length != 3 || isEmpty(p.get("receiver")) || isEmpty(p.get("phone")) || isEmpty(p.get("street"))) throw err(4001, "收货地址不完整");
        set(b, "receiver", p.get("receiver"), "phone", p.get("phone"), "province", a[0], "city", a[1], "area", a[2], "location", p.get("street"));
        addLog(b, seller, 2, "修改ERP收货地址：" + p.get("receiver") + " " + p.get("phone") + " " + a[0] + a[1] + a[2] + p.get("street"));
        return set(ok(obj("success", true)), "success", true);
    }

    private JSONObject postageQuote(Map<String, String> p) {
        String num = p.get("id");
        JSONObject b = find("spotBatches", "purchaseBatchOrderNum", num);
        if (b == null) b = reserve(num);
        JSONObject c = find("companies", "code", p.get("logisticsCompany"));
        if (c == null) c = find("companies", "code", b.optString("selectedCompany"));
        if (c == null) c = state.optJSONArray("companies").optJSONObject(0);
        boolean prepay = !supplier(b).optBoolean("postpaidOnly");
        return obj("isPrePay", prepay ? 1 : 0, "postagePrice", prepay ? c.optDouble("postage") : 0, "selectedCompany", c.optString("code"),
                "logisticsCompany", c.optString("name"), "logisticsCompanys", companies());
    }

    private JSONObject adjustPrice(Map<String, String> p, boolean r, JSONObject seller) {
        JSONObject a;
        try { a = new JSONObject(String.valueOf(p.get("adjustPriceParam"))); } catch (Exception e) { throw err(4001, "改价参数无效"); }
        String num = a.optString("purchaseBatchOrderNum");
        JSONObject b = r ? reserve(num) : must(find("spotBatches", "purchaseBatchOrderNum", num), "订单不存在");
        permit(seller, r ? "BTN_INDENT_CHANGEPRICE" : "BTN_ORDER_CHANGEPRICE");
        if (!editable(b, r)) throw err(4009, "订单当前状态不能改价");
        int pct = r ? (int) number(a.optString("percentage"), "定金比例") : 100, prePay = a.optInt("isPrePay");
        if (pct < 1 || pct > 100) throw err(4001, "定金比例须在1到100之间");
        if (prePay == 1 && supplier(b).optBoolean("postpaidOnly")) throw err(4009, "该供应商只支持运费到付");
        double postage = prePay == 1 ? number(a.optString("postagePrice"), "运费") : 0;
        String code = a.optString("logisticsCompany"), cloud = a.optString("isCloud", "N");
        boolean noCode = code.isEmpty() || "null".equals(code);
        if (!noCode && find("companies", "code", code) == null) throw err(4001, "物流公司无效：" + code);
        if (prePay == 1 && noCode && b.optString("selectedCompany").isEmpty()) throw err(4001, "请选择物流公司");
        if (!"Y".equals(cloud) && !"N".equals(cloud)) throw err(4001, "云仓标记无效");
        Map<JSONObject, Double> prices = new LinkedHashMap<>();
        for (JSONObject vo : objs(a.optJSONArray("orderAdjustPriceRequestVOs")))
            for (JSONObject sub : objs(vo.optJSONArray("subOrderAdjustPriceRequestVOs"))) {
                Ref f = ref(sub.optString("purchaseSubOrderNum"));
                if (f == null || f.batch != b) throw err(4004, "子订单不存在：" + sub.optString("purchaseSubOrderNum"));
                String spec = f.sku.optString("specification");
                double price = number(sub.optString("adjustedPrice"), spec + " 的价格");
                if (price < f.sku.optDouble("minPrice")) throw err(4001, spec + " 的价格不能低于最低价¥" + m(f.sku.optDouble("minPrice")));
                prices.put(f.sku, r2(price));
            }
        StringBuilder memo = new StringBuilder(r ? "审核订单" : "改价");
        for (Map.Entry<JSONObject, Double> e : prices.entrySet()) {
            if (e.getKey().optDouble("price") != e.getValue())
                memo.append("；").append(e.getKey().optString("specification")).append(" ¥").append(m(e.getKey().optDouble("price"))).append("→¥").append(m(e.getValue()));
            set(e.getKey(), "price", e.getValue());
        }
        set(b, "isPrePay", prePay, "postagePrice", r2(postage), "isCloud", cloud, "logisticsType", a.optInt("express", b.optInt("logisticsType")));
        if (!noCode) set(b, "selectedCompany", code);
        memo.append(prePay == 1 ? "；运费预付¥" + m(postage) : "；运费到付");
        if (r) {
            memo.append("；定金").append(pct).append("%");
            set(b, "depositMoneyPercent", pct, "status", "CHECKFINISH");
        }
        addLog(b, seller, 1, memo.toString());
        return ok(r ? reserveView(b) : spotView(b));
    }

    private JSONObject cancelSku(String num, JSONObject seller) {
        Ref f = must(ref(num), "子订单不存在");
        permit(seller, f.reserve ? "BTN_INDENT_CHANGEPRICE" : "BTN_ORDER_CHANGEPRICE");
        if (!editable(f.batch, f.reserve)) throw err(4009, "订单当前状态不能删除商品");
        remove(f.line.optJSONArray("skus"), f.sku);
        if (f.line.optJSONArray("skus").length() == 0) remove(f.batch.optJSONArray("orders"), f.line);
        f.batch.optJSONArray("canceledSkus").put(set(copy(f.sku), "itemNum", f.line.optString("itemNum"), "canceledTime", now()));
        addLog(f.batch, seller, 4, "删除商品：" + item(f.line.optString("itemNum")).optString("title") + " " + f.sku.optString("specification") + " x" + f.sku.optInt("skuCount"));
        if (f.batch.optJSONArray("orders").length() > 0) return ok(f.reserve ? reserveView(f.batch) : spotView(f.batch));
        set(f.batch, "status", "CANCELED");
        addLog(f.batch, seller, 4, "商品已全部删除，订单取消");
        return fail(5008, "商品已全部删除，订单已取消");
    }

    private JSONObject allowTailPay(String ids, JSONObject seller) {
        permit(seller, "BTN_PAY_FINAL");
        if (isEmpty(ids)) throw err(4001, "请选择至少一个sku");
        List<Ref> refs = new ArrayList<>();
        for (String id : ids.split(";")) {
            Ref f = ref(id);
            if (f == null || !f.reserve) throw err(4004, "子订单不存在：" + id);
            if (!"DEPOSITPAYED".equals(f.sku.optString("status"))) throw err(4009, id + " 不在待尾款审核状态");
            refs.add(f);
        }
        for (Ref f : refs) {
            int stock = storage(f), need = f.sku.optInt("skuCount");
            String name = item(f.line.optString("itemNum")).optString("title") + " " + f.sku.optString("specification");
            if (stock < need)
                throw new Fail(envelope(5002, "库存不足：" + name + "（库存" + stock + "，需要" + need + "）",
                        obj("id", f.sku.optString("id"), "reserveSubOrderNum", f.num(), "specification", f.sku.optString("specification"), "storage", stock, "skuCount", need)));
        }
        Map<JSONObject, StringBuilder> touched = new LinkedHashMap<>();
        for (Ref f : refs) {
            set(f.sku, "status", "WAITTAILPAY");
            if (!touched.containsKey(f.batch)) touched.put(f.batch, new StringBuilder("尾款审核通过："));
            else touched.get(f.batch).append("、");
            touched.get(f.batch).append(f.num());
        }
        for (Map.Entry<JSONObject, StringBuilder> e : touched.entrySet()) {
            boolean left = false;
            for (JSONObject line : objs(e.getKey().optJSONArray("orders")))
                for (JSONObject sku : objs(line.optJSONArray("skus"))) left |= "DEPOSITPAYED".equals(sku.optString("status"));
            if (!left) set(e.getKey(), "status", "WAITTAILPAY");
            addLog(e.getKey(), seller, 3, e.getValue().toString());
        }
        return ok(new JSONObject());
    }

    private JSONObject reserveRefundForm(String num) {
        Ref f = ref(num);
        if (f == null || !f.reserve) throw err(4004, "子订单不存在");
        checkRefundable(f);
        JSONObject line = set(lineHead(f.batch, f.line, true), "skus", new JSONArray().put(skuView(f)), "itemCount", f.sku.optInt("skuCount"),
                "payPrice", m(f.sku.optDouble("price") * f.sku.optInt("skuCount")));
        return obj("orders", new JSONArray().put(line));
    }

    private JSONObject spotRefundForm(String lineNum) {
        for (JSONObject b : objs(state.optJSONArray("spotBatches")))
            for (JSONObject line : objs(b.optJSONArray("orders")))
                if (line.optString("purchaseOrderNum").equals(lineNum)) {
                    if (!spotMatches("YFK", b.optString("status"))) throw err(4009, "未付款的订单不能申请售后");
                    return lineView(b, line, false);
                }
        throw err(4004, "子订单不存在");
    }

    private static void checkRefundable(Ref f) {
        String st = f.sku.optString("status");
        if ("REFUND".equals(st)) throw err(4009, f.num() + " 已在售后中");
        if (NOT_REFUNDABLE.contains(st) || (!f.reserve && !spotMatches("YFK", f.batch.optString("status")))) throw err(4009, f.num() + " 当前状态不能申请售后");
    }

    private JSONObject refundUpload(Map<String, String> p) {
        JSONArray items;
        try { items = new JSONArray(String.valueOf(p.get("applyMoney"))); } catch (Exception e) { throw err(4001, "退款金额参数无效"); }
        List<String> ids = Arrays.asList(String.valueOf(p.get("orderIds")).split(";"));
        if (isEmpty(p.get("reason"))) throw err(4001, "请选择申请理由");
        if (isEmpty(p.get("describe"))) throw err(4001, "问题描述不能为空");
        if (items.length() == 0) throw err(4001, "请选择退款商品");
        List<Object[]> todo = new ArrayList<>();
        for (JSONObject e : objs(items)) {
            String num = e.optString("orderNum");
            Ref f = must(ref(num), "子订单不存在：" + num);
            if (!ids.contains(num)) throw err(4001, "退款子订单与 orderIds 不一致：" + num);
            checkRefundable(f);
            double total = f.sku.optDouble("price") * f.sku.optInt("skuCount");
            double most = !f.reserve || "PAYED".equals(f.sku.optString("status")) ? total : paidAmount(f), money = number(e.optString("applyMoney"), "退款金额");
            if (money <= 0 || money > most + 0.001) throw err(4001, "退款金额须大于0且不超过¥" + m(most));
            double count = number(e.optString("skuCount"), "退款数量");
            if (count < 1 || count > f.sku.optInt("skuCount") || count != Math.floor(count)) throw err(4001, "退款数量须在1到" + f.sku.optInt("skuCount") + "之间");
            todo.add(new Object[]{f, money, (int) count});
        }
        JSONArray pics = new JSONArray(), nums = new JSONArray();
        for (String pic : String.valueOf(p.get("picFiles")).split(";")) if (!pic.isEmpty() && !"null".equals(pic)) pics.put(pic);
        for (Object[] t : todo) {
            Ref f = (Ref) t[0];
            String refundNum = "RF" + (3001 + state.optJSONArray("refunds").length());
            state.optJSONArray("refunds").put(obj("refundNum", refundNum, "subOrderNum", f.num(), "kind", f.reserve ? "reserve" : "spot",
                    "refundApplyTime", now(), "reason", p.get("reason"), "describe", p.get("describe"), "pics", copy(pics),
                    "applyMoney", r2((Double) t[1]), "refundCount", t[2], "status", "REFUND", "skuStatusBefore", f.sku.optString("status")));
            set(f.sku, "status", "REFUND");
            nums.put(refundNum);
        }
        return ok(obj("refundNums", nums));
    }

    private void addLog(JSONObject b, JSONObject seller, int type, String memo) {
        state.optJSONArray("logs").put(obj("batchId", b.optString("id"), "operationTime", now(), "operatorName", seller.optString("name"),
                "operatorType", type, "memo", memo));
    }

    private static void permit(JSONObject seller, String button) {
        if (!join(seller.optJSONArray("btns"), ",").contains(button)) throw err(4003, "没有操作权限");
    }

    private static boolean editable(JSONObject b, boolean r) {
        String st = b.optString("status");
        return "UNPAYED".equals(st) || (r && "CHECKFINISH".equals(st));
    }

    // ---- lookups ----

    private JSONObject spot(String idOrNum) {
        JSONObject b = find("spotBatches", "id", idOrNum);
        return b != null ? b : must(find("spotBatches", "purchaseBatchOrderNum", idOrNum), "订单不存在");
    }

    private JSONObject reserve(String numOrId) {
        JSONObject b = find("reserveBatches", "reserveBatchOrderNum", numOrId);
        return b != null ? b : must(find("reserveBatches", "id", numOrId), "订单不存在");
    }

    private Ref ref(String subNum) {
        for (boolean r : new boolean[]{false, true})
            for (JSONObject b : objs(state.optJSONArray(r ? "reserveBatches" : "spotBatches")))
                for (JSONObject line : objs(b.optJSONArray("orders")))
                    for (JSONObject sku : objs(line.optJSONArray("skus")))
                        if (sku.optString(r ? "reserveSubOrderNum" : "purchaseSubOrderNum").equals(subNum)) return new Ref(b, line, sku, r);
        return null;
    }

    private JSONObject item(String numId) { return find("items", "numId", numId); }

    private JSONObject itemSku(String numId, String skuId) {
        JSONObject it = must(item(numId), "商品不存在：" + numId);
        return must(findIn(it.optJSONArray("skus"), "id", skuId), "商品规格不存在：" + skuId);
    }

    private JSONObject supplier(JSONObject b) { return must(find("suppliers", "id", b.optString("supplierId")), "供应商不存在"); }

    private String companyName(String code) {
        JSONObject c = find("companies", "code", code);
        return c == null ? "" : c.optString("name");
    }

    private JSONArray companies() {
        JSONArray out = new JSONArray();
        for (JSONObject c : objs(state.optJSONArray("companies"))) out.put(obj("name", c.optString("code"), "desc", c.optString("name")));
        return out;
    }

    JSONObject find(String key, String field, String value) { return findIn(state.optJSONArray(key), field, value); }

    private static JSONObject findIn(JSONArray a, String field, String value) {
        for (JSONObject o : objs(a)) if (value != null && value.equals(o.optString(field))) return o;
        return null;
    }

    // ---- JSON and small helpers ----

    static JSONObject ok(Object model) { return envelope(1000, "成功", model); }

    static JSONObject fail(int code, String message) { return envelope(code, message, null); }

    static JSONObject envelope(int code, String message, Object model) { return obj("code", code, "message", message, "model", model); }

    static Fail err(int code, String message) { return new Fail(fail(code, message)); }

    private static <T> T must(T found, String message) {
        if (found == null) throw err(4004, message);
        return found;
    }

    private static double number(String text, String what) {
        try {
            double v = Double.parseDouble(text.trim());
            if (Double.isNaN(v) || Double.isInfinite(v) || v < 0) throw new NumberFormatException();
            return v;
        } catch (RuntimeException e) {
            throw err(4001, what + "输入有误");
        }
    }

    static JSONObject obj(Object... kv) { return set(new JSONObject(), kv); }

    /** put() without the checked JSONException of Android's org.json; a null value removes the key. */
    static JSONObject set(JSONObject o, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
            return o;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void defaults(JSONObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) if (!o.has((String) kv[i])) set(o, (String) kv[i], kv[i + 1]);
    }

    static JSONObject parse(String text) {
        try { return new JSONObject(text); } catch (Exception e) { throw new IllegalStateException("bad JSON: " + e.getMessage(), e); }
    }

    static JSONObject copy(JSONObject o) { return o == null ? new JSONObject() : parse(o.toString()); }

    static JSONArray copy(JSONArray a) {
        try { return a == null ? new JSONArray() : new JSONArray(a.toString()); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static List<JSONObject> objs(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) out.add(a.optJSONObject(i));
        return out;
    }

    private static void remove(JSONArray a, JSONObject o) {
        for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i) == o) { a.remove(i); return; }
    }

    private static List<JSONObject> newestFirst(List<JSONObject> list, final String key) {
        list.sort(new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) { return b.optString(key).compareTo(a.optString(key)); }
        });
        return list;
    }

    private static String join(JSONArray a, String sep) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; a != null && i < a.length(); i++) sb.append(i > 0 ? sep : "").append(a.optString(i));
        return sb.toString();
    }

    private String abs(String url) { return url.isEmpty() || url.startsWith("http") ? url : base + url; }

    private static String now() { return LocalDateTime.now().format(TIME); }

    private static String shift(String time, long minutes) {
        return time.isEmpty() ? "" : LocalDateTime.parse(time, TIME).plusMinutes(minutes).format(TIME);
    }

    private static String m(double v) { return String.format(Locale.US, "%.2f", v); }

    private static double r2(double v) { return Math.round(v * 100) / 100.0; }

    private static boolean isEmpty(String v) { return v == null || v.trim().isEmpty(); }

    private static Map<String, String> map(String... kv) {
        Map<String, String> out = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) out.put(kv[i], kv[i + 1]);
        return out;
    }
}
