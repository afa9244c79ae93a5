// The replacement of the app's HTTP server, written for this project: the home area's jobs
// (internships and school ambassadors, product trials, the messages tab) and their pages.
// Catalogue from seed.json: elchees (+ schools, areas), internships, trials, notices, assistantWelcome.
// What users do: registrations (MemberId, Type "elchee"/"internship"/"experience", TargetId),
// collects (MemberId, Type, TargetId), complaints, shares, memberComments (comments on trials,
// ambassadors and jobs), elcheePraise, assistantMessages (小秘书 chat), systemMessages (notices to one member),
// msgReads (Key "userID:kind" -> Seen, how many entries the member has seen).
// Read only: blacklist (userID blocks blackID; written by Common/addBlackList) and the forum's
// posts, comments, commentReplies and postPraises.
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HomeAreaApi {

    private static final String[] OBJECT_TYPES = { "", "elchee", "internship", "experience" };

    private final Store store;

    HomeAreaApi(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.post("Elchee/PostGetElcheeList", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return elchees(req);
            }
        });
        router.post("InternShip/PostGetInternshipList", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return internships(req);
            }
        });
        router.post("InternShip/PostGetInternshipCityList", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return cities();
            }
        });
        router.post("ProductExperience/PostGetProductExperienceList_New", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return trials(req);
            }
        });
        router.post("ProductExperience/PostGoOrToRob", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return joined(req.str("MemberId"), req.str("ObjectId"))
                        ? Envelope.a(0, "您已参加该体验") : Envelope.a(1, "可以参加");
            }
        });
        router.post("ProductExperience/PostGoToRob", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                String refusal = mayJoin(req.str("MemberId"), req.str("ObjectId"));
                return refusal == null ? Envelope.a(1, "分享后即可参加") : Envelope.a(-1, refusal);
            }
        });
        router.post("Share/PostInsertShare", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return share(req);
            }
        });
        router.post("Registration/PostRegistration", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                Map<String, Object> answer = Envelope.a(1, "获取成功");
                answer.put("State", registered(req.str("MemberId"), type(req.num("ObjectTypeId", 0)),
                        req.str("ObjectId")) ? 1 : 2);
                return answer;
            }
        });
        router.post("Registration/PostInsertRegistration", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return req.params.containsKey("Detail") ? complain(req) : signUp(req);
            }
        });
        router.post("Collection/PostInsertRegistration", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return collect(req);
            }
        });
        router.post("CommentMember/PostInsertCommentMember", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return comment(req);
            }
        });
        router.post("Common/MastPage_Parse", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return praise(req);
            }
        });
        router.post("Common/queryNews", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return news(req);
            }
        });
        router.post("Common/querysmall", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return assistant(req);
            }
        });
        router.post("Common/addSmallsecretary", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return sendToAssistant(req);
            }
        });
        router.post("Common/querySystemmessage", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return systemMessages(req);
            }
        });
        router.post("Common/queryCommentReply", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                String user = req.str("userID");
                List<Map<String, Object>> all = replies(user);
                seen(user, "reply", all.size());
                for (Map<String, Object> r : all) {
                    r.put("headPhoto", req.url(r.get("headPhoto")));
                }
                return pageB(all, req);
            }
        });
        router.post("Common/queryblack", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return blacklist(req);
            }
        });
        router.post("Common/delectblackList", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                Map<String, Object> match = new LinkedHashMap<String, Object>();
                match.put("userID", req.str("Member_id"));
                match.put("blackID", req.str("Black_M_ID"));
                int n = store.deleteMatching("blacklist", match);
                return n > 0 ? Envelope.b(1, "已移除黑名单", n) : Envelope.b(-1, "不在黑名单中", null);
            }
        });
        router.page("Elchee", new Router.Page() {
            @Override
            public String render(Request req) {
                return elcheePage(req);
            }
        });
        router.page("parttimejob", new Router.Page() {
            @Override
            public String render(Request req) {
                return jobPage(req);
            }
        });
        router.page("ProductExperienceDetail", new Router.Page() {
            @Override
            public String render(Request req) {
                return trialPage(req);
            }
        });
    }

    // ---- internships and school ambassadors ----

    /** AreaId -> the ambassadors of the schools in that city. */
    private Map<String, Object> elchees(Request req) {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> e : store.all("elchees")) {
            Map<String, Object> school = store.find("schools", "SchoolId", e.get("SchoolId"));
            if (school == null || !String.valueOf(school.get("AreaId")).equals(req.str("AreaId"))) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("ElcheeId", e.get("ElcheeId"));
            item.put("Title", text(e.get("Title")));
            item.put("Summary", text(e.get("Summary")));
            item.put("SchoolName", text(school.get("Name")));
            item.put("LoginUrl", req.url(e.get("LoginUrl")));
            item.put("TitleIcon", req.url(e.get("TitleIcon")));
            items.add(item);
        }
        return pageA(items, req);
    }

    /** AreaId -> the part-time jobs in that city. */
    private Map<String, Object> internships(Request req) {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> i : store.findAll("internships", "CityId", req.str("AreaId"))) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("InternshipId", i.get("InternshipId"));
            item.put("Title", text(i.get("Title")));
            item.put("Position", text(i.get("Position")));
            item.put("Company", text(i.get("Company")));
            item.put("LoginUrl", req.url(i.get("LoginUrl")));
            item.put("Create", i.get("Create"));
            item.put("CityName", text(i.get("City")));
            item.put("AreaName", "");
            item.put("Money", i.get("Money"));
            items.add(item);
        }
        return pageA(items, req);
    }

    /** The cities that have a part-time job or a school with an ambassador. */
    private Map<String, Object> cities() {
        Set<String> ids = new LinkedHashSet<String>();
        for (Map<String, Object> e : store.all("elchees")) {
            Map<String, Object> school = store.find("schools", "SchoolId", e.get("SchoolId"));
            if (school != null) {
                ids.add(String.valueOf(school.get("AreaId")));
            }
        }
        for (Map<String, Object> i : store.all("internships")) {
            ids.add(String.valueOf(i.get("CityId")));
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> area : store.all("areas")) {
            if (ids.contains(String.valueOf(area.get("AreaId")))) {
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("AreaId", area.get("AreaId"));
                item.put("Name", text(area.get("Name")));
                list.add(item);
            }
        }
        Map<String, Object> answer = Envelope.a(1, "获取成功");
        answer.put("InternshipCityList", list);
        return answer;
    }

    /** ObjectTypeId 1 ambassador, 2 part-time job. */
    private Map<String, Object> signUp(Request req) {
        String member = req.str("MemberId");
        String type = type(req.num("ObjectTypeId", 0));
        if (store.find("members", "MemberId", member) == null) {
            return Envelope.a(-1, "请先登录");
        }
        Map<String, Object> target = target(type, req.str("ObjectId"));
        if (target == null || "experience".equals(type)) {
            return Envelope.a(-1, "没有这个项目");
        }
        if (registered(member, type, req.str("ObjectId"))) {
            return Envelope.a(-1, "您已报名");
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("MemberId", Integer.parseInt(member));
        row.put("Type", type);
        row.put("TargetId", req.num("ObjectId", 0));
        row.put("CreateTime", now());
        store.insert("registrations", "RegistrationId", row);
        notice(member, "您已报名：" + text(target.get("Title")));
        return Envelope.a(1, "报名成功");
    }

    /** A complaint about a part-time job (the screen sends ObjectType and Detail). */
    private Map<String, Object> complain(Request req) {
        String member = req.str("MemberId");
        if (store.find("members", "MemberId", member) == null) {
            return Envelope.a(-1, "请先登录");
        }
        Map<String, Object> job = store.find("internships", "InternshipId", req.str("ObjectId"));
        if (job == null) {
            return Envelope.a(-1, "没有这个职位");
        }
        if (req.str("Detail").isEmpty()) {
            return Envelope.a(-1, "投诉内容不能为空");
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("MemberId", Integer.parseInt(member));
        row.put("InternshipId", job.get("InternshipId"));
        row.put("ObjectType", req.num("ObjectType", 0));
        row.put("Detail", req.str("Detail"));
        row.put("CreateTime", now());
        store.insert("complaints", "ComplaintId", row);
        notice(member, "您对“" + text(job.get("Title")) + "”的投诉已收到，我们会尽快处理。");
        return Envelope.a(1, "投诉成功");
    }

    /** ObjectTypeId "1" trial, "2" ambassador, "3" part-time job; stored as Type. */
    private Map<String, Object> collect(Request req) {
        String member = req.str("MemberId");
        int t = req.num("ObjectTypeId", 0);
        String type = t == 1 ? "experience" : t == 2 ? "elchee" : t == 3 ? "internship" : "";
        if (store.find("members", "MemberId", member) == null) {
            return Envelope.a(-1, "请先登录");
        }
        if (target(type, req.str("ObjectId")) == null) {
            return Envelope.a(-1, "没有这个项目");
        }
        for (Map<String, Object> c : store.findAll("collects", "MemberId", member)) {
            if (String.valueOf(t).equals(String.valueOf(c.get("Type"))) && String.valueOf(c.get("TargetId")).equals(req.str("ObjectId"))) {
                return Envelope.a(-1, "您已收藏");
            }
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("MemberId", Integer.parseInt(member));
        row.put("Type", String.valueOf(t)); // the ObjectTypeId, as the collections screen reads it
        row.put("TargetId", req.num("ObjectId", 0));
        row.put("CreateTime", now());
        store.insert("collects", "CollectId", row);
        return Envelope.a(1, "收藏成功");
    }

    // ---- trials ----

    /** msg_type "1" trials, "2" daily gifts, anything else the red/black list. */
    private Map<String, Object> trials(Request req) {
        String type = req.str("msg_type");
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> t : store.all("trials")) {
            String tt = text(t.get("Type"));
            boolean listed = "1".equals(type) || "2".equals(type) ? type.equals(tt) : !"1".equals(tt) && !"2".equals(tt);
            if (!listed) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("ProductExperienceId", t.get("ProductExperienceId"));
            item.put("Title", text(t.get("Title")));
            item.put("Image", req.url(t.get("Image")));
            item.put("LogoUrl", req.url(t.get("LogoUrl")));
            item.put("Quota", t.get("Quota"));
            item.put("JoinCount", joinCount(t.get("ProductExperienceId")));
            item.put("EndTime", text(t.get("EndTime")));
            items.add(item);
        }
        return pageA(items, req);
    }

    /** null when the member may join the trial, else why not. */
    private String mayJoin(String member, String trialId) {
        if (store.find("members", "MemberId", member) == null) {
            return "请先登录";
        }
        Map<String, Object> trial = store.find("trials", "ProductExperienceId", trialId);
        if (trial == null) {
            return "没有这个体验";
        }
        if (joined(member, trialId)) {
            return "您已参加该体验";
        }
        int quota = trial.get("Quota") instanceof Number ? ((Number) trial.get("Quota")).intValue() : 0;
        if (quota > 0 && joinCount(trialId) >= quota) {
            return "名额已满";
        }
        return null;
    }

    /** A share; sharing a trial (ObjectTypeId 1) the member may join records the join. */
    private Map<String, Object> share(Request req) {
        String member = req.str("MemberId");
        if (store.find("members", "MemberId", member) == null) {
            return Envelope.a(-1, "请先登录");
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("MemberId", Integer.parseInt(member));
        row.put("ObjectTypeId", req.num("ObjectTypeId", 0));
        row.put("ObjectId", req.num("ObjectId", 0));
        row.put("ShareDetail", req.str("ShareDetail"));
        row.put("CreateTime", now());
        store.insert("shares", "ShareId", row);
        if (req.num("ObjectTypeId", 0) != 1) {
            return Envelope.a(1, "分享成功");
        }
        String refusal = mayJoin(member, req.str("ObjectId"));
        if (refusal != null) {
            return Envelope.a(-1, refusal);
        }
        Map<String, Object> join = new LinkedHashMap<String, Object>();
        join.put("MemberId", Integer.parseInt(member));
        join.put("Type", "experience");
        join.put("TargetId", req.num("ObjectId", 0));
        join.put("CreateTime", now());
        store.insert("registrations", "RegistrationId", join);
        notice(member, "您已参加体验：" + text(store.find("trials", "ProductExperienceId", req.str("ObjectId")).get("Title")));
        return Envelope.a(1, "参加成功");
    }

    private boolean joined(String member, String trialId) {
        return registered(member, "experience", trialId);
    }

    private int joinCount(Object trialId) {
        int n = 0;
        for (Map<String, Object> r : store.findAll("registrations", "TargetId", trialId)) {
            if ("experience".equals(r.get("Type"))) {
                n++;
            }
        }
        return n;
    }

    /** A comment (or, with ReplyMemberId, a reply) on a trial, ambassador or job page. */
    private Map<String, Object> comment(Request req) {
        String member = req.str("CommentMemberId");
        if (store.find("members", "MemberId", member) == null) {
            return Envelope.a(-1, "请先登录");
        }
        if (req.str("CommentContent").isEmpty()) {
            return Envelope.a(-1, "评论内容不能为空");
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("CommentMemberId", Integer.parseInt(member));
        row.put("ObjectTypeId", req.num("ObjectTypeId", 0));
        row.put("ObjectId", req.num("ObjectId", 0));
        row.put("ReplyMemberId", req.str("ReplyMemberId"));
        row.put("CommentContent", req.str("CommentContent"));
        row.put("CommenImage", req.str("CommenImage"));
        row.put("CreateTime", now());
        store.insert("memberComments", "CommentId", row);
        return Envelope.a(1, req.str("ReplyMemberId").isEmpty() ? "评论成功!" : "回复成功!");
    }

    // ---- the home page's praise of an ambassador ----

    /** Praises the ambassador, or takes the praise back: ResultCode 1 praised / 0 not, data = count. */
    private Map<String, Object> praise(Request req) {
        String member = req.str("member_id");
        Map<String, Object> elchee = store.find("elchees", "ElcheeId", req.str("mid"));
        if (store.find("members", "MemberId", member) == null || elchee == null) {
            return Envelope.b(-1, "请先登录", null);
        }
        Map<String, Object> match = new LinkedHashMap<String, Object>();
        match.put("MemberId", member);
        match.put("ElcheeId", req.str("mid"));
        int code = 0;
        if (store.deleteMatching("elcheePraise", match) == 0) {
            match.put("CreateTime", now());
            store.insert("elcheePraise", "PraiseId", match);
            code = 1;
        }
        int base = elchee.get("PraiseCount") instanceof Number ? ((Number) elchee.get("PraiseCount")).intValue() : 0;
        Map<String, Object> answer = Envelope.b(1, code == 1 ? "点赞成功" : "已取消", base + store.findAll("elcheePraise", "ElcheeId", req.str("mid")).size());
        answer.put("ResultCode", code);
        return answer;
    }

    // ---- messages tab ----

    /** [0] 小秘书, [1] system messages, [2] replies/@/praise: content and flag 1 when something is unseen. */
    private Map<String, Object> news(Request req) {
        String user = req.str("userID");
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> incoming = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : chat(user)) {
            if (((Number) m.get("Type")).intValue() == 0) {
                incoming.add(m);
            }
        }
        data.add(news(incoming.isEmpty() ? "" : text(incoming.get(incoming.size() - 1).get("Content")),
                incoming.size() > seen(user, "assist")));
        List<Map<String, Object>> system = notices(user);
        data.add(news(system.isEmpty() ? "" : text(system.get(0).get("content")), system.size() > seen(user, "system")));
        int replies = replies(user).size();
        int unseen = replies - seen(user, "reply");
        data.add(news(unseen > 0 ? "您有" + unseen + "条新的回复、@和赞" : "", unseen > 0));
        return Envelope.b(1, "获取成功", data);
    }

    private static Map<String, Object> news(String content, boolean flag) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("content", content);
        m.put("flag", flag ? 1 : 0);
        return m;
    }

    /** The chat with 小秘书, newest first, paged (index from 1). */
    private Map<String, Object> assistant(Request req) {
        String user = req.str("userID");
        Map<String, Object> member = store.find("members", "MemberId", user);
        List<Map<String, Object>> chat = chat(user);
        int incoming = 0;
        List<Map<String, Object>> beans = new ArrayList<Map<String, Object>>();
        for (int i = chat.size() - 1; i >= 0; i--) {
            Map<String, Object> m = chat.get(i);
            int type = ((Number) m.get("Type")).intValue();
            incoming += type == 0 ? 1 : 0;
            Map<String, Object> bean = new LinkedHashMap<String, Object>();
            bean.put("send_Content", text(m.get("Content")));
            bean.put("type", type);
            bean.put("headPhoto", req.url(type == 1 && member != null ? member.get("HeadPhoto") : m.get("HeadPhoto")));
            bean.put("createTime", shortTime(text(m.get("CreateTime"))));
            beans.add(bean);
        }
        seen(user, "assist", incoming);
        return pageB(beans, req);
    }

    /** The welcome messages, then what the member and 小秘书 wrote, oldest first. */
    private List<Map<String, Object>> chat(String user) {
        List<Map<String, Object>> chat = new ArrayList<Map<String, Object>>();
        if (store.find("members", "MemberId", user) == null) {
            return chat;
        }
        for (Map<String, Object> w : store.all("assistantWelcome")) {
            w.put("Type", 0);
            chat.add(w);
        }
        chat.addAll(store.findAll("assistantMessages", "userID", user));
        return chat;
    }

    private Map<String, Object> sendToAssistant(Request req) {
        String user = req.str("userID");
        if (store.find("members", "MemberId", user) == null) {
            return Envelope.b(-1, "请先登录", null);
        }
        if (req.str("content").isEmpty()) {
            return Envelope.b(-1, "内容不能为空", null);
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("userID", Integer.parseInt(user));
        row.put("Type", 1);
        row.put("Content", req.str("content"));
        row.put("CreateTime", now());
        return Envelope.b(1, "发送成功", store.insert("assistantMessages", "MessageId", row));
    }

    private Map<String, Object> systemMessages(Request req) {
        String user = req.str("userID");
        List<Map<String, Object>> all = notices(user);
        seen(user, "system", all.size());
        return pageB(all, req);
    }

    /** The member's notices and the notices to everyone, newest first, as SystemListBean. */
    private List<Map<String, Object>> notices(String user) {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        if (store.find("members", "MemberId", user) == null) {
            return rows;
        }
        rows.addAll(store.all("notices"));
        rows.addAll(store.findAll("systemMessages", "userID", user));
        sortByTimeDesc(rows, "Time");
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> n : rows) {
            Map<String, Object> bean = new LinkedHashMap<String, Object>();
            bean.put("time", text(n.get("Time")));
            bean.put("content", text(n.get("Content")));
            List<Map<String, Object>> message = new ArrayList<Map<String, Object>>();
            if (n.get("TrialType") != null) { // a notice listing the trials of one type
                for (Map<String, Object> t : store.findAll("trials", "Type", n.get("TrialType"))) {
                    Map<String, Object> m = new LinkedHashMap<String, Object>();
                    m.put("MSG_Type", 2);
                    m.put("send_Content", text(t.get("Title")));
                    m.put("send_IMG", text(t.get("Image")));
                    m.put("create_Time", text(n.get("Time")));
                    m.put("productExperienceId", t.get("ProductExperienceId"));
                    message.add(m);
                }
            }
            bean.put("message", message);
            out.add(bean);
        }
        return out;
    }

    private void notice(String member, String content) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("userID", Integer.parseInt(member));
        row.put("Time", now());
        row.put("Content", content);
        store.insert("systemMessages", "SystemMessageId", row);
    }

    /**
     * Comments (msg_Type "1") and praise ("3") by others on the member's forum posts, and comments
     * or replies anywhere that @ the member ("2"), newest first, as ReplytBean.
     */
    private List<Map<String, Object>> replies(String user) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        Map<String, Object> me = store.find("members", "MemberId", user);
        if (me == null) {
            return out;
        }
        String at = "@" + text(me.get("NickName"));
        for (Map<String, Object> c : store.all("comments")) {
            Map<String, Object> post = store.find("posts", "ID", c.get("FP_ID"));
            if (post == null || user.equals(text(c.get("member_ID")))) {
                continue;
            }
            if (user.equals(text(post.get("createUser")))) {
                out.add(reply(c, post, "1"));
            } else if (text(c.get("comment_Content")).contains(at)) {
                out.add(reply(c, post, "2"));
            }
        }
        for (Map<String, Object> r : store.all("commentReplies")) {
            Map<String, Object> c = store.find("comments", "ID", r.get("FPC_ID"));
            Map<String, Object> post = c == null ? null : store.find("posts", "ID", c.get("FP_ID"));
            if (post != null && !user.equals(text(r.get("member_ID"))) && text(r.get("comment_Content")).contains(at)) {
                out.add(reply(r, post, "2"));
            }
        }
        for (Map<String, Object> p : store.all("postPraises")) {
            Map<String, Object> post = store.find("posts", "ID", p.get("FP_ID"));
            if (post != null && user.equals(text(post.get("createUser"))) && !user.equals(text(p.get("member_ID")))) {
                out.add(reply(p, post, "3"));
            }
        }
        sortByTimeDesc(out, "create_Time");
        return out;
    }

    private Map<String, Object> reply(Map<String, Object> row, Map<String, Object> post, String type) {
        Map<String, Object> from = store.find("members", "MemberId", row.get("member_ID"));
        Map<String, Object> bean = new LinkedHashMap<String, Object>();
        bean.put("create_Time", text(row.get("createTime")));
        bean.put("headPhoto", from == null ? "" : text(from.get("HeadPhoto")));
        bean.put("post_content", text(post.get("post_Content")));
        bean.put("nickName", from == null ? "" : text(from.get("NickName")));
        Map<String, Object> school = from == null ? null : store.find("schools", "SchoolId", from.get("SchoolId"));
        bean.put("schoolName", school == null ? "" : text(school.get("Name")));
        bean.put("memberId", text(row.get("member_ID")));
        bean.put("FP_ID", post.get("ID"));
        bean.put("comment_Content", text(row.get("comment_Content")));
        bean.put("msg_Type", type);
        return bean;
    }

    /** The members userID has blocked, as DeleteListBean. */
    private Map<String, Object> blacklist(Request req) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        int i = 0;
        for (Map<String, Object> b : store.findAll("blacklist", "userID", req.str("userID"))) {
            Map<String, Object> m = store.find("members", "MemberId", b.get("blackID"));
            Map<String, Object> bean = new LinkedHashMap<String, Object>();
            bean.put("ID", ++i);
            bean.put("nickName", m == null ? "" : text(m.get("NickName")));
            bean.put("member_ID", Integer.parseInt(text(b.get("userID"))));
            bean.put("headPhoto", m == null ? "" : req.url(m.get("HeadPhoto")));
            bean.put("create_User", text(b.get("userID")));
            bean.put("create_Time", text(b.get("createTime")));
            bean.put("is_Delete", 0);
            bean.put("black_M_ID", Integer.parseInt(text(b.get("blackID"))));
            out.add(bean);
        }
        return pageB(out, req);
    }

        /** How many entries of a kind the member has seen; seen(user, kind, n) records n. */
    private int seen(String user, String kind) {
        Map<String, Object> r = store.find("msgReads", "Key", user + ":" + kind);
        return r == null ? 0 : ((Number) r.get("Seen")).intValue();
    }

    private void seen(String user, String kind, int n) {
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("Key", user + ":" + kind);
        row.put("Seen", n);
        if (store.update("msgReads", "Key", user + ":" + kind, row) == 0) {
            store.insert("msgReads", "ReadId", row);
        }
    }

    // ---- pages ----

    private String elcheePage(Request req) {
        Map<String, Object> e = store.find("elchees", "ElcheeId", req.str("id"));
        if (e == null) {
            return null;
        }
        int count = 0;
        for (Map<String, Object> r : store.findAll("registrations", "TargetId", req.str("id"))) {
            count += "elchee".equals(r.get("Type")) ? 1 : 0;
        }
        return PageApi.html(text(e.get("Title")), text(e.get("Summary")) + "\n" + text(e.get("Content")) + "\n已报名 " + count + " 人")
                .replace("</body>", comments(req, 2) + "</body>");
    }

    private String jobPage(Request req) {
        Map<String, Object> i = store.find("internships", "InternshipId", req.str("id"));
        if (i == null) {
            return null;
        }
        return PageApi.html(text(i.get("Title")), "职位：" + text(i.get("Position")) + "\n公司：" + text(i.get("Company"))
                + "\n城市：" + text(i.get("City")) + "\n薪资：" + text(i.get("Salary")) + "\n" + text(i.get("Content")))
                .replace("</body>", comments(req, 3) + "</body>");
    }

    /** The trial and its comments. */
    private String trialPage(Request req) {
        Map<String, Object> t = store.find("trials", "ProductExperienceId", req.str("id"));
        if (t == null) {
            return null;
        }
        String html = PageApi.html(text(t.get("Title")), text(t.get("Content")) + "\n名额 " + t.get("Quota")
                + "，已参加 " + joinCount(t.get("ProductExperienceId")) + " 人，截止 " + text(t.get("EndTime")));
        return html.replace("</body>", comments(req, 1) + "</body>");
    }

    /**
     * The comments on object id of a type (1 trial, 2 ambassador, 3 part-time job, as collects count them);
     * each comment's reply link calls jsObj.HtmlcallJava("WriteComments", author).
     */
    private String comments(Request req, int type) {
        StringBuilder sb = new StringBuilder();
        for (Map<String, Object> c : store.findAll("memberComments", "ObjectId", req.str("id"))) {
            if (((Number) c.get("ObjectTypeId")).intValue() != type) {
                continue;
            }
            Map<String, Object> m = store.find("members", "MemberId", c.get("CommentMemberId"));
            sb.append("<div class=\"comment\"><b>").append(PageApi.escape(m == null ? "" : text(m.get("NickName"))))
                    .append("</b> ").append(PageApi.escape(text(c.get("CommentContent"))));
            if (!text(c.get("CommenImage")).isEmpty()) {
                sb.append("<br><img width=\"120\" src=\"").append(req.url("/files/" + c.get("CommenImage"))).append("\">");
            }
            sb.append(" <a href=\"javascript:jsObj.HtmlcallJava('WriteComments','").append(c.get("CommentMemberId"))
                    .append("')\">回复</a></div>");
        }
        return sb.toString();
    }

    // ---- helpers ----

    private Map<String, Object> target(String type, String id) {
        if ("elchee".equals(type)) {
            return store.find("elchees", "ElcheeId", id);
        } else if ("internship".equals(type)) {
            return store.find("internships", "InternshipId", id);
        } else if ("experience".equals(type)) {
            return store.find("trials", "ProductExperienceId", id);
        }
        return null;
    }

    private static String type(int objectTypeId) {
        return objectTypeId > 0 && objectTypeId < OBJECT_TYPES.length ? OBJECT_TYPES[objectTypeId] : "";
    }

    private boolean registered(String member, String type, String targetId) {
        for (Map<String, Object> r : store.findAll("registrations", "MemberId", member)) {
            if (type.equals(r.get("Type")) && String.valueOf(r.get("TargetId")).equals(targetId)) {
                return true;
            }
        }
        return false;
    }

    /** Envelope A list: PageIndex from 0, PageSize -> Items, TotalCount, PageCount. */
    private static Map<String, Object> pageA(List<Map<String, Object>> items, Request req) {
        int size = Math.max(1, req.num("PageSize", 10));
        int from = Math.max(0, req.num("PageIndex", 0)) * size;
        Map<String, Object> answer = Envelope.a(1, "获取成功");
        answer.put("TotalCount", items.size());
        answer.put("PageCount", (items.size() + size - 1) / size);
        answer.put("Items", items.subList(Math.min(from, items.size()), Math.min(from + size, items.size())));
        return answer;
    }

    /** Envelope B list: index from 1, pageCount -> data, totalPageCount. */
    private static Map<String, Object> pageB(List<Map<String, Object>> items, Request req) {
        int size = Math.max(1, req.num("pageCount", 10));
        int from = (Math.max(1, req.num("index", 1)) - 1) * size;
        Map<String, Object> answer = Envelope.b(1, "获取成功",
                new ArrayList<Map<String, Object>>(items.subList(Math.min(from, items.size()), Math.min(from + size, items.size()))));
        answer.put("totalPageCount", (items.size() + size - 1) / size);
        return answer;
    }

    private static void sortByTimeDesc(List<Map<String, Object>> rows, final String field) {
        Collections.sort(rows, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                return text(b.get(field)).compareTo(text(a.get(field)));
            }
        });
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** "yyyy-MM-dd HH:mm:ss" -> "MM-dd HH:mm", as the chat shows the messages it sends. */
    private static String shortTime(String time) {
        return time.length() >= 16 ? time.substring(5, 16) : time;
    }

    private static String text(Object o) {
        return o == null ? "" : String.valueOf(o);
    }
}
