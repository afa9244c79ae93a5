// The replacement of the app's HTTP server, written for this project: the member area (Mine tab).
// Profile (stored on the "members" row: Name, Sex, Email, ProvinceId, CityId, SchoolId, DepartmentId,
// Professional, Schoolday, Schooling, Height, Weight, Signature, Detail, Work, StudentCardPhoto,
// Autonymvalidation), the area/school/department pickers (seeded tables areas, schools, departments),
// daily sign-in (table "signIns": MemberId, Day; coins in "coins": MemberId, Gold; a "bills" row each),
// the invite screen, the real-name check, my applications ("registrations": MemberId, Type
// "elchee"/"internship", TargetId), my collections ("collects": MemberId, Type 1 experience / 2 elchee /
// 3 internship, TargetId; shop: "collections": id, userID, productID), my coupons ("couponUses": userID,
// couponID, used 0/1) and my product questions ("productQuestions": userID, productID, question, answer,
// createTime). Envelope A for "Controller/Action", B for "Common/x".
package server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class MineApi {

    /** Coins one daily sign-in gives. */
    private static final int SIGN_IN_GOLD = 5;
    private static final String[] AUTONYM_STATES = {"未认证", "审核中"};

    private final Store store;

    MineApi(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.post("Member/PostMemberMy", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return memberMy(req);
            }
        });
        router.post("Member/PostDetail", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return detail(req);
            }
        });
        router.post("Member/PostUpdateDetail", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return updateDetail(req);
            }
        });
        router.post("Area/PostGetAreaList", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return list("AreaModelList", "areas", "ParentId", req.str("AreaId"), "AreaId", "");
            }
        });
        router.post("Member/PostGetSchoolList", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return list("SchoolModelList", "schools", "AreaId", req.str("AreaId"), "SchoolId", req.str("Name"));
            }
        });
        router.post("Member/PostGetDepartmentList", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return list("DepartmentModelList", "departments", "SchoolId", req.str("SchoolId"), "DepartmentId", "");
            }
        });
        router.post("SignIn/PostSignInNumber", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return signInNumber(req);
            }
        });
        router.post("SignIn/PostSignIn", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return signIn(req);
            }
        });
        router.post("Invitation/PostInvitation", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) throws Exception {
                return invitation(req);
            }
        });
        router.page("Invite", new Router.Page() {
            @Override
            public String render(Request req) {
                Map<String, Object> m = store.find("members", "InviteCode", req.str("code"));
                return m == null ? null : PageApi.html("邀请你加入合果",
                        m.get("NickName") + " 邀请你加入合果。\n注册时填写邀请码：" + m.get("InviteCode"));
            }
        });
        router.post("Autonymvalidation/PostGetAutonymvalidationDetail", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return autonymDetail(req);
            }
        });
        router.post("Autonymvalidation/PostAutonymvalidationModel", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return autonymSubmit(req);
            }
        });
        router.post("Registration/PostRegistrationElchee", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return targets(req, "registrations", "elchee");
            }
        });
        router.post("Registration/PostRegistrationInnship", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return targets(req, "registrations", "internship");
            }
        });
        router.post("Collection/PostGetCollectionProductExperienceList", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return targets(req, "collects", "1");
            }
        });
        router.post("Collection/PostGetCollectionElcheeList", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return targets(req, "collects", "2");
            }
        });
        router.post("Collection/PostGetCollectionInternShipElcheeList", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return targets(req, "collects", "3");
            }
        });
        router.post("Collection/PostDeleteCollection", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return deleteCollection(req);
            }
        });
        router.post("Common/queryPersonalInfo", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return personalInfo(req);
            }
        });
        router.post("Common/queryCollect", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return queryCollect(req);
            }
        });
        router.post("Common/deleteCollect", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                int n = store.delete("collections", "id", req.num("collectID", -1));
                return n == 0 ? Envelope.b(0, "收藏不存在", null) : Envelope.b(1, "已取消收藏", null);
            }
        });
        router.post("Common/queryCouponUse", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return queryCouponUse(req);
            }
        });
        router.post("Common/queryMessage", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return queryMessage(req);
            }
        });
    }

    // ---- Mine tab, profile ----

    private Map<String, Object> memberMy(Request req) {
        Map<String, Object> m = member(req);
        if (m == null) {
            return Envelope.a(-9999, "请先登录");
        }
        Map<String, Object> answer = Envelope.a(1, "获取成功");
        answer.put("HeadPhoto", req.url(m.get("HeadPhoto")));
        answer.put("NickName", text(m.get("NickName")));
        answer.put("InviteCode", m.get("InviteCode"));
        answer.put("TaskNumber", "+" + (signedToday(m) ? 0 : SIGN_IN_GOLD));
        answer.put("GoldNumber", String.valueOf(UsmApi.balance(store, m.get("MemberId"))));
        return answer;
    }

    private Map<String, Object> detail(Request req) {
        Map<String, Object> m = member(req);
        if (m == null) {
            return Envelope.a(-9999, "请先登录");
        }
        Map<String, Object> answer = Envelope.a(1, "获取成功");
        for (String k : new String[]{"NickName", "Name", "Mobile", "Email", "Professional", "Schoolday", "Schooling",
                "Signature", "Detail", "Work"}) {
            answer.put(k, text(m.get(k)));
        }
        answer.put("Sex", text(m.get("Sex")));
        answer.put("Height", m.get("Height") == null ? "0" : text(m.get("Height")));
        answer.put("Weight", m.get("Weight") == null ? "0" : text(m.get("Weight")));
        places(answer, m);
        answer.put("Autonymvalidation", autonymState(m));
        answer.put("HeadPhoto", req.url(m.get("HeadPhoto")));
        answer.put("StudentCardPhoto", req.url(m.get("StudentCardPhoto")));
        return answer;
    }

    /** ProvinceId/Name, CityId/Name, SchoolId/Name, DepartmentId/Name of the member. */
    private void places(Map<String, Object> answer, Map<String, Object> m) {
        answer.put("ProvinceId", number(m.get("ProvinceId")));
        answer.put("ProvinceName", name("areas", "AreaId", m.get("ProvinceId")));
        answer.put("CityId", number(m.get("CityId")));
        answer.put("CityName", name("areas", "AreaId", m.get("CityId")));
        answer.put("SchoolId", number(m.get("SchoolId")));
        answer.put("SchoolName", name("schools", "SchoolId", m.get("SchoolId")));
        answer.put("DepartmentId", number(m.get("DepartmentId")));
        answer.put("DepartmentName", name("departments", "DepartmentId", m.get("DepartmentId")));
    }

    /** A blank NickName keeps the stored one; the ids must name catalogue rows (0 = none). */
    private Map<String, Object> updateDetail(Request req) {
        Map<String, Object> m = member(req);
        if (m == null) {
            return Envelope.a(-9999, "请先登录");
        }
        String nick = req.str("NickName");
        if (!nick.isEmpty() && (nick.length() < 2 || nick.length() > 10)) {
            return Envelope.a(-1, "昵称请输入2-10个字符");
        }
        if (!known("areas", "AreaId", req.num("ProvinceId", 0)) || !known("areas", "AreaId", req.num("CityId", 0))
                || !known("schools", "SchoolId", req.num("SchoolId", 0))
                || !known("departments", "DepartmentId", req.num("DepartmentId", 0))) {
            return Envelope.a(-2, "地区、学校或院系不存在");
        }
        Map<String, Object> changes = new LinkedHashMap<String, Object>();
        if (!nick.isEmpty()) {
            changes.put("NickName", nick);
        }
        for (String k : new String[]{"Name", "Email", "Professional", "Schoolday", "Schooling", "Signature", "Detail",
                "Work", "Height", "Weight"}) {
            changes.put(k, req.str(k));
        }
        for (String k : new String[]{"ProvinceId", "CityId", "SchoolId", "DepartmentId"}) {
            changes.put(k, req.num(k, 0));
        }
        changes.put("Sex", req.num("Sex", 1) == 2 ? 2 : 1);
        changes.put("HeadPhoto", filePath(req.str("HeadPhoto")));
        changes.put("StudentCardPhoto", filePath(req.str("StudentCardPhoto")));
        store.update("members", "MemberId", m.get("MemberId"), changes);
        return Envelope.a(1, "修改成功!");
    }

    /**
     * Children of the parent (all rows when parent is ""), whose Name contains the filter: {idField, Name}.
     * With no row the key is left out: the school picker then shows its 没有找到 tip (the others hide their list).
     */
    private Map<String, Object> list(String key, String table, String parentField, String parent, String idField,
                                     String filter) {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : parent.isEmpty() ? store.all(table) : store.findAll(table, parentField, parent)) {
            if (text(r.get("Name")).contains(filter)) {
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put(idField, r.get(idField));
                item.put("Name", r.get("Name"));
                items.add(item);
            }
        }
        Map<String, Object> answer = Envelope.a(1, "获取成功");
        if (!items.isEmpty()) {
            answer.put(key, items);
        }
        return answer;
    }

    /** Another member's profile, as MinePersonalProfileActivity reads it (id = the member shown). */
    private Map<String, Object> personalInfo(Request req) {
        Map<String, Object> m = store.find("members", "MemberId", req.str("id"));
        if (m == null) {
            return Envelope.b(0, "用户不存在", null);
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("headPhoto", req.url(m.get("HeadPhoto")));
        data.put("nickName", text(m.get("NickName")));
        data.put("memberId", m.get("MemberId"));
        data.put("cityName", name("areas", "AreaId", m.get("CityId")));
        data.put("schoolName", name("schools", "SchoolId", m.get("SchoolId")));
        data.put("departmentName", name("departments", "DepartmentId", m.get("DepartmentId")));
        data.put("professsional", text(m.get("Professional")));
        data.put("schoolday", number(m.get("Schoolday")));
        data.put("signature", text(m.get("Signature")));
        data.put("work", text(m.get("Work")));
        data.put("detail", text(m.get("Detail")));
        return Envelope.b(1, "获取成功", data);
    }

    // ---- sign-in, invite ----

    private Map<String, Object> signInNumber(Request req) {
        Map<String, Object> m = member(req);
        if (m == null) {
            return Envelope.a(-9999, "请先登录");
        }
        Map<String, Object> answer = Envelope.a(1, "获取成功");
        answer.put("Number", signedToday(m) ? 0 : SIGN_IN_GOLD);
        return answer;
    }

    /** Once a day: adds SIGN_IN_GOLD to the member's coins and writes a bill. */
    private Map<String, Object> signIn(Request req) {
        Map<String, Object> m = member(req);
        if (m == null) {
            return Envelope.a(-9999, "请先登录");
        }
        if (signedToday(m)) {
            return Envelope.a(-1, "今天已经签到过了");
        }
        Object id = m.get("MemberId");
        Map<String, Object> sign = new LinkedHashMap<String, Object>();
        sign.put("MemberId", id);
        sign.put("Day", today());
        store.insert("signIns", "SignInId", sign);
        UsmApi.addCoins(store, id, SIGN_IN_GOLD, "每日签到", "签到");
        Map<String, Object> answer = Envelope.a(1, "签到成功");
        answer.put("Number", SIGN_IN_GOLD);
        return answer;
    }

    /** The invite link, and a QR code of it stored as an upload is (key = its etag) and served at /files/<key>. */
    private Map<String, Object> invitation(Request req) throws Exception {
        Map<String, Object> m = member(req);
        if (m == null) {
            return Envelope.a(-9999, "请先登录");
        }
        String code = text(m.get("InviteCode"));
        String link = req.url("/Pages/Invite.html?code=" + code);
        BitMatrix bits = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(bits.getWidth(), bits.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < bits.getWidth(); x++) {
            for (int y = 0; y < bits.getHeight(); y++) {
                image.setRGB(x, y, bits.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        String key = UploadApi.etag(png.toByteArray());
        store.putFile(key, png.toByteArray(), "image/png", key);
        Map<String, Object> answer = Envelope.a(1, "获取成功");
        answer.put("QrCodeUrl", req.url("/files/" + key));
        answer.put("InviteCode", code);
        answer.put("LinkUrl", link);
        answer.put("GoldNumber", String.valueOf(MemberApi.INVITE_REWARD));
        return answer;
    }

    // ---- real-name check ----

    private Map<String, Object> autonymDetail(Request req) {
        Map<String, Object> m = member(req);
        if (m == null) {
            return Envelope.a(-9999, "请先登录");
        }
        Map<String, Object> answer = Envelope.a(1, "获取成功");
        answer.put("Name", text(m.get("Name")));
        answer.put("Sex", "2".equals(text(m.get("Sex"))) ? "女" : "男");
        places(answer, m);
        answer.put("Professional", text(m.get("Professional")));
        answer.put("Schoolday", text(m.get("Schoolday")));
        answer.put("StudentCardPhoto", req.url(m.get("StudentCardPhoto")));
        answer.put("Autonymvalidation", autonymState(m));
        return answer;
    }

    /** Name, school and student-card photo are required; the check then waits for review. */
    private Map<String, Object> autonymSubmit(Request req) {
        Map<String, Object> m = member(req);
        if (m == null) {
            return Envelope.a(-9999, "请先登录");
        }
        String photo = filePath(req.str("StudentCardPhoto").replaceFirst("\\?.*$", ""));
        if (req.str("Name").isEmpty() || req.num("SchoolId", 0) == 0 || photo.isEmpty()) {
            return Envelope.a(-1, "请先在个人资料中填写姓名、学校并上传学生证");
        }
        if (!known("schools", "SchoolId", req.num("SchoolId", 0))
                || !known("departments", "DepartmentId", req.num("DepartmentId", 0))) {
            return Envelope.a(-2, "学校或院系不存在");
        }
        Map<String, Object> changes = new LinkedHashMap<String, Object>();
        changes.put("Name", req.str("Name"));
        changes.put("Sex", req.num("Sex", 1) == 2 ? 2 : 1);
        changes.put("SchoolId", req.num("SchoolId", 0));
        changes.put("DepartmentId", req.num("DepartmentId", 0));
        changes.put("Professional", req.str("Professional"));
        changes.put("Schoolday", req.str("Schoolday"));
        changes.put("StudentCardPhoto", photo);
        changes.put("Autonymvalidation", 1);
        store.update("members", "MemberId", m.get("MemberId"), changes);
        return Envelope.a(1, "实名认证已提交，请等待审核");
    }

    // ---- applications and collections ----

    /** The member's rows of table with this Type, newest first, as list items of the target. */
    private Map<String, Object> targets(Request req, String table, String type) {
        Map<String, Object> m = member(req);
        if (m == null) {
            return Envelope.a(-9999, "请先登录");
        }
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : store.findAll(table, "MemberId", m.get("MemberId"))) {
            if (type.equals(text(r.get("Type")))) {
                rows.add(r);
            }
        }
        Collections.reverse(rows);
        int size = Math.max(1, req.num("PageSize", 10));
        int from = Math.max(0, req.num("PageIndex", 0)) * size;
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (int i = from; i < Math.min(rows.size(), from + size); i++) {
            items.add(item(req, type, rows.get(i)));
        }
        Map<String, Object> answer = Envelope.a(1, "获取成功");
        answer.put("TotalCount", rows.size());
        answer.put("Items", items);
        return answer;
    }

    private Map<String, Object> item(Request req, String type, Map<String, Object> row) {
        Object id = row.get("TargetId");
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        if ("elchee".equals(type) || "2".equals(type)) {
            Map<String, Object> e = orEmpty(store.find("elchees", "ElcheeId", id));
            item.put("ElcheeId", number(id));
            item.put("Title", text(e.get("Title")));
            item.put("LoginUrl", req.url(e.get("LoginUrl")));
        } else if ("internship".equals(type) || "3".equals(type)) {
            Map<String, Object> s = orEmpty(store.find("internships", "InternshipId", id));
            item.put("InternshipId", number(id));
            item.put("Position", text(s.get("Position")));
            item.put("LoginUrl", req.url(s.get("LoginUrl")));
            item.put("Create", seconds(row.get("CreateTime")));
            item.put("CityName", text(s.get("City")));
            item.put("AreaName", text(s.get("Company")));
            item.put("Money", number(text(s.get("Salary")).replaceFirst("^(\\d*).*$", "$1")));
        } else {
            Map<String, Object> t = orEmpty(store.find("trials", "ProductExperienceId", id));
            item.put("ProductExperienceId", number(id));
            item.put("Title", text(t.get("Title")));
            item.put("Image", req.url(t.get("Image")));
        }
        return item;
    }

    /** MemberId, ObjectId, ObjectTypeId (1 experience, 2 elchee, 3 internship). */
    private Map<String, Object> deleteCollection(Request req) {
        Map<String, Object> m = member(req);
        if (m == null) {
            return Envelope.a(-9999, "请先登录");
        }
        Map<String, Object> match = new LinkedHashMap<String, Object>();
        match.put("MemberId", m.get("MemberId"));
        match.put("Type", req.str("ObjectTypeId"));
        match.put("TargetId", req.str("ObjectId"));
        if (store.deleteMatching("collects", match) == 0) {
            return Envelope.a(-1, "没有这条收藏");
        }
        return Envelope.a(1, "已取消收藏");
    }

    /** userID, index (1-based), pageCount -> the product collections, newest first. */
    private Map<String, Object> queryCollect(Request req) {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : store.findAll("collections", "userID", req.str("userID"))) {
            Map<String, Object> g = orEmpty(store.find("goods", "id", c.get("productID")));
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("id", c.get("id"));
            item.put("productID", number(c.get("productID")));
            item.put("image", req.url(g.get("image")));
            item.put("productDescription", text(g.get("productDescription")));
            item.put("posPrice", text(g.get("posPrice")));
            item.put("standardPrice", text(g.get("standardPrice")));
            data.add(item);
        }
        Collections.reverse(data);
        return page(req, data);
    }

    // ---- wallet and questions ----

    /** The coupons the member took: status 0 unused, 1 used, 2 expired (unused past couponExpiryTime). */
    private Map<String, Object> queryCouponUse(Request req) {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> u : store.findAll("couponUses", "userID", req.str("userID"))) {
            Map<String, Object> c = orEmpty(store.find("coupons", "id", u.get("couponID")));
            String expiry = text(c.get("couponExpiryTime"));
            int status = number(u.get("used")) == 1 ? 1 : expiry.compareTo(today()) < 0 ? 2 : 0;
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("status", status);
            item.put("couponType", text(c.get("couponType")));
            item.put("couponExpiryTime", expiry);
            data.add(item);
        }
        return page(req, data);
    }

    private Map<String, Object> queryMessage(Request req) {
        Map<String, Object> m = orEmpty(store.find("members", "MemberId", req.str("userID")));
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> q : store.findAll("productQuestions", "userID", req.str("userID"))) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("headPhoto", req.url(m.get("HeadPhoto")));
            item.put("modifyTime", text(q.get("createTime")));
            item.put("questionContent", text(q.get("question")));
            item.put("answerContent", text(q.get("answer")).isEmpty() ? "暂无回复" : text(q.get("answer")));
            data.add(item);
        }
        Collections.reverse(data);
        return page(req, data);
    }

    /** Envelope B with one page (index 1-based, pageCount) of data and totalPageCount; data is always an array. */
    private static Map<String, Object> page(Request req, List<Map<String, Object>> all) {
        int size = Math.max(1, req.num("pageCount", 10));
        int from = (Math.max(1, req.num("index", 1)) - 1) * size;
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            data.add(all.get(i));
        }
        Map<String, Object> answer = Envelope.b(1, "获取成功", data);
        answer.put("totalPageCount", (all.size() + size - 1) / size);
        return answer;
    }

    // ---- helpers ----

    private Map<String, Object> member(Request req) {
        return store.find("members", "MemberId", req.num("MemberId", -1));
    }

    private boolean signedToday(Map<String, Object> m) {
        for (Map<String, Object> s : store.findAll("signIns", "MemberId", m.get("MemberId"))) {
            if (today().equals(s.get("Day"))) {
                return true;
            }
        }
        return false;
    }

    private static String autonymState(Map<String, Object> m) {
        return AUTONYM_STATES[number(m.get("Autonymvalidation")) == 1 ? 1 : 0];
    }

    private boolean known(String table, String idField, int id) {
        return id == 0 || store.find(table, idField, id) != null;
    }

    private String name(String table, String idField, Object id) {
        Map<String, Object> r = id == null ? null : store.find(table, idField, id);
        return r == null ? "" : text(r.get("Name"));
    }

    /** An uploaded key or one of this server's file URLs -> "/files/<key>"; "" stays "". */
    private static String filePath(String value) {
        int at = value.indexOf("/files/");
        if (at >= 0) {
            return value.substring(at);
        }
        return value.isEmpty() || value.contains("/") ? value : "/files/" + value;
    }

    private static long seconds(Object time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text(time)).getTime() / 1000;
        } catch (Exception e) {
            return System.currentTimeMillis() / 1000;
        }
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static Map<String, Object> orEmpty(Map<String, Object> row) {
        return row == null ? new LinkedHashMap<String, Object>() : row;
    }

    private static int number(Object o) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        try {
            return Integer.parseInt(text(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String text(Object o) {
        return o == null ? "" : String.valueOf(o);
    }
}
