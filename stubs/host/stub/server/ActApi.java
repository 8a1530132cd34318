/*
 * Part of the stand-in backend (see StubServer): the later version's activities, per user. Daily
 * sign-in (one a day, the streak and total counted from the days signed, the 3/7-day streak and
 * 30-day awards drawn once each), coins (the coin planet's slots picked into the total, the coin
 * tasks and their state, the rewards for watched videos, limited per day), the daily envelope
 * (its stock per day, bought with coins, paying into the wallet), prizes (the newcomer's prize
 * drawn once, each prize's exchange for coins), the wallet (balance, withdrawals, records by
 * page), the banks a user follows and the lottery day (one code a day, more by video, the codes
 * of each day and the past winners). What a user cannot do is refused with a message the app
 * shows (displayType 1). The seed's "act" object holds the catalogue: amounts, tasks, prizes.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import stub.server.Store.User;
import stub.server.StubServer.Reply;

/**
 * Serves the activity routes on the shared Store: each handler reads the seed's "act" catalogue
 * and changes the caller's User or the store's per-day maps (envelope stock, lottery draws, PK
 * votes). handle returns null for any method and path it does not list, and otherwise needs a
 * valid token before anything runs.
 */
class ActApi implements StubServer.Api {
    /**
     * Stamps wallet records to the minute, with no seconds.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private final Store store;
    /**
     * Unseeded, so lottery codes differ from run to run.
     */
    private final Random random = new Random();

    ActApi(Store store) {
        this.store = store;
    }

    @Override
    public Reply handle(Request request) {
        // The routing key joins method and path with one space, e.g. "POST api/act/sign", so a GET
        // and a POST on the same path are told apart.
        String key = request.method + " " + request.path;
        // This first switch only filters: an unlisted route returns null before the token check,
        // so it never gets a 1003 from here.
        switch (key) {
            case "GET api/act/sign/info":
            case "POST api/act/sign":
            case "POST api/act/sign/award":
            case "GET api/act/coin/tasks":
            case "GET api/act/coin/planet":
            case "POST api/act/coin/pick":
            case "POST api/act/coin/surprise":
            case "POST api/act/coin/envelope/draw":
            case "GET api/act/prize/records":
            case "POST api/act/new/envelope/draw":
            case "GET api/act/new/envelope/info":
            case "POST api/act/new/envelope/exchange":
            case "GET api/act/wakaday/home":
            case "POST api/act/wakaday/draw":
            case "POST api/act/wakaday/draw/ad":
            case "GET api/act/wakaday/past":
            case "GET waka/account/api/wallet/records":
            case "POST waka/account/api/wallet/withdraw":
            case "GET waka/account/api/bank/bind":
            case "POST waka/account/api/bank/bind":
            case "POST waka/account/api/bank/watch":
            case "POST api/act/pk/operator":
                break;
            default:
                return null;
        }
        // The token is checked once for every listed route, so no handler below sees a null user.
        User user = store.userByToken(request.token);
        if (user == null) {
            return Reply.fail(1003, "登录已失效");
        }
        // Holding the store's lock makes each read-then-write step finish before another request
        // that locks the same store can start it, such as taking one from today's envelope stock
        // or counting today's lottery draws before adding one.
        synchronized (store) {
            switch (key) {
                case "GET api/act/sign/info":
                    return Reply.obj(signInfoJson(user));
                case "POST api/act/sign":
                    return sign(user);
                case "POST api/act/sign/award":
                    return drawAward(user, request.intParam("awardId", -1));
                case "GET api/act/coin/tasks":
                    return Reply.obj(field("tasks", tasks(user)));
                case "GET api/act/coin/planet":
                    return Reply.obj(planet(user));
                case "POST api/act/coin/pick":
                    return pick(user, request.param("coinId"));
                case "POST api/act/coin/surprise":
                    return surprise(user, request.param("idtifi"));
                case "POST api/act/coin/envelope/draw":
                    return drawEnvelope(user);
                case "GET api/act/prize/records":
                    return Reply.obj(field("records", prizeRecords(user)));
                case "POST api/act/new/envelope/draw":
                    return drawNewerPrize(user, request.param("prizeId"));
                case "GET api/act/new/envelope/info":
                    return exchangeInfo(user, request.intParam("prizeId", 0), request.intParam("drawId", 0));
                case "POST api/act/new/envelope/exchange":
                    return exchange(user, request.intParam("prizeId", 0), request.intParam("drawId", 0));
                case "GET api/act/wakaday/home":
                    return Reply.obj(field("wakadayHomeVo", wakaDayHome(user)));
                case "POST api/act/wakaday/draw":
                    return drawLotteryCode(user, false);
                case "POST api/act/wakaday/draw/ad":
                    return drawLotteryCode(user, true);
                case "GET api/act/wakaday/past":
                    return pastCodes(user);
                case "GET waka/account/api/wallet/records":
                    return walletRecords(user, request.intParam("pageIndex", 0), request.intParam("pageSize", 10));
                case "POST waka/account/api/wallet/withdraw":
                    return withdraw(user, request);
                case "GET waka/account/api/bank/bind":
                    return bindBanks(user);
                case "POST waka/account/api/bank/watch":
                    return watchBank(user, request.intParam("bankId", 0), "true".equals(request.param("watch")));
                case "POST api/act/pk/operator":
                    return pkVote(user, request.intParam("pkId", 0), request.intParam("operatorPart", 0));
                default:
                    // Only "POST waka/account/api/bank/bind" reaches this default, since every
                    // other key let through by the first switch has its own case here.
                    return saveBanks(user, request.param("bankIds"));
            }
        }
    }

