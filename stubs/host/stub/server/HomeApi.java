/*
 * Part of the stand-in backend (see StubServer): the home feed, branch search, news, the user
 * config (with the banks the user follows), the version check and the new version's package,
 * computed from the seed catalogue; news by category or by the banks they tag. Lists
 * that depend on the city (featured shops, scenes, branches, districts) are that city's; distances
 * are measured from the coordinates the app sends; pages are cut by pageIndex and pageSize.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import stub.server.StubServer.Reply;

class HomeApi implements StubServer.Api {
    private static final int DEFAULT_PAGE_SIZE = 20;

    private final Store store;

    HomeApi(Store store) {
        this.store = store;
    }

    @Override
    public Reply handle(Request request) {
        String path = request.path;
        if (!request.method.equals("GET") && !request.method.equals("POST")) {
            return null;
        }
        switch (path) {
            case "waka/data/api/home/config":
                // a test that sets "withheld" on the seed's homeConfig gets a success with no config
                return store.object("homeConfig").has("withheld") ? Reply.ok() : obj(homeConfig());
            case "waka/data/api/home/banner/list":
                return obj(field("banners", store.list("banners")));
            case "waka/data/api/bank/feature/list":
                return obj(field("featureList", store.list("banks")));
            case "waka/data/api/branch/feature/shop/list":
                return obj(field("featureShopList", featureShops(request)));
            case "waka/data/api/scene/list":
                return obj(field("sceneList", scenes(request.param("cityName"), request)));
            case "waka/data/api/home/user/guide":
                return obj(field("userGuide", store.object("userGuide")));
            case "waka/data/api/home/user/config":
                return obj(userConfig(request.param("cityName"), store.userByToken(request.token)));
            case "waka/search/api/search/shop":
                return obj(search(request));
            case "waka/data/api/search/header":
                return obj(searchHeader(request));
            case "waka/data/api/news/list":
                return obj(news(request));
            case "waka/data/api/news/category/list":
                return obj(field("newsCategoryList", store.list("newsCategories")));
            case "api/v1/versions":
                return versions(request);
            default:
                if ((path.startsWith("img/") || path.startsWith("image/")) && request.method.equals("GET")) {
                    return image(path);
                }
                JsonElement repository = store.object("version").get("repository");
                if (repository != null && ("/" + path).equals(repository.getAsString()) && request.method.equals("GET")) {
                    return installPackage();
                }
                return null;
        }
    }

    private Reply obj(JsonObject obj) {
        return Reply.obj(store.publish(obj));
    }

    private static JsonObject field(String name, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(name, value);
        return object;
    }

    private JsonObject homeConfig() {
        JsonObject config = store.object("homeConfig").deepCopy();
        config.add("defaultCities", store.list("cities"));
        JsonArray hotCities = new JsonArray();
        for (JsonElement city : store.list("cities")) {
            if (city.getAsJsonObject().has("hot") && city.getAsJsonObject().get("hot").getAsBoolean()) {
                hotCities.add(city);
            }
        }
        config.add("hotCities", hotCities);
        config.add("hotKeywords", store.list("hotKeywords"));
        config.add("functions", store.list("functions"));
        JsonArray topNews = new JsonArray();
        for (JsonElement news : store.list("news")) {
            if (news.getAsJsonObject().has("top") && news.getAsJsonObject().get("top").getAsBoolean()) {
                topNews.add(news);
            }
        }
        config.add("topNews", topNews);
        return config;
    }

    private static boolean inCity(JsonObject item, String city) {
        return city != null && item.has("cityName") && city.equals(item.get("cityName").getAsString());
    }

    /**
     * The city's branches, each with its distance from the given point when the app sent one
     */
    List<JsonObject> branchesOf(String city, Request request) {
        Double lat = request.doubleParam("latitude");
        Double lng = request.doubleParam("longitude");
        List<JsonObject> branches = new ArrayList<>();
        for (JsonElement element : store.list("branches")) {
            JsonObject branch = element.getAsJsonObject();
            if (inCity(branch, city)) {
                JsonObject copy = branch.deepCopy();
                if (lat != null && lng != null) {
                    double meters = distance(lat, lng, copy.get("latitude").getAsDouble(), copy.get("longitude").getAsDouble());
                    copy.addProperty("distance", meters);
                    copy.addProperty("distanceDisplay", meters < 1000 ? Math.round(meters) + "m"
                            : String.format(Locale.US, "%.1fkm", meters / 1000));
                }
                branches.add(copy);
            }
        }
        branches.sort(byDistance());
        return branches;
    }

    private static Comparator<JsonObject> byDistance() {
        return Comparator.comparingDouble(b -> b.has("distance") ? b.get("distance").getAsDouble() : b.get("id").getAsDouble());
    }

    private JsonArray featureShops(Request request) {
        JsonArray shops = new JsonArray();
        for (JsonObject branch : branchesOf(request.param("cityName"), request)) {
            if (branch.has("feature") && branch.get("feature").getAsBoolean()) {
                shops.add(branch);
            }
        }
        return shops;
    }

    /**
     * The city's scenes, their branches filled in from the catalogue
     */
    private JsonArray scenes(String city, Request request) {
        List<JsonObject> branches = branchesOf(city, request);
        JsonArray scenes = new JsonArray();
        for (JsonElement element : store.list("scenes")) {
            JsonObject scene = element.getAsJsonObject();
            if (!inCity(scene, city)) {
                continue;
            }
            JsonObject copy = scene.deepCopy();
            JsonArray vos = new JsonArray();
            for (JsonElement ref : scene.getAsJsonArray("branches")) {
                JsonObject vo = ref.getAsJsonObject().deepCopy();
                int branchId = vo.remove("branchId").getAsInt();
                for (JsonObject branch : branches) {
                    if (branch.get("id").getAsInt() == branchId) {
                        vo.add("branchResultVo", branch);
                    }
                }
                vos.add(vo);
            }
            copy.remove("branches");
            copy.add("sceneBranchVos", vos);
            scenes.add(copy);
        }
        return scenes;
    }

    /**
     * The branch filter of the city: its districts, and the categories, dates and banks
     */
    private JsonObject userConfig(String city, Store.User user) {
        JsonObject filter = store.object("filter").deepCopy();
        JsonObject districts = filter.has("districts") ? filter.remove("districts").getAsJsonObject() : new JsonObject();
        filter.add("districts", city != null && districts.has(city) ? districts.get(city) : new JsonArray());
        JsonObject allBanks = new JsonObject();
        allBanks.addProperty("name", "全部银行");
        allBanks.addProperty("isAll", true);
        JsonArray bankItems = new JsonArray();
        for (JsonElement element : store.list("banks")) {
            JsonObject bank = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("alias", "bankIds");
            item.addProperty("id", bank.get("bankId").getAsInt());
            item.addProperty("dataType", 2);
            item.addProperty("name", bank.get("bankName").getAsString());
            bankItems.add(item);
        }
        allBanks.add("filterModels", bankItems);
        filter.add("allBanks", allBanks);
        JsonObject userBanks = new JsonObject();
        userBanks.addProperty("name", "关注的银行");
        JsonArray userBankItems = new JsonArray();
        for (JsonElement item : bankItems) {
            if (user != null && user.banks.contains(item.getAsJsonObject().get("id").getAsInt())) {
                userBankItems.add(item);
            }
        }
        userBanks.add("filterModels", userBankItems);
        filter.add("userBanks", userBanks);
        filter.add("robotTalkVos", store.list("robotTalks"));
        filter.add("marketDistricts", MarketApi.districts(store, city));
        return filter;
    }

    /**
     * Branches of the city that match the keyword and every filter key sent, in the order asked,
     * one page of them. An empty first page brings the city's nearest branches as defaults.
     */
    private JsonObject search(Request request) {
        String keyword = request.param("keyword");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject branch : branchesOf(request.param("cityName"), request)) {
            if (matchesKeyword(branch, keyword) && matchesFilter(branch, request.body)) {
                found.add(branch);
            }
        }
        if (request.intParam("order", 1) == 2) {
            found.sort(Comparator.comparingInt((JsonObject b) -> b.get("laud").getAsInt()).reversed());
        }
        int pageIndex = Math.max(1, request.intParam("pageIndex", 1));
        int pageSize = Math.max(1, request.intParam("pageSize", DEFAULT_PAGE_SIZE));
        // The later lists send the distance their last page ended at and the shops they show: the
        // page goes on from there, and tells where it ends.
        Double startDistance = request.doubleParam("startDistance");
        boolean fromDistance = startDistance != null && request.doubleParam("latitude") != null
                && request.intParam("order", 1) != 2;
        if (fromDistance) {
            JsonElement shown = request.body.get("notIncludeShopIds");
            List<Integer> shownShops = shown == null || shown.isJsonNull() ? new ArrayList<>() : ints(shown);
            found.removeIf(b -> b.get("distance").getAsDouble() < startDistance || shownShops.contains(b.get("shopId").getAsInt()));
        }
        JsonObject obj = page(found, fromDistance ? 1 : pageIndex, pageSize, "branchs");
        if (fromDistance) {
            JsonArray list = obj.getAsJsonArray("branchs");
            obj.addProperty("startDistance", list.size() == 0 ? startDistance
                    : list.get(list.size() - 1).getAsJsonObject().get("distance").getAsDouble());
            obj.addProperty("nextPageIndex", obj.get("isLastPage").getAsBoolean() ? pageIndex : pageIndex + 1);
        }
        JsonArray defaults = new JsonArray();
        if (found.isEmpty() && pageIndex == 1) {
            List<JsonObject> nearest = branchesOf(request.param("cityName"), request);
            for (int i = 0; i < Math.min(3, nearest.size()); i++) {
                defaults.add(nearest.get(i));
            }
        }
        obj.add("defaultBranchs", defaults);
        return obj;
    }

    static JsonObject page(List<JsonObject> items, int pageIndex, int pageSize, String listName) {
        JsonArray list = new JsonArray();
        int from = (pageIndex - 1) * pageSize;
        for (int i = from; i < Math.min(items.size(), from + pageSize); i++) {
            list.add(items.get(i));
        }
        boolean last = from + pageSize >= items.size();
        JsonObject obj = new JsonObject();
        obj.add(listName, list);
        obj.addProperty("isLastPage", last);
        obj.addProperty("nextPageIndex", last ? pageIndex : pageIndex + 1);
        return obj;
    }

    private static boolean matchesKeyword(JsonObject branch, String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) {
            return true;
        }
        String text = branch.get("shopName").getAsString() + " " + branch.get("branchName").getAsString() + " "
                + branch.get("displayName").getAsString() + " " + branch.get("secondCategoryNames");
        return text.contains(keyword.trim());
    }

    /**
     * Each filter key the app sends (the aliases of the user config's items) must hold for the
     * branch: a single id equals the branch's value, an array shares a value with the branch's.
     */
    private static boolean matchesFilter(JsonObject branch, JsonObject body) {
        for (String key : new String[]{"bankIds", "weeks", "districtId", "categoryId", "firstCategoryIds", "shopType"}) {
            JsonElement wanted = body.get(key);
            if (wanted == null || wanted.isJsonNull()) {
                continue;
            }
            String field = key.equals("firstCategoryIds") ? "firstCategoryId" : key;
            JsonElement has = branch.get(field);
            if (has == null || !overlaps(wanted, has)) {
                return false;
            }
        }
        return true;
    }

    private static boolean overlaps(JsonElement wanted, JsonElement has) {
        List<Integer> a = ints(wanted);
        for (Integer value : ints(has)) {
            if (a.contains(value)) {
                return true;
            }
        }
        return false;
    }

    private static List<Integer> ints(JsonElement element) {
        List<Integer> values = new ArrayList<>();
        if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                values.add(item.getAsInt());
            }
        } else if (element.isJsonPrimitive()) {
            JsonElement parsed = element.getAsJsonPrimitive().isString()
                    ? new com.google.gson.JsonParser().parse(element.getAsString()) : element;
            if (parsed.isJsonArray()) {
                return ints(parsed);
            }
            values.add(parsed.getAsInt());
        }
        return values;
    }

    /**
     * Above the results of a search: the banners, the city's scenes and online shops that match,
     * and the banks when six or more of them are involved in the results.
     */
    private JsonObject searchHeader(Request request) {
        String city = request.param("cityName");
        String keyword = request.param("keyword");
        JsonObject header = new JsonObject();
        header.add("banners", keyword == null || keyword.isEmpty() ? store.list("banners") : new JsonArray());
        JsonArray scenes = new JsonArray();
        for (JsonElement scene : scenes(city, request)) {
            String text = scene.getAsJsonObject().get("title").getAsString() + scene.getAsJsonObject().get("subTitle").getAsString();
            if (keyword == null || keyword.isEmpty() || text.contains(keyword)) {
                scenes.add(scene);
            }
        }
        header.add("offlineScenes", scenes);
        JsonArray online = new JsonArray();
        for (JsonObject branch : branchesOf(city, request)) {
            if (branch.get("style").getAsInt() == 2 && matchesKeyword(branch, keyword)) {
                online.add(branch);
            }
        }
        header.add("onlineShops", online);
        header.add("banks", store.list("banks"));
        header.addProperty("bankPosition", 0);
        return header;
    }

    private JsonObject news(Request request) {
        String category = request.param("categoryId");
        String bankIds = request.param("bankIds");
        List<String> bankNames = new ArrayList<>();
        if (bankIds != null) {
            for (JsonElement bank : store.list("banks")) {
                if (("," + bankIds + ",").contains("," + bank.getAsJsonObject().get("bankId").getAsString() + ",")) {
                    bankNames.add(bank.getAsJsonObject().get("bankName").getAsString());
                }
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : store.list("news")) {
            JsonObject news = element.getAsJsonObject();
            if ((category == null || category.isEmpty() || category.equals(news.get("categoryId").getAsString()))
                    && (bankIds == null || bankNames.contains(news.get("bankTag").getAsString()))) {
                found.add(withBank(news));
            }
        }
        return page(found, Math.max(1, request.intParam("pageIndex", 1)),
                Math.max(1, request.intParam("pageSize", DEFAULT_PAGE_SIZE)), "newsList");
    }

    /**
     * The news with the bank its bankTag names, as newsDetailBankVo (name and code)
     */
    private JsonObject withBank(JsonObject news) {
        JsonObject copy = news.deepCopy();
        for (JsonElement element : store.list("banks")) {
            JsonObject bank = element.getAsJsonObject();
            if (bank.get("bankName").equals(news.get("bankTag"))) {
                JsonObject vo = new JsonObject();
                vo.add("bankName", bank.get("bankName"));
                vo.add("bankCode", bank.get("bankCode"));
                copy.add("newsDetailBankVo", vo);
            }
        }
        return copy;
    }

    /**
     * needUpdate when the seed's version is newer than the app's versionCode
     */
    private Reply versions(Request request) {
        JsonObject version = store.object("version");
        int latest = version.has("versionCode") ? version.get("versionCode").getAsInt() : 0;
        JsonObject payload = new JsonObject();
        payload.addProperty("needUpdate", request.intParam("versionCode", Integer.MAX_VALUE) < latest);
        JsonObject appVersion = version.deepCopy();
        appVersion.remove("versionCode");
        if (appVersion.has("repository")) {
            appVersion.add("repository", store.publish(appVersion.get("repository")));
        }
        payload.add("appVersion", appVersion);
        return Reply.ok(payload);
    }

    /**
     * The latest version's package, as the repository URL serves it: an archive that names the
     * version
     */
    private Reply installPackage() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry entry = new ZipEntry("version.txt");
            entry.setTime(315532800000L);
            zip.putNextEntry(entry);
            zip.write(store.object("version").toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(200, "application/vnd.android.package-archive", out.toByteArray());
    }

    /**
     * A placeholder picture: one colour made from the file name
     */
    private Reply image(String path) {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        int hash = path.hashCode();
        Color color = new Color(80 + (hash & 0x7f), 80 + ((hash >> 8) & 0x7f), 80 + ((hash >> 16) & 0x7f));
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(200, "image/png", out.toByteArray());
    }

    /**
     * metres between two points
     */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
