// The replacement of the app's HTTP server, written for this project: the table of endpoints.
// Each area class (MemberApi, HomeApi, ...) registers its paths here from AppServer.
package server;

import java.util.HashMap;
import java.util.Map;

public final class Router {

    /** An API call: "Controller/Action" (envelope A) or "Common/name" (envelope B). */
    public interface Endpoint {
        Map<String, Object> handle(Request req) throws Exception;
    }

    /** A page under /Pages/: returns the HTML, or null when there is no such page. */
    public interface Page {
        String render(Request req) throws Exception;
    }

    private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
    private final Map<String, Page> pages = new HashMap<String, Page>();

    /** path is relative, e.g. "Member/PostLogin" or "Common/queryPosts". */
    public void post(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** name is the page file name without ".html", e.g. "About" for /Pages/About.html. */
    public void page(String name, Page page) {
        pages.put(name, page);
    }

    Endpoint endpoint(String path) {
        return endpoints.get(path);
    }

    Page page(String name) {
        return pages.get(name);
    }
}
