/*
 * Part of the stand-in backend (see StubServer): the later version's bank pages, cards and bank
 * points, computed from the seed's banks, branches, "cards" and "points". A bank's details count
 * its followers (the seed's fans and each user following it), its share of the city's branches
 * and their best offer; cards are filtered by bank, type and level and paged; the card page's
 * banks tell whether the user follows them. Bank points: the home's bank tabs are the banks the
 * user follows; products are searched by bank, category, points, type and keyword and paged; a
 * race's sale opens the seed's minutes after the state was reset, so the remaining time is the
 * real one. An unknown or withdrawn item is refused with RESP_INVALID (2001) and a message.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import stub.server.Store.User;
import stub.server.StubServer.Reply;

class BankApi implements StubServer.Api {
    private static final int INVALID = 2001;
    private static final int DEFAULT_PAGE_SIZE = 20;

    private final Store store;

    BankApi(Store store) {
        this.store = store;
    }

    @Override
    public Reply handle(Request request) {
        if (!request.method.equals("GET")) {
            return null;
        }
        synchronized (store) {
            switch (request.path) {
                case "waka/data/api/bank/detail":
                    return bankDetail(request);
                case "waka/data/api/creditCard/home":
                    return obj(cardHome(store.userByToken(request.token)));
                case "waka/data/api/creditCard/condition":
                    return obj(field("condition", conditions()));
                case "waka/data/api/creditCard/list":
                    return obj(cardList(request));
                case "waka/data/api/point/home":
                    return obj(field("pointHome", pointHome(store.userByToken(request.token))));
                case "waka/data/api/point/filter":
                    return obj(field("pointHomeFilter", pointFilter()));
                case "waka/data/api/point/mall/search":
                    return obj(mallSearch(request));
                case "waka/data/api/point/mall/detail":
                    return mallDetail(request.intParam("id", 0));
                case "waka/data/api/point/small/list":
                    return smallList();
                case "waka/data/api/point/product/detail":
                    return productDetail(request.intParam("id", 0));
                default:
                    return null;
            }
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

    private static int pageIndex(Request request) {
        return Math.max(1, request.intParam("pageIndex", 1));
    }

    private static int pageSize(Request request) {
        return Math.max(1, request.intParam("pageSize", DEFAULT_PAGE_SIZE));
    }

    /**
     * The ids of a comma-separated parameter, or null when it is not given
     */
    private static List<String> ids(Request request, String name) {
        String value = request.param(name);
        return value == null || value.isEmpty() ? null : Arrays.asList(value.split(","));
    }

    private JsonObject bank(int bankId) {
        for (JsonElement bank : store.list("banks")) {
            if (bank.getAsJsonObject().get("bankId").getAsInt() == bankId) {
                return bank.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean hasBank(JsonObject branch, int bankId) {
        for (JsonElement id : branch.getAsJsonArray("bankIds")) {
            if (id.getAsInt() == bankId) {
                return true;
            }
        }
        return false;
    }

    private int followers(JsonObject bank) {
        int bankId = bank.get("bankId").getAsInt();
        int count = bank.get("fans").getAsInt();
        for (User user : store.users()) {
            if (user.banks.contains(bankId)) {
                count++;
            }
        }
        return count;
    }

    // ---- banks and cards

    private Reply bankDetail(Request request) {
        JsonObject bank = bank(request.intParam("bankId", -1));
        if (bank == null) {
            return Reply.fail(INVALID, "没有找到这家银行");
        }
        int bankId = bank.get("bankId").getAsInt();
        String city = request.param("cityName") != null ? request.param("cityName") : request.cityHeader;
        String code = bank.get("bankCode").getAsString();
        int cityBranches = 0;
        int matched = 0;
        double discount = -1;
        JsonArray offers = new JsonArray();
        for (JsonElement element : store.list("branches")) {
            JsonObject branch = element.getAsJsonObject();
            if (city != null && !city.equals(branch.get("cityName").getAsString())) {
                continue;
            }
            cityBranches++;
            if (!hasBank(branch, bankId)) {
                continue;
            }
            if (offers.size() < 9) {
                offers.add(branch);
            }
            matched++;
            for (JsonElement offer : branch.getAsJsonArray("offers")) {
                JsonObject o = offer.getAsJsonObject();
                if (code.equals(o.get("orgCode").getAsString()) && o.has("power")
                        && (discount < 0 || o.get("power").getAsDouble() < discount)) {
                    discount = o.get("power").getAsDouble();
                }
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("bid", bankId);
        info.addProperty("bname", bank.get("bankName").getAsString());
        info.addProperty("blogo", code);
        info.addProperty("discount", discount);
        info.addProperty("followCount", followers(bank));
        info.addProperty("shopRatio", cityBranches == 0 ? "" : matched * 100 / cityBranches + "%");
        info.add("description", bank.get("description"));
        info.add("tags", bank.get("tags"));
        info.add("phone", bank.get("phone"));
        JsonArray cards = new JsonArray();
        for (JsonObject card : cards()) {
            if (card.get("bankId").getAsInt() == bankId) {
                cards.add(card);
            }
        }
        JsonObject detail = new JsonObject();
        detail.add("bcInfo", info);
        detail.add("cards", cards);
        detail.add("offers", offers);
        return obj(field("bankDetail", detail));
    }

    /**
     * The seed's cards, each with the number of branches that take its bank's offers
     */
    private List<JsonObject> cards() {
        List<JsonObject> cards = new ArrayList<>();
        for (JsonElement element : store.list("cards")) {
            JsonObject card = element.getAsJsonObject().deepCopy();
            int shops = 0;
            for (JsonElement branch : store.list("branches")) {
                if (hasBank(branch.getAsJsonObject(), card.get("bankId").getAsInt())) {
                    shops++;
                }
            }
            card.addProperty("shopCount", shops);
            cards.add(card);
        }
        return cards;
    }

    private JsonObject cardHome(User user) {
        List<JsonObject> banks = new ArrayList<>();
        for (JsonElement element : store.list("banks")) {
            JsonObject bank = element.getAsJsonObject();
            JsonObject hot = new JsonObject();
            hot.add("bankId", bank.get("bankId"));
            hot.add("bankCode", bank.get("bankCode"));
            hot.add("bankName", bank.get("bankName"));
            hot.add("description", bank.get("description"));
            hot.add("tag", bank.get("tag"));
            hot.addProperty("followCount", followers(bank));
            hot.addProperty("isWatched", user != null && user.banks.contains(bank.get("bankId").getAsInt()));
            banks.add(hot);
        }
        banks.sort(Comparator.comparingInt((JsonObject b) -> -b.get("followCount").getAsInt()));
        List<JsonObject> cards = cards();
        cards.sort(Comparator.comparingInt((JsonObject c) -> -c.get("followCount").getAsInt()));
        JsonObject home = new JsonObject();
        home.add("categories", store.list("cardCategories"));
        home.add("banks", toArray(banks.subList(0, Math.min(4, banks.size()))));
        home.add("activities", new JsonArray());
        home.add("cards", toArray(cards.subList(0, Math.min(10, cards.size()))));
        return home;
    }

    private JsonObject conditions() {
        JsonObject condition = store.object("cardConditions").deepCopy();
        JsonArray banks = new JsonArray();
        for (JsonElement element : store.list("banks")) {
            JsonObject item = new JsonObject();
            item.addProperty("id", element.getAsJsonObject().get("bankId").getAsString());
            item.add("name", element.getAsJsonObject().get("bankName"));
            banks.add(item);
        }
        condition.add("bank", banks);
        return condition;
    }

    private JsonObject cardList(Request request) {
        String bankId = request.param("bankId");
        List<String> types = ids(request, "cardTypes");
        String level = request.param("cardLevel");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject card : cards()) {
            if ((bankId == null || bankId.equals(card.get("bankId").getAsString()))
                    && (types == null || types.contains(card.get("cardType").getAsString()))
                    && (level == null || level.equals(card.get("cardLevel").getAsString()))) {
                found.add(card);
            }
        }
        found.sort(Comparator.comparingInt((JsonObject c) -> -c.get("followCount").getAsInt()));
        return HomeApi.page(found, pageIndex(request), pageSize(request), "card");
    }

    private static JsonArray toArray(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item);
        }
        return array;
    }

    // ---- bank points

    private JsonObject points() {
        return store.object("points");
    }

    private JsonObject navBank(JsonObject bank) {
        JsonObject nav = new JsonObject();
        nav.add("bankId", bank.get("bankId"));
        nav.add("bankCode", bank.get("bankCode"));
        nav.add("bankName", bank.get("bankName"));
        nav.add("bankShortName", bank.get("bankShortName"));
        return nav;
    }

    /**
     * An item of the seed with its bank's code and names
     */
    private JsonObject withBank(JsonObject item) {
        JsonObject copy = item.deepCopy();
        JsonObject bank = bank(item.get("bankId").getAsInt());
        if (bank != null) {
            copy.add("bankCode", bank.get("bankCode"));
            copy.add("bankName", bank.get("bankName"));
            copy.add("bankShortName", bank.get("bankShortName"));
        }
        return copy;
    }

    private List<JsonObject> products(String kind) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : points().getAsJsonArray("products")) {
            JsonObject product = element.getAsJsonObject();
            if (kind.equals(product.get("kind").getAsString())) {
                found.add(product(product));
            }
        }
        return found;
    }

    /**
     * A race's product carries the time left until its sale opens, 0 once it is open
     */
    private JsonObject product(JsonObject product) {
        JsonObject copy = withBank(product);
        copy.addProperty("productType", "race".equals(product.get("kind").getAsString()) ? 2 : 1);
        long remain = 0;
        if (product.has("opensInMinutes")) {
            remain = Math.max(0, store.resetMillis + product.get("opensInMinutes").getAsLong() * 60000 - System.currentTimeMillis());
        }
        copy.addProperty("remainTime", remain);
        return copy;
    }

    private JsonObject pointHome(User user) {
        JsonObject points = points();
        JsonArray banks = new JsonArray();
        if (user != null) {
            for (Integer bankId : user.banks) {
                JsonObject bank = bank(bankId);
                if (bank != null) {
                    banks.add(navBank(bank));
                }
            }
        }
        JsonArray malls = new JsonArray();
        for (JsonElement element : points.getAsJsonArray("malls")) {
            JsonObject mall = element.getAsJsonObject();
            if (mall.get("recommend").getAsBoolean() && !mall.get("invalid").getAsBoolean()) {
                malls.add(withBank(mall));
            }
        }
        JsonObject home = new JsonObject();
        home.add("banners", points.get("banners"));
        home.add("pointCategories", points.get("categories"));
        home.add("recommendPointProductList", toArray(products("race")));
        home.add("recommendPointMallList", malls);
        home.add("bankVos", banks);
        home.add("pointShopRecommendVos", points.get("shops"));
        return home;
    }

    private JsonObject pointFilter() {
        JsonObject points = points();
        JsonArray banks = new JsonArray();
        for (JsonElement bank : store.list("banks")) {
            banks.add(navBank(bank.getAsJsonObject()));
        }
        JsonObject filter = new JsonObject();
        filter.add("pointCategories", points.get("categories"));
        filter.add("bankVos", banks);
        filter.add("pointFilterVos", points.get("pointFilters"));
        filter.add("productTypeFilters", points.get("productTypes"));
        return filter;
    }

    private JsonObject mallSearch(Request request) {
        List<String> banks = ids(request, "bankIds");
        List<String> categories = ids(request, "categoryIds");
        String type = request.param("productType");
        int begin = request.intParam("beginPoint", 0);
        int end = request.intParam("endPoint", Integer.MAX_VALUE);
        String keyword = request.param("keyword");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : points().getAsJsonArray("malls")) {
            JsonObject mall = element.getAsJsonObject();
            int point = mall.get("productPoint").getAsInt();
            if (!mall.get("invalid").getAsBoolean()
                    && (banks == null || banks.contains(mall.get("bankId").getAsString()))
                    && (categories == null || categories.contains(mall.get("categoryId").getAsString()))
                    && (type == null || type.equals(mall.get("productType").getAsString()))
                    && point >= begin && point <= end
                    && (keyword == null || mall.get("productName").getAsString().toLowerCase(Locale.ROOT)
                    .contains(keyword.trim().toLowerCase(Locale.ROOT)))) {
                found.add(withBank(mall));
            }
        }
        return HomeApi.page(found, pageIndex(request), pageSize(request), "pointMalls");
    }

    private Reply mallDetail(int id) {
        for (JsonElement element : points().getAsJsonArray("malls")) {
            JsonObject mall = element.getAsJsonObject();
            if (mall.get("id").getAsInt() == id && !mall.get("invalid").getAsBoolean()) {
                return obj(field("pointMallDetail", withBank(mall)));
            }
        }
        return Reply.fail(INVALID, "该商品已下架");
    }

    /**
     * The races with the time left until the next one opens (0 while one is open), and the
     * exchanges; at the reply's top level, where the app reads them
     */
    private Reply smallList() {
        List<JsonObject> races = products("race");
        long next = 0;
        for (JsonObject race : races) {
            long remain = race.get("remainTime").getAsLong();
            if (remain > 0 && (next == 0 || remain < next)) {
                next = remain;
            }
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("remainTime", next);
        payload.add("smallPointProductList", toArray(races));
        payload.add("brandPointProductList", toArray(products("exchange")));
        return Reply.ok(store.publish(payload).getAsJsonObject());
    }

    private Reply productDetail(int id) {
        for (JsonElement element : points().getAsJsonArray("products")) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return obj(field("pointProductDetail", product(element.getAsJsonObject())));
            }
        }
        return Reply.fail(INVALID, "该商品已下架");
    }
}
