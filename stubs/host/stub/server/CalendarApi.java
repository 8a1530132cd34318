/*
 * Part of the stand-in backend (see StubServer): the user's calendar. Alarms are kept per user (found
 * by the token) with ids the server gives; the list groups them by day, in time order, each with
 * the shop and branch of its branchId when the catalogue has that branch.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import stub.server.StubServer.Reply;
import stub.server.Store.User;

class CalendarApi implements StubServer.Api {
    private static final String ALARM = "waka/data/api/calendar/alarm";

    private final Store store;

    CalendarApi(Store store) {
        this.store = store;
    }

    @Override
    public Reply handle(Request request) {
        if (!request.path.startsWith(ALARM)) {
            return null;
        }
        User user = store.userByToken(request.token);
        if (user == null) {
            return Reply.fail(1003, "登录已失效");
        }
        synchronized (user) {
            if (request.is("GET", ALARM + "/list")) {
                return list(user);
            }
            if (request.is("POST", ALARM)) {
                return add(user, request);
            }
            JsonObject alarm = find(user, request.path.substring(ALARM.length()).replaceFirst("^/", ""));
            if (alarm == null) {
                return Reply.fail(3001, "日程不存在");
            }
            if (request.method.equals("DELETE")) {
                user.alarms.remove(alarm);
                return Reply.ok();
            }
            if (request.method.equals("PUT")) {
                return update(alarm, request);
            }
            return null;
        }
    }

    private static JsonObject find(User user, String id) {
        for (JsonObject alarm : user.alarms) {
            if (alarm.get("id").getAsString().equals(id)) {
                return alarm;
            }
        }
        return null;
    }

    private Reply add(User user, Request request) {
        JsonObject alarm = new JsonObject();
        if (!takeEvent(alarm, request)) {
            return Reply.fail(3002, "请填写日程内容和时间");
        }
        alarm.addProperty("id", store.nextAlarmId());
        alarm.addProperty("branchId", (long) request.intParam("branchId", 0));
        alarm.addProperty("type", request.intParam("type", 1));
        alarm.addProperty("targetUrl", request.param("targetUrl"));
        user.alarms.add(alarm);
        JsonObject id = new JsonObject();
        id.add("id", alarm.get("id"));
        return Reply.obj(id);
    }

    private static Reply update(JsonObject alarm, Request request) {
        return takeEvent(alarm, request) ? Reply.ok() : Reply.fail(3002, "请填写日程内容和时间");
    }

    /**
     * Writes the time, content and mark that adding and changing both send into the alarm; false,
     * and nothing written, when the content or the time is missing
     */
    private static boolean takeEvent(JsonObject alarm, Request request) {
        String content = request.param("content");
        if (content == null || content.trim().isEmpty() || request.param("alarmTimeMillis") == null) {
            return false;
        }
        alarm.addProperty("alarmTimeMillis", Long.parseLong(request.param("alarmTimeMillis")));
        alarm.addProperty("content", content);
        alarm.addProperty("mark", request.param("mark"));
        return true;
    }

    private Reply list(User user) {
        List<JsonObject> alarms = new ArrayList<>(user.alarms);
        alarms.sort(Comparator.comparingLong(alarm -> alarm.get("alarmTimeMillis").getAsLong()));
        SimpleDateFormat day = new SimpleDateFormat("yyyy年MM月dd日");
        JsonArray days = new JsonArray();
        JsonObject current = null;
        for (JsonObject alarm : alarms) {
            Date time = new Date(alarm.get("alarmTimeMillis").getAsLong());
            if (current == null || !current.get("date").getAsString().equals(day.format(time))) {
                current = new JsonObject();
                current.addProperty("date", day.format(time));
                current.add("calendarAlarmListVos", new JsonArray());
                days.add(current);
            }
            current.getAsJsonArray("calendarAlarmListVos").add(event(alarm, time));
        }
        JsonObject calendar = new JsonObject();
        calendar.add("calendarAlarms", days);
        return Reply.obj(store.publish(calendar));
    }

    /**
     * The alarm as the app's CalendarEvent, with its times as text and its branch's names
     */
    private JsonObject event(JsonObject alarm, Date time) {
        JsonObject event = alarm.deepCopy();
        event.addProperty("alarmTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(time));
        event.addProperty("time", new SimpleDateFormat("HH:mm").format(time));
        JsonObject branch = branch(alarm.get("branchId").getAsLong());
        event.addProperty("branchExisted", branch != null);
        if (branch != null) {
            for (String key : new String[]{"shopName", "branchName", "displayName", "avgPriceDisplay", "listUrl"}) {
                event.add(key, branch.get(key));
            }
            event.addProperty("districtCategory", district(branch) + " " + branch.getAsJsonArray("secondCategoryNames").get(0).getAsString());
        }
        return event;
    }

    private JsonObject branch(long id) {
        for (JsonElement branch : store.list("branches")) {
            if (branch.getAsJsonObject().get("id").getAsLong() == id) {
                return branch.getAsJsonObject();
            }
        }
        return null;
    }

    private String district(JsonObject branch) {
        JsonElement districts = store.object("filter").getAsJsonObject("districts").get(branch.get("cityName").getAsString());
        if (districts != null) {
            for (JsonElement district : districts.getAsJsonArray()) {
                if (district.getAsJsonObject().get("id").getAsInt() == branch.get("districtId").getAsInt()) {
                    return district.getAsJsonObject().get("name").getAsString();
                }
            }
        }
        return "";
    }
}
