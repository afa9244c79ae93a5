// The replacement of the app's HTTP server, written for this project: the home page
// (HomePage/PostGeHomePageList), computed from the seeded tables banners, recommends,
// elchees (school ambassadors), trials (product experiences), homeTiles, topics and goods.
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class HomeApi {

    /** How many experience rows the home page shows. */
    private static final int HOME_TRIALS = 3;

    private final Store store;

    HomeApi(Store store) {
        this.store = store;
    }

    void register(Router router) {
        router.post("HomePage/PostGeHomePageList", new Router.Endpoint() {
            @Override
            public Map<String, Object> handle(Request req) {
                return homePage(req);
            }
        });
    }

    /** MemberId (not needed for the content) -> the five arrays HomeFragment reads. */
    private Map<String, Object> homePage(Request req) {
        Map<String, Object> answer = Envelope.a(1, "获取成功");

        List<Map<String, Object>> banners = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> b : store.all("banners")) {
            String type = String.valueOf(b.get("ImageTypeId"));
            String context = text(b.get("Context"));
            String title = text(b.get("Title"));
            Map<String, Object> target = null;
            if ("1".equals(type)) {
                target = store.find("elchees", "ElcheeId", context);
            } else if ("2".equals(type)) {
                target = store.find("internships", "InternshipId", context);
            } else if ("3".equals(type)) {
                target = store.find("trials", "ProductExperienceId", context);
            }
            if (target != null) {
                title = text(target.get("Title"));
            }
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("ImageUrl", req.url(b.get("ImageUrl")));
            item.put("ImageTypeId", type);
            item.put("Context", context);
            item.put("Title", title);
            item.put("WebSite_Url", req.url(b.get("WebSite_Url")));
            item.put("Url_Image", req.url(b.get("Url_Image"))); // type 6: the picture; type 5: the title
            banners.add(item);
        }
        answer.put("HomePageModelList", banners);

        List<Map<String, Object>> recommends = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> r : store.all("recommends")) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("RecommendId", r.get("RecommendId"));
            item.put("Title", text(r.get("Title")));
            item.put("Image", req.url(r.get("Image")));
            item.put("Summary", text(r.get("Summary")));
            item.put("ContentType", text(r.get("ContentType")));
            item.put("ReadCount", r.get("ReadCount"));
            item.put("PraiseCount", r.get("PraiseCount"));
            recommends.add(item);
        }
        answer.put("RecommendListModelList", recommends);

        List<Map<String, Object>> elchees = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> e : store.all("elchees")) {
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("ElcheeId", e.get("ElcheeId"));
            item.put("Title", text(e.get("Title")));
            item.put("LoginUrl", req.url(e.get("LoginUrl")));
            item.put("TitleIcon", req.url(e.get("TitleIcon")));
            elchees.add(item);
        }
        answer.put("ElcheeListModelList", elchees);

        List<Map<String, Object>> trials = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> t : store.all("trials")) {
            if (trials.size() == HOME_TRIALS) {
                break;
            }
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("ProductExperienceId", String.valueOf(t.get("ProductExperienceId")));
            item.put("Title", text(t.get("Title")));
            item.put("Image", req.url(t.get("Image")));
            item.put("LogoUrl", req.url(t.get("LogoUrl")));
            trials.add(item);
        }
        answer.put("ProductExperienceListModelList", trials);

        answer.put("HomePageModelList_Products", tiles(req));
        return answer;
    }

    /**
     * The fixed tiles: 7 a forum topic, 8 a school ambassador, 9 the shop, 10 and 11 goods.
     * Picture and texts come from the row Context points at; the shop tile from its own row.
     */
    private List<Map<String, Object>> tiles(Request req) {
        List<Map<String, Object>> tiles = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> t : store.all("homeTiles")) {
            int type = ((Number) t.get("ImageTypeId")).intValue();
            Object context = t.get("Context") == null ? 0 : t.get("Context");
            Object image = t.get("ImageUrl");
            String title = text(t.get("WebSite_Url"));
            String desc = text(t.get("Url_Image"));
            if (type == 7) {
                Map<String, Object> topic = store.find("topics", "ID", context);
                if (topic != null) {
                    image = topic.get("theme_Img");
                    title = text(topic.get("theme_Name"));
                    desc = text(topic.get("theme_Describe"));
                }
            } else if (type == 8) {
                Map<String, Object> elchee = store.find("elchees", "ElcheeId", context);
                if (elchee != null) {
                    image = elchee.get("LoginUrl");
                    title = text(elchee.get("Title"));
                    desc = text(elchee.get("Summary"));
                }
            } else if (type == 10 || type == 11) {
                Map<String, Object> goods = store.find("goods", "id", context);
                if (goods != null) {
                    image = goods.get("image");
                    title = text(goods.get("productName"));
                    desc = text(goods.get("productName"));
                }
            }
            Map<String, Object> item = new LinkedHashMap<String, Object>();
            item.put("ImageTypeId", type);
            item.put("Context", context);
            item.put("ImageUrl", req.url(image));
            item.put("WebSite_Url", title);
            item.put("Url_Image", desc);
            tiles.add(item);
        }
        return tiles;
    }

    private static String text(Object o) {
        return o == null ? "" : String.valueOf(o);
    }
}
