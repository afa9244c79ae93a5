// The replacement of the app's HTTP server, written for this project: the forum (posts, topics,
// comments, replies, praise) and members' forum pages (follows, fans, remarks, blacklist). Envelope B.
// Tables (what users do): "posts" ID, createUser, theme_ID, post_Content, province, city, area, road,
// address, friends ("id;id"), images (Qiniu keys "k;k"), createTime; "postPraises" ID, FP_ID, member_ID;
// "comments" ID, FP_ID, member_ID, comment_Content, floor, createTime; "commentReplies" ID, FPC_ID,
// member_ID, comment_Content, createTime; "commentPraises" ID, FPC_ID, member_ID; "follows" ID,
// member_ID (who follows), be_Attention_M_ID (who is followed), createTime; "aliases" ID, member_ID,
// alias_M_ID, aliaseName; "blacklist" ID, userID (who blocks), blackID (who is blocked), create_Time.
// Catalogue: "topics" (seed.json) ID, theme_Name, theme_Img, theme_Describe, notice_Content.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ForumApi {

    private final Store store;

    ForumApi(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.post("Common/queryPosts", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return postPage(req, sorted(store.all("posts"), req.num("status", 0)));
            }
        });
        router.post("Common/queryPostsByCondition", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return postPage(req, sorted(byCondition(req), req.num("status", 0)));
            }
        });
        router.post("Common/queryPostsById", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return postPage(req, sorted(store.findAll("posts", "createUser", req.str("mid")), 0));
            }
        });
        router.post("Common/queryPostsByName", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return postsByName(req);
            }
        });
        router.post("Common/queryPostsDetail", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return postDetail(req);
            }
        });
        router.post("Common/queryTheme", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return topicPage(req, store.all("topics"));
            }
        });
        router.post("Common/queryThemeByName", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> t : store.all("topics")) {
                    if (text(t.get("theme_Name")).contains(req.str("content"))) {
                        found.add(t);
                    }
                }
                return topicPage(req, found);
            }
        });
        router.post("Common/queryThemeDetail", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return topicDetail(req);
            }
        });
        router.post("Common/addPosts", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return addPost(req);
            }
        });
        router.post("Common/addPostsComment", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return addComment(req);
            }
        });
        router.post("Common/addPostsCommentReply", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return addReply(req);
            }
        });
        router.post("Common/addPostsPraise", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return toggle(req.str("userID"), "posts", req.str("postsID"), "postPraises", "FP_ID", "member_ID");
            }
        });
        router.post("Common/addPostsCommentPraise", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return toggle(req.str("userID"), "comments", req.str("postsCommentID"), "commentPraises", "FPC_ID", "member_ID");
            }
        });
        router.post("Common/queryFriend", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return friends(req);
            }
        });
        router.post("Common/queryInitPersonalInfo", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return personalInfo(req);
            }
        });
        router.post("Common/queryAttentionOtherList", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return members(req, store.findAll("follows", "member_ID", req.str("mid")), "be_Attention_M_ID");
            }
        });
        router.post("Common/queryFansList", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return members(req, store.findAll("follows", "be_Attention_M_ID", req.str("mid")), "member_ID");
            }
        });
        router.post("Common/addAttention", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                // mid is the member who follows, username the member followed.
                return toggle(req.str("mid"), "members", req.str("username"), "follows", "be_Attention_M_ID", "member_ID");
            }
        });
        router.post("Common/addSetAliase", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return setAlias(req);
            }
        });
        router.post("Common/addBlackList", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return addBlack(req);
            }
        });
    }

    // ---- posts ----

    /** allCountry "1" = everywhere, else province / city (area ids) match the post's place; sex 1/2 the author's. */
    private List<Map<String, Object>> byCondition(Request req) {
        String province = "1".equals(req.str("allCountry")) ? "" : areaName(req.str("province"));
        String city = "1".equals(req.str("allCountry")) ? "" : areaName(req.str("city"));
        int sex = req.num("sex", 0);
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : store.all("posts")) {
            Map<String, Object> author = store.find("members", "MemberId", p.get("createUser"));
            if ((province.isEmpty() || province.equals(p.get("province")))
                    && (city.isEmpty() || city.equals(p.get("city")))
                    && (sex == 0 || (author != null && String.valueOf(sex).equals(text(author.get("Sex")))))) {
                out.add(p);
            }
        }
        return out;
    }

    private String areaName(String areaId) {
        Map<String, Object> area = areaId.isEmpty() ? null : store.find("areas", "AreaId", areaId);
        return area == null ? "" : text(area.get("Name"));
    }

    /** status 1 (hot): most praise and comments first; otherwise newest first. */
    private List<Map<String, Object>> sorted(List<Map<String, Object>> posts, int status) {
        final Map<Object, Integer> heat = new LinkedHashMap<Object, Integer>();
        for (Map<String, Object> p : posts) {
            heat.put(p.get("ID"), status == 1 ? count("postPraises", "FP_ID", p.get("ID")) + count("comments", "FP_ID", p.get("ID")) : 0);
        }
        Collections.sort(posts, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                int byHeat = heat.get(b.get("ID")) - heat.get(a.get("ID"));
                return byHeat != 0 ? byHeat : ((Number) b.get("ID")).intValue() - ((Number) a.get("ID")).intValue();
            }
        });
        return posts;
    }

    private Map<String, Object> postPage(Request req, List<Map<String, Object>> posts) {
        String viewer = req.params.containsKey("userID") ? req.str("userID") : req.str("id");
        List<Object> data = new ArrayList<Object>();
        for (Map<String, Object> p : page(req, posts)) {
            data.add(post(req, p, viewer));
        }
        return paged(data, posts.size(), req);
    }

    /** Posts whose shown text contains content, and (on page 1) the members whose nickname does. */
    private Map<String, Object> postsByName(Request req) {
        String content = req.str("content");
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : store.all("posts")) {
            if (shown(text(p.get("post_Content"))).contains(content)) {
                found.add(p);
            }
        }
        Map<String, Object> answer = postPage(req, sorted(found, 0));
        List<Object> users = new ArrayList<Object>();
        if (!content.isEmpty() && req.num("index", 1) == 1) {
            for (Map<String, Object> m : store.all("members")) {
                if (text(m.get("NickName")).contains(content)) {
                    Map<String, Object> u = new LinkedHashMap<String, Object>();
                    u.put("memberId", m.get("MemberId"));
                    u.put("nickName", text(m.get("NickName")));
                    u.put("headPhoto", req.url(m.get("HeadPhoto")));
                    users.add(u);
                }
            }
        }
        answer.put("data1", users);
        return answer;
    }

    /** data the post, data1 who praised it (latest first), data2 a page of its comments with their replies. */
    private Map<String, Object> postDetail(Request req) {
        Map<String, Object> p = store.find("posts", "ID", req.str("postsID"));
        if (p == null) {
            return Envelope.b(0, "帖子不存在", null);
        }
        String viewer = req.str("userID");
        List<Object> praises = new ArrayList<Object>();
        List<Map<String, Object>> rows = store.findAll("postPraises", "FP_ID", p.get("ID"));
        Collections.reverse(rows);
        for (Map<String, Object> r : rows) {
            Map<String, Object> m = store.find("members", "MemberId", r.get("member_ID"));
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("member_ID", text(r.get("member_ID")));
            item.put("headPhoto", m == null ? "" : req.url(m.get("HeadPhoto")));
            item.put("FP_ID", text(p.get("ID")));
            praises.add(item);
        }
        List<Map<String, Object>> all = store.findAll("comments", "FP_ID", p.get("ID"));
        List<Object> comments = new ArrayList<Object>();
        for (Map<String, Object> c : page(req, all)) {
            Map<String, Object> item = author(req, c.get("member_ID"));
            item.put("ID", c.get("ID"));
            item.put("FP_ID", c.get("FP_ID"));
            item.put("member_ID", c.get("member_ID"));
            item.put("comment_Content", c.get("comment_Content"));
            item.put("createTime", c.get("createTime"));
            item.put("floor", c.get("floor"));
            item.put("praiseNum", count("commentPraises", "FPC_ID", c.get("ID")));
            item.put("isPraise", has("commentPraises", "FPC_ID", c.get("ID"), viewer) ? 1 : 0);
            List<Object> replies = new ArrayList<Object>();
            for (Map<String, Object> r : store.findAll("commentReplies", "FPC_ID", c.get("ID"))) {
                Map<String, Object> reply = new LinkedHashMap<String, Object>();
                reply.put("member_ID", r.get("member_ID"));
                reply.put("nickName", author(req, r.get("member_ID")).get("nickName"));
                reply.put("comment_Content", r.get("comment_Content"));
                reply.put("FPC_ID", r.get("FPC_ID"));
                replies.add(reply);
            }
            item.put("replyComment", replies);
            comments.add(item);
        }
        Map<String, Object> answer = paged(post(req, p, viewer), all.size(), req);
        answer.put("data1", praises);
        answer.put("data2", comments);
        return answer;
    }

    private Map<String, Object> addPost(Request req) {
        if (member(req.str("userID")) == null) {
            return Envelope.b(-9999, "请先登录", null);
        }
        if (req.str("content").isEmpty()) {
            return Envelope.b(-1, "内容不能为空", null);
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("createUser", member(req.str("userID")).get("MemberId"));
        row.put("theme_ID", req.num("themeID", 0));
        row.put("post_Content", req.str("content"));
        for (String f : new String[] { "province", "city", "area", "road", "address", "friends", "images" }) {
            row.put(f, req.str(f));
        }
        row.put("createTime", now());
        Map<String, Object> post = store.insert("posts", "ID", row);
        return Envelope.b(1, "发布成功", post.get("ID"));
    }

    // ---- comments ----

    private Map<String, Object> addComment(Request req) {
        Map<String, Object> p = store.find("posts", "ID", req.str("postsID"));
        if (member(req.str("userID")) == null) {
            return Envelope.b(-9999, "请先登录", null);
        }
        if (p == null || req.str("comment").isEmpty()) {
            return Envelope.b(-1, p == null ? "帖子不存在" : "评论不能为空", null);
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("FP_ID", p.get("ID"));
        row.put("member_ID", member(req.str("userID")).get("MemberId"));
        row.put("comment_Content", req.str("comment"));
        row.put("floor", count("comments", "FP_ID", p.get("ID")) + 1);
        row.put("createTime", now());
        return Envelope.b(1, "已评论", store.insert("comments", "ID", row).get("ID"));
    }

    private Map<String, Object> addReply(Request req) {
        Map<String, Object> c = store.find("comments", "ID", req.str("postsCommentID"));
        if (member(req.str("userID")) == null) {
            return Envelope.b(-9999, "请先登录", null);
        }
        if (c == null || req.str("comment").isEmpty()) {
            return Envelope.b(-1, c == null ? "评论不存在" : "回复不能为空", null);
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("FPC_ID", c.get("ID"));
        row.put("member_ID", member(req.str("userID")).get("MemberId"));
        row.put("comment_Content", req.str("comment"));
        row.put("createTime", now());
        return Envelope.b(1, "已回复", store.insert("commentReplies", "ID", row).get("ID"));
    }

    /**
     * Praise / follow on and off: adds the row (who, target) to table, or removes it when there.
     * data 1 = now on, 0 = now off.
     */
    private Map<String, Object> toggle(String who, String targetTable, String targetId, String table, String targetField, String whoField) {
        Map<String, Object> m = member(who);
        if (m == null) {
            return Envelope.b(-9999, "请先登录", null);
        }
        Map<String, Object> target = store.find(targetTable, "members".equals(targetTable) ? "MemberId" : "ID", targetId);
        if (target == null || (targetTable.equals("members") && targetId.equals(text(m.get("MemberId"))))) {
            return Envelope.b(-1, "操作对象不存在", null);
        }
        for (Map<String, Object> r : store.findAll(table, targetField, targetId)) {
            if (text(r.get(whoField)).equals(text(m.get("MemberId")))) {
                store.delete(table, "ID", r.get("ID"));
                return Envelope.b(1, "已取消", 0);
            }
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put(targetField, Integer.valueOf(targetId));
        row.put(whoField, m.get("MemberId"));
        row.put("createTime", now());
        store.insert(table, "ID", row);
        return Envelope.b(1, "操作成功", 1);
    }

    // ---- topics ----

    private Map<String, Object> topicPage(Request req, List<Map<String, Object>> topics) {
        List<Object> data = new ArrayList<Object>();
        for (Map<String, Object> t : page(req, topics)) {
            data.add(topic(req, t));
        }
        return paged(data, topics.size(), req);
    }

    private Map<String, Object> topicDetail(Request req) {
        Map<String, Object> t = store.find("topics", "ID", req.str("themeID"));
        if (t == null) {
            return Envelope.b(0, "话题不存在", null);
        }
        Map<String, Object> topic = topic(req, t);
        topic.put("ID", text(t.get("ID")));
        topic.put("notice_Content", text(t.get("notice_Content")));
        Map<String, Object> answer = postPage(req, sorted(store.findAll("posts", "theme_ID", t.get("ID")), 0));
        answer.put("data1", answer.get("data"));
        answer.put("data", topic);
        return answer;
    }

    private static Map<String, Object> topic(Request req, Map<String, Object> t) {
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("ID", t.get("ID"));
        item.put("theme_Name", text(t.get("theme_Name")));
        item.put("theme_Img", req.url(t.get("theme_Img")));
        item.put("theme_Describe", text(t.get("theme_Describe")));
        return item;
    }

    // ---- members ----

    /** The members userID follows, as FriendBean rows. */
    private Map<String, Object> friends(Request req) {
        if (member(req.str("userID")) == null) {
            return Envelope.b(-9999, "请先登录", null);
        }
        List<Map<String, Object>> follows = store.findAll("follows", "member_ID", req.str("userID"));
        List<Object> data = new ArrayList<Object>();
        for (Map<String, Object> f : page(req, follows)) {
            Map<String, Object> item = author(req, f.get("be_Attention_M_ID"));
            item.put("member_ID", f.get("member_ID"));
            item.put("be_Attention_M_ID", text(f.get("be_Attention_M_ID")));
            data.add(item);
        }
        return paged(data, follows.size(), req);
    }

    private Map<String, Object> members(Request req, List<Map<String, Object>> rows, String field) {
        List<Object> data = new ArrayList<Object>();
        for (Map<String, Object> r : page(req, rows)) {
            Map<String, Object> item = author(req, r.get(field));
            item.put("member_ID", r.get(field));
            data.add(item);
        }
        return paged(data, rows.size(), req);
    }

    /** mid's page as userID sees it: the remark userID gave mid, counts, following and blacklist state. */
    private Map<String, Object> personalInfo(Request req) {
        Map<String, Object> m = member(req.str("mid"));
        if (m == null) {
            return Envelope.b(0, "用户不存在", null);
        }
        String viewer = req.str("userID");
        Map<String, Object> data = author(req, m.get("MemberId"));
        Map<String, Object> alias = alias(viewer, req.str("mid"));
        if (alias != null) {
            data.put("nickName", text(alias.get("aliaseName")));
        }
        data.put("sex", m.get("Sex") instanceof Number ? m.get("Sex") : 0);
        data.put("count", count("follows", "member_ID", m.get("MemberId")));
        data.put("number", count("follows", "be_Attention_M_ID", m.get("MemberId")));
        data.put("isBlack", black(viewer, req.str("mid")) != null ? 1 : 0);
        data.put("state", has("follows", "be_Attention_M_ID", m.get("MemberId"), viewer) ? 1 : 0);
        return Envelope.b(1, "获取成功", data);
    }

    private Map<String, Object> setAlias(Request req) {
        String who = req.str("username");
        if (member(who) == null) {
            return Envelope.b(-9999, "请先登录", null);
        }
        if (member(req.str("mid")) == null || req.str("aliaseName").isEmpty()) {
            return Envelope.b(-1, "备注不能为空", null);
        }
        Map<String, Object> row = alias(who, req.str("mid"));
        Map<String, Object> changes = new LinkedHashMap<String, Object>();
        changes.put("aliaseName", req.str("aliaseName"));
        if (row != null) {
            store.update("aliases", "ID", row.get("ID"), changes);
        } else {
            changes.put("member_ID", Integer.valueOf(who));
            changes.put("alias_M_ID", Integer.valueOf(req.str("mid")));
            store.insert("aliases", "ID", changes);
        }
        return Envelope.b(1, "设置成功", req.str("aliaseName"));
    }

    private Map<String, Object> addBlack(Request req) {
        String who = req.str("userID");
        if (member(who) == null) {
            return Envelope.b(-9999, "请先登录", null);
        }
        if (member(req.str("memberID")) == null) {
            return Envelope.b(-1, "用户不存在", null);
        }
        if (black(who, req.str("memberID")) == null) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            row.put("userID", Integer.valueOf(who));
            row.put("blackID", Integer.valueOf(req.str("memberID")));
            row.put("create_Time", now());
            store.insert("blacklist", "ID", row);
        }
        return Envelope.b(1, "设置成功", "");
    }

    private Map<String, Object> alias(String who, String of) {
        for (Map<String, Object> a : store.findAll("aliases", "member_ID", who)) {
            if (text(a.get("alias_M_ID")).equals(of)) {
                return a;
            }
        }
        return null;
    }

    private Map<String, Object> black(String who, String of) {
        for (Map<String, Object> b : store.findAll("blacklist", "userID", who)) {
            if (text(b.get("blackID")).equals(of)) {
                return b;
            }
        }
        return null;
    }

    // ---- shared ----

    /** A post as ForumItemBean, with the author's name, avatar, school and viewer's praise. */
    private Map<String, Object> post(Request req, Map<String, Object> p, String viewer) {
        Map<String, Object> item = author(req, p.get("createUser"));
        for (String f : new String[] { "ID", "createUser", "theme_ID", "post_Content", "province", "city", "area", "road", "address", "createTime" }) {
            item.put(f, p.get(f));
        }
        List<Object> images = new ArrayList<Object>();
        for (String key : text(p.get("images")).split(";")) {
            if (!key.isEmpty()) {
                Map<String, Object> img = new LinkedHashMap<String, Object>();
                img.put("FP_ID", p.get("ID"));
                img.put("img_Path", req.url("/files/" + key));
                images.add(img);
            }
        }
        item.put("imageList", images);
        item.put("praiseNum", count("postPraises", "FP_ID", p.get("ID")));
        item.put("isPraise", has("postPraises", "FP_ID", p.get("ID"), viewer) ? 1 : 0);
        item.put("commentNum", count("comments", "FP_ID", p.get("ID")));
        return item;
    }

    /** nickName, headPhoto, schoolName of a member (SchoolName or SchoolId from the profile). */
    private Map<String, Object> author(Request req, Object memberId) {
        Map<String, Object> m = store.find("members", "MemberId", memberId);
        Map<String, Object> item = new LinkedHashMap<String, Object>();
        item.put("nickName", m == null ? "" : text(m.get("NickName")));
        item.put("headPhoto", m == null ? "" : req.url(m.get("HeadPhoto")));
        String school = m == null ? "" : text(m.get("SchoolName"));
        if (school.isEmpty() && m != null && m.get("SchoolId") != null) {
            Map<String, Object> s = store.find("schools", "SchoolId", m.get("SchoolId"));
            school = s == null ? "" : text(s.get("Name"));
        }
        item.put("schoolName", school);
        return item;
    }

    private Map<String, Object> member(String memberId) {
        return memberId.isEmpty() ? null : store.find("members", "MemberId", memberId);
    }

    private int count(String table, String field, Object value) {
        return store.findAll(table, field, value).size();
    }

    private boolean has(String table, String field, Object value, String memberId) {
        for (Map<String, Object> r : store.findAll(table, field, value)) {
            if (text(r.get("member_ID")).equals(memberId)) {
                return true;
            }
        }
        return false;
    }

    /** Page index (1-based) of pageCount rows. */
    private static <T> List<T> page(Request req, List<T> rows) {
        int size = Math.max(1, req.num("pageCount", 10));
        int from = Math.max(0, (req.num("index", 1) - 1) * size);
        return new ArrayList<T>(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
    }

    private static Map<String, Object> paged(Object data, int total, Request req) {
        Map<String, Object> answer = Envelope.b(1, "获取成功", data);
        int size = Math.max(1, req.num("pageCount", 10));
        answer.put("totalPageCount", (total + size - 1) / size);
        return answer;
    }

    /** The text a post shows: topic and mention markup reduced to #name# and @nick. */
    private static String shown(String content) {
        return content.replaceAll("#\\[heguo\\](.*?)\\[heguo\\].*?#", "#$1#").replaceAll("@\\[heguo\\](.*?)\\[heguo\\].*?@", "$1");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String text(Object o) {
        return o == null ? "" : String.valueOf(o);
    }
}
