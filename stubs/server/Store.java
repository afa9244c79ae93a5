// The replacement of the app's HTTP server, written for this project: the in-memory store.
// Tables of rows (name -> list of rows; a row is field -> value), seeded from seed.json
// (the catalogue), plus what users do (members, ...), stored files and pending SMS codes.
// Every method is synchronized on the store; rows handed out are copies.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class Store {

    /** A stored file (upload or seed placeholder), served at /files/<key>. */
    public static final class StoredFile {
        public final byte[] data;
        public final String contentType;
        public final String hash;

        StoredFile(byte[] data, String contentType, String hash) {
            this.data = data;
            this.contentType = contentType;
            this.hash = hash;
        }
    }

    private final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<String, List<Map<String, Object>>>();
    private final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();

    // ---- tables ----

    /** Copies of all rows of the table (empty when there is none). */
    public synchronized List<Map<String, Object>> all(String table) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : rows(table)) {
            out.add(new LinkedHashMap<String, Object>(row));
        }
        return out;
    }

    /** Copy of the first row whose field equals value (compared as text), or null. */
    public synchronized Map<String, Object> find(String table, String field, Object value) {
        for (Map<String, Object> row : rows(table)) {
            if (same(row.get(field), value)) {
                return new LinkedHashMap<String, Object>(row);
            }
        }
        return null;
    }

    /** Copies of the rows whose field equals value (compared as text). */
    public synchronized List<Map<String, Object>> findAll(String table, String field, Object value) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : rows(table)) {
            if (same(row.get(field), value)) {
                out.add(new LinkedHashMap<String, Object>(row));
            }
        }
        return out;
    }

    /** Adds the row with idField set to the next free id (max + 1); returns a copy of it. */
    public synchronized Map<String, Object> insert(String table, String idField, Map<String, Object> row) {
        List<Map<String, Object>> list = rows(table);
        int max = 0;
        for (Map<String, Object> r : list) {
            Object id = r.get(idField);
            if (id instanceof Number) {
                max = Math.max(max, ((Number) id).intValue());
            }
        }
        Map<String, Object> stored = new LinkedHashMap<String, Object>();
        stored.put(idField, max + 1);
        for (Map.Entry<String, Object> e : row.entrySet()) {
            if (!e.getKey().equals(idField)) {
                stored.put(e.getKey(), e.getValue());
            }
        }
        list.add(stored);
        return new LinkedHashMap<String, Object>(stored);
    }

    /** Puts changes into every row whose field equals value; returns how many rows changed. */
    public synchronized int update(String table, String field, Object value, Map<String, Object> changes) {
        int n = 0;
        for (Map<String, Object> row : rows(table)) {
            if (same(row.get(field), value)) {
                row.putAll(changes);
                n++;
            }
        }
        return n;
    }

    /** Removes the rows whose field equals value; returns how many were removed. */
    public synchronized int delete(String table, String field, Object value) {
        int n = 0;
        List<Map<String, Object>> list = rows(table);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (same(list.get(i).get(field), value)) {
                list.remove(i);
                n++;
            }
        }
        return n;
    }

    /** Removes the rows whose fields all equal the match (compared as text); returns how many were removed. */
    public synchronized int delete(String table, Map<String, Object> match) {
        int n = 0;
        List<Map<String, Object>> list = rows(table);
        outer:
        for (int i = list.size() - 1; i >= 0; i--) {
            for (Map.Entry<String, Object> e : match.entrySet()) {
                if (!same(list.get(i).get(e.getKey()), e.getValue())) {
                    continue outer;
                }
            }
            list.remove(i);
            n++;
        }
        return n;
    }

    private List<Map<String, Object>> rows(String table) {
        List<Map<String, Object>> list = tables.get(table);
        if (list == null) {
            list = new ArrayList<Map<String, Object>>();
            tables.put(table, list);
        }
        return list;
    }

    private static boolean same(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
    }

    // ---- files ----

    public synchronized void putFile(String key, byte[] data, String contentType, String hash) {
        files.put(key, new StoredFile(data, contentType, hash));
    }

    public synchronized StoredFile file(String key) {
        return files.get(key);
    }

    // ---- SMS codes (mobile -> code last sent) ----

    public synchronized void putSmsCode(String mobile, String code) {
        smsCodes.put(mobile, code);
    }

    public synchronized String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    public synchronized void removeSmsCode(String mobile) {
        smsCodes.remove(mobile);
    }

    // ---- seed ----

    /**
     * Loads seed.json: every top-level array becomes a table; the "placeholders" table
     * ({key, color, width, height}) also becomes solid one-colour PNG files.
     */
    public synchronized void loadSeed() throws IOException {
        Reader reader = openSeed();
        try {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                if (!e.getValue().isJsonArray()) {
                    continue;
                }
                List<Map<String, Object>> list = rows(e.getKey());
                for (JsonElement item : e.getValue().getAsJsonArray()) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> row = (Map<String, Object>) plain(item);
                    list.add(row);
                }
            }
        } finally {
            reader.close();
        }
        for (Map<String, Object> p : rows("placeholders")) {
            int w = p.get("width") instanceof Number ? ((Number) p.get("width")).intValue() : 200;
            int h = p.get("height") instanceof Number ? ((Number) p.get("height")).intValue() : 200;
            int rgb = Integer.parseInt(String.valueOf(p.get("color")).replace("#", ""), 16);
            byte[] png = solidPng(w, h, rgb);
            String key = String.valueOf(p.get("key"));
            files.put(key, new StoredFile(png, "image/png", key));
        }
    }

    private static Reader openSeed() throws IOException {
        File f = new File("stubs/server/seed.json");
        InputStream in;
        if (f.isFile()) {
            in = new FileInputStream(f);
        } else {
            in = Store.class.getClassLoader().getResourceAsStream("server/seed.json");
            if (in == null) {
                throw new IOException("seed.json not found: run from the repository root");
            }
        }
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    /** JSON -> Map / List / String / Integer / Long / Double / Boolean / null. */
    private static Object plain(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                m.put(x.getKey(), plain(x.getValue()));
            }
            return m;
        }
        if (e.isJsonArray()) {
            List<Object> l = new ArrayList<Object>();
            for (JsonElement x : (JsonArray) e) {
                l.add(plain(x));
            }
            return l;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            BigDecimal d = p.getAsBigDecimal();
            if (d.scale() <= 0 || d.stripTrailingZeros().scale() <= 0) {
                long l = d.longValue();
                if (l == (int) l) {
                    return (int) l;
                }
                return l;
            }
            return d.doubleValue();
        }
        return p.getAsString();
    }

    /** A w x h PNG of one RGB colour, encoded by hand (no AWT needed). */
    static byte[] solidPng(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(raw);
        byte[] line = new byte[1 + w * 3];
        for (int x = 0; x < w; x++) {
            line[1 + x * 3] = (byte) (rgb >> 16);
            line[2 + x * 3] = (byte) (rgb >> 8);
            line[3 + x * 3] = (byte) rgb;
        }
        for (int y = 0; y < h; y++) {
            z.write(line);
        }
        z.close();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[]{8, 2, 0, 0, 0});
        chunk(d, "IHDR", ihdr.toByteArray());
        chunk(d, "IDAT", raw.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
