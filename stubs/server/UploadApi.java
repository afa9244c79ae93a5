// The replacement of the app's HTTP server, written for this project: Qiniu upload tokens
// (Qiniu/PostUptoken), the form upload the real Qiniu SDK posts to the up host ("POST /",
// multipart fields token, key (optional), file, crc32), and the stored files (/files/<key>).
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Issues upload tokens and accepts form uploads in Qiniu's format, keeping the uploaded files in
 * the in-memory store under their key.
 */
public final class UploadApi {

    private static final String ACCESS_KEY = "appserver";
    private static final int BLOCK = 4 * 1024 * 1024;

    private final Store store;
    /**
     * The secret is random for each instance. Qiniu signs tokens with the account's fixed secret
     * key, but here a token issued before a restart fails with "bad token".
     */
    private final byte[] secret = new byte[32];

    UploadApi(Store store) {
        this.store = store;
        new SecureRandom().nextBytes(secret);
    }

    void register(Router router) {
        router.post("Qiniu/PostUptoken", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) throws Exception {
                return uptoken(req);
            }
        });
    }

    /** Bucket -> {ResultCode 1, Uptoken}: access key, signature and policy {scope, deadline}, as Qiniu's. */
    private Map<String, Object> uptoken(Request req) throws Exception {
        String bucket = req.str("Bucket");
        if (bucket.isEmpty()) {
            return Envelope.a(-1, "Bucket 不能为空");
        }
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", bucket);
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
        String encoded = b64(policy.toString().getBytes(StandardCharsets.UTF_8));
        Map<String, Object> answer = Envelope.a(1, "获取成功");
        answer.put("Uptoken", ACCESS_KEY + ":" + b64(sign(encoded)) + ":" + encoded);
        return answer;
    }

    /** The form upload: {"key", "hash"}, or {"error"} with the status from errorStatus. */
    Map<String, Object> formUpload(Request req) throws Exception {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        String check = checkToken(req.str("token"));
        if (check != null) {
            answer.put("error", check);
            answer.put("status", 401);
            return answer;
        }
        Request.Part file = req.parts.get("file");
        if (file == null) {
            answer.put("error", "file is empty");
            answer.put("status", 400);
            return answer;
        }
        if (!req.str("crc32").isEmpty()) {
            CRC32 crc = new CRC32();
            crc.update(file.data);
            if (!String.valueOf(crc.getValue()).equals(req.str("crc32"))) {
                answer.put("error", "crc32 not match");
                answer.put("status", 406);
                return answer;
            }
        }
        String hash = etag(file.data);
        String key = req.params.containsKey("key") ? req.params.get("key") : hash;
        store.putFile(key, file.data, contentType(file), hash);
        answer.put("key", key);
        answer.put("hash", hash);
        return answer;
    }

    int errorStatus(Map<String, Object> answer) {
        Object status = answer.remove("status");
        return status instanceof Integer ? (Integer) status : 400;
    }

    /** null when the token is one this server issued and is not expired, else the error text. */
    private String checkToken(String token) throws Exception {
        String[] parts = token.split(":");
        if (parts.length != 3 || !ACCESS_KEY.equals(parts[0])
                || !MessageDigest.isEqual(parts[1].getBytes(StandardCharsets.UTF_8),
                        b64(sign(parts[2])).getBytes(StandardCharsets.UTF_8))) {
            return "bad token";
        }
        // Only the signature and deadline are checked here. Unlike Qiniu, the policy's scope is
        // never matched to a bucket, and every upload goes into one store shared by all buckets.
        JsonObject policy = JsonParser.parseString(
                new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8)).getAsJsonObject();
        if (policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
            return "expired token";
        }
        return null;
    }

    private byte[] sign(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret, "HmacSHA1"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    /** Qiniu's etag: SHA-1 per 4 MB block, url-safe base64 with a 0x16 / 0x96 prefix. */
    static String etag(byte[] data) throws Exception {
        int blocks = Math.max(1, (data.length + BLOCK - 1) / BLOCK);
        byte[] digest;
        byte prefix;
        if (blocks == 1) {
            digest = MessageDigest.getInstance("SHA-1").digest(data);
            prefix = 0x16;
        } else {
            MessageDigest all = MessageDigest.getInstance("SHA-1");
            for (int i = 0; i < blocks; i++) {
                all.update(MessageDigest.getInstance("SHA-1").digest(
                        Arrays.copyOfRange(data, i * BLOCK, Math.min(data.length, (i + 1) * BLOCK))));
            }
            digest = all.digest();
            prefix = (byte) 0x96;
        }
        byte[] out = new byte[digest.length + 1];
        out[0] = prefix;
        System.arraycopy(digest, 0, out, 1, digest.length);
        return b64(out);
    }

    private static String contentType(Request.Part file) {
        byte[] d = file.data;
        if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
            return "image/png";
        }
        if (d.length > 2 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (d.length > 2 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') {
            return "image/gif";
        }
        return file.contentType == null ? "application/octet-stream" : file.contentType;
    }

    private static String b64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }
}
