// The replacement of the app's HTTP server, written for this project: the /Pages/<name>.html
// pages the app opens in a WebView, built from the store. Plain text pages come from the
// seeded "pages" table (Name, Title, Text); pages about a row get their own renderer.
package server;

import java.util.Map;

public final class PageApi {

    private final Store store;

    PageApi(Store store) {
        this.store = store;
    }

    void register(Router router) {
        for (Map<String, Object> p : store.all("pages")) {
            final String name = String.valueOf(p.get("Name"));
            router.page(name, new Router.Page() {
                @Override
                public String render(Request req) {
                    Map<String, Object> page = store.find("pages", "Name", name);
                    return page == null ? null : html(String.valueOf(page.get("Title")), String.valueOf(page.get("Text")));
                }
            });
        }
        // Recommend.html?id=  (HomeFragment's 校园生活 rows)
        router.page("Recommend", new Router.Page() {
            @Override
            public String render(Request req) {
                Map<String, Object> r = store.find("recommends", "RecommendId", req.str("id"));
                return r == null ? null : html(String.valueOf(r.get("Title")), String.valueOf(r.get("Content")));
            }
        });
    }

    /** A plain page: the title as heading, the text as paragraphs (one per line). */
    public static String html(String title, String text) {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<title>").append(escape(title)).append("</title></head><body>")
                .append("<h2>").append(escape(title)).append("</h2>");
        for (String line : text.split("\n")) {
            sb.append("<p>").append(escape(line)).append("</p>");
        }
        return sb.append("</body></html>").toString();
    }

    public static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