    /**
     * Read from the store on every call, not kept in a field.
     */
    private JsonObject act() {
        return store.object("act");
    }

    private static JsonObject field(String name, JsonElement value) {
        JsonObject object = new JsonObject();
        object.add(name, value);
        return object;
    }

    /**
     * Locale.US keeps the decimal point a dot: 10 gives "10.00" and 12.345 gives "12.35"
     * (half-up).
     */
    private static String money(double yuan) {
        return String.format(Locale.US, "%.2f", yuan);
    }

    /**
     * A reply whose point field tells the app how many coins the user got
     */
    private static Reply withPoint(JsonObject obj, int coins, String type) {
        // Builds {"obj": obj, "point": {"updatePoint": "<coins>", "updateType": type}}, with the
        // coin count sent as a string.
        JsonObject payload = field("obj", obj);
        JsonObject point = new JsonObject();
        point.addProperty("updatePoint", String.valueOf(coins));
        point.addProperty("updateType", type);
        payload.add("point", point);
        return Reply.ok(payload);
    }

    // ---- sign-in

    /**
     * The days signed in a row up to today, or up to yesterday while today is not signed yet
     */
    private static int streak(User user) {
        // Starting from yesterday while today is unsigned keeps a live streak from showing 0
        // before the user signs. Example: signed today and yesterday but not the day before gives
        // 2.
        LocalDate day = user.signDays.contains(LocalDate.now()) ? LocalDate.now() : LocalDate.now().minusDays(1);
        int days = 0;
        while (user.signDays.contains(day)) {
            days++;
            day = day.minusDays(1);
        }
        return days;
    }

    /**
     * The first day of the current run. With a streak of 0 the subtraction is 0, so the run key is
     * then yesterday's date.
     */
    private static LocalDate runStart(User user) {
        int days = streak(user);
        LocalDate end = user.signDays.contains(LocalDate.now()) ? LocalDate.now() : LocalDate.now().minusDays(1);
        return end.minusDays(Math.max(days - 1, 0));
    }

    /**
     * Awards earned and not yet known are added: a streak tier once per run of days, the total
     * tier once.
     */
    private void earnAwards(User user) {
        // Tiers of kind "total" compare the total days signed; every other tier compares the
        // streak. A streak award is keyed by its run's start date, so a new run can earn the same
        // tier again. A total award is keyed by "", so it is earned once.
        int streak = streak(user);
        String run = runStart(user).toString();
        for (JsonElement element : act().getAsJsonArray("signAwards")) {
            JsonObject tier = element.getAsJsonObject();
            int days = tier.get("days").getAsInt();
            boolean total = "total".equals(tier.get("kind").getAsString());
            if (total ? user.signDays.size() < days : streak < days) {
                continue;
            }
            if (currentAward(user, days, total ? "" : run) == null) {
                JsonObject award = new JsonObject();
                // Ids come from store.nextActId, the same counter that numbers prize draws.
                award.addProperty("awardId", store.nextActId());
                // Type 2 marks a total award and type 1 a streak award.
                award.addProperty("type", total ? 2 : 1);
                award.addProperty("seq", 1);
                award.addProperty("days", days);
                award.addProperty("draw", false);
                award.addProperty("valid", true);
                award.addProperty("runStart", total ? "" : run);
                user.signAwards.add(award);
            }
        }
    }

    /**
     * Matches on both the day count and the run key, so a streak award of an earlier run does not
     * count for the current one.
     */
    private static JsonObject currentAward(User user, int days, String run) {
        for (JsonObject award : user.signAwards) {
            if (award.get("days").getAsInt() == days && award.get("runStart").getAsString().equals(run)) {
                return award;
            }
        }
        return null;
    }

