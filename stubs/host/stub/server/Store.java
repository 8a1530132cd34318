/*
 * Part of the stand-in backend (see StubServer): its whole state, in memory. The catalogue (cities,
 * banners, functions, banks, branches, scenes, news ...) comes from the seed file; accounts and
 * tokens are made as the app logs in. Per user it also keeps coins, sign-in days, wallet, prizes and
 * followed banks (seeded for the seed's users) and PK votes; the activities' day-to-day state (the envelope's
 * stock, the lottery codes drawn) is kept per day. Image, page and download paths in the seed ("/img/...",
 * "/app-embed/...", "/download/...") are handed out as URLs of this server.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Store {
    public static final String SEED_PROPERTY = "stub.seed";
    private static final String DEFAULT_SEED = "stubs/seed.json";

    private final String seedText;
    private JsonObject seed;
    private volatile String baseUrl = "";
    private final AtomicLong nextUserId = new AtomicLong(10001);
    private final AtomicLong nextAlarmId = new AtomicLong(501);
    final Map<String, User> usersByToken = new ConcurrentHashMap<>();
    final List<User> users = new ArrayList<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final AtomicLong nextActId = new AtomicLong(1001);
    /**
     * the envelope's stock left on each day
     */
    final Map<LocalDate, Integer> envelopeStock = new HashMap<>();
    /**
     * the lottery codes drawn on each day, in order: {userId, phone, code}
     */
    final Map<LocalDate, List<JsonObject>> lotteryDraws = new HashMap<>();
    /**
     * the home page's PK votes: pkId to each voter's side (1 left, 2 right)
     */
    final Map<Integer, Map<Long, Integer>> pkVotes = new HashMap<>();
    /**
     * when the state was last put back to the seed: the seed's times relative to "now" (the bank
     * points' races) count from it
     */
    volatile long resetMillis;

    private Store(String seedText) {
        this.seedText = seedText;
        reset();
    }

    static Store fromSeed() {
        String file = System.getProperty(SEED_PROPERTY, DEFAULT_SEED);
        try {
            return new Store(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the seed file " + file, e);
        }
    }

    /**
     * Back to the seed: no accounts, the catalogue as the file gives it.
     */
    public synchronized void reset() {
        seed = new JsonParser().parse(seedText).getAsJsonObject();
        resetMillis = System.currentTimeMillis();
        usersByToken.clear();
        users.clear();
        smsCodes.clear();
        envelopeStock.clear();
        lotteryDraws.clear();
        pkVotes.clear();
        for (JsonElement element : list("users")) {
            JsonObject seeded = element.getAsJsonObject();
            User user = newUser(null);
            user.registered = true;
            user.phone = seeded.get("phone").getAsString();
            user.password = seeded.get("password").getAsString();
            user.nickname = seeded.get("nickname").getAsString();
            user.cards = seeded.get("cards").getAsInt();
            user.point = seeded.get("point").getAsInt();
            user.coins = seeded.has("coins") ? seeded.get("coins").getAsInt() : 0;
            user.balance = seeded.has("balance") ? seeded.get("balance").getAsDouble() : 0;
            if (seeded.has("signDaysAgo")) {
                for (JsonElement daysAgo : seeded.getAsJsonArray("signDaysAgo")) {
                    user.signDays.add(LocalDate.now().minusDays(daysAgo.getAsInt()));
                }
            }
            if (seeded.has("banks")) {
                for (JsonElement bankId : seeded.getAsJsonArray("banks")) {
                    user.banks.add(bankId.getAsInt());
                }
            }
            if (seeded.has("walletRecords")) {
                for (JsonElement record : seeded.getAsJsonArray("walletRecords")) {
                    user.walletRecords.add(record.getAsJsonObject());
                }
            }
            if (seeded.has("alarms")) {
                for (JsonElement alarm : seeded.getAsJsonArray("alarms")) {
                    user.alarms.add(seedAlarm(alarm.getAsJsonObject()));
                }
            }
        }
    }

    /**
     * A seeded alarm is given as days from today and a time of day ("at", HH:mm).
     */
    private JsonObject seedAlarm(JsonObject seeded) {
        String[] at = seeded.remove("at").getAsString().split(":");
        LocalDateTime time = LocalDate.now().plusDays(seeded.remove("days").getAsInt())
                .atTime(Integer.parseInt(at[0]), Integer.parseInt(at[1]));
        seeded.addProperty("alarmTimeMillis", time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        seeded.addProperty("id", nextAlarmId());
        return seeded;
    }

    /**
     * ids of sign awards, prize draws and the like
     */
    long nextActId() {
        return nextActId.getAndIncrement();
    }

    /**
     * The lottery codes drawn on the day, in order, or null
     */
    public synchronized List<JsonObject> lotteryDraws(LocalDate day) {
        return lotteryDraws.get(day);
    }

    long nextAlarmId() {
        return nextAlarmId.getAndIncrement();
    }

    /**
     * The SMS code last sent to the phone, of either kind (1 register, 2 reset); null when none
     * is waiting
     */
    public synchronized String smsCode(String phone) {
        String code = smsCodes.get("1" + phone);
        return code != null ? code : smsCodes.get("2" + phone);
    }

    synchronized void putSmsCode(String kind, String phone, String code) {
        smsCodes.put(kind + phone, code);
        System.out.println("[stub-server] SMS to " + phone + ": " + code);
    }

    /**
     * True when the code is the one sent to the phone for that kind; it can be used once.
     */
    synchronized boolean takeSmsCode(String kind, String phone, String code) {
        String sent = smsCodes.get(kind + phone);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        smsCodes.remove(kind + phone);
        return true;
    }

    public synchronized User registeredUser(String phone) {
        for (User user : users) {
            if (user.registered && phone != null && phone.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    /**
     * Logs the user out: the token stops working.
     */
    synchronized void dropToken(User user) {
        if (user.token != null) {
            usersByToken.remove(user.token);
            user.token = null;
        }
    }

    void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * A seed list (the live one: changes stay until reset)
     */
    public synchronized JsonArray list(String name) {
        JsonElement list = seed.get(name);
        return list == null ? new JsonArray() : list.getAsJsonArray();
    }

    public synchronized JsonObject object(String name) {
        JsonElement object = seed.get(name);
        return object == null ? new JsonObject() : object.getAsJsonObject();
    }

    /**
     * A copy of the element with "/img/...", "/app-embed/..." and "/download/..." paths turned into
     * this server's URLs
     */
    JsonElement publish(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return element;
        }
        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isString() && (primitive.getAsString().startsWith("/img/")
                    || primitive.getAsString().startsWith("/app-embed/")
                    || primitive.getAsString().startsWith("/download/"))) {
                return new JsonPrimitive(baseUrl + primitive.getAsString());
            }
            return primitive;
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                copy.add(publish(item));
            }
            return copy;
        }
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
            copy.add(entry.getKey(), publish(entry.getValue()));
        }
        return copy;
    }

    /**
     * the side (1 left, 2 right) the user voted for in the PK, null when none
     */
    public synchronized Integer pkVote(int pkId, long userId) {
        Map<Long, Integer> votes = pkVotes.get(pkId);
        return votes == null ? null : votes.get(userId);
    }

    public synchronized User userByToken(String token) {
        return token == null ? null : usersByToken.get(token);
    }

    synchronized List<User> users() {
        return new ArrayList<>(users);
    }

    synchronized User newUser(String deviceUuid) {
        User user = new User(nextUserId.getAndIncrement(), deviceUuid);
        JsonArray slots = object("act").getAsJsonArray("coinSlots");
        if (slots != null) {
            for (JsonElement slot : slots) {
                user.coinSlots.add(slot.getAsJsonObject().deepCopy());
            }
        }
        users.add(user);
        return user;
    }

    /**
     * A fresh token for the user; the old one stops working.
     */
    synchronized String issueToken(User user) {
        if (user.token != null) {
            usersByToken.remove(user.token);
        }
        user.token = UUID.randomUUID().toString().replace("-", "");
        usersByToken.put(user.token, user);
        return user.token;
    }

    public static class User {
        public final long id;
        public final String userUuid;
        public final String deviceUuid;
        public String phone;
        public String password;
        public String nickname;
        public boolean registered;
        public String token;
        public int cards;
        public int point;
        /**
         * calendar alarms, as the app's CalendarEvent JSON
         */
        public final List<JsonObject> alarms = new ArrayList<>();
        public final List<JsonObject> feedbacks = new ArrayList<>();
        public int coins;
        /**
         * the coins still to be picked on the coin planet, as the app's CoinItem JSON
         */
        public final List<JsonObject> coinSlots = new ArrayList<>();
        public final Set<LocalDate> signDays = new LinkedHashSet<>();
        /**
         * sign awards earned: {awardId, type, seq, days, draw, valid, runStart}
         */
        public final List<JsonObject> signAwards = new ArrayList<>();
        /**
         * rewarded videos watched per task idtifi, on the day of lastRewardDay
         */
        public final Map<String, Integer> rewardsToday = new HashMap<>();
        public LocalDate lastRewardDay;
        public long lastRewardMillis;
        public LocalDate envelopeDay;
        public double balance;
        public double checkMoney;
        /**
         * newest first, as the app's TransactionRecord JSON
         */
        public final List<JsonObject> walletRecords = new ArrayList<>();
        /**
         * prizes drawn: {drawId, prizeId, prizeName, endTime, draw}
         */
        public final List<JsonObject> prizeRecords = new ArrayList<>();
        /**
         * prizes exchanged from the coin planet's list
         */
        public final Set<Integer> exchangedPrizes = new LinkedHashSet<>();
        public final List<Integer> banks = new ArrayList<>();
        /**
         * the ids of the markets the user watches
         */
        public final Set<Long> markets = new LinkedHashSet<>();
        public final Map<LocalDate, Integer> adDraws = new HashMap<>();

        User(long id, String deviceUuid) {
            this.id = id;
            this.userUuid = UUID.randomUUID().toString();
            this.deviceUuid = deviceUuid;
            this.nickname = "游客";
        }

        /**
         * alarms from now on
         */
        int recentAlarms() {
            long now = System.currentTimeMillis();
            int count = 0;
            for (JsonObject alarm : alarms) {
                if (alarm.get("alarmTimeMillis").getAsLong() >= now) {
                    count++;
                }
            }
            return count;
        }

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("userUuid", userUuid);
            json.addProperty("token", token);
            json.addProperty("isRegister", registered);
            json.addProperty("loginType", registered ? "PHONE" : "GUEST");
            json.addProperty("nickname", nickname);
            json.addProperty("phone", phone);
            json.addProperty("enabled", true);
            json.addProperty("avatar", "");
            json.addProperty("sex", "");
            json.addProperty("channelId", "");
            return json;
        }
    }
}
