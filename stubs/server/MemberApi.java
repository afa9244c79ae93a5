// The replacement of the app's HTTP server, written for this project: members
// (SMS codes, register, login, forgotten and changed passwords). Envelope A.
// Table "members": MemberId, Mobile, Password (the md5 the app sends), NickName, Token,
// HeadPhoto, Sex, InviteCode (8 digits), InvitedBy (MemberId or 0), CreateTime.
// The inviter earns coins (UsmApi.addCoins) when a member registers with its InviteCode.
package server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class MemberApi {

    /** The salt the app signs the registering mobile with (RegistStepTwoActivity). */
    private static final String REGISTER_SALT = "YOUR_REGISTER_SALT";
    /** SMS code types as the app sends them. */
    private static final int TYPE_REGISTER = 1;
    private static final int TYPE_FIND_PASSWORD = 2;
    /** Coins the inviter earns when a new member registers with the inviter's InviteCode. */
    static final int INVITE_REWARD = 20;

    private final Store store;
    private final SecureRandom random = new SecureRandom();

    MemberApi(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.post("Member/PostSendVerificationCode", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return sendCode(req);
            }
        });
        router.post("Member/PostRegister", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) throws Exception {
                return registerMember(req);
            }
        });
        router.post("Member/PostLogin", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return login(req);
            }
        });
        router.post("Member/PostFindPassword", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return findPassword(req);
            }
        });
        router.post("Member/PostUpdatePassword", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return updatePassword(req);
            }
        });
    }

    /** Mobile, Type (1 register: mobile must be free; 2 find password: mobile must be a member). */
    private Map<String, Object> sendCode(Request req) {
        String mobile = req.str("Mobile");
        int type = req.num("Type", 0);
        if (!mobile.matches("1\\d{10}")) {
            return Envelope.a(-1, "手机号不正确");
        }
        boolean taken = store.find("members", "Mobile", mobile) != null;
        if (type == TYPE_REGISTER && taken) {
            return Envelope.a(-2, "该手机号已注册");
        }
        if (type == TYPE_FIND_PASSWORD && !taken) {
            return Envelope.a(-3, "该手机号未注册");
        }
        if (type != TYPE_REGISTER && type != TYPE_FIND_PASSWORD) {
            return Envelope.a(-4, "验证码类型不正确");
        }
        int code = 1000 + random.nextInt(999000); // 4 to 6 digits
        store.putSmsCode(mobile, String.valueOf(code));
        System.out.println("[SMS] to " + mobile + ": 您的验证码是 " + code);
        return Envelope.a(code, "验证码已发送");
    }

    /** Mobile (number + SHA-1 of number and salt), Password, InviteCode (may be ""), ValidateCode. */
    private Map<String, Object> registerMember(Request req) throws Exception {
        String signed = req.str("Mobile");
        if (signed.length() <= 40) {
            return Envelope.a(-1, "手机号不正确");
        }
        String mobile = signed.substring(0, signed.length() - 40);
        if (!signed.substring(signed.length() - 40).equalsIgnoreCase(sha1Hex(mobile + REGISTER_SALT))) {
            return Envelope.a(-1, "手机号签名不正确");
        }
        String code = store.smsCode(mobile);
        if (code == null || !code.equals(req.str("ValidateCode"))) {
            return Envelope.a(-2, "验证码不正确");
        }
        if (store.find("members", "Mobile", mobile) != null) {
            return Envelope.a(-3, "该手机号已注册");
        }
        if (req.str("Password").isEmpty()) {
            return Envelope.a(-4, "密码不能为空");
        }
        int invitedBy = 0;
        String inviteCode = req.str("InviteCode");
        if (!inviteCode.isEmpty()) {
            Map<String, Object> inviter = store.find("members", "InviteCode", inviteCode.toUpperCase());
            if (inviter == null) {
                return Envelope.a(-5, "邀请码不存在");
            }
            invitedBy = (Integer) inviter.get("MemberId");
        }
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("Mobile", mobile);
        row.put("Password", req.str("Password"));
        row.put("NickName", "合果" + mobile.substring(mobile.length() - 4));
        row.put("Token", newToken());
        row.put("HeadPhoto", "");
        row.put("Sex", 1);
        row.put("InviteCode", newInviteCode());
        row.put("InvitedBy", invitedBy);
        row.put("CreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        Map<String, Object> member = store.insert("members", "MemberId", row);
        store.removeSmsCode(mobile);
        if (invitedBy > 0) {
            UsmApi.addCoins(store, invitedBy, INVITE_REWARD, "邀请好友注册", "邀请奖励");
        }
        return memberAnswer(Envelope.a(1, "注册成功"), member);
    }

    /** Mobile, Password -> the member's MemberId, NickName, Token (new), HeadPhoto, Sex. */
    private Map<String, Object> login(Request req) {
        Map<String, Object> member = store.find("members", "Mobile", req.str("Mobile"));
        if (member == null) {
            return Envelope.a(-1, "该手机号未注册");
        }
        if (!String.valueOf(member.get("Password")).equals(req.str("Password"))) {
            return Envelope.a(-2, "密码错误");
        }
        Map<String, Object> changes = new LinkedHashMap<String, Object>();
        changes.put("Token", newToken());
        store.update("members", "MemberId", member.get("MemberId"), changes);
        member.putAll(changes);
        return memberAnswer(Envelope.a(1, "登录成功"), member);
    }

    /** Mobile, Password, ValidateCode (sent with Type 2). */
    private Map<String, Object> findPassword(Request req) {
        String mobile = req.str("Mobile");
        if (store.find("members", "Mobile", mobile) == null) {
            return Envelope.a(-1, "该手机号未注册");
        }
        String code = store.smsCode(mobile);
        if (code == null || !code.equals(req.str("ValidateCode"))) {
            return Envelope.a(-2, "验证码不正确");
        }
        if (req.str("Password").isEmpty()) {
            return Envelope.a(-3, "密码不能为空");
        }
        Map<String, Object> changes = new LinkedHashMap<String, Object>();
        changes.put("Password", req.str("Password"));
        store.update("members", "Mobile", mobile, changes);
        store.removeSmsCode(mobile);
        return Envelope.a(1, "密码已重置，请重新登录");
    }

    /** MemberId, OldPassword, Password. */
    private Map<String, Object> updatePassword(Request req) {
        Map<String, Object> member = store.find("members", "MemberId", req.num("MemberId", -1));
        if (member == null) {
            return Envelope.a(-9999, "请先登录");
        }
        if (!String.valueOf(member.get("Password")).equals(req.str("OldPassword"))) {
            return Envelope.a(-1, "原密码错误");
        }
        if (req.str("Password").isEmpty()) {
            return Envelope.a(-2, "新密码不能为空");
        }
        Map<String, Object> changes = new LinkedHashMap<String, Object>();
        changes.put("Password", req.str("Password"));
        store.update("members", "MemberId", member.get("MemberId"), changes);
        return Envelope.a(1, "修改成功!");
    }

    private static Map<String, Object> memberAnswer(Map<String, Object> answer, Map<String, Object> member) {
        answer.put("MemberId", member.get("MemberId"));
        answer.put("NickName", member.get("NickName"));
        answer.put("Token", member.get("Token"));
        answer.put("HeadPhoto", member.get("HeadPhoto"));
        answer.put("Sex", member.get("Sex"));
        answer.put("InviteCode", member.get("InviteCode"));
        return answer;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private String newInviteCode() {
        String chars = "123456789"; // digits: MineFragment reads InviteCode as a number
        while (true) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                sb.append(chars.charAt(random.nextInt(chars.length())));
            }
            if (store.find("members", "InviteCode", sb.toString()) == null) {
                return sb.toString();
            }
        }
    }

    private static String sha1Hex(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
