// The replacement of the app's HTTP server, written for this project: the shop (envelope B,
// "Common/x"). Catalogue from seed.json: goods, categories, skus, coupons, shopBanners, shopService,
// areas. What members do: carts, addresses, orders, collections, couponUses, productQuestions,
// reviews, returnOrders; paying with coins goes through UsmApi.addCoins.
// Orders: platformStatus waitPay -> (pay) waitConfirmGoods -> (receipt) orderClose; each product's
// status waitPay -> waitConfirmGoods -> waitEstimate -> estimate | returnGoods | exchangeGoods.
package server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

public final class ShopApi {

    /** System property holding the running server's coin credit (a JDK type: tests may run in other class loaders). */
    private static final String COINS = "server.ShopApi.giveCoins";

    private final Store store;

    ShopApi(Store store) {
        this.store = store;
        System.getProperties().put(COINS, new BiConsumer<Integer, Integer>() {
            @Override
            public void accept(Integer memberId, Integer gold) {
                UsmApi.addCoins(ShopApi.this.store, memberId, gold, "测试充值", "充值");
            }
        });
    }

    /** For tests: coins a member earned in other areas (sign-in, tasks), added to the balance. */
    @SuppressWarnings("unchecked")
    public static void giveCoins(int memberId, int gold) {
        ((BiConsumer<Integer, Integer>) System.getProperties().get(COINS)).accept(memberId, gold);
    }

    private interface Call {
        Map<String, Object> run(Request req) throws Exception;
    }