    private JsonObject signInfoJson(User user) {
        // Awards are added on every read, so the list is up to date with the streak without a
        // separate step.
        earnAwards(user);
        String run = runStart(user).toString();
        JsonArray awards = new JsonArray();
        for (JsonObject award : user.signAwards) {
            String awardRun = award.get("runStart").getAsString();
            // Total awards are always listed. Streak awards are listed only while the streak is
            // live and only for the current run, so awards of broken runs drop out of the reply
            // but stay stored.
            if (awardRun.isEmpty() || (streak(user) > 0 && awardRun.equals(run))) {
                // The copy lets runStart stay on the stored award while it is left out of what the
                // app sees.
                JsonObject copy = award.deepCopy();
                copy.remove("runStart");
                awards.add(copy);
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("totalCoin", String.valueOf(user.coins));
        info.addProperty("stretchSignDays", streak(user));
        info.addProperty("totalSignDays", user.signDays.size());
        info.addProperty("sign", user.signDays.contains(LocalDate.now()));
        // Always false.
        info.addProperty("call", false);
        info.add("userSignAwardVoList", awards);
        return field("signInfo", info);
    }

    private Reply sign(User user) {
        // Guests cannot sign: code 3000.
        if (!user.registered) {
            return Reply.fail(3000, "请先登录");
        }
        if (user.signDays.contains(LocalDate.now())) {
            return Reply.fail(3001, "今天已经签到过了，明天再来吧");
        }
        // The day is added before signInfoJson runs, so a streak tier reached by today's sign-in
        // is earned in this same reply.
        int coins = act().get("signCoin").getAsInt();
        user.signDays.add(LocalDate.now());
        user.coins += coins;
        return withPoint(signInfoJson(user), coins, "USER_SIGN");
    }

    private Reply drawAward(User user, int awardId) {
        // Called for its side effect: awards earned since the last read exist before the id is
        // looked up.
        signInfoJson(user);
        for (JsonObject award : user.signAwards) {
            if (award.get("awardId").getAsInt() != awardId) {
                continue;
            }
            // A drawn or invalid award gives 3002, so each award pays once.
            if (award.get("draw").getAsBoolean() || !award.get("valid").getAsBoolean()) {
                return Reply.fail(3002, "奖励已经领过了");
            }
            int coins = 0;
            // The coins come from the seed tier with the same day count, the last such tier if
            // several match. With no match the draw pays 0 coins.
            for (JsonElement tier : act().getAsJsonArray("signAwards")) {
                if (tier.getAsJsonObject().get("days").getAsInt() == award.get("days").getAsInt()) {
                    coins = tier.getAsJsonObject().get("coin").getAsInt();
                }
            }
            award.addProperty("draw", true);
            award.addProperty("valid", false);
            user.coins += coins;
            return withPoint(signInfoJson(user), coins, "SIGN_DRAW");
        }
        // An id the user does not hold gives 3003.
        return Reply.fail(3003, "没有这个奖励");
    }

    // ---- coins

    private int rewardsToday(User user, String idtifi) {
        // Counts belong to lastRewardDay only, so on a new day this gives 0 even before surprise
        // clears the map.
        if (!LocalDate.now().equals(user.lastRewardDay)) {
            return 0;
        }
        Integer times = user.rewardsToday.get(idtifi);
        return times == null ? 0 : times;
    }

    private JsonArray tasks(User user) {
        JsonArray tasks = new JsonArray();
        for (JsonElement element : act().getAsJsonArray("coinTasks")) {
            JsonObject task = store.publish(element).getAsJsonObject();
            String idtifi = task.get("idtifi").getAsString();
            boolean complete = false;
            // NEWER is complete once the newcomer prize is drawn and BIND_BANK once any bank is
            // followed. A task with "times" is complete when today's rewards reach that limit.
            if ("NEWER".equals(idtifi)) {
                complete = newerRecord(user) != null;
            } else if ("BIND_BANK".equals(idtifi)) {
                complete = !user.banks.isEmpty();
            } else if (task.has("times")) {
                complete = rewardsToday(user, idtifi) >= task.get("times").getAsInt();
                // The wait is measured from the user's last reward of any task, since
                // lastRewardMillis is one value per user. Example: interval 300, last reward 120 s
                // ago gives 180. timeLimit is 0 when the task is done or unused today, and never
                // negative.
                long wait = task.get("interval").getAsLong() - (System.currentTimeMillis() - user.lastRewardMillis) / 1000;
                task.addProperty("timeLimit", complete || rewardsToday(user, idtifi) == 0 ? 0 : Math.max(0, wait));
            }
            task.addProperty("state", complete ? 1 : 0);
            // These catalogue fields are kept off the reply.
            task.remove("times");
            task.remove("interval");
            task.remove("coin");
            tasks.add(task);
        }
        return tasks;
    }

    private JsonObject planet(User user) {
        JsonObject planet = new JsonObject();
        planet.addProperty("myCoin", String.valueOf(user.coins));
        planet.add("msgLoop", act().getAsJsonArray("msgLoop"));
        planet.add("envelope", envelope(user));
        JsonArray slots = new JsonArray();
        // The slots go out as stored, in the user's order.
        for (JsonObject slot : user.coinSlots) {
            slots.add(slot);
        }
        planet.add("coins", slots);
        JsonArray exchanges = new JsonArray();
        for (JsonElement element : act().getAsJsonArray("prizes")) {
            JsonObject prize = store.publish(element).getAsJsonObject();
            // Only prizes flagged "exchange" appear in the planet's exchange list.
            if (!prize.has("exchange") || !prize.get("exchange").getAsBoolean()) {
                continue;
            }
            JsonObject exchange = new JsonObject();
            exchange.addProperty("id", prize.get("prizeId").getAsString());
            exchange.addProperty("amount", prize.get("originAmount").getAsString());
            exchange.addProperty("prizeName", prize.get("prizeName").getAsString());
            exchange.add("prizeImage", prize.get("prizeImage"));
            // "draw" tells whether this user has already exchanged that prize at full price.
            exchange.addProperty("draw", user.exchangedPrizes.contains(prize.get("prizeId").getAsInt()));
            exchanges.add(exchange);
        }
        planet.add("exchangeList", exchanges);
        planet.add("taskList", tasks(user));
        return planet;
    }

    private Reply pick(User user, String coinId) {
        for (JsonObject slot : user.coinSlots) {
            if (slot.get("coinId").getAsString().equals(coinId)) {
                // Removing inside the loop is followed at once by a return, so iteration never
                // resumes over the changed list.
                user.coinSlots.remove(slot);
                // The slot's coin value is read as a double and cut down, so 2.7 pays 2.
                int coins = (int) slot.get("coin").getAsDouble();
                user.coins += coins;
                JsonObject obj = new JsonObject();
                obj.addProperty("coin", String.valueOf(user.coins));
                return withPoint(obj, coins, "COIN_PICK");
            }
        }
        // An unknown or already picked coinId gives 3010.
        return Reply.fail(3010, "这个咖豆已经收过了");
    }

    /**
     * A watched video's reward: the task's coins, as many times a day as the task allows
     */
    private Reply surprise(User user, String idtifi) {
        JsonObject task = null;
        for (JsonElement element : act().getAsJsonArray("coinTasks")) {
            // Only tasks with a daily "times" limit pay video rewards; if several share the
            // idtifi, the last one wins.
            if (element.getAsJsonObject().get("idtifi").getAsString().equals(idtifi) && element.getAsJsonObject().has("times")) {
                task = element.getAsJsonObject();
            }
        }
        if (task == null) {
            return Reply.fail(3011, "没有这个奖励");
        }
        // The limit check can come before the day reset because rewardsToday already reads 0 on a
        // new day.
        if (rewardsToday(user, idtifi) >= task.get("times").getAsInt()) {
            return Reply.fail(3012, "今天的视频奖励已经领完了，明天再来吧");
        }
        // Without this reset the new count would be stored under a stale day and read back as 0
        // next time, so the limit would never be reached.
        if (!LocalDate.now().equals(user.lastRewardDay)) {
            user.rewardsToday.clear();
            user.lastRewardDay = LocalDate.now();
        }
        user.rewardsToday.put(idtifi, rewardsToday(user, idtifi) + 1);
        // Drives the timeLimit that tasks() reports.
        user.lastRewardMillis = System.currentTimeMillis();
        int coins = task.get("coin").getAsInt();
        user.coins += coins;
        return withPoint(field("toast", new JsonPrimitive("+" + coins + "咖豆奖励你\n前往“咖豆星球”查看吧")), coins, "AD_REWARD");
    }

    private int envelopeStock() {
        Integer stock = store.envelopeStock.get(LocalDate.now());
        // A day with no entry starts from the seed's "store" value, e.g. a seed of 100 and one
        // draw leaves 99 under today's date.
        return stock == null ? act().getAsJsonObject("envelope").get("store").getAsInt() : stock;
    }

    private JsonObject envelope(User user) {
        JsonObject seeded = act().getAsJsonObject("envelope");
        JsonObject envelope = new JsonObject();
        int total = seeded.get("totalCount").getAsInt();
        envelope.addProperty("totalCount", total);
        envelope.addProperty("store", envelopeStock());
        // True when this user drew today.
        envelope.addProperty("draw", LocalDate.now().equals(user.envelopeDay));
        // Share already taken, in percent: total 200 with 150 left gives 25.0. A total of 0 gives
        // 0 rather than dividing by zero.
        envelope.addProperty("drawPercent", total == 0 ? 0 : (total - envelopeStock()) * 100.0 / total);
        envelope.add("rule", seeded.get("rule"));
        envelope.add("maxAmount", seeded.get("maxAmount"));
        envelope.add("perDrawDate", seeded.get("perDrawDate"));
        return envelope;
    }

    /**
     * status 1 drawn, 2 drawn already today, 3 none left, 4 too few coins (limit: the price)
     */
    private Reply drawEnvelope(User user) {
        JsonObject seeded = act().getAsJsonObject("envelope");
        int price = seeded.get("price").getAsInt();
        int amount = seeded.get("amount").getAsInt();
        JsonObject obj = new JsonObject();
        obj.addProperty("limit", price);
        obj.addProperty("amount", 0);
        // Checked in order, so a user who drew today gets 2 even when stock or coins have also run
        // out. "amount" stays 0 unless status is 1.
        if (LocalDate.now().equals(user.envelopeDay)) {
            obj.addProperty("status", 2);
        } else if (envelopeStock() <= 0) {
            obj.addProperty("status", 3);
        } else if (user.coins < price) {
            obj.addProperty("status", 4);
        } else {
            // Goes through envelopeStock(), so the first draw of a day starts from the seed
            // amount.
            store.envelopeStock.put(LocalDate.now(), envelopeStock() - 1);
            user.envelopeDay = LocalDate.now();
            user.coins -= price;
            user.balance += amount;
            // Inserted at the front, so wallet records are newest first for paging.
            user.walletRecords.add(0, walletRecord("咖豆红包", "已到账", "用" + price + "咖豆抢兑", "+" + money(amount)));
            obj.addProperty("status", 1);
            obj.addProperty("amount", amount);
        }
        return Reply.obj(obj);
    }

    // ---- prizes

    private JsonObject prize(int prizeId) {
        // Null for a prizeId that is not in the catalogue.
        for (JsonElement element : act().getAsJsonArray("prizes")) {
            if (element.getAsJsonObject().get("prizeId").getAsInt() == prizeId) {
                return store.publish(element).getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject newerRecord(User user) {
        int newer = act().get("newerPrizeId").getAsInt();
        for (JsonObject record : user.prizeRecords) {
            if (record.get("prizeId").getAsInt() == newer) {
                return record;
            }
        }
        return null;
    }

    private static JsonArray prizeRecords(User user) {
        JsonArray records = new JsonArray();
        for (JsonObject record : user.prizeRecords) {
            JsonObject copy = record.deepCopy();
            // The internal draw flag is left out; the other stored fields go out as they are.
            copy.remove("draw");
            records.add(copy);
        }
        return records;
    }

    /**
     * The newcomer's prize, once per registered user
     */
    private Reply drawNewerPrize(User user, String prizeId) {
        if (!user.registered) {
            return Reply.fail(3000, "请先登录");
        }
        int newer = act().get("newerPrizeId").getAsInt();
        // With no prizeId the newcomer prize is assumed; a different id gives 3020.
        if (prizeId != null && Integer.parseInt(prizeId) != newer) {
            return Reply.fail(3020, "没有这个奖品");
        }
        if (newerRecord(user) != null) {
            return Reply.fail(3021, "新手奖品已经领过了");
        }
        JsonObject prize = prize(newer);
        JsonObject record = new JsonObject();
        record.addProperty("drawId", store.nextActId());
        record.addProperty("prizeId", newer);
        record.addProperty("prizeName", prize.get("prizeName").getAsString());
        // The prize expires its seed "days" after today, written as an ISO date.
        record.addProperty("endTime", LocalDate.now().plusDays(prize.get("days").getAsInt()).toString());
        record.addProperty("draw", false);
        // Newest first, matching the wallet records.
        user.prizeRecords.add(0, record);
        return Reply.ok();
    }

    /**
     * A drawn prize (drawId) is exchanged at its lower price, a prize of the planet's list
     * (drawId 0) at its full price. Null when the prize or the draw is not the user's.
     */
    private JsonObject exchangeInfoJson(User user, int prizeId, int drawId) {
        JsonObject prize = prize(prizeId);
        if (prize == null) {
            return null;
        }
        JsonObject info = new JsonObject();
        info.addProperty("prizeId", prizeId);
        info.addProperty("drawId", drawId);
        info.add("prizeName", prize.get("prizeName"));
        info.add("prizeImage", prize.get("prizeImage"));
        info.add("prizeDetail", prize.get("prizeDetail"));
        info.add("originAmount", prize.get("originAmount"));
        info.addProperty("totalCoin", String.valueOf(user.coins));
        // drawId 0 is the full-price path and needs the prize's exchange flag. "draw" then comes
        // from the user's set of exchanged prizes.
        if (drawId == 0) {
            if (!prize.has("exchange") || !prize.get("exchange").getAsBoolean()) {
                return null;
            }
            info.add("exchangeAmount", prize.get("originAmount"));
            info.addProperty("draw", user.exchangedPrizes.contains(prizeId));
            return info;
        }
        for (JsonObject record : user.prizeRecords) {
            // Both ids must match, so a draw cannot be exchanged as some other prize.
            if (record.get("drawId").getAsInt() == drawId && record.get("prizeId").getAsInt() == prizeId) {
                info.add("exchangeAmount", prize.get("exchangeAmount"));
                info.add("endTime", record.get("endTime"));
                info.add("draw", record.get("draw"));
                return info;
            }
        }
        return null;
    }

    private Reply exchangeInfo(User user, int prizeId, int drawId) {
        JsonObject info = exchangeInfoJson(user, prizeId, drawId);
        return info == null ? Reply.fail(3022, "没有这个奖品") : Reply.obj(field("exchangeInfo", info));
    }

    private Reply exchange(User user, int prizeId, int drawId) {
        JsonObject info = exchangeInfoJson(user, prizeId, drawId);
        if (info == null) {
            return Reply.fail(3022, "没有这个奖品");
        }
        // The price is the full price or the lower exchangeAmount, whichever path exchangeInfoJson
        // took.
        int price = info.get("exchangeAmount").getAsInt();
        // An exchange already made or too few coins gives status false with no change and no
        // message.
        boolean done = !info.get("draw").getAsBoolean() && user.coins >= price;
        if (done) {
            user.coins -= price;
            if (drawId == 0) {
                user.exchangedPrizes.add(prizeId);
            } else {
                for (JsonObject record : user.prizeRecords) {
                    // Marks the record by drawId alone; drawIds come from the shared counter.
                    if (record.get("drawId").getAsInt() == drawId) {
                        record.addProperty("draw", true);
                    }
                }
            }
        }
        JsonObject status = new JsonObject();
        status.addProperty("status", done);
        return Reply.obj(status);
    }

    // ---- wallet

    private static JsonObject walletRecord(String type, String status, String remark, String money) {
        JsonObject record = new JsonObject();
        record.addProperty("typeInfo", type);
        record.addProperty("statusInfo", status);
        record.addProperty("createTime", LocalDateTime.now().format(TIME));
        record.addProperty("remark", remark);
        record.addProperty("moneyYuan", money);
        return record;
    }

    private Reply walletRecords(User user, int pageIndex, int pageSize) {
        JsonArray records = new JsonArray();
        // Example: 25 records, pageSize 10. Page 1 gives records 10–19 with isLastPage false (20 <
        // 25); page 2 gives 20–24 with isLastPage true. A negative pageIndex reads from the start,
        // but nextPageIndex is still pageIndex + 1.
        int from = Math.max(pageIndex, 0) * pageSize;
        for (int i = from; i < Math.min(from + pageSize, user.walletRecords.size()); i++) {
            records.add(user.walletRecords.get(i));
        }
        JsonObject obj = field("records", records);
        obj.addProperty("nextPageIndex", pageIndex + 1);
        obj.addProperty("isLastPage", from + pageSize >= user.walletRecords.size());
        return Reply.obj(obj);
    }

    /**
     * The amount leaves the balance at once and waits for review (checkMoney).
     */
    private Reply withdraw(User user, Request request) {
        String account = request.param("account");
        String realName = request.param("realName");
        Double amount = request.doubleParam("amount");
        if (account == null || account.trim().isEmpty() || realName == null || realName.trim().isEmpty()) {
            return Reply.fail(3030, "请填写支付宝账号和真实姓名");
        }
        // At least 10 yuan. The 0.001 margin lets an amount equal to the balance pass in spite of
        // double rounding, e.g. a 12.3 balance built from several credits.
        if (amount == null || amount < 10) {
            return Reply.fail(3031, "最小提现金额为10元");
        }
        if (amount > user.balance + 0.001) {
            return Reply.fail(3032, "提现金额大于可用余额");
        }
        // The amount leaves the balance and is added to checkMoney, which the card count reports;
        // nothing here moves it out of checkMoney.
        user.balance -= amount;
        user.checkMoney += amount;
        // Longer accounts keep their first 3 and last 2 characters ("abcdefgh" gives "abc****gh");
        // four characters or fewer are shown whole.
        String masked = account.length() > 4 ? account.substring(0, 3) + "****" + account.substring(account.length() - 2) : account;
        user.walletRecords.add(0, walletRecord("提现", "审核中", "提现到支付宝 " + masked, "-" + money(amount)));
        JsonObject obj = new JsonObject();
        obj.addProperty("balance", money(user.balance));
        obj.addProperty("checkMoney", money(user.checkMoney));
        return Reply.obj(obj);
    }

    // ---- followed banks

    private Reply bindBanks(User user) {
        JsonArray binds = new JsonArray();
        JsonArray unbinds = new JsonArray();
        // Indexes the store's bank list by id, so followed banks come out in the user's order and
        // ids not in the list are skipped.
        Map<Integer, JsonElement> banks = new HashMap<>();
        for (JsonElement bank : store.list("banks")) {
            banks.put(bank.getAsJsonObject().get("bankId").getAsInt(), bank);
        }
        for (Integer bankId : user.banks) {
            if (banks.containsKey(bankId)) {
                binds.add(banks.get(bankId));
            }
        }
        // Unfollowed banks keep the store's order.
        for (JsonElement bank : store.list("banks")) {
            if (!user.banks.contains(bank.getAsJsonObject().get("bankId").getAsInt())) {
                unbinds.add(bank);
            }
        }
        JsonObject result = new JsonObject();
        result.add("binds", binds);
        result.add("unbinds", unbinds);
        return Reply.obj(field("result", result));
    }

    private Reply saveBanks(User user, String bankIds) {
        List<Integer> ids = new ArrayList<>();
        // Replaces the followed set with the JSON array's ids; a missing bankIds clears it.
        if (bankIds != null) {
            for (JsonElement id : new JsonParser().parse(bankIds).getAsJsonArray()) {
                ids.add(id.getAsInt());
            }
        }
        user.banks.clear();
        user.banks.addAll(ids);
        return Reply.ok();
    }

    private Reply watchBank(User user, int bankId, boolean watch) {
        boolean known = false;
        for (JsonElement bank : store.list("banks")) {
            known |= bank.getAsJsonObject().get("bankId").getAsInt() == bankId;
        }
        if (!known) {
            return Reply.fail(1, "没有这家银行");
        }
        // Removing first means a watch never adds the id twice. The boxed id makes the call remove
        // by value rather than by position.
        user.banks.remove(Integer.valueOf(bankId));
        if (watch) {
            user.banks.add(bankId);
        }
        return Reply.ok();
    }

    // ---- home PK: one vote per user and PK

    private Reply pkVote(User user, int pkId, int part) {
        JsonObject result = new JsonObject();
        // Votes per PK map user id to side, created on the first vote for that PK.
        Map<Long, Integer> votes = store.pkVotes.get(pkId);
        if (votes == null) {
            votes = new HashMap<>();
            store.pkVotes.put(pkId, votes);
        }
        // Bad input and repeat votes come back as status 0 with a message, not as a failed reply.
        if (part != 1 && part != 2) {
            result.addProperty("status", 0);
            result.addProperty("message", "请选择支持的一方");
        } else if (votes.containsKey(user.id)) {
            result.addProperty("status", 0);
            result.addProperty("message", "你已经投过票了");
        } else {
            votes.put(user.id, part);
            // Counts the chosen side including this vote: two earlier votes for side 1 and one for
            // side 2, then a vote for 1, gives 3.
            int count = 0;
            for (int side : votes.values()) {
                count += side == part ? 1 : 0;
            }
            result.addProperty("status", 1);
            result.addProperty("message", "投票成功，你支持的一方已有" + count + "人支持");
        }
        // The key is sent exactly as spelled here.
        return Reply.obj(field("operatorResutVo", result));
    }

    // ---- lottery day

    private JsonObject wakaDay() {
        return act().getAsJsonObject("wakaDay");
    }

    private List<JsonObject> draws(LocalDate day) {
        // Created on first use, so callers can add to the returned list.
        List<JsonObject> draws = store.lotteryDraws.get(day);
        if (draws == null) {
            draws = new ArrayList<>();
            store.lotteryDraws.put(day, draws);
        }
        return draws;
    }

    private static String maskedPhone(User user) {
        // An 11-character phone keeps its first 3 and last 4 characters; guests and other phones
        // show "游客".
        return user.phone != null && user.phone.length() == 11 ? user.phone.substring(0, 3) + "****" + user.phone.substring(7) : "游客";
    }

    /**
     * The winners of the days before, newest first: {code, phone}. The seed gives the ones before
     * this run; a day of this run is won by one of its codes.
     */
    private List<JsonObject> pastWinners() {
        List<JsonObject> winners = new ArrayList<>();
        // Walks from yesterday back to the seed's startDaysAgo.
        for (int daysAgo = 1; daysAgo <= wakaDay().get("startDaysAgo").getAsInt(); daysAgo++) {
            List<JsonObject> draws = store.lotteryDraws.get(LocalDate.now().minusDays(daysAgo));
            if (draws != null && !draws.isEmpty()) {
                // A day with draws in this run picks its winner by epoch day modulo the number of
                // codes, so repeated reads give the same winner. Example: 3 codes and an epoch day
                // that leaves 2 picks the third code.
                winners.add(draws.get((int) (LocalDate.now().minusDays(daysAgo).toEpochDay() % draws.size())));
                continue;
            }
            // Otherwise the seed's winners for that daysAgo are used, which may be none or
            // several.
            for (JsonElement element : wakaDay().getAsJsonArray("pastWinners")) {
                if (element.getAsJsonObject().get("daysAgo").getAsInt() == daysAgo) {
                    winners.add(element.getAsJsonObject());
                }
            }
        }
        return winners;
    }

    private static boolean wonBy(JsonObject winner, User user) {
        // Draws of this run carry a userId; seed winners are matched by phone.
        return winner.has("userId") ? winner.get("userId").getAsLong() == user.id
                : winner.has("phone") && user.phone != null && user.phone.equals(winner.get("phone").getAsString());
    }

    private int adDrawsLeft(User user) {
        Integer used = user.adDraws.get(LocalDate.now());
        // Videos left today: the seed's adTimes minus those used, with no entry meaning none used.
        return wakaDay().get("adTimes").getAsInt() - (used == null ? 0 : used);
    }

    private JsonObject wakaDayHome(User user) {
        JsonObject home = new JsonObject();
        List<JsonObject> winners = pastWinners();
        // Winners are newest first, so this is yesterday's winner when one exists.
        JsonObject last = winners.isEmpty() ? null : winners.get(0);
        home.addProperty("lotteryCode", last == null ? "" : last.get("code").getAsString());
        home.addProperty("isSelf", last != null && wonBy(last, user));
        LocalDateTime drawTime = LocalDate.now().atTime(wakaDay().get("drawHour").getAsInt(), 0);
        // After today's draw hour the countdown moves to tomorrow. Example: drawHour 20 at 21:00
        // gives 23 hours in milliseconds.
        if (!drawTime.isAfter(LocalDateTime.now())) {
            drawTime = drawTime.plusDays(1);
        }
        home.addProperty("leftTime", drawTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() - System.currentTimeMillis());
        // The phase number is one past the seed's day count.
        home.addProperty("phase", wakaDay().get("startDaysAgo").getAsInt() + 1);
        JsonArray codes = new JsonArray();
        Map<Long, Integer> counts = new HashMap<>();
        for (JsonObject draw : draws(LocalDate.now())) {
            long userId = draw.get("userId").getAsLong();
            counts.put(userId, counts.containsKey(userId) ? counts.get(userId) + 1 : 1);
            if (userId == user.id) {
                codes.add(draw.get("code"));
            }
        }
        // Counts other users holding fewer codes today than this user.
        int behind = 0;
        for (Map.Entry<Long, Integer> entry : counts.entrySet()) {
            if (entry.getKey() != user.id && entry.getValue() < codes.size()) {
                behind++;
            }
        }
        // More codes than videos used means today's free code is already taken. Example: adTimes 3
        // and 1 video used, so 2 codes gives true.
        home.addProperty("isDraw", codes.size() > (wakaDay().get("adTimes").getAsInt() - adDrawsLeft(user)));
        home.add("lotteryCodeList", codes);
        home.addProperty("lotteryCodeCount", codes.size());
        // Share of the other users behind this one: 5 users with 3 behind gives 3 * 100 / 4 = 75.
        // With at most one user it is 100 if this user holds a code, else 0.
        home.addProperty("lotteryPercent", counts.size() <= 1 ? (codes.size() > 0 ? 100 : 0) : behind * 100 / (counts.size() - 1));
        JsonArray records = new JsonArray();
        List<JsonObject> today = draws(LocalDate.now());
        // Up to ten names, newest first.
        for (int i = today.size() - 1; i >= 0 && records.size() < 10; i--) {
            records.add(today.get(i).get("name").getAsString() + " 领取了幸运秘钥");
        }
        home.add("recentLotteryUserRecords", records);
        home.add("imageUrl", store.publish(wakaDay().get("prizeImage")));
        home.addProperty("adLotteryRemainTimes", adDrawsLeft(user));
        return home;
    }

    /**
     * One code a day, and one more for each video the day allows
     */
    private Reply drawLotteryCode(User user, boolean byVideo) {
        if (!user.registered) {
            return Reply.fail(3000, "请先登录");
        }
        int mine = 0;
        for (JsonObject draw : draws(LocalDate.now())) {
            if (draw.get("userId").getAsLong() == user.id) {
                mine++;
            }
        }
        // Videos used today, derived from what is left.
        int videos = wakaDay().get("adTimes").getAsInt() - adDrawsLeft(user);
        // A video draw is limited only by the videos left, whether or not the free code was taken.
        if (byVideo) {
            if (adDrawsLeft(user) <= 0) {
                return Reply.fail(3040, "今天看视频领秘钥的次数已用完");
            }
            user.adDraws.put(LocalDate.now(), videos + 1);
        } else if (mine > videos) {
            return Reply.fail(3041, "今天已经领过幸运秘钥了，明天再来吧");
        }
        JsonObject draw = new JsonObject();
        draw.addProperty("userId", user.id);
        draw.addProperty("name", maskedPhone(user));
        // "WK" plus five random digits; nothing keeps codes unique across users.
        draw.addProperty("code", String.format(Locale.US, "WK%05d", random.nextInt(100000)));
        draws(LocalDate.now()).add(draw);
        JsonObject vo = new JsonObject();
        vo.add("lotteryCode", draw.get("code"));
        // Videos still left after this draw.
        vo.addProperty("lotteryRemainTimes", adDrawsLeft(user));
        return Reply.obj(field("lotteryVo", vo));
    }

    private Reply pastCodes(User user) {
        JsonArray past = new JsonArray();
        JsonArray mine = new JsonArray();
        for (JsonObject winner : pastWinners()) {
            past.add(winner.get("code"));
            if (wonBy(winner, user)) {
                mine.add(winner.get("code"));
            }
        }
        JsonObject obj = new JsonObject();
        obj.add("pastLotteryCodes", past);
        // The newest past code, or "" when there is none.
        obj.addProperty("lotteryCode", past.size() == 0 ? "" : past.get(0).getAsString());
        obj.add("selfLotteryCodes", mine);
        return Reply.obj(obj);
    }
}
