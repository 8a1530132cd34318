/*
 * Part of the stand-in backend (see StubServer): accounts. A device gets one guest account; each
 * login hands out a new token, and the old token stops working.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stub.server.StubServer.Reply;
import stub.server.Store.User;

class AccountApi implements StubServer.Api {
    private final Store store;

    AccountApi(Store store) {
        this.store = store;
    }

    @Override
    public Reply handle(Request request) {
        if (request.is("POST", "api/v1/guest")) {
            return guest(request);
        }
        if (request.is("POST", "api/v1/push/bind")) {
            return pushBind(request);
        }
        if (request.is("GET", "waka/data/api/creditCard/my/count")) {
            return cardCount(request);
        }
        return null;
    }

    private Reply guest(Request request) {
        String deviceUuid = request.param("deviceUuid");
        if (deviceUuid == null || deviceUuid.isEmpty()) {
            return Reply.fail(1000, "缺少设备标识");
        }
        User guest = null;
        for (User user : store.users()) {
            if (!user.registered && deviceUuid.equals(user.deviceUuid)) {
                guest = user;
            }
        }
        if (guest == null) {
            guest = store.newUser(deviceUuid);
        }
        store.issueToken(guest);
        return Reply.ok(guest.toJson());
    }

    /**
     * The push alias is the user's id; the tags are the city and whether the user registered.
     */
    private Reply pushBind(Request request) {
        User user = store.userByToken(request.token);
        if (user == null) {
            return Reply.fail(1003, "登录已失效");
        }
        JsonObject payload = new JsonObject();
        payload.addProperty("uid", user.id);
        JsonArray tags = new JsonArray();
        String city = request.param("cityName");
        if (city != null && !city.isEmpty()) {
            tags.add(city);
        }
        tags.add(user.registered ? "registered" : "guest");
        payload.add("tags", tags);
        payload.add("oldAlias", new JsonArray());
        return Reply.ok(payload);
    }

    private Reply cardCount(Request request) {
        User user = store.userByToken(request.token);
        if (user == null) {
            return Reply.fail(1003, "登录已失效");
        }
        JsonObject counts = new JsonObject();
        counts.addProperty("myCreditCardCount", user.cards);
        counts.addProperty("recentAlarmCount", user.recentAlarms());
        counts.addProperty("point", user.point);
        JsonObject payload = new JsonObject();
        payload.add("obj", counts);
        return Reply.ok(payload);
    }
}
