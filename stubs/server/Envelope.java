// The replacement of the app's HTTP server, written for this project: the two reply envelopes.
package server;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Envelope {

    private Envelope() {
    }

    /** Envelope A ("Controller/Action"): {ResultCode, ResultMessage, ...payload at the root}. */
    public static Map<String, Object> a(int resultCode, String resultMessage) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("ResultCode", resultCode);
        m.put("ResultMessage", resultMessage);
        return m;
    }

    /** Envelope B ("Common/x"): {result, msg, data}; callers add data1, data2, totalPageCount. */
    public static Map<String, Object> b(int result, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("result", result);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }
}
