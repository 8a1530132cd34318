/*
 * Part of the stand-in backend (see StubServer): accounts. A device gets one guest account; a phone
 * gets one registered account, made with an SMS code that the server keeps per phone and kind
 * (Store.smsCode: what a run reads as the SMS). Each login hands out a new token and the old one
 * stops working. Passwords arrive AES-encrypted ("ie": true) and are decrypted to be checked.
 * Feedback is kept per user, and so are points, which a request changes by its amount. The card
 * count carries the wallet's balance and the amount under review.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Random;

import stub.server.StubServer.Reply;
import stub.server.Store.User;

class AccountApi implements StubServer.Api {
    private static final String SMS_REGISTER = "1";
    private static final String SMS_RESET = "2";

    private final Store store;
    private final Random random = new Random();

    AccountApi(Store store) {
        this.store = store;
    }

    @Override
    public Reply handle(Request request) {
        if (request.is("POST", "api/v1/guest")) {
            return guest(request);
        }
        if (request.is("GET", "api/v1/isphonereg")) {
            JsonObject payload = new JsonObject();
            payload.addProperty("isRegister", store.registeredUser(request.param("phone")) != null);
            return Reply.ok(payload);
        }
        if (request.is("POST", "api/v1/sms/smscode")) {
            return smsCode(request);
        }
        if (request.is("POST", "api/v1/register")) {
            return register(request);
        }
        if (request.is("POST", "api/v1/authenticate")) {
            return authenticate(request);
        }
        if (request.is("PUT", "api/v1/forgetpwd")) {
            return resetPassword(request);
        }
        if (request.is("POST", "api/v1/logout")) {
            User user = store.userByToken(request.token);
            if (user != null) {
                store.dropToken(user);
            }
            return Reply.ok();
        }
        if (request.is("PUT", "api/v1/users/my/change")) {
            return changeNickname(request);
        }
        if (request.is("POST", "api/v1/feedbacks")) {
            return feedback(request);
        }
        if (request.is("POST", "api/v1/push/bind")) {
            return pushBind(request);
        }
        if (request.is("GET", "waka/data/api/creditCard/my/count")) {
            return cardCount(request);
        }
        if (request.is("POST", "waka/account/api/point")) {
            return point(request);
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
     * data = AES(kind + phone), kind 1 to register (the phone must be new), 2 to reset a password
     * (the phone must be registered). A fresh six-digit code replaces the phone's earlier one.
     */
    private Reply smsCode(Request request) {
        String data = request.decryptField(request.param("data"));
        String kind = data.substring(0, 1);
        String phone = data.substring(1);
        if (!phone.matches("1\\d{10}")) {
            return Reply.fail(2000, "请输入正确手机号");
        }
        boolean registered = store.registeredUser(phone) != null;
        if (SMS_REGISTER.equals(kind) && registered) {
            return Reply.fail(2002, "该手机号已注册，请直接登录");
        }
        if (SMS_RESET.equals(kind) && !registered) {
            return Reply.fail(2003, "该手机号未注册");
        }
        store.putSmsCode(kind, phone, String.format("%06d", random.nextInt(1000000)));
        return Reply.ok();
    }

    private String password(Request request) {
        String password = request.param("password");
        return "true".equals(request.param("ie")) ? request.decryptField(password) : password;
    }

    private Reply register(Request request) {
        String phone = request.param("phone");
        if (!store.takeSmsCode(SMS_REGISTER, phone, request.param("identifyCode"))) {
            return Reply.fail(2001, "验证码错误");
        }
        if (store.registeredUser(phone) != null) {
            return Reply.fail(2002, "该手机号已注册，请直接登录");
        }
        String password = password(request);
        if (password == null || password.length() < 6) {
            return Reply.fail(2004, "密码至少6位");
        }
        User user = store.newUser(request.param("deviceUuid"));
        user.phone = phone;
        user.password = password;
        user.registered = true;
        user.nickname = "哇卡" + phone.substring(7);
        store.issueToken(user);
        return Reply.ok(user.toJson());
    }

    /**
     * A wrong phone or password is refused with code 1001; the message is a toast for a login the
     * user typed, and left to the app (displayType 4) for its automatic re-login.
     */
    private Reply authenticate(Request request) {
        User user = store.registeredUser(request.param("username"));
        if (user == null || !user.password.equals(password(request))) {
            JsonObject body = Reply.error(1001, "手机号或密码错误");
            body.addProperty("displayType", "true".equals(request.param("auto")) ? 4 : 1);
            return Reply.json(200, body);
        }
        store.issueToken(user);
        return Reply.ok(user.toJson());
    }

    private Reply resetPassword(Request request) {
        String phone = request.param("phone");
        User user = store.registeredUser(phone);
        if (user == null) {
            return Reply.fail(2003, "该手机号未注册");
        }
        if (!store.takeSmsCode(SMS_RESET, phone, request.param("identifyCode"))) {
            return Reply.fail(2001, "验证码错误");
        }
        String password = password(request);
        if (password == null || password.length() < 6) {
            return Reply.fail(2004, "密码至少6位");
        }
        user.password = password;
        return Reply.ok();
    }

    /**
     * The new nickname comes with a new token.
     */
    private Reply changeNickname(Request request) {
        User user = store.userByToken(request.token);
        if (user == null) {
            return Reply.fail(1003, "登录已失效");
        }
        String nickname = request.param("nickname");
        if (nickname == null || nickname.trim().isEmpty()) {
            return Reply.fail(2005, "昵称不能为空");
        }
        user.nickname = nickname;
        JsonObject payload = new JsonObject();
        payload.addProperty("token", store.issueToken(user));
        return Reply.ok(payload);
    }

    private Reply feedback(Request request) {
        User user = store.userByToken(request.token);
        if (user == null) {
            return Reply.fail(1003, "登录已失效");
        }
        String content = request.param("content");
        String type = request.param("type");
        if (content == null || content.trim().isEmpty() || type == null || type.isEmpty()) {
            return Reply.fail(2006, "请选择问题类型并填写内容");
        }
        JsonObject feedback = new JsonObject();
        feedback.addProperty("type", type);
        feedback.addProperty("content", content);
        feedback.addProperty("contact", request.param("contact"));
        feedback.addProperty("time", System.currentTimeMillis());
        user.feedbacks.add(feedback);
        return Reply.ok();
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
        counts.addProperty("balance", String.format(Locale.US, "%.2f", user.balance));
        counts.addProperty("checkMoney", String.format(Locale.US, "%.2f", user.checkMoney));
        return Reply.obj(counts);
    }

    /**
     * Changes the user's point by the amount given (type 7: the developer's adjustment). On this
     * path the app takes code 9999 as "log in again" and shows no toast for it.
     */
    private Reply point(Request request) {
        User user = store.userByToken(request.token);
        if (user == null) {
            return Reply.fail(9999, "登录已失效");
        }
        user.point += request.intParam("point", 0);
        return Reply.ok();
    }
}
