/*
 * Part of the stand-in backend (see StubServer): the later version's markets and brand days,
 * computed from the seed's "markets", "brandDays", branches and banks. A market's shops are the
 * city's offline branches within 2 km of it; its offers, best discount and banks come from them.
 * Its watchers are the seed's fans and each user who watches it (kept per user). The list is the
 * city's markets that match the keyword and district, nearest first, in pages; the detail pages
 * the market's branches, only the followed banks' ("userBank") or the given week days' when asked;
 * the rank is the city's most watched markets with three of their branches. The brand day is the
 * week's brand among those with a branch in the city, in turn by the week of the year.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import stub.server.Store.User;
import stub.server.StubServer.Reply;

class MarketApi implements StubServer.Api {
    private static final int INVALID = 2001;
    private static final double MARKET_RADIUS = 2000;

    private final Store store;
    private final HomeApi home;

    MarketApi(Store store) {
        this.store = store;
        this.home = new HomeApi(store);
    }

    @Override
    public Reply handle(Request request) {
        String key = request.method + " " + request.path;
        synchronized (store) {
            switch (key) {
                case "POST waka/data/api/market/list":
                    return obj(marketList(request));
                case "POST waka/data/api/market/detail":
                    return marketDetail(request);
                case "GET waka/data/api/market/rank":
                    return obj(rank(request));
                case "POST waka/account/api/market/watch":
                    return watch(request);
                case "GET waka/data/api/brand/day":
                    return obj(brandDay(request.param("cityName")));
                default:
                    return null;
            }
        }
    }

    private Reply obj(JsonObject obj) {
        return Reply.obj(store.publish(obj));
    }

    /**
     * The market filter's districts of the city (for the user config): all of them, then each
     * district of the branch filter that has a market
     */
    static JsonArray districts(Store store, String city) {
        JsonArray districts = new JsonArray();
        JsonObject all = new JsonObject();
        all.addProperty("name", "全部");
        JsonObject allItem = new JsonObject();
        allItem.addProperty("alias", "hide_district");
        allItem.addProperty("id", 0);
        allItem.addProperty("dataType", 1);
        allItem.addProperty("name", "全部区域");
        JsonArray allItems = new JsonArray();
        allItems.add(allItem);
        all.add("filterModels", allItems);
        districts.add(all);
        JsonElement cityDistricts = store.object("filter").getAsJsonObject("districts").get(String.valueOf(city));
        if (cityDistricts != null) {
            for (JsonElement district : cityDistricts.getAsJsonArray()) {
                for (JsonElement market : store.list("markets")) {
                    if (market.getAsJsonObject().get("districtId").equals(district.getAsJsonObject().get("id"))) {
                        districts.add(district);
                        break;
                    }
                }
            }
        }
        return districts;
    }

    private List<JsonObject> marketsOf(String city) {
        List<JsonObject> markets = new ArrayList<>();
        for (JsonElement element : store.list("markets")) {
            if (element.getAsJsonObject().get("cityName").getAsString().equals(city)) {
                markets.add(element.getAsJsonObject());
            }
        }
        return markets;
    }

    private JsonObject findMarket(long id) {
        for (JsonElement element : store.list("markets")) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The market's shops: the city's offline branches within its radius, nearest to the user
     * first (to the market when the app sent no point)
     */
    private List<JsonObject> branchesOf(JsonObject market, Request request) {
        List<JsonObject> branches = new ArrayList<>();
        double lat = market.get("latitude").getAsDouble();
        double lng = market.get("longitude").getAsDouble();
        for (JsonObject branch : home.branchesOf(market.get("cityName").getAsString(), request)) {
            double meters = HomeApi.distance(lat, lng, branch.get("latitude").getAsDouble(), branch.get("longitude").getAsDouble());
            if (branch.get("style").getAsInt() == 1 && meters <= MARKET_RADIUS) {
                branches.add(branch);
            }
        }
        return branches;
    }

    private int watchCount(JsonObject market) {
        int count = market.get("fans").getAsInt();
        for (User user : store.users()) {
            if (user.markets.contains(market.get("id").getAsLong())) {
                count++;
            }
        }
        return count;
    }

    /**
     * The app's Market: its shops, offers and best discount, watchers, and distance from the point
     * the app sent
     */
    private JsonObject market(JsonObject seed, Request request, User user) {
        JsonObject market = new JsonObject();
        long id = seed.get("id").getAsLong();
        market.addProperty("id", id);
        market.add("marketFullName", seed.get("marketFullName"));
        market.add("address", seed.get("address"));
        market.addProperty("latitude", seed.get("latitude").getAsString());
        market.addProperty("longitude", seed.get("longitude").getAsString());
        market.addProperty("marketImageUrl", "/img/market_" + id + ".png");
        Double lat = request.doubleParam("latitude");
        Double lng = request.doubleParam("longitude");
        if (lat != null && lng != null) {
            double meters = HomeApi.distance(lat, lng, seed.get("latitude").getAsDouble(), seed.get("longitude").getAsDouble());
            market.addProperty("distance", meters);
            market.addProperty("distanceDisplay", meters < 1000 ? Math.round(meters) + "m"
                    : String.format(Locale.US, "%.1fkm", meters / 1000));
        }
        List<JsonObject> branches = branchesOf(seed, request);
        int offers = 0;
        double best = 10;
        for (JsonObject branch : branches) {
            for (JsonElement offer : branch.getAsJsonArray("offers")) {
                offers++;
                best = Math.min(best, offer.getAsJsonObject().get("power").getAsDouble());
            }
        }
        market.addProperty("shopCount", String.valueOf(branches.size()));
        market.addProperty("voucherCount", String.valueOf(offers));
        if (offers > 0) {
            market.addProperty("powerDesc", best == Math.floor(best) ? String.valueOf((int) best) : String.valueOf(best));
        }
        market.addProperty("watchCount", watchCount(seed));
        market.addProperty("isWatch", user != null && user.markets.contains(id));
        return market;
    }

    private static boolean matches(JsonObject market, String keyword, Integer districtId) {
        if (districtId != null && market.get("districtId").getAsInt() != districtId) {
            return false;
        }
        return keyword == null || keyword.trim().isEmpty()
                || (market.get("marketFullName").getAsString() + market.get("address").getAsString()).contains(keyword.trim());
    }

    private JsonObject marketList(Request request) {
        User user = store.userByToken(request.token);
        String keyword = request.param("keyword");
        Integer districtId = request.param("districtId") == null ? null : request.intParam("districtId", 0);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject seed : marketsOf(request.param("cityName"))) {
            if (matches(seed, keyword, districtId)) {
                found.add(market(seed, request, user));
            }
        }
        found.sort(Comparator.comparingDouble(m -> m.has("distance") ? m.get("distance").getAsDouble() : m.get("id").getAsDouble()));
        JsonObject obj = HomeApi.page(found, Math.max(1, request.intParam("pageIndex", 1)),
                Math.max(1, request.intParam("pageSize", 20)), "markets");
        obj.addProperty("totalCount", found.size());
        return obj;
    }

    private Reply marketDetail(Request request) {
        JsonObject seed = findMarket(request.intParam("marketId", 0));
        if (seed == null) {
            return Reply.fail(INVALID, "商场不存在");
        }
        User user = store.userByToken(request.token);
        List<JsonObject> all = branchesOf(seed, request);
        List<JsonObject> found = new ArrayList<>();
        boolean userBank = "true".equals(request.param("userBank"));
        for (JsonObject branch : all) {
            boolean bankOk = !userBank || (user != null && shares(branch.getAsJsonArray("bankIds"), user.banks));
            JsonElement weeks = request.body.get("weeks");
            boolean dayOk = weeks == null || shares(branch.getAsJsonArray("weeks"), ints(weeks.getAsJsonArray()));
            if (bankOk && dayOk) {
                found.add(branch);
            }
        }
        int pageIndex = Math.max(1, request.intParam("pageIndex", 1));
        JsonObject obj = HomeApi.page(found, pageIndex, Math.max(1, request.intParam("pageSize", 20)), "branchResultVos");
        JsonArray defaults = new JsonArray();
        if (found.isEmpty() && pageIndex == 1) {
            for (int i = 0; i < Math.min(3, all.size()); i++) {
                defaults.add(all.get(i));
            }
        }
        obj.add("defaultBranchVos", defaults);
        obj.add("marketVo", market(seed, request, user));
        obj.add("marketBankVos", banks(all));
        return obj(obj);
    }

    /**
     * The banks with offers in the market, those with the most shops first: their tag and how many
     * shops
     */
    private JsonArray banks(List<JsonObject> branches) {
        List<JsonObject> banks = new ArrayList<>();
        for (JsonElement element : store.list("banks")) {
            JsonObject bank = element.getAsJsonObject();
            int shops = 0;
            for (JsonObject branch : branches) {
                if (ints(branch.getAsJsonArray("bankIds")).contains(bank.get("bankId").getAsInt())) {
                    shops++;
                }
            }
            if (shops > 0) {
                JsonObject vo = new JsonObject();
                vo.add("bankId", bank.get("bankId"));
                vo.add("bankName", bank.get("bankName"));
                vo.add("bankCode", bank.get("bankCode"));
                JsonArray tags = bank.getAsJsonArray("tags");
                vo.addProperty("bankFeature", tags != null && tags.size() > 0 ? tags.get(0).getAsString() : bank.get("description").getAsString());
                vo.addProperty("bankDesc", shops + "家商户有优惠");
                vo.addProperty("shops", shops);
                banks.add(vo);
            }
        }
        banks.sort(Comparator.comparingInt((JsonObject b) -> b.get("shops").getAsInt()).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject bank : banks) {
            bank.remove("shops");
            list.add(bank);
        }
        return list;
    }

    private JsonObject rank(Request request) {
        User user = store.userByToken(request.token);
        List<JsonObject> markets = new ArrayList<>();
        for (JsonObject seed : marketsOf(request.param("cityName"))) {
            JsonObject market = market(seed, request, user);
            JsonArray vos = new JsonArray();
            List<JsonObject> branches = branchesOf(seed, request);
            for (int i = 0; i < Math.min(3, branches.size()); i++) {
                JsonObject branch = branches.get(i);
                JsonObject offer = branch.getAsJsonArray("offers").get(0).getAsJsonObject();
                branch.addProperty("categoryName", branch.getAsJsonArray("secondCategoryNames").get(0).getAsString());
                branch.add("offerDesc", offer.get("content"));
                branch.add("offerSubType", offer.get("offerSubType"));
                vos.add(branch);
            }
            market.add("marketRankBranchVos", vos);
            markets.add(market);
        }
        markets.sort(Comparator.comparingInt((JsonObject m) -> m.get("watchCount").getAsInt()).reversed());
        JsonArray list = new JsonArray();
        for (int i = 0; i < Math.min(10, markets.size()); i++) {
            list.add(markets.get(i));
        }
        JsonObject obj = new JsonObject();
        obj.addProperty("headUrl", "/img/market_rank_header.png");
        obj.add("marketRankList", list);
        obj.addProperty("nextPageIndex", 1);
        obj.addProperty("isLastPage", true);
        return obj;
    }

    private Reply watch(Request request) {
        User user = store.userByToken(request.token);
        if (user == null) {
            return Reply.fail(1003, "登录已失效");
        }
        JsonObject seed = findMarket(request.intParam("marketId", 0));
        if (seed == null) {
            return Reply.fail(INVALID, "商场不存在");
        }
        long id = seed.get("id").getAsLong();
        if ("true".equals(request.param("watch"))) {
            user.markets.add(id);
        } else {
            user.markets.remove(id);
        }
        JsonObject obj = new JsonObject();
        obj.addProperty("watchCount", watchCount(seed));
        return Reply.obj(obj);
    }

    /**
     * This week's brand of the city, with its shop's name and pictures; none when no brand has a
     * branch in the city
     */
    private JsonObject brandDay(String city) {
        List<JsonObject> brands = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (JsonElement element : store.list("brandDays")) {
            for (JsonElement branch : store.list("branches")) {
                JsonObject b = branch.getAsJsonObject();
                if (b.get("shopId").equals(element.getAsJsonObject().get("shopId")) && b.get("cityName").getAsString().equals(city)) {
                    brands.add(element.getAsJsonObject());
                    names.add(b.get("shopName").getAsString());
                    break;
                }
            }
        }
        JsonObject obj = new JsonObject();
        if (!brands.isEmpty()) {
            int index = LocalDate.now().get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) % brands.size();
            JsonObject shop = brands.get(index).deepCopy();
            String img = "/img/brand_" + shop.get("shopId").getAsInt();
            shop.addProperty("shopName", names.get(index));
            shop.addProperty("img1Url", img + "_1.png");
            shop.addProperty("img2Url", img + "_2.png");
            shop.addProperty("img3Url", img + "_3.png");
            shop.addProperty("voucherImg", img + "_voucher.png");
            shop.addProperty("coinBanner", "/img/brand_coin_banner.png");
            obj.add("brandWeekShop", shop);
        }
        return obj;
    }

    private static boolean shares(JsonArray values, List<Integer> wanted) {
        for (Integer value : ints(values)) {
            if (wanted.contains(value)) {
                return true;
            }
        }
        return false;
    }

    private static List<Integer> ints(JsonArray array) {
        List<Integer> values = new ArrayList<>();
        for (JsonElement element : array) {
            values.add(element.getAsInt());
        }
        return values;
    }
}
