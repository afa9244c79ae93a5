// The replacement of the app's HTTP server, written for this project: feedback and coins (guobi)
// of the member and settings screens. Envelope A.
// Table "feedback": FeedbackId, MemberId, Detail, Created.
// Table "coins": MemberId, Gold (the member's coin balance; no row = 0).
// Table "bills": BillId, MemberId, Detail, Amount (+ earned, - spent), ConsumptionType, Created.
//   Other areas earn or spend coins through addCoins, which keeps the two tables together.
// Table "payaccounts": MemberId, Payaccount, PayaccountName (the Alipay account for withdrawals).
// Table "withdrawals": WithdrawalId, MemberId, Amount, PayAccount, State, Created.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class UsmApi {

    private final Store store;

    UsmApi(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.post("Feedback/PostFeedbackModel", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return feedback(req);
            }
        });
        router.post("Gold/PostGold", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return gold(req);
            }
        });
        router.post("Consumption/PostGetConsumptionList", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return bills(req);
            }
        });
        router.post("Consumption/PostGetConsumptionPayaccount", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return payaccount(req);
            }
        });
        router.post("Consumption/PostPayaccount", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return savePayaccount(req);
            }
        });
        router.post("Consumption/PostGetConsumptionWithdrawal", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return withdraw(req);
            }
        });
    }

    /**
     * Adds amount (negative to spend) to the member's coins and writes the bill; returns the new
     * balance, or -1 (nothing changed) when the balance would fall below 0.
     */
    static int addCoins(Store store, Object memberId, int amount, String detail, String type) {
        synchronized (store) {
            int balance = balance(store, memberId) + amount;
            if (balance < 0) {
                return -1;
            }
            Map<String, Object> coins = new LinkedHashMap<String, Object>();
            coins.put("MemberId", memberId);
            coins.put("Gold", balance);
            if (store.update("coins", "MemberId", memberId, coins) == 0) {
                store.insert("coins", "CoinsId", coins);
            }
            Map<String, Object> bill = new LinkedHashMap<String, Object>();
            bill.put("MemberId", memberId);
            bill.put("Detail", detail);
            bill.put("Amount", amount);
            bill.put("ConsumptionType", type);
            bill.put("Created", now());
            store.insert("bills", "BillId", bill);
            return balance;
        }
    }

    /** The member's coin balance (0 without a "coins" row). */
    static int balance(Store store, Object memberId) {
        Map<String, Object> coins = store.find("coins", "MemberId", memberId);
        return coins == null ? 0 : ((Number) coins.get("Gold")).intValue();
    }

    private Map<String, Object> member(Request req) {
        return store.find("members", "MemberId", req.num("MemberId", -1));
    }

    /** MemberId, Detail. */
    private Map<String, Object> feedback(Request req) {
        Map<String, Object> member = member(req);
        if (member == null) {
            return Envelope.a(-9999, "请先登录");
        }
        if (req.str("Detail").trim().isEmpty()) {
            return Envelope.a(-1, "反馈意见不能为空");
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("MemberId", member.get("MemberId"));
        row.put("Detail", req.str("Detail"));
        row.put("Created", now());
        store.insert("feedback", "FeedbackId", row);
        return Envelope.a(1, "反馈成功，感谢您的意见!");
    }

    /** MemberId -> Gold. */
    private Map<String, Object> gold(Request req) {
        Map<String, Object> member = member(req);
        if (member == null) {
            return Envelope.a(-9999, "请先登录");
        }
        Map<String, Object> answer = Envelope.a(1, "");
        answer.put("Gold", balance(store, member.get("MemberId")));
        return answer;
    }

    /** MemberId, PageIndex (from 0), PageSize -> TotalCount, Items (newest first). */
    private Map<String, Object> bills(Request req) {
        Map<String, Object> member = member(req);
        if (member == null) {
            return Envelope.a(-9999, "请先登录");
        }
        List<Map<String, Object>> all = store.findAll("bills", "MemberId", member.get("MemberId"));
        Collections.reverse(all);
        int size = Math.max(1, req.num("PageSize", 10));
        int from = Math.max(0, req.num("PageIndex", 0)) * size;
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (int i = from; i < all.size() && i < from + size; i++) {
            items.add(all.get(i));
        }
        Map<String, Object> answer = Envelope.a(1, "");
        answer.put("TotalCount", all.size());
        answer.put("Items", items);
        return answer;
    }

    /** MemberId -> Payaccount, PayaccountName ("" when not set). */
    private Map<String, Object> payaccount(Request req) {
        Map<String, Object> member = member(req);
        if (member == null) {
            return Envelope.a(-9999, "请先登录");
        }
        Map<String, Object> row = store.find("payaccounts", "MemberId", member.get("MemberId"));
        Map<String, Object> answer = Envelope.a(1, "");
        answer.put("Payaccount", row == null ? "" : row.get("Payaccount"));
        answer.put("PayaccountName", row == null ? "" : row.get("PayaccountName"));
        return answer;
    }

    /** MemberId, Payaccount, PayaccountName. */
    private Map<String, Object> savePayaccount(Request req) {
        Map<String, Object> member = member(req);
        if (member == null) {
            return Envelope.a(-9999, "请先登录");
        }
        String account = req.str("Payaccount").trim();
        String name = req.str("PayaccountName").trim();
        if (account.isEmpty() || name.isEmpty()) {
            return Envelope.a(-1, "请填写支付宝账号和姓名");
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("MemberId", member.get("MemberId"));
        row.put("Payaccount", account);
        row.put("PayaccountName", name);
        synchronized (store) {
            if (store.update("payaccounts", "MemberId", member.get("MemberId"), row) == 0) {
                store.insert("payaccounts", "PayaccountId", row);
            }
        }
        return Envelope.a(1, "支付宝设置成功");
    }

    /** MemberId, Amount (whole coins, at most the balance), PayAccount. */
    private Map<String, Object> withdraw(Request req) {
        Map<String, Object> member = member(req);
        if (member == null) {
            return Envelope.a(-9999, "请先登录");
        }
        int amount;
        try {
            amount = Integer.parseInt(req.str("Amount").trim());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            return Envelope.a(-1, "请输入正确的提现金额");
        }
        String account = req.str("PayAccount").trim();
        if (account.isEmpty()) {
            return Envelope.a(-2, "请填写支付宝账号");
        }
        Object memberId = member.get("MemberId");
        if (addCoins(store, memberId, -amount, "提现到支付宝 " + account, "提现") < 0) {
            return Envelope.a(-3, "果币余额不足");
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("MemberId", memberId);
        row.put("Amount", amount);
        row.put("PayAccount", account);
        row.put("State", "审核中");
        row.put("Created", now());
        store.insert("withdrawals", "WithdrawalId", row);
        return Envelope.a(1, "提现申请已提交");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