    private void on(Router router, String name, final Call call) {
        router.post("Common/" + name, new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) throws Exception {
                return call.run(req);
            }
        });
    }

    void register(Router router) {
        on(router, "queryIndex", new Call() { public Map<String, Object> run(Request r) { return queryIndex(r); } });
        on(router, "queryType", new Call() { public Map<String, Object> run(Request r) { return queryType(r); } });
        on(router, "queryGoodsType", new Call() { public Map<String, Object> run(Request r) { return queryGoodsType(r); } });
        on(router, "queryGoodsByName", new Call() { public Map<String, Object> run(Request r) { return queryGoodsByName(r); } });
        on(router, "queryDetail", new Call() { public Map<String, Object> run(Request r) { return queryDetail(r); } });
        on(router, "queryParams", new Call() { public Map<String, Object> run(Request r) { return queryParams(r); } });
        on(router, "queryEstimate", new Call() { public Map<String, Object> run(Request r) { return queryEstimate(r); } });
        on(router, "queryPersonInfo", new Call() { public Map<String, Object> run(Request r) { return queryPersonInfo(r); } });
        on(router, "addCollect", new Call() { public Map<String, Object> run(Request r) { return addCollect(r); } });
        on(router, "addCouponUse", new Call() { public Map<String, Object> run(Request r) { return addCouponUse(r); } });
        on(router, "addMessage", new Call() { public Map<String, Object> run(Request r) { return addMessage(r); } });
        on(router, "addShopping", new Call() { public Map<String, Object> run(Request r) { return addShopping(r); } });
        on(router, "queryShopping", new Call() { public Map<String, Object> run(Request r) { return queryShopping(r); } });
        on(router, "deleteShopping", new Call() { public Map<String, Object> run(Request r) { return deleteShopping(r); } });
        on(router, "queryProOrder", new Call() { public Map<String, Object> run(Request r) { return queryProOrder(r); } });
        on(router, "addOrder", new Call() { public Map<String, Object> run(Request r) { return addOrder(r); } });
        on(router, "updateOrderByPo", new Call() { public Map<String, Object> run(Request r) { return payOrder(r); } });
        on(router, "querySuccessOrder", new Call() { public Map<String, Object> run(Request r) { return querySuccessOrder(r); } });
        on(router, "queryAddress", new Call() { public Map<String, Object> run(Request r) { return queryAreas(r); } });
        on(router, "queryConsigneeAddress", new Call() { public Map<String, Object> run(Request r) { return queryAddresses(r); } });
        on(router, "addConsigneeAddress", new Call() { public Map<String, Object> run(Request r) { return saveAddress(r, false); } });
        on(router, "updateConsigneeAddress", new Call() { public Map<String, Object> run(Request r) { return saveAddress(r, true); } });
        on(router, "updateDefaultAddress", new Call() { public Map<String, Object> run(Request r) { return defaultAddress(r); } });
        on(router, "deleteConsigneeAddress", new Call() { public Map<String, Object> run(Request r) { return deleteAddress(r); } });
        on(router, "queryOrder", new Call() { public Map<String, Object> run(Request r) { return queryOrder(r); } });
        on(router, "updateOrder", new Call() { public Map<String, Object> run(Request r) { return updateOrder(r); } });
        on(router, "deleteOrder", new Call() { public Map<String, Object> run(Request r) { return deleteOrder(r); } });
        on(router, "addEstimate", new Call() { public Map<String, Object> run(Request r) { return addEstimate(r); } });
        on(router, "addReturnOrder", new Call() { public Map<String, Object> run(Request r) { return addReturnOrder(r); } });
    }

    // ---- catalogue ----

    /** index, pageCount -> data banner photos, data1 hot goods (by sales), data2 recommended (on promotion). */
    private Map<String, Object> queryIndex(Request req) {
        Map<String, Object> answer = Envelope.b(1, "获取成功", banners(req));
        List<Map<String, Object>> hot = store.all("goods");
        sort(hot, "saleCount", false);
        List<Map<String, Object>> recommended = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> g : store.all("goods")) {
            if (num(g.get("isPromotions")) == 1) {
                recommended.add(g);
            }
        }
        answer.put("data1", goodsList(req, page(req, hot), null));
        answer.put("data2", goodsList(req, page(req, recommended), null));
        return answer;
    }

    private List<Map<String, Object>> banners(Request req) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> b : store.all("shopBanners")) {
            Map<String, Object> p = new LinkedHashMap<String, Object>();
            p.put("imageAddress", req.url(b.get("imageAddress")));
            p.put("connectType", text(b.get("connectType")));
            p.put("connectAddress", "1".equals(text(b.get("connectType"))) ? req.url(b.get("connectAddress")) : text(b.get("connectAddress")));
            p.put("title", text(b.get("title")));
            out.add(p);
        }
        return out;
    }

    /** The categories, after the pseudo-category "全部" (id -1: every product). */
    private Map<String, Object> queryType(Request req) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        Map<String, Object> all = new LinkedHashMap<String, Object>();
        all.put("id", -1);
        all.put("categoryName", "全部");
        out.add(all);
        for (Map<String, Object> c : store.all("categories")) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", c.get("id"));
            m.put("categoryName", c.get("categoryName"));
            out.add(m);
        }
        return Envelope.b(1, "获取成功", out);
    }

    /** id (category, -1 all), index, pageCount -> data1 goods, data the banner photos, totalPageCount. */
    private Map<String, Object> queryGoodsType(Request req) {
        int type = req.num("id", -1);
        List<Map<String, Object>> goods = type == -1 ? store.all("goods") : store.findAll("goods", "categoryId", type);
        Map<String, Object> answer = Envelope.b(1, "获取成功", banners(req));
        answer.put("data1", goodsList(req, page(req, goods), null));
        answer.put("totalPageCount", pages(req, goods.size()));
        return answer;
    }

    /** productName (part of the name), status 0 as listed, 1 by sales, 2 by price, 3 by reviews; paged. */
    private Map<String, Object> queryGoodsByName(Request req) {
        String name = req.str("productName");
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> g : store.all("goods")) {
            if (text(g.get("productName")).contains(name)) {
                g.put("estiNum", store.findAll("reviews", "productID", g.get("id")).size());
                found.add(g);
            }
        }
        String status = req.str("status");
        if ("1".equals(status)) {
            sort(found, "saleCount", false);
        } else if ("2".equals(status)) {
            sort(found, "posPrice", true);
        } else if ("3".equals(status)) {
            sort(found, "estiNum", false);
        }
        Map<String, Object> answer = Envelope.b(1, "获取成功", goodsList(req, page(req, found), null));
        answer.put("totalPageCount", pages(req, found.size()));
        return answer;
    }

    /** userID, productID -> data1 the product, data gallery URLs, data2 detail URLs, customerServicePath. */
    private Map<String, Object> queryDetail(Request req) {
        Map<String, Object> g = store.find("goods", "id", req.str("productID"));
        if (g == null) {
            return Envelope.b(0, "商品不存在", null);
        }
        List<String> gallery = new ArrayList<String>();
        gallery.add(req.url(g.get("image")));
        List<String> details = new ArrayList<String>();
        for (Map<String, Object> s : store.findAll("skus", "productID", g.get("id"))) {
            details.add(req.url(s.get("picture")));
            if (!gallery.contains(req.url(s.get("picture")))) {
                gallery.add(req.url(s.get("picture")));
            }
        }
        Map<String, Object> answer = Envelope.b(1, "获取成功", gallery);
        answer.put("data1", goods(req, g, req.str("userID")));
        answer.put("data2", details);
        List<Map<String, Object>> service = store.all("shopService");
        answer.put("customerServicePath", service.isEmpty() ? "" : req.url(service.get(0).get("customerServicePath")));
        return answer;
    }

    /** productID -> data its SKUs. */
    private Map<String, Object> queryParams(Request req) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> s : store.findAll("skus", "productID", req.str("productID"))) {
            s.put("picture", req.url(s.get("picture")));
            s.remove("productID");
            out.add(s);
        }
        return Envelope.b(1, "获取成功", out);
    }

    /** productID, index, pageCount -> data the reviews, newest first. */
    private Map<String, Object> queryEstimate(Request req) {
        List<Map<String, Object>> reviews = store.findAll("reviews", "productID", req.str("productID"));
        Collections.reverse(reviews);
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : page(req, reviews)) {
            Map<String, Object> member = store.find("members", "MemberId", r.get("userID"));
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("nickName", member == null ? "" : text(member.get("NickName")));
            m.put("name", member == null ? "" : text(member.get("SchoolName")));
            m.put("headPhoto", member == null ? "" : req.url(member.get("HeadPhoto")));
            m.put("modifyTime", r.get("createTime"));
            m.put("estimateContent", r.get("estimateContent"));
            m.put("totalEstimate", r.get("totalEstimate"));
            for (String k : new String[]{"image1", "image2", "image3"}) {
                String key = text(r.get(k));
                m.put(k, key.isEmpty() ? "" : req.url("/files/" + key));
            }
            out.add(m);
        }
        Map<String, Object> answer = Envelope.b(1, "获取成功", out);
        answer.put("totalPageCount", pages(req, reviews.size()));
        return answer;
    }

    // ---- member's things ----

    /** userID -> data {name, mobile, province, city, area, provinceID, cityID} from the profile. */
    private Map<String, Object> queryPersonInfo(Request req) {
        Map<String, Object> member = store.find("members", "MemberId", req.str("userID"));
        if (member == null) {
            return Envelope.b(-9999, "请先登录", null);
        }
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("name", text(member.get("NickName")));
        d.put("mobile", text(member.get("Mobile")));
        d.put("province", text(member.get("Province")));
        d.put("city", text(member.get("City")));
        d.put("area", text(member.get("Area")));
        d.put("provinceID", num(member.get("ProvinceId")));
        d.put("cityID", num(member.get("CityId")));
        return Envelope.b(1, "获取成功", d);
    }

    /** userID, productID -> result 1 favourited, 0 already a favourite. Table collections (id, userID, productID). */
    private Map<String, Object> addCollect(Request req) {
        String user = req.str("userID");
        if (store.find("members", "MemberId", user) == null) {
            return Envelope.b(-9999, "请先登录", null);
        }
        if (store.find("goods", "id", req.str("productID")) == null) {
            return Envelope.b(-1, "商品不存在", null);
        }
        for (Map<String, Object> c : store.findAll("collections", "userID", user)) {
            if (text(c.get("productID")).equals(req.str("productID"))) {
                return Envelope.b(0, "已收藏", null);
            }
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("userID", num(user));
        row.put("productID", req.num("productID", 0));
        row.put("createTime", now());
        return Envelope.b(1, "收藏成功", store.insert("collections", "id", row).get("id"));
    }

    /**
     * userID, productID: takes the product's coupon, the unexpired one of most Amount whose MinSpend
     * the price reaches. Table couponUses (id, userID, productID, couponID, Amount, MinSpend, used 0/1).
     */
    private Map<String, Object> addCouponUse(Request req) {
        String user = req.str("userID");
        if (store.find("members", "MemberId", user) == null) {
            return Envelope.b(-9999, "请先登录", null);
        }
        Map<String, Object> g = store.find("goods", "id", req.str("productID"));
        if (g == null) {
            return Envelope.b(-1, "商品不存在", null);
        }
        Map<String, Object> best = null;
        for (Map<String, Object> c : store.all("coupons")) {
            if (money(c.get("MinSpend")).compareTo(money(g.get("posPrice"))) <= 0
                    && text(c.get("couponExpiryTime")).compareTo(now().substring(0, 10)) >= 0
                    && (best == null || money(c.get("Amount")).compareTo(money(best.get("Amount"))) > 0)) {
                best = c;
            }
        }
        if (best == null) {
            return Envelope.b(0, "该商品暂无优惠券", null);
        }
        if (takenCoupon(user, g.get("id")) != null) {
            return Envelope.b(0, "您已领取过该商品的优惠券", null);
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("userID", num(user));
        row.put("productID", g.get("id"));
        row.put("couponID", best.get("id"));
        row.put("couponType", best.get("couponType"));
        row.put("Amount", best.get("Amount"));
        row.put("MinSpend", best.get("MinSpend"));
        row.put("couponExpiryTime", best.get("couponExpiryTime"));
        row.put("used", 0);
        store.insert("couponUses", "id", row);
        return Envelope.b(1, "领取成功：" + best.get("couponType"), null);
    }

    private Map<String, Object> takenCoupon(String user, Object productId) {
        for (Map<String, Object> c : store.findAll("couponUses", "userID", user)) {
            if (text(c.get("productID")).equals(text(productId)) && num(c.get("used")) == 0) {
                return c;
            }
        }
        return null;
    }

    /** userID, productID, question (1-200 characters). Table productQuestions. */
    private Map<String, Object> addMessage(Request req) {
        String user = req.str("userID");
        if (store.find("members", "MemberId", user) == null) {
            return Envelope.b(-9999, "请先登录", null);
        }
        if (store.find("goods", "id", req.str("productID")) == null) {
            return Envelope.b(-1, "商品不存在", null);
        }
        String q = req.str("question");
        if (q.isEmpty() || q.codePointCount(0, q.length()) > 200) {
            return Envelope.b(-2, "留言应为1到200个字", null);
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("userID", num(user));
        row.put("productID", req.num("productID", 0));
        row.put("question", q);
        row.put("answer", "");
        row.put("createTime", now());
        store.insert("productQuestions", "id", row);
        return Envelope.b(1, "留言成功", null);
    }

    // ---- cart ----

    /** userID, productID, goodsNumber, productSku: adds to the row of the same SKU. Table carts. */
    private Map<String, Object> addShopping(Request req) {
        String user = req.str("userID");
        if (store.find("members", "MemberId", user) == null) {
            return Envelope.b(-9999, "请先登录", null);
        }
        Map<String, Object> sku = store.find("skus", "id", req.str("productSku"));
        int count = req.num("goodsNumber", 0);
        if (sku == null || !text(sku.get("productID")).equals(req.str("productID"))) {
            return Envelope.b(-1, "请选择商品参数", null);
        }
        if (count < 1) {
            return Envelope.b(-2, "数量不正确", null);
        }
        for (Map<String, Object> c : store.findAll("carts", "userID", user)) {
            if (text(c.get("productSkuID")).equals(text(sku.get("id")))) {
                Map<String, Object> change = new LinkedHashMap<String, Object>();
                change.put("goodsNumber", num(c.get("goodsNumber")) + count);
                store.update("carts", "id", c.get("id"), change);
                return Envelope.b(1, "加入购物车成功", null);
            }
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("userID", num(user));
        row.put("productID", sku.get("productID"));
        row.put("productSkuID", sku.get("id"));
        row.put("goodsNumber", count);
        store.insert("carts", "id", row);
        return Envelope.b(1, "加入购物车成功", null);
    }

    /** userID, index, pageCount -> result 1 with rows, 0 when the cart is empty; totalPageCount. */
    private Map<String, Object> queryShopping(Request req) {
        List<Map<String, Object>> rows = store.findAll("carts", "userID", req.str("userID"));
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : page(req, rows)) {
            Map<String, Object> sku = store.find("skus", "id", c.get("productSkuID"));
            Map<String, Object> g = store.find("goods", "id", c.get("productID"));
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", c.get("id"));
            m.put("productID", c.get("productID"));
            m.put("productSkuID", c.get("productSkuID"));
            m.put("productName", g == null ? "" : g.get("productName"));
            m.put("skuName", sku == null ? "" : sku.get("skuName"));
            m.put("image", req.url(sku == null ? "" : sku.get("picture")));
            m.put("posPrice", sku == null ? "0" : text(sku.get("posPrice")));
            m.put("standardPrice", sku == null ? "0" : text(sku.get("standardPrice")));
            m.put("goodsNumber", c.get("goodsNumber"));
            out.add(m);
        }
        Map<String, Object> answer = Envelope.b(rows.isEmpty() ? 0 : 1, rows.isEmpty() ? "购物车为空" : "获取成功", out);
        answer.put("totalPageCount", pages(req, rows.size()));
        return answer;
    }

    private Map<String, Object> deleteShopping(Request req) {
        return store.delete("carts", "id", req.str("id")) > 0 ? Envelope.b(1, "删除成功", req.str("id")) : Envelope.b(0, "没有这一行", null);
    }

    // ---- orders ----

    /** One item of an order to be: the SKU's unit price and, when taken, reached and unexpired, the product's coupon. */
    private Map<String, Object> item(Request req, String user, String productId, String skuId, int count) {
        Map<String, Object> g = store.find("goods", "id", productId);
        Map<String, Object> sku = store.find("skus", "id", skuId);
        if (g == null || sku == null || !text(sku.get("productID")).equals(text(g.get("id"))) || count < 1) {
            return null;
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", g.get("id"));
        m.put("skuID", sku.get("id"));
        m.put("image", req.url(sku.get("picture")));
        m.put("productName", g.get("productName"));
        m.put("productDescription", g.get("productDescription"));
        m.put("skuName", sku.get("skuName"));
        m.put("goodsNumber", count);
        m.put("actualAmount", money(sku.get("posPrice")).doubleValue());
        m.put("deliverFee", money(g.get("deliverFee")).doubleValue());
        Map<String, Object> coupon = takenCoupon(user, g.get("id"));
        BigDecimal line = money(sku.get("posPrice")).multiply(new BigDecimal(count));
        if (coupon != null && money(coupon.get("MinSpend")).compareTo(line) <= 0
                && text(coupon.get("couponExpiryTime")).compareTo(now().substring(0, 10)) >= 0) {
            m.put("couponID", coupon.get("id"));
            m.put("couponType", num(coupon.get("Amount")));
        } else {
            m.put("couponID", 0);
            m.put("couponType", 0);
        }
        return m;
    }

    private List<Map<String, Object>> items(Request req, String user, String ids, String counts, String skus) {
        String[] p = ids.split(";");
        String[] n = counts.split(";");
        String[] s = skus.split(";");
        if (ids.isEmpty() || p.length != n.length || p.length != s.length) {
            return null;
        }
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < p.length; i++) {
            int count;
            try {
                count = Integer.parseInt(n[i].trim());
            } catch (NumberFormatException e) {
                return null;
            }
            Map<String, Object> it = item(req, user, p[i].trim(), s[i].trim(), count);
            if (it == null) {
                return null;
            }
            out.add(it);
        }
        return out;
    }

    private static BigDecimal deliverFee(List<Map<String, Object>> items) {
        BigDecimal fee = BigDecimal.ZERO;
        for (Map<String, Object> it : items) {
            fee = fee.max(money(it.get("deliverFee")));
        }
        return fee;
    }

    /** userID, productIDS, goodsNumbers, productSkus (";"-joined), status -> data default address, data1 items, gold, deliverFee. */
    private Map<String, Object> queryProOrder(Request req) {
        String user = req.str("userID");
        if (store.find("members", "MemberId", user) == null) {
            return Envelope.b(-9999, "请先登录", null);
        }
        List<Map<String, Object>> items = items(req, user, req.str("productIDS"), req.str("goodsNumbers"), req.str("productSkus"));
        if (items == null) {
            return Envelope.b(-1, "未能正确获取商品信息", null);
        }
        Map<String, Object> address = null;
        for (Map<String, Object> a : store.findAll("addresses", "userID", user)) {
            if (num(a.get("defaultAddress")) == 1) {
                address = addressJson(a);
            }
        }
        Map<String, Object> answer = Envelope.b(1, "获取成功", address == null ? "" : address);
        answer.put("data1", items);
        answer.put("gold", String.valueOf(UsmApi.balance(store, user)));
        answer.put("deliverFee", deliverFee(items).doubleValue());
        return answer;
    }

    /**
     * userID, productIDS, quantitys, productSkus, couponIDS (-1 none), pointsRedemption (coins, 100 take 1 off),
     * consignee, consigneeMobile, consigneeAdress, consigneeZip. The amounts are computed here; the
     * ordered SKUs leave the cart. -> data {orderNumber, actualAmount (goods after deductions + delivery)}.
     */
    private Map<String, Object> addOrder(Request req) {
        String user = req.str("userID");
        if (store.find("members", "MemberId", user) == null) {
            return Envelope.b(-9999, "请先登录", null);
        }
        List<Map<String, Object>> items = items(req, user, req.str("productIDS"), req.str("quantitys"), req.str("productSkus"));
        if (items == null) {
            return Envelope.b(-1, "未能正确获取商品信息", null);
        }
        if (req.str("consignee").isEmpty() || req.str("consigneeMobile").isEmpty() || req.str("consigneeAdress").isEmpty()) {
            return Envelope.b(-2, "请添加收货地址", null);
        }
        String[] coupons = req.str("couponIDS").split(";");
        BigDecimal goods = BigDecimal.ZERO;
        List<Object> usedCoupons = new ArrayList<Object>();
        for (int i = 0; i < items.size(); i++) {
            Map<String, Object> it = items.get(i);
            goods = goods.add(money(it.get("actualAmount")).multiply(new BigDecimal(num(it.get("goodsNumber")))));
            String coupon = i < coupons.length ? coupons[i].trim() : "-1";
            if (!"-1".equals(coupon) && !coupon.isEmpty()) {
                if (!coupon.equals(text(it.get("couponID")))) {
                    return Envelope.b(-3, "优惠券不可用", null);
                }
                goods = goods.subtract(new BigDecimal(num(it.get("couponType"))));
                usedCoupons.add(it.get("couponID"));
            }
        }
        int points = req.num("pointsRedemption", 0);
        if (points < 0 || points > UsmApi.balance(store, user)) {
            return Envelope.b(-4, "果币不足", null);
        }
        goods = goods.subtract(new BigDecimal(points / 100)).max(BigDecimal.ZERO);
        BigDecimal fee = deliverFee(items);
        String orderNumber = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + (100000 + store.all("orders").size());
        List<Map<String, Object>> products = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> it : items) {
            Map<String, Object> p = new LinkedHashMap<String, Object>();
            p.put("image", it.get("image"));
            p.put("orderNumber", orderNumber);
            p.put("quantity", it.get("goodsNumber"));
            p.put("productID", it.get("id"));
            p.put("productSkuID", it.get("skuID"));
            p.put("actualAmount", it.get("actualAmount"));
            p.put("productDescription", it.get("productDescription"));
            p.put("logisticsNumber", "");
            p.put("status", "waitPay");
            p.put("productName", it.get("productName"));
            products.add(p);
        }
        Map<String, Object> order = new LinkedHashMap<String, Object>();
        order.put("orderNumber", orderNumber);
        order.put("userID", num(user));
        order.put("createTime", now());
        order.put("platformStatus", "waitPay");
        order.put("deliverFee", fee.doubleValue());
        order.put("actualAmount", goods.doubleValue());
        order.put("pointsRedemption", points);
        order.put("consignee", req.str("consignee"));
        order.put("consigneeMobile", req.str("consigneeMobile"));
        order.put("consigneeAdress", req.str("consigneeAdress"));
        order.put("consigneeZip", req.str("consigneeZip"));
        order.put("couponIDS", usedCoupons);
        order.put("orderProduct", products);
        store.insert("orders", "id", order);
        Map<String, Object> used = new LinkedHashMap<String, Object>();
        used.put("used", 1);
        for (Object c : usedCoupons) {
            store.update("couponUses", "id", c, used);
        }
        for (Map<String, Object> c : store.findAll("carts", "userID", user)) {
            for (Map<String, Object> it : items) {
                if (text(c.get("productSkuID")).equals(text(it.get("skuID")))) {
                    store.delete("carts", "id", c.get("id"));
                }
            }
        }
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("orderNumber", orderNumber);
        d.put("actualAmount", goods.add(fee).doubleValue());
        return Envelope.b(1, "下单成功", d);
    }

    /** orderNumber: pays a waiting order with coins (its amount after coupons and redeemed coins, and delivery), as the order screen showed it. */
    private Map<String, Object> payOrder(Request req) {
        Map<String, Object> order = store.find("orders", "orderNumber", req.str("orderNumber"));
        if (order == null) {
            return Envelope.b(-1, "订单不存在", null);
        }
        if (!"waitPay".equals(order.get("platformStatus"))) {
            return Envelope.b(-2, "订单已支付", null);
        }
        int cost = money(order.get("actualAmount")).add(money(order.get("deliverFee")))
                .setScale(0, RoundingMode.CEILING).intValue();
        String user = text(order.get("userID"));
        if (UsmApi.addCoins(store, num(user), -cost, "商城订单 " + order.get("id"), "消费") < 0) {
            return Envelope.b(-3, "果币不足", null);
        }
        setStatus(order, "waitConfirmGoods", "waitPay", "waitConfirmGoods");
        for (Map<String, Object> p : products(order)) {
            Map<String, Object> g = store.find("goods", "id", p.get("productID"));
            if (g != null) {
                Map<String, Object> change = new LinkedHashMap<String, Object>();
                change.put("saleCount", num(g.get("saleCount")) + num(p.get("quantity")));
                store.update("goods", "id", g.get("id"), change);
            }
        }
        return Envelope.b(1, "支付成功", null);
    }

    /** orderNumber -> data {consignee, consigneeMobile, consigneeAdress, actualAmount paid}. */
    private Map<String, Object> querySuccessOrder(Request req) {
        Map<String, Object> order = store.find("orders", "orderNumber", req.str("orderNumber"));
        if (order == null) {
            return Envelope.b(-1, "订单不存在", null);
        }
        Map<String, Object> d = new LinkedHashMap<String, Object>();
        d.put("consignee", order.get("consignee"));
        d.put("consigneeMobile", order.get("consigneeMobile"));
        d.put("consigneeAdress", order.get("consigneeAdress"));
        d.put("actualAmount", money(order.get("actualAmount")).add(money(order.get("deliverFee"))).doubleValue());
        d.put("platformStatus", order.get("platformStatus"));
        return Envelope.b(1, "获取成功", d);
    }

    /**
     * userID, index, pageCount, type: 0 waiting for payment, 1 for delivery, 2 products to review,
     * 3 products returned or exchanged, 4 all. Newest first.
     */
    private Map<String, Object> queryOrder(Request req) {
        String type = req.str("type");
        List<Map<String, Object>> orders = store.findAll("orders", "userID", req.str("userID"));
        Collections.reverse(orders);
        List<Map<String, Object>> shown = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> o : orders) {
            List<Map<String, Object>> products = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> p : products(o)) {
                String s = text(p.get("status"));
                if (("2".equals(type) && "waitEstimate".equals(s))
                        || ("3".equals(type) && ("returnGoods".equals(s) || "exchangeGoods".equals(s)))
                        || !"2".equals(type) && !"3".equals(type)) {
                    products.add(p);
                }
            }
            String status = text(o.get("platformStatus"));
            boolean wanted = "0".equals(type) ? "waitPay".equals(status)
                    : "1".equals(type) ? "waitConfirmGoods".equals(status)
                    : "4".equals(type) || !products.isEmpty();
            if (wanted) {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("orderNumber", o.get("orderNumber"));
                m.put("createTime", o.get("createTime"));
                m.put("platformStatus", status);
                m.put("deliverFee", o.get("deliverFee"));
                m.put("actualAmount", o.get("actualAmount"));
                m.put("orderProduct", products);
                shown.add(m);
            }
        }
        Map<String, Object> answer = Envelope.b(1, "获取成功", page(req, shown));
        answer.put("totalPageCount", pages(req, shown.size()));
        return answer;
    }

    /** orderNumber, type 2: the receipt of a delivered order is confirmed; its products wait for review. */
    private Map<String, Object> updateOrder(Request req) {
        Map<String, Object> order = store.find("orders", "orderNumber", req.str("orderNumber"));
        if (order == null || !"2".equals(req.str("type")) || !"waitConfirmGoods".equals(order.get("platformStatus"))) {
            return Envelope.b(0, "订单状态不正确", null);
        }
        setStatus(order, "orderClose", "waitConfirmGoods", "waitEstimate");
        return Envelope.b(1, "确认收货成功", req.str("orderNumber"));
    }

    /** orderNumber: an unpaid order is cancelled and removed; its coupons can be used again. */
    private Map<String, Object> deleteOrder(Request req) {
        Map<String, Object> order = store.find("orders", "orderNumber", req.str("orderNumber"));
        if (order == null || !"waitPay".equals(order.get("platformStatus"))) {
            return Envelope.b(0, "只能取消未付款的订单", null);
        }
        Map<String, Object> unused = new LinkedHashMap<String, Object>();
        unused.put("used", 0);
        for (Object c : (List<?>) order.get("couponIDS")) {
            store.update("couponUses", "id", c, unused);
        }
        store.delete("orders", "orderNumber", req.str("orderNumber"));
        return Envelope.b(1, "订单已取消", req.str("orderNumber"));
    }

    /** The order's product of productID, when its status is one of the given ones (else null). */
    private Map<String, Object> productOf(Map<String, Object> order, String productId, String status) {
        if (order == null) {
            return null;
        }
        for (Map<String, Object> p : products(order)) {
            if (text(p.get("productID")).equals(productId) && status.equals(p.get("status"))) {
                return p;
            }
        }
        return null;
    }

    private void setProductStatus(Map<String, Object> order, String productId, String status) {
        List<Map<String, Object>> products = products(order);
        for (Map<String, Object> p : products) {
            if (text(p.get("productID")).equals(productId)) {
                p.put("status", status);
            }
        }
        Map<String, Object> change = new LinkedHashMap<String, Object>();
        change.put("orderProduct", products);
        store.update("orders", "orderNumber", order.get("orderNumber"), change);
    }

    /**
     * userID, productID, orderNumber, the four stars (productEstimate, sellerEstimate, logisticsEestimate,
     * deliveryEstimate), estimateContent, image1..3 (upload keys). Table reviews.
     */
    private Map<String, Object> addEstimate(Request req) {
        Map<String, Object> order = store.find("orders", "orderNumber", req.str("orderNumber"));
        if (order == null || !text(order.get("userID")).equals(req.str("userID"))
                || productOf(order, req.str("productID"), "waitEstimate") == null) {
            return Envelope.b(0, "该商品不能评价", null);
        }
        if (req.str("estimateContent").isEmpty()) {
            return Envelope.b(-1, "评价内容不能为空", null);
        }
        BigDecimal stars = BigDecimal.ZERO;
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        for (String k : new String[]{"productEstimate", "sellerEstimate", "logisticsEestimate", "deliveryEstimate"}) {
            BigDecimal v = money(req.str(k));
            row.put(k, v.doubleValue());
            stars = stars.add(v);
        }
        row.put("userID", req.num("userID", 0));
        row.put("productID", req.num("productID", 0));
        row.put("orderNumber", req.str("orderNumber"));
        row.put("totalEstimate", stars.divide(new BigDecimal(4), 1, RoundingMode.HALF_UP).doubleValue());
        row.put("estimateContent", req.str("estimateContent"));
        for (String k : new String[]{"image1", "image2", "image3"}) {
            row.put(k, req.str(k));
        }
        row.put("createTime", now());
        store.insert("reviews", "id", row);
        setProductStatus(order, req.str("productID"), "estimate");
        return Envelope.b(1, "评论成功", null);
    }

    /** userID, productID, orderNumber, productSkuID, type 0 exchange / 1 return, content, image1..3. Table returnOrders. */
    private Map<String, Object> addReturnOrder(Request req) {
        Map<String, Object> order = store.find("orders", "orderNumber", req.str("orderNumber"));
        String type = req.str("type");
        if (order == null || !text(order.get("userID")).equals(req.str("userID"))
                || productOf(order, req.str("productID"), "waitEstimate") == null
                || !("0".equals(type) || "1".equals(type))) {
            return Envelope.b(0, "该商品不能申请售后", null);
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        for (String k : new String[]{"userID", "productID", "orderNumber", "productSkuID", "type", "content", "image1", "image2", "image3"}) {
            row.put(k, req.str(k));
        }
        row.put("createTime", now());
        store.insert("returnOrders", "id", row);
        setProductStatus(order, req.str("productID"), "0".equals(type) ? "exchangeGoods" : "returnGoods");
        return Envelope.b(1, "申请已提交", null);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> products(Map<String, Object> order) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : (List<Map<String, Object>>) order.get("orderProduct")) {
            out.add(new LinkedHashMap<String, Object>(p));
        }
        return out;
    }

    private void setStatus(Map<String, Object> order, String platformStatus, String from, String to) {
        List<Map<String, Object>> products = products(order);
        for (Map<String, Object> p : products) {
            if (from.equals(p.get("status"))) {
                p.put("status", to);
            }
        }
        Map<String, Object> change = new LinkedHashMap<String, Object>();
        change.put("platformStatus", platformStatus);
        change.put("orderProduct", products);
        store.update("orders", "orderNumber", order.get("orderNumber"), change);
    }

    // ---- addresses ----

    /** parentID -> data the areas under it ({id, name}); 1 (China) gives the provinces. */
    private Map<String, Object> queryAreas(Request req) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : store.findAll("areas", "ParentId", req.num("parentID", -1))) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", a.get("AreaId"));
            m.put("name", a.get("Name"));
            out.add(m);
        }
        return Envelope.b(1, "获取成功", out);
    }

    private static Map<String, Object> addressJson(Map<String, Object> a) {
        Map<String, Object> m = new LinkedHashMap<String, Object>(a);
        m.remove("userID");
        return m;
    }

    private Map<String, Object> queryAddresses(Request req) {
        List<Map<String, Object>> rows = store.findAll("addresses", "userID", req.str("userID"));
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : page(req, rows)) {
            out.add(addressJson(a));
        }
        Map<String, Object> answer = Envelope.b(1, "获取成功", out);
        answer.put("totalPageCount", pages(req, rows.size()));
        return answer;
    }

    /**
     * Add (userID) or update (id): province, city, county, provinceID, cityID, detailAddress,
     * phoneNumber (a mobile number), linkman, postcode. A member's first address is the default.
     */
    private Map<String, Object> saveAddress(Request req, boolean update) {
        Map<String, Object> old = update ? store.find("addresses", "id", req.str("id")) : null;
        String user = update ? (old == null ? "" : text(old.get("userID"))) : req.str("userID");
        if (store.find("members", "MemberId", user) == null) {
            return Envelope.b(update ? -1 : -9999, update ? "地址不存在" : "请先登录", null);
        }
        for (String k : new String[]{"linkman", "phoneNumber", "province", "city", "county", "detailAddress"}) {
            if (req.str(k).isEmpty()) {
                return Envelope.b(-2, "请检查是否填写完整", null);
            }
        }
        if (!req.str("phoneNumber").matches("1\\d{10}")) {
            return Envelope.b(-3, "手机号码格式不正确", null);
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("linkMan", req.str("linkman"));
        row.put("phoneNumber", req.str("phoneNumber"));
        row.put("postcode", req.str("postcode"));
        row.put("province", req.str("province"));
        row.put("city", req.str("city"));
        row.put("county", req.str("county"));
        row.put("detailAddress", req.str("detailAddress"));
        row.put("provinceID", req.num("provinceID", 0));
        row.put("cityID", req.num("cityID", 0));
        if (update) {
            store.update("addresses", "id", old.get("id"), row);
            return Envelope.b(1, "修改成功", old.get("id"));
        }
        boolean first = store.findAll("addresses", "userID", user).isEmpty();
        row.put("defaultAddress", first ? 1 : req.num("defaultAddress", 0));
        row.put("userID", num(user));
        return Envelope.b(1, "添加成功", store.insert("addresses", "id", row).get("id"));
    }

    /** id, userID: this address becomes the member's only default. */
    private Map<String, Object> defaultAddress(Request req) {
        Map<String, Object> a = store.find("addresses", "id", req.str("id"));
        if (a == null || !text(a.get("userID")).equals(req.str("userID"))) {
            return Envelope.b(0, "地址不存在", null);
        }
        Map<String, Object> off = new LinkedHashMap<String, Object>();
        off.put("defaultAddress", 0);
        store.update("addresses", "userID", a.get("userID"), off);
        Map<String, Object> on = new LinkedHashMap<String, Object>();
        on.put("defaultAddress", 1);
        store.update("addresses", "id", a.get("id"), on);
        return Envelope.b(1, "已设为默认地址", null);
    }

    private Map<String, Object> deleteAddress(Request req) {
        return store.delete("addresses", "id", req.str("id")) > 0 ? Envelope.b(1, "删除成功", null) : Envelope.b(0, "地址不存在", null);
    }

    // ---- helpers ----

    private Map<String, Object> goods(Request req, Map<String, Object> g, String user) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (String k : new String[]{"id", "productName", "productDescription", "posPrice", "standardPrice",
                "saleCount", "isNew", "isPromotions", "address", "deliverFee"}) {
            m.put(k, g.get(k));
        }
        m.put("posPrice", text(g.get("posPrice")));
        m.put("standardPrice", text(g.get("standardPrice")));
        m.put("image", req.url(g.get("image")));
        m.put("estiNum", store.findAll("reviews", "productID", g.get("id")).size());
        int collect = 0;
        if (user != null) {
            for (Map<String, Object> c : store.findAll("collections", "userID", user)) {
                if (text(c.get("productID")).equals(text(g.get("id")))) {
                    collect = 1;
                }
            }
        }
        m.put("isCollect", collect);
        return m;
    }

    private List<Map<String, Object>> goodsList(Request req, List<Map<String, Object>> rows, String user) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> g : rows) {
            out.add(goods(req, g, user));
        }
        return out;
    }

    private static int size(Request req) {
        int n = req.num("pageCount", 10);
        return n < 1 ? 10 : n;
    }

    private static <T> List<T> page(Request req, List<T> rows) {
        int from = (Math.max(req.num("index", 1), 1) - 1) * size(req);
        return from >= rows.size() ? new ArrayList<T>() : new ArrayList<T>(rows.subList(from, Math.min(rows.size(), from + size(req))));
    }

    private static int pages(Request req, int count) {
        return (count + size(req) - 1) / size(req);
    }

    private static void sort(List<Map<String, Object>> rows, final String field, final boolean ascending) {
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                int c = money(a.get(field)).compareTo(money(b.get(field)));
                return ascending ? c : -c;
            }
        });
    }

    private static BigDecimal money(Object o) {
        try {
            return new BigDecimal(text(o).trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private static int num(Object o) {
        return money(o).intValue();
    }

    private static String text(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
